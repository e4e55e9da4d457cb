/*
 * Shows one fund query result as a label/value list, with the request and the columns chosen by a
 * config section named in the "query_type" extra. initViews reads the extras; initListeners builds
 * the adapter, loads the column labels and the expected reply subtype from that section, then
 * sends one of three queries. handleHandlerMessage accepts only 100 replies whose arg1 equals that
 * subtype and flattens a RecordSet or RecordTable into items for the adapter.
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
import app.dataset.RecordTable;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.StringPair;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import app.skin.res.manager.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class MoneyDetailActivity extends BaseActivity implements View.OnClickListener {
	private ListView moneyListView;
	private TextView titleView,backView;
	private int textColor ;
	private BaseListAdapter<MoneyDetailItem> adapter ;
	private ConfigParser tradeConfig = null;
	private List<MoneyDetailItem> items = new ArrayList<MoneyDetailItem>();
	private static final String TAG = MoneyDetailActivity.class.getSimpleName();
	/**
	 * Maps a record column id to its display label; SparseArray keeps keys sorted, so rows list
	 * fields in ascending column id, not config order.
	 */
	private SparseArray<String> fieldNames = new SparseArray<String>();
	/**
	 * Parsed from the section's "func1" entry; childType filters incoming replies.
	 */
	private int mainType = 0;
	private int childType = 0;
	private boolean isStock = false;	
	private String queryType;


	/**
	 * Reads the section's "cn" count, then entries "c1" to "cN"; field 1 of each comma-separated
	 * entry is the label, and field 3 holds the column id before its first ':'.
	 */
	private void initFieldNames() {
		if (tradeConfig == null)
			tradeConfig = ConfigParser.getTradeCfg();

		// A missing "cn" yields 0, leaving fieldNames empty so every reply shows an empty list.
		int cn = tradeConfig.getInt(queryType, "cn", 0);
		String sendKey = tradeConfig.getString(queryType, "func1", "");
		LogUtil.logWarnWithTag(TAG, "sendKey:" + sendKey);
		// A "func1" value of "146,217" gives mainType 146 and childType 217, so only replies with
		// arg1 217 are displayed.
		mainType = StringUtils2.getIntField(sendKey, 1, ',');
		childType = StringUtils2.getIntField(sendKey, 2, ',');
		LogUtil.logWarnWithTag(TAG, "mianType:" + mainType + " childType:"
				+ childType);
		fieldNames.clear();
		for (int i = 0; i < cn; i++) {
			String keyStr = "c" + (i + 1);
			String filedDetail = tradeConfig.getString(queryType, keyStr,
					"");
			String filedName = StringUtils2.getField(filedDetail, 1,
					',');
			String field = StringUtils2
					.getField(filedDetail, 3, ',');
			int filedKey = StringUtils2.getIntField(field, 1, ':');
			LogUtil.logWarnWithTag(TAG, "filedName:" + filedName
					+ " filedKey:" + filedKey);
			// A column id repeated in a later entry replaces the earlier label.
			fieldNames.put(filedKey, filedName);
		}
	}

	private void queryFundInfo() {
		LogUtil.logWarnWithTag(TAG, "个股期权资金查询[146,217]");
		showLoadingDialog("请求数据,请稍后...");
		
		// Setting the handler before sending routes the reply to handleHandlerMessage.
		app.mTradeqqNet.setHandler(messageHandler);
		AccountQueryRequest bean = new AccountQueryRequest();
		bean.fundAccount = app.qqAccountInfo.loginConfig.fundAccount;
		bean.password = app.qqAccountInfo.loginConfig.password;
		app.mTradeqqNet.sendRequest217(bean);
	}

	private void queryBankFunds() {
		LogUtil.logWarnWithTag(TAG, "个股期权资金查询[16,7]");
		showLoadingDialog("请求数据,请稍后...");
		
		app.mTradeqqNet.setHandler(messageHandler);

		AccountQueryRequest bean = new AccountQueryRequest();
		bean.fundAccount = app.qqAccountInfo.loginConfig.fundAccount;
		bean.password = app.qqAccountInfo.loginConfig.password;
		app.mTradeqqNet.sendRequest7(bean);
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_back:
			finish();
			break;
		}
	}
	@Override
	protected void initViews() {
		// queryType must be set here, before initListeners runs initFieldNames with it.
		if(getIntent()!=null){
			queryType = getIntent().getStringExtra("query_type");
			isStock = getIntent().getBooleanExtra("is_stock", false);
		}
	}
	@Override
	protected void initListeners() {
		titleView.setText("资金信息详情");	
		adapter = new BaseListAdapter<MoneyDetailItem>(appContext, R.layout.ql_item_money_info) {

			@Override
			protected void convert(AdapterHelper helper, MoneyDetailItem item) {
				helper.setText2(R.id.tv_des_info, item.desc);
				helper.setTextColor2(R.id.tv_des_info, textColor);
				helper.setText2(R.id.tv_value, item.value);
				helper.setTextColor2(R.id.tv_value, textColor);
				
			}
		};
		moneyListView.setAdapter(adapter);
		initFieldNames();
		// isStock uses the gp network; otherwise the exact query type "opt_银衍资金表New" picks request
		// 7 and every other type picks request 217.
		if(isStock){
			queryGpFunds();
		}else{
			if(TextUtils.equals(queryType, "opt_银衍资金表New")){
				queryBankFunds();

			}else{
				queryFundInfo();
			}
		}
		
	}
	@Override
	protected void initEvents() {
		moneyListView = (ListView)findViewById(R.id.lv_money_info);
		titleView = (TextView)findViewById(R.id.tv_title);
		backView = (TextView)findViewById(R.id.tv_back);
		textColor = SkinManager.getInstance().getColor(R.color.ql_text_main) ;

	}
	@Override
	protected void loadData() {
		backView.setOnClickListener(this);

	}
	public void queryGpFunds() {
		showLoadingDialog("请求数据,请稍后...");
		
		app.mTradegpNet.setHandler(messageHandler);
		StringPair bean = new StringPair();
		bean.first = app.gpAccountInfo.loginConfig.fundAccount;
		bean.second = app.gpAccountInfo.loginConfig.password;
		app.mTradegpNet.sendSubType2(bean,0);
		LogUtil.logVerboseWithTag(TAG, "send_146_2bean.zjzh:" + bean.first + " bean.Pwd:******");
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_money_info);
	}

	@Override
	protected void handleHandlerMessage(Message msg) {
        // Dismissed for every incoming message before it is filtered, so unmatched replies still
        // close the dialog.
        dismissLoadingDialog();
		switch (msg.what) {
		case 100:
			// Replies for another subtype are dropped, so the childType from func1 must match the
			// reply to the request actually sent.
			if (msg.arg1 == childType) {
				Object data = msg.obj;
				if (data instanceof RecordSet) {
					showRecordList((RecordSet) data);
				}else if(data instanceof RecordTable){
					showRecordTable((RecordTable) data);
				}

			}
			break;
		}
		
	}
	
	private void showRecordTable(RecordTable recordTable){
		items.clear();
		recordTable.moveFirst();
		int num = recordTable.getRowCount();
		LogUtil.logWarnWithTag(TAG,"[146,217]--->num:" + num);
		int filedNum = fieldNames.size();
		LogUtil.logWarnWithTag(TAG,"[146,217]--->filedNum:" + filedNum);
		// Each row contributes one item per configured column with a non-empty value: 2 rows and 3
		// columns with one empty value per row yield 4 items, labels repeating per row.
		for (int j = 0; j < num; j++) {
			recordTable.seekRow(j);
			for (int i = 0; i < filedNum; i++) {
				int key = fieldNames.keyAt(i);
				String value = recordTable.getString(key);
				if (!TextUtils.isEmpty(value)) {
					MoneyDetailItem item = new MoneyDetailItem();
					item.value = value;
					item.desc = fieldNames.get(key);
					LogUtil.logWarnWithTag(TAG,"key:" + key + " value:" + item.value + " desc:" + item.desc);					
					items.add(item);
				}
			}
		}
		// The adapter receives the same list object that is cleared and refilled on the next
		// reply.
		adapter.setData(items);
	
	}


	private void showRecordList(RecordSet recordSet) {
		items.clear();
		// Same flattening as showRecordTable, using the RecordSet cursor calls.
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
					MoneyDetailItem item = new MoneyDetailItem();
					item.value = value;
					item.desc = fieldNames.get(key);
					LogUtil.logWarnWithTag(TAG,"key:" + key + " value:" + item.value + " desc:" + item.desc);					
					items.add(item);
				}
			}
		}
		adapter.setData(items);
	}
	
	private class MoneyDetailItem {
		public String desc;
		public String value;
	}


}
