/*
 * Static entry points record crashes, events, custom logs and page activities into the store
 * singletons. Each is gated by isDisabled, and events and activities also by a per-feature switch.
 * Instance methods on the reporting side turn stored records into transfer beans. Logs, events and
 * activities are drained from their queues, while crashes are read from persistent storage and
 * deleted only when clear flushes the ids queued by getCustomCrashLogs. Network state attached to
 * events and activities is read when they are collected, not when they are recorded.
 */
package com.welvilio.store;

import com.welvilio.activity.ActivityTracker;
import com.welvilio.agent.android.comm.data.ActionActivityBean;
import com.welvilio.agent.android.comm.data.ActionActivityResultBean;
import com.welvilio.agent.android.comm.data.DefinedCrashLogBean;
import com.welvilio.agent.android.comm.data.DefinedLogBean;
import com.welvilio.agent.android.comm.data.NetStateInfoBean;
import com.welvilio.agent.android.comm.data.SessionBean;
import com.welvilio.agent.android.util.StringUtils;
import com.welvilio.core.AgentBootstrap;
import com.welvilio.core.AgentConfig;
import com.welvilio.core.BaseMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户自定义数据上报管理器，转储Crash、Event、Log、Activity
 */
public final class UserDataReporter extends BaseMonitor {
	public UserDataReporter(AgentBootstrap bootstrap) {
		super(bootstrap);
	}

	/**
	 * 
	 * 向Crash store中存储一条Crash，KEY为随机生成的UUID。
	 * 
	 * @param errorName
	 *            发生异常的类名及函数名
	 * @param causedBy
	 *            异常信息
	 * @param errorDump
	 *            异常堆栈信息
	 */
	public static void recordCrash(String errorName, String causedBy,
			String errorDump) {
		if (isDisabled()) {
			return;
		}

		// All three strings must be non-null; the boolean result from the store is dropped.
		if ((null != errorName) && (null != causedBy) && (null != errorDump)) {
			CrashStoreHolder.store.createCrashRecord(errorName, causedBy, errorDump);
		}
	}

	/**
	 * 
	 * 记录一条不带KEY-VALUE对的Session信息。
	 * 
	 * @param eventId
	 *            事件ID
	 * @param eventName
	 *            事件名
	 */
	public static void recordSimpleEvent(String eventId, String eventName) {
		// Goes through recordEvent, so the same enable checks apply.
		recordEvent(eventId, eventName, null);
	}

	/**
	 * 
	 * 开启一次页面活动监控
	 * 
	 * @param activityId
	 *            页面活动ID
	 * @param activityName
	 *            页面活动名
	 */
	public static void startActivity(String activityId, String activityName) {
		if (isDisabled()) {
			return;
		}

		if (!AgentConfig.getInstance().isActionActivityEnabled()) {
			return;
		}

		// The success flag is dropped, so an empty name is ignored silently.
		ActivityStoreHolder.store.beginActivity(activityId, activityName);
	}	

	/**
	 * 
	 * 结束该次页面活动监控，按页面活动名匹配
	 * 
	 * @param activityId
	 *            未使用
	 * @param activityName
	 *            页面活动名
	 */
	public static void endActivity(String activityId, String activityName) {
		if (isDisabled()) {
			return;
		}

		if (!AgentConfig.getInstance().isActionActivityEnabled()) {
			return;
		}

		// Matching is by name only; a different name leaves the open activity running.
		ActivityStoreHolder.store.endActivity(activityName);
	}

	private static boolean isDisabled() {
		// Recording is on only when both the CPU monitor and interception are enabled.
		return (!AgentConfig.getInstance().isCpuMonitorEnabled() || !AgentConfig
				.getInstance().isInterceptEnabled());
	}

