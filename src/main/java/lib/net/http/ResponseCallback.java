package lib.net.http;

/**
 * Result of an HttpClient request, delivered on the main thread.
 */
public interface ResponseCallback {
    void onSuccess(String response);

    void onFailure(Throwable error);
}
