/*
 * A HorizontalScrollView that copies its scroll position onto every other view in the list given
 * to setViews. Only the attribute constructor exists, so it is built by XML inflation.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.List;

public class HScrollViewZx extends HorizontalScrollView {

    private List<HScrollViewZx> mViewList;

    public HScrollViewZx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Scroll changes always reach the normal handling; other views are synced once setViews is called.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mViewList == null) {
            return;
        }
        for (View scrollView : mViewList) {
            if (this != scrollView) {
                // A peer already at (l, t) does not report a change, so the mutual scrollTo calls
                // end after one round.
                scrollView.scrollTo(l, t);
            }
        }
    }

    public void setViews(List<HScrollViewZx> views) {
        mViewList = views;
    }
}
