/*
 * Offers a fixed list of three price modes for a reverse order. On a tap it saves the chosen label
 * to the app's preferences and hands it back to the calling screen. Views are bound in initEvents,
 * filled in loadData and wired in initListeners, so loadData and initListeners depend on
 * initEvents having run first.
 */
package com.sellalia.options.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 反手下单价格方式选择
 */
public class BackHandOrderWayActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView backView;
    private ListView listView;

    /**
     * Row labels indexed by list position; the item click reads the tapped label back from here by
     * that position.
     */
    private List<String> items = new ArrayList<>();

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_default_price);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {
        titleView.setText("");

        items.add("对手价");
        items.add("挂单价");
        items.add("现价");

        // Each row shows its label in tv_name of the row layout.
        BaseListAdapter itemsAdapter = new BaseListAdapter<String>(this, R.layout.ql_item_listview_txbj_titlemanage, items) {
            @Override
            protected void convert(AdapterHelper helper, String item) {
                helper.setText2(R.id.tv_name, item);
            }
        };
        listView.setAdapter(itemsAdapter);
    }

    @Override
    protected void initEvents() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void handleHandlerMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Tapping a row, for example position 1, picks "挂单价". The label is saved under bh_name and
     * also returned in an extra under the same key.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            app.spUtils.putString("bh_name", items.get(position));
            Intent intent = new Intent();
            intent.putExtra("bh_name", items.get(position));
            // Result code 102 tells the caller a mode was chosen; leaving through the back label
            // finishes without setting any result.
            setResult(102, intent);
            finish();
        }
    };
}
