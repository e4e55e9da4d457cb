/*
 * Hosts QQBDFragment in fl_container, using the same ql_activity_my_choose layout as the watchlist
 * page; the other lifecycle hooks do nothing.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.hq.fragment.QQBDFragment;

public class QQBDActivity extends BaseActivity {

    @Override
    protected void initEvents() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        QQBDFragment fragment = new QQBDFragment();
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
