package com.welvilio.agent.android.webview;

/**
 * Entry of the WebView client hooks for failed page loads.
 */
public final class WebErrorReporter {
    private WebErrorReporter() {
    }

    /**
     * A load error without HTTP details (network error code or SSL error).
     */
    public static void reportError(String url, int errorCode) {
        reportHttpError(new HttpErrorEvent(url, errorCode, "", 0));
    }

    public static void reportHttpError(HttpErrorEvent errorEvent) {
        WelvilioJavaScriptBridge.getInstance().messenger.postError(errorEvent);
    }
}
