/*
 * Shows the options account's fund figures, trying a detail query first and falling back to a
 * config-driven query. initListeners builds the adapter and sends the 254 query;
 * handleHandlerMessage sends a 254 reply to showDetailResult and a 217 reply to showFundItems. A
 * 254 reply with no usable rows, or a 102 message for 254, calls queryFundsFromConfig, which sends
 * the 217 query for each matching entry of the "opt_银衍资金表" section. Both display paths refill the
 * shared items list.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.dataset.RecordSet;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import app.skin.res.manager.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class MoneyInfoActivity extends BaseActivity implements View.OnClickListener{
	private ListView listView;
	private TextView titleView,backView;
	private int textColor ;
	private BaseListAdapter<MoneyInfoItem> adapter ;
	private ConfigParser tradeConfig = null;
	private List<MoneyInfoItem> items = new ArrayList<MoneyInfoItem>();
	private static final String TAG = MoneyInfoActivity.class.getSimpleName();
	/**
	 * Column id to label map for the 217 reply; rebuilt by initFieldNames on each reply and read
	 * in ascending key order.
	 */
	private SparseArray<String> fieldNames = new SparseArray<String>();

	@Override
	protected void initViews() {
	}
	/**
	 * Field names are reloaded here, so the labels always come from the current config, and each
	 * row adds one item per non-empty configured column.
	 */
	private void showFundItems(RecordSet recordSet){
		initFieldNames();
		items.clear();
		recordSet.moveToFirst();
		int num = recordSet.getRowCount();
		LogUtil.logWarnWithTag(TAG,"[146,217]--->num:" + num);
		int filedNum = fieldNames.size();
		LogUtil.logWarnWithTag(TAG,"[146,217]--->filedNum:" + filedNum);
		for (int j = 0; j < num; j++) {
			recordSet.moveTo(j);
			for (int i = 0; i < filedNum; i++) {
				int key = fieldNames.keyAt(i);
				String value = recordSet.getString(key);
				if (!TextUtils.isEmpty(value)) {
					MoneyInfoItem item = new MoneyInfoItem();
					item.value = value;
					item.desc = fieldNames.get(key);
					LogUtil.logWarnWithTag(TAG,"key:" + key + " value:" + item.value + " desc:" + item.desc);					
					items.add(item);
				}
			}
		}
		adapter.setData(items);
	}
	private void initFieldNames() {
		if (tradeConfig == null)
			tradeConfig = ConfigParser.getTradeCfg();

		// The section is fixed, unlike MoneyDetailActivity, where the intent names it.
		int cn = tradeConfig.getInt("opt_银衍资金表", "cn", 0);
		fieldNames.clear();
		for (int i = 0; i < cn; i++) {
			String keyStr = "c" + (i + 1);
			String filedDetail = tradeConfig.getString("opt_银衍资金表", keyStr,
					"");
			String filedName = StringUtils2.getField(filedDetail, 1,
					',');
			String field = StringUtils2
					.getField(filedDetail, 3, ',');
			int filedKey = StringUtils2.getIntField(field, 1, ':');
			LogUtil.logWarnWithTag(TAG, "filedName:" + filedName
					+ " filedKey:" + filedKey);
			fieldNames.put(filedKey, filedName);
		}
	}
	
	/**
	 * Walks "func1" to "funcN" for N from "funcnum" and sends the 217 query once per entry equal
	 * to "146,217", so two such entries send it twice and none send nothing, leaving the list
	 * unchanged.
	 */
	private void queryFundsFromConfig() {
		if (tradeConfig == null)
			tradeConfig = ConfigParser.getTradeCfg();

		int funcnum = tradeConfig.getInt("opt_银衍资金表", "funcnum", 0);
		for (int i = 0; i < funcnum; i++) {
			String key = "func" + (i + 1);
			String sendKey = tradeConfig.getString("opt_银衍资金表", key,
					"");
			int mainType = StringUtils2.getIntField(sendKey, 1, ',');
			int childType = StringUtils2.getIntField(sendKey, 2, ',');
			LogUtil.logWarnWithTag(TAG, "mainType:" + mainType + " childType:"
					+ childType);
			if (mainType == 146 && childType == 217)
				queryFundInfo();

		}
	}

	/**
	 * No loading dialog is shown for either query in this screen.
	 */
	private void queryFundInfo() {
		LogUtil.logWarnWithTag(TAG, "个股期权资金查询[146,217]");
		
		app.mTradeqqNet.setHandler(messageHandler);

		AccountQueryRequest bean = new AccountQueryRequest();
		bean.fundAccount = app.qqAccountInfo.loginConfig.fundAccount;
		bean.password = app.qqAccountInfo.loginConfig.password;
		app.mTradeqqNet.sendRequest217(bean);
	}
	private void queryFundDetail(){
		LogUtil.logWarnWithTag(TAG, "个股期权资金查询[146,254]");
		
		app.mTradeqqNet.setHandler(messageHandler);

		AccountQueryRequest bean = new AccountQueryRequest();
		bean.fundAccount = app.qqAccountInfo.loginConfig.fundAccount;
		bean.password = app.qqAccountInfo.loginConfig.password;
		app.mTradeqqNet.sendAccountQuery254(bean);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_back:
				// Result code 578 lets the calling screen tell a back press here apart from other
				// results.
				setResult(578);
				finish();
				break;
		}
	}

	@Override
	protected void initListeners() {
		titleView.setText("资金信息");	
		adapter = new BaseListAdapter<MoneyInfoItem>(appContext, R.layout.ql_item_money_info) {

			@Override
			protected void convert(AdapterHelper helper, MoneyInfoItem item) {
				helper.setText2(R.id.tv_des_info, item.desc);
				helper.setTextColor2(R.id.tv_des_info, textColor);
				helper.setText2(R.id.tv_value, item.value);
				helper.setTextColor2(R.id.tv_value, textColor);
				
			}
		};
		listView.setAdapter(adapter);
		// The 254 detail query is always sent first; the 217 path runs only through the fallbacks.
		queryFundDetail();				
	}
	@Override
	protected void initEvents() {
		listView = (ListView)findViewById(R.id.lv_money_info);
		titleView = (TextView)findViewById(R.id.tv_title);
		backView = (TextView)findViewById(R.id.tv_back);
		textColor = SkinManager.getInstance().getColor(R.color.ql_text_main) ;

	}
	@Override
	protected void loadData() {
		backView.setOnClickListener(this);

	}
	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_money_info);
	}
	@Override
	protected void handleHandlerMessage(Message msg) {
		switch (msg.what) {
		case 100:
			int childType = msg.arg1;
			// Dispatch is by reply subtype only, and anything not a RecordSet is ignored.
			if (childType == 254) {
				Object data = msg.obj;
				if (data instanceof RecordSet) {
					showDetailResult((RecordSet) data);
				}
			}else if(childType == 217){
				Object data = msg.obj;
				if (data instanceof RecordSet) {
					showFundItems((RecordSet) data);
				}
			}
			break;
		// A 102 message for the 254 query triggers the same fallback as an empty 254 result.
		case 102:
			if(msg.arg1 == 254){
				queryFundsFromConfig();
			}
			
			break;
		}
		
	}
	
	/**
	 * Falls back to queryFundsFromConfig when there are no rows, when no pair has text, or when
	 * the first kept item has an empty label.
	 */
	private void showDetailResult(RecordSet recordSet){
		recordSet.moveToFirst();
		int num = recordSet.getRowCount();
		LogUtil.logWarnWithTag(TAG,"[146,254]--->num:" + num);
		if(num==0){
			queryFundsFromConfig();
			return;
		}
		
		items.clear();
		// Columns 20 to 25 hold three label/value pairs per row; a row with pairs ("A","1"),
		// empty, and a value-only third pair adds two items.
		for (int i = 0; i < num; i++) {
			recordSet.moveTo(i);
			MoneyInfoItem item1 = new MoneyInfoItem();
			MoneyInfoItem item2 = new MoneyInfoItem();
			MoneyInfoItem item3 = new MoneyInfoItem();
			item1.desc = recordSet.getString(20);
			item1.value = recordSet.getString(21);
			item2.desc = recordSet.getString(22);
			item2.value = recordSet.getString(23);
			item3.desc = recordSet.getString(24);
			item3.value = recordSet.getString(25);
			LogUtil.logWarn("desc:"+item1.desc+"value:"+item1.value);
			LogUtil.logWarn("desc2:"+item2.desc+"value:"+item2.value);
			LogUtil.logWarn("desc3:"+item3.desc+"value:"+item3.value);
				
			if(!TextUtils.isEmpty(item1.desc) || !TextUtils.isEmpty(item1.value))
				items.add(item1);
			if(!TextUtils.isEmpty(item2.desc) || !TextUtils.isEmpty(item2.value))
				items.add(item2);
			if(!TextUtils.isEmpty(item3.desc) || !TextUtils.isEmpty(item3.value))
				items.add(item3);
		}
		// Only the first item is label-checked; later items with empty labels are still shown.
		if(items.size()==0)
			queryFundsFromConfig();
		else{
			MoneyInfoItem item = items.get(0);
			if(item!=null && !TextUtils.isEmpty(item.desc))
				adapter.setData(items);
			else
				queryFundsFromConfig();
		}
	}
	
	private class MoneyInfoItem {
		public String desc;
		public String value;
	}
}
