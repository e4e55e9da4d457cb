/*
 * Hosts futures trading after login by placing a FuturesOrderFragment into its container view.
 */
package com.sellalia.futures.trade.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.futures.trade.fragment.FuturesOrderFragment;

public class QLFuturesMainActivity extends BaseActivity {

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_qh_main);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initEvents() {
        // replace drops any fragment already in fl_container, so each run of initEvents leaves one
        // new FuturesOrderFragment there; commit schedules the change rather than applying it at
        // once.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, new FuturesOrderFragment());
        transaction.commit();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void handleHandlerMessage(Message msg) {

    }
}
