/*
 * Runs GET requests on OkHttp's background dispatcher and posts every outcome to the main thread,
 * so callbacks may touch the UI. One process-wide instance shares a single OkHttpClient with
 * 10-second connect and read timeouts. An unparsable URL, a network error and a non-2xx status all
 * end in onFailure; only a 2xx body, read as a string, reaches onSuccess.
 */
package lib.net.http;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Small asynchronous HTTP GET helper on OkHttp.
 */
public class HttpClient {
    private static HttpClient instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpClient() {
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        client.setReadTimeout(10, TimeUnit.SECONDS);
    }

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * GETs url; a non-2xx status counts as a failure.
     */
    public void get(String url, final ResponseCallback callback) {
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed URL. That
            // failure is still delivered later through the main thread, like the others.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            deliverFailure(callback, e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                deliverFailure(callback, e);
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // The unread body is closed so the connection can be released.
                    response.body().close();
                    deliverFailure(callback, new IOException("HTTP " + response.code()));
                    return;
                }
                // The body is read on the OkHttp thread before posting, because reading it does
                // network I/O.
                final String body = response.body().string();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(body);
                    }
                });
            }
        });
    }

    private void deliverFailure(final ResponseCallback callback, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error);
            }
        });
    }
}
