/*
 * Sends and receives raw byte payloads with counts and timings, and exposes a Packet for each
 * direction.
 */
package com.welvilio.transport;

import com.welvilio.net.Packet;

public interface Transport {

	void send(int count, long elapsed, long id, byte[] data);
	
	Packet getSendQueue();
	
	void receive(int count, long startTime, long elapsed, byte[] data);
	
	Packet getReceiveQueue();
}
