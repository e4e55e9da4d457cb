/*
 * A ScrollView that steals touches from its children only when two checks agree: ScrollView's own
 * intercept logic, and a GestureDetector that sees the drag as mainly vertical. Horizontal swipes
 * therefore stay with the children. Only the attribute constructor exists, so the view is built by
 * XML inflation.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.sellalia.utils.LogUtil;

public class CustomScrollView extends ScrollView {

    private GestureDetector gestureDetector;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(new ScrollGestureListener());
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = super.onInterceptTouchEvent(ev);
        // Every intercepted event is fed to the detector so it can follow the gesture from its
        // down event.
        boolean verticalDrag = gestureDetector.onTouchEvent(ev);
        LogUtil.logWarnWithTag("CustomScrollView", "---onInterceptTouchEvent---yl:" + intercept + " scl:" + verticalDrag);
        // Example: a drag with distanceX 12 and distanceY 5 makes onScroll return false, so the
        // child keeps the gesture even if ScrollView wanted it.
        return intercept && verticalDrag;
    }

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // Vertical wins only when strictly larger; equal distances count as not vertical.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                LogUtil.logWarnWithTag("CustomScrollView", "onScroll：true");
                return true;
            }
            LogUtil.logWarnWithTag("CustomScrollView", "onScroll：false");
            return false;
        }
    }
}
