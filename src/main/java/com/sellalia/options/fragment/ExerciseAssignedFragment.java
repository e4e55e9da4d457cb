/*
 * Shows records fetched for the logged-in fund account as a table whose columns come from the
 * trade configuration. initData first builds the header from the config, which sets
 * contractCodeKey and fills columnIds, and then sends the query. The reply reaches handleMessage2,
 * which hands the record set to fillList; fillList turns each record into a ChedanItem and
 * refreshes the adapter. bindRow then draws each row's cells in columnIds order, so cells line up
 * with the header. The query is sent again whenever the fragment becomes visible.
 */
package com.sellalia.options.fragment;

import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dataset.RecordSet;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.base.BaseOrderQueryFragment;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

public class ExerciseAssignedFragment extends BaseOrderQueryFragment {

    private static final String logTag = ExerciseAssignedFragment.class.getSimpleName();

    /**
     * 合约代码关键字，即从配置文件中获取
     */
    private int contractCodeKey;

    /**
     * 更新委托列表
     */
    private void fillList(RecordSet rsOrders) {
        // Returns without touching the list when the fragment is no longer attached to an
        // activity, so the old rows stay in place.
        if (getActivity() == null) return;

        // rows is rebuilt from scratch on every reply, so an empty record set leaves an empty
        // list.
        rows.clear();

        int count = rsOrders.getRowCount();
        for (int i = 0; i < count; i++) {
            // Moves the record set's cursor; the getString calls below read from the current
            // record.
            rsOrders.moveTo(i);

            ChedanItem orderItem = new ChedanItem();
            // The row name uses the key of the first configured column and the code is read from
            // field 20; these and every cell value are trimmed.
            orderItem.name = rsOrders.getString(contractCodeKey).trim();
            orderItem.code = rsOrders.getString(20).trim();
            orderItem.values.clear();
            // Only the keys in columnIds are stored, in the order buildHeader added them.
            for (int col : columnIds) {
                orderItem.values.put(col, rsOrders.getString(col).trim());
            }

            rows.add(orderItem);
        }

        adapter.replaceAll(rows);
    }

    private void queryAssigned() {
        // Points the shared network object's replies at this fragment's handler before sending, so
        // the reply arrives in handleMessage2.
        app.mTradeqqNet.setHandler(handler);

        AccountQueryRequest request = new AccountQueryRequest();
        request.fundAccount = app.qqAccountInfo.loginConfig.fundAccount;
        request.password = app.qqAccountInfo.loginConfig.password;
        app.mTradeqqNet.sendRequest238(request);
    }

    private void buildHeader() {
        tradeConfig = app.getTradeCfg();

        // The column count comes from key cn of this section; if the key is missing, the count is
        // 0 and no columns are built.
        int count = tradeConfig.getInt("opt_行权被指派", "cn", 0);

        for (int i = 0; i < count; i++) {
            String config = tradeConfig.getString("opt_行权被指派", "c" + (i + 1), "");
            String title = StringUtils2.getField(config, 1, ',');
            String fieldStr = StringUtils2.getField(config, 3, ',');
            // Example: an entry whose comma field 3 is "7:x" gives key 7, the record field that
            // this column shows.
            int key = StringUtils2.getIntField(fieldStr, 1, ':');
            LogUtil.logWarnWithTag(logTag, "filedKey:" + key);

            // Only columns after the first get a header cell and an entry in columnIds; the first
            // column sets contractCodeKey and the fixed title view instead.
            if (i != 0) {
                // 其余列的表头
                TextView textView = new TextView(context);
                // Each column is a fifth of the screen width, e.g. 216 px on a 1080 px screen,
                // which matches the cell width used in bindRow.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 5,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);
                textView.setText(title);
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                textView.setTextSize(14.0f);
                groupLayout.addView(textView);

                columnIds.add(key);
            } else {
                // 第一列作为标题列
                contractCodeKey = key;
                titleView.setText(title);
            }
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        LogUtil.logWarnWithTag(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
        // Every message, whatever its code, hides the loading view and shows the list.
        bufferLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        switch (msg.what) {
            case 100:
                // Only a reply with code 100, arg1 238 and a RecordSet payload fills the list.
                if (msg.arg1 == 238) {
                    if (msg.obj instanceof RecordSet) {
                        fillList((RecordSet) msg.obj);
                    }
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reloads the data each time the fragment is shown again.
            queryAssigned();
        }
    }

    @Override
    public void initData() {
        super.initData();

        // The header is built before the query is sent, because fillList depends on columnIds and
        // contractCodeKey.
        buildHeader();

        queryAssigned();
    }

    @Override
    public void bindRow(AdapterHelper helper, ChedanItem order) {
        LinearLayout groupLayout = (LinearLayout) helper.getView(R.id.ll_group);
        // Clears cells left by an earlier bind, so a reused row view does not pile up extra
        // columns.
        groupLayout.removeAllViews();

        // Hands the row's horizontal scroll view to the base class.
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
}
