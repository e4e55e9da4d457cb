/*
 * Lists the account's open orders for cancelling and sends cancel requests for one order, a ticked
 * batch, or every row at once. initData picks a stock menu and builds the column headers from
 * trade configuration. queryOrders asks the shared trade connection for orders, and handleMessage2
 * sorts each reply by arg2 and arg1: list replies go to parseOrderList or parseOrderResult, which
 * rebuild rows for the adapter, and cancel replies schedule a new query 500 ms later. configType
 * picks the field set and request codes throughout: 43 cancels with 146/214 and 31 with 16/4.
 * State shared across these paths includes rows, groupedOrders for merged rows, selectedOrder,
 * checkedOrders, the cancelAllSent flag and one reused tradeRequest.
 */
package com.sellalia.options.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.dataset.OrderQuery;
import app.dataset.RecordSet;
import app.dataset.RecordTable;

import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.ResultEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseOrderQueryFragment;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.BasicInfoResponse;
import com.sellalia.common.bean.CancelOrderRequest;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.bean.CountInfo;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.bean.StockSnapshotList;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Relies on state inherited from BaseOrderQueryFragment, such as rows, adapter, columnIds,
 * configType, checkedType and the header and loading views, which the methods here read and
 * rebuild.
 */
public class OrderCancelFragment extends BaseOrderQueryFragment {

    /**
     * Set from the first configured column in initColumns. That column becomes the title instead
     * of a grid column, and its field supplies each row's name.
     */
    private int nameFieldKey;// 名称字段位置
    /**
     * -1 means no row is selected. Each query result resets it, because the old positions no
     * longer match the rebuilt rows.
     */
    private int selectedPosition = -1;// 选中的记录
    /**
     * While true, cancel replies show no toast, and the 146/214 branch schedules no refresh. It
     * becomes true only after cancelAllOrders has handed every row to sendCancel, and it is
     * cleared before any single or batch cancel.
     */
    private boolean cancelAllSent = false;// 标记已经发送一键撤销
    /**
     * func1Code and func2Code are items 1 and 2 of the comma-separated func1 config string. They
     * are passed unchanged to whichever query queryOrders sends, and stay 0 until initColumns
     * runs.
     */
    private int func1Code = 0;
    private int func2Code = 0;
    /**
     * Rebuilt by mergeSameContractOrders. Each innermost list holds the orders folded into one
     * displayed row, and its first element is that row itself, carrying the summed quantity.
     */
    private Map<String, Map<String, Map<String, List<ChedanItem>>>> groupedOrders = new LinkedHashMap<>();// 合约代码+委托价格+期权合约代码为key,委托集合为值
    /**
     * The row whose confirm dialog was opened last; confirmCallback cancels this one.
     */
    private ChedanItem selectedOrder;// 当前选中的条目
    /**
     * Created on the first checkbox click and stays null until then. It is emptied after a batch
     * is sent, and when the fragment is shown again in batch mode.
     */
    private List<ChedanItem> checkedOrders;// 复选中的list集合

    /**
     * When true, rows are never merged and confirming cancels only the chosen order.
     */
    public boolean directCancel = false;//判断是否独立撤单

    private StockSnapshotList orderMenu = null;// 股票菜单

