/*
 * Shows a "更多" menu whose rows come from the trade configuration, and opens a different activity
 * for each tapped row. initViews binds the title, back and list views and decides whether the back
 * button shows. initData then fills menuItems from the config, hands that same list to a
 * single-layout adapter, and installs a click handler that reads the tapped label back from
 * menuItems by position. The back button is shown only when the app runs in SDK mode, where
 * tapping it finishes the host activity.
 */
package com.sellalia.main.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.hq.activity.EducationActivity;
import com.sellalia.hq.activity.HybjActivity;
import com.sellalia.main.activity.ImportantNoticeActivity;
import com.sellalia.main.activity.SettingActivity;
import com.sellalia.main.activity.ShareActivity;
import com.sellalia.news.InformationActivity;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;

/**
 * 更多菜单页面
 */
public class MoreFragment extends BaseFragment {

    private TextView titleView, backView;
    private ListView listView;

    /**
     * Fetched from the application on the first loadMenuItems call and kept for later calls.
     */
    private ConfigParser tradeCfg = null;
    private BaseListAdapter<String> adapter = null;
    /**
     * Shared by the adapter and the click handler, so a row's position indexes straight into this
     * list.
     */
    private ArrayList<String> menuItems = null;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_more;
    }

    @Override
    public void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        backView = (TextView) rootView.findViewById(R.id.tv_back);
        listView = (ListView) rootView.findViewById(R.id.lv_more);
        initBackButton();
    }

    @Override
    public void initData() {
        titleView.setText("更多");
        // loadMenuItems has to run before the adapter is built, because the adapter is handed the
        // menuItems list that loadMenuItems creates.
        loadMenuItems();
        adapter = new BaseListAdapter<String>(context, R.layout.ql_item_setting, menuItems) {
            @Override
            protected void convert(AdapterHelper helper, String item) {
                helper.setText2(R.id.tv_name, item);
                // Rows reuse the setting-item layout, and its stock-name field is hidden because
                // menu rows only carry a label.
                helper.setVisible(R.id.tv_stockName, false);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The branches test substrings in order and the first match wins, so a label
                // containing both 设置 and 资讯 opens the settings screen. A label that matches none
                // of them does nothing.
                String item = menuItems.get(position);
                if (item.contains("投资者教育")) {
                    startActivity(new Intent(getActivity(), EducationActivity.class));
                } else if (item.contains("合约筛选")) {
                    startActivity(new Intent(getActivity(), HybjActivity.class));
                } else if (item.contains("重要通告")) {
                    startActivity(new Intent(getActivity(), ImportantNoticeActivity.class));
                } else if (item.contains("二维码分享")) {
                    startActivity(new Intent(getActivity(), ShareActivity.class));
                } else if (item.contains("设置")) {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                } else if (item.contains("资讯")) {
                    startActivity(new Intent(getActivity(), InformationActivity.class));
                }
            }
        });
    }

    @Override
    public void handleMessage2(Message msg) {

    }

    private void loadMenuItems() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // A fresh list is built on each call, so reloading replaces the rows rather than appending
        // to them.
        menuItems = new ArrayList<>();
        // 从交易配置中读取菜单条目
        String[] entries = tradeCfg.getString("login", "更多菜单", "").split("\\|");
        if (entries.length > 0) {
            for (String entry : entries) {
                entry = StringUtils2.splitField(entry, 1, ',');
                menuItems.add(entry);
            }
        }
    }

    private void initBackButton() {
        // Back button visibility depends only on the SDK-mode flag; outside that mode the view is
        // GONE, so it takes no space in the layout.
        if (app.getIsOpenSdk()) {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            backView.setVisibility(View.GONE);
        }
    }
}
