/*
 * Gson-mapped method timing that can also be flattened into a JSON array in KEYS order.
 */
package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One timed method ("Class/method") with its thread and, for network calls, the url.
 */
public class MethodInfoBean {
    /**
     * Sets the order of the array columns; values() follows it, so anything reading the arrays
     * needs the same order.
     */
    public static final JSONArray KEYS = BeanValues.keys("n", "st", "et", "tid", "url");

    @SerializedName("n")
    public String mName;
    @SerializedName("st")
    public long mStartTimeUs;
    @SerializedName("et")
    public long mEndTimeUs;
    @SerializedName("tid")
    public long mThreadId;
    @SerializedName("url")
    public String mRequestUrl;

    /**
     * For example, {"n":"A/b","st":5,"et":9,"tid":1} gives ["A/b",5,9,1,null]; the url slot is
     * null when the "url" key is absent.
     */
    public static JSONArray getMethodInfoValues(JSONObject bean) {
        return BeanValues.values(KEYS, bean);
    }

    @Override
    public String toString() {
        return "MethodInfoBean [mName=" + mName + ", mStartTimeUs=" + mStartTimeUs + ", mEndTimeUs=" + mEndTimeUs
                + ", mThreadId=" + mThreadId + ", mRequestUrl=" + mRequestUrl + "]";
    }
}
