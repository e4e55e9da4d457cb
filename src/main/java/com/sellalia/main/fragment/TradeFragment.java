/*
 * Hosts two child fragments, options trading at index 0 and stock trading at index 1, switched by
 * two tab labels. currentTab is the tab wanted and shownTab the tab on screen, and showCurrentTab
 * reconciles them in one child transaction. Tab taps, login activity results (delivered as handler
 * message 987) and becoming visible again all set currentTab and lead to showCurrentTab. A tap
 * that needs a login starts the login activity instead. initData has to run after initViews,
 * because showCurrentTab does nothing while tabViews is null.
 */
package com.sellalia.main.fragment;

import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.login.LoginForGPActivity;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.fragment.TradeOptionsFragment;
import com.sellalia.stock.fragment.TradeStockFragment;

import java.util.ArrayList;
import java.util.List;

public class TradeFragment extends BaseFragment {

    /**
     * currentTab is used as an index into tabViews and fragments, so it must be 0 or 1. A value
     * set before initData decides which tab appears first.
     */
    public int currentTab = 0;// 0：期权，1：股票
    /**
     * The tab currently on screen. showCurrentTab does nothing while it equals currentTab.
     */
    private int shownTab = 0;
    /**
     * Index order matches fragments: 0 is the options tab and 1 the stock tab.
     */
    private TextView[] tabViews;
    private List<Fragment> fragments;
    private TradeOptionsFragment optionsFragment = null;
    private TradeStockFragment stockFragment = null;
    /**
     * If the tab's login flag is not set, the login activity is started for result with request
     * code 1, and currentTab is left unchanged.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_options://期权
                    if (!app.isTradeLogin) {
                        Intent intent = new Intent(getActivity(), LoginForQQActivity.class);
                        intent.putExtra("from_which_page", 12);
                        startActivityForResult(intent, 1);
                        return;
                    }
                    currentTab = 0;
                    break;
                case R.id.tv_stock://股票
                    if (!app.isGpLogin) {
                        Intent intent = new Intent(getActivity(), LoginForGPActivity.class);
                        intent.putExtra("from_which_page", 10);
                        startActivityForResult(intent, 1);
                        return;
                    }
                    currentTab = 1;
                    break;
            }
            showCurrentTab();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 988 selects the stock tab and 986 selects the options tab. Both cases post message 987
        // so that showCurrentTab runs through the handler rather than inside the result callback.
        if (resultCode == 988) {
            currentTab = 1;
            handler.sendEmptyMessage(987);
        } else if (resultCode == 986) {
            currentTab = 0;
            handler.sendEmptyMessage(987);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // fragments is null until initData runs, so there is nothing to hide or show before then.
        if (fragments == null || fragments.size() != 2) {
            return;
        }

        // Each child is hidden in its own transaction. An exception stops any remaining hides.
        if (hidden) {
            for (int i = 0; i < 2; i++) {
                Fragment fragment = fragments.get(i);
                try {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.hide(fragment);
                    transaction.commit();
                } catch (Exception e) {
                    return;
                }
            }
        } else {
            // Forces shownTab to differ from currentTab so that showCurrentTab redraws the tab state
            // when the fragment is shown again.
            shownTab = currentTab == 0 ? 1 : 0;
            showCurrentTab();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trade;
    }

    @Override
    public void initViews() {
        TextView back = (TextView) rootView.findViewById(R.id.tv_back);

        if (app.getIsOpenSdk() || getActivity() instanceof TradeActivity) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        } else {
            back.setVisibility(View.GONE);
        }

        tabViews = new TextView[2];
        tabViews[0] = (TextView) rootView.findViewById(R.id.tv_options);
        tabViews[0].setOnClickListener(tabClickListener);
        tabViews[1] = (TextView) rootView.findViewById(R.id.tv_stock);
        tabViews[1].setOnClickListener(tabClickListener);
        // With HaveStock/isHave set to 1, the stock tab and its separator are hidden, leaving only
        // the options tab.
        if (app.getMIniFile().getInt("HaveStock", "isHave", 0) == 1) {
            rootView.findViewById(R.id.iv_separate).setVisibility(View.GONE);
            tabViews[1].setVisibility(View.GONE);
        }

        View refresh = rootView.findViewById(R.id.iv_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh only reaches the fragment of the current tab, and only once that
                // fragment exists and the matching login flag is set.
                if (currentTab == 0) {
                    if (optionsFragment != null && app.isTradeLogin)
                        optionsFragment.requestData(true);
                } else if (currentTab == 1) {
                    if (stockFragment != null && app.isGpLogin)
                        stockFragment.requestStockPositions(true);
                }
            }
        });
    }

    @Override
    public void initData() {
        // The order of adding fixes the indexes: options is 0 and stock is 1. This matches
        // tabViews and the size-2 check in onHiddenChanged.
        fragments = new ArrayList<>();

        optionsFragment = new TradeOptionsFragment();
        fragments.add(optionsFragment);

        stockFragment = new TradeStockFragment();
        fragments.add(stockFragment);

        // Same trick as in onHiddenChanged, so the first showCurrentTab call actually adds and shows the
        // current tab's fragment.
        shownTab = currentTab == 0 ? 1 : 0;
        showCurrentTab();
    }

    public void showCurrentTab() {
        if (tabViews != null && shownTab != currentTab) {
            // Example: with currentTab 1 and shownTab 0, the stock label is selected at size 20
            // and the options label set back to 16. The options fragment is hidden, and the stock
            // fragment is added to fl_content if needed and shown. shownTab then becomes 1, so a
            // repeat call does nothing.
            tabViews[currentTab].setSelected(true);
            tabViews[currentTab].setTextSize(20);
            tabViews[shownTab].setSelected(false);
            tabViews[shownTab].setTextSize(16);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.hide(fragments.get(shownTab));
            // A child is added only the first time its tab is shown. Later switches just hide and
            // show it.
            if (!fragments.get(currentTab).isAdded()) {
                transaction.add(R.id.fl_content, fragments.get(currentTab));
            }
            transaction.show(fragments.get(currentTab));
            transaction.commit();
            shownTab = currentTab;
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        // 987 is the message onActivityResult posts after it sets currentTab.
        if (msg.what == 987) {
            showCurrentTab();
        }
    }
}
