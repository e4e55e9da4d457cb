/*
 * Called by WheelView when its scroller reports that a scroll has started and when it has
 * finished.
 */
package com.sellalia.common.view.wheel.views;

/**
 * 滚动开始和结束时回调
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
