/*
 * Holds the process-wide state as a single lazily created object: parsed configuration files,
 * server address lists, network client objects, login and timeout flags, market data lists and the
 * watchlist. init must run first with an Application context. It loads preferences, merges saved
 * and configured server addresses back into preferences, registers a connectivity receiver, loads
 * skins, builds ConfigInfo and the certify client, seeds default field lists, restores the
 * watchlist and initializes LitePal. The other init...Net methods copy a list of addresses into an
 * array, store the array and its length in the matching fields, and hand both to a fresh client.
 * Most config readers reparse an asset on every call; getTradeCfg and getFuturesTradeCfg cache
 * their parser.
 */
package com.sellalia.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.dataset.DataClient;
import app.dataset.TradeSocketClient;
import app.dataset.SocketClient;
import app.dataset.TradeClient;

import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalia.common.bean.BasicInfoResponse;
import com.sellalia.common.bean.ConnectAddress;
import com.sellalia.common.bean.EmptyBean;
import com.sellalia.common.bean.FundAccountInfo;
import com.sellalia.common.bean.KLineBar;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.OrderRecordEx;
import com.sellalia.common.bean.PagedList;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockSnapshotList;
import com.sellalia.common.bean.TrendItem;
import com.sellalia.common.bean.TypedValue;
import com.sellalia.common.receiver.NetworkChangedReceiver;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.StringUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.EncodingUtils;
import org.litepal.LitePalApplication;

/**
 * 全局变量控制类
 */

public class QlMobileApp {
    public ConnectAddress mConnectAddress;
    public static final String HQ_LIST_INI = "gphqlist.ini";// 股票行情列表配置文件
    public static final String TRADECFG = "trade_server.ini";// 交易服务配置文件
    public static final String FUTURES_INI = "futures.ini";// 期货行情初始化文件
    public static final String FUTURES_TRADE_INI = "futures_trade.ini";// 期货交易初始化文件
    private static final String CONFIGPATH = "qlmobile.cfg";
    private static final String TRADEPATH = "trade.cfg";
    private static final String TRADEZTPATH = "trade_zhongtai.cfg";
    /**
     * init sets each of these to its own field name, so the values double as section names in
     * qlmobile.cfg, both for ResaveAddr and for appendAddressString.
     */
    public String RzIp, HqIp, QqIp, GpIp;//认证，行情，期权，股票
    public boolean isForTxbj = false;
    private Context mContext;
    private boolean IsDebug = true;
    private boolean IsSDK = true;
    public static boolean isShow = false;
    public static boolean isMove = false;
    public String passport = "";
    /**
     * clearActivityList finishes every activity held here and then empties the list.
     */
    public List<Activity> mActivityList = new ArrayList<Activity>();
    public ConfigInfo mConfigInfo;
    public String fieldPMDTxt;
    public PrefsHelper spUtils;

    // 网络连接
    public DataClient mCertifyNet;// 认证连接
    public DataClient mHqNet;// 行情连接
    public DataClient mHqNet1;//备用行情连接
    public DataClient mMessageNet;// 消息连接
    public TradeClient mTradeqqNet;// 期权交易连接
    public SocketClient mTradeqhNet;// 期货交易连接
    public TradeSocketClient mTradegpNet;// 股票交易连接

    /**
     * Each count is set to the length of its address array whenever the matching init method
     * rebuilds that array, and the two are always passed to the client together.
     */
    public int mAddrNum_Certify;
    public int mAddrNum_hq;
    public int mAddrNum_QH;
    public int mAddrNum_QQ;
    public int mAddrNum_GP;
    public int mAddrNum_message;
    public String[] mAddress_Certify;
    public String[] mAddress_hq;
    public String[] mAddress_message;//消息地址
    public String[] mAddress_QH;
    public String[] mAddress_QQ;
    public String[] mAddress_GP;

    public String notificationMsg;
    private static QlMobileApp mQlMobileApp;
    public String IMEI = "NoPermissionGetIMEI";
    public String IMSI = "NoPermissionGetIMSI";

