package app.dataset;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.BasicInfoResponse;
import com.sellalia.common.bean.CountInfo;

/**
 * Queries of the day's cancellable orders; the function number comes from trade_server.ini
 * (opt_期权撤单信息 func1).
 */
public class OrderQuery {

    /**
     * 新版委托查询 (e.g. [16,11]): account and session token of the login.
     */
    public static void queryEntrusts(TradeClient tradeClient, int mainType, int childType) {
        tradeClient.sendRequest(mainType, childType, AccountRequests.buildAccountCredentials());
    }

    /**
     * 期权可撤委托查询 (e.g. [146,222]): fund account and credential of the login.
     */
    public static void queryOptionEntrusts(TradeClient tradeClient, int mainType, int childType) {
        BasicInfoResponse.LoginConfig config = QlMobileApp.getInstance().qqAccountInfo.loginConfig;
        CountInfo info = new CountInfo();
        info.fundAccount = config.fundAccount;
        info.credential = config.credential;
        tradeClient.sendRequest(mainType, childType, PacketBuilder2.build(info));
    }
}
