/*
 * Callback for one quote result, flagged when it arrived as a subscription push.
 */
package app.hq.listener;

import com.sellalia.common.bean.StockData;

/**
 * Description :查询结果
 */
public interface QueryResultListener {
    void onQueryResult(boolean isSubPush, StockData stocks);
}
