/*
 * Two-leg profit-and-loss chart view for a left and a right contract. A ProfitBalanceCalculator
 * holding this view is asked to refresh whenever the hand count, a price or the stock pair
 * changes. setData copies the computed labels and scale into the base fields, passes the summary
 * texts to the listener and schedules a redraw. onDraw draws the base axes, then three filled
 * series and up to two break-even labels. Each label's place depends on whether the other
 * break-even value is zero: alone, a label is tied to its own price; with both present, they take
 * different rows.
 */
package com.sellalia.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.chart.calc.PairChartData;
import app.chart.calc.PriceResolver;
import app.chart.calc.ProfitBalanceCalculator;

import com.central.zyqqb.R;
import com.sellalia.common.bean.StockData;
import com.sellalia.utils.LogUtil;

public class PolicyWzzzView extends PolicyView implements PolicyDisplay {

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
    private ProfitBalanceCalculator updater = new ProfitBalanceCalculator(this);


    public PolicyWzzzView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getType() {
        return 0;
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
     * 设置合约手数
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
    public void setStock(StockData left, StockData right){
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
            float basex, basey;
            String text = "盈亏平衡点:" + policyData.centerLabel;
            paint.setColor(resources.getColor(R.color.ql_text_main));
            // The size is set before measureTextWidth, so both alignments below use the 28 px
            // width.
            paint.setTextSize(28);


            // When secondBreakEven is zero the first label ends at balancePrice just above the zero
            // level; otherwise it is right-aligned to the plot and sits one text height below.
            if (policyData.secondBreakEven == 0) {
                LogUtil.logWarn("---------只有盈亏平衡点1---------");
                // For example, with minX 100, maxX 200, plotWidth 400 and centerPrice 150, the
                // label ends at paddingLeft + 202.
                basex = paddingLeft + 2 + plotWidth / (maxX - minX) * (policyData.centerPrice - minX) - measureTextWidth(paint, text);
                basey = paddingTop + plotHeight / rangeY * (maxY + 0)-8;
            } else {
                //盈亏平衡点1显示在默认位置
                basex = paddingLeft + 2 +plotWidth - measureTextWidth(paint, text);
                basey = paddingTop + plotHeight / rangeY * (maxY + 0) + getTextHeight(paint);

            }
            canvas.drawText(text, basex, basey, paint);
        }
        //判断盈亏平衡点2是否存在
        if (!TextUtils.isEmpty(policyData.secondBreakEvenText)) {

            float basex, basey;
            String text = "盈亏平衡点:" + policyData.secondBreakEvenText;
            paint.setColor(resources.getColor(R.color.ql_text_main));
            // The size is set before measuring, so the right alignment in the first branch uses
            // the 28 px width.
            paint.setTextSize(28);//大小

            // When balancePrice is zero the second label ends at secondBreakEven; otherwise it starts
            // there. Both sit on the zero level.
            if (policyData.centerPrice == 0) {
                LogUtil.logWarn("---------只有盈亏平衡点2---------");
                // For example, with minX 100, maxX 200, plotWidth 400 and secondBreakEven 130, the
                // label ends at paddingLeft + 2 + 4 * 30 = paddingLeft + 122.
                basex = paddingLeft + 2 + plotWidth / (maxX - minX) * (policyData.secondBreakEven - minX) -measureTextWidth(paint, text);
                basey = paddingTop + plotHeight / rangeY * (maxY + 0);

            } else {
                //盈亏平衡点2显示在默认位置
                basex = paddingLeft + 2 + plotWidth / (maxX - minX) * (policyData.secondBreakEven - minX);
                basey = paddingTop + plotHeight / rangeY * (maxY + 0);
            }

            canvas.drawText(text, basex, basey, paint);
        }

    }

}
