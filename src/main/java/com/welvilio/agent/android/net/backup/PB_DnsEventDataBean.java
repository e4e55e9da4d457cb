/*
 * Holds one DNS lookup as plain fields, which NetBackupManager fills from DnsEventData before
 * serialization. Each getter and setter reads or writes one field directly, with no validation or
 * copying.
 */
package com.welvilio.agent.android.net.backup;

import java.util.Arrays;

public class PB_DnsEventDataBean {
	private int mStartSec;// 开始时间
	/**
	 * The start time is this field together with mStartSec; mEndSec and mEndUsec give the end time
	 * the same way.
	 */
	private int mStartUsec;
	private int mEndSec;// 结束时间秒
	private int mEndUsec;
	private int mPid;// 进程id
	private int mTid;// 线程id
	private int mErrCode;// 错误号
	/**
	 * The type copied from DnsEventData, distinct from NetRecordBean's 0/1 record tag.
	 */
	private int mType;// 事件类型
	private String mHostname;// 域名
	/**
	 * Each resolved address is one int. NetBackupManager leaves this null when the lookup returned
	 * none.
	 */
	private int[] mIp;// 解析到的ip
	/**
	 * Filled by NetBackupManager with an empty string, not null, when there is no message.
	 */
	private String mErrMsg;// 错误消息
	/**
	 * NetBackupManager never sets this, so the records it builds keep the default false.
	 */
	private boolean mBackground;// 是否在后台	

	public PB_DnsEventDataBean() {
	}
	
	/**
	 * Sets all twelve fields in declaration order. The ip array is kept by reference.
	 */
	public PB_DnsEventDataBean(int mStartSec, int mStartUsec, int mEndSec, int mEndUsec, int mPid, int mTid, int mErrCode, int mType, String mHostname, int[] mIp, String mErrMsg, boolean mBackground) {
		super();
		this.mStartSec = mStartSec;
		this.mStartUsec = mStartUsec;
		this.mEndSec = mEndSec;
		this.mEndUsec = mEndUsec;
		this.mPid = mPid;
		this.mTid = mTid;
		this.mErrCode = mErrCode;
		this.mType = mType;
		this.mHostname = mHostname;
		this.mIp = mIp;
		this.mErrMsg = mErrMsg;
		this.mBackground = mBackground;
	}

	public int getmEndSec() {
		return mEndSec;
	}

	public int getmEndUsec() {
		return mEndUsec;
	}

	public int getmErrCode() {
		return mErrCode;
	}

	public String getmErrMsg() {
		return mErrMsg;
	}

	public String getmHostname() {
		return mHostname;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller alter this bean.
	 */
	public int[] getmIp() {
		return mIp;
	}

	public int getmPid() {
		return mPid;
	}

	public int getmStartSec() {
		return mStartSec;
	}

	public int getmStartUsec() {
		return mStartUsec;
	}

	public int getmTid() {
		return mTid;
	}

	public int getmType() {
		return mType;
	}
	
	public boolean ismBackground() {
		return mBackground;
	}

	public void setmBackground(boolean mBackground) {
		this.mBackground = mBackground;
	}

	public void setmEndSec(int mEndSec) {
		this.mEndSec = mEndSec;
	}

	public void setmEndUsec(int mEndUsec) {
		this.mEndUsec = mEndUsec;
	}

	public void setmErrCode(int mErrCode) {
		this.mErrCode = mErrCode;
	}

	public void setmErrMsg(String mErrMsg) {
		this.mErrMsg = mErrMsg;
	}

	public void setmHostname(String mHostname) {
		this.mHostname = mHostname;
	}

	public void setmIp(int[] mIp) {
		this.mIp = mIp;
	}

	public void setmPid(int mPid) {
		this.mPid = mPid;
	}

	public void setmStartSec(int mStartSec) {
		this.mStartSec = mStartSec;
	}

	public void setmStartUsec(int mStartUsec) {
		this.mStartUsec = mStartUsec;
	}

	public void setmTid(int mTid) {
		this.mTid = mTid;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the addresses as numbers, and a null array prints as null.
		return "PB_DnsEventData [start_sec=" + mStartSec + ", start_usec=" + mStartUsec + ", end_sec=" + mEndSec
				+ ", end_usec=" + mEndUsec + ", pid=" + mPid + ", tid=" + mTid + ", errCode=" + mErrCode + ", type="
				+ mType + ", hostname=" + mHostname + ", ip=" + Arrays.toString(mIp) + ", errMsg=" + mErrMsg
				+ ", background=" + mBackground + "]";
	}
}
