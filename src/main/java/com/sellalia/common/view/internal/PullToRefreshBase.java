/*
 * Wraps a scrollable view, vertically, between a header hint area and a footer hint area that both
 * start at height 0. A touch is intercepted only when the content is at its top or bottom and the
 * finger passes the touch slop in a direction the mode allows; that direction is stored in
 * currentMode. Later moves set the matching hint area's height to half the finger travel and
 * switch its label between pull and release at refreshHeight. A release past that height enters
 * refreshing, holds the area open and calls the listener; touches are then ignored until
 * onRefreshComplete collapses both areas.
 */
package com.sellalia.common.view.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新 / 上拉加载：可刷新的 View 上下各有一个提示区。到顶（或到底）后继续拖动，提示区随手指拉开；
 * 拉过 60dp 松手即进入刷新状态并回调 onRefresh，调用 onRefreshComplete 后收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Divides finger travel, so 100px of finger movement opens the hint area by 50px.
     */
    private static final float FRICTION = 2.0f;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private T refreshableView;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    private Mode mode = Mode.PULL_FROM_START;
    /**
     * Set at the start of each drag; it picks the hint area that onTouchEvent resizes and that
     * startRefreshing shows.
     */
    private Mode currentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> refreshListener;
    /**
     * While true, both touch handlers return false at once, so no new pull can begin.
     */
    private boolean refreshing;
    private boolean beingDragged;
    private float initialY;
    /**
     * The last opened height, compared against refreshHeight on release.
     */
    private int pullHeight;
    private int touchSlop;
    private int refreshHeight;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60dp in pixels, e.g. 180 on a screen with density 3.
        refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
        footerLayout = new LoadingLayout(context, "上拉加载", "松开加载", "正在加载...");
        refreshableView = createRefreshableView(context, attrs);
        // super.addView bypasses the override below, which would otherwise route these views into
        // the refreshable view.
        super.addView(headerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Weight 1 with height 0 gives the content all the space the two hint areas leave.
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 内容已在顶部，可以下拉 */
    protected abstract boolean isReadyForPullStart();

    /** 内容已在底部，可以上拉 */
    protected abstract boolean isReadyForPullEnd();

    /**
     * Children declared in XML go into the refreshable view when it can hold them.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // AdapterView subclasses are excluded because AdapterView.addView throws
        // UnsupportedOperationException. Before createRefreshableView returns, refreshableView is
        // null, so the view is added to this layout instead.
        if (refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    /** 当前（或最近一次）刷新的方向 */
    public Mode getCurrentMode() {
        return currentMode;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.refreshListener = listener;
    }

    /**
     * The labels of the header (includeStart), the footer (includeEnd) or both.
     */
    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        // Each call returns a new object that forwards every setter to the header, the footer or
        // both; with both flags false it changes nothing.
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                if (includeStart) headerLayout.setLastUpdatedLabel(label);
                if (includeEnd) footerLayout.setLastUpdatedLabel(label);
            }

            @Override
            public void setLoadingDrawable(Drawable drawable) {
                if (includeStart) headerLayout.setLoadingDrawable(drawable);
                if (includeEnd) footerLayout.setLoadingDrawable(drawable);
            }

            @Override
            public void setPullLabel(CharSequence pullLabel) {
                if (includeStart) headerLayout.setPullLabel(pullLabel);
                if (includeEnd) footerLayout.setPullLabel(pullLabel);
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                if (includeStart) headerLayout.setRefreshingLabel(refreshingLabel);
                if (includeEnd) footerLayout.setRefreshingLabel(refreshingLabel);
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                if (includeStart) headerLayout.setReleaseLabel(releaseLabel);
                if (includeEnd) footerLayout.setReleaseLabel(releaseLabel);
            }
        };
    }

    /** 刷新结束，收起提示区 */
    public void onRefreshComplete() {
        refreshing = false;
        // Both areas are cleared, so this also collapses a pull that was too short, which is how
        // onTouchEvent uses it.
        pullHeight = 0;
        setLayoutHeight(headerLayout, 0);
        setLayoutHeight(footerLayout, 0);
        headerLayout.showPull();
        footerLayout.showPull();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN event only records the start point and is never intercepted, so the child
                // still receives the press.
                initialY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - initialY;
                // The direction is decided once per gesture. For example, with a slop of 24, a
                // move of +30 while the content is at its top starts a pull from the start, while
                // +30 anywhere else leaves the gesture to the child.
                if (!beingDragged && Math.abs(dy) > touchSlop) {
                    if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                        currentMode = Mode.PULL_FROM_START;
                        beingDragged = true;
                    } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        currentMode = Mode.PULL_FROM_END;
                        beingDragged = true;
                    }
                    if (beingDragged) {
                        // Rebasing initialY to this point makes the hint area open from zero
                        // instead of jumping by the slop distance.
                        initialY = ev.getY();
                    }
                }
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true claims the gesture for this view when no child took the press.
                initialY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    float distance = (ev.getY() - initialY) / FRICTION;
                    // Travel in the wrong direction is clamped to 0. For a pull from the end,
                    // finger travel of -240 gives a distance of -120 and a height of 120.
                    pullHeight = (int) Math.max(0, currentMode == Mode.PULL_FROM_START ? distance : -distance);
                    LoadingLayout layout = currentLayout();
                    setLayoutHeight(layout, pullHeight);
                    // The label shows whether releasing now would start a refresh.
                    if (pullHeight >= refreshHeight) {
                        layout.showRelease();
                    } else {
                        layout.showPull();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // A pull of exactly refreshHeight counts as reached. CANCEL takes the same
                    // path as UP, so a cancelled gesture past the threshold still refreshes.
                    if (pullHeight >= refreshHeight) {
                        startRefreshing();
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void startRefreshing() {
        refreshing = true;
        LoadingLayout layout = currentLayout();
        // During refreshing the area is held at the threshold height, not at the height it was
        // pulled to.
        setLayoutHeight(layout, refreshHeight);
        layout.showRefreshing();
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private LoadingLayout currentLayout() {
        // Every mode except PULL_FROM_END, including the initial value, maps to the header.
        return currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
    }

    private void setLayoutHeight(View view, int height) {
        // Reuses the params set in init; setLayoutParams triggers a new layout pass.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * 提示区：图标、提示文字和最后更新时间。
     */
    static class LoadingLayout extends LinearLayout implements ILoadingLayout {
        private final ImageView iconView;
        private final TextView labelView;
        private final TextView lastUpdatedView;
        private CharSequence pullLabel;
        private CharSequence releaseLabel;
        private CharSequence refreshingLabel;

        /**
         * The icon and the last-updated line start hidden and appear only once they are given a
         * value; the label starts with the pull text.
         */
        LoadingLayout(Context context, String pullLabel, String releaseLabel, String refreshingLabel) {
            super(context);
            this.pullLabel = pullLabel;
            this.releaseLabel = releaseLabel;
            this.refreshingLabel = refreshingLabel;
            setGravity(Gravity.CENTER);
            iconView = new ImageView(context);
            iconView.setVisibility(GONE);
            addView(iconView);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setGravity(Gravity.CENTER_HORIZONTAL);
            labelView = new TextView(context);
            lastUpdatedView = new TextView(context);
            lastUpdatedView.setVisibility(GONE);
            texts.addView(labelView);
            texts.addView(lastUpdatedView);
            addView(texts);
            showPull();
        }

        void showPull() {
            labelView.setText(pullLabel);
        }

        void showRelease() {
            labelView.setText(releaseLabel);
        }

        void showRefreshing() {
            labelView.setText(refreshingLabel);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedView.setText(label);
            // Null or empty text hides the line so that it takes no space.
            lastUpdatedView.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            iconView.setImageDrawable(drawable);
            iconView.setVisibility(drawable == null ? GONE : VISIBLE);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            this.pullLabel = pullLabel;
            // Only the pull label is applied at once; new release or refreshing labels appear at
            // the next showRelease or showRefreshing.
            showPull();
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            this.refreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            this.releaseLabel = releaseLabel;
        }
    }
}
