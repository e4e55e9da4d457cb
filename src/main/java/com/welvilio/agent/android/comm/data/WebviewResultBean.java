/*
 * Page-level timing that Gson writes under the annotated keys, with the page's XHRs nested as a
 * list. KEYS serves getWebViewResultValues, which passes the keys with a JSON object of the bean
 * to BeanValues.values. The XHR entries carry their own KEYS in XhrDataBean. The whole list sits
 * under "wr" in UploadDataBean.
 */
package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Timing of one web page, as the injected script reports it (ms from navigation start), with its XHRs.
 */
public class WebviewResultBean {
    /**
     * Lists thirty keys in field order, from pvid to wn. "wa" is not among them, so the nested XHR
     * list is not part of what getWebViewResultValues passes on.
     */
    public static final JSONArray KEYS = BeanValues.keys("pvid", "url", "ns", "fs", "reqs", "rsps", "rspe", "dcles", "dclee", "di", "dc", "dl", "les", "lee", "ues", "uee", "cs", "ce", "dls", "dle", "rds", "rde", "scs", "flag", "pfl", "firp", "firs", "dr", "jen", "wn");

    @SerializedName("pvid")
    public String mPvid;
    @SerializedName("url")
    public String mUrl;
    @SerializedName("ns")
    public double mNavigationStart;
    @SerializedName("fs")
    public double mFetchStart;
    @SerializedName("reqs")
    public double mRequestStart;
    @SerializedName("rsps")
    public double mResponseStart;
    @SerializedName("rspe")
    public double mResponseEnd;
    @SerializedName("dcles")
    public double mDomContentLoadedStart;
    @SerializedName("dclee")
    public double mDomContentLoadedEnd;
    @SerializedName("di")
    public double mDomInteractive;
    @SerializedName("dc")
    public double mDomComplete;
    @SerializedName("dl")
    public double mDomLoading;
    @SerializedName("les")
    public double mLoadEventStart;
    @SerializedName("lee")
    public double mLoadEventEnd;
    @SerializedName("ues")
    public double mUnloadEventStart;
    @SerializedName("uee")
    public double mUnloadEventEnd;
    @SerializedName("cs")
    public double mConnectStart;
    @SerializedName("ce")
    public double mConnectEnd;
    @SerializedName("dls")
    public double mDnsStart;
    @SerializedName("dle")
    public double mDnsEnd;
    @SerializedName("rds")
    public double mRedirectStart;
    @SerializedName("rde")
    public double mRedirectEnd;
    @SerializedName("scs")
    public double mSslStart;
    @SerializedName("flag")
    public int mFlag;
    /**
     * The page size is a double, like the times, so a fractional number from the script parses
     * without error.
     */
    @SerializedName("pfl")
    public double mPageSize;
    @SerializedName("firp")
    public double mFirstPaint;
    @SerializedName("firs")
    public double mFirstScreen;
    @SerializedName("dr")
    public double mDuration;
    @SerializedName("jen")
    public int mJsErrorCount;
    @SerializedName("wn")
    public String mWebViewName;

    /**
     * Gson writes this as a JSON array of XhrDataBean objects under "wa". It stays absent from the
     * output while the list is null, because JsonUtils does not serialise nulls.
     */
    @SerializedName("wa")
    public List<XhrDataBean> mXhrDatas;

    public static JSONArray getWebViewResultValues(JSONObject bean) {
        return BeanValues.values(KEYS, bean);
    }
}
