/*
 * Drives the periodic Wi-Fi signal check: each message 1 updates NetworkState's ping and schedules
 * the next.
 */
package com.welvilio.device;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welvilio.core.AgentConfig;

public final class WifiPingHandler extends Handler {
	
	WifiPingHandler(NetworkState networkState, Looper looper) {
		super(looper);
		this.networkState = networkState;

	}

	private NetworkState networkState;

	public void handleMessage(Message message) {
		if (message.what == 1) {
			// Dropping queued copies first keeps a single pending message, even after repeated
			// starts.
			removeMessages(1);
			NetworkState.updateWifiPing(networkState);
			sendEmptyMessageDelayed(1, AgentConfig.getInstance()
					.getPingIntervalMs());
		} else {
			super.handleMessage(message);
		}
	}
}
