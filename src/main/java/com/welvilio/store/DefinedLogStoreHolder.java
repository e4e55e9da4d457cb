/*
 * The JVM builds this DefinedLogStore once, on first use of the holder class.
 */
package com.welvilio.store;

final class DefinedLogStoreHolder {
	/**Lazy initialization*/
	static final DefinedLogStore store = new DefinedLogStore((byte) 0);
}
