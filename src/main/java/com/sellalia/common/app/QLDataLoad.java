/*
 * Drives the startup load sequence for an activity through one shared instance: certificate login,
 * then quote login, then the T-menu data, and finally notifies a listener. init reads
 * configuration and posts a delayed splash message to its own handler, which starts the
 * certificate login. The outer handleMessage receives replies with what 100 and picks the step by
 * arg1: 6 applies the returned server addresses and starts the quote login, 7 either offers an
 * update or requests the menu, and 36 fills the menu and finishes loading. State is shared through
 * the application object's fields and its preference helper, including the "is_add" flag and the
 * persisted address lists.
 */
package com.sellalia.common.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.dataset.LoginRequests;
import app.dataset.RecordSet;
import app.dataset.RequestBuilder;

import app.notice.NoticeManager;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.ReportParams;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.TradeParams;
import com.sellalia.common.service.ImportantNoticeService;
import com.sellalia.common.view.ConfirmDialog;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.DeviceUtils2;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.StringUtils2;
import com.update.activity.UpdateApkActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description:服务器加载数据管理类
 */
public class QLDataLoad {

    private static final String TAG = "QLDataLoad";
    /**
     * Message code used only for the delayed splash message posted in init.
     */
    private static final int STOPSPLASH = 10;
    private static QLDataLoad mQLDataLoad;
    /**
     * Held weakly so the shared instance does not keep an activity alive; each getInstance call
     * rebinds it to the newest activity.
     */
    private WeakReference<Activity> mActivityReference;
    private QlMobileApp qlApp;

    /* 配置文件 */
    private ConfigParser iniFile;
    private ConfigParser iniFile_trade;
    private int splashDelay;
    public DialogUtils dialogUtils;
    public DataLoadHandler mHandler = null;
    private int certifyTimes = 0;
    public short start = 0;
    /**
     * Last update address taken from the quote login reply.
     */
    private String updateUrl;

    private OnDataLoadFinishListener mListener;
    private static final String SJTXZ = "sjtxz";

    private QLDataLoad(Activity activity) {
        this.mActivityReference = new WeakReference<Activity>(activity);
    }

    /**
     * Reuses the one instance across activities; only the activity reference is replaced, while
     * the handler, listener and other fields carry over.
     */
    public static QLDataLoad getInstance(Activity activity) {
        if (mQLDataLoad == null) {
            mQLDataLoad = new QLDataLoad(activity);
        } else {
            mQLDataLoad.mActivityReference = new WeakReference<Activity>(activity);
        }
        return mQLDataLoad;
    }

    /**
     * Must run before the handlers do anything, because qlApp and iniFile are assigned here and
     * are dereferenced without checks later.
     */
    public void init() {
        Activity activity = mActivityReference.get();
        if (activity == null) {
            return;
        }
        qlApp = QlMobileApp.getInstance();
        iniFile = qlApp.getMIniFile();
        iniFile_trade = qlApp.getTradMIniFile();
        // Delay in milliseconds from the "splash"/"time" setting; when it is absent, 0 posts the
        // message for the next looper pass.
        splashDelay = iniFile.getInt("splash", "time", 0);

        NoticeManager.getInstance(activity);

        mHandler = new DataLoadHandler(activity);
        Message msg = new Message();
        msg.what = STOPSPLASH;
        mHandler.sendMessageDelayed(msg, splashDelay);

        // If either default favourite code is already in the saved list, the flag is set so the
        // menu step will not add a second copy.
        if (!qlApp.spUtils.getBoolean("is_add")) {
            List<OrderRecord> mZxStockInfos = qlApp.mZxStockInfos;
            for (int i = 0; i < mZxStockInfos.size(); i++) {
                if (mZxStockInfos.get(i).code.equals("510180") || mZxStockInfos.get(i).code.equals("510050")) {
                    qlApp.spUtils.putBoolean("is_add", true);
                    break;
                }
            }
        }
    }

    // ====================================================================================================================
    public class DataLoadHandler extends Handler {

        /**
         * Has its own weak reference, bound at construction, separate from the outer class's
         * reference.
         */
        private WeakReference<Activity> activityRef;

