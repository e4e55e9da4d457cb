/*
 * Exercise page that switches between two child panes, the manual exercise fragment and
 * AutoExerciseFragment, inside fl_content. The rg_tab buttons drive the switch through hide/show
 * transactions. On first visibility the page sets the title, hides the tabs for one broker code
 * and builds the child list. It then checks the first tab, which runs onCheckedChanged and shows
 * pane 0.
 */
package com.sellalia.options.qqtrade.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.options.fragment.AutoExerciseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 行权界面
 */
public class ExerciseFragment extends BaseLazyFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private RadioGroup tabGroup;
    /**
     * -1 means no child is shown yet, so the first switch hides nothing.
     */
    private int currentIndex = -1;
    private List<BaseFragment> fragments = new ArrayList<>();
    private TextView titleView;

    private void initData() {
        fragments.clear();
        com.sellalia.options.fragment.ExerciseFragment exerciseFragment = new com.sellalia.options.fragment.ExerciseFragment();
        AutoExerciseFragment autoExerciseFragment = new AutoExerciseFragment();
        fragments.add(exerciseFragment);
        fragments.add(autoExerciseFragment);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // rbtn_1 selects pane 0, and any other id selects pane 1.
        int toIndex = checkedId == R.id.rbtn_1 ? 0 : 1;
        if (currentIndex != toIndex) {
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            if (currentIndex != -1) {
                fragmentTransaction.hide(fragments.get(currentIndex));
            }
            // A child is added only once and is afterwards just hidden or shown, so it keeps its
            // state between switches.
            if (!fragments.get(toIndex).isAdded()) {
                fragmentTransaction.add(R.id.fl_content, fragments.get(toIndex));
            }
            fragmentTransaction.show(fragments.get(toIndex));
            fragmentTransaction.commit();
            currentIndex = toIndex;
        }
    }

    @Override
    public void onClick(View v) {
        // This listener is registered only on tv_back, and it closes the host activity.
        getActivity().finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_activity_exercise;
    }

    @Override
    public void onUserVisible() {

    }

    @Override
    public void initView() {
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_tab);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        tabGroup.setOnCheckedChangeListener(this);
        rootView.findViewById(R.id.tv_back).setOnClickListener(this);
    }

    @Override
    public void onFirstUserVisible() {
        titleView.setText("行权");
        //券商代码为13时隐藏切换标签
        if (app.getMIniFile().getInt("login", "qsdm", 0) == 13) {
            tabGroup.setVisibility(View.GONE);
        } else {
            tabGroup.setVisibility(View.VISIBLE);
        }

        // The child list must be built before the first tab is checked, because that check indexes
        // into it.
        initData();

        View view = tabGroup.getChildAt(0);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
    }
}
