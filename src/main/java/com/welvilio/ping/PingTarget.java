package com.welvilio.ping;

import com.welvilio.core.AgentConfig;

/**
 * The resolved "ip:port" addresses of the tcp ping server setting.
 */
public final class PingTarget {
    private final String[] addresses;

    public PingTarget(String[] addresses) {
        this.addresses = addresses == null ? new String[0] : addresses.clone();
    }

    public final String[] getAddresses() {
        return addresses.clone();
    }

    /**
     * At least one address was resolved.
     */
    public final boolean isReady() {
        return addresses.length > 0;
    }

    /**
     * Ping values come from the tcp ping: tcp ping is on and there is something to ping.
     */
    public final boolean isEnabled() {
        return isReady() && AgentConfig.getInstance().isTcpPingEnabled();
    }
}
