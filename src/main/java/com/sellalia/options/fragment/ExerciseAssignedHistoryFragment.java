/*
 * Shows history records for a date range chosen in the radio tab group, as a table whose columns
 * come from the trade ini file. initData reads the column list, builds the header and then checks
 * the first tab. The tab listener works out the begin date, shows the loading view and sends the
 * query through queryHistory. The reply reaches handleMessage2, which passes the record set to
 * fillList to rebuild rows. bindRow then draws each row's cells in columnIds order. initData fills
 * columnIds and columnTitles once, and every later step shares them.
 */
package com.sellalia.options.fragment;

import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.dataset.RecordSet;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.base.BaseOrderQueryFragment;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.bean.SubAccountInfo;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

public class ExerciseAssignedHistoryFragment extends BaseOrderQueryFragment {

    private static final String logTag = ExerciseAssignedHistoryFragment.class.getSimpleName();

    /**
     * Maps each column key to its header title; SparseArray keeps keys unique, so if the config
     * repeats a key, the later title wins while columnIds lists that key twice.
     */
    private SparseArray<String> columnTitles;

    /**
     * 更新委托列表
     */
    private void fillList(RecordSet rsOrders) {
        // Leaves the old rows in place when the fragment is no longer attached to an activity.
        if (getActivity() == null) return;

        rows.clear();

        int count = rsOrders.getRowCount();
        for (int i = 0; i < count; i++) {
            rsOrders.moveTo(i);

            ChedanItem orderItem = new ChedanItem();
            // The row name is always read from field 22 and trimmed; the cell values below are
            // stored as returned.
            orderItem.name = rsOrders.getString(22).trim();
            orderItem.values.clear();
            // Walks columnTitles instead of columnIds, so each distinct key is read once, in
            // SparseArray key order; bindRow still shows cells in columnIds order.
            for (int j = 0; j < columnTitles.size(); j++) {
                int key = columnTitles.keyAt(j);
                orderItem.values.put(key, rsOrders.getString(key));
            }

            rows.add(orderItem);
        }

        adapter.replaceAll(rows);
    }

    @Override
    public void initData() {
        super.initData();

        // Columns come from ini section lsxqbzp, where num gives the count and filed1 to filedN
        // give the entries; a missing num means no columns.
        tradeConfig = app.getTradMIniFile();

        columnTitles = new SparseArray<>();

        int count = tradeConfig.getInt("lsxqbzp", "num", 0);

        for (int i = 0; i < count; i++) {
            String config = tradeConfig.getString("lsxqbzp", "filed" + (i + 1), "");
            String title = StringUtils2.getField(config, 1, ',');
            // Example: an entry whose comma field 2 is 9 adds key 9, titled by the entry's comma
            // field 1.
            int key = StringUtils2.getIntField(config, 2, ',');
            columnIds.add(key);
            columnTitles.put(key, title);
        }

        // Unlike the other tables here, every configured column, the first included, gets a header
        // cell, one fifth of the screen wide.
        for (int col : columnIds) {
            TextView textView = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 5,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);

            textView.setText(columnTitles.get(col));
            textView.setTextColor(getResources().getColor(R.color.text_gray));
            textView.setTextSize(14.0f);

            groupLayout.addView(textView);
        }

        tabGroup.setVisibility(View.VISIBLE);
        // The listener is attached before the first tab is checked, so when that check changes the
        // tab's state, it also runs the first query; otherwise the list waits for a tap.
        tabGroup.setOnCheckedChangeListener(dateRangeListener);
        View firstTab = tabGroup.getChildAt(0);
        if (firstTab instanceof RadioButton) {
            ((RadioButton) firstTab).setChecked(true);
        }
    }

    private void queryHistory(String begin, String end) {
        // Routes the reply to this fragment's handler before sending, so it arrives in
        // handleMessage2.
        app.mTradeqqNet.setHandler(handler);

        SubAccountInfo request = new SubAccountInfo();
        request.fundAccount = app.qqAccountInfo.loginConfig.fundAccount;
        request.password = app.qqAccountInfo.loginConfig.password;
        request.beginDate = begin;
        request.endDate = end;
        app.mTradeqqNet.sendRequest240(request);
    }

    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        LogUtil.logWarnWithTag(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
        // Every message hides the loading view that the tab listener showed and brings back the
        // list.
        bufferLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        switch (msg.what) {
            case 100:
                // Only a reply with code 100, arg1 240 and a RecordSet payload fills the list.
                if (msg.arg1 == 240) {
                    if (msg.obj instanceof RecordSet) {
                        fillList((RecordSet) msg.obj);
                    }
                }
                break;
            // Code 102 clears the rows and, if the adapter already exists, shows the empty list.
            case 102:
                rows.clear();
                if (adapter != null) {
                    adapter.replaceAll(rows);
                }
                break;
        }
    }

    @Override
    public void bindRow(AdapterHelper helper, ChedanItem order) {
        LinearLayout groupLayout = (LinearLayout) helper.getView(R.id.ll_group);
        // Clears cells left by an earlier bind, so a reused row view does not collect extra
        // columns.
        groupLayout.removeAllViews();
        addScrollView((LinkageHScrollView) helper.getView(R.id.lhsv));
        for (int i = 0, n = columnIds.size(); i < n; i++) {
            TextView columnTextView = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 5,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            columnTextView.setLayoutParams(params);
            columnTextView.setGravity(Gravity.CENTER);
            int mainTextColor = context.getResources().getColor(R.color.ql_text_main);
            int key = columnIds.get(i);
            String value = order.values.get(key);
            columnTextView.setTextColor(mainTextColor);
            columnTextView.setText(value);
            groupLayout.addView(columnTextView);
        }
    }

    private RadioGroup.OnCheckedChangeListener dateRangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Shows the loading view while the query runs; handleMessage2 switches back on any
            // reply.
            listView.setVisibility(View.GONE);
            bufferLayout.setVisibility(View.VISIBLE);
            // A checked id other than the four tabs leaves the begin date empty.
            String startDateStr = "";
            String today = DateUtils.today();
            if (checkedId == R.id.rbtn_1) {
                // Begin dates are formatted yyyyMMdd and lie 7 days, or 1, 3 or 6 months, back;
                // the end date is today's date from DateUtils.
                startDateStr = DateUtils.daysAgoFormatted(7, "yyyyMMdd");
            } else if (checkedId == R.id.rbtn_2) {
                startDateStr = DateUtils.monthsAgoFormatted(1, "yyyyMMdd");
            } else if (checkedId == R.id.rbtn_3) {
                startDateStr = DateUtils.monthsAgoFormatted(3, "yyyyMMdd");
            } else if (checkedId == R.id.rbtn_4) {
                startDateStr = DateUtils.monthsAgoFormatted(6, "yyyyMMdd");
            }
            queryHistory(startDateStr, today);
        }
    };
}
