/*
 * Shows a market quote screen: a row of market types and an optional row of sub-types, both read
 * from the quote config, above a two-part list. The list's left column stays fixed while its right
 * columns scroll sideways together with their header. Choosing a market type stores its number in
 * currentMarketType, loads its sub-types and requests 10 unsorted rows. Choosing a sub-type,
 * clicking a header to sort, or pulling up to load more each go through requestQuotes, which picks
 * the request kind from currentMarketType. Results come in as handler messages 100 or 101, and
 * showQuoteData pushes them into both list adapters.
 */
package com.sellalia.stockmarket;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockListEx;
import com.sellalia.common.view.MLinkageHScrollView;
import com.sellalia.common.view.ScrollListView;
import com.sellalia.common.view.internal.ILoadingLayout;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class StockMarketActivity extends BaseActivity {
    public static final String TAG = StockMarketActivity.class.getSimpleName();

    private TextView backTextView;

    /**
     * The click handlers set selected to 1 on the clicked item of each row and to 0 on every other
     * item of that row.
     */
    ArrayList<MarketItem> marketTypes = new ArrayList<MarketItem>();
    ArrayList<MarketItem> subTypes = new ArrayList<MarketItem>();

    private RecyclerView firstSubtitleView;
    private RecyclerView secondSubtitleView;
    private LinearLayoutManager firstLayoutManager;
    private LinearLayoutManager secondLayoutManager;
    SubtitleAdapter firstSubtitleAdapter;
    SubtitleAdapter secondSubtitleAdapter;
    StockRequestHelper stockRequester;

    protected ScrollListView leftListView, rightListView;
    protected MLinkageHScrollView titleScrollView, contentLinkageScrollView;

    StockFixedColumnAdapter leftColumnAdapter;
    StockScrollColumnAdapter rightColumnAdapter;
    private TextView titleLeftView;
    private LinearLayout titleRightContainer;
    PullToRefreshScrollView pullRefreshView;

    private int marketTypeCount;
    private int subTypeCount;
    /**
     * pageSize is the step added on each load-more pull. sortType is the code sent with requests,
     * and its 0x80 bit means descending (see SortHeaderClickListener). lastSortType keeps the code
     * of the last sort click, and sortActive records whether the latest request came from a header
     * click.
     */
    int pageSize = 10;
    int sortType = 0;
    int lastSortType = 0;
    boolean sortActive = false;

    int scrollPosition;
    int pageIndex;
    MarketItem currentItem = new MarketItem();
    QlMobileApp mobileApp;
    ConfigParser hqConfig;
    private boolean sortAscending = true;
    /**
     * Selects the request method in requestQuotes. It equals the 0-based position id of the
     * selected market type.
     */
    private int currentMarketType = 0;
    SortHeaderClickListener sortHeaderListener;
    public interface OnRowClickListener {
        void onRowClick(View view, Object obj);
    }

    ImageView searchButton;

    /**
     * Only pulling from the bottom is enabled, so the refresh listener acts only on PULL_FROM_END;
     * the labels below are those of that loading layout.
     */
    private void initLoadMoreLabels() {
        pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ILoadingLayout endLabels = pullRefreshView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚下拉时，显示的提示
        endLabels.setRefreshingLabel("好嘞! 正在加载...");// 刷新时
        endLabels.setReleaseLabel("松开加载");// 下来达到一定距离时，显示的提示
        endLabels.setLoadingDrawable(null);
        endLabels.setLastUpdatedLabel("----");
    }


    @Override
    protected void initViews() {
        // 数据初始化
        mobileApp = QlMobileApp.getInstance();
        hqConfig = mobileApp.getStockHqCfg();
        stockRequester = new StockRequestHelper(this, messageHandler, this);
    }

    @Override
    protected void initListeners() {
        // Needs initEvents to have run, since loadMarketTypes and selectMarketType use the
        // subtitle adapters and views it creates, and initLoadMoreLabels uses pullRefreshView.
        loadMarketTypes();
        // Throws if the config lists no market types, because get(0) runs before
        // selectMarketType's empty check. loadMarketTypes must run first so the list is filled.
        selectMarketType(marketTypes.get(0));
        initLoadMoreLabels();
    }

    @Override
    protected void initEvents() {
        backTextView = (TextView) findViewById(R.id.tv_back);
        // 初始化一级标题ListView
        firstSubtitleView = (RecyclerView) findViewById(R.id.first_subtitle);
        secondSubtitleView = (RecyclerView) findViewById(R.id.second_subtitle);

        firstLayoutManager = new LinearLayoutManager(this);
        firstLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        firstSubtitleView.setHasFixedSize(true);
        firstSubtitleView.setLayoutManager(firstLayoutManager);

        firstSubtitleAdapter = new SubtitleAdapter(this,screenWidth);
        firstSubtitleView.setAdapter(firstSubtitleAdapter);

        secondLayoutManager = new LinearLayoutManager(this);
        secondLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        secondSubtitleView.setHasFixedSize(true);
        secondSubtitleView.setLayoutManager(secondLayoutManager);

        secondSubtitleAdapter = new SubtitleAdapter(this,screenWidth);
        secondSubtitleView.setAdapter(secondSubtitleAdapter);

        // 初始化行情列表
        leftListView = (ScrollListView) findViewById(R.id.content_Left);
        rightListView = (ScrollListView) findViewById(R.id.content_right);

        titleScrollView = (MLinkageHScrollView) findViewById(R.id.lhsv_title);
        contentLinkageScrollView = (MLinkageHScrollView) findViewById(R.id.lhsv_Content);
        //指定水平滚动条
        titleScrollView.setLinkageScrollView(contentLinkageScrollView);
        contentLinkageScrollView.setLinkageScrollView(titleScrollView);

        // Both adapters get the screen width. The scrolling one sizes each cell to a fifth of it,
        // the same width showQuoteData gives each header cell.
        leftColumnAdapter = new StockFixedColumnAdapter(this,screenWidth);
        rightColumnAdapter = new StockScrollColumnAdapter(this,screenWidth);

        leftListView.setAdapter(leftColumnAdapter);
        rightListView.setAdapter(rightColumnAdapter);

        titleLeftView = (TextView) findViewById(R.id.title_left);
        titleLeftView.setText("名称");
        titleRightContainer = (LinearLayout) findViewById(R.id.title_right);

        pullRefreshView = (PullToRefreshScrollView) findViewById(R.id.contentScrollView);
        pullRefreshView.setOnRefreshListener(refreshListener);
        searchButton = (ImageView)findViewById(R.id.search_btn);

    }

    @Override
    protected void loadData() {
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quote network's handler is pointed at this activity's messageHandler before
                // the search window opens, and that same handler is passed to the window along
                // with pullRefreshView.
                app.mHqNet.setHandler(messageHandler);
                Handler msgHandler = app.mHqNet.getHandler();
                StockSearchWindow.getInstance(app,appContext, msgHandler, pullRefreshView).show();
            }
        });

        firstSubtitleAdapter.setOnItemClickListener(new OnRowClickListener() {

            @Override
            public void onRowClick(View view, Object obj) {

                MarketItem clickItem = (MarketItem) obj;
                // Marks only the clicked item as selected, matched by id, and stores that id as
                // the new currentMarketType. Integer.parseInt succeeds here because
                // loadMarketTypes builds these ids from its loop index.
                for (int i = 0; i < marketTypes.size(); i++) {
                    if ( clickItem.getId().equals(marketTypes.get(i).getId()) ) {
                        marketTypes.get(i).selected = 1;
                        currentMarketType = Integer.parseInt(marketTypes.get(i).getId());
                    } else {
                        marketTypes.get(i).selected = 0;
                    }
                }

                firstSubtitleAdapter.setItems(marketTypes);
                firstSubtitleAdapter.notifyDataSetChanged();
                selectMarketType(clickItem);
            }
        });

        secondSubtitleAdapter.setOnItemClickListener(new OnRowClickListener() {

            @Override
            public void onRowClick(View view, Object obj) {
                MarketItem clickItem = (MarketItem) obj;
                // Sub-type ids are the config's second field, so they are compared as strings. A
                // sub-type click clears sortActive so headers are rebuilt, then asks for the first
                // 10 unsorted rows of the clicked item.
                for (int i = 0; i < subTypes.size(); i++) {
                    if ( clickItem.getId().equals(subTypes.get(i).getId()) ) {
                        subTypes.get(i).selected = 1;
                    } else {
                        subTypes.get(i).selected = 0;
                    }
                }
                secondSubtitleAdapter.setItems(subTypes);
                secondSubtitleAdapter.notifyDataSetChanged();
                sortActive = false;
                requestQuotes(obj, 0, 0, 10);
            }
        });

        // One listener serves the left title and every header cell that showQuoteData builds in
        // the scrolling row.
        sortHeaderListener = new SortHeaderClickListener();
        titleLeftView.setOnClickListener(sortHeaderListener);
    }

    private class SortHeaderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            TextView tvClick = (TextView) view;
            String headText = new String();
            headText = tvClick.getText().toString();
            // Strips the arrow that updateSortIndicator adds, so the text can match a name in
            // StockMarketTool.sortNames; the matching index then picks the marketCodes entry that
            // gives the sort code.
            if (headText.endsWith("↓") || headText.endsWith("↑")) {
                headText = headText.substring(0, headText.length() - 1);
            }
            int i = 0;
            CharSequence[] heads = StockMarketTool.sortNames;
            for (i = 0; i < heads.length; i++) {
                if (headText.compareToIgnoreCase(heads[i].toString()) == 0) {
                    LogUtil.logWarnWithTag(TAG, "headText = " + headText + ", heads = " + heads[i]);
                    break;
                }
            }
            // 未匹配到表头时按第一列处理
            if (i >= heads.length) {
                i = 0;
            }
            sortType = StockMarketTool.getSortType(StockMarketTool.marketCodes[i]);
            // The header equal to sortNames[1] never gets an arrow. Clicking it normally resets to
            // ascending with code 0, but if lastSortType already equals the code looked up for it,
            // the click returns without a request.
            if (headText.compareToIgnoreCase(heads[1].toString()) == 0) {
                if (lastSortType == sortType) {
                    LogUtil.logInfoWithTag(TAG, "Sort not! mSortTypeLast==mSortType");
                    return;
                }
                sortAscending = true;
                sortType = 0;
            }

            // The arrow shows the previous order, so each click flips it: a header ending in ↓ was
            // ascending and now becomes descending by setting bit 0x80, while ↑ or no arrow
            // becomes ascending by clearing that bit. For example, if getSortType gave 5,
            // descending sends 5 | 0x80 = 133 and ascending sends 133 & 0x7f = 5.
            if (tvClick.getText().toString().endsWith("↓")) {
                sortAscending = false;
                sortType |= 0x80;
            } else if (tvClick.getText().toString().endsWith("↑")) {
                sortAscending = true;
                sortType &= 0x7f;
            } else {
                sortAscending = true;
                sortType &= 0x7f;
            }

            updateSortIndicator(tvClick);
            requestQuotes(currentItem, sortType,0,10);
            lastSortType = sortType;
            // With sortActive set, showQuoteData keeps the current headers and their arrow when
            // this response arrives instead of rebuilding them.
            sortActive = true;
        }
    }

    /**
     * Reads the count from key "cn" of section "hq_market_type", then entries "c1" to "cN". Fields
     * 1 and 2 of each non-empty comma-separated entry become the name and the config section that
     * holds its sub-types. The id is the 0-based loop index, so an empty entry leaves a gap in the
     * ids instead of renumbering, and requestForType's "0" to "6" refer to these positions.
     */
    public void loadMarketTypes() {
        // 初始化一级标题
        marketTypeCount = hqConfig.getInt("hq_market_type", "cn", 0);
        marketTypes.clear();
        for (int i = 0; i < marketTypeCount; i++) {
            // Config keys are 1-based: loop index 0 reads "c1".
            int j = i + 1;
            String key = "c" + String.valueOf(j);
            String entry = hqConfig.getString("hq_market_type", key, "");
            if (!entry.equals("")) {
                String mMarketName = StringUtils2.getField(entry, 1, ',');
                String mMarketUrl = StringUtils2.getField(entry, 2, ',');
                MarketItem marketItem = new MarketItem();
                if (i==0) {
                    marketItem.setSelected(1);
                    currentMarketType = i;
                }
                marketItem.setName(mMarketName);
                marketItem.setSection(mMarketUrl);
                marketItem.setId(i+"");
                marketTypes.add(marketItem);
            }
        }

        firstSubtitleAdapter.setItems(marketTypes);
        firstSubtitleAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the first request for a newly chosen market type: 10 rows from row 0, sort code 0. Id
     * "1" is requested with the market item itself. Ids "0" and "2" to "6" use the first sub-type
     * and send nothing when there are no sub-types, and any other id sends nothing.
     */
    private void requestForType(final MarketItem item) {
        if (item.getId().equals("0")) {
            if (subTypes != null && subTypes.size() > 0) {
                stockRequester.requestStockInfo(subTypes.get(0), 0, 0, 10);
            }
        } else if (item.getId().equals("1")) {
            stockRequester.requestZS(item, 0, 0, 10);
        } else if (item.getId().equals("2")) {
            if (subTypes != null && subTypes.size() > 0) {
                stockRequester.requestBK(subTypes.get(0), 0, 0, 10);
            }
        } else if (item.getId().equals("3")) {
            if (subTypes != null && subTypes.size() > 0) {
                stockRequester.requestHK(subTypes.get(0), 0, 0, 10);
            }
        } else if (item.getId().equals("4")) {
            if (subTypes != null && subTypes.size() > 0) {
                stockRequester.requestUS(subTypes.get(0), 0, 0, 10);
            }
        } else if (item.getId().equals("5")) {
            if (subTypes != null && subTypes.size() > 0) {
                stockRequester.requestQH(subTypes.get(0), 0, 0, 10);
            }
        } else if (item.getId().equals("6")) {
            if (subTypes != null && subTypes.size() > 0) {
                stockRequester.requestQQSC(subTypes.get(0), 0, 0, 10);
            }
        }
    }

    private void showQuoteData(List<StockData> fixed) {
        List<Integer> columnIndexes = new ArrayList<Integer>();
        // Headers are rebuilt only when the data did not come from a sort click, so a sorted
        // result keeps its arrow. Names from index 2 on go into the scrolling header, one
        // screenWidth/5 cell each, matching the cell width in StockScrollColumnAdapter.
        if (!sortActive) {
            titleRightContainer.removeAllViews();
            for (int i = 2; i < StockMarketTool.sortNames.length; i++) {
                TextView titleTextView = new TextView(this);
                titleTextView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
                titleTextView.setGravity(Gravity.CENTER);
                titleTextView.setText(StockMarketTool.sortNames[i]);
                titleTextView.setOnClickListener(sortHeaderListener);
                titleTextView.setTextColor(Color.GRAY);
                titleRightContainer.addView(titleTextView);
            }
        }

        // The same column-code list goes to both adapters: the fixed one shows its first two codes
        // and the scrolling one shows the rest.
        for (int i = 0; i < StockMarketTool.sortCodes.length; i++) {
            columnIndexes.add(StockMarketTool.sortCodes[i]);
        }
        leftColumnAdapter.setData(fixed, columnIndexes);
        rightColumnAdapter.setData(fixed, columnIndexes);

        leftColumnAdapter.notifyDataSetChanged();
        rightColumnAdapter.notifyDataSetChanged();
    }

    /**
     * 上拉加载更多
     */
    PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(
                PullToRefreshBase<ScrollView> refreshView) {
            if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {

            } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                // Loading more asks again from start 0 with a larger count instead of fetching the
                // next page. pageIndex holds the count of the last request (StockRequestHelper
                // saves it), so each pull asks for pageSize rows more.
                requestQuotes(currentItem, sortType,0,pageIndex + pageSize);
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        // initEvents looks up its views in this layout, so the layout has to be set before those
        // lookups.
        setContentView(R.layout.ql_activity_mystock);
    }

    @Override
    protected void handleHandlerMessage(Message msg) {

        LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // Codes 100 and 101 are handled alike, with 101 only adding a log line: the StockListEx in
        // msg.obj replaces the list and the pull-up loading state is ended. Any other code is only
        // logged.
        switch (msg.what) {
            case 100:
            case 101: {
                if (msg.what == 101) {
                    LogUtil.logWarnWithTag(TAG, "handleMessage--->MSG_PUSH_DATA");
                }
                StockListEx lists = (StockListEx) msg.obj;
                showQuoteData(lists.stocks);
                pullRefreshView.onRefreshComplete();
                break;
            }
        }
    }

    public void selectMarketType(MarketItem item) {
        if (marketTypes == null || marketTypes.size() == 0) {
            return;
        }
        sortActive = false;
        String section = item.getSection();
        // The item's section names the config section of its sub-types. Its "cn" key gives their
        // count, and a count of 0 hides the sub-type row.
        subTypeCount = hqConfig.getInt(section, "cn", 0);

        if (subTypeCount == 0) {
            secondSubtitleView.setVisibility(View.GONE);
        } else {
            secondSubtitleView.setVisibility(View.VISIBLE);
            subTypes.clear();
            // Unlike market types, empty sub-type entries are not skipped, and the id is the
            // entry's second field rather than an index; the first entry is preselected.
            for (int i = 0; i < subTypeCount; i++) {
                int j = i + 1;
                String key = "c" + String.valueOf(j);
                String entry = hqConfig.getString(section, key, "");
                String mMarketName = StringUtils2.getField(entry, 1, ',');
                String mMarketUrl = StringUtils2.getField(entry, 2, ',');
                MarketItem marketItem = new MarketItem();
                if (i==0) {
                    marketItem.setSelected(1);
                }
                marketItem.setName(mMarketName);
                marketItem.setId(mMarketUrl);
                subTypes.add(marketItem);
            }

            secondSubtitleAdapter.setItems(subTypes);
            secondSubtitleAdapter.notifyDataSetChanged();
        }
        requestForType(item);
    }

    /**
     * Chooses the request by currentMarketType, not by the item passed in; paramItem is forwarded
     * unchanged with the sort code, start row and row count.
     */
    private void requestQuotes(Object paramItem, int sortType, int start, int count) {
        if (currentMarketType==0) {
            stockRequester.requestStockInfo(paramItem, sortType, start, count);
        } else if (currentMarketType==1) {
            stockRequester.requestZS(paramItem, sortType, start, count);
        } else if (currentMarketType==2) {
            stockRequester.requestBK(paramItem, sortType, start, count);
        }
        if (currentMarketType==3) {
            stockRequester.requestHK(paramItem, sortType, start, count);
        } else if (currentMarketType==4) {
            stockRequester.requestUS(paramItem, sortType, start, count);
        } else if (currentMarketType==5) {
            stockRequester.requestQH(paramItem, sortType, start, count);
        } else if (currentMarketType==6) {
            stockRequester.requestQQSC(paramItem, sortType, start, count);
        } else {
            LogUtil.logInfoWithTag(TAG, "no request");
        }
    }

    private void updateSortIndicator(TextView tvClick) {
        // Only the first header in the scrolling row that carries an arrow is cleared and greyed,
        // and the loop stops there. The clicked cell may be that header, so its text is plain
        // again before the new arrow is added.
        for (int i = 0; i < titleRightContainer.getChildCount(); i++) {
            TextView tv = (TextView) titleRightContainer.getChildAt(i);
            String oldText = tv.getText().toString();
            if (oldText.endsWith("↓") || oldText.endsWith("↑")) {
                tv.setText(oldText.substring(0, oldText.length() - 1));
                tv.setTextColor(Color.GRAY);
                break;
            }
        }

        if (tvClick.getText().toString().compareToIgnoreCase(StockMarketTool.sortNames[1].toString()) == 0) {
            return;
        }
        // Ascending shows ↓ and descending shows ↑, both in red. The sort listener reads this
        // arrow on the next click to flip the order.
        if (sortAscending) {
            tvClick.setText(tvClick.getText() + "↓");
            tvClick.setTextColor(Color.RED);
        } else {
            tvClick.setText(tvClick.getText() + "↑");
            tvClick.setTextColor(Color.RED);
        }
    }

}
