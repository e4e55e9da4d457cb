/*
 * Drives the trading-account login screen: it restores the saved broker, account and timeout, then
 * builds the account-type and security-method choices from the trade config's login section. On
 * the login tap it checks the input and any picture code, gets or requests phone-state permission,
 * and opens the trade connection through the app object. Replies arrive as messages in
 * handleMessage2, which sends the login request once the link is ready. After success it may force
 * a password change, and it stores the account, its group and the login time. Broker choice
 * arrives as an EventBus event and rebuilds the server address list, which startLogin and the
 * server picker share.
 */
package com.sellalia.ui.pingan.login;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.BasicInfoResponse;
import com.sellalia.common.bean.TypedValue;
import com.sellalia.common.bean.ItemHolder;
import com.sellalia.common.bean.LoginRequest;
import com.sellalia.common.bean.NameItem;
import com.sellalia.common.bean.StockGroup;
import com.sellalia.common.bean.WithdrawInfo;
import com.sellalia.common.view.OptionDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.common.view.TimePopup;
import com.sellalia.login.LoginEvent;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PingAnQLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = PingAnQLLoginQQFragment.class.getSimpleName();
    private TextView tvQs;
    private ImageView ivQsicon;
    private EditText etUser;
    private EditText etPwd;
    private TextView tvType;
    private Button btnLoginTrade;
    private LinearLayout layoutLoginqqOn;
    private TextView tvLoginqqMinute;
    private ImageView ivUser;
    private EditText etAuthCode;
    private ImageView ivAuthCode;
    private RelativeLayout rlLoginAuthcode;
    private TextView tvClear;
    private TimePopup minutePopup;
    private ConfigParser tradeCfg = null;
    /**
     * Read from the ini LoginAuthCode section in initViews. Only the value 1 shows the
     * picture-code row and turns on the check in checkAuthCode; -1 remains until initViews runs.
     */
    private int authCodeMode = -1;
    private VerifyCodeUtils codeGenerator = new VerifyCodeUtils();
    /**
     * Text of the picture code now shown, set by refreshAuthCode. checkAuthCode compares against
     * it, so refreshAuthCode must run before that comparison can happen.
     */
    private String verifyCode;
    private Button btCheck;
    /**
     * Keyed 0..n-1 in config order by loadTradeConfig, so position in the picker equals the key
     * used with get(i).
     */
    private SparseArray<AccountTypeItem> accountTypes = new SparseArray<AccountTypeItem>();
    private SparseArray<AccountTypeItem> authTypes = new SparseArray<AccountTypeItem>();
    private String account;
    private String password;
    /**
     * Holds two things in turn: the typed auth code when arg1 is 0 in handleMessage2, then the new
     * password chosen in modfiyPwd. It is later written as authPassword.
     */
    private String newPwd;
    private int accountType;
    private int authType;
    /**
     * Server addresses passed to startLogin: either the one saved entry that contains the chosen
     * node, or the whole broker list; see filterAddresses.
     */
    private List<String> addrList;
    private DialogUtils dialog;
    /**
     * True while the server picker is open, so showErrorDialog does not stack a second error
     * prompt over it.
     */
    private boolean addressDialogShowing;

    public Gson gson = new Gson();
    /**
     * Backing store for the QQ_Account<n> groups read and written in removeSavedAccount and
     * saveAccountInfo.
     */
    public PrefsHelper secureStore;

    /**
     * Besides returning the layout, when the ini SMS switch is 1 and no phone is saved it starts
     * AuthCodeActivity with request code 1. onActivityResult closes the host activity if that
     * screen returns result 0.
     */
    @Override
    public int getLayoutId() {
        if (app.getMIniFile().readInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {//未绑定手机信息
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }
        return R.layout.ql_activity_login_qq;
    }

    /**
     * Branches on the result code first and the request code second. Result 0 closes the host only
     * for request 1, the phone-binding screen. The same result for request 0, the account screen,
     * is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 0:
                if (requestCode == 1) {
                    getActivity().finish();
                }
                break;
            case 0x241://从AccountManageActivity页面返回

                // Reads the extra without a null check, so this branch expects a returned Intent.
                String populateAccount = data.getStringExtra("account_qq_zjzh");
                etUser.setText(populateAccount);//关联账号成功，返回资金账号为用户名
                // 光标位置处理
                etUser.setSelection(etUser.getText().toString().trim().length());
                break;
            default:
                break;
        }
    }

    /**
     * Handles every view that bindListeners registers. The login branch runs in this order: read
     * fields, reject empty account or password, run the picture-code check, then get device IDs
     * before startLogin.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_trade:
                account = etUser.getText().toString().trim();
                password = etPwd.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showToast("输入账户不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    showToast("输入密码不能为空！");
                    return;
                }
                // checkAuthCode shows its own message and may redraw the code, so the branch
                // simply stops here.
                if (!checkAuthCode()) return;

                // If permission is missing, the login continues in onRequestPermissionsResult
                // under request code 122, whether the user grants or denies.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    LogUtil.logWarnWithTag(TAG, "READ_PHONE_STATE Permission Denied");
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            122);
                } else {
                    LogUtil.logWarnWithTag(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = DeviceUtils2.getImei(getActivity());
                    app.IMSI = DeviceUtils2.getImsi(getActivity());
                    startLogin(addrList);
                }
                break;
            case R.id.layout_loginqq_on:
                // A new popup is built on every tap. The chosen minute is written both to prefs
                // and to app.ProgressTimeQQ, and initData reads it back from prefs on the next
                // visit.
                minutePopup = new TimePopup(getActivity(), 0);
                //设置PopupWindow展示的动画
                minutePopup.setAnimationStyle(R.style.PopupAnimation);
                if (minutePopup.isShowing()) {
                    minutePopup.dismiss();
                } else {
                    minutePopup.showAtLocation(layoutLoginqqOn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    minutePopup.isShowing();
                    minutePopup.setOnMinuteSelectedListener(new TimePopup.MinutePickerListener() {
                        @Override
                        public void onMinuteSelected(String minute) {
                            tvLoginqqMinute.setText(minute + "分钟");
                            app.spUtils.putString("ProgressTimeQQ_progress", minute);
                            app.ProgressTimeQQ = minute;
                        }
                    });
                }
                break;
            case R.id.iv_user:
                Intent intent = new Intent(getActivity(), AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 13);
                // Request code 0 is used here. onActivityResult fills the user field when the
                // result code 0x241 comes back, whatever the request code.
                startActivityForResult(intent, 0);
                break;
            case R.id.iv_authCode://看不清验证码重新获取验证码
                refreshAuthCode();
                break;
            case R.id.iv_accType:
                LogUtil.logWarnWithTag(TAG, "点击选择账号类型" + accountTypes.size());
                // 仅 1 个账户类型不显示
                if (accountTypes.size() <= 1) {
                    return;
                }
                showAccountTypePicker(accountTypes);
                break;
            case R.id.bt_check://验证码类型切换
                // 仅 1 个验证码类型不显示
                if (authTypes.size() <= 1) {
                    return;
                }
                showAuthTypePicker(authTypes);
                break;
            case R.id.tv_clear:
                etUser.setText("");
                break;
        }
    }


    /**
     * Shows the clear button only while the account field has text. Emptying the field, including
     * through tv_clear, hides it again.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                tvClear.setVisibility(View.VISIBLE);
            } else {
                tvClear.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Only finds views and wires listeners. Values that depend on config, such as types, saved
     * account and timeout, are filled in later by initData.
     */
    @Override
    public void initViews() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Must be read before initData, which uses it to decide whether to show and draw the
        // picture code.
        authCodeMode = app.getMIniFile().readInt("LoginAuthCode", "authcode", 0);
        tvQs = (TextView) rootView.findViewById(R.id.tv_qs);
        ivQsicon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        etUser = (EditText) rootView.findViewById(R.id.et_user);
        etPwd = (EditText) rootView.findViewById(R.id.et_pwd);
        tvType = (TextView) rootView.findViewById(R.id.tv_type);
        btnLoginTrade = (Button) rootView.findViewById(R.id.btn_login_trade);
        layoutLoginqqOn = (LinearLayout) rootView.findViewById(R.id.layout_loginqq_on);
        tvLoginqqMinute = (TextView) rootView.findViewById(R.id.tv_loginqq_minute);
        ivUser = (ImageView) rootView.findViewById(R.id.iv_user);
        etAuthCode = (EditText) rootView.findViewById(R.id.et_authCode);
        ivAuthCode = (ImageView) rootView.findViewById(R.id.iv_authCode);
        rlLoginAuthcode = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        tvClear = (TextView) rootView.findViewById(R.id.tv_clear);

        secureStore = PrefsHelper.getInstance(context);
        // Number of the highest saved account slot. removeSavedAccount scans slots 0 to this
        // value, and saveAccountInfo raises it by one.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");

        btCheck = (Button) rootView.findViewById(R.id.bt_check);
        etUser.addTextChangedListener(textWatcher);
        bindListeners();
    }

    /**
     * 初始化券商信息
     */
    public void initBase() {
        // Everything below runs only when the ini login qsdm value is exactly 0. Any other value,
        // or a missing value read as -1, leaves the broker row untouched.
        if (app.getMIniFile().readInt("login", "qsdm", -1) != 0) {
            return;
        }

        // A nonzero saved code counts as a chosen broker. Its saved name is restored with it, and
        // applyBrokerInfo rebuilds the address list and reloads the config.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new TypedValue();
            app.mBrokersInfo.code = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.name = app.spUtils.getString("brokers_name");
            applyBrokerInfo(app.mBrokersInfo);
        } else {
            tvQs.setText("请选择券商");
        }

        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);

        // The broker row can be tapped to pick a broker only when none is set yet or isGpLogin is
        // false.
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * Every listener here points back to onClick, which tells them apart by view id.
     */
    protected void bindListeners() {
        btnLoginTrade.setOnClickListener(this);
        layoutLoginqqOn.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        btCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);
    }

    /**
     * Opens the broker list. The choice comes back to onEvent as an ItemHolder event, not through
     * an activity result.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_account:
                    startActivity(new Intent(context, QLSelectBrokersActivity.class));
                    break;
            }
        }
    };

    /**
     * Runs on the main thread. A null item is ignored. Otherwise the broker's addresses are
     * rebuilt first, then addrList is filtered from them, then the code and name are saved for
     * initBase next time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ItemHolder holder) {
        TypedValue brokerInfo = holder.getItem();
        if (brokerInfo == null) {
            return;
        }
        applyBrokerInfo(brokerInfo);
        // Must come after applyBrokerInfo, which rewrites the addr_trade_qq list that this reads.
        addrList = filterAddresses(app.spUtils.getStringList("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.spUtils.putInt("brokers_code", brokerInfo.code);
        app.spUtils.putString("brokers_name", brokerInfo.name);
    }

    /**
     * Only request code 122 from the login tap is handled. Login goes ahead either way, so a
     * denied permission does not block sign-in.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = DeviceUtils2.getImei(context);
                    app.IMSI = DeviceUtils2.getImsi(context);

                    startLogin(addrList);
                } else {
                    // Fixed marker strings take the place of the device IDs and are sent in the
                    // login request.
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";

                    startLogin(addrList);
                }
                break;
        }
    }

    /**
     * Order matters. initBase may call applyBrokerInfo, which itself runs loadTradeConfig, and
     * loadTradeConfig is then called again so the types and auth view always reflect the current
     * config.
     */
    @Override
    public void initData() {
        initBase();
        loadTradeConfig();
        String localAccount = app.spUtils.getString("account_qq");
        //设置上次登录账号到文本框
        if (!TextUtils.isEmpty(localAccount)) {
            etUser.setText(localAccount);
            etUser.setSelection(etUser.getText().toString().trim().length());
        }

        //设置上次登录超时时间
        String accountTime = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(accountTime)) {
            tvLoginqqMinute.setText(accountTime + "分钟");
            app.ProgressTimeQQ = accountTime;
        } else {
            tvLoginqqMinute.setText(app.ProgressTimeQQ + "分钟");
        }
        // With mode 1 a code is drawn right away so verifyCode is set before the first login tap.
        if (authCodeMode == 1) {
            rlLoginAuthcode.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            rlLoginAuthcode.setVisibility(View.GONE);
        }

        // Example: with saved list [A, B] and saved node text found only in B, addrList becomes
        // [B]. With no saved node it stays [A, B].
        addrList = filterAddresses(app.spUtils.getStringList("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    /**
     * 账户类型或安全方式的选项
     */
    private class AccountTypeItem {
        /**
         * type is the numeric code sent to the server or compared with saved choices, and label is
         * the text shown in the picker or on the button.
         */
        public int type;
        public String label = "";
    }

    // 加载登录方式
    private void loadTradeConfig() {
        // The config is cached after the first fetch. applyBrokerInfo refreshes tradeCfg before
        // calling this, so a broker change is picked up.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accountTypeString = tradeCfg.getString("login", "帐号类型", "");
        String authTypeString = tradeCfg.getString("login", "安全方式", "");
        app.fileVersion = tradeCfg.getString("base", "ver", "");
        LogUtil.logWarnWithTag(TAG, "帐号类型:" + accountTypeString);
        LogUtil.logWarnWithTag(TAG, "安全方式:" + authTypeString);
        // Entries are separated by '|' and their fields by ','. For account types the label is
        // field 1 and the type is field 2. split always returns at least one element, so an empty
        // setting still yields one item.
        String[] types = accountTypeString.split("\\|");
        accountTypes.clear();
        if (types.length > 0) {
            for (int i = 0; i < types.length; i++) {
                AccountTypeItem item = new AccountTypeItem();
                item.label = StringUtils2.getField(types[i], 1, ',');
                item.type = StringUtils2.getIntField(types[i], 2, ',');
                StringUtils2.getIntField(types[i], 3, ',');

                accountTypes.put(i, item);
            }
        }

        // A saved choice wins. Otherwise the first configured type is used, which requires at
        // least one item at key 0.
        int lastType = app.spUtils.getIntOrDefault("account_type_qq", -1);
        if (lastType == -1) {
            lastType = accountTypes.get(0).type;
        }

        // Type 7 shows the customer-number label, and every other type shows the fund-account
        // label. showAccountTypePicker uses the same rule.
        if (lastType == 7) {
            tvType.setText("账户类型(客户号)");
        } else {
            tvType.setText("账户类型(资金帐号)");
        }

        accountType = lastType;

        String[] authItems = authTypeString.split("\\|");
        authTypes.clear();
        if (types.length > 0) {
            for (int i = 0; i < authItems.length; i++) {
                AccountTypeItem item = new AccountTypeItem();
                item.label = StringUtils2.getField(authItems[i], 1, ',');
                // For security methods the type comes from field 3 and the label from field 1, the
                // reverse of the account-type field order above.
                item.type = StringUtils2.getIntField(authItems[i], 3, ',');
                StringUtils2.getIntField(authItems[i], 2, ',');
                authTypes.put(i, item);
            }
        }
        // Must run after authTypes is rebuilt, because it picks the current authType from that
        // list.
        updateAuthCodeView();
    }

    /**
     * A connection object is built from the given addresses. If none results, loading is closed
     * and the attempt ends.
     */
    private void startLogin(List<String> addrList) {
        // 显示登录提示
        showLoading("登录中，请稍侯...");
        app.initQqTradeNet(addrList);

        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissLoading();
            return;
        }
        // If the link is not yet connected, connect() is called and the actual login request is
        // left to later messages in handleMessage2. An already open link goes straight to login.
        app.mTradeqqNet.setHandler(handler);

        LogUtil.logWarnWithTag(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // 断开连接
        if (!app.mTradeqqNet.isConnected()) {
            //尝试建立连接
            app.mTradeqqNet.connect();
        } else {
            app.mTradeqqNet.login("20090514.01");
        }
    }

    /**
     * 连接失败提示框
     */
    private void showErrorDialog(String message) {
        // Suppressed while the server picker is open. Otherwise any old dialog is closed before a
        // new one replaces it.
        if (addressDialogShowing) return;
        try {
            //显示连接服务器不成功时提示框
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }
            dialog = new DialogUtils(context, "提示", message, null, true);

            // OK opens the server picker so the user can retry on another address, and Cancel just
            // closes the prompt.
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressDialog();
                    dialog.dismiss();

                }
            });

            dialog.show();

        } catch (Exception exception) {
            LogUtil.logInfo(TAG + "--->DialogShow:" + exception.toString());
        }
    }

    /**
     * 修改口令提示框
     */
    private void showModifyPwdDialog() {

        // The confirm action reads the three password fields from this same inflated view in
        // modfiyPwd.
        View pwdView = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        OptionDialog optionDialog = new OptionDialog(context);
        optionDialog.setTitle("修改口令");//设置标题
        optionDialog.setCustomView(pwdView, new OptionDialog.OptionSelectListener() {//设置视图
            @Override
            public void onOptionSelected(String option, int pos) {
                //点"确定"之后的操作
                modfiyPwd(pwdView);
            }
        });

        optionDialog.show();
    }

    /**
     * 校验输入并提交口令修改
     */
    public void modfiyPwd(View view) {
        // Checks old, new and confirm fields in that order and stops at the first empty one or at
        // a mismatch. Values are trimmed, so fields containing only spaces count as empty.
        EditText pwdEdit = (EditText) view.findViewById(R.id.et_pwd);
        EditText newPwdEdit = (EditText) view.findViewById(R.id.et_newPwd);
        EditText confirmPwdEdit = (EditText) view.findViewById(R.id.et_confirmPwd);
        String pwd = pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = newPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirm_pwd = confirmPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(confirm_pwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirm_pwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }

        // Kept in the field so the success branch of handleMessage2 (arg1 25) can store it as the
        // new authPassword.
        this.newPwd = newPwd;
        sendModifyPwdRequest(pwd, newPwd, 4);
    }


    /**
     * 密码修改
     */
    private void sendModifyPwdRequest(String oldPwd, String newPwd, int passwordType) {
        // Needs app.qqAccountInfo.loginConfig to hold account and password already. handleMessage2
        // sets them on login success before showing the password-change dialog.
        app.mTradeqqNet.setHandler(handler);
        WithdrawInfo withdrawInfo = new WithdrawInfo();
        withdrawInfo.account = app.qqAccountInfo.loginConfig.account;
        withdrawInfo.password = app.qqAccountInfo.loginConfig.password;
        withdrawInfo.oldPassword = oldPwd;
        withdrawInfo.newPassword = newPwd;
        withdrawInfo.passwordType = passwordType;
        app.mTradeqqNet.sendRequest25(withdrawInfo);
    }

    /**
     * All cases switch on msg.what and, for 100, also on arg1. Loading is closed on every branch
     * except the one that sends a login request or retries it.
     */
    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 100:
                int needUserPass = msg.arg1;
                // arg1 0 means the link is ready for credentials. Fields are read fresh from the
                // screen because this may follow a reconnect started from the server picker.
                if (needUserPass == 0) {
                    account = etUser.getText().toString().trim();
                    password = etPwd.getText().toString().trim();
                    // Reuses the newPwd field for the typed auth code, which the arg1 1 branch
                    // then stores as authPassword.
                    newPwd = etAuthCode.getText().toString().trim();
                    loginWithDeviceId(account, password, accountType);
                } else if (needUserPass == 1) {
                    dismissLoading();
                    // Login settings are copied into loginConfig before any password change,
                    // because sendModifyPwdRequest reads account and password from there.
                    app.qqAccountInfo.loginConfig.authType = authType;
                    app.qqAccountInfo.loginConfig.accountType = accountType;
                    app.qqAccountInfo.loginConfig.password = password;
                    app.qqAccountInfo.loginConfig.authPassword = newPwd;
                    //添加保存用户登录的账号
                    app.spUtils.putString("ACCOUNT" + account, password);
                    // A change-password flag of "1" delays the login finish until the password
                    // change succeeds, which arrives as arg1 25. Other values finish at once.
                    if ("1".equals(app.qqAccountInfo.loginConfig.changePwdFlag)) {
                        showModifyPwdDialog();
                    } else {
                        app.isTradeLogin = true;
                        saveAccountAndNotify();
                        saveLoginTime();
                        getActivity().finish();//销毁前一界面
                    }
                } else if (needUserPass == 25) {
                    // Same finish steps as the plain success path: mark logged in, save the
                    // account and notify, save the time, close.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.loginConfig.authPassword = newPwd;
                    app.isTradeLogin = true;
                    saveAccountAndNotify();
                    saveLoginTime();
                    getActivity().finish();//销毁前一界面
                }
                break;
            // arg1 1 gets the server-error dialog. Any other arg1 shows the message text if it is
            // a String. A fresh picture code is drawn either way.
            case 106:
                dismissLoading();
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            // With ini qsdm 34 and a reply saying the device is already bound, login is retried
            // with authType 1. Loading stays open and the code is not redrawn, because of the
            // early return.
            case 102:
                if (msg.obj instanceof String) {
                    String resultVal = (String) msg.obj;
                    //券商代码为34且账户已做过机器绑定时，改用安全方式1重新登录
                    if (app.getMIniFile().readInt("login", "qsdm", 0) == 34
                            && resultVal.contains("您的账户已做过机器绑定")) {
                        LogUtil.logInfo("您的账户已做过机器绑定");
                        authType = 1;
                        loginWithDeviceId(account, password, accountType);
                        return;
                    }
                    // A reply containing the server-failure text gets the retry dialog. Other text
                    // is shown only when no error dialog is already visible.
                    dismissLoading();
                    if (resultVal.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    if (dialog == null || !dialog.isShowing()) {
                        showMessage((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            // A connected network leads to the server-error dialog with address retry. Without
            // network only a toast is shown.
            case 204:
                dismissLoading();
                if (DeviceUtils2.isNetworkAvailable(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            default:
        }
    }

    /**
     * 校验图形验证码
     */
    private boolean checkAuthCode() {
        // Only authType 0 with authCodeMode 1 is checked. Every other combination passes without
        // reading the field.
        if (authType != 0) {
            return true;
        }
        String code = etAuthCode.getText().toString().trim();
        if (authCodeMode != 1) {
            return true;
        }
        if (code.length() < 1) {
            showMessage("请输入验证码!");
            return false;
        }
        // A wrong code also draws a new one, so the user must type the new image's text.
        if (!verifyCode.equals(code)) {
            showMessage("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }

    /**
     * 刷新验证码图片
     */
    private void refreshAuthCode() {
        // Draws a new 4-character code and sets it as the image background, which changes the
        // expected answer in verifyCode.
        verifyCode = codeGenerator.randomCode(4);
        ivAuthCode.setBackgroundDrawable(codeGenerator.createCodeImage(verifyCode));
        codeGenerator.createCodeImage(verifyCode).getBitmap().recycle();
        // In debug builds the field is pre-filled with the answer for picture-code mode. In
        // release builds it is always cleared.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authType == 0) {
                etAuthCode.setText(verifyCode);
            }
        } else {
            etAuthCode.setText("");
        }
    }

    /**
     * 验证码对话框
     */
    private void showAuthTypePicker(final SparseArray<AccountTypeItem> items) {
        // The preselected row is the last index whose type equals the current authType, and stays
        // 0 if none match.
        String[] names = new String[items.size()];
        int checked = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == authType) {
                checked = i;
            }
            names[i] = items.get(i).label;
        }

        OptionDialog dialog = new OptionDialog(getActivity());
        dialog.setOptions(names, checked, new OptionDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(String option, int pos) {
                // The choice is saved under auth_code_qq, which updateAuthCodeView reads on the
                // next config load.
                app.spUtils.putInt("auth_code_qq", items.get(pos).type);
                authType = items.get(pos).type;
                // Type 0 uses the visible picture code with plain digits. Any other type hides the
                // image and takes a masked numeric passcode.
                if (items.get(pos).type == 0) {
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etAuthCode.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
                btCheck.setText(option);
            }
        });
        dialog.show();
    }

    // 初始化验证码界面
    private void updateAuthCodeView() {
        // Nothing changes when no security methods are configured, so authType keeps its previous
        // value.
        if (authTypes.size() > 0) {
            // Example: with no saved value and items [picture code type 0, passcode type 4],
            // lastAuthType becomes 0, the image shows, and the switch button reads the first
            // label.
            int lastAuthType = app.spUtils.getIntOrDefault("auth_code_qq", -1);
            if (lastAuthType == -1) {
                lastAuthType = authTypes.get(0).type;
            }

            // 不同种验证码
            if (authTypes.size() != 1) {
                // The button takes the label of the first matching type. If the saved type is no
                // longer listed, the label stays as it was.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).type == lastAuthType) {
                        btCheck.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (lastAuthType == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
            } else {// 单一种验证码（数字，更换按钮隐藏）
                // With one method the switch button is hidden only for the picture code. A single
                // passcode method keeps it visible with its label.
                if (authTypes.get(0).type == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btCheck.setVisibility(View.GONE);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请口令验证码");
                    etAuthCode.setText("");
                    btCheck.setText(authTypes.get(0).label);
                }
            }
            // Set even when the saved type is absent from the list, so checkAuthCode and
            // sendLoginRequest follow the saved value.
            authType = lastAuthType;
        }
    }

    /**
     * Preselects the row matching the current accountType, or row 0 if none match. onClick skips
     * this when only one type exists.
     */
    private void showAccountTypePicker(final SparseArray<AccountTypeItem> items) {
        /** 取出当前保存的账户类型点  */
        String[] names = new String[items.size()];
        int checked = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == accountType) {
                checked = i;
            }
            names[i] = items.get(i).label;
        }

        OptionDialog dialog = new OptionDialog(getActivity());
        dialog.setOptions(names, checked, new OptionDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(String option, int pos) {
                // The choice is saved under account_type_qq, which loadTradeConfig prefers over
                // the first configured type.
                app.spUtils.putInt("account_type_qq", items.get(pos).type);
                accountType = items.get(pos).type;
                if (items.get(pos).type == 7) {
                    tvType.setText("账户类型(客户号)");
                } else {
                    tvType.setText("账户类型(资金帐号)");
                }
            }
        });
        dialog.show();

    }

    /**
     * The request is always sent: with the address from IpAddressFetcher if that succeeds, or with
     * the local address otherwise.
     */
    public void loginWithDeviceId(String account, String password, int accountType) {
        IpAddressFetcher.fetchIp(new IpAddressFetcher.IpCallback() {
            @Override
            public void onSuccess(String ip) {
                sendLoginRequest(account, password, accountType, ip);
            }

            @Override
            public void onFailure() {
                // Falls back to the device's own address so a lookup failure never blocks the
                // login.
                sendLoginRequest(account, password, accountType, DeviceUtils2.getLocalIpAddress());
            }
        });
    }

    /**
     * Sends with login type 6 and flag 0, the saved phone, device code and the IMEI and IMSI taken
     * earlier in onClick or the permission callback.
     */
    private void sendLoginRequest(String account, String password, int accountType, String ip) {
        LogUtil.logWarnWithTag(TAG, "IMEI:" + app.IMEI);
        app.mTradeqqNet.setHandler(handler);
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.accountType = accountType;
        loginRequest.loginType = 6;
        loginRequest.loginFlag = 0;
        loginRequest.account = account;
        loginRequest.password = password;
        loginRequest.phone = app.spUtils.getString("phone");
        loginRequest.ip = ip;
        loginRequest.deviceCode = DeviceUtils2.getDeviceCode(context);
        loginRequest.imei = app.IMEI;
        loginRequest.imsi = app.IMSI;
        loginRequest.clientVersion = "V5.2.0.43(20200319-1)";
        loginRequest.yybCode = app.yybCode;

        String model = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only authType 4 sends the typed code as authPassword. Picture-code and other types send
        // an empty string, since the picture code is checked locally.
        if (authType == 4) {
            loginRequest.authType = authType;
            loginRequest.authPassword = etAuthCode.getText().toString().trim();

        } else {
            loginRequest.authType = authType;
            loginRequest.authPassword = "";
        }
        loginRequest.fileVersion = app.fileVersion;

        app.mTradeqqNet.sendLoginRequest(loginRequest);
        // The request is kept as JSON on the app object after it is sent.
        app.qqLoginJson = gson.toJson(loginRequest);
    }

    /**
     * Stores the time as "yyyy-MM-dd HH:mm:ss" text in the device's default time zone under
     * login_time_qq.
     */
    private void saveLoginTime() {
        //保存登录的时间点
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String time = sdf.format(curDate);
        LogUtil.logInfo("当前时间：" + time);
        app.spUtils.putString("login_time_qq", "" + time);
    }

    /**
     * Saves the last account for initData, rewrites the account groups, then posts the event.
     */
    private void saveAccountAndNotify() {
        //保存登录成功的账户以提供后续更换账户的选择
        app.spUtils.putString("account_qq", account);
        removeSavedAccount();
        // Sticky, so a subscriber that registers after this screen closes still receives the login
        // event.
        EventBus.getDefault().postSticky(new LoginEvent(1, 3));
    }

    /**
     * 移除存在相同账户的账户组
     */
    private void removeSavedAccount() {
        // Scans slots 0 to COUNTQQ inclusive and removes only the first slot holding the same
        // account.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            StockGroup group = BeanStoreUtils.loadBean(gson, secureStore, "QQ_Account" + i);
            if (group != null && TextUtils.equals(group.account, account)) {
                BeanStoreUtils.removeBean(secureStore, "QQ_Account" + i);
                break;
            }
        }
        // A new slot is always added after the removal, so the count grows by one on each login.
        // Example: COUNTQQ 2 with a match in slot 1 removes slot 1, writes slot 3, and stores 3.
        saveAccountInfo();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * 保存账户信息
     */
    private void saveAccountInfo() {
        //账户组计数加一
        app.COUNTQQ++;
        // The count was raised just above, so this group goes into a slot that did not exist
        // before.
        StockGroup group = new StockGroup();
        group.account = account;
        // Stores the name of each login type the server returned for this account.
        for (BasicInfoResponse.LoginTypeItem item : app.qqAccountInfo.loginTypes) {
            String jyAccount = item.name;
            NameItem nameItem = new NameItem();
            nameItem.name = jyAccount;
            group.items.add(nameItem);
        }
        BeanStoreUtils.saveBean(group, gson, secureStore, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * 应用券商信息
     *
     * @param brokerInfo 券商信息实体
     */
    private void applyBrokerInfo(TypedValue brokerInfo) {
        // Resolves the icon by resource name "appicon_" plus the broker code and falls back to the
        // default icon when the id is 0.
        tvQs.setText(brokerInfo.name);//设置头部标题
        app.mBrokersInfo = brokerInfo;
        String imgName = "appicon_" + brokerInfo.code;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        LogUtil.logWarnWithTag(TAG, "imgId:" + imgId);
        ivQsicon.setImageResource(imgId != 0 ? imgId : R.mipmap.login_icon); // 默认 Icon
        // A set drops addresses found in both sources, but it also loses their order before the
        // list is saved.
        HashSet<String> serverAddr = new HashSet<>();

        // 1. 从已保存的服务器地址列表中获取匹配的券商地址
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            LogUtil.logWarnWithTag(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' characters limits the keys tried, addr1 up to addrN. The loop
            // stops early at the first missing key.
            int serverAddrCount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= serverAddrCount; i++) {
                String keyTmp = "addr" + i;
                String addrTmp = StringUtils2.getValue(serverAddrList, keyTmp, '=', ',');
                if (TextUtils.isEmpty(addrTmp)) {
                    break;
                } else if (addrTmp.contains(brokerInfo.name) && !addrTmp.contains("股票")) {
                    LogUtil.logWarnWithTag(TAG, "serveraddr:" + addrTmp);
                    serverAddr.add(addrTmp.split("\\|")[0]);
                }
            }
        }

        // 2. 从 brokers.cfg 中获取匹配的券商地址
        ConfigParser appCfg = new ConfigParser();
        // The bundled asset list is read with the same filter, so saved and bundled addresses add
        // to one set.
        appCfg.parse(appCfg.readAsset(context, "brokers.cfg"));
        String addrString = appCfg.getString("addr_list", "add", "");
        LogUtil.logWarnWithTag(TAG, "addrList=" + addrString);
        int addrCount = countOccurrences(addrString, "|");
        for (int i = 1; i <= addrCount; i++) {
            String keyTmp = "addr" + i;
            String addrTmp = StringUtils2.getValue(addrString, keyTmp, '=', ',');
            if (TextUtils.isEmpty(addrTmp)) {
                break;
            } else if (addrTmp.contains(brokerInfo.name) && !addrTmp.contains("股票")) {
                LogUtil.logWarnWithTag(TAG, "localaddr:" + addrTmp);
                serverAddr.add(addrTmp.split("\\|")[0]);
            }
        }

        // 3. 合并以上券商地址
        List<String> addrTmpList = new ArrayList<>();
        addrTmpList.addAll(serverAddr);
        for (String addrTmp : addrTmpList) {
            LogUtil.logWarnWithTag(TAG, "Final addr--->" + addrTmp);
        }
        app.spUtils.putStringList(addrTmpList, "addr_trade_qq");

        // 重新加载交易配置文件
        app.resetConfigurationFile();
        // The config is reset and fetched again before loadTradeConfig, so account and security
        // types follow the new broker.
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    /**
     * Counts matches by restarting the search one place after each hit. Example: "a|b|c" finds '|'
     * at 1 and 3, then none, and returns 2. An empty string returns 0.
     */
    private int countOccurrences(String str, String sub) {
        int index = -2;
        int count = 0;

        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index++;
            index = str.indexOf(sub, index);
            if (index != -1) {
                count++;
            }
        }

        return count;
    }

    private void showAddressDialog() {
        // Uses the saved broker list, not the filtered addrList field, so every address is
        // offered. Nothing is shown when the list is missing or empty.
        final List<String> addrList = app.spUtils.getStringList("addr_trade_qq");
        String selectAddr = app.mConnectAddress.address;
        if (addrList == null || addrList.size() < 1) {
            return;
        }
        List<String> itemList = new ArrayList<>();
        int selectedIndex = 0;
        int i = 0;
        for (String tmp : addrList) {
            // Shows field 2 of each '|' separated entry and marks the entry equal to the current
            // connection address as preselected.
            String nodeName = StringUtils2.getField(tmp, 2, '|');
            if (TextUtils.equals(tmp, selectAddr)) {
                nodeName += " (当前连接服务器)";
                selectedIndex = i;
            }
            itemList.add(nodeName);
            i++;
        }

        // Set before showing and cleared on a pick or dismiss, so showErrorDialog stays quiet
        // while the picker is open.
        addressDialogShowing = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setTitle("选择交易服务器");
        dialog.setData(itemList, selectedIndex, new SingleChoiceDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String name, int pos) {
                List<String> addressList = new ArrayList<>();
                // Reconnects with only the picked address, so that attempt cannot fall back to
                // other servers.
                addressList.add(addrList.get(pos));
                LogUtil.logWarn("address==选择==>" + addressList.get(0));
                startLogin(addressList);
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

    /**
     * 过滤指定节点的地址
     *
     * @param addressList 券商地址列表
     * @param node        指定节点
     * @return 第一个包含指定节点的地址；没有匹配时返回原列表
     */
    private List<String> filterAddresses(List<String> addressList, String node) {
        // Example: list [X, Y] with node text found in Y returns [Y]. With an empty node, or no
        // match, the same list object is returned. A non-empty node requires a non-null list,
        // since it is iterated.
        List<String> tempList = new ArrayList<>();
        if (!TextUtils.isEmpty(node)) {
            for (String tmp : addressList) {
                if (tmp.contains(node)) {
                    tempList.add(tmp);
                    break;
                }
            }
        }
        return tempList.size() == 0 ? addressList : tempList;
    }
}
