/*
 * Builds the profit-and-loss chart for a two-leg position held by a PolicyDisplay. refresh reads
 * both legs, the hand count and the two prices from the view, then works out break-even prices and
 * an x range. It evaluates profit at three prices and fills one reused PairChartData with axis
 * labels, price labels and closed point lists before handing it back through view.setData. The
 * signs of those three profit values pick one of four layouts, which set how the y axis is split
 * into steps and which lists receive each region.
 */
package app.chart.calc;

import com.sellalia.common.bean.StockData;
import com.sellalia.policy.view.PolicyDisplay;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtil;

import java.math.BigDecimal;

/**
 * 价差图形处理类
 */
public class ProfitChart {
    /**
     * Tag passed to every warning log written by refresh.
     */
    private static final String TAG = "o";
    /**
     * Source of every input read by refresh and receiver of the finished chart data.
     */
    private PolicyDisplay view;
    /**
     * Created once and refilled in place by every refresh, so the view always receives the same
     * instance.
     */
    private PairChartData chartData;
    /**
     * Assigned in each of the four layout branches before it is read; true only for the layouts
     * with a zero crossing, where it enables the break-even labels.
     */
    private boolean hasYkph = false;

    public ProfitChart(PolicyDisplay view) {
        this.view = view;
        chartData = new PairChartData();
    }

