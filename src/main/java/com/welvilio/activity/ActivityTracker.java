package com.welvilio.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.comm.data.MemoryCpuInfoBean;
import com.welvilio.agent.android.comm.data.MethodInfoBean;
import com.welvilio.agent.android.comm.data.NetResultBean;
import com.welvilio.agent.android.comm.data.ThirdContentBean;
import com.welvilio.agent.android.comm.data.ThreadInfoBean;
import com.welvilio.agent.android.comm.data.WebViewErrorBean;
import com.welvilio.agent.android.comm.data.WebViewInfoBean;
import com.welvilio.agent.android.comm.data.WebviewResultBean;
import com.welvilio.agent.android.comm.data.XhrDataBean;
import com.welvilio.agent.android.util.NamedServiceThread;
import com.welvilio.agent.android.util.ServiceThread;
import com.welvilio.agent.android.util.StringUtils;
import com.welvilio.content.ContentDetector;
import com.welvilio.core.AgentBootstrap;
import com.welvilio.core.AgentConfig;
import com.welvilio.format.FormatDetector;
import com.welvilio.http.HttpClient;
import com.welvilio.http.HttpResponse;
import com.welvilio.lifecycle.AppStateListener;
import com.welvilio.lifecycle.AppStateMonitor;
import com.welvilio.log.LogManager;
import com.welvilio.log.Logger;
import com.welvilio.monitor.InteractCollector;
import com.welvilio.trace.UserActionTracker;
import com.welvilio.transport.ByteStream;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance comes from the ActivityStoreHolder holder. The private constructor and
 * the byte constructor keep other code from building more, so every lifecycle method works on the
 * same timestamps, stack and records.
 */
public class ActivityTracker {
    /**
     * Set only through initInstance with a non-null argument. While it is null, sendActivityEvent,
     * onActivityEventLog, onActivityVisible, flushCollected and sendCrashCheck return without
     * acting.
     */
    AgentBootstrap bootstrap;
    /**
     * Uptime in milliseconds from onActivityCreate or onActivityStart; 0 means unset, and
     * handlePause resets it to 0.
     */
    long startTime;
    /**
     * Uptime in milliseconds from onActivityEnd; 0 means unset and is the last fallback in
     * onActivityRefresh.
     */
    long endTime;
    /**
     * Uptime in milliseconds of the last onActivityRefresh. shouldDelayUpload treats a value older
     * than startTime as an activity that has not drawn yet.
     */
    long lastEventTime;
    /**
     * Uptime in milliseconds from recordTouchTime; 0 means no touch since the last pause.
     */
    long lastTouchTime;
    /**
     * Created in startHandler on the handler thread's looper; stays null if startHandler was never
     * called or failed.
     */
    private Handler handler = null;
    /**
     * Microsecond start of the current activity, from toEventTimeUs in handleResume; it becomes
     * the timestamp of each new record.
     */
    long activityStartUs = 0;
    long lastPauseTimeUs = 0;
    /**
     * Start time of the newest record, or 0 when there is none; appendActivityRecord uses a
     * non-zero value as the signal to rewrite the previous record.
     */
    private long lastRecordTime = 0;
    /**
     * Starts as "Launcher" until a create, start, end or resume callback sets a real name.
     */
    String activityName = "Launcher";
    private boolean running = false;
    Logger logger = LogManager.getInstance();
    /**
     * Thread whose looper runs the messages posted by sendActivityMessage and sendCrashCheck; it
     * does nothing until startHandler starts it.
     */
    private ServiceThread handlerThread = new NamedServiceThread("ActivityHandler");
    /**
     * Details of the current activity: handleResume sets its start, name and an open end of 0,
     * handlePause sets its end, and onActivityRefresh sets its load time.
     */
    ActivityInfo activityInfo = new ActivityInfo(this);
    /**
     * Names of activities resumed but not yet paused; handlePause pops only when the top matches
     * the pausing name.
     */
    Stack<String> activityStack = new Stack();
    /**
     * A copy-on-write list lets getRecordList copy it while the handler thread appends to it or
     * rewrites its last entry.
     */
    List<String> records = new CopyOnWriteArrayList();
    /**
     * Guards the read-modify-write of the last record in appendActivityRecord and the reset in
     * clearRecords.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Package-visible constructor that ignores its byte argument and delegates to the private
     * no-argument constructor.
     */
    ActivityTracker(byte unused) {
        this();
    }

    /**
     * Both preload methods ignore their file-name argument; they only read sessionFlag and discard
     * the value.
     */
    public static void preloadConfig(String globalFileName) {
        AgentConfig.getInstance().sessionFlag.get();
    }

    public static void preloadCache(String cacheFileName) {
        AgentConfig.getInstance().sessionFlag.get();
    }

    /**
     * Listeners for activity resume and pause, dispatched by the lifecycle monitor.
     */
    public static void register(AppStateListener listener) {
        AppStateMonitor.register(listener);
    }

    public static void unregister(AppStateListener listener) {
        AppStateMonitor.unregister(listener);
    }

    /**
     * Uploads wait while the user touched the screen within the last second or an activity is
     * starting and has not drawn yet.
     */
    public static boolean shouldDelayUpload() {
        // Example: with lastTouchTime 5000 and now 5600, the gap of 600 ms is under 1000 ms, so
        // the upload waits. With startTime 8000 and lastEventTime 7000, the activity has not
        // refreshed since it started, so the upload also waits.
        ActivityTracker tracker = getInstance();
        long now = SystemClock.uptimeMillis();
        boolean touching = tracker.lastTouchTime != 0L && now - tracker.lastTouchTime < 1000L;
        boolean starting = tracker.startTime != 0L && tracker.lastEventTime < tracker.startTime;
        return touching || starting;
    }

    final ActivityInfo getActivityInfo() {
        return this.activityInfo;
    }

    final boolean isRunning() {
        return this.running;
    }

