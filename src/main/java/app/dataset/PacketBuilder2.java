/*
 * Builds the request packets a trading client sends: each static method copies values from a
 * request bean, or from plain arguments, into a new RecordSet or RecordTable under fixed numeric
 * field ids and returns it, and sending is left to the caller. RecordSet builders usually put
 * session and cookie in fields 1 and 2, while RecordTable builders usually put the account or
 * session in 148 and the password, token or cookie in 2. The same field id can carry different
 * values in different requests, so ids must be checked per request. Only the option-account
 * builders share state: they read session and cookie from the QlMobileApp singleton, which must
 * hold a login config first.
 */
package app.dataset;

import android.os.Build;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.AssetInfo;
import com.sellalia.common.bean.BankInfo;
import com.sellalia.common.bean.CancelOrderRequest;
import com.sellalia.common.bean.ConditionInfo;
import com.sellalia.common.bean.CountInfo;
import com.sellalia.common.bean.EmptyInfo;
import com.sellalia.common.bean.ExtendedPair;
import com.sellalia.common.bean.FundAccountInfo;
import com.sellalia.common.bean.LoginRequest;
import com.sellalia.common.bean.Margins;
import com.sellalia.common.bean.ModifyOrderInfo;
import com.sellalia.common.bean.OrderInfo2;
import com.sellalia.common.bean.OrderRequest;
import com.sellalia.common.bean.QueryInfo;
import com.sellalia.common.bean.QueryParams;
import com.sellalia.common.bean.RelatedInfo;
import com.sellalia.common.bean.ReportParams;
import com.sellalia.common.bean.SecurityDetail;
import com.sellalia.common.bean.StockAccountInfo;
import com.sellalia.common.bean.StringPair;
import com.sellalia.common.bean.SubAccountInfo;
import com.sellalia.common.bean.TradeOrderInfo;
import com.sellalia.common.bean.TradeParams;
import com.sellalia.common.bean.TradeQueryInfo;
import com.sellalia.common.bean.TradeRequestInfo;
import com.sellalia.common.bean.WithdrawInfo;
import com.sellalia.news.NewsRequest;
import com.sellalia.utils.LogUtil;

/**
 * Holds no fields besides the log tag. Each builder returns a fresh packet, so calls never affect
 * one another except through the app singleton that a few of them read.
 */
public class PacketBuilder2 {
    /**
     * Short tag used by every log call here except the bank transfer log, which passes its own tag
     * text.
     */
    private static final String TAG = "q";

    /**
     * 登陆
     */
    public static RecordSet buildLoginRequest(TradeParams param) {
        // Field 20 takes the name while the log labels it as the version. Fields 59 and 60 hold OS
        // type and product, the same ids the device report packet uses for platform and product.
        RecordSet rs = new RecordSet();
        rs.setString(20, param.name);
        rs.setString(59, param.osType);//操作系统
        rs.setString(60,param.product);

        // The numeric broker code is sent as decimal text, so a code of 7 goes out as "7".
        rs.setString(51, String.valueOf(param.brokerCode));
        rs.setString(68, param.yybdm);//营业部代码
        rs.setString(71,param.passport);
        rs.setString(72,param.pmdType);
        rs.setString(73,param.pmdVersion);
        rs.setString(80,param.ext);
        LogUtil.logVerboseWithTag(TAG, "version: " + param.name);
        LogUtil.logVerboseWithTag(TAG, "osType: " + param.osType);
        LogUtil.logVerboseWithTag(TAG, "product: " + param.product);
        LogUtil.logVerboseWithTag(TAG, "loginInfo.qsdm: " + param.brokerCode);
        LogUtil.logVerboseWithTag(TAG, "loginInfo.yybdm: " + param.yybdm);
        LogUtil.logVerboseWithTag(TAG, "loginInfo.phone: " + param.phone);
        // No password field is read here; the log line prints a fixed mask only.
        LogUtil.logVerboseWithTag(TAG, "loginInfo.password: ******");
        LogUtil.logVerboseWithTag(TAG, "loginInfo.deviceToken: " + param.deviceToken);
        LogUtil.logVerboseWithTag(TAG, "passport: " + param.passport);
        LogUtil.logVerboseWithTag(TAG, "pmd_type: " + param.pmdType);
        LogUtil.logVerboseWithTag(TAG, "pmd_version: " + param.pmdVersion);
        LogUtil.logVerboseWithTag(TAG, "ext: " + param.ext);
        return rs;
    }

    /**
     * 获取随机码  登陆
     */
    public static RecordSet buildSessionCodeRequest(int nCodeNo) {
        // The packet carries nothing but the int in field 23, so it can be built before any
        // session or cookie exists.
        RecordSet sndPacket = new RecordSet();
        sndPacket.setInt(23, nCodeNo);
        return sndPacket;
    }

    /**
     * 账号登陆后查询帐号 id_session id_cookie
     */
    public static RecordSet buildAccountQueryRequest(AccountQueryRequest base){
        // Only the session and cookie pair, in the 1 and 2 slots most RecordSet builders here
        // start with.
        RecordSet rs = new RecordSet();
        rs.setString(1, base.session);
        rs.setString(2, base.cookie);
        return rs;
    }

    /**
     *  实时行情查询
     */
    public static RecordSet buildOrderQuery(TradeOrderInfo baseInfo){
        // Numeric flags and the quantity go through String.valueOf, so a market of 1 becomes "1",
        // while price and contract codes are passed as text unchanged. Field 22 holds the
        // open/close flag here but a serial or contract number in the cancel and modify packets.
        RecordSet pkt104 = new RecordSet();
        pkt104.setString(1,baseInfo.session);
        pkt104.setString(2,baseInfo.cookie);
        pkt104.setString(5, baseInfo.stockAccount);//交易账户
        pkt104.setString(20,baseInfo.optionCode);//期权合约代码
        pkt104.setString(7, String.valueOf(baseInfo.market));
        pkt104.setString(21,String.valueOf(baseInfo.bsFlag)); //买卖方向
        pkt104.setString(22,String.valueOf(baseInfo.openCloseFlag)); //备兑开仓
        pkt104.setString(23,String.valueOf(baseInfo.coveredFlag)); //是否备兑开仓
        pkt104.setString(24,baseInfo.coveredContractCode); //备兑合约代码
        pkt104.setString(25,baseInfo.price); //委托价格
        pkt104.setString(28,String.valueOf(baseInfo.quantity));//委托数量
        pkt104.setString(31, String.valueOf(baseInfo.securityType));
        pkt104.setString(26,String.valueOf(baseInfo.priceType)); //报价类型
        pkt104.setString(30,String.valueOf(baseInfo.fokFlag));

        return pkt104;
    }

