/*
 * Builds an order from one held position plus a price, fills the account id and password from the
 * logged-in config, and sends it with sendRequest213. The two methods differ only in whether the
 * open/close flag is fixed at 2 or passed in by the caller.
 */
package app.trade.model;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.BasicInfoResponse;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.TradeOrderInfo;

public class CloseOrderSender {

    public void placeCloseOrder(PositionInfo data, String price) {
        QlMobileApp app = QlMobileApp.getInstance();
        app.mTradeqqNet.setHandler(null);
        TradeOrderInfo orderInfo = new TradeOrderInfo();
        BasicInfoResponse.LoginConfig loginInfo = app.qqAccountInfo.loginConfig;
        orderInfo.accountId = loginInfo.accountId;
        orderInfo.password = loginInfo.password;
        orderInfo.holderAccount = data.holderAccount;
        orderInfo.code = data.contractCode;
        orderInfo.market = data.exchange;

        orderInfo.openClose = 2;
        // Hold direction 0 maps to direction 2 and any other value to 1; the second method writes
        // the same mapping the other way round.
        orderInfo.direction = (data.holdDirection != 0) ? 1 : 2;
        orderInfo.price = price;
        orderInfo.orderType = 1;
        // Volume is the whole available count. Text with a dot is parsed as a float and truncated,
        // so "3.0" gives 3 and "2.7" gives 2. Other text goes through Integer.parseInt, which
        // throws NumberFormatException on non-numeric input.
        if(data.availableCount.contains(".")){
            float count = Float.parseFloat(data.availableCount);
            orderInfo.volume = (int)count;
        }else {
            orderInfo.volume = Integer.parseInt(data.availableCount);
        }
        app.mTradeqqNet.sendRequest213(orderInfo);
    }

    /**
     * 按指定的开平方向下单
     * @param data
     * @param price
     * @param direction
     */
    public void placeCloseOrderWithCount(PositionInfo data, String price, int direction) {
        QlMobileApp app = QlMobileApp.getInstance();
        app.mTradeqqNet.setHandler(null);
        TradeOrderInfo orderInfo = new TradeOrderInfo();
        BasicInfoResponse.LoginConfig loginInfo = app.qqAccountInfo.loginConfig;
        orderInfo.accountId = loginInfo.accountId;
        orderInfo.password = loginInfo.password;
        orderInfo.holderAccount = data.holderAccount;
        orderInfo.code = data.contractCode;
        orderInfo.market = data.exchange;

        // Unlike placeCloseOrder, the open/close flag comes straight from the caller's direction
        // argument instead of the fixed 2.
        orderInfo.openClose = direction;
        orderInfo.direction = (data.holdDirection == 0) ? 2 : 1;
        orderInfo.price = price;
        orderInfo.orderType = 1;
        if(data.availableCount.contains(".")){
            float count = Float.parseFloat(data.availableCount);
            orderInfo.volume = (int)count;
        }else {
            orderInfo.volume = Integer.parseInt(data.availableCount);
        }
        app.mTradeqqNet.sendRequest213(orderInfo);
    }
}
