/*
 * Mutable holder for four integer edge offsets: left, top, right and bottom.
 */
package com.sellalia.common.bean;

public class Margins {
	public int left, top, right, bottom;
}
