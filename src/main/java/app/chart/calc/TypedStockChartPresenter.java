/*
 * Builds the payoff chart for a warrant whose type is read from the view. buildTypedChart sets the
 * centre price from the strike and price and writes the limit texts. It then picks between a
 * proportional scale and a fixed 5-unit scale by the size of the money amounts. Next it lays out
 * two closed polygons, with their direction flipped for type 3, and adds the price labels before
 * calling view.setData. The one ChartData instance is reused, and each list is cleared before it
 * is refilled.
 */
package app.chart.calc;

import com.sellalia.common.bean.StockData;
import com.sellalia.policy.view.PriceStockPanel;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtil;

import java.math.BigDecimal;

public class TypedStockChartPresenter {
    private static final String tag = "e";

    private PriceStockPanel view;
    private ChartData chartData;

    public TypedStockChartPresenter(PriceStockPanel view) {
        this.view = view;
        chartData = new ChartData();
    }

    /**
     * B.C分类权证
     */
    public void buildTypedChart() {
        StockData stock = view.getStock();
        if (stock == null) return;

        int type = view.getType();//2:B  3:C


        int handNum = view.getHandNum();
        // A zero hand count is treated as 1, so the scaled amounts below are not all forced to
        // zero.
        if (handNum == 0) handNum = 1;

        int strikePrice  = stock.strikePrice;
        int decimals = stock.decimals;
        int price = view.getPrice();
        LogUtil.logWarnWithTag(tag, "handNum:" + handNum + " price:" + price);

        if (type == 2) {//B 权证
            //行权价
            chartData.centerPrice = strikePrice + price;
            chartData.upperLimitText= "无限";
        } else {//C权证
            chartData.centerPrice = strikePrice - price;
            // For the non-2 type, the upper limit is finite: strike minus price, scaled by
            // volumeUnit·handNum and shown to 2 places.
            chartData.upperLimitText = DecimalUtils.divideLongByTenPowToString((long)(strikePrice-price)*stock.volumeUnit*handNum, decimals, 2);
        }
        //最大亏损
        chartData.lowerLimitText  = DecimalUtils.divideLongByTenPowToString((long) (-price)*stock.volumeUnit*handNum,decimals,2);

        chartData.axisLabels.clear();
        chartData.axisLabels.add("损益值");
        int p = 5;//间隔损益值
        // maxSy is twice the scaled price and minSy is its negation, so before rounding |maxSy| =
        // 2·|minSy|.
        int maxSy = DecimalUtils.divideLongByDoubleToInt(price * 2L * stock.volumeUnit * handNum, (Math.pow(10, stock.decimals)));//最大盈利值
        int minSy = DecimalUtils.divideLongByDoubleToInt((long) (-price) * stock.volumeUnit * handNum, (Math.pow(10, stock.decimals)));//最大亏损值
        int t0, t1;
        //分析最大盈利与最大亏损绝对值大小
        if ((Math.abs(maxSy) + Math.abs(minSy)) >= 40) {//最大盈利与最大亏损绝对值之和不小于 40
            chartData.upperPrice = chartData.centerPrice + 2 * price;
            chartData.lowerPrice = chartData.centerPrice - 2 * price;
            t0 = chartData.centerPrice + price;
            t1 = chartData.centerPrice - price;
            float spacing1 = DecimalUtils.divideToFloat(maxSy, 5,1);
            float spacing2 = DecimalUtils.divideToFloat(Math.abs(minSy), 3,1);
            LogUtil.logWarnWithTag(tag, "spacing1:"+spacing1+" spacing2:"+spacing2);
            // Whichever spacing is larger sets the step, so both extremes fit. For example, maxSy
            // 200 and minSy −100 give spacing1 40 and spacing2 33.3. The labels are then 200, 160
            // down to −120, and a blank. gridStep is 240 and labelStep is 400.
            if (spacing1 >= spacing2) {//分5份
            	chartData.gridStep = new BigDecimal(6.0f*spacing1).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            	chartData.labelStep =new BigDecimal(10.0f*spacing1).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                chartData.axisLabels.add(String.valueOf(maxSy));
                for (int j = 4; j >= -3; j--) {
                    chartData.axisLabels.add(new BigDecimal(j*spacing1).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                chartData.axisLabels.add("");
            } else {//分6份
            	chartData.gridStep = new BigDecimal(6.0f*spacing2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            	chartData.labelStep = new BigDecimal(10.0f*spacing2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                // The loop runs j from 5 down to −2 and then appends minSy, so the bottom label
                // matches the exact loss. Both branches produce eleven axis entries, counting the
                // title and the trailing blank.
                for (int j = 5; j > -3; j--) {
                    chartData.axisLabels.add(new BigDecimal(j*spacing2).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                chartData.axisLabels.add(String.valueOf(minSy));
                chartData.axisLabels.add("");
            }
        } else {
            // The small-amount scale counts 5-unit steps below zero. For example, minSy −10 gives
            // form 2 and gridStep 35. The bounds are then centre ± 30, and maxSy becomes 30. Price
            // labels sit at centre ± 15 (integer division). The axis shows 30 down to −10 in steps
            // of 5.
            int form = DecimalUtils.divideRoundToInt(Math.abs(minSy), p);
            LogUtil.logWarnWithTag(tag, "form:"+form);
            chartData.gridStep = (9 - form) * p;
            chartData.labelStep = 10*p;
            // In this branch the price bounds and maxSy are both taken from the grid value, not
            // from the price.
            chartData.upperPrice = chartData.centerPrice + chartData.gridStep - p;
            chartData.lowerPrice = chartData.centerPrice - chartData.gridStep + p;
            maxSy = chartData.gridStep - p;
            t1 = chartData.centerPrice - ((chartData.gridStep - p) / 2);
            t0 = chartData.centerPrice + ((chartData.gridStep - p) / 2);
            for (int j = 8-form; j>=-form; j--) {
                chartData.axisLabels.add(String.valueOf(p*j));
            }
            chartData.axisLabels.add("");
        }
        int leftMax, leftMin, rightMin;
        // Type 3 swaps the ends, so the maxSy triangle extends toward lower prices and the loss
        // polygon toward higher prices.
        if(type==3){
            leftMax = chartData.lowerPrice;
            leftMin = chartData.upperPrice;
        } else{
            leftMax = chartData.upperPrice;
            leftMin = chartData.lowerPrice;
        }
        // rightMin uses the same expression as minSy, so it is the unchanged loss amount even when
        // maxSy has been replaced above.
        rightMin = DecimalUtils.divideLongByDoubleToInt((long) (-price) * stock.volumeUnit * handNum, Math.pow(10, stock.decimals));

        chartData.leftSegments.clear();
        // Each polygon repeats its first point at the end to close it: a triangle up to maxSy at
        // leftMax, and a shape flat at rightMin from leftMin to the strike, meeting zero at the
        // centre.
        chartData.leftSegments.add(new PricePoint(chartData.centerPrice, 0));//绿绿
        chartData.leftSegments.add(new PricePoint(leftMax, 0));
        chartData.leftSegments.add(new PricePoint(leftMax, maxSy));
        chartData.leftSegments.add(new PricePoint(chartData.centerPrice, 0));

        chartData.rightSegments.clear();
        chartData.rightSegments.add(new PricePoint(leftMin, 0));//红红
        chartData.rightSegments.add(new PricePoint(leftMin, rightMin));
        chartData.rightSegments.add(new PricePoint(strikePrice, rightMin));
        chartData.rightSegments.add(new PricePoint(chartData.centerPrice, 0));
        chartData.rightSegments.add(new PricePoint(leftMin, 0));

        //股价标签
        chartData.centerLabel = DecimalUtils.divideByTenPowToString((float) chartData.centerPrice, decimals, decimals);
        chartData.priceLabels.clear();
        // The price labels are the lower offset t1, then the centre, then t0.
        chartData.priceLabels.add(DecimalUtils.divideByTenPowToString((float) t1, decimals, decimals));
        chartData.priceLabels.add(chartData.centerLabel);
        chartData.priceLabels.add(DecimalUtils.divideByTenPowToString((float) t0, decimals, decimals));
        chartData.priceLabels.add("股价");
        view.setData(chartData);
    }
}
