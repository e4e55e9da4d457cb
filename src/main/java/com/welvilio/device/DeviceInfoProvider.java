/*
 * The fields stay null, false or 0 until init() runs. The Build, locale, cpuinfo and root values
 * are filled even without a Context; the app, channel, device id, display and memory values are
 * filled only with one.
 */
package com.welvilio.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.welvilio.agent.android.harvest.appstartinfo.AppStaticUtils;
import com.welvilio.agent.android.util.StringUtils;
import com.welvilio.core.AgentConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

/**
 * Static facts about the device and the app, read once by init().
 */
final class DeviceInfoProvider {
	String osVersion;
	String appVersion;
	String channelId;
	String brandName;
	String deviceId;
	String model;
	String cpuModel;
	String cpuInstructionSet;
	String cpuHardware;
	boolean isRoot;
	String displaySize;
	String language;
	long totalMemory;

	private final Context context;

	DeviceInfoProvider(Context context) {
		this.context = context;
	}

	@SuppressWarnings("deprecation")
	final void init() {
		osVersion = Build.VERSION.RELEASE;
		brandName = Build.BRAND;
		model = Build.MODEL;
		cpuInstructionSet = Build.CPU_ABI;
		// Example: English in the US gives "en_US", and an empty country gives "en_".
		language = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
		readCpuInfo();
		// Root is judged only by an su binary in either of two system paths.
		isRoot = new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
		if (context == null) {
			return;
		}
		String version = AgentConfig.getInstance().getAppVersion();
		// Only a null defined version falls back to the package's version name; an empty one is
		// kept as it is.
		appVersion = version != null ? version : AppStaticUtils.getVerName(context);
		channelId = AgentConfig.getInstance().getChannelId(context);
		deviceId = StringUtils.getDeviceId(context);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Example: a 1080 by 2400 pixel display gives "1080*2400".
		displaySize = metrics.widthPixels + "*" + metrics.heightPixels;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			// getMemoryInfo fills info, and totalMem is in bytes, so 4294967296 becomes 4096.
			am.getMemoryInfo(info);
			// 总内存（MB）
			totalMemory = info.totalMem / 1024L / 1024L;
		}
	}

	/**
	 * Processor name and hardware from /proc/cpuinfo; missing lines leave Build.HARDWARE.
	 */
	private void readCpuInfo() {
		// Build.HARDWARE is the default, and it is replaced by the last "Hardware" line that is
		// read.
		cpuHardware = Build.HARDWARE;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				// Example: "model name : X" splits at the first colon into the key "model name"
				// and the value "X", both trimmed.
				String key = line.substring(0, colon).trim();
				String value = line.substring(colon + 1).trim();
				// The first "Processor" or "model name" value wins and later ones are ignored,
				// while each "Hardware" line overwrites the one before.
				if (cpuModel == null && ("Processor".equals(key) || "model name".equals(key))) {
					cpuModel = value;
				} else if ("Hardware".equals(key)) {
					cpuHardware = value;
				}
			}
		} catch (Exception e) {
			// no cpuinfo
		} finally {
			StringUtils.closeQuietly(reader);
		}
	}
}
