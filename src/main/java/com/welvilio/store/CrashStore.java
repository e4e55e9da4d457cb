/*
 * Persists user-reported crashes in a private SharedPreferences file and reads them back for
 * reporting. createCrashRecord builds a DefinedCrashLogBean. saveCrashRecord stores it under its
 * random crash id as gzipped, Base64-encoded serialized data, joined by StringUtils.SEPARATOR to
 * the save time in milliseconds. loadStoredCrashes splits such values back into CrashRecord
 * objects. Keys of crashes already handed out are parked in pendingKeys and deleted in one batch
 * by flushPendingKeys. Outside the constructor, the shared editor is only used inside blocks
 * synchronized on this store.
 */
package com.welvilio.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.welvilio.activity.ActivityCollector;
import com.welvilio.activity.ActivityTracker;
import com.welvilio.agent.android.comm.data.CrashLogBean;
import com.welvilio.agent.android.comm.data.DefinedCrashLogBean;
import com.welvilio.agent.android.util.ProcessUtils;
import com.welvilio.agent.android.util.StringUtils;
import com.welvilio.core.AgentBootstrap;
import com.welvilio.core.AgentConfig;
import com.welvilio.crash.CrashDumper;
import com.welvilio.log.LogManager;
import com.welvilio.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

final class CrashStore extends StoreBase {
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private Logger logger = LogManager.getLogger();
	/**
	 * Crash ids already returned for reporting and waiting for deletion. Enqueue and flush both
	 * lock on this queue, so a flush cannot interleave with an enqueue.
	 */
	private final Queue<String> pendingKeys = new ConcurrentLinkedQueue<String>();

	CrashStore(byte ignored) {
		this();
	}

	private CrashStore() {
		prefs = ProcessUtils.getContext().getSharedPreferences(
				"WelvilioUserCrashStore", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	final Queue<String> getPendingKeys() {
		return pendingKeys;
	}
	
	final void enqueueCrashKey(String key) {
		synchronized (this.pendingKeys) {
			pendingKeys.offer(key);
		}		
	}

	final boolean createCrashRecord(String errorName, String causedBy, String errorDump) {
		// The cause line is prefixed to the dump, so the stored dump begins with the same "Caused
		// by:" line as mCausedBy.
		String errorCause = "Caused by: " + causedBy;
		String errorStack = errorCause + "\r\n" + errorDump;
		DefinedCrashLogBean logCrashBean = null;

		String version = AgentBootstrap.getAppVersion();
		
		// Without an app version or device info no bean is built, and saveCrashRecord(null)
		// returns false, so nothing is stored.
		if ((null != version) && (null != AgentBootstrap.getDeviceInfo())) {
			logCrashBean = new DefinedCrashLogBean();
			// Crash time is kept in microseconds; for example, 1,500 ms becomes 1,500,000.
			logCrashBean.mCrashTime = ((System.currentTimeMillis()) * 1000);
			logCrashBean.mCausedBy = errorCause;
			logCrashBean.mErrorName = errorName;
			logCrashBean.mErrorDump = errorStack;
			logCrashBean.mCrashId = UUID.randomUUID().toString();
			logCrashBean.mDeviceStateInfo = AgentBootstrap.getDeviceInfo().getDeviceStateInfo();
			if (AgentConfig.getInstance().isSystemLogcatEnabled()) {
				logCrashBean.mLogcatInfo = StringUtils.getLogcat(1000);
			}
			logCrashBean.mLastAppVersion = AgentBootstrap.getAppVersion();
			logCrashBean.mCrashTrail = ActivityCollector.buildActivityHistory(AgentConfig.getElapsedUs());
			logger.debug("DefinedCrashLogBean " + logCrashBean);
		}
		
		return saveCrashRecord(logCrashBean);
	}

	
	
	public final void flushPendingKeys() {
		synchronized (this.pendingKeys) {
			while (!this.pendingKeys.isEmpty()) {
				removeCrash(this.pendingKeys.poll());
			}
		}
	}

	public final void removeCrash(String key) {
		synchronized (this) {
			editor.remove(key);
			editor.commit();
			logger.debug("remove user crash key : " + key);
		}
	}

	private boolean saveCrashRecord(DefinedCrashLogBean logCrashBean) {
		synchronized (this) {
			if (logCrashBean != null) {
				try {
					byte[] gzipBytes = ActivityTracker.gzipBytes(StringUtils
							.serialize(logCrashBean));
					String base64Str = Base64.encodeToString(gzipBytes,
							Base64.DEFAULT);
					// The save time is appended so that records can be aged out from their stored
					// value without unpacking the payload.
					String mixStr = base64Str + StringUtils.SEPARATOR
							+ System.currentTimeMillis();
					editor.putString(logCrashBean.mCrashId, mixStr);
					editor.commit();
					
					logger.debug("save user crash key : " + logCrashBean.mCrashId);
					logger.debug("Save user crash success.");

					// After the record is committed, a minimal CrashLogBean with the same id and
					// time is handed to CrashDumper, saved and uploaded. An exception here still
					// returns false even though the record is already stored.
					CrashLogBean internalCrash = new CrashLogBean();
					internalCrash.mCrashTime = logCrashBean.mCrashTime;
					internalCrash.mCrashId = logCrashBean.mCrashId;
					CrashDumper.setCrashLog(internalCrash);
					CrashDumper.save();
					CrashDumper.upload(
							AgentConfig.getInstance().getLogFileUploadUrl());

					return true;
				} catch (Exception e) {
					logger.error("BRSDK-UCS", e);
				}
			}
		}

		return false;
	}

	final List<CrashRecord> loadStoredCrashes() {
		List<CrashRecord> unitCrashList = new ArrayList<CrashRecord>();

		Map<String, ?> map = prefs.getAll();
		for (String key : map.keySet()) {
			Object mix = map.get(key);
			// Values that fail to split, parse or decode are logged and skipped but stay in the
			// preferences.
			if (mix != null && (mix instanceof String)) {
				try {					
					String[] strList = ((String) mix).split(StringUtils.SEPARATOR);
					long systemTime = Long.parseLong(strList[1]);
					byte[] data = Base64.decode(strList[0], Base64.DEFAULT);
					unitCrashList.add(new CrashRecord(this, key, data, systemTime));	

				} catch (Exception e) {
					logger.error(
							"Exception encountered while deserializing crash", e);
				}
			}
		}

		return unitCrashList;
	}
}
