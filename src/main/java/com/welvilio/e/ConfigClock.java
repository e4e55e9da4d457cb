package com.welvilio.e;

import com.welvilio.core.AgentConfig;

/**
 * Wall-clock time (ms) of the agent's base uptime, corrected by the server time of the last config
 * reply. Relative monitor times plus this value give absolute times.
 */
public final class ConfigClock {
    private static volatile long serverOffsetMs = 0L;

    /**
     * A positive server time sets the offset between the server's clock and the device's.
     */
    public static void setServerTime(long serverTimeMs) {
        if (serverTimeMs > 0L) {
            serverOffsetMs = serverTimeMs - System.currentTimeMillis();
        }
    }

    public static long getMonitorTime() {
        return System.currentTimeMillis() + serverOffsetMs - AgentConfig.getAppUptimeMs();
    }

    public final long getBaseTimeMs() {
        return getMonitorTime();
    }
}
