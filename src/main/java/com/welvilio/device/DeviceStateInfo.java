/*
 * Samples device and process state on demand and caches it for the getters. updateDeviceState
 * reads memory from ActivityManager, CPU ticks from /proc, screen orientation, free storage and
 * the Bluetooth and auto-rotate switches, at most once per 5 s. BatteryReceiver, GpsObserver and
 * GpsListener push in battery, the GPS switch and location by writing the package-visible fields
 * directly. CPU usage is the difference between two samples, so the previous tick counts are kept
 * as state. startMonitoring, startGpsMonitor and startLocationUpdates register those callbacks,
 * and stopMonitoring undoes each registration that its flag or reference records as active.
 */
package com.welvilio.device;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;

import com.welvilio.agent.android.util.ProcessUtils;
import com.welvilio.agent.android.util.StringUtils;
import com.welvilio.core.AgentConfig;
import com.welvilio.log.LogManager;
import com.welvilio.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 设备状态采集：内存、CPU、电量、存储、屏幕方向、定位及开关状态
 */
public final class DeviceStateInfo {

	/**
	 * Package-visible so GpsListener can write each fix; startLocationUpdates sets both
	 * coordinates to -1 when the network provider is off.
	 */
	double gpsLongitude = 0.0d;// GPS经度
	double gpsLatitude = 0.0d;// GPS纬度

	private float appMem = 0.0f;// 应用内存
	private float appCpu = 0.0f;// 应用CPU

	private float sysAvailMem = 0.0f;// 系统空闲内存
	private float sysCpu = 0.0f;// 整机CPU

	private float availStorage = 0.0f;// 可用外部存储
	/**
	 * Package-visible so BatteryReceiver can write it; getAvailBattery turns readings below 0 into
	 * 1 and above 100 into 100.
	 */
	int availBattery = 0;// 电量
	private byte orientation = 1;// 屏幕方向 1竖向 2横向

	/**
	 * Written by GpsObserver each time the allowed-location-providers setting changes.
	 */
	boolean gpsOpen = false;// gps开关状态
	private boolean btOpen = false;// 蓝牙开关状态
	private boolean orientationLock = false;// 方向锁状态

	/**
	 * Package-visible so GpsListener and GpsObserver log through the same logger.
	 */
	Logger logger = LogManager.getLogger();
	/**
	 * Tick counts from the previous CPU sample; zero in both total and process means no baseline
	 * has been taken yet.
	 */
	private long lastCpuTotal = 0;
	private long lastCpuProcess = 0;
	private long lastCpuIdle = 0;

	/**
	 * Stops startMonitoring from registering a second receiver and lets stopMonitoring unregister
	 * only what was registered.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Set by startLocationUpdates and cleared by GpsListener.onProviderDisabled or stopMonitoring,
	 * so null means there is nothing left to remove.
	 */
	LocationListener locationListener = null;
	LocationManager locationManager;

	private boolean observerRegistered = false;

	private BroadcastReceiver batteryReceiver;
	private ContentObserver gpsObserver;
	/**
	 * Fetched lazily in updateDeviceState; startGpsMonitor and stopMonitoring reuse it.
	 */
	private ContentResolver contentResolver;

	private String memberId = "";
	private String keyValue = "";
	private long lastUpdateTime = 0;

	/**
	 * Fills appMem with this process's total PSS and sysAvailMem with the system's available
	 * memory, both in MB; any failure only logs and leaves the earlier values.
	 */
	private void updateMemState() {
		try {

			int memory = 0;
			final int PID = Process.myPid();
			int[] pids = new int[] { PID };
			ActivityManager activityManager = (ActivityManager) ProcessUtils
					.getContext().getSystemService(Context.ACTIVITY_SERVICE);
			android.os.Debug.MemoryInfo memoryInfo[] = activityManager
					.getProcessMemoryInfo(pids);

			// Only this pid is queried, so index 0 is this process; getTotalPss is in kB, so 51200
			// kB becomes 50.0 MB.
			memory = memoryInfo[0].getTotalPss();
			if (memory >= 0) {

				appMem = (float) ((double) memory / 1024.0);
			}

			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(info);
			// availMem is in bytes; dividing twice by 1024 gives MB, e.g. 2147483648 bytes becomes
			// 2048.0.
			double rawfree = (double) info.availMem / 1024f / 1024f;
			sysAvailMem = (float) rawfree;

		} catch (Throwable  e) {
			logger.warn("getMemState occur NullPointerException");

		}
	}

