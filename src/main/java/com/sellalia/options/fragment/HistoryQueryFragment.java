/*
 * Shows a paged trade history table split in two: the first configured column sits in a fixed left
 * list and the other columns sit in a right list that scrolls sideways with its titles. initData
 * reads the fragment arguments, builds the columns from the trade config entry for the query type,
 * creates both adapters, requests the first page and sets up pull-to-refresh. Every request goes
 * through app.mTradegpNet with the two function ids from that config, whether it comes from the
 * activity's date query, a pull-down or a pull-up. Replies come back in handleMessage2, which
 * replaces or appends rows depending on loadingMore and then refreshes both adapters. loadColumns
 * writes into the views found by initViews, so those views must exist before initData runs.
 */
package com.sellalia.options.fragment;

import android.os.Bundle;
import android.os.Message;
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

import app.dataset.RecordSet;

import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.bean.FundAccountInfo;
import com.sellalia.common.view.MLinkageHScrollView;
import com.sellalia.common.view.ScrollListView;
import com.sellalia.common.view.internal.ILoadingLayout;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.stock.activity.StockHistoryQueryActivity;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the activity's query listener so that a date range chosen in
 * StockHistoryQueryActivity reaches onQuery.
 */
public class HistoryQueryFragment extends BaseFragment implements StockHistoryQueryActivity.OnQueryListener {

    protected LinearLayout titleContainer;
    protected MLinkageHScrollView titleScrollView;
    protected MLinkageHScrollView contentScrollView;
    protected ScrollListView leftListView;
    protected ScrollListView rightListView;
    protected RelativeLayout loadingView;
    protected TextView titleView;
    protected HistoryAdapter leftAdapter;
    protected HistoryAdapter rightAdapter;
    /**
     * Both adapters read this one list, so the left and right lists always have the same row
     * count; each row maps a column id to its display text.
     */
    protected List<ChedanItem> rows = new ArrayList<>();
    /**
     * Column ids in config order; index 0 goes to the left list and indices 1 onward go to the
     * right list, in that order.
     */
    protected List<Integer> columnIds = new ArrayList<>();//需要显示的列

    private SparseArray<String> titleMap;
    private int dividerColor;
    private int textColor;
    private String queryType = "";
    private String startDate;
    private String endDate;
    /**
     * Set from the func1 config value; every request sends both ids, and a reply is read as data
     * only when its arg1 equals secondaryFuncId.
     */
    private int primaryFuncId = 0;
    private int secondaryFuncId = 0;
    protected PullToRefreshScrollView refreshLayout;
    /**
     * Rows asked for per request; when a fresh first page has fewer rows than this, pull-up is
     * turned off.
     */
    private int pageSize = 20;
    /**
     * Number of rows already loaded; replaceRows sets it and appendRows grows it, and it is the
     * start row for the next page.
     */
    private int rowOffset = 0;
    /**
     * Set before each request and read when the reply arrives: true appends the reply, false
     * replaces the rows; being one flag, a reply is read against the mode of the latest request.
     */
    private boolean loadingMore = false;

    public static HistoryQueryFragment newInstance(Bundle bundle) {
        HistoryQueryFragment fragment = new HistoryQueryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_item_mlistview_base_orderquery;
    }

    @Override
    public void initData() {
        // Only a StockHistoryQueryActivity host gets this fragment as its listener; with another
        // host onQuery is not called from there.
        if (getActivity() instanceof StockHistoryQueryActivity) {
            ((StockHistoryQueryActivity) getActivity()).setQueryListener(this);
        }
        readArguments();
        // Must run before requestPage, because loadColumns sets primaryFuncId and secondaryFuncId
        // and both are 0 until then.
        loadColumns(queryType);
        // Mode 1 shows only the first column, for the left list; mode 0 shows all the other
        // columns, for the right list.
        leftAdapter = new HistoryAdapter(1);
        rightAdapter = new HistoryAdapter(0);
        leftListView.setAdapter(leftAdapter);
        rightListView.setAdapter(rightAdapter);
        requestPage(0, pageSize);
        initRefresh();
    }

