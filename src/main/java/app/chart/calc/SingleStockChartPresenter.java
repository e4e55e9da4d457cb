/*
 * Computes the payoff chart for a single-stock strategy. buildStrategyChart reads cost text,
 * price, hand count and stock data from the view. It places the strike and two mirrored prices
 * around a centre (cost plus price) and scales the losses and gains at the chart ends to money.
 * The signs of those two amounts choose one of four layouts. Each layout sets the axis labels, the
 * grid and label steps and the polygons, and only then are the price labels added and setData
 * called.
 */
package app.chart.calc;

import android.text.TextUtils;

import com.sellalia.common.bean.StockData;
import com.sellalia.policy.view.PriceOrderPanel;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtil;

import java.math.BigDecimal;

/**
 * 单股策略图表计算
 */
public class SingleStockChartPresenter {
    private static final String tag = "c";
    private PriceOrderPanel view;
    private ChartData chartData;

    public SingleStockChartPresenter(PriceOrderPanel view) {
        this.view = view;
        chartData = new ChartData();
    }

    /**
     * 单股策略图表
     */
    public void buildStrategyChart() {
           // Clearing first means every early return below leaves the shared chartData emptied
           // without updating the view.
           chartData.clear();
           String costText = view.getCbj();
           if (TextUtils.isEmpty(costText)) return;
           StockData stockData = view.getStock();
           if (stockData == null) return;
           int decimals = stockData.decimals;
           // Any exception, including a cost text that Float.parseFloat rejects, is only logged,
           // and setData is not called.
           try {
               int handNum = view.getHandNum();
               int cost = DecimalUtils.multiplyByTenPowToInt(Float.parseFloat(costText), stockData.decimals);
               int price = view.getPrice();
               int strikePrice = stockData.strikePrice;
               LogUtil.logWarnWithTag(tag, "CBJ:" + cost + " P:" + price);
               //中心价格
               chartData.centerPrice =  cost + price;//成本价
               //最大值
               int maxStock = (chartData.centerPrice * 2) - strikePrice;
               //最小值
               chartData.lowerPrice = (strikePrice * 2) - chartData.centerPrice;
               chartData.upperPrice = (maxStock - (chartData.centerPrice)) * 2 + chartData.centerPrice;
               // syzK is the amount at the strike (strike − centre), and syzMax is the amount at
               // upperPrice. Both are scaled by volumeUnit·handNum/10^decimals, so before rounding
               // syzMax equals −2·syzK.
               int syzK = strikePrice - cost - price;//亏损值
               syzK = DecimalUtils.divideLongByDoubleToInt((long) syzK * stockData.volumeUnit * handNum, Math.pow(10, stockData.decimals));
               int syzMax = (chartData.upperPrice - cost - price);//盈利值
               syzMax = DecimalUtils.divideLongByDoubleToInt((long) syzMax * stockData.volumeUnit * handNum, Math.pow(10, stockData.decimals));
               chartData.upperLimitText = "无限";
               // The lower limit uses the same difference as syzK, but it is formatted to 2 places
               // instead of rounded to an int.
               chartData.lowerLimitText = DecimalUtils.divideByTenPowToString((float) ((long) (strikePrice - cost - price)*stockData.volumeUnit*handNum), stockData.decimals,2);
               LogUtil.logWarnWithTag(tag, "syzK:" + syzK + " syzMax:" + syzMax);
               chartData.axisLabels.add("损益值");
               int m;
               if (syzK < 0 && syzMax > 0) {//左下绿，右上红
                   float dis = 0, pp = 0, pp2 = 0;
                   LogUtil.logWarnWithTag(tag, "----左下绿 右上红---");
                   // The combined span is split into 8 grid units. m is how many units fall below
                   // zero and k is how many fall above. A t of 8 becomes 7 and a t of 0 becomes 1,
                   // so neither k nor m is zero when used as a divisor below.
                   dis = DecimalUtils.divideToFloat((Math.abs(syzK) + Math.abs(syzMax)), 8,1);
                   LogUtil.logWarnWithTag(tag, "spacing:"+dis);
                   int t = Math.round(Math.abs(syzK)/dis);
                   m = 8 == t ? 7 : t;
                   m = 0 == m ? 1 : m;
                   int k = 8 - m;
                   pp = DecimalUtils.divideToFloat(syzMax,k,1);
                   pp2 = DecimalUtils.divideToFloat(Math.abs(syzK), m,1);
                   // Taking the larger unit makes both extremes fit. For example, syzK −100 and
                   // syzMax 200 give dis 37.5, t 3, k 5 and pp max(40, 33.3) = 40. The labels run
                   // 200 down to −120, and gridStep is 6·40 = 240.
                   pp = pp2>=pp?pp2:pp;
                   String bd;
                   for (; k >= -m; k--) {
                       float value = k*pp;
                       bd = new BigDecimal(value).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                       chartData.axisLabels.add(bd);
                   }
                   chartData.gridStep = new BigDecimal((Float.valueOf(9.0f)-Float.valueOf(m))*pp).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                   // Loss polygon: flat at syzK from lowerPrice to the strike, rising to zero at
                   // the centre, then closing back to its start.
                   chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, 0));
                   chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, syzK));
                   chartData.leftSegments.add(new PricePoint(strikePrice, syzK));
                   chartData.leftSegments.add(new PricePoint(chartData.centerPrice, 0));
                   chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, 0));
                   chartData.rightSegments.add(new PricePoint(chartData.centerPrice, 0));
                   chartData.rightSegments.add(new PricePoint(chartData.upperPrice, syzMax));
                   chartData.rightSegments.add(new PricePoint(chartData.upperPrice, 0));
                   chartData.rightSegments.add(new PricePoint(chartData.centerPrice, 0));
                   chartData.labelStep = new BigDecimal(10.0f*pp).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
               } else if (syzK < 0 && syzMax <= 0) {//全部绿
                   // Eight equal steps of |syzK|/8. The loop gives 0 down to −7p, and syzK itself
                   // is appended as the ninth label so the bottom matches exactly.
                   float p = DecimalUtils.divideToFloat(Math.abs(syzK), 8,1);
                   String bd ;
                   for (int q = 0; q >= -7; q--) {
                       float value = q * p;
                       bd = new BigDecimal(value).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                       chartData.axisLabels.add(bd);
                   }
                   String value = String.valueOf(syzK);
                   chartData.axisLabels.add(value);
                   chartData.gridStep = new BigDecimal(p).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                   chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, 0));
                   chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, syzK));
                   chartData.leftSegments.add(new PricePoint(strikePrice, syzK));
                   chartData.leftSegments.add(new PricePoint(chartData.upperPrice, syzMax));
                   chartData.leftSegments.add(new PricePoint(chartData.upperPrice, 0));
                   chartData.leftSegments.add(new PricePoint(chartData.lowerPrice, 0));
                   chartData.labelStep = new BigDecimal(10.0f*p).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
               } else if (syzK >= 0 && syzMax > 0) {//全部红
                   // Mirrors the previous branch: syzMax comes first as the top label, followed by
                   // 7pp down to 0.
                   float pp = DecimalUtils.divideToFloat(syzMax, 8,1);
                   String value = String.valueOf(syzMax);
                   String bd;
                   chartData.axisLabels.add(value);
                   for (int q = 7; q >= 0; q--) {
                   	    float a = pp*q;
                        bd = new BigDecimal(a).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                        chartData.axisLabels.add(bd);
                   }
                   chartData.gridStep = new BigDecimal(9.0f*pp).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                   chartData.rightSegments.add(new PricePoint(chartData.lowerPrice, 0));
                   chartData.rightSegments.add(new PricePoint(chartData.lowerPrice, syzK));
                   chartData.rightSegments.add(new PricePoint(strikePrice, syzK));
                   chartData.rightSegments.add(new PricePoint(chartData.upperPrice, syzMax));
                   chartData.rightSegments.add(new PricePoint(chartData.upperPrice, 0));
                   chartData.rightSegments.add(new PricePoint(chartData.lowerPrice, 0));
                   pp = 10.0f*pp;
                   chartData.labelStep = new BigDecimal(pp).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
               } else {//syzK>=0, syzMax<=0
                   LogUtil.logWarnWithTag(tag, "策略图不成立");
                   return;//策略图不成立
               }
               //股价标签
               chartData.centerLabel = DecimalUtils.divideByTenPowToString((float) chartData.centerPrice, decimals, decimals);
               chartData.priceLabels.clear();
               // Strike, centre and maxStock are evenly spaced, because maxStock is the strike
               // mirrored about the centre.
               String spl1 = DecimalUtils.divideByTenPowToString((float) strikePrice, decimals, decimals);
               String sbz1 = DecimalUtils.divideByTenPowToString((float) maxStock, decimals, decimals);
               chartData.priceLabels.add(spl1);
               chartData.priceLabels.add(chartData.centerLabel);
               chartData.priceLabels.add(sbz1);
               chartData.priceLabels.add("股价");
               view.setData(chartData);
           } catch (Exception e) {
               LogUtil.logInfoWithTag(tag, e.toString());
           }
       }
}
