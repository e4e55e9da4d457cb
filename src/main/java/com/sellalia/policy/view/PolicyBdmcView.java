/*
 * Draws a single-stock profit and loss chart on top of the PolicyView frame. Each setter stores
 * one input (stock, price, lot count, cbj) and asks the BreakEvenPresenter built around this view
 * to recompute; the presenter can read those inputs through the overridden getters. A ChartData
 * result passed to setData replaces the axis labels and x/y scale fields, sends the break-even and
 * limit texts to any resultListener, and invalidates. onDraw then fills the left segments in the
 * down colour and the right segments in the up colour, and adds the break-even label.
 */
package com.sellalia.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.chart.calc.BreakEvenPresenter;
import app.chart.calc.ChartData;
import app.chart.calc.PriceResolver;

import com.central.zyqqb.R;
import com.sellalia.common.bean.StockData;

public class PolicyBdmcView extends PolicyView implements PriceOrderPanel {
    private BreakEvenPresenter refresher = null;

    // 图表数据
    private ChartData chartData = null;

    private StockData stock = null;
    private int handNum = 1;
    /**
     * Null until setCbj is called; handNum starts at 1 and price at 0, so a recompute before the
     * setters run sees those defaults.
     */
    private String cbj = null;
    private int price;

    public PolicyBdmcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refresher = new BreakEvenPresenter(this);
    }

    @Override
    public void setData(ChartData data) {
        chartData = data;

        xLabels.clear();
        xLabels.addAll(this.chartData.priceLabels);

        yLabels.clear();
        yLabels.addAll(this.chartData.axisLabels);

        maxX = chartData.upperPrice;
        minX = chartData.lowerPrice;
        maxY = chartData.gridStep;
        rangeY = chartData.labelStep;

        // resultData is filled and reported before invalidate, so a listener gets the texts even
        // if the view is never drawn again.
        resultData.breakEvenText = data.centerLabel;
        resultData.maxProfitText = chartData.upperLimitText;
        resultData.maxLossText= chartData.lowerLimitText;
        if(null != resultListener) {
            resultListener.onResult(resultData);
        }

        invalidate();
    }

    @Override
    public String getCbj() {
        return cbj;
    }

    @Override
    public int getHandNum() {
        return handNum;
    }

    @Override
    public int getPrice() {
        return price;
    }

    @Override
    public StockData getStock() {
        return stock;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until the first setData only the base frame is drawn.
        if (null == chartData) return;

        Paint p = getFillPaint();
        p.setColor(resources.getColor(R.color.ql_price_down));
        drawSeries(canvas, p, chartData.leftSegments);

        p.setColor(resources.getColor(R.color.ql_price_up));
        drawSeries(canvas, p, chartData.rightSegments);

        if( ! TextUtils.isEmpty(chartData.centerLabel)) {
            // The center price is mapped linearly onto the plot: plotWidth 600, minX 80, maxX 120
            // and centerPrice 100 give 600/40*20 = 300, so midX = paddingLeft + 302.
            float midX = paddingLeft + 2 + plotWidth/(maxX-minX) * (chartData.centerPrice - minX);
            float midY = paddingTop +  (plotHeight/rangeY) * (maxY + 0);

            p.setColor(resources.getColor(R.color.ql_text_main));
            p.setTextSize(28);
            String text = "盈亏平衡点:" + chartData.centerLabel;
            // Subtracting the text width right-aligns the label so it ends at the break-even x,
            // with its baseline 8 px above midY.
            canvas.drawText(text , midX - measureTextWidth(p, text), midY - 8, p);
        }
    }

    public void setCbj(String cbj) {
        this.cbj = cbj;
        refresher.calculateBreakEven();
    }

    public void setHandNum(int num) {
        handNum = num;
        refresher.calculateBreakEven();
    }

    public void setPrice(int pc) {
        price = pc;
        refresher.calculateBreakEven();
    }

    public void setStock(StockData item) {
        stock = item;
        // A new stock also resets price through PriceResolver with false, replacing any earlier
        // setPrice value before the recompute.
        price = PriceResolver.pickPrice(item, false);
        refresher.calculateBreakEven();
    }
}
