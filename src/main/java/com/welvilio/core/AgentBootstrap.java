/*
 * Sets up and tears down the agent around one volatile AgentState. launch() moves it from CREATED
 * to STARTED and shutdown() moves it to STOPPED; initialize() and refresh() act only in STARTED.
 * Monitors are switched through startMonitor and stopMonitor, which record the outcome in each
 * monitor's enabled flag and log any throwable instead of letting it escape, so one failing
 * monitor does not stop the others. Work reaches the uploader's Handler by message number: launch
 * sends 0, initialize sends 4 after the config request, and stop sends 10. Many getters are
 * aliases for the same few objects, such as four names for configManager and three for
 * deviceCollector.
 */
package com.welvilio.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.welvilio.activity.ActivityCollector;
import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.harvest.appstartinfo.AppStaticUtils;
import com.welvilio.agent.android.util.NativeTcpPing;
import com.welvilio.agent.android.util.ProcessUtils;
import com.welvilio.agent.android.webview.WebviewCollector;
import com.welvilio.agent.android.webview.WelvilioJavaScriptBridge;
import com.welvilio.config.ConfigManager;
import com.welvilio.crash.CrashReporter;
import com.welvilio.device.DeviceInfoCollector;
import com.welvilio.e.ConfigClock;
import com.welvilio.e.ConfigExecutor;
import com.welvilio.e.UploadTransport;
import com.welvilio.fps.FpsLagMonitor;
import com.welvilio.lifecycle.AppStateMonitor;
import com.welvilio.log.LogManager;
import com.welvilio.log.Logger;
import com.welvilio.monitor.InteractCollector;
import com.welvilio.net.NetCollector;
import com.welvilio.ping.PingTarget;
import com.welvilio.store.UserDataReporter;

/**
 * The running agent. start() builds it, installs it as Agent's implementation and starts the
 * upload worker, which then runs initialize(): hosts are resolved, the monitors started and the
 * config requested. Everything else in the agent reaches its parts through the getters here.
 */
public final class AgentBootstrap implements AgentContext {
    /**
     * Preferences file that holds the app version of the previous start under the key "version".
     */
    private static final String VERSION_PREFS = "WelvilioAppVersion";
    /**
     * Static, so it is shared by every instance; rememberAppVersion sets it on each start before
     * the current version is written over it.
     */
    private static String lastAppVersion;

    final Logger logger = LogManager.getLogger();
    final Context context;
    final ConfigManager configManager;

    private final AgentConfig settings;
    private final AgentUploader uploader;
    /**
     * volatile because launch and shutdown can run on the caller's thread while initialize and
     * refresh check it on the worker; starting as CREATED keeps both of them idle until launch.
     */
    private volatile AgentState state = AgentState.CREATED;

    private final CrashReporter crashReporter;
    private final ActivityCollector activityCollector;
    private final InteractCollector interactCollector;
    private final FpsLagMonitor fpsLagMonitor;
    private final DeviceInfoCollector deviceCollector;
    private final UserDataReporter userDataReporter;
    private final NetCollector netCollector;
    private final WebviewCollector webviewCollector;
    private final AgentComponents components;
    private final ConfigClock timeSource = new ConfigClock();
    /**
     * Starts with no addresses and is only ever replaced by another PingTarget, so getPingTarget
     * never returns null.
     */
    private volatile PingTarget pingTarget = new PingTarget(null);

    /**
     * Private, so only start() builds an instance. Every collector is created here but none is
     * started yet; the ConfigManager is built last and receives this instance.
     */
    private AgentBootstrap(Context context, AgentConfig settings) {
        this.context = context;
        this.settings = settings;
        // The uploader comes from the shared holder, so all instances use the same worker and
        // Handler.
        this.uploader = AgentUploaderHolder.instance;
        this.deviceCollector = new DeviceInfoCollector(this);
        this.crashReporter = new CrashReporter(this);
        this.activityCollector = new ActivityCollector(this);
        this.interactCollector = new InteractCollector(this);
        this.fpsLagMonitor = new FpsLagMonitor(this);
        this.userDataReporter = new UserDataReporter(this);
        this.netCollector = new NetCollector();
        this.webviewCollector = new WebviewCollector();
        this.components = new AgentComponents(this);
        this.configManager = new ConfigManager(this);
    }

