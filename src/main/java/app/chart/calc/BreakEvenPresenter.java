/*
 * Draws a break-even chart from the entered cost, the current premium and the stock's strike
 * price, then hands the filled ChartData to PriceOrderPanel. From these three values it lays out
 * five evenly spaced prices and works out the profit or loss at three of them. Those results give
 * the y-axis labels, the grid and label steps, and closed polygons for the profit and loss areas.
 * One ChartData instance is made per presenter, then cleared and refilled on each
 * calculateBreakEven call. The y-axis layout follows the signs of the rounded profit at the strike
 * and at the lowest chart price, and one sign combination returns without updating the view.
 */
package app.chart.calc;

import android.text.TextUtils;

import com.sellalia.common.bean.StockData;
import com.sellalia.policy.view.PriceOrderPanel;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtil;

import java.math.BigDecimal;

public class BreakEvenPresenter {
    /**
     * Reused on every call: it is cleared at the start of each calculation and passed to the view
     * at the end.
     */
    private ChartData chartData;
    private PriceOrderPanel view;
    private static final String TAG = "b";

    public BreakEvenPresenter(PriceOrderPanel view) {
        this.view = view;
        chartData = new ChartData();
    }

    /**
     * Does nothing when the cost text is empty or no stock is set. An exception inside the try,
     * such as cost text that Float.parseFloat cannot read, is logged and the view is not updated.
     */
    public void calculateBreakEven() {

        if (TextUtils.isEmpty(view.getCbj()))
            return;
        StockData stock = view.getStock();
        if (stock == null)
            return;
        // The branches below only add to the label and segment lists, so clearing here drops what
        // the previous call left.
        chartData.clear();//每次计算前先清空
        byte d = stock.decimals;
        try {
            int handNum = view.getHandNum();//手数
            // Scales the cost text to an integer by the stock's decimal places, e.g. "2.5" with 3
            // decimals gives 2500, so it can be combined directly with the integer premium and
            // strike price.
            int cost = DecimalUtils.multiplyByTenPowToInt(Float.parseFloat(view.getCbj()), stock.decimals);
            int premium = view.getPrice();
            int strikePrice = stock.strikePrice;
            LogUtil.logWarnWithTag(TAG, "CBJ:" + cost + " C:" + premium);
            // Break-even price is cost minus premium, e.g. 2500 - 300 = 2200.
            chartData.centerPrice = cost - premium;
            LogUtil.logWarnWithTag(TAG, "YKPH:" + chartData.centerPrice);
            int minValue;
            int midValue;
            int maxValue;

            // When the break-even is below the strike, the break-even is the middle price and the
            // strike the right one. Otherwise the strike is the middle price and the right price
            // sits 2000 scaled units above it, and centerLabel is not set in this call.
            if (chartData.centerPrice < strikePrice) {
                chartData.centerLabel = DecimalUtils.divideByTenPowToString((float) chartData.centerPrice, d, d);//显示点为股票的小数位数
                midValue = chartData.centerPrice;
                maxValue = strikePrice;
            } else {
                LogUtil.logWarnWithTag(TAG, "盈亏平衡点不存在");
                maxValue = strikePrice + 20 * 100;
                midValue = strikePrice;
            }

            // Five equally spaced prices (lower, min, mid, max, upper) with step max - mid. For
            // example, mid 2200 and max 2400 give min 2000, lower 1800 and upper 2600.
            minValue = 2 * midValue - maxValue;
            chartData.lowerPrice = 2 * minValue - midValue;
            chartData.upperPrice = 2 * maxValue - midValue;
            // The (long) cast makes the multiplication by contract unit and hand count run in long
            // arithmetic. MaxK is the total result at the strike, MinM at lowerPrice and Max at a
            // price of zero. With premium 300, cost 2500, unit 10000, 1 hand and 3 decimals they
            // are 2000, -4000 and -22000.
            float MaxK = DecimalUtils.divideByTenPowToFloat((long) (strikePrice + premium - cost) * stock.contractUnit.shortValue() * handNum, d, d);//最大损益值
            float MinM = DecimalUtils.divideByTenPowToFloat((long) (chartData.lowerPrice + premium - cost) * stock.contractUnit.shortValue() * handNum, d, d);//最小损益值
            float Max = DecimalUtils.divideByTenPowToFloat((long) (premium - cost) * stock.contractUnit.shortValue() * handNum, d, d);

            int syzK = Math.round(MaxK);
            int syzMin = Math.round(MinM);
            // The largest of the three results gives the upper text, floored at "0.00". With the
            // numbers above it is "2000.00", and the smallest result gives a lower text of
            // "-22000.00".
            float bigLoss = Math.max(Math.max(MaxK, MinM), Max);
            if (bigLoss <= 0)
                chartData.upperLimitText = "0.00";
            else
                chartData.upperLimitText = new BigDecimal(bigLoss).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            float minLoss = Math.min(Math.min(MaxK, MinM), Max);
            if (minLoss >= 0)
                chartData.lowerLimitText = "0.00";
            else
                chartData.lowerLimitText = new BigDecimal(minLoss).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            LogUtil.logWarnWithTag(TAG, "syzK:" + syzK + " syzMin:" + syzMin + " bigLoss:" + chartData.lowerLimitText);
            // The first axis label is the axis title; value labels follow from the top down.
            chartData.axisLabels.add("损益值");
            float spacing;

            // With profit above zero and loss below, the eight label intervals are split between
            // the two sides in proportion to their sizes. With 2000 and -4000 the spacing is 750,
            // so suK = round(5.33) = 5 below and sup = 3 above. The larger of 666.7 and 800 is
            // kept, so labels run from 2400 down to -4000 in steps of 800, and gridStep is
            // (9-5)*800 = 3200.
            if ((syzK > 0) && (syzMin < 0)) {
                LogUtil.logWarnWithTag(TAG, "----左下绿 右上红---");
                spacing = DecimalUtils.divideToFloat(Math.abs(syzK) + Math.abs(syzMin), 8, 1);
                LogUtil.logWarnWithTag(TAG, "spacing:" + spacing);
                int suK = Math.round(Math.abs(syzMin) / spacing);//下方间隔数
                // Clamping suK to 1..7 keeps at least one interval on each side, so neither
                // spacingK nor spacingM divides by zero.
                if (suK == 8)
                    suK = 7;
                if (suK == 0)
                    suK = 1;
                int sup = 8 - suK;//上方间隔数
                float spacingK = DecimalUtils.divideToFloat(syzK, sup, 1);//上间隔
                float spacingM = DecimalUtils.divideToFloat(Math.abs(syzMin), suK, 1);//下间隔
                if (spacingM >= spacingK)//选择更大的间隔
                    spacing = spacingM;
                else
                    spacing = spacingK;
                for (int i = sup; i >= -suK; i--) {
                    float y = i * spacing;
                    chartData.axisLabels.add(new BigDecimal(y).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                chartData.gridStep = new BigDecimal((9 - suK) * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                // A triangle of loss from lowerPrice up to the break-even; the last point repeats
                // the first to close the polygon.
                chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, 0));
                chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, syzMin));
                chartData.leftSegments.add(new PricePoint(chartData.centerPrice, 0));
                chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, 0));