    public boolean isTradeLogin = false;
    public boolean isGpLogin = false;
    public boolean isFuturesLogin = false;
    public List<FundAccountInfo> lstStock = new ArrayList<>(); // 存储的账号

    public int position = 0; // 当初始化的时候持仓行情位置
    public int COUNTQQ = 0; // 期权查询次数
    public int COUNTGP = 0; // 股票查询次数
    public static byte queryCodeType;

    public EmptyBean trade = new EmptyBean();// 股票交易对象
    public BasicInfoResponse qqAccountInfo = new BasicInfoResponse();
    public BasicInfoResponse gpAccountInfo = new BasicInfoResponse();
    public String qqLoginJson; // 期权登录请求，断线重连时重发，只存在内存中
    public String gpLoginJson; // 股票登录请求，断线重连时重发，只存在内存中
    public StockSnapshotList mTMenu = new StockSnapshotList(); /** 行情菜单 **/
    public List<StockData> mStockInfos = new ArrayList<>();/** 行情数据 **/
    public List<TrendItem> mTrendInfos = new ArrayList<>(); // 分时数据
    public ArrayList<KLineBar> mKLineInfo = new ArrayList<>(); // K线数据
    public PagedList kLineData = new PagedList();
    public List<OrderRecord> mZxStockInfos = new ArrayList<>();// 自选股，添加的数据
    public List<OrderRecordEx> mZxStockInfosOld = new ArrayList<>();// 旧版自选股数据

    public String QQZJZH = "";
    public String GPZJZH = "";
    public long lastTimeQQ = 0;// 记录上一次期权活动时间
    public long lastTimeGP = 0;
    public boolean IsQQTimeOut = false; // 期权是否时间超时
    public boolean IsGPTimeOut = false; // 股票是否时间超时
    public boolean IsBackground = false;// 是否在后台
    public boolean IsShowImportNotice = false;// 是否显示重要提示对话框
    public boolean hasMessageDialog = true;
    public boolean qqSdxEnable = true;
    public boolean gpSdxEnable = false;
    public boolean isPurchase = true; // 是否申购
    public boolean isMarket = true; // 是否市价
    public String ProgressTimeQQ = "30";//超时时间
    public String ProgressTimeGP = "30";//超时时间
    public String fileVersion = " ";
    public String yybCode = " ";
    public int pkgNum = 5;
    public String dishPrice = "";
    public TypedValue mBrokersInfo = null;
    public int LoginWay = 0;// 存储上一次的登陆方式选择
    /**
     * Cached by getTradeCfg; resetConfigurationFile and a successful saveConfigFile set it back to
     * null so the next call parses again.
     */
    private ConfigParser mTradeIniFile = null;// 配置文件
    /**
     * Filled once by getFuturesTradeCfg; nothing in this class clears it.
     */
    private ConfigParser mFuturesIni = null;// 期货配置文件

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private QlMobileApp() {
    }

    /**
     * Builds one address group from section type of qlmobile.cfg, which lists num entries named
     * ip1 to ipN. Fields 1 and 2 of each entry, split on '|', serve as host and port. With
     * producttype "1", num 2 and entries giving host h1 with port 80 and host h2 with port 81, it
     * appends "type=1,addr1=h1|80|1,addr2=h2|81|1". An entry with an empty host contributes only
     * "port|1". A num of 0 leaves just "type=1,".
     */
    private void appendAddressString(String type, String addr, StringBuilder sb, String producttype) {

        ConfigParser mIniFile = getQLMobileMIniFile();
        // 从配置文件中取得num字段的值
        int count = mIniFile.getInt(type, "num", 0);
        sb.append("type=");
        sb.append(producttype);
        sb.append(",");
        for (int i = 0; i < count; i++) {
            int currentNum = i + 1; // ip序号从1开始
            String entry = mIniFile.getString(type, "ip" + currentNum, "");
            String host = StringUtils2.getField(entry, 1, '|');
            String port = StringUtils2.getField(entry, 2, '|');

            String addrKey = addr + currentNum;// addr1=,addr2=,addr3=

            if (!TextUtils.isEmpty(host)) {
                sb.append(addrKey);
                sb.append("=");
                sb.append(host);
                sb.append("|");
            }

            sb.append(port);
            sb.append("|");
            sb.append("1");

            if (i != count - 1) {
                sb.append(",");
            }
        }
    }

