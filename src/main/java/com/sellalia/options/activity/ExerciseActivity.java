/*
 * Hosts the exercise screen as three tabs in one RadioGroup, each backed by a fragment shown in
 * fl_content. onCheckedChanged maps rbtn_1 to rbtn_3 onto indexes 0 to 2 of fragments, whose order
 * must match, and swaps them by hide and show, so each fragment is added once and then kept.
 * fragments must be built by initListeners before any check change arrives.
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
import com.sellalia.options.fragment.AutoExerciseFragment;
import com.sellalia.options.fragment.ExerciseCancelFragment;
import com.sellalia.options.fragment.ExerciseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 行权
 */
public class ExerciseActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private RadioGroup tabGroup;
    private TextView titleText;

    private List<BaseFragment> fragments;
    /**
     * -1 means no fragment is shown yet, so the first switch skips the hide step.
     */
    private int currentTab = -1;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_exercise);
    }

    @Override
    protected void initViews() {

    }

    private void initFragments() {
        fragments = new ArrayList<>();
        ExerciseFragment exerciseFragment = new ExerciseFragment();
        AutoExerciseFragment autoExerciseFragment = new AutoExerciseFragment();
        ExerciseCancelFragment exerciseCancelFragment = new ExerciseCancelFragment();
        fragments.add(exerciseFragment);
        fragments.add(autoExerciseFragment);
        fragments.add(exerciseCancelFragment);
    }

    @Override
    protected void handleHandlerMessage(Message msg) {

    }

    @Override
    protected void initEvents() {
        tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("行权");

        // Only the value 13 hides the tab; any other value, including the default 0 when the key
        // is missing, takes the else branch.
        int qsdm = iniFile.getInt("login", "qsdm", 0);
        if (qsdm == 13) {
            // 券商代码为 13 时隐藏第三个标签（行权撤销）
            tabGroup.getChildAt(2).setVisibility(View.GONE);
        } else {
            tabGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListeners() {
        initFragments();
        // The first fragment appears only if this check reaches onCheckedChanged, which needs the
        // listener from loadData already attached.
        View firstTab = tabGroup.getChildAt(0);
        if (firstTab instanceof RadioButton) {
            ((RadioButton) firstTab).setChecked(true);
        }
    }

    @Override
    protected void loadData() {
        tabGroup.setOnCheckedChangeListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int newTabIndex = -2;
        int id = checkedId;
        if (id == R.id.rbtn_1) {
            newTabIndex = 0;
        } else if (id == R.id.rbtn_2) {
            newTabIndex = 1;
        } else if (id == R.id.rbtn_3) {
            newTabIndex = 2;
        }

        if (currentTab != newTabIndex) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // hide rather than remove keeps the old fragment and its views for when its tab is
            // chosen again.
            if (currentTab != -1) {
                fragmentTransaction.hide(fragments.get(currentTab));
            }
            if (!fragments.get(newTabIndex).isAdded()) {
                fragmentTransaction.add(R.id.fl_content, fragments.get(newTabIndex));
            }
            fragmentTransaction.show(fragments.get(newTabIndex)).commit();
            currentTab = newTabIndex;
        }
    }

    @Override
    public void onClick(View v) {
        // Only tv_back is registered with this listener, so any click here closes the screen.
        finish();
    }

}
