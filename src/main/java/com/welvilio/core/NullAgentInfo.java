/*
 * An AgentContext that does nothing: getters return null or zero, refresh and stop have empty
 * bodies, and upload returns zero.
 */
package com.welvilio.core;

import android.content.Context;

/**
 * 空agent信息
 */
public final class NullAgentInfo implements AgentContext {
    @Override
    public final String getAppKey() {
        return null;
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final int getVersionCode() {
        return 0;
    }

    @Override
    public final Context getContext() {
        return null;
    }

    @Override
    public final void stop() {
    }

    @Override
    public final int upload() {
        return 0;
    }
}