    /**
     * 合并已保存的服务器地址与配置文件中的地址并保存
     */
    public List<String> ResaveAddr(String key, String keyName) {
        // Reads qlmobile.cfg afresh on each call.
        ConfigParser mIniFile = getMIniFile();

        // The list saved earlier under key; its object is reused below as the result.
        List<String> sortAddr = spUtils.getStringList(key);

        Map<String,String> map = new HashMap<>();

        // Entries are keyed by the text before the first '|', and blank entries are dropped; of
        // two saved entries with the same key, the later one is kept.
        for (String addr:sortAddr){
            if (!TextUtils.isEmpty(addr) && !TextUtils.isEmpty(addr.trim())){
                map.put(addr.split("\\|")[0],addr);
            }
        }

        // 从配置文件中取得num字段的值
        int count = mIniFile.getInt(keyName, "num", 0);

        // Configured entries overwrite saved ones that share a key. For example, saved "a|1" plus
        // configured "a|2" and "b|3" gives the set {"a|2", "b|3"}.
        for (int i = 0; i < count; i++) {
            int currentNum = i + 1; // ip序号从1开始
            String tempAddr = mIniFile.getString(keyName, "ip" + currentNum, "");
            map.put(tempAddr.split("\\|")[0],tempAddr);
        }
        // The rebuilt list follows HashMap iteration order, so the earlier order of entries is not
        // kept.
        sortAddr.clear();
        Set<Map.Entry<String, String>> entrySet = map.entrySet();
        for (Map.Entry<String,String> entry:entrySet){
            sortAddr.add(entry.getValue());
        }
        map.clear();
        spUtils.saveStringList(sortAddr,key);
        return sortAddr;
    }

    /**
     * 用户自选服务器地址
     */
    private List<String> getAddrList(List<String> addrList, String addr) {
        List<String> tempAddrList = new ArrayList<String>();
        if (!TextUtils.isEmpty(addr)) {
            for (String tempAddr : addrList) {
                if (tempAddr.contains(addr)) {
                    tempAddrList.add(tempAddr);
                    break;
                }
            }
        }
        // 未找到用户选择的地址
        if (tempAddrList.size() == 0) {
            return addrList;
        }

        return tempAddrList;
    }

    /**
     * 单例模式。
     */
    public static QlMobileApp getInstance() {
        if (mQlMobileApp == null) {
            mQlMobileApp = new QlMobileApp();
        }
        return mQlMobileApp;
    }