                // The profit area rises from the break-even to the strike, stays flat at syzK up
                // to upperPrice, and returns along zero.
                chartData.rightSegments.add(new PricePoint(chartData.centerPrice, 0));
                chartData.rightSegments.add(new PricePoint(strikePrice, syzK));
                chartData.rightSegments.add(new PricePoint(chartData.upperPrice, syzK));
                chartData.rightSegments.add(new PricePoint(chartData.upperPrice, 0));
                chartData.rightSegments.add(new PricePoint(chartData.centerPrice, 0));

            } else if ((syzK <= 0) && (syzMin < 0)) {
                // Loss across the whole chart: eight labels in steps of |syzMin|/8 from 0
                // downward, then syzMin itself as the bottom label, and a single polygon in
                // leftSegments.
                LogUtil.logWarnWithTag(TAG, "----全绿---");
                spacing = DecimalUtils.divideToFloat(Math.abs(syzMin), 8, 1);
                for (int i = 0; i >= -7; i--) {
                    float y = i * spacing;
                    chartData.axisLabels.add(new BigDecimal(y).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                chartData.axisLabels.add(String.valueOf(syzMin));
                chartData.gridStep = new BigDecimal(spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, 0));
                chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, syzMin));
                chartData.leftSegments.add(new PricePoint(strikePrice, syzK));
                chartData.leftSegments.add(new PricePoint(chartData.upperPrice, syzK));
                chartData.leftSegments.add(new PricePoint(chartData.upperPrice, 0));
                chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, 0));

            } else if ((syzK > 0) && (syzMin >= 0)) {
                // Profit across the whole chart: syzK as the top label, then seven steps of syzK/8
                // down to 0, with the polygon in rightSegments.
                spacing = DecimalUtils.divideToFloat(syzK, 8, 1);
                chartData.axisLabels.add(String.valueOf(syzK));
                for (int i = 7; i >= 0; i--) {
                    float y = i * spacing;
                    chartData.axisLabels.add(new BigDecimal(y).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }

                chartData.gridStep = new BigDecimal(9 * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                chartData.rightSegments.add(new PricePoint(chartData.lowerPrice, 0));
                chartData.rightSegments.add(new PricePoint(chartData.lowerPrice, syzMin));
                chartData.rightSegments.add(new PricePoint(strikePrice, syzK));
                chartData.rightSegments.add(new PricePoint(chartData.upperPrice, syzK));
                chartData.rightSegments.add(new PricePoint(chartData.upperPrice, 0));
                chartData.rightSegments.add(new PricePoint(chartData.lowerPrice, 0));

            } else {
                // A loss at the strike with no loss at lowerPrice ends here; chartData stays
                // cleared but setData is not called.
                LogUtil.logWarnWithTag(TAG, "策略图不成立");
                return;
            }
            // The label step is ten y-spacings, rounded, e.g. 8000 for a spacing of 800.
            chartData.labelStep = new BigDecimal(10 * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            chartData.priceLabels.clear();
            // Price labels under the chart are min, mid and max, formatted with the stock's
            // decimals, followed by the axis title.
            chartData.priceLabels.add(DecimalUtils.divideByTenPowToString((float) minValue, d, d));
            chartData.priceLabels.add(DecimalUtils.divideByTenPowToString((float) midValue, d, d));
            chartData.priceLabels.add(DecimalUtils.divideByTenPowToString((float) maxValue, d, d));
            chartData.priceLabels.add("股价");
            view.setData(chartData);
        } catch (Exception e) {
            LogUtil.logInfoWithTag(TAG, e.toString());
        }
    }
}
