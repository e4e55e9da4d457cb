package app.dataset;

import com.sellalia.common.bean.AccountQueryRequest;

/**
 * Sends a configured query: the function number "main,child" comes from the query menu of
 * trade_server.ini.
 */
public class QueryRequestSender {

    public static void send(TradeClient tradeClient, AccountQueryRequest request, int mainType, int childType) {
        tradeClient.sendRecordRequest(mainType, childType, request);
    }
}