	/**
	 * Derives appCpu and sysCpu as percentages of the jiffies elapsed since the previous sample,
	 * so two calls are needed before any value appears.
	 */
	private void updateCpuUsage() {

		long[] totalCpuTime = readTotalCpuTime();
		if (totalCpuTime[0] == -1) {
			this.logger.warn("get total cpu time error");
			return;
		}
		// The first successful call only stores the baseline and returns without computing usage.
		if ((lastCpuTotal == 0) && (this.lastCpuProcess == 0)) {
			long tempTotalCpuTime = totalCpuTime[0];
			long tempCpuProcess = readProcessCpuTime();

			if ((tempTotalCpuTime >= 0L) && (tempCpuProcess >= 0L)) {
				this.lastCpuTotal = totalCpuTime[0];
				this.lastCpuProcess = readProcessCpuTime();
				this.lastCpuIdle = totalCpuTime[1];
			}
			return;
		}

		long currentTotalCpuTime = totalCpuTime[0];
		long currentProcessCpuTime = readProcessCpuTime();
		long currentTotalCpuIdle = totalCpuTime[1];
		if ((currentTotalCpuTime == -1L) || (currentProcessCpuTime == -1L)) {
			this.logger.warn("get total cpu time error");
			return;
		}

		// If either delta is zero, the previous percentages and baseline stay, which also avoids
		// dividing by a zero total.
		if ((currentProcessCpuTime != lastCpuProcess)
				&& (currentTotalCpuTime != lastCpuTotal)) {
			// Example: process delta 50, total delta 1000 and idle delta 600 give appCpu 5.0 and
			// sysCpu 100*(1000-600)/1000 = 40.0.
			this.appCpu = (100.0F * (float) (currentProcessCpuTime - this.lastCpuProcess) / (float) (currentTotalCpuTime - this.lastCpuTotal));
			this.sysCpu = (100.0F
					* (float) (currentTotalCpuTime - this.lastCpuTotal - (currentTotalCpuIdle - this.lastCpuIdle)) / (float) (currentTotalCpuTime - this.lastCpuTotal));

			// The baseline advances only after a computed sample, so the next interval is measured
			// from here.
			this.lastCpuTotal = currentTotalCpuTime;
			this.lastCpuProcess = currentProcessCpuTime;
			this.lastCpuIdle = currentTotalCpuIdle;
		}
	}

