package com.sellalia.common.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sellalia.common.app.InactivityMonitor;
import com.sellalia.utils.LogUtil;

/**
 * 监听Home键: when the user leaves the app with the Home key, the time is noted so that
 * InactivityMonitor can ask for a new login on return after the chosen timeout.
 */
public class HomeReceiver extends BroadcastReceiver {
	private static final String TAG = HomeReceiver.class.getSimpleName();
	private boolean registered;

	@Override
	public void onReceive(Context context, Intent intent) {
		String reason = intent.getStringExtra("reason");
		LogUtil.logWarnWithTag(TAG, "reason:" + reason);
		if ("homekey".equals(reason)) {
			InactivityMonitor monitor = InactivityMonitor.getInstance();
			if (monitor != null) {
				monitor.backgroundTime = System.currentTimeMillis();
				monitor.needsTimeoutCheck = true;
			}
		}
	}

	public static void register(HomeReceiver receiver, Activity activity) {
		if (!receiver.registered) {
			activity.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			receiver.registered = true;
		}
	}

	public static void unregister(HomeReceiver receiver, Activity activity) {
		if (receiver.registered) {
			activity.unregisterReceiver(receiver);
			receiver.registered = false;
		}
	}
}
