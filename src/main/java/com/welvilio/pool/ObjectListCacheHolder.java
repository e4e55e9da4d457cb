/*
 * Holds the single ObjectListCache instance, created when the JVM first initializes this class.
 */
package com.welvilio.pool;

final class ObjectListCacheHolder {

	static final ObjectListCache instance = new ObjectListCache();
}
