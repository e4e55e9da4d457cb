package app.trade.callback;

import app.trade.record.QueryRecord;
import app.trade.request.AccountRequest;

import java.util.List;

/**
 * 资金回调接口
 */
public interface FundCallback {
    /**
     * Callbacks for a fund query; getAccount and getQueryType are read by the caller.
     */
    void onLoaded(String label, List<String> data);
    void onOpen();
    AccountRequest getAccount();
    void onFailure(String message);
    int getQueryType();
    void onItems(List<QueryRecord> items);
}
