/*
 * Singleton that turns a native crash callback into an ErrorInfo and hands it to the CrashReporter
 * set through setReporter. Until a reporter is set, reports are dropped.
 */
package com.welvilio.error;

import com.welvilio.crash.CrashReporter;
import com.welvilio.log.LogManager;

/**
 * Receives native crashes (through NativeCrashJniUtil) and reports them like Java crashes. The
 * dump is the Java stack of the thread the native code called back on.
 */
public final class ErrorMonitor {
    private static final ErrorMonitor instance = new ErrorMonitor();
    private CrashReporter reporter;

    private ErrorMonitor() {
    }

    public static ErrorMonitor getInstance() {
        return instance;
    }

    public final void setReporter(CrashReporter reporter) {
        this.reporter = reporter;
    }

    public final void reportNativeCrash(String ndkType) {
        // Read once into a local, so a concurrent setReporter cannot swap the reporter in the
        // middle of a report.
        CrashReporter current = reporter;
        if (current == null) {
            return;
        }
        try {
            Thread thread = Thread.currentThread();
            ErrorInfo info = new ErrorInfo();
            info.errorName = "native crash " + ndkType;
            info.causedBy = ndkType;
            StringBuilder dump = new StringBuilder(ndkType).append("\r\n");
            // The frames come from the calling thread, including this method's own.
            for (StackTraceElement frame : thread.getStackTrace()) {
                dump.append("at ").append(frame).append("\r\n");
            }
            info.errorDump = dump.toString();
            // Thread id and name are set on the reporter before the log is built and onCrash runs.
            current.setThreadId(thread.getId());
            current.setThreadName(thread.getName());
            info.setPendingBean(current.buildErrorLog(info));
            current.onCrash(info);
        } catch (Throwable t) {
            LogManager.getLogger().error("native crash report failed", t);
        }
    }
}
