/*
 * Extends LoadingView; HoldingPresenter uses it to show holdings, codes, fields and trade
 * messages, and reads the selected holding and code before sending close orders.
 */
package app.trade.view;

import com.sellalia.common.bean.PositionInfo;

import java.util.List;

public interface HoldingView extends LoadingView {
    void showCodes(List<String> banners);

    void showTradeMessage(String result);

    void showHoldingCode(String gpdm);

    PositionInfo getSelectedHolding();

    void showHoldings(List<PositionInfo> result);

    String getSelectedCode();

    void showFields(List<Integer> fields);

    void refreshView();

    void clearHoldings();

}
