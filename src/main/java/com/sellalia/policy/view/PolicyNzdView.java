/*
 * Draws a two-stock strategy chart from PairChartData on top of the PolicyView frame. setStock
 * stores both stocks and the type, picks a default price for each side, and calls buildPairChart
 * on the PairStockChartPresenter built around this view; setHandNum and the two price setters
 * rebuild the same way. The presenter can read the inputs back through the getters, and setData
 * copies labels and x/y scale fields, reports break-even and limit texts to any resultListener,
 * and invalidates. drawCurves then fills the segments and places the break-even label, whose
 * alignment depends on the type.
 */
package com.sellalia.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.chart.calc.PairChartData;
import app.chart.calc.PairStockChartPresenter;
import app.chart.calc.PriceResolver;

import com.central.zyqqb.R;
import com.sellalia.common.bean.StockData;

public class PolicyNzdView extends PolicyView implements PolicyDisplay {
    private PairStockChartPresenter refresher = null;

    private PairChartData chartData = null;

    private StockData leftStock = null;
    private StockData rightStock = null;
    private int leftPrice;
    private int rightPrice;
    private int handNum = 1;
    /**
     * Only the value 12 is tested: it decides both which price each side starts with and how the
     * break-even label is aligned.
     */
    private int type;

    public PolicyNzdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refresher = new PairStockChartPresenter(this);
    }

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
        // drawCurves returns at once while no chart data exists, so the base frame stays visible
        // on its own.
        drawCurves(canvas);
    }

    public void setHandNum(int num) {
        handNum = num;
        refresher.buildPairChart();
    }

    public void setLeftPrice(int pc) {
        leftPrice = pc;
        refresher.buildPairChart();
    }

    public void setRightPrice(int pc) {
        rightPrice = pc;
        refresher.buildPairChart();
    }

    public void setStock(StockData left, StockData right, int tp) {
        leftStock = left;
        rightStock = right;
        type = tp;

        // Type 12 starts the left price with true and the right price with false; every other type
        // swaps the two flags.
        if (tp == 12) {
            leftPrice = PriceResolver.pickPrice(left, true);
            rightPrice = PriceResolver.pickPrice(right, false);
        } else {
            leftPrice = PriceResolver.pickPrice(left, false);
            rightPrice = PriceResolver.pickPrice(right, true);
        }

        // The rebuild runs once after both stocks, the type and both prices are set, so the
        // presenter never sees half of a new pair.
        refresher.buildPairChart();
    }

    /**
     * 绘制盈亏曲线和盈亏平衡点
     */
    private void drawCurves(Canvas canvas) {
        if (null == chartData) return;

        Paint p = getFillPaint();
        // Left segments take the down colour and right segments the up colour, as in the
        // single-stock charts.
        p.setColor(resources.getColor(R.color.ql_price_down));
        drawSeries(canvas, p, chartData.leftSegments);

        p.setColor(resources.getColor(R.color.ql_price_up));
        drawSeries(canvas, p, chartData.rightSegments);

        if( ! TextUtils.isEmpty(chartData.centerLabel)) {
            // Uses the chartData's own range rather than the copied fields; equal upper and lower
            // prices would divide by zero.
            float midX = paddingLeft + 2 + plotWidth/(chartData.upperPrice-chartData.lowerPrice) * (chartData.centerPrice - chartData.lowerPrice);
            // Worked example: plotHeight 400, labelStep 10 and gridStep 5 give midY = 20 + 40*5 =
            // 220, so the text baseline is at 212.
            float midY = paddingTop +  (plotHeight/chartData.labelStep) * (chartData.gridStep + 0);

            p.setColor(resources.getColor(R.color.ql_text_main));
            p.setTextSize(28);
            String text = "盈亏平衡点:" + chartData.centerLabel;
            // Type 12 right-aligns the label so it ends at the break-even price; other types start
            // the text at that price and let it run to the right.
            if(type == 12 ) {
                canvas.drawText(text, midX - measureTextWidth(p, text), midY - 8, p);
            } else {
                canvas.drawText(text, midX, midY - 8, p);
            }
        }
    }
}
