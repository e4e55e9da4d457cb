/*
 * Builds the payoff chart for a two-stock strategy. buildPairChart reads both stocks, their
 * prices, the type and the hand count from the view. It derives a centre price and a profit/loss
 * magnitude, then fills its one PairChartData with bounds, limit texts, axis and price labels and
 * two closed polygons, and passes it to view.setData. The same chartData instance is reused on
 * every call, and its lists are emptied one by one inside the method rather than through clear().
 */
package app.chart.calc;

import com.sellalia.common.bean.StockData;
import com.sellalia.policy.view.PolicyDisplay;
import com.sellalia.utils.DecimalUtils;

public class PairStockChartPresenter {
    private PolicyDisplay view;
    private PairChartData chartData;

    public PairStockChartPresenter(PolicyDisplay view) {
        this.view = view;
        chartData = new PairChartData();
    }

    public void buildPairChart() {
        StockData stock1 = view.getLeftStock();
        StockData stock2 = view.getRightStock();
        // Returning here leaves chartData as it was and does not call setData, so the view keeps
        // showing the previous chart.
        if (stock1 == null || stock2 == null) {
            return;
        }
        int type = view.getType();
        int j01 = stock1.strikePrice;
        int cb1 = view.getLeftPrice();
        int cb2 = view.getRightPrice();
        int handNum = view.getHandNum();
        int decimals = stock1.decimals;

        //中心值
        chartData.centerPrice =  j01 + cb1 - cb2;
        // Scales the price difference to a money magnitude. For example, cb1−cb2 = 50, volumeUnit
        // 100, handNum 1 and decimals 2 give 50·2·100/10² = 100. The value is made non-negative so
        // both directions share one range.
        int mp = Math.abs(DecimalUtils.divideLongByDoubleToInt((cb1 - cb2) * 2L * stock1.volumeUnit * handNum, (Math.pow(10, stock1.decimals))));
        int mpy = -mp;
        int max, min, t1, t2;
        // Magnitudes under 40 are raised to 40, and the outer price labels sit a fixed 20 units
        // either side of the centre instead of at the strike-derived prices.
        if (mp < 40) {
            max = 40;
            min = 40;

            t1 = chartData.centerPrice - 20;
            t2 = chartData.centerPrice + 20;
            mp = max;
            mpy = -mp;
        } else {
            // t1 is always the lower of the two outer prices: j01 and j01 + 2·(cb1−cb2) are
            // ordered by the sign of the difference.
            if (cb1 > cb2) {
                max = mp;
                min = mp;
                t1 = j01;
                t2 = j01 + 2 * (cb1 - cb2);
            } else {
                max = mp;
                min = mp;
                t1 = j01 + 2 * (cb1 - cb2);
                t2 = j01;

            }
        }
        chartData.range = mp;
        // max and min are equal in every branch, so the price bounds are symmetric about the
        // centre by mp.
        chartData.upperPrice = chartData.centerPrice + max;
        chartData.lowerPrice = chartData.centerPrice - min;
        // The sign of the second leg depends on the type, and the first leg's amount is negated
        // for type 12. s3 adds the two legs and is rounded to 2 places.
        int b1 = (type == 12) ? (cb2 - j01) : (j01 - cb2);
        String s1 = (type == 12) ? DecimalUtils.divideLongByTenPowToString((long)(-cb1)*stock1.volumeUnit*handNum, stock1.decimals, stock1.decimals)
                : DecimalUtils.divideLongByTenPowToString((long)cb1*stock1.volumeUnit*handNum, stock1.decimals, stock1.decimals);
        String s2 = DecimalUtils.divideLongByTenPowToString((long)b1 * stock2.volumeUnit * handNum, stock2.decimals, stock2.decimals);
        String s3 = DecimalUtils.addScaled(s1, s2, 2);
        // The finite sum goes to the lower limit for type 12 and to the upper limit otherwise. The
        // other side reads "无限".
        chartData.upperLimitText = (type == 12) ? "无限" : s3;
        chartData.lowerLimitText = (type == 12) ? s3 : "无限";
        chartData.axisLabels.clear();
        chartData.axisLabels.add("损益值");
        chartData.axisLabels.add(String.valueOf(max));
        // Adds seven values, mp·j with 4 passed as the divisor argument, for j from 3 down to −3.
        // With the title, max and mpy this gives ten axis labels.
        for (int j = 3; j >= -3; j--) {
            chartData.axisLabels.add(DecimalUtils.divideToString(Math.abs(mp)*j,4));
        }
        chartData.axisLabels.add(String.valueOf(mpy));

        chartData.gridStep = DecimalUtils.divideToInt(Math.abs(mp)*5,4);
        chartData.labelStep = DecimalUtils.divideToInt(Math.abs(mp)*10,4);
        //股价标签
        chartData.centerLabel = DecimalUtils.divideByTenPowToString((float) chartData.centerPrice, decimals, decimals);
        chartData.priceLabels.clear();
        String sl = DecimalUtils.divideByTenPowToString((float) t1, decimals, decimals);
        String sb = DecimalUtils.divideByTenPowToString((float) t2, decimals, decimals);
        chartData.priceLabels.add(sl);
        chartData.priceLabels.add(chartData.centerLabel);
        chartData.priceLabels.add(sb);
        chartData.priceLabels.add("股价");

        // Each list repeats its first point at the end so it forms a closed triangle. For type 12,
        // the leftSegments triangle lies below zero on the lower-price side and the rightSegments
        // triangle lies above zero on the upper side. The else branch mirrors this.
        if (12 == type) {
            chartData.leftSegments.clear();
            chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, mpy));
            chartData.leftSegments.add(new PricePoint(chartData.centerPrice, 0));
            chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, 0));
            chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, mpy));
            chartData.rightSegments.clear();
            chartData.rightSegments.add(new PricePoint(chartData.centerPrice, 0));
            chartData.rightSegments.add(new PricePoint(chartData.upperPrice, 0));
            chartData.rightSegments.add(new PricePoint(chartData.upperPrice, mp));
            chartData.rightSegments.add(new PricePoint(chartData.centerPrice, 0));
        } else {
            chartData.leftSegments.clear();
            chartData.leftSegments.add(new PricePoint(chartData.centerPrice, 0));
            chartData.leftSegments.add(new PricePoint(chartData.upperPrice, 0));
            chartData.leftSegments.add(new PricePoint(chartData.upperPrice, mpy));
            chartData.leftSegments.add(new PricePoint(chartData.centerPrice, 0));
            chartData.rightSegments.clear();
            chartData.rightSegments.add(new PricePoint(chartData.lowerPrice, mp));
            chartData.rightSegments.add(new PricePoint(chartData.centerPrice, 0));
            chartData.rightSegments.add(new PricePoint(chartData.lowerPrice, 0));
            chartData.rightSegments.add(new PricePoint(chartData.lowerPrice, mp));
        }
        this.view.setData(chartData);
    }
}
