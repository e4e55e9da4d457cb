package com.welvilio.core;

import android.os.Handler;

import com.welvilio.lifecycle.AppStateListener;
import com.welvilio.lifecycle.AppStateMonitor;

/**
 * Joins the lifecycle to the agent: an app going to the background triggers the background upload
 * (message 2), coming back checks the config again (message 4), and every paused activity leaves
 * its data in the upload queue.
 */
public final class AgentComponents implements AppStateListener {
    private final AgentBootstrap core;

    AgentComponents(AgentBootstrap core) {
        this.core = core;
    }

    /**
     * The crash reporter; while it is enabled a crash check runs when the last activity ends.
     */
    public final BaseMonitor getAppMonitor() {
        return core.getCrashHandler();
    }

    public final AppStateMonitor getLifecycleMonitor() {
        return AppStateMonitor.getInstance();
    }

    /**
     * Queues the data of the activity that was just left for the next upload.
     */
    public final void onActivityPaused() {
        core.getConfigManager().getDataManager().addNewUploadData(false, true);
    }

    @Override
    public final void onAppForegrounded() {
        Handler handler = core.getHandler();
        if (handler != null) {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public final void onAppBackgrounded() {
        Handler handler = core.getHandler();
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
    }
}
