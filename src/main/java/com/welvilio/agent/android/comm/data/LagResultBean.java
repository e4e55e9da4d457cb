package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

/**
 * The lowest frame rate seen while an activity was shown, with its time (absolute us).
 */
public class LagResultBean {
    @SerializedName("fc")
    public int mFrameCount;
    @SerializedName("st")
    public long mStartTime;
}