    /**
     *  二次认证资产查询
     */
    public static RecordSet buildAssetRequest(AssetInfo baseInfo){
        // Field 5 takes the stockholder, the same slot other RecordSet builders use for the
        // trading account.
        RecordSet pkt109 = new RecordSet();
        pkt109.setString(1,baseInfo.session);
        pkt109.setString(2,baseInfo.cookie);
        pkt109.setString(7,baseInfo.deviceNo);
        pkt109.setString(20,baseInfo.accountType);
        pkt109.setString(21,baseInfo.exteriorNo);
        pkt109.setString(22,baseInfo.otherAccountNo);
        pkt109.setString(23,baseInfo.otherAccountType);
        pkt109.setString(5,baseInfo.stockholder);

        return pkt109;
    }

    /**
     * 期权二次认证资产查询
     */
    public static RecordTable buildAssetTagRequest(AssetInfo baseInfo){
        // In this table form field 22 holds the device number, although other table builders in
        // this class put the market there.
        RecordTable pkt1372 = new RecordTable();
        pkt1372.setString(148,baseInfo.session);
        pkt1372.setString(2,baseInfo.cookie);
        pkt1372.setString(22,baseInfo.deviceNo);
        pkt1372.setString(193,baseInfo.accountType);
        pkt1372.setString(237,baseInfo.exteriorNo);

        return pkt1372;
    }

    /**
     * 二次验证实时行情查询
     */
    public static RecordSet buildQuoteRequest(OrderRequest baseInfo){
        // Same layout as the order query packet except that no quantity is written to field 28.
        RecordSet pkt111 = new RecordSet();
        pkt111.setString(1,baseInfo.session);
        pkt111.setString(2,baseInfo.cookie);
        pkt111.setString(5,baseInfo.stockAccount);
        pkt111.setString(20,baseInfo.optionCode);
        pkt111.setString(7,String.valueOf(baseInfo.market));
        pkt111.setString(21,String.valueOf(baseInfo.bsFlag));
        pkt111.setString(22,String.valueOf(baseInfo.openCloseFlag));
        pkt111.setString(23,String.valueOf(baseInfo.coveredFlag));
        pkt111.setString(24,baseInfo.coveredContractCode);
        pkt111.setString(25,baseInfo.price);
        pkt111.setString(31,String.valueOf(baseInfo.securityType));
        pkt111.setString(26, String.valueOf(baseInfo.priceType));
        pkt111.setString(30,String.valueOf(baseInfo.fokFlag));
        return pkt111;
    }

    /**
     * 撤单
     */
    public static RecordSet buildOrderCancelRequest(TradeOrderInfo baseInfo, int codeNo, String sno){
        // The code number is the only int here, written to field 6; everything else is text. Field
        // 22 gets the serial number, and the price goes to 20 and the option code to 8 rather than
        // 25 and 20 as in the quote packets.
        RecordSet pkt112 = new RecordSet();
        pkt112.setString(5,baseInfo.stockAccount);
        pkt112.setString(7,String.valueOf(baseInfo.market));
        pkt112.setInt(6, codeNo);
        pkt112.setString(22, sno);
        pkt112.setString(1,baseInfo.session);
        pkt112.setString(2,baseInfo.cookie);
        pkt112.setString(8,baseInfo.optionCode);
        pkt112.setString(20,baseInfo.price);
        pkt112.setString(21,String.valueOf(baseInfo.bsFlag));
        pkt112.setString(33,String.valueOf(baseInfo.securityType));
       return pkt112;
    }

    /**
     * 转账银证转账信息
     */
    public static RecordSet buildBankTransferRequest(BankInfo baseInfo){
        // Only session and cookie come from the bean; fields 35, 58 and 69 are always sent as
        // empty strings.
        RecordSet pkt117 = new RecordSet();
        pkt117.setString(1, baseInfo.session);
        pkt117.setString(2, baseInfo.cookie);
        pkt117.setString(35, "");
        pkt117.setString(58, "");
        pkt117.setString(69, "");
        return pkt117;
    }

    /**
     * 设备信息上送
     */
    public static RecordSet buildDeviceInfoRequest(ReportParams baseInfo){
        // Field 21 is built from the device model and OS release joined by a colon, in the form
        // MODEL:RELEASE.
        RecordSet pkt101 = new RecordSet();
        pkt101.setString(59, baseInfo.platform);
        pkt101.setString(60,baseInfo.product);
        pkt101.setString(20,baseInfo.version);//版本
        pkt101.setString(21, android.os.Build.MODEL + ":" + android.os.Build.VERSION.RELEASE);//手机型号  系统版本
        pkt101.setString(47,baseInfo.deviceId);
        pkt101.setString(33,baseInfo.phone);
        pkt101.setString(51,String.valueOf(baseInfo.brokerCode));
        pkt101.setString(68, baseInfo.yybdm);
        // The password is written into the packet, but the log below prints only a fixed mask for
        // it.
        pkt101.setString(23, baseInfo.password);
        pkt101.setString(67, baseInfo.deviceToken);

        LogUtil.logVerboseWithTag(TAG, "product: " + baseInfo.product + ", platform: " + baseInfo.platform);
        LogUtil.logVerboseWithTag(TAG, "loginInfo.deviceid: " + baseInfo.deviceId);
        LogUtil.logVerboseWithTag(TAG, "loginInfo.qsdm: " + baseInfo.brokerCode);
        LogUtil.logVerboseWithTag(TAG, "loginInfo.yybdm: " + baseInfo.yybdm);
        LogUtil.logVerboseWithTag(TAG, "loginInfo.version: " + baseInfo.version);
        LogUtil.logVerboseWithTag(TAG, "loginInfo.phone: " + baseInfo.phone);
        LogUtil.logVerboseWithTag(TAG, "loginInfo.password: ******");
        LogUtil.logVerboseWithTag(TAG, "loginInfo.deviceToken: " + baseInfo.deviceToken);
        return pkt101;
    }

    /**
     * 根据合约的持仓资金账号查询查询持仓详细信息
     */
    public static RecordSet buildFundRecord(FundAccountInfo info){
        // Page index and size are passed as text. The contract range in 31 and 32 is sent only
        // when both bounds are non-null; with just one set, neither field is written.
        RecordSet rs = new RecordSet();

        rs.setString(1, info.session);
        rs.setString(2, info.cookie);
        rs.setString(11,info.pageIndex);
        rs.setString(12,info.pageSize);
        if(info.contractNoBegin != null && info.contractNoEnd != null){
            rs.setString(31,info.contractNoBegin);
            rs.setString(32,info.contractNoEnd);
        }
        return rs;
    }

    /**
     * 查询银行状态
     */
    public static RecordSet buildBankStatusRequest(BankInfo baseInfo){
        // Money type in field 20 is the only value besides session and cookie.
        RecordSet pkt196 = new RecordSet();
        pkt196.setString(1, baseInfo.session);
        pkt196.setString(2, baseInfo.cookie);
        pkt196.setString(20, baseInfo.moneyType);
        return pkt196;
    }

    /**
     *  二次验证出入金查询
     */
    public static RecordTable buildCapitalRequest(SecurityDetail security){
        // The business number is the only field besides session (148) and cookie (2).
        RecordTable pkt1047 = new RecordTable();
        pkt1047.setString(148,security.session);
        pkt1047.setString(2,security.cookie);
        pkt1047.setString(553,security.businessNo);
        return pkt1047;
    }

