/*
 * Draws a single-stock strategy chart on top of the PolicyView frame. setStock, setPrice,
 * setHandNum and setCbj each store their value and call buildStrategyChart on the
 * SingleStockChartPresenter created with this view, which can read them back through the getters.
 * When a ChartData arrives in setData, the labels and x/y scale fields are replaced, break-even
 * and limit texts go to any resultListener, and the view is invalidated. onDraw fills the left and
 * right segments in the down and up colours and writes the break-even label right-aligned at its
 * price.
 */
package com.sellalia.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.chart.calc.ChartData;
import app.chart.calc.PriceResolver;
import app.chart.calc.SingleStockChartPresenter;

import com.central.zyqqb.R;
import com.sellalia.common.bean.StockData;

public class PolicyBhmrView extends PolicyView implements PriceOrderPanel {
    private SingleStockChartPresenter refresher = null;

    // 图表数据
    private ChartData chartData = null;

    private StockData stock = null;
    private int handNum = 1;
    private String cbj = null;
    /**
     * Stays 0 until setStock or setPrice runs; handNum starts at 1 and cbj at null.
     */
    private int price;

    public PolicyBhmrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refresher = new SingleStockChartPresenter(this);
    }

    @Override
    public void setData(ChartData data) {
        // The data object is kept for onDraw; labels and scale values are copied out so the base
        // view draws its axes from them.
        chartData = data;

        xLabels.clear();
        xLabels.addAll(this.chartData.priceLabels);

        yLabels.clear();
        yLabels.addAll(this.chartData.axisLabels);

        maxX = chartData.upperPrice;
        minX = chartData.lowerPrice;
        maxY = chartData.gridStep;
        rangeY = chartData.labelStep;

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
        // With no data yet only the base frame is drawn.
        if (null == chartData) return;

        Paint p = getFillPaint();
        p.setColor(resources.getColor(R.color.ql_price_down));
        drawSeries(canvas, p, chartData.leftSegments);

        p.setColor(resources.getColor(R.color.ql_price_up));
        drawSeries(canvas, p, chartData.rightSegments);

        if( ! TextUtils.isEmpty(chartData.centerLabel)) {
            float midX = paddingLeft + 2 + plotWidth/(maxX-minX) * (chartData.centerPrice - minX);
            // Worked example: plotHeight 400, rangeY 10, maxY 5 give midY = 20 + 40*5 = 220, and
            // the text baseline lands at 212.
            float midY = paddingTop +  (plotHeight/rangeY) * (maxY + 0);

            p.setColor(resources.getColor(R.color.ql_text_main));
            p.setTextSize(28);
            String text = "盈亏平衡点:" + chartData.centerLabel;
            // The x position minus the measured width puts the label's right end on the break-even
            // price.
            canvas.drawText(text , midX - measureTextWidth(p, text), midY - 8, p);
        }
    }

    public void setCbj(String cbj) {
        this.cbj = cbj;
        refresher.buildStrategyChart();
    }

    public void setHandNum(int num) {
        handNum = num;
        refresher.buildStrategyChart();
    }

    public void setPrice(int pc) {
        price = pc;
        refresher.buildStrategyChart();
    }

    public void setStock(StockData item) {
        stock = item;
        // Choosing a stock resets price through PriceResolver with true, so a price set earlier is
        // lost before the chart is rebuilt.
        price = PriceResolver.pickPrice(item, true);
        refresher.buildStrategyChart();
    }
}
