package com.welvilio.agent.android.comm.transfer;

import com.google.gson.annotations.SerializedName;
import com.welvilio.agent.android.comm.data.TrafficUsageBean;

import java.util.List;

/**
 * The data beans of one upload, with the agent's own traffic.
 */
public class UploadDataRequestBean {
    @SerializedName("d")
    public List<UploadDataBean> mUploadDatas;
    @SerializedName("har")
    public boolean mHasActionResult;
    @SerializedName("tu")
    public TrafficUsageBean mTrafficUsage;
}
