/*
 * Collects a futures account and password, lets FuturesLoginPresenter run the login, and on
 * success records the login and opens SubMainActivity on tab index 4. The presenter pulls the
 * input through getLoginRequest and reports back through the progress, success and failure
 * callbacks. It is registered in onResume and unregistered in onPause. initViews must run before
 * initData, because initData writes into the edit fields when the app reports debug mode.
 */
package com.sellalia.futures.trade.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import lib.futures.trade.mvp.presenter.FuturesLoginPresenter;
import lib.futures.trade.mvp.request.FuturesLoginRequest;
import lib.futures.trade.mvp.view.IFuturesLoginView;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DeviceUtils;
import com.sellalia.utils.PrefsHelper;

/**
 * 期货登录
 */
public class QLFuturesLoginFragment extends BaseFragment implements IFuturesLoginView {

    private EditText etUser, etPwd;
    private Button btnLogin;

    private FuturesLoginPresenter presenter = null;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_futures_login;
    }

    @Override
    public void handleMessage2(Message msg) {
    }

    @Override
    public void initData() {
        presenter = new FuturesLoginPresenter(this);

        if (app.getIsDebug())
        {
            //测试
            etUser.setText("TEST_ACCOUNT");
            etPwd.setText("TEST_PASSWORD");
        }
    }

    @Override
    public void initViews() {
        etUser = (EditText) rootView.findViewById(R.id.et_user);
        etPwd = (EditText) rootView.findViewById(R.id.et_pwd);
        btnLogin = (Button) rootView.findViewById(R.id.btn_login);
        // The click only starts the presenter; the fields are read later, when it calls
        // getLoginRequest.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.login();
            }
        });
    }

    @Override
    public void onLoginFailed(String result) {
        showToast(result);
    }

    @Override
    public FuturesLoginRequest getLoginRequest() {
        FuturesLoginRequest futuresLoginRequest = new FuturesLoginRequest();
        // Both account and password are trimmed, so spaces typed at either end of the password are
        // dropped too.
        futuresLoginRequest.account = etUser.getText().toString().trim();

        futuresLoginRequest.password = etPwd.getText().toString().trim();
        // Device description and id go with every login request, next to the fixed client version
        // string.
        futuresLoginRequest.deviceInfo = DeviceUtils.getDeviceInfo();
        futuresLoginRequest.deviceId = DeviceUtils.getDeviceId(context);
        futuresLoginRequest.version = "V5.2.0.43(20200319-1)";

        return futuresLoginRequest;
    }

    @Override
    public void showLoginProgress() {
        showLoading("登录中，请稍侯...");
    }

    @Override
    public void onLoginSuccess() {
        // Sets the shared futures-login flag, then stores an AccountInfo whose only field set is
        // accountType 7, as JSON under the hyinfo key.
        app.isFuturesLogin = true;
        AccountInfo userInfo = new AccountInfo();
        userInfo.accountType = 7;
        PrefsHelper.getInstance(context).putString("hyinfo", new Gson().toJson(userInfo));
        Intent intent = new Intent(context, SubMainActivity.class);
        intent.putExtra("sub_index", 4);
        startActivity(intent);
        // Finishing the host activity removes the login screen, so going back from SubMainActivity
        // does not return here.
        getActivity().finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.unregister();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.register();
    }

    @Override
    public void hideLoginProgress() {
        dismissLoading();
    }
}
