/*
 * Builds the screen for assembling a portfolio from current holdings: a header with account totals
 * and a checkable list of positions. On each resume it clears the selection, requests the fund
 * summary and the holdings, and starts a timer that re-requests the summary every 10 seconds until
 * pause. Both requests route replies to this activity's handler, which fills the header from the
 * summary table or turns the holdings table into rows through updateList. selectedMap, keyed by
 * list position, tracks the ticked rows. The order button sends the selected rows to
 * ZhdcSettingActivity.
 */
package com.sellalia.zhdc.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.dataset.RecordTable;
import app.dataset.TradeRequest;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.FundAccountInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StringPair;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.DisplayUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;
import com.sellalia.zhdc.ui.layout.ZhdcLabeLinearLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 构建组合-股票页
 *
 */
public class ZhdcStructureZuHeActivity extends BaseActivity {

    //日志TAG
    private static final String TAG = ZhdcStructureZuHeActivity.class.getSimpleName();

    /**
     * Header captions in the order assets, profit/loss, market value; loadConfig writes configured
     * caption i into leftLabels.get(i), so the config order must match this order.
     */
    public ArrayList<TextView> leftLabels = new ArrayList<>();
    public ArrayList<TextView> rightValues = new ArrayList<>();
    /**
     * Summary-table column numbers read from config, parallel to leftLabels: index 0 is total
     * assets, 1 is profit/loss and 2 is market value in showSummary.
     */
    public ArrayList<Integer> assetIndexes = new ArrayList<>();
    /**
     * Holdings-table column numbers used at indexes 0 to 7 when parsing holdings; this class only
     * hands the list to labelBar.initLabels and never adds to it itself.
     */
    public ArrayList<Integer> columnIndexes = new ArrayList<>();

    /*头部*/
    private TextView tvAssetsKey;
    private TextView tvAssetsValue;
    private TextView tvSzKey;
    private TextView tvSzValue;
    private TextView tvYkKey;
    private TextView tvYkValue;
    /*数据区*/
    private BaseListAdapter<PositionInfo> adapter;
    /**
     * Maps a row's list position to its PositionInfo for every ticked row; it is kept in step with
     * each row's checked flag by the row listener, select-all and updateList.
     */
    private HashMap<Integer, PositionInfo> selectedMap = new HashMap<>();

    private FundAccountInfo summaryBean;
    private ZhdcLabeLinearLayout labelBar;
    private ListView listView;
    private CheckBox checkAll;

    /**
     * Drops all rows and all selections, so after a resume nothing stays ticked from before;
     * adapter must already exist, so initAdapter has to have run.
     */
    private void clearChecked(){
        adapter.clear();
        selectedMap.clear();
        //必须放在adapter.clear();之后
        checkAll.setChecked(false);
    }

    /**
     * Recreated on every resume, because a cancelled java.util.Timer cannot schedule tasks again.
     */
    private Timer timer;

    /**
     * Runs on the timer's background thread, so queryFundSummary is called off the UI thread and
     * its reply arrives through the handler.
     */
    private void startRefreshTimer() {
        //计时器，每10秒刷新一次
        timer=new Timer();
        TimerTask task=new TimerTask() {
            @Override
            public void run() {
                queryFundSummary();
                LogUtil.logDebugWithTag(TAG, "run: send_refresh");
            }
        };
        // A delay of 0 fires the first summary request at once, then again every 10000 ms.
        timer.schedule(task,0,10000);
    }

    /**
     * Stops the periodic summary requests while the screen is not visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(timer!=null){
            timer.cancel();
        }
    }

    /**
     * The order matters: the old rows and checks are cleared before new requests are sent, so
     * replies fill an empty list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        clearChecked();
        queryFundSummary();
        queryHoldings();
        startRefreshTimer();
    }

    /**
     * Reads section "opt_构建组合资金": key "cn" gives the number of entries, and each entry c1, c2, …
     * holds "caption,column", e.g. c1 = "总资产,12" sets the first caption and adds 12 to
     * assetIndexes.
     */
    private void loadConfig(){
        DisplayUtils.getScreenWidth(this);

        ConfigParser cfg = app.getTradeCfg();

        String key = "opt_构建组合资金";

        // cn must be at most 3, the number of captions added in initEvents, or leftLabels.get(i)
        // throws; showSummary reads three indexes, so cn must be exactly 3 for the header to load.
        int totalLabelNameCount = cfg.readInt(key, "cn", 0);
        for (int i = 0; i < totalLabelNameCount; i++) {
            String entry = cfg.readString(key, String.format("c%d", i + 1), "");
            String labelName = StringUtils2.getField(entry, 1, ',');
            int labelIndex = StringUtils2.getIntField(entry, 2, ','); //列号
            leftLabels.get(i).setText(labelName);
            assetIndexes.add(labelIndex);
        }

        // The same config is passed to the label bar together with columnIndexes, the list that
        // holdings parsing later reads by position.
        labelBar.initLabels(cfg,columnIndexes);
    }