    /**
     * Must run once before any message is sent. A failure is only logged, which leaves handler
     * null, and every later sendActivityMessage is then silently skipped.
     */
    public final void startHandler() {
        try {
            this.handlerThread.start();
            // Binding the handler to this looper makes handleResume and handlePause run on the
            // handler thread rather than on the caller's thread.
            this.handler = new ActivityMessageHandler(this, this.handlerThread.getThreadLooper());
            if (AgentConfig.getInstance().sendEnabled.get()) {
                this.logger.info("Activity started successed!");
            }
        } catch (Throwable e) {
            this.logger.error("ActivityHandler startHandler", e);
        }

    }

    public final long getActivityStartUs() {
        return this.activityStartUs;
    }

    public final String getActivityName() {
        return this.activityName;
    }

    /**
     * Returns a fresh copy, so callers can iterate it while the tracker keeps changing records.
     * When no record exists yet, it builds a single launcher entry: with elapsed time 1500000 µs
     * and no action chain the result is ["1500000@Launcher"], and with a chain it is
     * "1500000@Launcher@<chain>". Any exception yields null rather than an empty list.
     */
    public final List<String> getRecordList() {
        try {
            List<String> recordList = new ArrayList();
            if (this.records.size() > 0) {
                recordList.addAll(this.records);
            } else {
                long currentTime = AgentConfig.getElapsedUs();
                String launchTrace = UserActionTracker.getInstance().buildReport();
                if (launchTrace != null) {
                    recordList.add(currentTime + "@Launcher@" + launchTrace);
                } else {
                    recordList.add(currentTime + "@" + "Launcher");
                }
            }

            return recordList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resetting lastRecordTime together with the list means the next appendActivityRecord starts a
     * fresh series instead of rewriting a record that no longer exists.
     */
    final void clearRecords() {
        if (!Thread.holdsLock(this.lock)) {
            this.lock.lock();
        }

        try {
            this.lastRecordTime = 0L;
            if (this.records.size() > 0) {
                this.records.clear();
            }
        } finally {
            // Unlocks only when this thread holds the lock, matching the conditional acquire
            // above.
            if (this.lock.isHeldByCurrentThread()) {
                this.lock.unlock();
            }

        }

    }

    final long getStartTime() {
        return this.startTime;
    }

    final long getEndTime() {
        return this.endTime;
    }

    final long getLastEventTime() {
        return this.lastEventTime;
    }

    final long getLastTouchTime() {
        return this.lastTouchTime;
    }

    /**
     * Feeds both shouldDelayUpload and the load-time fallback in onActivityRefresh.
     */
    final void recordTouchTime() {
        this.lastTouchTime = SystemClock.uptimeMillis();
    }

    /**
     * Flushes ActivityCollector only when a bootstrap is attached and CPU monitoring is enabled;
     * errors are logged, not thrown.
     */
    final void flushCollected() {
        try {
            if (this.bootstrap != null && AgentConfig.getInstance().isCpuMonitorEnabled()) {
                ActivityCollector.flushActivities();
            }
        } catch (Exception e) {
            this.logger.error("BRSDK-ACI", e);
        }

    }

    /**
     * Posts message 10 only when the bootstrap, components, context and app monitor all exist, the
     * "safeGuard" flag in the "CrashSafeGuard" preferences is false (a missing key reads false),
     * the monitor is enabled and the handler thread is still alive.
     */
    public final void sendCrashCheck() {
        try {
            if (this.bootstrap != null && this.bootstrap.getComponents() != null && this.bootstrap.getContext() != null && this.bootstrap.getComponents().getAppMonitor() != null && !getSharedPreferencesBoolean(this.bootstrap.getContext(), "CrashSafeGuard", "safeGuard") && this.bootstrap.getComponents().getAppMonitor().isEnabled() && this.handler != null && this.handler.getLooper().getThread().isAlive()) {
                this.handler.sendEmptyMessage(10);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ActivityTracker() {
    }

    /**
     * Returns the shared instance without replacing its bootstrap, because initInstance ignores a
     * null argument.
     */
    public static ActivityTracker getInstance() {
        return initInstance((AgentBootstrap)null);
    }

    // Up to three rounds of three attempts each, one minute apart between rounds.
    public static long fetchIpWithRetry(String host) {
        int retryIpCount = 3;
        long ip = -1L;
        int roundTime = 3;

        while(roundTime > 0) {
            if (retryIpCount <= 0) {
                break;
            }

            ip = requestIpLong(host);
            if (ip != -1L) {
                break;
            }

            --retryIpCount;
            if (retryIpCount == 0) {
                --roundTime;
                if (roundTime == 0) {
                    break;
                }

                try {
                    // An interrupt ends the wait and the retrying, and the interrupted status is
                    // restored.
                    Thread.sleep(60000L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }

                retryIpCount = 3;
            }
        }

        return ip;
    }

    /**
     * Returns -1 for a null or empty host, a missing response, any status other than 200, or any
     * exception. Otherwise the trimmed body is parsed as an address.
     */
    private static long requestIpLong(String host) {
        long ipLong = -1L;
        if (host != null && host.length() != 0) {
            try {
                HttpResponse httpResponse = HttpClient.getInstance().get(host);
                if (httpResponse != null && httpResponse.statusCode == 200) {
                    // The body bytes are decoded with the platform default charset before
                    // trimming.
                    String ip = (new String(httpResponse.body)).trim();
                    ipLong = ipToLong(ip);
                }
            } catch (Exception e) {
            }
        }

        return ipLong;
    }

    private static long ipToLong(String ip) {
        long ipLong = -1L;
        if (ip != null && ip.length() != 0) {
            try {
                byte[] ipAddressBytes = getIpAddressBytes(ip);
                // Each byte is masked after its shift because Java bytes are signed: the octet 200
                // is stored as -56, and masking restores 200 in its eight-bit position.
                long l1 = (long)(ipAddressBytes[3] & 255 | ipAddressBytes[2] << 8 & '\uff00' | ipAddressBytes[1] << 16 & 16711680);
                // The top byte is widened to long before shifting so that large first octets stay
                // positive: 192 << 24 as an int would be negative, but as a long it is 3221225472.
                long l2 = ((long)ipAddressBytes[0] & 255L) << 24;
                ipLong = l2 | l1;
            } catch (Exception e) {
            }
        }

        return ipLong;
    }

    /**
     * InetAddress.getByName parses a literal address directly but may perform a DNS lookup for
     * other text. Every failure becomes an IllegalArgumentException, which ipToLong catches.
     */
    private static byte[] getIpAddressBytes(String ip) {
        try {
            return InetAddress.getByName(ip).getAddress();
        } catch (Exception e) {
            throw new IllegalArgumentException(ip + " is invalid IP");
        }
    }

    /**
     * For each object in udr.d, the arrays of objects under nr, wr, wi, we and wa, under i's ti,
     * mi and mc, and under tc of each top-level ti element are replaced by arrays whose first
     * element is the bean's KEYS and whose later elements are that bean's value rows. Each section
     * has its own try, so a missing section is logged and left as it was while the rest still
     * convert. A non-object entry or invalid outer JSON returns null.
     */
    public static String formatUploadData(String lastUploadData) {
        try {
            JSONObject uploadJson = new JSONObject(lastUploadData);
            JSONObject udr = uploadJson.getJSONObject("udr");
            JSONArray dArray = udr.getJSONArray("d");
            int entryCount = dArray.length();
            JSONArray convertedEntries = new JSONArray();

            for(int i = 0; i < entryCount; ++i) {
                JSONObject entry;
                JSONArray nrArray;
                JSONArray nrVArray;
                int si;
                int m;
                JSONArray wrArray;
                JSONArray wrvArray;
                int wri;
                JSONArray nrArray1;
                try {
                    entry = dArray.getJSONObject(i);

                    try {
                        nrArray1 = entry.getJSONArray("nr");
                        nrVArray = new JSONArray();
                        // The header goes in first, so two nr objects become an array of three
                        // elements: KEYS, then the values of each object in order.
                        nrVArray.put(NetResultBean.KEYS);

                        for(si = 0; si < nrArray1.length(); ++si) {
                            nrVArray.put(NetResultBean.getNetResultValues(nrArray1.getJSONObject(si)));
                        }

                        // The new array replaces nr only after every row has converted, so a
                        // failure partway through leaves the original nr untouched.
                        entry.remove("nr");
                        entry.put("nr", nrVArray);
                    } catch (Exception e) {
                        LogManager.getInstance().error("parse nr exception", e);
                    }

                    try {
                        wrArray = entry.getJSONArray("wr");
                        wrvArray = new JSONArray();
                        wrvArray.put(WebviewResultBean.KEYS);

                        for(wri = 0; wri < wrArray.length(); ++wri) {
                            wrvArray.put(WebviewResultBean.getWebViewResultValues(wrArray.getJSONObject(wri)));
                        }

                        entry.remove("wr");
                        entry.put("wr", wrvArray);
                    } catch (Exception e) {
                        LogManager.getInstance().error("parse wr exception", e);
                    }

                    try {
                        wrArray = entry.getJSONArray("wi");
                        wrvArray = new JSONArray();
                        wrvArray.put(WebViewInfoBean.KEYS);

                        for(wri = 0; wri < wrArray.length(); ++wri) {
                            wrvArray.put(WebViewInfoBean.getWebViewInfoValues(wrArray.getJSONObject(wri)));
                        }

                        entry.remove("wi");
                        entry.put("wi", wrvArray);
                    } catch (Exception e) {
                        LogManager.getInstance().error("parse wi exception", e);
                    }

                    try {
                        wrArray = entry.getJSONArray("we");
                        wrvArray = new JSONArray();
                        wrvArray.put(WebViewErrorBean.KEYS);

                        for(wri = 0; wri < wrArray.length(); ++wri) {
                            wrvArray.put(WebViewErrorBean.getWebViewErrorValues(wrArray.getJSONObject(wri)));
                        }

                        entry.remove("we");
                        entry.put("we", wrvArray);
                    } catch (Exception e) {
                        LogManager.getInstance().error("parse we exception", e);
                    }

                    try {
                        wrArray = entry.getJSONArray("wa");
                        wrvArray = new JSONArray();
                        wrvArray.put(XhrDataBean.KEYS);

                        for(wri = 0; wri < wrArray.length(); ++wri) {
                            wrvArray.put(XhrDataBean.getXhrValues(wrArray.getJSONObject(wri)));
                        }

                        entry.remove("wa");
                        entry.put("wa", wrvArray);
                    } catch (Exception e) {
                        LogManager.getInstance().error("parse wa exception", e);
                    }

                    // ti, mi and mc share one try, so a missing ti also skips mi and mc. Because
                    // info is the same object the entry holds, a ti that was already converted
                    // stays converted even if mi then fails.
                    try {
                        JSONObject info = entry.getJSONObject("i");
                        JSONArray tiArray = info.getJSONArray("ti");
                        wrvArray = new JSONArray();
                        wrvArray.put(ThreadInfoBean.KEYS);

                        int p;
                        for(p = 0; p < tiArray.length(); ++p) {
                            wrvArray.put(ThreadInfoBean.getThreadInfoValues(tiArray.getJSONObject(p)));
                        }

                        info.remove("ti");
                        info.put("ti", wrvArray);
                        nrArray = info.getJSONArray("mi");
                        nrVArray = new JSONArray();
                        nrVArray.put(MethodInfoBean.KEYS);

                        for(si = 0; si < nrArray.length(); ++si) {
                            nrVArray.put(MethodInfoBean.getMethodInfoValues(nrArray.getJSONObject(si)));
                        }

                        info.remove("mi");
                        info.put("mi", nrVArray);
                        wrArray = info.getJSONArray("mc");
                        wrvArray = new JSONArray();
                        wrvArray.put(MemoryCpuInfoBean.KEYS);

                        for(wri = 0; wri < wrArray.length(); ++wri) {
                            wrvArray.put(MemoryCpuInfoBean.getMemoryCpuInfoValues(wrArray.getJSONObject(wri)));
                        }

                        info.remove("mc");
                        info.put("mc", wrvArray);
                        entry.remove("i");
                        entry.put("i", info);
                    } catch (Exception e) {
                        LogManager.getInstance().error("parse ir exception", e);
                    }

                    // Each ti element is changed in place, so elements converted before a failing
                    // one keep their new tc even though the entry's ti array is not replaced.
                    try {
                        wrArray = new JSONArray();
                        nrArray1 = entry.getJSONArray("ti");

                        for(m = 0; m < nrArray1.length(); ++m) {
                            JSONObject thirdInfo = nrArray1.getJSONObject(m);
                            nrArray = thirdInfo.getJSONArray("tc");
                            wrvArray = new JSONArray();
                            wrvArray.put(ThirdContentBean.KEYS);

                            for(wri = 0; wri < nrArray.length(); ++wri) {
                                wrvArray.put(ThirdContentBean.getThirdContentValues(nrArray.getJSONObject(wri)));
                            }

                            thirdInfo.remove("tc");
                            thirdInfo.put("tc", wrvArray);
                            wrArray.put(thirdInfo);
                        }

                        entry.remove("ti");
                        entry.put("ti", wrArray);
                    } catch (Exception e) {
                        LogManager.getInstance().error("parse ti exception", e);
                    }

                    convertedEntries.put(entry);
                } catch (Throwable e) {
                    LogManager.getInstance().error("parse Upload data exception", e);
                    return null;
                }
            }

            // The converted entries are the same objects as before, now holding the reshaped
            // arrays.
            udr.remove("d");
            udr.put("d", convertedEntries);
            uploadJson.remove("udr");
            uploadJson.put("udr", udr);
            return uploadJson.toString();
        } catch (Throwable e) {
            LogManager.getInstance().error("parse Upload data exception", e);
            return null;
        }
    }

    /**
     * startTime is set before the monitoring check, so shouldDelayUpload and onActivityRefresh see
     * it even when CPU monitoring is off; the name and collector call depend on the check.
     */
    final void onActivityStart(String activityName) {
        try {
            this.startTime = SystemClock.uptimeMillis();
            if (!AgentConfig.getInstance().isCpuMonitorEnabled()) {
                return;
            }

            this.activityName = activityName;
            InteractCollector.recordCreateViewAt(activityName, this.startTime);
        } catch (Exception e) {
            this.logger.error("BRSDK-ACI", e);
        }

    }

    /**
     * Unlike the other callbacks, it forwards the name without an isValidName check.
     */
    final void onActivityStop(String activityName) {
        try {
            if (!AgentConfig.getInstance().isCpuMonitorEnabled()) {
                return;
            }

            InteractCollector.recordCreateView(activityName);
        } catch (Exception e) {
            this.logger.error("BRSDK-ACI", e);
        }

    }

    /**
     * endTime is stamped unconditionally, but the name and collector call depend on the monitoring
     * flag and a valid name.
     */
    final void onActivityEnd(String activityName) {
        try {
            this.endTime = SystemClock.uptimeMillis();
            if (!AgentConfig.getInstance().isCpuMonitorEnabled()) {
                return;
            }

            if (!AgentBootstrap.isValidName(activityName)) {
                return;
            }

            this.activityName = activityName;
            InteractCollector.recordStartAt(activityName, this.endTime);
        } catch (Exception e) {
            this.logger.error("BRSDK-ACI", e);
        }

    }

    final void onActivityPause(String activityName) {
        try {
            if (!AgentConfig.getInstance().isCpuMonitorEnabled()) {
                return;
            }

            if (!AgentBootstrap.isValidName(activityName)) {
                return;
            }

            InteractCollector.recordStart(activityName);
        } catch (Exception e) {
            this.logger.error("BRSDK-ACI", e);
        }

    }

    /**
     * Posts message 9 with the name and current uptime only when monitoring is on, a bootstrap is
     * attached, launch tracking is enabled and the name is valid; delivery also needs startHandler
     * to have succeeded.
     */
    final void sendActivityEvent(String activityName) {
        try {
            if (!AgentConfig.getInstance().isCpuMonitorEnabled()) {
                return;
            }

            if (this.bootstrap == null) {
                return;
            }

            if (!this.bootstrap.isLaunchEnabled()) {
                return;
            }

            if (!AgentBootstrap.isValidName(activityName)) {
                return;
            }

            long eventTime = SystemClock.uptimeMillis();
            this.sendActivityMessage(9, activityName, eventTime);
        } catch (Exception e) {
            this.logger.error("BRSDK-ACI", e);
        }

    }

    /**
     * Records the name with ActivityCollector directly on the calling thread, without posting to
     * the handler.
     */
    final void onActivityEventLog(String activityName) {
        try {
            if (!AgentConfig.getInstance().isCpuMonitorEnabled()) {
                return;
            }

            if (this.bootstrap == null) {
                return;
            }

            if (!AgentBootstrap.isValidName(activityName)) {
                return;
            }

            ActivityCollector.recordActivity(activityName);
        } catch (Exception e) {
            this.logger.error("BRSDK-ACI", e);
        }

    }

    final void beginActivity(String activityName) {
        try {
            if (!AgentConfig.getInstance().isCpuMonitorEnabled()) {
                return;
            }

            if (!AgentBootstrap.isValidName(activityName)) {
                return;
            }

            InteractCollector.recordCreate(activityName);
        } catch (Exception e) {
            this.logger.error("BRSDK-ACI", e);
        }

    }

    /**
     * Stamps the resume with the current uptime in milliseconds after the monitoring and name
     * checks pass.
     */
    final void onActivityResume(String activityName) {
        try {
            if (!AgentConfig.getInstance().isCpuMonitorEnabled()) {
                return;
            }

            if (!AgentBootstrap.isValidName(activityName)) {
                return;
            }

            long resumeTimeMs = SystemClock.uptimeMillis();
            InteractCollector.recordResumeAt(activityName, resumeTimeMs);
        } catch (Exception e) {
            this.logger.error("BRSDK-ACI", e);
        }

    }

    /**
     * Trace: with startTime 0, lastTouchTime 2000 and a refresh at 2350, the duration is 350 ms,
     * so loadTimeUs becomes 350000. startTime takes priority over lastTouchTime, which takes
     * priority over endTime.
     */
    final void onActivityRefresh(String activityName) {
        try {
            this.lastEventTime = SystemClock.uptimeMillis();
            // Measured from the latest known earlier timestamp; 100 ms when none is set.
            long uptimeDurationMs;
            if (this.startTime == 0L) {
                if (this.lastTouchTime == 0L) {
                    if (this.endTime == 0L) {
                        uptimeDurationMs = 100L;
                    } else {
                        uptimeDurationMs = this.lastEventTime - this.endTime;
                    }
                } else {
                    uptimeDurationMs = this.lastEventTime - this.lastTouchTime;
                }
            } else {
                uptimeDurationMs = this.lastEventTime - this.startTime;
            }

            // The load time is stored before the monitoring and name checks, so it updates even
            // when nothing is forwarded to the collector.
            this.activityInfo.loadTimeUs = 1000L * uptimeDurationMs;
            if (!AgentConfig.getInstance().isCpuMonitorEnabled()) {
                return;
            }

            if (!AgentBootstrap.isValidName(activityName)) {
                return;
            }

            InteractCollector.recordResume(activityName, this.lastEventTime);
        } catch (Exception e) {
            this.logger.error("BRSDK-ACI", e);
        }

    }

    /**
     * Unlike onActivityStart, it stamps and forwards without checking the CPU monitoring flag;
     * only an invalid name stops the name update and the collector call.
     */
    final void onActivityCreate(String activityName) {
        try {
            this.startTime = SystemClock.uptimeMillis();
            if (!AgentBootstrap.isValidName(activityName)) {
                return;
            }

            this.activityName = activityName;
            InteractCollector.recordCreateAt(activityName, this.startTime);
        } catch (Exception e) {
            this.logger.error("BRSDK-ACI", e);
        }

    }

    /**
     * The first call marks the tracker as running and logs once. The validity check applies to
     * racAction, while activityName is what is recorded and posted as message 8 together with the
     * resume uptime.
     */
    final void onActivityVisible(String activityName, String racAction) {
        try {
            if (!this.running) {
                this.running = true;
                AgentConfig.logger.info("WiseAPMAgent running");
            }

            if (!AgentConfig.getInstance().isCpuMonitorEnabled()) {
                return;
            }

            if (this.bootstrap == null) {
                return;
            }

            if (!AgentBootstrap.isValidName(racAction)) {
                return;
            }

            long lastResumeStartTime = SystemClock.uptimeMillis();
            InteractCollector.recordResumeAt(activityName, lastResumeStartTime);
            ActivityCollector.recordActivityStart(activityName);
            this.sendActivityMessage(8, activityName, lastResumeStartTime);
        } catch (Exception e) {
            this.logger.error("BRSDK-ACI", e);
        }

    }

    /**
     * Drops the event silently unless the handler exists and its thread is alive. The name and
     * millisecond time travel in a Bundle under "acName" and "acTimeMs".
     */
    private void sendActivityMessage(int what, String activityName, long eventTime) {
        if (this.handler != null && this.handlerThread != null && this.handlerThread.isAlive()) {
            // Obtaining the message through the handler sets its target and reuses a pooled
            // Message.
            Message msg = Message.obtain(this.handler);
            msg.what = what;
            Bundle data = new Bundle();
            data.putString("acName", activityName);
            data.putLong("acTimeMs", eventTime);
            msg.setData(data);
            this.handler.sendMessage(msg);
        }

    }

    /**
     * Turns the previous record's absolute start into a duration before appending the new one, so
     * every record except the last holds a duration and the last holds its absolute start.
     * Example: records ["1000000@Main"], lastRecordTime 1000000 and a new start of 3500000 for
     * Detail give ["2500000@Main", "3500000@Detail"], and lastRecordTime becomes 3500000.
     */
    private void appendActivityRecord(List<String> records) {
        if (!Thread.holdsLock(this.lock)) {
            this.lock.lock();
        }

        try {
            if (this.lastRecordTime != 0L) {
                int lastRecordIndex = records.size() - 1;
                String lastRecord = records.get(lastRecordIndex);
                // Only the text before the first "@" is replaced, so the name and any action chain
                // appended by handlePause survive the rewrite.
                int separatorIndex = lastRecord.indexOf("@");
                lastRecord = this.activityStartUs - this.lastRecordTime + "@" + lastRecord.substring(separatorIndex + 1, lastRecord.length());
                records.remove(lastRecordIndex);
                records.add(lastRecord);
            }

            String newRecord = this.activityStartUs + "@" + this.activityName;
            this.lastRecordTime = this.activityStartUs;
            records.add(newRecord);
        } catch (Exception e) {
            this.logger.warn("ActivityInfo -- update createACStream exception");
        } finally {
            if (this.lock.isHeldByCurrentThread()) {
                this.lock.unlock();
            }

        }

    }

    // Leaving an activity: pops it from the stack and appends the action chain to the last record.
    static void handlePause(ActivityTracker tracker, String activityName, long eventTime) {
        // Nothing happens unless the lifecycle monitor is active. A top-of-stack name that differs
        // from the pausing one leaves the stack alone and skips onActivityPaused, while an empty
        // stack still triggers it. The action chain is taken and cleared in both cases and
        // appended to the last record, so "2500000@Main" with chain X becomes "2500000@Main@X".
        if (activityName == null) {
            tracker.logger.warn("activity name null!!!");
            return;
        }

        if (tracker.bootstrap.getComponents().getLifecycleMonitor().isActive()) {
            if (tracker.activityStack.size() > 0) {
                if (tracker.activityStack.peek().equals(activityName)) {
                    tracker.activityStack.pop();
                    tracker.lastPauseTimeUs = toEventTimeUs(eventTime);
                    tracker.activityInfo.endTimeUs = tracker.lastPauseTimeUs;
                    if (AgentConfig.getInstance().sendEnabled.get()) {
                        tracker.logger.debug(tracker.activityInfo.toString());
                    }

                    AgentBootstrap bootstrap = tracker.bootstrap;
                    if (bootstrap != null) {
                        bootstrap.getComponents().onActivityPaused();
                    }
                }
            } else {
                AgentBootstrap bootstrap = tracker.bootstrap;
                if (bootstrap != null) {
                    bootstrap.getComponents().onActivityPaused();
                }
            }

            String actionChain = UserActionTracker.getInstance().buildReport();
            if (AgentConfig.getInstance().sendEnabled.get()) {
                tracker.logger.info("acmeOnPause actionChain : " + actionChain);
            }

            // Clearing after the read makes the next activity's chain start empty instead of
            // carrying this one's actions.
            UserActionTracker.getInstance().clear();
            int size = tracker.records.size();
            if (size > 0) {
                try {
                    List<String> records = tracker.records;
                    size--;
                    String lastRecord = records.get(size);
                    String updatedRecord = actionChain != null ? lastRecord + "@" + actionChain : lastRecord;
                    // Removing and re-adding the last index replaces the newest record while
                    // keeping it at the end of the list.
                    tracker.records.remove(size);
                    tracker.records.add(updatedRecord);
                } catch (Exception e) {
                    tracker.logger.warn("ActivityHandler onPause Exception:" + e.getMessage());
                }
            }

            // Resetting the timestamps to 0 makes shouldDelayUpload stop waiting on this activity
            // and makes the next onActivityRefresh use its own fallbacks.
            tracker.startTime = 0L;
            tracker.endTime = 0L;
            tracker.lastEventTime = 0L;
            tracker.lastTouchTime = 0L;
        }
    }

    // Entering an activity: pushes it on the stack and starts a new record.
    static void handleResume(ActivityTracker tracker, String activityName, long eventTime) {
        AgentBootstrap bootstrap = tracker.bootstrap;
        if (bootstrap != null && bootstrap.getComponents().getLifecycleMonitor().isActive()) {
            if (activityName != null && activityName.length() > 0) {
                tracker.activityName = activityName;
            } else {
                tracker.activityName = "err";
            }

            // toEventTimeUs never returns 0 or less, which keeps lastRecordTime non-zero after
            // this resume and lets the next resume rewrite this record.
            tracker.activityStartUs = toEventTimeUs(eventTime);
            tracker.activityStack.push(tracker.activityName);
            tracker.appendActivityRecord(tracker.records);
            ActivityInfo info = tracker.activityInfo;
            info.startTimeUs = tracker.activityStartUs;
            // An end of 0 marks the activity as still open until handlePause stamps it.
            info.endTimeUs = 0L;
            info.name = tracker.activityName;
            if (AgentConfig.getInstance().sendEnabled.get()) {
                tracker.logger.debug("ActivityInfo add record  activityName=" + tracker.activityName + "\n" + tracker.activityInfo.toString());
            }
        }
    }

    /**
     * A non-null bootstrap replaces the one on the shared instance; null leaves it unchanged,
     * which is how getInstance reads it.
     */
    static ActivityTracker initInstance(AgentBootstrap bootstrap) {
        if (bootstrap != null) {
            ActivityStoreHolder.instance.bootstrap = bootstrap;
        }

        return ActivityStoreHolder.instance;
    }

    public static int getHttpProtocolType(String urlStr) {
        if (StringUtils.isEmpty(urlStr)) {
            return 1;
        } else {
            return urlStr.startsWith("https://") ? 2 : 1;
        }
    }

    public static int getH2ProtocolType(String urlStr) {
        if (StringUtils.isEmpty(urlStr)) {
            return 3;
        } else if (!urlStr.startsWith("https://") && !urlStr.startsWith("h2://")) {
            return 3;
        } else {
            return 4;
        }
    }

    public static int getWssProtocolType(String urlStr) {
        if (StringUtils.isEmpty(urlStr)) {
            return 5;
        } else {
            return !urlStr.startsWith("https://") && !urlStr.startsWith("wss://") ? 5 : 6;
        }
    }

    /**
     * Converts uptime milliseconds through AgentConfig.toUptimeUs and replaces any result of 0 or
     * less with 10000 µs, so a record timestamp is never 0, the value lastRecordTime uses to mean
     * no record.
     */
    private static long toEventTimeUs(long eventTimeMs) {
        long uptimeUs = AgentConfig.toUptimeUs(eventTimeMs);
        return uptimeUs <= 0L ? 10000L : uptimeUs;
    }

    private static boolean hasData(ByteStream content) {
        return content != null && content.getData() != null;
    }

    /**
     * Returns false for a null stream or null data; otherwise ContentDetector decides from the raw
     * bytes.
     */
    public static boolean isContentMatched(ByteStream content) {
        if (hasData(content)) {
            byte[] byteDatas = content.getData();
            return ContentDetector.matches(byteDatas);
        } else {
            return false;
        }
    }

    /**
     * Returns false for a null stream or null data; otherwise FormatDetector decides from the raw
     * bytes.
     */
    public static boolean isFormatMatched(ByteStream content) {
        if (hasData(content)) {
            byte[] byteDatas = content.getData();
            return FormatDetector.matches(byteDatas);
        } else {
            return false;
        }
    }

    // Replaces the first IPv4 address in the text with the only host that maps to it.
    public static String replaceIpWithHost(String text, Map<String, List<String>> hostIps) {
        Matcher matcher = Pattern.compile("((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)")
                .matcher(text);
        String ip;
        if (matcher.find()) {
            ip = matcher.group();
        } else {
            ip = "";
        }

        // A text without any match gives an empty ip, and the text is returned as it was.
        if (ip != null && !"".equals(ip) && hostIps != null) {
            String host = findHostByIp(hostIps, ip);
            if (host != null && !"".equals(host)) {
                // The IP is quoted, so only its first literal occurrence is replaced.
                text = text.replaceFirst(Pattern.quote(ip), Matcher.quoteReplacement(host));
            }
        }

        return text;
    }

    // Returns the host whose address list holds the ip, or "" unless exactly one host matches.
    public static String findHostByIp(Map<String, List<String>> hostIps, String ip) {
        // Hosts with null or empty address lists are skipped; a null map or no match returns "".
        List<String> hosts = new ArrayList<>();
        if (hostIps != null) {
            for (String host : hostIps.keySet()) {
                List<String> ips = hostIps.get(host);
                if (ips != null && ips.size() > 0 && ips.contains(ip)) {
                    hosts.add(host);
                }
            }
        }

        return hosts.size() == 1 ? hosts.get(0) : "";
    }

    /**
     * These helpers use MODE_PRIVATE. Missing keys read as the string "null", -1, -1L or
     * false. The writers use commit(), which writes synchronously.
     */
    public static String getSharedPreferencesString(Context con, String fileName, String key) {
        // Missing keys return the literal string "null", not a Java null.
        SharedPreferences sp = con.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getString(key, "null");
    }

    public static void putSharedPreferencesString(Context con, String fileName, String key, String value) {
        SharedPreferences.Editor editor = con.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static int getSharedPreferencesInt(Context con, String fileName, String key) {
        SharedPreferences sp = con.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getInt(key, -1);
    }

    public static void putSharedPreferencesInt(Context con, String fileName, String key, int value) {
        SharedPreferences.Editor editor = con.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static long getSharedPreferencesLong(Context con, String fileName, String key) {
        SharedPreferences sp = con.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getLong(key, -1L);
    }

    public static void putSharedPreferencesLong(Context con, String fileName, String key, long value) {
        SharedPreferences.Editor editor = con.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static boolean getSharedPreferencesBoolean(Context con, String fileName, String key) {
        SharedPreferences sp = con.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    public static void putSharedPreferencesBoolean(Context con, String fileName, String key, boolean value) {
        SharedPreferences.Editor editor = con.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Each JSON getter returns a fixed default when the key is missing or its value cannot be read
     * as the asked type: 0, 0L, 0.0F, 0.0D, "" or false.
     */
    public static int getIntValue(JSONObject json, String key) {
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            return 0;
        }
    }

    public static long getLongValue(JSONObject json, String key) {
        try {
            return json.getLong(key);
        } catch (JSONException e) {
            return 0L;
        }
    }

    public static float getFloatValue(JSONObject json, String key) {
        try {
            return (float)json.getDouble(key);
        } catch (JSONException e) {
            return 0.0F;
        }
    }

    public static double getDoubleValue(JSONObject json, String key) {
        try {
            return json.getDouble(key);
        } catch (JSONException e) {
            return 0.0D;
        }
    }

    /**
     * A missing key returns the empty string rather than null, so callers cannot tell it apart
     * from a stored "".
     */
    public static Object getObjectValue(JSONObject json, String key) {
        try {
            return json.get(key);
        } catch (JSONException e) {
            return "";
        }
    }

    public static String getStringValue(JSONObject json, String key) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    public static boolean getBooleanValue(JSONObject json, String key) {
        try {
            return json.getBoolean(key);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The whole stream is decompressed into memory. Input that is not gzip makes the
     * GZIPInputStream constructor throw, and that IOException reaches the caller.
     */
    public static byte[] gunzipBytes(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        gunzipStream(bais, baos);
        data = baos.toByteArray();
        baos.flush();
        baos.close();
        bais.close();
        return data;
    }

    /**
     * The gzip stream is closed inside gzipStream before toByteArray is called here, so the
     * returned bytes include the gzip trailer.
     */
    public static byte[] gzipBytes(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        gzipStream(bais, baos);
        data = baos.toByteArray();
        baos.flush();
        baos.close();
        bais.close();
        return data;
    }

    /**
     * Copies in 1024-byte chunks. Closing the gzip stream writes the trailer and also closes the
     * output stream it wraps.
     */
    private static void gzipStream(InputStream is, OutputStream os) throws IOException {
        GZIPOutputStream gos = new GZIPOutputStream(os);
        byte[] buffer = new byte[1024];

        int count;
        while((count = is.read(buffer, 0, 1024)) != -1) {
            gos.write(buffer, 0, count);
        }

        gos.flush();
        // Without this close the output would lack the gzip trailer and could not be decompressed.
        gos.close();
    }

    /**
     * Reads decompressed data in 1024-byte chunks until end of stream, then closes the gzip stream
     * and with it the input it wraps.
     */
    private static void gunzipStream(InputStream is, OutputStream os) throws IOException {
        GZIPInputStream gis = new GZIPInputStream(is);
        byte[] buffer = new byte[1024];

        int count;
        while((count = gis.read(buffer, 0, 1024)) != -1) {
            os.write(buffer, 0, count);
        }

        gis.close();
    }

    /**
     * Reads the source as text in the platform charset and writes each char re-encoded as UTF-8
     * into a gzip file. A surrogate pair is read and encoded together in one write. Errors are
     * printed, not thrown.
     */
    public static void compressFile(String srcFile, String desFile) {
        BufferedReader br = null;
        BufferedOutputStream bos = null;

        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(srcFile)));
            bos = new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(desFile)));

            while(true) {
                int ch;
                // Returning inside the try still runs the finally block, which closes the writer
                // and so completes the gzip file.
                if ((ch = br.read()) == -1) {
                    return;
                }

                // A surrogate half encoded alone cannot be mapped to UTF-8 and becomes a
                // replacement byte, so the pair is combined first. At end of input the lone high
                // surrogate is written by itself.
                if (Character.isHighSurrogate((char)ch)) {
                    int next = br.read();
                    bos.write((next == -1 ? String.valueOf((char)ch) : new String(new char[]{(char)ch, (char)next})).getBytes("UTF-8"));
                    continue;
                }

                bos.write(String.valueOf((char)ch).getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }

                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Picks a description for the code (unknown codes get "no such resposeCode", while 54 and 55
     * keep the initial text), logs the success flag and code, and prints a status block with the
     * token, config URL and agent versions. The first line of that block depends on
     * isConfigSuccess and then isCrashTrailReported.
     */
    public static void logResponseCode(boolean isConfigSuccess, int responseCode) {
        String responseCodeDesc = "redis filter——> No sample is sampled and the number of samples is not all and the current number of samples is sampled> = Number of samples configured";
        switch(responseCode) {
            case 0:
                responseCodeDesc = "Not http request";
                break;
            case 1:
                responseCodeDesc = "The content length of Request is zero";
                break;
            case 2:
                responseCodeDesc = "Read the content abnormal";
                break;
            case 3:
                responseCodeDesc = "The channel reads data or the thread pool is experiencing an exception";
                break;
            case 4:
                responseCodeDesc = "Protocol resolution exception";
                break;
            case 5:
                responseCodeDesc = "Server internal exception";
                break;
            case 6:
                responseCodeDesc = "Protocol configRequest is missing required parameters";
                break;
            case 7:
                responseCodeDesc = "App does not exist";
                break;
            case 8:
                responseCodeDesc = "App user does not exist";
                break;
            case 9:
                responseCodeDesc = "App belongs to the user level does not exist";
                break;
            case 10:
                responseCodeDesc = "App belongs to monthly control user does not exist";
                break;
            case 11:
                responseCodeDesc = "App Monthly control User status does not exist";
                break;
            case 12:
                responseCodeDesc = "App user status does not exist";
                break;
            case 13:
                responseCodeDesc = "Return the response to redis cache";
                break;
            case 14:
                responseCodeDesc = "Need to call the interface (config server return) to obtain a real ip address";
                break;
            case 20:
                responseCodeDesc = "App Monthly control user is not enabled";
                break;
            case 21:
                responseCodeDesc = "App Monthly control user has expired";
                break;
            case 22:
                responseCodeDesc = "App Monthly control user has frozen";
                break;
            case 23:
                responseCodeDesc = "App user is not enabled";
                break;
            case 24:
                responseCodeDesc = "App user has expired";
                break;
            case 25:
                responseCodeDesc = "App user has been frozen";
                break;
            case 26:
                responseCodeDesc = "The client in the app client blacklist is filtered";
                break;
            case 27:
                responseCodeDesc = "The sdk version is less than or equal to the configuration sdk version is filtered";
                break;
            case 30:
                responseCodeDesc = "redis filter——> Does not meet the filter conditions directly return";
                break;
            case 31:
            case 50:
                responseCodeDesc = "redis filter——> Did not participate in monthly live statistics and the current monthly control of the user monthly activity is unlimited and the current number of months is greater than the user live";
                break;
            case 32:
            case 51:
                responseCodeDesc = "redis filter——> Not live in the live statistics of the current monthly live control users live more than the monthly living";
                break;
            case 33:
            case 52:
                responseCodeDesc = "redis filter——> Not live in the live statistics of the current monthly survival of the user is greater than the configuration live";
                break;
            case 34:
                responseCodeDesc = "redis filter——> The day has been sampled and does not allow repeated sampling and is not retry";
                break;
            case 35:
                responseCodeDesc = "redis filter——> Do not participate in sampling on that day and the number of samples is not all and the current day activity> = user configuration day";
                break;
            case 40:
                responseCodeDesc = "redis filter——> The day has been sampled and allowed to repeat sampling";
                break;
            case 41:
                responseCodeDesc = "redis filter——> The day has been sampled and does not allow repeated sampling and is retry";
                break;
            case 42:
                responseCodeDesc = "redis filter——> The day is not involved in sampling and the number of samples is all";
                break;
            case 43:
                responseCodeDesc = "redis filter——> Monthly activity is unlimited and allows repeated sampling.";
                break;
            case 53:
                responseCodeDesc = "redis filter——> Has been involved in sampling and does not allow repeated sampling and is not retry";
                break;
            case 54:
            case 55:
                break;
            case 60:
                responseCodeDesc = "redis filter——> Has been involved in sampling and allowed to repeat sampling";
                break;
            case 61:
                responseCodeDesc = "redis filter——>Has been involved in sampling and does not allow repeated sampling and is retry";
                break;
            case 62:
                responseCodeDesc = "redis filter——> The custom split scheme is selected without sampling and the number of samples is not all and the current sampled number <number of samples configured";
                break;
            case 63:
                responseCodeDesc = "redis filter——> No sample is sampled and the number of samples is not all and the current sampled number less than number of samples configured";
                break;
            case 64:
                responseCodeDesc = "redis filter——> No sample is sampled and the number of samples is all";
                break;
            default:
                responseCodeDesc = "no such resposeCode";
                break;
        }

        AgentConfig.logger.info("response code : " + isConfigSuccess + "(" + responseCode + ")");
        // Three cases are told apart: a failed config, a successful config after a reported crash
        // trail, and a plain success.
        String statusText;
        if (!isConfigSuccess) {
            statusText = "服务器返回不抓数据\n";
        } else if (AgentConfig.getInstance().isCrashTrailReported()) {
            statusText = "Config连接成功\n\n上次app发生acme崩溃，本次只启动崩溃收集功能";
        } else {
            statusText = "Config连接成功\n";
        }

        StringUtils.printInfo(statusText + "appkey为:" + AgentConfig.getInstance().getToken() + "\n" + "config地址为:" + AgentConfig.getInstance().getConfigUrl() + "\n" + "sdk版本号为:" + Agent.getAgentVersion() + "/" + Agent.getClassRewriterVersion() + "\n(config返回状态码为：" + responseCode + " " + responseCodeDesc + ")");
    }

    /**
     * Maps in two steps: the server code first selects an index, and the index then selects the
     * result. Example: 0 gives 200, 102 gives 612 and 113 gives 617. Codes 700 to 704 and 751 to
     * 765 come back unchanged, and anything else, such as 500, returns def.
     */
    public static int mapResponseCode(int responseCode, int def) {
        byte codeIndex;
        switch(responseCode) {
            case 0:
                codeIndex = 1;
                break;
            case 102:
                codeIndex = 2;
                break;
            case 103:
                codeIndex = 3;
                break;
            case 104:
                codeIndex = 4;
                break;
            case 110:
                codeIndex = 5;
                break;
            case 111:
                codeIndex = 6;
                break;
            case 113:
                codeIndex = 7;
                break;
            case 700:
            case 701:
            case 702:
            case 703:
            case 704:
            case 751:
            case 752:
            case 753:
            case 754:
            case 755:
            case 756:
            case 757:
            case 758:
            case 759:
            case 760:
            case 761:
            case 762:
            case 763:
            case 764:
            case 765:
                codeIndex = 10;
                break;
            default:
                codeIndex = -1;
        }

        // Index 10 passes the original code through; -1 and any other index fall to def.
        switch(codeIndex) {
            case 1:
                return 200;
            case 2:
                return 612;
            case 3:
                return 613;
            case 4:
                return 614;
            case 5:
                return 615;
            case 6:
                return 616;
            case 7:
                return 617;
            case 10:
                return responseCode;
            default:
                return def;
        }
    }
}
