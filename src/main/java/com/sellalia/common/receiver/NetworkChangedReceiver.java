/*
 * Reacts to connectivity broadcasts by checking Wi-Fi and mobile state on a background thread and
 * posting ConnectionEvent(true) on the default EventBus when a link becomes connected. onReceive
 * starts a new thread per broadcast, and checkNetwork is synchronized, so those threads update the
 * shared per-link counters one at a time. Each counter rises on every check that finds its link up
 * and resets to 0 when it is down, so an event is posted only on the first connected check after a
 * disconnect. No disconnected event is posted here; drops are only logged.
 */
package com.sellalia.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sellalia.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 监听网络变化
 */

public class NetworkChangedReceiver extends BroadcastReceiver {

	private static final String TAG = NetworkChangedReceiver.class.getSimpleName();

	private ConnectivityManager connectivityManager;
	private int wifiCount = 0;
	private int mobileCount = 0;

	@Override
	public void onReceive(final Context context, Intent intent) {
		LogUtil.logWarnWithTag(TAG, "action:" + intent.getAction());
		// A fresh thread keeps the 600 ms sleep and the system lookups out of the receiver
		// callback.
		new Thread() {
			@Override
			public void run() {
				super.run();
				checkNetwork(context);
			}
		}.start();
	}

	private synchronized boolean checkNetwork(Context context) {
		NetworkInfo networkInfo;
		NetworkInfo mobNetInfo;

		try {
			// An interrupted sleep lands in the catch below and skips the whole check.
			Thread.sleep(600);

			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (networkInfo != null && networkInfo.isConnected()) {
					LogUtil.logWarnWithTag(TAG, "wifi网络连接--->count:" + wifiCount);
					wifiCount++;
					// Example: three connected checks in a row move wifiCount to 1, 2, 3 and post
					// only on the first; one disconnected check resets it, so the next connect
					// posts again.
					if (wifiCount == 1) {
						EventBus.getDefault().post(new ConnectionEvent(true));
					}
				} else {
					wifiCount = 0;
					LogUtil.logWarnWithTag(TAG, "wifi网络断开");
				}

				mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// Mobile data keeps its own counter under the same rule, so a broadcast where both
				// links come up at once posts two events.
				if (mobNetInfo != null && mobNetInfo.isConnected()) {
					LogUtil.logWarnWithTag(TAG, "移动网络连接--->wifiCount:" + mobileCount);
					mobileCount++;
					if (mobileCount == 1) {
						EventBus.getDefault().post(new ConnectionEvent(true));
					}
				} else {
					mobileCount = 0;
					LogUtil.logWarnWithTag(TAG, "移动网络断开");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