    /**
     * 初始化全局参数
     */
    public void init(Context mContext) {
        this.mContext = mContext;
        RzIp = "RzIp";
        HqIp = "HqIp";
        QqIp = "QqIp";
        GpIp = "GpIp";

        spUtils = PrefsHelper.getInstance(mContext);
        spUtils.load();

        // Drops one stored key before the address lists are rebuilt.
        spUtils.remove("txbj_menu");

        //删除上一条地址信息
        for (int key = 0; key < 10; key++) {
            String addrCertify = "addr_attestation_id_" + key;
            String addrHq = "addr_hq_id_" + key;
            String addrQtrade = "addr_trade_qq_id_" + key;
            String addrGpTrade = "addr_trade_gp_id_" + key;

            spUtils.remove(addrCertify);
            spUtils.remove(addrHq);
            spUtils.remove(addrQtrade);
            spUtils.remove(addrGpTrade);
        }

        // These merges must come before initCertifyNet, which reads the "addr_attestation" list
        // written here.
        ResaveAddr("addr_attestation", RzIp);//认证服务地址
        ResaveAddr("addr_hq", HqIp);//行情
        ResaveAddr("addr_trade_qq", QqIp);//期权
        ResaveAddr("addr_trade_gp", GpIp);//股票交易

        registerNetListener(mContext);//监听网络状态

        initSkinManage(mContext);//皮肤管理

        initQlmobileCfg();//初始化系统配置信息

        initCertifyNet();//创建认证连接

        // initTxbjFields reassigns spUtils, and initHybjFields after it uses that instance.
        initTxbjFields();//如果第一次进入交易必捷

        initHybjFields();//如果第一次进入

        initZxData();//初始化自选股

        LitePalApplication.initialize(this.mContext);//初始化数据库

        String login_time = spUtils.getString("SETTING_LOGIN_TIME");
        // A default login-time setting is written only when none is stored, so a user's choice
        // survives later starts.
        if (TextUtils.isEmpty(login_time)) {
            spUtils.putString("SETTING_LOGIN_TIME",
                    mContext.getResources().getString(R.string.always_login));
        }

        // The cast requires the context passed to init to be an Application; QqbApplication passes
        // itself.
        InactivityMonitor.register((Application) mContext);//监听用户是否操作应用

        mConnectAddress = new ConnectAddress();

    }

    private void initZxData() {
        // The watchlist is stored as JSON under "zx_data"; an empty value leaves the default empty
        // list.
        String zxdata = spUtils.getString("zx_data");
        if (TextUtils.isEmpty(zxdata)) {
            return;
        }
        // Parses the newer layout first; any exception falls back to the older OrderRecordEx
        // layout. An exception from that second parse is not caught and leaves init.
        try {
            mZxStockInfos = new Gson().fromJson(zxdata, new TypeToken<List<OrderRecord>>() {
            }.getType());
        } catch (Exception e) {//老版本 因自选股改版，原来自选股数据结构不满足现在新增需求，所有重新赋值
            mZxStockInfosOld = new Gson().fromJson(zxdata, new TypeToken<List<OrderRecordEx>>() {
            }.getType());
            if (mZxStockInfosOld != null) {
                // Each old record is copied field by field, errorCode into coveredFlag and index
                // into callPut, and added to the list already held in mZxStockInfos.
                for (OrderRecordEx exData : mZxStockInfosOld) {
                    OrderRecord data = new OrderRecord();
                    data.orderId = exData.orderId;
                    data.bsFlag = exData.bsFlag;
                    data.code = exData.code;
                    data.statusText = exData.statusText;
                    data.revoked = exData.revoked;
                    data.coveredFlag = exData.errorCode;
                    data.callPut = exData.index;

                    mZxStockInfos.add(data);
                }
            }
        }
    }

    /**
     * 初始化皮肤
     */
    private void initSkinManage(Context context) {
        SkinManager.getInstance().init(context);
        SkinManager.getInstance().load();
    }

    /**
     * 进入登陆显示登陆框
     */
    public void EntryLogin(Context context) {
        Intent intent = new Intent(context, LoginForQQActivity.class);
        intent.putExtra("from_which_page", 10);
        context.startActivity(intent);
    }

    /**
     * 进入SDK首页
     */
    public void EntrySdkHomePage(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入真涨跌
     */
    public void EntryZDB(Context context) {
        Intent intent = new Intent(context, RiseFallActivity.class);
        context.startActivity(intent);
    }

    /**
     * 退出应用
     */
    public void ExitApp() {
        // Tracked activities are finished before the process is ended.
        clearActivityList();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid()); // 获取PID
    }

    /**
     * 设置是否打印日志
     */
    public void IsPrintLog(boolean isprint) {
        IsDebug = isprint;
    }

    /**
     * 设置是否开启SDK
     */
    public void SetOpenSdk(boolean isopen) {
        IsSDK = isopen;
    }

    /**
     * 关闭activity
     */
    public void clearActivityList() {
        for (Activity mActivity : mActivityList) {
            mActivity.finish();
        }
        mActivityList.clear();
    }

