/*
 * Runs the login screen for an options trading account. It reads the account-type and
 * security-mode choices from a trade config, collects the account, password and an optional
 * captcha or token, and connects to a trade server picked from a merged address list. Control
 * flows from the login button through validateAuthCode, a phone-state permission check and
 * startLogin, which connects or logs in on app.mTradeqqNet. Replies return through
 * handleHandlerMessage, which sends the login request (sendLoginWithIp then submitLogin) or
 * finishes the login and routes by fromPage. The fields accountType and authType, app singleton
 * fields and spUtils preference keys carry state between these steps. On connection failures the
 * user can pick one server and retry.
 */
package com.sellalia.ui.pingan.login;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BasicInfoResponse;
import com.sellalia.common.bean.ItemHolder;
import com.sellalia.common.bean.LoginRequest;
import com.sellalia.common.bean.NameItem;
import com.sellalia.common.bean.StockGroup;
import com.sellalia.common.bean.TypedValue;
import com.sellalia.common.bean.WithdrawInfo;
import com.sellalia.common.view.OptionDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.common.view.TimePopup;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PingAnLoginForQQActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PingAnLoginForQQActivity.class.getSimpleName();
    /**
     * Read from the "from_which_page" extra in initEvents and left at -1 when absent. It picks the
     * cancel result, the screen or result after login, and whether the saved account is prefilled
     * (3 starts with an empty field).
     */
    private int fromPage = -1;
    private TextView titleView;
    private TextView backView;
    private TextView brokerNameView, accountTypeView;
    private ImageView brokerIconView;
    private EditText userEdit, authCodeEdit, pwdEdit;
    private Button loginButton, authCodeCheckButton;
    private LinearLayout loginLayout;
    private TextView progressTimeView;
    private TimePopup minutePopup;
    public Gson gson = new Gson();
    /**
     * Fetched lazily in loadTradeConfig and replaced by applyBrokerInfo after the broker changes,
     * so it always reflects the last selected broker's config.
     */
    private ConfigParser tradeCfg = null;
    private ImageView accountManageIcon, authCodeIcon;
    /**
     * Last generated 4-character captcha; validateAuthCode compares the typed text against it, and
     * refreshAuthCode replaces it after every failure.
     */
    private String authCode;
    /**
     * Server addresses handed to startLogin on the normal login path; filterAddresses narrows it
     * to one entry when a saved selection matches.
     */
    private List<String> addressList;

    private VerifyCodeUtils captchaGenerator = new VerifyCodeUtils();

    /**
     * Comes from the ini key LoginAuthCode/authcode with default 0; only the value 1 shows the
     * captcha row and makes validateAuthCode enforce the captcha.
     */
    private int authCodeMode = -1;
    public PrefsHelper accountHelper;
    private RelativeLayout authCodeLayout;
    /**
     * newPassword holds the auth-field text captured when the connection reports ready, or the new
     * password from the change dialog; it is stored as authPassword after a successful reply.
     */
    private String account, password, newPassword;
    /**
     * Current selections sent in LoginRequest; authType 0 means the local captcha, and 4 is the
     * only value that sends the auth field text as authPassword.
     */
    private int accountType, authType;

    /**
     * Keyed by position 0..n-1 in config order, so get(i) doubles as an index for the pickers and
     * for "first entry" defaults.
     */
    private SparseArray<LoginOption> accountTypes = new SparseArray<LoginOption>();
    private SparseArray<LoginOption> authTypes = new SparseArray<LoginOption>();
    private TextView clearView;



    /**
     * At most one error dialog is tracked; showErrorDialog2 replaces an open one and the code-102
     * path skips showing a new one while it is visible.
     */
    private DialogUtils errorDialog;
    /**
     * True while the server picker is open; it suppresses showErrorDialog2 so further failures do
     * not stack a new error dialog over the picker.
     */
    private boolean addressSelecting;

    @Override
    protected void initViews() {
    }

    /**
     * Fills the views from saved state, so it relies on the view lookups and authCodeMode done in
     * initEvents. Broker info is applied first because applyBrokerInfo rewrites the stored address
     * list and reloads the trade config before the remaining steps read them.
     */
    @Override
    protected void initListeners() {
        initBrokerInfo();
        loadTradeConfig();
        titleView.setText(R.string.ql_option_trade_login);
        // An account passed in the intent wins; otherwise fromPage 3 starts blank and every other
        // source shows the last saved "account_qq".
        String account = getIntent().getStringExtra("account_qq_zjzh");
        if (TextUtils.isEmpty(account)) {
            account = fromPage == 3 ? "" : app.spUtils.getString("account_qq");
        }
        userEdit.setText(account);
        // Moves the cursor to the end of the filled text so typing continues after the account.
        userEdit.setSelection(userEdit.getText().toString().trim().length());
        // A saved timeout choice overrides app.ProgressTimeQQ and is copied into it; without one
        // the current app value is shown as is.
        String progress = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(progress)) {
            progressTimeView.setText(progress + "分钟");
            app.ProgressTimeQQ = progress;
        } else {
            progressTimeView.setText(app.ProgressTimeQQ + "分钟");
        }
        if (authCodeMode == 1) {//验证码
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // Uses the list written by applyBrokerInfo; when "select_addr_trade_qq" matches an entry
        // only that entry is tried, otherwise all of them.
        addressList = filterAddresses(app.spUtils.getList("addr_trade_qq"),app.spUtils.getString("select_addr_trade_qq"));
    }

    /**
     * Reads intent and ini settings and looks up the views; findViewById only finds them once
     * initData has set the content view.
     */
    @Override
    protected void initEvents() {
        Intent intent = getIntent();
        fromPage = intent.getIntExtra("from_which_page", -1);
        // Must be read here because initListeners decides the captcha row visibility from it.
        authCodeMode = iniFile.getInt("LoginAuthCode", "authcode", 0);


        titleView = findViewById(R.id.tv_title);
        backView = findViewById(R.id.tv_back);
        brokerNameView = findViewById(R.id.tv_qs);
        brokerIconView = findViewById(R.id.iv_qsicon);
        userEdit = findViewById(R.id.et_user);
        pwdEdit = findViewById(R.id.et_pwd);
        accountTypeView = findViewById(R.id.tv_type);
        loginButton = findViewById(R.id.btn_login_trade);
        loginLayout = findViewById(R.id.layout_loginqq_on);
        progressTimeView = findViewById(R.id.tv_loginqq_minute);
        accountManageIcon = findViewById(R.id.iv_user);
        authCodeEdit = findViewById(R.id.et_authCode);
        authCodeIcon = findViewById(R.id.iv_authCode);
        authCodeLayout = findViewById(R.id.rl_login_authcode);
        clearView = findViewById(R.id.tv_clear);

        accountHelper = PrefsHelper.getInstance(this);
        // Restores the highest slot number used for stored "QQ_Account" beans; saveAccountInfo
        // increments it before each save.
        app.COUNTQQ = app.spUtils.getIntValue("QQACCOUNTVELUE");
        authCodeCheckButton = findViewById(R.id.bt_check);
        userEdit.addTextChangedListener(accountTextWatcher);
    }

    /**
     * Wires every clickable control to onClick; the account-type icon is also wired in
     * initBrokerInfo, which has the same effect.
     */
    @Override
    protected void loadData() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        accountManageIcon.setOnClickListener(this);
        authCodeIcon.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authCodeCheckButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
    }

    /**
     * Acts only when the ini key login/qsdm is exactly 0. A nonzero saved broker code rebuilds
     * app.mBrokersInfo from prefs and applies it; otherwise the name view asks the user to choose
     * a broker.
     */
    public void initBrokerInfo() {
        if (iniFile.getInt("login", "qsdm", -1) != 0) {
            return;
        }
        if (app.spUtils.getIntValue("brokers_code") != 0) {
            app.mBrokersInfo = new TypedValue();
            app.mBrokersInfo.code = app.spUtils.getIntValue("brokers_code");
            app.mBrokersInfo.name = app.spUtils.getString("brokers_name");
            applyBrokerInfo(app.mBrokersInfo);
        } else {
            brokerNameView.setText("请选择券商");
        }

        findViewById(R.id.iv_accType).setOnClickListener(this);

        // The broker row becomes clickable only while no broker is known or app.isGpLogin is
        // false; otherwise it keeps no broker listener.
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                setCancelResult();
                finish();
                break;
            case R.id.btn_login_trade:
                // Checks run in a fixed order: empty account, empty password, captcha, then the
                // READ_PHONE_STATE permission. Each failure stops before any network work starts.
                account = userEdit.getText().toString().trim();
                password = pwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(this, "输入账户不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "输入密码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!validateAuthCode()) return;
                // Without the permission the login continues from onRequestPermissionsResult
                // (request code 122), which starts the login whether or not it is granted.
                if (ContextCompat.checkSelfPermission(fragmentActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    LogUtil.logWarnWithTag(TAG, "READ_PHONE_STATE Permission Denied");
                    ActivityCompat.requestPermissions(fragmentActivity, new String[]{Manifest.permission.READ_PHONE_STATE}, 122);
                } else {
                    LogUtil.logWarnWithTag(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = DeviceUtils2.getImei(fragmentActivity);
                    app.IMSI = DeviceUtils2.getImsi(fragmentActivity);
                    startLogin(addressList);
                }
                break;
            case R.id.iv_user:
                Intent intentAccountManage = new Intent(this, AccountManageActivity.class);
                intentAccountManage.putExtra("from_which_page_account", 13);
                startActivityForResult(intentAccountManage, 0);
                break;
            case R.id.layout_loginqq_on:
                // The picked minute count is written to "ProgressTimeQQ_progress" and
                // app.ProgressTimeQQ, which initListeners reads back on the next visit.
                minutePopup = new TimePopup(this, 0);
                minutePopup.setAnimationStyle(R.style.PopupAnimation);
                if (minutePopup.isShowing()) {
                    minutePopup.dismiss();
                } else {
                    minutePopup.showAtLocation(loginLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    minutePopup.isShowing();
                    minutePopup.setMinutePickerListener(new TimePopup.MinutePickerListener() {
                        @Override
                        public void onMinuteSelected(String time) {
                            progressTimeView.setText(time + "分钟");
                            app.spUtils.putString("ProgressTimeQQ_progress", time);
                            app.ProgressTimeQQ = time;
                        }
                    });
                }
                break;
            case R.id.iv_authCode:
                refreshAuthCode();
                break;
            case R.id.iv_accType://账户类型
                LogUtil.logWarnWithTag(TAG, "点击选择账号类型" + accountTypes.size());
                // The picker opens only when the config offers more than one option, since a
                // single option leaves nothing to switch.
                if (accountTypes.size() <= 1) return;
                showAccountTypePicker(accountTypes);
                break;
            case R.id.bt_check://认证方式
                if (authTypes.size() <= 1) return;
                showAuthTypePicker(authTypes);
                break;
            case R.id.tv_clear:
                userEdit.setText("");
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // When the SMS switch is on and no phone number is stored, the SMS screen opens first with
        // request code 1. onActivityResult closes this screen if that one returns result 0.
        if (iniFile.getInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intentSms = new Intent(this, AuthCodeActivity.class);
            intentSms.putExtra("from_which_page", 9);
            startActivityForResult(intentSms, 1);
        }
        setContentView(R.layout.ql_activity_login_qq);
    }

    /**
     * Receives a broker choice on the main thread and ignores events without an item. It applies
     * the broker, recomputes addressList and persists code and name so initBrokerInfo can restore
     * them later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ItemHolder event) {
        TypedValue broker = event.getItem();
        if (broker == null) {
            return;
        }
        applyBrokerInfo(broker);
        addressList = filterAddresses(app.spUtils.getList("addr_trade_qq"),app.spUtils.getString("select_addr_trade_qq"));
        app.spUtils.putInt("brokers_code", broker.code);
        app.spUtils.putString("brokers_name", broker.name);
    }

    /**
     * 按来源页设置取消结果
     */
    private void setCancelResult() {
        // Only sources 2 and 9 get RESULT_CANCELED; any other source leaves the result untouched.
        if (fromPage == 2) {
            setResult(RESULT_CANCELED);
        } else if (fromPage == 9) {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Builds the account-type and auth-type options from the trade config's login section. Entries
     * are separated by "|" and fields by commas: for account types field 1 is the label and field
     * 2 the type, so "X,7" gives label X and type 7. An empty config string still yields one
     * entry, because split returns the whole string.
     */
    private void loadTradeConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accountTypeStr = tradeCfg.getString("login", "帐号类型", "");
        String authTypeStr = tradeCfg.getString("login", "安全方式", "");
        app.fileVersion = tradeCfg.getString("base", "ver", "");
        LogUtil.logWarnWithTag(TAG, "帐号类型:" + accountTypeStr);
        LogUtil.logWarnWithTag(TAG, "安全方式:" + authTypeStr);

        String[] accountItems;
        accountItems = accountTypeStr.split("\\|");
        accountTypes.clear();
        authTypes.clear();
        if (accountItems.length > 0) {
            for (int i = 0; i < accountItems.length; i++) {
                LoginOption loginOption = new LoginOption();
                loginOption.label = StringUtils2.getSection(accountItems[i], 1, ',');
                loginOption.type = StringUtils2.getSectionInt(accountItems[i], 2, ',');
                StringUtils2.getSectionInt(accountItems[i], 3, ',');
                accountTypes.put(i, loginOption);
            }

        }
        // A saved "account_type_qq" wins; without one the first config entry's type becomes the
        // default. Type 7 shows the customer-number label and any other type the fund-account
        // label.
        int accType = app.spUtils.getInt("account_type_qq", -1);
        if (accType == -1) accType = accountTypes.get(0).type;
        if (accType == 7) {
            accountTypeView.setText("账户类型(客户号)");
        } else {
            accountTypeView.setText("账户类型(资金帐号)");
        }
        accountType = accType;

        String[] authItems;
        authItems = authTypeStr.split("\\|");
        if (accountItems.length > 0) {
            // Auth entries use field 1 as label and field 3 as the type, unlike account entries,
            // which take the type from field 2.
            for (int i = 0; i < authItems.length; i++) {
                LoginOption loginOption = new LoginOption();
                loginOption.label = StringUtils2.getSection(authItems[i], 1, ',');
                loginOption.type = StringUtils2.getSectionInt(authItems[i], 3, ',');
                StringUtils2.getSectionInt(authItems[i], 2, ',');
                authTypes.put(i, loginOption);
            }


        }

        // Runs last so the auth row reflects the freshly rebuilt authTypes.
        updateAuthCodeView();


    }

    /**
     * 按认证方式刷新验证码输入区域
     */
    private void updateAuthCodeView() {
        if (authTypes.size() > 0) {
            int authMode = app.spUtils.getInt("auth_code_qq", -1);
            if (authMode == -1) authMode = authTypes.get(0).type;
            if (authTypes.size() != 1) {
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).type == authMode) {
                        authCodeCheckButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (authMode == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    authCodeCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            } else if (authTypes.get(0).type == 0) {
                authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                authCodeCheckButton.setVisibility(View.GONE);
                authCodeIcon.setVisibility(View.VISIBLE);
                authCodeEdit.setHint("请输入验证码");
            } else {
                authCodeIcon.setVisibility(View.GONE);
                authCodeCheckButton.setVisibility(View.VISIBLE);
                authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                authCodeEdit.setHint("请口令验证码");
                authCodeEdit.setText("");
                authCodeCheckButton.setText(authTypes.get(0).label);
            }
            // authType is set only here, in the picker callback and in the code-102 retry;
            // validateAuthCode and submitLogin both read it.
            authType = authMode;
        }
    }

    /**
     * 刷新验证码
     */
    private void refreshAuthCode() {
        authCode = captchaGenerator.randomCode(4);
        authCodeIcon.setBackgroundDrawable(captchaGenerator.createCodeImage(authCode));
        captchaGenerator.createCodeImage(authCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authType == 0) {
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * Only checks when authType is 0 and authCodeMode is 1. Empty input shows an error; a mismatch
     * shows an error and draws a new code so the same guess cannot be retried. Other auth types
     * pass, and their text is sent by submitLogin.
     */
    private boolean validateAuthCode(){
        if (authType != 0) {
            return true;
        }

        final String captchaCodeStr = authCodeEdit.getText().toString().trim();
        if (authCodeMode == 1) {
            if (captchaCodeStr.length() < 1) {
                showErrorDialog("请输入验证码!");
                return false;
            } else {
                if (!authCode.equals(captchaCodeStr)) {
                    showErrorDialog("验证码不正确!");
                    refreshAuthCode();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Clears the picker flag, shows the loading dialog and builds the trade connection from the
     * given addresses. An already connected link logs in directly; otherwise connect() runs and
     * replies arrive through messageHandler. A null connection ends with a toast and hides the
     * loading dialog.
     */
    private void startLogin(List<String> address){
        // 网络交易服务器连接
        addressSelecting = false;
        showLoadingDialog("登录中，请稍侯...");
        app.initQqTradeNet(address);
        if (null != app.mTradeqqNet) {
            app.mTradeqqNet.setHandler(messageHandler);
            LogUtil.logWarnWithTag(TAG,"是否断开连接：" + app.mTradeqqNet.isConnected());
            if (!app.mTradeqqNet.isConnected()) {
                app.mTradeqqNet.connect();
            } else {
                app.mTradeqqNet.login("20090514.01");
            }
        } else {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissLoadingDialog();
        }
    }

    /**
     * Handles trade-connection messages. For what 100, arg1 0 re-reads the fields and sends the
     * login request, arg1 1 completes a login, and arg1 25 completes an auth-password change.
     * Codes 106, 102 and 204 are failures that end with a fresh captcha, except where a branch
     * returns early.
     */
    @Override
    protected void handleHandlerMessage(Message message) {
        switch (message.what) {
            case 100:
                if (message.arg1 == 0) {
                    // Fields are re-read here because the user may have edited them while the
                    // connection was being set up; the auth field is captured as newPassword for
                    // later storage.
                    account = userEdit.getText().toString().trim();
                    password = pwdEdit.getText().toString().trim();
                    newPassword = authCodeEdit.getText().toString().trim();
                    sendLoginWithIp(account, password, PingAnLoginForQQActivity.this.accountType);
                } else if (message.arg1 == 1) {
                    dismissLoadingDialog();
                    // Copies the choices used for this login into app.qqAccountInfo and stores the
                    // password under "ACCOUNT" plus the account name.
                    app.qqAccountInfo.loginConfig.authType = authType;
                    app.qqAccountInfo.loginConfig.accountType = accountType;
                    app.qqAccountInfo.loginConfig.password = password;
                    app.qqAccountInfo.loginConfig.authPassword = newPassword;
                    app.spUtils.putString("ACCOUNT" + account, password);
                    // A change flag of "1" holds the user in the change-password dialog;
                    // navigation then waits for the arg1 25 reply.
                    if ("1".equals(app.qqAccountInfo.loginConfig.changePwdFlag)) {
                        showChangePwdDialog();
                    } else {
                        app.isTradeLogin = true;
                        navigateAfterLogin();
                        recordLoginTime();
                        finish();
                    }
                } else if (message.arg1 == 25) { //认证口令修改成功

                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");

                    app.qqAccountInfo.loginConfig.authPassword = newPassword;
                    app.isTradeLogin = true;
                    navigateAfterLogin();
                    recordLoginTime();
                    finish();

                }
                break;
            case 106:
                // arg1 1 offers the server picker through showErrorDialog2; any other arg1 only
                // shows a String payload as a toast.
                app.isTradeLogin = false;
                if (message.arg1 == 1) {
                    showErrorDialog2("连接交易服务器失败!");
                } else {
                    if (message.obj instanceof String) {
                        showToast((String) message.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 102:
                // Ignored while the screen is paused, but the captcha still refreshes afterwards.
                if (message.obj instanceof String && !isPaused) {

                    String res = (String) message.obj;
                    // When the ini key login/qsdm is 34 and the reply reports the device-binding
                    // message, the code switches authType to 1 and resends. It returns without
                    // dismissing the loading dialog because the retry is still running.
                    if (iniFile.getInt("login", "qsdm", 0) == 34) {
                        // 账户已绑定机器时改用认证方式 1 重新登录
                        if (res.contains("您的账户已做过机器绑定")) {
                            LogUtil.logInfo("您的账户已做过机器绑定");
                            authType = 1;
                            sendLoginWithIp(account, password, accountType);
                            return;
                        }
                    }
                    dismissLoadingDialog();
                    // Connection-failure text opens the dialog with the server picker and returns
                    // before the captcha refresh. Other text shows an error dialog unless one is
                    // already visible.
                    if (res.contains("连接交易服务器失败")) {
                        showErrorDialog2("连接交易服务器失败!");
                        return;
                    } else {
                        if (errorDialog == null || !errorDialog.isShowing()) {
                            showErrorDialog((String) message.obj);
                        }
                    }

                }
                refreshAuthCode();
                break;
            case 204:
                dismissLoadingDialog();
                // With a network present the failure is treated as a server problem and the picker
                // is offered; without one only a toast asks the user to check the network.
                if (DeviceUtils2.isNetworkAvailable(appContext)) {
                    showErrorDialog2("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * Preselects the option whose type equals authType; the last match wins and the first item is
     * used when none matches. A choice persists "auth_code_qq" and restyles the auth field the
     * same way updateAuthCodeView does, drawing a new captcha for type 0.
     */
    private void showAuthTypePicker(final SparseArray<LoginOption> list) {
        String[] t = new String[list.size()];
        int sel = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).type == authType) {
                sel = i;
            }
            t[i] = list.get(i).label;
        }


        OptionDialog optionDialog = new OptionDialog(this);
        optionDialog.setItems(t, sel, new OptionDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(String title, int position) {
                app.spUtils.putInt("auth_code_qq", list.get(position).type);
                authType = list.get(position).type;
                if (list.get(position).type == 0) {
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
                authCodeCheckButton.setText(title);

            }
        });
        optionDialog.show();
    }

    /**
     * Same preselection rule as the auth picker, matching accountType; a choice persists
     * "account_type_qq" and switches the label between customer number (type 7) and fund account.
     */
    private void showAccountTypePicker(final SparseArray<LoginOption> list) {
        String[] t = new String[list.size()];
        int sel = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).type == accountType) {
                sel = i;
            }
            t[i] = list.get(i).label;
        }


        OptionDialog optionDialog = new OptionDialog(this);
        optionDialog.setItems(t, sel, new OptionDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(String title, int position) {
                app.spUtils.putInt("account_type_qq", list.get(position).type);
                accountType = list.get(position).type;
                if (list.get(position).type == 7) {
                    accountTypeView.setText("账户类型(客户号)");
                } else {
                    accountTypeView.setText("账户类型(资金帐号)");
                }
            }
        });
        optionDialog.show();
    }


    /**
     * Opens the broker selection screen with startActivity, so no activity result comes back to
     * this screen.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View paramView) {
            if (paramView.getId() == R.id.rl_account) {
                Intent selectorIntent = new Intent(appContext, QLSelectBrokersActivity.class);
                startActivity(selectorIntent);
            }
        }
    };

    /**
     * Shows the broker's name and icon; the mipmap "appicon_" plus code is used, falling back to
     * login_icon when getIdentifier returns 0. It then merges server addresses for this broker
     * from the "addr_list" preference and from the bundled brokers.cfg, stores them under
     * "addr_trade_qq", and reloads the trade config.
     */
    private void applyBrokerInfo(TypedValue broker) {
        brokerNameView.setText(broker.name);
        app.mBrokersInfo = broker;

        String imageName = "appicon_" + broker.code;
        int imgId = getResources().getIdentifier(imageName, "mipmap", appContext.getPackageName());
        LogUtil.logWarnWithTag(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }
        brokerIconView.setImageResource(imgId);

        Set<String> addrs = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            LogUtil.logWarnWithTag(TAG, "serverAddrList=" + serverAddrList);
            // The "|" count sets how many keys addr1..addrN are tried; a string with 3 bars tries
            // addr1 to addr3, and the loop stops early at the first empty value.
            int count = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= count; i++) {
                String addr = StringUtils2.getValueByKey(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr)) break;
                // Keeps only entries that mention the broker name and do not mention 股票, and
                // stores the part before the first "|".
                if (addr.contains(broker.name) && !addr.contains("股票")) {
                    LogUtil.logWarnWithTag(TAG, "serveraddr:" + addr);
                    addrs.add(addr.split("\\|")[0]);
                }
            }
        }
        ConfigParser parser = new ConfigParser();


        parser.parse(parser.readAsset(appContext, "brokers.cfg"));
        String addrList = parser.getString("addr_list", "add", "");
        LogUtil.logWarnWithTag(TAG, "addrList=" + addrList);
        int localCount = countOccurrences(addrList, "|");
        for (int i = 1; i <= localCount; i++) {
            String addr = StringUtils2.getValueByKey(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) break;
            if (addr.contains(broker.name) && !addr.contains("股票")) {
                LogUtil.logWarnWithTag(TAG, "localaddr:" + addr);
                addrs.add(addr.split("\\|")[0]);
            }
        }

        // Addresses come from a HashSet, so duplicates across both sources collapse and the list
        // order is not the order read.
        List<String> tradeAddr = new ArrayList<>();
        tradeAddr.addAll(addrs);
        for (String value : tradeAddr) {
            LogUtil.logWarnWithTag(TAG, "Final addr--->" + value);
        }
        app.spUtils.putList(tradeAddr, "addr_trade_qq");
        // The configuration is reset and fetched again before loadTradeConfig, so option lists
        // follow the broker just applied.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    /**
     * Counts matches of sub in source by searching again one character after each hit. "a|b|c"
     * with "|" finds positions 1 and 3 and returns 2, an empty source returns 0, and overlapping
     * hits count, so "aaa" with "aa" returns 2.
     */
    private int countOccurrences(String source, String sub) {
        int index = -2;
        int count = 0;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index += 1;
            index = source.indexOf(sub, index);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }


    /**
     * Scans slots 0..COUNTQQ and removes the first stored bean whose account equals the current
     * one, then saves a new bean and persists the counter. A repeat login moves the account to the
     * newest slot; slot numbers are not reused, so the counter grows with each login.
     */
    private void replaceStoredAccount(){
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (BeanStoreUtils.loadBean(gson, accountHelper, "QQ_Account" +
                    i) != null) {
                if (TextUtils.equals(BeanStoreUtils.loadBean(gson, accountHelper, "QQ_Account" +
                        i).account, account)) {
                    BeanStoreUtils.removeBean(accountHelper, "QQ_Account" +
                            i);
                    break;
                }
            }
        }
        saveAccountInfo();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * The counter is incremented before saving, so with a count of 0 the first bean lands in
     * "QQ_Account1". Each login type name from the server reply becomes one item of the stored
     * group.
     */
    private void saveAccountInfo() {
        app.COUNTQQ++;
        StockGroup stockGroup = new StockGroup();
        stockGroup.account = account;
        for (BasicInfoResponse.LoginTypeItem holder : app.qqAccountInfo.loginTypes) {
            String holderAccount = holder.name;
            NameItem nameItem = new NameItem();
            nameItem.name = holderAccount;
            stockGroup.items.add(nameItem);
        }
        BeanStoreUtils.saveBean(stockGroup, gson, accountHelper, "QQ_Account" + app.COUNTQQ);
    }


    /**
     * Saves the account, updates the stored account list, then maps fromPage to a result or a next
     * screen. Sources 2 and 9 get RESULT_OK, 12 gets 986 and 15 gets 985. Sources 5, 6, 7, 8 and
     * 13 start a screen, while 10 and 19 forward this screen's own intent, extras included, to
     * another screen. Other sources do nothing here, and callers finish afterwards in either case.
     */
    private void navigateAfterLogin(){
        app.spUtils.putString("account_qq", account);
        replaceStoredAccount();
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
            Intent tradeIntent = new Intent(this, TradeActivity.class);
            tradeIntent.putExtra("trade_index", 0);
            startActivity(tradeIntent);
        } else if (fromPage == 15) {
            setResult(985);
        } else if (fromPage == 19) {
            Intent policyIntent = getIntent();
            policyIntent.setClass(this, QLPolicySelectActivity.class);
            startActivity(policyIntent);
        } else if (fromPage == 10) {
            Intent policyIntent = getIntent();
            policyIntent.setClass(this, RiseFallActivity.class);
            startActivity(policyIntent);
        }
    }

    /**
     * Stores the login moment as local time in yyyy-MM-dd HH:mm:ss form under "login_time_qq".
     */
    private void recordLoginTime(){
        String loginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        LogUtil.logInfo("当前时间：" + loginTime);
        app.spUtils.putString("login_time_qq", loginTime + "");
    }

    /**
     * Looks up an IP address through IpAddressFetcher and then submits the login; if the lookup
     * fails, the device's local IP is sent instead.
     */
    public void sendLoginWithIp(final String account, final String password,
                                  final int accountType) {
        IpAddressFetcher.fetchIp(new IpAddressFetcher.IpCallback() {
            @Override
            public void onSuccess(String ip) {
                submitLogin(account, password, accountType, ip);
            }

            @Override
            public void onFailure() {
                submitLogin(account, password, accountType, DeviceUtils2.getLocalIpAddress());
            }
        });
    }

    /**
     * Builds the login request from the current fields, with fixed loginMode 6 and loginFlag 0.
     * The handler is set again so replies reach this screen even after other screens used the
     * connection. Only authType 4 sends the auth field text; every other type sends an empty
     * authPassword. The request is also kept as JSON in app.qqLoginJson.
     */
    private void submitLogin(String account, String password, int accountType, String ip) {
        LogUtil.logWarnWithTag(TAG, "IMEI:" + app.IMEI);
        app.mTradeqqNet.setHandler(messageHandler);
        LoginRequest request = new LoginRequest();
        request.accountType = accountType;
        request.loginMode = 6;
        request.loginFlag = 0;
        request.account = account;
        request.password = password;
        request.phone = app.spUtils.getString("phone");
        request.ip = ip;
        request.deviceId = DeviceUtils2.getDeviceId(this);
        request.imei = app.IMEI;
        request.imsi = app.IMSI;
        request.clientVersion = "V5.2.0.43(20200319-1)";
        request.yybCode = app.yybCode;
        String model = android.os.Build.MODEL + "," + android.os.Build.VERSION.RELEASE;
        int authMode = this.authType;
        if (authMode == 4) {
            request.authType = authMode;
            request.authPassword = authCodeEdit.getText().toString().trim();
        } else {
            request.authType = authMode;
            request.authPassword = "";
        }
        request.fileVersion = app.fileVersion;
        app.mTradeqqNet.sendLoginRequest(request);
        app.qqLoginJson = new Gson().toJson(request);
    }

    /**
     * Validates the change-password dialog in order: old, new, confirmation, then new equals
     * confirmation. The new value is kept in the field so the arg1 25 reply can store it as
     * authPassword, and the request uses modify type 4.
     */
    public void modfiyPwd(View view) {
        EditText pwd = view.findViewById(R.id.et_pwd);
        EditText newPwd = view.findViewById(R.id.et_newPwd);
        EditText conformPwd = view.findViewById(R.id.et_confirmPwd);
        String password = pwd.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showToast("请输入原密码");
            return;
        }
        String newPassword = newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPassword)) {
            showToast("请输入新密码");
            return;
        }
        String confrimPassword = conformPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confrimPassword)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPassword, confrimPassword)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        this.newPassword = newPassword;
        sendLoginRequest(password, newPassword, 4);
    }

    /**
     * Sends a password change through sendRequest25, using the account and password from the
     * completed login as credentials.
     */
    private void sendLoginRequest(String password, String newPassword, int authType) {
        app.mTradeqqNet.setHandler(messageHandler);
        WithdrawInfo withdrawInfo = new WithdrawInfo();
        withdrawInfo.account = app.qqAccountInfo.loginConfig.account;
        withdrawInfo.password = app.qqAccountInfo.loginConfig.password;
        withdrawInfo.oldPassword = password;
        withdrawInfo.newPassword = newPassword;
        withdrawInfo.modifyType = authType;
        app.mTradeqqNet.sendRequest25(withdrawInfo);
    }

    /**
     * Shows the clear button only while the account field has text.
     */
    TextWatcher accountTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s,
                                  int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s,
                                      int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122://READ_PHONE_STATE
                // The login continues either way; when the permission is refused, fixed
                // placeholder strings replace IMEI and IMSI in the request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = DeviceUtils2.getImei(fragmentActivity);
                    app.IMSI = DeviceUtils2.getImsi(fragmentActivity);
                    startLogin(addressList);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    startLogin(addressList);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the SMS screen, and result 0 (RESULT_CANCELED) from it closes this screen
        // too. Result 577 from the account manager fills in the chosen account; that path reads
        // data without a null check.
        if (requestCode == 1 && resultCode == 0) {
            finish();
        } else if (resultCode == 577) {//账号管理返回的账号
            userEdit.setText(data.getStringExtra("account_qq_zjzh"));
            userEdit.setSelection(userEdit.getText().toString().trim().length());
        }
    }

    /**
     * Does nothing while the server picker is open. Any visible dialog is closed first so only one
     * remains; OK opens the server picker, and display errors are logged instead of thrown.
     */
    private void showErrorDialog2(String msg) {
        if (addressSelecting) return;
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(this, "提示", msg, null, true);

            errorDialog.setonClick(new IClickCallBack() {

                @Override
                public void onClickOk() {
                    showAddressPicker();
                    errorDialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            LogUtil.logInfo(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * Shows the change-password layout in an option dialog; confirming passes that inflated view
     * to modfiyPwd, which reads the three fields from it.
     */
    private void showChangePwdDialog(){
        View cpdLayout = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd,null);
        OptionDialog optionDialog = new OptionDialog(this);
        optionDialog.setTitleText("修改口令");
        optionDialog.setCustomView(cpdLayout, new OptionDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(String title, int position) {
                modfiyPwd(cpdLayout);
            }
        });
        optionDialog.show();
    }

    /**
     * Lists the stored addresses by their second "|" section, marking and preselecting the one
     * equal to the current connection. A choice retries startLogin with only that address, and
     * closing the dialog clears addressSelecting. It returns with no dialog when the stored list
     * is empty or null.
     */
    private void showAddressPicker(){
        List<String> addrList = app.spUtils.getList("addr_trade_qq");
        String currentAddress = app.mConnectAddress.address;
        if (addrList == null || addrList.size() < 1) return;
        List<String> addrNames = new ArrayList<>();
        int selected = 0;
        int index = 0;
        for (String s : addrList) {
            String name = StringUtils2.getSection(s, 2, '|');
            if (TextUtils.equals(s, currentAddress)) {
                selected = index;
                name += " (当前连接服务器)";
            }
            addrNames.add(name);
            index++;
        }
        addressSelecting = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle("选择交易服务器");
        dialog.setData(addrNames, selected, new SingleChoiceDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String item, int position) {
                List<String> list = new ArrayList<>();
                list.add(addrList.get(position));
                LogUtil.logWarn("address==选择==>" + list.get(0));
                startLogin(list);
                addressSelecting = false;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                addressSelecting = false;
            }
        });
        dialog.show();
    }

    /**
     * Returns a one-element list holding the first entry that contains selectAddr, or the input
     * list itself when selectAddr is empty or nothing matches. With ["A|x", "B|y"] and "B" the
     * result is ["B|y"]; with "C" it is the whole list.
     */
    private List<String> filterAddresses(List<String> list,String selectAddr){
        List<String> addrList = new ArrayList<>();
        if (!TextUtils.isEmpty(selectAddr)){
            for (String addr : list){
                if (addr.contains(selectAddr)){
                    addrList.add(addr);
                    break;
                }
            }
        }
        if (addrList.size() == 0){
            return list;
        }else{
            return addrList;
        }
    }

    /**
     * One option parsed from the trade config; type is compared with saved prefs and the current
     * selection, and label is shown in the pickers.
     */
    private class LoginOption {
        public int type;
        public String label = "";
    }
}
