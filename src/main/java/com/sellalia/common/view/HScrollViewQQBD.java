/*
 * A HorizontalScrollView that reports its horizontal position to a ScrollStateListener. It signals
 * reaching the left edge, reaching the right edge, leaving the right edge and moving in between.
 * onStart also fires once after the first layout that happens with a listener set, so the listener
 * learns the starting position without any scroll.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HScrollViewQQBD extends HorizontalScrollView {

    private ScrollStateListener scrollStateListener;
    /**
     * True until layout first delivers onStart; it is never reset.
     */
    private boolean initPending = true;

    public HScrollViewQQBD(Context context) {
        super(context);
    }

    public HScrollViewQQBD(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HScrollViewQQBD(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        notifyInitialLayout();
    }

    private void notifyInitialLayout() {
        // With no listener set, the flag stays pending, so the first layout after
        // setScrollStateListener still calls onStart.
        if (scrollStateListener == null) {
            return;
        }
        if (initPending) {
            scrollStateListener.onStart();
            initPending = false;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollStateListener == null) {
            return;
        }

        if (l == 0) {
            // 滑到最左了
            scrollStateListener.onStart();
        }
        // dx is the largest scroll offset. For example, a 1500-wide child in a 1000-wide view
        // gives 500. This line needs a child at index 0.
        int dx = getChildAt(0).getWidth() - getWidth();
        if (l >= dx) {
            // 滑到最右了
            scrollStateListener.onEnd();
        }
        if (oldl >= dx && l < dx) {
            // 从最右侧离开
            scrollStateListener.onLeaveEnd();
        }
        // One change can fire several callbacks. Moving from 500 to 300 with dx 500 calls
        // onLeaveEnd, then onMiddle. When the child is no wider than the view, dx is 0 or less, so
        // a change to 0 fires both onStart and onEnd.
        if (l != 0 && oldl <= dx && l < dx) {
            // 从中间滑
            scrollStateListener.onMiddle();
        }
    }

    public void setScrollStateListener(ScrollStateListener scrollStateListener) {
        this.scrollStateListener = scrollStateListener;
    }

    public interface ScrollStateListener {
        void onStart();
        void onLeaveEnd();
        void onMiddle();
        void onEnd();
    }
}