        public DataLoadHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
            // Only the splash code is acted on; any other code is just logged.
            switch (msg.what) {
                case STOPSPLASH:
                    doCertifyLogin();
                    break;
                default:
                    break;
            }
        }
    }

    public void handleMessage(Message msg) {
        Activity activity = mActivityReference.get();
        if (activity == null) {
            return;
        }
        LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                // Quote login reply: field 46 holds the update address and field 28 the dialog
                // text; the dialog is skipped when the SDK flag is on.
                if (msg.arg1 == 7) {
                    LogUtil.logWarnWithTag(TAG, "行情登陆成功");
                    if (msg.obj instanceof RecordSet) {
                        LogUtil.logWarnWithTag(TAG, "解析行情登陆数据");
                        RecordSet rs = (RecordSet) msg.obj;
                        updateUrl = rs.getString(46);
                        LogUtil.logWarnWithTag(TAG, "版本更新地址：" + updateUrl);
                        // Declining the dialog later calls requestTMenu, but accepting it opens
                        // the update screen and never requests the menu.
                        if (!TextUtils.isEmpty(updateUrl) && !qlApp.getIsOpenSdk()) {  // 如果有安装包下载地址，就弹出更新窗口
                            showUpdateDialog("提示", rs.getString(28), updateUrl);
                        } else {
                            requestTMenu();
                        }
                        // These two fields are stored whichever branch was taken above.
                        qlApp.notificationMsg = rs.getString(38);
                        qlApp.fieldPMDTxt = rs.getString(74);
                    }
                } else if (msg.arg1 == 6) {
                    if (msg.obj instanceof RecordSet) {
                        RecordSet recordSet = (RecordSet) msg.obj;
                        String addrHq = recordSet.getString(36);
                        qlApp.passport = recordSet.getString(71);

                        updateConnectAddr(addrHq); // 更新服务器地址
                        doHqLogin();
                    }
                } else if (msg.arg1 == 36) { // 进入主页
                    // requestTMenu clears this flag and the first reply sets it, so later arg1 36
                    // messages are ignored until the menu is requested again.
                    if (!qlApp.isForTxbj) {
                        qlApp.isForTxbj = true;
                        LogUtil.logWarnWithTag(TAG, "T型数据获取成功--->进入主页");

                        // The i-th stock fills the i-th menu item, so the stock list may not be
                        // longer than mTMenu.items or get(i) throws.
                        List<StockData> stocks = (List<StockData>) msg.obj;
                        int i = 0;
                        for (StockData stock : stocks) {
                            qlApp.mTMenu.items.get(i).name = stock.name.trim();
                            // Prices arrive as scaled integers; for example lastPrice 2835 with
                            // decimals 3 becomes 2835 / 10^3 = 2.835.
                            qlApp.mTMenu.items.get(i).price = (double) stock.lastPrice * 1.0 / Math.pow(10, (double) stock.decimals);
                            qlApp.mTMenu.items.get(i).basePrice = (double) stock.preClose * 1.0 / Math.pow(10, (double) stock.decimals);
                            qlApp.mTMenu.items.get(i).extra = stock.extra;

                            // Only the first of the two codes met is added, because the flag set
                            // after adding it turns this check off for the rest of the loop.
                            if (!qlApp.spUtils.getBoolean("is_add")) {
                                if (stock.code.equals("510180")) {
                                    OrderRecord record = new OrderRecord();
                                    record.code = stock.code;
                                    record.market = stock.market;
                                    qlApp.mZxStockInfos.add(record);
                                    qlApp.spUtils.putBoolean("is_add", true);
                                } else if (stock.code.equals("510050")) {
                                    OrderRecord record = new OrderRecord();
                                    record.code = stock.code;
                                    record.market = stock.market;
                                    qlApp.mZxStockInfos.add(record);
                                    qlApp.spUtils.putBoolean("is_add", true);
                                }
                            }
                            i++;
                        }
                        // The filled menu is persisted as JSON under "txbj_menu".
                        qlApp.spUtils.putString("txbj_menu", new Gson().toJson(qlApp.mTMenu));
                        //是否开启重要公告
                        int open_notice = qlApp.getMIniFile().getInt("OpenImportantNotice", "openNotice", -1);
                        // The notice service starts only when the setting is 0; a missing key
                        // returns -1 and leaves it off.
                        if (open_notice == 0 && mActivityReference.get() != null) {
                            mActivityReference.get().startService(new Intent(mActivityReference.get(), ImportantNoticeService.class));
                        }

                        if (mListener != null) {
                            mListener.onLoadFinish();
                        }

                        // The certificate connection is closed once loading has finished.
                        if (qlApp.mCertifyNet != null) {
                            qlApp.mCertifyNet.disconnect();
                        }
                    }
                }
                break;
            // Any other what value also ends loading: the listener fires and the certificate
            // connection is closed.
            default:
                LogUtil.logWarnWithTag("insen", "1231312");
                if (mListener != null) {
                    mListener.onLoadFinish();
                }
                if (qlApp.mCertifyNet != null) {
                    qlApp.mCertifyNet.disconnect();
                }
                break;
        }
    }

    /*请求行情*/
    private void doHqLogin() {
        Activity activity = mActivityReference.get();
        if (activity == null) {
            return;
        }
        // Replies to the quote login go to the same DataLoadHandler.
        qlApp.mHqNet.setHandler(mHandler);
        TradeParams tParams = new TradeParams();
        tParams.passport = qlApp.passport;
        // The passport is also saved to preferences under SJTXZ.
        PrefsHelper.getInstance(activity).putString(SJTXZ, tParams.passport);
        // Broker code from the "login"/"qsdm" setting, 0 when absent.
        tParams.brokerCode = iniFile.getInt("login", "qsdm", 0);
        tParams.name = "V5.2.0.43(20200319-1)";
        LoginRequests.requestHqLogin(qlApp.mHqNet, tParams);
    }

    /* 数字证书登陆 */
    private void doCertifyLogin() {
        Activity activity = mActivityReference.get();
        if (activity == null) {
            return;
        }
        // Without a network only a toast is shown and no retry is scheduled here.
        if (DeviceUtils2.isNetworkAvailable(activity)) {
            qlApp.mCertifyNet.setHandler(mHandler);
            ReportParams reportParams = new ReportParams();
            reportParams.brokerCode = iniFile.getInt("login", "qsdm", 0);
            LoginRequests.requestCertifyLogin(qlApp.mCertifyNet, reportParams);
        } else {
            Toast.makeText(activity, "当前无法连接网络,请检查网络状态！", Toast.LENGTH_SHORT).show();
        }
    }

    public void DialogShow(String mess) {
        DialogShow(mess, "", true);
    }

    /**
     * Replaces any dialog that is already showing; any exception while building or showing it is
     * logged and swallowed.
     */
    public void DialogShow(String titleMessage, String suffixMessage, boolean singleButton) {
        try {
            Activity activity = mActivityReference.get();
            if (activity == null) {
                return;
            }
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(activity, titleMessage, suffixMessage, null, singleButton);
            dialogUtils.show();
        } catch (Exception ex) {
            LogUtil.logInfoWithTag(TAG, "DialogShow--->" + ex.toString());
        }
    }

    public void setOnDataLoadFinishListener(OnDataLoadFinishListener l) {
        this.mListener = l;
    }

    /**
     * Requests the T-menu data on the quote connection for the market from the "market"/"bd"
     * setting; returns early, logging only, when the quote connection is null.
     */
    private void requestTMenu() {
        LogUtil.logWarnWithTag(TAG, "开始请求T型菜单数据");
        if (qlApp.mHqNet == null) {
            LogUtil.logWarnWithTag(TAG, "requestTMenu:  qlApp.mHqNet is null");
            return;
        }
        // Builds a handler when init has not created one, as long as the activity is still alive.
        if (mHandler == null) {
            Activity activity = mActivityReference.get();
            if (activity != null) {
                mHandler = new DataLoadHandler(activity);
            }
        }
        // Clearing the flag lets the next arg1 36 reply be processed.
        qlApp.isForTxbj = false;
        qlApp.mHqNet.setHandler(mHandler);
        RequestBuilder.sendIntPairRequest(qlApp.mHqNet, qlApp.getMIniFile().getInt("market", "bd", 0), 0);
    }

    /**
     * @param title    提示标题
     * @param message  提示信息
     * @param apk_addr 下载地址
     */
    private void showUpdateDialog(String title, String message, final String apk_addr) {
        final Activity activity = mActivityReference.get();
        String cancel = null;
        // When the message contains the force_updata resource text, cancel stays null and no
        // cancel label is passed, so the user cannot skip the update.
        if (!message.contains(activity.getString(R.string.force_updata))) {
            cancel = "取消";
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, title, message, "确定", cancel);

        confirmDialog.setListener(new ConfirmDialog.OnDialogButtonListener() {
            @Override
            public void onPositiveClick(View v, DialogInterface dialog, int which) {
                // Only addresses starting with "http" and ending in ".apk" open the update screen;
                // any other address just closes the dialog.
                if (apk_addr.startsWith("http") && apk_addr.endsWith(".apk")) {
                    Intent intent = new Intent(activity, UpdateApkActivity.class);
                    intent.putExtra("download_apk_url", apk_addr);
                    activity.startActivity(intent);
                }
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(View v, DialogInterface dialog, int which) {
                // Declining the update continues the load with the menu request.
                requestTMenu();
                dialog.dismiss();
            }
        });
        confirmDialog.show2();
    }

    /*
     * @dsc 更新连接地址, 并保存到SharedPreferences
     * @param addrInfo 服务器回调的服务器地址信息
     */
    private void updateConnectAddr(String addrInfo) {
        // 防止崩溃
        int count = 6;
        // With no ';' the loop allows 6 segments; otherwise one per ';'-separated part, so
        // "type=1,addr1=a;type=2,addr1=b" gives 2. The first empty segment ends the loop either
        // way.
        if (addrInfo != null && addrInfo.contains(";"))
            count = addrInfo.split(";").length;
        for (int i = 0; i < count; i++) {
            String addr_content = StringUtils2.getSegment(addrInfo, i + 1, ';');
            if (TextUtils.isEmpty(addr_content)) {
                break;
            }
            LogUtil.logWarnWithTag(TAG, addr_content);
            // Each segment's type selects which address list it feeds: 1 quote, 2 trade, 3
            // message, 6 certification; other types are ignored.
            switch (StringUtils2.getIntValue(addr_content, "type", '=', ',')) {
                case 1:
                    List<String> add_hq = new ArrayList<>();
                    // Keys addr1 to addr9 are read; in type 1 empty keys are skipped, while the
                    // other types stop at the first empty one.
                    for (int j = 1; j < 10; j++) {
                        String addr = StringUtils2.getValue(addr_content, "addr" + j, '=', ',');
                        if (!TextUtils.isEmpty(addr)) {
                            LogUtil.logWarnWithTag(TAG, "行情地址：" + addr);
                            add_hq.add(addr);
                        }
                    }
                    qlApp.spUtils.saveList(add_hq, "addr_hq");
                    // The quote connection is rebuilt from the saved list here, before doHqLogin
                    // uses it.
                    qlApp.initHqNet(qlApp.ResaveAddr("addr_hq", qlApp.HqIp));
                    break;
                case 2:
                    List<String> addr_qq = new ArrayList<>();
                    List<String> addr_gp = new ArrayList<>();
                    for (int j = 1; j < 10; j++) {
                        String addr = StringUtils2.getValue(addr_content, "addr" + j, '=', ',');
                        if (TextUtils.isEmpty(addr)) {
                            break;
                        }
                        LogUtil.logVerboseWithTag(TAG, "addr:" + addr);
                        // Addresses containing the options text go only to the options list and
                        // those containing the stock text only to the stock list; unlabelled ones
                        // go to both.
                        if (addr.contains("期权") || addr.contains("股票")) {
                            if (addr.contains("期权")) {
                                addr_qq.add(addr);
                            } else if (addr.contains("股票")) {
                                addr_gp.add(addr);
                            }
                        } else if (!TextUtils.isEmpty(addr)) {
                            addr_qq.add(addr);
                            addr_gp.add(addr);
                        }
                    }
                    qlApp.spUtils.saveList(addr_qq, "addr_trade_qq");
                    qlApp.spUtils.saveList(addr_gp, "addr_trade_gp");
                    qlApp.ResaveAddr("addr_trade_qq", qlApp.QqIp);
                    qlApp.ResaveAddr("addr_trade_gp", qlApp.GpIp);
                    break;
                case 3:
                    List<String> msg_addrList = new ArrayList<>();
                    for (int j = 1; j < 10; j++) {
                        String addr = StringUtils2.getValue(addr_content, "addr" + j, '=', ',');
                        if (!TextUtils.isEmpty(addr)) {
                            LogUtil.logInfoWithTag(TAG, "addr: " + addr);
                            // The text is checked in the whole segment, not in each address, so
                            // either all of the segment's addresses are kept or none.
                            if (addr_content.contains("资讯")) {
                                msg_addrList.add(addr);
                            }
                        } else {
                            break;
                        }
                    }
                    qlApp.spUtils.saveList(msg_addrList, "addr_message");
                    qlApp.initMessageNet(msg_addrList);
                    break;
                case 6:
                    List<String> addrList = new ArrayList<>();
                    for (int j = 1; j < 10; j++) {
                        String addr = StringUtils2.getValue(addr_content, "addr" + j, '=', ',');
                        if (!TextUtils.isEmpty(addr)) {
                            LogUtil.logWarnWithTag(TAG, "addr: " + addr);
                            // Same whole-segment check, with the certification text.
                            if (addr_content.contains("认证")) {
                                addrList.add(addr);
                            }
                        } else {
                            break;
                        }
                    }
                    // Certification addresses are only saved; no connection is rebuilt from them
                    // here.
                    qlApp.spUtils.saveList(addrList, "addr_attestation");
                    break;
            }
        }
    }
}
