/*
 * Sends trade requests on the shared trade connection with the logged-in account's id and
 * password, and keeps the latest parsed order list. parseOrdersReverse or parseOrdersForward
 * rebuilds that list from a record set and subscribes quotes for each row in the same order.
 * fillOrderNames later fills blank names from quote results by index. The list is shared state:
 * each parse clears it, and getOrders and fillOrderNames return the field itself.
 */
package app.trade.model;

import android.text.TextUtils;

import app.dataset.RecordSet;
import app.dataset.RequestBuilder;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.BasicInfoResponse;
import com.sellalia.common.bean.EmptyInfo;
import com.sellalia.common.bean.QueryInfo;
import com.sellalia.common.bean.QueryParams;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockHoldingBean;
import com.sellalia.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理交易单相关逻辑
 */
public class TradeOrderModel {
    private QlMobileApp app;
    private static final String TAG = "a";
    /**
     * Rows of the last parse, in record order; entry i lines up with the i-th stock passed to
     * subscribeQuotes.
     */
    private List<StockHoldingBean> orders = new ArrayList<>();

    public TradeOrderModel() {
        app = QlMobileApp.getInstance();
    }

    public void placeOrder(StockHoldingBean order, boolean isBuy) {
        // A null order sends nothing.
        if (order == null) {
            return;
        }
        QueryParams queryInfo = new QueryParams();
        BasicInfoResponse.LoginConfig loginInfo = app.qqAccountInfo.loginConfig;
        queryInfo.account = loginInfo.accountId;
        queryInfo.password = loginInfo.password;
        // QueryParams fields carry the order: startIndex holds the market, keyword the shareholder
        // account, sortField the code, and endIndex the side, 43 when isBuy is true and 44
        // otherwise.
        queryInfo.startIndex = order.market;
        // A blank shareholder account falls back to the account's stock account for the order's
        // market.
        queryInfo.keyword = TextUtils.isEmpty(order.shareholderAccount) ? app.qqAccountInfo.getStockAccount(order.market) : order.shareholderAccount;
        queryInfo.sortField = order.stockCode;
        queryInfo.endIndex = isBuy ? 43 : 44;
        app.mTradeqqNet.sendRequest215(queryInfo);
    }

    public void queryFunds() {
        EmptyInfo queryInfo = new EmptyInfo();
        BasicInfoResponse.LoginConfig loginInfo = app.qqAccountInfo.loginConfig;
        queryInfo.accountId = loginInfo.accountId;
        queryInfo.password = loginInfo.password;
        app.mTradeqqNet.sendRequest228(queryInfo);
    }

    public void queryHoldings() {
        AccountQueryRequest queryInfo = new AccountQueryRequest();
        BasicInfoResponse.LoginConfig loginInfo = app.qqAccountInfo.loginConfig;
        queryInfo.accountId = loginInfo.accountId;
        queryInfo.password = loginInfo.password;
        app.mTradeqqNet.sendRequest245(queryInfo);
    }

    /**
     * One batch request covers all given stocks with the same three types. fillOrderNames pairs
     * its input with orders by index, so it assumes results in this list's order.
     */
    public void subscribeQuotes(List<StockData> stocks) {
        List<Integer> subscribeTypes = new ArrayList<>();
        subscribeTypes.add(9);
        subscribeTypes.add(10);
        subscribeTypes.add(30);
        RequestBuilder.sendBatchRequest(app.mHqNet, stocks, subscribeTypes);
    }

    public void placeOrderWithVolume(StockHoldingBean order, String volume, boolean isBuy) {
        if (order == null) {
            return;
        }
        QueryInfo queryInfo = new QueryInfo();
        BasicInfoResponse.LoginConfig loginInfo = app.qqAccountInfo.loginConfig;
        queryInfo.account = loginInfo.accountId;
        queryInfo.password = loginInfo.password;
        queryInfo.market = order.market;
        // Same shareholder-account fallback as placeOrder.
        queryInfo.shareholderAccount = TextUtils.isEmpty(order.shareholderAccount) ? app.qqAccountInfo.getStockAccount(order.market) : order.shareholderAccount;
        queryInfo.stockCode = order.stockCode;
        queryInfo.orderType = isBuy ? 43 : 44;
        queryInfo.orderQuantity = volume;
        // The password is masked in the log; the other fields appear as sent.
        LogUtil.logVerboseWithTag(TAG, "zjzh:" + queryInfo.account + " pwd:******" +
                        "market:" + queryInfo.market + " gdzh:" + queryInfo.shareholderAccount + " zqdm:" + queryInfo.stockCode +
                        " mmlb" + queryInfo.orderType + " wtsl:" + queryInfo.orderQuantity
        );
        app.mTradeqqNet.sendRequest216(queryInfo);
    }

