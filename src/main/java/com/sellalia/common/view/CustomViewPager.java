/*
 * A ViewPager whose swipe paging is off until setCanScroll(true). While it is off, the pager
 * neither intercepts nor consumes touches, but page changes made with setCurrentItem still work.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    /**
     * Starts false, so a new pager does not swipe.
     */
    private boolean canScroll = false;

    public void setCan(boolean can) {
    }

    public void setOnLoginListener(OnLoginListener listener) {
    }

    public interface OnLoginListener {
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canScroll) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // Returning false leaves the touch with the children.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canScroll) {
            return super.onTouchEvent(ev);
        } else {
            // Returning false passes the event back up to the parent.
            return false;
        }
    }

    public void setCanScroll(boolean scroll) {
        canScroll = scroll;
    }
}
