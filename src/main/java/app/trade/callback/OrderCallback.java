package app.trade.callback;

import app.trade.record.QueryRecord;

import java.util.List;

/**
 * 委托回调接口
 */
public interface OrderCallback {
    /**
     * Callbacks for an order query, from onLoad through data and messages to onFinish.
     */
    void onLoad();
    void onData(List<String> result, List<Integer> accountCol);
    void onOrders(List<QueryRecord> orders);
    void onMessage(String message);
    void onFinish();
}
