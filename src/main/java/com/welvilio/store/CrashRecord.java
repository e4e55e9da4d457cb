package com.welvilio.store;

/**
 * One stored custom crash: its key, the gzip data and when it was saved.
 */
final class CrashRecord {
	final String key;
	final byte[] data;
	final long savedTimeMillis;

	CrashRecord(CrashStore store, String key, byte[] data, long savedTimeMillis) {
		this.key = key;
		this.data = data;
		this.savedTimeMillis = savedTimeMillis;
	}
}
