/*
 * Serves a fixed list of already created Fragment pages to a ViewPager. The page position indexes
 * straight into the list, and the page count is the list size.
 */
package com.sellalia.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面，每页一个已创建好的 Fragment。
 */
public class TabFragmentsAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public TabFragmentsAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
