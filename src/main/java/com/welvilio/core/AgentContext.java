/*
 * Declares the agent's context, version, app key, refresh, stop and upload operations.
 */
package com.welvilio.core;

import android.content.Context;

public interface AgentContext {
    void refresh();

    Context getContext();

    int getVersionCode();

    String getAppKey();

    void stop();

    int upload();
}
