/*
 * Hosts StockWithdrawFragment in the fl_withd_open container under the title "撤单", with a back
 * button that finishes the activity. The fragment's only argument is "history_query_child_type"
 * set to 3, and no intent extras are forwarded.
 */
package com.sellalia.stock.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.stock.fragment.StockWithdrawFragment;

public class StockWithdrawActivity extends BaseActivity {

	@Override
	protected void handleHandlerMessage(Message message) {
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_withdraw_open);
	}

	@Override
	protected void initListeners() {
		
		Bundle bundle = new Bundle();
		// This bundle is passed to the fragment's newInstance as its only input from this
		// activity.
		bundle.putInt("history_query_child_type", 3);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fl_withd_open, StockWithdrawFragment.newInstance(bundle));
		transaction.commit();
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.tv_back).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StockWithdrawActivity.this.finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("撤单");
		
	}

	@Override
	protected void loadData() {
		
	}

}
