package app.chart.calc;

import com.sellalia.common.bean.StockData;
import com.sellalia.utils.LogUtil;

public class PriceResolver {
    private static final String TAG = "q";

    public static int pickPrice(StockData stock, boolean buy) {
        if (buy) {
            if (stock.sellPrices[0] != 0) { //卖一价
                LogUtil.logWarnWithTag(TAG, "取 卖一价");
                return stock.sellPrices[0];
            } else if (stock.buyPrices[0] != 0) { //买一价
                LogUtil.logWarnWithTag(TAG, "取 买一价");
                return stock.buyPrices[0];
            }
        } else {
            if (stock.buyPrices[0] != 0) { //买一价
                LogUtil.logWarnWithTag(TAG, "取 买一价");
                return stock.buyPrices[0];
            } else if (stock.sellPrices[0] != 0) { //卖一价
                LogUtil.logWarnWithTag(TAG, "取 卖一价");
                return stock.sellPrices[0];
            }
        }
        // Both sides fall back to the last price and then the previous close; 0 is returned when every
        // field is zero.
        if (stock.lastPrice != 0) {//现价
            LogUtil.logWarnWithTag(TAG, "取 现价");
            return stock.lastPrice;
        } else if (stock.preClose != 0) {//昨收价
            LogUtil.logWarnWithTag(TAG, "取 昨收价");
            return stock.preClose;
        }
        return 0;
    }
}