    /**
     * 创建认证连接
     */
    private void initCertifyNet() {
        if (spUtils == null) {
            spUtils = PrefsHelper.getInstance(mContext);
        }
        List<String> arrList = spUtils.getStringList("addr_attestation");
        String[] addr = new String[arrList.size()];
        if (arrList.size() > 0) {
            for (int i = 0; i < arrList.size(); i++) {
                addr[i] = arrList.get(i);
            }
        }
        mCertifyNet = new DataClient(this);
        mAddress_Certify = addr;

        mAddrNum_Certify = mAddress_Certify.length;
        mCertifyNet.setAddresses(mAddress_Certify, mAddrNum_Certify);
    }

    /**
     * 创建行情连接
     *
     * @param addr ip地址
     */
    public void initHqNet(List<String> addr) {
        if (addr == null || addr.size() == 0) {
            LogUtil.logInfo("======无行情连接地址========");
            return;
        }

        mHqNet = new DataClient(this);
        mHqNet1 = new DataClient(this);

        if(spUtils==null){
            spUtils = PrefsHelper.getInstance(mContext);
        }
        //行情连接地址
        String selectName = spUtils.getString("select_addr_hq");
        List<String> servers = getAddrList(addr, selectName);
        String[] arrAddr = new String[servers.size()];
        int i = 0;
        for (String str : servers) {
            arrAddr[i] = str;
            i++;
        }
        mAddrNum_hq = arrAddr.length;
        mAddress_hq = arrAddr;

        mHqNet.setAddresses(mAddress_hq, mAddrNum_hq);
        mHqNet1.setAddresses(mAddress_hq, mAddrNum_hq);
    }

    /**
     * 创建消息连接
     *
     * @param addr ip地址
     */
    public void initMessageNet(List<String> addr) {
        if (addr == null || addr.size() == 0) {
            LogUtil.logInfo("===========无资讯连接地址===========");
            return;
        }

        if (mMessageNet == null) {
            mMessageNet = new DataClient(this);
            mAddrNum_message = addr.size();
            mAddress_message = new String[mAddrNum_message];
            int i = 0;
            for (String str : addr) {
                mAddress_message[i] = str;
                i++;
            }
            mMessageNet.setAddresses(mAddress_message, mAddrNum_message);
        }
    }

    /**
     * 创建期货交易连接
     *
     * @param addr ip地址
     */
    public void initQhTradeNet(List<String> addr) {
        if (addr == null || addr.size() == 0) {
            LogUtil.logInfo("=========无期货交易连接地址========");
            return;
        }
        mTradeqhNet = new SocketClient(this);
        mAddrNum_QH = addr.size();
        mAddress_QH = new String[mAddrNum_QH];
        int i = 0;
        for (String str : addr) {
            LogUtil.logVerbose("期货交易地址---->" + str);
            mAddress_QH[i] = str;
            i++;
        }
        mTradeqhNet.setAddresses(mAddress_QH, mAddrNum_QH);
    }

    /**
     * 创建期权交易连接
     *
     * @param addr ip地址
     */
    public void initQqTradeNet(List<String> addr) {
        if (addr == null || addr.size() == 0) {
            LogUtil.logInfo("=========无期权交易连接地址========");
            return;
        }
        mTradeqqNet = new TradeClient(this);
        mAddrNum_QQ = addr.size();
        mAddress_QQ = new String[mAddrNum_QQ];
        int i = 0;
        for (String str : addr) {
            LogUtil.logVerbose("期权交易地址---->" + str);
            mAddress_QQ[i] = str;
            i++;
        }
        mTradeqqNet.sortAddresses(mAddress_QQ, mAddrNum_QQ);
    }

    /**
     * 创建股票交易连接
     *
     * @param addr ip地址
     */
    public void initGpTradeNet(List<String> addr) {
        if (addr == null || addr.size() == 0) {
            LogUtil.logInfo("=========无股票交易连接地址========");
            return;
        }
        mTradegpNet = new TradeSocketClient(this);
        mAddrNum_GP = addr.size();
        mAddress_GP = new String[mAddrNum_GP];
        int i = 0;
        for (String str : addr) {
            LogUtil.logVerbose("股票交易地址---->" + str);
            mAddress_GP[i] = str;
            i++;
        }
        mTradegpNet.sortServers(mAddress_GP, mAddrNum_GP);
    }

