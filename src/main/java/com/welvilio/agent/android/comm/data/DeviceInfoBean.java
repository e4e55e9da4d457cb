/*
 * Gson-mapped description of the device and app as flat string, boolean and long fields under
 * short JSON keys; toString lists every field.
 */
package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

/**
 * Static description of the device and app.
 */
public class DeviceInfoBean {
    @SerializedName("os")
    public String mOsVersion;
    @SerializedName("av")
    public String mAppVersion;
    @SerializedName("ch")
    public String mChannelId;
    @SerializedName("bn")
    public String mBrandName;
    @SerializedName("di")
    public String mDeviceId;
    @SerializedName("m")
    public String mModel;
    @SerializedName("cm")
    public String mCpuModel;
    @SerializedName("ci")
    public String mCpuInstructionSet;
    /**
     * Key "ch2" is separate from "ch" above, which holds the channel id, so the two must not be
     * merged.
     */
    @SerializedName("ch2")
    public String mCpuHardware;
    @SerializedName("rt")
    public boolean mIsRoot;
    /**
     * Here "ds" is a display-size string. In the crash and interaction beans the same key holds a
     * DeviceStateInfoBean object, so a parser must know which bean it is reading.
     */
    @SerializedName("ds")
    public String mDisplaySize;
    @SerializedName("l")
    public String mLanguage;
    @SerializedName("tm")
    public long mTotalMemory;
    @SerializedName("an")
    public String mAppName;

    @Override
    public String toString() {
        // Prints the device id along with all the other fields.
        return "DeviceInfoBean [mOsVersion=" + mOsVersion + ", mAppVersion=" + mAppVersion + ", mChannelId=" + mChannelId
                + ", mBrandName=" + mBrandName + ", mDeviceId=" + mDeviceId + ", mModel=" + mModel + ", mCpuModel="
                + mCpuModel + ", mCpuInstructionSet=" + mCpuInstructionSet + ", mCpuHardware=" + mCpuHardware
                + ", mIsRoot=" + mIsRoot + ", mDisplaySize=" + mDisplaySize + ", mLanguage=" + mLanguage
                + ", mTotalMemory=" + mTotalMemory + ", mAppName=" + mAppName + "]";
    }
}
