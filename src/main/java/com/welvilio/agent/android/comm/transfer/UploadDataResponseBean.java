package com.welvilio.agent.android.comm.transfer;

import com.google.gson.annotations.SerializedName;

/**
 * Result of an upload: 19 and 80 mean the data was accepted; mEnable false asks the agent to stop
 * sending until the next config.
 */
public class UploadDataResponseBean {
    @SerializedName("rc")
    public int mResponseCode = -1;
    @SerializedName("en")
    public boolean mEnable = true;

    @Override
    public String toString() {
        return "UploadDataResponseBean [mResponseCode=" + mResponseCode + ", mEnable=" + mEnable + "]";
    }
}
