/*
 * Screen side of the futures login. The presenter reads input through getLoginRequest and reports
 * progress and outcome through the other calls.
 */
package lib.futures.trade.mvp.view;

import lib.futures.trade.mvp.request.FuturesLoginRequest;

/**
 * 期货登录界面
 */
public interface IFuturesLoginView {
    FuturesLoginRequest getLoginRequest();

    void showLoginProgress();

    void hideLoginProgress();

    void onLoginSuccess();

    void onLoginFailed(String result);
}
