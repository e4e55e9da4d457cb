/*
 * Handles transfers between a bank and the options account over app.mTradeqqNet. On setup it reads
 * column keys and function codes from the trade configuration. For each configured function it
 * requests the bank list (146/40) or the fund balance (146/217). Replies reach
 * handleHandlerMessage, which fills records and the inherited accountCode, cardNo, transferType
 * and currentRecord from the bank list, or passes the withdrawable balance to messageListener.
 * startBankQuery collects any passwords the selected account's flags require into bankPassword and
 * fundPassword. dispatchQuery then sends a bank balance query (43) or a transfer (41), whose
 * replies open SearchTransferActivity or lead to a bank account query (44).
 */
package com.sellalia.options.activity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import app.dataset.RecordSet;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseTransferActivity;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.BankInfo;
import com.sellalia.common.bean.BasicInfoResponse;
import com.sellalia.common.view.BankInputDialog;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class QQTransferActivity extends BaseTransferActivity {

    private static final String TAG = QQTransferActivity.class.getSimpleName();

    /**
     * Column indexes from the c entries of the opt_银衍转账 section, kept in entry order.
     */
    private List<Integer> bankFieldKeys = new ArrayList<Integer>();
    /**
     * Column indexes from the f_303 section, kept in entry order. Index 0 is read as the serial
     * number and index 6 is also read, so handleSerialAndOpenSearch needs at least seven entries
     * configured.
     */
    private List<Integer> transferFieldKeys = new ArrayList<Integer>();
    private int defaultType = 0;

    /**
     * Filled by the password dialog in startBankQuery and read by queryBankBalance and
     * transferToBank. Empty until a dialog is confirmed, and kept from an earlier dialog when no
     * password is asked for.
     */
    private String bankPassword = "";
    private String fundPassword = "";

    //查询账户资金
    private void queryAccountBalance() {
        //开始请求相关数据
        app.mTradeqqNet.setHandler(messageHandler);
        // Unlike the other queries, this one shows no loading dialog of its own. The reply is
        // handled by handleCapitalBalance.
        AccountQueryRequest request = new AccountQueryRequest();
        request.fundAccount = app.qqAccountInfo.loginConfig.fundAccount;
        request.password = app.qqAccountInfo.loginConfig.password;
        app.mTradeqqNet.sendRequest217(request);
    }

    //查询银行账户相关信息
    private void queryBalance() {
        showLoadingDialog(getString(R.string.loading_query));

        app.mTradeqqNet.setHandler(messageHandler);
        // Only the login account and password are sent, with bankCode left empty. The reply fills
        // records through handleBankList.
        BankInfo request = new BankInfo();
        request.account = app.qqAccountInfo.loginConfig.fundAccount;// 资金账号
        request.password = app.qqAccountInfo.loginConfig.password; //登入密码
        request.bankCode = "";//银行编码
        app.mTradeqqNet.sendRequest40(request);
    }

    //银行转账时 查询银行余额
    private void queryBankBalance() {
        // 开始请求相关数据
        showLoadingDialog(getString(R.string.loading_query));

        app.mTradeqqNet.setHandler(messageHandler);
        BankInfo request = new BankInfo();
        BasicInfoResponse.LoginConfig loginConfig = app.qqAccountInfo.loginConfig;
        request.account = loginConfig.fundAccount;// 资金账号
        request.password = loginConfig.password; //登入密码

        // These shared fields come from the selected bank record and the password dialog. A
        // bank-list reply must therefore have arrived, and any required passwords been entered,
        // before this runs.
        request.bankCode = accountCode;//银行编码
        request.bankAccount = cardNo; //银行卡号
        request.bankPassword = bankPassword; //银行密码
        request.fundPassword = fundPassword;;//资金密码
        request.currency = transferType;//币种

        LogUtil.logWarnWithTag("查询银行余额--yhbm:", "" + accountCode);
        app.mTradeqqNet.sendRequest43(request);
    }

    /*查询银行账户*/
    private void queryBankAccount() {
        // 开始请求相关数据
        showLoadingDialog(getString(R.string.loading_query));
        app.mTradeqqNet.setHandler(messageHandler);
        BankInfo request = new BankInfo();
        request.account = app.qqAccountInfo.loginConfig.fundAccount;
        request.password = app.qqAccountInfo.loginConfig.password;
        app.mTradeqqNet.sendRequest44(request);
    }

    private void handleSerialNumber(RecordSet set) {
        // Only the first row of the reply is read.
        set.moveToFirst();

        String liushuihao = set.getString(transferFieldKeys.get(0));//流水号
        // An empty serial number is reported as a bank information error. A non-empty one is
        // shown, and checkTransferFunc may then send a bank account query.
        if ("".equals(liushuihao)) {
            showToast("银行信息错误");
            return;
        } else {
            LogUtil.logWarnWithTag(TAG, "liushuihao:" + liushuihao);
            showToast("流水号：" + liushuihao);
            if (!TextUtils.isEmpty(liushuihao)) {
                //请求查询数据
                checkTransferFunc();
            }
        }
    }

    //截取 流水号
    private void handleSerialAndOpenSearch(RecordSet recordSet) {
        // After a bank balance reply, any serial number is shown in an error dialog. The transfer
        // search screen opens in either case.
        recordSet.moveToFirst();

        String liushuihao = recordSet.getString(transferFieldKeys.get(0));//流水号
        String jieguo = recordSet.getString(transferFieldKeys.get(6));
        LogUtil.logWarnWithTag(TAG, "liushuihao:" + liushuihao);
        if (!TextUtils.isEmpty(liushuihao)) {
            showErrorDialog("流水号：" + liushuihao);
        }

        Intent intent = new Intent(this, SearchTransferActivity.class);
        intent.putExtra("transfer_type", "transfer_type_qq");
        startActivity(intent);
    }

    /**
     * 0 sends a bank balance query, 1 and 2 send transfers, and any other value sends nothing.
     */
    private void dispatchQuery(int type) {
        switch (type) {
            case 0:
                //银行查询
                queryBankBalance();
                break;
            case 1:
                //银证转账
                transferToBank(1);
                break;
            case 2:
                //证银转账
                transferToBank(0);
                break;
            default:
                break;
        }
    }

    //银行 转账文件关键字
    private void initBankFieldKeys() {
        // Unlike initTransferFieldKeys, this reads tradeConfig without fetching it first, so
        // tradeConfig must already be set when it runs.
        int bankNum = tradeConfig.getInt("opt_银衍转账", "cn", 0);
        for (int i = 0; i < bankNum; i++)
        {
            String key = "c" + (i+1);
            String value = tradeConfig.getString("opt_银衍转账", key, "");
            String item = StringUtils2.getField(value, 1, ',');
            // The third comma field holds a colon-separated value, whose first part is parsed as
            // the column index.
            String fieldStr = StringUtils2.getField(value, 3, ',');
            int filedKey = StringUtils2.getIntField(fieldStr, 1, ':');
            LogUtil.logWarnWithTag(TAG, "filedKey:" + filedKey);
            bankFieldKeys.add(filedKey);
        }
    }

    //获取银证转账 文件关键字
    private void initTransferFieldKeys() {
        if (tradeConfig == null)
            tradeConfig = app.getTradeCfg();

        // Entries c1 to cN are read in order, so the list index is the entry number minus one. For
        // cn 7, keys c1 to c7 fill indexes 0 to 6.
        int cn = tradeConfig.getInt("f_303", "cn", 0);
        for (int i = 0; i < cn; i++) {
            String key = "c" + (i + 1);
            String str = tradeConfig.getString("f_303", key, "");
            String title = StringUtils2.getField(str, 1, ',');
            String fieldStr = StringUtils2.getField(str, 3, ',');
            int filedKey = StringUtils2.getIntField(fieldStr, 1, ':');
            LogUtil.logWarnWithTag(TAG, "filedKey:" + filedKey);
            transferFieldKeys.add(filedKey);
        }
    }

    //检查是否有银证转账 菜单
    private void checkTransferFunc() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        // The func value holds comma-separated main and sub types. Only 146,44 leads to a bank
        // account query; any other pair stops here.
        String tradeFunc = tradeConfig.getString("f_303", "func", "");
        int mainType = StringUtils2.getIntField(tradeFunc, 1, ',');
        int subType = StringUtils2.getIntField(tradeFunc, 2, ',');
        LogUtil.logWarnWithTag(TAG, "mainType:" + mainType + " childType:" + subType);

        if (mainType == 146 && subType == 44)
        {
            queryBankAccount();
        }

    }

    private void loadFuncConfig() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }

        // Each funcK entry can trigger a request, so two matching entries send two requests.
        // 146,40 asks for the bank list and 146,217 for the fund balance.
        int funcNum = tradeConfig.getInt("opt_银衍转账", "funcnum", 0);
        for (int i = 0; i < funcNum; i++) {
            String func = "func" + (i + 1);
            String value = tradeConfig.getString("opt_银衍转账", func, "");
            int mainType = StringUtils2.getIntField(value, 1, ',');
            int subType = StringUtils2.getIntField(value, 2, ',');
            LogUtil.logWarnWithTag(TAG, "mainType:" + mainType + " childType:" + subType);

            //将 获取的 types 和 小类 跟数量文件中获取的做匹配
            if (mainType == 146 && subType == 40) {
                queryBalance();
            }

            if (mainType == 146 && subType == 217) {
                queryAccountBalance();
            }
        }
    }

    public void startBankQuery(final int type) {
        // handleBankList sets currentRecord from the first returned row, so a bank-list reply with
        // rows must come first.
        if (currentRecord == null) {
            showToast("没有银行账号!");
            return;
        }
        // Both flags stay 0 for any type other than 0, 1 and 2.
        int bankFlag = 0;
        int brokerFlag = 0;
        //第一次索取密码 索取规则
        switch (type) {
            case 0:
                //银行查询
                bankFlag = currentRecord.queryBankPwdFlag;
                brokerFlag = currentRecord.queryBrokerPwdFlag;
                break;
            case 1:
                //银证转账
                bankFlag = currentRecord.toBrokerBankPwdFlag;
                brokerFlag = currentRecord.toBrokerFundPwdFlag;
                break;
            case 2:
                //证银转账
                bankFlag = currentRecord.toBankBankPwdFlag;
                brokerFlag = currentRecord.toBankFundPwdFlag;
                break;
            default:
                break;
        }

        // getPasswordHints turns the two flags into prompt texts, and the number of texts decides
        // whether a dialog is shown.
        List<String> hints = getPasswordHints(bankFlag, brokerFlag);
        String firstHint = "";
        String secondHint = "";

        // With no hints the request is sent at once with the stored passwords. A single text
        // containing 银行 becomes the first prompt, one containing 不能查询 aborts, and any other
        // becomes the second. Two texts fill both prompts in order; more than two leave both
        // prompts empty.
        if (hints.size() < 1) {
            dispatchQuery(type);
            return;
        } else if (hints.size() == 1) {
            if (hints.get(0).contains("银行"))
                firstHint = hints.get(0);
            else if (hints.get(0).contains("不能查询")) {
                showToast("不支持查询！");
                return;
            } else
                secondHint = hints.get(0);
        } else if (hints.size() == 2) {
            firstHint = hints.get(0);
            secondHint = hints.get(1);
        }

        BankInputDialog dialog = new BankInputDialog(this);
        dialog.setTitle("请输入密码");
        // On confirm, the typed passwords replace the stored ones before the same type is
        // dispatched.
        dialog.setHints(firstHint, secondHint, new BankInputDialog.BankInputListener() {
            @Override
            public void onConfirm(String bankPwd, String fundPwd) {
                showLoadingDialog("请求数据,请稍后...");
                fundPassword = fundPwd;
                bankPassword = bankPwd;
                dispatchQuery(type);
            }
        });
        dialog.show();
    }

    @Override
    protected void initListeners() {
        // Config must be parsed before loadFuncConfig sends requests, and initTransferFieldKeys
        // also sets tradeConfig, which loadFuncConfig reuses.
        super.initListeners();
        initBankFieldKeys();
        initTransferFieldKeys();
        loadFuncConfig();
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        titleView.setText("银衍转账");
    }

    // 插入 返回的银行列表
    private void handleBankList(RecordSet set) {
        // The loop overwrites accountCode, cardNo and transferType on every row. Without the reset
        // below, they would end up holding the last row's values.
        set.moveToFirst();
        int rowCount = set.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            set.moveTo(i);
            BankInfo record = new BankInfo();
            // Fixed columns feed the record: 21 to bankName, 20 to bankCode, 22 to bankCardNo and
            // 6 to currency.
            String yhname = set.getString(21);
            accountCode = set.getString(20);
            cardNo = set.getString(22);
            transferType = set.getInt(6);

            String bzname = set.getString(15);
            record.queryBankPwdFlag = set.getInt(23);    //余额查询 银行密码标志   int
            record.queryBrokerPwdFlag = set.getInt(42);    //余额查询 券商密码标志   int
            record.toBankFundPwdFlag = set.getInt(24);    //券转银 资金密码标志     int
            record.toBankBankPwdFlag = set.getInt(25);    //券转银 银行密码标志     int
            record.toBrokerFundPwdFlag = set.getInt(26);    //银转券 资金密码标志     int
            record.toBrokerBankPwdFlag = set.getInt(27);    //银转券 银行密码标志     int
            int flag = set.getInt(29);

            LogUtil.logWarnWithTag(TAG, "yhname:" + yhname + ",yhbm:" + accountCode + ",bz:" + transferType + ",bzname:" + bzname);
            LogUtil.logWarnWithTag(TAG, "余额查询 银行密码标志:" + record.queryBankPwdFlag + ",余额查询 券商密码标志:" + record.queryBrokerPwdFlag + ",券转银 资金密码标志:" + record.toBankFundPwdFlag + ",券转银 银行密码标志:" + record.toBankBankPwdFlag + ",银转券 资金密码标志:" + record.toBrokerFundPwdFlag + ",银转券 银行密码标志:" + record.toBrokerBankPwdFlag);
            record.bankName = yhname;
            record.bankCode = accountCode;
            record.currency = transferType;
            record.bankCardNo = cardNo;
            records.add(record);
        }

        // Selects the first account and points both callbacks and the shared fields at it.
        // transferType is reset to the first row's currency as well.
        if (records.size() > 0) {
            accountCode = records.get(0).bankCode;
            cardNo = records.get(0).bankCardNo;
            transferType = records.get(0).currency;
            currentRecord = records.get(0);
            notifyPage(0);
            pageCallback.onSelected(currentRecord);
            bankCallback.onSelected(currentRecord);
        }
    }

    @Override
    protected void handleHandlerMessage(Message msg) {
        // Every reply or error closes the loading dialog, whatever its type or subtype.
        super.handleHandlerMessage(msg);
        dismissLoadingDialog();
        switch (msg.what) {
            case 100:
                LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
                // arg1 is the function subtype: 40 is the bank list, 217 the balance, 43 the
                // bank balance reply and 41 the transfer's serial-number reply.
                if (msg.arg1 == 40) {
                    if (msg.obj instanceof RecordSet) {
                        //银行列表查询
                        handleBankList((RecordSet) msg.obj);
                    }
                } else if (msg.arg1 == 217) {
                    if (msg.obj instanceof RecordSet) {
                        //资金账户余额查询
                        handleCapitalBalance((RecordSet) msg.obj);
                    }
                } else if (msg.arg1 == 43)
                {
                    if (msg.obj instanceof RecordSet) {
                        handleSerialAndOpenSearch((RecordSet) msg.obj);
                    }
                } else if (msg.arg1 == 41)
                {
                    if (msg.obj instanceof RecordSet) {
                        handleSerialNumber((RecordSet) msg.obj);
                    }
                }
                break;
            case 102:
                int errorCode = msg.arg1;
                if (errorCode == 43)//银行余额查询
                {
                    if (msg.obj instanceof String) {
                        String errorMsg = (String) msg.obj;
                        // A bank balance error that mentions a serial number still opens the
                        // transfer search after one second.
                        if (errorMsg.contains("流水号")) {
                            // The delayed launch is posted to messageHandler, so it runs on that
                            // handler's thread one second later.
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(QQTransferActivity.this, SearchTransferActivity.class);
                                    intent.putExtra("transfer_type", "transfer_type_qq");
                                    startActivity(intent);
                                }
                            }, 1000);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    public void transferToBank(int type) {
        showLoadingDialog(getString(R.string.loading));
        // Uses the stored passwords and cardNo and sends no amount. transferBank below sends an
        // amount and takes its passwords as arguments.
        app.mTradeqqNet.setHandler(messageHandler);
        BankInfo request = new BankInfo();
        request.account = app.qqAccountInfo.loginConfig.fundAccount;// 资金账号
        request.password = app.qqAccountInfo.loginConfig.password;; //登入密码
        request.bankCode = accountCode;//银行编码
        request.fundPassword = fundPassword;;//资金密码
        request.bankAccount = cardNo; //银行卡号
        request.bankPassword = bankPassword; //银行密码

        request.currency = transferType;//币种
        // direction is the transfer type passed in: dispatchQuery sends 1 (bank to broker) for
        // type 1 and 0 (broker to bank) for type 2.
        request.direction = type;//划转方向
        LogUtil.logWarnWithTag(TAG, "证券银行互转: 资金账号： " + request.account
                + "银行账号：" + request.bankAccount);
        LogUtil.logWarnWithTag(TAG, "证券银行互转： 银行编码 :" + request.bankCode + " 币种 "
                + transferType + "划转方向" + request.direction);

        app.mTradeqqNet.sendRequest41(request);
    }

    //添加 资金账号余额，选择转账资金
    public void handleCapitalBalance(RecordSet set) {
        set.moveToFirst();
        // Column 20 holds the withdrawable balance, shown as text.
        String kqye = set.getString(20);//可取余额
        LogUtil.logWarnWithTag(TAG, "kqzj:" + kqye);
        // messageListener must be set before a 217 reply arrives.
        messageListener.onMessage(kqye);
    }

    //银证转账 开始通信
    public void transferBank(int type, String amount, String zjPwd, String bankPwd) {
        showLoadingDialog(getString(R.string.loading));
        app.mTradeqqNet.setHandler(messageHandler);

        BankInfo request = new BankInfo();
        request.account = app.qqAccountInfo.loginConfig.fundAccount;// 资金账号
        request.password = app.qqAccountInfo.loginConfig.password;; //登入密码
        request.bankCode = accountCode;//银行编码
        request.fundPassword = zjPwd;//资金密码
        // With no selected record, the bank account is left unset, while the bank code still comes
        // from accountCode.
        if (currentRecord != null) {
            request.bankAccount = currentRecord.bankCardNo; //银行卡号
        }
        request.bankPassword = bankPwd; //银行密码

        request.currency = transferType;//币种
        request.amount = amount;//转账金额
        // type is sent unchanged as the direction, whereas dispatchQuery maps its types 1 and 2 to
        // directions 1 and 0.
        request.direction = type;//划转方向
        LogUtil.logWarnWithTag(TAG, "证券银行互转: 资金账号： " + request.account
                + "银行账号：" + request.bankAccount);
        LogUtil.logWarnWithTag(TAG, "证券银行互转： 银行编码 :" + request.bankCode + " 币种 "
                + transferType + "划转方向" + request.direction);
        app.mTradeqqNet.sendRequest41(request);
    }

}