    /**
     * 银行信息查询
     */
    public static RecordSet buildBankRecord(BankInfo baseInfo){
        // Same layout as the bank transfer packet built by buildBankRequest, minus its account and
        // fund password fields; the random code goes in as an int in field 6.
        RecordSet pkt160 = new RecordSet();
        pkt160.setString(1, baseInfo.session);
        pkt160.setString(2, baseInfo.cookie);
        pkt160.setString(20, baseInfo.moneyType);
        pkt160.setString(13, baseInfo.bankPassword);
        pkt160.setString(22, baseInfo.amount);
        pkt160.setString(14, baseInfo.bankId);
        pkt160.setInt(6, baseInfo.randomCode);
        return pkt160;
    }

    /**
     * 查询期权账户当日委托最新的股票委托的可撤单、可改单的订单信息
     */
    public static RecordTable buildQqAccountRequest(TradeOrderInfo baseInfo){
        // Session and cookie come from the app singleton's option login config, not from baseInfo,
        // so that config must be filled before this is called or the chained reads fail.
        RecordTable pkt400 = new RecordTable();
        String session = QlMobileApp.getInstance().qqAccountInfo.loginConfig.session;
        String cookie = QlMobileApp.getInstance().qqAccountInfo.loginConfig.cookie;
        pkt400.setString(148, session);
        pkt400.setString(2, cookie);
        pkt400.setString(190,baseInfo.stockAccount); //交易帐号
        pkt400.setString(22,String.valueOf(baseInfo.market));//市场
        pkt400.setString(736,baseInfo.optionCode);//合约代码
        pkt400.setString(219,String.valueOf(baseInfo.bsFlag));//买卖方向
        pkt400.setString(360,String.valueOf(baseInfo.quantity));//委托数量
        pkt400.setString(185,baseInfo.price); //委托价格
        pkt400.setString(1750,String.valueOf(baseInfo.openCloseFlag)); //备兑开仓
        pkt400.setString(1704,baseInfo.coveredContractCode); //备兑合约代码
        pkt400.setString(358,String.valueOf(baseInfo.priceType)); //报价类型
        // Field 723 is sent as the literal text "0x1003", a string rather than a parsed number.
        pkt400.setString(723,"0x1003");

        // Field 1140 is always the int 5, independent of the bean.
        pkt400.setInt(1140,5);
        return pkt400;
    }

    /**
     * 资金委托行情报价查询
     */
    public static RecordSet buildOrderInfoRequest(TradeOrderInfo baseInfo){
        // Money type goes to field 10 and the security account to 21, next to the usual account
        // (5) and market (7).
        RecordSet pkt103 = new RecordSet();
        pkt103.setString(1,baseInfo.session);
        pkt103.setString(2,baseInfo.cookie);
        pkt103.setString(5,baseInfo.stockAccount);
        pkt103.setString(7,String.valueOf(baseInfo.market));
        pkt103.setString(10,baseInfo.moneyType);
        pkt103.setString(21,baseInfo.securityAccount);
        return pkt103;
    }

    /**
     * 账户信息查询
     */
    public static RecordSet buildAccountInfoRequest(AccountQueryRequest request){
        // Block id in field 6 is the only value besides session and cookie.
        RecordSet pkt113 = new RecordSet();
        pkt113.setString(1, request.session);
        pkt113.setString(2, request.cookie);
        pkt113.setString(6, request.blockId);
        return pkt113;
    }

    /**
     * 根据随机码查询在线  查询用户信息
     */
    public static RecordSet buildStringCodeRequest(String str, int code){
        // The int code goes in field 23, the same slot the session code request uses, with the
        // text argument in 20.
        RecordSet pkt107 = new RecordSet();
        pkt107.setString(20, str);
        pkt107.setInt(23, code);
        return pkt107;
    }

    /**
     * 期权二次认证账户查询
     */
    public static RecordTable buildAccountSecureRequest(AccountQueryRequest request){
        // Fields 11 and 12 are always set to the int 0.
        RecordTable pkt103 = new RecordTable();
        pkt103.setString(148, request.session);
        pkt103.setString(2, request.cookie);
        pkt103.setInt(11, 0);
        pkt103.setInt(12, 0);
        // Dates are sent only when both are non-null, and then functionName must be non-null too
        // because equals is called on it. For the option trade history function they go to 229 and
        // 230, otherwise to 35 and 36.
        if(request.beginDate != null && request.endDate != null){
            if(request.functionName.equals("opt_期权历史成交")){
                pkt103.setString(229,request.beginDate);
                pkt103.setString(230,request.endDate);
            }else{
                pkt103.setString(35,request.beginDate);
                pkt103.setString(36,request.endDate);
            }
        }
        return pkt103;
    }

    /**
     * 对账单查询
     */
    public static RecordSet buildStatementRequest(ConditionInfo condition){
        // The query type is numeric and sent as decimal text; the period count and dates are text
        // already.
        RecordSet pkt122 = new RecordSet();
        pkt122.setString(1,condition.session);
        pkt122.setString(2,condition.cookie);
        pkt122.setString(22,String.valueOf(condition.queryType)); //查询方式(1 月查询 2 期查询)
        pkt122.setString(27,condition.periodCount);//期数
        pkt122.setString(5,condition.beginDate);//开始日期
        pkt122.setString(7,condition.endDate);//结束日期
        return pkt122;
    }

    /**
     * 二次认证出入金查询
     */
    public static RecordTable buildCapitalSecureRequest(SecurityDetail security){
        // Field 574 is always the text "1".
        RecordTable pkt1047 = new RecordTable();
        pkt1047.setString(148,security.session);
        pkt1047.setString(2,security.cookie);
        pkt1047.setString(553,security.businessNo);
        pkt1047.setString(563,security.accountType); //账户类型
        pkt1047.setString(574,"1");
        return pkt1047;
    }

    /**
     * 查询股票交易账户
     */
    public static RecordSet buildTradeRequest(SubAccountInfo subInfo){
        // Account type and search type pass straight through as text.
        RecordSet pkt104 = new RecordSet();   //交易账户
        pkt104.setString(1,subInfo.session);
        pkt104.setString(2,subInfo.cookie);
        pkt104.setString(35,subInfo.accountType);  //A：A股交易账户 B：B股交易账户
        pkt104.setString(36,subInfo.searchType); //0:全部 1：A股 2：B股
        return pkt104;
    }

    /**
     * 资金信息查询
     */
    public static RecordSet buildFundRequest(TradeQueryInfo tradeInfo){
        // Business type in field 22 is the only value besides session and cookie.
        RecordSet pkt202 = new RecordSet();
        pkt202.setString(1,tradeInfo.session);
        pkt202.setString(2,tradeInfo.cookie);
        pkt202.setString(22,tradeInfo.businessType); //闪电存取
        return pkt202;
    }

