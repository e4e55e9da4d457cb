/*
 * Receives the WebView callbacks under one lock and keeps five lists. Pages arrive as JSON and
 * become result beans, and their resource and error rows go into the infos and errors lists. XHRs
 * that cannot yet be matched to a page wait in pendingXhrs. Readers drain the lists through the
 * getters: results and crashes are copied and cleared in one call, while infos and errors need a
 * get followed by a clear.
 */
package com.welvilio.agent.android.webview;

import com.welvilio.agent.android.comm.data.WebViewErrorBean;
import com.welvilio.agent.android.comm.data.WebViewInfoBean;
import com.welvilio.agent.android.comm.data.WebviewCrashBean;
import com.welvilio.agent.android.comm.data.WebviewResultBean;
import com.welvilio.agent.android.comm.data.XhrDataBean;
import com.welvilio.agent.android.util.JsonUtils;
import com.welvilio.core.AgentConfig;
import com.welvilio.log.LogManager;
import com.welvilio.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the WebView events into upload beans: pages (with their XHRs), page resources, JavaScript
 * errors and failed loads. Results and failed loads are handed out once; resources and errors are
 * read and then cleared by the uploader.
 */
public final class WebviewCollector implements WebViewCallback {
    private final Logger logger = LogManager.getLogger();
    /**
     * Results stay here until getResults, and onXhrData can still add late XHRs to them until
     * then.
     */
    private final List<WebviewResultBean> results = new ArrayList<WebviewResultBean>();
    private final List<WebViewInfoBean> infos = new ArrayList<WebViewInfoBean>();
    private final List<WebViewErrorBean> errors = new ArrayList<WebViewErrorBean>();
    private final List<WebviewCrashBean> crashes = new ArrayList<WebviewCrashBean>();
    /**
     * Holds XHRs that were not matched to a page. An entry with a null pvid is claimed by the next
     * page that arrives.
     */
    private final List<XhrDataBean> pendingXhrs = new ArrayList<XhrDataBean>();
    /**
     * Most recent request from onXhrRequest; the body callbacks record their sizes on it.
     */
    private XhrDataBean lastRequest;
    private int infosRead;
    /**
     * Counts taken by getInfos and getErrors, so the matching clear removes only the entries the
     * reader saw.
     */
    private int errorsRead;

    @Override
    public final synchronized void onPage(PageEvent page) {
        try {
            JSONObject data = new JSONObject(page.json);
            JSONObject pd = data.optJSONObject("PD");
            // Without PD the whole event is dropped, including its RD and ED.
            if (pd == null) {
                return;
            }
            WebviewResultBean result = JsonUtils.fromJson(pd.toString(), WebviewResultBean.class);
            result.mWebViewName = page.webViewName;
            result.mXhrDatas = new ArrayList<XhrDataBean>();
            // Walking backwards keeps the unvisited indexes valid while removing, and add(0) keeps
            // the original order. Example: with pending [A(p1), B(null), C(p2)], a page p1 gets
            // [A, B] and C stays pending.
            for (int i = pendingXhrs.size() - 1; i >= 0; i--) {
                XhrDataBean xhr = pendingXhrs.get(i);
                if (xhr.mPvid == null || xhr.mPvid.equals(result.mPvid)) {
                    result.mXhrDatas.add(0, xhr);
                    pendingXhrs.remove(i);
                }
            }
            // Added before RD and ED are parsed, so a bad row later still keeps the page, with
            // only part of its resources and errors.
            results.add(result);
            JSONArray resources = data.optJSONArray("RD");
            if (resources != null) {
                for (int i = 0; i < resources.length(); i++) {
                    WebViewInfoBean info = JsonUtils.fromJson(resources.getJSONObject(i).toString(), WebViewInfoBean.class);
                    // Resources carry no page identity of their own; they take the pvid and url of
                    // the page.
                    info.mPvid = result.mPvid;
                    info.mPageUrl = result.mUrl;
                    infos.add(info);
                }
            }
            JSONArray pageErrors = data.optJSONArray("ED");
            if (pageErrors != null) {
                for (int i = 0; i < pageErrors.length(); i++) {
                    errors.add(fromErrorRow(pageErrors.getJSONArray(i), result));
                }
            }
            if (AgentConfig.getInstance().sendEnabled.get()) {
                logger.debug("webview page " + result.mUrl);
            }
        } catch (Exception e) {
            logger.error("webview page data", e);
        }
    }

