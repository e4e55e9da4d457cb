/*
 * Lets the user pick the default order price type from a fixed two-item list ("对手价" and "挂单价").
 * initEvents finds the views, initListeners fills the list and adapter, and loadData attaches the
 * click listeners. Tapping an item saves its name under "dp_name", sets "dp_change" to true, and
 * returns it to the caller with result code 101 before finishing. The back button just finishes
 * without setting a result.
 */
package com.sellalia.main.activity;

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

public class   DefalutPriceActivity extends BaseActivity implements View.OnClickListener {


	private TextView titleView;
	private TextView backView;
	private ListView listView;
	private List<String> priceList = new ArrayList<>();


	@Override
	protected void initData(Bundle savedInstanceState) {

		setContentView(R.layout.ql_activity_default_price);
	}

	@Override
	protected void initViews() {
	}





	@Override
	protected void initListeners() {

		titleView.setText("委托默认价格");
		// Item positions index this list directly, so its order must match what the adapter shows.
		priceList.add("对手价");
		priceList.add("挂单价");


		BaseListAdapter<String> listAdapter = new BaseListAdapter<String>(this,R.layout.ql_item_listview_txbj_titlemanage,priceList) {
			@Override
			protected void convert(AdapterHelper helper, String item) {

				helper.setText2(R.id.tv_name, item);
			}

		};
		listView.setAdapter(listAdapter);
	

	}

	@Override
	protected void initEvents() {

		titleView = (TextView) findViewById(R.id.tv_title);
		backView = (TextView) findViewById(R.id.tv_back);
		listView = (ListView) findViewById(R.id.listview);

	}

	@Override
	protected void loadData() {
		backView.setOnClickListener(this);
		listView.setOnItemClickListener(itemClickListener);

	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

			app.spUtils.putString("dp_name", priceList.get(position));
			// "dp_change" tells other screens the stored price type changed; the same name also
			// goes back in the result Intent.
			app.spUtils.putBoolean("dp_change", true);

			Intent intent = new Intent();
			intent.putExtra("dp_name", priceList.get(position));
			setResult(101,intent);
			finish();
		}
	};
	@Override
	protected void handleHandlerMessage(Message msg) {

	}



	@Override
	public void onClick(View v) {
		finish();
	}
}