    /**
     * With either stock missing it returns before clearing anything, so the view keeps the
     * previous chart.
     */
    public void refresh() {

        StockData stockData1 = view.getLeftStock();
        StockData stockData2 = view.getRightStock();
        if (stockData1 == null || stockData2 == null) return;
        chartData.clear();
        //手数
        int num = view.getHandNum();
        //价格1
        int C1 = view.getLeftPrice();
        // 价格2
        int C2 = view.getRightPrice();
        //价位
        float y1 = DecimalUtils.divideByDoubleToFloat(stockData1.volumeUnit, Math.pow(10, stockData1.decimals), stockData1.decimals);
        // Each leg's multiplier is its volumeUnit divided by ten to its own decimals; y1 and y2
        // weight every price difference in the profit formulas below.
        float y2 = DecimalUtils.divideByDoubleToFloat(stockData2.volumeUnit, Math.pow(10, stockData2.decimals), stockData2.decimals);
        LogUtil.logWarnWithTag(TAG, " UNIT1:" + stockData1.volumeUnit + " UNIT2:" + stockData2.volumeUnit);
        LogUtil.logWarnWithTag(TAG, "C1:" + C1 + " C2:" + C2 + " y1:" + y1 + " y2:" + y2);
        int ykph; //保本点
        int maxX; //最右边的点
        int minX; //最左边的点
        byte D1 = stockData1.decimals; //小数点位数
        // With different multipliers the payoff has two break-even prices; with equal ones it has
        // a single break-even.
        if (!stockData1.volumeUnit.equals(stockData2.volumeUnit)) {

            // Example: strike 1000, C1 50, C2 30, y1 1, y2 0.5 gives 1000 + 50 - 15 = 1035.
            ykph = Math.round((stockData1.strikePrice + C1 - (y2 * C2 / y1)));
            // centerPrice keeps this raw break-even even when ykph is later replaced by a layout
            // center, and the polygons and labels below use centerPrice.
            chartData.centerPrice = ykph;

            // Price where the two weighted legs cross, found by dividing the difference of
            // weighted strike-plus-price terms by y1 - y2.
            int ykph2 = Math.round((y1 * (stockData1.strikePrice + C1) - (C2 + stockData2.strikePrice) * y2) / (y1 - y2));
            LogUtil.logWarnWithTag(TAG, "ykph:" + ykph + "  ykph2:" + ykph2);
            chartData.secondBreakEven = ykph2;
            //要考虑这个保本点是在区间内还是区间外
            if (ykph2 < ykph && (ykph < stockData1.strikePrice || ykph > stockData2.strikePrice)) {
                //以两腿中点为基准
                ykph = Math.round((stockData1.strikePrice + stockData2.strikePrice) / 2);
                // The bounds are exactly the two strikes, with ykph moved to their midpoint; that
                // halving is integer division, so an odd sum drops its half.
                minX = stockData1.strikePrice;
                maxX = stockData2.strikePrice;
            } else if (ykph2 < ykph) {
                //保本点在中间，以近的一端为基准对称
                if (Math.abs(ykph - stockData1.strikePrice) <= Math.abs(ykph - stockData2.strikePrice)) {
                    // Mirrors the far strike across ykph so that ykph sits midway between minX and
                    // maxX.
                    minX = ykph * 2 - stockData2.strikePrice;
                    maxX = stockData2.strikePrice;
                } else {
                    minX = stockData1.strikePrice;
                    maxX = ykph * 2 - stockData1.strikePrice;
                }
            } else {
                minX = stockData1.strikePrice;
                // With the second break-even not below the first, the left bound is always the
                // first strike; a first break-even inside the strikes makes ykph2 the right bound
                // and recenters ykph between them.
                if (ykph >= stockData1.strikePrice && ykph <= stockData2.strikePrice) {
                    maxX = ykph2;
                    ykph = Math.round((stockData1.strikePrice + ykph2) / 2);
                } else {
                    //以第二个保本点为基准
                    ykph = ykph2;
                    // Mirrors the first strike across ykph2 so that ykph2 becomes the center.
                    maxX = ykph2 * 2 - stockData1.strikePrice;
                }
            }
        } else {
            //计算盈亏平衡点
            ykph = stockData1.strikePrice + C1 - C2;
            LogUtil.logWarnWithTag(TAG, "ykph:" + ykph);
            chartData.centerPrice = ykph;
            //要考虑这个保本点是在区间内还是区间外
            if (ykph <= stockData1.strikePrice || ykph >= stockData2.strikePrice) {
                //以两腿中点为基准
                ykph = Math.round((stockData1.strikePrice + stockData2.strikePrice) / 2);
                // This test includes the strikes themselves, unlike the strict tests in the other
                // branch.
                minX = stockData1.strikePrice;
                maxX = stockData2.strikePrice;
            } else if (Math.abs(ykph - stockData1.strikePrice) <= Math.abs(ykph - stockData2.strikePrice)) {
                //在中间，以近的一端为基准对称
                minX = ykph * 2 - stockData2.strikePrice;
                // Example: strikes 1000 and 1200 with ykph 1050 (50 from the first, 150 from the
                // second) give minX = 2100 - 1200 = 900 and maxX = 1200.
                maxX = stockData2.strikePrice;
            } else {
                minX = stockData1.strikePrice;
                maxX = ykph * 2 - stockData1.strikePrice;
            }
        }
        //设置x范围
        chartData.upperPrice = maxX * 2 - ykph;
        // Each bound is mirrored across ykph once more: with ykph 1050, minX 900 and maxX 1200 the
        // chart runs from 750 to 1350, keeping ykph centered.
        chartData.lowerPrice = minX * 2 - ykph;
        LogUtil.logWarnWithTag(TAG, "maxX:" + chartData.upperPrice);

        //股价位于第二腿价位时的损益
        float SyzMax = (C2 * y2 + (stockData2.strikePrice - stockData1.strikePrice - C1) * y1) * num;
        //股价不高于第一腿价位时的损益
        float SyzMin = (C2 * y2 - C1 * y1) * num;
        //股价位于图表最右端时的损益
        float MaxXXsz = ((chartData.upperPrice - stockData1.strikePrice - C1) * y1 + (stockData2.strikePrice + C2 - chartData.upperPrice) * y2) * num;

        // range holds the profit at the second strike and tickCount holds the profit at or below
        // the first; every layout test below reads these two fields together with maxXsyz.
        chartData.range = Math.round(SyzMax);
        chartData.tickCount = Math.round(SyzMin);
        int maxXsyz = Math.round(MaxXXsz);
        LogUtil.logWarnWithTag(TAG, "SyzMax:" + chartData.range + " syzMin:" + chartData.tickCount + " MaxX--Syz:" + maxXsyz);
        //最大值
        float maxValue = (float) Math.max(Math.max(SyzMax, SyzMin), MaxXXsz);
        // Clamping puts the upper text at zero or above and the lower text at zero or below, so
        // zero always lies inside the labelled span.
        if (maxValue <= 0) {
            chartData.upperLimitText = "0.00";
        } else {
            // new BigDecimal takes the exact binary value of the float, which is then rounded
            // half-up to two places.
            chartData.upperLimitText = new BigDecimal(maxValue).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }

        float minValue = (float) Math.min(Math.min(SyzMax, SyzMin), MaxXXsz);
        if (minValue >= 0) {
            chartData.lowerLimitText = "0.00";
        } else {
            chartData.lowerLimitText = new BigDecimal(minValue).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }
        float M = 0;
        // The first entry is the axis title; the value labels follow from top to bottom.
        chartData.axisLabels.clear();
        chartData.axisLabels.add("损益值");

        //描点连线
        if (maxXsyz >= chartData.range && chartData.range > 0 && chartData.tickCount >= 0) {
            // All-profit layout: the second-strike profit is positive and no higher than the
            // right-edge profit, and the left profit is non-negative; profit regions go to
            // rightSegments in every layout.
            hasYkph = false;
            LogUtil.logWarnWithTag(TAG, "----------全为红-------------");
            chartData.axisLabels.add(String.valueOf(maxXsyz));
            // Example: maxXsyz 800 and tickCount 0 give M = 100, so the labels read 800, 700 down
            // to 0.
            M = (float) (Math.abs(maxXsyz) + Math.abs(chartData.tickCount)) / 8;
            for (int i = 7; i >=0 ; i--) {
                chartData.axisLabels.add(new BigDecimal(M * i).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
          // Closed outline that is flat at the left profit up to minX, rises to range at maxX and
          // to maxXsyz at the right edge, then returns along zero; the last point repeats the
          // first.
          chartData.rightSegments.add(new PricePoint(chartData.lowerPrice, chartData.tickCount));
            chartData.rightSegments.add(new PricePoint(minX, chartData.tickCount));
            chartData.rightSegments.add(new PricePoint(maxX, chartData.range));
            chartData.rightSegments.add(new PricePoint(chartData.upperPrice, maxXsyz));
            chartData.rightSegments.add(new PricePoint(chartData.upperPrice, 0));
            chartData.rightSegments.add(new PricePoint(chartData.lowerPrice, 0));
            chartData.rightSegments.add(new PricePoint(chartData.lowerPrice, chartData.tickCount));

            // The grid step spans nine label steps, e.g. 900 for M = 100.
            chartData.gridStep = new BigDecimal(9 * M).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        } else if (maxXsyz >= chartData.range && chartData.range > 0 && chartData.tickCount < 0) {
            // Loss on the left, profit on the right, with a single crossing at centerPrice.
            hasYkph = true;
            LogUtil.logWarnWithTag(TAG, "----------左绿右红-------------");
            float temp = DecimalUtils.divideToFloat(Math.abs(chartData.tickCount) + Math.abs(maxXsyz), 8, 1);
            // A is the loss side's rounded share of eight steps, clamped to 1..7 so that neither A
            // nor 8 - A is zero. Example: tickCount -300 and maxXsyz 500 give 800 / 8 = 100 per
            // step, so A = 3.
            int A = Math.round(Math.abs(chartData.tickCount) / temp);
            if (A == 8)
                A = 7;
            if (A == 0)
                A = 1;
            float N = DecimalUtils.divideToFloat(maxXsyz, 8 - A, 1);
            float N1 = DecimalUtils.divideToFloat(Math.abs(chartData.tickCount), A, 1);
            // Taking the larger step lets both extremes fit; in the example N and N1 are both 100.
            M = N1 >= N ? N1 : N;
            // Labels run from (8 - A) * M down to -A * M, nine values; the example gives 500 down
            // to -300.
            for (int i = 8 - A; i >=  - A; i--) {
                chartData.axisLabels.add(new BigDecimal(M * i).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
                    // Loss triangle closed at the raw break-even centerPrice.
                    chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, chartData.tickCount));
                    chartData.leftSegments.add(new PricePoint(stockData1.strikePrice, chartData.tickCount));
                    chartData.leftSegments.add(new PricePoint(chartData.centerPrice, 0));
                    chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, 0));
                    chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, chartData.tickCount));

