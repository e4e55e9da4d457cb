/*
 * Holds the single CrashStore, created when this holder class is first used.
 */
package com.welvilio.store;

final class CrashStoreHolder {
	/**Lazy initialization*/
	static final CrashStore store = new CrashStore((byte) 0);
}
