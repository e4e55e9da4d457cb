/*
 * Lists the account's orders and lets the user select a row or cancel an order after a
 * confirmation dialog. initData reads the request type and reply code from func1 together with the
 * column list, builds the header and sends the first query. Replies reach handleMessage2, which
 * either rebuilds rows through fillOrders or, for a cancel reply, shows the order number and
 * queries again a second later. Row clicks keep at most one row selected through selectedPosition,
 * while the right-hand icon opens OrderConfirmDialog; confirming submits the stored selectedOrder
 * through submitCancel. The list is queried again each time the fragment is shown.
 */
package com.sellalia.options.fragment;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dataset.RecordTable;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.base.BaseOrderQueryFragment;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.CancelOrderRequest;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;

public class ExerciseCancelFragment extends BaseOrderQueryFragment {

    /**
     * 选中行的下标
     */
    private int selectedPosition = -1;
    /**
     * 选中的委托对象
     */
    private ChedanItem selectedOrder;

    /**
     * Column key to title for every configured column, the first included; filled in initData.
     */
    private SparseArray<String> columnTitles;
    /**
     * 第一列的关键字，即从配置文件中获取
     */
    private int nameColumnKey;

    /**
     * Request type and reply code read from func1 in initData; they stay 0 until then, queryOrders
     * sends them, and handleMessage2 matches replies against the reply code.
     */
    private int cancelRequestType = 0;
    private int cancelResponseCode = 0;

