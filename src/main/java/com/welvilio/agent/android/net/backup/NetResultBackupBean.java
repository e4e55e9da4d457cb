/*
 * The top-level object that NetBackupManager serializes to JSON, holding the records of one save.
 * The array is stored by reference, not copied.
 */
package com.welvilio.agent.android.net.backup;

import java.util.Arrays;

public class NetResultBackupBean {
	private NetRecordBean[] mRecords;

	public NetResultBackupBean() {
	}

	public NetResultBackupBean(NetRecordBean[] mRecords) {
		this.mRecords = mRecords;
	}
	
	public NetRecordBean[] getmRecords() {
		return mRecords;
	}

	public void setmRecords(NetRecordBean[] mRecords) {
		this.mRecords = mRecords;
	}

	@Override
	public String toString() {
		return "NetResultBackup [records=" + Arrays.toString(mRecords) + "]";
	}
}
