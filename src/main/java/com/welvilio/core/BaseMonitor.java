/*
 * Base for monitors: keeps the bootstrap it is given, a logger from LogManager, and an enabled
 * flag that the default start sets and stop clears, both returning true.
 */
package com.welvilio.core;

import com.welvilio.log.LogManager;
import com.welvilio.log.Logger;

public abstract class BaseMonitor {
    public boolean enabled;
    public Logger logger = null;
    public AgentBootstrap environment;

    public BaseMonitor(AgentBootstrap agentBootstrap) {
        environment = agentBootstrap;
        logger = LogManager.getLogger();
    }

    /**
     * Monitors without own work to start only count as enabled.
     */
    public boolean start() {
        enabled = true;
        return true;
    }

    public boolean stop() {
        enabled = false;
        return true;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