    /**
     * 二次认证实时行情查询
     */
    public static RecordTable buildQuoteSecureRequest(OrderRequest baseInfo){
        // Price goes through String.valueOf here, while account type travels in 2093.
        RecordTable pkt1038 = new RecordTable();
        pkt1038.setString(148, baseInfo.session);
        pkt1038.setString(2, baseInfo.cookie);
        pkt1038.setString(190, baseInfo.stockAccount); //证券帐号
        pkt1038.setString(736, baseInfo.optionCode);//产品合约代码
        pkt1038.setString(22, String.valueOf(baseInfo.market));
        pkt1038.setString(219, String.valueOf(baseInfo.bsFlag));
        pkt1038.setString(1704,baseInfo.coveredContractCode);
        pkt1038.setString(1750, String.valueOf(baseInfo.openCloseFlag));
        pkt1038.setString(1751, String.valueOf(baseInfo.coveredFlag));
        pkt1038.setString(185, String.valueOf(baseInfo.price));
        pkt1038.setString(2093,baseInfo.accountType);
        return pkt1038;
    }

    /**
     * 二次认证资产查询
     */
    public static RecordTable buildAssetSecureRequest(AssetInfo baseInfo){
        // Only initDate is written with setInt. In this packet 219 carries the covered contract
        // number and 185 the total, fields that hold buy/sell flag and price in the order tables.
        RecordTable pkt1033 = new RecordTable();
        pkt1033.setString(148,baseInfo.session);
        pkt1033.setString(2,baseInfo.cookie);
        pkt1033.setString(22,baseInfo.market);
        pkt1033.setString(190,baseInfo.accountNo);
        pkt1033.setString(193,baseInfo.tradeAccount);
        pkt1033.setString(1833,baseInfo.occurDate);
        pkt1033.setString(736,baseInfo.productId);
        pkt1033.setString(183,baseInfo.openCloseFlag);
        pkt1033.setString(219,baseInfo.coveredContractNo);
        pkt1033.setString(185,baseInfo.totalNum);
        pkt1033.setInt(241, baseInfo.initDate);
        return pkt1033;
    }

    /**
     * 历史委托成交查询
     */
    public static RecordSet buildHistoryRequest(CountInfo baseInfo){
        // The count is numeric and sent as text in field 25.
        RecordSet pkt134 = new RecordSet();
        pkt134.setString(1,baseInfo.session);
        pkt134.setString(2,baseInfo.cookie);
        pkt134.setString(25,String.valueOf(baseInfo.count));
        return pkt134;
    }

    /**
     * 二次认证委托查询
     */
    public static RecordSet buildDetailRequest(StockAccountInfo baseInfo){
        // Market and covered flag are numeric and converted with String.valueOf, while bsFlag,
        // openCloseFlag, quantity and fokFlag are already text here.
        RecordSet pkt105 = new RecordSet();
        pkt105.setString(1,baseInfo.session);
        pkt105.setString(2,baseInfo.cookie);
        pkt105.setString(5,baseInfo.stockholder);//股东账号
        pkt105.setString(20,baseInfo.optionCode);//合约代码
        pkt105.setString(21,baseInfo.code);//委托编号
        pkt105.setString(7,String.valueOf(baseInfo.market));                 //置空 表示所有
        pkt105.setString(22,baseInfo.bsFlag); //置空 表示所有
        pkt105.setString(23,baseInfo.openCloseFlag);
        pkt105.setString(24,String.valueOf(baseInfo.coveredFlag));
        pkt105.setString(25,baseInfo.coveredContractCode);
        pkt105.setString(28,baseInfo.quantity);
        pkt105.setString(30,baseInfo.fokFlag);
        // The dates are sent as Unicode strings and only when they are non-empty. Per the comment
        // on field 38, a begin date should be paired with an end date.
        if (!TextUtils.isEmpty(baseInfo.beginTime)) {
            pkt105.setUnicodeString(32, baseInfo.beginTime);//委托日期
        }

        if (!TextUtils.isEmpty(baseInfo.endTime)) {
            pkt105.setUnicodeString(38,baseInfo.endTime);//委托日期  选开始日期就同时选结束日期
        }
        return pkt105;
    }

    /**
     * 二次认证委托查询
     */
    public static RecordSet buildSimpleDetailRequest(ModifyOrderInfo baseInfo){
        // Reduced form of the detail query: session, cookie, stockholder, option code and market
        // only.
        RecordSet pkt105 = new RecordSet();
        pkt105.setString(1,baseInfo.session);
        pkt105.setString(2,baseInfo.cookie);
        pkt105.setString(5,baseInfo.stockholder);//股东代码
        pkt105.setString(20,baseInfo.optionCode);//合约代码
        pkt105.setString(7,String.valueOf(baseInfo.market));                 //置空 表示所有
        return pkt105;
    }

    /**
     *  闪电存取金额查询 可存取最大额度 // 可转入额度
     */
    public static RecordSet buildMarketRequest(WithdrawInfo baseInfo){
        // Business type, fund balance and available fund all travel as text in 20 to 22.
        RecordSet pkt142 = new RecordSet();
        pkt142.setString(1,baseInfo.session);
        pkt142.setString(2,baseInfo.cookie);
        pkt142.setString(20,baseInfo.businessType); //闪电存取
        pkt142.setString(21,baseInfo.fundBalance);//客户资金
        pkt142.setString(22,baseInfo.availableFund); //客户可用资金
        return pkt142;
    }

    /**
     * 股票交易登录
     */
    public static RecordSet buildLoginRecord(LoginRequest request) {
        // Phone and version are logged before the packet is built.
        LogUtil.logVerboseWithTag(TAG,"phone:"+request.phone+"version:"+request.version);
        RecordSet pkt = new RecordSet ();
        LogUtil.logInfoWithTag(TAG,"营业部代码"+request.branchCode);
        // Any exception from setting the branch code is printed and swallowed, so the rest of the
        // packet is still filled.
        try {
            pkt.setString ( 4, request.branchCode );
        } catch (Exception e) {
            e.printStackTrace();
        }
        pkt.setString (1, request.account );
        pkt.setString (20, request.password );
        pkt.setString ( 24, request.qsdm );
        pkt.setString (7, request.channelName );
        pkt.setString (22, request.localeType );
        // The OS version comes from the app's config info rather than from the request.
        pkt.setString ( 41, QlMobileApp.getInstance().mConfigInfo.getOsVersion() );//手机系统
        pkt.setString ( 33, request.phone );
        TradeSocketClient.packInts(1,1);
        // decode copies bytes up to the first zero, so {1, 1, 5, 0} yields the three bytes 1, 1, 5
        // for field 45.
        pkt.setBytes (45, ByteUtils.decode(new byte[]{1, 1, 5, 0}, 0));
        pkt.setString (46, request.version );
        // Field 47 holds the device model and OS release joined by a colon, as in the device
        // report packet.
        pkt.setString ( 47, android.os.Build.MODEL + ":" + android.os.Build.VERSION.RELEASE);//手机型号  系统版本
        pkt.setString (2, request.cookie );
        // Location, device number, signature and product are each replaced by "" when null or
        // empty; position, job id and commodity id below are passed as they are.
        pkt.setString (43, TextUtils.isEmpty(request.location) ? "" : request.location );//经纬度
        pkt.setString (44, TextUtils.isEmpty(request.deviceNo) ? "" : request.deviceNo);//设备号
        pkt.setString ( 48, TextUtils.isEmpty(request.signature) ? "" : request.signature );
        pkt.setString (127, TextUtils.isEmpty(request.product) ? "" : request.product);
        pkt.setString ( 49, request.position );
        pkt.setString ( 54, request.jobId );
        pkt.setString ( 55, request.commodityId );
        return pkt;
    }

