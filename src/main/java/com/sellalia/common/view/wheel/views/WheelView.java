/*
 * Draws a vertical wheel of adapter items, with the current item centred between two lines. The
 * scroller feeds pixel distances to doScroll, which adds them to scrollingOffset and moves
 * currentItem once the offset passes half an item, keeping the remainder as a draw offset. When
 * the scroller asks to justify, any leftover offset is scrolled away. Each draw rebuilds an
 * off-screen LinearLayout of the items around the current one and paints it shifted by the offset.
 * doScroll and drawing both do nothing until onMeasure has set itemHeight.
 */
package com.sellalia.common.view.wheel.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sellalia.common.view.picker.adapters.WheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：显示 visibleItems 项，当前项在中间两条线之间。拖动和惯性滚动由 WheelScroller 处理，
 * 停下后对齐到整项。
 */
public class WheelView extends View {

	/**
	 * The lower bound for item height when the height is measured from content.
	 */
	private static final int DEFAULT_ITEM_HEIGHT_DP = 36;

	private int currentItem = 0;
	private int visibleItems = 5;
	private int itemHeight;
	/**
	 * Pixel drift of the items from their resting place; a positive value moves the items down,
	 * showing earlier items.
	 */
	private int scrollingOffset;
	/**
	 * Set when a scroll starts. A release uses it to tell a tap from a drag, and onScrollFinished
	 * uses it to notify listeners only once.
	 */
	private boolean isScrollingPerformed;

