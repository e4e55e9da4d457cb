/*
 * Gathers static device details, live device state and network state for an agent monitor,
 * exposing them as static helpers and as instance methods that fill beans. start() initializes the
 * device info provider, takes the network and state helpers, starts state monitoring and, when
 * fine-location permission is granted, GPS and optionally location updates. stop() halts ping
 * detection and then state monitoring. Ping work takes one of two paths: native TCP ping when TCP
 * ping and native loading are enabled and the environment's ping target is ready, otherwise
 * listeners on the network helper. Device state comes from the shared DeviceStateHolder instance,
 * so static setters and instance getters see the same values.
 */
package com.welvilio.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.welvilio.agent.android.comm.data.DeviceInfoBean;
import com.welvilio.agent.android.comm.data.DeviceStateInfoBean;
import com.welvilio.agent.android.comm.data.NetStateInfoBean;
import com.welvilio.agent.android.util.NativeTcpPing;
import com.welvilio.agent.android.util.ProcessUtils;
import com.welvilio.core.AgentBootstrap;
import com.welvilio.core.AgentConfig;
import com.welvilio.core.BaseMonitor;
import com.welvilio.ping.PingTarget;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoCollector extends BaseMonitor {

	/**
	 * Created lazily by getDeviceInfoProvider with the process context and reused afterwards.
	 */
	private DeviceInfoProvider deviceInfo;
	private NetworkState netHelper;
	/**
	 * Set from DeviceStateHolder.instance on first use, so it is the same object the static
	 * methods read and write.
	 */
	private DeviceStateInfo stateHelper;

	public static float getMemoryUsage() {
		return DeviceStateHolder.instance.refreshAppMem();
	}

	public static float getCpuUsage() {
		return DeviceStateHolder.instance.getAppCpuForced(true);
	}

	public static int getSignal() {
		return NetworkState.getInstance(ProcessUtils.getContext()).getPingAverage2();
	}

	public static int getNetType() {
		return NetworkState.getInstance(ProcessUtils.getContext()).getNetworkSubtype();
	}

	public static int getNetAccessStatus() {
		return NetworkState.getInstance(ProcessUtils.getContext()).updateNetworkSubtype();
	}

	public static String getNetworkOperator() {
		return NetworkState.getInstance(ProcessUtils.getContext()).getNetworkType();
	}

	public static String getCpuModel() {
		// Builds a new provider with a null context on each call instead of reusing an instance's
		// cached one, and init must run before cpuModel holds a value.
		DeviceInfoProvider info = new DeviceInfoProvider(null);
		info.init();
		return info.cpuModel;
	}

	public static String getBuildInfo() {
		return DeviceStateHolder.instance.getKeyValue();
	}

	public DeviceInfoCollector(AgentBootstrap environment) {
		super(environment);
	}

	/**
	 * Refreshes device state on every call, so each getDeviceStateInfo reads values updated just
	 * now rather than those from the last refresh.
	 */
	private DeviceStateInfo getStateHelper()
	{
		if(stateHelper == null) {
			stateHelper =  DeviceStateHolder.instance;
		}
		stateHelper .updateDeviceState();
		return stateHelper;
	}


	private DeviceInfoProvider getDeviceInfoProvider()
	{
		if(deviceInfo == null ) {
			deviceInfo = new DeviceInfoProvider(ProcessUtils.getContext());
		}
		return deviceInfo;
	}


	@Override
	public final boolean start() {

		AgentLog.debug("DeviceState started...");

		// getDeviceInfo copies the provider's fields without calling init, so its values come from
		// this call.
		this.getDeviceInfoProvider().init();

		netHelper = getNetHelper();
		stateHelper = this.getStateHelper();
		this.stateHelper.startMonitoring();
		// GPS monitoring needs ACCESS_FINE_LOCATION to be granted to this package; location
		// updates also need the config flag, so without the permission neither starts.
		if (ProcessUtils.getContext()
				.getPackageManager()
				.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
						ProcessUtils.getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			this.stateHelper.startGpsMonitor();
			if(AgentConfig.getInstance().isLocationEnabled()) {
				this.stateHelper.startLocationUpdates();
			}
		}
		return true;
	}

	@Override
	public final boolean stop() {
		AgentLog.debug("DeviceState stopped...");
		// Runs before stopMonitoring; stopDetection swallows every Throwable, so a ping failure
		// cannot keep state monitoring running.
		this.stopDetection();
		if (this.stateHelper != null) {
			this.stateHelper.stopMonitoring();
		}
		return true;
	}

	public final void stopDetection() {
		try {
			if (AgentConfig.getInstance().isTcpPingEnabled()) {
				if (this.environment != null) {
					PingTarget target = this.environment.getPingTarget();
					if (AgentConfig.getInstance().isNeedLoadSo()
							&& target != null && target.isReady()) {
						NativeTcpPing.getInstance().stopPing();
						// On the native path the return skips stopping the TCP and wifi listeners,
						// which only the non-native path started.
						return;
					}
				}
			}
			getNetHelper().stopTcpPingListener();
			getNetHelper().stopWifiPingListener();
		} catch (Throwable e) {

		}
	}

	public final NetworkState getNetHelper() {
		if (netHelper == null) {
			netHelper = NetworkState.getInstance(this.environment.getContext());
		}
		return netHelper;
	}

	public final int getNetAccessMode() {
		return this.getNetHelper().getNetworkTypeCode();
	}

	public final DeviceInfoBean getDeviceInfo() {
		DeviceInfoProvider deviceInfo = getDeviceInfoProvider();
		DeviceInfoBean deviceInfoBean = new DeviceInfoBean();
		deviceInfoBean.mOsVersion = deviceInfo.osVersion;
		deviceInfoBean.mAppVersion = deviceInfo.appVersion;
		deviceInfoBean.mChannelId = deviceInfo.channelId;
		deviceInfoBean.mBrandName = deviceInfo.brandName;
		deviceInfoBean.mDeviceId =deviceInfo.deviceId;
		deviceInfoBean.mModel = deviceInfo.model;
		deviceInfoBean.mCpuModel = deviceInfo.cpuModel;
		deviceInfoBean.mCpuInstructionSet = deviceInfo.cpuInstructionSet;
		deviceInfoBean.mCpuHardware = deviceInfo.cpuHardware;
		deviceInfoBean.mIsRoot = deviceInfo.isRoot;
		deviceInfoBean.mDisplaySize = deviceInfo.displaySize;
		deviceInfoBean.mLanguage = deviceInfo.language;
		deviceInfoBean.mTotalMemory = deviceInfo.totalMemory;
		deviceInfoBean.mAppName = this.environment.getContext().getPackageName();
		// The bean is logged only while sending is enabled.
		if (AgentConfig.getInstance().sendEnabled.get()) {
			AgentLog.debug(deviceInfoBean.toString());
		}
		return deviceInfoBean;
	}

	public final DeviceStateInfoBean getDeviceStateInfo() {
		DeviceStateInfo state = getStateHelper();
		DeviceStateInfoBean stateBean = new DeviceStateInfoBean();
		stateBean.mLatitude = state.getGpsLatitude();
		stateBean.mLongitude = state.getGpsLongitude();
		stateBean.mOrientation = state.getOrientation();
		stateBean.mGpsIsOpen = state.isGpsOpen();
		stateBean.mBluetoothOpen = state.isBtOpen();
		stateBean.mMemberId = state.getMemberId();
		stateBean.mOrientationLockOpen = state.isOrientationLock();
		stateBean.mUsableStorage = state.getAvailStorage();
		stateBean.mSystemUsableMemory = state.getSysAvailMem();
		stateBean.mBattery = state.getAvailBattery();
		stateBean.mAppUsedMemory = state.getAppMem();
		stateBean.mAppUsedCpu = state.getAppCpu();
		stateBean.mSystemUsedCpu = state.getSysCpu();
		String keyValue = state.getKeyValue();
		// A null or empty key value leaves mKeyValue at its default instead of sending an empty
		// string.
		if(keyValue != null && !"".equals(keyValue)) {
			stateBean.mKeyValue = keyValue;
		}
		if (AgentConfig.getInstance().sendEnabled.get()) {
			AgentLog.info(stateBean.toString());
		}
		return stateBean;
	}

	public final NetStateInfoBean getNetStateInfo() {
		NetworkState net = this.getNetHelper();
		NetStateInfoBean info = new NetStateInfoBean();
		// Refreshes first so subtype, access code and ping average describe the current network,
		// not a cached one.
		net.refresh();
		info.mNetType = net.getNetworkSubtype();
		info.mAccessMode = net.getNetworkTypeCode();
		info.mSignal = net.getPingAverage2();
		return info;
	}


	public final String getDeviceId() {
		return this.getDeviceInfoProvider().deviceId;
	}

	/**
	 * When native TCP ping is active and its target ready, the native result is returned without
	 * asking ConnectivityManager.
	 */
	public final boolean hasNetwork() {
		if (AgentConfig.getInstance().isNeedLoadSo() && AgentConfig.getInstance().isTcpPingEnabled()) {
			if (this.environment != null
					&& this.environment.getPingTarget() != null && this.environment.getPingTarget().isReady()) {
				return NativeTcpPing.getInstance().isNetAvailable();
			}
		}
		DeviceStateInfo state = DeviceStateHolder.instance;
		ConnectivityManager conMan = (ConnectivityManager) ProcessUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan != null) {
			// False when the service is missing, the list is null or empty, or no entry is
			// CONNECTED; a single CONNECTED entry is enough.
			NetworkInfo[] infos = conMan.getAllNetworkInfo();
			if (infos != null && infos.length > 0) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getState() == State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}


	/**
	 * Good enough for timer uploads: a network is there and the ping average stays under the 2 s
	 * connect timeout of the tcp ping.
	 */
	public final boolean isNetworkGood() {
		if (!hasNetwork()) {
			return false;
		}
		// Example: an average of 1999 counts as good, while 2000 or more does not.
		int ping = this.getNetHelper().getPingAverage2();
		return ping < 2000;
	}

	public final boolean isNetworkConnected() {
		return this.getNetHelper().updateNetworkType();
	}

	public final String getDeviceIdentifier() {
		return this.getDeviceInfoProvider().deviceId;
	}

	/**
	 * Values that are neither String nor Number are stored as their toString, so Boolean true
	 * becomes the string "true"; an entry whose put throws, such as a non-finite double, is
	 * dropped and the rest are kept.
	 */
	private static String serializeToJson(Map<String, Object> kvs) {
		StringBuffer json = new StringBuffer();
		JSONObject value = new JSONObject();
		Iterator<Entry<String, Object>> iter = kvs.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			String keyStr = entry.getKey();
			Object obj = entry.getValue();
			if (obj != null && !(obj instanceof String) && !(obj instanceof Number)) {
				obj = obj.toString();
			}
			try {
				value.put(keyStr, obj);
			} catch (JSONException e) {

			}
		}
		json.append(value.toString());
		return json.toString();
	}

	// Maps a network type name to an access code: 1 = wap, 2 = net, 3 = anything else
	public static int classifyNetworkType(String type) {
		NetworkState.getInstance(ProcessUtils.getContext());

		// Checks run in order, so "wapnet" gives 1; a null type, a "wifi" type and any other
		// string all reach the final 3.
		if (type != null) {
			if (type.contains("wap")) {
				return 1;
			} else if (type.contains("net")) {
				return 2;
			} else if (type.contains("wifi")) {
			}
		}

		return 3;
	}

	/**
	 * Returns true when networking is disabled or a ping path started, and false only when an
	 * exception is caught.
	 */
	public final boolean startPing2(String[] targets) {
		try {
			if (AgentConfig.getInstance().isNetEnabled()) {
				boolean isTcpPingEnabled = AgentConfig.getInstance().isTcpPingEnabled();
				PingTarget target = environment.getPingTarget();
				if (isTcpPingEnabled && AgentConfig.getInstance().isNeedLoadSo() &&  target.isReady()) {
					// Native ping uses a 2000 ms timeout, the configured interval, and the fixed
					// values 6 and 30.
					NativeTcpPing.getInstance().startPing(targets, 2000, AgentConfig.getInstance().getPingIntervalMs(), 6, 30);
					return true;
				} else {
					// An access code of 3 starts the wifi ping listener, and any other code starts
					// the TCP ping listener.
					int accessMode = getNetHelper().getNetworkTypeCode();
					if (accessMode != 3) {
						getNetHelper().startTcpPingListener();
					} else {
						getNetHelper().startWifiPingListener();
					}
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			AgentLog.error("pingMethod", e);
		}
		return false;
	}

	public static void setKeyValue(String keyValue) {
		DeviceStateHolder.instance.setKeyValue(keyValue);
	}

	public static void setMemberId(String memberId) {

		AgentConfig.logger.d("set MemberId : " + memberId);
		DeviceStateHolder.instance.setMemberId(memberId);
	}

	public static void setKeyValues(Map<String, Object> kvs) {
		if (AgentConfig.getInstance().isCpuMonitorEnabled() && AgentConfig.getInstance().isInterceptEnabled()) {
			// Null or empty maps return early, so the key value already in the holder stays.
			if (kvs == null || kvs.size() == 0) {
				return;
			}
			String json = serializeToJson(kvs);
			// The JSON replaces the holder's key value, which getDeviceStateInfo then copies into
			// mKeyValue.
			DeviceStateHolder.instance.setKeyValue(json);
		}
	}

}
