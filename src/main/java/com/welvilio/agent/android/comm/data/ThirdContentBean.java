package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Business content passed through to the server, with the network state it was sent in.
 */
public class ThirdContentBean {
    public static final JSONArray KEYS = BeanValues.keys("ns", "bc");

    @SerializedName("ns")
    public NetStateInfoBean mNetStateInfo;
    @SerializedName("bc")
    public String mBusniessContent;

    public static JSONArray getThirdContentValues(JSONObject bean) {
        return BeanValues.values(KEYS, bean);
    }
}
