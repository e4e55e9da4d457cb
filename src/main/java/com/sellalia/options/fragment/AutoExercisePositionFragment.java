/*
 * Lists the account's option positions for protocol exercise and reports the selected one to the
 * parent AutoExerciseFragment through setContract. initBase sends request 218, and handleMessage2
 * passes the reply to populateList, which builds rows from the columns read by loadColumns. Rows
 * without an exercise profit are collected and sent as a quote request through quoteHandler. Each
 * quote reply fills the profit cell of rows whose contract code matches. lastSelected carries the
 * user's choice across reloads, and the same row is selected again when its contract and market
 * come back.
 */
package com.sellalia.options.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dataset.RecordSet;
import app.dataset.RequestBuilder;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseQueryFragment;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.bean.CountInfo;
import com.sellalia.common.bean.StockData;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;
import com.sellalia.utils.WeakActivityHandler;

import java.util.ArrayList;
import java.util.List;

public class AutoExercisePositionFragment extends BaseQueryFragment {
    private static final String TAG = AutoExercisePositionFragment.class.getSimpleName();
    /**
     * The AutoExerciseFragment this list is a child of; newInstance sets it and initData takes it
     * again from getParentFragment(), so a restored instance has it too.
     */
    private BaseFragment callerFragment = null;
    /**
     * A new list is built on each 218 reply, so this is null until the first load; the quote
     * handler walks whichever list is current.
     */
    public List<ChedanItem> items;
    /**
     * Index into items of the selected row, or -1 for none.
     */
    private int selectedPosition = -1;
    /**
     * The row last selected; a reload selects the row with the same contract and market again.
     */
    private ChedanItem lastSelected = null;

