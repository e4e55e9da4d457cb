/*
 * Shows the watchlist by placing a ZxFragment, built with withBackButton(true), into fl_container
 * of the ql_activity_my_choose layout; the other lifecycle hooks are empty.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.hq.fragment.ZxFragment;

/**
 * desc   : 自选股
 */

public class MyChooseActivity extends BaseActivity {

    @Override
    protected void initEvents() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ZxFragment fragment = new ZxFragment().withBackButton(true);
        transaction.replace(R.id.fl_container, fragment);
        transaction.commit();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void handleHandlerMessage(Message msg) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_my_choose);
    }
}
