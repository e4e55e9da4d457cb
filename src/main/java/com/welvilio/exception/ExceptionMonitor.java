/*
 * Installs itself as the process-wide default handler between start and stop. On an uncaught
 * exception it builds an ExceptionInfo, passes it to the reporter and then chains to the handler
 * captured at start.
 */
package com.welvilio.exception;

import com.welvilio.crash.CrashReporter;
import com.welvilio.log.LogManager;

/**
 * Default uncaught-exception handler of the process while started: the crash is reported, then
 * the handler that was there before (usually the one ending the process) gets it.
 */
public class ExceptionMonitor implements Thread.UncaughtExceptionHandler {
    private CrashReporter reporter;
    private Thread.UncaughtExceptionHandler previous;
    private volatile boolean started;

    public ExceptionMonitor() {
    }

    public final void setReporter(CrashReporter reporter) {
        this.reporter = reporter;
    }

    public final synchronized void start() {
        if (started) {
            return;
        }
        // Captured so the crash can be passed on and the handler restored by stop.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        started = true;
    }

    public final synchronized void stop() {
        if (!started) {
            return;
        }
        // Restored only while this is still installed, so a handler that someone installed later
        // is not replaced.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        started = false;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Reporting is wrapped so that its failures still let the previous handler run.
        try {
            if (reporter != null) {
                ExceptionInfo info = new ExceptionInfo(throwable);
                reporter.setThreadId(thread.getId());
                reporter.setThreadName(thread.getName());
                info.setPendingBean(reporter.buildExceptionLog(info));
                reporter.onCrash(info);
            }
        } catch (Throwable t) {
            LogManager.getLogger().error("crash report failed", t);
        }
        // Skipping itself prevents endless recursion. With no previous handler, the thread just
        // ends after reporting.
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
