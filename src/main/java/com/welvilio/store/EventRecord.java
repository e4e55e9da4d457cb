/*
 * Plain holder for one queued custom event; the store argument is not kept.
 */
package com.welvilio.store;

import java.util.Map;

final class EventRecord {
	String eventId;
	String eventName;
	Map<String, Object> params;
	long startTimeUs;
	
	EventRecord(EventStore store) {
		eventId = "";
		eventName = "";
		startTimeUs = 0L;
	}
}
