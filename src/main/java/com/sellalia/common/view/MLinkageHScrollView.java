/*
 * Links two horizontal scroll views, each given the other through setLinkageScrollView. A user
 * scroll on either one moves the other to the same x and y.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 与另一个横向滚动联动（标题和内容互相指定），任一方滚动时另一方滚到同一位置。
 */
public class MLinkageHScrollView extends HorizontalScrollView {

    private MLinkageHScrollView linkageView;
    /**
     * Set on this view while its partner scrolls it, so the scrollTo below does not echo back.
     */
    private boolean syncing;

    public MLinkageHScrollView(Context context) {
        super(context);
    }

    public MLinkageHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MLinkageHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLinkageScrollView(MLinkageHScrollView view) {
        this.linkageView = view;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 被联动滚动时不再回传，避免两边互相触发
        if (linkageView != null && !syncing) {
            // scrollTo raises the partner's onScrollChanged before it returns. The flag is set
            // around that call so the partner skips its own sync.
            linkageView.syncing = true;
            linkageView.scrollTo(l, t);
            linkageView.syncing = false;
        }
    }
}
