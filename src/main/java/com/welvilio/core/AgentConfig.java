/*
 * Holds process-wide agent settings in one instance that getInstance returns from SettingsHolder;
 * the static getters for hosts, addresses, device id and clocks read that same instance. Feature
 * switches live in AtomicBooleans and limits in AtomicIntegers, seeded by the private constructor,
 * then overwritten by loadConfiguration from stored reply values and by individual setters.
 * resolveAddresses turns config, upload and tcp ping urls into ip:port sets and hands them to
 * AgentUploader, while loadHostSettings and getChannelId fill blanks from manifest meta-data. Time
 * helpers measure from baseUptimeMs and baseElapsedMs, and a static ReentrantLock behind
 * acquireLock and releaseLock lets callers serialize work.
 */
package com.welvilio.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.welvilio.agent.android.util.ProcessUtils;
import com.welvilio.agent.android.util.StringUtils;
import com.welvilio.log.ConsoleLogger;
import com.welvilio.log.LogManager;
import com.welvilio.log.Logger;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

public final class AgentConfig {
    /**
     * Console logger exposed for other classes; this class writes its own messages through
     * loggerInstance from LogManager.
     */
    public final static Logger logger = new ConsoleLogger();
    private final static Logger loggerInstance = LogManager.getLogger();

    public static boolean sdkEnabled;

    private AtomicBoolean urlConfigured = new AtomicBoolean(false);

    /**
     * Public and read directly by callers, as FpsLagMonitor does before logging start and stop;
     * setSendEnabled is the writer in this class.
     */
    public AtomicBoolean sendEnabled = new AtomicBoolean(false);

    public AtomicBoolean cacheEnabled = new AtomicBoolean(false);

    public AtomicBoolean traceEnabled = new AtomicBoolean(false);

    public AtomicBoolean sessionFlag = new AtomicBoolean(false);
    private String appKey = "";
    private String configHost = "";
    private String uploadHost = "";
    /**
     * Sets of ip:port strings filled by resolveAddresses for types 0, 1 and 2; being sets, an
     * address resolved twice is stored once, and they grow across calls unless a reset clears
     * them.
     */
    private Set<String> configIps = new HashSet<>();
    private Set<String> uploadIps = new HashSet<>();
    private Set<String> tcpIps = new HashSet<>();
    /**
     * Static and rebuilt as a new array on each type 2 resolveAddresses call, so it holds only the
     * addresses of the latest tcp ping lookup, while tcpIps keeps accumulating.
     */
    private static String[] tcpIpAddresses;
    public static long launchTimeMs;
    /**
     * Assigned only by a type 0 resolveAddresses call that gets past the lookup; until then it is
     * null, which is what getDeviceId returns.
     */
    private String deviceId;
    private String token = "";
    private String appVersion = null;
    private AtomicBoolean crashEnabled = new AtomicBoolean(false);
    private AtomicBoolean interceptEnabled = new AtomicBoolean(false);

    /**
     * Starts true and the constructor leaves it so; setTcpPingConfig changes it together with the
     * ping interval.
     */
    private AtomicBoolean tcpPingEnabled = new AtomicBoolean(true);

    private AtomicBoolean netEnabled = new AtomicBoolean(false);
    private String configUrl = null;
    private float launchRate;
    private String tcpIpServer = null;
    private AtomicBoolean interactEnabled = new AtomicBoolean(false);

    private AtomicBoolean webViewEnabled = new AtomicBoolean(false);

    private AtomicBoolean crashTrailEnabled = new AtomicBoolean(false);

    private AtomicBoolean anrEnabled = new AtomicBoolean(false);

    private AtomicBoolean ptraceEnabled = new AtomicBoolean(false);

    private AtomicBoolean safeGuardEnabled = new AtomicBoolean(false);

    private AtomicBoolean mergeEnabled = new AtomicBoolean(false);

    private AtomicBoolean loadSoEnabled = new AtomicBoolean(false);

    private AtomicBoolean fpsEnabled = new AtomicBoolean(false);

    private AtomicBoolean sessionReportEnabled = new AtomicBoolean(false);

    private AtomicBoolean activityEnabled = new AtomicBoolean(false);

    private AtomicBoolean actionActivityEnabled = new AtomicBoolean(false);

    private AtomicBoolean jsBridgeEnabled = new AtomicBoolean(false);

