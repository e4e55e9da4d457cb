/*
 * Gathers monitoring data into upload beans, trims each bean's interaction trace to its activity
 * window, serializes the beans into a bounded request queue and sends that queue through the
 * config executor's transport. addNewUploadData and addCrashUploadData build beans and put them on
 * uploadDatas. uploadByType drains that queue and passes it to uploadWithType, which uses the
 * trigger type to decide how request beans are built. sendRequests then merges those beans into
 * uploadRequests, saves the queue to "exit_upload" once an exit upload has happened, checks the
 * network, uploads, and hands the response to UploadResultHandler. pendingMethods carries
 * lifecycle method records from one bean's trimming to a later one.
 */
package com.welvilio.agent.android.comm.upload;

import android.os.SystemClock;

import com.welvilio.store.UserDataReporter;
import com.welvilio.agent.android.comm.data.ActionActivityResultBean;
import com.welvilio.agent.android.comm.data.ActivityResultBean;
import com.welvilio.agent.android.comm.data.AppElapsedTimeBean;
import com.welvilio.agent.android.comm.data.CrashLogBean;
import com.welvilio.agent.android.comm.data.DefinedCrashLogBean;
import com.welvilio.agent.android.comm.data.DefinedLogBean;
import com.welvilio.agent.android.comm.data.InteractResultBean;
import com.welvilio.agent.android.comm.data.MemoryCpuInfoBean;
import com.welvilio.agent.android.comm.data.MethodInfoBean;
import com.welvilio.agent.android.comm.data.NetResultBean;
import com.welvilio.agent.android.comm.data.ThirdContentBean;
import com.welvilio.agent.android.comm.data.ThirdInfoBean;
import com.welvilio.agent.android.comm.data.ThreadInfoBean;
import com.welvilio.agent.android.comm.data.WebviewCrashBean;
import com.welvilio.agent.android.comm.transfer.SDKRequestBean;
import com.welvilio.agent.android.comm.transfer.SDKResponseBean;
import com.welvilio.agent.android.comm.transfer.UploadDataBean;
import com.welvilio.agent.android.comm.transfer.UploadDataRequestBean;
import com.welvilio.agent.android.harvest.Statistics;
import com.welvilio.agent.android.net.backup.NetBackupManager;
import com.welvilio.agent.android.util.JsonUtils;
import com.welvilio.agent.android.util.StringUtils;
import com.welvilio.agent.android.webview.WelvilioJavaScriptBridge;
import com.welvilio.activity.ActivityTracker;
import com.welvilio.e.ConfigClock;
import com.welvilio.e.ConfigExecutor;
import com.welvilio.crash.CrashReporter;
import com.welvilio.crash.CrashStore;
import com.welvilio.core.AgentBootstrap;
import com.welvilio.core.AgentConfig;
import com.welvilio.monitor.InteractCollector;
import com.welvilio.log.LogManager;
import com.welvilio.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public final class UploadExecutor {

    private ConfigExecutor configExecutor;
    /**
     * Set by the first exit-type upload. Every later exit-type call puts its data back on
     * uploadDatas and returns -1 instead of sending.
     */
    private volatile boolean exitUploadStarted = false;
    /**
     * Copied into every request bean. When it is false, prepareUploadDatas strips custom events
     * and action activity results from each bean. The constructor sets it to true.
     */
    private boolean hasActionResult = false;
    /**
     * Lifecycle method records that filterMethodInfo found outside the current activity's window
     * or name. adjustUploadData later moves those that started within 200 ms of another activity's
     * start into that activity's method list.
     */
    private List<MethodInfoBean> pendingMethods = Collections.synchronizedList(new ArrayList());
    /**
     * Beans waiting for the next upload. The add methods fill it and uploadByType drains it.
     * uploadWithType puts data back here when an exit or crash upload is deferred.
     */
    private Queue<UploadDataBean> uploadDatas = new ConcurrentLinkedQueue<>();
    /**
     * Serialized requests the server has not yet taken. mergeUploadRequests bounds it by size and
     * count, and uploadQueueSizeKb holds its running total.
     */
    private Queue<UploadRequestEntry> uploadRequests = new ConcurrentLinkedQueue<>();
    private AgentBootstrap agentImpl;
    private String cacheKey = null;
    /**
     * Static, so it is shared by every instance. Once an exit upload sets it, every later
     * sendRequests writes the whole request queue to the "exit_upload" file.
     */
    private static boolean exitRequested;
    /**
     * Last path segments of method names that count as lifecycle callbacks. They decide which
     * out-of-window methods are set aside and which methods take part in the view check.
     */
    private List<String> lifecycleMethods = Arrays.asList(new String[]{"onCreate", "onCreateView", "onStart", "onResume"});
    private Logger logger = null;
    private UploadResultHandler resultHandler;
    /**
     * Sum of each queued request's byte length divided by 1024 with integer division. A 1500-byte
     * request adds 1 and a 900-byte request adds 0, so small requests never count toward the size
     * limit.
     */
    private int uploadQueueSizeKb = 0;

    /**
     * Creates the result handler bound to this executor. Both queues are replaced with fresh empty
     * ones, and action results are switched on.
     */
    public UploadExecutor(AgentBootstrap agentImpl, ConfigExecutor configExecutor) {
        this.logger = LogManager.getInstance();
        this.agentImpl = agentImpl;
        this.configExecutor = configExecutor;
        this.resultHandler = new UploadResultHandler(this);
        this.uploadDatas = new ConcurrentLinkedQueue();
        this.hasActionResult = true;
        this.uploadRequests = new ConcurrentLinkedQueue();
    }

    /**
     * Joins the app key and device id with "_" on first use and reuses the result afterwards. It
     * is the cache key stored in every UploadRequestEntry this class creates.
     */
    private String getCacheKey() {
        if (this.cacheKey == null) {
            this.cacheKey = this.agentImpl.getAgentSettings().getAppKey() + "_" + this.agentImpl.getDeviceState().getDeviceId();
        }
        return this.cacheKey;
    }

    /**
     * Polls every queued bean into a new list in FIFO order. It holds the queue's monitor, the
     * same one the clearing loop in uploadByType takes.
     */
    private List<UploadDataBean> drainUploadDatas() {
        List<UploadDataBean> datas = new ArrayList<>();
        synchronized (this.uploadDatas) {
            while (!this.uploadDatas.isEmpty()) {
                datas.add(this.uploadDatas.poll());
            }
        }
        return datas;
    }

    /**
     * Builds a bean around the last stored crash, or returns null when there is none. The activity
     * result is requested with true, and custom logs are drained. Unlike createUploadData, the
     * monitor time comes straight from the app uptime.
     */
    private synchronized UploadDataBean createCrashUploadData() {
        CrashLogBean lastCrash = CrashStore.getInstance().getLastBean();
        UploadDataBean uploadDataBean = new UploadDataBean();
        if (AgentConfig.getInstance().sendEnabled.get()) {
            this.logger.debug("**************************          crash        ***************************");
            this.logger.debug("****************************************************************************");
            this.logger.debug("************************** print Crash UploadData infos **************************");
            this.logger.debug("****************************************************************************");
        }
        if (lastCrash == null) {
            this.logger.error("Crash builder null!");
            return null;
        }
        uploadDataBean.mCrashLog = lastCrash;
        // The crash store is emptied once the crash is taken, so a later createUploadData cannot
        // attach the same crash a second time.
        CrashStore.getInstance().clear();
        // Left blank here. adjustUploadData fills it from the session when the bean is prepared
        // for sending.
        uploadDataBean.mStatmainId = "";
        uploadDataBean.mMonitorTime = AgentConfig.getAppUptimeMs();
        if (AgentConfig.getInstance().sendEnabled.get()) {
            this.logger.debug("statmainid { " + uploadDataBean.mStatmainId + " }");
            this.logger.debug("monitorTime { " + uploadDataBean.mMonitorTime + " }");
        }
        uploadDataBean.mActivityResult = this.agentImpl.getActivityCollector().getActivityResult(true);
        // Network results are collected only when isNeedLoadSo() is true. Otherwise the bean
        // carries an empty list rather than null.
        uploadDataBean.mNetResult = AgentConfig.getInstance().isNeedLoadSo() ? this.agentImpl.getNetCollector().getNetResults() : new ArrayList<>();
        List<DefinedLogBean> customLog = UserDataReporter.drainCustomLogs();
        if (!customLog.isEmpty()) {
            uploadDataBean.mCustomLogs = customLog;
        }
        List<DefinedCrashLogBean> userSaveLog = this.agentImpl.getUserDataCollector().getCustomCrashLogs();
        if (userSaveLog.size() > 0) {
            uploadDataBean.mCustomCrashLogs = userSaveLog;
        }
        this.logger.debug("Get user saved crash records : " + userSaveLog.size());
        return uploadDataBean;
    }

    /**
     * Checks three sources in order: a stored "CrashSafeGuard" flag, then the last upload
     * response, then the config. The first one that allows uploading returns true, and false comes
     * only when all three refuse.
     */
    public final boolean canUpload() {
        if (ActivityTracker.getSharedPreferencesBoolean(this.agentImpl.getContext(), "CrashSafeGuard", "safeGuard")) {
            return true;
        }
        if (this.resultHandler.hasResult() && this.resultHandler.isEnabled()) {
            return true;
        }
        if (this.configExecutor.hasConfig() && this.configExecutor.isEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * Without a config executor this returns true. Otherwise tracing needs both the config and the
     * last upload response to be enabled.
     */
    public final boolean needTrace() {
        if (this.configExecutor == null) {
            this.logger.debug("Network is not available, mConfigExecutor == null");
            return true;
        } else if (this.configExecutor.isEnabled() && this.resultHandler.isEnabled()) {
            return true;
        } else {
            this.logger.warn("No need to trace from Config or Upload");
            return false;
        }
    }

    /**
     * Drops every serialized request and resets the KB total inside the same block, so the counter
     * matches the empty queue.
     */
    public final void clearSavedData() {
        synchronized (this.uploadRequests) {
            while (!this.uploadRequests.isEmpty()) {
                this.uploadRequests.poll();
            }
            this.uploadQueueSizeKb = 0;
        }
    }

    /**
     * Creates the handler on demand if it is missing, so callers always receive a handler.
     */
    public final UploadResultHandler getResponseState() {
        if (this.resultHandler == null) {
            this.resultHandler = new UploadResultHandler(this);
        }
        return this.resultHandler;
    }

    /**
     * Enqueues a bean only when a crash was stored. Any Throwable is logged and swallowed, so the
     * crash path never throws from here.
     */
    public final void addCrashUploadData() {
        try {
            this.logger.debug("uploadExecuter addCrashUploadData");
            UploadDataBean uploadDataBean = createCrashUploadData();
            if (uploadDataBean != null) {
                this.uploadDatas.add(uploadDataBean);
            }
        } catch (Throwable e) {
            this.logger.exception("have set uploadDataBean != null, but still throw error!!!", e);
        }
    }

    public final AgentBootstrap getAgentImpl() {
        return this.agentImpl;
    }

    public final boolean isReady() {
        return this.resultHandler.isEnabled();
    }

    /**
     * Sends the crash just recorded at once, without waiting for the timer.
     */
    public final void flushPending() {
        addCrashUploadData();
        // Type 5 is the crash case in uploadWithType. If the device state is not enabled, the
        // crash bean goes back on uploadDatas and -1 is returned.
        uploadByType(5);
    }

    public final void setMaxRetry(int maxRetry) {
        // Forwards the limit to the transport's sender, so it needs a config executor with a
        // transport.
        this.configExecutor.getTransport().getSender().setMaxRetry(maxRetry);
    }

    /**
     * Requests saved by an earlier run ("exit_upload"), ready to be sent again; none without an
     * upload address.
     */
    public final List<UploadRequestEntry> convert(List<UploadRequestEntry> entries, String serverAddress) {
        List<UploadRequestEntry> requests = new ArrayList<>();
        if (entries == null || StringUtils.isEmpty(serverAddress)) {
            return requests;
        }
        for (UploadRequestEntry entry : entries) {
            // Null entries and entries with no data are dropped. Order and duplicates are kept.
            if (entry != null && entry.getDataLength() > 0) {
                requests.add(entry);
            }
        }
        return requests;
    }

    /**
     * Keeps only samples that start at or after startTimeUs, and swaps the list only when
     * something was removed. With samples at 100, 200 and 300 and a start of 150, samples 200 and
     * 300 remain.
     */
    private static void trimMemoryCpuInfo(InteractResultBean interactResultBean, long startTimeUs) {
        if (!(interactResultBean == null || interactResultBean.mMemoryCpuInfo == null)) {
            List<MemoryCpuInfoBean> cpuInfoLst = interactResultBean.mMemoryCpuInfo;
            List<MemoryCpuInfoBean> realCpuInfoLst = new ArrayList<>();
            for (MemoryCpuInfoBean bean : cpuInfoLst) {
                if (bean.mStartTimeUs >= startTimeUs) {
                    realCpuInfoLst.add(bean);
                }
            }
            if (realCpuInfoLst.size() < cpuInfoLst.size()) {
                interactResultBean.mMemoryCpuInfo = realCpuInfoLst;
            }
        }
    }

    /**
     * Method names are split on "/". The first part is matched against the activity name and the
     * last part is the callback. Methods outside the activity window, or under another name, are
     * dropped, and lifecycle ones among them are set aside in pendingMethods. The rest are clamped
     * to the window and kept only if their duration is within InteractCollector's timeout.
     */
    private void filterMethodInfo(InteractResultBean interactResultBean, ActivityResultBean activityResultBean) {
        if (!(interactResultBean == null || activityResultBean == null || interactResultBean.mMethodInfo == null)) {
            List<MethodInfoBean> methodLst = interactResultBean.mMethodInfo;
            List<MethodInfoBean> keptMethods = new ArrayList<>();
            long activityStartTime = activityResultBean.mStartTimeUs;
            long activityEndTime = activityResultBean.mEndTimeUs;
            String currentActivityName = activityResultBean.mActivityName;
            for (MethodInfoBean methodBean : methodLst) {
                String methodName = methodBean.mName;
                if (methodName != null) {
                    String[] nameAndFragment = methodName.split("/");
                    String method = nameAndFragment[nameAndFragment.length - 1];
                    String activityName = nameAndFragment[0];
                    if (methodBean.mEndTimeUs < activityStartTime || methodBean.mStartTimeUs > activityEndTime || !currentActivityName.endsWith(activityName)) {
                        if (this.lifecycleMethods.contains(method)) {
                            this.pendingMethods.add(methodBean);
                        }
                    } else {
                        // Clamps both ends to the activity window. With a window of 1000–5000 us,
                        // a method running 800–1200 becomes 1000–1200, a duration of 200.
                        if (methodBean.mStartTimeUs < activityStartTime) {
                            methodBean.mStartTimeUs = activityStartTime;
                            if (methodBean.mEndTimeUs > activityEndTime) {
                                methodBean.mEndTimeUs = activityEndTime;
                            }
                        }
                        if (methodBean.mEndTimeUs > activityEndTime) {
                            methodBean.mEndTimeUs = activityEndTime;
                            if (methodBean.mStartTimeUs < activityStartTime) {
                                methodBean.mStartTimeUs = activityStartTime;
                            }
                        }
                        // Methods longer than the timeout are dropped here and are not set aside
                        // in pendingMethods.
                        if (methodBean.mEndTimeUs - methodBean.mStartTimeUs <= InteractCollector.getTimeoutUs()) {
                            keptMethods.add(methodBean);
                        }
                    }
                }
            }
            // The list is replaced only when it shrank. Otherwise the original list object stays
            // in place.
            if (keptMethods.size() < methodLst.size()) {
                interactResultBean.mMethodInfo = keptMethods;
            }
        }
    }

    /**
     * Returns the start of the first method whose name begins with the activity name plus "/" and
     * contains the callback. For example, "MainActivity/onCreate" matches "MainActivity" with
     * "/onCreate". It returns 0 when nothing matches, and callers treat 0 as not found.
     */
    private static long findMethodStartTime(InteractResultBean interactResultBean, String currentActivityName, String callbackName) {
        for (MethodInfoBean methodBean : interactResultBean.mMethodInfo) {
            String methodName = methodBean.mName;
            if (methodName.contains(callbackName) && methodName.startsWith(currentActivityName + "/")) {
                return methodBean.mStartTimeUs;
            }
        }
        return 0;
    }

    /**
     * Only logs and changes nothing. It takes the last dotted part of the activity name, collects
     * the first "/" part of every lifecycle method name, and logs an error if there are none or if
     * any of them differs from that view.
     */
    private void logViewMismatch(UploadDataBean uploadDataBean) {
        if (uploadDataBean != null && uploadDataBean.mActivityResult != null) {
            String[] nameAndFragment = uploadDataBean.mActivityResult.mActivityName.split("\\.");
            String activityView = nameAndFragment[nameAndFragment.length - 1];
            InteractResultBean interactResultBean = uploadDataBean.mInstractResult;
            if (interactResultBean != null) {
                List<MethodInfoBean> methodLst = interactResultBean.mMethodInfo;
                if (methodLst != null && methodLst.size() > 0) {
                    if (methodLst != null && methodLst.size() > 0) {
                        List<String> methodView = new ArrayList<>();
                        for (MethodInfoBean methodBean : methodLst) {
                            String[] nameAndFragment2 = methodBean.mName.split("/");
                            String method = nameAndFragment2[nameAndFragment2.length - 1];
                            if (this.lifecycleMethods.contains(method)) {
                                methodView.add(nameAndFragment2[0]);
                            }
                        }
                        if (methodView.size() == 0) {
                            this.logger.error("-------------------------ERROR-----methodView.size() == 0-----ERROR----------------------------");
                            this.logger.error("------------------------------------------------------------------------------");
                            return;
                        }
                        // any lifecycle view that is not the activity's own view counts as a mismatch
                        boolean differentView = true;
                        Iterator<String> it = methodView.iterator();
                        // The loop ends with the flag false only when every collected view equals
                        // the activity view. The first differing view breaks out with the flag
                        // still true.
                        while (true) {
                            if (!it.hasNext()) {
                                differentView = false;
                                break;
                            } else if (!it.next().equals(activityView)) {
                                break;
                            }
                        }
                        if (differentView) {
                            this.logger.error("-------------------------ERROR-----differentView-----ERROR----------------------------");
                            this.logger.error("------------------------------------------------------------------------------");
                        }
                    }
                }
            }
        }
    }

    /**
     * The type selects the flags. 1 (exit) runs only once and sets exitRequested and skipSession.
     * 2 (background) marks the last bean as quit, skipping the session when nothing is queued. 3
     * (timer) checks network quality. 4 (immediate) checks network quality. 5 (crash) defers when
     * the device state is disabled. Any other value just sends. Returns the response result code,
     * or -1 when deferred or failed.
     */
    private int uploadWithType(List<UploadDataBean> queuedUploadDatas, int type) {
        boolean isBackground = false;
        boolean haveExitUpload = false;
        boolean skipSession = false;
        boolean isRepeat = true;
        boolean checkNetState = false;
        final List<UploadDataRequestBean> uploadRequestBeans = new ArrayList<>();
        // True when beans were queued before this call. It chooses between the batched request and
        // the single-bean request.
        boolean haveMultiUploadData = queuedUploadDatas.size() > 0;
        switch (type) {
            case 1:
                AgentConfig.logger.info("UPLOAD_TYPE_EXIT");
                this.logger.debug("UPLOAD_TYPE_EXIT");
                if (!this.exitUploadStarted) {
                    this.exitUploadStarted = true;
                    exitRequested = true;
                    skipSession = true;
                    haveExitUpload = true;
                    break;
                } else {
                    this.uploadDatas.addAll(queuedUploadDatas);
                    // A repeated exit request keeps its data for a later upload instead of sending
                    // it twice.
                    return -1;
                }
            case 2:
                AgentConfig.logger.info("UPLOAD_TYPE_BACKGROUND");
                this.logger.debug("UPLOAD_TYPE_BACKGROUND");
                isBackground = true;
                if (!haveMultiUploadData) {
                    skipSession = true;
                    break;
                } else {
                    isRepeat = false;
                    break;
                }
            case 3:
                AgentConfig.logger.info("UPLOAD_TYPE_TIMER");
                this.logger.debug("UPLOAD_TYPE_TIMER");
                if (haveMultiUploadData) {
                    isRepeat = false;
                }
                checkNetState = true;
                break;
            case 4:
                AgentConfig.logger.info("UPLOAD_TYPE_IMDTLY");
                this.logger.debug("UPLOAD_TYPE_IMDTLY");
                isRepeat = false;
                checkNetState = true;
                break;
            case 5:
                AgentConfig.logger.info("UPLOAD_TYPE_CRASH");
                this.logger.debug("UPLOAD_TYPE_CRASH");
                if (!this.agentImpl.getDeviceState().isEnabled()) {
                    if (this.configExecutor == null) {
                        this.configExecutor = new ConfigExecutor(this.agentImpl);
                    }
                    // Makes sure a config executor and request bean exist before the data is
                    // deferred, so a later crash upload can serialize.
                    this.configExecutor.getTransport().createRequestBean();
                    this.uploadDatas.addAll(queuedUploadDatas);
                    return -1;
                }
                isRepeat = false;
                break;
            default:
                isRepeat = false;
                break;
        }
        // A fresh bean describing the current state is appended after the queued beans, and the
        // whole list is sent as one request bean. For a background upload, the last bean's first
        // action result is flagged as quit.
        if (haveMultiUploadData) {
            this.logger.debug("uploadExecute multiUpload");
            UploadDataRequestBean uploadRequestBean = new UploadDataRequestBean();
            UploadDataBean singleUploadData = createUploadData(skipSession, isRepeat);
            adjustUploadData(singleUploadData);
            queuedUploadDatas.add(singleUploadData);
            uploadRequestBean.mUploadDatas = prepareUploadDatas(queuedUploadDatas, isBackground);
            uploadRequestBean.mHasActionResult = this.hasActionResult;
            uploadRequestBean.mTrafficUsage = this.agentImpl.getTrafficCollector().getTrafficUsage();
            uploadRequestBeans.add(uploadRequestBean);
        }
        // An exit upload with queued data produces two request beans: the batch and a separate
        // single bean.
        if (haveExitUpload || !haveMultiUploadData) {
            this.logger.debug("uploadExecute singleUpload");
            UploadDataRequestBean uploadRequestBean2 = handleSingleUpload(skipSession, isRepeat);
            if (uploadRequestBean2 != null) {
                uploadRequestBeans.add(uploadRequestBean2);
            }
        }
        // When the session flag is set, network backup data is written to a file under the current
        // user id before sending.
        if (AgentConfig.getInstance().sessionFlag.get()) {
            NetBackupManager.getInstance().saveToFile(AgentConfig.getInstance().getUserId());
        }
        try {
            // Scans every network result for a DNS time above 500,000,000 us and reports each one
            // through Statistics. Any failure here is caught, so it never stops the send.
            for (UploadDataRequestBean uploadDataRequestBean : uploadRequestBeans) {
                if (uploadDataRequestBean.mUploadDatas != null) {
                    for (UploadDataBean uploadDataBean : uploadDataRequestBean.mUploadDatas) {
                        if (uploadDataBean.mNetResult != null) {
                            for (NetResultBean netResultBean : uploadDataBean.mNetResult) {
                                if (netResultBean.mDnsTimeUs > 0 && netResultBean.mDnsTimeUs > 500000000) {
                                    this.logger.debug(netResultBean.toString());
                                    netResultBean.toString();
                                    Statistics.setUserException("examplecorp", "dns_time", netResultBean.toString());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sendRequests(uploadRequestBeans, checkNetState);
    }

    /**
     * Returns null when uploading is disabled, so the caller adds nothing. Otherwise it returns
     * one prepared bean with the action-result flag and traffic usage attached.
     */
    private UploadDataRequestBean handleSingleUpload(boolean skipSession, boolean isRepeat) {
        if (!AgentConfig.getInstance().isUploadEnabled()) {
            return null;
        }
        UploadDataBean data = createUploadData(skipSession, isRepeat);
        UploadDataRequestBean uploadRequestBean = new UploadDataRequestBean();
        this.logger.debug("*****************************************uploading single data*****************************************");
        adjustUploadData(data);
        uploadRequestBean.mUploadDatas = new ArrayList();
        uploadRequestBean.mUploadDatas.add(data);
        uploadRequestBean.mHasActionResult = this.hasActionResult;
        uploadRequestBean.mTrafficUsage = this.agentImpl.getTrafficCollector().getTrafficUsage();
        return uploadRequestBean;
    }

    /**
     * Prepares each bean in order and returns them in a new list. With markEnd set, only the last
     * bean's first action activity result gets mIsQuit. Custom events and actions are removed when
     * action results are off.
     */
    private List<UploadDataBean> prepareUploadDatas(List<UploadDataBean> queuedUploadDatas, boolean markEnd) {
        int count = queuedUploadDatas.size();
        this.logger.debug("datas size = " + count);
        List<UploadDataBean> realDatas = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            UploadDataBean data = queuedUploadDatas.get(i);
            adjustUploadData(data);
            if (markEnd && i == count - 1) {
                List<ActionActivityResultBean> actionLst = data.mCustomActivityResult;
                if (actionLst != null && actionLst.size() > 0) {
                    data.mCustomActivityResult.get(0).mIsQuit = true;
                }
            }
            if (!this.hasActionResult) {
                this.logger.debug("clear sessions and actionActivityResult " + data.mStatmainId);
                data.mCustomEventResult = null;
                data.mCustomActivityResult = null;
            }
            realDatas.add(data);
        }
        return realDatas;
    }

    /**
     * Merges the new request beans into the persistent queue first, so they stay queued even if
     * sending stops early for lack of network. It then checks connectivity, uploads the whole
     * queue, recounts its size and passes the response to the result handler. Returns -1 on any
     * early stop.
     */
    private int sendRequests(List<UploadDataRequestBean> list, boolean checkNetState) {
        if (this.agentImpl == null) {
            AgentConfig.logger.debug("UploadExecutor send mAgentImpl == null");
        }
        this.logger.debug("dataNeedToSendList send uploadRequestBeanList size=" + list.size());
        mergeUploadRequests(list);
        // The save happens before the network checks, so after an exit the whole queue, old
        // entries included, is on disk even if nothing is sent. The file is deleted only on the
        // accepted result codes below.
        if (exitRequested) {
            try {
                Queue<UploadRequestEntry> requests = this.uploadRequests;
                JsonUtils.getInstance();
                String uploadRequestsInfoStr = JsonUtils.toJson(requests);
                this.logger.warn("The need to save info: " + uploadRequestsInfoStr);
                StringUtils.saveToFile(this.agentImpl.getContext(), "exit_upload", uploadRequestsInfoStr + "\n");
            } catch (Exception e) {
                this.logger.warn("exit upload save Exception: " + e);
            }
        }
        // Without network nothing is sent. The merged requests stay queued for the next call.
        if (!this.agentImpl.getDeviceState().hasNetwork()) {
            this.logger.debug("No network access or not available, upload next time");
            return -1;
        }
        if (checkNetState) {
            this.logger.debug("uploadexcutor needCheckNetState");
            // Poor network reschedules message 8. Good network cancels a pending message 8, so
            // only one delayed check stays queued.
            if (!this.agentImpl.getDeviceState().isNetworkGood()) {
                this.logger.warn("Network poor, start checking network timely");
                if (this.agentImpl.getHandler() != null) {
                    // check the network again in ten minutes
                    this.agentImpl.getHandler().sendEmptyMessageDelayed(8, 600000L);
                }
                return -1;
            }
            if (this.agentImpl.getHandler() != null) {
                this.agentImpl.getHandler().removeMessages(8);
            }
        }
        SDKResponseBean responseBean;
        try {
            int uploadSize = this.uploadRequests.size();
            this.logger.warn("#####upload size=" + uploadSize);
            responseBean = this.configExecutor.getTransport().upload(this.uploadRequests);
            // The requests the server took are out of the queue now, so the total is counted again.
            this.uploadQueueSizeKb = 0;
            // Each entry is rounded down on its own. Entries of 2047 and 1536 bytes give 1 + 1 = 2
            // KB.
            for (UploadRequestEntry entry : this.uploadRequests) {
                this.uploadQueueSizeKb += entry.getDataLength() / 1024;
            }
            // Traffic counters are reset only when the transport call returned without throwing.
            AgentConfig.getInstance().setLastUploadBytes(0L);
            AgentConfig.getInstance().setLastDownloadBytes(0L);
            AgentConfig.getInstance().setLastUploadCount(0L);
        } catch (Exception e) {
            this.logger.error("Exception , return");
            AgentConfig.logger.error("Upload exception , return");
            return -1;
        }
        if (responseBean == null) {
            this.logger.error("receive dataReponse null!!!!!!!!!!!");
            return -1;
        }
        // User data and stored crashes are cleared once any response arrives, whatever its result
        // code.
        this.agentImpl.getUserDataCollector().clear();
        this.agentImpl.getCrashHandler().deleteCrashes();
        this.resultHandler.handleResponse(responseBean.mUploadDataResponse);
        // The saved exit file is removed only when the handler reports result code 19 or 80.
        if (exitRequested && (this.resultHandler.getResultCode() == 19 || this.resultHandler.getResultCode() == 80)) {
            StringUtils.deleteFile(this.agentImpl.getContext(), "exit_upload");
            this.logger.warn("exit upload success! delete the save info!");
        }
        return this.resultHandler.getResultCode();
    }

    /**
     * Reuses one request bean and swaps its upload field before each serialization, so each byte
     * array captures only that bean. Beans without a key or with empty output are skipped. Each
     * new entry is added after the oldest entries have been evicted, keeping both the KB limit and
     * the count cap.
     */
    private Queue<UploadRequestEntry> mergeUploadRequests(List<UploadDataRequestBean> uploadReqLst) {
        if (uploadReqLst != null && uploadReqLst.size() > 0) {
            this.logger.debug("UploadExecutor mergeUploadRequestInfoQueue yes");
            SDKRequestBean sdkReqBean = this.configExecutor.getTransport().createRequestBean();
            if (sdkReqBean != null) {
                for (UploadDataRequestBean uploadReq : uploadReqLst) {
                    String reqKey = buildRequestKey(uploadReq);
                    if (reqKey != null) {
                        sdkReqBean.mUploadDataRequest = uploadReq;
                        byte[] sdkReqBeanBytes = this.configExecutor.getTransport().serialize(sdkReqBean);
                        if (sdkReqBeanBytes == null || sdkReqBeanBytes.length == 0) {
                            this.logger.debug("uploadExecute sdkReqBeanBytes is null");
                        } else {
                            UploadRequestEntry uploadRequestInfoEntry = new UploadRequestEntry(getCacheKey(), reqKey, sdkReqBeanBytes);
                            // The new size is counted before eviction, so the incoming request
                            // counts toward the limit. With a 100 KB limit, 95 KB queued and a 10
                            // KB request, the total of 105 forces the oldest entries out until it
                            // is 100 or less.
                            this.uploadQueueSizeKb += sdkReqBeanBytes.length / 1024;
                            // drop the oldest requests while over the size limit or holding 10 requests
                            while ((getAgentImpl().getAgentSettings().getMaxCacheSizeKb() < this.uploadQueueSizeKb && !this.uploadRequests.isEmpty()) || this.uploadRequests.size() >= 10) {
                                UploadRequestEntry discardedRequest = this.uploadRequests.poll();
                                if (discardedRequest != null) {
                                    this.uploadQueueSizeKb -= discardedRequest.getDataLength() / 1024;
                                    this.logger.debug("mergeUploadRequestInfoQueue remove uploadRequest");
                                }
                            }
                            this.uploadRequests.offer(uploadRequestInfoEntry);
                            this.logger.debug("mergeUploadRequestInfoQueue add uploadRequest, mUDReqQueue.size() = " + this.uploadRequests.size() + ", mUDReqQueueSize = " + this.uploadQueueSizeKb + "KB");
                        }
                    }
                }
            }
        }
        return this.uploadRequests;
    }

    /**
     * The session's statmain id and the last bean's monitor time, joined by "_", for example
     * "abc_12345". Returns null for a missing or empty bean list.
     */
    private String buildRequestKey(UploadDataRequestBean uploadRequestData) {
        if (uploadRequestData != null) {
            List<UploadDataBean> datas = uploadRequestData.mUploadDatas;
            if (datas != null && datas.size() > 0) {
                return this.configExecutor.getSession().getStatmainId() + "_" + datas.get(datas.size() - 1).mMonitorTime;
            }
        }
        return null;
    }

    /**
     * Snapshots every collector into a new bean. skipSession is passed on to the activity and
     * action-activity results. An exception stops filling but still returns the partly filled
     * bean, so this never returns null.
     */
    private synchronized UploadDataBean createUploadData(boolean skipSession, boolean isRepeat) {
        UploadDataBean uploadDataBean;
        if (AgentConfig.getInstance().sendEnabled.get()) {
            this.logger.debug("****************************************************************************");
            this.logger.debug("************************** print UploadData infos **************************");
            this.logger.debug("****************************************************************************");
        }
        uploadDataBean = new UploadDataBean();
        try {
            uploadDataBean.mStatmainId = "";
            // Uptime since the agent's base is corrected when the app's elapsed time runs more
            // than 10 s ahead. With uptime 50,000 ms and elapsed 70,000, the gap is 20,000, so the
            // monitor time becomes 50,000 + 19,000 = 69,000.
            long uptime = SystemClock.uptimeMillis() - this.agentImpl.getAgentSettings().getBaseUptimeMs();
            long millis = AgentConfig.getAppElapsedMs() - uptime;
            if (millis > 10000) {
                uptime += (millis - 1000);
            }
            uploadDataBean.mMonitorTime = uptime;
            if (AgentConfig.getInstance().sendEnabled.get()) {
                this.logger.debug("statmainid { " + uploadDataBean.mStatmainId + " }");
                this.logger.debug("monitorTime { " + uploadDataBean.mMonitorTime + " }");
            }
            CrashReporter crashHandler = this.agentImpl.getCrashHandler();
            CrashLogBean crashData = null;
            // The stored crash is taken and cleared, as in createCrashUploadData, so each crash
            // goes into one bean only.
            CrashLogBean lastCrash = CrashStore.getInstance().getLastBean();
            if (lastCrash != null) {
                crashHandler.logger.debug("CrashCollecter getCrashInfo has crash data");
                CrashStore.getInstance().clear();
                if (AgentConfig.getInstance().sendEnabled.get()) {
                    crashHandler.logger.debug(lastCrash.toString());
                }
                crashData = lastCrash;
            } else {
                crashHandler.logger.debug("CrashCollecter getCrashInfo no crash data");
            }
            if (crashData != null) {
                uploadDataBean.mCrashLog = crashData;
            }
            // Custom crash logs are read but not cleared here. sendRequests calls the collector's
            // clear after a response.
            List<DefinedCrashLogBean> crashList = this.agentImpl.getUserDataCollector().getCustomCrashLogs();
            if (crashList.size() > 0) {
                uploadDataBean.mCustomCrashLogs = crashList;
            }
            List<DefinedLogBean> customLog = UserDataReporter.drainCustomLogs();
            if (!customLog.isEmpty()) {
                uploadDataBean.mCustomLogs = customLog;
            }
            uploadDataBean.mActivityResult = this.agentImpl.getActivityCollector().getActivityResult(skipSession);
            // The interaction result is built against the activity result taken just above, and
            // adjustUploadData later trims it to that window.
            if (this.agentImpl.getAgentSettings().isInteractEnabled()) {
                InteractResultBean interactResultBean = this.agentImpl.getInteractTracker().buildInteractResult(uploadDataBean.mActivityResult);
                if (interactResultBean != null) {
                    uploadDataBean.mInstractResult = interactResultBean;
                }
            }
            // Custom events and action results are attached only when session reporting is on in
            // the settings and the controller options are enabled.
            if (this.agentImpl.getAgentSettings().isSessionReportEnabled() && this.agentImpl.getController().getOptions().enabled) {
                List customEvents = this.agentImpl.getUserDataCollector().getCustomEvents();
                this.logger.debug("onEvent session : " + customEvents);
                uploadDataBean.mCustomEventResult = customEvents;
                uploadDataBean.mCustomActivityResult = this.agentImpl.getUserDataCollector().getActionActivityResults(skipSession);
            }
            uploadDataBean.mNetResult = AgentConfig.getInstance().isNeedLoadSo() ? this.agentImpl.getNetCollector().getNetResults() : new ArrayList<>();
            // Webview crashes are attached only if present. Infos and errors are cleared right
            // after reading, so each goes out in one bean.
            List<WebviewCrashBean> webviewCrashLog = this.agentImpl.getWebviewCollector().getCrashes();
            if (!(webviewCrashLog == null || webviewCrashLog.isEmpty())) {
                uploadDataBean.mWebviewCrashs = webviewCrashLog;
            }
            uploadDataBean.mWebviewResult = this.agentImpl.getWebviewCollector().getResults();
            uploadDataBean.mWebViewInfos = this.agentImpl.getWebviewCollector().getInfos();
            this.agentImpl.getWebviewCollector().clearInfos();
            uploadDataBean.mWebViewErrors = this.agentImpl.getWebviewCollector().getErrors();
            this.agentImpl.getWebviewCollector().clearErrors();
            // A non-empty adv value is wrapped as JSON {"adv": value} together with the current
            // network state in a single third-party entry.
            String adv = this.agentImpl.getAgentSettings().getAdv();
            if (!(adv == null || adv.equals(""))) {
                List<ThirdContentBean> thirdContentList = new ArrayList<>();
                ThirdContentBean thirdContentBean = new ThirdContentBean();
                thirdContentBean.mNetStateInfo = this.agentImpl.getDeviceState().getNetStateInfo();
                JSONObject jsonAdv = new JSONObject();
                jsonAdv.put("adv", adv);
                thirdContentBean.mBusniessContent = jsonAdv.toString();
                thirdContentList.add(thirdContentBean);
                List<ThirdInfoBean> thirdInfoLst = new ArrayList<>();
                ThirdInfoBean infoBean = new ThirdInfoBean();
                infoBean.mCustomerUniqueFlag = "YOUR_CUSTOMER_UNIQUE_FLAG";
                infoBean.mThirdContent = thirdContentList;
                thirdInfoLst.add(infoBean);
                uploadDataBean.mThirdInfo = thirdInfoLst;
                if (AgentConfig.getInstance().sendEnabled.get()) {
                    this.logger.debug(thirdInfoLst.toString());
                }
            }
            // Startup times are stored in milliseconds and sent in microseconds. A 1,200 ms cold
            // start becomes 1,200,000.
            long firstStartElapsedTime = AgentConfig.getInstance().getFirstStartMs() * 1000;
            long coldStartElapsedTime = AgentConfig.getInstance().getColdStartMs() * 1000;
            long warmStartElapsedTime = AgentConfig.getInstance().getWarmStartMs() * 1000;
            AppElapsedTimeBean appElapsedTimeBean = new AppElapsedTimeBean();
            appElapsedTimeBean.coldStartElapsedTimeUs = coldStartElapsedTime;
            appElapsedTimeBean.firstStartElapsedTimeUs = firstStartElapsedTime;
            appElapsedTimeBean.warmStartElapsedTimeUs = warmStartElapsedTime;
            uploadDataBean.appElapsedTime = appElapsedTimeBean;
        } catch (Exception e) {
            this.logger.exception("UploadExecutor createUploadData exception:", e);
        }
        return uploadDataBean;
    }

    /**
     * Always enqueues, because createUploadData returns a bean even after an internal exception.
     */
    public final void addNewUploadData(boolean skipSession, boolean isRepeat) {
        try {
            this.logger.debug("uploadExecuter addNewUploadData");
            UploadDataBean uploadDataBean = createUploadData(skipSession, isRepeat);
            this.uploadDatas.add(uploadDataBean);
            this.logger.debug("uploadExecuter mUploadDatasQueue size = " + this.uploadDatas.size());
        } catch (Exception e) {
            this.logger.exception("have set uploadDataBean != null, but still throw error!!!", e);
        }
    }

    /**
     * Builds entries like mergeUploadRequests, but into a new queue with no size or count limit.
     * Beans with a null or empty statmain id first receive sdkContext, which then becomes the
     * first part of their key.
     */
    public final Queue<UploadRequestEntry> buildStatmainRequests(List<UploadDataRequestBean> list, String sdkContext) {
        Queue<UploadRequestEntry> requestLst = new ConcurrentLinkedQueue<>();
        if (list != null && list.size() > 0) {
            // The request bean comes from the controller's config executor, while serialization
            // uses this executor's transport.
            SDKRequestBean sdkReqBean = this.agentImpl.getController().getConfigExecutor().getTransport().createRequestBean();
            if (sdkReqBean != null) {
                for (UploadDataRequestBean uploadReq : list) {
                    for (UploadDataBean dataBean : uploadReq.mUploadDatas) {
                        if (dataBean.mStatmainId == null || "".equals(dataBean.mStatmainId)) {
                            dataBean.mStatmainId = sdkContext;
                        }
                    }
                    String reqKey = buildRequestKey(uploadReq);
                    if (reqKey != null) {
                        sdkReqBean.mUploadDataRequest = uploadReq;
                        byte[] sdkReqBeanBytes = this.configExecutor.getTransport().serialize(sdkReqBean);
                        if (sdkReqBeanBytes == null || sdkReqBeanBytes.length == 0) {
                            this.logger.debug("uploadExecute sdkReqBeanBytes is null");
                        } else {
                            requestLst.offer(new UploadRequestEntry(getCacheKey(), reqKey, sdkReqBeanBytes));
                        }
                    }
                }
            }
        }
        return requestLst;
    }

    /**
     * Drops the interaction result when its thread, method or CPU list is empty. Otherwise it
     * moves the activity start to the earliest lifecycle callback and trims the trace to that
     * window. After that, every bean gets the view check, the session's statmain id and the
     * monitor time offset. When an interaction result is present, the bean must also carry an
     * activity result.
     */
    private void adjustUploadData(UploadDataBean uploadData) {
        InteractResultBean interactResultBean = uploadData.mInstractResult;
        // leaving this block early skips the interaction trimming, the bean is still finished below
        adjust:
        if (interactResultBean != null) {
            List<ThreadInfoBean> threadInfos = interactResultBean.mThreadInfo;
            if (threadInfos == null || threadInfos.size() == 0) {
                uploadData.mInstractResult = null;
            } else {
                List<MethodInfoBean> methodInfos = interactResultBean.mMethodInfo;
                if (methodInfos == null || methodInfos.size() == 0) {
                    uploadData.mInstractResult = null;
                } else {
                    List<MemoryCpuInfoBean> memoryCpuInfos = interactResultBean.mMemoryCpuInfo;
                    if (memoryCpuInfos == null || memoryCpuInfos.size() == 0) {
                        uploadData.mInstractResult = null;
                    } else {
                        ActivityResultBean activityResult = uploadData.mActivityResult;
                        long activityStartTime = activityResult.mStartTimeUs;
                        long activityEndTime = activityResult.mEndTimeUs;
                        String activityName = activityResult.mActivityName;
                        // Only the last dotted part is matched against method names, so
                        // "com.x.MainActivity" becomes "MainActivity".
                        if (activityName.contains(".")) {
                            String[] strs = activityName.split("\\.");
                            if (strs.length > 0) {
                                activityName = strs[strs.length - 1];
                            }
                        }
                        long onCreateTime = findMethodStartTime(interactResultBean, activityName, "/onCreate");
                        long onStartTime = findMethodStartTime(interactResultBean, activityName, "/onStart");
                        long onResumeTime = findMethodStartTime(interactResultBean, activityName, "/onResume");
                        ActivityResultBean activityResultBean = uploadData.mActivityResult;
                        // None of the three callbacks was found for this activity, so lifecycle
                        // methods set aside earlier are tried.
                        if (onCreateTime == 0 && onStartTime == 0 && onResumeTime == 0 && activityResultBean != null) {
                            boolean hasPendingActivity = false;
                            if (activityResultBean.mActivityName != null) {
                                // take back lifecycle methods set aside earlier that started near this activity
                                List<MethodInfoBean> modifiedList = new ArrayList<>();
                                for (MethodInfoBean methodInfoBean : this.pendingMethods) {
                                    if (methodInfoBean.mName.contains("/")) {
                                        String methodActivityName = methodInfoBean.mName.split("/")[0];
                                        long startTimeDelta = methodInfoBean.mStartTimeUs - activityResultBean.mStartTimeUs;
                                        // A pending method is taken back when the activity name
                                        // ends with its view and it started within 200,000 us of
                                        // the activity start. A start of 5,150,000 against
                                        // 5,000,000 is 150,000 apart and qualifies.
                                        if (activityResultBean.mActivityName.endsWith(methodActivityName) && Math.abs(startTimeDelta) < 200000) {
                                            modifiedList.add(methodInfoBean);
                                        }
                                    }
                                }
                                int size = modifiedList.size();
                                if (size > 0) {
                                    interactResultBean.mMethodInfo.addAll(modifiedList);
                                    interactResultBean.mMethodInfo.toArray(new MethodInfoBean[interactResultBean.mMethodInfo.size()]);
                                    this.pendingMethods.removeAll(modifiedList);
                                    hasPendingActivity = true;
                                }
                            }
                            // With no callbacks and no matching pending methods, the interaction
                            // result is kept as built, without trimming.
                            if (!hasPendingActivity) {
                                break adjust;
                            }
                            // The starts are looked up again now that pending methods were added.
                            // The onResume result is not kept.
                            onCreateTime = findMethodStartTime(interactResultBean, activityName, "/onCreate");
                            onStartTime = findMethodStartTime(interactResultBean, activityName, "/onStart");
                            findMethodStartTime(interactResultBean, activityName, "/onResume");
                        }
                        // A missing onStart, or one not earlier than the activity start, falls
                        // back to the activity start. An earlier onCreate then wins. With start
                        // 1000, onStart 800 and onCreate 600, the start becomes 600.
                        if (onStartTime <= 0 || onStartTime >= activityStartTime) {
                            onStartTime = activityStartTime;
                        }
                        if (onCreateTime > 0 && onCreateTime < onStartTime) {
                            onStartTime = onCreateTime;
                        }
                        if (activityResultBean != null) {
                            // The new start is applied only if it lies before the activity end, so
                            // the window never turns negative.
                            if (onStartTime < activityEndTime) {
                                activityResultBean.mStartTimeUs = onStartTime;
                            }
                            activityStartTime = activityResultBean.mStartTimeUs;
                            activityEndTime = activityResultBean.mEndTimeUs;
                        }
                        // A window no longer than getReportIntervalMs() drops the interaction
                        // result entirely.
                        if (activityEndTime - activityStartTime <= AgentConfig.getInstance().getReportIntervalMs()) {
                            uploadData.mInstractResult = null;
                        } else {
                            trimMemoryCpuInfo(interactResultBean, activityStartTime);
                            filterMethodInfo(interactResultBean, activityResultBean);
                            if (interactResultBean.mMethodInfo == null || interactResultBean.mMethodInfo.size() == 0 || interactResultBean.mMemoryCpuInfo == null || interactResultBean.mMemoryCpuInfo.size() == 0) {
                                uploadData.mInstractResult = null;
                            } else {
                                // If the last CPU sample starts before the last method ends, it is
                                // moved up. A sample at 900 with a method ending at 1000 becomes
                                // 1000.
                                int cpuCount = interactResultBean.mMemoryCpuInfo.size();
                                int size = interactResultBean.mMethodInfo.size();
                                if (interactResultBean.mMemoryCpuInfo.get(cpuCount - 1).mStartTimeUs < interactResultBean.mMethodInfo.get(size - 1).mEndTimeUs) {
                                    interactResultBean.mMemoryCpuInfo.get(cpuCount - 1).mStartTimeUs = interactResultBean.mMethodInfo.get(size - 1).mEndTimeUs;
                                }
                                long cpuStartTime = interactResultBean.mMemoryCpuInfo.get(0).mStartTimeUs;
                                for (MemoryCpuInfoBean cpuInfo : interactResultBean.mMemoryCpuInfo) {
                                    if (cpuInfo.mStartTimeUs > cpuStartTime) {
                                        cpuStartTime = cpuInfo.mStartTimeUs;
                                    }
                                }
                                // Collects the thread ids the trace knows, so methods are kept
                                // only when they ran on one of those threads.
                                List<Long> ids = new ArrayList<>();
                                for (ThreadInfoBean threadInfoBean : interactResultBean.mThreadInfo) {
                                    ids.add(Long.valueOf(threadInfoBean.mId));
                                }
                                // Indexes by position the methods whose duration exceeds
                                // getReportIntervalMs(). If there are none, the interaction result
                                // is dropped.
                                Map<Integer, MethodInfoBean> diffMethodBeanMap = new HashMap<>();
                                for (int i = 0; i < size; i++) {
                                    MethodInfoBean methodInfoBean2 = interactResultBean.mMethodInfo.get(i);
                                    if (methodInfoBean2.mEndTimeUs - methodInfoBean2.mStartTimeUs > AgentConfig.getInstance().getReportIntervalMs()) {
                                        diffMethodBeanMap.put(Integer.valueOf(i), methodInfoBean2);
                                    }
                                }
                                if (diffMethodBeanMap.size() <= 0) {
                                    uploadData.mInstractResult = null;
                                } else {
                                    List<MethodInfoBean> methodLst = interactResultBean.mMethodInfo;
                                    List<MethodInfoBean> realLst = new ArrayList<>();
                                    for (Integer index : diffMethodBeanMap.keySet()) {
                                        MethodInfoBean bean = diffMethodBeanMap.get(index.intValue());
                                        if (ids.contains(bean.mThreadId)) {
                                            realLst.add(bean);
                                        }
                                    }
                                    if (realLst.size() > 0) {
                                        // The list is replaced only when the filter removed
                                        // something. If nothing survives, the interaction result
                                        // is dropped.
                                        if (realLst.size() < methodLst.size()) {
                                            interactResultBean.mMethodInfo = realLst;
                                        }
                                    } else {
                                        uploadData.mInstractResult = null;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs for every bean, whether or not trimming happened.
        logViewMismatch(uploadData);
        uploadData.mStatmainId = this.configExecutor.getSession().getStatmainId();
        long offset = ConfigClock.getMonitorTime();
        // a monitor time with a different digit count is still relative and gets the config time added
        if (String.valueOf(uploadData.mMonitorTime).length() != String.valueOf(offset).length()) {
            // For example, a 7-digit offset of 1,000,000 and a 5-digit monitor time of 69,000 give
            // 1,069,000, and the offset is recorded in mConfigMonitorTime.
            uploadData.mMonitorTime += offset;
            uploadData.mConfigMonitorTime = offset;
        }
    }

    /**
     * Returns -1 when uploading is disabled or refused. Otherwise it drains the queued beans and
     * returns uploadWithType's result code.
     */
    public final int uploadByType(int type) {
        if (!AgentConfig.getInstance().isUploadEnabled()) {
            return -1;
        }
        // When uploading is refused, queued beans are discarded. Serialized requests in
        // uploadRequests stay.
        if (!canUpload()) {
            this.logger.warn("Timer, clear saved datas and return");
            synchronized (this.uploadDatas) {
                while (!this.uploadDatas.isEmpty()) {
                    this.uploadDatas.poll();
                }
                return -1;
            }
        }
        this.logger.debug("****************************************timer uploading****************************************");
        List<UploadDataBean> datas = drainUploadDatas();
        try {
            // The page key list is cleared under its own lock, and any exception is ignored so the
            // upload goes on.
            synchronized (WelvilioJavaScriptBridge.getInstance().mPageKeyList) {
                WelvilioJavaScriptBridge.getInstance().mPageKeyList.clear();
            }
        } catch (Exception e) {
        }
        // When test data is requested and beans exist, the last bean object is appended
        // getRepeatCount() times, and the count is then reset.
        if (DataMakerTest.getInstance().needMakeData() && !datas.isEmpty()) {
            int count = DataMakerTest.getInstance().getRepeatCount();
            this.logger.debug("uploading make test data size:" + count);
            UploadDataBean orgData = datas.get(datas.size() - 1);
            for (int j = 0; j < count; j++) {
                datas.add(orgData);
            }
            DataMakerTest.getInstance().resetRepeatCount();
        }
        return uploadWithType(datas, type);
    }
}
