/*
 * Static hooks for android.webkit WebView callbacks that report load errors, attach the
 * welvilioJsBridge interface and inject the monitoring script. The error hooks turn each
 * callback's URL, code and header text into WebErrorReporter calls. setsetWebViewClient installs
 * the app's client, adds WelvilioWebChromeClient only when no chrome client is found, then
 * attaches the bridge. setProgressChanged re-attaches the bridge and injects JS.getJs output up to
 * 10 times per load. webViewPageFinished resets that count and asks the page for its data unless
 * the bridge already holds it. The static injectCount and the WelvilioJavaScriptBridge singleton
 * are shared by every WebView using these hooks.
 */
package com.welvilio.agent.android.instrumentation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvilio.core.AgentConfig;
import com.welvilio.agent.android.util.ReflectionHelper;
import com.welvilio.agent.android.util.StringUtils;
import com.welvilio.agent.android.webview.WelvilioJavaScriptBridge;
import com.welvilio.agent.android.webview.HttpErrorEvent;
import com.welvilio.agent.android.webview.JS;
import com.welvilio.agent.android.webview.WebErrorReporter;
import com.welvilio.log.LogManager;
import com.welvilio.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WebViewInstrumentation {
    static Logger logger = LogManager.getInstance();

    /**
     * Reports the failing URL with the error code, only below API 23, because the overload taking
     * WebResourceError exists only from API 23. Exceptions are logged, not rethrown.
     */
    public static void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        try {
            if (Build.VERSION.SDK_INT < 23) {
                if (AgentConfig.getInstance().sendEnabled.get())
                    logger.d("webview onReceivedError errorCode = " + errorCode + ", description = " + description + ", failingUrl = " + failingUrl);
                WebErrorReporter.reportError(failingUrl, errorCode);
            }
        } catch (Exception e) {
            logger.e("webview onReceivedError below 23 error", e);
        }
    }

    @TargetApi(23)
    public static void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        try {
            if (AgentConfig.getInstance().sendEnabled.get())
                logger.d("webview onReceivedError errorCode = " + error.getErrorCode() + ", description = " + error.getDescription() + ", url = " + request.getUrl()
                        + " , RequestHeader" + request.getRequestHeaders());
            String url = request.getUrl().toString();
            int statusCode = error.getErrorCode();
            String requestHeaderString = request.getRequestHeaders().toString();
            // Host lookup failures are not reported. Every other error code is sent as an
            // HttpErrorEvent with the request header text and its size.
            if (statusCode != WebViewClient.ERROR_HOST_LOOKUP) {
                int requestHeaderSize = 0;
                if (!StringUtils.isEmpty(requestHeaderString)) {
                    requestHeaderSize = requestHeaderString.getBytes().length;
                }
                HttpErrorEvent httpErrorEvent = new HttpErrorEvent(url, statusCode, requestHeaderString, requestHeaderSize);
                WebErrorReporter.reportHttpError(httpErrorEvent);
            }
        } catch (Exception e) {
            logger.e("webview onReceivedError since 23 error", e);
        }
    }

    @SuppressLint("NewApi")
    public static void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        try {
            if (AgentConfig.getInstance().sendEnabled.get())
                logger.d("webview onReceivedHttpError errorCode = " + errorResponse.getStatusCode() + ", description = " + errorResponse.getReasonPhrase()
                        + ", url = " + request.getUrl() + " , RequestHeader" + request.getRequestHeaders() + ", mimeType = " + errorResponse.getMimeType()
                        + ", ResponseHeader" + errorResponse.getResponseHeaders() + ", InputStream = " + errorResponse.getData());
            String url = request.getUrl().toString();
            int statusCode = errorResponse.getStatusCode();
            String requestHeaderString = request.getRequestHeaders().toString();
            String responseHeaderString = errorResponse.getResponseHeaders().toString();
            String responseMimetype = errorResponse.getMimeType();
            // Only error statuses are reported: a 404 or 500 produces an event, while a 302 or 304
            // does not.
            if (statusCode >= 400) {
                int requestHeaderSize = 0;
                if (!StringUtils.isEmpty(requestHeaderString)) {
                    requestHeaderSize = requestHeaderString.getBytes().length;
                }
                // Same size rule as for the request headers, applied to the response header text.
                int responseHeaderSize = 0;
                if (!StringUtils.isEmpty(responseHeaderString)) {
                    responseHeaderSize = responseHeaderString.getBytes().length;
                }

                HttpErrorEvent httpErrorEvent = new HttpErrorEvent(url, statusCode, requestHeaderString, requestHeaderSize, responseHeaderString,
                        responseHeaderSize, responseMimetype);
                WebErrorReporter.reportHttpError(httpErrorEvent);
            }
        } catch (Exception e) {
            logger.e("webview onReceivedHttpError error", e);
        }
    }

    public static void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        try {
            if (AgentConfig.getInstance().sendEnabled.get())
                logger.d("webview onReceivedSslError errorCode = " + error.getPrimaryError() + ", url = " + error.getUrl());
            // The primary SSL error is reported as the error code. The handler is not used here,
            // so proceeding or cancelling stays with the app's own client.
            WebErrorReporter.reportError(error.getUrl(), error.getPrimaryError());
        } catch (Exception e) {
            logger.e("webview onReceivedSslError error", e);
        }
    }

    public static void setsetWebViewClient(WebView webView, WebViewClient webViewClient) {
        // A null view or client returns before anything is set, so the bridge is not attached
        // either.
        if (webView == null) {
            return;
        }
        if (webViewClient == null) {
            return;
        }
        // The app's client is installed before the monitoring steps, which only add a chrome
        // client and the bridge.
        webView.setWebViewClient(webViewClient);
        if (webView != null && AgentConfig.getInstance().isCpuMonitorEnabled() && AgentConfig.getInstance().isWebViewEnabled()
                && Build.VERSION.SDK_INT >= 19) {
            if (AgentConfig.getInstance().sendEnabled.get()) {
                logger.d("webview  setWebChromeClient start...");
            }
            WebChromeClient systemWebChromeClient = null;
            // when a reflected field is missing, the chrome client is left untouched
            boolean skipChromeClient = false;
            // getWebChromeClient exists only from API 26, so older versions read the client
            // through private fields below.
            if(Build.VERSION.SDK_INT >= 26) {
                systemWebChromeClient = webView.getWebChromeClient();
                if (AgentConfig.getInstance().sendEnabled.get()) {
                    logger.d("webview WebChromeClient get from  system declare api");
                }
            } else {
                // Calls WebView's private checkThread through reflection. Any failure, including
                // its absence, is logged, and the field lookup still runs.
                try {
                    Method checkThreadMethod = WebView.class.getDeclaredMethod("checkThread");
                    checkThreadMethod.setAccessible(true);
                    Object[] noArgs = null;
                    checkThreadMethod.invoke(webView, noArgs);
                } catch (NoSuchMethodException e) {
                    logger.e("invoke  webview.checkThread() exception", e);
                } catch (Throwable e){
                    logger.e("invoke  webview.checkThread() exception", e);
                }
                try {
                    // Follows mProvider, then mContentsClientAdapter, then mWebChromeClient to
                    // read the chrome client currently set.
                    Field providerField = WebView.class.getDeclaredField("mProvider");
                    providerField.setAccessible(true);
                    Object provider = providerField.get(webView);
                    if (AgentConfig.getInstance().sendEnabled.get()) {
                        logger.d("webview WebChromeClient mProvider:" + provider);
                    }
                    Field contentsClientAdapterField = provider.getClass().getDeclaredField("mContentsClientAdapter");
                    contentsClientAdapterField.setAccessible(true);
                    Object contentsClientAdapter = contentsClientAdapterField.get(provider);
                    Field webChromeClientField = contentsClientAdapter.getClass().getDeclaredField("mWebChromeClient");
                    webChromeClientField.setAccessible(true);
                    systemWebChromeClient = (WebChromeClient) webChromeClientField.get(contentsClientAdapter);
                    if (AgentConfig.getInstance().sendEnabled.get()) {
                        logger.d("WebChromeClient get from  system reflect");
                    }
                } catch (IllegalAccessException e) {
                    logger.e("mProvider.getWebChromeClient() exception", e);
                } catch (NoSuchFieldException e) {
                    logger.e("mProvider.getWebChromeClient() exception", e);
                    skipChromeClient = true;
                } catch (Throwable e) {
                    logger.e("mProvider.getWebChromeClient() exception", e);
                }
            }
            // The agent's WelvilioWebChromeClient goes in only when no existing chrome client was
            // found, so a client the app set is kept.
            if (!skipChromeClient && systemWebChromeClient == null) {
                if (AgentConfig.getInstance().sendEnabled.get()) {
                    logger.i("get old WebChromeClient is null");
                }
                if (AgentConfig.getInstance().sendEnabled.get()) {
                    logger.d("webview setWebChromeClient success");
                }
                try {
                    webView.setWebChromeClient(new WelvilioWebChromeClient());
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                }
            }
        }
        // Runs whether or not the chrome-client block ran, because injectBridge applies its own
        // flag and API checks.
        injectBridge(webView);
    }

    /**
     * Shared by every android.webkit WebView using these hooks. It is reset both by
     * webViewPageFinished and by progress reaching 100.
     */
    private static int injectCount = 0;
    public static void setProgressChanged(WebView webView, int newProgress) {
        // Unlike the other hooks, this debug line depends on traceEnabled rather than sendEnabled.
        if (AgentConfig.getInstance().traceEnabled.get()) logger.d("webview onProgressChanged，newProgress:" + newProgress);

        if (!AgentConfig.getInstance().isCpuMonitorEnabled()
                || !AgentConfig.getInstance().isWebViewEnabled()) {
            return;
        }
        if (webView == null) {
            return;
        }
        // The bridge is attached on every progress callback, ahead of the API 19 and JavaScript
        // checks below, which gate only the script injection.
        injectBridge(webView);

        String webViewName = webView.getClass().getSimpleName();
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        if (!webView.getSettings().getJavaScriptEnabled()) {
            return;
        }
        // The bridge is told the current URL on each callback, even after the 10 injections are
        // used up.
        WelvilioJavaScriptBridge.getInstance().setProgressUrl(webView.getUrl());
        if (injectCount < 10) {
            WelvilioJavaScriptBridge.getInstance().setWebViewName(webViewName);
            try {
                // evaluateJavascript is looked up and invoked through reflection with a null
                // callback, so the script's result is discarded. A failure is logged only when
                // tracing is on.
                Class[] parameterTypes = new Class[2];
                parameterTypes[0] = String.class;
                parameterTypes[1] = ValueCallback.class;
                Method evaluateJSMethod = WebView.class.getDeclaredMethod("evaluateJavascript", parameterTypes);
                evaluateJSMethod.setAccessible(true);
                Object[] args = new Object[2];
                args[0] = ("javascript:" + JS.getJs(webView.getUrl()));
                args[1] = null;
                evaluateJSMethod.invoke(webView, args);
                if (AgentConfig.getInstance().traceEnabled.get()) logger.d("webview inject js success");
            } catch (Throwable t) {
                if (AgentConfig.getInstance().traceEnabled.get()) logger.e("webview inject js failed", t);
            }
            injectCount++;
        }
        // Reaching 100 resets the count so the next load can inject again. For example, callbacks
        // at 10 through 90 inject nine times, and the one at 100 injects a tenth time before the
        // reset.
        if (newProgress >= 100) {
            injectCount = 0;
        }
    }

    public static void webViewPageFinished(WebView webView, String url) {
        // The count is reset before the URL and flag checks, so every page finish restarts the
        // injection budget.
        injectCount = 0;
        if (AgentConfig.getInstance().sendEnabled.get()) logger.d("webview onPageFinished，url:" + url);

        if (StringUtils.isEmpty(url)) {
            return;
        }
        if (!AgentConfig.getInstance().isCpuMonitorEnabled()
                || !AgentConfig.getInstance().isWebViewEnabled()) {
            return;
        }
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        // When the bridge already holds data for this URL, that data is only cleared. Otherwise
        // the data is fetched from the page.
        if (!WelvilioJavaScriptBridge.getInstance().isPageDataBeforePageFinish(url)) {
            if (AgentConfig.getInstance().sendEnabled.get()) logger.i("webview onPageFinished，evaluateJavascript get data");
            WelvilioJavaScriptBridge.getInstance().removeExceptionPageData(url);
            // Pages whose URL is not http or https, such as file URLs, are not queried, and their
            // stored data is cleared instead.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                WelvilioJavaScriptBridge.getInstance().clearPageDataBeforePageFinished(url);
                return;
            }
            // The URL is escaped before going inside the single-quoted JS argument, and
            // PageDataCallback receives the result for this URL.
            webView.evaluateJavascript("javascript:if(window._br_runtime.getData)window._br_runtime.getData('" + escapeJsString(url) + "')", new PageDataCallback(url));
        } else {
            if (AgentConfig.getInstance().sendEnabled.get()) logger.d("webview onPageFinished，no need evaluateJavascript");
            WelvilioJavaScriptBridge.getInstance().clearPageDataBeforePageFinished(url);
        }
    }

    /**
     * Replaces backslash, both quote marks, angle brackets, control characters below 0x20 and the
     * U+2028 and U+2029 separators with a backslash, the letter u and four hex digits. This keeps
     * the value from ending the string literal or the surrounding script. For example, a single
     * quote becomes backslash u0027 and a less-than sign becomes backslash u003c, while other
     * characters pass through unchanged.
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void injectBridge(WebView webView) {
        if (AgentConfig.getInstance().sendEnabled.get()) logger.d("webview onPageStart");
        // When the JS-bridge flag is on, the bridge is added regardless of the monitor flags and
        // API level. Otherwise both WebView monitoring flags and API 19 or newer are required.
        if (!AgentConfig.getInstance().isJsBridgeEnabled()) {
            if (!AgentConfig.getInstance().isCpuMonitorEnabled()
                    || !AgentConfig.getInstance().isWebViewEnabled()) {
                return;
            }
            if (Build.VERSION.SDK_INT < 19) {
                return;
            }
        }
        if (webView == null) {
            return;
        }

        // Interfaces with these three names are removed if present. Any failure is ignored so the
        // bridge is still added.
        try {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable t) {
        }

        // With JavaScript turned off in the settings, the bridge is not attached.
        if(!webView.getSettings().getJavaScriptEnabled()){
            return;
        }
        // First adds the bridge on the internal mProvider object through ReflectionHelper. If that
        // throws, the public addJavascriptInterface is used, and a failure there is also ignored.
        try {
            Object provider = new ReflectionHelper(webView).field("mProvider").inClass(WebView.class).get(Object.class);
            new ReflectionHelper(provider).method("addJavascriptInterface", Object.class, String.class)
                    .invoke(Object.class, WelvilioJavaScriptBridge.getInstance(), "welvilioJsBridge");
        }catch (Throwable t) {
            try {
                webView.addJavascriptInterface(WelvilioJavaScriptBridge.getInstance(), "welvilioJsBridge");
            }catch (Throwable t2) {

            }
        }
    }
}
