package app.trade.callback;

import app.trade.record.QueryRecord;
import app.trade.request.AccountRequest;

import java.util.List;

/**
 * 资金回调接口
 */
public interface FundCallback {
    /**
     * Callbacks for the entrust, deal and cancel queries; getAccount and getQueryType are read by the
     * caller.
     */
    void onColumns(String keyColumnName, List<String> columnNames);
    void hideQueryProgress();
    AccountRequest getAccount();
    void onFailure(String message);
    int getQueryType();
    void onItems(List<QueryRecord> items);
}
