package app.trade.model;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.BasicInfoResponse;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.TradeOrderInfo;

public class CloseOrderSender {

    /**
     * Sends a close order (openClose 2) for the full available count.
     */
    public void placeCloseOrder(PositionInfo data, String price) {
        QlMobileApp app = QlMobileApp.getInstance();
        // Clears the trade handler before sending, so no handler receives the reply.
        app.mTradeqqNet.setHandler(null);
        TradeOrderInfo queryInfo = new TradeOrderInfo();
        BasicInfoResponse.LoginConfig loginInfo = app.qqAccountInfo.loginConfig;
        queryInfo.accountId = loginInfo.accountId;
        queryInfo.password = loginInfo.password;
        queryInfo.holderAccount = data.holderAccount;
        queryInfo.code = data.contractCode;
        queryInfo.market = data.exchange;

        queryInfo.openClose = 2;
        // A hold direction other than 0 gives direction 1; 0 gives direction 2.
        queryInfo.direction = (data.holdDirection != 0) ? 1 : 2;
        queryInfo.price = price;
        queryInfo.orderType = 1;
        // A decimal count is cut off, e.g. "3.0" becomes 3.
        if(data.availableCount.contains(".")){
            float position = Float.parseFloat(data.availableCount);
            queryInfo.volume = (int)position;
        }else {
            queryInfo.volume = Integer.parseInt(data.availableCount);
        }
        app.mTradeqqNet.sendRequest213(queryInfo);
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
        TradeOrderInfo queryInfo = new TradeOrderInfo();
        BasicInfoResponse.LoginConfig loginInfo = app.qqAccountInfo.loginConfig;
        queryInfo.accountId = loginInfo.accountId;
        queryInfo.password = loginInfo.password;
        queryInfo.holderAccount = data.holderAccount;
        queryInfo.code = data.contractCode;
        queryInfo.market = data.exchange;

        queryInfo.openClose = direction;
        queryInfo.direction = (data.holdDirection == 0) ? 2 : 1;
        queryInfo.price = price;
        queryInfo.orderType = 1;
        if(data.availableCount.contains(".")){
            float position = Float.parseFloat(data.availableCount);
            queryInfo.volume = (int)position;
        }else {
            queryInfo.volume = Integer.parseInt(data.availableCount);
        }
        app.mTradeqqNet.sendRequest213(queryInfo);
    }
}
