package com.welvilio.agent.android.instrumentation;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client put on WebViews that have none, so load progress reaches the script injection.
 */
final class WelvilioWebChromeClient extends WebChromeClient {
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        WebViewInstrumentation.setProgressChanged(view, newProgress);
        super.onProgressChanged(view, newProgress);
    }
}
