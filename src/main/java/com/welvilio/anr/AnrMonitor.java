/*
 * A background thread checks whether the main looper runs a posted tick within the timeout. If
 * not, it captures the main thread's stack into an AnrInfo and hands it to the reporter. start and
 * stop swap the watchdog field, and the thread watches that field to know when to quit.
 */
package com.welvilio.anr;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.welvilio.agent.android.util.NamedThread;
import com.welvilio.core.AgentConfig;
import com.welvilio.crash.CrashReporter;
import com.welvilio.log.LogManager;

/**
 * Watchdog for the main thread, on when ANR reporting is enabled: it posts a tick to the main
 * looper every 5 s; a tick not run within 5 s is reported as an ANR, once per blockage.
 */
public class AnrMonitor {
    /**
     * Serves both as the wait after each tick and as the limit the tick must meet.
     */
    private static final long TIMEOUT_MS = 5000L;

    private CrashReporter reporter;
    /**
     * The loop runs while this field points at its own thread, so stop (setting it to null) ends
     * the old thread.
     */
    private volatile Thread watchdog;
    private volatile long tick;
    /**
     * Set on the main thread to the tick that just ran; the watchdog compares it with the tick it
     * posted.
     */
    private volatile long answered;

    public AnrMonitor() {
    }

    public final void setReporter(CrashReporter reporter) {
        this.reporter = reporter;
    }

    public final synchronized void start() {
        // Does nothing if a watchdog is already running or ANR reporting is disabled.
        if (watchdog != null || !AgentConfig.getInstance().isAnrEnabled()) {
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new NamedThread("BRSDK-AnrWatchdog") {
            @Override
            public void run() {
                boolean reported = false;
                while (watchdog == this) {
                    final long current = ++tick;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            answered = current;
                        }
                    });
                    try {
                        // An interrupt from stop ends the thread here.
                        Thread.sleep(TIMEOUT_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (answered != current) {
                        // Only the first missed tick of a blockage reports. Example: ticks 3 and 4
                        // miss, which gives one report; tick 5 is answered, which resets the flag.
                        if (!reported) {
                            reported = true;
                            report();
                        }
                    } else {
                        reported = false;
                    }
                }
            }
        };
        // A daemon thread does not keep the process alive.
        thread.setDaemon(true);
        // Set before start so the loop's check sees its own thread.
        watchdog = thread;
        thread.start();
    }

    public final synchronized void stop() {
        Thread thread = watchdog;
        watchdog = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void report() {
        // Read once, so a concurrent setReporter cannot change it partway through the report.
        CrashReporter current = reporter;
        if (current == null) {
            return;
        }
        try {
            Thread main = Looper.getMainLooper().getThread();
            // The stack is taken after the wait, so it shows where the main thread is when the
            // report is made.
            StackTraceElement[] stack = main.getStackTrace();
            StringBuilder trace = new StringBuilder();
            for (StackTraceElement frame : stack) {
                trace.append("at ").append(frame).append("\r\n");
            }
            AnrInfo info = new AnrInfo();
            info.anrType = "ANR";
            info.anrThread = main.getName();
            info.anrMessage = "main thread blocked for more than " + TIMEOUT_MS + " ms (at uptime "
                    + SystemClock.uptimeMillis() + ")";
            // Top frame of the stack, or "" when the stack is empty.
            info.anrPart = stack.length > 0 ? stack[0].toString() : "";
            info.causedBy = "Application Not Responding";
            info.anrTrace = trace.toString();
            current.setThreadId(main.getId());
            current.setThreadName(main.getName());
            info.setPendingBean(current.buildAnrLog(info));
            current.onCrash(info);
        } catch (Throwable t) {
            // Any failure is only logged, and the watchdog keeps running.
            LogManager.getLogger().error("ANR report failed", t);
        }
    }
}
