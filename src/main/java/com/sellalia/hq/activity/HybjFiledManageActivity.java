/*
 * Lets the user reorder the quote list's fields by dragging them in a DragSortListView. The field
 * id list is read from preferences; a drop moves one id within that list and reloads the adapter.
 * On destroy, the list is saved back and "hybj_is_save" is set.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.FileManagerAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.view.dslv.DragSortController;
import com.sellalia.common.view.dslv.DragSortListView;

import java.util.List;

public class HybjFiledManageActivity extends BaseActivity {

    private TextView titleView;
    private DragSortListView dragListView;
    private FileManagerAdapter fieldAdapter;
    private List<Integer> fieldIds;

    public boolean removeEnabled = true;
    public boolean dragEnabled = true;
    public int dragInitMode = 0;
    private DragSortController floatViewManager;

    @Override
    protected void onDestroy() {
        // Saving happens on every exit, whether or not anything was moved.
        super.onDestroy();
        app.spUtils.saveFieldList(fieldIds);
        app.spUtils.putBoolean("hybj_is_save", true);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {
        fieldIds = app.spUtils.getFieldList();
        fieldAdapter = new FileManagerAdapter(appContext);
        fieldAdapter.setItems(fieldIds);
        dragListView.setAdapter(fieldAdapter);
    }

    @Override
    protected void initEvents() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("合约报价字段管理");
        dragListView = (DragSortListView) findViewById(R.id.dslv);
        // One controller serves as both the float view manager and the touch listener, so it
        // receives the list's touches.
        floatViewManager = createDragController(dragListView);
        dragListView.setFloatViewManager(floatViewManager);
        dragListView.setOnTouchListener(floatViewManager);
        dragListView.setDragEnabled(dragEnabled);
        dragListView.setDropListener(dropListener);
    }

    @Override
    protected void initListeners() {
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

    /**
     * Because from is an int, remove(from) removes by position, not by value. For example,
     * [a,b,c,d] with drop(0,2) becomes [b,c,d], then [b,c,a,d].
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                int fieldId = fieldIds.get(from);
                fieldIds.remove(from);
                fieldIds.add(to, fieldId);
                fieldAdapter.setItems(fieldIds);
            }
        }
    };

    /**
     * Drags start only from the view with id iv_handle, and the remove and init-mode settings are
     * taken from this activity's public fields.
     */
    public DragSortController createDragController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.iv_handle);
        controller.setRemoveEnabled(removeEnabled);
        controller.setDragInitMode(dragInitMode);
        return controller;
    }
}
