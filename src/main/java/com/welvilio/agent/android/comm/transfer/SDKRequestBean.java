/*
 * The top-level JSON body of one upload, written by Gson. The sender's identity fields sit next to
 * the nested device info and the nested data request.
 */
package com.welvilio.agent.android.comm.transfer;

import com.google.gson.annotations.SerializedName;
import com.welvilio.agent.android.comm.data.DeviceInfoBean;

/**
 * Body of one upload request: who sends (app key, device, versions, session) and the data.
 */
public class SDKRequestBean {
    @SerializedName("tk")
    public String mToken;
    @SerializedName("ak")
    public String mAppKey;
    @SerializedName("di")
    public String mDeviceId;
    @SerializedName("sv")
    public String mSdkVersion;
    @SerializedName("av")
    public String mAppVersion;
    @SerializedName("ch")
    public String mChannelId;
    @SerializedName("pf")
    public String mPlatform;
    @SerializedName("sid")
    public String mStatmainId;
    @SerializedName("dev")
    public DeviceInfoBean mDeviceInfo;
    /**
     * The collected data is nested under "udr". SDKResponseBean reads the server's reply under the
     * same key.
     */
    @SerializedName("udr")
    public UploadDataRequestBean mUploadDataRequest;
}