    /**
     * Held per instance; initData replaces it with the parent fragment anyway.
     */
    public static AutoExercisePositionFragment newInstance(BaseFragment fragment) {
        AutoExercisePositionFragment instance = new AutoExercisePositionFragment();
        instance.callerFragment = fragment;
        return instance;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.logWarnWithTag(TAG, "hidden:" + hidden);
        if (!hidden) {
            // A query is sent only when this list sits under an AutoExerciseFragment.
            if (callerFragment instanceof AutoExerciseFragment) {
                // 每次切换到此页面时
                initBase();
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Reading the parent here means an instance recreated without newInstance still knows its
        // parent; with no parent the field becomes null and no query is sent.
        callerFragment = (BaseFragment) getParentFragment();
        loadColumns();

        listView.setOnItemClickListener(itemClickListener);

        // The columns must be loaded before this query, because populateList reads the ids they
        // set.
        if (callerFragment instanceof AutoExerciseFragment) {
            initBase();
        }
    }

    private void loadColumns() {
        tradeConfig = app.getTradeCfg();
        // "cn" is the column count; 0 builds no headers and leaves the special column ids
        // unchanged.
        int num = tradeConfig.getInt("opt_协议行权持仓", "cn", 0);
        for (int i = 0; i < num; i++) {
            String key = "c" + (i + 1);
            String value = tradeConfig.getString("opt_协议行权持仓", key, "");
            String columnString = StringUtils2.getField(value, 1, ',');
            String fieldStr = StringUtils2.getField(value, 3, ',');
            int columnId = StringUtils2.getIntField(fieldStr, 1, ':');
            LogUtil.logWarnWithTag(TAG, "filedKey:" + columnId);
            // Entry 0 is the name column (title and nameFieldKey). Later entries get a
            // quarter-screen-wide header and their id appended to columnIndexes.
            if (i != 0) {
                TextView tv = new TextView(context);
                LinearLayout.LayoutParams columnLayoutParams = new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT);
                tv.setLayoutParams(columnLayoutParams);
                tv.setGravity(Gravity.CENTER);
                tv.setText(columnString);
                tv.setTextColor(getResources().getColor(R.color.text_gray));
                tv.setTextSize(14);
                groupLayout.addView(tv);
                // Marks special columns by header text, so renaming them in config leaves
                // availableFieldKey, columnIndex and profitFieldKey at their old values.
                if (TextUtils.equals(columnString, "可用数量")) {
                    availableFieldKey = columnId;
                }
                if (TextUtils.equals(columnString, "浮动盈亏")) {
                    columnIndex = columnId;
                }
                if (TextUtils.equals(columnString, "行权盈亏")) {
                    profitFieldKey = columnId;
                }

                columnIndexes.add(columnId);
            } else {
                nameFieldKey = columnId;
                titleView.setText(columnString);
            }
        }
    }

    /**
     * 初始化请求数据
     */
    public void initBase() {
        LogUtil.logWarnWithTag(TAG, "[146,218] 个股持仓查询");
        app.mTradeqqNet.setHandler(handler);
        CountInfo info = new CountInfo();
        info.fundAccount = app.qqAccountInfo.loginConfig.fundAccount;
        info.tradePassword = app.qqAccountInfo.loginConfig.password;
        // The position query is sent with query type "2"; its reply comes back as arg1 218.
        info.queryType = "2";
        app.mTradeqqNet.sendRequest218(info);
    }

    private void populateList(RecordSet recordSet) {
        if (getActivity() == null) return;

        selectedPosition = -1;
        // A fresh list replaces the old one, so rows held by lastSelected belong to the previous
        // load and are matched by value below.
        items = new ArrayList<>();
        List<StockData> stockDatas = new ArrayList<>();

        for (int index = 0, count = recordSet.getRowCount(); index < count; index++) {
            recordSet.moveTo(index);
            ChedanItem item = new ChedanItem();
            item.name = recordSet.getString(nameFieldKey).trim();

            item.values.clear();
            for (int columnId : columnIndexes) {
                item.values.put(columnId, recordSet.getString(columnId).trim());
            }
            // These three ids come from the header-text matches in loadColumns.
            item.availableQty = recordSet.getInt(availableFieldKey); // 可用数量
            item.floatingProfit = recordSet.getString(columnIndex); // 浮动盈亏
            item.exerciseProfit = recordSet.getString(profitFieldKey); // 行权盈亏

            item.contractCode = recordSet.getString(20); // 合约代码
            item.exercisePrice = recordSet.getString(50);

            item.stockholderAccount = recordSet.getString(5); // 股东账号
            item.market = recordSet.getInt(7); // 市场
            item.contractType = recordSet.getString(23);
            item.margin = recordSet.getString(24);
            item.exerciseMode = recordSet.getInt(26);

            item.exercisePrice = recordSet.getString(50);
            try {
                // If parsing fails, exercisePriceValue keeps its prior value; the quote handler
                // treats 0 as "use the quote's last price".
                item.exercisePriceValue = Float.parseFloat(item.exercisePrice);
            }catch (Exception ex){}

            // Column 48 is used when present and column 40 when it is empty. An unparsable text
            // leaves underlyingPrice as it was.
            String underlyingPriceText = recordSet.getString(48);
            try{
                if(TextUtils.isEmpty(underlyingPriceText)){
                    underlyingPriceText = recordSet.getString(40);
                }
                item.underlyingPrice = Float.parseFloat(underlyingPriceText);
            }catch (Exception ex){}

            // The trade unit is read as an int first; if that throws, the text is parsed as a
            // float, so "100.5" gives 100.5, and anything unparsable gives 0.
            try {
                item.tradeUnit = recordSet.getInt(31);
            }catch (Exception ex){
                String unitText = recordSet.getString(31);
                try {
                    item.tradeUnit = Float.parseFloat(unitText);
                }catch (Exception ex2){
                    item.tradeUnit = 0;
                }
            }
            // The match is by contract code and market. With duplicate matches each row gets
            // flagged, and selectedPosition ends at the last one.
            if (lastSelected != null && TextUtils.equals(lastSelected.contractCode, item.contractCode) && lastSelected.market == item.market) {
                item.selected = true;
                selectedPosition = index;
            }
            items.add(item); // 添加数据

            // Only rows whose exercise profit came back empty need a quote; the others keep the
            // server value.
            if (TextUtils.isEmpty(item.exerciseProfit)) {
                StockData data = new StockData();
                data.code = item.contractCode;
                // Market 1 maps to quote market 18 and any other market to 19.
                data.market = (byte) (item.market == 1 ? 18 : 19);
                stockDatas.add(data);
            }
        }
        // selectDefault keeps the row matched above, and marks row 0 when none matched.
        selectDefault();
        // No quote request is sent when every row already had a profit.
        if (stockDatas.size() > 0) {
            subscribeQuotes(stockDatas);
        }
    }

    private WeakActivityHandler quoteHandler = new WeakActivityHandler((BaseActivity) getActivity()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.logWarnWithTag(TAG, "行情--->what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case 100:
                    switch (msg.arg1) {
                        case 36:
                            try {
                                // The reply is a list of snapshots; a wrong type throws and is
                                // logged by the catch below.
                                List<StockData> stockSnapshots = (List<StockData>) msg.obj;
                                for (ChedanItem item : items) {
                                    for (StockData stockData : stockSnapshots) {
                                        if (TextUtils.equals(stockData.code, item.contractCode)) {
                                            // Rows are matched to snapshots by contract code only.
                                            // The row's own exercise price is preferred, and the
                                            // quote's last price, scaled by its decimals, is used
                                            // when that price is 0.
                                            float currentPrice = item.exercisePriceValue;
                                            if(currentPrice == 0) {
                                                String quoteValue = DecimalUtils.divideByTenPowToString((float) stockData.lastPrice, (int) stockData.decimals, (int) stockData.decimals);
                                                try {
                                                    currentPrice = Float.parseFloat(quoteValue);
                                                }catch (Exception ex){}
                                            }

                                            // calcProfitLoss is used only for rows still lacking a
                                            // server profit, with the quote's underlying price and
                                            // contract unit.
                                            String profit = TextUtils.isEmpty(item.exerciseProfit) ? calcProfitLoss(item, currentPrice, (float) stockData.underlyingPrice, stockData.contractUnit) : item.exerciseProfit;
                                            // Writing under profitFieldKey puts the result into
                                            // the profit column cell the adapter shows.
                                            item.values.put(profitFieldKey, profit);
                                        }
                                    }
                                }
                                // The adapter is refreshed once, after all snapshots are applied.
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                LogUtil.logInfoWithTag(TAG, e.toString());
                            }
                            break;
                    }
                    break;
            }
        }
    };

