/*
 * Logs the user out after the app has stayed too long in the background, using activity lifecycle
 * callbacks. register installs one shared instance. backgroundTime and needsTimeoutCheck are
 * public and are not set in this class. When needsTimeoutCheck is true, the next resumed activity
 * runs checkTimeout once. That check maps the saved disconnect setting to 15 or 30 minutes and, if
 * a quote or trade login is active, shows a dialog. The dialog's button posts a LoginEvent and
 * clears both login flags.
 */
package com.sellalia.common.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.login.LoginEvent;
import com.sellalia.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;

import com.sellalia.utils.StringUtils;

public class InactivityMonitor implements Application.ActivityLifecycleCallbacks {
    private static InactivityMonitor instance;
    /**
     * Minutes allowed in the background. It keeps its last value between checks, so a setting that
     * matches neither 15 nor 30 reuses the previous value (0 at first).
     */
    int timeoutMinutes = 0;
    public long backgroundTime;
    public boolean needsTimeoutCheck;

    private InactivityMonitor() {

    }

    /**
     * Later calls are ignored once an instance exists, so callbacks are registered only with the
     * first application passed in.
     */
    public static void register(Application application) {
        if (instance == null) {
            instance = new InactivityMonitor();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (needsTimeoutCheck) {
            // The flag is cleared before checking, so one request causes one check, not a check on
            // every later resume.
            needsTimeoutCheck = false;
            checkTimeout(activity);
        }
    }

    private void checkTimeout(Activity activity) {
        final QlMobileApp mApp = QlMobileApp.getInstance();
        String disconnectTime = QlMobileApp.getInstance().spUtils.getString("SETTING_LOGIN_TIME");
        String message = "handlerDisconnectTimer: disconnectTime = " + disconnectTime;
        LogUtil.logWarnWithTag("insen", disconnectTime);
        // An empty setting or the always-login string skips the whole check.
        if (!StringUtils.isEmpty(disconnectTime) && !activity.getResources().getString(R.string.always_login).equals(disconnectTime)) {
            if (activity.getResources().getString(R.string.fifteen_minute_exit).equals(disconnectTime)) {
                timeoutMinutes = 15;
            } else if (activity.getResources().getString(R.string.thirty_minute_exit).equals(disconnectTime)) {
                timeoutMinutes = 30;
            }
            // A backgroundTime of 0 means no time was recorded, so no dialog appears. With 15
            // minutes the limit is 15*60*1000 = 900000 ms, and a gap of 900000 ms or more shows
            // the dialog.
            if (backgroundTime != 0 && System.currentTimeMillis() - backgroundTime >= timeoutMinutes * 60 * 1000
                    && (mApp.isGpLogin || mApp.isTradeLogin)) {
                showLogoutDialog(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public static InactivityMonitor getInstance() {
        return instance;
    }

    private void showLogoutDialog(Activity activity) {
        final SDXFragmentDialog dialog;

        Bundle arg = new Bundle();
        arg.putString("dialog_content", activity.getString(R.string.ql_app_name)
                + "切换到后台的时间超过" + timeoutMinutes + "分钟,自动断开连接,请重新登陆.");
        arg.putString("dialog_button", activity.getString(R.string.ql_ok));
        dialog = SDXFragmentDialog.newInstance(arg);

        final QlMobileApp mobileApp = QlMobileApp.getInstance();
        dialog.setOnButtonClickListener(new SDXFragmentDialog.OnButtonClickListener() {

            @Override
            public void onButtonClick(SDXFragmentDialog.ButtonItem button) {
                // Login state is read again at click time. LoginEvent(0) is posted before the
                // flags are cleared.
                if (mobileApp.isGpLogin || mobileApp.isTradeLogin) {
                    EventBus.getDefault().post(new LoginEvent(0));
                    mobileApp.isGpLogin = false;
                    mobileApp.isTradeLogin = false;
                }

                dialog.dismiss();
            }
        });
        // The dialog needs a support FragmentManager, so it is shown only over BaseActivity
        // subclasses. Other activities get no dialog.
        if (activity instanceof BaseActivity) {
            dialog.show(((BaseActivity) activity).getSupportFragmentManager(), "");
        }
    }
}
