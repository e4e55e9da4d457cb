/*
 * Collects custom log entries in a concurrent queue, stamping each with the agent's elapsed time;
 * the reporter drains them through getLogs.
 */
package com.welvilio.store;

import com.welvilio.core.AgentConfig;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

final class DefinedLogStore extends StoreBase {
	private Queue<DefinedLogRecord> logs;

	DefinedLogStore(byte ignored) {
		this();
	}

	private DefinedLogStore() {
		logs = new ConcurrentLinkedQueue<DefinedLogRecord>();
	}

	final Queue<DefinedLogRecord> getLogs() {
		return this.logs;
	}

	final boolean enqueueLog(String memberId, String defineInfo) {
		boolean added = false;
		// Both fields must be non-null; empty strings are still accepted.
		if (memberId != null && defineInfo != null) {
			DefinedLogRecord unit = new DefinedLogRecord(this,
					AgentConfig.getElapsedUs(), memberId, defineInfo);
			// The queue is unbounded, so logs accumulate until drainCustomLogs empties it.
			added = this.logs.add(unit);
		}

		return added;
	}

}
