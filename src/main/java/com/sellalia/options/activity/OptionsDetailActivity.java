/*
 * Shows a read-only label/value list built from two parallel string lists in the intent. initViews
 * pairs them into entries, initEvents binds the list view, and initListeners attaches the adapter
 * and hands it the entries once.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class OptionsDetailActivity extends BaseActivity {
	private BaseListAdapter<OptionsDetailEntry> adapter;
	private List<OptionsDetailEntry> items = new ArrayList<OptionsDetailEntry>();
	private ListView listView;
	
	@Override
	protected void initViews() {
		// Without an intent the list stays empty.
		if(getIntent() == null) return;
		// Both extras must be present and the value list at least as long as the label list;
		// values past the last label are ignored.
		ArrayList<String> label = getIntent().getStringArrayListExtra("options_detail_label");
		ArrayList<String> value = getIntent().getStringArrayListExtra("options_detail_value");
		
		// n keeps the value index in step with the label being read.
		int n = 0;
		for (String _label : label){
			String _value = value.get(n);
			// A null or empty value becomes "", so the row shows blank text.
			if(TextUtils.isEmpty(_value)) _value = "";
			items.add(new OptionsDetailEntry(_label, _value));
			n++;
		}
		
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_options_detail);
	}

	@Override
	protected void initListeners() {
		adapter = new BaseListAdapter<OptionsDetailActivity.OptionsDetailEntry>(this, R.layout.ql_item_listview_optionsdetail) {
			@Override
			protected void convert(AdapterHelper helper, OptionsDetailEntry item) {
				helper.setText2(R.id.tv_key, item.label);
				helper.setText2(R.id.tv_value, item.value);
			}
		};
		listView.setAdapter(adapter);
		// Data is set once here, so the list never changes after the screen opens.
		adapter.setData(items);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("详情");
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void handleHandlerMessage(Message msg) {
	}

	private class OptionsDetailEntry{
		public String label;
		public String value;
		
		public OptionsDetailEntry(String _label, String _value){
			label = _label;
			value = _value;
		}
	}
}
