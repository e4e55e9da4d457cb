/*
 * Runs the bank transfer screen in one of two modes chosen by the "BankTrans_Stock" intent extra:
 * true routes every request through app.mTradeqqNet and the "opt_" config sections, false through
 * app.mTradegpNet and the "tra_" sections. On setup it reads column keys from the trade config,
 * sends bank-list, balance and transfer-status requests, and hosts a BankQueryFragment for the
 * status list. Each request first points its network object at messageHandler, so all replies come
 * back through handleHandlerMessage, which dispatches on msg.arg1 to the parsers. The selected
 * bank's code, account and currency, plus the passwords from the input dialog, are shared fields
 * that later query and transfer requests read.
 */
package com.sellalia.options.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dataset.RecordSet;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.BankInfo;
import com.sellalia.common.bean.StockDetail;
import com.sellalia.common.bean.StringPair;
import com.sellalia.common.view.BankInputDialog;
import com.sellalia.options.fragment.BankQueryFragment;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class BankTransferActivity extends BaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = BankTransferActivity.class.getSimpleName();

    /**
     * Mode switch read in initViews; true selects the mTradeqqNet connection and "opt_银衍转账", false
     * selects mTradegpNet and "tra_银证转账".
     */
    private boolean isStockBank = true;
    /**
     * Rows shown by queryFragment; parseQueryList clears and refills this same list before calling
     * updateList.
     */
    private List<StockDetail> queryList = new ArrayList<>();
    /**
     * Column keys from "opt_银衍转账" (mode true) and "tra_银证转账" (mode false); parseQueryList reads
     * indexes 0 to 4, so each section needs at least five columns.
     */
    private List<Integer> bankTransferKeys = new ArrayList<>();
    private List<Integer> securitiesTransferKeys = new ArrayList<>();
    /**
     * Column keys from section "f_303"; handleSerialNumber reads index 0 and handleBalanceResponse
     * reads indexes 0 and 6.
     */
    private List<Integer> fieldKeys = new ArrayList<>();

    private ConfigParser tradeCfg = null;

    private TextView titleText, queryButton, moneyInfoQueryButton ,moneyInfoText;
    private ImageView bankIcon;
    private TextView bankNameText;
    private EditText availableFundsEdit;
    private EditText transferAmountEdit;
    private Button transferToBankButton, transferToSecuritiesButton;
    private RelativeLayout bankLayout;
    private TextView balanceText;
    /**
     * Bank chosen for requests; set to the first parsed bank or by the BankNameActivity result,
     * and requestFundPassword stops with a toast while it is null.
     */
    private BankInfo selectedBank;
    /**
     * currencyCode, bankCode and bankAccount mirror selectedBank and are copied into every balance
     * query and transfer request.
     */
    private int currencyCode;
    private String bankCode;
    private String bankAccount;
    List<BankInfo> bankList = new ArrayList<>();
    private BankQueryFragment queryFragment;

    /**
     * Filled by the password dialog's confirm callback and sent with later requests; both stay
     * empty when no password is asked for.
     */
    private String editPwd = "";
    private String fundPwd = "";

    /**
     * Time of the last transfer button press in milliseconds, used to drop presses closer than 500
     * ms apart.
     */
    private long lastClickTime = 0;
    /**
     * Set to 1 or 0 by the two transfer buttons; the mode-true path of dispatchRequest sends it as
     * the direction for type 1.
     */
    private int transferDirection = 0;
    /**
     * Gates handleDetailResult inside updateAvailableFunds; handleDetailResult resets it to false,
     * so one set flag yields one detail parse.
     */
    private boolean needRefresh = false;
    /**
     * descriptions and values are rebuilt from scratch by parseDetailList and handleDetailResult
     * on each call.
     */
    private ArrayList<String> descriptions;
    private ArrayList<String> values;
    /**
     * Column keys and names from "opt_银衍资金表", rebuilt by loadColumnKeys each time it runs.
     */
    private ArrayList<Integer> columnKeys;
    private ArrayList<String> columnNames;

    public BankTransferActivity() {
        // 银行简称，未被使用
        String[] bankNames = {"北京", "工商银行", "光大银行", "华夏",
                "建设银行", "交通", "民生", "农业银行", "浦发",
                "兴业", "邮政", "招商", "中国银行", "中信"};
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns early on a null Intent, which covers a back press out of the bank picker without
        // a result.
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        String bankName = data.getStringExtra("Bank_Name");
        // Request code 0 matches the startActivityForResult call in onClick for the bank row.
        if (requestCode == 0) {
            // The returned name is shown before the search, so a name that matches no bank still
            // appears while the previous code, account and currency stay in place.
            showBankName(bankName);
            // Linear search by bank name; the first bank with an equal name wins if names repeat.
            for (int k = 0; k < bankList.size(); k++) {
                if (bankName.equals(bankList.get(k).bankName)) {
                    bankCode = bankList.get(k).bankCode;
                    currencyCode = bankList.get(k).currency;
                    bankAccount = bankList.get(k).bankAccount;
                    selectedBank = bankList.get(k);
                    break;
                }
            }

        }
    }


    //功能号对应的key
    private void loadFieldKeys() {
        // Loads the trade config lazily; every loader and checker repeats this so any of them can
        // run first.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // "cn" gives the column count; entries are read from "c1" to "cN", and a count of 0 leaves
        // the list empty.
        int optLength = tradeCfg.getInt("f_303", "cn", 0);

        for (int i = 0; i < optLength; i++) {
            String key = "c" + (i + 1);
            String cfgStr = tradeCfg.getString("f_303", key, "");
            String name = StringUtils2.getField(cfgStr, 1, ',');
            String keyStr = StringUtils2.getField(cfgStr, 3, ',');
            // The key is field 1 of the colon-separated third comma field; these keys are later
            // used as RecordSet column indexes.
            int filedKey = StringUtils2.getIntField(keyStr, 1, ':');
            LogUtil.logWarnWithTag(LOG_TAG, "filedKey:" + filedKey);
            // Appends without clearing, so a second call would double the list; initListeners
            // calls it once.
            fieldKeys.add(filedKey);
        }
    }

    /**
     * Sends the transfer-status request only when "f_303" has func with main type 146 and child
     * type 44; any other value sends nothing and the status list stays as it is.
     */
    private void checkTransferFunc() {

        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String config = "f_303";
        String cfgStr = tradeCfg.getString(config, "func", "");
        int mainType = StringUtils2.getIntField(cfgStr, 1, ',');
        int childType = StringUtils2.getIntField(cfgStr, 2, ',');
        LogUtil.logWarnWithTag(LOG_TAG, "mainType:" + mainType + " childType:" + childType);
        if (mainType == 146 && childType == 44) {
            //查询流水号
            if (isStockBank) {
                queryQqTransferStatus();
            } else {
                queryGpTransferStatus();
            }
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void initViews() {
        // Read here because initListeners branches on this flag for titles, requests and config
        // sections.
        isStockBank = getIntent().getBooleanExtra("BankTrans_Stock", true);
    }

    /**
     * Shows the loading dialog that handleHandlerMessage dismisses on the reply; mode 0 for
     * sendSubType2 here, while queryGpBalance sends 1.
     */
    public void queryGpFunds() {
        showLoadingDialog("请求数据,请稍后...");
        app.mTradegpNet.setHandler(messageHandler);


        StringPair bean = new StringPair();
        bean.account = app.gpAccountInfo.loginConfig.account;
        bean.password = app.gpAccountInfo.loginConfig.password;
        app.mTradegpNet.sendSubType2(bean, 0);
        LogUtil.logVerboseWithTag(LOG_TAG, "send_146_2bean.zjzh:" + bean.account + " bean.Pwd:***");
    }

    /**
     * Unlike the other loaders it replaces both lists on each call, so repeated use from
     * handleDetailResult does not grow them.
     */
    private void loadColumnKeys() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        int optLength = tradeCfg.getInt("opt_银衍资金表", "cn", 0);
        columnKeys = new ArrayList<>();
        columnNames = new ArrayList<>();
        for (int i = 0; i < optLength; i++) {
            String key = "c" + (i + 1);
            String cfgStr = tradeCfg.getString("opt_银衍资金表", key, "");
            String name = StringUtils2.getField(cfgStr, 1, ',');
            String keyStr = StringUtils2.getField(cfgStr, 3, ',');
            int filedKey = StringUtils2.getIntField(keyStr, 1, ':');
            LogUtil.logWarnWithTag(LOG_TAG, "filedKey:" + filedKey);
            columnKeys.add(filedKey);
            columnNames.add(name);
        }

    }

    /**
     * Fills bankTransferKeys for mode true; the first five keys map to the status list columns in
     * parseQueryList.
     */
    private void loadBankTransferKeys() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        int optLength = tradeCfg.getInt("opt_银衍转账", "cn", 0);

        for (int i = 0; i < optLength; i++) {
            String key = "c" + (i + 1);
            String cfgStr = tradeCfg.getString("opt_银衍转账", key, "");
            String name = StringUtils2.getField(cfgStr, 1, ',');
            String keyStr = StringUtils2.getField(cfgStr, 3, ',');
            int filedKey = StringUtils2.getIntField(keyStr, 1, ':');
            LogUtil.logWarnWithTag(LOG_TAG, "filedKey:" + filedKey);
            bankTransferKeys.add(filedKey);
        }
    }

    /**
     * Fills securitiesTransferKeys for mode false with the same "cN" parsing as the other key
     * loaders.
     */
    private void loadSecuritiesTransferKeys() {
        //银证转账
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        int optLength = tradeCfg.getInt("tra_银证转账", "cn", 0);

        for (int i = 0; i < optLength; i++) {
            String key = "c" + (i + 1);
            String cfgStr = tradeCfg.getString("tra_银证转账", key, "");
            String name = StringUtils2.getField(cfgStr, 1, ',');
            String keyStr = StringUtils2.getField(cfgStr, 3, ',');
            int filedKey = StringUtils2.getIntField(keyStr, 1, ':');
            LogUtil.logWarnWithTag(LOG_TAG, "filedKey:" + filedKey);
            securitiesTransferKeys.add(filedKey);
        }
    }

    /**
     * Calls setText on buttons and titleText, so it needs the views bound in initEvents to be
     * non-null first.
     */
    @Override
    protected void initListeners() {

        // Key lists must be loaded before any reply arrives, because the response handlers index
        // into them.
        loadBankTransferKeys();
        loadSecuritiesTransferKeys();
        loadFieldKeys();

        String title = "";

        if (isStockBank) {
            transferToBankButton.setText("银行转衍生品");
            transferToSecuritiesButton.setText("衍生品转银行");
            title = "银衍转账";
        } else {
            transferToBankButton.setText("银行转证券");
            transferToSecuritiesButton.setText("证券转银行");
            title = "银证转账";
        }

        titleText.setText(title + "");

        // Starts with the query button shown and the balance text hidden until a balance reply
        // arrives.
        toggleBalanceVisibility(true);

        // The first reply to reach handleHandlerMessage closes this dialog, even when several
        // requests are outstanding.
        showLoadingDialog("请求数据,请稍后...");
        if (isStockBank) {
            checkBankTransferFuncs();
        } else {
            checkSecuritiesTransferFuncs();
        }

        // Status request goes out after the bank-list and balance requests, all sharing
        // messageHandler.
        checkTransferFunc();


        Bundle bundle = new Bundle();
        bundle.putBoolean("isBank", isStockBank);
        // The fragment gets the mode flag and queryList; parseQueryList later pushes refreshed
        // rows through updateList.
        queryFragment = BankQueryFragment.newInstance(bundle, queryList);
        //代码中写入Fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_beak_query, queryFragment);
        transaction.commit();

        // For QSID 34 the detail button becomes a plain label that updateAvailableFunds fills with
        // an amount, and loadData attaches no click listener to it.
        if (QlMobileApp.getInstance().getQSIDFromMIniFile() == 34) {
            moneyInfoText.setText("可转出资金:");
            moneyInfoQueryButton.setText("");
            moneyInfoQueryButton.setBackgroundResource(0);
        }

        queryBalanceByType();
    }

    /**
     * Does nothing unless QSID is 34; otherwise the available-funds request goes out only when the
     * section lists it in checkBankTransferFuncs or checkSecuritiesTransferFuncs.
     */
    private void queryBalanceByType() {

        if (QlMobileApp.getInstance().getQSIDFromMIniFile() == 34) {
            if (!isStockBank) {
                queryGpFunds();

            } else {
                queryQqBalance();
            }
        }
    }

    @Override
    protected void initEvents() {
        titleText = (TextView) findViewById(R.id.tv_title);
        bankIcon = (ImageView) findViewById(R.id.iv_beak_ic);
        bankNameText = (TextView) findViewById(R.id.tv_beak_yh);
        availableFundsEdit = (EditText) findViewById(R.id.et_beak_kzczj);
        transferAmountEdit = (EditText) findViewById(R.id.et_beak_zzje);
        queryButton = (TextView) findViewById(R.id.btn_beak_cx);
        moneyInfoQueryButton = (TextView) findViewById(R.id.btn_beak_xxcx);
        transferToBankButton = (Button) findViewById(R.id.btn_beak_yhtoping);
        transferToSecuritiesButton = (Button) findViewById(R.id.btn_beak_pingtoyh);
        bankLayout = (RelativeLayout) findViewById(R.id.rl_beak_yh);

        balanceText = (TextView) findViewById(R.id.btn_beak_cx_text);

        moneyInfoText = (TextView) findViewById(R.id.txt_money_info);
    }

    /**
     * Registers this activity as the click listener for every control handled in onClick.
     */
    @Override
    protected void loadData() {

        findViewById(R.id.tv_back).setOnClickListener(this);
        queryButton.setOnClickListener(this);
        transferToBankButton.setOnClickListener(this);
        transferToSecuritiesButton.setOnClickListener(this);
        bankLayout.setOnClickListener(this);

        // The detail button is left without a listener for QSID 34, matching the label treatment
        // in initListeners.
        if (QlMobileApp.getInstance().getQSIDFromMIniFile() != 34) {
            moneyInfoQueryButton.setOnClickListener(this);
        }
    }

    @Override
    protected void initData(Bundle bundle) {

        setContentView(R.layout.ql_activity_beak);


    }

    /**
     * Builds the mTradegpNet transfer from the shared bank fields, the dialog passwords and the
     * trimmed amount; onClick has already rejected an empty amount.
     */
    private void sendGpTransfer(int zzlb) {


        app.mTradegpNet.setHandler(messageHandler);

        BankInfo bean = new BankInfo();

        bean.account = app.gpAccountInfo.loginConfig.account;
        bean.password = app.gpAccountInfo.loginConfig.password;
        bean.bankCode = bankCode;
        bean.fundPassword = fundPwd;
        bean.bankAccount = bankAccount;
        bean.editPassword = editPwd;
        bean.currency = currencyCode;
        bean.amount = transferAmountEdit.getText().toString().trim();
        bean.direction = zzlb;//0 证转银 1 银转证

        LogUtil.logWarnWithTag("证券银行互转-zjzh:", bean.account + "//***//***//***");
        LogUtil.logWarnWithTag("证券银行互转-yhbm:", bankCode + currencyCode);

        app.mTradegpNet.sendSubType41(bean);
    }


    /**
     * Mode-true counterpart of sendGpTransfer; the direction comes from dispatchRequest, which
     * passes transferDirection for type 1 and 0 for type 2.
     */
    private void sendQqTransfer(int zzlb) {
        app.mTradeqqNet.setHandler(messageHandler);
        BankInfo bean = new BankInfo();

        bean.account = app.qqAccountInfo.loginConfig.account;
        bean.password = app.qqAccountInfo.loginConfig.password;
        bean.bankCode = bankCode;
        bean.fundPassword = fundPwd;
        bean.bankAccount = bankAccount;
        bean.editPassword = editPwd;
        bean.currency = currencyCode;
        bean.amount = transferAmountEdit.getText().toString().trim();
        bean.direction = zzlb;//0 证转银 1 银转证

        LogUtil.logWarnWithTag(LOG_TAG, "证券银行互转: 资金账号： " + bean.account + "//账号密码： " + "***" + "资金密码： " + "***" + "银行账号：" + bean.bankAccount + "资金输入密码： " + "***");
        LogUtil.logWarnWithTag(LOG_TAG, "证券银行互转： 银行编码 :" + bean.bankCode + " 币种 " + currencyCode + "划转方向" + zzlb);
        app.mTradeqqNet.sendRequest41(bean);
    }


    /**
     * Type 0 is a balance query, 1 bank to account and 2 account to bank; each reads its own pair
     * of flags from selectedBank to decide which passwords to ask for.
     */
    private void requestFundPassword(final int type) {
        if (selectedBank == null) {
            showToast("没有银行账号!");
            return;
        }
        int yhbz = 0;
        int qsbz = 0;
        new Random();
        switch (type) {
            case 0://查询
                yhbz = selectedBank.queryBankPwdFlag;
                qsbz = selectedBank.queryBrokerPwdFlag;
                break;
            case 1://银转证
                yhbz = selectedBank.bankToSecuritiesBankFlag;
                qsbz = selectedBank.bankToSecuritiesFundFlag;
                break;
            case 2://证转银
                yhbz = selectedBank.securitiesToBankBankFlag;
                qsbz = selectedBank.securitiesToBankFundFlag;
                break;
        }
        String yhHint = "";
        String qsHint = "";
        // buildPasswordHints returns at most two hints: the bank one first, then the fund one.
        List<String> hints = buildPasswordHints(yhbz, qsbz);
        // With no hint the request goes out at once with whatever editPwd and fundPwd already
        // hold.
        if (hints.size() < 1) {
            dispatchRequest(type);
            return;
        } else if (hints.size() == 1) {
            if (hints.get(0).contains("银行")) {
                yhHint = hints.get(0);
            } else if (hints.get(0).contains("不能查询")) {
                showToast("不支持查询！");
                return;
            } else {
                qsHint = hints.get(0);
            }
        } else if (hints.size() == 2) {
            yhHint = hints.get(0);
            qsHint = hints.get(1);
        }

        BankInputDialog pwdDialog = new BankInputDialog(this);
        pwdDialog.setTitle("请输入密码");
        // The confirm callback stores both passwords in the shared fields before dispatching, so
        // the request builders read the values just entered.
        pwdDialog.setHints(yhHint, qsHint, new BankInputDialog.BankInputListener() {
            @Override
                public void onConfirm(String yhPwd, String qsPwd) {
                    showLoadingDialog("请求数据,请稍后...");
                    fundPwd = qsPwd;
                    editPwd = yhPwd;
                    LogUtil.logInfo("zjPwd==***,EditPwd==***");
                    dispatchRequest(type);
                }
            });
            pwdDialog.show();
        }

    /**
     * Same type codes as requestFundPassword, mapped to the mTradeqqNet or mTradegpNet builders by
     * isStockBank.
     */
    private void dispatchRequest(final int type) {
        if (isStockBank) {
            switch (type) {
                case 0:
                    //查询
                    queryQqBankBalance();
                    break;
                case 1:
                    //银转证
                    sendQqTransfer(transferDirection);
                    break;
                case 2:
                    //证转银
                    sendQqTransfer(0);
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    //查询
                    queryGpBankBalance();
                    break;
                case 1:
                    //银转证
                    sendGpTransfer(1);
                    break;
                case 2:
                    //证转银
                    sendGpTransfer(0);
                    break;
            }
        }
    }

    /**
     * Flag value 1 or 2 adds a hint and 0 adds none; any other value adds nothing. Example: yhbz 1
     * and qsbz 2 give ["请输入银行查询密码", "请输入交易密码"]. Only the pair 3 and 3 adds "不能查询", and that pair
     * adds no other hint.
     */
    private List<String> buildPasswordHints(int yhbz, int qsbz) {
        List<String> hints = new ArrayList<>();
        switch (yhbz) {
            case 0:
                break;
            case 1:
                hints.add("请输入银行查询密码");
                break;
            case 2:
                hints.add("请输入银行资金密码");
                break;
        }
        switch (qsbz) {
            case 0:
                break;
            case 1:
                hints.add("请输入资金密码");
                break;
            case 2:
                hints.add("请输入交易密码");
                break;
        }
        if (yhbz == 3 && qsbz == 3) {
            hints.add("不能查询");
        }

        LogUtil.logInfo("yhbz==" + yhbz + "qsbz==" + qsbz + "");
        return hints;

    }


    @Override
    protected void handleHandlerMessage(Message msg) {
        // Dismissed before the switch, so every reply, including errors and unparsed codes, closes
        // the loading dialog.
        dismissLoadingDialog();
        switch (msg.what) {

            // what 100 carries a RecordSet whose request is named by arg1: 40 bank list, 217 and 2
            // available funds, 43 bank balance, 41 serial number, 44 transfer status, 254 detail.
            case 100:
                LogUtil.logWarnWithTag(LOG_TAG, "what:" + msg.what + " arg1:" + msg.arg1);
                // 银行列表查询
                if (msg.arg1 == 40) {
                    if (msg.obj instanceof RecordSet) {
                        RecordSet recordSet = (RecordSet) msg.obj;
                        if (recordSet != null) {
                            parseBankList(recordSet);
                        }
                    }
                } else if (msg.arg1 == 217) {
                    // 可用资金
                    if (msg.obj instanceof RecordSet) {

                        updateAvailableFunds((RecordSet) msg.obj);
                    }

                } else if (msg.arg1 == 2) {
                    if (msg.obj instanceof RecordSet) {
                        updateAvailableFunds((RecordSet) msg.obj);
                    }
                } else if (msg.arg1 == 43) {
                    //银衍余额查询
                    if (msg.obj instanceof RecordSet) {
                        handleBalanceResponse((RecordSet) msg.obj);
                    }
                } else if (msg.arg1 == 41) {
                    // 银行转证券流水号
                    if (msg.obj instanceof RecordSet) {
                        handleSerialNumber((RecordSet) msg.obj);
                    }
                } else if (msg.arg1 == 44) {
                    //查询流水 银证转账状态
                    dismissLoadingDialog();
                    if (msg.obj instanceof RecordSet) {
                        parseQueryList((RecordSet) msg.obj);
                    }
                } else if (msg.arg1 == 2) {
                    //可用资金（独立）
                    if (msg.obj instanceof RecordSet) {
                        updateAvailableFunds((RecordSet) msg.obj);
                    }
                } else if (msg.arg1 == 254) {
                    //资金证券查询
                    if (msg.obj instanceof RecordSet) {
                        parseDetailList((RecordSet) msg.obj);
                    }
                }
                break;
            // what 102 carries a String; for arg1 43 a text containing "流水号" re-runs
            // checkTransferFunc after 2000 ms so the status list picks up the new transfer.
            case 102:
                if (msg.arg1 == 43) {
                    if (msg.obj instanceof String) {
                        if (((String) msg.obj).contains("流水号")) {
                            messageHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                    checkTransferFunc();
                                }
                            }, 2000);
                        }
                    }
                }
                break;
        }
    }

    //资金证券查询
    private void parseDetailList(RecordSet respSet) {
        respSet.moveToFirst();
        int rowCount = respSet.getRowCount();
        LogUtil.logWarnWithTag(LOG_TAG, rowCount + "---------------------");

        descriptions = new ArrayList<>();
        values = new ArrayList<>();

        for (int i = 0; i < rowCount; i++) {
            respSet.moveTo(i);
            String key1 = respSet.getString(20);
            String value1 = respSet.getString(21);
            String key2 = respSet.getString(22);
            String value2 = respSet.getString(23);
            String key3 = respSet.getString(24);
            String value3 = respSet.getString(25);

            descriptions.add(key1);
            descriptions.add(key2);
            descriptions.add(key3);

            values.add(value1);
            values.add(value2);
            values.add(value3);

            LogUtil.logWarnWithTag(LOG_TAG, " des1:" + key1 + " des2:" + key2 + " des3:" + key3);
            LogUtil.logWarnWithTag(LOG_TAG, " value1:" + value1 + " value2:" + value2 + " value3:" + value3);
        }
    }

    /**
     * Reads the serial number from the column at fieldKeys index 0, so "f_303" must define at
     * least one column.
     */
    private void handleSerialNumber(RecordSet respSet) {
        respSet.moveToFirst();
        String liushuihao = respSet.getString(fieldKeys.get(0));
        // An empty serial stops here with an error toast; otherwise it is shown and the status
        // list is re-queried.
        if ("".equals(liushuihao)) {
            showToast("银行信息错误");
            return;
        }

        LogUtil.logWarnWithTag(LOG_TAG, "liushuihao:" + liushuihao);
        showToast("流水号：" + liushuihao);
        if (!TextUtils.isEmpty(liushuihao)) {
            checkTransferFunc();
        }

    }

    /**
     * The balance comes from the column named by fieldKeys index 6 and replaces the query button,
     * which stays hidden until initListeners runs again.
     */
    private void handleBalanceResponse(RecordSet respSet) {
        respSet.moveToFirst();
        String liushuihao = respSet.getString(fieldKeys.get(0));

        // Reads index 6 of fieldKeys, so the f_303 section must define at least seven columns (cn
        // >= 7). With fewer entries, get(6) throws IndexOutOfBoundsException.
        String ye = respSet.getString(fieldKeys.get(6));
        toggleBalanceVisibility(false);
        balanceText.setText(ye + "");

        LogUtil.logWarnWithTag(LOG_TAG, "liushuihao:" + liushuihao + ";ye:" + ye);
    }

    /**
     * Every bank gets the same icon; only the name text varies.
     */
    private void showBankName(String text) {
        bankNameText.setText(text + "");
        bankIcon.setBackgroundResource(R.mipmap.login_icon);
    }


    /**
     * Appends to bankList without clearing it, so a second bank-list reply adds its rows after the
     * existing ones.
     */
    private void parseBankList(RecordSet recordSet) {
        recordSet.moveToFirst();
        int row = recordSet.getRowCount();

        // Every row overwrites the bankAccount, bankCode and currencyCode fields in turn. After
        // the loop the first row's code, account, currency and selection are restored.
        for (int i = 0; i < row; i++) {
            recordSet.moveTo(i);
            BankInfo bean = new BankInfo();
            // Account, name and code are columns 22, 21 and 20, currency is column 6; the password
            // flags come from columns 23, 42 and 24 to 27.
            bankAccount = recordSet.getString(22);
            String yhname = recordSet.getString(21);
            bankCode = recordSet.getString(20);
            currencyCode = recordSet.getInt(6);
            String bzname = recordSet.getString(15);

            bean.queryBankPwdFlag = recordSet.getInt(23);
            bean.queryBrokerPwdFlag = recordSet.getInt(42);
            bean.securitiesToBankFundFlag = recordSet.getInt(24);
            bean.securitiesToBankBankFlag = recordSet.getInt(25);
            bean.bankToSecuritiesFundFlag = recordSet.getInt(26);
            bean.bankToSecuritiesBankFlag = recordSet.getInt(27);
            int bz1 = recordSet.getInt(29);
            LogUtil.logWarnWithTag(LOG_TAG, "yhname:" + yhname + ",yhbm:" + bankCode + ",bz:" + currencyCode + ",bzname:" + bzname);
            LogUtil.logWarnWithTag(LOG_TAG, "余额查询 银行密码标志:" + bean.queryBankPwdFlag + ",余额查询 券商密码标志:" + bean.queryBrokerPwdFlag
                    + ",券转银 资金密码标志:" + bean.securitiesToBankFundFlag + ",券转银 银行密码标志:" + bean.securitiesToBankBankFlag
                    + ",银转券 资金密码标志:" + bean.bankToSecuritiesFundFlag + ",银转券 银行密码标志:" + bean.bankToSecuritiesBankFlag);

            bean.bankName = yhname;
            bean.bankCode = bankCode;
            bean.bankAccount = bankAccount;
            bean.currency = currencyCode;
            bankList.add(bean);
        }

        // With zero rows nothing is selected, so requestFundPassword keeps refusing with
        // "没有银行账号!".
        if (bankList.size() > 0) {
            showBankName(bankList.get(0).bankName);
            bankCode = bankList.get(0).bankCode;
            bankAccount = bankList.get(0).bankAccount;
            currencyCode = bankList.get(0).currency;
            selectedBank = bankList.get(0);
        }

    }


    /**
     * true shows the query button and hides the balance text; false does the reverse.
     */
    private void toggleBalanceVisibility(boolean isShowCx) {
        if (isShowCx) {
            balanceText.setVisibility(View.GONE);
            queryButton.setVisibility(View.VISIBLE);
        } else {
            balanceText.setVisibility(View.VISIBLE);
            queryButton.setVisibility(View.GONE);
        }
    }

    /**
     * Clears queryList first so each status reply replaces the list instead of adding to it.
     */
    private void parseQueryList(RecordSet respSet) {

        respSet.moveToFirst();
        int rowCount = respSet.getRowCount();
        queryList.clear();
        for (int i = 0; i < rowCount; i++) {
            respSet.moveTo(i);
            StockDetail bean = new StockDetail();
            String key1;
            String key2;
            String key3;
            String key4;
            String key5;

            if (isStockBank) {
                //流水号
                key1 = respSet.getString(bankTransferKeys.get(0));

                //时间
                key2 = respSet.getString(bankTransferKeys.get(1));
                //交易币种
                key3 = respSet.getString(bankTransferKeys.get(2));
                //划转方向 38
                int key6 = respSet.getInt(38);
                //金额
                key4 = respSet.getString(bankTransferKeys.get(3));
                //传输状态
                key5 = respSet.getString(bankTransferKeys.get(4));

            } else {
                //流水号
                key1 = respSet.getString(securitiesTransferKeys.get(0));

                //时间
                key2 = respSet.getString(securitiesTransferKeys.get(1));
                //交易币种
                key3 = respSet.getString(securitiesTransferKeys.get(2));
                //金额
                key4 = respSet.getString(securitiesTransferKeys.get(3));
                //传输状态
                key5 = respSet.getString(securitiesTransferKeys.get(4));
            }

            //流水号
            bean.name = key1;
            //时间
            bean.firstValue = key2;
            //交易币种
            bean.secondValue = key3;
            //金额
            bean.thirdValue = key4;
            //传输状态
            bean.fourthValue = key5;

            queryList.add(bean);
        }

        // Runs after every row is built, so the fragment gets the full list in one update.
        queryFragment.updateList(queryList);

    }


    /**
     * Request 217 on mTradeqqNet; its reply goes to updateAvailableFunds.
     */
    private void queryQqBalance() {

        app.mTradeqqNet.setHandler(messageHandler);

        AccountQueryRequest bean = new AccountQueryRequest();
        bean.account = app.qqAccountInfo.loginConfig.account;
        bean.password = app.qqAccountInfo.loginConfig.password;
        app.mTradeqqNet.sendRequest217(bean);

    }

    /**
     * Empty bank code in the request; the reply with arg1 40 goes to parseBankList.
     */
    private void queryQqBankList() {

        app.mTradeqqNet.setHandler(messageHandler);
        BankInfo bean = new BankInfo();

        bean.account = app.qqAccountInfo.loginConfig.account;
        bean.password = app.qqAccountInfo.loginConfig.password;
        bean.bankCode = "";

        app.mTradeqqNet.sendRequest40(bean);
    }

    /**
     * Sends the selected bank and the dialog passwords; the reply with arg1 43 goes to
     * handleBalanceResponse.
     */
    private void queryQqBankBalance() {
        app.mTradeqqNet.setHandler(messageHandler);
        BankInfo bean = new BankInfo();
        bean.account = app.qqAccountInfo.loginConfig.account;
        bean.password = app.qqAccountInfo.loginConfig.password;
        bean.bankCode = bankCode;
        bean.bankAccount = bankAccount;
        bean.editPassword = editPwd;
        bean.fundPassword = fundPwd;
        bean.currency = currencyCode;
        LogUtil.logWarnWithTag("查询银行余额--yhbm:", bankCode + "");

        app.mTradeqqNet.sendRequest43(bean);

    }

    /**
     * The reply with arg1 44 goes to parseQueryList.
     */
    private void queryQqTransferStatus() {
        app.mTradeqqNet.setHandler(messageHandler);
        BankInfo bean = new BankInfo();

        bean.account = app.qqAccountInfo.loginConfig.account;
        bean.password = app.qqAccountInfo.loginConfig.password;

        app.mTradeqqNet.sendRequest44(bean);

    }

    /**
     * Mode 1 for sendSubType2; the reply with arg1 2 feeds updateAvailableFunds.
     */
    private void queryGpBalance() {

        app.mTradegpNet.setHandler(messageHandler);

        StringPair bean = new StringPair();
        bean.account = app.gpAccountInfo.loginConfig.account;
        bean.password = app.gpAccountInfo.loginConfig.password;
        app.mTradegpNet.sendSubType2(bean, 1);

    }

    /**
     * mTradegpNet counterpart of queryQqBankList, also ending in parseBankList.
     */
    private void queryGpBankList() {

        app.mTradegpNet.setHandler(messageHandler);
        BankInfo bean = new BankInfo();

        bean.account = app.gpAccountInfo.loginConfig.account;
        bean.password = app.gpAccountInfo.loginConfig.password;
        bean.bankCode = "";

        app.mTradegpNet.sendSubType40(bean);
    }

    /**
     * mTradegpNet counterpart of queryQqBankBalance with the same shared fields.
     */
    private void queryGpBankBalance() {
        app.mTradegpNet.setHandler(messageHandler);
        BankInfo bean = new BankInfo();
        bean.account = app.gpAccountInfo.loginConfig.account;
        bean.password = app.gpAccountInfo.loginConfig.password;
        bean.bankCode = bankCode;
        bean.bankAccount = bankAccount;
        bean.editPassword = editPwd;
        bean.fundPassword = fundPwd;
        bean.currency = currencyCode;
        LogUtil.logWarnWithTag("查询银行余额--yhbm:", bankCode + "");
        app.mTradegpNet.sendSubType43(bean);

    }

    /**
     * mTradegpNet counterpart of queryQqTransferStatus.
     */
    private void queryGpTransferStatus() {
        app.mTradegpNet.setHandler(messageHandler);
        BankInfo bean = new BankInfo();

        bean.account = app.gpAccountInfo.loginConfig.account;
        bean.password = app.gpAccountInfo.loginConfig.password;

        app.mTradegpNet.sendSubType44(bean);

    }


    /**
     * Walks "func1" to "funcN" of "opt_银衍转账" and sends one request per matching entry; a pair
     * listed twice sends its request twice, and a count of 0 sends none.
     */
    private void checkBankTransferFuncs() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        int optLength = tradeCfg.getInt("opt_银衍转账", "funcnum", 0);
        for (int i = 0; i < optLength; i++) {
            String key = "func" + (i + 1);
            String cfgStr = tradeCfg.getString("opt_银衍转账", key, "");
            int mainType = StringUtils2.getIntField(cfgStr, 1, ',');
            int childType = StringUtils2.getIntField(cfgStr, 2, ',');
            LogUtil.logWarnWithTag(LOG_TAG, "mainType:" + mainType + " childType:" + childType);

            if (mainType == 146 && childType == 40) {
                //银证转账 银行列表查询
                queryQqBankList();
            }
            if (mainType == 146 && childType == 217) {
                //查询银衍余额
                queryQqBalance();
            }
        }
    }

    /**
     * Mode-false counterpart reading "tra_银证转账", where child type 2 triggers the balance request
     * instead of 217.
     */
    private void checkSecuritiesTransferFuncs() {

        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        int optLength = tradeCfg.getInt("tra_银证转账", "funcnum", 0);
        for (int i = 0; i < optLength; i++) {
            String key = "func" + (i + 1);
            String cfgStr = tradeCfg.getString("tra_银证转账", key, "");
            int mainType = StringUtils2.getIntField(cfgStr, 1, ',');
            int childType = StringUtils2.getIntField(cfgStr, 2, ',');
            LogUtil.logWarnWithTag(LOG_TAG, "mainType:" + mainType + " childType:" + childType);

            if (mainType == 146 && childType == 40) {
                //银证转账 银行列表查询
                queryGpBankList();
            }

            if (mainType == 146 && childType == 2) {
                //查询证券余额
                queryGpBalance();
            }
        }
    }

    /**
     * Mode false opens MoneyDetailActivity with a query type; mode true opens MoneyInfoActivity
     * with no extras.
     */
    private void openMoneyDetail() {
        if (!isStockBank) {
            Intent intent = new Intent(this, MoneyDetailActivity.class);
            intent.putExtra("query_type", "tra_资金信息详情");
            intent.putExtra("is_stock", true);
            this.startActivity(intent);
        } else {
            Intent intent = new Intent(this, MoneyInfoActivity.class);
            this.startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_back) {
            BankTransferActivity.this.finish();
        } else if (id == R.id.btn_beak_cx) {
            requestFundPassword(0);
        } else if (id == R.id.btn_beak_yhtoping) {
            // Set before the debounce check, so even a dropped press changes the direction later
            // sent by the mode-true path.
            transferDirection = 1;

            Date date = new Date();
                // Presses within 500 ms of the last one are dropped, and lastClickTime is updated
                // either way. Example: presses at 1000, 1300 and 1700 ms; the second is 300 ms
                // after the first and the third 400 ms after the second, so only the first goes
                // through.
                if (date.getTime() - lastClickTime > 500) {
                    lastClickTime = date.getTime();
                // An empty or whitespace amount stops before the password dialog, so a transfer
                // never goes out without an amount.
                if (TextUtils.isEmpty(transferAmountEdit.getText().toString().trim())) {
                    showToast("请输入转账金额！");
                    return;
                }
                requestFundPassword(1);
            }
            lastClickTime = date.getTime();
        } else if (id == R.id.btn_beak_pingtoyh) {
            transferDirection = 0;

            Date date = new Date();
                if (date.getTime() - lastClickTime > 500) {
                    lastClickTime = date.getTime();
                if (TextUtils.isEmpty(transferAmountEdit.getText().toString().trim())) {
                    showToast("请输入转账金额！");
                    return;
                }

                requestFundPassword(2);
            }
            lastClickTime = date.getTime();
        } else if (id == R.id.rl_beak_yh) {
            // Opens the picker only once a bank list has arrived; the list is passed as a
            // Serializable ArrayList.
            if (bankList.size() > 0) {
                Intent intent = new Intent(BankTransferActivity.this, BankNameActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("Bank_Lst", (ArrayList) bankList);

                intent.putExtras(bundle);
                BankTransferActivity.this.startActivityForResult(intent, 0);
            }
        } else if (id == R.id.btn_beak_xxcx) {
            openMoneyDetail();
        }
    }

    /**
     * Available funds come from column 20 and the field is disabled, so the user cannot edit the
     * shown value.
     */
    public void updateAvailableFunds(RecordSet respSet) {
        respSet.moveToFirst();
        String kqzj = respSet.getString(20);
        LogUtil.logWarnWithTag(LOG_TAG, "kqzj:" + kqzj);

        availableFundsEdit.setEnabled(false);
        availableFundsEdit.setText("" + kqzj);
        // For QSID 34 the label shows column 21 in mode false or the available funds in mode true,
        // with "0.00" when the value is empty.
        if (QlMobileApp.getInstance().getQSIDFromMIniFile() == 34) {
            String qzAmount = "";
            if (!isStockBank) {
                qzAmount = (!TextUtils.isEmpty(respSet.getString(21)) ? respSet.getString(21) : "0.00");
            } else {
                qzAmount = (TextUtils.isEmpty(kqzj) ? "0.00" : kqzj);
            }
            moneyInfoQueryButton.setText(qzAmount + "");
            moneyInfoQueryButton.setTextColor(moneyInfoText.getCurrentTextColor());
        }

        if (needRefresh) {
            handleDetailResult(respSet);
        }
    }

    /**
     * Reloads the column keys and stores one value per key per row; three keys over two rows give
     * six entries.
     */
    private void handleDetailResult(RecordSet respSet) {
        respSet.moveToFirst();

        int rowCount = respSet.getRowCount();
        LogUtil.logWarnWithTag(LOG_TAG, rowCount + "---------------------");

        descriptions = new ArrayList<>();
        values = new ArrayList<>();
        loadColumnKeys();

        for (int i = 0; i < rowCount; i++) {
            respSet.moveTo(i);
            for (int j = 0; j < columnKeys.size(); j++) {
                String value = respSet.getString(columnKeys.get(j));
                descriptions.add(value);
            }
        }

        needRefresh = false;
    }

}
