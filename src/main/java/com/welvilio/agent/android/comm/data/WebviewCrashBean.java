package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

/**
 * A page load that failed in a WebView: network error or HTTP status of 400 and above.
 */
public class WebviewCrashBean {
    @SerializedName("url")
    public String mUrl;
    @SerializedName("code")
    public int mCode;
    @SerializedName("reqh")
    public String mRequestHeader;
    @SerializedName("reqhs")
    public int mRequestHeaderSize;
    @SerializedName("rsph")
    public String mResponseHeader;
    @SerializedName("rsphs")
    public int mResponseHeaderSize;
    @SerializedName("mime")
    public String mMimeType;
    @SerializedName("t")
    public long mTimeUs;
}
