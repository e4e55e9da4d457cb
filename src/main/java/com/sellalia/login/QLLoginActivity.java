/*
 * Trading login screen that reads account-type and security-mode options from the trade config and
 * restores the last account and saved choices. Depending on the mode, it shows either an image
 * captcha or a password-style code field. On login it checks the inputs and the captcha, gets
 * device identifiers (asking for the phone-state permission first if needed) and hands off to the
 * presenter, which reads the credentials back through getLoginRequest. On success it stores the
 * credentials, rewrites a numbered list of remembered accounts and finishes with RESULT_OK.
 * initListeners uses views bound in initEvents, and those need the layout set in initData, so the
 * hooks must run in that order.
 */
package com.sellalia.login;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BasicInfoResponse;
import com.sellalia.common.bean.LoginRequest;
import com.sellalia.common.bean.NameItem;
import com.sellalia.common.bean.StockGroup;
import com.sellalia.utils.BeanStoreUtils;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.DeviceUtils2;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.StringUtils2;
import com.sellalia.utils.VerifyCodeUtils;

import java.util.ArrayList;
import java.util.List;

public class QLLoginActivity extends BaseActivity implements LoginView {

    private static final String TAG = QLLoginActivity.class.getSimpleName();

    private TextView titleView;
    private EditText accountInput;
    private EditText passwordInput;
    private TextView accountTypeView;
    private EditText authCodeInput;
    private ImageView authCodeImage;
    private Button checkButton;

    /**
     * Code sent as the account type. loadLoginConfig takes it from the saved preference or the
     * first configured type.
     */
    private int accountType;
    /**
     * Security mode code set by refreshAuthModeUi; it stays 0 when no modes are configured. Mode 0
     * drives the image captcha and mode 4 sends the typed code.
     */
    private int authMode;
    private String captcha;
    public PrefsHelper cacheStore;
    private String account;
    private String password;
    /**
     * Starts at -1; checkCaptcha compares the typed code only when this equals 1.
     */
    private int pendingAuthType = -1;

    private QLDropDownListView loginWaySpinner;

    /**
     * Keyed by position in the config string, so index 0 is the first configured entry.
     */
    private SparseArray<LoginOption> accountTypes = new SparseArray<>();
    private SparseArray<LoginOption> authModes = new SparseArray<>();

