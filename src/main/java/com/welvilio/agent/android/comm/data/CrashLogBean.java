package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One crash or ANR. The keys "cg", "en", "ed" and "av" are also the keys of native crash records,
 * so both kinds are read back with the same bean.
 */
public class CrashLogBean {
    @SerializedName("cg")
    public String mCrashId;
    @SerializedName("ct")
    public long mCrashTime;
    @SerializedName("av")
    public String mAppVersion;
    @SerializedName("sv")
    public String mSdkVersion;
    @SerializedName("lav")
    public String mLastAppVersion;
    @SerializedName("am")
    public int mAccessMode;
    @SerializedName("ds")
    public DeviceStateInfoBean mDeviceStateInfo;
    @SerializedName("tr")
    public String mCrashTrail;
    @SerializedName("lc")
    public String mLogcatInfo;
    @SerializedName("ot")
    public List<OtherThreadBean> mOtherThreadsInfo;
    @SerializedName("anr")
    public ANRLogBean mAnrLog;
    @SerializedName("cb")
    public String mCausedBy;
    @SerializedName("en")
    public String mErrorName;
    @SerializedName("ed")
    public String mErrorDump;
    @SerializedName("tid")
    public long mThreadId;
    @SerializedName("tn")
    public String mThreadName;

    @Override
    public String toString() {
        return "CrashLogBean [mCrashId=" + mCrashId + ", mCrashTime=" + mCrashTime + ", mAppVersion=" + mAppVersion
                + ", mErrorName=" + mErrorName + ", mCausedBy=" + mCausedBy + ", mThreadName=" + mThreadName
                + ", mAnrLog=" + (mAnrLog != null) + "]";
    }
}
