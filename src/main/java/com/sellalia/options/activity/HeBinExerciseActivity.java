/*
 * Hosts two tab pages for merged exercise and for cancelling it, switching between them with a
 * RadioGroup. Pages are hidden and shown rather than replaced, so each keeps its state. On startup
 * the stored login value qsdm decides whether the second tab stays visible. Any registered click
 * closes the screen.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.options.fragment.HeBinExerciseCancelFragment;
import com.sellalia.options.fragment.HeBinExerciseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并行权
 */
public class HeBinExerciseActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private RadioGroup tabGroup;
	private TextView titleView;
	private List<BaseFragment> fragments;
	/**
	 * -1 means no page has been shown yet, so the first switch hides nothing.
	 */
	private int currentPage = -1;

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_hebinexercise);
	}

	@Override
	protected void initViews() {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int pos = -2;
		if (checkedId == R.id.rbtn_1) {
			pos = 0;
		} else if (checkedId == R.id.rbtn_2) {
			pos = 1;
		}
		if (currentPage != pos) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			// The old page is hidden rather than removed, and each page is added to fl_content
			// only when first shown.
			if (currentPage != -1) fragmentTransaction.hide(fragments.get(currentPage));
			if (!fragments.get(pos).isAdded())
				fragmentTransaction.add(R.id.fl_content, fragments.get(pos));
			fragmentTransaction.show(fragments.get(pos));
			fragmentTransaction.commit();
			currentPage = pos;
		}
	}

	private void initFragments() {
		fragments = new ArrayList<>();
		HeBinExerciseFragment exerciseFragment = new HeBinExerciseFragment();
		HeBinExerciseCancelFragment exerciseCancelFragment = new HeBinExerciseCancelFragment();
		fragments.add(exerciseFragment);
		fragments.add(exerciseCancelFragment);
	}

	@Override
	public void onClick(View v) {
		// Only tv_back is registered with this listener, so any click here means back.
		finish();
	}

	@Override
	protected void initListeners() {
		// fragments must exist before the first tab is checked, because onCheckedChanged indexes
		// into it.
		initFragments();
		View firstTab = tabGroup.getChildAt(0);
		if (firstTab instanceof RadioButton) ((RadioButton) firstTab).setChecked(true);
	}

	@Override
	protected void initEvents() {
		tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("合并行权");
		// Reads qsdm from the login section of the stored settings, with 0 when it is absent.
		int qsdm = iniFile.getInt("login", "qsdm", 0);
		// 券商代码为13时隐藏第二个页签
		if (qsdm == 13) {
			tabGroup.getChildAt(1).setVisibility(View.GONE);
		} else {
			// Here the whole tab group is made visible, not just the second tab.
			tabGroup.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void loadData() {
		tabGroup.setOnCheckedChangeListener(this);
		findViewById(R.id.tv_back).setOnClickListener(this);
	}

	@Override
	public void handleHandlerMessage(Message msg) {
	}
}
