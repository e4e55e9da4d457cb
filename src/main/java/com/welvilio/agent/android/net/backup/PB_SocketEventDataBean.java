/*
 * Holds one socket event as plain fields, which NetBackupManager fills from SocketEventData. These
 * include the addresses, ports, a socket id in mS and the raw payload bytes. Each accessor reads
 * or writes a single field directly.
 */
package com.welvilio.agent.android.net.backup;

import java.util.Arrays;

public class PB_SocketEventDataBean{
	private int mStartSec;// 开始时间
	/**
	 * The start time is this field together with mStartSec; mEndSec and mEndUsec form the end time
	 * the same way.
	 */
	private int mStartUsec;
	private int mEndSec;// 结束时间
	private int mEndUsec;
	private int mPid;// 进程id
	private int mTid;// 线程id
	/**
	 * Filled from SocketEventData.getSocketId.
	 */
	private int mS;// socket id
	private int mErrCode;// 错误号
	/**
	 * The event type copied from SocketEventData, separate from NetRecordBean's 0/1 record tag.
	 */
	private int mType;// 事件类型
	/**
	 * Each address is one int and each port a separate int, copied unchanged from SocketEventData.
	 */
	private int mRemoteIp;//远程ip
	private int mRemotePort;//远程端口
	private int mLocalIP;//本地ip
	private int mLocalPort;//本地端口
	/**
	 * Never null when built by NetBackupManager, because a missing payload becomes a zero-length
	 * array.
	 */
	private byte[] mContent;// 具体的内容
	/**
	 * NetBackupManager never sets this, so it stays false.
	 */
	private boolean mBackground;// 是否在后台

	public PB_SocketEventDataBean() {
	}
	
	/**
	 * Sets all fifteen fields in declaration order. mContent keeps the caller's array, not a copy.
	 */
	public PB_SocketEventDataBean(int mStartSec, int mStartUsec, int mEndSec, int mEndUsec, int mPid, int mTid, int mS, int mErrCode, int mType, int mRemoteIp, int mRemotePort, int mLocalIP, int mLocalPort, byte[] mContent, boolean mBackground) {
		super();
		this.mStartSec = mStartSec;
		this.mStartUsec = mStartUsec;
		this.mEndSec = mEndSec;
		this.mEndUsec = mEndUsec;
		this.mPid = mPid;
		this.mTid = mTid;
		this.mS = mS;
		this.mErrCode = mErrCode;
		this.mType = mType;
		this.mRemoteIp = mRemoteIp;
		this.mRemotePort = mRemotePort;
		this.mLocalIP = mLocalIP;
		this.mLocalPort = mLocalPort;
		this.mContent = mContent;
		this.mBackground = mBackground;
	}

	/**
	 * Returns the stored array itself, so changing it changes the bean.
	 */
	public byte[] getmContent() {
		return mContent;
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
	
	public int getmLocalIP() {
		return mLocalIP;
	}

	public int getmLocalPort() {
		return mLocalPort;
	}

	public int getmPid() {
		return mPid;
	}

	public int getmRemoteIp() {
		return mRemoteIp;
	}
	
	public int getmRemotePort() {
		return mRemotePort;
	}

	public int getmS() {
		return mS;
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

	public void setmContent(byte[] mContent) {
		this.mContent = mContent;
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
	
	public void setmLocalIP(int mLocalIP) {
		this.mLocalIP = mLocalIP;
	}

	public void setmLocalPort(int mLocalPort) {
		this.mLocalPort = mLocalPort;
	}

	public void setmPid(int mPid) {
		this.mPid = mPid;
	}

	public void setmRemoteIp(int mRemoteIp) {
		this.mRemoteIp = mRemoteIp;
	}

	public void setmRemotePort(int mRemotePort) {
		this.mRemotePort = mRemotePort;
	}

	public void setmS(int mS) {
		this.mS = mS;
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
		// Arrays.toString prints every payload byte as a signed decimal, so a long payload
		// produces a long string.
		return "PB_SocketEventData [start_sec=" + mStartSec + ", start_usec=" + mStartUsec + ", end_sec=" + mEndSec
				+ ", end_usec=" + mEndUsec + ", pid=" + mPid + ", tid=" + mTid + ", s=" + mS + ", errCode=" + mErrCode
				+ ", type=" + mType + ", remoteIp=" + mRemoteIp + ", remotePort=" + mRemotePort + ", localIP="
				+ mLocalIP + ", localPort=" + mLocalPort + ", content=" + Arrays.toString(mContent) + ", background="
				+ mBackground + "]";
	}
}