            // Profit region from centerPrice to the right edge, closed by repeating its first
            // point.
            chartData.rightSegments.add(new PricePoint(chartData.centerPrice, 0));

            chartData.rightSegments.add(new PricePoint(chartData.upperPrice, 0));
            chartData.rightSegments.add(new PricePoint(chartData.upperPrice, chartData.range));
            chartData.rightSegments.add(new PricePoint(stockData2.strikePrice, chartData.range));
            chartData.rightSegments.add(new PricePoint(chartData.centerPrice, 0));
            // In the example (9 - 3) * 100 gives a grid step of 600.
            chartData.gridStep = new BigDecimal((9 - A) * M).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();


        } else if (chartData.range < 0 && chartData.tickCount < 0 && maxXsyz < 0) {
            // All-loss layout: the profit at the first strike, the second strike and the right
            // edge is negative at each.
            hasYkph = false;
            LogUtil.logWarnWithTag(TAG, "----------全为绿-------------");
            // Labels step down from 0 to -7M, then end with tickCount itself as the bottom value.
            M = (float) Math.abs(chartData.tickCount) / 8;
            for (int i = 0; i >= -7; i--) {
                chartData.axisLabels.add(new BigDecimal(M * i).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            chartData.axisLabels.add(String.valueOf(chartData.tickCount));
            // The whole loss outline goes to leftSegments, closed back at the lower-left zero
            // point.
            chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, 0));
            chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, chartData.tickCount));
            chartData.leftSegments.add(new PricePoint(stockData1.strikePrice, chartData.tickCount));
            chartData.leftSegments.add(new PricePoint(stockData2.strikePrice, chartData.range));
            chartData.leftSegments.add(new PricePoint(chartData.upperPrice, maxXsyz));
            chartData.leftSegments.add(new PricePoint(chartData.upperPrice, 0));
            chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, 0));
            // Unlike the other layouts, the grid step here is a single M.
            chartData.gridStep = new BigDecimal(M).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        } else {
            // Remaining cases, where the curve crosses zero twice and the chart splits into left,
            // middle and right regions.
            hasYkph = true;
            LogUtil.logWarnWithTag(TAG, "----------分3块-------------");
            int A;
            float N;
            float N1;
            // When the right edge profits while the second strike loses, the scale comes from the
            // two ends; otherwise it comes from the second-strike value and the lower of the left
            // and right-edge values.
            if (maxXsyz > 0 && chartData.range < 0) {
                float temp = DecimalUtils.divideToFloat(Math.abs(chartData.tickCount) + Math.abs(maxXsyz), 8, 1);
                A = Math.round(Math.abs(chartData.tickCount) / temp);
                if (A == 8)
                    A = 7;
                if (A == 0)
                    A = 1;
                N = DecimalUtils.divideToFloat(Math.abs(maxXsyz), 8 - A, 1);
                N1 = DecimalUtils.divideToFloat(Math.abs(chartData.tickCount), A, 1);
            } else {
                int syzXmin =  chartData.tickCount < maxXsyz ? chartData.tickCount : maxXsyz;
                float temp = DecimalUtils.divideToFloat(Math.abs(chartData.range) + Math.abs(syzXmin), 8, 1);
                A = Math.round(Math.abs(syzXmin) / temp);

                if (A == 8)
                    A = 7;
                if (A == 0)
                    A = 1;
                N = DecimalUtils.divideToFloat(Math.abs(chartData.range), 8 - A, 1);
                N1 = DecimalUtils.divideToFloat(Math.abs(syzXmin), A, 1);
            }

            // The clamping of A and the choice of the larger step mirror the left-green-right-red
            // layout.
            M = N1 >= N ? N1 : N;
            for (int i = 8 - A; i >=  - A; i--) {
                chartData.axisLabels.add(new BigDecimal(M * i).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            chartData.gridStep = new BigDecimal((9 - A) * M).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            // The left region goes to the profit list or the loss list by the sign of the
            // left-side value.
            if (chartData.tickCount > 0) {
                chartData.rightSegments.add(new PricePoint(chartData.lowerPrice, chartData.tickCount));
                chartData.rightSegments.add(new PricePoint(stockData1.strikePrice, chartData.tickCount));
                chartData.rightSegments.add(new PricePoint(chartData.centerPrice, 0));
                chartData.rightSegments.add(new PricePoint(chartData.lowerPrice, 0));
                chartData.rightSegments.add(new PricePoint(chartData.lowerPrice, chartData.tickCount));
            } else {
                chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, chartData.tickCount));
                chartData.leftSegments.add(new PricePoint(stockData1.strikePrice, chartData.tickCount));
                chartData.leftSegments.add(new PricePoint(chartData.centerPrice, 0));
                chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, 0));
                chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, chartData.tickCount));
            }
            // The region between the two break-evens goes to linePoints. It is drawn as a loss or
            // a profit depending on the sign at K2.
            if (chartData.range < 0 && maxXsyz > 0) {

                // Middle region from the first break-even through the second strike to the second
                // break-even.
                chartData.linePoints.add(new PricePoint(chartData.centerPrice, 0));
                chartData.linePoints.add(new PricePoint(stockData2.strikePrice, chartData.range));
                chartData.linePoints.add(new PricePoint(chartData.secondBreakEven, 0));
                chartData.linePoints.add(new PricePoint(chartData.centerPrice, 0));

                // Right region beyond the second break-even, up to the right-edge value.
                chartData.rightSegments.add(new PricePoint(chartData.secondBreakEven, 0));
                chartData.rightSegments.add(new PricePoint(chartData.upperPrice, 0));
                chartData.rightSegments.add(new PricePoint(chartData.upperPrice, maxXsyz));
                chartData.rightSegments.add(new PricePoint(chartData.secondBreakEven, 0));
            } else {
                // Here the middle region goes to rightSegments and the right region goes to
                // linePoints.
                chartData.rightSegments.add(new PricePoint(chartData.centerPrice, 0));
                chartData.rightSegments.add(new PricePoint(stockData2.strikePrice, chartData.range));
                chartData.rightSegments.add(new PricePoint(chartData.secondBreakEven, 0));
                chartData.rightSegments.add(new PricePoint(chartData.centerPrice, 0));

                chartData.linePoints.add(new PricePoint(chartData.secondBreakEven, 0));
                chartData.linePoints.add(new PricePoint(chartData.upperPrice, 0));
                chartData.linePoints.add(new PricePoint(chartData.upperPrice, maxXsyz));
                chartData.linePoints.add(new PricePoint(chartData.secondBreakEven, 0));
            }
        }

        // The label step is ten value steps.
        chartData.labelStep = new BigDecimal(M * 10).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

        chartData.priceLabels.clear();
        // All three price labels use the first stock's decimals; the middle one is the layout
        // center ykph, which can differ from the raw break-even.
        chartData.priceLabels.add(DecimalUtils.divideByTenPowToString(minX, D1, D1));
        chartData.priceLabels.add(DecimalUtils.divideByTenPowToString(ykph, D1, D1));
        chartData.priceLabels.add(DecimalUtils.divideByTenPowToString(maxX, D1, D1));
        chartData.priceLabels.add("股价");
        //盈亏平衡点的值
        if (hasYkph) {
            LogUtil.logWarnWithTag(TAG, "isHasYkph:" + hasYkph);
            // The first break-even is labelled only above the first strike and with a non-negative
            // second-strike profit.
            if (chartData.centerPrice > stockData1.strikePrice && chartData.range >= 0) {
                chartData.centerLabel = DecimalUtils.divideByTenPowToString(chartData.centerPrice, D1, D1);
            }

            // The second break-even is labelled only when it lies strictly inside the chart's x
            // range.
            if (chartData.secondBreakEven > chartData.lowerPrice && chartData.secondBreakEven < chartData.upperPrice ) {
                chartData.secondBreakEvenText = DecimalUtils.divideByTenPowToString(chartData.secondBreakEven, D1, D1);
            }
            LogUtil.logWarnWithTag(TAG, "YKPHText:" + chartData.centerLabel + " YKPHText2:" + chartData.secondBreakEvenText);
        }
        // The same PairChartData instance is passed on every refresh.
        view.setData(chartData);
    }
}
