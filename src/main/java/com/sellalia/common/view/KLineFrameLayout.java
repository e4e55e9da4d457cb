/*
 * Stacks three parts vertically: a bar of period tabs, a CapacityKLineView that fills the rest of
 * the height, and a bar of indicator tabs. Tab clicks first update the highlight, and for
 * indicators also the chart, then report the index to the listener. Stock info and JSON bar data
 * are passed through to the chart's KLineView. The period bar only shows a selection. Loading data
 * for a new period is left to the listener.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.TimeRecordList;

/**
 * K线区域：上面一排周期（0-3 为 5/15/30/60 分钟，4-7 为日、周、月、年），中间 K线图，下面一排
 * 副图指标（0 成交量、1 MACD、2 KDJ、3 RSI）。点击周期或指标时先切换显示再回调。
 */
public class KLineFrameLayout extends LinearLayout {

    private static final String[] PERIODS = {"5分", "15分", "30分", "60分", "日K", "周K", "月K", "年K"};
    private static final String[] INDICATORS = {"成交量", "MACD", "KDJ", "RSI"};
    private static final int SELECTED_COLOR = Color.parseColor("#E2233E");

    private LinearLayout periodBar;
    private LinearLayout indicatorBar;
    private CapacityKLineView capacityView;
    private PeriodClickListener listener;

    public KLineFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public KLineFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Each tab bar is 36 dp tall.
        int barHeight = (int) (36 * context.getResources().getDisplayMetrics().density);
        periodBar = createBar(context, PERIODS, true);
        addView(periodBar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
        capacityView = new CapacityKLineView(context);
        // Height 0 with weight 1 lets the chart take whatever the two bars leave.
        addView(capacityView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        indicatorBar = createBar(context, INDICATORS, false);
        addView(indicatorBar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
        // Starts on index 4 (日K) and index 0 (成交量). setTargetId needs capacityView to exist, so
        // these calls must stay after it is added.
        setPeriodId(4);
        setTargetId(0);
    }

    private LinearLayout createBar(Context context, String[] labels, final boolean period) {
        LinearLayout bar = new LinearLayout(context);
        for (int i = 0; i < labels.length; i++) {
            // A copy of the loop counter that each click handler keeps, so every tab reports its
            // own index.
            final int index = i;
            TextView tab = new TextView(context);
            tab.setText(labels[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (period) {
                        setPeriodId(index);
                        if (listener != null) {
                            listener.onPeriodSelected(index);
                        }
                    } else {
                        setTargetId(index);
                        if (listener != null) {
                            listener.onIndicatorSelected(index);
                        }
                    }
                }
            });
            // Equal weights give every tab the same width across the bar.
            bar.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        return bar;
    }

    /**
     * Assumes every child is a TextView. An index outside the bar's range leaves all tabs gray.
     */
    private void highlight(LinearLayout bar, int selected) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            ((TextView) bar.getChildAt(i)).setTextColor(i == selected ? SELECTED_COLOR : Color.DKGRAY);
        }
    }

    public void setOnPeriodClickListerner(PeriodClickListener listener) {
        this.listener = listener;
    }

    /** 只改变周期的选中显示 */
    public void setPeriodId(int periodId) {
        highlight(periodBar, periodId);
    }

    /** 切换副图指标 */
    public void setTargetId(int targetId) {
        highlight(indicatorBar, targetId);
        KLineView kLineView = capacityView.getKLineView();
        // The indicator index is stored in the KLineView's periodType field. The visible range is
        // then recomputed and a redraw is posted, so a call from outside the UI thread still
        // redraws.
        kLineView.periodType = targetId;
        kLineView.updateVisibleRange();
        kLineView.postInvalidate();
    }

    /** 隐藏周期栏（横屏页面有自己的周期选择） */
    public void setSetingInvisible() {
        periodBar.setVisibility(GONE);
    }

    /** 合约信息：市场和价格精度 */
    public void setStockInfo(StockData stock) {
        if (stock == null) {
            return;
        }
        capacityView.setMarket(stock.market);
        // The container gets 1 as its second argument while the inner KLineView gets the market,
        // so the two are set differently.
        capacityView.setPirceTimes(stock.decimals, 1);
        capacityView.getKLineView().setPirceTimes(stock.decimals, stock.market);
    }

    /** K线数据（JSON）及周期配置 */
    public void applyStockData(String json, TimeRecordList config) {
        capacityView.getKLineView().setKLineData(json, config);
        capacityView.getKLineView().postInvalidate();
    }

    public interface PeriodClickListener {
        void onPeriodSelected(int periodId);

        void onIndicatorSelected(int targetId);
    }
}
