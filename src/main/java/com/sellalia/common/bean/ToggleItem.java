/*
 * Pairs an enabled flag with a text label, both set by the constructor.
 */
package com.sellalia.common.bean;

public class ToggleItem {

	public boolean enabled;
	public String label;

	public ToggleItem(boolean enabled, String label, boolean z) {
		this.enabled = enabled;
		this.label = label;
	}
}