    private VerifyCodeUtils captchaGenerator = new VerifyCodeUtils();
    private QqTradeLoginPresenter presenter = null;
    public Gson gson = new Gson();

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Sets the layout that the findViewById calls in initEvents need.
        setContentView(R.layout.ql_activity_login);

    }

    @Override
    protected void initListeners() {
        // Relies on initEvents having already bound titleView, accountInput and loginWaySpinner.
        presenter = new QqTradeLoginPresenter(this);
        titleView.setText("登陆");
        cacheStore = PrefsHelper.getInstance(this);
        // Restores the counter of remembered-account slots that saveLoginAccount and
        // storeQqAccount use.
        app.COUNTQQ = app.spUtils.getIntValue("QQACCOUNTVELUE");
        String loginAccount = app.spUtils.getString("account_qq");
        if (!TextUtils.isEmpty(loginAccount)) {
            accountInput.setText(loginAccount);
            accountInput.setSelection(loginAccount.length());
        }

        List<String> list = new ArrayList<>();
        list.add("期权交易登陆");
        list.add("股票交易登陆");
        loginWaySpinner.setDataList(list);
        // Must run before refreshCaptcha, which reads the authMode set here.
        loadLoginConfig();

        refreshCaptcha();
    }

    @Override
    protected void initEvents() {
        titleView = (TextView) findViewById(R.id.tv_title);
        TextView qsView = (TextView) findViewById(R.id.tv_qs);
        ImageView qsIconView = (ImageView) findViewById(R.id.iv_qsicon);
        loginWaySpinner = (QLDropDownListView) findViewById(R.id.ddListview);

        accountInput = (EditText) findViewById(R.id.et_user);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        accountTypeView = (TextView) findViewById(R.id.tv_type);
        Button toLoginBtn = (Button) findViewById(R.id.btn_login_trade);
        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        TextView qqMinView = (TextView) findViewById(R.id.tv_loginqq_minute);
        ImageView userImageView = (ImageView) findViewById(R.id.iv_user);
        authCodeInput = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        RelativeLayout authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        checkButton = (Button) findViewById(R.id.bt_check);
        TextView clearView = (TextView) findViewById(R.id.tv_clear);
    }

    @Override
    protected void loadData() {
        // Backing out returns RESULT_CANCELED, so the caller can tell it apart from a successful
        // login.
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    public void ClickLogin(View view) {

        // The trimmed values are kept in fields because getLoginRequest and onLoginSuccess read
        // them later, possibly after a permission prompt.
        account = accountInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showToast("输入账户不能为空！");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("输入密码不能为空！");
            return;
        }
        // 校验验证码
        if (!checkCaptcha()) return;
        // 获取IMEI和IMSI
        if (ContextCompat.checkSelfPermission(fragmentActivity, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Without the permission, login waits for the prompt. onRequestPermissionsResult,
            // matching request code 122, then continues the login either way.
            LogUtil.logWarnWithTag(TAG, "READ_PHONE_STATE Permission Denied");
            ActivityCompat.requestPermissions(fragmentActivity, new String[]{Manifest.permission.READ_PHONE_STATE}, 122);
        } else {
            LogUtil.logWarnWithTag(TAG, "READ_PHONE_STATE Permission 已授权");
            app.IMEI = DeviceUtils2.getImei(fragmentActivity);
            app.IMSI = DeviceUtils2.getImsi(appContext);
            presenter.login();
        }
    }

    private void storeQqAccount() {
        // Advances the counter first so the new entry goes into the next unused slot key.
        app.COUNTQQ++;
        StockGroup accountGroup = new StockGroup();
        accountGroup.account = account;
        // Records the name of each login type listed in app.qqAccountInfo.
        for (BasicInfoResponse.LoginTypeItem loginType : app.qqAccountInfo.loginTypes) {
            String type = loginType.name;
            NameItem nameItem = new NameItem();
            nameItem.name = type;
            accountGroup.items.add(nameItem);
        }
        BeanStoreUtils.saveBean(accountGroup, gson, cacheStore,
                "QQ_Account" + app.COUNTQQ);

    }

    @Override
    public void showProgress() {
        showLoadingDialog("登录中，请稍侯...");
    }

    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void hideProgress() {
        dismissLoadingDialog();
    }

    @Override
    public void onLoginSuccess() { // 登录成功
        // Stores the password under ACCOUNT plus the account. account_qq remembers the account so
        // initListeners can prefill it next time.
        app.spUtils.putString("ACCOUNT" + account, password);
        app.spUtils.putString("account_qq", account);
        // Rewrites the remembered-account list before finishing.
        saveLoginAccount();
        app.isTradeLogin = true;
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void handleHandlerMessage(Message msg) {
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public QlMobileApp getApp() {
        return app;
    }

    @Override
    public LoginRequest getLoginRequest() {
        // Both branches send authMode as the auth type; only the code differs, and any mode other
        // than 4 sends an empty one.
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.accountType = accountType;
        loginRequest.account = account;
        loginRequest.password = password;
        if (authMode == 4) { // 安全方式为4时带上输入的口令
            loginRequest.authType = authMode;
            loginRequest.authCode = authCodeInput.getText().toString().trim();
        } else {
            loginRequest.authType = authMode;
            loginRequest.authCode = "";
        }
        return loginRequest;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                // If the permission is denied or the result array is empty, login still proceeds
                // with fixed placeholder identifiers.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = DeviceUtils2.getImei(fragmentActivity);
                    app.IMSI = DeviceUtils2.getImsi(fragmentActivity);
                    presenter.login();
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    presenter.login();
                }
                break;
        }
    }

    private boolean checkCaptcha() {
        if (authMode == 0) {
            String code = authCodeInput.getText().toString().trim();
            // pendingAuthType 这个值是决定是否可以登录的条件。
            if (pendingAuthType == 1) {
                // The code is checked only when authMode is 0 and pendingAuthType is 1; every
                // other combination passes. An empty entry shows an error. A wrong one, compared
                // exactly including case, shows an error and draws a new captcha, so the old one
                // cannot be retried.
                if (code.length() < 1) {
                    showErrorDialog("请输入验证码!");
                    return false;
                } else if (!captcha.equals(code)) {
                    showErrorDialog("验证码不正确!");
                    refreshCaptcha();
                    return false;
                }
                return true; // 验证成功
            }
        }
        return true;
    }

    private void refreshCaptcha() {
        // Generates a four-character code and shows its image as the view background.
        captcha = captchaGenerator.randomCode(4);
        authCodeImage.setBackgroundDrawable(captchaGenerator.createCodeImage(captcha));
        Bitmap image = captchaGenerator.createCodeImage(captcha).getBitmap();
        image.recycle();
        // Debug builds in captcha mode prefill the answer, release builds clear the field, and
        // debug builds in other modes leave the field as it is.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authMode == 0) authCodeInput.setText(captcha);
        } else {
            authCodeInput.setText("");
        }
    }

    private void loadLoginConfig() {
        // 安全方式获取
        ConfigParser mTradeCfg = ConfigParser.getTradeCfg();
        // Both settings are lists of entries separated by |, and each entry is a comma-separated
        // record read with StringUtils2.
        String operatorType = mTradeCfg.getString("login", "帐号类型", "");
        String authWay = mTradeCfg.getString("login", "安全方式", "");
        LogUtil.logWarnWithTag(TAG, "帐号类型:" + operatorType);
        LogUtil.logWarnWithTag(TAG, "安全方式:" + authWay);
        // Splitting an empty setting still yields one empty entry, so the loop stores one option
        // at index 0 built from an empty string.
        String[] operatorTypes = operatorType.split("\\|");
        if (operatorTypes.length > 0) {
            for (int i = 0; i < operatorTypes.length; i++) {
                LoginOption option = new LoginOption();
                option.label = StringUtils2.getField(operatorTypes[i], 1, ',');
                option.code = StringUtils2.getIntField(operatorTypes[i], 2, ',');
                StringUtils2.getIntField(operatorTypes[i], 3, ',');
                accountTypes.put(i, option);
            }
        }
        // A saved account_type_qq takes priority; -1 means none was saved, and then the first
        // configured code is used. Code 7 selects the customer-number label, and any other code
        // the fund-account label.
        int type = app.spUtils.getInt("account_type_qq", -1);
        if (type == -1) type = accountTypes.get(0).code;
        if (type == 7) accountTypeView.setText("账户类型(客户号)");
        else accountTypeView.setText("账户类型(资金帐号)");
        accountType = type;

        String[] authWays = authWay.split("\\|");
        if (operatorTypes.length > 0) {
            for (int i = 0; i < authWays.length; i++) {
                LoginOption option = new LoginOption();
                // For security modes the label comes from position 1 and the code from position 3,
                // unlike account types, which take the code from position 2.
                option.label = StringUtils2.getField(authWays[i], 1, ',');
                option.code = StringUtils2.getIntField(authWays[i], 3, ',');
                StringUtils2.getIntField(authWays[i], 2, ',');
                authModes.put(i, option);
            }
        }
        refreshAuthModeUi();
    }

    private void refreshAuthModeUi() {
        // With no modes configured nothing changes, and authMode keeps its previous value.
        if (authModes.size() > 0) {
            int type = app.spUtils.getInt("auth_code_qq", -1);
            if (type == -1) type = authModes.get(0).code;
            // With a single mode the UI follows that mode's code: 0 shows the captcha image and
            // hides the button, and anything else hides the image and shows the button with the
            // mode's label.
            if (authModes.size() == 1) {
                if (authModes.get(0).code == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请口令验证码");
                    authCodeInput.setText("");
                    checkButton.setText(authModes.get(0).label);
                }
            } else {
                // With several modes, the button takes the label of the mode whose code equals
                // type. If none matches, its text stays unchanged.
                for (int i = 0; i < authModes.size(); i++) {
                    if (authModes.get(i).code == type) {
                        checkButton.setText(authModes.get(i).label);
                        break;
                    }
                }
                if (type == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
            }
            // The chosen code, saved or first configured, becomes the mode used by checkCaptcha,
            // refreshCaptcha and getLoginRequest.
            authMode = type;
        }
    }


    private class LoginOption {
        public int code;
        public String label = "";
    }

    private void saveLoginAccount() {
        // Scans slots QQ_Account0 through QQ_Account plus COUNTQQ, skips empty ones, and removes
        // only the first slot holding this account. Example: with COUNTQQ 2 and the account in
        // slot 1, slot 1 is removed, storeQqAccount writes slot 3, and 3 is saved as the counter.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (BeanStoreUtils.loadBean(gson, cacheStore, "QQ_Account" + i) == null)
                continue;
            else if (TextUtils.equals(BeanStoreUtils.loadBean(gson, cacheStore, "QQ_Account" + i).account, account)) {
                BeanStoreUtils.removeBean(cacheStore, "QQ_Account" + i);
                break;
            }
        }
        storeQqAccount();
        // Persists the counter so that slot numbering continues from here on the next start.
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

}
