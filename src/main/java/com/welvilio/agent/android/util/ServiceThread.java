package com.welvilio.agent.android.util;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * Looper thread used by the agent's handlers.
 */
public class ServiceThread extends HandlerThread {
    public ServiceThread(String name) {
        super(name);
    }

    protected ServiceThread(String name, int priority) {
        super(name, priority);
    }

    /**
     * Blocks until the looper exists; null when the thread was never started.
     */
    public final Looper getThreadLooper() {
        return getLooper();
    }

    public final Looper obtainLooper() {
        return getLooper();
    }

    public final boolean quitLooper() {
        return quit();
    }
}
