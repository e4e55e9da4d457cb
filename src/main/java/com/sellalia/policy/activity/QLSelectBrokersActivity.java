/*
 * Shows a list of brokers read from the brokers.cfg asset and, when one is tapped, posts it on the
 * default EventBus wrapped in an ItemHolder and closes. The entries are parsed into brokers in
 * initListeners, and the click handler reads from that same list.
 */
package com.sellalia.policy.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseHolderAdapter;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ItemHolder;
import com.sellalia.common.bean.TypedValue;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QLSelectBrokersActivity extends BaseActivity {

    private ListView lv_brokers;
    /**
     * Stays null until initListeners runs; the click handler checks for null and for an empty list
     * before using it.
     */
    private List<TypedValue> brokers = null;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_select_brokers);
    }

    @Override
    protected void handleHandlerMessage(Message msg) {
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("请选择");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv_brokers = (ListView) findViewById(R.id.lv_brokers);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initListeners() {
        ConfigParser mConfigParser = new ConfigParser();
        // The asset text is read and parsed on every creation, with no caching.
        String config = mConfigParser.readAsset(appContext, "brokers.cfg");
        mConfigParser.parse(config);

        brokers = new ArrayList<TypedValue>();
        // The count comes from "list_all"/"num", and entries are keys c1 to cN. Field 1 of each
        // comma-separated entry becomes the int id and field 2 the name, so for N = 2 keys c1 and
        // c2 are read.
        int count = mConfigParser.getInt("list_all", "num", 0);
        for (int i = 0; i < count; i++) {
            TypedValue broker = new TypedValue();
            String s = mConfigParser.getString("list_all", "c" + (i + 1), "");
            broker.id = StringUtils2.getIntValue(s, 1, ',');
            broker.name = StringUtils2.getValue(s, 2, ',');
            brokers.add(broker);
        }
        // Built with no data and filled by replaceAll after being attached, so the list shows
        // exactly the parsed brokers in configuration order.
        BaseHolderAdapter<TypedValue, AdapterHelper> adapter = new BaseListAdapter<TypedValue>(appContext, R.layout.ql_item_listview_textview) {
            @Override
            protected void convert(AdapterHelper helper, TypedValue item) {
                helper.setText2(R.id.tv_label, item.name);
            }
        };
        lv_brokers.setAdapter(adapter);
        adapter.replaceAll(brokers);
        lv_brokers.setOnItemClickListener(itemClickListener);
    }

    /**
     * Sends the broker at the tapped position to any EventBus subscriber and finishes; no activity
     * result is set.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (brokers == null || brokers.size() == 0) return;
            EventBus.getDefault().post(new ItemHolder(brokers.get(position)));
            finish();
        }
    };
}
