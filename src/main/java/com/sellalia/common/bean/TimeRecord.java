/*
 * Wraps a single long time value.
 */
package com.sellalia.common.bean;

public class TimeRecord {
	public long time;
}
