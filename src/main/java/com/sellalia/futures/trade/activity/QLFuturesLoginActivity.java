/*
 * Runs the futures trading login screen: the user types an account and password, a tap calls
 * presenter.login(), and the presenter reads the input back through getLoginRequest and answers
 * through the AccountCallback methods, ending in QLFuturesMainActivity on success. The presenter
 * is built in initListeners, and its event subscription is held only between onResume and onPause,
 * so callbacks reach the screen only while it is in the foreground.
 */
package com.sellalia.futures.trade.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.trade.callback.AccountCallback;
import app.trade.presenter.LoginPresenter;
import app.trade.request.LoginRequest;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.DeviceUtils2;

/**
 * Login screen for futures trading. The presenter pulls credentials through getLoginRequest() and
 * reports progress and results through the AccountCallback methods.
 */
public class QLFuturesLoginActivity extends BaseActivity implements AccountCallback {

    private LoginPresenter presenter = null;

    /* 标题 */
    private TextView titleView;
    /* 账号输入框 */
    private EditText userInput;
    /* 密码输入框 */
    private EditText passwordInput;

    /**
     * Starts a login attempt; presenter is null until initListeners has run, so this must not be
     * reached before then.
     */
    public void LoginFutures(View v) {
        presenter.login();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_login_qh);
    }

    @Override
    protected void initListeners() {
        // Uses titleView, which initEvents assigns, so initEvents must run before this method or
        // this line fails with a null reference.
        titleView.setText("期货交易登陆");

        presenter = new LoginPresenter(this);

        // When app.getIsDebug() is true, the inputs are prefilled so a login can be tried without
        // typing.
        if (app.getIsDebug()) {
            userInput.setText("YOUR_ACCOUNT");
            passwordInput.setText("YOUR_PASSWORD");
        }
    }

    @Override
    protected void initEvents() {
        titleView = (TextView) findViewById(R.id.tv_title);
        userInput = (EditText) findViewById(R.id.et_user);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
    }

    @Override
    protected void loadData() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QLFuturesLoginActivity.this.finish();
            }
        });
    }

    @Override
    protected void handleHandlerMessage(Message msg) {

    }

    /**
     * Shows the blocking progress dialog. hideLoginProgress is what dismisses it.
     */
    @Override
    public void showLoginProgress() {
        showLoadingDialog("登录中，请稍侯...");
    }

    @Override
    public void onError(String msg) {
        showErrorDialog(msg);
    }

    @Override
    public void hideLoginProgress() {
        dismissLoadingDialog();
    }

    @Override
    public void onLoginSuccess() {
        Intent intent = new Intent(appContext, QLFuturesMainActivity.class);
        intent.putExtra("sub_index", 4);
        startActivity(intent);
        // Closing the login screen keeps the Back key from returning to it after a successful
        // login.
        finish();
    }

    @Override
    public LoginRequest getLoginRequest() {
        LoginRequest loginInfo = new LoginRequest();
        // The loginKey is a fixed string sent unchanged with every request; the account text goes
        // into branchId, and both inputs are trimmed so leading or trailing spaces are not sent.
        loginInfo.loginKey = "V5.2.0.43(20200319-1)";
        loginInfo.branchId = userInput.getText().toString().trim();
        loginInfo.password = passwordInput.getText().toString().trim();
        loginInfo.hardwareInfo = DeviceUtils2.getHardwareInfo();
        loginInfo.ipAddress = DeviceUtils2.getIpAddress(this);
        return loginInfo;
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.unregisterEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.registerEvents();
    }
}
