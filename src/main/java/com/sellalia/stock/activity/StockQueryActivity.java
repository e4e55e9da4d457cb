/*
 * Builds the stock query menu from the trade config section "tra_股票查询菜单" and opens the chosen
 * screen by class name. initScreenSize fills two parallel lists from each "c1".."cN" entry: labels
 * from field 1 and class simple names from field 3. initAppState shows the labels, and the click
 * listener uses the tapped position to pick the matching class, passing "tra_股票" plus the label as
 * "query_type". initListeners needs listView from initEvents, and initAppState needs the lists
 * that initScreenSize creates.
 */
package com.sellalia.stock.activity;

import android.content.ComponentName;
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
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;

public class StockQueryActivity extends BaseActivity {

    private class QueryItem {
		public QueryItem(boolean selected, String label) {
			this.label = label;
		}
		public String label;
    }

	private ListView listView;

	private ConfigParser tradeCfg;

    /**
     * names and classNames share indices: entry i of each comes from config key "c(i+1)".
     */
    private ArrayList<String> names;
    private ArrayList<String> classNames;
    
	@Override
	protected void initViews() {}

	private void initAppState() {
		// A missing or zero "cn" count leaves both lists empty, and then no adapter is set.
		if (names.size() < 1) return;
		
        final ArrayList<QueryItem> manageItem = new ArrayList<QueryItem>();
        for (String label : names) {
            manageItem.add(new QueryItem(false, label));
        }

        BaseListAdapter<QueryItem> manageAdapter = new BaseListAdapter<QueryItem>(this, R.layout.ql_item_opquery_content_black, manageItem) {
	        @Override
	        protected void convert(AdapterHelper helper, QueryItem item) {
	            helper.setText2(R.id.tv_label, item.label);
	        }
        };
        listView.setAdapter(manageAdapter);
	}

	private void initScreenSize() {
		if (tradeCfg == null)
			tradeCfg = app.getTradeCfg();

		names = new ArrayList<>();
		classNames = new ArrayList<>();
		int count = tradeCfg.getInt("tra_股票查询菜单", "cn", 0);
		for (int i = 0; i < count; i++) {
			String value = tradeCfg.getString("tra_股票查询菜单", "c" + (i + 1), "");
			String label = StringUtils2.getField(value, 1, ',');
			String classname = StringUtils2.getField(value, 3, ',');

			names.add(label);
			classNames.add(classname);
		}
	}

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            // The class is a simple name resolved inside com.sellalia.stock.activity.
            intent.setComponent(new ComponentName(StockQueryActivity.this, "com.sellalia.stock.activity." + classNames.get(position)));
		       // StockHistoryQueryActivity strips this six-character prefix to build its screen
		       // title.
		       intent.putExtra("query_type", "tra_股票"+names.get(position));

            startActivity(intent);
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	protected void initListeners() {
		initScreenSize();
		
		initAppState();
	}

	@Override
	protected void initEvents() {
		((TextView) findViewById(R.id.tv_title)).setText("查询");
		
		listView = (ListView) findViewById(R.id.listview);
		findViewById(R.id.tv_back).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StockQueryActivity.this.finish();
			}
		});
	}

	@Override
	protected void loadData() {
	       // Set here, after initEvents has found listView.
	       listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_options_query);
	}
	
	@Override
	protected void handleHandlerMessage(Message message) {
	}
}