    /**
     * Called by WiseAPM.start once all start checks passed.
     */
    public static void start(Context context, AgentConfig settings) {
        // Host settings are loaded before the instance exists, ahead of everything launch() does.
        settings.loadHostSettings(context);
        AgentBootstrap bootstrap = new AgentBootstrap(context, settings);
        bootstrap.launch();
    }

    private void launch() {
        // Must run before anything calls getLastAppVersion, because it reads the stored previous
        // version and then overwrites it.
        rememberAppVersion(context);
        AppStaticUtils.onAppStarted(context);
        settings.loadConfiguration();
        // STARTED is set before Agent.setImpl and before the worker starts, so initialize() on the
        // worker passes its state check.
        state = AgentState.STARTED;
        Agent.setImpl(this);
        settings.setCpuMonitorEnabled(true);
        AppStateMonitor.getInstance().start(context);
        // After this, foreground and background changes post messages 4 and 2 to the worker
        // through components.
        AppStateMonitor.register(components);
        // The Handler exists only once the worker has started; message 0 then queues initialize()
        // on it.
        uploader.start(this);
        Handler handler = uploader.getHandler();
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
        // A failed hook registration is only logged, and the agent keeps running without it.
        try {
            Runtime.getRuntime().addShutdownHook(new ShutdownThread(this, "BRSDK-Shutdown"));
        } catch (Throwable t) {
            logger.warn("no shutdown hook: " + t);
        }
    }

    /**
     * The last app version is the one seen at the previous start.
     */
    private static void rememberAppVersion(Context context) {
        // Example: with "1.0" stored and "1.1" current, lastAppVersion becomes "1.0" and "1.1" is
        // stored. With no current version the stored value stays, so the next start sees the same
        // previous version again.
        SharedPreferences prefs = context.getSharedPreferences(VERSION_PREFS, Context.MODE_PRIVATE);
        lastAppVersion = prefs.getString("version", null);
        String current = getAppVersion();
        if (current != null) {
            // commit() writes synchronously, so the new version is on disk before launch
            // continues.
            prefs.edit().putString("version", current).commit();
        }
    }

