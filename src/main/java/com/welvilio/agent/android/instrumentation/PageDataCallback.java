package com.welvilio.agent.android.instrumentation;

import android.webkit.ValueCallback;

import com.welvilio.agent.android.webview.WelvilioJavaScriptBridge;
import com.welvilio.log.LogManager;

/**
 * Result of asking a finished page for its data. The script hands the data to the bridge itself;
 * here the page's key is cleared so the next load of the url asks again.
 */
final class PageDataCallback implements ValueCallback<String> {
    private final String url;

    PageDataCallback(String url) {
        this.url = url;
    }

    @Override
    public void onReceiveValue(String value) {
        LogManager.getLogger().debug("webview getData " + url + " : " + value);
        WelvilioJavaScriptBridge.getInstance().clearPageDataBeforePageFinished(url);
    }
}