    /**
     * 解析委托记录并订阅行情
     *
     * @param data
     */
    public void parseOrdersReverse(RecordSet data) {
        orders.clear();
        int rowCount = data.getRowCount();
        List<StockData> stocks = new ArrayList<>();
        for (int i = 0; i < rowCount; i++) {
            data.moveTo(i);
            StockHoldingBean holdingBean = new StockHoldingBean();
            holdingBean.lockedQuantity = data.getString(24);

            holdingBean.lockableQuantity = data.getString(23);

            // Quantities are cut at the first dot, not rounded: "12.00" gives "12" and "3.9" gives
            // "3".
            if (holdingBean.lockedQuantity.indexOf(".") != -1) {
                holdingBean.lockedQuantity = holdingBean.lockedQuantity.substring(0, holdingBean.lockedQuantity.indexOf("."));
            }

            if (holdingBean.lockableQuantity.indexOf(".") != -1) {
                holdingBean.lockableQuantity = holdingBean.lockableQuantity.substring(0, holdingBean.lockableQuantity.indexOf("."));
            }
            holdingBean.stockName = data.getString(21);
            holdingBean.stockCode = data.getString(20);
            holdingBean.market = data.getInt(7);
            holdingBean.shareholderAccount = (data.getString(5));
            orders.add(holdingBean);
            StockData stockData = new StockData();
            stockData.code = (holdingBean.stockCode);
            // The int market is narrowed to a byte for the quote request.
            stockData.market = ((byte) holdingBean.market);
            stocks.add(stockData);
        }
        subscribeQuotes(stocks);
    }

    /**
     * 解析委托记录并订阅行情，成交价格与成交数量取列与上面相反
     *
     * @param data
     */
    public void parseOrdersForward(RecordSet data) {
        orders.clear();
        int rowCount = data.getRowCount();
        List<StockData> stocks = new ArrayList<>();
        for (int i = 0; i < rowCount; i++) {
            data.moveTo(i);
            StockHoldingBean holdingBean = new StockHoldingBean();
            // Identical to parseOrdersReverse except that columns 23 and 24 swap between the
            // locked and lockable quantities.
            holdingBean.lockedQuantity = data.getString(23);

            holdingBean.lockableQuantity = data.getString(24);

            if (holdingBean.lockedQuantity.indexOf(".") != -1) {
                holdingBean.lockedQuantity = holdingBean.lockedQuantity.substring(0, holdingBean.lockedQuantity.indexOf("."));
            }

            if (holdingBean.lockableQuantity.indexOf(".") != -1) {
                holdingBean.lockableQuantity = holdingBean.lockableQuantity.substring(0, holdingBean.lockableQuantity.indexOf("."));
            }
            holdingBean.stockName = data.getString(21);
            holdingBean.stockCode = data.getString(20);
            holdingBean.market = data.getInt(7);
            holdingBean.shareholderAccount = (data.getString(5));
            orders.add(holdingBean);
            StockData stockData = new StockData();
            stockData.code = (holdingBean.stockCode);
            stockData.market = ((byte) holdingBean.market);
            stocks.add(stockData);
        }
        subscribeQuotes(stocks);
    }

    public List<StockHoldingBean> fillOrderNames(List<StockData> stockDatas) {
        // A null list returns the orders unchanged.
        if (stockDatas == null || stockDatas.size() < 0) {
            return orders;
        }
        int i = 0;
        // Pairs the i-th quote with the i-th order and replaces only blank names. More quotes than
        // orders throws IndexOutOfBoundsException.
        for (StockData stockData : stockDatas) {
            if (TextUtils.isEmpty(orders.get(i).stockName)) {
                orders.get(i).stockName = (stockData.name);
            }
            i++;
        }
        return orders;
    }

    public List<StockHoldingBean> getOrders() {
        return orders;
    }
}
