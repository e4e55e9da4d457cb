package com.welvilio.config;

import android.content.Context;
import android.os.Handler;

import com.welvilio.agent.android.comm.upload.UploadExecutor;
import com.welvilio.core.AgentBootstrap;
import com.welvilio.core.AgentConfig;
import com.welvilio.e.ConfigExecutor;
import com.welvilio.e.ConfigSession;
import com.welvilio.e.UploadTransport;

/**
 * Ties the config request (ConfigExecutor) to the collected data (UploadExecutor) and decides
 * when uploads may run. The config reply can also pause config requests for a while ("configPause"
 * minutes); during the pause the agent does not start.
 */
public final class ConfigManager {
    private static final String PREFS = "configuration";
    private static final String KEY_PAUSE_UNTIL = "configPauseUntil";

    private final AgentBootstrap core;
    private final ConfigExecutor configExecutor;
    private final UploadExecutor uploadExecutor;

    public ConfigManager(AgentBootstrap core) {
        this.core = core;
        this.configExecutor = new ConfigExecutor(core);
        this.uploadExecutor = new UploadExecutor(core, configExecutor);
    }

    /**
     * False while a pause the server asked for is running.
     */
    public static boolean checkConfig(Context context) {
        if (context == null) {
            return true;
        }
        long until = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_PAUSE_UNTIL, 0L);
        return System.currentTimeMillis() >= until;
    }

    /**
     * Whether the config may be requested again (coming back to the foreground).
     */
    public static boolean needSendConfig(Context context) {
        return checkConfig(context);
    }

    /**
     * Stores the pause of config requests; 0 or less clears it.
     */
    public static void setConfigPause(Context context, long minutes) {
        if (context == null) {
            return;
        }
        long until = minutes > 0 ? System.currentTimeMillis() + minutes * 60000L : 0L;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_PAUSE_UNTIL, until).commit();
    }

    public final UploadExecutor getDataManager() {
        return uploadExecutor;
    }

    public final UploadExecutor getUploader() {
        return uploadExecutor;
    }

    public final ConfigExecutor getConfigExecutor() {
        return configExecutor;
    }

    public final UploadTransport getTransport() {
        return configExecutor.getTransport();
    }

    /**
     * The server's answer; its enabled flag says whether custom events are wanted too.
     */
    public final ConfigSession getOptions() {
        return configExecutor.getSession();
    }

    /**
     * 0 after a config reply, negative before one or after a failed request.
     */
    public final int getState() {
        return configExecutor.getSession().getState();
    }

    public final long getUploadInterval() {
        return configExecutor.getSession().getUploadIntervalMs();
    }

    public final boolean isEnabled() {
        return configExecutor.isEnabled();
    }

    public final boolean isUploadEnabled() {
        return AgentConfig.getInstance().isUploadEnabled();
    }

    /**
     * Runs one upload now on the calling thread. Types: 1 exit, 2 background, 3 timer,
     * 4 immediate, 5 crash.
     */
    public final int upload(int type) {
        return uploadExecutor.uploadByType(type);
    }

    /**
     * Runs the upload on the agent's worker thread.
     */
    public final void schedule(final int type) {
        Handler handler = core.getHandler();
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                upload(type);
            }
        });
    }

    public final void requestConfig() {
        configExecutor.requestAsync();
    }

    /**
     * An exit upload is worth trying only with a config that allows uploads.
     */
    public final boolean canUploadOnExit() {
        return configExecutor.hasConfig() && configExecutor.isEnabled() && isUploadEnabled();
    }

    /**
     * After the exit upload the periodic upload timer is stopped.
     */
    public final void uploadOnExit() {
        Handler handler = core.getHandler();
        if (handler != null) {
            handler.removeMessages(3);
        }
    }
}
