package app.trade.callback;

import app.trade.record.QueryRecord;

import java.util.List;

/**
 * 委托回调接口
 */
public interface OrderCallback {
    /**
     * Callbacks for the holdings query: progress, columns, holdings and messages.
     */
    void hideHoldingsProgress();
    void onColumns(List<String> fieldNames, List<Integer> fieldWidths);
    void onHoldings(List<QueryRecord> holdings);
    void onMessage(String message);
    void showHoldingsProgress();
}
