/*
 * Hooks for the com.tencent.smtt.sdk WebView that add the welvilioJsBridge JavaScript interface
 * and inject the monitoring script from JS.getJs while a page loads. Both steps run only when the
 * CPU-monitor and WebView flags in AgentConfig are on. The static injectCount is shared by every
 * such WebView. It caps injections at 10 per load and is reset when progress reaches 100 or when
 * webViewPageFinished is called.
 */
package com.welvilio.agent.android.instrumentation;

import com.welvilio.core.AgentConfig;
import com.welvilio.agent.android.webview.WelvilioJavaScriptBridge;
import com.welvilio.agent.android.webview.JS;
import com.welvilio.log.LogManager;
import com.welvilio.log.Logger;
import com.tencent.smtt.sdk.WebView;

public class WebView5XClient {

    private static Logger logger = LogManager.getInstance();

    /**
     * Errors from adding the interface are logged and not rethrown, so the host app's WebView
     * setup carries on.
     */
    public static void addWebViewBridge(WebView webView) {
        if (!AgentConfig.getInstance().isCpuMonitorEnabled()
                || !AgentConfig.getInstance().isWebViewEnabled()) {
            return;
        }
        try {
            webView.addJavascriptInterface(WelvilioJavaScriptBridge.getInstance(), "welvilioJsBridge");
        } catch (Exception e) {
            logger.w("add 5XWebViewBridge error:" + e);
        }
    }

    /**
     * Separate from WebViewInstrumentation's injectCount, so the two WebView kinds are capped
     * independently.
     */
    private static int injectCount = 0;

    public static void webViewPageFinished(WebView webView) {
        injectCount = 0;
    }

    /**
     * Returns without injecting when the page's JavaScript setting is off; exceptions from the
     * checks are printed, not rethrown.
     */
    public static void initJSMonitorX5(com.tencent.smtt.sdk.WebView webView, int newProgress) {
        if (AgentConfig.getInstance().sendEnabled.get()) logger.d("5Xwebview onProgressChanged，newProgress:" + newProgress);

        if (!AgentConfig.getInstance().isCpuMonitorEnabled()
                || !AgentConfig.getInstance().isWebViewEnabled()) {
            return;
        }
        if (webView == null) {
            return;
        }
        try {
            final String viewName = webView.getClass().getSimpleName();
            if (webView.getSettings().getJavaScriptEnabled()) {
                LogManager.getInstance().d("javascript has enable!");
            } else {
                // Script that the app turned off stays off, and nothing is injected.
                return;
            }

            // Example: ten progress callbacks below 100 inject ten times, and further ones skip
            // injection until a callback at 100 or a page finish resets the count.
            if (injectCount < 10) {
                LogManager.getInstance().d("start inject JS");
                WelvilioJavaScriptBridge.getInstance().setWebViewName(viewName);
                try {
                    webView.evaluateJavascript("javascript:" + JS.getJs(webView.getUrl()), new JsEvaluateCallback());
                    if (AgentConfig.getInstance().sendEnabled.get()) logger.d("5Xwebview inject js success");
                } catch (Throwable t) {
                    logger.e("5Xwebview inject js failed", t);
                }
                injectCount++;
            }
            if (newProgress >= 100) {
                injectCount = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
