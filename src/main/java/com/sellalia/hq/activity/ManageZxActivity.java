/*
 * Shows the user's watchlist app.mZxStockInfos in a drag-sort list whose rows are moved by the
 * iv_handle view. The drop listener reorders that shared list in place and gives it back to the
 * adapter. When the activity is destroyed, the list is saved as JSON under "zx_data".
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.adapter.ZxManageAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.view.dslv.DragSortController;
import com.sellalia.common.view.dslv.DragSortListView;

/**
 * 自选股编辑页面
 */
public class ManageZxActivity extends BaseActivity implements View.OnClickListener {

	private DragSortListView dragListView;
	private ZxManageAdapter stockAdapter;
	private DragSortController floatManager;
	private TextView titleText;

	/**
	 * Read by createFloatManager and initEvents, so changes must be made before initEvents runs.
	 */
	public boolean removeEnabled = true;
	public boolean dragEnabled = true;
	public int dragSortMode = 0;
	
    public DragSortController createFloatManager(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.iv_handle);
        controller.setRemoveEnabled(this.removeEnabled);
        controller.setDragInitMode(this.dragSortMode);
        return controller;
    }
    
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener(){
        @Override
        public void drop(int from, int to) {
            // Removes and then reinserts at the target; for example, from 0 to 2 turns [A, B, C,
            // D] into [B, C, A, D]. Dropping a row where it started changes nothing.
            if (from != to) {
                OrderRecord item = app.mZxStockInfos.get(from);
                app.mZxStockInfos.remove(from);
                app.mZxStockInfos.add(to, item);
                stockAdapter.setItems(app.mZxStockInfos);
            }
        }
    };

	@Override
	protected void initEvents() {

		titleText = (TextView) findViewById(R.id.tv_title);

		dragListView = (DragSortListView) findViewById(R.id.dslv);

		floatManager = createFloatManager(dragListView);
		dragListView.setFloatViewManager(floatManager);
		// The controller acts as both the float view manager and the touch listener that starts
		// drags from the handle.
		dragListView.setOnTouchListener(floatManager);
		dragListView.setDragEnabled(this.dragEnabled);
		dragListView.setDropListener(dropListener);
	}

	@Override
	protected void loadData() {
		
		findViewById(R.id.tv_back).setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		
		titleText.setText(R.string.ql_title_manage_zx);
		
		stockAdapter = new ZxManageAdapter(this);
		stockAdapter.setItems(app.mZxStockInfos);
		dragListView.setAdapter(stockAdapter);
	}

	@Override
	public void onClick(View v) {
		// Only tv_back has this listener, so any click closes the page.
		finish();
	}

	@Override
	protected void handleHandlerMessage(Message msg) {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_manage_zx);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the reordered list as the activity goes away.
		app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
	}
}
