/*
 * Exposes a singleton whose chained setters fill the shared AgentConfig before `start` decides
 * whether to launch the agent. The static helpers (`stopSDK`, `upload`, `getDeviceId`,
 * `getSdkVersion`, `setHttpDNSResult`) forward to Agent, AgentBootstrap or AgentConfig and return
 * defaults when nothing is available. `start` holds the AgentConfig lock throughout. It reads
 * optional overrides from an external properties file and sets up logging. It then runs a series
 * of gates (OS level, rewriter annotation, already running, process, reporting switches, config
 * check, launch rate, CPU ABI), and only if every gate passes does it call AgentBootstrap.start.
 */
package com.welvilio.agent.android;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.welvilio.agent.android.instrumentation.ClassRewriter;
import com.welvilio.agent.android.util.ProcessUtils;
import com.welvilio.agent.android.util.StringUtils;
import com.welvilio.config.ConfigManager;
import com.welvilio.core.AgentBootstrap;
import com.welvilio.core.AgentConfig;
import com.welvilio.core.AgentContext;
import com.welvilio.device.DeviceInfoCollector;
import com.welvilio.log.ConsoleLogger;
import com.welvilio.log.FileLogger;
import com.welvilio.log.LogManager;
import com.welvilio.log.Logger;
import com.welvilio.activity.ActivityTracker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * wise sdk 对外接口
 **/
public class WiseAPM {

    /**
     * Class-wide logger; inside `start` a local variable of the same name can replace it in one
     * block, but the `setLevel` call after that block still reaches this field.
     */
    private static final Logger logger = LogManager.getLogger();

    /**
     * Taken from AgentConfig.getInstance() in the constructor, so every setter here writes the
     * process-wide config rather than a private copy.
     */
    private AgentConfig agentConfig;
    /**
     * Set only by `start`; until then `getApplicationContext` returns null.
     */
    private Context appContext;
    /**
     * Chooses between a FileLogger and a ConsoleLogger in `start`; `withApplicationToken` always
     * sets it to true.
     */
    private boolean fileLogEnabled;
    private int logLevel;

    /**
     * Private so that the holder below is the only creator; the holder class loads on first use,
     * which makes creation lazy and thread-safe.
     */
    private WiseAPM() {
        agentConfig = AgentConfig.getInstance();
    }

    private static class WiseAPMHolder {
        private static final WiseAPM instance = new WiseAPM();
    }

    /**
     * Entry point of the builder chain: it stores the token and forces file logging at VERBOSE
     * level, so calling it again on the same singleton resets those two fields.
     */
    public static WiseAPM withApplicationToken(String token) {
        WiseAPM apm = WiseAPMHolder.instance;
        apm.fileLogEnabled = true;
        apm.logLevel = Logger.VERBOSE;
        apm.agentConfig.setToken(token);
        return WiseAPMHolder.instance;
    }

    /**
     * 升级版本标识
     */
    public WiseAPM defineAppVersion(String version) {
        agentConfig.setAppVersion(version);
        return this;
    }

    public WiseAPM traceProcessList(List<String> urls) {
        agentConfig.addExtraUrls(urls);
        return this;
    }

    /**
     * @param enabled 是否支持tcp ping
     * @param count   ping的次数
     */
    public WiseAPM withTCPPing(boolean enabled, int count) {
        agentConfig.setTcpPingConfig(enabled, count);
        return this;
    }

    public WiseAPM withChannelId(String channelId) {
        agentConfig.setChannelId(channelId);
        return this;
    }

    public WiseAPM withConfigUrl(String configUrl) {
        agentConfig.setConfigUrl(configUrl);
        return this;
    }

    public WiseAPM setCrashSavePath(String dir) {
        agentConfig.setCrashLogPath(dir);
        return this;
    }

    public WiseAPM setRymVersion(String rym) {
        agentConfig.setRymVersion(rym);
        return this;
    }

    public static void stopSDK() {
        // Returns quietly when no agent implementation has been installed, for example when
        // `start` stopped at one of its gates.
        if (WiseAPMHolder.instance.agentConfig == null || Agent.isNullAgentImpl()) {
            return;
        }

        AgentContext impl = Agent.getImpl();
        if (impl != null) {
            impl.stop();
        }
    }

