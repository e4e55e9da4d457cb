/*
 * Holds the single EventStore, created when this holder class is first used.
 */
package com.welvilio.store;

final class EventStoreHolder {
	/**Lazy initialization*/
	static final EventStore store = new EventStore((byte) 0);

}
