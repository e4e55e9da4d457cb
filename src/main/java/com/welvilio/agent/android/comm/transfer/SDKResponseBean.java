/*
 * Gson fills the reply from its "udr" object and leaves it null when that key is absent.
 */
package com.welvilio.agent.android.comm.transfer;

import com.google.gson.annotations.SerializedName;

/**
 * Server reply to an upload.
 */
public class SDKResponseBean {
    @SerializedName("udr")
    public UploadDataResponseBean mUploadDataResponse;

    @Override
    public String toString() {
        return "SDKResponseBean [mUploadDataResponse=" + mUploadDataResponse + "]";
    }
}
