/*
 * Called by WheelView each time its current index changes, with the old and new index.
 */
package com.sellalia.common.view.wheel.views;

/**
 * 当前项改变时回调
 */
public interface OnWheelChangedListener {

	void onValueChanged(WheelView wheel, int oldValue, int newValue);
}
