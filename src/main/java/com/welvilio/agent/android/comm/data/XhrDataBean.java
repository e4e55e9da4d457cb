/*
 * One XHR record, written by Gson under one- to three-letter keys. KEYS lists all twenty keys in
 * field order, and getXhrValues passes them with a JSON object of the bean to BeanValues.values.
 */
package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An XMLHttpRequest of a web page (ms, bytes), as the injected script reports it.
 */
public class XhrDataBean {
    public static final JSONArray KEYS = BeanValues.keys("i", "p", "u", "m", "st", "s", "req", "res", "e", "fb", "d", "cb", "h", "a", "oe", "ds", "de", "cs", "ce", "ssl");

    /**
     * The page id uses key "i" here, not the "pvid" of the other web beans.
     */
    @SerializedName("i")
    public String mPvid;
    @SerializedName("p")
    public String mPlatform;
    @SerializedName("u")
    public String mUrl;
    @SerializedName("m")
    public String mMethod;
    /**
     * Here "st" is the HTTP status as an int, while NetResultBean and ThreadInfoBean use "st" for
     * a start time. The start of this request is under "s".
     */
    @SerializedName("st")
    public int mStatus;
    @SerializedName("s")
    public double mStart;
    @SerializedName("req")
    public double mRequestSize;
    @SerializedName("res")
    public double mResponseSize;
    @SerializedName("e")
    public double mElapsed;
    @SerializedName("fb")
    public double mFirstByte;
    @SerializedName("d")
    public double mDuration;
    @SerializedName("cb")
    public double mCallback;
    @SerializedName("h")
    public String mHeaders;
    @SerializedName("a")
    public String mParams;
    @SerializedName("oe")
    public int mOnError;
    @SerializedName("ds")
    public double mDnsStart;
    @SerializedName("de")
    public double mDnsEnd;
    @SerializedName("cs")
    public double mConnectStart;
    @SerializedName("ce")
    public double mConnectEnd;
    @SerializedName("ssl")
    public double mSsl;

    public static JSONArray getXhrValues(JSONObject bean) {
        return BeanValues.values(KEYS, bean);
    }
}
