/*
 * Keeps horizontal scroll rows in step on one activity. Each touch records the view as the
 * activity's finalScrollView. Only that view passes its scroll to the activity's syncScroll, which
 * moves the rest. When the context is not that activity, activity stays null and the view scrolls
 * alone.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.sellalia.hq.activity.MTxbjActivity;

/**
 * HScrollView for MTxbjActivity: the one last touched drives the others through
 * MTxbjActivity.syncScroll. In any other context it scrolls alone.
 */
public class MCHScrollView extends HorizontalScrollView {

    private MTxbjActivity activity;

    public MCHScrollView(Context context) {
        super(context);
        init(context);
    }

    public MCHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MCHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Only the direct context counts. A ContextWrapper around the activity fails the check.
        if (context instanceof MTxbjActivity) {
            activity = (MTxbjActivity) context;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (activity != null) {
            // Set on every touch event, so the last view touched drives the others.
            activity.finalScrollView = this;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 只有被拖动的那个同步其他
        if (activity != null && activity.finalScrollView == this) {
            activity.syncScroll(l, t, oldl, oldt);
        }
    }
}
