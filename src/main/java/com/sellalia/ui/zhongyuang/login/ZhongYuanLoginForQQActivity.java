/*
 * Runs the login screen for an option trading account: it collects the account, password and a
 * verification input, connects to a trade server and sends a login request. Server replies arrive
 * as Messages in handleHandlerMessage; a successful login may pass through an account hint dialog,
 * a risk survey dialog and a forced password change before finishLogin routes the user onward by
 * the caller's from_which_page value. Broker choice arrives through an EventBus ItemHolder event,
 * and applyBroker then rebuilds the server address list in prefs and reloads the account and
 * verification options from the trade config. initListeners reads fields that initEvents sets
 * (fromPage, authCodeMode and every view), so initEvents must run before it.
 */
package com.sellalia.ui.zhongyuang.login;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.dataset.RecordTable;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BasicInfoResponse;
import com.sellalia.common.bean.ItemHolder;
import com.sellalia.common.bean.LoginRequest;
import com.sellalia.common.bean.NameItem;
import com.sellalia.common.bean.SecurityDetail;
import com.sellalia.common.bean.StockGroup;
import com.sellalia.common.bean.TypedValue;
import com.sellalia.common.bean.WithdrawInfo;
import com.sellalia.common.view.OptionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.common.view.TimePopup;
import com.sellalia.login.RiskCheckActivity;
import com.sellalia.login.RiskQuestion;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.activity.BankTransferActivity;
import com.sellalia.options.activity.ExerciseActivity;
import com.sellalia.options.activity.LockUnlockActivity;
import com.sellalia.options.activity.QueryHistoryOrderActivity;
import com.sellalia.policy.activity.QLPolicySelectActivity;
import com.sellalia.policy.activity.QLSelectBrokersActivity;
import com.sellalia.utils.BeanStoreUtils;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.DeviceUtils2;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.IpAddressFetcher;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.StringUtils2;
import com.sellalia.utils.VerifyCodeUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZhongYuanLoginForQQActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = ZhongYuanLoginForQQActivity.class.getSimpleName();
    private TextView titleText;
    private TextView backText;
    private TextView brokerNameText;
    private ImageView brokerIcon;
    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView accountTypeText;
    private Button loginButton;
    private ImageView accountManageIcon;
    private TextView clearButton;
    private RelativeLayout authCodeLayout;
    private EditText authCodeEdit;
    private ImageView authCodeIcon;
    private LinearLayout loginLayout;
    private TextView minuteText;  // 选择分钟数
    /**
     * Assigned in initData from QlMobileApp.getInstance(). The risk-survey, risk-query and
     * finishLogin paths read login config and the trade connection through this handle, while most
     * other code goes through the inherited app field.
     */
    protected QlMobileApp mobileApp;
    /**
     * Shared by removeAccountRecord and addAccountRecord to turn saved account history entries
     * into and out of stored beans.
     */
    public Gson gson = new Gson();
    public PrefsHelper fileStore;
    /**
     * Filled lazily by loadAccountConfig and replaced by applyBroker after
     * app.resetConfigurationFile(), so option lists always come from the config of the broker
     * applied last.
     */
    private ConfigParser tradeConfig = null;
    /**
     * Holds only the dialog built by showErrorDialog4; case 102 in handleHandlerMessage checks it
     * so the generic error dialog does not open while this one is on screen.
     */
    private DialogUtils dialog;
    /**
     * One character taken from the second comma field of infoUrl. It is passed unchanged to the
     * three risk queries and to RiskCheckActivity.
     */
    private String protocolIndex;
    private Button authCheckButton;
    /**
     * The last generated four-character code; validateAuthCode compares the typed text against it
     * exactly, so it changes on each refreshAuthCode call.
     */
    private String authCode;
    /**
     * Stays -1 until initEvents reads the ini value (default 0); only the value 1 shows the
     * image-code row and turns on the check in validateAuthCode.
     */
    private int authCodeMode = -1;
    private int authType; // 验证方式，0 为图形验证码
    private int accountType; // 账号类型，7 为客户号
    /**
     * Read from the from_which_page extra in initEvents. It picks the account prefill in
     * initListeners and the destination or result in onLoginSuccess and setCancelResult; -1 or any
     * unlisted value matches no branch there, so the screen just closes.
     */
    private int fromPage = -1;
    private String account;
    private String password;
    /**
     * Holds the verification text at login time, is overwritten with the new password by
     * modfiyPwd, and is stored as authPassword in both the arg1 1 and arg1 25 branches.
     */
    private String newPassword;
    private TimePopup progressPopup;
    private VerifyCodeUtils authCodeGenerator = new VerifyCodeUtils();
    /**
     * Both arrays are keyed by the 0-based position of each entry in the config string. The keys
     * are therefore dense from 0 to size-1, which the pickers and refreshAuthTypeView rely on when
     * they call get(i) by index.
     */
    private SparseArray<LoginOption> accountTypes = new SparseArray<>();
    private SparseArray<LoginOption> authTypes = new SparseArray<>();
    /**
     * Rebuilt in the arg1 36 branch, given answer options in the arg1 37 branch and handed to
     * RiskCheckActivity in the arg1 39 branch.
     */
    private List<RiskQuestion> paperItems = new ArrayList<>();
    private List<String> addressList;
    /**
     * Set while the server chooser is open, so showErrorDialog4 does nothing and cannot stack a
     * second prompt over the chooser.
     */
    private boolean addressDialogShowing;

    /**
     * Shows loginConfig.riskInfo in a dialog and acts on the pressed button key according to
     * riskSurveyType. When riskInfo is empty, the login completes at once through finishLogin.
     */
    private void showRiskDialog() {
        final String data = mobileApp.qqAccountInfo.loginConfig.riskInfo;
        if (!TextUtils.isEmpty(data)) {
            Bundle args = new Bundle();
            args.putString("dialog_content", data);
            args.putString("dialog_button", mobileApp.qqAccountInfo.loginConfig.buttonText);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
            // 风险调查类型
            final String type = mobileApp.qqAccountInfo.loginConfig.riskSurveyType;
            dialog.setOnButtonClickListener(new SDXFragmentDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(SDXFragmentDialog.ButtonItem button) {
                    dialog.dismiss();
                    // An empty or "0" survey type closes on key "0" without finishing. Any other
                    // key finishes the login. The checks for type "1" and "2" below then do not
                    // match, so nothing else runs.
                    if (TextUtils.isEmpty(type) || "0".equals(type)) {
                        if ("0".equals(button.key)) {
                            return;
                        }
                        finishLogin();
                    }
                    if ("1".equals(type)) {
                        if ("0".equals(button.key)) {
                            return;
                        }
                        // For type "1", keys "1" and "2" finish the login and keys "3" and "4"
                        // open the survey info. Any other key only closes the dialog, because the
                        // type "2" block below does not match.
                        if ("1".equals(button.key) || "2".equals(button.key)) {
                            finishLogin();
                        }
                        if ("3".equals(button.key) || "4".equals(button.key)) {
                            String infoUrl = mobileApp.qqAccountInfo.loginConfig.infoUrl;
                            if (!TextUtils.isEmpty(infoUrl)) {
                                String lowerUrl = infoUrl.toLowerCase();
                                // A value starting with http opens in a browser through
                                // ACTION_VIEW. Any other value is split on commas and the first
                                // character of its second field becomes protocolIndex; for example
                                // "a,5xyz" gives "5". That starts the risk-paper request chain
                                // handled by arg1 36, 37 and 39.
                                if (lowerUrl.startsWith("http") || lowerUrl.startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(infoUrl));
                                    startActivity(intent);
                                } else {
                                    String[] parts = infoUrl.split(",");
                                    protocolIndex = parts[1].substring(0, 1);
                                    requestRiskPaper(protocolIndex);
                                }
                            }
                            // Returning here leaves the login unfinished while the user reads the
                            // info or answers the survey.
                            return;
                        }
                    }
                    // With forceFlag "1", type "2" sends the pressed key as the survey answer. Key
                    // "0" then sends it without finishing, and keys "1" and "2" send it and
                    // finish. Without the flag, key "0" does nothing and keys "1" and "2" only
                    // finish.
                    final String isForce = mobileApp.qqAccountInfo.loginConfig.forceFlag;
                    if ("2".equals(type)) {
                        if ("0".equals(button.key)) {
                            if ("1".equals(isForce)) {
                                sendRiskAnswer(button.key);
                            }
                        } else if ("1".equals(button.key) || "2".equals(button.key)) {
                            if ("1".equals(isForce)) {
                                sendRiskAnswer(button.key);
                                finishLogin();
                            } else {
                                finishLogin();
                            }
                        } else if ("3".equals(button.key) || "4".equals(button.key)) {
                            String infoUrl = mobileApp.qqAccountInfo.loginConfig.infoUrl;
                            if (!TextUtils.isEmpty(infoUrl)) {
                                String lowerUrl = infoUrl.toLowerCase();
                                if (lowerUrl.startsWith("http") || lowerUrl.startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(infoUrl));
                                    startActivity(intent);
                                } else {
                                    String[] parts = infoUrl.split(",");
                                    protocolIndex = parts[1].substring(0, 1);
                                    requestRiskPaper(protocolIndex);
                                }
                            }
                        }
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            finishLogin();
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        // initBrokerInfo may already call loadAccountConfig through applyBroker; the second call
        // here makes sure the options and accountType are set even when no broker is restored.
        initBrokerInfo();
        loadAccountConfig();
        titleText.setText(R.string.ql_option_trade_login);
        // An account passed in the extra wins. Otherwise fromPage 3 starts with an empty field and
        // every other caller gets the last saved default account.
        String accountQQ = getIntent().getStringExtra("account_qq_zjzh");
        if (TextUtils.isEmpty(accountQQ)) {
            if (fromPage == 3) {
                accountQQ = "";
            } else {
                accountQQ = app.spUtils.getString("account_qq");
            }
        }
        accountEdit.setText(accountQQ);
        accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        // A saved minute choice overrides app.ProgressTimeQQ; without one, the app's current value
        // is only displayed. The same key is written by the minute popup in onClick.
        String progressTime = app.spUtils.getString("ProgressTimeQQ_progress");// 填充分钟数
        if (!TextUtils.isEmpty(progressTime)) {
            minuteText.setText(progressTime + "分钟");
            app.ProgressTimeQQ = progressTime;
        } else {
            minuteText.setText(app.ProgressTimeQQ + "分钟");
        }
        // Generating the first code here is what gives validateAuthCode a non-null authCode to
        // compare against when the row is shown.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // Narrows the broker's address list to the saved selection when that selection matches an
        // entry; otherwise the full list is kept.
        addressList = filterAddresses(app.spUtils.getList("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    protected void initEvents() {
        // The intent extra and the ini flag are read before anything else because initListeners
        // and onClick depend on them.
        fromPage = getIntent().getIntExtra("from_which_page", -1);
        authCodeMode = iniFile.readInt("LoginAuthCode", "authcode", 0);
        titleText = (TextView) findViewById(R.id.tv_title);
        backText = (TextView) findViewById(R.id.tv_back);
        brokerNameText = (TextView) findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) findViewById(R.id.et_user);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        accountTypeText = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        minuteText = (TextView) findViewById(R.id.tv_loginqq_minute); //选择的分钟数
        accountManageIcon = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeIcon = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) findViewById(R.id.tv_clear);
        fileStore = PrefsHelper.getInstance(this);
        // Loads the account-history counter that removeAccountRecord uses as its upper slot index.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        authCheckButton = (Button) findViewById(R.id.bt_check);
        // The watcher only toggles the clear button, so the button tracks whether the account
        // field has text.
        accountEdit.addTextChangedListener(accountTextWatcher);
    }

    @Override
    protected void loadData() {
        // Every click is routed to onClick, which branches on the view id.
        backText.setOnClickListener(this);// 返回键
        loginButton.setOnClickListener(this);// 登录
        loginLayout.setOnClickListener(this);// 选择分钟数
        accountManageIcon.setOnClickListener(this);// 客户管理
        authCodeIcon.setOnClickListener(this);// 验证码图标
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authCheckButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    TextWatcher accountTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear button shows while the account field has at least one character and hides
            // when it becomes empty, including after tv_clear sets it to "".
            if (editable.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Runs its body only when the ini login/qsdm value is 0; the default of -1 returns at once. A
     * non-zero saved brokers_code restores the broker from prefs and applies it; otherwise the
     * broker label asks the user to pick one.
     */
    public void initBrokerInfo() {
        int qsdm = iniFile.readInt("login", "qsdm", -1);
        if (qsdm != 0) {
            return;
        }
        int brokersCode = app.spUtils.getInt("brokers_code");
        if (brokersCode != 0) {
            app.mBrokersInfo = new TypedValue();
            app.mBrokersInfo.code = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.name = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }

        findViewById(R.id.iv_accType).setOnClickListener(this);

        // The account row opens broker selection only when no broker is set or app.isGpLogin is
        // false. The choice comes back through onEvent.
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    private View.OnClickListener brokerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.rl_account) {
                startActivity(new Intent(appContext, QLSelectBrokersActivity.class));
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        // With the SMS switch on and no saved phone, AuthCodeActivity opens for request 1 before
        // the layout is set. A cancelled result there closes this screen in onActivityResult.
        if (iniFile.readInt("SmsSwitch", "switch", 0) == 1) {
            String phoneNumber = app.spUtils.getString("phone");
            if (TextUtils.isEmpty(phoneNumber)) {
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }
        // The layout must be in place before initEvents, whose findViewById calls bind every view
        // field.
        setContentView(R.layout.ql_activity_login_qq);
        mobileApp = QlMobileApp.getInstance();
    }

    /**
     * 连接交易地址
     */
    private void connectTrade(List<String> addressList) {
        // Sets up the trade connection for the given addresses and shows the loading dialog. The
        // handler is attached before connecting so server replies reach handleHandlerMessage. An
        // already open connection calls login directly, while a closed one calls connect().
        showLoadingDialog("登录中，请稍侯...");
        app.initQqTradeNet(addressList);// 初始化交易
        // A null connection after init ends the attempt with a toast and hides the loading dialog
        // again.
        if (app.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissLoadingDialog();
            return;
        }
        app.mTradeqqNet.setHandler(messageHandler);
        LogUtil.logWarnWithTag(logTag, "是否断开连接：" + app.mTradeqqNet.isConnected());
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.connect();
        } else {
            app.mTradeqqNet.login("20090514.01");
        }
    }

    @Override
    protected void handleHandlerMessage(Message msg) {
        // Dispatches on msg.what. Code 100 carries a sub-code in arg1; codes 102, 106 and 204
        // report failures, and each refreshes the verification code so an old one cannot be
        // reused.
        switch (msg.what) {
            case 100:
                // On arg1 0 the fields are read again, and the verification text goes into
                // newPassword, because the login may start from the connection reply rather than
                // from the click. loginWithDeviceInfo then sends the request once an IP is known.
                if (msg.arg1 == 0) {
                    account = accountEdit.getText().toString().trim();
                    password = passwordEdit.getText().toString().trim();
                    newPassword = authCodeEdit.getText().toString().trim();
                    loginWithDeviceInfo(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    // On arg1 1 the entered values are copied into loginConfig, the password is
                    // saved in prefs under "ACCOUNT" plus the account, and the post-login dialogs
                    // start.
                    dismissLoadingDialog();
                    app.qqAccountInfo.loginConfig.authType = authType;
                    app.qqAccountInfo.loginConfig.accountType = accountType;
                    app.qqAccountInfo.loginConfig.password = password;
                    app.qqAccountInfo.loginConfig.authPassword = newPassword;
                    app.spUtils.putString("ACCOUNT" + account, password);// 记住密码
                    // 判断风险调查
                    mobileApp.hasMessageDialog = true;
                    // With qqSdxEnable on, a non-empty accountHint is shown first and its button
                    // leads to showRiskDialog; an empty hint goes straight to it. With the flag
                    // off, the login finishes immediately.
                    if (mobileApp.qqSdxEnable) {
                        String riskHint = mobileApp.qqAccountInfo.loginConfig.accountHint;
                        if (!TextUtils.isEmpty(riskHint)) {
                            Bundle args = new Bundle();
                            args.putString("dialog_content", riskHint);
                            args.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
                            dialog.setOnButtonClickListener(new SDXFragmentDialog.OnButtonClickListener() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.ButtonItem button) {
                                    dialog.dismiss();
                                    showRiskDialog();
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            showRiskDialog();
                        }
                    } else {
                        finishLogin();
                    }
                } else if (msg.arg1 == 25) {
                    // On arg1 25 the new password is stored as authPassword and the login
                    // completes with the same steps as finishLogin: success routing, login time,
                    // then closing.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.loginConfig.authPassword = newPassword;
                    app.isTradeLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    finish();
                } else if (msg.arg1 == 36) {
                    // Each row becomes a RiskQuestion with its id and text from two columns, a
                    // 1-based number and a numbered title; row 0 with text "Q" gives "1、Q". The
                    // list is cleared first so a repeated survey does not duplicate questions. The
                    // answer options are requested next.
                    RecordTable table = (RecordTable) msg.obj;
                    paperItems.clear();
                    int count = table.getRowCount();
                    for (int i = 0; i < count; i++) {
                        table.seekRow(i);
                        int itemCode = table.getInt(682);
                        String itemText = table.getString(685);
                        RiskQuestion item = new RiskQuestion();
                        item.id = itemCode;
                        item.number = i + 1;
                        item.title = item.number + "、" + itemText;
                        paperItems.add(item);
                    }
                    requestRiskItems(protocolIndex);
                } else if (msg.arg1 == 37) {
                    // Each row adds one option text to the question whose id matches. Rows with no
                    // matching question are dropped, and row order sets option order. The result
                    // query follows.
                    RecordTable table = (RecordTable) msg.obj;
                    int count = table.getRowCount();
                    for (int i = 0; i < count; i++) {
                        table.seekRow(i);
                        String itemText = table.getString(687);
                        RiskQuestion item = RiskQuestion.findById(table.getInt(682), paperItems);
                        if (item != null) {
                            item.options.add(itemText);
                        }
                    }
                    requestRiskResult(protocolIndex);
                } else if (msg.arg1 == 39) {
                    // Opens RiskCheckActivity with the paper title, protocolIndex and the whole
                    // question list. An exception while building or starting the intent is only
                    // printed.
                    RecordTable table = (RecordTable) msg.obj;
                    String title = table.getString(693);
                    try {
                        Intent intent = new Intent(this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", title);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 1);
                        bundle.putSerializable("paper_item", (Serializable) paperItems);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 102:
                // Handled only when obj is a String and the activity is not paused. When the ini
                // qsdm is 34 and the message reports a machine binding, authType switches to 1 and
                // the login is sent again with the loading dialog still up; that return also skips
                // refreshAuthCode.
                if (msg.obj instanceof String && !isPaused) {
                    String errMsg = (String) msg.obj;
                    int qsdm = iniFile.readInt("login", "qsdm", 0);
                    if (qsdm == 34 && errMsg.contains("您的账户已做过机器绑定")) {
                        LogUtil.logInfo("您的账户已做过机器绑定");
                        authType = 1;
                        loginWithDeviceInfo(account, password, accountType);
                        return;
                    }
                    dismissLoadingDialog();
                    // A server connection failure gets the dialog that offers the server chooser
                    // rather than the plain error dialog.
                    if (errMsg.contains("连接交易服务器失败")) {
                        showErrorDialog4("连接交易服务器失败!");
                        return;
                    }
                    // The generic error is shown only when no showErrorDialog4 dialog is open.
                    if (dialog == null || (dialog != null && !dialog.isShowing())) {
                        showErrorDialog((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 106:
                // Any message with this code clears the trade-login flag. arg1 1 gets the chooser
                // dialog, and other cases toast the text when obj is a String.
                app.isTradeLogin = false;
                if (msg.arg1 == 1) {// 连接交易服务失败
                    showErrorDialog4("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 204: {
                dismissLoadingDialog();
                // The chooser dialog appears only while a network is available; without one the
                // user only gets a toast.
                if (DeviceUtils2.isNetworkAvailable(appContext)) {
                    showErrorDialog4("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
            }
            break;
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Checks run in order: empty account, empty password, verification code, then phone-state
        // permission. When the permission is missing, request code 122 resumes the login in
        // onRequestPermissionsResult.
        if (i == R.id.btn_login_trade) {// 登录
            account = accountEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(this, "输入账户不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "输入密码不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!validateAuthCode()) {
                return;
            }
            if (ContextCompat.checkSelfPermission(fragmentActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                LogUtil.logWarnWithTag(logTag, "READ_PHONE_STATE Permission Denied");
                ActivityCompat.requestPermissions(fragmentActivity, new String[]{Manifest.permission.READ_PHONE_STATE}, 122);
            } else {
                LogUtil.logWarnWithTag(logTag, "READ_PHONE_STATE Permission 已授权");
                app.IMEI = DeviceUtils2.getImei(fragmentActivity);
                app.IMSI = DeviceUtils2.getImsi(fragmentActivity);
                connectTrade(addressList);
            }
        } else if (i == R.id.layout_loginqq_on) { // 选择分钟数
            // A fresh popup is built on each click. Its listener shows the chosen minutes and
            // stores them in prefs and app.ProgressTimeQQ under the key that initListeners reads
            // back.
            progressPopup = new TimePopup(ZhongYuanLoginForQQActivity.this, 0);
            progressPopup.setAnimationStyle(R.style.PopupAnimation);
            if (progressPopup.isShowing()) {
                progressPopup.dismiss();
            } else {
                progressPopup.showAtLocation(loginLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                progressPopup.isShowing();
                progressPopup.setMinutePickerListener(new TimePopup.MinutePickerListener() {
                    @Override
                    public void onMinuteSelected(String mMinute) {
                        minuteText.setText(mMinute + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", mMinute);
                        app.ProgressTimeQQ = mMinute;
                    }
                });
            }
        } else if (i == R.id.tv_back) { // 返回按钮
            setCancelResult();
            finish();
        } else if (i == R.id.iv_user) {
            // Opens account management for request 0; a result code of 577 with account_qq_zjzh
            // fills the account field in onActivityResult.
            Intent intent = new Intent(this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        } else if (i == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (i == R.id.iv_accType) {
            LogUtil.logWarnWithTag(logTag, "点击选择账号类型" + accountTypes.size());
            // The pickers open only with at least two choices; a single option cannot be changed.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypePicker(accountTypes);
        } else if (i == R.id.bt_check) {
            if (authTypes.size() <= 1) return;
            showAuthTypePicker(authTypes);
        } else if (i == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 from request 1, the SMS screen started in initData, closes this login
        // screen. Result 577 is handled for any request code, and data must then be non-null.
        if (requestCode == 1 && resultCode == 0) {
            finish();
        } else if (resultCode == 577) {
            accountEdit.setText(data.getStringExtra("account_qq_zjzh"));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    /**
     * 登录成功跳转页面
     */
    private void onLoginSuccess() {
        // 启动网络保持
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts the connection heartbeat on a new background thread so the call does not
                // block the main thread.
                mobileApp.mTradeqqNet.startHeartbeat();
            }
        }).start();

        // 保存默认账号
        app.spUtils.putString("account_qq", account);
        // 保存历史登录账号
        removeAccountRecord();

        // Callers 2 and 9 get RESULT_OK, 12 gets 986 and 15 gets 985. Callers 5 to 8 and 13 open a
        // follow-up screen. For 19 and 10 the incoming intent, with all its extras, is retargeted
        // to the next screen. The caller of finishLogin then calls finish() in every case.
        if (fromPage == 2) {
            setResult(RESULT_OK);
        } else if (fromPage == 3) {
            finish();
        } else if (fromPage == 7) {
            startActivity(new Intent(this, QueryHistoryOrderActivity.class));
        } else if (fromPage == 5) {
            startActivity(new Intent(this, LockUnlockActivity.class));
        } else if (fromPage == 8) {
            startActivity(new Intent(this, ExerciseActivity.class));
        } else if (fromPage == 6) {
            startActivity(new Intent(this, BankTransferActivity.class));
        } else if (fromPage == 9) {
            setResult(RESULT_OK);
        } else if (fromPage == 12) {
            setResult(986);
        } else if (fromPage == 13) {
            startActivity(new Intent(this, TradeActivity.class).putExtra("trade_index", 0));
        } else if (fromPage == 15) {
            setResult(985);
        } else if (fromPage == 19) { // 策略选择券商页面
            Intent intent = getIntent();
            intent.setClass(this, QLPolicySelectActivity.class);
            startActivity(intent);
        } else if (fromPage == 10) { // 来自于涨跌分析页的交易登录
            Intent intent = getIntent();
            intent.setClass(this, RiseFallActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 返回时按来源页面设置取消结果
     */
    private void setCancelResult() {
        // Only callers 2 and 9 get an explicit RESULT_CANCELED, matching the two callers that
        // receive RESULT_OK on success.
        if (fromPage == 2) {
            setResult(RESULT_CANCELED);
        } else if (fromPage == 9) {
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                // Both outcomes go on to connect. A denial stores fixed marker strings in app.IMEI
                // and app.IMSI, which sendLoginRequest then sends in their place.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 授权成功
                    app.IMEI = DeviceUtils2.getImei(fragmentActivity);
                    app.IMSI = DeviceUtils2.getImsi(fragmentActivity);
                    connectTrade(addressList);
                } else {
                    // 授权失败
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    connectTrade(addressList);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ItemHolder holder) {
        // Delivered on the main thread. A holder without an item is ignored; otherwise the broker
        // is applied, the address list is narrowed again and the code and name are saved so
        // initBrokerInfo restores them next time.
        TypedValue item = holder.getItem();
        if (item == null) {
            return;
        }
        applyBroker(item);
        addressList = filterAddresses(app.spUtils.getList("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.spUtils.putInt("brokers_code", item.code);
        app.spUtils.putString("brokers_name", item.name);
    }

    /**
     * Builds accountTypes and authTypes from the pipe-separated 账号类型 and 安全方式 entries of the trade
     * config, then sets accountType and the verification view. Account entries take their code
     * from comma field 2, while verification entries take it from field 3.
     */
    private void loadAccountConfig() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }

        String accountTypeStr = tradeConfig.getString("login", "账号类型", "");
        String authStr = tradeConfig.getString("login", "安全方式", "");
        app.fileVersion = tradeConfig.getString("base", "ver", "");

        LogUtil.logWarnWithTag(logTag, "账号类型:" + accountTypeStr);
        LogUtil.logWarnWithTag(logTag, "安全方式:" + authStr);

        // Splitting an empty string in Java yields one empty element, so accountTypes always gets
        // at least one entry and get(0) below is never null.
        String[] accountParts = accountTypeStr.split("\\|");
        authTypes.clear();
        accountTypes.clear();
        if (accountParts.length > 0) {
            for (int i = 0; i < accountParts.length; i++) {
                LoginOption option = new LoginOption();
                option.label = StringUtils2.getField(accountParts[i], 1, ',');
                option.code = StringUtils2.getIntField(accountParts[i], 2, ',');
                StringUtils2.getIntField(accountParts[i], 3, ',');
                accountTypes.put(i, option);
            }
        }

        // A missing saved choice (-1) falls back to the first configured code; the label shows 客户号
        // only for code 7.
        int savedCode = app.spUtils.getIntOrDefault("account_type_qq", -1);
        if (savedCode == -1) savedCode = accountTypes.get(0).code;

        if (savedCode == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = savedCode;

        String[] authParts = authStr.split("\\|");
        if (accountParts.length > 0) {
            for (int i = 0; i < authParts.length; i++) {
                LoginOption option = new LoginOption();
                option.label = StringUtils2.getField(authParts[i], 1, ',');
                option.code = StringUtils2.getIntField(authParts[i], 3, ',');
                StringUtils2.getIntField(authParts[i], 2, ',');
                authTypes.put(i, option);
            }
        }
        refreshAuthTypeView();
    }

    /**
     * Scans slots QQ_Account0 to QQ_Account{COUNTQQ}, removes the first one whose account matches
     * and stops, then appends the account in a new slot and saves the counter. For example, with
     * COUNTQQ 3 and the account in slot 2, slot 2 is removed, the account goes to slot 4 and the
     * counter becomes 4.
     */
    private void removeAccountRecord() {
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (BeanStoreUtils.loadBean(gson, fileStore, "QQ_Account" + i) != null) {
                if (TextUtils.equals(BeanStoreUtils.loadBean(gson, fileStore, "QQ_Account" + i).account, account)) {
                    BeanStoreUtils.removeBean(fileStore, "QQ_Account" + i);
                    break;
                }
            }
        }
        addAccountRecord();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    private void refreshAuthTypeView() {
        // Uses the saved verification code, or the first option's code when none is saved. With
        // several options the button shows the matching label, and code 0 means an image code with
        // its refresh icon. Any other code turns the field into a cleared numeric password entry.
        if (authTypes.size() > 0) {  // 有验证方式
            int saved = app.spUtils.getIntOrDefault("auth_code_qq", -1);
            if (saved == -1) saved = authTypes.get(0).code;

            if (authTypes.size() != 1) {    // 有多种验证方式
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == saved) {
                        authCheckButton.setText(authTypes.get(i).label);
                        break;
                    }
                }

                if (saved == 0) { // 验证码
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            } else { // 只有一种验证方式
                // With one option the button is hidden for code 0, since there is nothing to
                // switch; for other codes it stays visible and shows that option's label.
                if (authTypes.get(0).code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCheckButton.setVisibility(View.GONE);
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    authCheckButton.setText(authTypes.get(0).label);
                }
            }
            // authType takes the saved code even when no configured option has it; in that case
            // the button label is simply left as it was.
            authType = saved;
        }
    }

    // 记录登录时间
    private void saveLoginTime() {
        // 存储登录时间
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The time is formatted in the device's local zone as text and stored in prefs.
        String currentTime = df.format(new Date());
        LogUtil.logInfo("当前时间：" + currentTime);
        app.spUtils.putString("login_time_qq", "" + currentTime);
    }

    // 添加本地历史记录
    private void addAccountRecord() {
        // The counter goes up before saving, so the new record takes a slot index above every
        // earlier one. The record holds the account and the names from
        // app.qqAccountInfo.loginTypes.
        app.COUNTQQ++;
        StockGroup group = new StockGroup();
        group.account = account;
        for (BasicInfoResponse.LoginTypeItem option : app.qqAccountInfo.loginTypes) {
            String name = option.name;
            NameItem item = new NameItem();
            item.name = name;
            group.items.add(item);
        }
        BeanStoreUtils.saveBean(group, gson, fileStore, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * Shows the broker's name and icon, falling back to login_icon when no appicon_ mipmap exists
     * for the code. It then gathers server addresses from prefs addr_list and from the bundled
     * brokers.cfg, stores them as addr_trade_qq, resets the trade config and reloads the options.
     */
    private void applyBroker(TypedValue value) {
        brokerNameText.setText(value.name);
        app.mBrokersInfo = value;
        String iconName = "appicon_" + value.code;
        int imgId = getResources().getIdentifier(iconName, "mipmap", appContext.getPackageName());
        LogUtil.logWarnWithTag(logTag, "imgId:" + imgId);
        brokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        HashSet<String> addressSet = new HashSet<>();

        String addrConfig = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(addrConfig)) {
            LogUtil.logWarnWithTag(logTag, "serverAddrList=" + addrConfig);

            // The number of "|" characters sets how many addr1, addr2 and later keys are tried.
            // The loop stops at the first empty one, keeps sections that contain the broker name
            // but not 股票, and takes the text before the first "|".
            int count = countOccurrences(addrConfig, "|");
            for (int i = 1; i <= count; i++) {
                String section = StringUtils2.getValue(addrConfig, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(section)) {
                    break;
                }
                if (section.contains(value.name) && !section.contains("股票")) {
                    LogUtil.logWarnWithTag(logTag, "serveraddr:" + section);
                    String[] items = section.split("\\|");
                    addressSet.add(items[0]);
                }
            }
        }

        ConfigParser config = new ConfigParser();
        String fileContent = config.readAsset(appContext, "brokers.cfg");
        config.parse(fileContent);
        String addressList = config.getString("addr_list", "add", "");
        LogUtil.logWarnWithTag(logTag, "addrList=" + addressList);

        int count2 = countOccurrences(addressList, "|");
        for (int i = 1; i <= count2; i++) {
            String section = StringUtils2.getValue(addressList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(section)) {
                break;
            }
            if (section.contains(value.name) && !section.contains("股票")) {
                LogUtil.logWarnWithTag(logTag, "localaddr:" + section);
                String[] elements = section.split("\\|");
                addressSet.add(elements[0]);
            }
        }

        // The HashSet removes duplicates between the two sources, so the stored list order is
        // whatever the set yields, not the config order.
        List<String> addresses = new ArrayList<>();
        addresses.addAll(addressSet);
        for (String address : addresses) {
            LogUtil.logWarnWithTag(logTag, "Final addr--->" + address);
        }

        app.spUtils.putList(addresses, "addr_trade_qq");
        app.resetConfigurationFile();// 初始化文件
        tradeConfig = app.getTradeCfg();
        loadAccountConfig();
    }

    /**
     * Counts non-overlapping matches. The -2 start makes the first search begin at -1, which
     * String.indexOf treats as 0. For "a|b|c" with "|", matches are found at 1 and then 3, and the
     * next search returns -1, so the result is 2.
     */
    private int countOccurrences(String source, String delimiter) {
        int count = 0;
        int offset = -2;
        while (offset != -1) {
            offset = offset == -2 ? -1 : offset + 1;
            offset = source.indexOf(delimiter, offset);
            if (offset != -1) count ++;
        }
        return count;
    }

    private boolean validateAuthCode() {
        // The image code is enforced only when authType is 0 and authCodeMode is 1; every other
        // combination passes.
        if (authType != 0) return true;

        String input = authCodeEdit.getText().toString().trim();

        if (authCodeMode != 1) {
            return true;
        }

        // The comparison is exact and case-sensitive. A wrong entry also regenerates the code, so
        // the user must read the new image.
        if (input.length() < 1) {
            showErrorDialog("请输入验证码!");
            return false;
        } else if (!authCode.equals(input)) {
            showErrorDialog("验证码不正确!");
            refreshAuthCode();
            return false;
        }

        return true;
    }

    private void refreshAuthCode() {
        // Creates a new four-character code and its image. In a release build the input is
        // cleared, while a debug build with authType 0 types the code in for the tester.
        authCode = authCodeGenerator.randomCode(4);
        authCodeIcon.setBackgroundDrawable(authCodeGenerator.createCodeImage(authCode));
        authCodeGenerator.createCodeImage(authCode).getBitmap().recycle();
        if (!QlMobileApp.getInstance().getIsDebug()) {
            authCodeEdit.setText("");
        } else {
            if (authType == 0) {
                // 自己调试环境，为了加快登录速度，直接把验证码写进去
                authCodeEdit.setText(authCode);
            }
        }
    }

    /**
     * 选择验证方式对话框
     */
    private void showAuthTypePicker(final SparseArray<LoginOption> items) {
        // The current authType preselects its entry, or entry 0 when none matches. A choice is
        // saved in prefs, becomes authType and switches the field between image-code mode, which
        // refreshes the image, and a cleared numeric password mode.
        String[] authItems = new String[items.size()];
        int selectedIndex = 0;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == authType) selectedIndex = i;
            authItems[i] = items.get(i).label;
        }

        OptionDialog dialog = new OptionDialog(this);
        dialog.setItems(authItems, selectedIndex, new OptionDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(String item, int position) {
                app.spUtils.putInt("auth_code_qq", items.get(position).code);
                authType = items.get(position).code;
                if (items.get(position).code == 0) {
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                authCheckButton.setText(item);
            }
        });
        dialog.show();
    }

    private void showAccountTypePicker(final SparseArray<LoginOption> items) {
        // The current accountType preselects its entry, or entry 0 when none matches. A choice is
        // saved in prefs under account_type_qq and relabels the field, using 客户号 only for code 7.
        String[] accountItems = new String[items.size()];
        int selectedIndex = 0;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType) selectedIndex = i;
            accountItems[i] = items.get(i).label;
        }

        OptionDialog dialog = new OptionDialog(this);
        dialog.setItems(accountItems, selectedIndex, new OptionDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(String item, int position) {
                app.spUtils.putInt("account_type_qq", items.get(position).code);
                accountType = items.get(position).code;
                if (items.get(position).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * One configured choice: the label shown in a picker and the code saved and sent with the
     * login.
     */
    private class LoginOption {

        public String label = "";
        public int code;
    }

    /**
     * 登录之前获取登录IP
     */
    public void loginWithDeviceInfo(String account, String password, int type) {
        // Fetches an IP address first and sends the login with it; on failure the device's local
        // IP is sent instead, so the login is attempted either way.
        IpAddressFetcher.fetchIp(new IpAddressFetcher.IpCallback() {
            @Override
            public void onSuccess(String ipAddress) {
                sendLoginRequest(account, password, type, ipAddress);
            }

            @Override
            public void onFailure() {
                sendLoginRequest(account, password, type, DeviceUtils2.getLocalIp());
            }

        });
    }

    private void sendLoginRequest(String account, String password, int type, String ipAddr) {
        LogUtil.logWarnWithTag(logTag, "IMEI:" + app.IMEI);
        // The handler is attached again here so the login reply reaches this activity even if
        // another screen took over the connection in between.
        app.mTradeqqNet.setHandler(messageHandler);
        LoginRequest request = new LoginRequest();
        request.accountType = type;
        request.clientType = 6;
        request.loginFlag = 0;
        request.account = account;
        request.password = password;
        request.phone = app.spUtils.getString("phone");
        request.ipAddress = ipAddr;
        request.macAddress = DeviceUtils2.getMacAddress(this);
        request.imei = app.IMEI;
        request.imsi = app.IMSI;
        request.version = "V5.2.0.43(20200319-1)";
        request.yybCode = app.yybCode;
        String remark = android.os.Build.MODEL + "," + android.os.Build.VERSION.RELEASE;
        // The verification text is sent only for authType 4; every other type sends an empty
        // authCode with its type.
        if (authType == 4) {
            request.authType = authType;
            request.authCode = authCodeEdit.getText().toString().trim();
        } else {
            request.authType = authType;
            request.authCode = "";
        }
        request.fileVersion = app.fileVersion;
        app.mTradeqqNet.sendLoginRequest(request);
        // After sending, a JSON copy of the whole request is kept in app.qqLoginJson.
        app.qqLoginJson = new Gson().toJson(request);
    }

    private void showErrorDialog4(String msg) {
        // Does nothing while the server chooser is open. Otherwise any open dialog is closed and
        // replaced; OK opens the chooser and Cancel only closes. Exceptions while showing are only
        // logged.
        if (addressDialogShowing) return;
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }
            dialog = new DialogUtils(this, "提示", msg, null, true);
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressChooser();

                    dialog.dismiss();
                }

            });
            dialog.show();

        } catch (Exception e) {
            LogUtil.logInfo(logTag + "--->DialogShow:" + e.toString());
        }
    }

    private void showAddressChooser() {
        // Lists the saved addresses by their second "|" field and marks the one equal to the
        // current connection address, which is also preselected. Picking one reconnects with a
        // one-item list. Nothing is shown for a null or empty list.
        List<String> addresses = app.spUtils.getList("addr_trade_qq");
        String connect = app.mConnectAddress.address;
        if (addresses != null && addresses.size() >= 1) {
            List<String> names = new ArrayList<>();
            int selected = 0;
            int count = 0;
            for (String item : addresses) {
                String name = StringUtils2.getField(item, 2, '|');
                if (TextUtils.equals(item, connect)) {
                    selected = count;
                    name += " (当前连接服务器)";
                }
                names.add(name);
                count++;
            }

            addressDialogShowing = true;

            SingleChoiceDialog dialog = new SingleChoiceDialog(this);
            dialog.setTitle("选择交易服务器");
            dialog.setData(names, selected, new SingleChoiceDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(String item, int position) {
                    List<String> selectedAddr = new ArrayList<>();
                    selectedAddr.add(addresses.get(position));
                    LogUtil.logWarn("address==选择==>" + selectedAddr.get(0));
                    connectTrade(selectedAddr);

                    // The flag is cleared both on selection and on dismiss, so error dialogs can
                    // appear again however the chooser closes.
                    addressDialogShowing = false;
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    addressDialogShowing = false;
                }
            });
            dialog.show();
        }
    }

    // 点击修改弹框
    private void showModifyPwdDialog() {
        // The entered values are read only when the dialog's option callback fires, and they go to
        // modfiyPwd.
        final View dialogView = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        OptionDialog dialog = new OptionDialog(this);
        dialog.setTitle("修改口令");
        dialog.setCustomView(dialogView, new OptionDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(String item, int position) {
                modfiyPwd(dialogView);
            }
        });
        dialog.show();
    }

    public void modfiyPwd(View inflate) {
        EditText pwd = (EditText) inflate.findViewById(R.id.et_pwd);
        EditText newPwd = (EditText) inflate.findViewById(R.id.et_newPwd);
        EditText confirmPwd = (EditText) inflate.findViewById(R.id.et_confirmPwd);
        // Fields are checked in order: old password, new password, confirmation, then that the two
        // new values match. The first failure shows a toast and stops.
        String oldPwd = pwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwdTxt = newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwdTxt)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwdTxt = confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwdTxt)) {
            showToast("请输入确认密码");
            return;
        }

        if (!TextUtils.equals(newPwdTxt, confirmPwdTxt)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // Kept so that the arg1 25 reply can store the new password as authPassword.
        this.newPassword = newPwdTxt;
        // 提交
        sendPasswordChange(oldPwd, newPwdTxt, 4);
    }

    // 提交口令修改请求
    private void sendPasswordChange(String inflate, String newPwdTxt, int type) {
        // The account and password come from loginConfig, filled by the arg1 1 login reply, so
        // this is only valid after a successful login. The inflate parameter carries the old
        // password.
        app.mTradeqqNet.setHandler(messageHandler);
        WithdrawInfo info = new WithdrawInfo();
        info.account = app.qqAccountInfo.loginConfig.account;
        info.password = app.qqAccountInfo.loginConfig.password;
        info.oldPassword = inflate;
        info.newPassword = newPwdTxt;
        info.type = type;
        app.mTradeqqNet.sendRequest25(info);
    }

    private void sendRiskAnswer(String answer) {
        // The answer is the pressed button key as given by the risk dialog, sent with the
        // logged-in account and password.
        mobileApp.mTradeqqNet.setHandler(messageHandler);
        SecurityDetail info = new SecurityDetail();
        info.account = mobileApp.qqAccountInfo.loginConfig.account;
        info.password = mobileApp.qqAccountInfo.loginConfig.password;
        info.answer = answer;
        mobileApp.mTradeqqNet.sendQuery34(info);
    }

    private void requestRiskPaper(String index) {
        // First step of the survey chain; its reply is processed in the arg1 36 branch.
        mobileApp.mTradeqqNet.setHandler(messageHandler);
        SecurityDetail info = new SecurityDetail();
        info.account = mobileApp.qqAccountInfo.loginConfig.account;
        info.password = mobileApp.qqAccountInfo.loginConfig.password;
        info.protocolIndex = index;
        mobileApp.mTradeqqNet.sendQuery36(info);
    }

    private void requestRiskItems(String index) {
        // Called from the arg1 36 branch once the questions are built; its rows fill each
        // question's options.
        mobileApp.mTradeqqNet.setHandler(messageHandler);
        SecurityDetail info = new SecurityDetail();
        info.account = mobileApp.qqAccountInfo.loginConfig.account;
        info.password = mobileApp.qqAccountInfo.loginConfig.password;
        info.protocolIndex = index;
        mobileApp.mTradeqqNet.sendQuery37(info);
    }

    private void requestRiskResult(String index) {
        // Called from the arg1 37 branch once options are attached; its reply opens
        // RiskCheckActivity.
        mobileApp.mTradeqqNet.setHandler(messageHandler);
        SecurityDetail info = new SecurityDetail();
        info.account = mobileApp.qqAccountInfo.loginConfig.account;
        info.password = mobileApp.qqAccountInfo.loginConfig.password;
        info.protocolIndex = index;
        mobileApp.mTradeqqNet.sendQuery39(info);
    }

    private void finishLogin() {
        // A changePwdFlag of "1" holds the login open behind the password dialog; it completes
        // only when the change reply arrives as arg1 25.
        if ("1".equals(mobileApp.qqAccountInfo.loginConfig.changePwdFlag)) {
            showModifyPwdDialog();
        } else {
            mobileApp.isTradeLogin = true;
            onLoginSuccess();
            saveLoginTime();
            finish();
        }
    }

    /**
     * Returns a one-item list with the first entry that contains target. An empty target or no
     * match returns source itself, not a copy. With a non-empty target, source must be non-null.
     * Example: target "B" with [A1, B1, B2] gives [B1].
     */
    private List<String> filterAddresses(List<String> source, String target) {
        List<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(target)) {
            for (String addr : source) {
                if (addr.contains(target)) {
                    result.add(addr);
                    break;
                }
            }
        }
        if (result.size() == 0) {
            return source;
        }
        return result;
    }
}
