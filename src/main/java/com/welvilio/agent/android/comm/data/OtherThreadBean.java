package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

/**
 * Stack dump of a thread other than the crashed one.
 */
public class OtherThreadBean {
    @SerializedName("id")
    public long mThreadId;
    @SerializedName("n")
    public String mThreadName;
    @SerializedName("d")
    public String mThreadDump;
}
