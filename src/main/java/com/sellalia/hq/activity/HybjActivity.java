/*
 * Shows a filtered, sortable list of contract quotes and keeps its header and row columns
 * scrolling together. Filter values come from the filter screen through onActivityResult, or from
 * preferences when "is_save_hysx" is set; otherwise defaults are used. They are packed into a
 * PositionSearch, which is sent through RequestBuilder.sendRequest28 on app.mHqNet with this
 * screen's messageHandler. Replies return in handleHandlerMessage and go to HybjAdapter. Header
 * clicks resend the same stored request with only its sort changed. Scroll views registered in
 * scrollViews are moved together by scrollAllTo.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dataset.RequestBuilder;
import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.adapter.HybjAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.PositionSearch;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.bean.StockListEx;
import com.sellalia.common.bean.StockSnapshotList;
import com.sellalia.common.view.HScrollViewContract;
import com.sellalia.utils.CompoundDrawables;
import com.sellalia.utils.FilterLabels;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.NumberFormatUtils;
import com.sellalia.utils.QuoteFieldUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 合约报价界面
 */
public class HybjActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = HybjActivity.class.getSimpleName();

    private TextView backView;
    private ImageView filterButton;
    private ListView listView;
    private ImageView refreshButton;
    private TextView titleView;
    private TextView filterText;
    private LinearLayout groupLayout;
    private HScrollViewContract headerScrollContract;
    public HorizontalScrollView headerScrollView;
    private TextView nameView;
    private List<Integer> fieldIds;
    private HybjAdapter listAdapter;

    /**
     * The last request built, kept so that header clicks can resend it with a new sortType and so
     * that replies are shown with its market.
     */
    private PositionSearch request;
    private StockItem menuItem;
    /**
     * Filter values last applied. The first three default to -1, which the byte casts in the
     * request keep as -1; hyd defaults to 0 when read from results or preferences.
     */
    private int direction = -1;
    private int date = -1;// 到期日
    private int xsd = -1;
    private int hyd = -1;// 活跃度

    /**
     * The header contract is added first in loadData, and row scroll views are appended through
     * addScrollView.
     */
    protected List<HScrollViewContract> scrollViews = new ArrayList<>();

    private TextView selectedLabel;
    private View selectedRow;
    /**
     * Holds the field id of the last sorted column, not its position; -1 means no column has been
     * sorted yet.
     */
    private int selectedIndex = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logVerboseWithTag(TAG, "onActivityResult()");
        // 如果没有数据返回，不再刷新
        if (resultCode == RESULT_OK) {
            menuItem = (StockItem) data.getSerializableExtra("hybj_title");
            direction = data.getIntExtra("hybj_type", -1);
            date = data.getIntExtra("hybj_date", -1);
            xsd = data.getIntExtra("hybj_xsd", -1);
            hyd = data.getIntExtra("hybj_hyd", 0);
            // 数据筛选请求
            requestDataWithTitle(menuItem, direction, date, xsd, hyd);
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {
        // Registering the header first lets addScrollView copy its offset to rows that are added
        // later.
        scrollViews.add(headerScrollContract);
        titleView.setText("合约筛选");
        refreshButton.setImageResource(R.mipmap.qqbd_search);
        nameView.setTextColor(getResources().getColor(R.color.ql_zx_list_text));
        nameView.setBackgroundColor(getResources().getColor(R.color.ql_zx_list_title_bg));
        // This field order sets the header column order and is passed to both the adapter and
        // every request, so header cells and row cells line up.
        fieldIds = app.spUtils.getFieldList();
        for (Integer fieldId : fieldIds) {
            LinearLayout row = new LinearLayout(appContext);
            // Each column is one fifth of the screen width, so five columns fill the screen.
            row.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
            row.setGravity(Gravity.CENTER);
            row.setBackgroundColor(getResources().getColor(R.color.ql_zx_list_title_bg));
            TextView label = new TextView(appContext);
            label.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            label.setGravity(Gravity.CENTER);
            label.setText(QuoteFieldUtils.getFieldLabel(fieldId));
            label.setTextColor(getResources().getColor(R.color.ql_zx_list_text));
            // Each header column gets its own SortClickListener, so each column keeps its own
            // ascending flag.
            row.setOnClickListener(new SortClickListener(fieldId, label));
            row.addView(label);
            groupLayout.addView(row);
        }
        listAdapter = new HybjAdapter(this, screenWidth, fieldIds);
        listView.setAdapter(listAdapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        if(app.spUtils.getBoolean("is_save_hysx")){
            String titleStr = app.spUtils.getString("hybj_title");
            // If the stored title is absent, this can be null, and requestDataWithTitle then falls
            // back to menu item 0.
            menuItem = new Gson().fromJson(titleStr, StockItem.class);
            direction = app.spUtils.getInt("hybj_type", -1);
            date = app.spUtils.getInt("hybj_date", -1);
            xsd = app.spUtils.getInt("hybj_xsd", -1);
            hyd = app.spUtils.getInt("hybj_hyd", 0);
            // 数据筛选请求
            requestDataWithTitle(menuItem, direction, date, xsd, hyd);
        }else {
            // 数据请求
            requestData(0, -1, -1, -1, 0);
        }
    }

    @Override
    protected void initEvents() {
        backView = (TextView) findViewById(R.id.tv_back);
        listView = (ListView) findViewById(R.id.lv_hybj);
        titleView = (TextView) findViewById(R.id.tv_title);
        filterText = (TextView) findViewById(R.id.tv_showSx);
        headerScrollContract = (HScrollViewContract) findViewById(R.id.hsvc);
        groupLayout = (LinearLayout) findViewById(R.id.ll_group);
        nameView = (TextView) findViewById(R.id.tv_name);
        filterButton = (ImageView) findViewById(R.id.iv_sx);
        refreshButton = (ImageView) findViewById(R.id.iv_refresh);
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_hybj);
    }

    @Override
    public void onClick(View v) {
        if (NumberFormatUtils.isFastClick())
            return;
        int id = v.getId();
        if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.iv_sx) {
            startActivityForResult(new Intent(this, HybjFilterActivity.class), 11);
        } else if (id == R.id.iv_refresh) {
            startActivity(new Intent(this, SearchActivity.class));
        }
    }

    /**
     * Same request as requestDataWithTitle, except that the menu item is looked up by index in
     * app.mTMenu, which may first be loaded from the cached "txbj_menu" JSON. The list starts with
     * the fixed sort field 188 in ascending order.
     */
    private void requestData(int index, int direction, int date, int xsd, int hyd) {
        LogUtil.logWarnWithTag(TAG, "direction:" + direction + " date:" + date + " xsd:" + xsd + " hyd:" + hyd);
        // Shared quote state is cleared before each new filter request.
        app.mStockInfos.clear();
        request = new PositionSearch();
        // The int filters are narrowed to bytes, so values outside -128..127 would wrap.
        request.direction = (byte) direction;
        request.expireDate = (byte) date;
        request.moneyness = (byte) xsd;
        request.activity = (byte) hyd;
        request.sortType = (byte) QuoteFieldUtils.getSortType(188, true);
        request.filterFlag = 1;
        request.startPos = 0;
        request.requestCount = -1;
        /* 请求菜单信息 */
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... arg0) {
                try {
                    StockSnapshotList menu;
                    // 菜单未就绪时读取本地缓存，缓存无效则不发送请求
                    do {
                        // Returns as soon as the in-memory menu already has a named item at index.
                        // Otherwise it parses the cached menu once, and an empty or missing cache
                        // is reported as false. An index past the end of a non-empty menu
                        // throws and is reported as false.
                        if (app.mTMenu.items.size() > 0 && !TextUtils.isEmpty(app.mTMenu.items.get(index).name)) {
                            return true;
                        }
                        menu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), StockSnapshotList.class);
                        if (menu == null || menu.items.size() <= 0) {
                            return false;
                        }
                    } while (menu == null || menu.items.size() <= 0);
                    // A menu parsed from the cache replaces the in-memory one, so later lookups
                    // return at the first check.
                    app.mTMenu = menu;
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    menuItem = app.mTMenu.items.get(index);
                    // The chosen menu item supplies the market and code that complete the request.
                    request.market = menuItem.market;
                    request.code = menuItem.code;
                    String menuName = menuItem.name;
                    String dirName = FilterLabels.getTypeLabel(direction);
                    String termName = FilterLabels.getPeriodLabel(date);
                    String moneynessName = FilterLabels.getValueLabel(xsd);
                    String activityName = FilterLabels.getActivityLabel(hyd);
                    // Shows the active filter as five labels joined by "+", for example
                    // name+type+period+value+activity.
                    filterText.setText(menuName + "+" + dirName + "+" + termName + "+" + moneynessName + "+" + activityName);
                    // The handler is set again before every send so the network replies reach this
                    // screen's handleHandlerMessage.
                    app.mHqNet.setHandler(messageHandler);
                    RequestBuilder.sendRequest28(app.mHqNet, request, fieldIds);
                }
            }
        }.execute();
    }

    /**
     * Same request as requestData, but it uses the given menu item directly. A null menuItem
     * falls back to menu item 0.
     */
    private void requestDataWithTitle(StockItem menuItem, int direction, int date, int xsd, int hyd) {
        if (menuItem == null) {
            requestData(0, direction, date, xsd, hyd);
            return;
        }
        LogUtil.logWarnWithTag(TAG, menuItem.toString());
        LogUtil.logWarnWithTag(TAG, "direction:" + direction + " date:" + date + " xsd:" + xsd + " hyd:" + hyd);
        app.mStockInfos.clear();
        request = new PositionSearch();
        request.direction = (byte) direction;
        request.expireDate = (byte) date;
        request.moneyness = (byte) xsd;
        request.activity = (byte) hyd;
        request.sortType = (byte) QuoteFieldUtils.getSortType(188, true);
        request.filterFlag = 1;
        request.startPos = 0;
        request.requestCount = -1;
        request.market = menuItem.market;
        request.code = menuItem.code;
        String menuName = menuItem.name;
        String dirName = FilterLabels.getTypeLabel(direction);
        String termName = FilterLabels.getPeriodLabel(date);
        String moneynessName = FilterLabels.getValueLabel(xsd);
        String activityName = FilterLabels.getActivityLabel(hyd);
        filterText.setText(menuName + "+" + dirName + "+" + termName + "+" + moneynessName + "+" + activityName);
        app.mHqNet.setHandler(messageHandler);
        RequestBuilder.sendRequest28(app.mHqNet, request, fieldIds);
    }

    @Override
    protected void handleHandlerMessage(Message msg) {
        switch (msg.what) {
            case 100: {
                switch (msg.arg1) {
                    case 28: {
                        dismissLoadingDialog();
                        if (msg.obj instanceof StockListEx) {
                            StockListEx result = (StockListEx) msg.obj;
                            listAdapter.setData(result.stocks, request.market);
                        }
                        break;
                    }
                }
                break;
            }
            case 101: {
                switch (msg.arg1) {
                    case 28: {
                        dismissLoadingDialog();
                        if (msg.obj instanceof StockListEx) {
                            StockListEx result = (StockListEx) msg.obj;
                            listAdapter.setData(result.stocks, request.market);
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Re-sorts the list when a header column is tapped. Each tap flips this column's direction,
     * moves the highlight and arrow onto it, and resends the stored request.
     */
    private class SortClickListener implements View.OnClickListener {
        private boolean ascending = true;
        private int fieldId;
        private TextView label;

        public SortClickListener(int fieldId, TextView label) {
            this.fieldId = fieldId;
            this.label = label;
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored until a request carries a code, that is, until a menu item has been
            // applied.
            if (TextUtils.isEmpty(request.code)) {
                return;
            }
            v.setBackgroundColor(getResources().getColor(R.color.ql_hybj_filed_selected_bg));
            // The previous column's arrow and highlight are cleared only when a different column
            // is tapped. Tapping the same column again just flips its arrow.
            if (selectedIndex != -1 && selectedIndex != fieldId) {
                if (selectedLabel != null) {
                    selectedLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                if (selectedRow != null) {
                    selectedRow.setBackgroundColor(getResources().getColor(R.color.ql_hybj_filed_bg));
                }
            }
            // ascending starts true, so the first tap on a column switches it to descending with
            // the sort_down icon, and the second tap switches it back to ascending.
            if (ascending) {
                ascending = false;
                CompoundDrawables.setTextViewDrawables(appContext, label, 0, 0, R.mipmap.sort_down, 0);
            } else {
                ascending = true;
                CompoundDrawables.setTextViewDrawables(appContext, label, 0, 0, R.mipmap.sort_up, 0);
            }
            // Only the sort changes; the filters, market and code stay as they were in the last
            // request.
            request.sortType = (byte) QuoteFieldUtils.getSortType(fieldId, ascending);
            app.mHqNet.setHandler(messageHandler);
            RequestBuilder.sendRequest28(app.mHqNet, request, fieldIds);
            selectedIndex = fieldId;
            selectedLabel = label;
            selectedRow = v;
        }
    }

    /**
     * A newly added scroll view takes the offset of the last registered view, so rows appear at
     * the same horizontal position as the others. The scroll is posted to listView, so it runs
     * later on the main thread, and it is skipped when the offset is 0.
     */
    public void addScrollView(final HScrollViewContract scrollView) {
        if(!scrollViews.isEmpty()) {
            int size = scrollViews.size();
            final int scrollX = scrollViews.get(size - 1).getScrollX();
            if(scrollX != 0) {
                listView.post(new Runnable() {
                    @Override public void run() {
                        scrollView.scrollTo(scrollX, 0);
                    }
                });
            }
        }
        scrollViews.add(scrollView);
    }

    /**
     * Every registered view except headerScrollView, compared by reference, is smooth-scrolled to
     * the given position. The old coordinates are not used.
     */
    public void scrollAllTo(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        Iterator<HScrollViewContract> it = scrollViews.iterator();
        while(it.hasNext()) {
            HScrollViewContract scrollView = it.next();
            if(headerScrollView != scrollView) {
                scrollView.smoothScrollTo(scrollX, scrollY);
            }
        }
    }
}
