/*
 * Keeps a stock trade session alive after a drop by listening on EventBus for connection-state
 * MessageArgs and resending the saved login. reconnect() does nothing unless app.isGpLogin is set.
 * Otherwise it registers the singleton for events, then either opens the socket or, if already
 * connected, calls loginTrade. When an event with what 1 and arg1 100 later arrives on the main
 * thread, arg3 0 resends the login rebuilt from app.gpLoginJson, and arg3 1 restarts the heartbeat
 * and posts the success results. Progress and status text go out as ResultEvent posts.
 */
package com.sellalia.login;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.ResultEvent;
import com.sellalia.common.base.MessageArgs;
import com.sellalia.common.bean.LoginRequest;
import com.sellalia.utils.DeviceUtils2;
import com.sellalia.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 股票交易重登陆管理类
 *
 */
public class GpReLoginManager {
    private static GpReLoginManager instance = null;
    private QlMobileApp app = QlMobileApp.getInstance();

    private GpReLoginManager() {
    }

    public static GpReLoginManager getInstance() {
        if (instance == null) {
            instance = new GpReLoginManager();
        }
        return instance;
    }

    /**
     * Resends the login kept in app.gpLoginJson; if none was kept, Gson can return null.
     */
    private void reLogin() {
        EventBus.getDefault().post(new ResultEvent(1, "正在重连..."));
        String requestJson = app.gpLoginJson;
        LoginRequest loginRequest = new Gson().fromJson(requestJson, LoginRequest.class);
        app.mTradegpNet.sendSubType1(loginRequest);
    }

    /**
     * 重新连接交易服务器
     */
    public void reconnect() {
        // Returning before register() means that, without an active stock login, no connection
        // events are received at all.
        if (!app.isGpLogin) return;
        register();
        if (DeviceUtils2.isNetworkAvailable(app.getContext())) {//有网络
            EventBus.getDefault().post(new ResultEvent(1, "正在重连..."));
            if (!app.mTradegpNet.isConnected()) {//判断是否在线
                app.mTradegpNet.connect();
            } else {
                app.mTradegpNet.loginTrade("20090514.01");
            }
        } else {
            EventBus.getDefault().post(new ResultEvent(1, "网络连接已断开!"));
        }
    }

    /**
     * 订阅EventBus广播
     */
    public void register() {
        // The isRegistered guard avoids the EventBus exception thrown when the same subscriber
        // registers twice, so reconnect can be called repeatedly.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 取消EventBus广播
     */
    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Clearing the singleton makes the next getInstance build a new, unregistered manager, so
        // a later reconnect registers that new object.
        instance = null;
    }

    /**
     * 接收EventBus事件
     *
     * @param event MessageArgs实体类
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageArgs event) {
        int type = event.getWhat();
        int arg1 = event.getArg1();
        int arg3 = event.getArg3();

        // Any other what or arg1 combination is ignored. Both branches also require isGpLogin, so
        // events arriving after logout do nothing.
        if (type == 1 && arg1 == 100) {
            //arg3 为1 是重连成功   0 是断开了
            if (arg3 == 0 && app.isGpLogin) {//网络断开
                LogUtil.logWarnWithTag("ReLoginForGp", "onEvent--->type:" + type + "--->[" + arg1 + "," + arg3 + "]");
                reLogin();
            } else if (arg3 == 1 && app.isGpLogin) {//网络重连成功
                LogUtil.logWarnWithTag("ReLoginForGp", "onEvent--->type:" + type + "--->[" + arg1 + "," + arg3 + "]");
                app.mTradegpNet.startHeartbeat();
                EventBus.getDefault().post(new ResultEvent(3, "DisconnectGPSucceed"));
                app.isGpLogin = true;
                EventBus.getDefault().post(new ResultEvent(1, "重连成功!"));
            }
        }
    }
}
