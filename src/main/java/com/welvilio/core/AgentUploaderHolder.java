/*
 * Creates the one shared AgentUploader when this holder class first loads.
 */
package com.welvilio.core;

final class AgentUploaderHolder {
    static final AgentUploader instance = new AgentUploader((byte) 0);
}