    private void queryOrders() {
        // Routes replies to this fragment's handler before sending.
        app.mTradeqqNet.setHandler(handler);

        AccountQueryRequest request = new AccountQueryRequest();
        request.fundAccount = app.qqAccountInfo.loginConfig.fundAccount;
        request.password = app.qqAccountInfo.loginConfig.password;
        app.mTradeqqNet.sendRecordRequest(cancelRequestType, cancelResponseCode, request);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reloads the orders each time the fragment is shown again.
            queryOrders();
        }
    }

    @Override
    public void initData() {
        super.initData();

        tradeConfig = app.getTradeCfg();

        columnTitles = new SparseArray<>();

        int columnCount = tradeConfig.getInt("opt_行权委托", "cn", 0);

        String funcString = tradeConfig.getString("opt_行权委托", "func1", "");
        // Example: if func1 has 12 as field 1 and 34 as field 2, the query goes out with type 12,
        // and its list reply is recognised by arg1 34.
        cancelRequestType = StringUtils2.getIntField(funcString, 1, ',');
        cancelResponseCode = StringUtils2.getIntField(funcString, 2, ',');

        for (int i = 0; i < columnCount; i++) {
            String config = tradeConfig.getString("opt_行权委托", "c" + (i + 1), "");
            String title = StringUtils2.getField(config, 1, ',');
            // The key is field 1 of comma field 3 split on ':', so an entry whose field 3 is "7:x"
            // gives key 7.
            int key = StringUtils2.getIntField(StringUtils2.getField(config, 3, ','), 1, ':');
            columnTitles.put(key, title);

            // Columns after the first become header cells and entries in columnIds; the first
            // column sets nameColumnKey and the fixed title view instead.
            if (i != 0) {
                TextView textView = new TextView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 5,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);

                textView.setText(title);
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                textView.setTextSize(14.0f);

                groupLayout.addView(textView);

                // 其余列
                columnIds.add(key);
            } else {
                // 第一列作为标题列
                nameColumnKey = key;
                titleView.setText(title);
            }
        }

        // Sent only after func1 and the columns are read, because the request and the matching of
        // its reply use them.
        queryOrders();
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

        // The name view and the cell group capture this row's position at bind time and act on
        // rows by that index.
        helper.getView(R.id.tv_name).setOnClickListener(new RowClickListener(helper.getPosition()));
        groupLayout.setOnClickListener(new RowClickListener(helper.getPosition()));
        // The right-hand icon captures the order object itself rather than its index.
        helper.getView(R.id.iv_right).setOnClickListener(new OrderConfirmClickListener(order));
    }

    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        LogUtil.logWarnWithTag("OrderCancelFragment", "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            // Codes 106 and 102 only hide the loading view and leave the list as it is.
            case 106:
            case 102:
                bufferLayout.setVisibility(View.GONE);
                break;

            case 100:
                // A RecordTable whose arg1 matches the configured reply code is the order list.
                if (msg.arg1 == cancelResponseCode && msg.obj instanceof RecordTable) {
                    bufferLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    fillOrders((RecordTable) msg.obj);
                } else if (msg.arg1 == 4) {
                    //撤单返回
                    if (msg.obj instanceof RecordTable) {
                        // arg1 4 is the reply code that submitCancel passes, so this branch
                        // handles the cancel result, and its field 193 is shown.
                        RecordTable rt = (RecordTable) msg.obj;
                        showMessage("委托编号:" + rt.getString(193));
                        // Waits 1000 ms and then queries the orders again to reload the list after
                        // the cancel.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                queryOrders();
                            }
                        }, 1000);
                    }
                }
                break;
        }
    }

    /**
     * 更新撤单列表
     */
    private void fillOrders(RecordTable rtOrders) {
        // Leaves the old rows in place when the fragment is no longer attached to an activity.
        if (getActivity() == null) return;

        rows.clear();
        // Clears the selection, because a saved index would point into the old list.
        selectedPosition = -1;

        int count = rtOrders.getRowCount();
        for (int i = 0; i < count; i++) {
            rtOrders.seekRow(i);

            ChedanItem orderItem = new ChedanItem();
            // The row name comes from the first configured column and the cells come from
            // columnIds; both are trimmed.
            orderItem.name = rtOrders.getString(nameColumnKey).trim();
            orderItem.values.clear();
            for (int col : columnIds) {
                orderItem.values.put(col, rtOrders.getString(col).trim());
            }
            // Most fields below are kept for the confirm prompt or for the request built in
            // submitCancel; market is read as an int.
            orderItem.price = rtOrders.getString(219);
            orderItem.entrustPrice = rtOrders.getString(185);
            orderItem.entrustAmount = rtOrders.getString(360);
            orderItem.market = rtOrders.getInt(22);
            orderItem.entrustNo = rtOrders.getString(193);
            orderItem.exchange = rtOrders.getString(237);
            orderItem.businessType = rtOrders.getString(1336);
            rtOrders.getString(757);
            orderItem.instrumentId = rtOrders.getString(1534);
            orderItem.openCloseFlag = rtOrders.getString(1694);
            orderItem.stockholderAccount = rtOrders.getString(190);
            orderItem.underlyingCode = rtOrders.getString(183);
            orderItem.entrustState = rtOrders.getString(242);
            orderItem.code = rtOrders.getString(736);

            rows.add(orderItem);
        }

        adapter.replaceAll(rows);
    }

    /**
     * 行点击
     */
    private class RowClickListener implements View.OnClickListener {
        private int rowIndex;

        public RowClickListener(int rowIndex) {
            this.rowIndex = rowIndex;
        }

        @Override
        public void onClick(View v) {
            ChedanItem bean = rows.get(rowIndex);
            // Example: with row 2 selected, a click on row 5 selects 5 and clears 2; a second
            // click on row 5 clears it, while selectedPosition stays 5.
            if (selectedPosition == rowIndex) {
                bean.selected = !bean.selected;
            } else {
                bean.selected = true;

                if (selectedPosition != -1) {
                    rows.get(selectedPosition).selected = false;
                }
            }
            selectedPosition = rowIndex;
            // Passes the same list back to the adapter so the rows redraw with their new selected
            // flags.
            adapter.replaceAll(rows);
        }
    }

    private class OrderConfirmClickListener implements View.OnClickListener {

        private ChedanItem order;

        public OrderConfirmClickListener(ChedanItem order) {
            this.order = order;
        }

        @Override
        public void onClick(View v) {
            // Stores the order because confirmListener takes no arguments and cancels whatever was
            // stored last.
            selectedOrder = order;
            ArrayList<String> prompts = new ArrayList<String>();
            Bundle bundle = new Bundle();
            // The dialog gets its title under order_name and its prompt lines under order_content.
            bundle.putString("order_name", "撤单");
            prompts.add("资金账号：" + app.qqAccountInfo.loginConfig.fundAccount);
            prompts.add("股东账号：" + order.stockholderAccount);
            prompts.add("委托编号：" + order.entrustNo);
            prompts.add("委托状态：" + order.entrustState);
            prompts.add("合约代码：" + order.code);
            prompts.add("合约名称：" + order.name);
            prompts.add("标的代码：" + order.underlyingCode);
            prompts.add("委托价格：" + order.entrustPrice);
            prompts.add("委托数量：" + order.entrustAmount);
            bundle.putStringArrayList("order_content", prompts);
            OrderConfirmDialog orderConfirmDialog = OrderConfirmDialog.newInstance(bundle);
            orderConfirmDialog.setOnConfirmListener(confirmListener);
            orderConfirmDialog.show(getFragmentManager(), "orderConfirmDialog");
        }
    }

    private OrderConfirmDialog.OnConfirmListener confirmListener = new OrderConfirmDialog.OnConfirmListener() {

        @Override
        public void onConfirm() {
            // Does nothing if no order has been stored yet.
            if (null == selectedOrder) {
                return;
            }
            submitCancel(selectedOrder);
        }
    };

    /**
     * 提交撤单
     */
    private void submitCancel(ChedanItem order) {
        // Routes the cancel reply to this fragment's handler.
        app.mTradeqqNet.setHandler(handler);
        CancelOrderRequest request = new CancelOrderRequest();
        request.fundAccount = app.qqAccountInfo.loginConfig.fundAccount;
        request.password = app.qqAccountInfo.loginConfig.password;
        request.market = order.market;
        request.entrustNo = order.entrustNo;
        request.exchange = order.exchange;
        request.instrumentId = order.instrumentId;
        request.openCloseFlag = order.openCloseFlag;
        request.stockholderAccount = order.stockholderAccount;
        // Sent with 16 and 4; handleMessage2 picks out the reply by arg1 4.
        app.mTradeqqNet.sendCancelOrder(request, 16, 4);
    }
}
