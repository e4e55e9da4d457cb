/*
 * Shows the option positions of the logged-in trade account and pairs them into combination rows
 * for the selected combination type, then sends combination orders for a chosen row. refresh sends
 * a position query. The reply reaches onQueryResult, which rebuilds positionInfos and requests
 * quotes for every contract. quoteHandler then fills in prices, strike, multiplier and expiry and
 * calls loadGroups. loadGroups sorts positions into buckets and passes candidate pairs through the
 * tryCombine → matchSameQuality → checkPositionState → checkPairNames → matchSameName →
 * matchSameDate → matchPriceType → matchPrice chain into addCombination, which appends rows to
 * groupDatas. Clicking a row sends a 112 request; its reply opens a quantity dialog, and
 * confirming sends a 113 request, while ZXJ rows first fetch contract detail through
 * sendCloseOrder.
 */
package com.sellalia.options.fragment;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.dataset.RecordSet;
import app.dataset.RecordTable;
import app.dataset.RequestBuilder;
import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.CombinationAdapter;
import com.sellalia.common.app.ResultEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.MessageArgs;
import com.sellalia.common.bean.Combination;
import com.sellalia.common.bean.CountInfo;
import com.sellalia.common.bean.DepositProduct;
import com.sellalia.common.bean.GroupDeposit;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.Section;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockDetail2;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.bean.StockSnapshotList;
import com.sellalia.common.view.GroupDepositDialog;
import com.sellalia.common.view.HScrollViewZHSB;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils;
import com.sellalia.utils.StringUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A fragment that owns the position list, the type grid and the combination list. It reacts to
 * trade and quote replies that arrive through the event bus and through its handlers, and all its
 * state is shared through the fields below.
 */
public class CombinationFragment extends BaseFragment implements View.OnClickListener, CombinationAdapter.ItemClickListener {
    private static final String TAG = CombinationFragment.class.getSimpleName();
    /**
     * Section code accepted in the arg1 115 branch of handleMessage2; a Section whose code differs
     * is ignored.
     */
    public static int queryCode = 106;
    public HScrollViewZHSB groupListHeaderScroll;
    CombinationAdapter groupAdapter;
    private Combination selectCombination;
    /**
     * First leg of a clicked ZXJ row that is waiting for its contract-detail reply; handleMessage2
     * matches that reply against this leg's code.
     */
    PositionInfo selectLeg;
    /**
     * One field id per configured column, in config order, parsed in initTitleColumns;
     * onQueryResult copies each id's trimmed value into every position's fieldValues map.
     */
    protected List<Integer> filedKeys = new ArrayList<>();
    private ListView groupListView;
    private GridView typeGridView;
    private BaseListAdapter<DepositProduct> typeAdapter;
    private ProgressBar progressBar;
    private LinearLayout titleLayout;
    private int dividerColor;
    private List<PositionInfo> positionInfos = new ArrayList<>();
    /**
     * Number of outstanding contract-detail replies for a ZXJ click. It is set to 1 on the click
     * and decremented by a matching reply, and the order is sent only when it reaches exactly 0,
     * so a duplicate reply takes it to -1 and sends nothing.
     */
    private int pendingQCount = -1;
    /**
     * Quote request entries built in step with positionInfos, one per table row; both lists are
     * cleared together in onQueryResult.
     */
    List<StockData> stockDatas = new ArrayList<>();
    /**
     * Menu used to fill empty underlying names by underlying code; null when neither the app menu
     * nor the saved JSON supplied one.
     */
    private StockSnapshotList categoryEntity = null;
    /**
     * Horizontal scroll views kept in step with each other; the header scroll is registered first
     * in initViews and row views are appended by addScrollView.
     */
    protected List<HScrollViewZHSB> mHScrollViews = new ArrayList<>();
    /**
     * Market family used for the bS and sS buckets in loadGroups: 18 or 1 keeps kinds 18 and 1,
     * and 19 or 2 keeps kinds 19 and 2; any other value leaves both buckets empty.
     */
    private int groupType = 18;
    private List<DepositProduct> typeDatas = new ArrayList<>();
    private DepositProduct selectType = null;
    /**
     * Index of the highlighted type cell; -1 means no cell is highlighted.
     */
    private int typePosition = -1;
    /**
     * Rows shown by the list; the same list instance is handed to groupAdapter, so clearing it
     * here empties the adapter's data too.
     */
    List<Combination> groupDatas = new ArrayList<>();
    public HScrollViewZHSB bottomScroll;
    /**
     * Handles quote traffic. Besides being the quote network's handler, onEvent(MessageArgs) calls
     * handleMessage on it directly for every bus message, so each case must tolerate messages
     * meant for other requests.
     */
    private Handler quoteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                // Codes -100, 102 and 106 only end the loading state; no data is read from them.
                case -100:
                case 102:
                case 106:
                    //关闭进度条
                    progressBar.setVisibility(View.GONE);
                    break;
                case 100: {
                    // A quote batch reply: each quote is matched to positions by contract code,
                    // and this is a nested scan of quotes × positions.
                    if (msg.arg1 == 36) {
                        List<StockData> datas = (List<StockData>) msg.obj;
                        for (StockData hqItem : datas) {
                            for (PositionInfo positionInfo : positionInfos) {
                                if (TextUtils.equals(hqItem.code, positionInfo.code)) {
                                    // Prices are turned into strings using the quote's decimals
                                    // value as both scale and precision, so every price of one
                                    // quote shares its precision.
                                    positionInfo.lastPrice = DecimalUtils.divideByTenPowToString(hqItem.lastPrice, hqItem.decimals, hqItem.decimals);
                                    positionInfo.highPrice = DecimalUtils.divideByTenPowToString(hqItem.highPrice, hqItem.decimals, hqItem.decimals);
                                    positionInfo.lowPrice = DecimalUtils.divideByTenPowToString(hqItem.lowPrice, hqItem.decimals, hqItem.decimals);
                                    positionInfo.underlyingPrice = DecimalUtils.divideByTenPowToString(hqItem.underlyingPrice, hqItem.decimals, hqItem.decimals);
                                    positionInfo.strikePrice = DecimalUtils.divideByTenPowToString(hqItem.strikePrice, hqItem.decimals, hqItem.decimals);
                                    // multiplier is a short, so contractUnit is narrowed with
                                    // shortValue; values outside −32768..32767 wrap.
                                    positionInfo.multiplier = hqItem.contractUnit.shortValue();
                                    positionInfo.expireDate = String.valueOf(hqItem.expireDate);
                                    new SimpleDateFormat("yy-MM-dd");
                                    // Days from today to the expiry date, with both taken as date
                                    // strings by DateUtils.
                                    positionInfo.remainDays = DateUtils.daysBetween(String.valueOf(hqItem.expireDate), DateUtils.today());
                                }
                            }
                        }
                        // Missing underlying names are filled from the menu loaded in initData.
                        // They stay empty when no menu was loaded.
                        for (PositionInfo positionInfo : positionInfos) {
                            if (TextUtils.isEmpty(positionInfo.underlyingName) && categoryEntity != null) {
                                for (StockItem stockItem : categoryEntity.items) {
                                    if (TextUtils.equals(stockItem.code, positionInfo.underlyingCode)) {
                                        positionInfo.underlyingName = stockItem.name;
                                        break;
                                    }
                                }
                            }
                        }
                        // Groups are rebuilt only once strike, multiplier, expiry and underlying
                        // price are known, because the matching checks and the spread numbers read
                        // them.
                        loadGroups(selectType);
                    }
                    break;
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_combination;
    }


