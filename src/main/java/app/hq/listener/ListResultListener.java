/*
 * Callback through which a screen receives a list of quote results.
 */
package app.hq.listener;

import com.sellalia.common.bean.StockData;

import java.util.List;

/**
 * Description :列表请求结果
 */
public interface ListResultListener {
    void onListResult(List<StockData> stocks);
}