	/**
	 * Returns {total jiffies, idle jiffies} from the aggregate cpu line of /proc/stat; total stays
	 * -1 when the file or line cannot be read.
	 */
	private long[] readTotalCpuTime() {
		long[] totalCpuTime = new long[2];
		totalCpuTime[0] = -1L;
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(new FileInputStream("/proc/stat")),
					1000);
			String cpuTimeStats = reader.readLine();
			reader.close();
			if ((cpuTimeStats != null) && (cpuTimeStats.length() > 0)) {
				// The aggregate line has two spaces after cpu, so splitting on one space leaves an
				// empty token at index 1, and indices 2 to 8 are user, nice, system, idle, iowait,
				// irq and softirq.
				String[] fields = cpuTimeStats.split(" ");

				if (fields.length > 8) {

					long idleCpuTime = Long.parseLong(fields[5]);

					totalCpuTime[0] = (Long.parseLong(fields[2])
							+ Long.parseLong(fields[3])
							+ Long.parseLong(fields[4]) + idleCpuTime
							+ Long.parseLong(fields[6])
							+ Long.parseLong(fields[7]) + Long
								.parseLong(fields[8]));
					totalCpuTime[1] = idleCpuTime;
				}
			}
		} catch (IOException e) {
			this.logger.error("BRSDK-DSI", e);
		}
		return totalCpuTime;
	}

	/**
	 * Sums utime, stime, cutime and cstime, which are tokens 13 to 16 of /proc/<pid>/stat. It
	 * returns -1 when nothing is read.
	 */
	private long readProcessCpuTime() {
		long processCpuTime = -1;

		try {
			int pid = Process.myPid();

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(new FileInputStream("/proc/" + pid
							+ "/stat")), 1000);
			String cpuTimeStats = reader.readLine();
			reader.close();
			if ((cpuTimeStats != null) && (cpuTimeStats.length() > 0)) {
				String[] fields = cpuTimeStats.split(" ");
				if (fields.length > 16) {
					processCpuTime = Long.parseLong(fields[13])
							+ Long.parseLong(fields[14])
							+ Long.parseLong(fields[15])
							+ Long.parseLong(fields[16]);
				}
			}
		} catch (IOException ioException) {
			this.logger.error("BRSDK-DSI", ioException);
		} catch (NumberFormatException numberFormatException) {
			this.logger.error("BRSDK-DSI", numberFormatException);
		}
		return processCpuTime;
	}

	public final String getKeyValue() {

		return keyValue;
	}

	/**
	 * Re-reads memory synchronously before returning, unlike getAppMem, which returns the last
	 * cached value.
	 */
	public final float refreshAppMem() {
		updateMemState();

		return getAppMem();
	}

	public final float getAppMem() {
		// Non-positive readings return 45.99 without being stored; NaN or infinity, which fail
		// this test, are reset to 0 and returned as 0.
		if (appMem <= 0) {
			return 45.99f;
		} else if (Float.isNaN(appMem) || Float.isInfinite(appMem)) {
			appMem = 0;
		}

		return appMem;
	}

	public final float getAppCpu() {
		if (appCpu < 0.0F) {
			updateCpuUsage();
		}

		// Non-positive gives 1.10 and above 100 gives 94.99, so positive infinity is caught here;
		// NaN fails both comparisons and reaches the third branch, which returns 99.
		if (appCpu <= 0) {
			return 1.10f;
		} else if (appCpu > 100) {
			return 94.99f;
		} else if (Float.isNaN(appCpu) || Float.isInfinite(appCpu)) {
			logger.debug("DeviceState APP CPU Infinity OR NaN");
			return 99f;
		}

		return appCpu;
	}

	public final double getGpsLatitude() {
		return gpsLatitude;

	}

	public final double getGpsLongitude() {
		return gpsLongitude;
	}

	public final int getOrientation() {
		return orientation;
	}

	public final boolean isGpsOpen() {

		return gpsOpen;

	}

	public final boolean isBtOpen() {
		return btOpen;

	}

	public final boolean isOrientationLock() {
		return orientationLock;

	}

	public final float getAvailStorage() {

		return availStorage;
	}

	/**
	 * Non-positive or never-sampled free memory reads as 95.99.
	 */
	public final float getSysAvailMem() {
		if (sysAvailMem <= 0) {
			return 95.99f;
		}

		return sysAvailMem;
	}

	public final int getAvailBattery() {

		// Example: -5 reads as 1 and 120 as 100, while 0 is returned unchanged.
		if (availBattery < 0) {
			logger.debug("availableBattery less 0");
			return 1;
		} else if (availBattery > 100) {
			logger.debug("availableBattery over 100");
			return 100;
		}

		return availBattery;
	}

	public final float getSysCpu() {
		if (sysCpu < 0.0F) {
			updateCpuUsage();
		}

		// Same clamping as getAppCpu, applied to whole-device usage.
		if (sysCpu <= 0) {
			return 1.10f;
		} else if (sysCpu > 100) {
			return 94.99f;
		} else if (Float.isInfinite(sysCpu) || Float.isNaN(sysCpu)) {
			logger.debug("DeviceState APP CPU Infinity OR NaN");
			return 99f;
		}

		return sysCpu;
	}

	/**
	 * Needs locationManager from startGpsMonitor; with the network provider on, it requests
	 * updates with no minimum time or distance, so GpsListener receives every fix.
	 */
	public final void startLocationUpdates() {
		if (this.locationManager == null) {
			logger.warn("LocationManager null");
			return;

		}

		if (this.locationManager.isProviderEnabled("network")) {
			this.locationListener = new GpsListener(this);
			this.locationManager.requestLocationUpdates("network", 0L, 0.0F,
					this.locationListener);

		} else {
			// -1 in both coordinates records that network location was unavailable when updates
			// were requested.
			this.gpsLatitude = -1.0d;
			this.gpsLongitude = -1.0d;
		}
	}

	/**
	 * Reads the GPS switch once, then keeps it current by watching the secure
	 * location_providers_allowed setting.
	 */
	public final void startGpsMonitor() {

		this.locationManager = ((LocationManager) ProcessUtils.getContext()
				.getSystemService("location"));
		if (this.locationManager == null) {
			logger.warn("Unable to retrieve reference to LocationManager. Disabling location listener.");
			return;
		}
		this.gpsOpen = this.locationManager.isProviderEnabled("gps");

		this.gpsObserver = new GpsObserver(this, null);

		// contentResolver is assigned only inside updateDeviceState, so the observer is registered
		// only if that method has already reached the orientation-lock step.
		if (this.contentResolver == null) {
			logger.warn("Unable to retrieve reference to ContentResolver. Disabling GPS monitor.");
			return;
		}
		this.contentResolver.registerContentObserver(
				Settings.Secure.getUriFor("location_providers_allowed"), false,
				this.gpsObserver);
		this.observerRegistered = true;
	}

	@Override
	public final String toString() {

		java.lang.StringBuffer buf = new java.lang.StringBuffer();
		buf.append("DeviceStateInfo { gpsLongitude='")
				.append(this.gpsLongitude).append("', gpsLatitude='")
				.append(this.gpsLatitude).append("', appMem='")
				.append(this.appMem).append("', appCpu='").append(this.appCpu)
				.append("', sysAvaiMem='").append(this.sysAvailMem)
				.append("', sysCpu='").append(this.sysCpu)
				.append("', avaiStorage='").append(this.availStorage)
				.append("', avaiBattery='").append(this.availBattery)
				.append("', orientation='").append(this.orientation)
				.append("', isGpsOpen='").append(this.gpsOpen)
				.append("', isBTOpen='").append(this.btOpen)
				.append("', isOrienLock='").append(this.orientationLock)
				.append("' }");
		return buf.toString();
	}

	/**
	 * Package-private; the shared instance comes from DeviceStateHolder.
	 */
	DeviceStateInfo() {
	};

	/**
	 * Runs at most once per 5 s, measured with elapsedRealtime. lastUpdateTime is set only at the
	 * end, so a thrown exception causes a retry on the next call.
	 */
	public final void updateDeviceState() {
		try {

			// elapsedRealtime counts from boot, so changing the wall clock does not move the 5 s
			// throttle.
			long now = SystemClock.elapsedRealtime();
			// 距上次采集超过5秒才更新
			if ((now - lastUpdateTime) > 5000) {

				switches: {
					// Without the Bluetooth permission, btOpen keeps its previous value, but the
					// orientation-lock read below still runs.
					if (StringUtils.hasPermission(ProcessUtils.getContext(),
							"android.permission.BLUETOOTH")) {
						BluetoothAdapter bluetoothadapter = BluetoothAdapter
								.getDefaultAdapter();
						if (bluetoothadapter == null) {
							if (AgentConfig.getInstance().sendEnabled.get()) {

								logger.warn("BluetoothAdapter is null while getting Bluetooth switch");
							}
							// 没有蓝牙适配器时不读取方向锁状态
							break switches;
						} else {

							if (bluetoothadapter.isEnabled()) {
								this.btOpen = true;

								if (AgentConfig.getInstance().sendEnabled.get()) {
									logger.debug("mBluetoothOpen is open");
								}
							} else {
								this.btOpen = false;
								if (AgentConfig.getInstance().sendEnabled.get()) {
									logger.debug("mBluetoothOpen is close");
								}

							}
						}
					} else {
						logger.info("do not have permission: android.permission.BLUETOOTH");
					}

					try {
						if (contentResolver == null) {
							contentResolver = ProcessUtils.getContext()
									.getContentResolver();
						}
						if (contentResolver == null) {
							logger.warn("ContentResolver is null while getting orientation lock");
						} else {

							// accelerometer_rotation being non-zero means auto-rotate is on, so
							// the orientation is not locked.
							if (Settings.System.getInt(contentResolver,
									"accelerometer_rotation") == 0) {
								this.orientationLock = true;
							} else {
								this.orientationLock = false;
							}
						}
					} catch (android.provider.Settings.SettingNotFoundException settingNotFoundException) {
						this.logger.error("BRSDK-DSI",
								settingNotFoundException);
					}
				}

				// CPU is sampled only when this throttled block runs, so each percentage covers
				// the time since the previous update that ran.
				updateMemState();
				updateCpuUsage();
				if (ProcessUtils.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					this.orientation = 2;
				} else {
					this.orientation = 1;
				}

				// When StringUtils.getSdcardPath returns null, availStorage keeps its earlier
				// value.
				String strExternalPath = StringUtils.getSdcardPath();
				if (strExternalPath != null) {
					try {
						long availableStorageBlocks = new File(strExternalPath)
								.getFreeSpace();
						// getFreeSpace is in bytes, stored in MB: 1073741824 bytes becomes 1024.0.
						this.availStorage = (float) ((double) availableStorageBlocks / 1024.0D / 1024.0D);
					} catch (Exception e) {
						logger.warn("get sdcard free space exception:" + e);
					}
				}
				lastUpdateTime = now;
			}
		} catch (Throwable throwable) {
			this.logger
					.debug("DeviceStateInfo update Exception!:" + throwable.toString());
		}
	}

	public final String getMemberId() {

		return memberId;
	}

	/**
	 * Undoes startMonitoring, startGpsMonitor and startLocationUpdates; each step runs only while
	 * its registration is recorded, so repeated calls do not unregister twice.
	 */
	public final void stopMonitoring() {
		Context context = ProcessUtils.getContext();

		if ((context != null)) {
			if (batteryReceiver != null && receiverRegistered) {

				context.unregisterReceiver(batteryReceiver);
				receiverRegistered = false;
			}
		}

		if ((context != null)) {
			if (this.gpsObserver != null && observerRegistered) {
				// The observer was registered through contentResolver, which startGpsMonitor
				// required to be non-null.
				this.contentResolver.unregisterContentObserver(gpsObserver);
				observerRegistered = false;
			}
		}

		if (this.locationManager != null && this.locationListener != null) {
			this.locationManager.removeUpdates(this.locationListener);
			this.locationListener = null;
		}

		
	}

	public final void startMonitoring() {

		// A new receiver is registered only when none is registered yet.
		if (receiverRegistered) {
			return;
		}
		batteryReceiver = new BatteryReceiver(this);
		ProcessUtils.getContext().registerReceiver(batteryReceiver,
				new IntentFilter("android.intent.action.BATTERY_CHANGED"));
		receiverRegistered = true;

	}

	public final void setMemberId(String memberId) {

		this.memberId = memberId;

	}

	/**
	 * Takes a fresh CPU sample before returning the clamped app usage.
	 */
	public final float getAppCpuForced(boolean force) {

		updateCpuUsage();

		return getAppCpu();

	}

	public final void setKeyValue(String keyValue) {
		this.keyValue = keyValue;

	}

}