    /**
     * Error rows of the page data: message, line, column, file, count, stack, module, flag, name,
     * time.
     */
    private static WebViewErrorBean fromErrorRow(JSONArray row, WebviewResultBean page) {
        WebViewErrorBean error = new WebViewErrorBean();
        error.mPvid = page.mPvid;
        error.mUrl = page.mUrl;
        error.mMessage = row.optString(0);
        error.mLine = row.optInt(1);
        error.mColumn = row.optInt(2);
        error.mFile = row.optString(3);
        // Missing values default to a count of 1 and a time of 0. Column 6 (module) is not copied.
        error.mCount = row.optInt(4, 1);
        error.mStack = row.optString(5);
        error.mFlag = row.optInt(7);
        error.mName = row.optString(8);
        error.mTime = row.optDouble(9, 0d);
        return error;
    }

    @Override
    public final synchronized void onJsError(JsErrorEvent jsError) {
        try {
            errors.add(JsonUtils.fromJson(jsError.json, WebViewErrorBean.class));
        } catch (Exception e) {
            logger.error("webview js error data", e);
        }
    }

    @Override
    public final synchronized void onXhrData(String data) {
        try {
            XhrDataBean xhr = JsonUtils.fromJson(data, XhrDataBean.class);
            for (WebviewResultBean result : results) {
                // Only results not yet handed out can take the XHR. A null pvid never matches
                // here, so that XHR waits in pendingXhrs.
                if (xhr.mPvid != null && xhr.mPvid.equals(result.mPvid)) {
                    result.mXhrDatas.add(xhr);
                    return;
                }
            }
            pendingXhrs.add(xhr);
        } catch (Exception e) {
            logger.error("webview xhr data", e);
        }
    }

    @Override
    public final synchronized void onXhrRequest(XhrRequest request) {
        XhrDataBean xhr = new XhrDataBean();
        xhr.mUrl = request.url;
        xhr.mMethod = request.method;
        xhr.mStatus = request.status;
        xhr.mDuration = request.durationMs;
        // The bean has no pvid, so the next page event claims it.
        pendingXhrs.add(xhr);
        lastRequest = xhr;
    }

    @Override
    public final synchronized void onRequestBody(String body) {
        if (lastRequest != null) {
            // The size is the body's length in characters, and it goes on the latest request only.
            lastRequest.mRequestSize = body.length();
        }
    }

    @Override
    public final synchronized void onResponseBody(String body) {
        if (lastRequest != null) {
            lastRequest.mResponseSize = body.length();
        }
    }

    @Override
    public final synchronized void onHttpError(HttpErrorEvent errorEvent) {
        WebviewCrashBean crash = new WebviewCrashBean();
        crash.mUrl = errorEvent.url;
        crash.mCode = errorEvent.statusCode;
        crash.mRequestHeader = errorEvent.requestHeader;
        crash.mRequestHeaderSize = errorEvent.requestHeaderSize;
        crash.mResponseHeader = errorEvent.responseHeader;
        crash.mResponseHeaderSize = errorEvent.responseHeaderSize;
        crash.mMimeType = errorEvent.mimeType;
        // The time is taken when the event is handled here, not when the load failed.
        crash.mTimeUs = AgentConfig.getElapsedUs();
        crashes.add(crash);
    }

    public final synchronized List<WebviewCrashBean> getCrashes() {
        // Copy then clear, so each crash is handed out once.
        List<WebviewCrashBean> list = new ArrayList<WebviewCrashBean>(crashes);
        crashes.clear();
        return list;
    }

    public final synchronized List<WebviewResultBean> getResults() {
        List<WebviewResultBean> list = new ArrayList<WebviewResultBean>(results);
        results.clear();
        return list;
    }

    public final synchronized List<WebViewInfoBean> getInfos() {
        // Example: get sees 3 entries, 2 more arrive, then clearInfos removes the first 3 and
        // keeps the 2 new ones. A clear without a get first removes nothing.
        infosRead = infos.size();
        return new ArrayList<WebViewInfoBean>(infos);
    }

    public final synchronized void clearInfos() {
        infos.subList(0, infosRead).clear();
        infosRead = 0;
    }

    public final synchronized List<WebViewErrorBean> getErrors() {
        errorsRead = errors.size();
        return new ArrayList<WebViewErrorBean>(errors);
    }

    public final synchronized void clearErrors() {
        // Same rule as clearInfos, using the count taken by getErrors.
        errors.subList(0, errorsRead).clear();
        errorsRead = 0;
    }
}
