/*
 * Maps wheel index i to the integer minValue+i and formats it as the item text.
 */
package com.sellalia.common.view.picker.adapters;

import android.content.Context;

/**
 * Integers minValue..maxValue, formatted with format (plain digits when null).
 */
public class NumericWheelAdapter extends WheelTextAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context, int itemResource, int itemTextResource, int selectedIndex,
							   int maxTextSize, int minTextSize, int minValue, int maxValue, String format) {
		super(context, itemResource, itemTextResource, selectedIndex, maxTextSize, minTextSize);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive, so 1..12 gives 12 items; a max below the min gives 0 rather than
		// a negative count.
		return Math.max(0, maxValue - minValue + 1);
	}

	@Override
	protected CharSequence getItemText(int index) {
		int value = minValue + index;
		// String.format uses the default locale; e.g. the format "%02d" turns 5 into "05".
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