    /**
     * 银证转账查询、查询银行是否通、查询银行余额
     */
    public static RecordSet buildTransferRequest(String bankPwd,int bankId,String session,String code){
        // Argument order matters: the bank password lands in field 1, where other builders put the
        // session, and the session in field 20; bankId is written as an int.
        RecordSet pkt106 = new RecordSet();
        pkt106.setString(1,bankPwd);
        pkt106.setInt(7,bankId);
        pkt106.setString(20,session);
        pkt106.setString(5,code);
        return pkt106;
    }

    /**
     * 查询可交收数据
     */
    public static RecordSet buildDeliveryRequest(QueryParams baseInfo){
        // Market is converted to text; the other values pass through unchanged.
        RecordSet pkt253 = new RecordSet();
        pkt253.setString(1,baseInfo.session);
        pkt253.setString(2,baseInfo.cookie);
        pkt253.setString(5,baseInfo.stockholder); //置空表示所有
        pkt253.setString(20,baseInfo.optionCode); //置空表示所有
        pkt253.setString(7,String.valueOf(baseInfo.market));
        pkt253.setString(21,baseInfo.bsFlag);
        return pkt253;
    }

    /**
     * 创建连接
     */
    public static RecordSet build(EmptyInfo baseInfo){
        // Session and cookie only, with no other fields.
        RecordSet pkt101 = new RecordSet();
        pkt101.setString(1, baseInfo.session);
        pkt101.setString(2, baseInfo.cookie);
        return pkt101;
    }

    /**
     * 上报私钥&查询二次认证方式,注销
     */
    public static RecordSet buildPingRequest(RelatedInfo baseInfo){
        // Reads the user session and cookie fields of the bean into the usual 1 and 2 slots.
        RecordSet pkt102 = new RecordSet();
        pkt102.setString(1, baseInfo.userSession);
        pkt102.setString(2, baseInfo.userCookie);
        return pkt102;
    }

    /**
     * 查询资金流水
     */
    public static RecordSet buildLedgerRequest(QueryInfo baseInfo){
        // Serial index in field 23 sits next to the same stockholder, code, market and flag fields
        // as the delivery query.
        RecordSet pkt137 = new RecordSet();
        pkt137.setString(1,baseInfo.session);
        pkt137.setString(2,baseInfo.cookie);
        pkt137.setString(5,baseInfo.stockholder);
        pkt137.setString(20,baseInfo.optionCode);
        pkt137.setString(7,String.valueOf(baseInfo.market));
        pkt137.setString(21,baseInfo.bsFlag);
        pkt137.setString(23,baseInfo.serialIndex);
        return pkt137;
    }

    /**
     * 手机号登陆 // 随机码账号登陆
     */
    public static RecordSet buildPairRecord(StringPair sessionPair, int codeNo){
        // The code number goes in field 6 as an int, beside session and cookie from the pair.
        RecordSet sndPacket = new RecordSet();
        sndPacket.setString(1, sessionPair.session);
        sndPacket.setString(2, sessionPair.cookie);
        sndPacket.setInt(6, codeNo);
        return sndPacket;
    }

    /**
     * 委托修改
     */
    public static RecordSet buildOrderModifyRequest(TradeOrderInfo baseInfo, int codeNo, String contractNo){
        // Unlike the cancel packet, the quantity goes in 23 as text and the code number moves to
        // field 24; the contract number still takes field 22.
        RecordSet pkt112 = new RecordSet();
        pkt112.setString(5,baseInfo.stockAccount);
        pkt112.setString(7,String.valueOf(baseInfo.market));
        pkt112.setString(22,contractNo);//合同号
        pkt112.setString(1,baseInfo.session);
        pkt112.setString(2,baseInfo.cookie);
        pkt112.setString(8,baseInfo.optionCode);
        pkt112.setString(20,baseInfo.price);
        pkt112.setString(23,String.valueOf(baseInfo.quantity));
        pkt112.setString(21,String.valueOf(baseInfo.bsFlag));
        pkt112.setInt(24,codeNo);
        return pkt112;
    }

    /**
     * 根据合约代码和资金号查询查询持仓详细信息
     */
    public static RecordSet buildPositionDetailRequest(FundAccountInfo fundAccount){
        // Both contract bounds are written even when null, unlike buildFundRecord, which writes
        // them only when both are set.
        RecordSet pkt215 = new RecordSet();
        pkt215.setString(1,fundAccount.session);
        pkt215.setString(2,fundAccount.cookie);
        pkt215.setString(31,fundAccount.contractNoBegin);
        pkt215.setString(32,fundAccount.contractNoEnd);
        return pkt215;
    }

    /**
     * 股票持仓
     */
    public static RecordSet buildExtendedRecord(ExtendedPair extendedPair){
        // Security code and market are logged at warn level before the packet is built.
        LogUtil.logWarnWithTag(TAG,"股票持仓[146,10]--->证券代码:"+extendedPair.secuCode+"市场:"+extendedPair.market);
        RecordSet pkt146 = new RecordSet();
        pkt146.setString(1,extendedPair.session);
        pkt146.setString(2,extendedPair.cookie);
        pkt146.setString(8,extendedPair.secuCode);
        pkt146.setString(7,extendedPair.market);
        pkt146.setString(11,extendedPair.pageIndex);
        // Page size is converted with String.valueOf, while page index is passed as text
        // unchanged.
        pkt146.setString(12,String.valueOf(extendedPair.pageSize));
        return pkt146;
    }
    /**
     * 证券银行互转
     */
    public static RecordSet buildBankRequest(BankInfo baseInfo){
        // Carries the same fields as the bank info packet plus the account number (33) and fund
        // password (34).
        RecordSet pkt203 = new RecordSet();
        pkt203.setString(1,baseInfo.session);
        pkt203.setString(2,baseInfo.cookie);
        pkt203.setString(20,baseInfo.moneyType);
        pkt203.setString(13,baseInfo.bankPassword);
        pkt203.setString(22,baseInfo.amount);
        pkt203.setString(14,baseInfo.bankId);
        pkt203.setInt(6,baseInfo.randomCode);
        pkt203.setString(33,baseInfo.accountNo);
        pkt203.setString(34,baseInfo.fundPassword);
        // The log line uses its own tag and prints a fixed mask in place of passwords, but it does
        // include session, cookie, bank id, money type and random code.
        LogUtil.logInfoWithTag("证券银行互转-zjzh:",baseInfo.session+"//"+baseInfo.cookie+"//"+"******"+"//"+baseInfo.bankId+"//"+baseInfo.moneyType +"//"+baseInfo.randomCode);
        return pkt203;
    }