	private WheelTextAdapter viewAdapter;
	private WheelScroller scroller;
	/**
	 * Never attached to the window; it serves only as a drawing buffer in onDraw.
	 */
	private LinearLayout itemsLayout;
	private Paint linePaint;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Only redraws; the item height is not measured again when the data changes.
			invalidate();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new WheelScroller(context, scrollingListener);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		linePaint = new Paint();
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(2);
	}

	private WheelScroller.ScrollListener scrollingListener = new WheelScroller.ScrollListener() {
		@Override
		public void onScroll(int distance) {
			doScroll(distance);
		}

		@Override
		public void onJustify() {
			// A drift of 0 or 1px is left for onScrollFinished to clear; anything larger is
			// scrolled back.
			if (Math.abs(scrollingOffset) > 1) {
				scroller.scroll(scrollingOffset, 0);
			}
		}

		@Override
		public void onScrollStarted() {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(WheelView.this);
			}
		}

		@Override
		public void onScrollFinished() {
			if (isScrollingPerformed) {
				isScrollingPerformed = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(WheelView.this);
				}
			}
			// Clearing the leftover drift makes the wheel rest exactly on an item.
			scrollingOffset = 0;
			invalidate();
		}
	};

	public void setViewAdapter(WheelTextAdapter adapter) {
		// Detaches the observer from the old adapter so that adapter no longer triggers redraws
		// here.
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * The current index, kept within the adapter's items.
	 */
	public int getCurrentItem() {
		int count = getItemsCount();
		// Clamps a stale index, e.g. currentItem 9 with 5 items returns 4.
		if (count > 0 && currentItem >= count) {
			return count - 1;
		}
		return currentItem;
	}

	/**
	 * An index outside the adapter's items is ignored; a change is reported to the changing
	 * listeners.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		// Without an adapter, any non-negative index is accepted because there is no count to
		// check it against.
		if (index < 0 || (viewAdapter != null && index >= count)) {
			return;
		}
		if (index != currentItem) {
			// A real change resets the drift; doScroll restores its own offset after calling this.
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onValueChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0 || itemHeight == 0) {
			return;
		}
		scrollingOffset += delta;
		// Worked case: itemHeight 40, current 5, offset 65. items is 1 and pos is 4; fixPos 25 is
		// more than half an item, so pos becomes 3 and items 2. The current item becomes 3 and the
		// offset left over is 65-80 = -15.
		int items = scrollingOffset / itemHeight;
		int pos = getCurrentItem() - items;
		int fixPos = scrollingOffset % itemHeight;
		if (Math.abs(fixPos) <= itemHeight / 2) {
			fixPos = 0;
		}
		// At either end, pos is pinned and items counts only the steps actually taken. Example:
		// current 1, height 40, offset 130 gives items 3 and pos -2, which becomes items 1 and pos
		// 0; that leaves 90, which the cap below reduces to 40.
		if (pos < 0) {
			items = getCurrentItem();
			pos = 0;
		} else if (pos >= count) {
			items = getCurrentItem() - count + 1;
			pos = count - 1;
		} else if (pos > 0 && fixPos > 0) {
			pos--;
			items++;
		} else if (pos < count - 1 && fixPos < 0) {
			pos++;
			items--;
		}
		// Saved here because setCurrentItem sets scrollingOffset to zero.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		} else {
			invalidate();
		}
		scrollingOffset = offset - items * itemHeight;
		// 到头后不再继续拉开
		if (Math.abs(scrollingOffset) > itemHeight) {
			scrollingOffset = scrollingOffset > 0 ? itemHeight : -itemHeight;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
			// An exact height is split evenly; e.g. 300px with 5 visible items gives 60px items,
			// and 302px with 5 also gives 60.
			itemHeight = Math.max(1, height / Math.max(1, visibleItems));
		} else {
			// Otherwise a sample item sets the item height, and the wheel asks for visibleItems
			// times that height, cut down to any AT_MOST limit.
			itemHeight = measureItemHeight();
			height = itemHeight * visibleItems;
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
		}
		setMeasuredDimension(width, height);
	}

	private int measureItemHeight() {
		int min = (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
		// The current item's view is measured with no constraints; it is created only for
		// measuring and then dropped.
		View sample = getItemsCount() > 0 ? viewAdapter.getItemView(getCurrentItem(), null, itemsLayout) : null;
		if (sample == null) {
			return min;
		}
		sample.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return Math.max(min, sample.getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count > 0 && itemHeight > 0) {
			int current = getCurrentItem();
			// One extra item is drawn above and below the visible ones so a partly scrolled wheel
			// shows no gap; with 5 visible items, current-3..current+3 are drawn.
			int half = visibleItems / 2 + 1;
			int first = current - half;
			itemsLayout.removeAllViews();
			for (int i = first; i <= current + half; i++) {
				View item = viewAdapter.getItemView(i, null, itemsLayout);
				// Indexes past either end get empty placeholders so every row stays in its slot.
				if (item == null) {
					item = new View(getContext());
				}
				itemsLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
			}
			itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());

			canvas.save();
			// 当前项的中心对准控件中心（加上拖动偏移）
			float dy = getHeight() / 2f + scrollingOffset - (current - first + 0.5f) * itemHeight;
			canvas.translate(0, dy);
			itemsLayout.draw(canvas);
			canvas.restore();
		}
		// The two lines are drawn even when there are no items.
		float top = (getHeight() - itemHeight) / 2f;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true while disabled or empty consumes the events, so no other view receives
		// them.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (getParent() != null) {
					// Stops a parent such as a scroll view from taking over the drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
				// 点击（未拖动）上下的项时滚到该项
				if (!isScrollingPerformed && itemHeight > 0) {
					int distance = (int) event.getY() - getHeight() / 2;
					// Rounds the distance to the nearest whole item. With itemHeight 40, a tap
					// 50px below the centre gives (50+20)/40 = 1, the next item; a tap 15px below
					// gives 0 and is ignored.
					int items = (distance + (distance > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
					int target = getCurrentItem() + items;
					if (items != 0 && target >= 0 && target < getItemsCount()) {
						// Asks for a move of whole items minus the current drift, so the motion
						// ends on an item boundary.
						scroller.scroll(items * itemHeight - scrollingOffset, 0);
					}
				}
				break;
		}
		// Every event also goes to the scroller, which produces the drag and fling.
		return scroller.onTouchEvent(event);
	}
}