    private AtomicBoolean launchEnabled = new AtomicBoolean(false);
    private boolean started;
    private String logFileUploadUrl;
    /**
     * One lock for the whole process, meant to be taken through acquireLock and released through
     * releaseLock.
     */
    public static ReentrantLock lock = new ReentrantLock();
    public static boolean debugMode = false;
    public static boolean ready = false;

    private boolean firstRun = false;

    private boolean coldStartPending = false;
    /**
     * Launch timings hold whatever their setters were given; nothing in this class computes them.
     */
    private long appStartMs;
    private long coldStartMs;
    private long firstStartMs;
    private long warmStartMs;
    public void setFpsEnabled(boolean enabled) {
        fpsEnabled.getAndSet(enabled);
    }
    public final boolean isFpsEnabled() {
        return fpsEnabled.get();
    }

    /**
     * fpsBufferSize is declared further down, but all instance field initializers run before any
     * method can be called, so the 10240 default is already in place.
     */
    public final void setFpsBufferSize(int size) {
        fpsBufferSize.getAndSet(size);
    }
    public final int getFpsBufferSize() {
        return fpsBufferSize.get();
    }

    private AtomicBoolean lowMemoryEnabled = new AtomicBoolean(false);
    private AtomicBoolean crashTrailReported = new AtomicBoolean(false);
    private AtomicBoolean toastEnabled = new AtomicBoolean(false);
    private AtomicBoolean logEnabled = new AtomicBoolean(true);
    private String rymVersion;
    private AtomicBoolean dataReady = new AtomicBoolean(false);
    private String crashLogPath;
    private AtomicBoolean cpuMonitorEnabled = new AtomicBoolean(false);

    private AtomicInteger fpsBufferSize = new AtomicInteger(10240);

    private AtomicBoolean locationEnabled = new AtomicBoolean(false);
    private String channelId = "";
    /**
     * Interval defaults in milliseconds: a ping every 5000 (5 s) and a report every 300000 (5
     * min); setTcpPingConfig and setReportIntervalMs are their only writers.
     */
    private AtomicInteger pingIntervalMs = new AtomicInteger(5000);
    private AtomicInteger reportIntervalMs = new AtomicInteger(300000);
    /**
     * Default of 20 retries, replaced through setMaxRetryCount; maxRecordCount below defaults to
     * 40 and is replaced through setMaxRecordCount.
     */
    private AtomicInteger maxRetryCount = new AtomicInteger(20);
    private AtomicInteger maxRecordCount = new AtomicInteger(40);
    private AtomicInteger pingTimeoutMs = new AtomicInteger(5000);
    /**
     * Starts at 1400 and is changed only by setLaunchRate.
     */
    private AtomicReference<Float> storedLaunchRate = new AtomicReference<>(Float.valueOf(1400.0F));
    /**
     * Stays null until addExtraUrls receives a non-null list, so getExtraUrls can return null.
     */
    private List<String> extraUrls = null;
    /**
     * Time origin for toUptimeUs, getElapsedUs and getAppUptimeMs, captured from the uptime clock
     * when the instance is built; setBaseUptimeMs moves it.
     */
    private AtomicLong baseUptimeMs = new AtomicLong(SystemClock.uptimeMillis());
    /**
     * Origin for getAppElapsedMs on the elapsed-realtime clock, captured at construction and moved
     * by setBaseElapsedMs.
     */
    private AtomicLong baseElapsedMs = new AtomicLong(SystemClock.elapsedRealtime());
    private String userId = "";

    /**
     * Opened on the private "configuration" file by loadConfiguration, together with editor; both
     * stay null until that call finds a context.
     */
    SharedPreferences preferences = null;
    SharedPreferences.Editor editor = null;

    private AtomicBoolean systemLogcatEnabled = new AtomicBoolean(false);

    /**
     * Starts true, unlike most flags here, and the constructor does not reset it.
     */
    private AtomicBoolean needLoadSo = new AtomicBoolean(true);
    /**
     * A concurrent map by default, but setCustomParams replaces it with whatever map it is given.
     */
    private Map<String, List<String>> customParams = new ConcurrentHashMap<>();

    /**
     * Package-visible path to the private constructor and its defaults; the byte argument is not
     * read.
     */
    AgentConfig(byte marker) {
        this();
    }

    /**
     * Every call returns the same SettingsHolder.settings instance, so all callers share one set
     * of flags and values.
     */
    public static AgentConfig getInstance() {
        return SettingsHolder.settings;
    }

