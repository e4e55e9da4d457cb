/*
 * Timing of one resource, written by Gson under the annotated keys. It carries the same pvid key
 * as WebviewResultBean and WebViewErrorBean. getWebViewInfoValues passes KEYS and a JSON object of
 * the bean to BeanValues.values.
 */
package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One resource a web page loaded (resource timing, ms), with the page it belongs to.
 */
public class WebViewInfoBean {
    /**
     * Holds all eighteen keys in field order. The keys dls, dle, cs, ce, scs, reqs, rsps and rspe
     * are the same ones WebviewResultBean uses for its page-level times.
     */
    public static final JSONArray KEYS = BeanValues.keys("pvid", "url", "st", "rt", "name", "dr", "fs", "dls", "dle", "cs", "ce", "scs", "reqs", "rsps", "rspe", "ts", "ens", "des");

    @SerializedName("pvid")
    public String mPvid;
    @SerializedName("url")
    public String mPageUrl;
    @SerializedName("st")
    public double mStartTime;
    @SerializedName("rt")
    public String mInitiatorType;
    @SerializedName("name")
    public String mName;
    @SerializedName("dr")
    public double mDuration;
    @SerializedName("fs")
    public double mFetchStart;
    @SerializedName("dls")
    public double mDnsStart;
    @SerializedName("dle")
    public double mDnsEnd;
    @SerializedName("cs")
    public double mConnectStart;
    @SerializedName("ce")
    public double mConnectEnd;
    @SerializedName("scs")
    public double mSslStart;
    @SerializedName("reqs")
    public double mRequestStart;
    @SerializedName("rsps")
    public double mResponseStart;
    @SerializedName("rspe")
    public double mResponseEnd;
    /**
     * The three sizes are doubles like the times, so Gson also accepts fractional numbers for
     * them; an int field would reject a value such as 1.5.
     */
    @SerializedName("ts")
    public double mTransferSize;
    @SerializedName("ens")
    public double mEncodedSize;
    @SerializedName("des")
    public double mDecodedSize;

    public static JSONArray getWebViewInfoValues(JSONObject bean) {
        return BeanValues.values(KEYS, bean);
    }
}