	/**
	 * 
	 * 读取已保存的自定义崩溃记录，转储为DefinedCrashLogBean列表数据。
	 */
	public final List<DefinedCrashLogBean> getCustomCrashLogs() {
		List<CrashRecord> crashes = CrashStoreHolder.store.loadStoredCrashes();
		List<DefinedCrashLogBean> logCrashBeans = null;

		// 默认保留3天（秒）
		int keepTimeSeconds = 60 * 60 * 24 * 3;
		int storedKeepTime = ActivityTracker.getSharedPreferencesInt(environment.getContext(),
				"CrashKeepTime", "crashKeepTime");

		logCrashBeans = new ArrayList<DefinedCrashLogBean>();

		// A stored value of zero or less keeps the default of 259,200 seconds.
		if (0 < storedKeepTime) {
			keepTimeSeconds = storedKeepTime;
		}

		if ((null != crashes) && (0 < crashes.size())) {

			logger.debug("Get user saved crash records : "+ crashes.size());
			
			CrashStore store = CrashStoreHolder.store;
			for (CrashRecord record : crashes) {
				DefinedCrashLogBean logCrashBean;

				// Expired records are deleted at once. With the default, a record saved 4 days
				// (345,600 s) ago is removed, while one saved 2 days ago is kept.
				if ((System.currentTimeMillis() - record.savedTimeMillis) / 1000 >= keepTimeSeconds) {					
					store.removeCrash(record.key);
					continue;
				}

				try {
					logCrashBean = (DefinedCrashLogBean) StringUtils.deserialize(
							ActivityTracker.gunzipBytes(record.data),
							DefinedCrashLogBean.class);

					// 跳过已在待删除队列中的crash，避免重复上报
					if (store.getPendingKeys().contains(logCrashBean.mCrashId)) {						
						continue;
					}

					logCrashBeans.add(logCrashBean);
					// The key is queued so that clear() can delete the stored record later; until
					// then, repeated loads skip it instead of reporting it twice.
					store.enqueueCrashKey(logCrashBean.mCrashId);

				} catch (Throwable th) {
					// A record that fails to unpack is skipped but left in storage, so it is tried
					// again on each load until it expires.
					th.printStackTrace();
				}
			}
		}

		return logCrashBeans;
	}

	/**
	 * 采集自定义日志
	 * 
	 * @param memberId
	 * @param defineInfo
	 */
	public static void recordDefinedLog(String memberId, String defineInfo) {
		if (isDisabled()) {
			return;
		}

		DefinedLogStoreHolder.store.enqueueLog(memberId, defineInfo);
	}

	/**
	 * 
	 * 自定义日志管理器，转储DefinedLogBean列表数据。
	 */
	public static List<DefinedLogBean> drainCustomLogs() {
		List<DefinedLogBean> beans = new ArrayList<DefinedLogBean>();

		Queue<DefinedLogRecord> logs = DefinedLogStoreHolder.store.getLogs();
		// Polls until the queue is empty, so records added by other threads during the drain may
		// be returned too.
		while (!logs.isEmpty()) {
			DefinedLogRecord unit = logs.poll();
			if (unit != null) {
				DefinedLogBean data = new DefinedLogBean();
				data.mStartTimeUs = unit.startTimeUs;
				data.mDefineInfo = unit.defineInfo;
				data.mMemberId = unit.memberId;
				beans.add(data);
			}
		}

		return beans;
	}

	/**
	 * 
	 * 自定义Session管理器，转储SessionBean列表数据。
	 */
	public final List<SessionBean> getCustomEvents() {
		List<SessionBean> sessionBeans = new ArrayList<SessionBean>();

		Queue<EventRecord> events = EventStoreHolder.store.getEvents();
		while (!events.isEmpty()) {			
			EventRecord record = events.poll();
			if (record != null) {
				SessionBean bean = new SessionBean();
				bean.mEventId = record.eventId;
				bean.mEventName = record.eventName;
				bean.mEventStartTimeUs = record.startTimeUs;				
				Map<String, Object> params = record.params;
				if (params != null) { 
					bean.mKeyValue = serializeParams(params);
				}
				// Each bean gets the network state at drain time, read once per event.
				bean.mDeviceNetStateInfo = environment.getNetworkMonitor().getNetStateInfo();
				sessionBeans.add(bean);

				if (AgentConfig.getInstance().sendEnabled.get()) {
					logger.debug(bean.toString());
				}
			}
		}

		return sessionBeans;
	}

