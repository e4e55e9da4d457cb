/*
 * Keeps interaction events and drives memory/CPU sampling on one worker thread. Begin requests
 * arrive as message 0 and are stored in pendingMethods under the key interactName + "_" +
 * methodName. Ending an event, either directly through finishMetaMethod or as message 1, moves it
 * to finishedMethods, which drainFinished hands out and empties. Message 2 runs one Sampler step
 * and reschedules itself every 100 ms while the step reports running, and message 3 drops queued
 * steps. startThread must run before anything is sent, because handler stays null until then.
 */
package com.welvilio.monitor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.welvilio.agent.android.util.NamedServiceThread;
import com.welvilio.agent.android.util.ServiceThread;
import com.welvilio.core.AgentConfig;
import com.welvilio.log.LogManager;
import com.welvilio.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * interactMonitor的handler
 */
final class InteractHandler {
    /**
     * Set by shutdown; once it is true, isSamplingReady fails and no further messages are sent.
     */
    private boolean stopped;
    private Logger logger = null;

    /**
     * 采样线程回调
     */
    private Handler handler = null;
    /**
     * This object also serves as the lock for sends and for thread start and quit.
     */
    private ServiceThread handlerThread = null;


    /**
     * Events begun on the worker but not yet ended. The map is synchronized because ends arrive
     * from caller threads.
     */
    private Map<String, MetaMethod> pendingMethods = Collections.synchronizedMap(new LinkedHashMap());
    private List<MetaMethod> finishedMethods = null;
    /**
     * The most recently begun event, used to keep consecutive sample times distinct.
     */
    private MetaMethod lastMethod = null;
    /**
     * 采样器
     */
    private Sampler sampler = null;


    /**
     * Bundle keys for begin (what 0) and end (what 1) messages; the two time keys share one
     * string, which works because each message carries only one of them.
     */
    protected final static String PARAM_BEGIN_META_METHOD = "metaMethod";
    protected final static String PARAM_BEGIN_MM_TIME = "mmTimeMs";
    protected final static String PARAM_END_META_METHOD = "mmKey";
    protected final static String PARAM_END_MM_TIME = "mmTimeMs";


    // 供单例holder创建实例
    InteractHandler(byte marker) {
        this();
    }

    private InteractHandler() {
        logger = LogManager.getLogger();
        // The thread is only created here; startThread starts it.
        handlerThread = new NamedServiceThread("InteractWorker");
        finishedMethods = Collections.synchronizedList(new ArrayList());
        sampler = new Sampler();
    }

    /**
     * 设置采样器的上次时间戳
     *
     * @param timestampMs 时间戳毫秒
     */
    public final void setSamplerLastTimestamp(long timestampMs) {
        sampler.lastTimestamp = timestampMs;
    }

    /**
     * 判断采样器是否在运行状态
     */
    public final boolean isSamplerActive() {
        return sampler.isRunning();
    }

    /**
     * 开启一个线程，里面会run loop
     */
    public final void startThread() {
        // Locking on the thread keeps start, sends and quit from interleaving.
        synchronized (handlerThread) {
            try {
                // A thread that has already run cannot be started again; start then throws, and
                // the catch below logs it.
                if (!handlerThread.isAlive()) {
                    handlerThread.start();
                    if (AgentConfig.getInstance().sendEnabled.get()) {
                        logger.debug("Interact started successed!");
                    }
                }
            } catch (Throwable e) {
                logger.error("InteractHandler startHandlerThread", e);
            }

            // The handler is rebuilt on every call for which a looper is available.
            if (handlerThread.getLooper() != null)
                handler = new InteractMessageHandler(this, handlerThread.getLooper());
        }
    }


    private boolean isSamplingReady() {
        if (handlerThread == null || !handlerThread.isAlive() || handlerThread.getLooper() == null)
            return false;
        if (handler == null || handler.getLooper() == null)
            return false;
        return !stopped;
    }

    /**
     * 添加方法
     */
    public final void addMetaMethod(MetaMethod metaMethod, long time) {
        // This unsynchronized check is repeated under the lock below.
        if (handler == null || handlerThread == null || !handlerThread.isAlive()) {
            if (AgentConfig.getInstance().sendEnabled.get()) {
                logger.info("add method exception," + "handler:" + handler + ",mHandlerThread is dead:" + (handlerThread == null ? null : Boolean.valueOf(!handlerThread.isAlive())));
            }
            return;
        }
        synchronized (handlerThread) {
            try {
                if (handlerThread != null && handlerThread.isAlive()) {
                    Message msg = handler.obtainMessage(0);
                    Bundle data = new Bundle();
                    // Zero means now, in uptime milliseconds.
                    if (time == 0) {
                        time = SystemClock.uptimeMillis();
                    }
                    data.putLong(PARAM_BEGIN_MM_TIME, time);
                    data.putParcelable(PARAM_BEGIN_META_METHOD, metaMethod);
                    msg.setData(data);
                    // When sampling is not ready, the message is silently dropped.
                    if (isSamplingReady())
                        handler.sendMessage(msg);
                } else {
                    if (AgentConfig.getInstance().sendEnabled.get())
                        logger.info("Interect handler thread  is dead when add method");
                }
            } catch (Exception e) {
                logger.warn("The addMetaMethod  has an exception!  " + e);
            }
        }
    }

