/*
 * Draws a two-stock spread chart from PairChartData. setStock stores both stocks and the type,
 * sets both prices from PriceResolver, and calls buildChart on the SpreadChartBuilder built around
 * this view; setHandNum and the two price setters rebuild the same way, and the builder can read
 * the getters. setData copies labels and x/y scale fields, reports the two break-even texts and
 * the limit texts to any resultListener, and invalidates. drawCurves picks a fill colour and a
 * line colour from the type and the data, fills both segment lists, draws linePoints over them,
 * and places up to two break-even labels.
 */
package com.sellalia.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.chart.calc.PairChartData;
import app.chart.calc.PriceResolver;
import app.chart.calc.SpreadChartBuilder;

import com.central.zyqqb.R;
import com.sellalia.common.bean.StockData;

public class PolicyTpView extends PolicyView implements PolicyDisplay {
    private SpreadChartBuilder refresher = null;
    private int handNum = 1;
    private int leftPrice;
    private int rightPrice;
    /**
     * Only 6 and 7 are tested: 6 changes the price flags, colours and label positions, and 7 lets
     * the data choose the line colour.
     */
    private int type;

    private PairChartData chartData = null;
    private StockData leftStock = null;
    private StockData rightStock = null;

    public PolicyTpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refresher = new SpreadChartBuilder(this);
    }

    /**
     * Besides the shared fields, secondBreakEvenText is also passed to listeners as the subtitle for the
     * second break-even point.
     */
    @Override
    public void setData(PairChartData data) {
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
        resultData.secondBreakEvenText = data.secondBreakEvenText;
        resultData.maxProfitText = chartData.upperLimitText;
        resultData.maxLossText= chartData.lowerLimitText;
        if(null != resultListener) {
            resultListener.onResult(resultData);
        }

        invalidate();
    }

    @Override
    public int getHandNum() {
        return handNum;
    }

    @Override
    public int getLeftPrice() {
        return leftPrice;
    }

    @Override
    public StockData getLeftStock() {
        return leftStock;
    }

    @Override
    public int getRightPrice() {
        return rightPrice;
    }

    @Override
    public StockData getRightStock() {
        return rightStock;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing beyond the base frame is drawn until data exists, since drawCurves reads chartData
        // without a null check.
        if (null == chartData) return;
        drawCurves(canvas);
    }

    public void setHandNum(int num) {
        handNum = num;
        refresher.buildChart();
    }

    public void setLeftPrice(int pc){
        leftPrice = pc;
        refresher.buildChart();
    }

    public void setRightPrice(int pc){
        rightPrice = pc;
        refresher.buildChart();
    }

    public void setStock(StockData left, StockData right, int tp) {
        leftStock = left;
        rightStock = right;
        type = tp;

        // Type 6 picks both prices with true; any other type picks both with false.
        if (type == 6) {
            leftPrice = PriceResolver.pickPrice(left, true);
            rightPrice = PriceResolver.pickPrice(right, true);
        } else {
            leftPrice = PriceResolver.pickPrice(left, false);
            rightPrice = PriceResolver.pickPrice(right, false);
        }

        // The rebuild runs after both stocks, the type and both prices are set, so the builder
        // reads a complete pair.
        refresher.buildChart();
    }

    /**
     * 绘制盈亏曲线和盈亏平衡点
     * @param canvas 画布
     */
    private void drawCurves(Canvas canvas) {
        // Both segment lists share one fill colour: up for type 6, down for every other type.
        int fillColor = 0;
        if (type == 6) {
            fillColor = resources.getColor(R.color.ql_price_up);
        } else {
            fillColor = resources.getColor(R.color.ql_price_down);
        }

        // Checked in order. Type 7 with tickCount 3 gives the up colour; type 7 with tickCount 0
        // and range -5 gives down; type 7 with tickCount 0 and range 0 falls through to the final
        // branch and also gives up; type 6 always gives down.
        int lineColor = 0;
        if (type == 7 && chartData.tickCount > 0) {
            lineColor = resources.getColor(R.color.ql_price_up);
        } else if (type == 7 && chartData.range < 0) {
            lineColor = resources.getColor(R.color.ql_price_down);
        } else if (type == 6) {
            lineColor = resources.getColor(R.color.ql_price_down);
        } else {
            lineColor = resources.getColor(R.color.ql_price_up);
        }

        Paint p = getFillPaint();
        p.setColor(fillColor);
        drawSeries(canvas, p, chartData.leftSegments);
        p.setColor(fillColor);
        drawSeries(canvas, p, chartData.rightSegments);
        p.setColor(lineColor);
        // linePoints is drawn last so it sits on top of both filled areas.
        drawSeries(canvas, p, chartData.linePoints);

        if( ! TextUtils.isEmpty(chartData.centerLabel)) {
            p.setColor(resources.getColor(R.color.ql_text_main));
            p.setTextSize(28);
            float midX;
            // Type 6 maps the center price onto the x axis; other types pin the label at the left
            // edge of the plot. Either way the text starts at midX rather than ending there.
            if(type == 6) {
                midX = paddingLeft + 2 + plotWidth/(maxX-minX) * (chartData.centerPrice - minX);
            }
            else {
                midX = paddingLeft + 2;
            }
            // Worked example: plotHeight 400, rangeY 10 and maxY 5 give midY = 220, so the first
            // label's baseline is 212.
            float midY = paddingTop +  (plotHeight/rangeY) * (maxY + 0);

            String text = "盈亏平衡点:" + chartData.centerLabel;
            canvas.drawText(text, midX, midY - 8, p);
        }

        // 第二个盈亏平衡点
        if( ! TextUtils.isEmpty(chartData.secondBreakEvenText)) {
            p.setColor(resources.getColor(R.color.ql_text_main));
            p.setTextSize(28);
            float labelX;
            // Type 6 anchors the second label at the right edge; other types map secondBreakEven as a
            // price, which divides by zero if maxX equals minX.
            if(type == 6) {
                labelX = paddingLeft + 2 + plotWidth;
            }
            else {
                labelX = paddingLeft + 2 + plotWidth/(this.maxX-minX) * (chartData.secondBreakEven - minX);
            }
            String text = "盈亏平衡点:" + chartData.secondBreakEvenText ;
            // The second baseline sits one text height below midY, a gap of that height plus 8 px
            // from the first label.
            float labelY = paddingTop +  (plotHeight/rangeY) * (maxY + 0)+ getTextHeight(p);
            // The text is right-aligned to end 10 px left of labelX; for type 6 that is 10 px
            // inside the right plot edge.
            canvas.drawText(text, labelX - measureTextWidth(p, text) - 10, labelY, p);
        }
    }
}
