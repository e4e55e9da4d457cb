/*
 * Shows a read-only list of ChedanItem reminders passed in the launching Intent under
 * "Remind_Query_List", using RemindListAdapter. initEvents finds the views, initListeners fills
 * the title and adapter using those views, and loadData wires the back button.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.RemindListAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ChedanItem;

import java.util.List;

/**
 * 重要消息提醒
 */
public class ImportantRemindActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ListView listView;
    private RemindListAdapter remindAdapter;
    private List<ChedanItem> remindList;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_important_remind);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            finish();
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        titleView.setText("重要消息提醒");

        // The extra is cast to a list without checking; if it is missing, the adapter receives
        // null.
        remindList = (List<ChedanItem>) getIntent().getSerializableExtra("Remind_Query_List");
        remindAdapter = new RemindListAdapter(this, remindList, 1);
        listView.setAdapter(remindAdapter);
    }

    @Override
    protected void initEvents() {
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.lst_remind);
    }

    @Override
    protected void loadData() {
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    /**
     * No network messages are handled on this screen.
     */
    @Override
    protected void handleHandlerMessage(Message msg) {
    }
}
