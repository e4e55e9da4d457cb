/*
 * Lets the user reorder a stored field list by dragging rows in a DragSortListView. initListeners
 * reads the order from app.spUtils and hands that same list to the adapter, dropListener moves
 * entries in it, and onDestroy writes it back with a "txbj_is_save" flag set to true. initEvents
 * must run before initListeners, which sets the adapter on the list view found there.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.FileManagerAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.view.dslv.DragSortListView;
import com.sellalia.common.view.dslv.DragSortController;

import java.util.List;

public class TxbjFiledManageActivity extends BaseActivity {

    private TextView titleView;

    /**
     * Read only when createFloatViewManager and initEvents set up the controller and list; later
     * changes do not reach an existing controller.
     */
    public boolean removeEnabled = true;
    public boolean dragEnabled = true;
    public int dragMode = 0;

    private DragSortListView listView;
    private List<Integer> orderList;
    private FileManagerAdapter adapter;
    private DragSortController dragManager;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves on every destroy, whether or not any row was moved.
        app.spUtils.saveTxbjFieldOrder(orderList);
        app.spUtils.putBoolean("txbj_is_save", true);
    }

    @Override
    protected void initEvents() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("T型报价字段管理");

        listView = (DragSortListView) findViewById(R.id.dslv);
        dragManager = createFloatViewManager(listView);
        listView.setFloatViewManager(dragManager);
        listView.setOnTouchListener(dragManager);
        listView.setDragEnabled(dragEnabled);
        listView.setDropListener(dropListener);
    }

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Moves one entry: for [a, b, c, d], drop(0, 2) removes a to give [b, c, d], then
            // inserts it at index 2 to give [b, c, a, d]; dropping onto the same row does nothing.
            if (from != to) {
                int item = orderList.get(from);
                orderList.remove(from);
                orderList.add(to, item);
                adapter.setItems(orderList);
            }
        }
    };

    @Override
    protected void initListeners() {
        orderList = app.spUtils.getTxbjFieldOrder();
        adapter = new FileManagerAdapter(appContext);
        adapter.setItems(orderList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void loadData() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_txbj_filedmanage);
    }

    @Override
    protected void handleHandlerMessage(Message msg) {

    }

    public DragSortController createFloatViewManager(DragSortListView v) {
        DragSortController controller = new DragSortController(v);
        // Drags start only from the view with id iv_handle inside a row; removal and the start
        // mode come from the public fields.
        controller.setDragHandleId(R.id.iv_handle);
        controller.setRemoveEnabled(removeEnabled);
        controller.setDragInitMode(dragMode);
        return controller;
    }
}
