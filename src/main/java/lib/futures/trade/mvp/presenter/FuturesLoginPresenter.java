/*
 * Drives the futures login screen. login validates the input, shows progress and asks LoginService
 * to start, and the rest of the exchange continues in handleEvent as replies arrive. A code-100
 * reply with result 0 sends the login request built from the screen input. Result 2 requests the
 * session and reports success, and codes 102 and 206 report failure. register must be called first
 * so that replies reach handleEvent.
 */
package lib.futures.trade.mvp.presenter;

import android.text.TextUtils;

import app.trade.request.LoginRequest;
import app.trade.request.SessionRequest;
import app.trade.service.LoginService;
import lib.futures.trade.mvp.request.FuturesLoginRequest;
import lib.futures.trade.mvp.view.IFuturesLoginView;

import com.sellalia.common.base.EventSubscriber;

/**
 * 期货登录: [180,0] connect with the key exchange, then [180,2] login, then [180,3] session.
 * Replies come from SocketClient on the EventBus (type 2).
 */
public class FuturesLoginPresenter extends EventSubscriber {

    private IFuturesLoginView view;
    private LoginService loginService;

    public FuturesLoginPresenter(IFuturesLoginView view) {
        this.view = view;
        this.loginService = new LoginService();
    }

    public void register() {
        registerEvents();
    }

    public void unregister() {
        unregisterEvents();
    }

    public void login() {
        FuturesLoginRequest request = view.getLoginRequest();
        // Validation stops at the first empty field, so an empty account is reported even when the
        // password is also empty.
        if (TextUtils.isEmpty(request.account)) {
            view.onLoginFailed("请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(request.password)) {
            view.onLoginFailed("请输入密码");
            return;
        }
        view.showLoginProgress();
        // Only the version is sent at this step. Account and password are read from the view again
        // when the code-100, result-0 reply arrives.
        loginService.requestLogin(request.version);
    }

    @Override
    public void handleEvent(int type, int code, int result, Object resp) {
        // Events of any other type are ignored.
        if (type != 2) {
            return;
        }
        if (code == 100) {
            if (result == 0) {
                // The request is fetched from the view again, so what is sent is whatever the
                // screen holds when the reply arrives.
                FuturesLoginRequest request = view.getLoginRequest();
                LoginRequest loginRequest = new LoginRequest();
                loginRequest.branchId = request.account;
                loginRequest.password = request.password;
                loginRequest.hardwareInfo = request.deviceInfo;
                loginRequest.clientCode = request.deviceId;
                loginService.sendLoginRequest(loginRequest);
            } else if (result == 2) {
                view.hideLoginProgress();
                loginService.sendSessionRequest(new SessionRequest());
                view.onLoginSuccess();
            }
        } else if (code == 102) {
            view.hideLoginProgress();
            // resp is cast to String here, so a code-102 event must carry the failure text.
            view.onLoginFailed((String) resp);
        } else if (code == 206) {
            view.hideLoginProgress();
            view.onLoginFailed("连接服务器失败,请稍后重试");
        }
    }
}