    public static Context getApplicationContext() {
        return WiseAPMHolder.instance.appContext;
    }

    /**
     * Returns 0 when no agent implementation exists; otherwise returns whatever the
     * implementation's upload reports.
     */
    public static int upload() {
        AgentContext impl = Agent.getImpl();
        if (impl != null) {
            return impl.upload();
        }

        return 0;
    }

    public static String getDeviceId() {
        // Returns an empty string, not null, until AgentBootstrap has a device collector.
        DeviceInfoCollector deviceInfoCollector = AgentBootstrap.getDeviceInfo();
        if (deviceInfoCollector != null) {
            return deviceInfoCollector.getDeviceIdentifier();
        } else {
            return "";
        }
    }

    public static String getSdkVersion() {
        return Agent.getAgentVersion();
    }

    public static void setHttpDNSResult(Map<String, List<String>> pMap) {
        // A null or empty map is ignored, so earlier custom parameters are kept instead of being
        // cleared.
        if (pMap != null && pMap.size() > 0) {
            AgentConfig.getInstance().setCustomParams(pMap);
        }
    }

    public void start(Context application) {

        // Uptime at entry, used only by the final debug line to report how long startup took.
        long stime = SystemClock.uptimeMillis();
        // Every path below, including the early returns, passes through the finally block that
        // releases this lock.
        AgentConfig.acquireLock();

        try {
            appContext = application;
            // Normalises a plain Context to its application context, so the activity or service
            // passed in is not held.
            if (!(application instanceof Application)) {
                appContext = application.getApplicationContext();
            }

            Context context = appContext;
            // Both storage permissions are required before the external directory is touched;
            // without them no file logging, no overrides and no backup path are configured.
            if (StringUtils.hasPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE")
                    && StringUtils.hasPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String dirPath = StringUtils.getExternalStoragePath();
                if (dirPath != null) {
                    // With a storage root such as /sdcard, files go under /sdcard/wiseapm/sdk.
                    dirPath = dirPath + "/wiseapm/sdk";

                    // 检查目录
                    File dir = new File(dirPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    File f = new File(dirPath + File.separator + "SDKConfig.properties");
                    if(f.exists()){
                        InputStream bis = null;
                        try {
                            bis = new BufferedInputStream(new FileInputStream(f));
                            Properties prop = new Properties();
                            prop.load(bis);

                            if(this.agentConfig != null){
                                // Each key falls back to the current value, so a properties file
                                // that lacks a key leaves that setting as it is; any exception
                                // during load is swallowed and startup carries on.
                                AgentConfig.getInstance().setCacheEnabled(StringUtils.getBooleanProperty(prop, "peking_debug", AgentConfig.getInstance().cacheEnabled.get()));

                                AgentConfig.getInstance().setSendEnabled(StringUtils.getBooleanProperty(prop, "common_info", AgentConfig.getInstance().sendEnabled.get()));

                                AgentConfig.getInstance().setSessionFlag(StringUtils.getBooleanProperty(prop, "save_netResult", AgentConfig.getInstance().sessionFlag.get()));

                                AgentConfig.getInstance().setTraceEnabled(StringUtils.getBooleanProperty(prop, "request_response", AgentConfig.getInstance().traceEnabled.get()));

                                agentConfig.setLogEnabled(StringUtils.getBooleanProperty(prop, "logcat_debug", agentConfig.isLogEnabled()));

                                // A null current value is passed as the empty string to serve as
                                // the fallback default.
                                String configUrl =  agentConfig.getConfigUrl() == null ? "" : agentConfig.getConfigUrl();
                                agentConfig.setConfigUrl(StringUtils.getStringProperty(prop, "config_url", configUrl));

                                String token =  agentConfig.getToken() == null ? "" : agentConfig.getToken();
                                agentConfig.setToken(StringUtils.getStringProperty(prop, "token", token));

                                agentConfig.setNeedLoadSo(StringUtils.getBooleanProperty(prop, "load_so", agentConfig.isNeedLoadSo()));
                            }
                        }catch(Exception e){
                        } finally {
                            if (bis != null) {
                                try {
                                    bis.close();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }

                // One timestamp is shared by the log file and the backup file, so a run's files
                // pair up, e.g. com.app_1700000000000_log.log and
                // com.app_1700000000000_NetResultBackup.
                long timestampMs = System.currentTimeMillis();
                if (dirPath != null) {

                    // 参数打印
                    if (AgentConfig.getInstance().cacheEnabled.get()) {
                        Logger logger;
                        if (fileLogEnabled) {
                            logger = new FileLogger(dirPath + File.separator + context.getPackageName()
                                    + "_" + timestampMs + "_log.log");
                        } else {
                            logger = new ConsoleLogger();
                        }
                        LogManager.setLogger(logger);
                    }

                    // The backup file path is stored through setUserId and is kept only while the
                    // session flag is on.
                    if (AgentConfig.getInstance().sessionFlag.get()) {
                        String fileName = dirPath + File.separator + context.getPackageName() + "_" + timestampMs + "_NetResultBackup";
                        agentConfig.setUserId(fileName);
                    }
                }
                // Applies the level chosen by `withApplicationToken` to the class-wide logger;
                // this runs only when the storage permissions are granted.
                logger.setLevel(logLevel);
            } else {
                AgentConfig.logger.info("Not granted external storage permission.");
            }

            AgentConfig.logger.debug(agentConfig.toString());

            boolean running = false;
            int sdkVersion = Build.VERSION.SDK_INT;
            // Only API levels below Android 11 (R, 30) start the agent; on newer devices `start`
            // returns right after logging.
            if (sdkVersion < Build.VERSION_CODES.R) {
                running = true;
            }

            if (!running) {
                AgentConfig.logger.debug("not support android version " + sdkVersion);
            }

            if (!running) {
                return;
            }

            // The agent class must carry the rewriter annotation with a version other than "Null";
            // otherwise the app code is treated as not instrumented, and a message is shown before
            // exit.
            if (Agent.class.isAnnotationPresent(ClassRewriter.class)) {
                ClassRewriter rewriter = Agent.class.getAnnotation(ClassRewriter.class);
                String tempVersion = rewriter.version();
                if (!"Null".equals(tempVersion)) {
                    logger.debug("Rewriter interact " + rewriter.interact() + " crash " + rewriter.crash() + " webview " + rewriter.webview());
                    Agent.CLASSREWRITER_VERSION = tempVersion;
                    running = true;
                } else {
                    AgentConfig.logger.error("Not detect WiseAPM rewriter version! WiseAPM agent exit!");
                    StringUtils.showMessage("SDK启动失败\nAPP嵌码失败，退出");
                    running = false;
                }
            } else {
                AgentConfig.logger.error("Not detect WiseAPM code! WiseAPM agent exit!");
                StringUtils.showMessage("SDK启动失败\nAPP嵌码失败，退出");
                running = false;
            }

            if (!running) {
                return;
            }

            running = false;

            // 单例限制 已经初始化则提示
            if (agentConfig.isCpuMonitorEnabled()) {
                logger.debug("WiseAPM is already running");
                AgentConfig.logger.debug("WiseAPM is already running");
                running = true;
            }

            if (running) {

                return;
            }

            running = true;
            String processName = ProcessUtils.getCurrentProcessName();
            List<String> extraUrlList = agentConfig.getExtraUrls();
            String packageName = application.getPackageName();
            if (!TextUtils.isEmpty(processName)) {
                AgentConfig.logger.warn("currentProcess：" + processName);
                if (logger != null) {
                    logger.warn("***************currentProcess：" + processName + " ***************");
                }
            }

            // 判断是否是在单进程中进行初始化
            if (extraUrlList != null && !TextUtils.isEmpty(processName)) {
                if (extraUrlList.contains(processName)) {
                    running = true;
                } else {
                    AgentConfig.logger.error("Invalid " + processName + " process! Acme agent exit!");
                    running = false;
                }
            } else if (!TextUtils.isEmpty(processName) && !packageName.equals(processName)) {
                AgentConfig.logger.error("Only start main process! Acme agent exit!");
                running = false;
            }

            if (!running) {
                return;
            }

            // When both network and intercept reporting are disabled, nothing would be reported,
            // so startup stops.
            if (!agentConfig.isNetEnabled() && !agentConfig.isInterceptEnabled()) {
                logger.debug("No need to report performance and action, WiseAPMSDK exit!");
                AgentConfig.logger.debug("No need to report performance and action, WiseAPMSDK exit!");
                StringUtils.showMessage("SDK启动失败\n用户设置为不需要上传行为和性能数据");
                running = false;
            }

            if (!running) {
                return;
            }

            // When ConfigManager rejects the stored config, startup stops and a message is shown
            // to the user.
            if (!ConfigManager.checkConfig(application)) {
                logger.debug("WiseAPM not need config,stop");
                AgentConfig.logger.debug("WiseAPM not need config,exit");
                StringUtils.showMessage("SDK启动失败\n因为目前在config减压的时间内,如果需要还原，请清除app缓存，或者卸载重装");
                running = false;
            }
            if (!running) {
                return;
            }
            // sdk需要在一定时间内按配置的随机概率启动
            int rate = ActivityTracker.getSharedPreferencesInt(application, "configuration", "rateOfLaunch");
            long startTime = ActivityTracker.getSharedPreferencesLong(application, "configuration", "startTime");
            int time = ActivityTracker.getSharedPreferencesInt(application, "configuration", "rateOfLaunchValidTime");
            running = true;
            // The rate applies only inside its window of `time` minutes after the stored
            // startTime, e.g. 60 minutes gives 3,600,000 ms. A rate of 0 skips the draw.
            if (rate != 0 && (System.currentTimeMillis() - startTime <= time * 60 * 1000L)) {
                // The draw gives 1 to 100; with rate 30, draws of 31 to 100 stop startup, so about
                // 30 percent of launches proceed.
                if (new Random().nextInt(100) + 1 > rate) {
                    AgentConfig.logger
                            .warn("Invalid random value, don't launch WiseAPMAgent, rate = " + rate);
                    // 随机概率不符合关闭sdk
                    StringUtils.showMessage("SDK启动失败\n随机概率不开启sdk");
                    running = false;
                }
            }
            if (!running) {
                return;
            }
            // 添加cpu判断
            String CPU_ABI = Build.CPU_ABI;
            AgentConfig.logger.info("WiseAPM check cpu : " + CPU_ABI);
            running = true;
            if (CPU_ABI != null && CPU_ABI.length() > 0) {
                // The decision rests on the system property rather than Build.CPU_ABI: x86 or mips
                // devices also have native library loading turned off. An empty Build.CPU_ABI
                // stops startup as well.
                String defaultCPU_ABI = StringUtils.getSystemProperty("ro.product.cpu.abi", "");
                if (defaultCPU_ABI != null && (defaultCPU_ABI.contains("x86") || defaultCPU_ABI.contains("mips"))) {
                    AgentConfig.logger.error("not support devices cpu abi:" + defaultCPU_ABI);
                    AgentConfig.getInstance().setNeedLoadSo(false);
                    running = false;
                }
            } else {
                AgentConfig.logger.debug("cpu abi is empty ");
                running = false;
            }

            if (running) {
                // Reached only when every gate has passed; the log line reports the elapsed
                // startup time and the app uptime.
                AgentBootstrap.start(appContext, agentConfig);
                AgentConfig.logger.debug("WiseAPMAgent enable " + (SystemClock.uptimeMillis() - stime) + " appStartedTimeMs:" + AgentConfig.getAppUptimeMs());
            }
        } catch (Throwable e) {
            // Any throwable clears the running marker so a later `start` can try again, and marks
            // data as ready before logging and showing the failure message.
            agentConfig.setCpuMonitorEnabled(false);
            agentConfig.setDataReady(true);
            logger.exception("Error occurred while starting the WiseAPMAgent!", e);
            AgentConfig.logger.error("WiseAPMAgent disable ");
            StringUtils.showMessage("SDK启动失败\nso加载失败");
            e.printStackTrace();
        } finally {
            try {
                // Errors from releasing the lock are swallowed so they can't escape `start`.
                AgentConfig.releaseLock();
            } catch (Throwable e) {
            }
        }
    }

}