    public static RecordSet buildNewsRequest(NewsRequest baseInfo) {
        // Carries no session or cookie; market and type are converted to text in fields 27 and 28.
        RecordSet recordSet = new RecordSet();
        recordSet.setString(26, baseInfo.code);
        recordSet.setString(27, String.valueOf(baseInfo.market));
        recordSet.setString(28, String.valueOf(baseInfo.type));
        return recordSet;
    }

    public static RecordSet buildTokenRequest(String token) {
        // The token in field 22 is the only value.
        RecordSet recordSet = new RecordSet();
        recordSet.setString(22, token);
        return recordSet;
    }

    public static RecordSet buildCodeRequest(int codeNo) {
        // Writes the code as an int to field 72, the slot buildFlagRequest uses for the left
        // margin.
        RecordSet sndPacket = new RecordSet();
        sndPacket.setInt(72, codeNo);
        return sndPacket;
    }

    /**
     * Sends all four margin values as ints, with the first row and row count in fields 75 and 76.
     */
    public static RecordSet buildFlagRequest(Margins margins) {
        // The left margin goes to field 72 and the top margin to field 32, all four values with
        // setInt.
        RecordSet recordSet = new RecordSet();
        recordSet.setInt(72, margins.left);
        recordSet.setInt(32, margins.top);
        recordSet.setInt(75, margins.right);
        recordSet.setInt(76, margins.bottom);
        return recordSet;
    }

    /**
     * 二次验证出入金查询
     */
    public static RecordTable buildCapitalPlainRequest(SecurityDetail detail){
        // The exterior number goes to 1853, a field other table builders use for a query type.
        RecordTable pkt1049 = new RecordTable();
        pkt1049.setString(148, detail.session);
        pkt1049.setString(2, detail.cookie);
        pkt1049.setString(1853, detail.exteriorNo);
        return  pkt1049;
    }

    /**
     * 二次认证委托
     */
    public static RecordTable buildOrderSecureRequest(TradeOrderInfo order){
        // Fields 200 and 219 are always "1" and "39", so the bean's buy/sell flag is never read;
        // market, quantity and price are turned into text by concatenation with "".
        RecordTable pkt1034 = new RecordTable();
        pkt1034.setString(148,order.session);
        pkt1034.setString(2,order.cookie);
        pkt1034.setString(736,order.optionCode);
        pkt1034.setString(190,order.stockAccount);
        pkt1034.setString(22,order.market+"");
        pkt1034.setString(1704,order.coveredContractCode);
        pkt1034.setString(200,"1");
        pkt1034.setString(219,"39");
        pkt1034.setString(360,order.quantity+"");
        pkt1034.setString(185,order.price+"");
        return pkt1034;
    }

    /**
     *  资金收付发起,取消,审核
     */
    public static RecordTable buildPaymentRequest(OrderInfo2 orderInfo){
        // Market and quantity become text by concatenation; transfer number and use account go to
        // 2092 and 2093.
        RecordTable pkt1043 = new RecordTable();
        pkt1043.setString(190,orderInfo.stockAccount);
        pkt1043.setString(148,orderInfo.session);
        pkt1043.setString(2,orderInfo.cookie);
        pkt1043.setString(22,orderInfo.market+"");
        pkt1043.setString(360,orderInfo.quantity+"");
        pkt1043.setString(2092,orderInfo.transferNo);
        pkt1043.setString(2093,orderInfo.useAccount);
        return pkt1043;
    }

    /**
     * 二次验证实时行情查询
     */
    public static RecordTable buildQuotePlainRequest(OrderRequest baseInfo){
        // Same layout as buildQuoteSecureRequest without the account type in 2093.
        RecordTable pkt1037 = new RecordTable();
        pkt1037.setString(148, baseInfo.session);
        pkt1037.setString(2, baseInfo.cookie);
        pkt1037.setString(190, baseInfo.stockAccount); //证券帐号
        pkt1037.setString(736, baseInfo.optionCode);//产品合约代码
        pkt1037.setString(22, String.valueOf(baseInfo.market));
        pkt1037.setString(219, String.valueOf(baseInfo.bsFlag));
        pkt1037.setString(1704,baseInfo.coveredContractCode);
        pkt1037.setString(1750, String.valueOf(baseInfo.openCloseFlag));
        pkt1037.setString(1751, String.valueOf(baseInfo.coveredFlag));
        pkt1037.setString(185, String.valueOf(baseInfo.price));
        return pkt1037;
    }

    /**
     * 期权查询默认期权交易帐号 id_session id_cookie
     */
    public static RecordSet buildQqAccountDefaultRequest(){
        // Reads the same singleton login config as buildQqAccountRequest, but places the values in
        // RecordSet slots 1 and 2 instead of 148 and 2.
        String session = QlMobileApp.getInstance().qqAccountInfo.loginConfig.session;
        String cookie = QlMobileApp.getInstance().qqAccountInfo.loginConfig.cookie;
        RecordSet recordSet = new RecordSet();
        recordSet.setString(1,session);
        recordSet.setString(2,cookie);
        return recordSet;
    }

    /*
     * 以下为期权交易(TradeClient)的新版请求表, RecordTable 字段号:
     * 148 资金账号  2 密码/令牌  190 股东账号  22 市场  736 合约代码  219 买卖方向  360 委托数量
     * 185 委托价格  358 报价类型  1750 开平标志  1751 备兑标志  1752 FOK标志  1705 委托编号
     * 1829/1830 起止日期  1831 起始行  1832 请求行数  1853 查询类别
     */

    /**
     * 期权交易登录 [146,1]
     */
    public static RecordTable build(LoginRequest request) {
        // Account type and auth type are ints; the other values are written as given, without the
        // empty-value fallbacks used elsewhere.
        RecordTable table = new RecordTable();
        table.setString(148, request.account);
        table.setString(2, request.password);
        table.setInt(1860, request.accountType);
        table.setInt(1861, request.authType);
        table.setString(1862, request.authPassword);
        table.setString(1863, request.branchCode);
        table.setString(1864, request.ip);
        table.setString(1865, request.imei);
        table.setString(1866, request.imsi);
        table.setString(1867, request.clientVersion);
        table.setString(1868, request.qsdm);
        return table;
    }

    /**
     * 修改密码/认证口令 [146,25]
     */
    public static RecordTable build(WithdrawInfo info) {
        // The account is the first non-empty of account, accountId and fundAccount, or "" when all
        // are empty; the password type goes in as an int.
        RecordTable table = new RecordTable();
        table.setString(148, firstFilled(info.account, info.accountId, info.fundAccount));
        table.setString(2, info.password);
        table.setString(1870, info.oldPassword);
        table.setString(1871, info.newPassword);
        table.setInt(1872, info.passwordType);
        return table;
    }

