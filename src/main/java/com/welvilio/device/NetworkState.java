/*
 * Tracks the active connection's type, its mobile subtype and a ping figure for the agent.
 * getInstance binds the shared instance to a context and calls refresh, which re-reads subtype,
 * ping and type at most once per 5 s. The ping figure comes from the native TCP ping when the
 * agent configuration allows it. Otherwise it comes from WifiPingHandler, which periodically maps
 * Wi-Fi signal strength to a coarse value through updateWifiPing. The update and listener methods
 * use the context field, so getInstance must first have received a non-null context.
 */
package com.welvilio.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.WiseAPM;
import com.welvilio.agent.android.util.NativeTcpPing;
import com.welvilio.agent.android.util.StringUtils;
import com.welvilio.core.AgentBootstrap;
import com.welvilio.core.AgentConfig;
import com.welvilio.core.AgentContext;
import com.welvilio.log.LogManager;
import com.welvilio.log.Logger;
import com.welvilio.ping.PingTarget;

/**
 * 网络状态：网络类型、网络子类型及ping值
 */
public final class NetworkState {

	/**
	 * Stays wifi until updateNetworkType has seen an available network.
	 */
	private String networkType = "wifi";
	private int networkSubtype = -1;//网络子类型，移动网络时有效
	WifiInfo wifiInfo;
	WifiManager wifiManager;
	/**
	 * Last ping figure, written either by getPingAverage2 from the native ping or by
	 * updateWifiPing from signal strength.
	 */
	int pingValue = 0;
	Context context = null;
	private static final String Wifi = "wifi";
	private static final String Wap = "wap";
	private static final String Net = "net";
	private long lastRefreshTime = 0;

	Logger logger = LogManager.getLogger();

	private TelephonyManager telephonyManager;
	private PhoneStateListener signalStrengthListener;
	private WifiPingHandler pingHandler;

	NetworkState() {
	}
	
	/**
	 * Created on first use and bound to the main looper, so ping messages are handled on the main
	 * thread.
	 */
	private WifiPingHandler getPingHandler() {
		if (this.pingHandler == null) {
			this.pingHandler = new WifiPingHandler(this,
					Looper.getMainLooper());
		}
		return this.pingHandler;
	}

	public final String getNetworkType() {
		return networkType;
	}

	/**
	 * Returns the cached pingValue unless the agent is an AgentBootstrap with a ping target, and
	 * native loading, the target and TCP ping are all enabled; only then is the native average
	 * fetched and cached.
	 */
	public final int getPingAverage2() {
		AgentContext agent = Agent.getImpl();
		if (agent != null && agent instanceof AgentBootstrap) {
			PingTarget pingTarget = ((AgentBootstrap) agent).getPingTarget();
			if (pingTarget == null) {
				return pingValue;
			}
			if (AgentConfig.getInstance().isNeedLoadSo()
					&& pingTarget.isEnabled()
					&& AgentConfig.getInstance().isTcpPingEnabled()) {
				pingValue = NativeTcpPing.getInstance().getPingAverage();

			}
		}

		return pingValue;
	}

	public final void refresh() {
		long now = SystemClock.elapsedRealtime();
		// lastRefreshTime advances even when a read fails, so a failed read is retried only in the
		// next 5 s window.
		if ((now - this.lastRefreshTime) > 5000L) {
			updateNetworkSubtype();
			getPingAverage2();
			updateNetworkType();
			this.lastRefreshTime = now;
		}
	}

	/**
	 * 获取网络子类型
	 */
	public final int updateNetworkSubtype() {
		NetworkInfo info = null;
		ConnectivityManager connectivityMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityMgr == null) {
			logger.warn("connectivityMgr null");
			return -1;
		}
		try {
			// The permission is checked against the agent's application context when one exists,
			// otherwise against this object's context.
			if (WiseAPM.getApplicationContext() == null) {
				if (StringUtils.hasPermission(context,
						"android.permission.ACCESS_NETWORK_STATE")) {
					info = connectivityMgr.getActiveNetworkInfo();
				}
			} else {
				if (StringUtils.hasPermission(WiseAPM.getApplicationContext(),
						"android.permission.ACCESS_NETWORK_STATE")) {
					info = connectivityMgr.getActiveNetworkInfo();
				}
			}
		} catch (Exception exp) {
			logger.error("getActiveNetworkInfo exception", exp);
		}
		// Returns -1 without touching networkSubtype, so the getter keeps its last value.
		if (info == null || !info.isAvailable()) {
			logger.warn("networkdInfo null or not available");

			return -1;
		}

		// Wi-Fi stores -1 and mobile stores the radio subtype; any other connection type leaves
		// networkSubtype unchanged.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			networkSubtype = -1;
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {

			networkSubtype = info.getSubtype();
		}

