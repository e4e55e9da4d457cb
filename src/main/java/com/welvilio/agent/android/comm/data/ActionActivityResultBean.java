package com.welvilio.agent.android.comm.data;

import com.google.gson.annotations.SerializedName;

/**
 * A page activity with the one before it; mIsQuit marks the page the user left the app from.
 */
public class ActionActivityResultBean {
    @SerializedName("a")
    public ActionActivityBean mActionActivity;
    @SerializedName("la")
    public ActionActivityBean mLastActionActivity;
    @SerializedName("ns")
    public NetStateInfoBean mNetStateInfo;
    @SerializedName("q")
    public boolean mIsQuit;
}
