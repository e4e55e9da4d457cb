/*
 * Three entry points pass the selected account to TradeOrderModel, and handleEvent routes replies
 * by type, message type and wParam. Type 1 replies fill in the maximum volume (215) and the stock
 * name and code (216), and pass order record sets to the model (228, 245). They also ask for funds
 * again when a 245 reply has no rows or arrives with message type 102. Type 0 replies with wParam
 * 36 refresh the account list, either from a StockData payload or from
 * TradeOrderModel.getOrders().
 */
package app.trade.presenter2;

import android.text.TextUtils;

import app.dataset.RecordSet;
import app.trade.model.TradeOrderModel;
import app.trade.view.AccountView;

import com.sellalia.common.base.EventSubscriber;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockHoldingBean;

import java.util.List;

/**
 * Presenter for the account and order screen: it forwards user actions to TradeOrderModel and routes
 * its event callbacks back to AccountView.
 */
public class OrderPresenter extends EventSubscriber {
    /**
     * Created in the constructor and used by every entry point and reply branch.
     */
    private TradeOrderModel orderService;
    private AccountView view;

    public OrderPresenter(AccountView view) {
        this.view = view;
        orderService = new TradeOrderModel();
    }

    /**
     * Reads the account from the view on each call and passes the flag unchanged to placeOrder.
     */
    public void queryOrders(boolean flag) {
        StockHoldingBean account = view.getAccount();
        orderService.placeOrder(account, flag);
    }

    public void refresh() {
        orderService.queryHoldings();
    }

    /**
     * Same as queryOrders, but also passes the code gddm, through placeOrderWithVolume.
     */
    public void queryOrdersByCode(String gddm, boolean flag){
        StockHoldingBean account=view.getAccount();
        orderService.placeOrderWithVolume(account, gddm, flag);
    }

    /**
     * Unmatched combinations of type, message type and wParam do nothing.
     */
    @Override
    public void handleEvent(int type, int msgType, int wParam, Object lParam) {
        switch (type) {
            case 1:
                switch (msgType) {
                    case 100:
                        switch (wParam) {
                            case 215:
                                if (lParam instanceof RecordSet) {
                                    String maxAvailable = ((RecordSet) lParam).getString(22);
                                    // TextUtils.isEmpty treats null and "" alike, so a missing
                                    // column shows as "0".
                                    if (TextUtils.isEmpty(maxAvailable))
                                        maxAvailable = "0";
                                    // Cuts the text at the first dot rather than rounding:
                                    // "1200.75" shows as "1200".
                                    if (maxAvailable.indexOf(".") != -1) {//包含小数,截取小数部分
                                        maxAvailable = maxAvailable.substring(0, maxAvailable.indexOf("."));
                                    }
                                    view.showMaxVolume(maxAvailable);
                                }
                                break;
                            case 216:
                                if (lParam instanceof RecordSet) {
                                    view.showStockName(((RecordSet) lParam).getString(24));
                                }
                                break;
                            case 228:
                                // No instanceof check here: a payload that is not a RecordSet
                                // throws ClassCastException, and null reaches parseOrdersReverse
                                // as is.
                                RecordSet orderRecordSet = (RecordSet) lParam;
                                orderService.parseOrdersReverse(orderRecordSet);
                                break;
                            case 245:
                                if (lParam instanceof RecordSet) {
                                    RecordSet fundRecordSet = (RecordSet) lParam;
                                    // Each empty reply sends another queryFunds request.
                                    if (fundRecordSet.getRowCount() == 0) {//没有获取到数据,再次获取
                                        orderService.queryFunds();
                                    } else {
                                        orderService.parseOrdersForward(fundRecordSet);
                                    }
                                }
                                break;
                        }
                        break;
                    case 102:
                        switch (wParam) {
                            case 216:
                                view.showStockCode((String) lParam);
                                break;
                            case 245:
                                // A 245 reply with message type 102 also sends the funds request
                                // again.
                                orderService.queryFunds();
                                break;
                        }
                        break;

                }
                break;
            case 0:
                switch (msgType) {
                    case 100:
                        switch (wParam) {
                            case 36:
                                // Unchecked cast: the payload is assumed to be the [145,36] list of
                                // StockData.
                                List<StockData> holdings = (List<StockData>) lParam;
                                view.showAccounts(orderService.fillOrderNames(holdings));
                                break;
                        }
                        break;
                    case 102:
                        switch (wParam) {
                            case 36:
                                // Redisplays the model's orders instead of reading the payload.
                                view.showAccounts(orderService.getOrders());
                                break;
                        }
                        break;

                }
                break;
        }
    }
}
