package app.chart.calc;

import com.sellalia.common.bean.StockData;
import com.sellalia.utils.LogUtil;

public class PriceResolver {
    private static final String TAG = "q";

    public static int pickPrice(StockData stock, boolean buy) {
        if (buy) {
            if (stock.I != 0) { //卖一价
                LogUtil.logWarnWithTag(TAG, "取 卖一价");
                return stock.I;
            } else if (stock.H != 0) { //买一价
                LogUtil.logWarnWithTag(TAG, "取 买一价");
                return stock.H;
            }
        } else {
            if (stock.H != 0) { //买一价
                LogUtil.logWarnWithTag(TAG, "取 买一价");
                return stock.H;
            } else if (stock.I != 0) { //卖一价
                LogUtil.logWarnWithTag(TAG, "取 卖一价");
                return stock.I;
            }
        }
        // Both sides fall back to f and then b; 0 is returned when every field is zero.
        if (stock.f != 0) {//现价
            LogUtil.logWarnWithTag(TAG, "取 现价");
            return stock.f;
        } else if (stock.b != 0) {//昨收价
            LogUtil.logWarnWithTag(TAG, "取 昨收价");
            return stock.b;
        }
        return 0;
    }
}
