package com.welvilio.device;

import com.welvilio.log.LogManager;

/**
 * Static access to the agent log for the device classes.
 */
final class AgentLog {
	private AgentLog() {
	}

	static void debug(String message) {
		LogManager.getLogger().debug(message);
	}

	static void info(String message) {
		LogManager.getLogger().info(message);
	}

	static void error(String message, Throwable t) {
		LogManager.getLogger().error(message, t);
	}
}
