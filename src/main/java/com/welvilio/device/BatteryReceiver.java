/*
 * Turns battery-change broadcasts into a charge percentage and writes it straight into the shared
 * DeviceStateInfo.
 */
package com.welvilio.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BatteryReceiver extends BroadcastReceiver {

	private DeviceStateInfo deviceState;

	BatteryReceiver(DeviceStateInfo deviceState) {
		this.deviceState = deviceState;
	}

	public final void onReceive(Context context, Intent intent) {

		// Example: level 45 with scale 50 gives 100*45/50 = 90.
		int level = intent.getIntExtra("level", 0);
		int scale = intent.getIntExtra("scale", 100);
		// 电池百分比
		deviceState.availBattery = 100 * level / scale;
	}
}
