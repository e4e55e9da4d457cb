/*
 * Shows a paged table of account records from a trade query whose columns, function numbers and
 * title come from the trade config section named by the query_type argument. initViews binds the
 * views, and initData then reads the arguments, builds the header from config, attaches one
 * adapter for the fixed first column and one for the horizontally scrolling rest, and sends the
 * first request. Replies reach handleMessage2, which replaces or appends rows in the shared
 * dataList depending on loadingMore, then refreshes both adapters together so the two lists stay
 * row-aligned. The pull-to-refresh listener sets loadingMore and the request range from
 * loadedCount and pageSize before each new request.
 */
package com.sellalia.options.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.dataset.RecordTable;

import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.BasicInfoResponse;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.bean.StockSnapshotList;
import com.sellalia.common.view.MLinkageHScrollView;
import com.sellalia.common.view.ScrollListView;
import com.sellalia.common.view.internal.ILoadingLayout;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.options.activity.OptionsQueryManageActivity;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class QueryNewFragment extends BaseFragment {

    protected ScrollListView leftListView, rightListView;// 底下的两个listview，左边是固定的，右边是水平可滚动的
    protected ColumnAdapter leftAdapter, rightAdapter;// 适配器
    protected MLinkageHScrollView titleScrollView, contentScrollView;// 水平滑动的VIew
    protected PullToRefreshScrollView refreshScrollView;
    protected LinearLayout titleLayout;
    protected TextView titleView;// 左边表头
    private SparseArray<String> columnTitles;// 列名
    protected RelativeLayout bufferLayout;

    /**
     * One ChedanItem per table row, keyed by column id; both adapters read this same list, so the
     * fixed and scrolling lists always report the same row count.
     */
    protected List<ChedanItem> dataList = new ArrayList<>();
    /**
     * Column ids in config order (c1, c2, ...); index 0 is shown in the fixed left column and
     * every later index in the scrolling part.
     */
    protected List<Integer> columnIds = new ArrayList<>();

    /**
     * Both numbers come from the section's "func" entry and are passed to sendRecordRequest;
     * subFuncNo also filters incoming replies in handleMessage2.
     */
    private int funcNo = 0;
    private int subFuncNo = 0;
    private String queryType = "";
    private String startDate;
    private String endDate;
    private int pageSize = 0;
    /**
     * Grows only in appendData; it is the start index of the next pull-up page and the end of the
     * range re-requested by a pull-down refresh.
     */
    private int loadedCount = 0;
    /**
     * Set by the refresh listener before a request and read when the reply arrives, to choose
     * appendData over replaceData.
     */
    private boolean loadingMore = false;
    private int dividerColor;

    /**
     * Used only by the fixed-column adapter to find a name by code when the first column value is
     * blank.
     */
    private StockSnapshotList menuConfig = null;

    /**
     * Reads the config section for this query, fills columnIds and columnTitles, sets the activity
     * title and builds the header cells; columnIds is appended to, not reset, so one call per
     * fragment is assumed.
     */
    private void initColumns(String key) {
        tradeConfig = app.getTradeCfg();
        columnTitles = new SparseArray<>();
        String func1 = tradeConfig.readString(key, "func1", "");
        if (!TextUtils.isEmpty(func1)) {
            // When func1 is set, everything below is read from another section: "f_" plus the
            // integer StringUtils2 takes from field 2 of func1 by comma, then field 1 of that by
            // space.
            key = "f_" + StringUtils2.getIntField(StringUtils2.getField(func1, 2, ','), 1, ' ');
        }
        int cn = tradeConfig.readInt(key, "cn", 0);
        String funcStr = tradeConfig.readString(key, "func", "");
        String c_title = tradeConfig.readString(key, "c_title", "");
        funcNo = StringUtils2.getIntField(funcStr, 1, ',');
        subFuncNo = StringUtils2.getIntField(funcStr, 2, ',');
        if (getActivity() instanceof OptionsQueryManageActivity) {
            OptionsQueryManageActivity activity = (OptionsQueryManageActivity) getActivity();
            activity.titleView.setText(c_title);
        }
        // i is incremented inside the loop, so the keys read are c1 through cn; cn of 0 adds no
        // columns and leaves the header untouched.
        for (int i = 0; i < cn; ) {
            String idx = "c" + (++i);
            String cValue = tradeConfig.readString(key, idx, "");
            // Field 1 of the comma-separated entry is the title; field 3 is cut again at ':' and
            // its first part is the column id. A repeated id keeps the last title for every header
            // using it.
            String title = StringUtils2.getField(cValue, 1, ',');
            cValue = StringUtils2.getField(cValue, 3, ',');
            int columnId = StringUtils2.getIntField(cValue, 1, ':');
            columnIds.add(columnId);
            columnTitles.put(columnId, title);
        }

        for (int i = 0; i < columnIds.size(); i++) {
            // The first column's title goes into the fixed titleView, matching the left adapter;
            // the rest are appended to the scrolling titleLayout.
            if (i == 0) {
                titleView.setText(columnTitles.get(columnIds.get(i)));
                titleView.setTextColor(getResources().getColor(R.color.text_gray));
                titleView.setBackgroundColor(dividerColor);
                titleView.setTextSize(14);
            } else {
                TextView textView = new TextView(context);
                // Each scrolling column is a fifth of the screen wide, the same width the right
                // adapter gives its cells, so header and body line up; on a 1080 px screen each is
                // 216 px, and five such columns fill one screen.
                textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText(columnTitles.get(columnIds.get(i)));
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                textView.setPadding(0, 15, 0, 15);
                textView.setTextSize(14);
                textView.setBackgroundColor(dividerColor);
                titleLayout.addView(textView);
            }
        }

    }

    /**
     * Missing arguments keep the field defaults; the keys read here are query_type, startdate and
     * enddate.
     */
    protected void readArguments() {
        if (getArguments() != null) {
            queryType = getArguments().getString("query_type");
            startDate = getArguments().getString("startdate");
            endDate = getArguments().getString("enddate");
        }
    }

    /**
     * The mode is pull-from-start only, so the pull-up labels take effect only once the mode is
     * changed to allow pulling from the end.
     */
    private void setupPullLabels() {
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ILoadingLayout startLabels = refreshScrollView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("松开刷新");
        startLabels.setLoadingDrawable(null);
        ILoadingLayout endLabels = refreshScrollView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");
        endLabels.setRefreshingLabel("好嘞! 正在加载...");
        endLabels.setReleaseLabel("松开加载");
        endLabels.setLoadingDrawable(null);
    }

    @Override
    public void initData() {
        //初始化
        readArguments();
        // Must follow readArguments, because queryType is the config section key. It also relies
        // on initViews having set titleView, titleLayout and dividerColor.
        initColumns(queryType);
        //股票代码和股票名称固定用的listview
        leftAdapter = new ColumnAdapter(1);
        //可滑动的listview
        rightAdapter = new ColumnAdapter(0);
        leftListView.setAdapter(leftAdapter);
        rightListView.setAdapter(rightAdapter);
        // Uses the in-memory menu when it has items, otherwise parses the stored "txbj_menu" JSON;
        // Gson yields null for a null or empty string, which the adapter's null check on
        // menuConfig covers.
        if (app.mTMenu.items.size() <= 0) {
            String txbjList = app.spUtils.getString("txbj_menu");
            menuConfig = new Gson().fromJson(txbjList,StockSnapshotList.class);
        }else {
            menuConfig = app.mTMenu;
        }
        // The first request runs with loadingMore false, so its reply replaces dataList; the
        // second argument is the pageSize field as it stands.
        requestData(0,pageSize);
        setupPullLabels();
    }

    @Override
    public void initViews() {
        leftListView = rootView.findViewById(R.id.lv_Left);
        rightListView = rootView.findViewById(R.id.lv_right);
        titleScrollView = rootView.findViewById(R.id.lhsv_title);
        contentScrollView = rootView.findViewById(R.id.lhsv_Content);
        refreshScrollView = rootView.findViewById(R.id.contentScrollView);
        titleView = rootView.findViewById(R.id.tv_title);
        titleLayout = rootView.findViewById(R.id.ll_title);
        bufferLayout = rootView.findViewById(R.id.rl_buffer);

        // Each horizontal scroll view is handed the other through setLinkageScrollView, pairing
        // the header row with the body columns.
        titleScrollView.setLinkageScrollView(contentScrollView); //标题滑动事件
        contentScrollView.setLinkageScrollView(titleScrollView);//内容滑动事件
        refreshScrollView.setOnRefreshListener(refreshListener);
        // Read here because initColumns, run later from initData, paints every header cell with
        // it.
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);

    }

    //请求接口
    protected void requestData(int start, int pageSize) {
        // This fragment's handler is set on the shared app.mTradeqqNet before every send, ahead of
        // the reply that handleMessage2 processes.
        app.mTradeqqNet.setHandler(handler);
        AccountQueryRequest accountQueryRequest = new AccountQueryRequest();
        BasicInfoResponse.LoginConfig loginConfig = app.qqAccountInfo.loginConfig;
        accountQueryRequest.account = loginConfig.account;
        accountQueryRequest.password = loginConfig.password;
        accountQueryRequest.startIndex = start;
        // Callers pass an end position here, not a count: with loadedCount 20 and pageSize 10 a
        // pull-up asks for 20 to 30.
        accountQueryRequest.endIndex = pageSize;
        accountQueryRequest.startDate = startDate;
        accountQueryRequest.endDate = endDate;
        LogUtil.logVerbose("dataStart=="+startDate+",dataStop=="+endDate);
        accountQueryRequest.queryType = queryType;
        // funcNo and subFuncNo come from the config section read in initColumns, so this must run
        // after initColumns.
        app.mTradeqqNet.sendRecordRequest(funcNo, subFuncNo,accountQueryRequest);
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 100:
                // Replies for another sub-function, or whose payload is not a RecordTable, are
                // ignored here.
                if (msg.arg1 == subFuncNo) {
                    if (msg.obj instanceof RecordTable) {
                        if (loadingMore) {
                            appendData((RecordTable) msg.obj);
                        } else {
                            replaceData((RecordTable) msg.obj);
                        }
                        // Hiding the buffer, notifying both adapters and ending the refresh happen
                        // together so the two lists and the pull indicator stay in step.
                        bufferLayout.setVisibility(View.GONE);
                        leftAdapter.notifyDataSetChanged();
                        rightAdapter.notifyDataSetChanged();
                        refreshScrollView.onRefreshComplete();
                    }
                }
                break;
            // These two codes change no data but still end the loading state, so a failed or empty
            // reply does not leave the refresh indicator spinning.
            case 102:
            case 106:
                bufferLayout.setVisibility(View.GONE);
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
                refreshScrollView.onRefreshComplete();
                break;
        }
    }

    /**
     * Rebuilds dataList from the reply without touching loadedCount; returning when detached
     * leaves the old rows in place.
     */
    private void replaceData(RecordTable table) {
        if (getActivity() == null) return;
        dataList.clear();
        int rowCount = table.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            table.seekRow(i);
            ChedanItem chedanItem = new ChedanItem();
            chedanItem.values.clear();
            for (int j = 0; j < columnIds.size(); j++) {
                int id = columnIds.get(j);
                String data;
                // Column 30 is joined with field 33 unless the query type contains "行权"; for
                // columnIds [5, 30] a row stores {5: field 5, 30: field 30 + field 33}.
                if (id == 30 && !queryType.contains("行权")){
                    data = table.getString(id)+table.getString(33);
                }else {
                     data = table.getString(id);
                }
                chedanItem.values.put(id, data);
            }
            // Field 27 is kept as the row code, which the fixed column matches against menuConfig
            // items.
            chedanItem.code = table.getString(27);
            dataList.add(chedanItem);
        }
    }

    private void appendData(RecordTable table) {
        if (getActivity() == null) return;
        int rowCount = table.getRowCount();
        // An empty page shows "没有更多数据" and puts the view back to pull-from-start only, which stops
        // further pull-up loads.
        if (rowCount == 0) {
            Toast.makeText(context, "没有更多数据", Toast.LENGTH_LONG).show();
            refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            // Only appended rows are counted, so the next pull-up starts right after the last row
            // received.
            loadedCount += rowCount;
            for (int i = 0; i < rowCount; i++) {
                table.seekRow(i);
                ChedanItem chedanItem = new ChedanItem();
                chedanItem.values.clear();
                for (int j = 0; j < columnIds.size(); j++) {
                    int id = columnIds.get(j);
                    String data ;
                    if (id == 30&& !queryType.contains("行权")){
                        data = table.getString(id)+table.getString(33);
                    }else {
                        data = table.getString(id);
                    }
                    chedanItem.values.put(id, data);
                }
                chedanItem.code = table.getString(27);
                dataList.add(chedanItem);
            }
        }

    }

    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // A pull-down reloads from 0 up to the rows loaded so far, and its reply replaces the
            // list.
            if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) { // 下拉刷新
                loadingMore = false;
                requestData(0, loadedCount);
            } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) { // 上拉加载
                // A pull-up asks for the next page after loadedCount, and its reply is appended.
                loadingMore = true;
                requestData(loadedCount, loadedCount + pageSize);
            }
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.ql_item_mlistview_base_orderquery;
    }


    /**
     * Mode 0 renders every column after the first in scrolling cells; mode 1 renders only the
     * first column in one full-width cell.
     */
    class ColumnAdapter extends BaseAdapter {
        // 0: 可滑动的列, 1: 固定的首列
        int mode;

        public ColumnAdapter(int mode) {
            this.mode = mode;
        }

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList == null ? null : dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            RowHolder holder;
            // Cells are created once per new row view and kept through the RowHolder tag, so
            // recycled views are only refilled below.
            if (view == null) {
                holder = new RowHolder();
                view = LayoutInflater.from(context).inflate(R.layout.ql_item_mlistview_query, parent, false);
                holder.rowLayout = view.findViewById(R.id.ll_itme);
                switch (mode) {
                    case 0:
                        // One cell per column except the first; child j-1 shows column j, so for
                        // columnIds [5, 30, 8] child 0 shows id 30 and child 1 shows id 8.
                        for (int j = 0; j < columnIds.size() - 1; j++) {
                            TextView textView = new TextView(context);
                            textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
                            textView.setGravity(Gravity.CENTER);
                            textView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                            holder.rowLayout.addView(textView);
                        }
                        break;
                    case 1:
                        TextView textView = new TextView(context);
                        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                        holder.rowLayout.addView(textView);
                        break;
                }
                view.setTag(holder);
            } else {
                holder = (RowHolder) view.getTag();
            }
            switch (mode) {
                case 0:
                    for (int j = 1; j < columnIds.size(); j++) {
                        TextView textView = (TextView) holder.rowLayout.getChildAt(j - 1);
                        int id = columnIds.get(j);
                        textView.setText(dataList.get(i).values.get(id));
                    }
                    break;
                case 1:
                    TextView textView = (TextView) holder.rowLayout.getChildAt(0);
                    String firstValue = dataList.get(i).values.get(columnIds.get(0));
                    // The name lookup matches the row code, taken from field 27, against
                    // menuConfig items. If nothing matches, the cell shows the empty first column
                    // value.
                    if (TextUtils.isEmpty(firstValue.trim()) && menuConfig != null){
                        // 首列为空时按代码从菜单配置中取名称
                        for (StockItem item: menuConfig.items){
                            if (item.code.equals(dataList.get(i).code)){
                                textView.setText(item.name);
                                // Returning here skips the fallback below, so a matched name is
                                // not overwritten with the blank value.
                                return view;
                            }
                        }
                        textView.setText(firstValue);
                        return view;
                    }
                    textView.setText(firstValue);
                    break;
            }
            return view;
        }

        class RowHolder {
            LinearLayout rowLayout;
        }
    }

}
