/*
 * Interface of a trade connection that frames and sends a RecordTable or RecordSet request under a
 * [main,child] number, plus two static helpers that send risk-warning requests through a
 * TradeClient.
 */
package app.dataset;

import com.sellalia.common.bean.SecurityDetail;
import com.sellalia.common.bean.TradeOrderInfo;

/**
 * A trade connection that frames and sends RecordTable / RecordSet requests.
 */
public interface TradeSender {
    int sendRequest(int mainType, int childType, RecordTable table);

    int sendRequest(int mainType, int childType, RecordSet recordSet);

    /**
     * 签署风险警示后继续委托 [16,3]
     */
    static void sendOrder(TradeClient client, TradeOrderInfo orderInfo) {
        // The order is sent again through the client's trade request path under [16,3].
        client.sendTradeRequest(16, 3, orderInfo);
    }

    /**
     * 签署风险警示 [1,4]
     */
    static void sendSign(TradeClient client, SecurityDetail detail) {
        client.sendQuery4(detail);
    }
}
