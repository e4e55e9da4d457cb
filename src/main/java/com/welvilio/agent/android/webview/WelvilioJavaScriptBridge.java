package com.welvilio.agent.android.webview;

import android.webkit.JavascriptInterface;

import com.welvilio.log.LogManager;
import com.welvilio.log.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The object added to WebViews as "welvilioJsBridge". The injected script (JS) calls it with page
 * timings, JavaScript errors and XHRs; they are handed to the WebViewMessenger thread. The
 * thresholds (ms) tell the script when a page is slow enough to send its resource timings too.
 */
public final class WelvilioJavaScriptBridge {
    private static final int FIRST_PAINT_THRESHOLD_MS = 2000;
    private static final int FIRST_SCREEN_THRESHOLD_MS = 3000;
    private static final int DOM_READY_THRESHOLD_MS = 3000;
    private static final int LOAD_EVENT_THRESHOLD_MS = 5000;

    private static final WelvilioJavaScriptBridge instance = new WelvilioJavaScriptBridge();

    /**
     * Urls whose page data arrived before the page finished loading.
     */
    public final List<String> mPageKeyList = new ArrayList<String>();

    final WebViewMessenger messenger = new WebViewMessenger((byte) 0);
    private final Logger logger = LogManager.getLogger();
    private boolean started;
    private volatile String webViewName = "";
    private volatile String progressUrl = "";

    private WelvilioJavaScriptBridge() {
    }

    public static WelvilioJavaScriptBridge getInstance() {
        return instance;
    }

    /**
     * Starts delivering events to the collector; the messenger thread is started once.
     */
    public final synchronized void start(WebviewCollector collector) {
        if (!started) {
            messenger.start(collector);
            started = true;
        } else {
            messenger.callback = collector;
        }
    }

    public final void stop() {
        messenger.clear();
    }

    public final void setWebViewName(String name) {
        webViewName = name == null ? "" : name;
    }

    public final void setProgressUrl(String url) {
        progressUrl = url == null ? "" : url;
    }

    public final boolean isPageDataBeforePageFinish(String url) {
        synchronized (mPageKeyList) {
            return mPageKeyList.contains(url);
        }
    }

    public final void clearPageDataBeforePageFinished(String url) {
        synchronized (mPageKeyList) {
            mPageKeyList.remove(url);
        }
    }

    /**
     * Forgets keys of the url that carry a fragment ("url#..."), left by pages that sent their
     * data from an error handler.
     */
    public final void removeExceptionPageData(String url) {
        if (url == null) {
            return;
        }
        synchronized (mPageKeyList) {
            Iterator<String> iterator = mPageKeyList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().startsWith(url + "#")) {
                    iterator.remove();
                }
            }
        }
    }

    @JavascriptInterface
    public void log(String message) {
        logger.debug("js: " + message);
    }

    @JavascriptInterface
    public void pageData(String data) {
        if (data == null || data.length() == 0) {
            return;
        }
        try {
            JSONObject page = new JSONObject(data).optJSONObject("PD");
            String url = page == null ? progressUrl : page.optString("url", progressUrl);
            if (url != null && url.length() > 0) {
                synchronized (mPageKeyList) {
                    if (!mPageKeyList.contains(url)) {
                        mPageKeyList.add(url);
                    }
                }
            }
        } catch (Exception e) {
            logger.warn("page data unreadable: " + e);
            return;
        }
        messenger.postPage(new PageEvent(data, webViewName));
    }

    @JavascriptInterface
    public void errorData(String data) {
        if (data == null || data.length() == 0) {
            return;
        }
        messenger.postJsError(new JsErrorEvent(data));
    }

    @JavascriptInterface
    public void xhrData(String data) {
        messenger.postXhrData(data);
    }

    @JavascriptInterface
    public int fp() {
        return FIRST_PAINT_THRESHOLD_MS;
    }

    @JavascriptInterface
    public int fs() {
        return FIRST_SCREEN_THRESHOLD_MS;
    }

    @JavascriptInterface
    public int dcles() {
        return DOM_READY_THRESHOLD_MS;
    }

    @JavascriptInterface
    public int lee() {
        return LOAD_EVENT_THRESHOLD_MS;
    }
}
