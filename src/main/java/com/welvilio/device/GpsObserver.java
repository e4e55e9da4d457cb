/*
 * Keeps DeviceStateInfo.gpsOpen in step with the GPS provider whenever the watched location
 * setting changes.
 */
package com.welvilio.device;

import android.database.ContentObserver;
import android.os.Handler;

final class GpsObserver extends ContentObserver {
	private DeviceStateInfo deviceState;

	GpsObserver(DeviceStateInfo deviceState, Handler handler) {
		// With no handler, onChange runs on the thread that delivers the notification.
		super(null);
		this.deviceState = deviceState;
	}

	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		deviceState.gpsOpen = deviceState.locationManager
				.isProviderEnabled("gps");
		deviceState.logger.debug("ContentObserver GPS enabled : "+ deviceState.gpsOpen);
	}
}
