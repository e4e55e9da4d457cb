/*
 * A HorizontalScrollView that keeps a group of peers horizontally in step. Once setViews supplies
 * the group, each scroll change of this view is copied to the other members with scrollTo. A touch
 * also records this view as the fragment's scrollView when the fragment is a BDZSFragment. Before
 * setViews is called, scroll changes skip even the superclass handling.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.sellalia.common.base.BaseFragment;
import com.sellalia.hq.fragment.BDZSFragment;

import java.util.List;

public class HScrollViewBDZS extends HorizontalScrollView {

    private List<HScrollViewBDZS> mViewList;
    BaseFragment fragment;

    public HScrollViewBDZS(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HScrollViewBDZS(Context context) {
        super(context);
    }

    public HScrollViewBDZS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        String str = "===oldx:" + oldl + "===oldy:" + oldt + "===newX:" + l + "===newY:" + t;
        if (mViewList == null) {
            return;
        }
        // The list is expected to include this view. super.onScrollChanged runs only for an entry
        // that is this view, once per such entry.
        for (View scrollView : mViewList) {
            if (this == scrollView) {
                super.onScrollChanged(l, t, oldl, oldt);
            } else {
                // A peer already at (l, t) does not report a change, so the peers' mutual scrollTo
                // calls stop after one round.
                scrollView.scrollTo(l, t);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(fragment != null && fragment instanceof BDZSFragment){
            ((BDZSFragment)fragment).scrollView = this;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Setting the list turns on syncing; the fragment is kept only for touch reporting.
     */
    public void setViews(List<HScrollViewBDZS> views, BaseFragment f) {
        mViewList = views;
        fragment = f;
    }
}
