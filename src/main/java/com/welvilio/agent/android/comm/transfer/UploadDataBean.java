/*
 * Each field is either one nested bean or a list of beans, written by Gson under a short key.
 * JsonUtils does not serialise nulls, so a list or bean left null is missing from the JSON, while
 * the two long times always appear, as 0 if unset.
 */
package com.welvilio.agent.android.comm.transfer;

import com.google.gson.annotations.SerializedName;
import com.welvilio.agent.android.comm.data.ActionActivityResultBean;
import com.welvilio.agent.android.comm.data.ActivityResultBean;
import com.welvilio.agent.android.comm.data.AppElapsedTimeBean;
import com.welvilio.agent.android.comm.data.CrashLogBean;
import com.welvilio.agent.android.comm.data.DefinedCrashLogBean;
import com.welvilio.agent.android.comm.data.DefinedLogBean;
import com.welvilio.agent.android.comm.data.InteractResultBean;
import com.welvilio.agent.android.comm.data.NetResultBean;
import com.welvilio.agent.android.comm.data.SessionBean;
import com.welvilio.agent.android.comm.data.ThirdInfoBean;
import com.welvilio.agent.android.comm.data.WebViewErrorBean;
import com.welvilio.agent.android.comm.data.WebViewInfoBean;
import com.welvilio.agent.android.comm.data.WebviewCrashBean;
import com.welvilio.agent.android.comm.data.WebviewResultBean;

import java.util.List;

/**
 * Everything collected for one activity (or one crash): the unit the server stores.
 */
public class UploadDataBean {
    /**
     * Uses the same "sid" key as SDKRequestBean, at this nested level.
     */
    @SerializedName("sid")
    public String mStatmainId;
    @SerializedName("mt")
    public long mMonitorTime;
    @SerializedName("cmt")
    public long mConfigMonitorTime;
    /**
     * A single crash object, while custom crash logs under "dcl" form a list.
     */
    @SerializedName("cl")
    public CrashLogBean mCrashLog;
    @SerializedName("ar")
    public ActivityResultBean mActivityResult;
    @SerializedName("nr")
    public List<NetResultBean> mNetResult;
    @SerializedName("dl")
    public List<DefinedLogBean> mCustomLogs;
    @SerializedName("dcl")
    public List<DefinedCrashLogBean> mCustomCrashLogs;
    @SerializedName("i")
    public InteractResultBean mInstractResult;
    @SerializedName("cer")
    public List<SessionBean> mCustomEventResult;
    @SerializedName("car")
    public List<ActionActivityResultBean> mCustomActivityResult;
    @SerializedName("wc")
    public List<WebviewCrashBean> mWebviewCrashs;
    @SerializedName("wr")
    public List<WebviewResultBean> mWebviewResult;
    @SerializedName("wi")
    public List<WebViewInfoBean> mWebViewInfos;
    @SerializedName("we")
    public List<WebViewErrorBean> mWebViewErrors;
    @SerializedName("ti")
    public List<ThirdInfoBean> mThirdInfo;
    @SerializedName("aet")
    public AppElapsedTimeBean appElapsedTime;
}
