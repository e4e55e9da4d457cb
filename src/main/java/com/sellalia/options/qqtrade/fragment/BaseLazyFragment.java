/*
 * Base for the trade pages that holds back their first-load work until the fragment's activity is
 * created and the fragment has first been marked visible. lazyLoad is where the two meet:
 * onActivityCreated and the first visible hint both call it, and only the second call runs
 * onFirstUserVisible. After that, visibility hints and resume/pause pairs drive onUserVisible and
 * onUserInvisible. The class also supplies shared dialog, loading and toast helpers. From view
 * creation until onDestroy, each instance is registered with the default EventBus.
 */
package com.sellalia.options.qqtrade.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.ResultEvent;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.DisplayUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.ProgressDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 支持懒加载
 */
public abstract class BaseLazyFragment extends Fragment {

    private static final String TAG = BaseLazyFragment.class.getSimpleName();

    protected QlMobileApp app;
    public ProgressDialog progressDialog;
    /**
     * The dialog is static, so one is shared by every instance; shownDialog records whether this
     * instance created the current one.
     */
    public static DialogUtils dialog;
    private DialogUtils shownDialog;
    public boolean isResumed;
    protected int screenWidth;
    protected Context context;
    protected View rootView;

    private boolean isFirstVisible = true;
    private boolean isFirstInvisible = true;
    /**
     * The first onResume is skipped, so it reports no onUserVisible, and isResumed stays false
     * until a later resume.
     */
    private boolean skipFirstResume = true;
    /**
     * Set by the first lazyLoad call; the next call runs onFirstUserVisible.
     */
    private boolean hasLoaded;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void onFirstUserVisible();

    public abstract void onUserVisible();

    public void onFirstUserInvisible() {

    }

    public void onUserInvisible() {

    }

    private void initData() {
        app = QlMobileApp.getInstance();
        context = getActivity();
        screenWidth = DisplayUtils.getScreenWidth(getActivity());
        DisplayUtils.getScreenHeight(getActivity());
        // The check avoids a second register when the view is created again. The empty onEvent
        // below gives the class the @Subscribe method that EventBus registration needs.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void showDialog(String title, String content, boolean cancelAble) {
        try {
            // Any dialog still showing is closed first, even one opened by another fragment, so
            // only one dialog is on screen. Failures while showing are logged, not thrown.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }
            dialog = new DialogUtils(context, title, content, null, cancelAble);
            shownDialog = dialog;
            dialog.show();
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            LogUtil.logInfoWithTag(TAG, "DialogShow--->" + e.toString());
        }
    }

    //显示消息
    public void showMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // The message becomes the dialog title, with empty content.
        showDialog(msg, "", true);
    }

    public void showLoading(String msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(getActivity(), msg);
        progressDialog.show();
    }

    protected void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void dismissLoading() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lazyLoad();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout id of 0 falls back to the default view. In that case initData and initView do
        // not run, and app, context and screenWidth stay unset.
        if (getLayoutId() != 0) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initData();
            initView();
            return rootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Only the dialog this instance opened is dismissed, so a page being destroyed does not
        // close another page's dialog.
        if (dialog != null && dialog == shownDialog) {
            dialog.dismiss();
            dialog = null;
        }
        shownDialog = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a page currently marked visible reports becoming invisible.
        if (getUserVisibleHint()) {
            onUserInvisible();
        }
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (skipFirstResume) {
            skipFirstResume = false;
            return;
        }
        if (getUserVisibleHint()) {
            onUserVisible();
        }
        isResumed = true;
    }

    /**
     * Example: if the first visible hint arrives before onActivityCreated, the hint only sets
     * hasLoaded, and onActivityCreated then calls onFirstUserVisible.
     */
    public synchronized void lazyLoad() {
        if (hasLoaded) {
            onFirstUserVisible();
        } else {
            hasLoaded = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isFirstVisible) {
                isFirstVisible = false;
                lazyLoad();
            } else {
                onUserVisible();
            }
        } else {
            // The first hidden hint goes to onFirstUserInvisible; later ones go to
            // onUserInvisible.
            if (isFirstInvisible) {
                isFirstInvisible = false;
                onFirstUserInvisible();
            } else {
                onUserInvisible();
            }
        }
    }

    //EventBus接收消息
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(ResultEvent event) {

    }
}
