/*
 * Records timed interaction events and turns them into interaction results. The static hooks begin
 * lifecycle and URL data events by posting them to the shared InteractHandler worker, and end them
 * directly through finishMetaMethod. Each lifecycle hook also moves the sampler's reference time
 * and enabled flag. buildInteractResult later drains the finished events into method and thread
 * beans; when lag analysis finds lag, it adds drained memory/CPU samples and device state. start
 * must run first so the worker thread and its handler exist; foreground and background callbacks
 * then resume and pause sampling, and stop pauses sampling, quits both worker threads and releases
 * the URL formatter.
 */
package com.welvilio.monitor;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import com.welvilio.activity.ActivityCollector;
import com.welvilio.activity.ActivityTracker;
import com.welvilio.agent.android.comm.data.ActivityResultBean;
import com.welvilio.agent.android.comm.data.InteractResultBean;
import com.welvilio.agent.android.comm.data.LagResultBean;
import com.welvilio.agent.android.comm.data.MemoryCpuInfoBean;
import com.welvilio.agent.android.comm.data.MethodInfoBean;
import com.welvilio.agent.android.comm.data.ThreadInfoBean;
import com.welvilio.core.AgentBootstrap;
import com.welvilio.core.AgentConfig;
import com.welvilio.core.BaseMonitor;
import com.welvilio.lifecycle.AppStateListener;
import com.welvilio.lifecycle.AppStateMonitor;
import com.welvilio.url.UrlFormatter;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * 交互功能的主接口
 */
public final class InteractCollector extends BaseMonitor implements AppStateListener {

    public InteractCollector(AgentBootstrap bootstrap) {
        super(bootstrap);
    }

    /**
     * 开启采样
     *
     * @return 开启采样状态 true 开启 false 未开启
     */
    public final boolean start() {
        if (AgentConfig.getInstance().sendEnabled.get()) {
            logger.debug("Interact started... isCollectorStarted == " + this.enabled);
        }
        // The check and the flag are updated under the instance lock, so concurrent calls start
        // the worker thread once; the registration below runs on every call.
        synchronized (this) {
            if (!this.enabled) {
                InteractHandlerHolder.instance.startThread();
                this.enabled = true;
            }
        }
        // From here on, foreground and background callbacks resume and pause sampling through
        // startSampling and stopSampling.
        AppStateMonitor.register(this);
        return true;
    }

    /**
     * 停止采样
     *
     * @return 采样停止状态结果 true 停止 false未停止
     */
    public final boolean stop() {
        if (AgentConfig.getInstance().sendEnabled.get()) {
            logger.debug("Interact stopped...");
        }
        // Pausing comes first because stopSampling only sends its cancel message while the worker
        // thread is alive, and shutdown quits that thread.
        InteractHandlerHolder.instance.stopSampling();
        AppStateMonitor.unregister(this);
        InteractHandlerHolder.instance.shutdown();
        // After this, main-thread URL events are dropped, because NetAddressHandler.dispatch finds
        // no live thread.
        NetAddressHolder.instance.stop();
        UrlFormatter.getInstance().clearCache();
        UrlFormatter.getInstance().release();
        this.enabled = false;
        return true;
    }

