/*
 * Gson-mapped ANR details, nested under the "anr" key of CrashLogBean; each field is a string
 * under a short JSON key, and there is no logic.
 */
package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

/**
 * ANR part of a crash log.
 */
public class ANRLogBean {
    @SerializedName("msg")
    public String mAnrMessage;
    @SerializedName("th")
    public String mAnrThread;
    @SerializedName("t")
    public String mAnrType;
    @SerializedName("cb")
    public String mCausedBy;
    @SerializedName("p")
    public String mAnrPart;
    @SerializedName("tr")
    public String mAnrTrace;
}