    /**
     * 股票交易修改密码 [146,25]
     */
    public static RecordSet buildWithdrawRecord(WithdrawInfo info) {
        // RecordSet variant of the password change: only account is used for field 1, with old and
        // new passwords in 20 and 21 and the type as an int in 22.
        RecordSet rs = new RecordSet();
        rs.setString(1, info.account);
        rs.setString(2, info.password);
        rs.setString(20, info.oldPassword);
        rs.setString(21, info.newPassword);
        rs.setInt(22, info.passwordType);
        return rs;
    }

    /**
     * 适当性: 问卷、题目、答案、签署 [1,4] [1,34] [1,36] [1,37] [1,39]
     */
    public static RecordTable buildQuery(SecurityDetail detail) {
        // All six values are text and copied as given.
        RecordTable table = new RecordTable();
        table.setString(148, detail.account);
        table.setString(2, detail.password);
        table.setString(680, detail.protocolIndex);
        table.setString(681, detail.type);
        table.setString(687, detail.answer);
        table.setString(736, detail.code);
        return table;
    }

    /**
     * 股票交易 风险测评结果 [1,4]
     */
    public static RecordSet buildQueryRecord(SecurityDetail detail) {
        // Account, password and code only, in RecordSet slots 1, 2 and 20.
        RecordSet rs = new RecordSet();
        rs.setString(1, detail.account);
        rs.setString(2, detail.password);
        rs.setString(20, detail.code);
        return rs;
    }

    /**
     * 账户查询: 资金、持仓、委托、成交等 [146,217] [146,226] [146,237] [146,238] [146,245] [146,254]
     * 及配置的查询功能号
     */
    public static RecordTable buildAccountQuery(AccountQueryRequest request) {
        RecordTable table = new RecordTable();
        // 各页面填写的字段名不同 (account/accountId/fundAccount, password/accountToken/credential), 取已填写的一个
        table.setString(148, firstFilled(request.account, request.accountId, request.fundAccount));
        table.setString(2, firstFilled(request.password, request.accountToken, request.credential));
        // The date range is written only when both ends are non-null; start index and page size
        // are always written as ints, 0 when unset in the bean.
        if (request.startDate != null && request.endDate != null) {
            table.setString(1829, request.startDate);
            table.setString(1830, request.endDate);
        }
        table.setInt(1831, request.startIndex);
        table.setInt(1832, request.pageSize);
        table.setString(1853, request.queryType);
        return table;
    }

    /**
     * 持仓查询 [146,218] [146,221]
     */
    public static RecordTable build(CountInfo info) {
        // The password falls through four candidates in order, so a filled accountPassword is used
        // only when password is null or empty.
        RecordTable table = new RecordTable();
        table.setString(148, firstFilled(info.account, info.accountId, info.fundAccount));
        table.setString(2, firstFilled(info.password, info.accountPassword, info.tradePassword, info.credential));
        table.setInt(1832, info.count);
        return table;
    }

    /**
     * 股票委托、成交、历史查询 (功能号取自配置, HistoryQueryFragment)
     */
    public static RecordTable build(FundAccountInfo info) {
        // Account and code are copied directly, without the firstFilled fallback; dates go in only
        // as a pair, and start row and row count always as ints.
        RecordTable table = new RecordTable();
        table.setString(148, info.accountId);
        table.setString(2, info.accountCode);
        if (info.startDate != null && info.endDate != null) {
            table.setString(1829, info.startDate);
            table.setString(1830, info.endDate);
        }
        table.setInt(1831, info.startRow);
        table.setInt(1832, info.rowCount);
        return table;
    }

    /**
     * 可委托数量 [146,212] 及新版委托 [16,2]
     */
    public static RecordTable buildOrderRequest(OrderRequest request) {
        // Numeric flags, market and quantity pass through String.valueOf, while price is text
        // already.
        RecordTable table = new RecordTable();
        table.setString(148, request.accountId);
        table.setString(2, request.accountToken);
        table.setString(190, request.stockAccount);
        table.setString(22, String.valueOf(request.market));
        table.setString(736, request.optionCode);
        table.setString(219, String.valueOf(request.bsFlag));
        table.setString(1750, String.valueOf(request.openCloseFlag));
        table.setString(1751, String.valueOf(request.coveredFlag));
        table.setString(1752, String.valueOf(request.fokFlag));
        table.setString(358, String.valueOf(request.priceType));
        table.setString(185, request.price);
        table.setString(360, String.valueOf(request.quantity));
        return table;
    }

    /**
     * 委托下单 [146,213] [16,2] [16,3] 及撤单 [16,4] [146,214]
     */
    public static RecordTable buildOrder(TradeOrderInfo order) {
        RecordTable table = new RecordTable();
        // Account and token each take the first non-empty candidate, falling back to "" when none
        // is set.
        table.setString(148, firstFilled(order.accountId, order.capitalAccount, order.fundAccount));
        table.setString(2, firstFilled(order.accountToken, order.accountPassword, order.password));
        table.setString(190, order.stockAccount);
        table.setString(22, String.valueOf(order.market));
        table.setString(736, order.optionCode);
        table.setString(219, String.valueOf(order.bsFlag));
        table.setString(1750, String.valueOf(order.openCloseFlag));
        table.setString(1751, String.valueOf(order.coveredFlag));
        table.setString(1752, String.valueOf(order.fokFlag));
        table.setString(358, String.valueOf(order.priceType));
        // Price goes through String.valueOf; the order number in 1705 lets the same table serve
        // for cancels.
        table.setString(185, String.valueOf(order.price));
        table.setString(360, String.valueOf(order.quantity));
        table.setString(1705, order.orderNo);
        return table;
    }

    /**
     * 股票可委托数量 [146,26]; type 1 查询, priceType 报价方式
     */
    public static RecordTable buildOrderTable(TradeOrderInfo order, int type, String priceType) {
        // No password field is set. A null fund account or price becomes "", and type is written
        // as an int to 1853.
        RecordTable table = new RecordTable();
        table.setString(148, order.fundAccount == null ? "" : order.fundAccount);
        table.setString(190, order.stockAccount);
        table.setString(22, String.valueOf(order.market));
        table.setString(736, order.optionCode);
        table.setString(219, String.valueOf(order.bsFlag));
        table.setString(185, order.price == null ? "" : order.price);
        table.setInt(1853, type);
        table.setString(358, priceType);
        return table;
    }

    /**
     * 股票委托 [146,27]; type 0 委托, priceType 报价方式
     */
    public static RecordSet buildOrderRecord(TradeOrderInfo order, int type, String priceType) {
        // RecordSet form of the order: type goes in as an int at field 24 and the price type as
        // text at 26.
        RecordSet rs = new RecordSet();
        rs.setString(1, order.accountId);
        rs.setString(2, order.accountToken);
        rs.setString(5, order.stockAccount);
        rs.setString(7, String.valueOf(order.market));
        rs.setString(8, order.optionCode);
        rs.setString(20, String.valueOf(order.price));
        rs.setString(21, String.valueOf(order.bsFlag));
        rs.setString(23, String.valueOf(order.quantity));
        rs.setInt(24, type);
        rs.setString(26, priceType);
        return rs;
    }

