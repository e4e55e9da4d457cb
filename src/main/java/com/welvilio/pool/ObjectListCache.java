/*
 * Provides one shared instance through getInstance, which reads it from a holder class the JVM
 * initializes on first access.
 */
package com.welvilio.pool;

import java.util.List;

public class ObjectListCache {

	private List<Object> pendingItems = null;
	private List<Object> activeItems = null;
	private List<Object> idleItems = null;
	
	public static final ObjectListCache getInstance() {
		return ObjectListCacheHolder.instance;
	}
	
	ObjectListCache() {
	}
	
}
