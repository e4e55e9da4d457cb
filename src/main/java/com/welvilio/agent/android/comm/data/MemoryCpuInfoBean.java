/*
 * Gson-mapped cpu and memory sample that can also be flattened into a JSON array ordered by KEYS.
 */
package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One cpu (%) and memory (MB) sample of the app.
 */
public class MemoryCpuInfoBean {
    public static final JSONArray KEYS = BeanValues.keys("cpu", "mem", "st");

    @SerializedName("cpu")
    public float mAppCpu;
    @SerializedName("mem")
    public float mAppMemory;
    @SerializedName("st")
    public long mStartTimeUs;

    /**
     * For example, {"cpu":12.5,"mem":80} gives [12.5, 80, null], because "st" is missing.
     */
    public static JSONArray getMemoryCpuInfoValues(JSONObject bean) {
        return BeanValues.values(KEYS, bean);
    }
}
