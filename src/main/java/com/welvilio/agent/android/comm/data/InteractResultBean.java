/*
 * Gson-mapped interaction data of one activity: four lists of per-sample beans, plus access mode,
 * device state and trail. Those last three use "am", "ds" and "tr", the same keys as CrashLogBean.
 */
package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Interaction data of one activity: lag, method timings, their threads and cpu/memory samples.
 */
public class InteractResultBean {
    @SerializedName("lr")
    public List<LagResultBean> mLagResult;
    @SerializedName("mi")
    public List<MethodInfoBean> mMethodInfo;
    @SerializedName("ti")
    public List<ThreadInfoBean> mThreadInfo;
    @SerializedName("mc")
    public List<MemoryCpuInfoBean> mMemoryCpuInfo;
    @SerializedName("am")
    public int mAccessMode;
    @SerializedName("ds")
    public DeviceStateInfoBean mDeviceStateInfo;
    @SerializedName("tr")
    public String mCrashTrail;
}
