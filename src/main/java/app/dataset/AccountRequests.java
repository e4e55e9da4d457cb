/*
 * Static builders that each fill a fresh RecordTable with string fields keyed by integer tags.
 * Every builder puts an account under tag 148 and a second value under tag 2 (a token in most
 * builders), taken either from the app-wide login config held by QlMobileApp or from the caller's
 * bean, then adds its request-specific tags. Numeric bean fields are turned into text with
 * String.valueOf, and no method keeps state between calls.
 */
package app.dataset;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.BasicInfoResponse;
import com.sellalia.common.bean.SecurityDetail;
import com.sellalia.common.bean.StringPair;
import com.sellalia.common.bean.TradeOrderInfo;

/**
 * Factory for request table builders.
 */
public class AccountRequests {

    /**
     * Builds a request with the logged-in account and its session credential.
     */
    public static RecordTable buildAccountCredentials() {
        // The login config is read from the app singleton at call time, so the request carries
        // whichever account is logged in then; a null account info or config throws
        // NullPointerException.
        BasicInfoResponse.LoginConfig config = QlMobileApp.getInstance().qqAccountInfo.loginConfig;
        String account = config.account;
        String token = config.token;
        RecordTable request = new RecordTable();
        request.setString(148, account);
        request.setString(2, token);
        return request;
    }

    /**
     * Date range query; bank fields are added only when both are present.
     */
    public static RecordTable buildBankQuery(AccountQueryRequest queryRequest) {
        RecordTable request = new RecordTable();
        request.setString(148, queryRequest.account);
        request.setString(2, queryRequest.token);
        request.setString(1829, String.valueOf(queryRequest.startDate));
        request.setString(1830, String.valueOf(queryRequest.endDate));
        // Both checks are against null only, so empty strings still add tags 229 and 230, while
        // having just one of the two set adds neither.
        if (queryRequest.bankCode != null && queryRequest.bankPassword != null) {
            request.setString(229, queryRequest.bankCode);
            request.setString(230, queryRequest.bankPassword);
        }
        return request;
    }

    public static RecordTable buildAccountStatus(SecurityDetail securityDetail) {
        RecordTable request = new RecordTable();
        request.setString(148, securityDetail.account);
        // Tag 2 here holds the security code rather than a session token as in the other builders.
        request.setString(2, securityDetail.code);
        request.setString(1853, securityDetail.securityType);
        return request;
    }

    /**
     * Builds a request from trade order info with the logged-in account.
     */
    public static RecordTable buildAccountDetail(TradeOrderInfo tradeOrderInfo) {
        RecordTable request = new RecordTable();
        BasicInfoResponse.LoginConfig config = QlMobileApp.getInstance().qqAccountInfo.loginConfig;
        String account = config.account;
        String token = config.token;
        request.setString(148, account);
        request.setString(2, token);
        request.setString(190, tradeOrderInfo.stockAccount);
        // Numeric order fields become their decimal text, while stockAccount, optionCode, price
        // and orderId are strings stored unchanged.
        request.setString(22, String.valueOf(tradeOrderInfo.market));
        request.setString(736, tradeOrderInfo.optionCode);
        request.setString(219, String.valueOf(tradeOrderInfo.bsFlag));
        request.setString(360, String.valueOf(tradeOrderInfo.quantity));
        request.setString(185, tradeOrderInfo.price);
        request.setString(1750, String.valueOf(tradeOrderInfo.openCloseFlag));
        request.setString(1704, tradeOrderInfo.orderId);
        request.setString(358, String.valueOf(tradeOrderInfo.priceType));
        return request;
    }

    public static RecordTable buildFundQuery(StringPair data, String currency) {
        RecordTable request = new RecordTable();
        // The pair's first and second values go under the account and token tags used by the other
        // builders, and currency goes under tag 200.
        request.setString(148, data.first);
        request.setString(2, data.second);
        request.setString(200, currency);
        return request;
    }

    public static RecordTable buildFundRequest(StringPair data) {
        RecordTable request = new RecordTable();
        // Same pair mapping as buildFundQuery, with no currency tag.
        request.setString(148, data.first);
        request.setString(2, data.second);
        return request;
    }
}
