/*
 * Gson-mapped snapshot of device state, nested under the "ds" key of CrashLogBean,
 * DefinedCrashLogBean and InteractResultBean.
 */
package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

/**
 * Live device state: location, switches, storage, memory (MB), battery (%) and cpu (%).
 */
public class DeviceStateInfoBean {
    @SerializedName("lat")
    public double mLatitude;
    @SerializedName("lng")
    public double mLongitude;
    @SerializedName("o")
    public int mOrientation;
    @SerializedName("gps")
    public boolean mGpsIsOpen;
    @SerializedName("bt")
    public boolean mBluetoothOpen;
    /**
     * The "mid" key and the member id also appear in DefinedLogBean, which stores the id itself
     * instead of holding a state object.
     */
    @SerializedName("mid")
    public String mMemberId;
    @SerializedName("ol")
    public boolean mOrientationLockOpen;
    /**
     * Storage and memory values are floats, so fractions are kept; a missing key leaves the value
     * at 0.
     */
    @SerializedName("us")
    public float mUsableStorage;
    @SerializedName("sum")
    public float mSystemUsableMemory;
    @SerializedName("b")
    public int mBattery;
    @SerializedName("aum")
    public float mAppUsedMemory;
    @SerializedName("auc")
    public float mAppUsedCpu;
    @SerializedName("suc")
    public float mSystemUsedCpu;
    /**
     * Free-form string under "kv"; nothing here parses it.
     */
    @SerializedName("kv")
    public String mKeyValue;

    @Override
    public String toString() {
        // Lists all fourteen fields, including location and member id.
        return "DeviceStateInfoBean [mLatitude=" + mLatitude + ", mLongitude=" + mLongitude + ", mOrientation=" + mOrientation
                + ", mGpsIsOpen=" + mGpsIsOpen + ", mBluetoothOpen=" + mBluetoothOpen + ", mMemberId=" + mMemberId
                + ", mOrientationLockOpen=" + mOrientationLockOpen + ", mUsableStorage=" + mUsableStorage
                + ", mSystemUsableMemory=" + mSystemUsableMemory + ", mBattery=" + mBattery + ", mAppUsedMemory="
                + mAppUsedMemory + ", mAppUsedCpu=" + mAppUsedCpu + ", mSystemUsedCpu=" + mSystemUsedCpu
                + ", mKeyValue=" + mKeyValue + "]";
    }
}