    public final boolean isSafeGuardEnabled() {
        return safeGuardEnabled.get();
    }

    public final boolean isPtraceEnabled() {
        return ptraceEnabled.get();
    }

    public final boolean isCrashEnabled() {
        return this.crashEnabled.get();
    }

    public final boolean isInterceptEnabled() {
        return this.interceptEnabled.get();
    }

    public final boolean isTcpPingEnabled() {
        return this.tcpPingEnabled.get();
    }

    public final boolean isNetEnabled() {
        return this.netEnabled.get();
    }

    public final boolean isInteractEnabled() {
        return this.interactEnabled.get();
    }

    public final boolean isWebViewEnabled() {
        return this.webViewEnabled.get();
    }

    public final boolean isCrashTrailEnabled() {
        return crashTrailEnabled.get();
    }

    public final boolean isAnrEnabled() {
        return this.anrEnabled.get();
    }

    public final boolean isLoadSoEnabled() {
        return loadSoEnabled.get();
    }

    public final boolean isSessionReportEnabled() {
        return this.sessionReportEnabled.get();
    }

    public final boolean isActivityEnabled() {
        return this.activityEnabled.get();
    }

    public final boolean isActionActivityEnabled() {
        return this.actionActivityEnabled.get();
    }

    public final boolean isJsBridgeEnabled() {
        return this.jsBridgeEnabled.get();
    }

    public final boolean isLaunchEnabled() {
        return this.launchEnabled.get();
    }
    public final boolean isToastEnabled() {
        return this.toastEnabled.get();
    }

    public final boolean isLogEnabled() {
        return logEnabled.get();
    }

    public final boolean isLocationEnabled() {
        return locationEnabled.get();
    }

    public final boolean isFirstRun() {
        return firstRun;
    }

    public final boolean isColdStartPending() {
        return coldStartPending;
    }

    public final void setCpuMonitorEnabled(final boolean useCpuMonitor) {
        cpuMonitorEnabled.getAndSet(useCpuMonitor);
    }

    public final boolean isCpuMonitorEnabled() {
        return this.cpuMonitorEnabled.get();
    }

    // always marks the flag, whatever value is passed
    public final void setDataReady(boolean ready) {
        dataReady.getAndSet(true);
    }

    public final boolean isCrashTrailReported() {
        return crashTrailReported.get();
    }

    /**
     * Turns crash trail off and with it webview, interact, loadSo and fps reporting, then sets
     * crashTrailReported so isCrashTrailReported shows this has run; the webview and interact
     * setters each log their own line as well.
     */
    final void disableCrashTrail() {
        loggerInstance.info("report CrashTrail : " + false);
        crashTrailEnabled.getAndSet(false);
        setWebViewEnabled(false);
        setInteractEnabled(false);
        setLoadSoEnabled(false);
        setFpsEnabled(false);
        crashTrailReported.getAndSet(true);
    }

    /**
     * Reads BR_CHANNEL_ID from manifest meta-data while the cached value is empty; since
     * readMetaData gives "" when the key is missing, every call repeats the lookup until a
     * non-empty id is found or setChannelId stores one.
     */
    public final String getChannelId(Context context) {
        if (channelId.length() <= 0) {
            channelId = readMetaData(context, "BR_CHANNEL_ID");
        }
        return this.channelId;
    }

    public final int getPingIntervalMs() {
        return pingIntervalMs.get();
    }

    public final int getReportIntervalMs() {
        return reportIntervalMs.get();
    }

    public final void setReportIntervalMs(int reportIntervalMs) {
        this.reportIntervalMs.getAndSet(reportIntervalMs);
    }

    /**
     * Returns the value kept in storedLaunchRate, which setLaunchRate writes, not the launchRate
     * field shown in toString.
     */
    public final float getLaunchRate() {
        return storedLaunchRate.get().floatValue();
    }

    public final long getAppStartMs() {
        return appStartMs;
    }

    public final long getColdStartMs() {
        return this.coldStartMs;
    }

    public final long getFirstStartMs() {
        return firstStartMs;
    }

    public final long getWarmStartMs() {
        return warmStartMs;
    }

    public final String getUserId() {
        return userId;
    }

    public static String getDeviceId() {
        return SettingsHolder.settings.deviceId;
    }

    public final boolean isLowMemoryEnabled() {
        return lowMemoryEnabled.get();
    }

    public final String getConfigUrl() {
        return configUrl;
    }

