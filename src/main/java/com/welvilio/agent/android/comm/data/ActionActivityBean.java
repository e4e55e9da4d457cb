package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

/**
 * One page activity with its id, name and times (us).
 */
public class ActionActivityBean {
    @SerializedName("id")
    public String mActivityId;
    @SerializedName("n")
    public String mActivityName;
    @SerializedName("st")
    public long mStartTimeUs;
    @SerializedName("et")
    public long mEndTimeUs;
}
