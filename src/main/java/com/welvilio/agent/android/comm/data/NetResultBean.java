/*
 * Holds one network request as public fields that Gson reads and writes under the short
 * @SerializedName keys. KEYS lists the same keys so that getNetResultValues can pass them, with a
 * JSON object of the bean, to BeanValues.values.
 */
package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One network request seen by the network hooks, with its phase times (us).
 */
public class NetResultBean {
    public static final JSONArray KEYS = BeanValues.keys("h", "ip", "p", "st", "dt", "ct", "ec");

    @SerializedName("h")
    public String mHost;
    @SerializedName("ip")
    public String mIp;
    @SerializedName("p")
    public int mPort;
    @SerializedName("st")
    public long mStartTimeUs;
    @SerializedName("dt")
    public long mDnsTimeUs;
    @SerializedName("ct")
    public long mConnectTimeUs;
    @SerializedName("ec")
    public int mErrorCode;

    public static JSONArray getNetResultValues(JSONObject bean) {
        return BeanValues.values(KEYS, bean);
    }

    @Override
    public String toString() {
        return "NetResultBean [mHost=" + mHost + ", mIp=" + mIp + ", mPort=" + mPort + ", mStartTimeUs=" + mStartTimeUs
                + ", mDnsTimeUs=" + mDnsTimeUs + ", mConnectTimeUs=" + mConnectTimeUs + ", mErrorCode=" + mErrorCode + "]";
    }
}