    /**
     * Each list item binds one PositionInfo; every text in a row takes the same colour, chosen
     * from the sign of its profit/loss.
     */
    private void initAdapter() {
        adapter = new BaseListAdapter<PositionInfo>(ZhdcStructureZuHeActivity.this, R.layout.trade_zhdc_structure_zuhe_item) {
            @Override
            protected void convert(AdapterHelper helper, PositionInfo item) {
                //复选框
                CheckBox checkBox = (CheckBox) helper.getView(R.id.checkbox);
                // A fresh listener per bind captures this item and its current position, so a
                // reused row view always updates the right entry in selectedMap.
                checkBox.setOnClickListener(new CheckClickListener(item, helper.getPosition()));
                int color;
                color = getResources().getColor(R.color.text_blue);//蓝色
                // Any "-" in the profit/loss text picks blue, otherwise red: "-12.50" shows blue
                // and "3.20" shows red.
                if (-1 != item.profitLoss.indexOf("-"))//亏损
                {
                    color = getResources().getColor(R.color.text_blue);//蓝色
                } else {
                    color = getResources().getColor(R.color.red);//红色
                }
                helper.setText2(R.id.tv_heyue_value, formatValue(item.contractCode));//合约
                helper.setTextColor2(R.id.tv_heyue_value, color);
                helper.setText2(R.id.tv_shiZhi, formatValue(item.shiZhi));//实值
                helper.setTextColor2(R.id.tv_shiZhi, color);
                helper.setText2(R.id.tv_chicang_value, String.valueOf(item.holdQty));//持仓
                helper.setTextColor2(R.id.tv_chicang_value, color);
                helper.setText2(R.id.tv_keyong_value, String.valueOf(item.availableQty));//可用
                helper.setTextColor2(R.id.tv_keyong_value, color);
                helper.setText2(R.id.tv_keyong_value, String.valueOf(item.availableQty));//可用
                helper.setTextColor2(R.id.tv_keyong_value, color);
                helper.setText2(R.id.tv_junjia_value, formatValue(item.avgPrice));//均价(成本)
                helper.setTextColor2(R.id.tv_junjia_value, color);
                helper.setText2(R.id.tv_xianjia_value, formatValue(item.lastPrice));//最新价
                helper.setTextColor2(R.id.tv_xianjia_value, color);
                helper.setText2(R.id.tv_xianjia_value, formatValue(item.lastPrice));//最新价
                helper.setTextColor2(R.id.tv_xianjia_value, color);
                helper.setText2(R.id.tv_yk_value, formatValue(item.profitLoss));//盈亏
                helper.setTextColor2(R.id.tv_yk_value, color);
                helper.setText2(R.id.tv_bl_value, formatValue(item.profitRatio));//比例
                helper.setTextColor2(R.id.tv_bl_value, color);
                // Restores the tick from the model, since recycled row views would otherwise keep
                // the previous row's state.
                checkBox.setChecked(item.checked);
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Rebuilds the rows from freshly parsed holdings, carrying ticks over by position, sums
     * profit/loss into the header and replaces the adapter's contents.
     */
    public void updateList(List<FundAccountInfo> list) {
        double totalYk = 0.0;
        List<PositionInfo> listBean = new ArrayList<PositionInfo>();
        for (int i = 0; i < list.size(); i++) {
            PositionInfo bean = new PositionInfo();
            // When position i is selected, its checked flag moves to the new bean and the map
            // entry is pointed at it, so submit sends current data; replacing the value of an
            // existing key does not structurally change the HashMap, so the iteration goes on.
            // Ticks follow the index, not the contract.
            for (Map.Entry<Integer, PositionInfo> entry : selectedMap.entrySet()) {
                if (entry.getKey() == i) {
                    bean.checked = entry.getValue().checked;
                    selectedMap.put(i, bean);
                }
            }
            bean.shiZhi = list.get(i).shiZhi;//实值
            bean.contractCode = list.get(i).contractCode;//合约
            bean.profitLoss = list.get(i).profitLoss;//盈亏
            bean.profitRatio = list.get(i).profitRatio;//比例
            bean.holdQty = String.valueOf(list.get(i).holdQty);//持仓
            bean.availableQty = String.valueOf(list.get(i).availableQty);//可用
            bean.lastPrice = list.get(i).lastPrice;//现价
            bean.avgPrice = list.get(i).avgPrice;//均价
            bean.contractName = list.get(i).contractName;//合约名称
            bean.market = list.get(i).market;//市场
            listBean.add(bean);
            // Values that cannot be parsed, null included, throw and are skipped, so they add 0 to
            // the total.
            try {
                String yk = bean.profitLoss;
                // "-12.50" splits into "" and "12.50", giving "-12.5", i.e. -12.5; "3.20" gives
                // 3.2; together the total is -9.3, which is shown as "-9.30".
                if (yk.contains("-")) {//如果盈亏是负数
                    yk = "-" + new BigDecimal(yk.split("-")[1]).doubleValue();
                } else {
                    yk = "" + new BigDecimal(yk).doubleValue();
                }
                totalYk = totalYk + new BigDecimal(yk).doubleValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The header profit/loss comes from this holdings sum, not from the summary table.
        tvYkValue.setText(String.format("%.2f", totalYk));
        adapter.clear();
        adapter.addAll(listBean);
    }

    /**
     * Blank or whitespace-only text becomes "0" so empty cells show a number; any other value is
     * returned unchanged.
     */
    public String formatValue(String value) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim())) {
            value =  "0";
        }
        return value;
    }

    /**
     * Points the shared trade connection's handler at this activity before sending, so the
     * holdings reply reaches handleHandlerMessage.
     */
    private void queryHoldings() {
        app.mTradegpNet.setHandler(messageHandler);
        StringPair sendInfo = new StringPair();
        sendInfo.first = app.gpAccountInfo.loginConfig.accountId;
        sendInfo.second = app.gpAccountInfo.loginConfig.accountCode;
        TradeRequest.sendTypedQuery(app.mTradegpNet, sendInfo, "1");
    }

    @Override
    protected void initViews() {

    }

    /**
     * Views are looked up here; everything that later uses the header views, labelBar, listView or
     * checkAll depends on this having run first.
     */
    @Override
    protected void initEvents() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("构建组合");
        tvAssetsKey = (TextView) findViewById(R.id.tv_assets_key);
        tvAssetsValue = (TextView) findViewById(R.id.tv_assets_value);
        tvSzKey = (TextView) findViewById(R.id.tv_sz_key);
        tvSzValue = (TextView) findViewById(R.id.tv_sz_value);
        tvYkKey = (TextView) findViewById(R.id.tv_yk_key);
        tvYkValue = (TextView) findViewById(R.id.tv_yk_value);

        // Added in the same order as the config entries and assetIndexes: assets, profit/loss,
        // market value.
        leftLabels.add(tvAssetsKey);
        leftLabels.add(tvYkKey);
        leftLabels.add(tvSzKey);
        rightValues.add(tvAssetsValue);
        rightValues.add(tvYkValue);
        rightValues.add(tvSzValue);

        labelBar = (ZhdcLabeLinearLayout) findViewById(R.id.llyt_add_label_bar);
        listView = (ListView) findViewById(R.id.listview);
        checkAll = (CheckBox) findViewById(R.id.checkbox);
    }

    @Override
    protected void loadData() {
        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is rebuilt from the checked rows, keyed by position, and each row's checked
                // flag is set to match the select-all box.
                selectedMap.clear();
                int i=0;
                for (PositionInfo row : adapter.getData()) {
                    row.checked = checkAll.isChecked();
                    if (row.checked) {
                        selectedMap.put(i,row);
                    }
                    i++;
                }
                // Redraws every row so convert applies each row's new checked flag to its box.
                adapter.notifyDataSetChanged();
            }
        });

        //提交
        findViewById(R.id.btn_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<PositionInfo> myHoldingList = new ArrayList<>();
                // With nothing ticked the button does nothing; HashMap does not promise that rows
                // come out in position order.
                if (selectedMap.size() > 0) {
                    for (Map.Entry<Integer, PositionInfo> entry : selectedMap.entrySet()) {
                        myHoldingList.add(entry.getValue());
                    }
                    // The selected rows travel in the extra "CHI_CANG_DATA" as an ArrayList.
                    Intent i = new Intent(ZhdcStructureZuHeActivity.this, ZhdcSettingActivity.class);
                    i.putExtra("CHI_CANG_DATA", myHoldingList);
                    startActivity(i);
                }
            }
        });

    }



    /**
     * Also called from the timer thread; it redirects the connection's handler to this activity
     * each time before sending the summary query.
     */
    public void queryFundSummary() {
        app.mTradegpNet.setHandler(messageHandler);
        StringPair sendInfo = new StringPair();
        sendInfo.first = app.gpAccountInfo.loginConfig.accountId;
        sendInfo.second = app.gpAccountInfo.loginConfig.accountCode;
        TradeRequest.sendQuery(app.mTradegpNet, sendInfo);
    }

    /**
     * Only sets the layout, so the view lookups in initEvents find their views.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.trade_zhdc_structure_zuhe_activity);
    }

    /**
     * loadConfig writes into leftLabels, so it relies on initEvents having filled that list first.
     */
    @Override
    protected void initListeners() {
        loadConfig();
        initAdapter();
    }

    /**
     * Message 100 carries a table whose arg1 tells a summary reply (2) from a holdings reply (1),
     * both with arg2 equal to 5; messages 102 and 106 show their text in an error dialog.
     */
    @Override
    protected void handleHandlerMessage(Message msg) {
        switch (msg.what) {
            case 100:
                LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
                if (msg.arg1 == 2 && msg.arg2 == 5) {
                    showSummary((RecordTable) msg.obj);
                } else if (msg.arg1 == 1 && msg.arg2 == 5) {
                    // A null table leaves app.lstStock as it was, and the list is redrawn from
                    // that earlier result.
                    RecordTable recordTable = (RecordTable) msg.obj;
                    if (recordTable != null) {
                        int rowCount = recordTable.getRowCount();
                        List<FundAccountInfo> infos = new ArrayList<>();
                        FundAccountInfo info;
                        for (int i = 0; i < rowCount; i++) {
                            info = new FundAccountInfo();
                            recordTable.seekRow(i);
                            recordTable.getString(148);
                            recordTable.getString(263);
                            // Market and contract name come from fixed columns 22 and 183; the
                            // other fields use configured columnIndexes.
                            info.market = recordTable.getInt(22);//市场
                            info.contractName = recordTable.getString(183);//合约名称

                            // Each field is read in its own try, so a missing config index or a
                            // bad column leaves only that field at its default and the row is
                            // still built.
                            try {
                                String field = columnIndexes.get(0)+"";//合约
                                info.contractCode = recordTable.getString(Integer.parseInt(field));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                info.shiZhi = recordTable.getString(columnIndexes.get(1));//实值
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                info.holdQty = recordTable.getInt(columnIndexes.get(2));//持仓
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                info.availableQty = recordTable.getInt(columnIndexes.get(3));//可用
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                info.avgPrice = recordTable.getString(columnIndexes.get(4));//均价
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A row joins the result only if the last-price read succeeds;
                            // profit/loss and ratio are set afterwards on the same object, so rows
                            // already added still receive them.
                            try {
                                info.lastPrice = recordTable.getString(columnIndexes.get(5));//现价
                                infos.add(info);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                info.profitLoss = recordTable.getString(columnIndexes.get(6));//盈亏
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                info.profitRatio = recordTable.getString(columnIndexes.get(7));//比例
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Kept in the application object, so later refreshes and updateList read
                        // this latest holdings list.
                        app.lstStock = infos;
                    }

                    // An empty holdings result refreshes the list too, so sold rows are removed.
                    updateList(app.lstStock);
                }
                break;
            case 102:
            case 106:
                showErrorDialog(msg.obj + "");
                break;
        }
    }

    /**
     * Fills total assets and market value from the summary table using assetIndexes 0 and 2; index
     * 1 is stored but the header profit/loss is set by updateList.
     */
    private void showSummary(RecordTable recordTable) {
        summaryBean = new FundAccountInfo();
        // Needs at least three entries in assetIndexes, or get throws.
        summaryBean.totalAssets = recordTable.getString(assetIndexes.get(0));//总资产
        summaryBean.totalProfitLoss = recordTable.getString(assetIndexes.get(1));//盈亏
        summaryBean.totalMarketValue = recordTable.getString(assetIndexes.get(2));//市值

        tvAssetsValue.setText(summaryBean.totalAssets);//总资产
        tvSzValue.setText(summaryBean.totalMarketValue);//市值
    }


    /*多选*/
    private class CheckClickListener implements View.OnClickListener {
        /**
         * The row's model and its list position at bind time; position is the key used in
         * selectedMap.
         */
        private PositionInfo item;
        private int position;

        public CheckClickListener(PositionInfo item, int pos) {
            this.item = item;
            this.position = pos;
            this.position = pos;
        }

        @Override
        public void onClick(View v) {
            CheckBox box = (CheckBox) v;
            item.checked = box.isChecked();
            if (box.isChecked()) {
                selectedMap.put(position, item);
            } else {
                selectedMap.remove(position);
            }
            // Select-all is ticked only when every row is checked: with 3 rows and 2 ticked, i is
            // 2, not 3, so it is unticked.
            List<PositionInfo> listBean = adapter.getData();
            int i = 0;
            for (PositionInfo info : listBean) {
                if (info.checked) {
                    i++;
                }
            }
            if (i == listBean.size()) {
                checkAll.setChecked(true);
            } else {
                checkAll.setChecked(false);
            }
            adapter.notifyDataSetChanged();
        }
    }


}
