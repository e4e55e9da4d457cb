/*
 * Hosts a QLMTxbjFragment in the fl_container of the ql_activity_my_choose layout; the activity
 * handles no messages or listeners of its own.
 */
package com.sellalia.hq.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.hq.fragment.QLMTxbjFragment;

/**
 * T型报价
 */

public class TxbjActivity extends BaseActivity {
	public QLMTxbjFragment txbjFragment = null;

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_my_choose);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void handleHandlerMessage(Message msg) {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {
		// replace removes any fragment already in fl_container, so only this new instance stays
		// there; the public field lets other code reach it.
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		txbjFragment = new QLMTxbjFragment();
		transaction.replace(R.id.fl_container, txbjFragment);
		transaction.commit();
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void loadData() {
	}
}