    public final String getTcpIpServer() {
        return tcpIpServer;
    }

    /**
     * Sets the defaults that differ from the field initializers: crash, intercept, net,
     * crashTrail, safeGuard, loadSo and sessionReport start on, and launchRate is 1.0;
     * loadConfiguration later overwrites several of these.
     */
    private AgentConfig() {
        crashEnabled.getAndSet(true);
        interceptEnabled.getAndSet(true);
        netEnabled.getAndSet(true);
        launchRate = 1.0F;

        interactEnabled.getAndSet(false);
        crashTrailEnabled.getAndSet(true);
        webViewEnabled.getAndSet(false);
        anrEnabled.getAndSet(false);
        ptraceEnabled.getAndSet(false);
        safeGuardEnabled.getAndSet(true);
        loadSoEnabled.getAndSet(true);
        fpsEnabled.getAndSet(false);
        lowMemoryEnabled.getAndSet(false);
        toastEnabled.getAndSet(false);
        logEnabled.getAndSet(true);
        mergeEnabled.getAndSet(false);
        sessionReportEnabled.getAndSet(true);
        activityEnabled.getAndSet(false);
        actionActivityEnabled.getAndSet(false);
        jsBridgeEnabled.getAndSet(false);
        launchEnabled.getAndSet(false);
        started = false;

        systemLogcatEnabled.getAndSet(false);
        locationEnabled.getAndSet(false);
    }

    public final void setMergeEnabled(boolean useMerge) {
        mergeEnabled.getAndSet(useMerge);
    }

    public final void setCrashEnabled(boolean enabled) {
        crashEnabled.getAndSet(enabled);
    }

    /**
     * Logs each change; disableCrashTrail also calls it with false.
     */
    public final void setInteractEnabled(boolean enabled) {
        loggerInstance.info("report interact : " + enabled);
        interactEnabled.getAndSet(enabled);
    }

    public final void setWebViewEnabled(boolean enabled) {
        loggerInstance.info("report Webview : " + enabled);
        webViewEnabled.getAndSet(enabled);
    }

    public final void setAnrEnabled(boolean enabled) {
        loggerInstance.info("report ANR : " + enabled);
        anrEnabled.getAndSet(enabled);
    }

    public final void setSessionReportEnabled(boolean enabled) {
        sessionReportEnabled.getAndSet(enabled);
    }

    public final void setActivityEnabled(boolean enabled) {
        activityEnabled.getAndSet(enabled);
    }

    public final void setActionActivityEnabled(boolean enabled) {
        actionActivityEnabled.getAndSet(enabled);
    }

    public final void setLogEnabled(boolean enabled) {
        logEnabled.getAndSet(enabled);
    }

