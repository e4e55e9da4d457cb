/*
 * Shows an options order or trade query as a table whose columns come from the trade config, and
 * fills it from a network reply. initData picks a config section from the query_child_type
 * argument, and buildHeaderFromConfig builds the header and stores the function ids and the column
 * field keys. onResume, onHiddenChanged and a reconnect event then call loadOrders or
 * loadHistoryOrders, which show the loading layout and send the request with this fragment's
 * handler attached. handleMessage2 takes the reply, and fillRows turns each record into a row
 * keyed by the same field keys. onScrollChanged keeps every registered horizontal scroll view at
 * one offset.
 */
package com.sellalia.options.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.skin.res.manager.SkinManager;
import app.dataset.QueryRequestSender;
import app.dataset.RecordTable;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.adapter.QueryResultAdapter;
import com.sellalia.common.app.ResultEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.bean.CountInfo;
import com.sellalia.common.bean.SearchInfo;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.bean.StockSnapshotList;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class OrderQueryFragment extends BaseFragment implements LinkageHScrollView.OnScrollChangedListener {

    private static final String TAG = OrderQueryFragment.class.getSimpleName();
    protected ProgressBar progressBar;
    private LinearLayout headerLayout;
    private TextView nameView;
    private LinkageHScrollView scrollView;
    private ListView listView;
    private int queryChildType;
    private RelativeLayout bufferLayout;
    /**
     * Every view registered through addScrollView; onScrollChanged moves all of them except the
     * one that scrolled.
     */
    protected List<LinkageHScrollView> scrollViews = new ArrayList();
    /**
     * Stock list used by fillRows to fill blank names. It is set in initViews and is null when the
     * cached JSON is missing, which fillRows checks before use.
     */
    private StockSnapshotList menuConfig;
    /**
     * Field keys of the header columns from the second onward, in header order. fillRows reads
     * these keys for each row, and the adapter gets the same list.
     */
    private List<Integer> columnKeys = new ArrayList();
    /**
     * Field key of the first config column, whose header goes to nameView and whose value becomes
     * each row's name.
     */
    private int columnKey;
    private int dividerColor;
    /**
     * Both come from the func1 config value. Replies are shown only when functionId is 16 and the
     * reply's arg1 equals subFunctionId.
     */
    private int functionId;
    private int subFunctionId;

    public OrderQueryFragment() {
    }

    public static OrderQueryFragment newInstance(Bundle bundle) {
        OrderQueryFragment queryFragment = new OrderQueryFragment();
        queryFragment.setArguments(bundle);
        return queryFragment;
    }

    /**
     * 根据交易配置生成列表表头，第一列显示在名称栏中
     */
    private void buildHeaderFromConfig(String configKey) {
        // Uses headerLayout, nameView and dividerColor, so initViews must already have run.
        // Positions 1 and 2 of func1, split on commas, become functionId and subFunctionId.
        tradeConfig = app.getTradeCfg();
        String func1 = tradeConfig.readString(configKey, "func1", "");
        functionId = StringUtils2.getIntValue(func1, 1, ',');
        subFunctionId = StringUtils2.getIntValue(func1, 2, ',');

        // cn gives the column count and the columns are read as c1 to cn. With cn missing or 0, no
        // header is built and columnKey stays 0.
        int totalCount = tradeConfig.readInt(configKey, "cn", 0);
        for (int i = 0; i < totalCount; i++) {
            String key = "c" + (i + 1);
            String value = tradeConfig.readString(configKey, key, "");
            // Each column value is comma separated: position 1 is the header text, and position 3
            // is a colon-separated spec whose position 1 is the field key.
            String name = StringUtils2.getValue(value, 1, ',');
            String fieldStr = StringUtils2.getValue(value, 3, ',');
            int filedKey = StringUtils2.getIntValue(fieldStr, 1, ':');
            LogUtil.logWarnWithTag(TAG, "filedKey:" + filedKey);

            // Every column after the first gets its own cell a fifth of the screen wide, so a 1080
            // wide screen gives 216 per cell. For example, cn 4 gives nameView plus three cells
            // and three columnKeys.
            if (i != 0) {
                TextView child = new TextView(context);
                child.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
                child.setGravity(Gravity.CENTER);
                child.setText(name);
                child.setTextColor(getResources().getColor(R.color.text_gray));
                child.setTextSize(14);
                child.setBackgroundColor(dividerColor);
                headerLayout.addView(child);
                // Keys are added in the same order as the header cells, so cell positions and
                // column positions stay aligned.
                columnKeys.add(filedKey);
            } else {
                columnKey = filedKey;
                nameView.setText(name);
            }
        }
    }

    public void loadHistoryOrders(String beginDate, String endDate) {
        // The loading layout replaces the list until handleMessage2 gets message 100 or 102.
        bufferLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        LogUtil.logWarnWithTag(TAG, "startDate:" + beginDate + " endDate:" + endDate);
        app.mTradeqqNet.setHandler(handler);
        SearchInfo searchInfo = new SearchInfo();
        searchInfo.account = app.qqAccountInfo.loginConfig.account;
        searchInfo.password = app.qqAccountInfo.loginConfig.password;
        searchInfo.startDate = beginDate;
        searchInfo.endDate = endDate;
        // Sends with the ids parsed in buildHeaderFromConfig. Callers in this class pass the
        // startdate and enddate fragment arguments as the range.
        QueryRequestSender.send(app.mTradeqqNet, searchInfo, functionId, subFunctionId);
    }

    @Override
    public void onEvent(ResultEvent event) {
        super.onEvent(event);
        // Reloads only for event code 3 carrying exactly the string DisconnectQQSucceed, and only
        // when logged in, visible and resumed. A hidden fragment waits for onHiddenChanged
        // instead.
        switch (event.getCode()) {
            case 3:
                if (event.getData() instanceof String && TextUtils.equals("DisconnectQQSucceed", (String) event.getData())) {
                    if (app.isTradeLogin)//判断是否登录
                        if (!isHidden() && resumed) {
                            if (queryChildType == 14) {
                                loadHistoryOrders(getArguments().getString("startdate"), getArguments().getString("enddate"));
                            } else {
                                loadOrders(subFunctionId);
                            }
                        }
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible reloads through initBase, which skips the hidden check because the
        // fragment is just being shown.
        if (!hidden) {
            initBase();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment sends no query on resume; it loads when onHiddenChanged shows it.
        if (app.isTradeLogin) {
            if (!isHidden()) {
                if (queryChildType == 14) {
                    loadHistoryOrders(getArguments().getString("startdate"), getArguments().getString("enddate"));
                } else {
                    loadOrders(subFunctionId);
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_order_query;
    }

    @Override
    public void initData() {
        // Only types 10, 12 and 14 build a header. Any other type leaves functionId at 0, so
        // handleMessage2 never fills rows for it.
        queryChildType = getArguments().getInt("query_child_type");
        switch (queryChildType) {
            case 10://期权当日委托
                buildHeaderFromConfig("opt_期权当日委托");
                break;
            case 12://期权当日成交
                buildHeaderFromConfig("opt_期权当日成交");
                break;
            case 14://期权历史成交
                buildHeaderFromConfig("opt_期权历史成交");
                break;
            default:
                break;
        }
    }

    @Override
    public void initViews() {
        // Read before the header is built, since both nameView and the header cells use it as
        // their background.
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        nameView.setBackgroundColor(dividerColor);
        scrollView = (LinkageHScrollView) rootView.findViewById(R.id.lhsv);
        // Registered so this header scroll view takes part in the linked scrolling of
        // onScrollChanged.
        addScrollView(scrollView);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
        listView = (ListView) rootView.findViewById(R.id.lv_query);
        bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
        TextView noContentView = (TextView) rootView.findViewById(R.id.tv_result);

        // 菜单配置为空时从本地缓存读取
        if (app.mTMenu.items.size() <= 0) {
            // Gson returns null for a missing cached string, which leaves menuConfig null.
            String txbj = app.spUtils.getString("txbj_menu");
            menuConfig = new Gson().fromJson(txbj, StockSnapshotList.class);
        } else {
            menuConfig = app.mTMenu;
        }
    }

    public void initBase() {
        if (app.isTradeLogin)//判断是否登录
            if (queryChildType == 14) {
                loadHistoryOrders(getArguments().getString("startdate"), getArguments().getString("enddate"));
            } else {
                loadOrders(subFunctionId);
            }
    }

    @Override
    public void handleMessage2(Message msg) {
        LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            // Message 100 carries a RecordTable in obj and a sub function id in arg1. With
            // subFunctionId 5, arg1 5 refills the rows, while arg1 7 leaves the old adapter in
            // place. Either way the loading layout is hidden.
            case 100:
                if (16 == functionId) {
                    if (msg.arg1 == subFunctionId) {
                        fillRows((RecordTable) msg.obj);
                    }
                }
                bufferLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                break;
            case 102:
                // Also hides the progress bar. Any other what value leaves the loading layout
                // showing.
                bufferLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    public void addScrollView(LinkageHScrollView scrollView) {
        // The fragment becomes the listener, so onScrollChanged sees scrolls from this view.
        scrollView.setOnScrollViewListener(this);
        scrollViews.add(scrollView);
    }

    @Override
    public void onScrollChanged(LinkageHScrollView source, int x, int y, int oldX,
                                int oldY) {
        // Copies the new offset to every other registered view; the source is skipped because it
        // is already there.
        for (LinkageHScrollView scrollView : scrollViews) {
            if (source != scrollView) {
                scrollView.scrollTo(x, y);
            }
        }
    }

    /**
     * The parameter is what gets sent, not the field; callers in this class pass the field.
     */
    public void loadOrders(int subFunctionId) {

        bufferLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        app.mTradeqqNet.setHandler(handler);
        // Carries only account and password, with no date range, unlike the history query.
        AccountQueryRequest queryInfo = new CountInfo();
        queryInfo.account = app.qqAccountInfo.loginConfig.account;
        queryInfo.password = app.qqAccountInfo.loginConfig.password;
        QueryRequestSender.send(app.mTradeqqNet, queryInfo, functionId, subFunctionId);
    }

    private void fillRows(RecordTable table) {
        // A detached fragment has no activity to build the adapter with, so the reply is dropped.
        if (getActivity() == null) {
            return;
        }
        List<ChedanItem> rows = new ArrayList<ChedanItem>();

        int rowCount = table.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            // seekRow moves the table's cursor, so each getString and getInt below reads row i.
            table.seekRow(i);
            ChedanItem row = new ChedanItem();

            row.name = table.getString(columnKey);
            row.market = table.getInt(22);

            // 名称为空时从菜单配置中补全
            if (columnKey == 737 && StringUtils.isEmpty(row.name.trim())) {
                if (this.menuConfig != null) {
                    if (this.menuConfig.items.size() > 0) {
                        for (StockItem stock : this.menuConfig.items) {
                            if (stock.code.equals(table.getString(183))) {
                                row.name = stock.name;
                                row.fieldMap.put(737, row.name);
                            }
                        }
                    }
                }
            }

            for (int key : columnKeys) {

                // Each listed column is stored trimmed under its own key.
                String value = table.getString(key).trim();
                row.fieldMap.put(key, value);
                //开平标志
                if (key == 220) {
                    // For key 220, the stored value is replaced. Text already holding 开仓 or 平仓 is
                    // kept; otherwise field 1998 is appended. If 1998 is empty, field 1750
                    // decides: 1 gives 开仓, 2 gives 平仓, and G replaces the whole text with 合约持仓调整.
                    // For example, text X with 1750 equal to 2 becomes X平仓.
                    String typeText = table.getString(key).trim();
                    String cpText = "";
                    if (typeText.contains("开仓") || typeText.contains("平仓")) {
                        cpText = "";
                    } else {
                        String flagString = table.getString(1998);
                        if (StringUtils.isEmpty(flagString)) {
                            String xijie = table.getString(1750);
                            if ("1".equals(xijie)) {
                                flagString = "开仓";
                            } else if ("2".equals(xijie)) {
                                flagString = "平仓";
                            } else if ("G".equals(xijie)) {
                                flagString = "合约持仓调整";
                                typeText = "";
                            }
                        }
                        cpText = flagString;
                    }
                    row.fieldMap.put(key, typeText + cpText);
                }

                // 名称为空时从菜单配置中补全
                if (key == 737 && StringUtils.isEmpty(value.trim())) {
                    // Same fill as before the loop, here for when 737 is one of the later columns,
                    // so fieldMap holds the menu name under 737.
                    if (this.menuConfig != null) {
                        if (this.menuConfig.items.size() > 0) {
                            for (StockItem stock : this.menuConfig.items) {
                                if (stock.code.equals(table.getString(183))) {
                                    row.name = stock.name;
                                    row.fieldMap.put(737, row.name);
                                }
                            }
                        }
                    }
                }
            }
            rows.add(row);
        }
        // A new adapter is built for every reply, using the current columnKeys and this fragment,
        // and is then given the rows.
        QueryResultAdapter adapter = new QueryResultAdapter(getActivity(), screenWidth, columnKeys, this);
        listView.setAdapter(adapter);
        adapter.setData(rows);
    }
}
