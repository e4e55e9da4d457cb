/*
 * Shows the QR-code sharing layout with a fixed title and a back button that finishes the
 * activity. It uses no data and handles no messages.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;

/**
 * 分享界面
 */
public class ShareActivity extends BaseActivity {

	private TextView backView;
	private TextView titleView;

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_share);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {
		// Found in initEvents and used by the later hooks, which rely on this order.
		backView = (TextView) findViewById(R.id.tv_back);
		titleView = (TextView) findViewById(R.id.tv_title);
	}

	@Override
	protected void initListeners() {
		titleView.setText("二维码分享");
	}

	@Override
	protected void loadData() {
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void handleHandlerMessage(Message msg) {

	}


}
