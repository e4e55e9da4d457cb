/*
 * Hosts OrderCancelFragment full-screen in direct cancel mode and connects the title-bar buttons
 * to it. initListeners creates the fragment and commits it into fl_content; initEvents sets the
 * title and back button and adds two actions that first require app.isTradeLogin.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.fragment.OrderCancelFragment;

public class OptionsCancelActivity extends BaseActivity {

    /**
     * Stays null until initListeners runs, so the button handlers check it before use.
     */
    private OrderCancelFragment orderCancelFragment = null;

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_options_cancel);
    }

    @Override
    protected void initListeners() {
        orderCancelFragment = new OrderCancelFragment();
        // Set before the commit so the fragment sees direct mode once attached.
        orderCancelFragment.directCancel = true;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_content, orderCancelFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void initEvents() {
        ((TextView) findViewById(R.id.tv_title)).setText("撤单");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_right))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!app.isTradeLogin)
                            return;
                        // The text button cancels all orders and the refresh icon only
                        // requeries them.
                        if (orderCancelFragment != null)
                            orderCancelFragment.cancelAllOrders();
                    }
                });
        ((ImageView) findViewById(R.id.iv_refresh))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a trade login the refresh tap does nothing.
                        if (!app.isTradeLogin)
                            return;
                        if (orderCancelFragment != null) {
                            orderCancelFragment.queryOrders();
                        }
                    }
                });
    }

    @Override
    protected void loadData() {
    }

    /**
     * Replies are left to the fragment, so this screen ignores handler messages.
     */
    @Override
    protected void handleHandlerMessage(Message msg) {
    }
}
