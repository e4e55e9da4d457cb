/*
 * Draws a profit-and-loss chart for a single option position and hands the filled ChartData to
 * PriceStockPanel. It works from the stock's strike price and the panel's premium, hand count and
 * position type. From these it derives the break-even price, the limit texts, a price range around
 * the break-even, y-axis labels with grid and label steps, and a profit polygon and a loss
 * triangle. The position type picks which side of the strike the break-even lies on and which way
 * the two shapes face. One ChartData instance is reused; its label and segment lists are cleared
 * before being refilled.
 */
package app.chart.calc;

import com.sellalia.common.bean.StockData;
import com.sellalia.policy.view.PriceStockPanel;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtil;

import java.math.BigDecimal;

public class ProfitLossPresenter {
    /**
     * Created once per presenter and passed to the view after every calculation.
     */
    private ChartData chartData;
    private PriceStockPanel view;
    private static final String TAG = "a";

    public ProfitLossPresenter(PriceStockPanel view) {
        this.view = view;
        chartData = new ChartData();
    }

    public void calculateProfitLoss() {
        StockData stock = view.getStock();
        if (stock == null)
            return;

        int handNum = view.getHandNum();//手数
        // Type 5 and type 4 are checked in separate places, so each also falls into the other
        // check's else branch.
        int direction = view.getType();
        int strikePrice = stock.strikePrice;
        byte d = stock.decimals;//小数位数
        int price = view.getPrice();

        int centerPrice;
        // Type 5 puts the break-even at strike + premium and shows the lower limit as unbounded.
        // Other types use strike - premium and a limit of (premium - strike) × contract unit ×
        // hands, shown with two decimals.
        if (direction == 5) {
            centerPrice = strikePrice + price;
            chartData.lowerLimitText = "无限";
        } else {
            centerPrice = strikePrice - price;
            chartData.lowerLimitText = DecimalUtils.divideLongByTenPowToString((long) (price - strikePrice) * stock.contractUnit.shortValue() * handNum, d, 2);//保留两位小数展示
        }
        chartData.upperLimitText = DecimalUtils.divideLongByTenPowToString((long) price * stock.contractUnit.shortValue() * handNum, d, 2);
        chartData.centerPrice = centerPrice;
        chartData.axisLabels.clear();
        chartData.axisLabels.add("损益值");
        int syzMax;
        int syzMin;
        int minValue;
        int maxValue;
        // Both values are in money units rather than scaled prices. For example, premium 500 with
        // 4 decimals, unit 10000 and 1 hand gives syzMax 500 and syzMin -1000, a loss of twice the
        // premium.
        syzMax = (int) Math.round(price/Math.pow(10, d)*stock.contractUnit.shortValue()*handNum);//最大损益值
        syzMin = (int) Math.round(-2*price/Math.pow(10, d)*stock.contractUnit.shortValue()*handNum);//最小损益值
        // Totals of 40 or more use a range based on the premium; smaller ones fall back to a fixed
        // grid in steps of 5.
        if (Math.abs(syzMax)+Math.abs(syzMin)>=40) {
            // Prices spaced one premium apart, two premiums each side of the break-even, e.g.
            // break-even 2500 and premium 500 give 1500, 2000, 2500, 3000 and 3500.
            chartData.upperPrice = centerPrice + 2 * price;
            chartData.lowerPrice = centerPrice - 2 * price;
            minValue = centerPrice - price;
            maxValue = centerPrice + price;
            // Three intervals above zero and five below, using the wider spacing for both so every
            // value fits. For example, 166.7 against 200 picks 200, giving labels 600 down to -800
            // then -1000, gridStep 800 and labelStep 2000.
            float spacing1 = DecimalUtils.divideToFloat(syzMax, 3, 1);
            float spacing2 = DecimalUtils.divideToFloat(Math.abs(syzMin), 5, 1);
            LogUtil.logWarnWithTag(TAG, "spacing1:" + spacing1 + " spacing2:" + spacing2);
            if (spacing1 >= spacing2) {//更大间隔
                chartData.gridStep = new BigDecimal(4F * spacing1).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                chartData.labelStep = new BigDecimal(10F * spacing1).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                chartData.axisLabels.add(String.valueOf(syzMax));
                for (int i = 3; i >= -5; i--) {
                    float y = i * spacing1;
                    chartData.axisLabels.add(new BigDecimal(y).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                // An empty string ends the label list in every branch.
                chartData.axisLabels.add("");
            } else {
                chartData.gridStep = new BigDecimal(4F * spacing2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                chartData.labelStep = new BigDecimal(10F * spacing2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                for (int i = 3; i > -5; i--) {
                    float y = i * spacing2;
                    chartData.axisLabels.add(new BigDecimal(y).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                chartData.axisLabels.add(String.valueOf(syzMin));
                chartData.axisLabels.add("");
            }
        } else {
            // Example: syzMin -20 gives syzMaxForm 4, gridStep 25 and labels 20 down to -20 in
            // steps of 5. syzMin is replaced by (4-9)*5 = -25, which also sets the range to
            // break-even ± 25 and the min and max prices to ± 12 after integer division.
            int syzMaxForm = DecimalUtils.divideRoundToInt(Math.abs(syzMin), 5);
            LogUtil.logWarnWithTag(TAG, "form:" + syzMaxForm);
            chartData.gridStep = (syzMaxForm + 1) * 5;
            chartData.labelStep = 5 * 10;
            syzMin = (syzMaxForm - 9) * 5;
            chartData.lowerPrice = centerPrice + syzMin;
            chartData.upperPrice = Math.abs(syzMin) + centerPrice;
            minValue = centerPrice - Math.abs(syzMin) / 2;
            maxValue = centerPrice + Math.abs(syzMin) / 2;
            for (int i = syzMaxForm; i >= syzMaxForm - 8; i--) {
                chartData.axisLabels.add(String.valueOf(i * 5));
            }
            chartData.axisLabels.add("");
        }
        int topValue;
        int endValue;
        // Type 4 draws the profit shape toward upperPrice and the loss triangle toward lowerPrice;
        // every other type mirrors this.
        if (direction == 4) {
            topValue = chartData.upperPrice;
            endValue = chartData.lowerPrice;
        } else {
            topValue = chartData.lowerPrice;
            endValue = chartData.upperPrice;
        }
        // Height of the profit plateau: premium × contract unit × hands divided by 10^decimals, as
        // an int.
        int upperLimit = DecimalUtils.divideLongByDoubleToInt((long) price * stock.contractUnit.shortValue() * handNum, Math.pow(10, stock.decimals));
        chartData.leftSegments.clear();
        // The profit polygon is closed by repeating its first point.
        chartData.leftSegments.add(new PricePoint(topValue, 0));
        chartData.leftSegments.add(new PricePoint(topValue, upperLimit));
        chartData.leftSegments.add(new PricePoint(strikePrice, upperLimit));
        chartData.leftSegments.add(new PricePoint(centerPrice, 0));
        chartData.leftSegments.add(new PricePoint(topValue, 0));
        chartData.rightSegments.clear();
        // The loss triangle reaches syzMin at endValue, using the replaced syzMin in the
        // small-value layout.
        chartData.rightSegments.add(new PricePoint(centerPrice, 0));
        chartData.rightSegments.add(new PricePoint(endValue, 0));
        chartData.rightSegments.add(new PricePoint(endValue, syzMin));
        chartData.rightSegments.add(new PricePoint(centerPrice, 0));
        chartData.centerLabel = DecimalUtils.divideByTenPowToString((float) centerPrice, d, d);
        chartData.priceLabels.clear();
        chartData.priceLabels.add(DecimalUtils.divideByTenPowToString((float) minValue, d, d));
        chartData.priceLabels.add(chartData.centerLabel);
        chartData.priceLabels.add(DecimalUtils.divideByTenPowToString((float) maxValue, d, d));
        chartData.priceLabels.add("股价");
        view.setData(chartData);
    }
}
