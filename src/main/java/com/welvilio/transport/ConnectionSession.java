/*
 * Holds one connection's timing, counters, state code and packet queues. It also holds a
 * ResponseHeader built at construction from the DeviceInfoCollector network type, signal and
 * operator. The incoming and outgoing queues are created on the first non-null packet added, and a
 * packet equal to one already queued is skipped. Until then getIncoming and getOutgoing return
 * null, so callers must handle null.
 */
package com.welvilio.transport;

import com.welvilio.device.DeviceInfoCollector;
import com.welvilio.net.Packet;
import com.welvilio.pool.ObjectListCache;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 表示连接的会话类
 *
 */
public class ConnectionSession {

	private int stateCode;
	private short type;
	private long timestamp;
	private long startTime;
	private long duration;
	private int sentCount;
	private int failedCount;
	
	private ResponseHeader header;
	
	private Queue<Packet> outgoing;
	
	private Queue<Packet> incoming;
	
	private boolean ready;
	private boolean closed;
	
	public ConnectionSession(short type,long timestamp,long startTime,long duration) {
		
		// These defaults are overwritten from the arguments just below. ready starts true and
		// closed starts false.
		this.type = 0;
		this.timestamp = 0;
		this.startTime = 0;
		this.sentCount= 0;
		this.failedCount = 0;
		this.outgoing = null;
		this.incoming = null;
		this.ready = true;
		
		this.type = type;
		this.timestamp = timestamp;
		this.startTime = startTime;
		this.duration = duration;
		
		// code holds the network type, count holds the signal and message holds the operator name,
		// with null turned into an empty string.
		this.header = new ResponseHeader(DeviceInfoCollector.getNetType(), DeviceInfoCollector.getSignal(), DeviceInfoCollector.getNetworkOperator());
	}
	
	public final ResponseHeader getHeader() {
		return header;
	}
	
	public final long getTimestamp() {
		return timestamp;
	}
	
	public final long getStartTime() {
		return startTime;
	}
	
	/**
	 * Example: a startTime of 1000 and a duration of 250 give 1250, and setDuration changes the
	 * result.
	 */
	public final long getEndTime() {
		return startTime+duration;
	}
	
	public final int getType() {
		return type;
	}
	
	public final int getSentCount() {
		return sentCount;
	}
	
	public final int getFailedCount() {
		return failedCount;
	}
	
	public final long getDuration() {
		return duration;
	}
	
	public final int getStateCode() {
		return stateCode;
	}
	
	public final Queue<Packet> getOutgoing() {
		return outgoing;
	}
	
	public final Queue<Packet> getIncoming() {
		return incoming;
	}
	
	public final boolean isReady() {
		return ready;
	}
	
	public final boolean isClosed() {
		return closed;
	}
	
	public final void setSentCount(int value) {
		sentCount = value;
	}
	
	public final void setFailedCount(int value) {
		failedCount = value;
	}
	
	public final void setStateCode(int value) {
		stateCode = value;
	}
	
	public final void setDuration(long value) {
		duration = value;
	}
	
	public final void addIncoming(Packet packet) {
		
		if (packet == null) {
			return;
		}
		
		if (incoming == null) {
			incoming = new ConcurrentLinkedQueue<Packet>();
		}
		// contains scans the queue with equals, so each add takes time in proportion to the queue
		// length.
		if (!incoming.contains(packet)) {
			incoming.offer(packet);
		}
		ObjectListCache.getInstance();
	}
	
	public final void addOutgoing(Packet packet) {
		if (packet == null) {
			return;
		}
		
		if (outgoing == null) {
			outgoing = new ConcurrentLinkedQueue<Packet>();
		}
		if (!outgoing.contains(packet)) {
			outgoing.offer(packet);
		}
		ObjectListCache.getInstance();
	}
	
	public final void setClosed(boolean flag) {
		closed = flag;
	}
	
	/**
	 * The argument is ignored: each call sets ready to false, and nothing in this class sets it
	 * back.
	 */
	public final void markNotReady(boolean arg0) {
		ready = false;
	}
}
