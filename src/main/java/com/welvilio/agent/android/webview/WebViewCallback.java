package com.welvilio.agent.android.webview;

/**
 * Receiver of the WebView events WebViewMessenger delivers on its thread.
 */
interface WebViewCallback {
    void onPage(PageEvent page);

    void onJsError(JsErrorEvent jsError);

    void onXhrRequest(XhrRequest request);

    void onRequestBody(String body);

    void onResponseBody(String body);

    void onXhrData(String data);

    void onHttpError(HttpErrorEvent errorEvent);
}
