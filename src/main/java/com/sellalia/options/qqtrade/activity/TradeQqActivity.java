/*
 * Hosts the trade screen: a bottom RadioGroup of tabs read from the "trade" section of iniFile,
 * and a ViewPager over the four fragments built in initFragments. Each tab button gets its menu
 * index as its view id, and the two listeners use that id as the page index, so tab and page stay
 * in step whichever one the user moves. initListeners relies on initEvents having found menuGroup
 * and viewPager, and on initData having set the layout. It fills the fragment list before the
 * adapter is built from it.
 */
package com.sellalia.options.qqtrade.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.TabFragmentsAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.qqtrade.fragment.BankYanTransferFragment;
import com.sellalia.options.qqtrade.fragment.ExerciseFragment;
import com.sellalia.options.qqtrade.fragment.LockUnlockFragment;
import com.sellalia.options.qqtrade.fragment.OrderQqFragment;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易功能主界面
 */
public class TradeQqActivity extends BaseActivity {

    private RadioGroup menuGroup;
    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();

    //RadioGroup监听器
    private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The RadioButton ids are the loop indices 0..n-1 from initTabButtons, so the checked
            // id doubles as the ViewPager page index.
            viewPager.setCurrentItem(checkedId);
        }
    };

    //ViewPager监听器
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Page position maps to the button whose id is that index (ids keep the menu index,
            // even past a skipped entry); this keeps the bottom tab in step with swipes.
            View view = menuGroup.findViewById(position);
            if (view instanceof RadioButton) {
                ((RadioButton) view).setChecked(true);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    //设置底部按键
    private void initTabButtons() {
        ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.btmbar_text_selector);
        // The tab count comes from the "num" key. With 0 or a missing key the loop adds no
        // buttons, and no division by tabNum takes place.
        int tabNum = iniFile.getInt("trade", "num", 0);
        String menu = "", nodeName = "";
        String tabName = "";
        RadioButton radioButton;
        for (int i = 0; i < tabNum; i++) {
            nodeName = "menu" + (i + 1);
            menu = iniFile.getString("trade", nodeName, "");
            // An empty menuN entry adds no button, but its index is still used up. Later buttons
            // therefore keep ids that match their menu position, and every button is sized for
            // tabNum slots.
            if (menu.length() <= 0) {
                continue;
            }
            // Menu entries are comma-separated, and the first field is the tab label.
            tabName = StringUtils2.getField(menu, 1, ',');
            StringUtils2.getFieldValue(menu, 2, ',');
            radioButton = new RadioButton(this);
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setCompoundDrawablePadding(5);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(tabName);
            radioButton.setTextColor(csl);
            radioButton.setBackgroundResource(R.drawable.btmbar_bg_selector);
            radioButton.setPadding(0, 15, 0, 10);
            // Each button gets an equal share of the screen width by integer division, e.g. 1080 /
            // 4 = 270 pixels.
            menuGroup.addView(radioButton, screenWidth / tabNum, RadioGroup.LayoutParams.WRAP_CONTENT);
        }
        // The listener is attached before the first child is checked, so that check also asks the
        // pager to move to the first button's id.
        menuGroup.setOnCheckedChangeListener(tabCheckListener);
        View view = menuGroup.getChildAt(0);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
    }

    //初始化数据
    private void initFragments() {
        Fragment orderFragment = new OrderQqFragment(); //期权委托
        Fragment bankYanFragment = new BankYanTransferFragment(); //银证转账
        Fragment lockFragment = new LockUnlockFragment();//锁定解锁
        Fragment exerciseFragment = new ExerciseFragment();//行权

        fragments.add(orderFragment);
        fragments.add(bankYanFragment);
        fragments.add(lockFragment);
        fragments.add(exerciseFragment);
    }

    //初始化ViewPage
    private void initViewPager() {
        // With the four pages from initFragments, a limit of 3 keeps every other page retained
        // from any position.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new TabFragmentsAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void handleHandlerMessage(Message msg) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        // Fragments must exist before initViewPager hands the list to the adapter, and the buttons
        // are made before the pager gets its page listener.
        initFragments();
        initTabButtons();
        initViewPager();
    }

    @Override
    protected void initEvents() {
        menuGroup = (RadioGroup) findViewById(R.id.rg_btm);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_trade_qq);
    }
}
