/*
 * Hosts three swipeable fragment pages under a sliding tab strip, titled 自选, 全部 and a blank label.
 * The page list and the title list are filled in parallel in loadData, and the adapter reads both
 * by position. The strip is bound to the pager only after the adapter is set. The back label
 * returns result code 988 before closing.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.view.PagerSlidingTabStrip;
import com.sellalia.options.fragment.ChooseAllContractFragment;
import com.sellalia.options.fragment.ChooseMineContractFragment;
import com.sellalia.options.fragment.SearchFragment;

import java.util.ArrayList;
import java.util.List;

public class ChooseContractActivity extends BaseActivity {
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    /**
     * Pages and their tab titles are matched by index, so both lists must stay the same length. A
     * page with no title would make getPageTitle throw.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> titles = new ArrayList<String>();

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_choose_contract);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {
        fragments.add(ChooseMineContractFragment.newInstance());
        fragments.add(ChooseAllContractFragment.newInstance());
        fragments.add(SearchFragment.newInstance());

        titles.add("自选");
        titles.add("全部");
        // The third tab gets a title of two spaces rather than text.
        titles.add("  ");

        // getItem hands back the instances created above instead of building new ones on each
        // call.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // Binding comes after setAdapter, so the adapter and its titles are already in place when
        // the strip reads them.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void initEvents() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(988);
                finish();
            }
        });
    }

    @Override
    protected void initListeners() {
        // All three callbacks are empty, so page changes trigger nothing here.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    @Override
    protected void handleHandlerMessage(Message msg) {

    }
}