	/**
	 * 采集自带参数的Session事件
	 * 
	 * @param eventId
	 * @param eventName
	 * @param keyValue
	 */
	public static void recordEvent(String eventId, String eventName,
			Map<String, Object> keyValue) {
		if (isDisabled()) {
			return;
		}

		if (!AgentConfig.getInstance().isSessionReportEnabled()) {
			return;
		}

		EventStoreHolder.store.enqueueEvent(eventId, eventName, keyValue);
	}

	/**
	 * Builds one JSON object string from the map; for example, count=3 and tag="x" become a JSON
	 * object such as {"count":3,"tag":"x"}. An entry whose put fails is logged and left out while
	 * the rest are kept.
	 */
	private String serializeParams(Map<String, Object> keyValue) {
		JSONObject jsObject = new JSONObject();
		for (Map.Entry<String, Object> entryObj : (keyValue.entrySet())) {
			String key = entryObj.getKey();
			Object val = entryObj.getValue();
			// Values that are neither strings nor numbers are stored by their toString(), so
			// nested maps or lists become plain text; a null value leaves the key out.
			if (val != null && !(val instanceof String) && !(val instanceof Number)) {
				val = val.toString();
			}
			try {
				jsObject.put(key, val);
			} catch (JSONException e) {				
				logger.error("event param error", e);
			}
		}

		return jsObject.toString();
	}

	/**
	 * 
	 * 页面活动采集管理器。
	 * 
	 * @param isFinalized
	 *            为true时结束当前页面活动，并将最后一条标记为退出
	 */
	public final List<ActionActivityResultBean> getActionActivityResults(boolean isFinalized) {
		List<ActionActivityResultBean> beans = new ArrayList<ActionActivityResultBean>();
		Queue<ActivityRecord> queue = ActivityStoreHolder.store.getQueue();

		int index = 0;
		int count = 0;
		ActivityRecord unit = null;
		ActionActivityBean lastActivityData = null;
		ActionActivityResultBean data = null;

		// A finalizing pass closes the still-open activity; it is then queued and reported in this
		// same pass.
		if (isFinalized) {
			ActivityStoreHolder.store.endCurrentActivity();
		}

		NetStateInfoBean netStateInfo = environment.getNetworkMonitor().getNetStateInfo();
		// Only records present now are visited. The loop polls the previous record before peeking
		// the next, so the last visited record stays in the queue, marked reported, and serves as
		// mLastActionActivity for the first new record on the next call.
		count = queue.size();
		while (index < count) {
			if (unit != null) {
				queue.poll();
			}

			// With queue [A, B, C] the pass reports A, then B with previous A, then C with
			// previous B, leaving C. A later call on [C, D] skips C as reported and reports D with
			// previous C.
			unit = queue.peek();
			if (unit != null) {
				ActionActivityBean activityBean = new ActionActivityBean();
				activityBean.mActivityId = unit.activityId;
				activityBean.mActivityName = unit.activityName;
				activityBean.mStartTimeUs = unit.startTimeUs;
				activityBean.mEndTimeUs = unit.endTimeUs;

				if (!unit.reported) {
					data = new ActionActivityResultBean();
					data.mActionActivity = activityBean;
					data.mLastActionActivity = lastActivityData;
					data.mNetStateInfo = netStateInfo;

					// Only the last visited record is flagged as the quit when finalizing. If that
					// record was already reported, no quit flag is sent.
					if (isFinalized && (index == (count - 1))) {
						data.mIsQuit = true;
					}

					unit.reported = true;
					beans.add(data);
				}

				lastActivityData = activityBean;
			}

			index++;
		}

		return beans;
	}

	/**
	 * 删除待删除队列中crash的存储记录
	 */
	public synchronized final void clear() {			
		// Deletes the stored crashes whose ids getCustomCrashLogs queued; until this runs they
		// stay on disk but are skipped by later loads.
		CrashStoreHolder.store.flushPendingKeys();
	}

}