    @Override
    public void initData() {
        super.initData();
        // 客户端所属交易商配置的菜单
        if (app.mTMenu.items.size() <= 0) {
            orderMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), StockSnapshotList.class);
        } else {
            orderMenu = app.mTMenu;
        }

        initColumns();
    }

    /**
     * 初始化列数据
     */
    private void initColumns() {
        // Reads the opt_期权撤单信息 section. cn is the column count. Each cN entry is comma-separated:
        // item 1 is the title, and item 3 holds the field key as item 1 of its colon-separated
        // parts.
        tradeConfig = app.getTradeCfg();
        // 撤单信息
        int cn = tradeConfig.getInt("opt_期权撤单信息", "cn", 0);
        // 功能号
        String func1 = tradeConfig.getString("opt_期权撤单信息", "func1", "");
        func1Code = com.sellalia.utils.StringUtils2.getIntItem(func1, 1, ',');
        func2Code = com.sellalia.utils.StringUtils2.getIntItem(func1, 2, ',');
        // With cn at 0 no headers or title are set, and nameFieldKey stays 0.
        for (int i = 0; i < cn; i++) {
            String item = tradeConfig.getString("opt_期权撤单信息", "c" + (i + 1), "");
            String itemName = com.sellalia.utils.StringUtils2.getItem(item, 1, ',');
            int filedKey = com.sellalia.utils.StringUtils2.getIntItem(com.sellalia.utils.StringUtils2.getItem(item, 3, ','), 1, ':');
            LogUtil.logWarnWithTag("OrderCancelFragment", "filedKey:" + filedKey);
            // The first column is not put in the grid; it gives the title and nameFieldKey. Each
            // later column gets a header one fifth of the screen wide, and its key is appended to
            // columnIds in the same order, which bindRow and both parsers follow.
            if (i != 0) {
                TextView textView = new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText(itemName);
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                textView.setTextSize(14);
                groupLayout.addView(textView);
                columnIds.add(filedKey);
            } else {
                nameFieldKey = filedKey;
                titleView.setText(itemName);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_all_chedan) {// 全部撤单-一键撤单
            cancelAllOrders();
        } else if (id == R.id.btn_confirm_chedan) {// 确定撤单
            //确定撤单或者批量撤单
            String text = confirmButton.getText().toString();
            // The confirm button works as a two-state toggle keyed by its own text: 批量撤单 enters
            // batch mode, and 确定撤单 leaves it and sends.
            List<ChedanItem> itemList = adapter.getData();
            // Entering batch mode sets selected true and checked false on every row, so each row
            // starts unticked; no cancel is sent yet.
            if (text.equals("批量撤单")) {
                if (itemList.size() > 0) {
                    for (ChedanItem item : itemList) {
                        item.selected = true;
                        item.checked = false;
                    }
                }
                adapter.notifyDataSetChanged();
                confirmButton.setText("确定撤单");
            } else if (text.equals("确定撤单")) {
                // Leaving batch mode clears both flags on every row. It then cancels each ticked
                // order with cancelAllSent false, so every reply can show its toast and trigger a
                // refresh.
                if (itemList.size() > 0) {
                    for (ChedanItem item : itemList) {
                        item.selected = false;
                        item.checked = false;
                    }
                }
                adapter.notifyDataSetChanged();
                confirmButton.setText("批量撤单");
                if (checkedOrders != null) {
                    cancelAllSent = false;
                    for (ChedanItem order : checkedOrders) {
                        sendCancel(order);
                    }//完成批量撤单
                    // Cleared so the next batch starts empty; the orders were already handed to
                    // sendCancel.
                    checkedOrders.clear();
                }
            }
        }
    }

    @Override
    public void onEvent(ResultEvent event) {
        super.onEvent(event);
        if (event.getCode() == 3) {
            if (event.getData() instanceof String) {
                String data = (String) event.getData();
                // After a successful reconnect, re-queries only when logged in, visible and
                // resumed, so a hidden or paused fragment requests nothing.
                if (TextUtils.equals("DisconnectQQSucceed", data)) {
                    // 断开重连成功后再次查询一次
                    if (app.isTradeLogin && !isHidden()) {
                        if (resumed) {
                            queryOrders();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back into view re-queries and re-registers the header scroll view. In
        // batch-capable mode it also drops earlier ticks and resets the button to 批量撤单. Hiding
        // clears scrollViews, dropping every linked view.
        if (app.isTradeLogin && !isHidden()) {
            queryOrders();
            addScrollView(scrollView);
            if (checkedType != -1) {
                if (checkedOrders != null) {
                    checkedOrders.clear();
                }
                confirmButton.setText("批量撤单");
            }
        } else {
            scrollViews.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same guard as onHiddenChanged, so a hidden fragment that resumes does not query.
        if (app.isTradeLogin && !isHidden()) {
            queryOrders();
        }
    }

    // =============================================== 筛选相同委托价格 START ===============================================

    /**
     * 合并同合约代码+委托价格+期权合约代码的委托
     */
    private void mergeSameContractOrders() {
        try {
            // Cleared first so groups never keep orders from an earlier result. With no rows the
            // method returns, leaving the map empty.
            groupedOrders.clear();
            int size = rows.size();
            if (size < 1) {
                return;
            }

            // The first pass builds a three-level map: contract code, then price, then option
            // code, then the list of orders. LinkedHashMap keeps first-seen order at every level,
            // so merged rows appear in the order their first order arrived.
            for (ChedanItem item : rows) {
                String priceContract = item.contractCode;
                //判断撤单列表中是否已添加了“priceContract”的集合
                if (groupedOrders.containsKey(priceContract)) {
                    //获取添加过的“priceContract”的集合
                    Map<String, Map<String, List<ChedanItem>>> priceHashMap = groupedOrders.get(priceContract);
                    String price = item.price;
                    String itemCode = item.optionCode;
                    //“委托价格”是否存在
                    if (priceHashMap.containsKey(price)) {
                        //获取“期权合约代码”的集合
                        Map<String, List<ChedanItem>> itemHashMap = priceHashMap.get(price);
                        if (itemHashMap.containsKey(itemCode)) {
                            List<ChedanItem> items = itemHashMap.get(itemCode);
                            items.add(item);
                        } else {
                            List<ChedanItem> items = new ArrayList<>();
                            items.add(item);
                            itemHashMap.put(itemCode, items);
                        }
                    } else {
                        Map<String, List<ChedanItem>> itemHashMap = new LinkedHashMap<>();
                        List<ChedanItem> items = new ArrayList<>();
                        items.add(item);
                        itemHashMap.put(itemCode, items);
                        priceHashMap.put(price, itemHashMap);
                    }
                } else {
                    Map<String, Map<String, List<ChedanItem>>> priceHashMap = new LinkedHashMap<>();
                    Map<String, List<ChedanItem>> itemHashMap = new LinkedHashMap<>();
                    List<ChedanItem> items = new ArrayList<>();
                    items.add(item);
                    itemHashMap.put(item.optionCode, items);
                    priceHashMap.put(item.price, itemHashMap);
                    groupedOrders.put(priceContract, priceHashMap);
                }
            }

            // The second pass replaces rows with one row per group. That row is the group's first
            // order, with its quantity and column 38 overwritten by the group total. Example: two
            // orders with the same three keys and quantities 2 and 3 become one row showing 5, and
            // the group list still holds both orders for cancelling.
            rows.clear();

            Set<Map.Entry<String, Map<String, Map<String, List<ChedanItem>>>>> set = groupedOrders.entrySet();
            for (Map.Entry<String, Map<String, Map<String, List<ChedanItem>>>> entry : set) {
                Set<Map.Entry<String, Map<String, List<ChedanItem>>>> entrySet = entry.getValue().entrySet();
                for (Map.Entry<String, Map<String, List<ChedanItem>>> innerEntry : entrySet) {
                    Set<Map.Entry<String, List<ChedanItem>>> innerSet = innerEntry.getValue().entrySet();
                    for (Map.Entry<String, List<ChedanItem>> value : innerSet) {
                        List<ChedanItem> items = value.getValue();
                        int count = 0;// 委托数量
                        for (ChedanItem item : items) {
                            // Integer.valueOf throws on an empty or non-numeric quantity. The
                            // catch below only logs, and rows keeps whatever was added before the
                            // failure.
                            count += Integer.valueOf(item.quantity);
                        }
                        ChedanItem entryItem = items.get(0);
                        // Key 38 is the same field parseOrderList reads the quantity from, so if
                        // 38 is a configured column it shows the group total.
                        entryItem.values.put(38, String.valueOf(count));
                        entryItem.quantity = String.valueOf(count);
                        rows.add(entryItem);
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.logVerboseWithTag("OrderCancelFragment", "filterSameHydmItem: 过滤相同和合约和相同的价格失败" + e.getLocalizedMessage());
        }
    }

    // =================================================== 数据请求与解析 START =================================================//

    /**
     * 一键撤销所有委托
     */
    public void cancelAllOrders() {
        // Null or empty rows show a message and open no dialog.
        if (rows == null || rows.size() == 0) {
            showMessage("无单可撤!");
            return;
        }
        showDialog("提示", "您确定撤销所有?", false);
        BaseFragment.messageDialog.setonClick(new IClickCallBack() {
            @Override
            public void onClickCancel() {
                BaseFragment.messageDialog.dismiss();
            }

            @Override
            public void onClickOk() {


                // cancelAllSent stays false for the whole loop. It becomes true only after every
                // displayed row has gone to sendCancel, so replies handled after the loop show no
                // per-order toast, and the one summary message below stands for them.
                cancelAllSent = false;
                for (ChedanItem item : rows) {
                    sendCancel(item);
                }
                cancelAllSent = true;


                showMessage("全部撤单已发送!");

            }
        });
    }

    public void queryOrders() {
        // Shows the loading view and hides the list. handleMessage2 swaps them back on a list
        // reply or on a 102 message.
        bufferLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        // The connection is an application-wide object, so its handler is pointed here before each
        // request for replies to reach handleMessage2.
        app.mTradeqqNet.setHandler(handler);
        AccountQueryRequest bean = new CountInfo();
        bean.fundAccount = app.qqAccountInfo.loginConfig.fundAccount;
        bean.credential = app.qqAccountInfo.loginConfig.credential;
        // configType picks the query. For any other value no request is sent, and the loading view
        // stays visible.
        if (configType == 43) {
            OrderQuery.queryOptionEntrusts(app.mTradeqqNet, func1Code, func2Code);
        } else if (configType == 31) {
            OrderQuery.queryEntrusts(app.mTradeqqNet, func1Code, func2Code);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        LogUtil.logWarnWithTag("OrderCancelFragment", "what:" + msg.what + " arg1:" + msg.arg1);
        // Replies are routed by what, then arg2, then arg1. The 146/214 and 16/4 pairs are the
        // codes sendCancel passes, so those branches handle cancel replies.
        switch (msg.what) {
            case 100:
                switch (msg.arg2) {
                    case 146:
                        switch (msg.arg1) {
                            // An order list that arrives as a RecordSet shows the list and is
                            // parsed by parseOrderList.
                            case 222:
                                if (msg.obj instanceof RecordSet) {
                                    bufferLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    parseOrderList((RecordSet) msg.obj);
                                }
                                break;
                            case 214:
                                // Cancel reply for configType 43. When cancelAllSent is true
                                // nothing happens: no toast and no refresh. Otherwise a toast
                                // shows, and a new query runs 500 ms later on a Handler bound to
                                // the current thread's looper.
                                if (msg.obj instanceof RecordSet) {
                                    ((RecordSet) msg.obj).getString(20);
                                    if (!cancelAllSent) {
                                        try {
                                            showMessage("委托已发送");
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    queryOrders();// 刷新列表
                                                }
                                            }, 500);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 16:
                        switch (msg.arg1) {
                            case 11:
                                // An order list that arrives as a RecordTable is parsed by
                                // parseOrderResult.
                                if (msg.obj instanceof RecordTable) {
                                    bufferLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    parseOrderResult((RecordTable) msg.obj);
                                }
                                break;
                            case 4:
                                if (msg.obj instanceof RecordTable) {
                                    // Field 193 is read as the order number, the same field
                                    // parseOrderResult stores in orderNo. The toast needs
                                    // cancelAllSent false and a non-empty number, but the refresh
                                    // is scheduled in every case, so after a cancel-all each reply
                                    // schedules its own query.
                                    String iwth = ((RecordTable) msg.obj).getString(193);
                                    LogUtil.logWarnWithTag("OrderCancelFragment", "委托编号：" + iwth);
                                    if (!cancelAllSent && !TextUtils.isEmpty(iwth)) {
                                        showMessage("委托已发送！");
                                    }
                                    // 发送撤单请求之后再请求一次,以更新列表数据
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            queryOrders();// 刷新列表
                                        }
                                    }, 500);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 102:
                // A 102 message hides the loading view in every case. Only text containing 结果集没有记录
                // empties the list; any other text leaves the previous rows shown.
                listView.setVisibility(View.VISIBLE);
                bufferLayout.setVisibility(View.GONE);
                if (msg.obj instanceof String) {
                    String str = (String) msg.obj;
                    if (str.contains("结果集没有记录") && adapter != null) {
                        rows.clear();
                        adapter.setData(rows);
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * 将返回的数据封装成Bean
     */
    private void parseOrderList(RecordSet rs) {
        // Rows and selection are rebuilt for each result, since old positions no longer apply.
        rows.clear();
        selectedPosition = -1;
        int num = rs.getRowCount();
        LogUtil.logWarnWithTag("OrderCancelFragment", "期权撤单 num:" + num);
        for (int i = 0; i < num; i++) {
            rs.moveTo(i);

            ChedanItem item = new ChedanItem();
            item.name = rs.getString(nameFieldKey);
            // A blank name falls back to the menu: a stock whose code equals field 27 supplies the
            // name. The loop does not break, so the last match wins, and the name is also stored
            // in values under nameFieldKey.
            if (TextUtils.isEmpty(item.name) || TextUtils.isEmpty(item.name.trim())) {
                if (orderMenu != null && orderMenu.items.size() > 0) {
                    for (StockItem stockItem : orderMenu.items) {
                        if (rs.getString(27).equals(stockItem.code)) {
                            item.name = stockItem.name;
                            item.values.put(nameFieldKey, item.name);
                        }
                    }
                }
            }
            // Each configured column is stored trimmed, keyed by its field number, so bindRow can
            // look it up.
            for (Integer index : columnIds) {
                String data = rs.getString(index).trim();
                item.values.put(index, data);
            }
            // These fixed fields supply the grouping keys (24, 39, 30), the configType 43 confirm
            // dialog, and the 146/214 cancel request.
            item.optionCode = rs.getString(30);// 期权合约代码
            item.price = rs.getString(39);// 期权委托价格
            item.quantity = rs.getString(38);// 期权委托数量
            item.fundAccount = rs.getString(7);// 资金账号
            item.entrustNo = rs.getString(20);// 委托编号
            item.entrustTime = rs.getString(21);// 期权委托时间
            item.status = rs.getString(23);// 期权委托状态
            rs.getString(46);
            item.exchange = rs.getString(62);// 期权交易所
            item.holderNo = rs.getString(63);//  期权股东编号
            item.holderAccount = rs.getString(5);// 股东代码
            item.underlyingCode = rs.getString(27);// 期权标的证券代码
            item.statusText = rs.getString(42);
            item.contractCode = rs.getString(24);// 合约代码

            rows.add(item);
        }
        // Rows are merged only when the ini-file QSID is 31 and directCancel is off. Otherwise
        // each order stays its own row, and groupedOrders is left as the last merge built it.
        if (app.getQSIDFromMIniFile() == 31 && !directCancel) {
            mergeSameContractOrders();// 过滤相同委托价格
        }
        adapter.setData(rows);
    }

    /**
     * 绑定行数据
     *
     * @param helper 帮助类
     * @param item   撤单条目
     */
    @Override
    public void bindRow(AdapterHelper helper, ChedanItem item) {
        // Cells are rebuilt from scratch on every bind, in columnIds order. Each is one fifth of
        // the screen wide, matching the headers from initColumns.
        LinearLayout linearLayout = (LinearLayout) helper.getView(R.id.ll_group);
        linearLayout.removeAllViews();
        // Adds the row's scroller to the same list that onHiddenChanged fills with the header
        // scroller and clears when hidden.
        addScrollView((LinkageHScrollView) helper.getView(R.id.lhsv));
        for (Integer index : columnIds) {
            TextView tv = new TextView(context);
            tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.WRAP_CONTENT));
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
            tv.setText(item.values.get(index));
            linearLayout.addView(tv);
            tv.setTextSize(11);
            // Field 238 shows entrustTime instead of the raw value; parseOrderResult formats that
            // time from field 238 as HH:MM:SS.
            if (TextUtils.equals("238", "" + index)) {
                tv.setText(item.entrustTime);
            }
        }
        // In batch mode only the checkbox reacts. Otherwise the name and the cell strip select the
        // row, and the iv_right view opens the confirm dialog.
        if (checkedType != -1) {
            helper.getView(R.id.checkbox).setOnClickListener(new OrderClickListener(item));
        } else {
            helper.getView(R.id.tv_name).setOnClickListener(new RowClickListener(helper.getPosition()));
            linearLayout.setOnClickListener(new RowClickListener(helper.getPosition()));
            helper.getView(R.id.iv_right).setOnClickListener(new OrderClickListener(item));
        }
    }

    /**
     * 条目点击监听
     */
    private class RowClickListener implements View.OnClickListener {

        /**
         * The adapter position captured when the row was bound; it indexes rows.
         */
        private int position = 0;

        public RowClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Single selection: clicking the selected row toggles it, and clicking another row
            // selects it and clears the old one. Example: with row 2 selected, clicking row 5
            // selects 5 and clears 2. Clicking 5 again deselects it, but selectedPosition stays 5,
            // so a third click selects it again.
            ChedanItem row = rows.get(position);
            if (selectedPosition == position) {
                row.selected = !row.selected;
            } else {
                row.selected = true;
                if (selectedPosition != -1) {
                    rows.get(selectedPosition).selected = false;
                }
            }
            selectedPosition = position;
            adapter.setData(rows);
        }
    }

    /**
     * 条目的item点击监听
     */
    private class OrderClickListener implements View.OnClickListener {
        /**
         * Holds the item instance itself, so ticks and the dialog act on that object even if rows
         * is rebuilt later.
         */
        private ChedanItem order;

        public OrderClickListener(ChedanItem item) {
            this.order = item;
        }

        @Override
        public void onClick(View v) {
            if (checkedType != -1) {//-1代表无法批量撤单；不等于-1代表可以批量撤单
                if (checkedOrders == null) {
                    checkedOrders = new ArrayList<>();
                }
                // In batch mode v is the checkbox bound in bindRow. Ticking adds the order and
                // unticking removes it, and checked mirrors the box for the adapter.
                CheckBox checkBox = (CheckBox) v;
                if (checkBox.isChecked()) {
                    checkedOrders.add(order);
                } else {
                    checkedOrders.remove(order);
                }
                order.checked = checkBox.isChecked();
                adapter.notifyDataSetChanged();
            } else {
                // Outside batch mode the order is remembered for confirmCallback, and a dialog
                // lists its fields. configType 31 reads the fields parseOrderResult fills and 43
                // those parseOrderList fills; for any other type the list is empty.
                selectedOrder = order;
                List<String> orderContent = new ArrayList<>();
                Bundle bundle = new Bundle();
                bundle.putString("order_name", "撤单");
                if (configType == 31) {
                    bundle.putString("order_name", "撤单");
                    orderContent.add("资金账号：" + app.qqAccountInfo.loginConfig.fundAccount);
                    orderContent.add("股东账号：" + order.shareholderAccount);
                    orderContent.add("委托编号：" + order.orderNo);
                    orderContent.add("委托状态：" + order.orderStatus);
                    orderContent.add("合约代码：" + order.optionContractCode);
                    orderContent.add("合约名称：" + order.name);
                    orderContent.add("标的代码：" + order.underlyingCode);
                    orderContent.add("委托价格：" + order.price);
                    orderContent.add("委托数量：" + order.quantity);
                } else if (configType == 43) {
                    orderContent.add("资金账号：" + app.qqAccountInfo.loginConfig.fundAccount);
                    orderContent.add("股东账号：" + order.holderAccount);
                    orderContent.add("委托编号：" + order.entrustNo);
                    orderContent.add("委托状态：" + order.statusText);
                    orderContent.add("合约代码：" + order.contractCode);
                    orderContent.add("合约名称：" + order.name);
                    orderContent.add("标的代码：" + order.underlyingCode);
                    orderContent.add("委托价格：" + order.price);
                    orderContent.add("委托数量：" + order.quantity);
                }

                // The cast holds because orderContent was created as an ArrayList.
                bundle.putStringArrayList("order_content", (ArrayList<String>) orderContent);
                OrderConfirmDialog orderDialog = OrderConfirmDialog.newInstance(bundle);
                // Confirming runs confirmCallback, which cancels selectedOrder.
                orderDialog.setOnConfirmListener(confirmCallback);
                orderDialog.show(getFragmentManager(), "orderConfirmDialog");
            }
        }
    }

    // =================================================== SEND START =================================================//
    CancelOrderRequest tradeRequest = new CancelOrderRequest();

    /**
     * Fills the single shared tradeRequest from the item and sends it. Fields not assigned in the
     * chosen branch keep values from the previous send, or from parseOrderResult, which writes
     * into this same object for every row it parses.
     */
    private void sendCancel(ChedanItem item) {
        // Points the shared connection at this fragment so the reply reaches handleMessage2.
        app.mTradeqqNet.setHandler(handler);
        tradeRequest.fundAccount = app.qqAccountInfo.loginConfig.fundAccount;
        tradeRequest.credential = app.qqAccountInfo.loginConfig.credential;
        BasicInfoResponse.LoginConfig loginConfig = app.qqAccountInfo.loginConfig;

        // Each configType has its own field set and request codes: 31 sends with 16/4 and 43 with
        // 146/214. For any other type nothing is sent.
        if (configType == 31) {
            tradeRequest.subAccount = item.subAccount;
            // cancelAllSent is set only after the loop in cancelAllOrders finishes, so it is still
            // false during that loop; it is cleared again before any cancel is sent, so those carry
            // their orderNo and show the sent toast.
            if (cancelAllSent) {
                tradeRequest.orderNo = null;
            } else {
                tradeRequest.orderNo = item.orderNo;//委托编号
            }
            tradeRequest.shareholderAccount = item.shareholderAccount;//股东账号
            tradeRequest.contractCode = item.contractCode;
            tradeRequest.underlyingCode = item.underlyingCode;
            tradeRequest.tradeMarket = item.tradeMarket;
            tradeRequest.price = item.price;
            tradeRequest.entrustWay = item.entrustWay;
            LogUtil.logInfo("bean.gdzh" + tradeRequest.holderAccount);
            tradeRequest.entrustProp = item.entrustProp;
            tradeRequest.serialNo = item.serialNo;
            app.mTradeqqNet.sendCancelOrder(tradeRequest, 16, 4);
        } else if (configType == 43) {
            tradeRequest.fundAccount = loginConfig.fundAccount;
            tradeRequest.credential = loginConfig.credential;
            tradeRequest.accountNo = item.fundAccount;//资金账号
            tradeRequest.entrustNo = item.entrustNo;//委托编号
            tradeRequest.entrustTime = item.entrustTime;
            tradeRequest.exchange = item.exchange;//期权交易所
            tradeRequest.holderNo = item.holderNo;//期权股东编号
            tradeRequest.holderAccount = item.holderAccount;
            app.mTradeqqNet.sendCancelOrder(tradeRequest, 146, 214);
        }
    }

    /**
     * 返回条目所代表的全部委托
     */
    private List<ChedanItem> ordersOf(ChedanItem item) {
        // Walks the three levels of groupedOrders using the item's keys. A missing level gives
        // null, and the item alone is returned. The group is returned only if it contains this
        // item, so the result always holds at least one order.
        Map<String, Map<String, List<ChedanItem>>> byPrice = groupedOrders.get(item.contractCode);
        Map<String, List<ChedanItem>> byCode = byPrice == null ? null : byPrice.get(item.price);
        List<ChedanItem> orders = byCode == null ? null : byCode.get(item.optionCode);
        if (orders != null && orders.contains(item)) {
            return orders;
        }
        List<ChedanItem> single = new ArrayList<>();
        single.add(item);
        return single;
    }

    /**
     * 解析委托查询结果
     */
    private void parseOrderResult(RecordTable table) {
        // With no activity attached, nothing is parsed and rows stays as it was.
        if (getActivity() == null) {
            return;
        }
        rows.clear();
        selectedPosition = -1;
        int count = table.getRowCount();
        // Each query result rebuilds rows from scratch; selection is reset here, as in
        // parseOrderList.
        for (int i = 0; i < count; i++) {
            table.seekRow(i);
            ChedanItem item = new ChedanItem();
            // Unlike parseOrderList, the name is trimmed here, and the menu fallback matches field
            // 183. item.name is overwritten from field 737 below, so the fallback survives only in
            // values under nameFieldKey.
            item.name = table.getString(nameFieldKey).trim();
            if (TextUtils.isEmpty(item.name) || TextUtils.isEmpty(item.name.trim())) {
                if (orderMenu != null && orderMenu.items.size() > 0) {
                    for (StockItem stockItem : orderMenu.items) {
                        if (table.getString(183).equals(stockItem.code)) {
                            item.name = stockItem.name;
                            item.values.put(nameFieldKey, item.name);
                        }
                    }
                }
            }
            for (Integer index : columnIds) {
                item.values.put(index, table.getString(index).trim());
            }
            item.name = table.getString(737);
            // Field 238 must hold at least 4 characters or substring throws. Example: 093015
            // becomes 09:30:15.
            String time = table.getString(238);
            // 委托时间格式化为 xx:xx:xx
            item.entrustTime = time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4);
            item.quantity = table.getString(360);
            item.entrustDate = table.getString(757);
            item.price = table.getString(185);
            item.bsFlag = table.getString(220);
            item.orderNo = table.getString(193);
            item.subAccount = table.getString(22);
            // subAccount and fundAccount both come from field 22.
            item.fundAccount = table.getString(22);
            item.shareholderAccount = table.getString(190);
            table.getString(237);
            item.serialNo = table.getString(1833);
            table.getString(1534);
            table.getString(1694);
            item.optionContractCode = table.getString(736);
            table.getString(183);
            item.tradeMarket = table.getString(219);
            table.getString(185);
            item.entrustProp = table.getString(715);
            item.entrustWay = table.getString(241);
            item.orderStatus = table.getString(242);
            // tradeRequest is overwritten on every row, so after the loop it holds the last row's
            // values. sendCancel for configType 31 reassigns many of them from the cancelled item.
            // Name, entrust time, quantity, date, entrust price, bsFlag, entrust type, request and
            // session numbers and status keep the last row's values.
            tradeRequest.name = table.getString(737);
            table.getString(238);
            String formattedTime = time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4);
            tradeRequest.entrustTime = formattedTime;
            tradeRequest.quantity = table.getString(360);
            tradeRequest.entrustDate = table.getString(757);
            tradeRequest.entrustPrice = table.getString(185);
            tradeRequest.bsFlag = table.getString(220);
            tradeRequest.orderNo = table.getString(193);
            tradeRequest.subAccount = table.getString(22);
            tradeRequest.shareholderAccount = table.getString(190);
            tradeRequest.entrustType = table.getString(237);
            tradeRequest.serialNo = table.getString(1833);
            tradeRequest.requestNo = table.getString(1534);
            tradeRequest.sessionNo = table.getString(1694);
            tradeRequest.contractCode = table.getString(736);
            // The chained assignment sets both the item's and the request's underlying code from
            // field 183.
            item.underlyingCode = tradeRequest.underlyingCode = table.getString(183);
            tradeRequest.tradeMarket = table.getString(219);
            tradeRequest.price = table.getString(185);
            tradeRequest.entrustProp = table.getString(715);
            tradeRequest.entrustWay = table.getString(241);
            tradeRequest.orderStatus = table.getString(242);
            rows.add(item);
        }
        adapter.setData(rows);
    }

    /**
     * 撤单确认回调
     */
    private OrderConfirmDialog.OnConfirmListener confirmCallback = new OrderConfirmDialog.OnConfirmListener() {

        @Override
        public void onConfirm() {
            // Nothing is sent without a selected order. cancelAllSent is cleared so every reply
            // can toast and refresh.
            if (selectedOrder == null) {
                return;
            }
            cancelAllSent = false;
            // For configType 31 a merged row stands for several orders. directCancel, or a group
            // of one, cancels just the selected order; otherwise every order in its group is
            // cancelled. Example: a row merged from three orders sends three cancel requests.
            if (configType == 31) {
                if (directCancel) {// 独立撤单
                    sendCancel(selectedOrder);
                } else if (ordersOf(selectedOrder).size() == 1) {
                    sendCancel(selectedOrder);
                } else {
                    try {
                        // “合约代码+委托价格+期权合约代码”为key,委托集合为值
                        String contractCode = selectedOrder.contractCode;
                        String groupEntrustPrice = selectedOrder.price;
                        String entrustItemCode = selectedOrder.optionCode;
                        if (!TextUtils.isEmpty(contractCode)) {
                            // If no group exists for the contract code, groupOrders is null and
                            // the call below throws. The catch shows a short toast; cancels
                            // already sent in the loop stay sent.
                            Map<String, Map<String, List<ChedanItem>>> groupOrders = groupedOrders.get(contractCode);
                            if (!TextUtils.isEmpty(groupEntrustPrice) && groupOrders.containsKey(groupEntrustPrice)) {
                                Map<String, List<ChedanItem>> itemOrders = groupOrders.get(groupEntrustPrice);
                                if (!TextUtils.isEmpty(entrustItemCode) && itemOrders.containsKey(entrustItemCode)) {
                                    List<ChedanItem> orders = itemOrders.get(entrustItemCode);
                                    for (ChedanItem chedanItem : orders) {
                                        sendCancel(chedanItem);// 将上层所有合成在一个条目中的委托数量的撤单都逐一撤去
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        String msg = "orderConfirm: 撤单出现空指针异常" + e.getLocalizedMessage();
                        Toast.makeText(getActivity(), "撤单出现问题", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Any other configType cancels only the selected order.
                sendCancel(selectedOrder);
            }
        }
    };
}
