/*
 * Shows a list of orders read from a trade record table and lets the user select a row or cancel
 * an order after confirming in a dialog. initData reads the column layout and two query ids from
 * the trade config, builds the header cells, then calls queryOrders. Replies come back through
 * handleMessage2, which fills rows through fillOrders and lets bindRow draw each row. Tapping a
 * row's right icon stores its item in pendingCancelItem and opens the dialog, whose listener sends
 * the cancel request. A reply with arg1 214 or 4 shows an entrust number and re-queries the list
 * after 1000 ms.
 */
package com.sellalia.options.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dataset.RecordSet;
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

public class HeBinExerciseCancelFragment extends BaseOrderQueryFragment {

    /**
     * Position in rows of the checked row, or -1 when none is checked; RowClickListener keeps at
     * most one row checked.
     */
    private int selectedIndex = -1;
    /**
     * Both ids are passed to sendRecordRequest, and queryFuncIdB is also compared with arg1 to
     * recognize the order-list reply.
     */
    private int queryFuncIdA = 0;
    private int queryFuncIdB = 0;
    /**
     * Maps each configured column id to its title.
     */
    private SparseArray<String> groupTitles;
    /**
     * Column id of the first configured column, read into each item's contractName rather than
     * into a scrolling cell.
     */
    private int nameColumnId;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) queryOrders();
    }

    @Override
    public void initData() {
        super.initData();
        tradeConfig = app.getTradeCfg();
        groupTitles = new SparseArray<>();

        // cn gives how many entries c1 to cN the section holds; 0 leaves the header and columnIds
        // empty.
        int cnCount = tradeConfig.getInt("opt_组合行权委托", "cn", 0);
        String strFunc = tradeConfig.getString("opt_组合行权委托", "func1", "");
        // The query ids are the fields at positions 1 and 2 of the comma-separated func1 value.
        queryFuncIdA = StringUtils2.getSubInt(strFunc, 1, ',');
        queryFuncIdB = StringUtils2.getSubInt(strFunc, 2, ',');

        for (int i = 0; i < cnCount; i++) {
            String cKey = "c" + (i + 1);
            String cString = tradeConfig.getString("opt_组合行权委托", cKey, "");
            // Each cN entry is comma-separated: field 1 is the title, and field 3 holds the column
            // id ahead of its first colon.
            String colName = StringUtils2.getSubString(cString, 1, ',');
            String columnIdStr = StringUtils2.getSubString(cString, 3, ',');
            int columnId = StringUtils2.getSubInt(columnIdStr, 1, ':');
            groupTitles.put(columnId, colName);
            // The first entry sets the fixed title, and each later entry adds a header cell one
            // fifth of the screen wide and appends its id to columnIds; bindRow and fillOrders
            // follow this order.
            if (i != 0) {
                TextView textView = new TextView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);
                textView.setText(colName);
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                textView.setTextSize(14);
                groupLayout.addView(textView);
                columnIds.add(columnId);
            } else {
                nameColumnId = columnId;
                titleView.setText(colName);
            }
        }
        // Sent only after columnIds and nameColumnId are set, because fillOrders reads them when
        // the reply arrives.
        queryOrders();
    }

    private void queryOrders() {
        // Sets this fragment's handler on the network object before sending, so the reply reaches
        // handleMessage2.
        app.mTradeqqNet.setHandler(handler);

        AccountQueryRequest request = new AccountQueryRequest();
        request.fundAccount = app.qqAccountInfo.loginConfig.fundAccount;
        request.stockAccount = app.qqAccountInfo.loginConfig.stockAccount;
        app.mTradeqqNet.sendRecordRequest(queryFuncIdA, queryFuncIdB, request);
    }

    @Override
    public void bindRow(AdapterHelper adapterHelper, ChedanItem item) {
        // Old cells are removed before one cell per column id is added, so a reused row shows only
        // this item's values.
        LinearLayout group = (LinearLayout) adapterHelper.getView(R.id.ll_group);
        group.removeAllViews();

        addScrollView((LinkageHScrollView) adapterHelper.getView(R.id.lhsv));

        for (int j = 0, limitJ = columnIds.size(); j < limitJ; j++) {
            TextView textView = new TextView(context);
            // Cells use the same one-fifth width as the header cells, so each cell lines up with
            // its column title.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);

            int textColor = context.getResources().getColor(R.color.ql_text_main);
            int columnId = columnIds.get(j);

            textView.setTextColor(textColor);
            // Values come from columnValues, keyed by the column ids filled in fillOrders.
            textView.setText(item.columnValues.get(columnId));
            group.addView(textView);
        }
        // The name and the cells both select this position, while the right icon starts cancelling
        // this item.
        adapterHelper.getView(R.id.tv_name).setOnClickListener(new RowClickListener(adapterHelper.getPosition()));

        group.setOnClickListener(new RowClickListener(adapterHelper.getPosition()));
        adapterHelper.getView(R.id.iv_right).setOnClickListener(new CancelConfirmClickListener(item));
    }


    private class RowClickListener implements View.OnClickListener {

        private int rowIndex;

        public RowClickListener(int rowIndex) {
            this.rowIndex = rowIndex;
        }

        @Override
        public void onClick(View view) {
            ChedanItem orderCancelItem = rows.get(rowIndex);
            // Tapping the checked row again toggles it; tapping another row checks it and unchecks
            // the old one. For example, with row 2 selected, a tap on row 5 leaves row 5 checked,
            // row 2 unchecked and selectedIndex at 5.
            if (selectedIndex == rowIndex) {
                orderCancelItem.checked = !orderCancelItem.checked;
            } else {
                orderCancelItem.checked = true;
                if (selectedIndex != -1) rows.get(selectedIndex).checked = false;
            }
            selectedIndex = rowIndex;
            adapter.refreshData(rows);
        }
    }


    private class CancelConfirmClickListener implements View.OnClickListener {

        private ChedanItem orderItem;

        public CancelConfirmClickListener(ChedanItem orderItem) {
            this.orderItem = orderItem;
        }

        @Override
        public void onClick(View view) {
            // Stored before the dialog opens because cancelDialogListener reads this field, not
            // this listener's own item.
            pendingCancelItem = orderItem;
            ArrayList<String> contentArr = new ArrayList<>();
            Bundle bundle = new Bundle();
            bundle.putString("order_name", "撤单");
            contentArr.add("资金账号：" + app.qqAccountInfo.loginConfig.fundAccount);
            contentArr.add("股东账号：" + orderItem.stockAccount);
            contentArr.add("委托编号：" + orderItem.entrustNo);
            contentArr.add("委托状态：" + orderItem.entrustStatus);
            contentArr.add("合约代码：" + orderItem.contractCode);
            contentArr.add("合约名称：" + orderItem.contractName);
            contentArr.add("标的代码：" + orderItem.underlyingCode);
            contentArr.add("委托价格：" + orderItem.entrustPrice);
            contentArr.add("委托数量：" + orderItem.entrustQty);
            bundle.putStringArrayList("order_content", contentArr);
            OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
            dialog.setOnConfirmListener(cancelDialogListener);
            dialog.show(getFragmentManager(), "orderConfirmDialog");
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        LogUtil.logWarnWithTag("OrderCancelFragment", "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                // For what 100, arg1 and the object type pick the branch: queryFuncIdB with a
                // RecordTable is the order list. 214 with a RecordSet reads field 20 as the
                // entrust number, and 4 with a RecordTable reads field 193; both then re-query.
                if (msg.arg1 == queryFuncIdB && msg.obj instanceof RecordTable) {
                    bufferLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    fillOrders((RecordTable) msg.obj);
                } else if (msg.arg1 == 214 && msg.obj instanceof RecordSet) {
                    RecordSet data = (RecordSet) msg.obj;
                    String entrustNo = data.getString(20);
                    showMessage("委托编号:" + entrustNo);
                    // Re-queries 1000 ms later on the same handler, so the list is reloaded after
                    // the message is shown.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryOrders();
                        }
                    }, 1000);
                } else if (msg.arg1 == 4 && msg.obj instanceof RecordTable) {
                    RecordTable recordTable = (RecordTable) msg.obj;
                    String entrustNo = recordTable.getString(193);
                    showMessage("委托编号:" + entrustNo);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryOrders();
                        }
                    }, 1000);
                }
                break;
            // Codes 102 and 106 only hide the loading layout and leave the list unchanged.
            case 102:
            case 106:
                bufferLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Rebuilds rows from the reply table, or returns with no change when the fragment has no
     * activity.
     */
    private void fillOrders(RecordTable data) {
        Activity activity = getActivity();
        if (activity == null) return;
        rows.clear();
        // Reset because old positions no longer match the rebuilt rows.
        selectedIndex = -1;
        for (int i = 0, rowTotal = data.getRowCount(); i < rowTotal; i++) {
            // seekRow moves the table cursor so that the getString calls below read row i.
            data.seekRow(i);
            ChedanItem orderCancelItem = new ChedanItem();
            // The name and column cells are trimmed, while the fixed fields below are stored as
            // read.
            orderCancelItem.contractName = data.getString(nameColumnId).trim();

            orderCancelItem.columnValues.clear();
            for (int columnId : columnIds) {
                String columnValue = data.getString(columnId).trim();
                orderCancelItem.columnValues.put(columnId, columnValue);
            }
            orderCancelItem.orderTime = data.getString(219);
            orderCancelItem.entrustPrice = data.getString(185);
            orderCancelItem.entrustQty = data.getString(360);
            orderCancelItem.orderId = data.getString(22);
            orderCancelItem.entrustNo = data.getString(193);
            orderCancelItem.shareholderCode = data.getString(237);
            orderCancelItem.remark = data.getString(1336);
            data.getString(757);
            orderCancelItem.seatCode = data.getString(1534);
            orderCancelItem.branchCode = data.getString(1694);
            orderCancelItem.stockAccount = data.getString(190);
            orderCancelItem.underlyingCode = data.getString(183);
            orderCancelItem.entrustStatus = data.getString(242);
            orderCancelItem.contractCode = data.getString(736);
            rows.add(orderCancelItem);
        }
        // The adapter is refreshed once, after every row has been added.
        adapter.refreshData(rows);
    }

    /**
     * Set by CancelConfirmClickListener and read when the dialog is confirmed; it stays null until
     * a cancel icon is tapped.
     */
    private ChedanItem pendingCancelItem;

    /**
     * Sends the cancel for pendingCancelItem, and does nothing if no item has been chosen.
     */
    private OrderConfirmDialog.OnConfirmListener cancelDialogListener = new OrderConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            if (pendingCancelItem == null) return;
            sendCancelRequest(pendingCancelItem);
        }
    };

    /**
     * Builds the cancel request from the login accounts and the row's own ids. holderAccount takes
     * the row's stock account, while stockAccount takes the login's. The last argument, 4, equals
     * the arg1 value that handleMessage2 checks for a RecordTable reply.
     */
    private void sendCancelRequest(ChedanItem item) {
        app.mTradeqqNet.setHandler(handler);
        CancelOrderRequest request = new CancelOrderRequest();
        request.fundAccount = app.qqAccountInfo.loginConfig.fundAccount;
        request.stockAccount = app.qqAccountInfo.loginConfig.stockAccount;
        request.orderId = item.orderId;
        request.entrustNo = item.entrustNo;
        request.shareholderCode = item.shareholderCode;
        request.seatCode = item.seatCode;
        request.branchCode = item.branchCode;
        request.holderAccount = item.stockAccount;
        app.mTradeqqNet.sendCancelOrder(request, 16, 4);
    }
}
