/*
 * Receives location fixes for DeviceStateInfo and copies each latitude and longitude into its
 * package-visible fields. When the network provider is disabled, it removes its registration and
 * clears DeviceStateInfo.locationListener, so stopMonitoring later finds nothing to remove.
 */
package com.welvilio.device;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.welvilio.agent.android.util.ProcessUtils;

final class GpsListener implements LocationListener {

	private DeviceStateInfo deviceState;

	GpsListener(DeviceStateInfo deviceState) {
		this.deviceState = deviceState;
	}

	public final void onLocationChanged(Location location) {
		deviceState.gpsLatitude = location.getLatitude();
		deviceState.gpsLongitude = location.getLongitude();
	}

	public final void onProviderDisabled(String provider) {
		if ("network".equals(provider)&&deviceState.locationListener !=null) {

			LocationManager locationManager = (LocationManager) ProcessUtils
					.getContext().getSystemService("location");
			if (locationManager == null) {
				deviceState.logger
						.warn("Unable to retrieve reference to LocationManager. Can't unregister location listener.");
				return;
			}
			// Removal and clearing happen together under the LocationManager's lock, using a
			// manager fetched again from the system service.
			synchronized (locationManager) {
				locationManager.removeUpdates(deviceState.locationListener);
				this.deviceState.locationListener = null;
			}
		}
	}

	public final void onProviderEnabled(String provider) {
	}

	public final void onStatusChanged(String provider, int status,
			Bundle extras) {
	}
}
