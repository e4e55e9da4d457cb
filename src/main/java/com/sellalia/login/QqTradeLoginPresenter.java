/*
 * Drives an options trade login for a LoginView. login() shows progress and connects, and a shared
 * Handler reacts to messages from the trade connection. Message 100 with arg1 0 triggers an IP
 * lookup and then the login request, and arg1 1 reports success. Message 204 reports a connect
 * failure, and 102 or 106 show a String payload; each of these hides progress first.
 */
package com.sellalia.login;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.LoginRequest;
import com.sellalia.utils.DeviceUtils2;
import com.sellalia.utils.IpAddressFetcher;
import com.sellalia.utils.LogUtil;

public class QqTradeLoginPresenter {
    private static final String TAG = "c";

    private LoginView view;
    private QlMobileApp app = null;
    private Context context = null;

    public QqTradeLoginPresenter(LoginView view) {
        this.view = view;
        this.context = view.getContext();
    }

    /**
     * The Handler binds to the looper of the thread that constructs the presenter, and the view
     * callbacks below run there. It is set on mTradeqqNet both in connectTradeQq and before each
     * login request.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // 网络连接状态
                case 100:
                    int arg1 = msg.arg1;
                    // 获取IP后发送登录请求
                    if (arg1 == 0) {
                        // If the lookup fails, onFailure falls back to the local device IP, so a
                        // login request is still sent.
                        IpAddressFetcher.fetchIp(new IpAddressFetcher.IpCallback() {
                            @Override
                            public void onSuccess(String ip) {
                                sendLoginRequest(ip);
                            }

                            @Override
                            public void onFailure() {
                                sendLoginRequest(DeviceUtils2.getLocalIp());
                            }
                        });
                    } else if (arg1 == 1) {
                        view.hideProgress();
                        view.onLoginSuccess();
                    }
                    break;
                // 服务器连接失败
                case 204:
                    view.hideProgress();
                    view.showMessage("连接服务器失败");
                    break;
                case 102:
                case 106:
                    view.hideProgress();
                    // Payloads that are not Strings only hide progress, with no message shown.
                    if (msg.obj instanceof String) {
                        view.showMessage((String) msg.obj);
                    }
                    break;
            }
        }
    };

    public void connectTradeQq() {
        app = view.getApp();
        // The stored address is passed to initQqTradeNet. If mTradeqqNet is still null afterwards,
        // the method reports it and stops before touching the connection.
        app.initQqTradeNet(app.spUtils.getAddress("addr_trade_qq"));
        if (app.mTradeqqNet == null) {
            view.hideProgress();
            view.showMessage("无期权交易连接地址");
            return;
        }
        app.mTradeqqNet.setHandler(handler);
        LogUtil.logWarnWithTag(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.connect();
        } else {
            app.mTradeqqNet.login("20090514.01");
        }
    }

    public void login() {
        view.showProgress();
        connectTradeQq();
    }

    /**
     * Uses the app field that only connectTradeQq assigns, so this must follow login(). It fills
     * the view's request with fixed login type 6 and flag 0, the stored phone, the given IP,
     * device identifiers and model plus OS release. For example, model X on release 10 sends
     * "X,10".
     */
    public void sendLoginRequest(String ip) {
        LoginRequest loginRequest = view.getLoginRequest();
        loginRequest.loginType = 6;
        loginRequest.loginFlag = 0;
        loginRequest.phone = app.spUtils.getString("phone");
        loginRequest.ip = ip;
        loginRequest.deviceId = DeviceUtils2.getDeviceId(context);
        loginRequest.imei = app.IMEI;//IMEI
        loginRequest.imsi = app.IMSI;//IMSI
        loginRequest.version = "V5.2.0.43(20200319-1)";
        loginRequest.yybCode = app.yybCode;
        loginRequest.deviceInfo = Build.MODEL + "," + Build.VERSION.RELEASE;
        loginRequest.fileVersion = "20150215.01";
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendLoginRequest(loginRequest);
    }

}
