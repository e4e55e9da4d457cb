/*
 * Launch screen that loads startup data and then opens either the auth-code screen or the main
 * screen. onCreate seeds default query settings and attaches a listener to the QLDataLoad
 * singleton. Loading starts at once, or, when offline, after a connectivity broadcast finds a
 * connection. Loader messages arriving as MessageArgs events are forwarded to
 * dataLoader.handleMessage. A 4-second timer calls startNextActivity whether or not loading has
 * finished. The load callback and the timer each check isFinishing, so whichever runs second does
 * nothing.
 */
package com.sellalia.common.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.welvilio.agent.android.WiseAPM;
import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.bean.QueryConfig;
import com.sellalia.common.base.MessageArgs;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.DeviceUtils2;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends FragmentActivity {
    private String tag = SplashActivity.class.getSimpleName();
    private QLDataLoad dataLoader;
    private NetworkChangedReceiver networkReceiver;
    protected Handler timeoutHandler = null;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        QlMobileApp.getInstance().ExitApp();
    }

    private void initWiseApm() {
        // The APM agent starts only for qsid 31, the one case where ConfigInfo loads an app key.
        if (QlMobileApp.getInstance().mConfigInfo.getQsid() == 31) {
            WiseAPM.withApplicationToken(QlMobileApp.getInstance().mConfigInfo.getAppKey())
                    .start(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the agent starts before any layout or loader work here.
        initWiseApm();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Needed so onEvent receives loader messages; it is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        String query = PrefsHelper.getInstance(this).getString("k_setingdata");
        PrefsHelper.getInstance(this).putBoolean("is_pingcang", false);
        // Default settings are written only when nothing is stored; an existing JSON value is kept
        // as is.
        if (query == null || query.isEmpty()) {
            QueryConfig queryConfig = new QueryConfig();
            PrefsHelper.getInstance(this).putString("k_setingdata", new Gson().toJson(queryConfig));
        }
        dataLoader = QLDataLoad.getInstance(this);
        dataLoader.setOnDataLoadFinishListener(new OnDataLoadFinishListener() {
            @Override
            public void onLoadFinish() {
                // If the timeout already finished this activity, the late load result is ignored
                // so the next screen is not started twice.
                if (SplashActivity.this.isFinishing()) {
                    return;
                }
                startNextActivity();
                finish();
            }

            @Override
            public void onLoadFail(int code, String message) {
                // The failure dialog offers a retry, which calls init again with the same
                // listener, or an exit.
                dataLoader.DialogShow("温馨提示", message, false);
                dataLoader.dialogUtils.setBtnYesTitle("重连");
                dataLoader.dialogUtils.setBtnCancelTitle("退出");
                dataLoader.dialogUtils.setonClick(new IClickCallBack() {

                    @Override
                    public void onClickOk() {
                        dataLoader.init();
                    }

                    @Override
                    public void onClickCancel() {
                        QlMobileApp.getInstance().ExitApp();
                    }
                });
            }

            @Override
            public void onSignFail() {
                // A signature mismatch shows a single-button dialog that can't be closed by touch
                // or back; its only action exits the app.
                dataLoader.DialogShow("签名与官方不一致,请卸载重装!", "", true);
                dataLoader.dialogUtils.setBtnYesTitle("确定");
                dataLoader.dialogUtils.setCanceledOnTouchOutside(false);
                dataLoader.dialogUtils.setCancelable(false);
                dataLoader.dialogUtils.setonClick(new IClickCallBack() {

                    @Override
                    public void onClickOk() {
                        QlMobileApp.getInstance().ExitApp();
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
            }
        });
        // When offline at start, loading waits for the receiver, which calls init once a
        // connectivity broadcast finds a connection.
        if (!DeviceUtils2.isNetworkConnected(SplashActivity.this)) {
            networkReceiver = new NetworkChangedReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkReceiver, filter);
        } else {
            dataLoader.init();
        }

        if (timeoutHandler == null) {
            initTimeoutHandler();
        }
        // After 4000 ms this posts -222, which handleMessage turns into startNextActivity even if
        // loading never finished.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timeoutHandler.sendEmptyMessage(-222);
            }
        }, 4 * 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        // Drops the pending -222 message, so a destroyed activity can't start the next screen.
        if (timeoutHandler != null)
            timeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 接收事件并交给数据加载处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageArgs messageArgs) {
        // Only what values 0, 1 and 2 reach the loader, and events without a Message are dropped.
        if (messageArgs.getWhat() == 0 || messageArgs.getWhat() == 1 || messageArgs.getWhat() == 2) {
            Message msg = messageArgs.getMessage();
            if (msg != null) {
                dataLoader.handleMessage(msg);
            }
        }

    }

    public void startNextActivity() {
        //判断启动登陆页面还是主页面
        QlMobileApp mQlApp = QlMobileApp.getInstance();
        ConfigParser configParser = mQlApp.getMIniFile();
        // Example: qsdm 11 with SmsSwitch 1 and no saved phone opens AuthCodeActivity. Any other
        // combination, such as qsdm 11 with SmsSwitch 0, opens QLMainActivity. Missing keys read
        // as 0.
        int smsSwitch = configParser.getInt("SmsSwitch", "switch", 0);
        if (configParser.getInt("login", "qsdm", 0) == 11 && smsSwitch == 1
                && TextUtils.isEmpty(mQlApp.spUtils.getString("phone"))) {
            Intent intent = new Intent(this, AuthCodeActivity.class);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, QLMainActivity.class));
        }
    }

    protected void initTimeoutHandler() {
        if (timeoutHandler == null) {
            // Created on the thread running onCreate, so messages are handled on the main looper.
            timeoutHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case -222:
                            LogUtil.logVerboseWithTag(tag, "进入页面超时了");
                            // The same guard against a double launch as in onLoadFinish.
                            if (SplashActivity.this.isFinishing()) {
                                break;
                            }
                            startNextActivity();
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    public class NetworkChangedReceiver extends BroadcastReceiver {
        private final String tag = com.sellalia.common.receiver.NetworkChangedReceiver.class.getSimpleName();

        /**
         * Each broadcast received while connected calls init again, because the receiver stays
         * registered until onDestroy. Exceptions from init are printed and swallowed, and the
         * result is always false.
         */
        private boolean refreshData(Context context) {
            try {
                if (DeviceUtils2.isNetworkConnected(context)) {
                    dataLoader.init();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.logWarnWithTag(tag, "action:" + intent.getAction());
            refreshData(context);
        }
    }
}
