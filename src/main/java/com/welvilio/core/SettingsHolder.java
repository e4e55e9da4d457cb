/*
 * Creates the one shared AgentConfig when this holder class first loads.
 */
package com.welvilio.core;

final class SettingsHolder {
    static final AgentConfig settings = new AgentConfig((byte) 0);
}
