/*
 * Builds the profit chart for a two-leg position read from a PolicyDisplay and hands the filled
 * PairChartData back through view.setData. buildChart first derives the break-even prices and
 * three marked x-axis prices from the strikes, premiums and volume units. It then evaluates the
 * position's profit at the chart edges and strikes and picks one of four layouts by where that
 * profit is positive. Each layout fills the y-axis labels, gridStep and the closed outlines in
 * leftSegments, rightSegments and linePoints. One PairChartData instance is kept and refilled on
 * every call, so the view receives the same object each time.
 */
package app.chart.calc;

import com.sellalia.common.bean.StockData;
import com.sellalia.policy.view.PolicyDisplay;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtil;

import java.math.BigDecimal;

public class HedgeChartBuilder {
    private static final String TAG = "m";
    private PairChartData chart;

    private PolicyDisplay view;
    /**
     * Every layout branch assigns this: true for the two layouts whose profit crosses zero, false
     * for the all-positive and all-negative ones. The break-even labels at the end are set only
     * when it is true.
     */
    private boolean hasYkph = false;

    public HedgeChartBuilder(PolicyDisplay view) {
        this.view = view;
        chart = new PairChartData();
    }

    public void buildChart() {
        // Runs before the null check, so a missing stock still clears the chart but setData is
        // never called for that build.
        chart.clear();

        StockData s1 = view.getLeftStock();
        StockData s2 = view.getRightStock();

        if (s1 == null || s2 == null) {
            return;
        }

        int handNum = view.getHandNum();

        int kPrice1 = s1.strikePrice;
        int price1 = view.getLeftPrice();
        short unit1 = s1.volumeUnit;

        int kPrice2 = s2.strikePrice;
        int price2 = view.getRightPrice();
        short unit2 = s2.volumeUnit;

        // The volume unit divided by 10^decimals gives the per-point multiplier for each leg; for
        // example, unit 10000 with 3 decimals gives 10.0.
        float y1 = DecimalUtils.divideByDoubleToFloat(unit1, Math.pow(10, s1.decimals), (int)s1.decimals);
        float y2 = DecimalUtils.divideByDoubleToFloat(unit2, Math.pow(10, s2.decimals), (int)s2.decimals);

        LogUtil.logWarnWithTag(TAG, " UNIT1:" + s1.volumeUnit + " UNIT2:" + s2.volumeUnit);
        LogUtil.logWarnWithTag(TAG, "P1:" + price1 + " P2:" + price2 + " y1:" +y1 + " y2:" + y2);

        byte decimalPlace1 = s1.decimals;
        int maxXPrice, minXPrice;
        int centerPrice;

        // Only this branch divides by y1−y2. The else branch drops the y factors, since that
        // divisor would be zero if the two multipliers were equal.
        if(unit1 != unit2) {
            // The price x where (kPrice1−x−price1)·y1 + price2·y2 = 0, which is the zero of the
            // profit between the strikes.
            chart.centerPrice = Math.round((kPrice1 - price1) + ( price2*y2 ) /y1);
            // The price x where (kPrice1−x−price1)·y1 equals (kPrice2−x−price2)·y2, which is the
            // zero of the profit below kPrice2 where both legs pay off.
            chart.secondBreakEven = Math.round(((kPrice1 - price1)*y1 - (kPrice2 - price2)*y2)/ (y1-y2));
            LogUtil.logWarnWithTag(TAG, "ykph:" + chart.centerPrice +"  ykph2:" + chart.secondBreakEven);
            // The cascade picks the centre mark and the two outer marks. When one outer mark is a
            // strike, the other is mirrored through the centre; for example, centre 90 and kPrice1
            // 120 give minXPrice 60.
            if (chart.secondBreakEven < chart.centerPrice && chart.centerPrice < kPrice2) {
                centerPrice = chart.secondBreakEven; // 对称中轴
                maxXPrice = kPrice1;
                minXPrice = 2 * centerPrice - kPrice1;
            } else if (chart.secondBreakEven < chart.centerPrice && chart.centerPrice < kPrice1
                    && chart.centerPrice > kPrice2) {
                centerPrice = Math.round((chart.secondBreakEven + kPrice1) / 2);
                maxXPrice = kPrice1;
                minXPrice = chart.secondBreakEven;
            } else if (chart.secondBreakEven > kPrice1 && chart.centerPrice > kPrice1) {
                centerPrice =  Math.round((kPrice2 + kPrice1) / 2);
                maxXPrice = kPrice1;
                minXPrice = kPrice2;
            } else if (chart.secondBreakEven > kPrice1 && Math.abs(chart.centerPrice - kPrice1)
                    <= Math.abs(chart.centerPrice - kPrice2)) {
                centerPrice = chart.centerPrice;
                maxXPrice = 2 * centerPrice - kPrice2;
                minXPrice = kPrice2;
            } else {
                centerPrice = chart.secondBreakEven > kPrice1 ? chart.centerPrice : chart.secondBreakEven;
                maxXPrice = kPrice1;
                minXPrice = 2 * centerPrice - kPrice1;
            }
        } else {
            // With equal units, the break-even is kPrice1−price1+price2; for example, 120−10+4 =
            // 114. secondBreakEven is not computed on this path.
            chart.centerPrice = kPrice1 - price1 + price2;
            LogUtil.logWarnWithTag(TAG, "ykph:" + chart.centerPrice);
            // Trace with kPrice1 120, kPrice2 100 and centre 114: |114−120| = 6 is not above
            // |114−100| = 14, so the inner branch runs, giving maxXPrice 2·114−100 = 128 and
            // minXPrice 100.
            if (chart.centerPrice >= kPrice2) {
                if (Math.abs(chart.centerPrice - kPrice1) > Math.abs(chart.centerPrice - kPrice2)) {
                    centerPrice = chart.centerPrice; // 对称中轴
                    minXPrice = 2 * centerPrice - kPrice1;
                    maxXPrice = kPrice1;
                } else {
                    centerPrice = chart.centerPrice;
                    maxXPrice = 2 * centerPrice - kPrice2;
                    minXPrice = kPrice2;
                }
            } else {
                // When the break-even lies below kPrice2, the centre is the strike midpoint,
                // truncated by the integer division before Math.round sees it.
                centerPrice = Math.round((kPrice1 + kPrice2) / 2);
                maxXPrice = kPrice1;
                minXPrice = kPrice2;
            }
        }
        // The edges extend past each outer mark by its distance from the centre; for example,
        // centre 114, max 128 and min 100 give upperPrice 142 and lowerPrice 86.
        chart.upperPrice = 2 * maxXPrice - centerPrice;
        chart.lowerPrice = 2 * minXPrice - centerPrice;

        LogUtil.logWarnWithTag(TAG, "maxX:" + chart.upperPrice + " minX:" + chart.lowerPrice);

        // All four values are handNum times the same profit expression, taken at different prices:
        // syzMax at x = kPrice2, syzMinXP at x = lowerPrice, syzMinP1 at x = 0, and syzMinP2 where
        // both legs are out of the money and only the premiums count.
        float syzMax = handNum *((kPrice1-kPrice2-price1) * y1 + (price2 * y2));
        float syzMinXP = handNum *((kPrice1-chart.lowerPrice-price1) *y1 - (kPrice2-chart.lowerPrice-price2) * y2);
        float syzMinP1 = handNum *(((kPrice1-price1) * y1) - (kPrice2-price2) * y2);
        float syzMinP2 = handNum *((price2 * y2) - (price1 * y1));

        // From here on, range holds the profit at kPrice2 and tickCount holds the premium-only
        // profit. The branches below compare and plot these fields as values.
        chart.range = Math.round(syzMax);
        chart.tickCount = Math.round(syzMinP2);

        int syzMinX = Math.round(syzMinXP);

        LogUtil.logWarnWithTag(TAG, "SyzMax:" + chart.range +" syzMin:" + chart.tickCount + " minX--Syz:" + syzMinX);

        // The upper limit text is the largest of the four sampled profits, shown as 0.00 when none
        // is positive.
        float yklimited = Math.max(
                Math.max(
                        Math.max(
                                syzMax,
                                syzMinXP
                        ), syzMinP2
                ), syzMinP1
        );

        if (yklimited <= 0) {
            chart.upperLimitText = "0.00";
        } else {
            chart.upperLimitText = new BigDecimal(yklimited).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }

        // The lower limit text is the smallest of the four sampled profits, shown as 0.00 when
        // none is negative.
        yklimited = Math.min(
                Math.min(
                        Math.min(
                                syzMax,
                                syzMinXP
                        ), syzMinP2
                ), syzMinP1
        );

        if (yklimited >= 0) {
            chart.lowerLimitText = "0.00";
        } else {
            chart.lowerLimitText = new BigDecimal(yklimited).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }

        chart.axisLabels.clear();
        chart.axisLabels.add("损益值");

        float step;
        // This layout applies when profit is positive at kPrice2, at least as high at the left
        // edge, and not negative at the right. For example, syzMinX 800 and tickCount 0 give step
        // 100 and labels 800, 700, …, 0.
        if (syzMinX >= chart.range && chart.range > 0 && chart.tickCount >= 0) {//全为红

            hasYkph = false;
            LogUtil.logWarnWithTag(TAG, "----------全为红-------------");
            chart.axisLabels.add(String.valueOf(syzMinX));
            step = (float) (Math.abs(syzMinX) + Math.abs(chart.tickCount)) / 8;
            for (int i = 7; i >= 0; --i) {
                chart.axisLabels.add(new BigDecimal(i * step).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }

            // A closed outline runs along the profit curve from the left edge to the right edge,
            // then back along zero to its starting point.
            chart.rightSegments.add(new PricePoint(chart.lowerPrice, syzMinX));
            chart.rightSegments.add(new PricePoint(minXPrice, chart.range));
            chart.rightSegments.add(new PricePoint(maxXPrice, chart.tickCount));
            chart.rightSegments.add(new PricePoint(chart.upperPrice, chart.tickCount));

            chart.rightSegments.add(new PricePoint(chart.upperPrice, 0));
            chart.rightSegments.add(new PricePoint(chart.lowerPrice, 0));
            chart.rightSegments.add(new PricePoint(chart.lowerPrice, syzMinX));

            // With the step of 100 from the example, gridStep is 900, which is nine label
            // intervals.
            chart.gridStep = new BigDecimal(9 * step).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        } else if (syzMinX >= chart.range && chart.range > 0 && chart.tickCount < 0) {//左红右绿
            hasYkph = true;
            LogUtil.logWarnWithTag(TAG, "----------左红右绿-------------");
            // The span from the loss at the right to the gain at the left is split into eight
            // intervals. i is the number of intervals below zero; for example, syzMinX 600 and
            // tickCount −200 give step1 100 and i = 2.
            float step1 = DecimalUtils.divideToFloat((Math.abs(chart.tickCount) + Math.abs(syzMinX)), 8, 1);
            int i = Math.round(Math.abs(chart.tickCount) / step1);
            // Clamping i to 1..7 keeps both 8−i and i nonzero for the divisions below and leaves
            // at least one interval on each side of zero.
            if(i == 8) i = 7;
            if(i == 0) i = 1;

            float step2 = DecimalUtils.divideToFloat(syzMinX, 8-i, 1);
            float step3 = DecimalUtils.divideToFloat(Math.abs(chart.tickCount), i, 1);
            // Taking the larger step lets both extremes fit within the labels; in the example,
            // both 600/6 and 200/2 are 100.
            if (step3 >= step2) {
                step2 = step3;
            }
            step = step2;
            // Nine labels run from (8−i)·step2 down to −i·step2, so zero falls on a label; the
            // example gives 600 down to −200.
            for (int m = 8 - i; m >= -i; --m) {
                chart.axisLabels.add(new BigDecimal(m * step2).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }

            // rightSegments outline the positive region from the left edge to the break-even at
            // centerPrice. linePoints outline the negative region from centerPrice to the right
            // edge.
            chart.rightSegments.add(new PricePoint(chart.lowerPrice, syzMinX));
            chart.rightSegments.add(new PricePoint(kPrice2, chart.range));
            chart.rightSegments.add(new PricePoint(chart.centerPrice, 0));
            chart.rightSegments.add(new PricePoint(chart.lowerPrice, 0));
            chart.rightSegments.add(new PricePoint(chart.lowerPrice, chart.range));

            chart.linePoints.add(new PricePoint(chart.centerPrice, 0));
            chart.linePoints.add(new PricePoint(chart.upperPrice, 0));
            chart.linePoints.add(new PricePoint(chart.upperPrice, chart.tickCount));
            chart.linePoints.add(new PricePoint(kPrice1, chart.tickCount));
            chart.linePoints.add(new PricePoint(chart.centerPrice, 0));
            chart.gridStep = new BigDecimal((9 - i) * step2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

        } else if (chart.range >= 0 || chart.tickCount >= 0 || syzMinX >= 0) {//分3块
            // This branch is reached when at least one of range, tickCount or syzMinX is
            // non-negative but the earlier layouts did not apply. Profit then crosses zero at both
            // break-evens.
            hasYkph = true;
            LogUtil.logWarnWithTag(TAG, "----------分3块-------------");

            // When profit is negative at kPrice2 but positive at the left edge, the scale spans
            // syzMinX above zero and tickCount below, using the same eight-interval split as the
            // layout before.
            if ((syzMinX > 0 && chart.range < 0)) {

                float step1 = DecimalUtils.divideToFloat((Math.abs(chart.tickCount)+ Math.abs(syzMinX)), 8, 1);

                int i = Math.round(Math.abs(chart.tickCount) / step1);
                if(i == 8) i = 7;
                if(i == 0) i = 1;

                float step2 = DecimalUtils.divideToFloat(Math.abs(syzMinX),8-i, 1);
                float step3 = DecimalUtils.divideToFloat(Math.abs(chart.tickCount), i, 1);
                if (step3 >= step2) {
                    step2 = step3;
                }
                step = step2;

                for (int m = 8 - i; m >= -i; --m) {
                    chart.axisLabels.add(new BigDecimal(m * step).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }

                chart.gridStep = new BigDecimal((9 - i) * step).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            } else {
                // Otherwise, the positive extreme is range and the negative extreme is the smaller
                // of tickCount and syzMinX.
                float step1 = DecimalUtils.divideToFloat((Math.abs(chart.range) + Math.abs(chart.tickCount < syzMinX ? chart.tickCount : syzMinX)), 8, 1);
                int i = Math.round(Math.abs(chart.tickCount < syzMinX ? chart.tickCount : syzMinX) / step1);
                if(i == 8) i = 7;
                if(i == 0) i = 1;

                float step2 = DecimalUtils.divideToFloat(Math.abs(chart.range),8-i, 1);
                float step3 = DecimalUtils.divideToFloat(Math.abs(chart.tickCount < syzMinX ? chart.tickCount : syzMinX), i, 1);
                if (step3 >= step2) {
                    step2 = step3;
                }

                step = step2;
                for (int m = 8 - i; m >= -i; --m) {
                    chart.axisLabels.add(new BigDecimal(m * step).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }

                chart.gridStep = new BigDecimal((9 - i) * step).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            }

            // leftSegments close the area between the left edge and secondBreakEven. rightSegments
            // and linePoints close the areas from secondBreakEven and centerPrice to the right
            // edge.
            if (chart.range < 0 && syzMinX > 0) {
                chart.leftSegments.add(new PricePoint(chart.lowerPrice, 0));
                chart.leftSegments.add(new PricePoint(chart.lowerPrice, syzMinX));
                chart.leftSegments.add(new PricePoint(chart.secondBreakEven, 0));
                chart.leftSegments.add(new PricePoint(chart.lowerPrice, 0));

                chart.rightSegments.add(new PricePoint(chart.secondBreakEven, 0));
                chart.rightSegments.add(new PricePoint(chart.upperPrice, 0));
                chart.rightSegments.add(new PricePoint(chart.upperPrice, chart.tickCount));
                chart.rightSegments.add(new PricePoint(kPrice1, chart.tickCount));
                chart.rightSegments.add(new PricePoint(chart.centerPrice, chart.range));
                chart.rightSegments.add(new PricePoint(chart.secondBreakEven, 0));
            } else {
                chart.leftSegments.add(new PricePoint(chart.lowerPrice, syzMinX));
                chart.leftSegments.add(new PricePoint(chart.secondBreakEven, 0));
                chart.leftSegments.add(new PricePoint(chart.lowerPrice, 0));
                chart.leftSegments.add(new PricePoint(chart.lowerPrice, syzMinX));

                chart.rightSegments.add(new PricePoint(chart.secondBreakEven, 0));
                chart.rightSegments.add(new PricePoint(kPrice2, chart.range));
                chart.rightSegments.add(new PricePoint(chart.centerPrice, 0));
                chart.rightSegments.add(new PricePoint(chart.secondBreakEven, 0));

                chart.linePoints.add(new PricePoint(chart.centerPrice, 0));
                chart.linePoints.add(new PricePoint(kPrice1, chart.tickCount));
                chart.linePoints.add(new PricePoint(chart.upperPrice, chart.tickCount));
                chart.linePoints.add(new PricePoint(chart.upperPrice, 0));
                chart.linePoints.add(new PricePoint(chart.centerPrice, 0));
            }
        } else { //全绿
            // This branch is reached only when range, tickCount and syzMinX are all negative.
            hasYkph = false;
            LogUtil.logWarnWithTag(TAG, "----------全为绿-------------");

            // Case for loss everywhere: the labels run from 0 down to the exact minimum.
            step = (float) Math.abs(chart.tickCount) / 8;
            for (int i = 0; i >= -7; --i) {
                float v = i * step;
                chart.axisLabels.add(new BigDecimal(v).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            chart.axisLabels.add(String.valueOf(chart.tickCount));

            chart.leftSegments.add(new PricePoint(chart.lowerPrice, 0));
            chart.leftSegments.add(new PricePoint(chart.lowerPrice, syzMinX));
            chart.leftSegments.add(new PricePoint(minXPrice, chart.range));
            chart.leftSegments.add(new PricePoint(maxXPrice, chart.tickCount));
            chart.leftSegments.add(new PricePoint(chart.upperPrice, chart.tickCount));

            chart.leftSegments.add(new PricePoint(chart.upperPrice, 0));
            chart.leftSegments.add(new PricePoint(chart.lowerPrice, 0));
            // Unlike the other layouts, gridStep here is a single step rather than nine.
            chart.gridStep = new BigDecimal(step).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }

        // labelStep is ten steps; for example, a step of 100 gives 1000.
        chart.labelStep = new BigDecimal(step * 10.f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

        chart.priceLabels.clear();
        // The three marks are formatted with the left stock's decimal count. The last label is a
        // fixed caption.
        chart.priceLabels.add(DecimalUtils.divideByTenPowToString(minXPrice, decimalPlace1, decimalPlace1));
        chart.priceLabels.add(DecimalUtils.divideByTenPowToString(centerPrice, decimalPlace1, decimalPlace1));
        chart.priceLabels.add(DecimalUtils.divideByTenPowToString(maxXPrice, decimalPlace1, decimalPlace1));
        chart.priceLabels.add("股价");

        if (hasYkph) {
            LogUtil.logWarnWithTag(TAG, "isHasYkph:" + hasYkph);
            // The centre label is set only when the break-even lies above kPrice2 and profit at
            // kPrice2 is not negative.
            if (chart.centerPrice > kPrice2 && chart.range >= 0) {

                chart.centerLabel = DecimalUtils.divideByTenPowToString(chart.centerPrice, decimalPlace1, decimalPlace1);
            }
            // The second label is set only when secondBreakEven lies strictly between the left
            // edge and kPrice1.
            if (chart.secondBreakEven > chart.lowerPrice && chart.secondBreakEven < kPrice1) {
                chart.secondBreakEvenText = DecimalUtils.divideByTenPowToString(chart.secondBreakEven, decimalPlace1, decimalPlace1);
            }
            LogUtil.logWarnWithTag(TAG, "YKPHText:" + chart.centerLabel + " YKPHText2:" + chart.secondBreakEvenText);
        }

        view.setData(chart);
    }
}
