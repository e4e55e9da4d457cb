package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

/**
 * Network state: subtype, access mode (1 wap, 2 net, 3 wifi) and ping/signal value.
 */
public class NetStateInfoBean {
    @SerializedName("nt")
    public int mNetType;
    @SerializedName("am")
    public int mAccessMode;
    @SerializedName("s")
    public int mSignal;
}
