package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

/**
 * A custom log line of the app.
 */
public class DefinedLogBean {
    @SerializedName("st")
    public long mStartTimeUs;
    @SerializedName("mid")
    public String mMemberId;
    @SerializedName("info")
    public String mDefineInfo;
}
