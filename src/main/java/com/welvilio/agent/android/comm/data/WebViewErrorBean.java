/*
 * A JavaScript error record, written by Gson under the annotated keys. KEYS lists all eleven keys
 * in field order, and getWebViewErrorValues passes them with a JSON object of the bean to
 * BeanValues.values.
 */
package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JavaScript error of a web page; num counts repeats of the same error.
 */
public class WebViewErrorBean {
    public static final JSONArray KEYS = BeanValues.keys("pvid", "url", "msg", "line", "col", "file", "num", "stack", "flag", "name", "time");

    @SerializedName("pvid")
    public String mPvid;
    @SerializedName("url")
    public String mUrl;
    @SerializedName("msg")
    public String mMessage;
    @SerializedName("line")
    public int mLine;
    @SerializedName("col")
    public int mColumn;
    @SerializedName("file")
    public String mFile;
    @SerializedName("num")
    public int mCount;
    @SerializedName("stack")
    public String mStack;
    @SerializedName("flag")
    public int mFlag;
    @SerializedName("name")
    public String mName;
    /**
     * Held as a double, unlike the long times in NetResultBean and ThreadInfoBean.
     */
    @SerializedName("time")
    public double mTime;

    public static JSONArray getWebViewErrorValues(JSONObject bean) {
        return BeanValues.values(KEYS, bean);
    }
}