    /**
     * Stores the type list. When the adapter already exists it also selects the first entry whose
     * code is "KS" as the default and loads its groups unless the fragment is hidden. If the
     * adapter is not built yet, the list is only stored, and initAdapters later shows it with no
     * default selection.
     */
    public void setTypes(List<DepositProduct> datas) {
        this.typeDatas = datas;
        if (typeAdapter != null) {
            typeAdapter.replaceAll(typeDatas);
            for (int i = 0; i < datas.size(); i++) {
                DepositProduct depositProduct = datas.get(i);
                if (depositProduct != null && !StringUtils.isEmpty(depositProduct.code)) {
                    if ("KS".equals(depositProduct.code)) {
                        selectType = depositProduct;
                        typePosition = i;
                        if (!isHidden()) {
                            loadGroups(selectType);
                        }
                        // Stops at the first "KS" entry, so later duplicates are never selected.
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onEvent(ResultEvent event) {
        super.onEvent(event);
        // 断开连接
        if (event.getCode() == 3) {
            Object obj = event.getData();
            if (obj instanceof String && TextUtils.equals("DisconnectQQSucceed", (String) obj)) {
                if (app.isTradeLogin && isVisible()) {
                    refresh();
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.logWarnWithTag(TAG, "hidden:" + hidden);
        if (!hidden) {
            if (app.isTradeLogin) {
                refresh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (app.isTradeLogin) {
            refresh();
        }
    }

    @Override
    public void initData() {
        initTitleColumns();
        List<String> ss = Arrays.asList(getResources().getStringArray(R.array.group_deposit_type_code));
        if (app.mTMenu.items.size() <= 0) {
            String jsonStockTypes = app.spUtils.getString("txbj_menu");
            categoryEntity = new Gson().fromJson(jsonStockTypes, StockSnapshotList.class);
        } else {
            categoryEntity = app.mTMenu;
        }
        app.getMIniFile().readInt("login", "qsdm", 0);
        //适配器
        initAdapters();
        //点击事件
        bindListeners();

        groupAdapter.setItems(groupDatas);
    }

    /**
     * Builds the header row from the config section: cn gives the column count, and each entry cK
     * gives a title (comma field 1) and a field id (colon field 1 inside comma field 3, in
     * StringUtils2's numbering).
     */
    private void initTitleColumns() {
        tradeConfig = app.getTradeCfg();
        int columnCount = tradeConfig.readInt("opt_期权组合申报持仓new", "cn", 0);
        tradeConfig.readInt("opt_期权组合申报持仓new", "ccfx", 0);
        StringBuilder titleTemp = new StringBuilder();
        for (int i = 0; i < columnCount; i++) {
            String key = "c" + (i + 1);
            String entry = tradeConfig.readString("opt_期权组合申报持仓new", key, "");
            String title = StringUtils2.splitField(entry, 1, ',');
            int filedKey = StringUtils2.splitFieldInt(StringUtils2.splitField(entry, 3, ','), 1, ':');

            LogUtil.logWarnWithTag(TAG, "filedKey:" + filedKey + " label:" + title);

            title.contains("合约名称");
            title.contains("均价");
            title.contains("现价");
            title.contains("盈亏");

            // Columns at indexes 1 and 3 are buffered and merged with the next column into one
            // "A/B" header. With six columns the headers read c1, c2/c3, c4/c5, c6. A count of 2
            // or 4 ends on a buffered title that gets no view.
            if (i == 1 || i == 3) {
                titleTemp.append(title).append("/");
            } else {
                titleTemp.append(title);
                TextView tv = new TextView(context);
                // The first header takes a third of the screen and the others two ninths each; on
                // a 1080-pixel screen that is 360 and 240 pixels.
                if (i == 0) {
                    tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT));
                } else {
                    tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 2 / 9, LinearLayout.LayoutParams.MATCH_PARENT));
                }
                tv.setGravity(Gravity.CENTER);
                tv.setText(titleTemp.toString());
                tv.setTextColor(getResources().getColor(R.color.text_gray));
                tv.setTextSize(14f);
                tv.setBackgroundColor(dividerColor);
                titleLayout.addView(tv);
                titleTemp.delete(0, titleTemp.length());
            }
            // Every column adds its id, merged or not, so filedKeys has one entry per configured
            // column.
            filedKeys.add(filedKey);
        }
    }

    /**
     * 初始化适配器
     */
    private void initAdapters() {
        // Passes the fragment in two listener roles, so row clicks come back through onItemClick2.
        groupAdapter = new CombinationAdapter(context, this, this);
        typeAdapter = new BaseListAdapter<DepositProduct>(context, R.layout.ql_item_deposit_type) {
            @Override
            protected void convert(AdapterHelper helper, DepositProduct item) {
                helper.setText2(R.id.tv_type, item.name);
                // The cell at typePosition is drawn red and every other cell grey;
                // notifyDataSetChanged is needed after typePosition changes to redraw this.
                Drawable background = typePosition == helper.getPosition() ?
                        CombinationFragment.this.getResources().getDrawable(R.drawable.btn_red_full) :
                        CombinationFragment.this.getResources().getDrawable(R.drawable.btn_gray1_full);
                helper.getView(R.id.ll_group).setBackgroundDrawable(background);
            }
        };
        typeGridView.setAdapter(typeAdapter);
        //数据填充
        typeAdapter.replaceAll(typeDatas);
        groupListView.setAdapter(groupAdapter);
        groupListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    private void bindListeners() {
        typeGridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * A tap on the type grid switches the selected type and rebuilds groups from the positions
     * already loaded, with no new query. Tapping the selected cell again does nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            if (typePosition != position && typeDatas != null && typeDatas.size() > 0) {
                typePosition = position;
                typeAdapter.notifyDataSetChanged();
                selectType = typeDatas.get(position);
                loadGroups(selectType);
            }
        }
    };

    /**
     * A refresh is only a position query; quotes and groups follow from its replies.
     */
    private void refresh() {
        queryPositions();
    }

    /**
     * Sends the position query with the login account and password, routing replies to the
     * fragment's shared handler. Any exception is printed and swallowed after the progress bar has
     * been shown, so the bar stays visible in that case.
     */
    public void queryPositions() {
        try {
            LogUtil.logWarnWithTag(TAG, "[16,8] 个股持仓查询");

            progressBar.setVisibility(View.VISIBLE);

            app.mTradeqqNet.setHandler(handler);
            CountInfo request = new CountInfo();
            request.account = app.qqAccountInfo.loginConfig.account;
            request.password = app.qqAccountInfo.loginConfig.password;
            app.mTradeqqNet.sendRequest8(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initViews() {
        // Views must be found before initData runs, because initTitleColumns and initAdapters use
        // titleLayout, typeGridView and groupListView.
        titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_title_group);
        groupListView = (ListView) rootView.findViewById(R.id.lv_group);
        typeGridView = (GridView) rootView.findViewById(R.id.lv_type);
        groupListHeaderScroll = (HScrollViewZHSB) rootView.findViewById(R.id.hsvc);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);

        // The header scroll becomes the first synchronised view, so addScrollView reads its
        // position when no row view has been added yet.
        mHScrollViews.add(groupListHeaderScroll);
        groupListHeaderScroll.setViews(mHScrollViews, this);
    }

    /**
     * Builds the 112 combination request for a row. Its reply (arg1 112) stores createNumber and
     * opens the quantity dialog.
     */
    private void sendOrder(Combination item) {
        GroupDeposit request = new GroupDeposit();

        request.zjzh = app.qqAccountInfo.loginConfig.account;
        request.passWord = app.qqAccountInfo.loginConfig.password;

        request.market = item.firstLeg.kind;
        int kind = 2;
        // Market family for the account lookup: kinds 19 and 2 map to 2, and every other kind maps
        // to 1. For example, kind 18 gives 1.
        kind = request.market;
        switch (kind) {
            case 19:
            case 2:
                kind = 2;
                break;
            case 1:
            case 18:
                kind = 1;
                break;
            default:
                kind = 1;
                break;
        }
        // The holder code for that market family, taken from the account info.
        request.zjzhCode = app.qqAccountInfo.getFirstName(kind);

        request.comboCode = item.typeCode;
        request.comboId = "";
        request.type = item.orderType;
        request.legCode1 = item.firstLeg.code;
        request.legDirect1 = item.firstLeg.direction;

        // Single-leg rows (ZBD, ZXJ) have no second leg, so the second leg code and direction stay
        // unset.
        if (item.secondLeg != null) {
            request.legCode2 = item.secondLeg.code;
            request.legDirect2 = item.secondLeg.direction;
        }
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendGroupDeposit112(request);
    }


    /**
     * Requests contract detail for a ZXJ leg. StockDetail2 fields carry the request: code and name
     * hold the login credentials, and pinyin holds the contract code. The reply (arg1 1) is
     * matched to selectLeg by contract code in handleMessage2.
     */
    private void sendCloseOrder(PositionInfo position) {
        StockDetail2 closeOrder = new StockDetail2();
        closeOrder.code = app.qqAccountInfo.loginConfig.account;
        closeOrder.name = app.qqAccountInfo.loginConfig.password;
        // Kinds 1 and 2 pass through, 18 maps to 1 and 19 maps to 2; any other kind leaves type at
        // its default.
        switch (position.kind) {
            case 2:
            case 1:
                closeOrder.type = position.kind;
                break;
            case 18:
                closeOrder.type = 1;
                break;
            case 19:
                closeOrder.type = 2;
                break;
        }
        closeOrder.market = position.marketCode;
        closeOrder.pinyin = position.code;
        closeOrder.industry = position.name;
        closeOrder.remark = position.stockAccount;
        app.mTradeqqNet.sendStockDetailRequest(closeOrder);
    }

    /**
     * Rebuilds the positions from the query table, reading columns by numeric field id, then
     * requests quotes for every contract. Quote replies reach quoteHandler, which fills prices and
     * reloads the groups.
     */
    public void onQueryResult(RecordTable table) {
        // Both lists are rebuilt from scratch so each quote entry stays aligned with its position.
        positionInfos.clear();
        stockDatas.clear();

        for (int i = 0, size = table.getRowCount(); i < size; i++) {
            table.seekRow(i);
            final PositionInfo position = new PositionInfo();
            position.kind = table.getInt(22);
            position.marketCode = table.getString(190);
            position.name = table.getString(737);
            position.code = table.getString(736);
            position.contractType = table.getString(1752);
            position.quantity = table.getString(212);
            position.availableQuantity = table.getString(198);
            // Each row is marked valid as soon as it is read.
            position.valid = true;
            position.holdingType = table.getInt(1753);
            position.optionType = table.getString(1704);
            position.stockAccount = table.getString(1758);
            position.coveredFlag = table.getInt(1751);
            table.getString(1754);
            position.floatProfit = table.getString(287);

            position.costPrice = table.getString(264);
            position.marketValue = table.getString(285);
            position.marginAmount = table.getString(1755);
            position.profitRate = table.getString(288);
            position.direction = table.getInt(1032);
            position.frozenQuantity = table.getString(192);

            position.coveredQuantity = table.getString(263);
            position.positionLimit = table.getString(2091);
            // The configured column values are stored per position under their field ids,
            // alongside the named fields above.
            for (Integer key : filedKeys) {
                String value = table.getString(key);
                position.fieldValues.put(key, value.trim());
            }

            positionInfos.add(position);

            StockData stockData = new StockData();
            stockData.code = position.code;
            // Kinds 1 and 18 are quoted on market 18, and every other kind on market 19.
            stockData.market = (byte) (position.kind == 1 || position.kind == 18 ? 18 : 19);
            stockDatas.add(stockData);
        }

        // The same fixed set of quote field ids is requested for every contract.
        List<Integer> quoteFields = new ArrayList<Integer>();

        quoteFields.add(10);
        quoteFields.add(32);
        quoteFields.add(19);
        quoteFields.add(188);
        quoteFields.add(5);
        quoteFields.add(72);
        quoteFields.add(73);
        quoteFields.add(163);
        quoteFields.add(189);
        // The quote handler is set right before the batch request so the reply goes to
        // quoteHandler and not the trade handler.
        app.mHqNet.setHandler(quoteHandler);
        RequestBuilder.sendBatchRequest(app.mHqNet, stockDatas, quoteFields);
    }

    /**
     * Same request as sendOrder plus the chosen count, sent as 113. The reply (arg1 113) shows the
     * order number and schedules a refresh.
     */
    private void sendOrderWithCount(Combination item, int count) {
        GroupDeposit request = new GroupDeposit();

        request.zjzh = app.qqAccountInfo.loginConfig.account;
        request.passWord = app.qqAccountInfo.loginConfig.password;

        request.market = item.firstLeg.kind;
        int kind = 2;
        kind = request.market;
        switch (kind) {
            case 19:
            case 2:
                kind = 2;
                break;
            case 1:
            case 18:
                kind = 1;
                break;
            default:
                kind = 1;
                break;
        }
        request.zjzhCode = app.qqAccountInfo.getFirstName(kind);

        request.comboCode = item.typeCode;
        request.comboId = "";
        request.type = item.orderType;
        request.legCode1 = item.firstLeg.code;
        request.legDirect1 = item.firstLeg.direction;
        if (item.secondLeg != null) {
            request.legCode2 = item.secondLeg.code;
            request.legDirect2 = item.secondLeg.direction;
        }
        request.wtNum = count;
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendGroupDeposit113(request);
        LogUtil.logWarn(request.toString());
    }

    /**
     * Opens the quantity dialog for a row. On confirm the order is built from selectCombination,
     * which is the same row when this is called from the 112 reply.
     */
    public void showDepositDialog(Combination item) {
        GroupDepositDialog groupDepositDialog = GroupDepositDialog.newInstance(item);
        groupDepositDialog.setConfirmListener(new GroupDepositDialog.OderConfirmListener() {
            @Override
            public void onOderConfirm(int count) {
                sendOrderWithCount(selectCombination, count);
            }
        });
        groupDepositDialog.show(getFragmentManager(),"GroupDepositDialog");
    }

    /**
     * Joins a row's scroll view to the synchronised group. If the last registered view is
     * scrolled, the new one is moved to the same offset in a posted runnable, so it runs after
     * layout. For example, a header at scrollX 120 makes a new row start at 120.
     */
    public void addScrollView(final HScrollViewZHSB hScrollView) {
        if (!mHScrollViews.isEmpty()) {
            int size = mHScrollViews.size();
            HScrollViewZHSB scrollView = mHScrollViews.get(size - 1);
            final int scrollX = scrollView.getScrollX();
            if (scrollX != 0) {
                groupListView.post(new Runnable() {
                    @Override
                    public void run() {
                        hScrollView.scrollTo(scrollX, 0);
                    }
                });
            }
        }
        mHScrollViews.add(hScrollView);
        hScrollView.setViews(mHScrollViews, CombinationFragment.this);
    }

    /**
     * Rebuilds groupDatas for one type. A null type leaves the current rows untouched.
     */
    public void loadGroups(DepositProduct typeItem) {
        if (typeItem == null) {
            return;
        }
        groupDatas.clear();
        List<PositionInfo> bS = new ArrayList<>();
        List<PositionInfo> sS = new ArrayList<>();
        List<PositionInfo> bR = new ArrayList<>();
        List<PositionInfo> sR = new ArrayList<>();
        for (PositionInfo positionInfo : positionInfos) {
            // Positions without a positive quantity are skipped; parseDouble throws on a quantity
            // that is not numeric.
            if (TextUtils.isEmpty(positionInfo.quantity) || !(Double.parseDouble(positionInfo.quantity) > 0)) {
                continue;
            }
            // bR collects covered kind 19 and 2 positions, and sR collects covered kind 18 and 1
            // positions. A covered position can also land in bS or sS below.
            if (positionInfo.kind == 19 || positionInfo.kind == 2) {
                if (positionInfo.coveredFlag == 1) {
                    bR.add(positionInfo);
                }
            }
            if (positionInfo.kind == 18 || positionInfo.kind == 1) {
                if (positionInfo.coveredFlag == 1) {
                    sR.add(positionInfo);
                }
            }
            // Direction 0 goes to bS and direction 1 to sS, limited to the market family chosen by
            // groupType. For example, with groupType 18 a direction-0 kind-1 position enters bS,
            // while any kind-19 position is left out of both buckets.
            if (positionInfo.direction == 0) {
                if ((groupType == 18 || groupType == 1)) {
                    if ((positionInfo.kind == 18 || positionInfo.kind == 1)) {
                        bS.add(positionInfo);
                    }
                } else if ((groupType == 19 || groupType == 2)) {
                    if ((positionInfo.kind == 19 || positionInfo.kind == 2)) {
                        bS.add(positionInfo);
                    }
                }
            } else if (positionInfo.direction == 1) {
                if ((groupType == 18 || groupType == 1)) {
                    if ((positionInfo.kind == 18 || positionInfo.kind == 1)) {
                        sS.add(positionInfo);
                    }
                } else if ((groupType == 19 || groupType == 2)) {
                    if ((positionInfo.kind == 19 || positionInfo.kind == 2)) {
                        sS.add(positionInfo);
                    }
                }
            }
        }
        // Two-leg types: flagH picks the first-leg bucket and flagK the second, where "0" means bS
        // and "1" means sS.
        if (typeItem.kind == 2) {
            List<PositionInfo> leg1Positions = null;
            if ("0".equals(typeItem.flagH)) {
                leg1Positions = bS;
            } else if ("1".equals(typeItem.flagH)) {
                leg1Positions = sS;
            }
            List<PositionInfo> leg2Positions = null;
            if ("0".equals(typeItem.flagK)) {
                leg2Positions = bS;
            } else if ("1".equals(typeItem.flagK)) {
                leg2Positions = sS;
            }
            // Any other flag value returns here before setItems, so the adapter is not refreshed
            // and the progress bar is not hidden on this path.
            if (leg1Positions == null || leg2Positions == null) {
                return;
            }
            // Every ordered pair is tried, including a position with itself and both orders of
            // each pair; the checks downstream decide which pairs become rows.
            for (PositionInfo positionInfo1 : leg1Positions) {
                if (positionInfo1 != null && !StringUtils.isEmpty(positionInfo1.quantity) && !"0".equals(positionInfo1.quantity)) {
                    for (PositionInfo positionInfo2 : leg2Positions) {
                        if (positionInfo2 != null && !StringUtils.isEmpty(positionInfo2.quantity) && !"0".equals(positionInfo2.quantity)) {
                            tryCombine(typeItem, positionInfo1, positionInfo2);
                        }
                    }
                }
            }
        } else if (typeItem.kind == 1) {
            // ZXJ takes covered positions from the bucket of the type's market: 2 or 19 uses bR,
            // and 1 or 18 uses sR.
            if ("ZXJ".equals(typeItem.code)) {
                List<PositionInfo> leg1Positions = null;
                if (typeItem.marketType == 2 || typeItem.marketType == 19) {
                    leg1Positions = bR;
                    for (PositionInfo positionInfo : leg1Positions) {
                        if (positionInfo != null && !StringUtils.isEmpty(positionInfo.quantity) && !"0".equals(positionInfo.quantity)) {
                            addCombination(typeItem, positionInfo, null);
                        }
                    }
                } else if (typeItem.marketType == 1 || typeItem.marketType == 18) {
                    leg1Positions = sR;
                    for (PositionInfo positionInfo : leg1Positions) {
                        if (positionInfo != null && !StringUtils.isEmpty(positionInfo.quantity) && !"0".equals(positionInfo.quantity)) {
                            addCombination(typeItem, positionInfo, null);
                        }
                    }
                }
            } else {
                // Other single-leg types take their legs from bS or sS according to flagH.
                List<PositionInfo> leg1Positions = null;
                if ("0".equals(typeItem.flagH)) {
                    leg1Positions = bS;
                } else if ("1".equals(typeItem.flagH)) {
                    leg1Positions = sS;
                }
                if (leg1Positions == null) {
                    return;
                }
                for (PositionInfo positionInfo : leg1Positions) {
                    if (positionInfo != null && !StringUtils.isEmpty(positionInfo.quantity) && !"0".equals(positionInfo.quantity)) {
                        addCombination(typeItem, positionInfo, null);
                    }
                }
            }
        }
        // The rows are handed to the adapter again and loading ends; addCombination already
        // refreshes the list per row.
        groupAdapter.setItems(groupDatas);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Entry to the matching chain. A pair only reaches addCombination after same kind, both not
     * covered, option types fitting the type, and then the optional name, expiry and multiplier
     * checks and the strike rule.
     */
    private void tryCombine(DepositProduct typeItem, PositionInfo positionInfo1, PositionInfo positionInfo2) {
        if (typeItem == null || positionInfo1 == null || positionInfo2 == null) {
            return;
        }
        matchSameQuality(typeItem, positionInfo1, positionInfo2);
    }

    /**
     * Derives the row's quantity, price and margin strings from the type code, then appends the
     * row and re-sorts the list. A code not handled below still adds a row with null quantity and
     * price fields.
     */
    private void addCombination(DepositProduct typeItem, PositionInfo positionInfo1, PositionInfo positionInfo2) {
        if (typeItem == null) {
            return;
        }
        Combination combination = new Combination();
        PositionInfo leg1 = null;
        PositionInfo leg2 = null;
        String entranceQuantity = null;
        String upPrice = null;
        String marketPrice = null;
        String upMargin = null;
        boolean enableUpMargin = false;
        boolean enableUpMortgageAmount = false;
        // Both legs must be calls, with one short (leg1) and one long (leg2). The short leg's
        // margin per contract gives upPrice, and marketPrice is 0. For example, margin 3000 over 2
        // contracts gives 1500.00, and with quantity 2 upMargin is 3000.00.
        if ("CNSJC".equals(typeItem.code)) {
            if (positionInfo1 == null || positionInfo2 == null) {
                return;
            }
            if (!TextUtils.equals(positionInfo1.optionType, "C") || !TextUtils.equals(positionInfo2.optionType, "C")) {
                return;
            }
            // The short leg (direction 1) becomes leg1 and the long leg (direction 0) becomes
            // leg2. Two legs with the same direction leave one slot null, and the pair is
            // rejected below.
            if (positionInfo1.direction == 1) {
                leg1 = positionInfo1;
            } else if (positionInfo1.direction == 0) {
                leg2 = positionInfo1;
            }
            if (positionInfo2.direction == 1) {
                leg1 = positionInfo2;
            } else if (positionInfo2.direction == 0) {
                leg2 = positionInfo2;
            }

            if (leg1 == null || leg2 == null) {
                return;
            }

            // The pair's quantity is the smaller of the two after truncation; quantities 3 and 5
            // give 3.
            entranceQuantity = DecimalUtils.truncateDecimal(DecimalUtils.minOf(positionInfo1.quantity, positionInfo2.quantity));

            marketPrice = "0";
            upPrice = DecimalUtils.divideToFloatString(leg1.marginAmount, leg1.quantity, 2);
            upMargin = DecimalUtils.multiplyFormatted(upPrice, entranceQuantity, 2);
            enableUpMargin = false;
            enableUpMortgageAmount = true;
        } else if ("CXSJC".equals(typeItem.code)) {
            if (positionInfo1 == null || positionInfo2 == null) {
                return;
            }
            if (!TextUtils.equals(positionInfo1.optionType, "C") || !TextUtils.equals(positionInfo2.optionType, "C")) {
                return;
            }
            if (positionInfo1.direction == 1) {
                leg1 = positionInfo1;
            } else if (positionInfo1.direction == 0) {
                leg2 = positionInfo1;
            }
            if (positionInfo2.direction == 1) {
                leg1 = positionInfo2;
            } else if (positionInfo2.direction == 0) {
                leg2 = positionInfo2;
            }

            if (leg1 == null || leg2 == null) {
                return;
            }

            entranceQuantity = DecimalUtils.truncateDecimal(DecimalUtils.minOf(positionInfo1.quantity, positionInfo2.quantity));

            // With long strike 2.6, short strike 2.5 and multiplier 10000, marketPrice is 1000.00.
            // A short-leg margin of 6000 over 2 contracts gives upPrice 3000 − 1000 = 2000, and
            // upMargin is 4000.00 for quantity 2.
            marketPrice = DecimalUtils.subtractToString(leg2.strikePrice, leg1.strikePrice);
            marketPrice = DecimalUtils.multiplyFormatted(marketPrice, String.valueOf(leg1.multiplier), 2);
            upPrice = DecimalUtils.divideToFloatString(leg1.marginAmount, leg1.quantity, 2);
            upPrice = DecimalUtils.subtractToString(upPrice, marketPrice);
            upMargin = DecimalUtils.multiplyFormatted(upPrice, entranceQuantity, 2);
            enableUpMargin = true;
            enableUpMortgageAmount = true;

        } else if ("PNSJC".equals(typeItem.code)) {
            if (positionInfo1 == null || positionInfo2 == null) {
                return;
            }
            if (!TextUtils.equals(positionInfo1.optionType, "P") || !TextUtils.equals(positionInfo2.optionType, "P")) {
                return;
            }
            if (positionInfo1.direction == 1) {
                leg1 = positionInfo1;
            } else if (positionInfo1.direction == 0) {
                leg2 = positionInfo1;
            }
            if (positionInfo2.direction == 1) {
                leg1 = positionInfo2;
            } else if (positionInfo2.direction == 0) {
                leg2 = positionInfo2;
            }

            if (leg1 == null || leg2 == null) {
                return;
            }

            entranceQuantity = DecimalUtils.truncateDecimal(DecimalUtils.minOf(positionInfo1.quantity, positionInfo2.quantity));

            // For puts the gap is short strike minus long strike, the reverse of the call case
            // above.
            marketPrice = DecimalUtils.subtractToString(leg1.strikePrice, leg2.strikePrice);
            marketPrice = DecimalUtils.multiplyFormatted(marketPrice, "" + leg1.multiplier, 2);
            upPrice = DecimalUtils.divideToFloatString(leg1.marginAmount, leg1.quantity, 2);
            upPrice = DecimalUtils.subtractToString(upPrice, marketPrice);
            upMargin = DecimalUtils.multiplyFormatted(upPrice, entranceQuantity, 2);
            enableUpMargin = true;
            enableUpMortgageAmount = true;
        } else if ("PXSJC".equals(typeItem.code)) {
            if (positionInfo1 == null || positionInfo2 == null) {
                return;
            }
            if (!TextUtils.equals(positionInfo1.optionType, "P") || !TextUtils.equals(positionInfo2.optionType, "P")) {
                return;
            }
            if (positionInfo1.direction == 1) {
                leg1 = positionInfo1;
            } else if (positionInfo2.direction == 1) {
                leg1 = positionInfo2;
            }

            if (leg1 == null) {
                return;
            }

            entranceQuantity = DecimalUtils.truncateDecimal(DecimalUtils.minOf(positionInfo1.quantity, positionInfo2.quantity));

            // Same numbers as the first call case: upPrice is the short leg's margin per contract,
            // and marketPrice is 0.
            marketPrice = "0";
            upPrice = DecimalUtils.divideToFloatString(leg1.marginAmount, leg1.quantity, 2);
            upMargin = DecimalUtils.multiplyFormatted(upPrice, entranceQuantity, 2);
            enableUpMargin = false;
            enableUpMortgageAmount = true;
        } else if ("KS".equals(typeItem.code)) {
            if (positionInfo1 == null || positionInfo2 == null) {
                return;
            }
            if (positionInfo1.direction != 1 || positionInfo2.direction != 1) {
                return;
            }
            if (TextUtils.equals(positionInfo1.optionType, "C")) {
                leg1 = positionInfo1;
            } else if (TextUtils.equals(positionInfo1.optionType, "P")) {
                leg2 = positionInfo1;
            }
            if (TextUtils.equals(positionInfo2.optionType, "C")) {
                leg1 = positionInfo2;
            } else if (TextUtils.equals(positionInfo2.optionType, "P")) {
                leg2 = positionInfo2;
            }

            if (leg1 == null || leg2 == null) {
                return;
            }
            entranceQuantity = DecimalUtils.truncateDecimal(DecimalUtils.minOf(positionInfo1.quantity, positionInfo2.quantity));

            double amount1 = Double.parseDouble(positionInfo1.marginAmount);
            double quantity1 = Double.parseDouble(positionInfo1.quantity);
            // A zero quantity gives 0 instead of dividing. parseDouble throws if marginAmount or
            // quantity is null or not numeric.
            double marginPerContract1 = quantity1 > 0 ? amount1 / quantity1 : 0.0;
            double amount2 = Double.parseDouble(positionInfo2.marginAmount);
            double quantity2 = Double.parseDouble(positionInfo2.quantity);
            double marginPerContract2 = quantity2 > 0 ? amount2 / quantity2 : 0.0;

            // The underlying price comes from the position with the smaller margin per contract;
            // equal margins take the larger of the two underlying prices.
            double gjj = 0.0;
            if (marginPerContract1 == marginPerContract2) {
                gjj = Double.parseDouble(DecimalUtils.maxOf(positionInfo1.underlyingPrice, positionInfo2.underlyingPrice));
            } else if (marginPerContract1 > marginPerContract2) {
                gjj = Double.parseDouble(positionInfo2.underlyingPrice);
            } else {
                gjj = Double.parseDouble(positionInfo1.underlyingPrice);
            }
            // marketPrice is the larger per-contract margin plus multiplier × underlying price,
            // and upPrice is the sum of both margins minus that. For example, margins 3000 and
            // 2000, underlying price 0.1 and multiplier 10000 give marketPrice 4000.00, upPrice
            // 1000.00 and, for quantity 2, upMargin 2000.00. The multiplier is taken from
            // positionInfo1.
            marketPrice = DecimalUtils.addScaled(String.valueOf(Math.max(marginPerContract1, marginPerContract2)), String.valueOf(positionInfo1.multiplier * gjj), 2);
            upPrice = DecimalUtils.addScaled(String.valueOf(marginPerContract1 + marginPerContract2 - (Math.max(marginPerContract1, marginPerContract2) + gjj * positionInfo1.multiplier)), "0", 2);
            upMargin = DecimalUtils.multiplyFormatted(upPrice, entranceQuantity, 2);
            enableUpMargin = true;
            enableUpMortgageAmount = true;
        } else if ("KKS".equals(typeItem.code)) {
            if (positionInfo1 == null || positionInfo2 == null) {
                return;
            }
            if (positionInfo1.direction != 1 || positionInfo2.direction != 1) {
                return;
            }
            if (TextUtils.equals(positionInfo1.optionType, "C")) {
                leg1 = positionInfo1;
            } else if (TextUtils.equals(positionInfo1.optionType, "P")) {
                leg2 = positionInfo1;
            }
            if (TextUtils.equals(positionInfo2.optionType, "C")) {
                leg1 = positionInfo2;
            } else if (TextUtils.equals(positionInfo2.optionType, "P")) {
                leg2 = positionInfo2;
            }

            if (leg1 == null || leg2 == null) {
                return;
            }
            entranceQuantity = DecimalUtils.truncateDecimal(DecimalUtils.minOf(positionInfo1.quantity, positionInfo2.quantity));

            double amount1 = Double.parseDouble(positionInfo1.marginAmount);
            double quantity1 = Double.parseDouble(positionInfo1.quantity);
            double marginPerContract1 = quantity1 > 0 ? amount1 / quantity1 : 0.0;
            double amount2 = Double.parseDouble(positionInfo2.marginAmount);
            double quantity2 = Double.parseDouble(positionInfo2.quantity);
            double marginPerContract2 = quantity2 > 0 ? amount2 / quantity2 : 0.0;

            double gjj = 0.0;
            if (marginPerContract1 == marginPerContract2) {
                gjj = Double.parseDouble(DecimalUtils.maxOf(positionInfo1.underlyingPrice, positionInfo2.underlyingPrice));
            } else if (marginPerContract1 > marginPerContract2) {
                gjj = Double.parseDouble(positionInfo2.underlyingPrice);
            } else {
                gjj = Double.parseDouble(positionInfo1.underlyingPrice);
            }
            marketPrice = DecimalUtils.addScaled(String.valueOf(Math.max(marginPerContract1, marginPerContract2)), String.valueOf(positionInfo1.multiplier * gjj), 2);
            upPrice = DecimalUtils.addScaled(String.valueOf(marginPerContract1 + marginPerContract2 - (Math.max(marginPerContract1, marginPerContract2) + gjj * positionInfo1.multiplier)), "0", 2);
            upMargin = DecimalUtils.multiplyFormatted(upPrice, entranceQuantity, 2);
            enableUpMargin = true;
            enableUpMortgageAmount = true;
        } else if ("ZBD".equals(typeItem.code)) {
            if (positionInfo1 == null) {
                return;
            }
            if (positionInfo1.coveredFlag != 0) {
                return;
            }
            if (positionInfo1.direction != 1 || !TextUtils.equals(positionInfo1.optionType, "C")) {
                return;
            }

            leg1 = positionInfo1;

            // The leg's quantity string is used as is, with no truncation.
            entranceQuantity = leg1.quantity;

            marketPrice = "0";
            upPrice = DecimalUtils.divideToFloatString(leg1.marginAmount, entranceQuantity, 2);
            upMargin = DecimalUtils.multiplyFormatted(upPrice, entranceQuantity, 2);
            enableUpMargin = false;
            enableUpMortgageAmount = true;
        } else if ("ZXJ".equals(typeItem.code)) {
            if (positionInfo1 == null) {
                return;
            }
            if (positionInfo1.coveredFlag != 1) {
                return;
            }
            leg1 = positionInfo1;

            entranceQuantity = leg1.quantity;
            // parseDouble throws if marginAmount or quantity is null or not numeric.
            if (Double.parseDouble(positionInfo1.marginAmount) > 0 && Double.parseDouble(positionInfo1.quantity) > 0) {
                marketPrice = DecimalUtils.divideToFloatString(leg1.marginAmount, leg1.quantity, 2);
            } else {
                marketPrice = leg1.securityQuantity;
            }

            upPrice = "0";
            upMargin = "0";
            enableUpMargin = true;
            enableUpMortgageAmount = false;
        }
        // createNumber stays "0" until a 112 reply stores the real value on the selected row.
        combination.createNumber = "0";
        combination.entranceQuantity = entranceQuantity;
        combination.upPrice = upPrice;
        combination.upMargin = upMargin;
        combination.marketPrice = marketPrice;
        combination.enableUpMargin = enableUpMargin;
        combination.enableUpMortgageAmount = enableUpMortgageAmount;

        // The row keeps the legs in the order the caller passed them, and the second leg is null
        // for single-leg types.
        combination.firstLeg = positionInfo1;
        combination.secondLeg = positionInfo2;
        combination.typeCode = typeItem.code;
        combination.typeName = typeItem.name;
        combination.orderType = 45;
        combination.remark = "组合申报";
        // Each leg contributes the part of its name before 购, or failing that before 沽; a name
        // like "ABC购…" gives "ABC", and a name with neither character gives an empty string.
        String name1 = "";
        if (positionInfo1 != null && !StringUtils.isEmpty(positionInfo1.name) && positionInfo1.name.contains("购")) {
            int index = positionInfo1.name.indexOf("购");
            name1 = positionInfo1.name.substring(0, index);
        } else if (positionInfo1 != null && !StringUtils.isEmpty(positionInfo1.name) && positionInfo1.name.contains("沽")) {
            int index = positionInfo1.name.indexOf("沽");
            name1 = positionInfo1.name.substring(0, index);
        }
        String name2 = "";
        if (positionInfo2 != null && !StringUtils.isEmpty(positionInfo2.name) && positionInfo2.name.contains("购")) {
            int index = positionInfo2.name.indexOf("购");
            name2 = positionInfo2.name.substring(0, index);
        } else if (positionInfo2 != null && !StringUtils.isEmpty(positionInfo2.name) && positionInfo2.name.contains("沽")) {
            int index = positionInfo2.name.indexOf("沽");
            name2 = positionInfo2.name.substring(0, index);
        }
        // Different prefixes are joined with a space, and equal ones appear once.
        combination.name = !TextUtils.equals(name1, name2) ? (name1 + " " + name2) : name1;
        groupDatas.add(combination);

        // The list is re-sorted by Combination's ordering and pushed to the adapter after each
        // added row.
        Collections.sort(groupDatas);
        groupAdapter.setItems(groupDatas);
    }

    /**
     * A pair goes on only when neither position has coveredFlag 1.
     */
    private void checkPositionState(DepositProduct typeItem, PositionInfo positionInfo1, PositionInfo positionInfo2) {
        if (typeItem == null || positionInfo1 == null || positionInfo2 == null) {
            return;
        }
        if (positionInfo1.coveredFlag != 1 && positionInfo2.coveredFlag != 1) {
            checkPairNames(typeItem, positionInfo1, positionInfo2);
        }
    }

    /**
     * The first position's option type must equal callPut and the second's must equal legSide.
     * Because loadGroups tries both orders, a call/put pair for a type with callPut "C" and
     * legSide "P" passes only as (call, put).
     */
    private void checkPairNames(DepositProduct typeItem, PositionInfo positionInfo1, PositionInfo positionInfo2) {
        if (typeItem == null || positionInfo1 == null || positionInfo2 == null) {
            return;
        }
        if (StringUtils.isEmpty(positionInfo1.optionType) || StringUtils.isEmpty(positionInfo2.optionType)) {
            return;
        }
        if (StringUtils.isEmpty(typeItem.callPut) || StringUtils.isEmpty(typeItem.legSide)) {
            return;
        }
        if (!(TextUtils.equals(positionInfo1.optionType, typeItem.callPut) && TextUtils.equals(positionInfo2.optionType, typeItem.legSide))) {
            return;
        }
        matchSameName(typeItem, positionInfo1, positionInfo2);
    }

    /**
     * When flagD is "S", both names must give the same non-empty prefix before 购 or 沽; any other
     * flagD skips this check.
     */
    private void matchSameName(DepositProduct typeItem, PositionInfo positionInfo1, PositionInfo positionInfo2) {
        if (typeItem == null || positionInfo1 == null || positionInfo2 == null) {
            return;
        }

        // 标的名称一致
        if (!StringUtils.isEmpty(typeItem.flagD) && TextUtils.equals(typeItem.flagD, "S")) {
            if (StringUtils.isEmpty(positionInfo1.name) || StringUtils.isEmpty(positionInfo2.name)) {
                return;
            }

            String name1 = "";
            if (positionInfo1.name.contains("购")) {
                int index = positionInfo1.name.indexOf("购");
                name1 = positionInfo1.name.substring(0, index);
            } else if (positionInfo1.name.contains("沽")) {
                int index = positionInfo1.name.indexOf("沽");
                name1 = positionInfo1.name.substring(0, index);
            }
            String name2 = "";
            if (positionInfo2.name.contains("购")) {
                int index = positionInfo2.name.indexOf("购");
                name2 = positionInfo2.name.substring(0, index);
            } else if (positionInfo2.name.contains("沽")) {
                int index = positionInfo2.name.indexOf("沽");
                name2 = positionInfo2.name.substring(0, index);
            }

            if (StringUtils.isEmpty(name1) || StringUtils.isEmpty(name2)) {
                return;
            }

            if (TextUtils.equals(name1, name2)) {
                matchSameDate(typeItem, positionInfo1, positionInfo2);
            }
        } else {
            matchSameDate(typeItem, positionInfo1, positionInfo2);
        }
    }

    /**
     * When flagE is "S", both expiry strings must be non-empty and equal. Expiry comes from the
     * quote reply, so before quotes arrive every pair fails here.
     */
    private void matchSameDate(DepositProduct typeItem, PositionInfo positionInfo1, PositionInfo positionInfo2) {
        if (typeItem == null || positionInfo1 == null || positionInfo2 == null) {
            return;
        }
        // 到期日一致
        if (!StringUtils.isEmpty(typeItem.flagE) && TextUtils.equals(typeItem.flagE, "S")) {
            if (StringUtils.isEmpty(positionInfo1.expireDate) || StringUtils.isEmpty(positionInfo2.expireDate)) {
                return;
            }
            if (TextUtils.equals(positionInfo1.expireDate, positionInfo2.expireDate)) {
                matchPriceType(typeItem, positionInfo1, positionInfo2);
            }
        } else {
            matchPriceType(typeItem, positionInfo1, positionInfo2);
        }

    }

    /**
     * When flagF is "S", both multipliers must be equal; otherwise the check is skipped.
     */
    private void matchPriceType(DepositProduct typeItem, PositionInfo positionInfo1, PositionInfo positionInfo2) {
        if (typeItem == null || positionInfo1 == null || positionInfo2 == null) {
            return;
        }

        // 合约乘数一致
        if (!StringUtils.isEmpty(typeItem.flagF) && TextUtils.equals(typeItem.flagF, "S")) {
            if (positionInfo1.multiplier == positionInfo2.multiplier) {
                matchPrice(typeItem, positionInfo1, positionInfo2);
            }
        } else {
            matchPrice(typeItem, positionInfo1, positionInfo2);
        }

    }

    /**
     * Both positions must have the same kind; kinds 1 and 18 count as different here even though
     * other code treats them as one family.
     */
    private void matchSameQuality(DepositProduct typeItem, PositionInfo positionInfo1, PositionInfo positionInfo2) {
        if (typeItem == null || positionInfo1 == null || positionInfo2 == null) {
            return;
        }
        // 市场一致
        if (positionInfo1.kind == positionInfo2.kind) {
            checkPositionState(typeItem, positionInfo1, positionInfo2);
        }
    }

    /**
     * The strike rule comes from orderType and sequence: (1,2) needs price1 > price2, (2,1) needs
     * price1 < price2, and (1,1) or (2,2) needs equal strikes compared as doubles. Any other pair
     * of values adds nothing. For example, strikes 2.6 and 2.5 under (1,2) add a row.
     */
    private void matchPrice(DepositProduct typeItem, PositionInfo positionInfo1, PositionInfo positionInfo2) {
        if (typeItem == null || positionInfo1 == null || positionInfo2 == null) {
            return;
        }
        if (StringUtils.isEmpty(positionInfo1.strikePrice) || StringUtils.isEmpty(positionInfo2.strikePrice)) {
            return;
        }
        double price1 = Double.parseDouble(positionInfo1.strikePrice);
        double price2 = Double.parseDouble(positionInfo2.strikePrice);
        if (typeItem.orderType == 1 && typeItem.sequence == 2) {
            if (price1 > price2) {
                addCombination(typeItem, positionInfo1, positionInfo2);
            }
        } else if (typeItem.orderType == 2 && typeItem.sequence == 1) {
            if (price1 < price2) {
                addCombination(typeItem, positionInfo1, positionInfo2);
            }
        } else if ((typeItem.orderType == 1 && typeItem.sequence == 1)
                || (typeItem.orderType == 2 && typeItem.sequence == 2)) {
            if (price1 == price2) {
                addCombination(typeItem, positionInfo1, positionInfo2);
            }
        }

    }

    @Override
    public void onItemClick2(Combination item, int position, View view) {
        selectCombination = item;
        selectLeg = null;
        if (item == null) {
            return;
        }
        if (item != null && !StringUtils.isEmpty(item.typeCode) && TextUtils.equals("ZXJ", item.typeCode)) {
            if (item.firstLeg != null) {
                selectLeg = item.firstLeg;
                pendingQCount = 1;
                sendCloseOrder(selectLeg);
            }
        } else {
            sendOrder(selectCombination);
        }
    }

    public void setGroupType(int type) {
        groupType = type;
        if (groupAdapter != null) {
            groupDatas.clear();
            groupAdapter.setItems(groupDatas);
        }
        refresh();
    }

    /**
     * Receives bus messages on the main thread. After quoteHandler has seen the message, only arg2
     * 16 with arg1 115 or 1 is copied into a fresh Message for handleMessage2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageArgs event) {
        // Every bus message first runs through quoteHandler on the main thread, so quote replies (what
        // 100, arg1 36) are handled there even though the arg2 filter below drops them.
        quoteHandler.handleMessage(event.getMessage());

        event.getArg3();
        int what = event.getWhat();
        int arg1 = event.getArg1();
        int arg2 = event.getArg2();

        if (arg2 != 16) {
            return;
        }

        switch (arg1) {
            case 115:
            case 1: {

                Message msg = new Message();
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                msg.obj = event.getObj();
                msg.what = what;
                handleMessage2(msg);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Dispatches trade replies: -100 ends loading, -8 re-queries positions, and 100 carries
     * results told apart by arg1. Every other code also ends loading, while 102 does nothing here.
     */
    @Override
    public void handleMessage2(Message msg) {

        int what = msg.what;

        LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (what) {
            case -100: {
                progressBar.setVisibility(View.GONE);
                break;
            }
            case -8: {
                refresh();
                break;
            }
            case 102: {
                break;
            }
            case 100:
            {
                // Replies with arg1 218 end handling here without reading the record set.
                if (msg.arg1 == 218 && msg.obj instanceof RecordSet) {
                    RecordSet recordSet = (RecordSet) msg.obj;
                    return;
                }
                // The position-query reply (arg1 8) rebuilds the positions and starts the quote
                // request.
                if (msg.arg2 == 16) {
                    if (msg.arg1 == 8) {
                        if (msg.obj instanceof RecordTable) {
                            onQueryResult((RecordTable) msg.obj);
                        }
                    }
                }

                // Contract-detail reply for a ZXJ click. It is used only when its contract code
                // equals selectLeg's code.
                if (msg.arg1 == 1 && msg.arg2 == 16) {
                    if (msg.obj instanceof RecordTable) {
                        RecordTable recordTable = (RecordTable) msg.obj;
                        String code = recordTable.getString(736);

                        String underlyingCode = recordTable.getString(183);
                        String underlyingName = recordTable.getString(184);

                        String securityQuantity = recordTable.getString(1714);
                        if (selectLeg != null && !StringUtils.isEmpty(selectLeg.code) && TextUtils.equals(selectLeg.code, code)) {
                            // The reply fills the leg's underlying code, name and security
                            // quantity, which the ZXJ price fallback reads.
                            pendingQCount -= 1;
                            selectLeg.underlyingCode = underlyingCode;
                            selectLeg.underlyingName = underlyingName;

                            selectLeg.securityQuantity = securityQuantity;
                            if (selectCombination != null && !StringUtils.isEmpty(selectCombination.typeCode) && TextUtils.equals(selectCombination.typeCode, "ZXJ")) {
                                PositionInfo positionInfo1 = selectLeg;
                                Combination item = selectCombination;
                                if (positionInfo1 != null && item.firstLeg != null) {
                                    // A leg that is not covered stops here, so no order is sent.
                                    if (positionInfo1.coveredFlag != 1) {
                                        return;
                                    }

                                    // For ZXJ both entranceQuantity and createNumber become the
                                    // leg's full quantity.
                                    item.entranceQuantity = item.createNumber = positionInfo1.quantity;

                                    if (Double.parseDouble(positionInfo1.marginAmount) > 0 && Double.parseDouble(positionInfo1.quantity) > 0) {
                                        item.marketPrice = DecimalUtils.divideToFloatString(positionInfo1.marginAmount, positionInfo1.quantity, 2);
                                    } else {
                                        item.marketPrice = positionInfo1.securityQuantity;
                                    }

                                    item.upPrice = "0";
                                    item.upMargin = "0";
                                    item.enableUpMargin = true;
                                    item.enableUpMortgageAmount = false;

                                    // The order goes out only when exactly one reply has come back
                                    // for this click.
                                    if (pendingQCount == 0) {
                                        sendOrder(item);
                                    }
                                }
                            }
                        }
                    }
                }

                // The 112 reply carries the value stored as createNumber on the selected row
                // before the quantity dialog opens; errors while opening it are printed and
                // dropped.
                if (msg.arg1 == 112) {
                    if (msg.obj instanceof RecordTable) {
                        RecordTable recordTable = (RecordTable) msg.obj;
                        String createNumber = recordTable.getString(825);
                        if (selectCombination != null) {
                            try {
                                selectCombination.createNumber = createNumber;
                                showDepositDialog(selectCombination);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The 113 reply shows the order number and posts -8 to the shared handler one
                // second later; the -8 case above then re-queries positions.
                if (msg.arg1 == 113) {
                    if (msg.obj instanceof RecordTable) {
                        RecordTable recordTable = (RecordTable) msg.obj;
                        String wtbh = recordTable.getString(193);
                        showMessage("委托编号:" + wtbh);
                        handler.sendEmptyMessageDelayed(-8, 1000);
                    }
                }

                // A type Section with code queryCode: only its first item is used, given its
                // display label and made the selected type. An empty or null item list is ignored.
                if (msg.arg1 == 115) {
                    if (msg.obj instanceof Section) {
                        Section section = (Section) msg.obj;
                        if (section != null) {
                            if (section.code == queryCode) {
                                List<DepositProduct> categorys = section.items;
                                if (categorys == null || categorys.size() == 0) {
                                    return;
                                }
                                DepositProduct categoryItem = section.items.get(0);
                                fillTypeName(categoryItem);
                                selectType = categoryItem;

                                loadGroups(selectType);
                            }
                        }
                    }
                }

                break;
            }
            default:
                progressBar.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Sets the display label for each known type code and clears it for any other code. A null
     * code throws NullPointerException, because Java's switch on a String rejects null.
     */
    private DepositProduct fillTypeName(DepositProduct item) {
        switch (item.code) {
            case "CNSJC":
                item.name = "认购牛市价差";
                break;
            case "CXSJC":
                item.name = "认购熊市价差";
                break;
            case "PNSJC":
                item.name = "认沽牛市价差";
                break;
            case "PXSJC":
                item.name = "认沽熊市价差";
                break;
            case "KS":
                item.name = "跨式空头";
                break;
            case "KKS":
                item.name = "宽跨式空头";
                break;
            case "ZBD":
                item.name = "普通转备兑";
                break;
            case "ZXJ":
                item.name = "备兑转普通";
                break;
            default:
                item.name = "";
                break;
        }
        return item;
    }
}
