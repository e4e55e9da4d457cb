/*
 * Callbacks a login presenter needs from its screen: context, app, the request to fill, progress
 * and message display, and a success hook.
 */
package com.sellalia.login;

import android.content.Context;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.LoginRequest;

public interface LoginView {
    Context getContext();
    QlMobileApp getApp();
    LoginRequest getLoginRequest();
    void showProgress();
    void hideProgress();
    void showMessage(String message);
    void onLoginSuccess();
}
