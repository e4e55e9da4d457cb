/*
 * Shows one text tab per ViewPager page, built from the adapter's page titles, and tapping a tab
 * moves the pager to that page. setViewPager registers a page-change listener that the rest of the
 * class depends on. Its scroll callbacks store the current page and fraction and redraw, so onDraw
 * can slide the indicator, and its selection callbacks recolor the tabs. setViewPager must run
 * before notifyDataSetChanged, because rebuilding reads the pager field and its adapter.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签（页标题），点击切换页面，当前页标签下画指示条并高亮。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * One color is used for both the selected tab's text and the indicator bar.
     */
    private static final int SELECTED_COLOR = Color.parseColor("#E2233E");

    private LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * Index of the page on the left side of the current scroll, written by onPageScrolled and
     * notifyDataSetChanged, and used by onDraw to pick a tab child, so it must index an existing
     * tab.
     */
    private int currentPosition;
    /**
     * Fraction from 0 to 1 of the way toward the next page; onDraw interpolates the bar between
     * the two tabs with it.
     */
    private float currentOffset;
    private Paint indicatorPaint = new Paint();
    private int indicatorHeight;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the full width when the tabs are narrower than the view.
        setFillViewport(true);
        // A ViewGroup skips its own onDraw by default, and the indicator bar is drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(SELECTED_COLOR);
        // Two density-independent pixels converted to pixels, for example 6 px at density 3.0.
        indicatorHeight = (int) (2 * context.getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Builds the tabs right away, so the strip matches the adapter as soon as it is attached.
        notifyDataSetChanged();
    }

    /** 按适配器的页标题重建标签 */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // With no adapter the count is 0, the strip stays empty, and onDraw returns early.
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // A final copy of the index, so each click listener keeps its own page number.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share, for example 300 px each for
            // three tabs across 900 px.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Places the indicator on the pager's current item, because no scroll callback may have
        // arrived yet.
        currentPosition = pager.getCurrentItem();
        updateTabStyles(currentPosition);
    }

    /**
     * Colors the tab at the given index with the selected color and every other tab dark gray; an
     * index outside the range leaves all tabs gray.
     */
    private void updateTabStyles(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selected ? SELECTED_COLOR : Color.DKGRAY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // 滑动时指示条向下一个标签移动
        if (currentOffset > 0 && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            // Blends the two tabs' edges linearly; at offset 0.25, a tab spanning 0–300 and a next
            // tab spanning 300–600 give left 75 and right 375.
            left = currentOffset * next.getLeft() + (1 - currentOffset) * left;
            right = currentOffset * next.getRight() + (1 - currentOffset) * right;
        }
        // The bar fills the bottom indicatorHeight pixels of the view.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
