/*
 * Runs the login as a chain of replies. login checks the input and starts the connection, a
 * code-100 reply with result 0 sends the login request [180,2], and one with result 2 sends the
 * session request [180,3] and reports success. Codes 102 and 206 end the chain with an error shown
 * to the view.
 */
package app.trade.presenter;

import android.text.TextUtils;

import app.dataset.RecordSet;
import app.trade.callback.AccountCallback;
import app.trade.request.LoginRequest;
import app.trade.request.SessionRequest;
import app.trade.service.LoginService;

import com.sellalia.common.base.EventSubscriber;
import com.sellalia.utils.LogUtil;

public class LoginPresenter extends EventSubscriber {

    private static final String TAG = "a";

    private AccountCallback loginView;
    private LoginService loginService;

    public LoginPresenter(AccountCallback accountCallback) {
        this.loginView = accountCallback;
        this.loginService = new LoginService();
    }

    @Override
    public void handleEvent(int type, int code, int result, Object resp) {
        if (type == 2) {
            if (code == 100) {
                if (result != 0) {
                    // Result 2 answers sendLoginRequest; if its payload is not a RecordSet,
                    // progress is hidden but no session request is sent and success is not
                    // reported.
                    if (result == 2) {
                        loginView.hideLoginProgress();

                        if (resp instanceof RecordSet) {
                            // Only the first row is read; field 3 is logged and not stored.
                            RecordSet record;
                            (record = (RecordSet) resp).moveToFirst();
                            String brokerCode = record.getString(3);
                            LogUtil.logWarnWithTag(TAG, "经纪公司代码:" + brokerCode);

                            SessionRequest sessionRequest = new SessionRequest();
                            loginService.sendSessionRequest(sessionRequest);
                            loginView.onLoginSuccess();
                        }
                    }
                } else {
                    // A fresh getLoginRequest() is sent here, not the object checked in login().
                    loginService.sendLoginRequest(loginView.getLoginRequest());
                }
            } else if (code == 102) {
                loginView.hideLoginProgress();
                loginView.onError((String) resp);
            } else if (code == 206) {
                loginView.hideLoginProgress();
                loginView.onError("连接服务器失败,请稍后重试");
            }
        }
    }

    public void login() {
        LoginRequest loginRequest = loginView.getLoginRequest();

        // LoginRequest starts with the non-empty branchId from BaseRequest, so this check fails
        // only if getLoginRequest clears it.
        if (TextUtils.isEmpty(loginRequest.branchId)) {
            loginView.onError("请输入用户名");
            return;
        }

        if (TextUtils.isEmpty(loginRequest.password)) {
            loginView.onError("请输入密码");
            return;
        }

        loginView.showLoginProgress();
        loginService.requestLogin(loginRequest.loginKey);
    }
}
