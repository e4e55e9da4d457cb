/*
 * Horizontal scroll view on one side of a two-sided table that keeps both sides' groups of views
 * in mirrored step. Each scroll moves the other views on the same side to the same x and the views
 * on the opposite side to offset minus x, never below 0. The syncing flag on each target stops it
 * from passing on the scroll it just received.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.List;

/**
 * T型报价两侧的横向滚动。左侧（认购）满偏移时右侧（认沽）在 0，两侧镜像：同侧滚到同一位置，
 * 对侧滚到 offset - x。
 */
public class TxbjHsclView extends HorizontalScrollView {

    private List<TxbjHsclView> leftViews;
    private List<TxbjHsclView> rightViews;
    private int offset;
    private boolean isLeft;
    private boolean syncing;

    public TxbjHsclView(Context context) {
        super(context);
    }

    public TxbjHsclView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TxbjHsclView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSyncScrollViews(List<TxbjHsclView> leftViews, List<TxbjHsclView> rightViews, int offset, boolean isLeft) {
        this.leftViews = leftViews;
        this.rightViews = rightViews;
        this.offset = offset;
        this.isLeft = isLeft;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Nothing is propagated until setSyncScrollViews has supplied both lists.
        if (syncing || leftViews == null || rightViews == null) {
            return;
        }
        // With offset 300, l = 120 gives a mirror of 180 and l = 350 gives 0.
        int mirror = Math.max(0, offset - l);
        sync(leftViews, isLeft ? l : mirror);
        sync(rightViews, isLeft ? mirror : l);
    }

    private void sync(List<TxbjHsclView> views, int x) {
        for (TxbjHsclView view : views) {
            // Skips itself, which is already at l.
            if (view != this) {
                view.syncing = true;
                view.scrollTo(x, 0);
                view.syncing = false;
            }
        }
    }
}
