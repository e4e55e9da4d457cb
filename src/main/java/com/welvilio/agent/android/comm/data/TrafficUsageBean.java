package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

/**
 * The agent's own traffic since the last upload: bytes sent and received and number of uploads.
 */
public class TrafficUsageBean {
    @SerializedName("ub")
    public long mUploadBytes;
    @SerializedName("db")
    public long mDownloadBytes;
    @SerializedName("uc")
    public long mUploadCount;
}
