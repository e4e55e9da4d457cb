/*
 * Lists the names of app.mTMenu.items. Tapping one stores its code under the "TXbj_title_zqdm"
 * preference and returns it to the caller with result code 103, while the back view closes the
 * screen without setting a result.
 */
package com.sellalia.hq.activity;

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
import com.sellalia.common.bean.StockItem;

public class TxbjTitleManageActivity extends BaseActivity implements android.view.View.OnClickListener{

	private TextView titleView;
	private TextView backView;
	private ListView listView;
	
    @Override
	protected void initData(Bundle savedInstanceState) {
    	setContentView(R.layout.ql_activity_txbj_title_manage);
	}

	@Override
	protected void handleHandlerMessage(Message msg) {
		
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initEvents() {
		titleView = (TextView)findViewById(R.id.tv_title);
		backView = (TextView)findViewById(R.id.tv_back);
		listView = (ListView)findViewById(R.id.lv_titleManage);
		
	}

	@Override
	protected void initListeners() {
		titleView.setText("T型报价默认标的");
		
		// The adapter reads app.mTMenu.items directly, so the position given to the click listener
		// indexes the same list.
		BaseListAdapter<StockItem> adapter = new BaseListAdapter<StockItem>(this, R.layout.ql_item_listview_txbj_titlemanage, app.mTMenu.items) {

            @Override
            protected void convert(AdapterHelper helper, StockItem item) {
                helper.setText2(R.id.tv_name,  item.name);
            }
        };
        listView.setAdapter(adapter);
        
	}

	@Override
	protected void loadData() {
		
		backView.setOnClickListener(this);
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void onClick(View v) {
		// Only backView is registered with this listener; closing here sets no result, which
		// Android reports to the caller as cancelled.
		finish();
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			//保存选择的合约编码
			String code = app.mTMenu.items.get(position).code;			
			// The code is both saved for later visits and returned in the result Intent under the
			// same key.
			app.spUtils.putString("TXbj_title_zqdm", code);
			//返回选择结果
			Intent intent = new Intent();    
			intent.putExtra("TXbj_title_zqdm",code);   
			setResult(103, intent);    
			finish();	
		}
		
	};
	
}
