/*
 * Shows a trade-history screen where a radio group picks a date range and swaps in an
 * OrderQueryFragment for it. initEvents looks up the views, loadData attaches the checked-change
 * and back listeners, and initListeners sets the title and checks the first button. Each change of
 * checked button builds a fresh argument bundle that ends today.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.fragment.OrderQueryFragment;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.LogUtil;

/**
 * 查询历史成交
 */
public class QueryHistoryOrderActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = QueryHistoryOrderActivity.class.getSimpleName();
    private RadioGroup radioGroup;
    private TextView titleView;
    private TextView backView;
    
    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_query_history_order);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        LogUtil.logWarnWithTag(TAG, "checkId:" + checkedId);
        Bundle bundle = new Bundle();
        bundle.putInt("query_child_type", 14);
        bundle.putString("enddate", DateUtils.today());
        if (checkedId == R.id.rbtn_1) {
            bundle.putString("startdate", DateUtils.daysAgoFormatted(7, "yyyyMMdd"));
        } else if (checkedId == R.id.rbtn_2) {
            bundle.putString("startdate", DateUtils.monthsAgoFormatted(1, "yyyyMMdd"));
        } else if (checkedId == R.id.rbtn_3) {
            bundle.putString("startdate", DateUtils.monthsAgoFormatted(3, "yyyyMMdd"));
        } else if (checkedId == R.id.rbtn_4) {
            bundle.putString("startdate", DateUtils.monthsAgoFormatted(6, "yyyyMMdd"));
        }
        // replace discards the fragment shown for the previous range, so fl_content holds only the
        // newest query.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_content, OrderQueryFragment.newInstance(bundle));
        transaction.commit();
    }

    @Override
    protected void initListeners() {
        titleView.setText("历史成交查询");
        View firstChild = radioGroup.getChildAt(0);
        if(firstChild instanceof RadioButton) {
            ((RadioButton) firstChild).setChecked(true);
        }
    }

    @Override
    protected void initEvents() {
        radioGroup = (RadioGroup) findViewById(R.id.rg_main);
        titleView = findViewById(R.id.tv_title);
        backView = findViewById(R.id.tv_back);
    }

    @Override
    protected void loadData() {
        radioGroup.setOnCheckedChangeListener(this);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void handleHandlerMessage(Message msg) {

    }
}
