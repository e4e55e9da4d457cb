package com.welvilio.agent.android.util;

import android.os.Process;

/**
 * Looper thread at background priority, so agent work never competes with the UI thread.
 */
public class NamedServiceThread extends ServiceThread {
    public NamedServiceThread(String name) {
        super(name, Process.THREAD_PRIORITY_BACKGROUND);
    }
}
