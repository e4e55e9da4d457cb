package com.welvilio.store;

/**
 * One custom log line with its time (us).
 */
final class DefinedLogRecord {
	final long startTimeUs;
	final String memberId;
	final String defineInfo;

	DefinedLogRecord(DefinedLogStore store, long startTimeUs, String memberId, String defineInfo) {
		this.startTimeUs = startTimeUs;
		this.memberId = memberId;
		this.defineInfo = defineInfo;
	}
}
