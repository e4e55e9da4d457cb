/*
 * Gson-mapped self-reported crash. Every field it has reuses CrashLogBean's key: "cg", "ct", "cb",
 * "en", "ed", "ds", "lc", "lav" and "tr". It has no thread, version or ANR keys.
 */
package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

/**
 * A crash the app reported itself through the custom crash API.
 */
public class DefinedCrashLogBean {
    @SerializedName("cg")
    public String mCrashId;
    @SerializedName("ct")
    public long mCrashTime;
    @SerializedName("cb")
    public String mCausedBy;
    @SerializedName("en")
    public String mErrorName;
    @SerializedName("ed")
    public String mErrorDump;
    @SerializedName("ds")
    public DeviceStateInfoBean mDeviceStateInfo;
    @SerializedName("lc")
    public String mLogcatInfo;
    @SerializedName("lav")
    public String mLastAppVersion;
    @SerializedName("tr")
    public String mCrashTrail;

    @Override
    public String toString() {
        // Logs only the id, error name and cause, leaving out the dump and the logcat text.
        return "DefinedCrashLogBean [mCrashId=" + mCrashId + ", mErrorName=" + mErrorName + ", mCausedBy=" + mCausedBy + "]";
    }
}
