/*
 * Hosts a TradeFragment in fl_content, opening it on the tab from the "trade_index" extra (0 when
 * absent), and passes activity results on to it.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.main.fragment.TradeFragment;

public class TradeActivity extends BaseActivity {

    /**
     * Assigned in initEvents; stays null until that runs.
     */
    private TradeFragment tradeFragment = null;
    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_trade);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any exception while forwarding, including one from a null tradeFragment, is caught and
        // ignored, so that result is dropped.
        try {
            tradeFragment.onActivityResult(requestCode,resultCode,data);
        }catch (Exception e){}
    }

    @Override protected void initViews() { }

    @Override protected void initListeners() {  }


    @Override
    protected void initEvents() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        tradeFragment = new TradeFragment();
        // currentTab is set before the transaction commits, so the value is in place when the
        // fragment attaches.
        tradeFragment.currentTab=getIntent().getIntExtra("trade_index", 0);
        transaction.replace(R.id.fl_content, tradeFragment);
        transaction.commit();
    }

    @Override protected void loadData() {  }

    @Override
    protected void handleHandlerMessage(Message msg) {
    }
}
