/*
 * Two-leg profit-and-loss chart view for a left and a right contract. A ProfitChart holding this
 * view is asked to refresh whenever the hand count, a price or the stock pair changes. setData
 * copies the computed labels and scale into the base fields, passes the summary texts to the
 * listener and schedules a redraw. onDraw draws the base axes, then three filled series and up to
 * two break-even labels. The first label's position depends on whether linePoints is empty; the
 * second is always tied to its own price.
 */
package com.sellalia.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.chart.calc.PairChartData;
import app.chart.calc.PriceResolver;
import app.chart.calc.ProfitChart;

import com.central.zyqqb.R;
import com.sellalia.common.bean.StockData;

public class PolicyWzView extends PolicyView implements PolicyDisplay {

    /**
     * Defaults are no stocks, one hand and zero prices; the getters return these until a setter
     * runs.
     */
    private StockData leftStock = null;
    private StockData rightStock = null;

    private PairChartData policyData = null;

    // 合约手数和价格
    private int handNum = 1;
    private int leftPrice;
    private int rightPrice;

    /**
     * Created during field initialisation, which runs after the parent constructor, and holds a
     * reference to this view.
     */
    private ProfitChart updater = new ProfitChart(this);

    public PolicyWzView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 传递图形数据参数，显示图形
     *
     * @param data
     */
    @Override
    public void setData(PairChartData data) {
        // data must be non-null. maxY and rangeY take gridStep and labelStep, which drawSeries
        // treats as the top profit value and the profit span.
        policyData = data;
        xLabels.clear();
        xLabels.addAll(data.priceLabels);
        yLabels.clear();
        yLabels.addAll(data.axisLabels);

        maxX = policyData.upperPrice;
        minX = policyData.lowerPrice;
        maxY = policyData.gridStep;
        rangeY = policyData.labelStep;

        resultData.breakEvenText = data.centerLabel;
        resultData.secondBreakEvenText = data.secondBreakEvenText;
        resultData.maxProfitText = data.upperLimitText;
        resultData.maxLossText = data.lowerLimitText;
        // The listener fires before the redraw is scheduled and always receives the shared
        // resultData object.
        if (resultListener != null)
            resultListener.onResult(resultData);
        invalidate();
    }

    @Override
    public int getType() {
        return 0;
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
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until the first setData only the base axes are drawn.
        if (policyData == null)
            return;

        drawCurves(canvas);
    }

    /**
     * 设置持仓手数
     */
    public void setHandNum(int handNum) {
        // Each setter triggers a full refresh, so changing several values in a row refreshes once
        // per call.
        this.handNum = handNum;
        updater.refresh();
    }

    /**
     * 设置左侧合约价格
     */
    public void setLeftPrice(int leftPrice) {
        this.leftPrice = leftPrice;
        updater.refresh();
    }
    /**
     * 设置右侧合约价格
     */
    public void setRightPrice(int rightPrice) {
        this.rightPrice = rightPrice;
        updater.refresh();
    }

    /**
     * 设置综合合约
     */
    public void setStock(StockData left,StockData right){
        // Both prices are assigned directly instead of through their setters, so this refreshes
        // once rather than three times. pickPrice receives true for the left leg and false for the
        // right.
        leftStock = left;
        rightStock = right;
        leftPrice = PriceResolver.pickPrice(left,true);
        rightPrice = PriceResolver.pickPrice(right,false);
        updater.refresh();
    }

    /**
     * 绘制盈亏曲线及盈亏平衡点
     */
    private void drawCurves(Canvas canvas) {
        // One paint is reused and only its colour changes, so later series draw over earlier ones:
        // left in the down colour, right in the up colour, then linePoints in the down colour.
        Paint paint = getFillPaint();
        //画线路
        paint.setColor(resources.getColor(R.color.ql_price_down));
        drawSeries(canvas, paint, policyData.leftSegments);
        //画另一路
        paint.setColor(resources.getColor(R.color.ql_price_up));
        drawSeries(canvas, paint, policyData.rightSegments);

        paint.setColor(resources.getColor(R.color.ql_price_down));
        drawSeries(canvas, paint, policyData.linePoints);
        //判断盈亏平衡点1是否存在
        if (!TextUtils.isEmpty(policyData.centerLabel)) {
            float basex;
            float basey;
            String text = "盈亏平衡点:" + policyData.centerLabel;
            paint.setColor(resources.getColor(R.color.ql_text_main));
            // The size is set before measuring, so the right alignment below uses the 28 px width.
            paint.setTextSize(28);
            // With no linePoints, the label ends at centerPrice's x; otherwise it starts at the
            // plot's left edge. In both cases it sits 8 px above the zero level.
            if (policyData.linePoints.size() == 0) {
                float x = paddingLeft + 2 + plotWidth / (maxX - minX) * (policyData.centerPrice - minX) - measureTextWidth(paint, text);
                float y = paddingTop + plotHeight / rangeY * (maxY + 0) - 8;
                basex = x;
                basey = y;
            } else {
                basex = paddingLeft + 2;
                basey = paddingTop + plotHeight / rangeY * (maxY + 0) - 8;
            }
            canvas.drawText(text, basex, basey, paint);
        }
        //判断盈亏平衡点2是否存在
        if (!TextUtils.isEmpty(policyData.secondBreakEvenText)) {
            float basex;
            float basey;

            String text = "盈亏平衡点:" + policyData.secondBreakEvenText;
            paint.setColor(resources.getColor(R.color.ql_text_main));
            paint.setTextSize(28);
            // The x of secondBreakEven on the price axis; the label is then drawn ending 10 px left of
            // it, one text height below the zero level.
            basex = paddingLeft + 2 + plotWidth / (maxX - minX) * (policyData.secondBreakEven - minX);
            basey = paddingTop + plotHeight / rangeY * (maxY + 0) + getTextHeight(paint);
            // For example, with minX 100, maxX 200, plotWidth 400 and secondBreakEven 175, basex
            // is paddingLeft + 2 + 4 * 75 = paddingLeft + 302, and the text ends 10 px before
            // that.
            canvas.drawText(text, basex - measureTextWidth(paint, text) - 10, basey, paint);

        }
    }
}
