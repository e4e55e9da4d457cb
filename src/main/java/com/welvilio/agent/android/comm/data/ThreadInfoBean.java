/*
 * A thread record that Gson writes under the annotated keys. KEYS repeats all five keys in field
 * order for getThreadInfoValues, which passes them with a JSON object to BeanValues.values.
 */
package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A thread methods ran on; type 0 is the main thread, 1 any other.
 */
public class ThreadInfoBean {
    public static final JSONArray KEYS = BeanValues.keys("n", "st", "et", "id", "t");

    @SerializedName("n")
    public String mName;
    @SerializedName("st")
    public long mStartTimeUs;
    @SerializedName("et")
    public long mEndTimeUs;
    @SerializedName("id")
    public long mId;
    @SerializedName("t")
    public int mType;

    public static JSONArray getThreadInfoValues(JSONObject bean) {
        return BeanValues.values(KEYS, bean);
    }

    /**
     * Shows only the name, id and type; the start and end times are left out.
     */
    @Override
    public String toString() {
        return "ThreadInfoBean [mName=" + mName + ", mId=" + mId + ", mType=" + mType + "]";
    }
}
