/*
 * Carries a connectivity flag fixed at construction and read through isConnected;
 * NetworkChangedReceiver posts it on the EventBus when a link comes up.
 */
package com.sellalia.common.receiver;

/**
 * 监听网络变化的事件
 */

public class ConnectionEvent {
	private boolean connected = false;

	public ConnectionEvent(boolean connected) {
		this.connected = connected;
	}

	public boolean isConnected() {
		return connected;
	}

}
