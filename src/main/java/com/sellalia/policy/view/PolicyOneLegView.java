/*
 * Draws a one-stock chart whose calculation depends on a type code. setStock records the stock and
 * type and, for types 2 to 5, sets a default price through setPrice. setPrice and setHandNum call
 * recalculate, which sends types 2 and 3 to a TypedStockChartPresenter and every other type to a
 * ProfitLossPresenter; both presenters are created around this view and can read the getters.
 * Their ChartData result goes through setData into labels, scale fields and resultListener, and
 * onDraw fills the segments and places the break-even label.
 */
package com.sellalia.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.chart.calc.ChartData;
import app.chart.calc.PriceResolver;
import app.chart.calc.ProfitLossPresenter;
import app.chart.calc.TypedStockChartPresenter;

import com.central.zyqqb.R;
import com.sellalia.common.bean.StockData;

public class PolicyOneLegView extends PolicyView implements PriceStockPanel {
    private TypedStockChartPresenter refresher = null;
    /**
     * Both presenters live for the whole view, and recalculate decides per call which one runs.
     */
    private ProfitLossPresenter legRefresher = null;

    private ChartData chartData = null;
    private StockData stock = null;

    /**
     * Stays -1 until setStock runs, and recalculate sends -1 to the ProfitLossPresenter branch.
     */
    private int type = -1;
    private int handNum = 1;
    private int price = 0;

    public PolicyOneLegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refresher = new TypedStockChartPresenter(this);
        legRefresher = new ProfitLossPresenter(this);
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
    public int getPrice() {
        return price;
    }

    @Override
    public StockData getStock() {
        return stock;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null == chartData) return;

        Paint p = getFillPaint();
        // Colours are the reverse of the other single-stock views: left segments take the up
        // colour and right segments the down colour.
        p.setColor(resources.getColor(R.color.ql_price_up));
        drawSeries(canvas, p, chartData.leftSegments);

        p.setColor(resources.getColor(R.color.ql_price_down));
        drawSeries(canvas, p, chartData.rightSegments);

        if( ! TextUtils.isEmpty(chartData.centerLabel)) {
            float midX = paddingLeft + 2 + plotWidth/(maxX-minX) * (chartData.centerPrice - minX);
            float midY = paddingTop +  (plotHeight/rangeY) * (maxY + 0);

            p.setColor(resources.getColor(R.color.ql_text_main));
            p.setTextSize(28);
            String text = "盈亏平衡点:" + chartData.centerLabel;
            // Types 2 and 4 right-align the label at the break-even x; types 3 and 5 and all
            // others start the text there.
            if(type == 2 || type == 4) {
                canvas.drawText(text, midX - measureTextWidth(p, text), midY - 8, p);
            } else {
                canvas.drawText(text, midX, midY - 8, p);
            }
        }
    }

    public void setHandNum(int num) {
        handNum = num;
        recalculate();
    }

    public void setPrice(int pc) {
        price = pc;
        recalculate();
    }

    public void setStock(StockData item, int tp) {
        stock = item;
        type = tp;

        // Types 2 and 3 take the price with true and types 4 and 5 with false, and setPrice then
        // triggers the recompute. Any other type only stores stock and type, leaving price
        // unchanged and running no recompute.
        if(type == 2 || type == 3) {
            setPrice(PriceResolver.pickPrice(item, true));
        } else if (type == 4 || type == 5) {
            setPrice(PriceResolver.pickPrice(item, false));
        }
    }

    private void recalculate() {
        // The branch reads type on every call, so a later setStock with another type switches
        // which presenter builds the next chart.
        if (type == 2 || type == 3) {
            refresher.buildTypedChart();
        } else {
            legRefresher.calculateProfitLoss();
        }
    }
}