    public String getZxCodeList() {
        StringBuilder sb = new StringBuilder();
        for (OrderRecord data : mZxStockInfos) {
            // Kept as an Object so it can hold either the raw market number or the zero-padded
            // string.
            Object market = data.market;
            // Market codes 1 and 2 are padded to two digits. Example: market=1, code="600000" gives
            // "01600000,". The result always ends with a trailing comma when the list is not
            // empty.
            if (data.market == 1 || data.market == 2)
                market = "0" + data.market;
            sb.append(market);
            sb.append(data.code);
            sb.append(",");
        }
        return sb.toString();
    }

    public boolean getIsOpenSdk() {
        return IsSDK;
    }

    public boolean getIsDebug() {
        return IsDebug;
    }

    /**
     * 读取资源中配置文件
     */
    public ConfigParser getMIniFile() {
        ConfigParser cfgFile = new ConfigParser();
        String cfg = cfgFile.readAsset(mContext, CONFIGPATH);
        cfgFile.parse(cfg);
        return cfgFile;
    }

    /**
     * 从MetaData中拿数据
     */
    public String getMetaData(String name) {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logInfo(e.toString());
        }
        return null;
    }

    /**
     * 读取qlmobile.cfg
     */
    public ConfigParser getQLMobileMIniFile() {
        ConfigParser cfgFile = new ConfigParser();
        String cfg = cfgFile.readAsset(mContext, CONFIGPATH);
        cfgFile.parse(cfg);
        return cfgFile;
    }

    /**
     * 读取trade.cfg
     */
    public ConfigParser getTradMIniFile() {
        ConfigParser tradCfgFile = new ConfigParser();
        String tradCfg = tradCfgFile.readAsset(mContext, TRADEPATH);
        tradCfgFile.parse(tradCfg);
        return tradCfgFile;
    }

    /**
     * 读取另一份交易配置文件
     */
    public ConfigParser getTradZtMIniFile() {
        ConfigParser tradCfgFile = new ConfigParser();
        String tradCfg = tradCfgFile.readAsset(mContext, TRADEZTPATH);
        tradCfgFile.parse(tradCfg);
        return tradCfgFile;
    }

    /**
     * 初始化qlmobile.cfg
     */
    public void initQlmobileCfg() {
        mConfigInfo = new ConfigInfo(this); // 初始化配置文件管理类
    }

    /**
     * Caches the first result. Without broker info it takes getTradeConfigure's result, which
     * replaces the parser created just above. With broker info it reads the asset "trade_server" +
     * brokerId + ".ini", for example "trade_server3.ini" for brokerId 3. Setting mBrokersInfo
     * later has no effect until resetConfigurationFile clears the cache.
     */
    public ConfigParser getTradeCfg() {
        if (mTradeIniFile == null) {
            mTradeIniFile = new ConfigParser();
            if (mBrokersInfo == null){
                mTradeIniFile = getTradeConfigure();
            }else {
                String fileName = "trade_server"+mBrokersInfo.brokerId+ ".ini";
                LogUtil.logWarnWithTag("QLMobileApp","读取配置文件:"+fileName);
                String tradeCfgStr = mTradeIniFile.readAsset(mContext,fileName);
                mTradeIniFile.parse(tradeCfgStr);
            }
        }
        return mTradeIniFile;
    }

    /**
     * 读取期货交易配置
     */
    public ConfigParser getFuturesTradeCfg() {
        if (mFuturesIni == null) {
            mFuturesIni = new ConfigParser();
            String futuresTradeCfgStr = mFuturesIni.readAsset(mContext,
                    QlMobileApp.FUTURES_TRADE_INI);
            mFuturesIni.parse(futuresTradeCfgStr);
        }
        return mFuturesIni;
    }

    /**
     * 读取交易配置，服务器下发的版本较新时使用服务器配置
     */
    public ConfigParser getTradeConfigure() {

        ConfigParser inputCfg = new ConfigParser(mContext, TRADECFG);// 本地配置文件
        String ver = inputCfg.getString("base", "ver", "");
        // 是否显示重要通告
        String isNote = inputCfg.getString("login", "是否显示重要通告", "");
        if ("yes".equals(isNote)) {
            this.IsShowImportNotice = true;
        } else {
            this.IsShowImportNotice = false;
        }

        File tempCfg = new File(mContext.getFilesDir(), QlMobileApp.TRADECFG);
        if (tempCfg.exists() && tempCfg.isFile()) {
            ConfigParser cacheCfgFile = new ConfigParser();
            cacheCfgFile.loadFromFile(mContext, QlMobileApp.TRADECFG);
            String cacheVer = cacheCfgFile.getString("base", "ver", "");
            LogUtil.logWarn("initCfgINI--->本地配置文件版本号 = " + ver + ", 服务器配置文件版本号 = " + cacheVer);
            // Versions are compared as strings, character by character. "2.1" wins over "2.0", but
            // "10" does not win over "9", and an empty stored version never wins.
            if (cacheVer.compareTo(ver) > 0) {
                inputCfg = cacheCfgFile;
                LogUtil.logWarn("initCfgINI--->目前使用服务器配置文件");
            } else {
                LogUtil.logWarn("initCfgINI--->目前本地服务器配置文件");
            }
        } else {
            LogUtil.logWarn("initCfgINI--->目前本地服务器配置文件");
        }
        return inputCfg;
    }

    /**
     * 组装地址类容
     */
    public String getAddresWithName() {
        StringBuilder sb = new StringBuilder();
        appendAddressString("HqIp", "addr", sb, "1");
        sb.append(";");
        appendAddressString("QqIp", "addr", sb, "2");
        sb.append(";");
        appendAddressString("RzIp", "addr", sb, "6");
        return sb.toString();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Parses the futures.ini asset anew on each call.
     */
    public ConfigParser getFuturesCfg() {
        ConfigParser inputCfg = new ConfigParser();
        String futuresCfg = inputCfg.readAsset(mContext, FUTURES_INI);
        inputCfg.parse(futuresCfg);
        return inputCfg;
    }

    /**
     * Returns the login/qsdm value from qlmobile.cfg, or 0 when it is absent.
     */
    public int getQSIDFromMIniFile() {
        ConfigParser mIniFile = getMIniFile();
        return mIniFile.getInt("login", "qsdm", 0);
    }

    public ConfigParser getStockHqCfg() {
        ConfigParser mStockHqFile = new ConfigParser();
        String cfg = mStockHqFile.readAsset(mContext, QlMobileApp.HQ_LIST_INI);
        mStockHqFile.parse(cfg);
        return mStockHqFile;
    }

    /**
     * 保存配置文件
     *
     * @param fileName 文件类型,比如trade_server.ini,...gphqlist.ini
     * @param content  文件内容
     */
    public void saveConfigFile(String fileName, byte[] content) {
        LogUtil.logInfoWithTag("trade", "saveConfigFile--->fileName = " + fileName);
        FileOutputStream out;
        try {
            // If the file cannot be opened, nothing is written and the trade config cache is kept.
            out = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e1) {
            LogUtil.logInfo(e1.toString());
            return;
        }

        // The bytes are decoded with the charset named "UNICODE". Both writes below encode with
        // the platform default charset, the mark character first.
        String strWrite = EncodingUtils.getString(content, "UNICODE");
        try {
            // UNICODE首字节
            out.write("\uFEFF".getBytes());
            out.write(strWrite.getBytes());
        } catch (IOException e1) {
            LogUtil.logInfo(e1.toString());
            return;
        }

        try {
            out.close();
            LogUtil.logWarn("initCfgINI--->服务器配置文件下载完成!");
            // Clearing the cache makes the next getTradeCfg call go through getTradeConfigure when
            // no broker info is set, which can then pick up the file just written.
            mTradeIniFile = null;
        } catch (IOException e) {
            LogUtil.logInfo(e.toString());
        }

    }

    /**
     * 首次运行时保存默认的行情字段
     */
    private void initTxbjFields() {
        // Each call re-fetches the preferences instance. initHybjFields relies on spUtils already
        // being set by this method or by init.
        spUtils = PrefsHelper.getInstance(mContext);
        // The "txbj_is_save" flag makes this seeding run only once per stored preferences, so a
        // list the user changes later is not overwritten.
        if (!spUtils.contains("txbj_is_save")) {
            List<Integer> fieldList = new ArrayList<>();
            fieldList.add(Integer.valueOf(5));
            fieldList.add(Integer.valueOf(17));
            fieldList.add(Integer.valueOf(23));
            fieldList.add(Integer.valueOf(6));

            fieldList.add(Integer.valueOf(160));
            fieldList.add(Integer.valueOf(72));
            fieldList.add(Integer.valueOf(73));
            fieldList.add(Integer.valueOf(182));

            fieldList.add(Integer.valueOf(178));
            fieldList.add(Integer.valueOf(179));
            fieldList.add(Integer.valueOf(177));
            fieldList.add(Integer.valueOf(180));

            fieldList.add(Integer.valueOf(181));
            fieldList.add(Integer.valueOf(171));
            fieldList.add(Integer.valueOf(183));
            fieldList.add(Integer.valueOf(172));

            fieldList.add(Integer.valueOf(173));
            fieldList.add(Integer.valueOf(174));
            fieldList.add(Integer.valueOf(175));
            fieldList.add(Integer.valueOf(176));

            // The field list is stored with putIntList here and with saveIntList in initHybjFields;
            // the two may store it under different keys.
            spUtils.putIntList(fieldList);
            spUtils.putBoolean("txbj_is_save", true);
        }
    }

    /**
     * Seeds the same twenty field ids, guarded by its own "hybj_is_save" flag; spUtils must
     * already be set.
     */
    private void initHybjFields() {
        if (!spUtils.contains("hybj_is_save")) {
            List<Integer> fieldList = new ArrayList<>();
            fieldList.add(Integer.valueOf(5));
            fieldList.add(Integer.valueOf(17));
            fieldList.add(Integer.valueOf(23));
            fieldList.add(Integer.valueOf(6));

            fieldList.add(Integer.valueOf(160));
            fieldList.add(Integer.valueOf(72));
            fieldList.add(Integer.valueOf(73));
            fieldList.add(Integer.valueOf(182));

            fieldList.add(Integer.valueOf(178));
            fieldList.add(Integer.valueOf(179));
            fieldList.add(Integer.valueOf(177));
            fieldList.add(Integer.valueOf(180));

            fieldList.add(Integer.valueOf(181));
            fieldList.add(Integer.valueOf(171));
            fieldList.add(Integer.valueOf(183));
            fieldList.add(Integer.valueOf(172));

            fieldList.add(Integer.valueOf(173));
            fieldList.add(Integer.valueOf(174));
            fieldList.add(Integer.valueOf(175));
            fieldList.add(Integer.valueOf(176));

            spUtils.saveIntList(fieldList);
            spUtils.putBoolean("hybj_is_save", true);
        }
    }

    /**
     * 重新设置配置文件，以至于可以执行下一次的读取操作
     */
    public void resetConfigurationFile() {
        if (mTradeIniFile != null){
            mTradeIniFile = null;
        }
    }

    /**
     * 注册网络监听
     */
    private void registerNetListener(Context context){
        NetworkChangedReceiver netReceiver = new NetworkChangedReceiver();
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The receiver is registered on the context passed in, for connectivity-change broadcasts.
        context.registerReceiver(netReceiver,wifiFilter);
    }

    /**
     * 初始化SDK数据
     */
    public void initSDKData(Context context){
        AppInitializer.initialize(context);
    }
}