    final void finishMetaMethod(String interactName, String uniqueName, long timeMs) {
        try {
            // The key format matches beginMetaMethod, so an end finds the begin with the same
            // class id and method name.
            String methodKey = interactName + "_" + uniqueName;
            MetaMethod method = pendingMethods.get(methodKey);
            if (method != null) {
                // A non-positive time means now.
                long timestamp = timeMs > 0L ? timeMs : SystemClock.uptimeMillis();
                method.setEndTime(timestamp);
                finishedMethods.add(method);
                pendingMethods.remove(methodKey);
                // Events of nonzero kind refresh the shared timestamp that Sampler treats as the
                // latest activity.
                if (method.getKind() != 0) {
                    MetaMethod.setLastTimestamp(timestamp);
                }
            }
        } catch (Throwable e) {
            logger.warn("updateMetaMethod:" + e.toString());
        }
    }

    /**
     * 设置采样器是否启用
     */
    public final void setSamplerEnabled(boolean enabled) {
        sampler.enabled = enabled;
    }

    /**
     * 停止线程
     */
    public final void shutdown() {
        // The flag is set first, so concurrent sends fail isSamplingReady before the thread quits.
        stopped = true;
        if (handlerThread != null)
            synchronized (handlerThread) {
                handlerThread.quit();
            }
        // Finished events not yet drained are discarded.
        if (finishedMethods != null && finishedMethods.size() > 0) {
            finishedMethods.clear();
        }
    }

    /**
     * Runs on the worker thread for message 0. Only the first begin for a key is stored until it
     * ends; a repeat in the meantime does not replace it.
     */
    protected final void beginMetaMethod(long time, MetaMethod key) {
        if (key == null) return;
        try {
            if (time <= 0L) {
                time = SystemClock.uptimeMillis();
            }
            String methodKey = key.getInteractName() + "_" + key.getMethodName();
            if (!pendingMethods.containsKey(methodKey)) {
                pendingMethods.put(methodKey, key);
                if (key.getKind() != 0) {
                    MetaMethod.setLastTimestamp(time);
                } else {
                    // When two lifecycle begins start in the same millisecond, the later one moves
                    // 1 ms on (5000 and 5000 give 5001), so their samples have different times.
                    if (lastMethod != null && time == lastMethod.getStartTime()) {
                        time += 1L;
                    }
                    // Lifecycle begins of kind 0 take a memory/CPU sample immediately, whatever
                    // the sampler state.
                    sampler.addSample(time);
                }
            }
            key.setStartTime(time);
            lastMethod = key;
        } catch (Throwable e) {

        }
    }

    /**
     * Worker-thread counterpart of finishMetaMethod for message 1; it takes the full key.
     */
    protected final void endMetaMethod(long time, String key) {
        if (key == null) return;
        try {
            MetaMethod method = pendingMethods.get(key);
            if (method != null) {
                long timestamp = time > 0 ? time : SystemClock.uptimeMillis();
                method.setEndTime(timestamp);
                finishedMethods.add(method);
                pendingMethods.remove(key);
                if (method.getKind() != 0) {
                    MetaMethod.setLastTimestamp(timestamp);
                }
            }
        } catch (Throwable e) {
            logger.warn("updateMetaMethod:" + e.toString());
        }
    }

    /**
     * Returns null rather than an empty list when nothing has finished. The copy is made under the
     * list's own lock, which iteration over a synchronized list requires, and the list is then
     * cleared so each event is handed out once; if copying fails, the list is cleared anyway.
     */
    public final List<MetaMethod> drainFinished() {
        synchronized (finishedMethods) {
            if (finishedMethods.isEmpty()) {
                return null;
            }

            List result = new ArrayList(finishedMethods.size());

            try {
                for (MetaMethod elem : finishedMethods) {
                    result.add(elem);
                }
                finishedMethods.clear();
            } catch (Throwable e) {
                finishedMethods.clear();
            }
            return result;
        }
    }

    /**
     * 关闭sampler
     */
    public final void stopSampling() {
        if (handler == null || handlerThread == null || !handlerThread.isAlive()) return;
        synchronized (handlerThread) {
            // Pausing sets state 1, so isSamplerActive is false and new begin events are dropped
            // until sampling resumes.
            sampler.pause();
            try {
                if (isSamplingReady())
                    handler.sendEmptyMessage(3);
            } catch (Exception e) {
                logger.warn("The stopSampler  has an exception!  " + e);
            }
        }
    }

    /**
     * 开始sampler
     */
    public final void startSampling() {
        if (handler == null || handlerThread == null || !handlerThread.isAlive()) return;
        synchronized (handlerThread) {
            // Sets state 2 and queues a sample step; handleSample removes any duplicate step.
            sampler.resume();
            try {
                if (isSamplingReady())
                    handler.sendEmptyMessage(2);
            } catch (Exception e) {
                logger.warn("The startSampler  has an exception!  " + e);
            }
        }
    }

    /**
     * 采样的入口
     */
    protected final void handleSample() {
        if (handler == null || handlerThread == null || !handlerThread.isAlive()) return;
        synchronized (handlerThread) {
            // Removing queued steps first keeps at most one step pending, even when startSampling
            // is called repeatedly.
            handler.removeMessages(2);
            if (this.sampler.sample()) {
                try {
                    if (isSamplingReady())
                        handler.sendEmptyMessageDelayed(2, 100L);
                } catch (Exception e) {
                    logger.warn("The handleSample  has an exception!  " + e);
                }
            }
        }
    }

    public final long getSamplerTimeout() {
        return sampler.getTimeoutUs();
    }

    public final Queue<Sample> getSamples() {
        // This is the sampler's live queue; polling it consumes the samples.
        return sampler.getQueue();
    }

    public final void resetSampler() {
        // Only sets the state to running; queued samples remain.
        sampler.start();
    }
}
