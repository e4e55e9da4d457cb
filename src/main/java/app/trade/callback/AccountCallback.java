package app.trade.callback;

import app.trade.request.LoginRequest;

/**
 * 资产回调接口
 */
public interface AccountCallback {
    /**
     * Callbacks for the futures login; getLoginRequest supplies the login request to use.
     */
    void hideLoginProgress();
    void onLoginSuccess();
    void showLoginProgress();
    LoginRequest getLoginRequest();
    void onError(String error);
}
