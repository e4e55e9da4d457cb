/*
 * Tracks at most one open page activity at a time and queues each finished one for reporting.
 * beginActivity fills the open record with a start time, name and id. endActivity or
 * endCurrentActivity stamps the end time, offers the record to the shared concurrent queue and
 * clears the open slot, so the next begin makes a fresh record. The queue is read and drained
 * elsewhere through getQueue.
 */
package com.welvilio.store;

import com.welvilio.core.AgentConfig;
import com.welvilio.log.LogManager;
import com.welvilio.log.Logger;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class ActivityStore extends StoreBase {
	private ActivityRecord current = null;
	private Queue<ActivityRecord> queue = new ConcurrentLinkedQueue<ActivityRecord>();
	private Logger logger = LogManager.getLogger();

	ActivityStore(byte ignored) {
		this();
	}

	private ActivityStore() {}

	final Queue<ActivityRecord> getQueue() {
		return this.queue;
	}

	/**
	 * 
	 * 开始收集Activity数据的入口函数
	 * 
	 * @param activityId
	 * @param activityName
	 */
	final boolean beginActivity(String activityId, String activityName) {
		boolean isCompleted = false;

		if ((activityName != null) && (activityName.length() > 0)) {
			// Only the name is required. An existing open record is reused, so beginning a new
			// activity before ending the last one overwrites it, and the earlier one is never
			// queued.
			if (this.current == null) {
				this.current = new ActivityRecord(this);
			}

			this.current.startTimeUs = AgentConfig.getElapsedUs();
			this.current.activityName = activityName;
			this.current.activityId = activityId;
			this.current.reported = false;
			isCompleted = true;
		}

		return isCompleted;
	}

	/**
	 * 
	 * 结束收集Activity数据。
	 * 
	 * @param activityName
	 */
	final boolean endActivity(String activityName) {
		if (!((activityName != null) && (activityName.length() > 0))) {
			return false;
		}

		if (this.current == null) {
			return false;
		}

		if (!activityName.equals(this.current.activityName)) {
			logger.warn(activityName + " != " + this.current.activityName);
			return false;
		}

		this.current.endTimeUs = AgentConfig.getElapsedUs();
		boolean added = this.queue.offer(this.current);

		this.current = null;

		return added;
	}

	/**
	 * 
	 * 结束当前尚未结束的Activity数据收集
	 * 
	 */
	final boolean endCurrentActivity() {
		if (this.current != null) {
			this.current.endTimeUs = AgentConfig.getElapsedUs();
			boolean added = this.queue.offer(this.current);
			this.current = null;
			return added;
		}

		return false;
	}

}