    /**
     * 填充frame界面的对象
     *
     * @param activityResultBean 所关联的界面对象
     * @return 界面对象特征数据
     */
    public final InteractResultBean buildInteractResult(ActivityResultBean activityResultBean) {
        // collectInteractInfo drains the handler's finished events into these lists, so those
        // events are consumed whether or not a result is built.
        ArrayList<MethodInfoBean> methodInfoList = new ArrayList<>();
        ArrayList<ThreadInfoBean> threadInfoList = new ArrayList<>();
        InteractResultBean interactResult = null;
        try {
            collectInteractInfo(methodInfoList, threadInfoList);
            environment.getDeviceCollector().isNetworkConnected();
            if (AgentConfig.getInstance().sendEnabled.get()) {
                logger.debug("methodInfoList" + methodInfoList.size());
                logger.debug("threadInfoList" + threadInfoList.size());
            }
            // Shallow copies are needed because the original lists are cleared below before
            // returning; the result keeps the copies.
            List<MethodInfoBean> tempMethodInfo = (List) methodInfoList.clone();
            List<ThreadInfoBean> tempThreadInfo = (List) threadInfoList.clone();
            List<LagResultBean> lagResultList = environment.getLagAnalyzer().analyze(activityResultBean);
            // A result exists only when lag analysis returns entries; otherwise the method returns
            // null, the drained events are discarded, and the memory/CPU queue is left for a later
            // call.
            if (lagResultList.size() > 0) {
                interactResult = new InteractResultBean();
                interactResult.mLagResult = lagResultList;
                interactResult.mMethodInfo = tempMethodInfo;
                interactResult.mThreadInfo = tempThreadInfo;
                // Draining empties the sampler queue, so each sample goes into at most one result.
                interactResult.mMemoryCpuInfo = collectMemoryCpuInfo();
                interactResult.mAccessMode = environment.getDeviceCollector().getNetAccessMode();
                interactResult.mDeviceStateInfo = environment.getDeviceCollector().getDeviceStateInfo();
                interactResult.mCrashTrail = ActivityCollector.buildActivityHistory(AgentConfig.getElapsedUs());
            }
        } catch (Exception e) {
            logger.error("BRSDK-IR", e);
        }
        methodInfoList.clear();
        threadInfoList.clear();
        if (AgentConfig.getInstance().isInteractEnabled() && AgentConfig.getInstance().sendEnabled.get()
                && interactResult != null) {
            for (MethodInfoBean infobase : interactResult.mMethodInfo) {
                logger.debug(infobase.toString());
            }
            for (ThreadInfoBean infobase : interactResult.mThreadInfo) {
                logger.debug(infobase.toString());
            }
        }
        return interactResult;
    }

    /**
     * 获取定时器时间
     *
     * @return long值
     */
    public final static long getTimeoutUs() {
        // With Sampler's default of 60000 ms this returns 60,000,000 µs.
        return InteractHandlerHolder.instance.getSamplerTimeout();
    }

    /**
     * The At variants begin a lifecycle event of kind 0 at the caller's uptime by posting it to
     * the worker, and the plain variants end the pending event with the same class id and name.
     * For example, recordCreateAt("A", 1000) stores "A_onCreate" starting at 1000, and a later
     * recordCreate("A") sets its end to the current uptime.
     */
    public static void recordStartAt(String clsID, long opTsMs) {
        updateSamplerState(opTsMs, false);
        recordMethodEvent(clsID, MetaMethod.START_EVENT, 0, opTsMs);
    }

    /**
     * The end is applied on this thread, so it only finds the event once the worker has processed
     * the matching begin message.
     */
    public static void recordCreate(String clsID) {
        long now = SystemClock.uptimeMillis();
        updateSamplerState(now, false);
        recordEventTimed(clsID, MetaMethod.CREATE_EVENT, now);
    }

    /**
     * This is the only hook that passes true: collection is enabled and the 100 ms sample loop
     * restarts, with opTsMs as its reference time.
     */
    public static void recordResume(String clsID, long opTsMs) {
        updateSamplerState(opTsMs, true);
        recordEventTimed(clsID, MetaMethod.RESUME_EVENT,opTsMs);
    }

    public static void recordCreateAt(String clsID, long opTsMs) {
        updateSamplerState(opTsMs, false);
        recordMethodEvent(clsID, MetaMethod.CREATE_EVENT, 0, opTsMs);
    }

    public static void recordCreateViewAt(String clsID, long opTsMs) {
        updateSamplerState(opTsMs, false);
        recordMethodEvent(clsID, MetaMethod.CREATE_VIEW_EVENT, 0, opTsMs);
    }

    public static void recordCreateView(String clsID) {
        long now = SystemClock.uptimeMillis();
        updateSamplerState(now, false);
        recordEventTimed(clsID, MetaMethod.CREATE_VIEW_EVENT, now);
    }

    public static void recordStart(String clsID) {
        long now = SystemClock.uptimeMillis();
        updateSamplerState(now, false);
        recordEventTimed(clsID, MetaMethod.START_EVENT, now);
    }

    public static void recordResumeAt(String clsID, long opTsMs) {
        updateSamplerState(opTsMs, false);
        recordMethodEvent(clsID, MetaMethod.RESUME_EVENT, 0,opTsMs);
    }

    /**
     * A zero timestamp makes finishMetaMethod use the current uptime as the end time.
     */
    public static void recordEvent(String clsID, String methodName) {
        recordEventTimed(clsID, methodName, 0L);
    }

