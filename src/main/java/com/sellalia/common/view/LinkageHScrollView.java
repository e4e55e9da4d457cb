/*
 * Horizontal scroll views that keep rows in step. A static weak reference records the instance
 * that last got a finger-down. Only that instance reports its scroll, including the fling after
 * the finger lifts. The listener scrolls the other rows, and those rows stay silent, so the
 * scrolling does not bounce back and forth.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.lang.ref.WeakReference;

/**
 * 联动的横向滚动：手指拖动的那个（及其惯性滚动）把位置告诉监听者，由它把其他行滚到同一位置；
 * 被带着滚动的不再回传。
 */
public class LinkageHScrollView extends HorizontalScrollView {

    /**
     * Shared by every instance. It is weak, so it does not keep a view alive after its screen is
     * gone.
     */
    private static WeakReference<LinkageHScrollView> touchedView = new WeakReference<>(null);
    private OnScrollChangedListener listener;

    public LinkageHScrollView(Context context) {
        super(context);
    }

    public LinkageHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkageHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollViewListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A down landing on a child may never reach onTouchEvent, so it is also caught here.
            touchedView = new WeakReference<>(this);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchedView = new WeakReference<>(this);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // If no instance has been touched, or the touched one was collected, every instance
        // reports.
        if (listener != null && (touchedView.get() == null || touchedView.get() == this)) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oldX, int oldY);
    }
}
