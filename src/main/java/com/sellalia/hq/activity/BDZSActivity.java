/*
 * Hosts three BDZSFragment pages made with types 3, 4 and 5 and switches between them through a
 * radio tab bar. initEvents binds the views and the check listener, and loadData builds the
 * fragments and checks the first radio button, which fires onCheckedChanged and shows the first
 * page. Each page is added on first use and afterwards only hidden and shown, so it keeps its
 * state while another tab is selected.
 */
package com.sellalia.hq.activity;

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
import com.sellalia.hq.fragment.BDZSFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 波动指数
 */
public class BDZSActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private TextView tvTitle;
    private RadioGroup rgTab;
    private List<BaseFragment> fragments;

    /**
     * Index into fragments of the page on screen, or -1 before any tab has been checked.
     */
    private int currentIndex = -1;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_bdzs);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {
        initFragments();

        // Needs rgTab from initEvents and the list from initFragments just above; since the
        // listener is already set, checking the button shows page 0.
        View rButton = rgTab.getChildAt(0);// 获得第一个Radio
        if (rButton instanceof RadioButton) {
            ((RadioButton) rButton).setChecked(true);
        }
    }

    @Override
    protected void initEvents() {
        rgTab = (RadioGroup) findViewById(R.id.rg_tab);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        tvTitle.setText("波动指数");
        rgTab.setOnCheckedChangeListener(this);
    }


    /**
     * 初始化 Fragment, 并添加到队列中
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        BDZSFragment fragment3 = BDZSFragment.newInstance(3);
        BDZSFragment fragment4 = BDZSFragment.newInstance(4);
        BDZSFragment fragment5 = BDZSFragment.newInstance(5);

        fragments.add(fragment3);
        fragments.add(fragment4);
        fragments.add(fragment5);
    }

    @Override
    protected void initListeners() {
        // The back view is the only click source registered, so onClick simply finishes the
        // activity.
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Maps the three radio ids to indices 0 to 2; rbtn_2, for example, gives index 1, the type
        // 4 page.
        int position = -2;

        if (checkedId == R.id.rbtn_1) {
            position = 0;
        } else if (checkedId == R.id.rbtn_2) {
            position = 1;
        } else if (checkedId == R.id.rbtn_3) {
            position = 2;
        }

        // Re-checking the tab already shown leaves the transaction untouched.
        if (currentIndex == position) return;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentIndex != -1) {
            transaction.hide(fragments.get(currentIndex));
        }
        // A page is added to fl_content only the first time; later selections just show the
        // existing instance.
        if (!fragments.get(position).isAdded()) {
            transaction.add(R.id.fl_content, fragments.get(position));
        }
        transaction.show(fragments.get(position));
        transaction.commit();

        currentIndex = position;
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void handleHandlerMessage(Message msg) {

    }
}
