/*
 * Gson-mapped start, end and launch times of one named activity, under short JSON keys. When Gson
 * finds no key for a time, that time stays at zero. toString prints all four fields for logging.
 */
package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

/**
 * Timing of one activity (us on the agent clock).
 */
public class ActivityResultBean {
    @SerializedName("an")
    public String mActivityName;
    @SerializedName("st")
    public long mStartTimeUs;
    @SerializedName("et")
    public long mEndTimeUs;
    @SerializedName("lt")
    public long mLaunchTimeUs;

    @Override
    public String toString() {
        return "ActivityResultBean [mActivityName=" + mActivityName + ", mStartTimeUs=" + mStartTimeUs
                + ", mEndTimeUs=" + mEndTimeUs + ", mLaunchTimeUs=" + mLaunchTimeUs + "]";
    }
}
