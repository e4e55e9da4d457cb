/*
 * Base class for the app's screens: it sets up shared app state, dialogs and a message handler,
 * and fixes the order of the subclass setup hooks. onCreate runs initAppState, then initViews,
 * initData, initEvents, loadData and initListeners. Request results reach messageHandler, which
 * may close the loading dialog and show error dialogs. It then passes each message to
 * handleHandlerMessage and shows a risk tip for arg1 243. EventBus registration follows
 * onResume/onPause and the home receiver follows onStart/onDestroy. onDestroy detaches the handler
 * from the quote client and closes dialogs.
 */
package com.sellalia.common.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.dataset.DataClient;
import app.dataset.RecordSet;

import com.central.zyqqb.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.ResultEvent;
import com.sellalia.common.receiver.ConnectionEvent;
import com.sellalia.common.receiver.HomeReceiver;
import com.sellalia.common.view.RiskTipHelper;
import com.sellalia.login.QqReLoginManager;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.DeviceUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.ProgressDialog;
import com.sellalia.utils.WeakActivityHandler;
import com.skin.manager.base.SkinBaseFragmentActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import lib.common.base.util.SafetyChecker;

public abstract class BaseActivity extends SkinBaseFragmentActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    protected QlMobileApp app;
    protected boolean hasPendingRequest;
    protected int screenWidth;
    protected int screenHeight;
    protected Context appContext;
    protected ConfigParser iniFile;
    public ProgressDialog loadingDialog;
    public DialogUtils dialogUtils;
    protected FragmentActivity fragmentActivity;
    /**
     * When true, messageHandler shows no error dialog for -100 or 102 messages; the loading dialog
     * is still dismissed.
     */
    protected boolean subHandError = false;
    /** 在 onPause 与 onResume 之间为 true */
    protected boolean isPaused = false;

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    private void initAppState() {
        app = QlMobileApp.getInstance();
        iniFile = app.getMIniFile();
        appContext = this.getApplicationContext();
        fragmentActivity = this;

        // Without a connect address the process is killed, and nothing after this line runs.
        if (app.mConnectAddress == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        // The quote client is created on demand from the saved addr_hq list; onResume and
        // onDestroy repeat this check.
        if (app.mHqNet == null) {
            app.initHqNet(app.spUtils.getStringList("addr_hq"));
        }
        initScreenSize();
    }

    private void initScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * 功能：弹出错误对话框
     */
    public void showDialog(String title, String content, boolean singleButton) {
        try {
            // Only one dialogUtils exists at a time. A showing dialog is closed and replaced; one
            // that exists but isn't showing is simply overwritten.
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(this, title, content, null, singleButton);
            dialogUtils.show();
            // Both buttons only dismiss the dialog, and exceptions while building it are logged,
            // not thrown.
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }
            });
        } catch (Exception e) {
            LogUtil.logInfo("BaseActivity--->DialogShow:" + e.toString());
        }
    }

    public void showErrorDialog(String msg) {
        // A null or empty message shows nothing; otherwise the text becomes the dialog title, with
        // empty content.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        showDialog(msg, "", true);
    }

    public void showLoadingDialog(String msg) {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses fragmentActivity, which initAppState sets to this, so a call before onCreate would
        // pass null.
        loadingDialog = new ProgressDialog(this.fragmentActivity, msg);
        loadingDialog.show();
    }

    protected void showToast(String msg) {
        final Toast toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /*
     * 处理请求后所返回的信息，子activity在handleHandlerMessage里处理
     */
    public WeakActivityHandler messageHandler = new WeakActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg2:" + msg.arg2 + " arg1:" + msg.arg1 + " isSubHandError:" + subHandError);
            // -100 always closes the loading dialog and shows a String error unless subHandError
            // is set. 102 does the same only when arg1 is not 1, and it skips the three listed
            // texts and arg1 112 and 213. Example: a 102 with arg1 112 and text "timeout" closes
            // the loader but shows no dialog.
            switch (msg.what) {
                case -100: {
                    dismissLoadingDialog();
                    if (msg.obj instanceof String) {
                        if (!subHandError) {
                            showErrorDialog((String) msg.obj);
                        }
                    }
                    break;
                }
                case 102: {
                    if (msg.arg1 != 1) {
                        dismissLoadingDialog();
                        if (msg.obj instanceof String) {
                            if (!subHandError
                                    && !((String) msg.obj).contains("不支持的功能号:[146,254]")
                                    && !((String) msg.obj).contains("结果集没有记录")
                                    && !((String) msg.obj).contains("接收委托服务器应答数据超时")) {
                                if ((msg.arg1 != 112) && (msg.arg1 != 213)) {
                                    showErrorDialog((String) msg.obj);
                                }
                            }
                        }
                    }
                    break;
                }
            }

            // Any arg1 other than 0 or 1 also closes the loading dialog, whatever what is, so
            // messages with arg1 0 or 1 leave it up.
            if (msg.arg1 != 0 && msg.arg1 != 1) {
                dismissLoadingDialog();
            }
            if (msg != null) {
                // The subclass sees every message first; only then does the base show the risk tip
                // for arg1 243 with a RecordSet payload.
                handleHandlerMessage(msg);
                /*风险提示*/
                if (msg.arg1 == 243) {
                    if (msg.obj != null && msg.obj instanceof RecordSet) {
                        RiskTipHelper.getInstance().showRiskTip(BaseActivity.this, (RecordSet) msg.obj);
                    }
                }
            }
        }
    };

    /**
     * @param msg
     * @Description 处理消息
     */
    protected abstract void handleHandlerMessage(Message msg);

    /**
     * 接受发布事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(ResultEvent event) {


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 26 and later, a full-screen activity has its orientation fixed before
        // super.onCreate; setRequestedOrientation refuses changes in the same case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean fullScreen = DeviceUtils.isFullScreen(this);
            if (fullScreen) {
                DeviceUtils.fixOrientation(this);
            }
        }
        super.onCreate(savedInstanceState);
        // The order matters: app, iniFile and screen size are set before any subclass hook, and
        // views exist before initData and loadData run.
        initAppState();
        initViews();
        initData(savedInstanceState);
        initEvents();
        loadData();
        initListeners();
    }

    /**
     * 非显示的控件初始化放这里
     *
     * @param savedInstanceState
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * 初始化控件
     */
    protected abstract void initViews();

    protected abstract void initListeners();

    protected abstract void initEvents();

    protected abstract void loadData();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unhooks messageHandler from the quote client so late replies don't reach this activity.
        // A null client is created just to clear the handler. The field is then nulled, so nothing
        // may use it after onDestroy.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            DataClient client = app.mHqNet;
            if (client != null) {
                client.clearHandler(messageHandler);
            } else {
                app.initHqNet(app.spUtils.getStringList("addr_hq"));
                app.mHqNet.clearHandler(messageHandler);
            }
            messageHandler = null;
        }
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
        } catch (Exception e) {
            LogUtil.logInfo("BaseActivity--->DialogShow:" + e.toString());
        }
        // Pairs with the register call in onStart.
        HomeReceiver.unregister(homeReceiver, this);
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionEvent event) {
        LogUtil.logWarnWithTag(TAG, "NetworkChangedReceiver--->" + event.isConnected());
        if (app != null && app.isTradeLogin) {
            LogUtil.logWarnWithTag(TAG, "NetworkChangedReceiver--->" + event.isConnected() + "  isQqLogined:"
                    + app.isTradeLogin + "  isTradeLogin:"
                    + app.isTradeLogin);
            if (event.isConnected()) {
                if (app.isTradeLogin || app.isTradeLogin) {
                    LogUtil.logWarnWithTag(TAG, "NetworkChangedReceiver--->网络连接成功,重新登录");
                    QqReLoginManager.getInstance().reconnect();
                }
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        // Unregistered while paused, so these events reach only resumed activities; the sticky
        // ConnectionEvent is delivered again on resume.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Also rebuilds the quote client when the address count is 0.
        if (app.mHqNet == null || app.mAddrNum_hq == 0) {
            app.initHqNet(app.spUtils.getStringList("addr_hq"));
        }
    }

    private HomeReceiver homeReceiver = new HomeReceiver();


    @Override
    protected void onStart() {
        super.onStart();
        HomeReceiver.register(homeReceiver, this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The checks run on a background thread; the toast is shown on the main thread, so the
        // thread ends after the checks.
        new Thread(new Runnable() {
            public void run() {

                boolean su = SafetyChecker.checkRoot(getApplicationContext());

                boolean isxpose = SafetyChecker.checkXposed(getApplicationContext());

                boolean isQMs = SafetyChecker.checkQms(getApplicationContext());

                // The toast appears only when all three checks return false. runOnUiThread is
                // needed because Toast must be shown from the main thread.
                if (!su && !isxpose && !isQMs) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(
                                    getApplicationContext(),
                                    R.string.activity_safe_warning,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a focused view, a touch hides the keyboard and returns hideSoftInputFromWindow's
        // result instead of the superclass handling.
        if (getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 结束加载对话框
     */
    public void dismissLoadingDialog() {
        try {
            // Unlike the replacement step in showLoadingDialog, this closes the dialog even when
            // it is not showing; exceptions are printed and ignored.
            if (loadingDialog != null) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Orientation requests are ignored on API 26 and later for full-screen activities,
        // matching the fixOrientation call in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean fullScreen = DeviceUtils.isFullScreen(this);
            if (fullScreen) {
                LogUtil.logWarnWithTag(TAG, "api 26 全屏横竖屏切换 crash");
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * 功能：弹出错误对话框
     */
    public void showNonCancelableDialog(String title, String content) {
        try {
            // Replaces any showing dialog; this one is cancelled but not dismissed explicitly. The
            // new dialog always has a single button, and both clicks only dismiss it.
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils = null;
            }

            dialogUtils = new DialogUtils(this, title, content, null, true);
            dialogUtils.show();
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }
            });
        } catch (Exception e) {
            LogUtil.logInfo("BaseActivity--->DialogShow:" + e.toString());
        }
    }
}
