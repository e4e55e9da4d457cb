/*
 * Builds the profit chart for a pair whose left leg has strike kPrice1 and premium cPrice and
 * whose right leg has strike kPrice2 and premium pPrice, then passes the filled PairChartData to
 * the view. buildChart computes the lower and upper break-evens and takes the x-axis marks from
 * them or from the strikes. It then formats the profit limits, scales the y-axis labels and builds
 * a left and a right triangle plus a middle outline. The view's type sets the sign: type 6 gets an
 * unlimited upper limit and a finite floor, and any other type gets the reverse. One PairChartData
 * instance is refilled on each call.
 */
package app.chart.calc;

import com.sellalia.common.bean.StockData;
import com.sellalia.policy.view.PolicyDisplay;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtil;

import java.math.BigDecimal;

public class SpreadChartBuilder {
    private PairChartData chart;
    private PolicyDisplay view;


    public SpreadChartBuilder(PolicyDisplay view) {
        this.view = view;
        chart = new PairChartData();
    }

    private static final String TAG = "k";

    public void buildChart() {
        StockData s1 = view.getLeftStock();
        StockData s2 = view.getRightStock();

        // This returns before chart.clear, so a missing stock leaves the chart and the view as
        // they were.
        if (s1 == null || s2 == null) {
            return;
        }
        chart.clear();

        int handNum = view.getHandNum();

        int type = view.getType();

        int kPrice1 = s1.strikePrice;//认购行权价
        int kPrice2 = s2.strikePrice;//认沽行权价

        int cPrice = view.getLeftPrice();
        int pPrice = view.getRightPrice();

        LogUtil.logWarnWithTag(TAG, "认购--->K:" + kPrice1 + " C:" + cPrice + " P:" + pPrice);
        LogUtil.logWarnWithTag(TAG, "认沽--->K:" + kPrice2 + " C:" + cPrice + " P:" + pPrice);

        byte decimalPlace1 = s1.decimals;
        byte decimalPlace2 = s2.decimals;

        //盈亏平衡点1
        int minXPrice1 = kPrice2 - pPrice - DecimalUtils.divideToInt(cPrice * s1.volumeUnit.shortValue() , s2.volumeUnit.shortValue());
        int minPrice;
        int maxPrice;

        // minXPrice1 is kPrice2 minus the right premium minus the left premium, converted by the
        // ratio of volume units. It stands only at or below the lower strike; otherwise it is
        // zeroed and the marks fall back to the two strikes.
        if (minXPrice1 > Math.min(kPrice1, kPrice2)) {
            LogUtil.logWarnWithTag(TAG, "盈亏平衡点1 不成立");
            minPrice = Math.min(kPrice1, kPrice2);
            maxPrice = Math.max(kPrice1, kPrice2);
            minXPrice1 = 0;
        } else {
            minPrice = 0;
            maxPrice = 0;
        }

        //盈亏平衡点2
        int maxXPrice2 = kPrice1 + cPrice + DecimalUtils.divideToInt(pPrice*s2.volumeUnit.shortValue() , s1.volumeUnit.shortValue());

        // maxXPrice2 mirrors this above the upper strike; for example, kPrice1 110, cPrice 5 and
        // pPrice 3 with equal units give 118.
        if (maxXPrice2 < Math.max(kPrice1, kPrice2)) {
            LogUtil.logWarnWithTag(TAG, "盈亏平衡点2不成立");
            minPrice = Math.min(kPrice1, kPrice2);
            maxPrice = Math.max(kPrice1, kPrice2);
            maxXPrice2 = 0;
        }

        // After both checks, the marks are the two break-evens only when both exist; if either is
        // missing, they are the strikes.
        if (minXPrice1 != 0 && maxXPrice2 != 0) {
            minPrice = Math.min(minXPrice1, maxXPrice2);
            maxPrice = Math.max(minXPrice1, maxXPrice2);
        } else {
            LogUtil.logWarnWithTag(TAG, "无效");
        }

        // With break-evens 92 and 118, midPrice is 105. Odd sums are truncated by the integer
        // division.
        int midPrice = (minPrice + maxPrice) / 2;
        // centerPrice and secondBreakEven hold the lower and upper breakevens here. A zero
        // means that point does not exist, and its label is then left unset.
        chart.centerPrice = Math.min(minXPrice1, maxXPrice2);
        // With positive break-evens, a single zero always goes to centerPrice, so a lone surviving
        // break-even ends up in secondBreakEven.
        chart.secondBreakEven = Math.max(minXPrice1, maxXPrice2);
        LogUtil.logWarnWithTag(TAG, "ykph:" + chart.centerPrice + " ykph2:" + chart.secondBreakEven);

        if (chart.centerPrice != 0) {
            chart.centerLabel = DecimalUtils.divideByTenPowToString(
                    chart.centerPrice, decimalPlace2, decimalPlace2);
        }
        if (chart.secondBreakEven != 0) {
            chart.secondBreakEvenText = DecimalUtils.divideByTenPowToString(
                    chart.secondBreakEven, decimalPlace2, decimalPlace2);
        }

        // Continuing the example, upperPrice is 2·118−105 = 131 and lowerPrice is 2·92−105 = 79.
        chart.upperPrice = 2*maxPrice-midPrice;
        chart.lowerPrice = 2*minPrice-midPrice;

        LogUtil.logWarnWithTag(TAG, "maxX:"+ chart.upperPrice + " minX:" + chart.lowerPrice);

        String yl1, yl2, kl1, kl2;

        if (type == 6) {
            // For type 6, yl1 is the left leg's value at upperPrice net of its premium and yl2 is
            // the right premium paid. Amounts scale by the raw volume unit and handNum, then are
            // formatted by each stock's decimals.
            int mlhc = chart.upperPrice - kPrice1 - cPrice;
            yl1 = DecimalUtils.divideLongByTenPowToString((long) mlhc * s1.volumeUnit * handNum,
                    s1.decimals, s1.decimals);
            yl2 = DecimalUtils.divideLongByTenPowToString((long) -pPrice * s2.volumeUnit * handNum, s2.decimals,
                    s2.decimals);

            // The floor is taken between the strikes. When kPrice1 is below kPrice2, the right leg
            // is still worth kPrice2−kPrice1 there, so it offsets part of its premium.
            if (kPrice1 >= kPrice2) {
                kl1 = DecimalUtils.divideLongByTenPowToString((long) -cPrice * s1.volumeUnit * handNum, s1.decimals,
                        s1.decimals);
                kl2 = DecimalUtils.divideLongByTenPowToString((long) -pPrice * s2.volumeUnit * handNum, s2.decimals,
                        s2.decimals);
            } else {
                kl1 = DecimalUtils.divideLongByTenPowToString((long) (kPrice2-kPrice1-pPrice) * s2.volumeUnit * handNum,
                        s2.decimals, s2.decimals);
                kl2 = DecimalUtils.divideLongByTenPowToString((long) -cPrice * s1.volumeUnit * handNum , s1.decimals,
                        s1.decimals);
            }

            chart.upperLimitText = "无限";
            chart.lowerLimitText = DecimalUtils.addScaled(kl1, kl2, 2);

        } else {
            // For other types, the signs flip: kl1 is the left leg's loss at upperPrice, and yl1
            // and yl2 are the premiums received, less any overlap between the strikes.
            int mlhc = kPrice1 + cPrice - chart.upperPrice;
            kl1 = DecimalUtils.divideLongByTenPowToString((long) mlhc * s1.volumeUnit * handNum,
                    s1.decimals, s1.decimals);
            kl2 = DecimalUtils.divideLongByTenPowToString((long) pPrice * s2.volumeUnit * handNum,
                    s2.decimals, s2.decimals);

            if (kPrice1 >= kPrice2) {
                yl1 = DecimalUtils.divideLongByTenPowToString((long) cPrice * s1.volumeUnit * handNum,
                        s1.decimals, s1.decimals);
                yl2 = DecimalUtils.divideLongByTenPowToString((long) pPrice * s2.volumeUnit * handNum,
                        s2.decimals, s2.decimals);
            } else {
                yl1 = DecimalUtils.divideLongByTenPowToString((long) (kPrice1-kPrice2+cPrice) * s1.volumeUnit * handNum,
                        s1.decimals, s1.decimals);
                yl2 = DecimalUtils.divideLongByTenPowToString((long) pPrice * s2.volumeUnit * handNum, s2.decimals,
                        s2.decimals);
            }
            chart.upperLimitText = DecimalUtils.addScaled(yl1, yl2, 2);
            chart.lowerLimitText = "无限";
        }

        // wLimit is the yl sum and wLimit2 the kl sum, each rounded to an integer for the axis
        // scaling below.
        int wLimit = DecimalUtils.addToRoundedInt(yl1, yl2);
        int wLimit2 = DecimalUtils.addToRoundedInt(kl1, kl2);

        LogUtil.logWarnWithTag(TAG, "最大损益值:" + wLimit + " 最小损益值:" + wLimit2);
        chart.priceLabels.clear();
        // minPrice is formatted with the right stock's decimals, while the other two marks use the
        // left stock's.
        chart.priceLabels.add(DecimalUtils.divideByTenPowToString(minPrice, decimalPlace2, decimalPlace2));
        chart.priceLabels.add(DecimalUtils.divideByTenPowToString(midPrice, decimalPlace1, decimalPlace1));
        chart.priceLabels.add(DecimalUtils.divideByTenPowToString(maxPrice, decimalPlace1, decimalPlace1));
        chart.priceLabels.add("股价");

        chart.axisLabels.clear();
        chart.axisLabels.add("损益值");

        float step;
        if(type == 6) {
            // A non-negative floor means no loss region. The labels run from wLimit down to 0, the
            // text is forced to 0.00, and a single outline is drawn.
            if (wLimit2 >= 0) {
                chart.lowerLimitText = "0.00";
                chart.axisLabels.add(String.valueOf(wLimit));
                step = DecimalUtils.divideToFloat(wLimit, 8, 1);
                for (int i = 7; i >= 0; --i) {
                    chart.axisLabels.add(new BigDecimal(i*step).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                chart.gridStep = new BigDecimal(9*step).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                chart.labelStep = new BigDecimal(step*10.f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

                int minX, maxX, yIn, yOut;
                minX = chart.lowerPrice;
                maxX = chart.upperPrice;
                yIn = 0;
                yOut = wLimit;

                chart.leftSegments.add(new PricePoint(minX, yOut));
                chart.leftSegments.add(new PricePoint(minX, yIn));
                chart.leftSegments.add(new PricePoint(maxX, yIn));
                chart.leftSegments.add(new PricePoint(maxX, yOut));
                // The outline runs across the top at wLimit from edge to edge, then follows the
                // floor between maxPrice and minPrice.
                chart.leftSegments.add(new PricePoint(maxPrice, wLimit2));
                chart.leftSegments.add(new PricePoint(minPrice, wLimit2));
                chart.leftSegments.add(new PricePoint(minX, yOut));

                // This returns before range, tickCount and the right and middle outlines are
                // assigned.
                view.setData(chart);
                return;
            } else {
                // i is the number of the eight intervals that lie below zero, sized by the loss
                // floor wLimit2.
                step = DecimalUtils.divideToFloat(Math.abs(wLimit) + Math.abs(wLimit2), 8, 1);
                int i = DecimalUtils.divideByFloatToInt(Math.abs(wLimit2), step);
                float step2 = 0;
                // If this call throws, step2 stays 0, and the step computed from the floor is used
                // unchanged.
                try {
                    step2 = DecimalUtils.divideToFloat(wLimit, 8 - i, 1);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                // When i is 0, the step from the total span is kept.
                if (i > 0) {
                    step = DecimalUtils.divideToFloat(Math.abs(wLimit2), i, 1);
                    if (!(step >= step2)) {
                        step = step2;
                    }
                }
                for(int m = 8 - i; m >= -i; --m) {
                    chart.axisLabels.add(new BigDecimal(m*step).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }

                chart.gridStep = new BigDecimal((9 - i)*step).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }

        } else {
            int i;

            // A negative wLimit means loss everywhere, so the nine labels run from 0 down to −8
            // steps.
            if (wLimit < 0) {
                step = DecimalUtils.divideToFloat(Math.abs(wLimit2), 8, 1);

                for(int m = 0; m >= -8; --m) {
                    chart.axisLabels.add(new BigDecimal(m*step).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                i = 0;

            } else {

                // Here, i counts the intervals above zero. For example, wLimit 300 and wLimit2
                // −500 give step1 100, i = 3, labels 300 down to −500 and gridStep 400.
                float step1 = DecimalUtils.divideToFloat(Math.abs(wLimit) + Math.abs(wLimit2), 8, 1);
                // The step1 guard covers both limits being zero, which leaves i at 0.
                i = step1 > 0 ? DecimalUtils.divideByFloatToInt(Math.abs(wLimit), step1) : 0;
                float step2 = DecimalUtils.divideToFloat(Math.abs(wLimit2), 8 - i, 1);
                float step3 = i > 0 ? DecimalUtils.divideToFloat(Math.abs(wLimit), i, 1) : 0;
                if (step3 >= step2) {
                    step2 = step3;
                }
                for(int m = i; m >= i-8; --m) {
                    chart.axisLabels.add(new BigDecimal(m*step2).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                step = step2;
            }

            chart.gridStep = new BigDecimal((i+1)*step).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }
        chart.labelStep = new BigDecimal(step*10.f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

        // yOut, the value at both chart edges, is wLimit for type 6 and wLimit2 otherwise.
        // minProfit is the flat value between the strikes.
        int maxProfit = type == 6 ? wLimit:wLimit2;
        int minProfit = type == 6 ? wLimit2:wLimit;

        chart.range = wLimit;
        chart.tickCount = wLimit2;

        int minX, maxX, yIn, yOut;
        minX = chart.lowerPrice;
        maxX = chart.upperPrice;
        yIn = 0;
        yOut = maxProfit;

        chart.leftSegments.clear();
        // Each side triangle joins the edge value to its break-even on the zero line and closes
        // back at the edge.
        chart.leftSegments.add(new PricePoint(minX, yOut));
        chart.leftSegments.add(new PricePoint(minXPrice1, yIn));
        chart.leftSegments.add(new PricePoint(minX, yIn));
        chart.leftSegments.add(new PricePoint(minX, yOut));

        chart.rightSegments.clear();
        chart.rightSegments.add(new PricePoint(maxX, yOut));
        chart.rightSegments.add(new PricePoint(maxXPrice2, yIn));
        chart.rightSegments.add(new PricePoint(maxX, yIn));
        chart.rightSegments.add(new PricePoint(maxX, yOut));

        chart.linePoints.clear();
        // The middle outline runs from the lower break-even to the flat value at each strike in
        // ascending order, or at midPrice alone when the strikes are equal, then up to the upper
        // break-even and back.
        chart.linePoints.add(new PricePoint(minXPrice1, yIn));

        if (kPrice1 > kPrice2) {//认购行权价大于认沽行权价

            chart.linePoints.add(new PricePoint(kPrice2, minProfit));
            chart.linePoints.add(new PricePoint(kPrice1, minProfit));

        } else if (kPrice1 < kPrice2) {//认购行权价小于认沽行权价
            chart.linePoints.add(new PricePoint(kPrice1, minProfit));
            chart.linePoints.add(new PricePoint(kPrice2, minProfit));
        } else {
            chart.linePoints.add(new PricePoint(midPrice, minProfit));
        }

        chart.linePoints.add(new PricePoint(maxXPrice2, yIn));
        chart.linePoints.add(new PricePoint(minXPrice1, yIn));

        view.setData(chart);

    }
}
