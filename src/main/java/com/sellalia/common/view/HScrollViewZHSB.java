/*
 * A HorizontalScrollView that keeps a group of peers horizontally in step. Once setViews supplies
 * the group, each scroll change of this view is copied to the other members with scrollTo. A touch
 * records this view as the fragment's bottomScroll. Before setViews is called, scroll changes skip
 * even the superclass handling.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.sellalia.options.fragment.CombinationFragment;

import java.util.List;

public class HScrollViewZHSB extends HorizontalScrollView {

    private List<HScrollViewZHSB> mViewList;
    CombinationFragment fragment;

    public HScrollViewZHSB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HScrollViewZHSB(Context context) {
        super(context);
    }

    public HScrollViewZHSB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        String str = "===oldx:" + oldl + "===oldy:" + oldt + "===newX:" + l + "===newY:" + t;
        if (mViewList == null) {
            return;
        }
        // super.onScrollChanged runs only for a list entry that is this view. A peer already at
        // (l, t) does not report a change, so the mirrored scrolls stop after one round.
        for (View scrollView : mViewList) {
            if (this == scrollView) {
                super.onScrollChanged(l, t, oldl, oldt);
            } else {
                scrollView.scrollTo(l, t);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(fragment != null) {
            // Records which member the user is dragging.
            fragment.bottomScroll = this;
        }
        return super.onTouchEvent(ev);
    }

    public void setViews(List<HScrollViewZHSB> views, CombinationFragment f) {
        mViewList = views;
        fragment = f;
    }
}
