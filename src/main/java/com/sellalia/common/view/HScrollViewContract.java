/*
 * A HorizontalScrollView tied to a HybjActivity host. The view touched last becomes the activity's
 * headerScrollView, and only that view passes its scroll changes to activity.scrollAllTo; the
 * others get normal handling. Every constructor casts the context, so inflating it under any other
 * activity throws ClassCastException.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.sellalia.hq.activity.HybjActivity;

/**
 * HScrollView for HybjActivity.
 */
public class HScrollViewContract extends HorizontalScrollView {

    private HybjActivity activity;

    public HScrollViewContract(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (HybjActivity) context;
    }

    public HScrollViewContract(Context context) {
        super(context);
        activity = (HybjActivity) context;
    }

    public HScrollViewContract(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (HybjActivity) context;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // 滑动表头时同步其他内容
        if (activity.headerScrollView == this) {
            // The driving view skips super.onScrollChanged here and leaves the follow-up to
            // scrollAllTo.
            activity.scrollAllTo(l, t, oldl, oldt);
        } else {
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Set on every touch event, before the scroll the touch causes, so onScrollChanged sees
        // this view as the driver.
        activity.headerScrollView = this;
        return super.onTouchEvent(ev);
    }
}
