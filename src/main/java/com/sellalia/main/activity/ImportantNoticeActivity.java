/*
 * Shows three notice tabs. Tab 0 asks the message server for notices and shows the HTML rows it
 * returns in a WebView. Tab 1 builds the user's option notices from trade queries. Tab 2 lists
 * what NoticeManager already holds. Every request first points the shared network object's handler
 * at messageHandler, so every reply lands in handleHandlerMessage, which dispatches on msg.what
 * and msg.arg1. A holdings reply fans out into one 252 query per holding, pendingCount counts
 * those replies down, and loadState lets only tab 1 results reach the adapter through updateList.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.notice.NoticeManager;
import app.dataset.LoginRequests;
import app.dataset.RecordSet;
import app.dataset.RecordTable;
import app.dataset.RequestBuilder;

import app.skin.res.manager.SkinManager;
import com.sellalia.utils.StringUtils;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.ItemTypeSelector;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.bean.FundAccountInfo;
import com.sellalia.common.bean.GroupDeposit;
import com.sellalia.common.bean.NameCount;
import com.sellalia.common.bean.OptionInfo;
import com.sellalia.common.bean.OrderInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.ToggleItem;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统公告
 */
public class ImportantNoticeActivity extends BaseActivity {

    private static final String TAG = ImportantNoticeActivity.class.getSimpleName();

    private ImageView cursorView;                       // 动画图片
    /**
     * Left inset that centres the cursor image inside one tab; computed in initCursor.
     */
    private int cursorOffset = 0;                       // 动画图片偏移量
    private int cursorWidthDp = 60;                     // 动画图片宽度（单位：dp）
    /**
     * Index of the previously checked tab. It is -1 before any tab is checked, so the first cursor
     * animation starts one tab width to the left of tab 0.
     */
    private int lastTab = -1;
    private int tabWidth = 0;

    /**
     * The array index of each title is also its RadioButton id and its switchTab case, so the
     * order must stay in step with switchTab.
     */
    private String[] tabTitles = {"重要通告", "我的期权", " 全部 "};
    private RadioGroup tabGroup;
    private ListView listView;
    private BaseListAdapter<ToggleItem> noticeAdapter;

    private WebView webView;
    private ProgressBar progressBar;
    private int brokerCode;
    private String messageText;
    private NoticeManager noticeManager;
    /**
     * Reset to -1 on every tab switch and set to 1 only for tab 1. updateList ignores results
     * unless it is 1, so trade replies that arrive after leaving tab 1 never touch the adapter.
     */
    private int loadState;

    private List<PositionInfo> positionList = new ArrayList<PositionInfo>();//持仓数据列表
    private List<OptionInfo> orderList = new ArrayList<>();
    /**
     * Number of 252 replies still expected. handleHoldings sets it to the holdings row count and
     * each 252 reply decrements it. It stays -1 until a holdings reply arrives.
     */
    private int pendingCount = -1;
    /**
     * Rows parsed from a 114/16 RecordTable. The 36/145 quote reply updates them in place before
     * they go to NoticeManager.
     */
    private List<OrderInfo> noticeItems = new ArrayList<>();

