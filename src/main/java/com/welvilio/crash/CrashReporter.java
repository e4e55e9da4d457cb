/*
 * Turns exception, error and ANR captures into log beans and decides whether each crash is stored,
 * scheduled for upload or dropped. The constructor registers itself with three capture monitors,
 * which call back into the build methods and onCrash; start and stop drive only the exception and
 * ANR monitors. Every build method begins with buildBaseLog, which reads the threadId set
 * beforehand through setThreadId. Storage goes through the CrashStore singleton, and the upload is
 * deferred to a ReportTask run by a timer.
 */
package com.welvilio.crash;

import android.os.SystemClock;

import com.welvilio.activity.ActivityCollector;
import com.welvilio.activity.ActivityTracker;
import com.welvilio.agent.android.comm.data.ANRLogBean;
import com.welvilio.agent.android.comm.data.CrashLogBean;
import com.welvilio.agent.android.comm.data.OtherThreadBean;
import com.welvilio.agent.android.util.CountdownTimer;
import com.welvilio.agent.android.util.ProcessUtils;
import com.welvilio.agent.android.util.StringUtils;
import com.welvilio.anr.AnrInfo;
import com.welvilio.anr.AnrMonitor;
import com.welvilio.core.AgentBootstrap;
import com.welvilio.core.AgentConfig;
import com.welvilio.core.BaseMonitor;
import com.welvilio.error.ErrorInfo;
import com.welvilio.error.ErrorMonitor;
import com.welvilio.exception.ExceptionInfo;
import com.welvilio.exception.ExceptionMonitor;
import com.welvilio.log.LogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 收集 crash 数据工具类
 */
public final class CrashReporter extends BaseMonitor {
    // 发生异常的线程ID
    private long threadId = -1;
    
    // 发生异常的线程名称
    private String threadName = "";
    
    // 各种异常情况收集器
    private ErrorMonitor errorWatcher;
    private ExceptionMonitor exceptionWatcher;
    private AnrMonitor anrWatcher;

    public CrashReporter(AgentBootstrap bootstrap) {
        super(bootstrap);
        // The error monitor is a shared singleton, so registering here replaces whatever reporter
        // it held; the ANR and exception monitors are new per reporter.
        errorWatcher = ErrorMonitor.getInstance();
        errorWatcher.setReporter(this);
        
        anrWatcher = new AnrMonitor();
        anrWatcher.setReporter(this);
        
        exceptionWatcher = new ExceptionMonitor();
        exceptionWatcher.setReporter(this);
    }
    
    /**
     * 载入已存储的crash数据
     * @return 所有缓存的crash，没有时为null
     */
    public static List<CrashLogBean> loadSavedCrashes() {
        // Taking each record's pending bean clears it on that record; when nothing is stored the
        // method returns null rather than an empty list, so callers must check for null.
        List<CrashRecord> crashes = CrashStore.getInstance().loadSavedCrashes();
        List<CrashLogBean> result = null;
        if (crashes.size() > 0) {
            result = new ArrayList<CrashLogBean>();
            for (int i = 0; i < crashes.size(); i++) {
                result.add(crashes.get(i).takePendingBean());
            }
        }
        return result;
    }

    /**
     * Exception capture starts before ANR capture and stop reverses that order; the error monitor
     * is neither started nor stopped here.
     */
    @Override
    public final boolean start() {
        logger.debug("Crash started...");
        exceptionWatcher.start();
        anrWatcher.start();
        return true;
    }

    @Override
    public final boolean stop() {
        logger.debug("Crash stopped...");
        anrWatcher.stop();
        exceptionWatcher.stop();
        return true;
    }
    
    /**
     * 停止异常信息收集
     */
    public final void stopErrorCapture() {
        this.exceptionWatcher.stop();
    }
    
    /**
     * 停止 anr 收集
     */
    public final void stopAnrCapture() {
        this.anrWatcher.stop();
    }
    
    /**
     * 开启异常信息收集
     */
    public final void startErrorCapture() {
        this.exceptionWatcher.start();
    }
    
    /**
     * 加载native库
     */
    public final void loadNativeLibrary() {
        LogManager.getLogger().debug("native crash started...");
        try {
            // A load failure is logged and swallowed, so the caller carries on without the native
            // library.
            System.loadLibrary("317844B0CDB0A833");
        } catch (UnsatisfiedLinkError t) {
            AgentConfig.logger.debug("Exception occured while loading 833 library");
            LogManager.getLogger().error("Exception occured while loading 833 library", t);
        }
    }
    
    /**
     * 启动 ANR 收集器
     */
    public final void startAnrCapture() {
        this.anrWatcher.start();
    }
    