		return networkSubtype;
	}

	public final boolean updateNetworkType() {
		
			try {
				NetworkInfo networkInfo = null;
				ConnectivityManager connectivityMgr = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// Without ACCESS_NETWORK_STATE, networkInfo stays null and the method returns
				// false, keeping the previous type.
				if(StringUtils.hasPermission(context,
						"android.permission.ACCESS_NETWORK_STATE")){
					networkInfo = connectivityMgr
					.getActiveNetworkInfo();
				}
				
				if (networkInfo == null || !networkInfo.isAvailable()) {
					logger.warn("NetworkInfo null or not available");
					return false;

				}

				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					networkType = Wifi;

				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {// 手机网络
					// For mobile connections the extra info is the APN; it is lower-cased so WAP
					// and wap match alike.
					String apn = networkInfo.getExtraInfo();

					if (apn != null) {
						apn = apn.toLowerCase();
					}
					// Example: an APN containing wap, or equal to #777, gives wap; a null APN, one
					// containing net or lte, or any other gives net.
					if (apn == null) {
						networkType = Net;

					} else if ((apn.contains(Wap)) || ("#777".equals(apn))) {
							networkType = Wap;
						

					} else if (apn.contains("net")||apn.contains("lte")) {

							networkType = Net;
						

					} else {
						networkType = Net;
					}
				} else {
					// Connection types other than Wi-Fi and mobile also count as net.
					networkType = Net;
				}
			} catch (Exception e) {

				logger.error("NetworkInfo Exception",e);
				return false;

			}

		return true;
	}

	public final int getNetworkSubtype() {
		return networkSubtype;
	}

	/**
	 * A null context keeps the one already stored, and refresh is skipped until some context has
	 * been supplied.
	 */
	static NetworkState getInstance(Context context) {
		NetworkState state = NetworkStateHolder.instance;
		if (context != null) {
			state.context = context;
		}
		if (state.context != null) {
			state.refresh();
		}
		return state;
	}

	/**
	 * Maps wap to 1 and net to 2; wifi and any other string fall through to 3.
	 */
	public final int getNetworkTypeCode() {
		if (this.networkType.equals(Wap)) {
			return 1; // wap
		} else if (this.networkType.equals(Net)) {
			return 2; // net
		} else if (this.networkType.equals(Wifi)) {

		}
		return 3;// wifi
	}

	/**
	 * Any listener from an earlier call is unregistered first, so repeated starts keep one
	 * registration; when the SIM is reported absent, no listener is registered.
	 */
	public final void startTcpPingListener() {
		if (telephonyManager == null) {
			telephonyManager = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE));
		}
		if (telephonyManager == null) {
			logger.warn("Unable to retrieve reference to TelephonyManager. Disabling TCPPing listener.");
			return;
		}
		if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			logger.info("no SIM. Disabling TCPPing listener.");
			return;
		}
		logger.debug("start TCPPing listener.");
		if (signalStrengthListener != null) {
			telephonyManager.listen(signalStrengthListener,
					PhoneStateListener.LISTEN_NONE);
		}
		signalStrengthListener = new SignalStrengthListener(this);
		telephonyManager.listen(signalStrengthListener,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	/**
	 * Unregisters the listener passed to listen() and drops the reference.
	 */
	public final void stopTcpPingListener() {
		if (telephonyManager != null && signalStrengthListener != null) {
			telephonyManager.listen(signalStrengthListener,
					PhoneStateListener.LISTEN_NONE);
		}
		// Clearing both makes the next start look up TelephonyManager again.
		signalStrengthListener = null;
		telephonyManager = null;
		
	}

	/**
	 * Starts the Wi-Fi ping loop: the first message fires after the configured interval, and
	 * WifiPingHandler re-posts it after each run.
	 */
	public final void startWifiPingListener() {
		if (wifiManager == null) {
			
			wifiManager = ((WifiManager) context.getSystemService("wifi"));


		}

		if (wifiManager == null) {

			logger.warn("Unable to retrieve reference to TelephonyManager. Disabling WifiPing listener.");
			return;
		}

		logger.debug("start WifiPing listener.");

		getPingHandler().sendEmptyMessageDelayed(1,
				AgentConfig.getInstance().getPingIntervalMs());
	}

	public final void stopWifiPingListener() {
		// wifiManager is assigned only by startWifiPingListener, so without a start there is
		// nothing to cancel.
		if (wifiManager == null) {
			return;
		}
		
		if(getPingHandler().hasMessages(1)){
			getPingHandler().removeMessages(1);
		}

	
	}

	/**
	 * Static so WifiPingHandler can call it with its NetworkState; a failure or missing connection
	 * info returns early and keeps the previous pingValue.
	 */
	static void updateWifiPing(NetworkState networkState) {
		if (networkState.wifiManager == null) {
			networkState.logger
					.warn("Wifi has changed disconnected now.");
			return;
		}
		try {
			if (StringUtils.hasPermission(networkState.context,
					"android.permission.ACCESS_WIFI_STATE"))
				networkState.wifiInfo = networkState.wifiManager
						.getConnectionInfo();
		} catch (Throwable t) {
			networkState.logger
					.error(
							"java.lang.SecurityException,This Crash Caused By ANR , PLS To Fix ANR , This Trace May Be Not Useful!",
							t);
			return;
		}
		if (networkState.wifiInfo == null) {
			networkState.logger
					.warn("Wifi has changed disconnected now.");
			return;
		}
		// Maps RSSI to a coarse ping: -60 dBm gives 1000 and -40 dBm gives 1, while -50 itself
		// counts as strong.
		if (networkState.wifiInfo.getRssi() < -50)
			networkState.pingValue = 1000;
		else
			networkState.pingValue = 1;
	}
}