    /**
     * Builds the two-layout adapter. Enabled items use the notice title layout and all others use
     * the content layout; both show item.label.
     */
    private void initAdapter() {
        ItemTypeSelector<ToggleItem> itemTypeSelector = new ItemTypeSelector<ToggleItem>() {

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position, ToggleItem bean) {
                if (bean.enabled) {
                    return 1;
                }
                return 2;
            }

            @Override
            public int getLayoutId(int position, ToggleItem bean) {
                if (bean.enabled) {
                    return R.layout.ql_item_notice_title;
                }
                return R.layout.ql_item_opquery_content;
            }
        };
        noticeAdapter = new BaseListAdapter<ToggleItem>(this, itemTypeSelector) {
            @Override
            protected void convert(AdapterHelper helper, ToggleItem item) {
                // The helper's layoutId comes from getLayoutId, so each branch fills only the text
                // view that exists in that layout.
                if (helper.layoutId == R.layout.ql_item_notice_title) {
                    //公告标题
                    helper.setText2(R.id.tv_notice_title, item.label);
                } else if (helper.layoutId == R.layout.ql_item_opquery_content) {
                    helper.setText2(R.id.tv_label, item.label);
                }
            }
        };
        // Must run before any switchTab call, because switchTab clears noticeAdapter and tabs 1
        // and 2 fill it.
        listView.setAdapter(noticeAdapter);
    }

    /**
     * Delegates to NoticeManager.initDatabase. initEvents calls it before the first switchTab, so
     * tab 2 builds its list after this has run.
     */
    private void refreshData() {
        noticeManager.initDatabase();
    }

    /**
     * Adds one RadioButton per title, with the id equal to its index so that checkedId in
     * TabChangeListener is the tab index. Each button is screenWidth / count wide; for example,
     * 1080 px / 3 = 360 px. The final selectTab(0) fires the listener for the first tab.
     */
    private void initTabs() {
        ColorStateList tabTextColors = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        int size = tabTitles.length;
        for (int i = 0; i < size; i++) {
            RadioButton rb = new RadioButton(appContext);
            rb.setId(i);
            // A transparent button drawable hides the radio circle so that only the coloured text
            // marks the selection.
            rb.setButtonDrawable(android.R.color.transparent);
            rb.setGravity(Gravity.CENTER);
            rb.setText(tabTitles[i]);
            rb.setTextColor(tabTextColors);
            rb.setTextSize(18);
            tabGroup.addView(rb, screenWidth / size, RadioGroup.LayoutParams.MATCH_PARENT);
        }
        tabGroup.setOnCheckedChangeListener(new TabChangeListener());
        selectTab(0);
    }

    /**
     * When app exists and the user is not trade-logged-in, the list is built locally and no query
     * is sent. Otherwise the three trade queries go out and their replies are handled in
     * handleHandlerMessage.
     */
    private void loadTradeData() {
        if (app != null && !app.isTradeLogin) {
            noticeAdapter.setData(noticeManager.buildMyNoticeList(app.isTradeLogin));
            progressBar.setVisibility(View.GONE);
        } else {
            queryPositions();
            queryTradeDetail();
            queryAccount();
        }
    }

    /**
     * Runs only after the 112 registration reply reports status 1. Stores the broker code read
     * from the ini file (section "login", key "qsdm", default 0) because sendFileRequest reuses it
     * for the 111 request.
     */
    private void sendLoginRequest() {
        app.mMessageNet.setHandler(messageHandler);
        brokerCode = app.getMIniFile().readInt("login", "qsdm", 0);
        LoginRequests.sendQsdmRequest(app.mMessageNet, brokerCode);
        LogUtil.logWarnWithTag(TAG, "正在发送145,110 qsdm: " + brokerCode);
    }

    /**
     * Sends the group deposit query using the login fund account and password with an empty combo
     * code; the reply comes back through messageHandler.
     */
    private void queryAccount() {
        GroupDeposit item = new GroupDeposit();
        item.zjzh = app.qqAccountInfo.loginConfig.fundAccount;
        item.passWord = app.qqAccountInfo.loginConfig.password;
        item.comboCode = "";
        app.mTradeqqNet.setHandler(messageHandler);
        app.mTradeqqNet.sendGroupDeposit114(item);
    }

    /**
     * 初始化滑动条
     */
    private void initCursor() {
        // Example with screenWidth 1080 and a 60 dp cursor at density 3 (180 px): tabWidth = 360,
        // offset = (360 - 180) / 2 = 90. The matrix shifts the image 90 px so that it sits centred
        // under tab 0.
        tabWidth = screenWidth / tabTitles.length;
        cursorOffset = (int) ((tabWidth - DensityUtils.dp2px(appContext, cursorWidthDp)) / 2f);
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorView.setImageMatrix(matrix);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {

    }

    /**
     * Result code 985 re-runs the same three trade queries as the logged-in branch of
     * loadTradeData, without checking isTradeLogin.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 985) {
            queryPositions();
            queryTradeDetail();
            queryAccount();
        }
    }

    /**
     * Order matters. The views and NoticeManager are looked up first. initTabs needs tabGroup and
     * cursorView because selecting tab 0 starts the cursor animation. initAdapter must precede
     * switchTab(0), which clears and fills noticeAdapter.
     */
    @Override
    protected void initEvents() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("通告");

        tabGroup = (RadioGroup) findViewById(R.id.rl_notice_tab);
        cursorView = (ImageView) findViewById(R.id.iv_notice_cursor);
        listView = (ListView) findViewById(R.id.lv_notice_grid);
        listView.setDividerHeight(0);
        progressBar = (ProgressBar) findViewById(R.id.pb_notice_bar);
        webView = (WebView) findViewById(R.id.webview);
        noticeManager = NoticeManager.getInstance(this);

        initTabs();
        initCursor();
        refreshData();
        initAdapter();
        switchTab(0);
    }

    /**
     * On an exception the progress bar is hidden here, since no reply will arrive to hide it.
     */
    public void requestNotices() {
        try {
            app.mMessageNet.setHandler(messageHandler);
            LoginRequests.sendNoticeRequest(app.mMessageNet);
        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The holdings query. Its 100/218 reply goes to handleHoldings, which starts the per-holding
     * 252 queries.
     */
    public void queryPositions() {
        try {
            LogUtil.logWarnWithTag(TAG, "[146,218] 个股持仓查询");
            app.mTradeqqNet.setHandler(messageHandler);
            FundAccountInfo fundAccountInfo = new FundAccountInfo();
            fundAccountInfo.accountId = app.qqAccountInfo.loginConfig.fundAccount;
            fundAccountInfo.accountCode = app.qqAccountInfo.loginConfig.password;
            app.mTradeqqNet.sendRequest218(fundAccountInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The 226 query. Its reply is turned into ChedanItem rows that become NoticeManager's rights
     * list.
     */
    public void queryTradeDetail() {
        try {
            app.mTradeqqNet.setHandler(messageHandler);
            AccountQueryRequest account = new AccountQueryRequest();
            account.fundAccount = app.qqAccountInfo.loginConfig.fundAccount;
            account.password = app.qqAccountInfo.loginConfig.password;
            app.mTradeqqNet.sendRequest226(account);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds its own tabWidth, computed with the same formula as the outer field, when the listener
     * is created in initTabs.
     */
    private class TabChangeListener implements RadioGroup.OnCheckedChangeListener {
        private int tabWidth = screenWidth / tabTitles.length;

        @Override
        public void onCheckedChanged(RadioGroup group, final int checkedId) {
            //平移动画
            Animation animation = new TranslateAnimation(tabWidth * lastTab, tabWidth * checkedId, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorView.startAnimation(animation);

            // Re-checking the same tab only replays the animation. A new tab is loaded 300 ms
            // later, matching the animation duration, so the content changes once the cursor has
            // arrived.
            if (lastTab != checkedId) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchTab(checkedId);
                    }
                }, 300);
                lastTab = checkedId;
            }
        }
    }


    /**
     * Clears both lists and the adapter and resets loadState before each tab loads, so leftovers
     * from the previous tab are never shown.
     */
    private void switchTab(int tab) {
        positionList.clear();
        orderList.clear();
        noticeAdapter.clear();
        loadState = -1;
        switch (tab) {
            case 0: //重要通告
                // The arguments are progress bar, WebView and list view. Tab 0 shows the WebView
                // and hides the list.
                setViewVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
                // Re-creates the message connection from the stored "addr_message" addresses
                // before the notice request is sent on it.
                app.initMessageNet(app.spUtils.getStringList("addr_message"));
                requestNotices();
                break;
            case 1: //我的期权
                // loadState is set before loadTradeData so that the replies it triggers pass the
                // check in updateList.
                loadState = 1;
                setViewVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
                loadTradeData();
                break;
            case 2: //全部
                setViewVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
                // Tab 2 needs no network traffic: the local list is shown and the progress bar is
                // hidden immediately.
                noticeAdapter.setData(noticeManager.buildNoticeList());
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Checking the button fires TabChangeListener, so a programmatic selection gets the same
     * animation and delayed switch as a tap. A null tabGroup or a non-RadioButton child is
     * ignored.
     */
    public void selectTab(int position) {
        if (tabGroup == null) return;
        View tabView = tabGroup.getChildAt(position);
        if (tabView instanceof RadioButton) {
            RadioButton tabBtn = (RadioButton) tabView;
            tabBtn.setChecked(true);
        }
    }


    /**
     * Field 25 is the registration status. A value of 1 continues the chain with sendLoginRequest,
     * 0 is only logged, and any other value is ignored.
     */
    private void handleRegisterResult(RecordSet mRecordSet) {
        int status = mRecordSet.getInt(25);
        if (1 == status) {
            LogUtil.logWarnWithTag(TAG, "注册文本资讯服务器成功");
            sendLoginRequest();
        } else if (0 == status) {
            LogUtil.logInfoWithTag(TAG, "注册文本资讯服务器失败");
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only sets the layout; the views are looked up later in initEvents.
        setContentView(R.layout.ql_activity_notice);
    }

    /**
     * msg.what 102 puts a "no data" row into the list for 218, 252, 226 and 36, and only hides the
     * progress bar for 116. msg.what 100 carries reply objects, and each matched arg1 branch
     * handles the reply and returns.
     */
    @Override
    protected void handleHandlerMessage(Message msg) {
        LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 102: {
                switch (msg.arg1) {
                    case 218://持仓查询
                    case 252:
                    case 226:
                    case 36:
                        updateList(102, null);
                        break;
                    case 116:
                        progressBar.setVisibility(View.GONE);
                        break;
                }
            }
            break;
            case 100: {
                if (msg.arg1 == 218) {
                    if (msg.obj instanceof RecordSet) {
                        //持仓查询
                        RecordSet mRecordSet = (RecordSet) msg.obj;
                        handleHoldings(mRecordSet);
                        return;
                    }
                }

                // Together, 112 registration, 110 file info and 111 text form a chain: each
                // handler sends the request whose reply arrives as the next arg1.
                if (msg.arg1 == 112 && msg.obj instanceof RecordSet) {
                    //注册文本资讯服务器
                    LogUtil.logInfoWithTag(TAG, "145,112");
                    RecordSet mRecordSet = (RecordSet) msg.obj;
                    handleRegisterResult(mRecordSet);
                    return;
                }

                if (msg.arg1 == 110 && msg.obj instanceof RecordSet) {
                    //文件信息
                    LogUtil.logInfoWithTag(TAG, "145,110");
                    RecordSet mRecordSet = (RecordSet) msg.obj;
                    handleFileInfo(mRecordSet);
                    return;
                }

                if (msg.arg1 == 111 && msg.obj instanceof RecordSet) {
                    LogUtil.logInfoWithTag(TAG, "145,111");
                    RecordSet mRecordSet = (RecordSet) msg.obj;
                    handleTextData(mRecordSet);
                    return;
                }

                // Each row yields a ChedanItem from fields 20, 23 and 53. The list replaces
                // NoticeManager's rights list and the tab 1 list is rebuilt.
                if (msg.arg1 == 226 && msg.obj instanceof RecordSet) {
                    RecordSet mRecordSet = (RecordSet) msg.obj;
                    List<ChedanItem> rightGroupResult = new ArrayList<>();
                    int size = mRecordSet.getRowCount();
                    int i = 0;
                    for (; i < size; i++) {
                        mRecordSet.moveTo(i);
                        ChedanItem chedanItem = new ChedanItem();
                        chedanItem.code = mRecordSet.getString(20);
                        chedanItem.type = mRecordSet.getString(23);
                        chedanItem.detail = mRecordSet.getString(53);
                        rightGroupResult.add(chedanItem);
                    }
                    noticeManager.setRightsList(rightGroupResult);
                    updateList(100, noticeManager.buildMyNoticeList(app.isTradeLogin));
                    return;
                }


                if (msg.arg1 == 252 && msg.obj instanceof RecordSet) {
                    // Example: with 3 holdings, pendingCount goes 3 → 2 → 1 → 0, and only the
                    // third reply pushes the lists and refreshes the adapter. If no holdings reply
                    // has arrived, the count starts at -1 and never reaches 0.
                    pendingCount--;
                    RecordSet mRecordSet = (RecordSet) msg.obj;
                    OptionInfo option = new OptionInfo();
                    option.sectorCode = mRecordSet.getString(20);
                    option.code = mRecordSet.getString(28);
                    option.name = mRecordSet.getString(29);
                    // An empty strike price field becomes 0.0 rather than being passed to
                    // parseDouble, which would throw a NumberFormatException on an empty string.
                    if (TextUtils.isEmpty(mRecordSet.getString(27))) {
                        option.strikePrice = 0.0;
                    } else {
                        option.strikePrice = Double.parseDouble(mRecordSet.getString(27));
                    }
                    option.market = mRecordSet.getInt(7);
                    // The type is 0 only when field 23 equals "C"; any other value, including
                    // null, gives 1.
                    option.type = !"C".equals(mRecordSet.getString(23)) ? 1 : 0;
                    orderList.add(option);
                    LogUtil.logWarn(option.toString());
                    if (pendingCount == 0) {
                        noticeManager.setPriceList(orderList);
                        noticeManager.setMarketList(positionList);
                        updateList(100, noticeManager.buildMyNoticeList(app.isTradeLogin));
                    }
                    return;
                }

                // Concatenates field 22 of every row into one HTML string and loads it into the
                // WebView with a null base URL. An empty result leaves the WebView unchanged, and
                // the progress bar is hidden in both cases.
                if (msg.arg1 == 116 && msg.obj instanceof RecordSet) {
                    RecordSet mRecordSet = (RecordSet) msg.obj;

                    int count = mRecordSet.getRowCount();
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < count; i++) {
                        mRecordSet.moveTo(i);
                        builder.append(mRecordSet.getString(22));
                    }
                    if (!TextUtils.isEmpty(builder)) {
                        webView.loadDataWithBaseURL(null, builder.toString(), "text/html", "utf-8", null);
                        webView.getSettings().setJavaScriptEnabled(true);
                        builder.setLength(0);
                    }
                    progressBar.setVisibility(View.GONE);
                    return;
                }

                // The notice table reply. handleNoticeList parses it and then requests quotes for
                // every row.
                if (msg.arg1 == 114 && msg.arg2 == 16) {
                    if (msg.obj instanceof RecordTable) {
                        RecordTable mRecordTable = (RecordTable) msg.obj;
                        handleNoticeList(mRecordTable);
                        return;
                    }
                }

                // For each notice, a quote whose code matches rightCode sets quotePrice; otherwise
                // a match on obligationCode does. A null quote list leaves the prices unchanged,
                // but the list is still handed to NoticeManager.
                if (msg.arg1 == 36 && msg.arg2 == 145) {
                    List<StockData> holdingQuotes = (List<StockData>) msg.obj;
                    for (OrderInfo notice : noticeItems) {
                        if (holdingQuotes == null) continue;
                        for (StockData holdingQuote : holdingQuotes) {
                            if (notice == null || holdingQuote == null || StringUtils.isEmpty(holdingQuote.code))
                                continue;
                            if (!StringUtils.isEmpty(notice.rightCode) && TextUtils.equals(holdingQuote.code, notice.rightCode)) { // 权利
                                notice.quotePrice = holdingQuote.lastPrice;
                            } else if (!StringUtils.isEmpty(notice.obligationCode) && TextUtils.equals(holdingQuote.code, notice.obligationCode)) { // 义务
                                notice.quotePrice = holdingQuote.lastPrice;
                            }
                        }
                    }
                    noticeManager.setHoldingList(noticeItems);
                    return;
                }
            }
            break;
        }
    }

    /**
     * Prefers the stored "MESSAGE" value and falls back to the RecordSet's toString only when that
     * value is empty.
     */
    private void handleTextData(RecordSet mRecordSet) {
        messageText = app.spUtils.getStringValue("MESSAGE");
        LogUtil.logWarnWithTag(TAG, "已获取到文本数据: " + messageText);
        if (TextUtils.isEmpty(messageText)) {
            messageText = mRecordSet.toString();
        }
    }

    /**
     * Sends a single batch quote request covering every stock, each with the same 16 field ids.
     * Replies arrive through messageHandler.
     */
    private void requestQuotes(List<StockData> stocks) {
        //请求行情
        app.mHqNet.setHandler(messageHandler);
        List<Integer> hqId = new ArrayList<>();
        hqId.add(10);
        hqId.add(30);
        hqId.add(19);
        hqId.add(11);
        hqId.add(5);
        hqId.add(3);
        hqId.add(4);
        hqId.add(32);
        hqId.add(9);
        hqId.add(2);
        hqId.add(170);
        hqId.add(188);
        hqId.add(72);
        hqId.add(73);
        hqId.add(163);
        hqId.add(189);

        RequestBuilder.sendBatchRequest(app.mHqNet,stocks, hqId);
    }

    /**
     * Field 20 is the file name and field 21 the file type. An empty name ends the registration
     * chain here.
     */
    private void handleFileInfo(RecordSet mRecordSet) {
        NameCount fileInfo = new NameCount();
        fileInfo.fileName = mRecordSet.getString(20);
        fileInfo.fileType = mRecordSet.getInt(21);
        LogUtil.logWarnWithTag(TAG, "fileInfo.fileName: " + fileInfo.fileName + " fileInfo.fileType:" + fileInfo.fileType);
        if (!TextUtils.isEmpty(fileInfo.fileName)) {
            sendFileRequest(fileInfo);
        }
    }

    /**
     * Builds one OrderInfo per row, with a 1-based index, plus one StockData per row for the quote
     * request. The quote code is rightCode when present, otherwise obligationCode.
     */
    private void handleNoticeList(RecordTable mRecordTable) {
        noticeItems.clear();

        int count = mRecordTable.getRowCount();
        //请求行情
        List<StockData> stockDataList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            mRecordTable.seekRow(i);
            OrderInfo notice = new OrderInfo();
            notice.index = i + 1;
            notice.billNo = mRecordTable.getString(397);
            notice.market = mRecordTable.getInt(22);
            notice.serialNo = mRecordTable.getString(1767);

            notice.direction = mRecordTable.getInt(1770);
            notice.rightCode = mRecordTable.getString(1769);
            notice.rightName = mRecordTable.getString(1729);
            notice.rightPrice = mRecordTable.getString(1727);
            notice.quantity = mRecordTable.getString(1700);
            notice.obligationCode = mRecordTable.getString(1771);
            notice.obligationName = mRecordTable.getString(1734);
            notice.obligationPrice = mRecordTable.getString(1732);

            notice.exerciseDate = mRecordTable.getString(212);
            notice.unfilledCount = mRecordTable.getString(1768);
            noticeItems.add(notice);

            //请求行情
            StockData item = new StockData();
            if (!StringUtils.isEmpty(notice.rightCode)) { // 权利
                item.code = notice.rightCode;
            } else {                          // 义务
                item.code = notice.obligationCode;
            }
            // 交易市场类型换成行情市场代码
            int quoteMarket = notice.market;
            // Per the code's comment, trade market 1 maps to quote market 18 and 2 maps to 19; any
            // other value passes through unchanged before the byte cast. For example, a row with
            // market 2 is requested with market 19.
            if (quoteMarket == 1) {
                quoteMarket = 18;
            } else if (quoteMarket == 2) {
                quoteMarket = 19;
            }
            item.market = (byte) quoteMarket;
            stockDataList.add(item);
        }
        requestQuotes(stockDataList);
    }

    /* 更新Grid */
    private void updateList(int type, List message) {
        if (loadState == 1) {
            if (type == 102) {
                ToggleItem toggleItem = new ToggleItem(false, "无相关数据", true);
                noticeAdapter.addItem(toggleItem);
            } else {
                noticeAdapter.setData(message);
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    private void setViewVisibility(int progressBar, int webView, int listView) {
        this.progressBar.setVisibility(progressBar);
        this.webView.setVisibility(webView);
        this.listView.setVisibility(listView);
    }

    /**
     * Only fileType 0 is requested; it is sent with the brokerCode saved by sendLoginRequest.
     */
    private void sendFileRequest(NameCount fileInfo) {
        app.mMessageNet.setHandler(messageHandler);
        String fileName = fileInfo.fileName;
        if (fileInfo.fileType == 0) {
            LoginRequests.sendFileRequest(app.mMessageNet, fileName, brokerCode);
            LogUtil.logWarnWithTag(TAG, "正在发送145,111 filedName: " + fileName + " qsdm: " + brokerCode);
        }
    }

    /**
     * Sends one 252 request per holding. Each reply decrements pendingCount in
     * handleHandlerMessage.
     */
    private void queryTrade(int market, String code, String type) {
        app.mTradeqqNet.setHandler(messageHandler);
        app.mTradeqqNet.sendRequest252(app.qqAccountInfo.loginConfig.fundAccount, market, code, type);
    }

    /**
     * pendingCount is set to the row count before any 252 request goes out, so the countdown
     * matches the requests sent. Zero rows produce the "no data" row instead. Each row is added to
     * positionList, the market list is pushed to NoticeManager, and its 252 query is sent.
     */
    public void handleHoldings(RecordSet mRecordSet) {
        List<StockData> stockDataList = new ArrayList<>();
        int count = mRecordSet.getRowCount();
        pendingCount = count;
        if (count < 1) {
            try {
                updateList(102, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            for (int i = 0; i < count; i++) {
                mRecordSet.moveTo(i);
                PositionInfo item = new PositionInfo();
                item.market = mRecordSet.getInt(7);
                item.type = mRecordSet.getString(5);
                item.code = mRecordSet.getString(20);
                item.name = mRecordSet.getString(22).trim();
                item.detail = mRecordSet.getString(46);
                positionList.add(item);
                LogUtil.logWarnWithTag(TAG, "持仓列表:" + item.market + "," + item.type + "," + item.code + "," + item.name + "," + item.detail);
                //请求行情
                StockData bean = new StockData();
                if (item.market == 1) {
                    bean.market = 18;
                } else if (item.market == 2) {
                    bean.market = 19;
                }
                bean.code = mRecordSet.getString(20);
                stockDataList.add(bean);

                noticeManager.setMarketList(positionList);
                queryTrade(item.market, item.code, item.type);
            }
        }
    }
}