    /**
     * 删除所有缓存的crash数据
     */
    public final void deleteCrashes() {
        logger.warn("#del crash");
        CrashStore.getInstance().removeAllCrashes();
    }
    
    /**
     * 根据指定的CrashRecord创建新的CrashLog
     */
    private CrashLogBean buildBaseLog(CrashRecord record) {
        // Each build gets a new random id, independent of the record's crashId that CrashStore
        // uses as the storage key.
        CrashLogBean crashBean = new CrashLogBean();
        crashBean.mCrashTime = record.crashTime;
        crashBean.mCrashId = UUID.randomUUID().toString();
        crashBean.mAppVersion = AgentBootstrap.getAppVersion();
        crashBean.mSdkVersion = "3.8.7.2";
        crashBean.mLastAppVersion = AgentBootstrap.getLastAppVersion();
        crashBean.mAccessMode = this.environment.getDeviceInfo().getNetAccessMode();
        
        // 设备信息
        crashBean.mDeviceStateInfo = this.environment.getDeviceInfo().getDeviceStateInfo();
        
        // The activity trail is cut from the record's sessionStart, which the CrashRecord
        // constructor sets to the agent's elapsed time at construction.
        crashBean.mCrashTrail = ActivityCollector.buildActivityHistory(record.sessionStart);
        
        // 系统Log信息
        if (true == AgentConfig.getInstance().isSystemLogcatEnabled()) {
            crashBean.mLogcatInfo = StringUtils.getLogcat(1000);
        }
        
        // Other threads' stacks are only gathered under this flag; each live thread except the
        // crashing one becomes an OtherThreadBean with its id, name and frames.
        if (true == AgentConfig.getInstance().isLowMemoryEnabled()) {
            List<OtherThreadBean> otherThreads = new ArrayList<OtherThreadBean>();
            StringBuilder dump = new StringBuilder();
            
            Map<Thread, StackTraceElement[]> stackMap = Thread.getAllStackTraces();
            for (Map.Entry<Thread, StackTraceElement[]> entry : stackMap.entrySet()) {
                OtherThreadBean threadInfo = new OtherThreadBean();
                
                Thread thread = entry.getKey();
                // 跳过发生异常的线程
                if (this.threadId == thread.getId()) {
                    continue;
                }
                
                // 每次循坏时都要清除
                dump.setLength(0);
                
                StackTraceElement[] stack = entry.getValue();
                // A thread reporting no frames gets a single placeholder line, so its dump is
                // never empty.
                if (stack.length == 0) {
                    dump.append("at dalvik.system.NativeStart.run(Native Method)");
                } else {
                    for (StackTraceElement frame : stack) {
                        // Each frame becomes one CRLF-terminated line, e.g. two frames give two
                        // lines each starting with "at ".
                        dump.append("at " + frame.toString() + "\r\n");
                    }
                }
                
                threadInfo.mThreadId = thread.getId();
                threadInfo.mThreadName = thread.getName();
                threadInfo.mThreadDump = dump.toString();
                otherThreads.add(threadInfo);
            }
            
            crashBean.mOtherThreadsInfo = otherThreads;
        }
        
        return crashBean;
    }
    
    /**
     * 从AnrInfo创建AnrLog
     */
    public final CrashLogBean buildAnrLog(AnrInfo anrInfo) {
        // AnrInfo is passed as a CrashRecord, so its crashTime and sessionStart feed the base log;
        // the ANR fields go into a nested ANRLogBean and the error fields stay unset.
        CrashLogBean anrBean = this.buildBaseLog(anrInfo);
        
        ANRLogBean anrLog = new ANRLogBean();
        anrLog.mAnrMessage = anrInfo.anrMessage;
        anrLog.mAnrThread = anrInfo.anrThread;
        anrLog.mAnrType = anrInfo.anrType;
        anrLog.mCausedBy = anrInfo.causedBy;
        anrLog.mAnrPart = anrInfo.anrPart;
        anrLog.mAnrTrace = anrInfo.anrTrace;
        
        anrBean.mAnrLog = anrLog;
        
        return anrBean;
    }

    /**
     * 从ExceptionInfo创建CrashLog
     */
    public final CrashLogBean buildExceptionLog(ExceptionInfo exceptionInfo) {
        // buildBaseLog reads device info from environment, so without it this returns null and
        // callers must handle that.
        if (null == this.environment) {
            LogManager.getLogger().error("Error record crash");
            return null;
        }
        
        CrashLogBean crashBean = this.buildBaseLog(exceptionInfo);
        crashBean.mCausedBy = exceptionInfo.causedBy;
        crashBean.mErrorName = exceptionInfo.errorName;
        crashBean.mErrorDump = exceptionInfo.errorDump;
        // If the setters were never called these stay -1 and the empty string.
        crashBean.mThreadId = this.threadId;
        crashBean.mThreadName = this.threadName;
        
        return crashBean;
    }
    
