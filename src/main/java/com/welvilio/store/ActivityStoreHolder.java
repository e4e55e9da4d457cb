/*
 * The JVM builds this ActivityStore once, on first use of the holder class.
 */
package com.welvilio.store;

final class ActivityStoreHolder {
	/**Lazy initialization*/
	static final ActivityStore store = new ActivityStore((byte) 0);
}
