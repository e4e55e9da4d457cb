package com.welvilio.core;

/**
 * Life of the agent: created, running after start, stopped after shutdown.
 */
public enum AgentState {
    CREATED,
    STARTED,
    STOPPED
}
