package app.trade.callback;

import app.trade.request.LoginRequest;

/**
 * 资产回调接口
 */
public interface AccountCallback {
    /**
     * Callbacks for an asset query; getAccount supplies the login request to use.
     */
    void onStart2();
    void onRefresh();
    void onComplete();
    LoginRequest getAccount();
    void onError(String error);
}
