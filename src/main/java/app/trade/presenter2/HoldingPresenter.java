/*
 * Runs the holdings screen: it sends the account holdings request and close orders, and turns
 * event callbacks into HoldingView updates. Events are dispatched on type, message type and
 * wParam; combinations that are not matched do nothing. A type 1 event with wParam 218 carries a
 * RecordSet that HoldingLoader parses into positions, and a batch request for five fields is then
 * sent for them. Type 0 events with wParam 36 refresh the list, either by computing profit fields
 * from a StockData payload or by reusing HoldingLoader.getPositions().
 */
package app.trade.presenter2;

import app.dataset.RecordSet;
import app.dataset.RequestBuilder;
import app.trade.model.CloseOrderSender;
import app.trade.model.HoldingLoader;
import app.trade.view.HoldingView;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.EventSubscriber;
import com.sellalia.common.bean.CountInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockData;
import com.sellalia.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class HoldingPresenter extends EventSubscriber {
    private HoldingView view;
    private HoldingLoader holdingLoader;
    private CloseOrderSender closeOrderSender;
    private static final String TAG = "c";

    public HoldingPresenter(HoldingView view) {
        this.view = view;
        holdingLoader = new HoldingLoader();
        closeOrderSender = new CloseOrderSender();
    }

    /**
     * No exception is caught here, so a failed cast below propagates to the caller.
     */
    @Override
    public void handleEvent(int type, int msgType, int wParam, Object lParam) {
        switch (type) {
            case 0:
                switch (msgType) {
                    case 100:
                        switch (wParam) {
                            case 36:
                                view.showLoading();
                                // Unchecked cast: a payload that is not a List throws
                                // ClassCastException here, while a list of another element type
                                // fails only when HoldingLoader reads its elements.
                                List<StockData> holdings = (List<StockData>) lParam;
                                view.showHoldings(holdingLoader.computeProfitFields(holdings));
                                break;
                        }
                        break;
                    // Message types -100, 102 and 106 all redisplay HoldingLoader.getPositions()
                    // and ignore the payload.
                    case -100:
                    case 102:
                    case 106:
                        switch (wParam) {
                            case 36:
                                view.showLoading();
                                view.showHoldings(holdingLoader.getPositions());
                                break;

                        }
                        break;
                }
                break;
            case 1:
                switch (msgType) {
                    case 100:
                        switch (wParam) {
                            case 213:
                                view.showTradeMessage((String) lParam);
                                view.refreshView();
                                break;

                            case 218:
                                // Payloads that are not RecordSets are ignored.
                                if (lParam instanceof RecordSet) {
                                    List<StockData> result = holdingLoader.parsePositions((RecordSet) lParam);
                                    subscribeHoldingQuotes(result);
                                }
                                break;
                        }
                        break;
                    case 102:
                        switch (wParam) {
                            case 213:
                                view.showHoldingCode((String) lParam);
                                view.refreshView();
                                break;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Clears the list, then sends a close order with count argument 2. queryHoldingsPartial passes
     * 1 and keeps the list, and queryHoldingsSimple clears the list and calls placeCloseOrder
     * without a count.
     */
    public void queryHoldingsAll() {
        view.clearHoldings();
        PositionInfo holding = view.getSelectedHolding();
        String gpdm = view.getSelectedCode();
        closeOrderSender.placeCloseOrderWithCount(holding, gpdm, 2);
    }

    public void queryHoldingsPartial() {
        PositionInfo holding = view.getSelectedHolding();
        String gpdm = view.getSelectedCode();
        closeOrderSender.placeCloseOrderWithCount(holding, gpdm, 1);
    }

    public void queryHoldingsSimple() {
        view.clearHoldings();
        PositionInfo holding = view.getSelectedHolding();
        String gpdm = view.getSelectedCode();
        closeOrderSender.placeCloseOrder(holding, gpdm);
    }

    /**
     * 个股持仓查询
     */
    public void queryHoldingList() {
        LogUtil.logWarnWithTag(TAG, "[146,218] 个股持仓查询");
        // The loading indicator is hidden before the request goes out, not when the reply arrives.
        view.hideLoading();
        QlMobileApp app = QlMobileApp.getInstance();
        // Account id and code come from the login config on the app singleton; the request is sent
        // on app.mTradeqqNet.
        CountInfo info = new CountInfo();
        info.accountId = app.qqAccountInfo.loginConfig.accountId;
        info.accountCode = app.qqAccountInfo.loginConfig.accountCode;
        app.mTradeqqNet.sendRequest218(info);
    }

    /**
     * Reloads the header codes and field keys from HoldingLoader.
     */
    public void refreshHoldingView() {
        view.showCodes(holdingLoader.loadHeaders());
        view.showFields(holdingLoader.getKeys());
    }

    private void subscribeHoldingQuotes(List<StockData> stocks) {
        QlMobileApp app = QlMobileApp.getInstance();

        // Field ids requested for every parsed position; RequestBuilder sends them with the stock
        // list on app.mHqNet.
        List<Integer> fields = new ArrayList<>();
        fields.add(19);
        fields.add(5);
        fields.add(72);
        fields.add(73);
        fields.add(163);

        RequestBuilder.sendBatchRequest(app.mHqNet, stocks, fields);
    }
}
