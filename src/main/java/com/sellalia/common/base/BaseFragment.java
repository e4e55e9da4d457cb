/*
 * Base for this package's screens. onCreateView runs shared setup, inflates the layout the
 * subclass names, and then calls initViews before initData, so initData can use views found in
 * initViews. Setup registers the fragment with the default EventBus and, when the host is a
 * BaseActivity, builds a handler. That handler turns result codes in message.what into dialogs or
 * a dismissed spinner, then passes every message to the subclass's handleMessage2. One loading
 * dialog per fragment and one message dialog shared by all fragments are replaced on each show and
 * cleared in onDetach; EventBus registration is undone in onDestroy.
 */
package com.sellalia.common.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.dataset.RecordSet;

import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.ResultEvent;
import com.sellalia.common.view.RiskTipHelper;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.DisplayUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.ProgressDialog;
import com.sellalia.utils.WeakActivityHandler;
import com.skin.manager.base.SkinBaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends SkinBaseFragment {
    private static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Set in onCreate from the app config's getQsid(), so it holds its value before onCreateView
     * and the subclass init methods run.
     */
    public int configType;

    protected View rootView;
    protected Context context;
    protected ConfigParser tradeConfig;
    protected QlMobileApp app;
    protected int screenWidth;

    /** 数据处理 */
    protected WeakActivityHandler handler = null;

    /** 是否显示错误提示 */
    protected boolean showErrors = true;

    /** 等待框 */
    public ProgressDialog loadingDialog;
    /**
     * Static, so every fragment instance shares one message dialog; showing a dialog from one
     * fragment closes one left open by another.
     */
    public static DialogUtils messageDialog;

    /**
     * True between onResume and onPause, false otherwise.
     */
    public boolean resumed;

    /**
     * 初始化控件
     */
    public abstract void initViews();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 初始化布局id
     */
    public abstract int getLayoutId();

    /**
     * Runs first in onCreateView, so app, context and screenWidth are ready before getLayoutId,
     * initViews and initData. The isRegistered check stops a second view creation from registering
     * the same fragment twice, which EventBus rejects. The handler is only built when the host is
     * a BaseActivity; in any other host it stays null.
     */
    private void initBase() {
        showErrors = true;
        app = QlMobileApp.getInstance();
        context = getActivity();
        screenWidth = DisplayUtils.getScreenWidth(getActivity());
        int screenHeight = DisplayUtils.getScreenHeight(getActivity());

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (getActivity() instanceof BaseActivity) {
            initHandler();
        }
    }

    /**
     * Closes any showing shared dialog first, so at most one is visible at a time. Errors while
     * closing the old dialog are printed and do not stop the new one. Any error while building or
     * showing the new dialog is logged under TAG and swallowed.
     */
    public void showDialog(String title, String msg, boolean singleButton) {
        try {
            try {
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.cancel();
                    messageDialog.dismiss();
                    messageDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            messageDialog = new DialogUtils(context, title, msg, null, singleButton);
            messageDialog.show();
            // The listener is attached after show(). Both buttons only dismiss, and they act on
            // whatever the static field holds at click time.
            messageDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    messageDialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    messageDialog.dismiss();
                }
            });
        } catch (Exception e) {
            LogUtil.logInfoWithTag(TAG, "DialogShow--->" + e.toString());
        }
    }

    /**
     * Null or empty text shows nothing. Otherwise the text goes in the title slot with an empty
     * body and a single button.
     */
    public void showMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        showDialog(msg, "", true);
    }

    /**
     * A visible loading dialog is replaced, not stacked. Unlike showDialog, an error while
     * creating or showing the new one is not caught here.
     */
    public void showLoading(String msg) {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingDialog = new ProgressDialog(getActivity(), msg);
        loadingDialog.show();
    }

    protected void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing when no dialog exists, so it can be called repeatedly; errors while closing are
     * printed and swallowed.
     */
    public void dismissLoading() {
        try {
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configType = QlMobileApp.getInstance().mConfigInfo.getQsid();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initBase();
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        initData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loading dialog is closed here too, so a spinner does not outlive the fragment.
        dismissLoading();
        // 反注册EventBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDetach() {
        // Clears both dialogs. Because messageDialog is static, detaching any fragment also closes
        // a message dialog shown by another fragment.
        super.onDetach();
        try {
            if (loadingDialog != null) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (messageDialog != null) {
                messageDialog.cancel();
                messageDialog.dismiss();
                messageDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * 初始化Base Handler
     */
    protected void initHandler() {
        // The guard lets a repeated onCreateView reuse the existing handler instead of building a
        // second one.
        if (handler == null) {
            handler = new WeakActivityHandler((BaseActivity) getActivity()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // A message that arrives after the fragment has left its activity is dropped
                    // before any dialog or UI work, and handleMessage2 is not called for it.
                    if (BaseFragment.this.getActivity() == null) {
                        return;
                    }

                    switch (msg.what) {
                        case 106:
                            // 应答超时不提示
                            ((String) msg.obj).contains("接收委托服务器应答数据超时");
                            break;
                        case 107:
                            // 应答超时不提示
                            ((String) msg.obj).contains("接收委托服务器应答数据超时");
                            break;
                        // Closes the spinner and shows msg.obj as a message; an empty string shows
                        // nothing, because showMessage ignores it.
                        case -100:
                            dismissLoading();
                            String error = (String) msg.obj;
                            showMessage(error);
                            break;
                        // Always closes the spinner. No dialog is shown for arg1 232, 26 or 212,
                        // or while showErrors is false. For a String payload, text with the
                        // no-records or reply-timeout phrase stays silent. arg2 16 with arg1 114
                        // and the no-results phrase becomes a short toast. Any other non-empty
                        // text becomes a dialog unless arg1 is 213. Example: arg1 100 with obj "x"
                        // reaches showMessage("x").
                        case 102:
                            dismissLoading();
                            if (msg.arg1 == 232
                                    || msg.arg1 == 26
                                    || msg.arg1 == 212
                                    || !showErrors) {
                                break;
                            }

                            if (msg.obj instanceof String) {
                                String message = (String) msg.obj;
                                if (!TextUtils.isEmpty(message)) {
                                    if (message.contains("结果集没有记录")
                                            || ((String) msg.obj).contains("接收委托服务器应答数据超时")) {
                                        break;
                                    } else if (msg.arg2 == 16
                                            && msg.arg1 == 114
                                            && message.contains("没有查询结果")) {
                                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (msg.arg1 != 213) {
                                            showMessage(message);
                                        }
                                    }
                                }
                            }
                            break;
                    }

                    // The subclass hook runs for every message that passed the activity check,
                    // including those where a case broke out early.
                    handleMessage2(msg);
                    // Keyed on arg1 alone, whatever msg.what is: a RecordSet payload with arg1 243
                    // opens the risk tip on the host activity.
                    if (msg.arg1 == 243) {
                        if (msg.obj != null && msg.obj instanceof RecordSet) {
                            RiskTipHelper.getInstance().showRiskTip(BaseFragment.this.getActivity(),
                                    (RecordSet) msg.obj);
                        }
                    }
                }
            };
        }
    }

    // 只接收消息
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(ResultEvent event) {
    }

    /**
     * Called by the base handler after its own handling of each message; it is only reached when
     * the host is a BaseActivity, since otherwise no handler exists.
     */
    public abstract void handleMessage2(Message msg);
}
