package app.trade.callback;

import java.util.List;

/**
 * 持仓回调接口
 */
public interface HoldingCallback {
    /**
     * Callbacks for the order screen: order progress, fund info lines and order messages.
     */
    void hideOrderProgress();
    void onFundInfo(List<String> lines);
    void onOrderMessage(String message);
    void showOrderProgress();
}
