/*
 * Stacks a TrendView under an info box inside a frame. TrendView's move callback drives showInfo,
 * which hides the box when the crosshair is off or there is no point. Otherwise it fills the box
 * from the point's fields and places it at the reported top, on the side away from the finger.
 * setRealStock stores the stock's decimals, which the price formatting in the box uses.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.TaskList;
import com.sellalia.common.bean.TrendItem;
import com.sellalia.utils.DecimalUtils;

/**
 * 分时图：TrendView 加上按住时显示的信息框（时间、价格、均价、成交量）。手指在左半边时信息框
 * 靠右，否则靠左。
 */
public class TrendLayout extends FrameLayout {

    private TrendView trendView;
    private TextView infoView;
    private LayoutParams infoParams;
    /**
     * Stays 0 until a non-null stock arrives.
     */
    private int decimals;

    public TrendLayout(Context context) {
        super(context);
        init(context);
    }

    public TrendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrendLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        trendView = new TrendView(context);
        // Added first, so the info box added next draws on top of it.
        addView(trendView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        infoView = new TextView(context);
        infoView.setTextColor(Color.WHITE);
        // Black at alpha 180 of 255 is semi-transparent.
        infoView.setBackgroundColor(Color.argb(180, 0, 0, 0));
        int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
        infoView.setPadding(padding, padding, padding, padding);
        infoView.setVisibility(GONE);
        // The same params object is kept and changed by showInfo.
        infoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(infoView, infoParams);
        trendView.setOnMoveListener(new TrendView.OnMoveListener() {
            @Override
            public void onMove(boolean showCrosshair, TrendItem point, float touchX, float gridHeight, float top) {
                showInfo(showCrosshair, point, touchX, top);
            }
        });
    }

    private void showInfo(boolean show, TrendItem point, float touchX, float top) {
        if (!show || point == null) {
            infoView.setVisibility(GONE);
            return;
        }
        // 均价保留 4 位小数
        infoView.setText("时间：" + point.time
                + "\n价格：" + DecimalUtils.divideByTenPowToString(point.price, decimals, decimals)
                + "\n均价：" + DecimalUtils.divideByTenPowToString(point.averagePrice, 4, decimals)
                + "\n成交量：" + point.volume);
        // A finger in the left half puts the box on the right; with width 1000 and touchX 300,
        // gravity becomes RIGHT.
        infoParams.gravity = touchX < getWidth() / 2f ? Gravity.RIGHT : Gravity.LEFT;
        infoParams.topMargin = (int) top;
        // Setting the params again makes the frame lay the box out with its new gravity and
        // margin.
        infoView.setLayoutParams(infoParams);
        infoView.setVisibility(VISIBLE);
    }

    /** 实时行情：更新坐标轴并追加或替换最后一个走势点 */
    public void setRealStock(StockData stock) {
        if (stock != null) {
            // A null stock keeps the previous decimals but is still passed on to the chart.
            decimals = stock.decimals;
        }
        trendView.setRealStock(stock);
    }

    /** 走势历史数据 */
    public void setTrendData(TaskList data, byte market) {
        trendView.setTrendData(data, market);
    }
}