    /**
     * Message 0 on the upload worker: resolve the hosts, start the monitors, ask for the config.
     */
    final void initialize() {
        // Does nothing if shutdown() ran before this message was handled, or if launch never set
        // STARTED.
        if (state != AgentState.STARTED) {
            return;
        }
        String configUrl = settings.getConfigUrl();
        if (configUrl != null && configUrl.length() > 0) {
            // The result of resolving the config host is not checked, unlike the TCP server below.
            settings.resolveAddresses(configUrl, 0, true);
        } else {
            logger.warn("no config url set");
        }
        String tcpServer = settings.getTcpIpServer();
        if (tcpServer != null && tcpServer.length() > 0
                && settings.resolveAddresses("http://" + tcpServer, 2, true) == 0) {
            pingTarget = new PingTarget(AgentConfig.getTcpIpAddresses());
        }
        startMonitor(deviceCollector);
        // Pinging starts only when settings allow it and pingTarget reports ready; with the
        // initial empty target it is skipped.
        if (settings.isTcpPingEnabled() && pingTarget.isReady()) {
            deviceCollector.startPing2(pingTarget.getAddresses());
        }
        // The device, activity and user-data collectors always start; the optional monitors follow
        // the settings in refresh().
        startMonitor(activityCollector);
        startMonitor(userDataReporter);
        refresh();
        // The native library is loaded after refresh(), by which point the crash reporter has
        // already been switched on or off.
        if (settings.isLoadSoEnabled() && settings.isNeedLoadSo()) {
            crashReporter.loadNativeLibrary();
        }
        // The config is requested only after every monitor is set up, and message 4 is queued
        // after the request.
        configManager.requestConfig();
        Handler handler = getHandler();
        if (handler != null) {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Starts or stops the optional monitors to match the current settings (after a config reply).
     */
    @Override
    public final void refresh() {
        // Calls after shutdown are ignored, so a late config reply cannot restart monitors.
        if (state != AgentState.STARTED) {
            return;
        }
        switchMonitor(crashReporter, settings.isCrashEnabled());
        switchMonitor(interactCollector, settings.isInteractEnabled());
        switchMonitor(fpsLagMonitor, settings.isFpsEnabled());
        // The WebView bridge has no enabled flag here, so start or stop is called on every
        // refresh.
        if (settings.isWebViewEnabled()) {
            WelvilioJavaScriptBridge.getInstance().start(webviewCollector);
        } else {
            WelvilioJavaScriptBridge.getInstance().stop();
        }
    }

    /**
     * Acts only when the wanted state differs from the monitor's enabled flag, so repeated
     * refreshes don't restart running monitors. Example: on=true with enabled=false starts the
     * monitor; on=true with enabled=true does nothing.
     */
    private void switchMonitor(BaseMonitor monitor, boolean on) {
        if (on && !monitor.isEnabled()) {
            startMonitor(monitor);
        } else if (!on && monitor.isEnabled()) {
            stopMonitor(monitor);
        }
    }

    private void startMonitor(BaseMonitor monitor) {
        try {
            // enabled takes start()'s return value, so a monitor that declines to start stays off
            // and the next refresh tries it again. If start() throws, enabled keeps its previous
            // value.
            monitor.enabled = monitor.start();
        } catch (Throwable t) {
            logger.error("start " + monitor.getClass().getSimpleName() + " failed", t);
        }
    }

    private void stopMonitor(BaseMonitor monitor) {
        try {
            monitor.stop();
        } catch (Throwable t) {
            logger.error("stop " + monitor.getClass().getSimpleName() + " failed", t);
        }
        // Cleared even when stop() throws, so switchMonitor treats the monitor as off afterwards.
        monitor.enabled = false;
    }

    /**
     * Stops every monitor and the worker; Agent falls back to the empty implementation.
     */
    final void shutdown() {
        // A repeated call returns here, so the teardown steps run only once.
        if (state == AgentState.STOPPED) {
            return;
        }
        // Set first so that initialize() and refresh() on the worker stop acting while teardown
        // runs.
        state = AgentState.STOPPED;
        settings.setCpuMonitorEnabled(false);
        AppStateMonitor.unregister(components);
        AppStateMonitor.getInstance().stop(context);
        // All six monitors are stopped regardless of their enabled flag, including the three that
        // initialize() starts unconditionally.
        stopMonitor(fpsLagMonitor);
        stopMonitor(interactCollector);
        stopMonitor(crashReporter);
        stopMonitor(deviceCollector);
        stopMonitor(activityCollector);
        stopMonitor(userDataReporter);
        NativeTcpPing.getInstance().stopPing();
        WelvilioJavaScriptBridge.getInstance().stop();
        uploader.stopWorker();
        // Agent is cleared last; until this point getDeviceInfo() still finds this instance.
        Agent.setImpl(null);
        logger.info("WiseAPM agent stopped");
    }

    final boolean isDisabled() {
        // True in CREATED as well, not only after shutdown.
        return state != AgentState.STARTED;
    }

    public final boolean isLaunchEnabled() {
        return state == AgentState.STARTED;
    }

    public final AgentState getState() {
        return state;
    }

    /**
     * Clears the crashed thread noted for the report just made, so the next report starts clean.
     */
    public final void finishCrashReport() {
        crashReporter.setThreadId(-1);
        crashReporter.setThreadName("");
    }

    /**
     * Activity names the hooks accept: not empty and not one of the agent's own classes.
     */
    public static boolean isValidName(String name) {
        // Example: "com.welvilio.activity.X" is rejected and "com.example.MainActivity" passes;
        // null and "" are rejected.
        return name != null && name.length() > 0 && !name.startsWith("com.welvilio.");
    }

    /**
     * The version set with WiseAPM.defineAppVersion, else the package's version name.
     */
    public static String getAppVersion() {
        // An empty defined version counts as unset.
        String version = AgentConfig.getInstance().getAppVersion();
        if (version != null && version.length() > 0) {
            return version;
        }
        // Uses the process context rather than an instance's, so this works as a static call.
        // Returns null when neither a defined version nor a context is available.
        Context context = ProcessUtils.getContext();
        return context == null ? null : AppStaticUtils.getVerName(context);
    }

    public static String getLastAppVersion() {
        return lastAppVersion;
    }

    /**
     * Device collector of the running agent, null when none runs.
     */
    public static DeviceInfoCollector getDeviceInfo() {
        // Returns null whenever the installed implementation is not an AgentBootstrap.
        AgentContext impl = Agent.getImpl();
        if (impl instanceof AgentBootstrap) {
            return ((AgentBootstrap) impl).deviceCollector;
        }
        return null;
    }

    @Override
    public final Context getContext() {
        return context;
    }

    @Override
    public final int getVersionCode() {
        return AppStaticUtils.getVersionCode(context);
    }

    @Override
    public final String getAppKey() {
        return settings.getToken();
    }

    @Override
    public final void stop() {
        // With a worker, stopping is queued as message 10 behind any pending work; without one,
        // shutdown() runs at once on the caller.
        Handler handler = getHandler();
        if (handler != null) {
            handler.sendEmptyMessage(10);
        } else {
            shutdown();
        }
    }

    /**
     * Sends collected data now. On the main thread the upload is handed to the worker and 0 is
     * returned; elsewhere the upload's result code is returned.
     */
    @Override
    public final int upload() {
        // The looper comparison detects the main thread, which then never waits for the upload.
        // Type 4 is the immediate upload.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            configManager.schedule(4);
            return 0;
        }
        // On any other thread the caller waits for the upload and receives its result code.
        return configManager.upload(4);
    }

    public final AgentConfig getAgentSettings() {
        return settings;
    }

    public final ConfigManager getConfigManager() {
        return configManager;
    }

    /**
     * getUploadManager, getController and getScheduler are other names for the same ConfigManager.
     */
    public final ConfigManager getUploadManager() {
        return configManager;
    }

    public final ConfigManager getController() {
        return configManager;
    }

    public final ConfigManager getScheduler() {
        return configManager;
    }

    public final ConfigExecutor getConfigService() {
        return configManager.getConfigExecutor();
    }

    public final UploadTransport getTrafficCollector() {
        return configManager.getTransport();
    }

    public final AgentComponents getComponents() {
        return components;
    }

    public final Handler getHandler() {
        return uploader.getHandler();
    }

    public final CrashReporter getCrashHandler() {
        return crashReporter;
    }

    /**
     * Returns the same object as getCrashHandler, typed as BaseMonitor.
     */
    public final BaseMonitor getMonitor() {
        return crashReporter;
    }

    public final ActivityCollector getActivityCollector() {
        return activityCollector;
    }

    public final InteractCollector getInteractTracker() {
        return interactCollector;
    }

    public final FpsLagMonitor getLagAnalyzer() {
        return fpsLagMonitor;
    }

    public final DeviceInfoCollector getDeviceCollector() {
        return deviceCollector;
    }

    /**
     * getDeviceState and getNetworkMonitor both return the device collector.
     */
    public final DeviceInfoCollector getDeviceState() {
        return deviceCollector;
    }

    public final DeviceInfoCollector getNetworkMonitor() {
        return deviceCollector;
    }

    public final UserDataReporter getUserDataCollector() {
        return userDataReporter;
    }

    public final NetCollector getNetCollector() {
        return netCollector;
    }

    public final WebviewCollector getWebviewCollector() {
        return webviewCollector;
    }

    /**
     * initialize() replaces this once the TCP server resolves, so read it again rather than
     * keeping an old reference.
     */
    public final PingTarget getPingTarget() {
        return pingTarget;
    }

    public final ConfigClock getTimeSource() {
        return timeSource;
    }
}
