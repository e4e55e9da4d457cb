package com.welvilio.device;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/**
 * On mobile networks the ping value is derived from the signal level like the Wi-Fi one: level 2
 * (moderate) and better gives 1, weaker gives 1000.
 */
final class SignalStrengthListener extends PhoneStateListener {
	private NetworkState networkState;

	SignalStrengthListener(NetworkState networkState) {
		this.networkState = networkState;
	}

	@Override
	public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);
		if (signalStrength == null) {
			return;
		}
		networkState.pingValue = signalStrength.getLevel() >= 2 ? 1 : 1000;
	}
}
