/*
 * Builds the options query menu from the trade configuration. initQueryMenu fills two parallel
 * lists, one of titles and one of target activity names. initListAdapter shows the titles in the
 * list. Tapping a row starts the activity named at the same index and passes a query_type extra
 * built from that row's title.
 */
package com.sellalia.options.activity;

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

public class OptionsQueryActivity extends BaseActivity 
{
	private ListView listView;
	/**
	 * Parallel to queryActivityNames: index i in both lists comes from config entry c(i+1). The
	 * list row at position i is built from the same index, so a click position picks the matching
	 * activity.
	 */
	private ArrayList<String> queryTitles;
	private ArrayList<String> queryActivityNames;
	/**
	 * Fetched from app.getTradeCfg() on first use while still null, then reused.
	 */
	private ConfigParser tradeCfg;

	@Override
	protected void initViews() {
		
	}
	
	private void initListAdapter() {
		// With no configured entries the list gets no adapter and stays empty.
		if (queryTitles.size() < 1)
			return;

		ArrayList<QueryItem> queryItems = new ArrayList<QueryItem>();
		for(String title : queryTitles){
			queryItems.add(new QueryItem(false, title));
		}
		
		// Each row uses the ql_item_opquery_content_black layout and shows only the item's label
		// in tv_label.
		BaseListAdapter<QueryItem> adapter = new BaseListAdapter<QueryItem>(this, R.layout.ql_item_opquery_content_black, queryItems){

			@Override
			protected void convert(AdapterHelper helper, QueryItem item) {
				helper.setText2(R.id.tv_label, item.label);
			}

		};
		
		// listView is assigned in initEvents, which therefore has to run before this line and
		// before loadData.
		listView.setAdapter(adapter);
	}
	
	private void initQueryMenu() {
		if (tradeCfg == null) {
			tradeCfg = app.getTradeCfg();
		}
		queryTitles = new ArrayList();
		queryActivityNames = new ArrayList();
		// The count cn decides how many keys are read, and a missing count gives 0 and empty
		// lists. For example, cn 3 reads c1, c2 and c3.
		int cn = tradeCfg.getInt("opt_期权查询菜单", "cn", 0);
		for (int i = 0; i < cn; i++) {
			String key = "c" + (i + 1);
			String entry = tradeCfg.getString("opt_期权查询菜单", key, "");
			// Each entry is comma-separated: field 1 is the menu title and field 3 the simple
			// class name of the activity to open.
			String title = StringUtils2.getField(entry, 1, ',');
			String activityName = StringUtils2.getField(entry, 3, ',');
			queryTitles.add(title);
			queryActivityNames.add(activityName);
		}
	}

	@Override
	protected void initListeners() {
		// Must run before initListAdapter, which reads queryTitles.
		initQueryMenu();
		initListAdapter();
	}

	@Override
	protected void initEvents() {
		((TextView)findViewById(R.id.tv_title)).setText("查询");
		listView = (ListView) findViewById(R.id.listview);
		
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				Intent intent = new Intent();
				// The target class lives in com.sellalia.options.activity and is named by config
				// field 3. query_type is the same extra key that OptionsQueryManageActivity reads
				// from its intent.
				intent.setComponent(new ComponentName(OptionsQueryActivity.this, "com.sellalia.options.activity." + queryActivityNames.get(position)));

				// 传递到Manage 用于请求底层数据
				intent.putExtra("query_type", "opt_期权" + queryTitles.get(position));
				startActivity(intent);
			} catch (Exception e) {
				// A failed launch, such as a name with no matching activity, is only logged, and
				// the menu stays open.
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void loadData() {
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_options_query);
	}

	@Override
	protected void handleHandlerMessage(Message msg) {
		
	}
	
	/**
	 * Row model for the adapter; only label is kept and displayed.
	 */
	private class QueryItem {
		public QueryItem(boolean isChanged, String label){
			this.label = label;
		}
		public String label;
	}
	
}
