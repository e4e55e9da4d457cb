/*
 * Pairs one captured event with a type code. NetBackupManager sets 0 with only mDnsMsg filled, or
 * 1 with only mSocketMsg filled.
 */
package com.welvilio.agent.android.net.backup;

public class NetRecordBean {
	/**
	 * 0 means DNS and 1 means socket, as NetBackupManager sets it. The three-argument constructor
	 * accepts any value without checking it against which message is present.
	 */
	private int mType;
	private PB_DnsEventDataBean mDnsMsg;
	private PB_SocketEventDataBean mSocketMsg;
		
	public NetRecordBean() {
	}
	public NetRecordBean(int mType, PB_DnsEventDataBean mDnsMsg, PB_SocketEventDataBean mSocketMsg) {
		this.mType = mType;
		this.mDnsMsg = mDnsMsg;
		this.mSocketMsg = mSocketMsg;
	}
	public PB_DnsEventDataBean getmDnsMsg() {
		return mDnsMsg;
	}
	public PB_SocketEventDataBean getmSocketMsg() {
		return mSocketMsg;
	}
	public int getmType() {
		return mType;
	}
	public void setmDnsMsg(PB_DnsEventDataBean mDnsMsg) {
		this.mDnsMsg = mDnsMsg;
	}
	public void setmSocketMsg(PB_SocketEventDataBean mSocketMsg) {
		this.mSocketMsg = mSocketMsg;
	}
	public void setmType(int mType) {
		this.mType = mType;
	}
	@Override
	public String toString() {
		return "NetRecord [type=" + mType + ", dnsMsg=" + mDnsMsg + ", socketMsg=" + mSocketMsg + "]";
	}
}
