package com.welvilio.agent.android.util;

/**
 * Runs a callback on its own thread: start() after the delay, execute() at once while the caller
 * waits at most the delay for it to finish.
 */
public class CountdownTimer {
    private final int delayMs;
    private final Callback2 callback;

    public CountdownTimer(int delayMs, Callback2 callback) {
        this.delayMs = delayMs;
        this.callback = callback;
    }

    public final void start() {
        Thread thread = new NamedThread("BRSDK-CountdownTimer") {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMs);
                    callback.call();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    public final void execute() {
        Thread thread = new NamedThread("BRSDK-CountdownTimer") {
            @Override
            public void run() {
                try {
                    callback.call();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        try {
            thread.join(delayMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
