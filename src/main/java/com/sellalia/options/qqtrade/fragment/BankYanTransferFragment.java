/*
 * Transfer page that returns layout id 0, so BaseLazyFragment inflates no view and skips its
 * initData and initView; it only logs its two visibility callbacks.
 */
package com.sellalia.options.qqtrade.fragment;

import com.sellalia.utils.LogUtil;

/**
 * 银证转账
 */
public class BankYanTransferFragment extends BaseLazyFragment {

    private static final String TAG = BankYanTransferFragment.class.getSimpleName();

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public void onFirstUserVisible() {
        LogUtil.logWarnWithTag(TAG,"onFirstUserVisible");
    }

    @Override
    public void onUserVisible() {
        LogUtil.logWarnWithTag(TAG,"onUserVisible");
    }
}