    public final void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
    }

    public final void setColdStartPending(boolean coldStartPending) {
        this.coldStartPending = coldStartPending;
    }

    public final void setSystemLogcatEnabled(boolean enabled) {
        systemLogcatEnabled.getAndSet(enabled);
    }

    public final boolean isSystemLogcatEnabled() {
        return systemLogcatEnabled.get();
    }
    public final void setSendEnabled(boolean enabled) {
        sendEnabled.getAndSet(enabled);
    }

    public final void setCacheEnabled(boolean enabled) {
        cacheEnabled.getAndSet(enabled);
    }

    public final void setTraceEnabled(boolean enabled) {
        traceEnabled.getAndSet(enabled);
    }

    public final void setSessionFlag(boolean enabled) {
        sessionFlag.getAndSet(enabled);
    }

    public final String getRymVersion() {
        return this.rymVersion;
    }

    public final void setRymVersion(String rymVersion) {
        this.rymVersion = rymVersion;
    }

    public final String getCrashLogPath() {
        return this.crashLogPath;
    }

    public final void setCrashLogPath(String crashLogPath) {
        this.crashLogPath = crashLogPath;
    }

    public final String getLogFileUploadUrl() {
        return logFileUploadUrl;
    }

    public final void setLogFileUploadUrl(String logFileUploadUrl) {
        this.logFileUploadUrl = logFileUploadUrl;
    }

    public final void setNeedLoadSo(boolean enabled) {
        needLoadSo.getAndSet(enabled);
    }

    public final boolean isNeedLoadSo() {
        return needLoadSo.get();
    }

    public final void setConfigUrl(String configUrl) {
        if (configUrl!=null&&configUrl.startsWith("http://")){
            urlConfigured.getAndSet(true);
        }
        this.configUrl = configUrl;
    }

    /**
     * Microseconds since baseUptimeMs for an uptime given in milliseconds: with a base of 1000 and
     * an input of 1500 the result is (1500 - 1000) * 1000 = 500000.
     */
    public static long toUptimeUs(long currentUptimeMs)
    {
        long localCurrentUptimeMs = currentUptimeMs;
        // An input at or before the base is replaced by the current uptime, so such a time is
        // measured as now rather than as a zero or negative span.
        if (currentUptimeMs <= SettingsHolder.settings.baseUptimeMs.get()) {
            localCurrentUptimeMs = SystemClock.uptimeMillis();
        }
        return (localCurrentUptimeMs - SettingsHolder.settings.baseUptimeMs.get()) * 1000L;
    }

    public final void setLaunchRate(float launchRate) {
        storedLaunchRate.getAndSet(launchRate);
    }

    public final void setAppVersion(String appVersion) {
        loggerInstance.info("defined app version : " + appVersion);
        this.appVersion = appVersion;
    }

    public final void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public final void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public final String getAppKey() {
        return appKey;
    }

    public final void setLowMemoryEnabled(boolean enabled) {
        lowMemoryEnabled.getAndSet(enabled);
    }

    public final void setColdStartMs(long coldStartMs) {
        this.coldStartMs = coldStartMs;
    }

    public final void setWarmStartMs(long warmStartMs) {
        this.warmStartMs = warmStartMs;
    }

    public final void setBaseUptimeMs(long baseUptimeMs) {
        this.baseUptimeMs.getAndSet(baseUptimeMs);
    }

    /**
     * Milliseconds since baseUptimeMs on the uptime clock, which does not advance during deep
     * sleep.
     */
    public static long getAppUptimeMs() {
        long localUptimeMs = SystemClock.uptimeMillis();
        if (localUptimeMs <= SettingsHolder.settings.baseUptimeMs.get()) {
            localUptimeMs = SystemClock.uptimeMillis();
        }
        return localUptimeMs - SettingsHolder.settings.baseUptimeMs.get();
    }

    public final void setAppStartMs(long appStartMs) {
        this.appStartMs = appStartMs;
    }

    public final void setFirstStartMs(long firstStartMs) {
        this.firstStartMs = firstStartMs;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The first non-null list is kept by reference and later lists are added into it, so that
     * first list must be mutable and its owner sees the additions; a null argument is ignored.
     */
    public final void addExtraUrls(List<String> extraUrls) {
        if (extraUrls == null) {
            return;
        }
        if (this.extraUrls == null) {
            this.extraUrls = extraUrls;
            return;
        }
        this.extraUrls.addAll(extraUrls);
    }

    public final List<String> getExtraUrls() {
        return extraUrls;
    }

    public final void setMaxRecordCount(int maxRecordCount) {
        this.maxRecordCount.getAndSet(maxRecordCount);
    }

    public final int getMaxRecordCount() {
        return this.maxRecordCount.get();
    }

    public final int getPingTimeoutMs() {
        return pingTimeoutMs.get();
    }

    public final void setPingTimeoutMs(int pingTimeoutMs) {
        this.pingTimeoutMs.getAndSet(pingTimeoutMs);
    }

    public final void setLoadSoEnabled(boolean enabled) {
        loadSoEnabled.getAndSet(enabled);
    }

    public final int getMaxRetryCount() {
        return maxRetryCount.get();
    }

    public final void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount.getAndSet(maxRetryCount);
    }

    public final long getBaseUptimeMs() {
        return baseUptimeMs.get();
    }

    public final void setBaseElapsedMs(long baseElapsedMs) {
        this.baseElapsedMs.getAndSet(baseElapsedMs);
    }

    /**
     * Unlike getAppUptimeMs this uses elapsedRealtime, which keeps counting through deep sleep.
     */
    public static long getAppElapsedMs() {
        return SystemClock.elapsedRealtime() - SettingsHolder.settings.baseElapsedMs.get();
    }

    /**
     * Sets the switch and the ping interval together; the interval has no other writer.
     */
    public final void setTcpPingConfig(boolean enabled, int interval) {
        tcpPingEnabled.getAndSet(enabled);
        pingIntervalMs.getAndSet(interval);
    }

    public final String getAppVersion() {
        return this.appVersion;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final String getToken() {
        return token;
    }

    /**
     * Returns the live map, so a change one caller makes is seen by every other reader.
     */
    public final Map<String, List<String>> getCustomParams() {
        return customParams;
    }

    /**
     * Replaces the map outright; the replacement has only the thread safety of its own type.
     */
    public final void setCustomParams(Map<String, List<String>> customParams) {
        this.customParams = customParams;
    }

    /**
     * Returns false and changes nothing when ProcessUtils has no context; otherwise opens the
     * preferences, refreshes nine flags and returns true.
     */
    protected final boolean loadConfiguration() {
        if (ProcessUtils.getContext() == null) {
            return false;
        } else {
            preferences = ProcessUtils.getContext().getSharedPreferences("configuration", Context.MODE_PRIVATE);
            editor = preferences.edit();

            // Each flag takes its value from AgentUploader.getBoolean under a configResponse key,
            // and the second argument given matches that flag's starting value from the
            // constructor.
            crashEnabled.getAndSet(AgentUploader.getBoolean("configResponseCrash", true));
            interactEnabled.getAndSet(AgentUploader.getBoolean("configResponseInteract", false));
            webViewEnabled.getAndSet(AgentUploader.getBoolean("configResponseWebView", false));
            anrEnabled.getAndSet(AgentUploader.getBoolean("configResponseANR", false));
            loadSoEnabled.getAndSet(AgentUploader.getBoolean("configResponseNet", true));
            fpsEnabled.getAndSet(AgentUploader.getBoolean("configResponseLag", false));
            sessionReportEnabled.getAndSet(AgentUploader.getBoolean("configResponseSession", true));
            activityEnabled.getAndSet(AgentUploader.getBoolean("configResponseActivity", false));
            actionActivityEnabled.getAndSet(AgentUploader.getBoolean("configResponseActionActivity", false));
            return true;
        }
    }

    public static String getConfigHost() {
        return SettingsHolder.settings.configHost;
    }

    public static Set<String> getConfigIps() {
        return SettingsHolder.settings.configIps;
    }

    public static Set<String> getTcpIps() {
        return SettingsHolder.settings.tcpIps;
    }

    public static Set<String> getUploadIps() {
        return SettingsHolder.settings.uploadIps;
    }

    public static String[] getTcpIpAddresses() {
        return tcpIpAddresses;
    }

    public static String getUploadHost() {
        return SettingsHolder.settings.uploadHost;
    }

    /**
     * Locks only when this thread does not already hold the lock, so repeated calls from one
     * thread keep the hold count at one.
     */
    public static void acquireLock() {
        if (!lock.isHeldByCurrentThread()) {
            lock.lock();
        }
    }

    /**
     * Unlocks only when the current thread holds the lock, so one call frees it however often
     * acquireLock ran, and a call without a prior acquire does nothing.
     */
    public static void releaseLock() {
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    /**
     * Resolves the host of the given url and stores its addresses.
     * type 0 is the config server, 1 the upload server, 2 the tcp ping server.
     */
    public final int resolveAddresses(String address, int type, boolean reset) {
        // Return codes: 1 when a network permission is denied, 0 on success, -1 for an empty host
        // or no addresses, -2 for a malformed url, -3 for a failed lookup, -4 for a security
        // exception.
        if (!checkInternetPermission()) {
            return 1;
        }
        try {
            URL url = new URL(address);
            String host = url.getHost();
            String path = url.getPath();
            int port = url.getPort();
            // With no explicit port the protocol default is used, 80 for http and 443 for https.
            if (port == -1) {
                port = url.getDefaultPort();
            }
            if ((host == null) || (host.length() <= 0)) {
                loggerInstance.error("err : get host from url error!");
                return -1;
            }
            // The host name is recorded before the lookup, so configHost or uploadHost change even
            // when resolution then fails.
            switch (type) {
                case 0: {
                    configHost = host;
                    break;
                }
                case 1: {
                    uploadHost = host;
                    break;
                }
            }
            // Blocking name lookup; an unknown host ends in -3 through the catch below.
            InetAddress[] addresses = InetAddress.getAllByName(host);
            int count = addresses.length;
            if (count <= 0) {
                return -1;
            }
            // For a url with port 8080 and path /cfg whose host resolves to two addresses,
            // hostPorts gets two ip:8080 entries and hostPortPaths two ip:8080/cfg entries, the
            // latter being what AgentUploader stores for types 0 and 1.
            String[] hostPorts = new String[count];
            if (type == 2) {
                tcpIpAddresses = new String[count];
            }
            String[] hostPortPaths = new String[count];
            for (int i = 0; i < addresses.length; i++) {
                hostPorts[i] = (addresses[i].getHostAddress() + ":" + port);
                if (type == 2) {
                    tcpIpAddresses[i] = (addresses[i].getHostAddress() + ":" + port);
                }
                hostPortPaths[i] = (addresses[i].getHostAddress() + ":" + port + path);
            }
            switch (type)
            {
                case 0:
                    AgentUploader.putStringArray("configUrl", hostPortPaths);
                    // With reset the old addresses are dropped first; without it the new ones join
                    // the existing set and duplicates collapse.
                    if ((reset) && (configIps.size() > 0)) {
                        configIps.clear();
                    }
                    Collections.addAll(configIps, hostPorts);
                    // The device id is refreshed on every type 0 resolution, through the
                    // context-based call from API 21 and the legacy call below it.
                    if (Build.VERSION.SDK_INT >= 21) {
                        deviceId = StringUtils.getDeviceId(ProcessUtils.getContext());
                    } else {
                        deviceId = StringUtils.getDeviceIdLegacy();
                    }
                    break;
                case 1:
                    AgentUploader.putStringArray("uploadUrl", hostPortPaths);
                    if ((reset) && (uploadIps.size() > 0)) {
                        uploadIps.clear();
                    }
                    Collections.addAll(uploadIps, hostPorts);
                    break;
                case 2:
                    // Only a reset on a non-empty set replaces the stored tcpingUrl list with this
                    // address; otherwise, including a reset on an empty set, the address is
                    // appended through appendStringArray.
                    if ((reset) && (tcpIps.size() > 0))
                    {
                        tcpIps.clear();
                        AgentUploader.putStringArray("tcpingUrl", new String[] { address });
                    }
                    else
                    {
                        AgentUploader.appendStringArray("tcpingUrl", new String[] { address }, true);
                    }
                    Collections.addAll(tcpIps, hostPorts);
                    break;
                // An unknown type still performs the lookup, only logs here, and returns 0.
                default:
                    loggerInstance.error("Unknown type");
                    break;
            }
        } catch (MalformedURLException malformedUrlException)
        {
            loggerInstance.exception("BRSDK-AC", malformedUrlException);
            return -2;
        }
        catch (UnknownHostException unknownHostException)
        {
            loggerInstance.exception("BRSDK-AC", unknownHostException);
            return -3;
        } catch (SecurityException securityException) {
            loggerInstance.exception("BRSDK-AC", securityException);
            return -4;
        }
        return 0;
    }

    /**
     * Counts any result other than PERMISSION_DENIED as granted for both INTERNET and
     * ACCESS_NETWORK_STATE; any throwable, such as one from a missing context, yields false.
     */
    private static boolean checkInternetPermission() {
        try {
            PackageManager packageManager = ProcessUtils.getContext().getPackageManager();
            String packageName = ProcessUtils.getContext().getPackageName();
            // Both internet and network state permissions must not be denied.
            if ((packageManager.checkPermission("android.permission.INTERNET", packageName) != PackageManager.PERMISSION_DENIED) && (packageManager.checkPermission("android.permission.ACCESS_NETWORK_STATE", packageName) != PackageManager.PERMISSION_DENIED)) {
                return true;
            }
            loggerInstance.error("android.permission.INTERNET denied!");
            return false;
        } catch (Throwable throwable) {
            loggerInstance.error("Android Permission Exception!:" + throwable.toString());
            return false;
        }
    }

    /**
     * Its only effect is reading SettingsHolder.settings, which initializes that class if it has
     * not been yet; the argument is not read.
     */
    public static void touch(int value)
    {
        AgentConfig config = SettingsHolder.settings;
    }

    /**
     * Microseconds from baseUptimeMs to now, computed through toUptimeUs.
     */
    public static long getElapsedUs()
    {
        return toUptimeUs(SystemClock.uptimeMillis());
    }

    /**
     * Returns the string under key in the app's manifest meta-data, or "" when there is no
     * meta-data, the key is absent, the value is empty or the package is not found.
     */
    private static String readMetaData(Context context, String key) {
        String str = "";
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (bundle != null) {
                str = bundle.getString(key);
            }
            // Bundle.getString gives null for an absent key or a non-string value, which is turned
            // into "" here.
            if (str == null) {
                return "";
            }
            if (str.length() > 0) {
                return str;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    @Override
    public final String toString() {
        return "WiseAPM token=" + token +
                "\nuse config url=" + configUrl+",launch rate=" + launchRate +
                ",JsBridgeEnable=" + jsBridgeEnabled +",channle id=" + channelId+
                "\nptrace=" + ptraceEnabled + ",safeGuard=" + safeGuardEnabled +
                ",mergeEnable=" + mergeEnabled + ",toastEnable=" + this.toastEnabled + "\nlogEnable=" + logEnabled +
                ",isTCPPPing=" + tcpPingEnabled + ",ping_inteval=" + pingIntervalMs +
                ",allLaunch=false" + "\nreport crash=" + crashEnabled + ",report interact=" + interactEnabled +
                ",report Webview=" + webViewEnabled + ",report ANR=" + anrEnabled + ",loadSo=" + loadSoEnabled +
                ",FpsEnable=" + fpsEnabled + ",report session=" + sessionReportEnabled +
                ",report Activity=" + activityEnabled + ",report ActionActivity=" + actionActivityEnabled+
                ",mSystemLogcat="+systemLogcatEnabled+ ",use location service : " + locationEnabled +
                ",needLoadSo=" + needLoadSo +  ", mRymVersion=" + rymVersion + ",mCrashLogSavePath=" + crashLogPath + ", logFileUploadUrl=" + logFileUploadUrl;
    }

    /**
     * Uploads start allowed, unlike most switches in this class, which start off.
     */
    private AtomicBoolean uploadEnabled = new AtomicBoolean(true);
    private AtomicLong lastUploadBytes = new AtomicLong(0L);
    private AtomicLong lastDownloadBytes = new AtomicLong(0L);
    private AtomicLong lastUploadCount = new AtomicLong(0L);
    private AtomicInteger maxCacheSizeKb = new AtomicInteger(1024);
    private String adv = "";

    /**
     * The hosts are settings, not built in: unless set already (withConfigUrl, config_url in
     * SDKConfig.properties), the config url and the tcp ping target ("ip:port") come from the
     * app's manifest meta-data WISEAPM_CONFIG_URL and WISEAPM_TCP_SERVER.
     */
    public final void loadHostSettings(Context context) {
        // Goes through setConfigUrl rather than the field, so urlConfigured follows a meta-data
        // value as well.
        if (configUrl == null || configUrl.length() <= 0) {
            setConfigUrl(readMetaData(context, "WISEAPM_CONFIG_URL"));
        }
        // The tcp server value is stored exactly as read, with none of the prefix checking that
        // setConfigUrl applies.
        if (tcpIpServer == null || tcpIpServer.length() <= 0) {
            tcpIpServer = readMetaData(context, "WISEAPM_TCP_SERVER");
        }
    }

    /**
     * Off when the config reply does not allow uploads; then collected data is dropped.
     */
    public final boolean isUploadEnabled() {
        return uploadEnabled.get();
    }

    public final void setUploadEnabled(boolean enabled) {
        uploadEnabled.getAndSet(enabled);
    }

    /**
     * The agent's own traffic outside uploads (config requests, log files), reported with the
     * next upload and reset after it.
     */
    public final long getLastUploadBytes() {
        return lastUploadBytes.get();
    }

    public final void setLastUploadBytes(long bytes) {
        lastUploadBytes.getAndSet(bytes);
    }

    public final long getLastDownloadBytes() {
        return lastDownloadBytes.get();
    }

    public final void setLastDownloadBytes(long bytes) {
        lastDownloadBytes.getAndSet(bytes);
    }

    public final long getLastUploadCount() {
        return lastUploadCount.get();
    }

    public final void setLastUploadCount(long count) {
        lastUploadCount.getAndSet(count);
    }

    /**
     * Upper bound of the pending upload queue in KB; the default is 1024.
     */
    public final int getMaxCacheSizeKb() {
        return maxCacheSizeKb.get();
    }

    public final void setMaxCacheSizeKb(int sizeKb) {
        maxCacheSizeKb.getAndSet(sizeKb);
    }

    /**
     * Business content from the config reply, sent back with every upload when not empty.
     */
    public final String getAdv() {
        return adv;
    }

    public final void setAdv(String adv) {
        this.adv = adv;
    }

    public static String getEmptyValue() {
        return "";
    }
}