    public static void recordUrlEvent(String clsID, String methodName, URL url) {
        // The time is relative to the agent's base uptime, not raw uptime.
        long timeMs = SystemClock.uptimeMillis() - AgentConfig.getInstance().getBaseUptimeMs();

        // Off the main thread the URL is formatted inline; on the main thread it is posted as
        // message 1, so UrlMessageHandler formats it on NetAddressHandler's thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            String result = UrlFormatter.getInstance().format(url, timeMs);
            recordEventData(clsID, methodName, result);
        } else {
            postEventMessage(1, url, clsID, methodName, timeMs);
        }
    }

    public static void recordUriEvent(String clsID, String methodName, URI uri) {
        long timeMs = SystemClock.uptimeMillis() - AgentConfig.getInstance().getBaseUptimeMs();

        if (Looper.myLooper() != Looper.getMainLooper()) {
            String result = UrlFormatter.getInstance().format(uri, timeMs);
            recordEventData(clsID, methodName, result);
        } else {
            // Code 2 tells UrlMessageHandler that obj is a URI.
            postEventMessage(2, uri, clsID, methodName, timeMs);
        }
    }

    /**
     * The lifecycle hooks pass kind 0, which makes the worker take a memory/CPU sample when the
     * event begins.
     */
    public static void recordMethodEvent(String clsID, String methodName, int kind, long timestampMs) {
        recordEventInternal(clsID, methodName, null, kind, timestampMs);
    }

    public static void recordEventData(String clsID, String methodName, String data) {
        // Kind 1 and timestamp 0 make addMetaMethod stamp the current uptime, and make
        // beginMetaMethod update MetaMethod's shared timestamp instead of sampling.
        recordEventInternal(clsID, methodName, data, 1, 0L);
    }


    /**
     * 采集交互数据
     */
    private void collectInteractInfo(List<MethodInfoBean> methodInfoList,
                                     List<ThreadInfoBean> threadInfoList) {
        List<MetaMethod> interact = InteractHandlerHolder.instance.drainFinished();
        // A null result and an empty list both mean no new data.
        if (interact == null) {
            return;
        }
        if (interact.size() <= 0) {
            return;
        }
        // 采集UI基本处理单元数据
        for (MetaMethod metaMethod : interact) {
            // 只采集此次启动之后的事件数据
            if (metaMethod.getStartTime() < AgentConfig.getInstance().getBaseUptimeMs())
                continue;

            MethodInfoBean methodInfo = new MethodInfoBean();
            // Times are converted from uptime milliseconds to microseconds.
            long start = AgentConfig.toUptimeUs(metaMethod.getStartTime());
            long end = AgentConfig.toUptimeUs(metaMethod.getEndTime());
            // A zero-length event gets 999 µs so it has a visible duration, and anything longer
            // than 10 s is cut to 10,000,000 µs; for example, start 2,000,000 and end 15,000,000
            // become end 12,000,000.
            if (end == start) {
                end += 999L;
            }  else if (end - start > 10000000L) {
                end = start + 10000000L;
            }
            methodInfo.mStartTimeUs = start;
            methodInfo.mEndTimeUs = end;
            methodInfo.mName = metaMethod.getDisplayName();
            methodInfo.mThreadId = metaMethod.getThreadId();
            // The url defaults to an empty string, so only data events carry a request URL.
            if (metaMethod.getUrl().length() > 0) {
                methodInfo.mRequestUrl = metaMethod.getUrl();
            }
            methodInfoList.add(methodInfo);

            // 判断线程是否已经存在
            boolean isThreadExist = false;
            // Threads are deduplicated by name, id and type with a linear scan, so each distinct
            // thread appears once however many events ran on it.
            if (threadInfoList != null && metaMethod != null) {
                for (ThreadInfoBean info : threadInfoList) {
                    String name = info.mName;
                    if (name != null
                    && name.equals(metaMethod.getThreadName())
                            && info.mId == metaMethod.getThreadId()
                            && info.mType == metaMethod
                            .getThreadType()) {
                        isThreadExist = true;
                        break;
                    }
                }
            }
            if (!isThreadExist) {
                ThreadInfoBean thread = new ThreadInfoBean();
                thread.mStartTimeUs = 0L;
                // 不采集线程结束时间
                thread.mEndTimeUs = 0L;
                thread.mName = metaMethod.getThreadName();
                thread.mId = metaMethod.getThreadId();
                thread.mType = metaMethod.getThreadType();
                threadInfoList.add(thread);
            }
        }
    }

    /**
     * 收集内存和cpu信息
     */
    private static List<MemoryCpuInfoBean> collectMemoryCpuInfo() {
        List<MemoryCpuInfoBean> list = new ArrayList();
        Queue<Sample> samples = InteractHandlerHolder.instance.getSamples();

        // Polling until the queue is empty also takes samples the worker adds during the loop.
        while (!samples.isEmpty()) {
            Sample sample = samples.poll();
            MemoryCpuInfoBean bean = new MemoryCpuInfoBean();
            bean.mAppCpu = sample.cpuUsage;
            bean.mAppMemory = sample.memoryUsage;
            bean.mStartTimeUs = sample.startTimeUs;
            list.add(bean);
        }

        return list;
    }

    @Override
    public final void onAppForegrounded() {
        if (AgentConfig.getInstance().sendEnabled.get()) {
            logger.debug("InteractCollector applicationForegrounded");
        }
        // Resumes the sampler and queues a sample step; backgrounding pauses it and cancels queued
        // steps.
        InteractHandlerHolder.instance.startSampling();
    }

    @Override
    public final void onAppBackgrounded() {
        if (AgentConfig.getInstance().sendEnabled.get()) {
            logger.debug("InteractCollector applicationBackgrounded");
        }
        InteractHandlerHolder.instance.stopSampling();
    }

    private static void recordEventInternal(String clsID, String methodName, String data, int kind, long timestampMs) {
        // A null class id is ignored. Events are created only while interaction monitoring is on
        // and the sampler state is running, which lifecycle hooks and foregrounding set; after a
        // pause they are dropped.
        if (clsID == null) return;
        // This flag becomes the thread type: 0 for the main thread, 1 for any other.
        boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
        if (clsID != null && AgentConfig.getInstance().isInteractEnabled()) {
            if (InteractHandlerHolder.instance.isSamplerActive()) {
                MetaMethod event = new MetaMethod(clsID, methodName, Thread.currentThread()
                        .getName(), data != null ? data : "", Process.myTid(), mainThread ? 0 : 1, kind);
                // The event's start time is set later on the worker thread, when the message is
                // handled.
                InteractHandlerHolder.instance.addMetaMethod(event, timestampMs);
            }
        }
    }

    /**
     * Ends run synchronously on the caller's thread, unlike begins, which queue through the
     * worker; both sides share the synchronized pendingMethods map.
     */
    private static void recordEventTimed(String clsID, String methodName, long timestampMs) {
        if (clsID == null) return;
        if (AgentConfig.getInstance().isInteractEnabled()) {
            InteractHandlerHolder.instance.finishMetaMethod(clsID, methodName, timestampMs);
        }
    }

    /**
     * 创建会话ID
     */
    public final static String createSessionId() {
        // The result is a random UUID followed by "_" and the current activity name.
        String sessionId = UUID.randomUUID().toString();
        sessionId += "_" + ActivityTracker.getInstance().getActivityName();
        return sessionId;
    }

    private static void postEventMessage(int msgType, Object obj, String clsID,
                                         String methodName, long timeMs) {
        // 通过消息来进行转换
        Message msg = Message.obtain();
        // The bundle keys match the ones UrlMessageHandler reads back.
        msg.what = msgType;
        msg.obj = obj;
        Bundle data = new Bundle();
        data.putString("interact", clsID);
        data.putString("method", methodName);
        data.putLong("time", timeMs);
        msg.setData(data);
        // If the URL thread is not running, the message is dropped and the event is lost.
        NetAddressHolder.instance.dispatch(msg);
    }

    /**
     * 更新采样状态
     *
     * @param start     采样开启时间
     * @param isSampled 是否开启采样 true 开启 false 未开启
     */
    private static void updateSamplerState(long start, boolean isSampled) {
        // This timestamp becomes the sampler's reference time for its 500 ms and 60 s checks.
        InteractHandlerHolder.instance.setSamplerLastTimestamp(start);
        InteractHandlerHolder.instance.setSamplerEnabled(isSampled);
        // With false, collection is disabled but the state is set to running, so events are still
        // recorded and a running loop keeps rescheduling without adding samples; with true,
        // collection is enabled and the loop restarts.
        if (!isSampled) {
            InteractHandlerHolder.instance.resetSampler();
        } else {
            InteractHandlerHolder.instance.startSampling();
        }
    }
}
