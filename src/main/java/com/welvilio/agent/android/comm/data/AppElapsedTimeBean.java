package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

/**
 * App start durations: first start after install or upgrade, cold start and warm start.
 */
public class AppElapsedTimeBean {
    @SerializedName("fst")
    public long firstStartElapsedTimeUs;
    @SerializedName("cst")
    public long coldStartElapsedTimeUs;
    @SerializedName("wst")
    public long warmStartElapsedTimeUs;
}
