/*
 * Builds a settings list from the trade configuration: one title row followed by one row per
 * configured entry, each shown with its own layout. initViews binds the views and shows a back
 * button when the "isshowback" argument is set or the app is in SDK mode. initData then loads the
 * items and builds the two-type adapter over that same list. Tapping a row matches its content
 * text against known labels and starts the matching activity, passing a title and a file name or
 * address for the document screens. Instances are meant to be made through newInstance, so that
 * getArguments has a bundle to read.
 */
package com.sellalia.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.ItemTypeSelector;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.hq.activity.HybjFiledManageActivity;
import com.sellalia.hq.activity.TxbjFiledManageActivity;
import com.sellalia.main.activity.AboutUsActivity;
import com.sellalia.main.activity.ConnectServerActivity;
import com.sellalia.main.activity.PublicLoadUrlActivity;
import com.sellalia.main.activity.PublicLoadlocalFileActivity;
import com.sellalia.main.activity.SelectServerActivity;
import com.sellalia.main.activity.SkinChangActivity;
import com.sellalia.utils.ConfigParser;

import java.util.ArrayList;

/**
 * 设置页面
 */
public class SettingFragment extends BaseFragment {

    private TextView titleView;
    private ListView listView;

    /**
     * Read from the application on the first loadItems call and reused afterwards.
     */
    private ConfigParser tradeCfg = null;
    private BaseListAdapter<SettingItem> adapter = null;
    /**
     * After loadItems, index 0 is always the title row, so list positions line up with the
     * adapter's rows and with the click listener.
     */
    private ArrayList<SettingItem> items = null;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The title row has empty content, so tapping it matches no branch. The first matching
            // label wins, so the order of the checks matters when a label holds more than one key.
            String content = items.get(position).content;
            if (content.contains("T型报价字段管理")) {
                startActivity(new Intent(getActivity(), TxbjFiledManageActivity.class));
            } else if (content.contains("合约报价字段管理")) {
                startActivity(new Intent(getActivity(), HybjFiledManageActivity.class));
            } else if (content.contains("关于我们")) {
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
            } else if (content.contains("免责声明")) {
                // The tapped row's own text becomes the screen title, so the heading follows
                // whatever the config calls the entry.
                Intent intent = new Intent(getActivity(), PublicLoadlocalFileActivity.class);
                intent.putExtra(PublicLoadlocalFileActivity.TITLE_KEY, content);
                intent.putExtra(PublicLoadlocalFileActivity.FILE_NAME_KEY, "disclaimer");
                startActivity(intent);
            } else if (content.contains("当前连接服务器")) {
                startActivity(new Intent(getActivity(), ConnectServerActivity.class));
            } else if (content.contains("风格切换")) {
                startActivity(new Intent(getActivity(), SkinChangActivity.class));
            } else if (content.contains("服务器默认选择")) {
                startActivity(new Intent(getActivity(), SelectServerActivity.class));
            } else if (content.contains("隐私协议") || content.contains("隐私条款")) {
                // When the ini-file id is 43, the privacy text opens as a web page at a fixed
                // address; any other id loads a bundled text file instead.
                if (app.getQSIDFromMIniFile() == 43) {
                    Intent intent = new Intent(getActivity(), PublicLoadUrlActivity.class);
                    intent.putExtra(PublicLoadUrlActivity.addressUrlKey,
                            "https://privacy.broker.example:9804/feedback/src/app/notice.html");
                    intent.putExtra(PublicLoadUrlActivity.titleKey, content);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), PublicLoadlocalFileActivity.class);
                    intent.putExtra(PublicLoadlocalFileActivity.TITLE_KEY, content);
                    intent.putExtra(PublicLoadlocalFileActivity.FILE_NAME_KEY, "YinSiXieYi.txt");
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_setting;
    }

    @Override
    public void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        TextView backView = (TextView) rootView.findViewById(R.id.tv_back);
        // Needs a non-null argument bundle, which newInstance supplies; a missing "isshowback" key
        // counts as false.
        if (getArguments().getBoolean("isshowback", false) || app.getIsOpenSdk()) {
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
        listView = (ListView) rootView.findViewById(R.id.lv_setting);
    }

    /**
     * Attaches the given bundle as the fragment's arguments, which initViews reads for
     * "isshowback".
     */
    public static SettingFragment newInstance(Bundle args) {
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {
        titleView.setText("系统设置");
        // loadItems has to run first, because initAdapter passes the items list to the adapter.
        loadItems();
        initAdapter();
    }

    @Override
    public void handleMessage2(Message msg) {
    }

    /**
     * 设置页面条目
     */
    private class SettingItem {
        /**
         * Selects the layout, and whether title or content is the text displayed.
         */
        public boolean isTitle;
        public String title;
        public String content;

        public SettingItem(boolean isTitle, String title, String content) {
            this.isTitle = isTitle;
            this.title = title;
            this.content = content;
        }
    }

    private void initAdapter() {
        // 不同的类型对应不同的条目布局
        ItemTypeSelector<SettingItem> selector = new ItemTypeSelector<SettingItem>() {
            @Override
            public int getItemViewType(int position, SettingItem item) {
                return item.isTitle ? 1 : 2; // 1标题 2内容
            }

            @Override
            public int getLayoutId(int position, SettingItem item) {
                return item.isTitle ? R.layout.ql_item_setting_title : R.layout.ql_item_setting;
            }

            @Override
            public int getViewTypeCount() {
                // Two layouts are in play: the title header and the plain setting row.
                return 2;
            }
        };
        adapter = new BaseListAdapter<SettingItem>(context, items, selector) {
            @Override
            protected void convert(AdapterHelper helper, SettingItem item) {
                // convert branches on the inflated layout rather than on isTitle, so it stays
                // consistent with getLayoutId.
                int layoutId = helper.layoutId;
                if (layoutId == R.layout.ql_item_setting_title) {
                    helper.setText2(R.id.tv_label, item.title);
                } else if (layoutId == R.layout.ql_item_setting) {
                    helper.setText2(R.id.tv_name, item.content);
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 加载条目
     */
    private void loadItems() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Replaced on every call, so repeated loads never duplicate rows.
        items = new ArrayList<>();
        // 添加标题
        String title = tradeCfg.getString("login", "设置类型", "");
        // The title row is added even when the config has no heading, in which case it shows an
        // empty label.
        items.add(new SettingItem(true, title, ""));
        // 添加配置中的条目
        String[] entries = tradeCfg.getString("login", "行情明细", "").split("\\|");
        if (entries.length > 0) {
            for (String entry : entries) {
                items.add(new SettingItem(false, "", entry));
            }
        }
    }
}
