/*
 * Runs the trade screen: it loads risk labels and sends quote subscriptions, max-tradable queries,
 * orders and request 252 through the connections on the QlMobileApp singleton. Replies come back
 * through handleEvent and are dispatched on type, message type and wParam. Each branch checks the
 * payload with instanceof, so a payload of another type is dropped without an update. Risk labels
 * reach showStockCodes two ways: from the config callback and from a type 1 wParam 217 RecordSet
 * built into rows by RiskReport.
 */
package app.trade.presenter2;

import app.dataset.RecordSet;
import app.dataset.RequestBuilder;
import app.notice.TypeCodes;
import app.trade.model.RiskReport;
import app.trade.view.TradeView;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.EventSubscriber;
import com.sellalia.common.bean.OrderRequest;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockListEx;
import com.sellalia.common.bean.TradeOrderInfo;
import com.sellalia.utils.LogUtil;

import java.util.List;

public class StockListPresenter extends EventSubscriber {
    private TradeView view;
    /**
     * Created once per presenter and shared by loadStockList and the 217 reply branch.
     */
    private RiskReport riskReport;
    private static final String TAG = "b";

    public StockListPresenter(TradeView view) {
        this.view = view;
        riskReport = new RiskReport();
    }

    /**
     * The callback passes the config labels straight to showStockCodes, and queryRiskData is then
     * called on the same RiskReport.
     */
    public void loadStockList() {
        riskReport.loadRiskConfig(new RiskReport.LabelsCallback() {
            @Override
            public void onLabels(List<String> labels) {
                view.showStockCodes(labels);
            }
        });
        riskReport.queryRiskData();
    }

    public void subscribeQuote(int type, String gpdm) {
        QlMobileApp app = QlMobileApp.getInstance();
        RequestBuilder.sendIntStringRequest(app.mHqNet, type, gpdm);
    }

    public void subscribeQuoteByCode(String gpdm) {
        QlMobileApp app = QlMobileApp.getInstance();
        // queryCodeType lives on the app singleton, so setting it to 2 here is seen by any other
        // code that reads it.
        app.queryCodeType = 2;
        RequestBuilder.sendCodeRequestWithMarket(app.mHqNet, gpdm, TypeCodes.codesGroupB);
    }

    public void submitOrder(int type, String gpdm, String amount) {
        QlMobileApp app = QlMobileApp.getInstance();
        // The order is sent under the logged-in account id from the app's login config.
        String accountId = app.qqAccountInfo.loginConfig.accountId;
        app.mTradeqqNet.sendRequest252(accountId, type, gpdm, amount);
    }

    public void loadMaxTradable(boolean isOpen) {

        QlMobileApp app = QlMobileApp.getInstance();
        // When the view returns null, no request is sent.
        OrderRequest request = view.getMaxTradable(isOpen);
        if (request == null) {
            return;
        }
        LogUtil.logVerboseWithTag(TAG, "最大可开权利仓/义务仓--->" + request.toString());
        app.mTradeqqNet.sendRequest212(request);
    }

    public void sendTradeRequest(TradeOrderInfo orderInfo) {
        QlMobileApp app = QlMobileApp.getInstance();
        app.mTradeqqNet.sendRequest213(orderInfo);
    }

    @Override
    public void handleEvent(int type, int msgType, int wParam, Object lParam) {
        switch (type) {
            case 0:
                switch (msgType) {
                    case 100:
                        // wParam 10 with StockData goes to showStockInfo with false for message
                        // type 100 and true for 101. wParam 11 shows the stocks held in the
                        // StockListEx.
                        if (wParam == 10 && lParam instanceof StockData) {
                            view.showStockInfo(false, (StockData) lParam);
                        } else if (wParam == 11 && lParam instanceof StockListEx) {
                            view.showStockList(((StockListEx) lParam).stocks);
                        }
                        break;
                    case 101:
                        if (wParam == 10 && lParam instanceof StockData) {
                            view.showStockInfo(true, (StockData) lParam);
                        }
                        break;
                }
                break;
            case 1:
                switch (msgType) {
                    case 100:
                        switch (wParam) {
                            case 217:
                                if (lParam instanceof RecordSet) {
                                    view.showStockCodes(riskReport.buildRiskRows((RecordSet) lParam));
                                }
                                break;

                            // The result string from request 213 is shown as it arrives; with
                            // message type 102 the same wParam goes to showStockCodeText instead.
                            case 213:
                                if (lParam instanceof String) {
                                    view.showOrderResult((String) lParam);
                                }
                                break;

                            case 252:
                                if (lParam instanceof RecordSet) {
                                    view.showQuote((RecordSet) lParam);
                                }
                                break;

                            case 212:
                                if (lParam instanceof RecordSet) {
                                    // Column 27 of the reply is passed to the view as text,
                                    // without parsing.
                                    String ye = ((RecordSet) lParam).getString(27);
                                    view.showAmount(ye);
                                }
                                break;
                        }
                        break;
                    case 102:
                        switch (wParam) {
                            case 213:
                                if (lParam instanceof String) {
                                    view.showStockCodeText((String) lParam);
                                }
                                break;
                        }
                        break;
                }
                break;
        }
    }
}
