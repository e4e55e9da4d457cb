package com.welvilio.agent.android.webview;

/**
 * A request a web page started, seen from the native side.
 */
final class XhrRequest {
    final String url;
    final String method;
    final int status;
    final long durationMs;

    XhrRequest(String url, String method, int status, long durationMs) {
        this.url = url;
        this.method = method;
        this.status = status;
        this.durationMs = durationMs;
    }
}