    /**
     * 从ErrorInfo创建CrashLog
     */
    public final CrashLogBean buildErrorLog(ErrorInfo errorInfo) {
        CrashLogBean crashBean = buildBaseLog(errorInfo);
        crashBean.mCausedBy = errorInfo.causedBy;
        crashBean.mErrorName = errorInfo.errorName;
        crashBean.mErrorDump = errorInfo.errorDump;
        
        // 崩溃堆栈涉及SDK的native库时，记录保护标记和当前应用版本
        boolean isNativeCrash = false;
        // The second marker is the same name loadNativeLibrary passes to System.loadLibrary; both
        // branches test the same dump text, and a null dump makes contains throw
        // NullPointerException.
        if (crashBean.mErrorDump.contains("317844B0CDB0A832")) {
            isNativeCrash = true;
        } else if (errorInfo.errorDump.contains("317844B0CDB0A833")) {
            isNativeCrash = true;
        }
        
        if (true == isNativeCrash) {
            // Only with safe guard enabled are the flag and the current app version written, each
            // to its own preference file.
            if (AgentConfig.getInstance().isSafeGuardEnabled()) {
                ActivityTracker.putSharedPreferencesBoolean(ProcessUtils.getContext(), "CrashSafeGuard", "safeGuard", true);
                ActivityTracker.putSharedPreferencesString(ProcessUtils.getContext(), "AppVersion", "version", AgentBootstrap.getAppVersion());
            }
        }
        
        return crashBean;
    }
    
    /**
     * 处理 crash 信息
     */
    public final void onCrash(CrashRecord record) {
        // Without an environment nothing is saved and finishCrashReport is not called.
        if (null == this.environment) {
            logger.warn("Agent impl null!!!!!!!!!");
            return;
        }
        
        // With this switch off the crash is only stored, for loadSavedCrashes to return later;
        // this return also skips finishCrashReport.
        if (false == AgentConfig.getInstance().isCpuMonitorEnabled()) {
            logger.warn("Crash occurred too early to BRSDK had not launched completely.");
            
            if (CrashStore.getInstance().saveCrash(record)) {
                logger.warn("Saved successed! BRAgent exit!");
            } else {
                logger.warn("None crash saved! BRAgent exit!");
            }
            
            return;
        }
        
        // When the uploader is not ready the crash is dropped without being stored.
        if (!this.environment.getUploadManager().getUploader().isReady()) {
            logger.debug("Discard crash! BRAgent exit!");
            environment.finishCrashReport();
            return;
        }

        boolean result = false;
        
        try {
            // Returning here skips finishCrashReport, since the try has no finally.
            if (false == AgentConfig.getInstance().isCrashEnabled()) {
                logger.warn("A crash has been detected but no need to report crash from configuration! Just for printing ...");
                return;
            }
            
            // saveCrash returns false when the record has no bean, when an equal crash was saved
            // within five minutes, or when writing fails.
            result = CrashStore.getInstance().saveCrash(record);
            
            // A crash that was saved but cannot be uploaded now stays in the store, where
            // loadSavedCrashes can return it later.
            if (!result 
                    || !this.environment.getUploadManager().isUploadEnabled() 
                    || !this.environment.getDeviceInfo().hasNetwork()) {
                logger.warn("No need upload or no network access but need save.");
                
                if (result) {
                    logger.warn("Save successed! BRAgent exit!");
                } else {
                    logger.warn("None crash saved! BRAgent exit!");
                }
                
                environment.finishCrashReport();
                return;
            }
            
            // The timing below covers only starting the timer, not the upload, which runs later on
            // the timer.
            long starttime = SystemClock.uptimeMillis();
            logger.warn("Save successed! reporting ...");
            
            // 延迟2秒后上传
            new CountdownTimer(2000, new ReportTask(this)).start();
            
            // This runs right away, before the ReportTask fires; the upload flush happens only
            // when the 2000 ms timer ends.
            environment.finishCrashReport();
            logger.debug("crash collection took " + ((SystemClock.uptimeMillis() - starttime)) + "ms");
        } catch (Throwable e) {
            logger.error("Error encountered while preparing crash for Nimbus! BRAgent exit!", e);
            environment.finishCrashReport();
        }
    }

    /**
     * Must be set before buildBaseLog or buildExceptionLog runs to affect the thread skip and the
     * logged thread fields.
     */
    public final void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public final void setThreadName(String threadName) {
        this.threadName = threadName;
    }
}