    @Override
    public void initViews() {
        leftListView = (ScrollListView) rootView.findViewById(R.id.lv_Left);
        rightListView = (ScrollListView) rootView.findViewById(R.id.lv_right);
        titleScrollView = (MLinkageHScrollView) rootView.findViewById(R.id.lhsv_title);
        contentScrollView = (MLinkageHScrollView) rootView.findViewById(R.id.lhsv_Content);
        refreshLayout = (PullToRefreshScrollView) rootView.findViewById(R.id.contentScrollView);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleContainer = (LinearLayout) rootView.findViewById(R.id.ll_title);
        loadingView = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);

        // Each scroll view is linked to the other so that the title row and the content scroll
        // sideways together.
        titleScrollView.setLinkageScrollView(contentScrollView);
        contentScrollView.setLinkageScrollView(titleScrollView);

        refreshLayout.setOnRefreshListener(onRefreshListener);

        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
    }

    /**
     * 加载配置列
     */
    private void loadColumns(String queryTypeKey) {
        // The queryTypeKey section holds "cn" as the column count, "func1" as comma-separated
        // function ids, and "c1" to "cN" as column entries whose comma field 1 is the title and
        // whose field 3 holds the id before a ':'; for example cn = 3 reads c1, c2 and c3.
        tradeConfig = app.getTradeCfg();
        titleMap = new SparseArray<>();
        // When "cn" is missing the count is 0, so no columns are added and the title row stays
        // empty.
        int columns = tradeConfig.readInt(queryTypeKey, "cn", 0);
        String func = tradeConfig.readString(queryTypeKey, "func1", "");
        primaryFuncId = StringUtils2.getFieldInt(func, 1, ',');
        secondaryFuncId = StringUtils2.getFieldInt(func, 2, ',');

        for (int i = 0; i < columns; i++) {
            String entry = tradeConfig.readString(queryTypeKey, "c" + (i + 1), "");
            String title = StringUtils2.getField(entry, 1, ',');
            String columnId = StringUtils2.getField(entry, 3, ',');
            int id = StringUtils2.getFieldInt(columnId, 1, ':');
            columnIds.add(Integer.valueOf(id));
            titleMap.put(id, title);
        }

        // The first title goes into titleView above the left list; each later title is added to
        // titleContainer at a third of the screen width, the same width getView gives right-list
        // cells, so headers line up with their values.
        for (int i = 0; i < columnIds.size(); i++) {
            if (i == 0) {
                titleView.setText(titleMap.get(columnIds.get(i)));
                titleView.setTextColor(textColor);
                titleView.setBackgroundColor(dividerColor);
                titleView.setTextSize(14);
            } else {
                TextView textView = new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, ViewGroup.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText(titleMap.get(columnIds.get(i)));
                textView.setTextColor(textColor);
                textView.setPadding(0, 15, 0, 15);
                textView.setTextSize(14);
                textView.setBackgroundColor(dividerColor);
                titleContainer.addView(textView);
            }
        }
    }

    private void initRefresh() {
        // BOTH turns on pull-down and pull-up; the proxy with (true, false) labels the header and
        // the one with (false, true) labels the footer.
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);

        ILoadingLayout startLable = refreshLayout.getLoadingLayoutProxy(true, false);
        startLable.setPullLabel("下拉刷新");
        startLable.setRefreshingLabel("正在刷新...");
        startLable.setReleaseLabel("松开刷新");
        startLable.setLoadingDrawable(null);

        ILoadingLayout endLable = refreshLayout.getLoadingLayoutProxy(false, true);
        endLable.setPullLabel("上拉加载");
        endLable.setRefreshingLabel("好嘞! 正在加载...");
        endLable.setReleaseLabel("松开加载");
        endLable.setLoadingDrawable(null);
    }

    /**
     * Reads the keys query_type, startdate and enddate; without arguments queryType stays "" and
     * both dates stay null.
     */
    protected void readArguments() {
        if (getArguments() != null) {
            queryType = getArguments().getString("query_type");
            startDate = getArguments().getString("startdate");
            endDate = getArguments().getString("enddate");
        }
    }


    /**
     * Both instances share rows and columnIds; mode only decides which columns a row shows.
     */
    class HistoryAdapter extends BaseAdapter {
        int mode;

        public HistoryAdapter(int mode) {
            this.mode = mode;
        }

        @Override
        public int getCount() {
            return rows == null ? 0 : rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows == null ? null : rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = convertView;
            // Cell views are created once per inflated row and kept in the holder; a reused row
            // takes them back through the tag, which relies on the column count not changing after
            // the first rows are built.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.ql_item_mlistview_query, parent, false);
                holder.itemContainer = (LinearLayout) view.findViewById(R.id.ll_itme);
                switch (mode) {
                    case 1:
                        TextView textView = new TextView(context);
                        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                        textView.setTextSize(11);
                        holder.itemContainer.addView(textView);
                        break;
                    case 0:
                        // Builds columnIds.size() - 1 cells, one per right-side column; in the
                        // bind loop below, child i - 1 shows column i, so four columns give three
                        // cells for the ids at indices 1 to 3.
                        for (int i = 0; i < columnIds.size() - 1; i++) {
                            TextView textView1 = new TextView(context);
                            textView1.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, ViewGroup.LayoutParams.MATCH_PARENT));
                            textView1.setGravity(Gravity.CENTER);
                            textView1.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                            textView1.setTextSize(11);
                            holder.itemContainer.addView(textView1);
                        }
                        break;
                }
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            switch (mode) {
                case 1:
                    TextView textView = (TextView) holder.itemContainer.getChildAt(0);
                    // Row values are keyed by column id, not by position, so the id is looked up
                    // first.
                    int textId = columnIds.get(0);
                    textView.setText(rows.get(position).values.get(textId));
                    break;
                case 0:
                    for (int i = 1; i < columnIds.size(); i++) {
                        TextView textView1 = (TextView) holder.itemContainer.getChildAt(i - 1);
                        int tId = columnIds.get(i);
                        textView1.setText(rows.get(position).values.get(tId));
                    }
                    break;
            }
            return view;
        }


        /**
         * Holds only the row container; cells are reached by child index.
         */
        class ViewHolder {
            LinearLayout itemContainer;
        }
    }


    @Override
    public void handleMessage2(Message msg) {
        // A what of 100 with a matching arg1 and a RecordSet obj is taken as data; 102 and 106
        // only hide the loading view and end the refresh, leaving the rows as they were.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == secondaryFuncId) {
                    if (msg.obj instanceof RecordSet) {
                        if (loadingMore) {
                            appendRows((RecordSet) msg.obj);
                        } else {
                            replaceRows((RecordSet) msg.obj);
                            // On a fresh page, fewer rows than pageSize means there is no next
                            // page, so only pull-down stays on; with pageSize 20 and 12 rows the
                            // mode becomes PULL_FROM_START.
                            if (rows != null && rows.size() < pageSize) {
                                refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }
                        loadingView.setVisibility(View.GONE);
                        leftAdapter.notifyDataSetChanged();
                        rightAdapter.notifyDataSetChanged();
                        // Ends the pull animation whichever direction started the request.
                        refreshLayout.onRefreshComplete();
                    }
                }
                break;
            case 102:
            case 106:
                loadingView.setVisibility(View.GONE);
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
                refreshLayout.onRefreshComplete();
                break;
            default:
                break;
        }
    }

    private void replaceRows(RecordSet dataset) {
        // When the fragment is detached the reply is dropped and the rows stay as they were,
        // though handleMessage2 still notifies the adapters.
        if (getActivity() == null) {
            return;
        }
        rows.clear();
        int count = dataset.getRowCount();
        // The next pull-up starts at this row; a first page of 20 rows makes the next request
        // start at row 20.
        rowOffset = count;
        for (int i = 0; i < count; ++i) {
            dataset.moveTo(i);
            rows.add(rowAt(dataset));
        }
    }

    /** The current row of dataset as a list row, for the first page and for later pages alike. */
    private ChedanItem rowAt(RecordSet dataset) {
        ChedanItem item = new ChedanItem();
        // Clearing leaves only the configured columns in the new row.
        item.values.clear();
        for (int j = 0; j < columnIds.size(); ++j) {
            int id = columnIds.get(j);
            // 7: 市场代码, 20: 买卖方向
            if (id == 7) {
                // Market codes are converted to names and direction 1 is shown as buy, any
                // other value as sell.
                item.values.put(id, getMarketName(dataset.getInt(id)));
            } else if (id == 20) {
                item.values.put(id, dataset.getInt(id) == 1 ? "买入" : "卖出");
            } else {
                item.values.put(id, dataset.getString(id));
            }
        }
        return item;
    }

    private void appendRows(RecordSet dataset) {
        if (getActivity() == null) {
            return;
        }

        int count = dataset.getRowCount();
        // An empty page shows a toast and turns off pull-up; rowOffset is left unchanged.
        if (count == 0) {
            Toast.makeText(context, "没有更多数据", Toast.LENGTH_LONG).show();
            refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            return;
        }

        // Moves the start of the next page past the new rows; an offset of 20 plus 20 rows gives
        // 40.
        rowOffset += count;
        for (int i = 0; i < count; ++i) {
            dataset.moveTo(i);
            rows.add(rowAt(dataset));
        }
    }

    protected void queryByDate(String startdate, String enddate) {
        startDate = startdate;
        endDate = enddate;
        // The handler is set before sending so that the reply is delivered to this fragment's
        // handleMessage2.
        app.mTradegpNet.setHandler(handler);
        FundAccountInfo accountInfo = new FundAccountInfo();
        accountInfo.accountId = app.gpAccountInfo.loginConfig.accountId;
        accountInfo.accountCode = app.gpAccountInfo.loginConfig.accountCode;
        // Starts from the first row and replaces the rows; the new date range is saved so later
        // refreshes use it as well.
        loadingMore = false;
        accountInfo.startRow = 0;
        accountInfo.rowCount = pageSize;
        accountInfo.startDate = startdate;
        accountInfo.endDate = enddate;
        app.mTradegpNet.sendSubTypeByCode(primaryFuncId, secondaryFuncId, accountInfo);
    }

    @Override
    public void onQuery(String startdate, String enddate) {
        // Hidden again in handleMessage2 once a reply or one of the end messages arrives.
        loadingView.setVisibility(View.VISIBLE);
        queryByDate(startdate, enddate);
    }

    /**
     * 获取市场名
     */
    private String getMarketName(int code) {
        // A code with no case below gives an empty string.
        String marketName = "";
        switch (code) {
            case 0:
                marketName = "证券交易所未知";
                break;
            case 1:
                marketName = "上海";
                break;
            case 2:
                marketName = "深圳";
                break;
            case 3:
                marketName = "上海B";
                break;
            case 4:
                marketName = "深圳B";
                break;
            case 5:
                marketName = "特别转让市场A";
                break;
            case 6:
                marketName = "特别转让市场B";
                break;
            case 7:
                marketName = "开放式基金";
                break;
            case 8:
                marketName = "国内AB股市场";
                break;
            case 9:
                marketName = "港股市场";
                break;
            case 10:
                marketName = "证券交易所编号结束";
                break;
            case 11:
                marketName = "沪港通";
                break;
            case 31:
                marketName = "外股市场";
                break;
            case 32:
                marketName = "美股市场";
                break;
            case 33:
                marketName = "美股纽约市场";
                break;
            case 34:
                marketName = "美股纳斯达克市场";
                break;
            case 35:
                marketName = "美股美国证券交易所";
                break;
            case 36:
                marketName = "新加坡证券交易所";
                break;
            case 96:
                marketName = "股指期货交易所未知";
                break;
            case 97:
                marketName = "上海期货";
                break;
            case 98:
                marketName = "大连期货";
                break;
            case 99:
                marketName = "郑州期货";
                break;
            case 100:
                marketName = "中金所期货";
                break;
            default:
                break;
        }
        return marketName;
    }


    /**
     * Uses the stored dates, so pull-down and pull-up keep the range last set by the arguments or
     * by queryByDate.
     */
    protected void requestPage(int offset, int size) {
        app.mTradegpNet.setHandler(handler);
        FundAccountInfo accountInfo = new FundAccountInfo();
        accountInfo.accountId = app.gpAccountInfo.loginConfig.accountId;
        accountInfo.accountCode = app.gpAccountInfo.loginConfig.accountCode;
        accountInfo.startRow = offset;
        accountInfo.rowCount = size;
        accountInfo.startDate = startDate;
        accountInfo.endDate = endDate;
        app.mTradegpNet.sendSubTypeByCode(primaryFuncId, secondaryFuncId, accountInfo);
    }

    /**
     * Bound in initViews; the mode is read from the view so one listener serves both pull
     * directions.
     */
    PullToRefreshBase.OnRefreshListener<ScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Pull-down re-requests the first page and replaces the list, while pull-up asks
            // from rowOffset and appends.
            if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                loadingMore = false;
                requestPage(0, pageSize);
            } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                loadingMore = true;
                requestPage(rowOffset, pageSize);
            }
        }
    };
}