    private void subscribeQuotes(List<StockData> stockList) {
        // The quote connection is shared, so it is pointed at quoteHandler first; otherwise the
        // arg1 36 replies would not reach this list.
        app.mHqNet.setHandler(quoteHandler);
        List<Integer> fields = new ArrayList<>();
        // These five quote field ids are requested for every contract in the batch.
        fields.add(9);
        fields.add(10);
        fields.add(19);
        fields.add(170);
        fields.add(188);

        for (StockData item : stockList) {
            LogUtil.logWarnWithTag(TAG, item.code + " 市场：" + item.market);
        }
        RequestBuilder.sendBatchRequest(app.mHqNet, stockList, fields);
    }

    private void selectDefault() {
        if (getActivity() == null) return;

        if (items.size() > 0) {
            if (callerFragment instanceof AutoExerciseFragment) {
                // The row matched during populateList is kept; otherwise row 0 is chosen, and that
                // choice becomes lastSelected for the next reload.
                int position = selectedPosition != -1 ? selectedPosition : 0;
                ((AutoExerciseFragment) callerFragment).setContract(items.get(position));
                items.get(position).selected = true;
                selectedPosition = position;
                lastSelected = items.get(position);
            }
        }
        // The adapter is refilled even without an AutoExerciseFragment parent, and then no row is
        // flagged.
        adapter.replaceAll(items);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the selected row again does nothing, so setContract is not repeated.
            if (selectedPosition == position) {
                return;
            }
            ChedanItem item = items.get(position);
            if (callerFragment instanceof AutoExerciseFragment) {
                ((AutoExerciseFragment) callerFragment).setContract(item);
            }
            item.selected = true;
            // Remembering the tapped row lets the next reload select the same contract again.
            lastSelected = item;
            if (selectedPosition != -1) {
                items.get(selectedPosition).selected = false;
            }

            adapter.replaceAll(items);
            selectedPosition = position;
        }
    };

    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 218: // 个股持仓查询
                        if (msg.obj instanceof RecordSet) {
                            populateList((RecordSet) msg.obj);
                        }
                        break;
                    // The reply with arg1 21 is not handled here but passed to the parent's
                    // handleRiskCheck.
                    case 21:
                        if (callerFragment instanceof AutoExerciseFragment) {
                            if (msg.obj instanceof RecordSet) {
                                ((AutoExerciseFragment) callerFragment).handleRiskCheck((RecordSet) msg.obj);
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Position rows need no per-row listeners; selection is handled by the list's item click
     * listener.
     */
    @Override
    public void bindItem(AdapterHelper helper, ChedanItem item) {
    }
}
