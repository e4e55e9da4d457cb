/*
 * Hosts SettingFragment in fl_container, passing isshowback true so the fragment can offer a back
 * control. The other lifecycle hooks and the message handler are left empty.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.main.fragment.SettingFragment;

/**
 * 设置Activity
 */
public class SettingActivity extends BaseActivity {
	public SettingFragment settingFragment = null;

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_my_choose);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Bundle arg = new Bundle();
		// Read by SettingFragment through its newInstance arguments.
		arg.putBoolean("isshowback", true);
		settingFragment = SettingFragment.newInstance(arg);
		// replace rather than add, so the container ends up holding only this fragment.
		ft.replace(R.id.fl_container, settingFragment);
		ft.commit();
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void handleHandlerMessage(Message msg) {

	}

}
