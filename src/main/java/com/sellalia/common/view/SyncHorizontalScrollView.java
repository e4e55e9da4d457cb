/*
 * Horizontal scroll view that copies each of its scroll positions to one partner view. To avoid an
 * endless echo, it sets the partner's syncing flag around the partner's scrollTo, and the partner
 * then skips forwarding that scroll back.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 同步滚动的横向滚动：滚动时把指定的另一个滚到同一位置。
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

    private SyncHorizontalScrollView syncView;
    /**
     * True only while the partner is scrolling this view.
     */
    private boolean syncing;

    public SyncHorizontalScrollView(Context context) {
        super(context);
    }

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollView(SyncHorizontalScrollView view) {
        this.syncView = view;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (syncView != null && !syncing) {
            // The flag is set on the target, whose onScrollChanged runs inside scrollTo.
            syncView.syncing = true;
            syncView.scrollTo(l, t);
            syncView.syncing = false;
        }
    }
}
