package app.dataset;

import com.sellalia.common.bean.StringPair;

/**
 * Hedge account queries on the stock trade connection.
 */
public class TradeRequest {

    /**
     * [5,2] 对冲资金
     */
    public static void sendQuery(TradeSocketClient tradeClient, StringPair account) {
        tradeClient.sendRequest(5, 2, AccountRequests.buildFundRequest(account));
    }

    /**
     * [5,1] 对冲持仓, type "1" = 持仓明细
     */
    public static void sendTypedQuery(TradeSocketClient tradeClient, StringPair account, String type) {
        tradeClient.sendRequest(5, 1, AccountRequests.buildFundQuery(account, type));
    }
}