    /**
     * 银证转账: 银行信息、转账、流水、余额 [146,40] [146,41] [146,43] [146,44]
     */
    public static RecordTable buildBank(BankInfo bank) {
        // Currency and direction are numeric and sent as text; fields 229 and 230 hold bank code
        // and bank password here, but dates in buildAccountSecureRequest.
        RecordTable table = new RecordTable();
        table.setString(148, bank.account);
        table.setString(2, bank.password);
        table.setString(229, bank.bankCode);
        table.setString(230, bank.bankPassword);
        table.setString(231, bank.bankAccount);
        table.setString(232, bank.fundPassword);
        table.setString(200, String.valueOf(bank.currency));
        table.setString(233, bank.amount);
        table.setString(234, String.valueOf(bank.direction));
        return table;
    }

    /**
     * 保证金 [146,252]
     */
    public static RecordTable build(String account, int market, String contractCode, String holderAccount) {
        // No password is sent; market becomes decimal text.
        RecordTable table = new RecordTable();
        table.setString(148, account);
        table.setString(22, String.valueOf(market));
        table.setString(736, contractCode);
        table.setString(190, holderAccount);
        return table;
    }

    /**
     * 可锁定/解锁数量 [146,215]
     */
    public static RecordTable build(QueryParams params) {
        // Start and end index go to 1831 and 1832 as ints, although other builders use 1832 for a
        // row count.
        RecordTable table = new RecordTable();
        table.setString(148, params.account);
        table.setString(2, params.password);
        table.setInt(1831, params.startIndex);
        table.setInt(1832, params.endIndex);
        table.setString(1873, params.keyword);
        table.setString(1874, params.sortField);
        return table;
    }

    /**
     * 锁定/解锁委托 [146,216]
     */
    public static RecordTable build(QueryInfo info) {
        // The order type is numeric and goes to 1853 as text; order quantity is already text.
        RecordTable table = new RecordTable();
        table.setString(148, info.account);
        table.setString(2, info.password);
        table.setString(190, info.shareholderAccount);
        table.setString(22, String.valueOf(info.market));
        table.setString(736, info.stockCode);
        table.setString(1853, String.valueOf(info.orderType));
        table.setString(360, info.orderQuantity);
        return table;
    }

    /**
     * [146,236]
     */
    public static RecordTable build(RelatedInfo info) {
        // Account and password only.
        RecordTable table = new RecordTable();
        table.setString(148, info.account);
        table.setString(2, info.password);
        return table;
    }

    /**
     * 行权指派历史 [146,240]
     */
    public static RecordTable build(SubAccountInfo info) {
        // Both dates are written unconditionally, unlike the builders that require both to be
        // non-null.
        RecordTable table = new RecordTable();
        table.setString(148, info.fundAccount);
        table.setString(2, info.password);
        table.setString(1829, info.beginDate);
        table.setString(1830, info.endDate);
        return table;
    }

    /**
     * 风险状态 [146,21]
     */
    public static RecordTable build(TradeQueryInfo info) {
        // The zjzh field is the account and contract the code in 736.
        RecordTable table = new RecordTable();
        table.setString(148, info.zjzh);
        table.setString(2, info.password);
        table.setString(736, info.contract);
        return table;
    }

    /**
     * 签署协议/对账单 [146,22]
     */
    public static RecordTable build(ConditionInfo info) {
        // Market is converted to text; the rest pass through.
        RecordTable table = new RecordTable();
        table.setString(148, info.zjzh);
        table.setString(2, info.password);
        table.setString(190, info.gdzh);
        table.setString(22, String.valueOf(info.market));
        return table;
    }

    /**
     * 自动行权设置 [146,231]
     */
    public static RecordTable build(StockAccountInfo info) {
        // Strategy type and operation type are numeric and sent as text in 1875 and 1877.
        RecordTable table = new RecordTable();
        table.setString(148, info.zjzh);
        table.setString(2, info.password);
        table.setString(190, info.gdzh);
        table.setString(22, String.valueOf(info.market));
        table.setString(736, info.hydm);
        table.setString(1875, String.valueOf(info.strategyType));
        table.setString(1876, info.strategyValue);
        table.setString(1877, String.valueOf(info.operationType));
        return table;
    }

    /**
     * 自动行权设置查询 [146,232]
     */
    public static RecordTable build(ModifyOrderInfo info) {
        // Query mode is numeric and sent as text in 1853.
        RecordTable table = new RecordTable();
        table.setString(148, info.fundAccount);
        table.setString(2, info.tradePassword);
        table.setString(190, info.stockholderAccount);
        table.setString(736, info.contractCode);
        table.setString(1853, String.valueOf(info.queryMode));
        return table;
    }

    /**
     * 合并行权 [17,2]
     */
    public static RecordTable build(OrderInfo2 info) {
        // The paired contract code sits in 737 next to the main contract in 736; quantity is sent
        // as text.
        RecordTable table = new RecordTable();
        table.setString(148, info.fundAccount);
        table.setString(2, info.password);
        table.setString(190, info.holderAccount);
        table.setString(22, String.valueOf(info.market));
        table.setString(736, info.contractCode);
        table.setString(737, info.pairedCode);
        table.setString(360, String.valueOf(info.quantity));
        return table;
    }

    /**
     * 撤单 [16,4] [146,214]; 各券商页面填写的字段名不同, 取已填写的一个
     */
    public static RecordTable buildCancelOrder(CancelOrderRequest request) {
        // Fund account has no fallback. Each pair below takes its second value when the first is
        // null or empty, even if the second is empty too.
        RecordTable table = new RecordTable();
        table.setString(148, request.fundAccount);
        table.setString(2, TextUtils.isEmpty(request.password) ? request.credential : request.password);
        table.setString(1705, TextUtils.isEmpty(request.orderNo) ? request.entrustNo : request.orderNo);
        table.setString(190, TextUtils.isEmpty(request.shareholderAccount) ? request.stockholderAccount : request.shareholderAccount);
        table.setString(736, TextUtils.isEmpty(request.contractCode) ? request.instrumentId : request.contractCode);
        table.setString(22, String.valueOf(request.market));
        table.setString(1750, request.openCloseFlag);
        return table;
    }

    /**
     * Scans the values in argument order and returns the first that is neither null nor empty, or
     * "" if none is, so no null reaches a packet through this helper.
     */
    private static String firstFilled(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * 以当前期权账户发出的请求
     */
    public static RecordTable buildTradeRequest(TradeRequestInfo info) {
        // The info argument is not read; the table comes entirely from
        // AccountRequests.buildAccountCredentials.
        return AccountRequests.buildAccountCredentials();
    }
}
