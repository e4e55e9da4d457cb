/*
 * Queues custom events, with their parameters and an elapsed-time stamp, in a concurrent queue
 * that the reporter drains through getEvents.
 */
package com.welvilio.store;

import com.welvilio.core.AgentConfig;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

final class EventStore extends StoreBase {
	private Queue<EventRecord> events;
	
	EventStore(byte ignored) {
		this();
	}

	private EventStore() {
		events = new ConcurrentLinkedQueue<EventRecord>();
	}
	
	final Queue<EventRecord> getEvents() {
		return this.events;
	}

	final boolean enqueueEvent(String eventId, String eventName, Map<String, Object> params) {
		boolean added = false;
		// A null or empty id drops the event and returns false; the name and params may be null.
		if (eventId != null && eventId.length() > 0) {
			EventRecord unit = new EventRecord(this);
			unit.eventId = eventId;
			unit.eventName = eventName;
			unit.params = params;
			unit.startTimeUs = AgentConfig.getElapsedUs();
			added = events.offer(unit);
		}

		return added;
	}

}
