/*
 * A custom event record, written by Gson under the annotated keys and listed under "cer" in
 * UploadDataBean.
 */
package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

/**
 * A custom event of the app, with its parameters as a JSON text.
 */
public class SessionBean {
    @SerializedName("id")
    public String mEventId;
    @SerializedName("n")
    public String mEventName;
    @SerializedName("st")
    public long mEventStartTimeUs;
    @SerializedName("kv")
    public String mKeyValue;
    /**
     * Gson writes this as a nested JSON object under "ns". toString leaves it out.
     */
    @SerializedName("ns")
    public NetStateInfoBean mDeviceNetStateInfo;

    @Override
    public String toString() {
        return "SessionBean [mEventId=" + mEventId + ", mEventName=" + mEventName + ", mEventStartTimeUs="
                + mEventStartTimeUs + ", mKeyValue=" + mKeyValue + "]";
    }
}
