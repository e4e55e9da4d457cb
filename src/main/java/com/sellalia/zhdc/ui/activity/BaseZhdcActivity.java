/*
 * Shows the option quotes for the 50ETF item found in app.mTMenu and turns one selected row into a
 * pair of opening orders: a buy on the optionKind 1 row (sellQuotes) and a sell on the optionKind
 * 0 row (buyQuotes) at the same selectedIndex. initEvents binds the views and both adapters, and
 * initListeners then reads the BatchQuery extra, sets the default price types and builds the month
 * popup; it reads titleView and monthView, so initEvents must run first. onResume sends three
 * requests on app.mHqNet with messageHandler, and handleHandlerMessage routes the replies to
 * updateItemQuote, updateOrderLists and updateBetaValue. Order sizes come from the group's
 * marketValue, betaSum and the hedge ratio, and trade replies count down pendingCount until the
 * result dialog shows. buyPriceView, sellPriceView, buyVolumeView and sellVolumeView are read here
 * but never assigned, and every order path checks them for null first.
 */
package com.sellalia.zhdc.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.dataset.TradeSender;
import app.dataset.RecordTable;
import app.dataset.RequestBuilder;
import sdk.core.zhdc.ui.adapter.QuoteAdapter;
import app.query.BatchQuery;
import app.quote.bean.StockGroupItem;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.bean.StockListEx;
import com.sellalia.common.bean.TradeOrderInfo;
import com.sellalia.common.view.NumberPricePopup;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.qqtrade.activity.TradeQqActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.QuoteCellFactory;
import com.sellalia.utils.StringUtils;
import com.sellalia.utils.StringUtils2;
import com.sellalia.zhdc.ui.layout.ZhdcListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseZhdcActivity extends BaseActivity {
    public static final String TAG = BaseZhdcActivity.class.getSimpleName();
    public TextView titleView;
    public TextView monthView;
    public TextView nameView;
    public TextView nowPriceView;
    public TextView fdView;
    public TextView zdView;
    public View spaceView;
    public TextView buyPriceView;
    public TextView sellPriceView;
    public TextView marketPriceView;
    public TextView limitPriceView;
    public LinearLayout buyPanel;
    public LinearLayout sellPanel;
    public TextView buyVolumeView;
    public TextView sellVolumeView;
    public ScrollView scrollView;
    /**
     * Built by initMonthPopup with one row per expiry date. It stays null when no 50ETF item was
     * found.
     */
    public PopupWindow monthPopup;
    /**
     * Hidden once the first full list reply has been applied.
     */
    public ProgressBar progressBar;

    /**
     * 委托类型
     */
    public String buyPriceType, buyPriceCode;
    /**
     * Code "0" is the only value the confirm and order paths treat as limit. Codes "2" to "9" come
     * from onPriceTypeSelected, and each is sent as the order's priceType.
     */
    public String sellPriceType, sellPriceCode;

    /**
     * 自选key列表
     */
    public List<Integer> indexList;
    /**
     * 当前行情月份信息
     */
    public StockItem currentMonthInfo;
    /**
     * 已发送委托个数
     */
    public int buyOrderCount, sellOrderCount;
    /**
     * 购
     */
    public QuoteAdapter buyAdapter;
    /**
     * 沽
     */
    public QuoteAdapter sellAdapter;

    public QuoteAdapter listAdapter;
    // 股票信息
    private StockData selectedItem;
    // 每笔委托数量
    private int limitDivideNum;
    /**
     * Reread from the "dp_sj_divide_number" preference on every loadDivideNumbers call, whatever
     * the market.
     */
    public int marketDivideNum;
    // 当前选中的行
    public int selectedIndex = -1;
    // 当前是否需要滚动
    public boolean needScroll = true;
    // 待回报的委托笔数
    public int pendingCount = -1;
    // 标识组合数据
    private BatchQuery contractData;
    /**
     * 购的原始数据
     */
    public CopyOnWriteArrayList<SparseArray<PriceCell>> buyPriceRows = new CopyOnWriteArrayList<>();
    /**
     * 购数据
     */
    public List<StockData> buyQuotes = new ArrayList<>();
    /**
     * 沽期权的原始数据
     */
    public CopyOnWriteArrayList<SparseArray<PriceCell>> sellPriceRows = new CopyOnWriteArrayList<>();
    /**
     * 沽数据
     */
    public List<StockData> sellQuotes = new ArrayList<>();
    /**
     * 展示指标列表
     */
    public CopyOnWriteArrayList<PriceCell> quoteViews = new CopyOnWriteArrayList<>();

    /**
     * Shows betaSum to five decimals after each beta reply.
     */
    private TextView betaView;
    /**
     * Weighted sum built by updateBetaValue. It multiplies every quantity in updateOrderVolumes,
     * so both volumes stay 0 until a beta reply arrives.
     */
    double betaSum = 0;
    /**
     * Cleared whenever a month list is requested and set once the full list reply arrives. List
     * updates under what 101 are ignored while it is false, so an update cannot be applied before
     * its list has loaded.
     */
    private boolean dataLoaded = false;
    /**
     * An integer taken from currentMonthInfo.dates and passed to DateUtils and to
     * requestQuoteByMonth. It stays 0 when no 50ETF item exists, but requestQuoteByMonth then
     * returns early.
     */
    private int currentMonth;

    /**
     * Shared by both quote adapters and the header views. Back, month, underlying and row-add
     * clicks are handled here, and every other id goes to the subclass's click.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_back) {
                finish();
            } else if (id == R.id.tv_month) {
                // Dims the whole window to 0.7 while the popup is open. The popup's dismiss
                // listener puts alpha back to 1.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.7f;
                getWindow().setAttributes(params);
                monthPopup.showAtLocation(spaceView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
            } else if (id == R.id.llyt_click_fs) {
                // selectedItem is the last underlying quote stored by updateItemQuote, so this
                // opens trading for the underlying rather than for an option row.
                jumpToTrade(2, selectedItem);
            } else if (id == R.id.llyt_add_view) {
                // Row views carry their own StockData in the view tag, so the clicked option needs
                // no index lookup.
                StockData addData = (StockData) v.getTag();
                jumpToTrade(2, addData);
            } else {
                click(v);
            }
        }
    };

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
        // The BatchQuery under extra key "1" supplies marketValue, hedgeValue, positions, cycle
        // and beta to the volume and beta code further down.
        contractData = (BatchQuery) getIntent().getSerializableExtra("1");
        String buyPriceStr = app.spUtils.getString("dp_name");
        // A missing, empty or whitespace-only "dp_name" preference falls back to 对手价. Both sides
        // start with that name and limit code "0".
        if (StringUtils.isEmpty(buyPriceStr) || StringUtils.isEmpty(buyPriceStr.trim())) {
            buyPriceStr = "对手价";
        }
        buyPriceType = buyPriceStr;
        buyPriceCode = "0";
        sellPriceType = buyPriceStr;
        sellPriceCode = "0";
        // 获取50ETF合约信息
        for (StockItem item : app.mTMenu.items) {
            if (item.name.equalsIgnoreCase("50ETF")) {
                currentMonthInfo = item;
            }
        }
        // Without a 50ETF item the title, month label and popup are left unset. The later quote
        // and month requests then return without sending.
        if (currentMonthInfo != null) {
            // 初始月份
            currentMonth = currentMonthInfo.dates.get(0);
            // The first date in the list is the month shown and requested on first resume.
            titleView.setText(currentMonthInfo.name);
            monthView.setText(DateUtils.chineseMonth(currentMonth));
            initMonthPopup();
        }
        // Runs after the month header is set up, so a subclass's label bars can rely on
        // currentMonthInfo.
        initLabelBars();
    }

    @Override
    protected void initEvents() {
        // Only looks views up and builds the adapters. The click listeners are attached later in
        // loadData.
        spaceView = findViewById(R.id.space);
        titleView = (TextView) findViewById(R.id.tv_title);
        monthView = (TextView) findViewById(R.id.tv_month);
        nameView = (TextView) findViewById(R.id.tv_name);
        nowPriceView = (TextView) findViewById(R.id.tv_now_price);
        fdView = (TextView) findViewById(R.id.tv_fd);
        zdView = (TextView) findViewById(R.id.tv_zd);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        betaView = (TextView) findViewById(R.id.tv_beta_value);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The same key list goes to both adapters, to QuoteCellFactory in updateOrderLists and to
        // the month list request, so every one of them works on the same set of columns.
        indexList = app.spUtils.getIndexList();
        // The second argument separates the two sides: 0 for the optionKind 0 adapter and 1 for
        // the optionKind 1 adapter.
        buyAdapter = new QuoteAdapter(this, 0, indexList, clickListener);
        sellAdapter = new QuoteAdapter(this, 1, indexList, clickListener);
    }

    @Override
    protected void loadData() {
        // Only back, month and underlying clicks are attached here. Row clicks arrive through the
        // adapters, which were given the same listener.
        findViewById(R.id.tv_back).setOnClickListener(clickListener);
        monthView.setOnClickListener(clickListener);
        findViewById(R.id.llyt_click_fs).setOnClickListener(clickListener);
    }

    /**
     * Called after updateOrderLists has refilled the quote lists and before volumes are
     * recomputed.
     */
    public abstract void refreshView();

    /**
     * Receives every click whose id clickListener does not handle itself.
     */
    public abstract void click(View v);

    /**
     * Called at the end of initListeners, after the title and month header are set.
     */
    public abstract void initLabelBars();

    /**
     * 根据组合市值和贝塔值计算并显示可委托数量
     */
    public void updateOrderVolumes() {
        // Quantity = marketValue / (price × contractUnit) × betaSum × ratio, truncated to int.
        // Example: marketValue 1000000, lastPrice 5000 with decimals 4 (0.5), contractUnit 10000,
        // betaSum 0.8 and ratio 0.75 give 1000000 / 5000 = 200, then 200 × 0.8 × 0.75 = 120.
        Double orderAmountDouble = Double.valueOf(contractData.marketValue);
        // The sell quantity uses the buyQuotes row and the buy quantity uses the sellQuotes row,
        // both at selectedIndex. Nothing is written while no row is selected (-1).
        if (sellVolumeView != null && selectedIndex != -1) {
            StockData mData = buyQuotes.get(selectedIndex);
            // lastPrice is an integer scaled by a power of ten given by decimals. It is turned back
            // into a decimal string before parsing.
            double price = Double.valueOf(DecimalUtils.divideByTenPowToString(mData.lastPrice, mData.decimals, mData.decimals));
            sellVolumeView.setText(String.valueOf((int) (orderAmountDouble / (price * mData.contractUnit) * betaSum * getDiscountRatio())));
        }
        if (buyVolumeView != null && selectedIndex != -1) {
            StockData mData = sellQuotes.get(selectedIndex);
            double price = Double.valueOf(DecimalUtils
                    .divideByTenPowToString(mData.lastPrice, mData.decimals, mData.decimals));
            buyVolumeView.setText(String.valueOf((int) (orderAmountDouble / (price * mData.contractUnit) * betaSum * getDiscountRatio())));
        }
    }

    /**
     * 请求组合数据
     */
    public void requestQuotes() {
        // Rebinding messageHandler on the shared app.mHqNet first makes the reply come back to
        // this activity's handleHandlerMessage.
        app.mHqNet.setHandler(messageHandler);
        RequestBuilder.sendPacketRequest(app.mHqNet, contractData);
    }

    /**
     * 请求标的行情
     */
    public void requestMonthQuotes() {
        // Sends the underlying's market and code. Nothing is sent when no 50ETF item was found.
        if (currentMonthInfo == null) {
            return;
        }
        byte market = currentMonthInfo.market;
        String code = currentMonthInfo.code;
        app.mHqNet.setHandler(messageHandler);
        RequestBuilder.sendIntStringRequest(app.mHqNet, market, code);
    }

    /**
     * Stores the quote as selectedItem for the underlying click, then fills price, change and rate
     * views. Each PriceCell carries the text in label and a colour int in value.
     */
    private void updateItemQuote(StockData item) {
        try {
            selectedItem = item;
            PriceCell cell = StringUtils2.buildPriceCell(appContext, item.lastPrice, item.decimals, item.decimals, item.decimals);
            nowPriceView.setText(cell.label);
            nowPriceView.setTextColor(cell.value);
            cell = StringUtils2.buildChangeCell(appContext, item.change, item.decimals, item.decimals, true);
            zdView.setText(cell.label);
            zdView.setTextColor(cell.value);
            // The rate is formatted to two decimals and given a "%" suffix, independent of the
            // item's own decimals.
            cell = StringUtils2.buildChangeCell(appContext, item.changeRate, 2, 2, true);
            fdView.setText(cell.label + "%");
            fdView.setTextColor(cell.value);
            // The name comes from currentMonthInfo, not from the quote. Any exception is
            // swallowed, so views set before a failure keep their new values.
            nameView.setText(currentMonthInfo.name);
        } catch (Exception e) {
        }
    }

    /**
     * 读取拆笔委托时每笔的委托数量
     */
    private void loadDivideNumbers(StockData item) {
        // Sets limitDivideNum from the item's market and always sets marketDivideNum. The confirm
        // lines and the order senders call this right before they compare a quantity with the
        // split sizes.
        if (item != null) {
            if (item != null) {
                // Markets 1 and 18 read the 沪市 limit split size, and markets 2 and 19 read the 深市
                // one. For any other market limitDivideNum keeps its previous value. A missing or
                // non-numeric preference falls back to the string resources.
                if (item.market == Byte.valueOf("1") || item.market == Byte.valueOf("18")) {
                    String value = app.spUtils.getString("dp_xj_divide_number_hushi");
                    try {
                        limitDivideNum = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        limitDivideNum = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_hushi));
                    }
                } else if (item.market == Byte.valueOf("2") || item.market == Byte.valueOf("19")) {
                    // 深圳
                    String number = app.spUtils.getString("dp_xj_divide_number_shi");
                    try {
                        limitDivideNum = Integer.parseInt(number);// 拆笔后每笔委托数量
                    } catch (NumberFormatException e) {
                        limitDivideNum = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_shengshi));
                    }
                }
            }
        }
        // Read even when item is null, because the market split size does not depend on the
        // market.
        String sjValue = app.spUtils.getString("dp_sj_divide_number");
        try {
            marketDivideNum = Integer.parseInt(sjValue);// 拆笔后每笔委托数量
        } catch (NumberFormatException e) {
            marketDivideNum = Integer.parseInt(getString(R.string.text_shijia_defaultnum));
        }
    }

    /**
     * Adds the buy half of the confirmation text, which describes the sellQuotes row at
     * selectedIndex. Only price code "0" counts as limit, and an empty volume text counts as 0.
     */
    private void addBuyConfirmLines(ArrayList<String> arrayList) {
        if (buyPriceView != null) {
            boolean isXj = true;
            switch (buyPriceCode) {
                case "0":
                    isXj = true;
                    break;
                default:
                    isXj = false;
                    break;
            }
            int buyNum = Integer.valueOf(StringUtils.isNotEmpty(buyVolumeView.getText().toString()) ? buyVolumeView.getText().toString() : "0");
            // With no optionKind 1 rows the buy lines are skipped and only the sell lines are
            // shown.
            if (sellQuotes.isEmpty()) {
                return;
            }
            StockData mData = sellQuotes.get(selectedIndex);
            arrayList.add("资金账号: " + app.qqAccountInfo.loginConfig.account);
            // Market 18 selects the shareholder account for market "1", and every other market
            // selects the one for "19".
            String market = mData.market == Byte.valueOf("18") ? "1" : "19";
            arrayList.add(String.format("股东账号: %s", app.qqAccountInfo.getStockAccount(Byte.valueOf(market))));
            arrayList.add(String.format("合约代码: %s(%s)", mData.code, mData.name));
            arrayList.add("买卖类型：买入");
            arrayList.add("开平类型：开仓");
            arrayList.add(String.format("价格类型: %s", isXj ? "限价" : "市价"));
            arrayList.add("委托价格: " + buyPriceView.getText().toString());
            arrayList.add("委托数量: " + buyNum);

            loadDivideNumbers(mData);
            // A limit order is split by limitDivideNum and a market order by marketDivideNum, each
            // only when its split preference is on. The hint is added only when the quantity is
            // larger than the split size.
            if (isXj && app.spUtils.getBoolean("dp_is_xj_divide", false)) {
                addSplitOrderHint(arrayList, buyNum, limitDivideNum);
            } else if (!isXj && app.spUtils.getBoolean("dp_is_sj_divide", false)) {
                addSplitOrderHint(arrayList, buyNum, marketDivideNum);
            }
        }
    }

    /**
     * Mirrors addBuyConfirmLines for the sell half, using the buyQuotes row at selectedIndex and
     * sellVolumeView. It has no empty-list check before the row lookup.
     */
    private void addSellConfirmLines(ArrayList<String> arrayList) {
        if (sellPriceView != null) {
            boolean isXj = true;
            switch (sellPriceCode) {
                case "0":
                    isXj = true;
                    break;
                default:
                    isXj = false;
                    break;

            }
            int sellNum = Integer.valueOf(StringUtils.isNotEmpty(sellVolumeView.getText().toString()) ? sellVolumeView.getText().toString() : "0");
            StockData mData = buyQuotes.get(selectedIndex);
            arrayList.add("资金账号: " + app.qqAccountInfo.loginConfig.account);
            String market = mData.market == Byte.valueOf("18") ? "1" : "19";
            arrayList.add(String.format("股东账号: %s", app.qqAccountInfo.getStockAccount(Byte.valueOf(market))));
            arrayList.add(String.format("合约代码: %s(%s)", mData.code, mData.name));
            arrayList.add("买卖类型: 卖出");
            arrayList.add("开平类型: 开仓");
            arrayList.add(String.format("价格类型:%s", isXj ? "限价" : "市价"));
            arrayList.add("委托价格: " + sellPriceView.getText().toString());
            arrayList.add("委托数量: " + sellNum);

            loadDivideNumbers(mData);
            if (isXj && app.spUtils.getBoolean("dp_is_xj_divide", false)) {
                addSplitOrderHint(arrayList, sellNum, limitDivideNum);
            } else if (!isXj && app.spUtils.getBoolean("dp_is_sj_divide", false)) {
                addSplitOrderHint(arrayList, sellNum, marketDivideNum);
            }
        }
    }

    /**
     * Maps hedgeValue "0", "1", "2" and "3" to 1.0, 0.75, 0.5 and 0.25. updateOrderVolumes
     * multiplies each quantity by the result.
     */
    private double getDiscountRatio() {
        if (StringUtils.isNotEmpty(contractData.hedgeValue)) {
            if (contractData.hedgeValue.equals("0")) {
                return 1.0;
            } else if (contractData.hedgeValue.equals("1")) {
                return 0.75;
            } else if (contractData.hedgeValue.equals("2")) {
                return 0.5;
            } else if (contractData.hedgeValue.equals("3")) {
                return 0.25;
            }
        }
        // A missing or unknown hedgeValue returns 0, which makes every computed quantity 0.
        return 0;
    }

    /**
     * Any popup still showing is dismissed first, so a rebuild never leaves an old window on
     * screen. Each date becomes a row showing year-month and the day count between that date and
     * today.
     */
    private void initMonthPopup() {
        if (monthPopup != null && monthPopup.isShowing()) {
            monthPopup.dismiss();
        }
        final LinearLayout parent = new LinearLayout(appContext);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setBackgroundResource(R.drawable.bg_popwindow);
        int index = 0;
        for (Integer item : currentMonthInfo.dates) {
            TextView view = new TextView(appContext);
            view.setPadding(0, 20, 0, 20);
            view.setGravity(Gravity.CENTER);
            view.setText(DateUtils.chineseYearMonth(item) + "(" + DateUtils.daysBetween(String.valueOf(item), DateUtils.today()) + "天)");
            view.setTextSize(20);
            view.setTextColor(getResources().getColor(android.R.color.black));
            // index++ hands each listener its own position in dates, so a click on the third row
            // reads dates.get(2).
            view.setOnClickListener(new MonthClickListener(index++));
            parent.addView(view);
            // 如果不是最后一个，就添加一条线
            if (index < currentMonthInfo.dates.size()) {
                LinearLayout ll = new LinearLayout(appContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , (int) DensityUtils.dipToPx(appContext, 1));
                params.setMargins(10, 0, 10, 0);
                ll.setLayoutParams(params);
                ll.setBackgroundColor(getResources().getColor(R.color.ql_divider));
                parent.addView(ll);
            }
        }
        // The popup is 40 dp narrower than screenWidth, which BaseActivity.initScreenSize sets.
        monthPopup = new PopupWindow(parent, screenWidth
                - (int) DensityUtils.dipToPx(appContext, 40),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches, focus and a transparent background let a touch outside the popup close
        // it, and that close goes through the dismiss listener below.
        monthPopup.setOutsideTouchable(true);
        monthPopup.setFocusable(true);
        monthPopup.setAnimationStyle(R.style.PopupAnimation);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        monthPopup.setBackgroundDrawable(dw);
        monthPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Brings the window back to full opacity, undoing the 0.7 dim applied when the
                // popup was opened.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Holds the row position fixed when the popup is built, so every row reads its own date when
     * clicked.
     */
    private class MonthClickListener implements View.OnClickListener {
        private int position;

        public MonthClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            monthPopup.dismiss();
            // The month label and currentMonth change before the request, so onResume later asks
            // for the same month again.
            monthView.setText(DateUtils.chineseMonth(currentMonthInfo.dates.get(position)));
            currentMonth = currentMonthInfo.dates.get(position);
            requestQuoteByMonth(true, currentMonth);
            // Cleared after the request is sent. The reply is handled later on the same thread, so
            // the new list is built with no row selected and needScroll set, letting
            // scrollToHighlight run once for it.
            selectedIndex = -1;
            needScroll = true;
        }
    }

    /**
     * Confirming the dialog built by showOrderConfirm sends both orders.
     */
    private OrderConfirmDialog.OnConfirmListener confirmCallback = new OrderConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            submitOrders();
        }
    };

    /**
     * 提交购沽下单委托
     */
    private void submitOrders() {
        // The loading dialog stays until handleHandlerMessage has counted down every trade reply.
        // Buy goes first, and each sender sets its order count that pendingCount is seeded from.
        showLoadingDialog("委托中，请稍后...");
        app.mTradeqqNet.setHandler(messageHandler);
        sendBuyOrder();
        sendSellOrder();
    }

    /**
     * 发送购入委托
     */
    private void sendBuyOrder() {
        // Builds a buy-to-open order on the sellQuotes row at selectedIndex, with openCloseFlag 1
        // and bsFlag 1. An empty price or volume text is sent as "0".
        if (buyVolumeView != null) {
            TradeOrderInfo orderBean = new TradeOrderInfo();
            StockData mData = sellQuotes.get(selectedIndex);
            orderBean.accountId = app.qqAccountInfo.loginConfig.account;
            orderBean.branch = app.qqAccountInfo.loginConfig.branchCode;
            // Market 18 maps to order market 1, and anything else maps to 19. The same value picks
            // the shareholder account.
            String market = mData.market == Byte.valueOf("18") ? "1" : "19";
            orderBean.stockAccount = app.qqAccountInfo.getStockAccount(Integer.valueOf(market));
            orderBean.optionCode = mData.code;
            orderBean.market = Integer.valueOf(market);
            orderBean.openCloseFlag = Integer.valueOf("1");
            orderBean.bsFlag = Integer.valueOf("1");
            orderBean.securityType = 0;
            orderBean.price = StringUtils.isNotEmpty(buyPriceView.getText().toString()) ? buyPriceView.getText().toString() : "0";
            orderBean.priceType = Integer.valueOf(buyPriceCode);
            int buyNum = Integer.valueOf(StringUtils.isNotEmpty(buyVolumeView.getText().toString()) ? buyVolumeView.getText().toString() : "0");// 委托数量

            loadDivideNumbers(mData);
            boolean isXj = true;
            switch (buyPriceCode) {
                case "0":
                    isXj = true;
                    break;
                default:
                    isXj = false;
                    break;
            }
            // 判断是市价还是限价
            if (isXj && app.spUtils.getBoolean("dp_is_xj_divide", false) && buyNum > limitDivideNum) {
                new OrderSplitHandler(orderBean, limitDivideNum, buyNum, buyVolumeView).send();
            } else if (!isXj && app.spUtils.getBoolean("dp_is_sj_divide", false) && buyNum > marketDivideNum) {
                new OrderSplitHandler(orderBean, marketDivideNum, buyNum, buyVolumeView).send();
            } else {
                buyOrderCount = 1;
                orderBean.quantity = buyNum;
                TradeSender.sendOrder(app.mTradeqqNet, orderBean);
            }
        }
    }

    /**
     * 发送沽出委托
     */
    private void sendSellOrder() {
        // Builds the sell-to-open order with bsFlag 2 on the buyQuotes row at selectedIndex, using
        // the same account, market and price rules as sendBuyOrder.
        if (sellVolumeView != null) {
            TradeOrderInfo orderBean = new TradeOrderInfo();
            StockData mData = buyQuotes.get(selectedIndex);
            orderBean.accountId = app.qqAccountInfo.loginConfig.account;
            orderBean.branch = app.qqAccountInfo.loginConfig.branchCode;
            String market = mData.market == Byte.valueOf("18") ? "1" : "19";
            orderBean.stockAccount = app.qqAccountInfo.getStockAccount(Integer.valueOf(market));
            orderBean.optionCode = mData.code;
            orderBean.market = Integer.valueOf(market);
            orderBean.openCloseFlag = Integer.valueOf("1");
            orderBean.bsFlag = Integer.valueOf("2");
            orderBean.securityType = 0;
            orderBean.price = StringUtils.isNotEmpty(sellPriceView.getText().toString()) ? sellPriceView.getText().toString() : "0";
            orderBean.priceType = Integer.valueOf(sellPriceCode);
            String sellNumStr = StringUtils.isNotEmpty(sellVolumeView.getText().toString()) ? sellVolumeView.getText().toString() : "0";
            int sellNum = Integer.valueOf(sellNumStr);// 委托数量
            loadDivideNumbers(mData);

            // 判断是市价还是限价
            boolean isXj = true;
            switch (sellPriceCode) {
                case "0":
                    isXj = true;
                    break;
                default:
                    isXj = false;
                    break;
            }
            // The sell side uses the same split sizes as the buy side: limitDivideNum for limit
            // orders and marketDivideNum for market orders.
            if (isXj && app.spUtils.getBoolean("dp_is_xj_divide", false)
                    && sellNum > limitDivideNum) {
                new OrderSplitHandler(orderBean, limitDivideNum, sellNum, sellVolumeView).send();
            } else if (!isXj && app.spUtils.getBoolean("dp_is_sj_divide", false) && sellNum > marketDivideNum) {
                new OrderSplitHandler(orderBean, marketDivideNum, sellNum, sellVolumeView).send();
            } else {
                // The quantity is parsed again from sellNumStr, giving the same number as sellNum.
                orderBean.quantity = Integer.valueOf(sellNumStr);
                TradeSender.sendOrder(app.mTradeqqNet, orderBean);
                sellOrderCount = 1;
            }
        }
    }

    /**
     * 委托通讯类
     */
    private class OrderSplitHandler extends Handler {
        /**
         * 每笔拆分数量
         */
        private final int divideNum;
        /**
         * 委托对象
         */
        private TradeOrderInfo orderBean;
        /**
         * 拆分后的委托笔数
         */
        private int remainingNum;
        /**
         * 总委托数量
         */
        private int totalNum;
        /**
         * 延时时间
         */
        private int delayMs;

        /**
         * Turns the total quantity into a slice count by rounding up, e.g. 25 with a split of 10
         * gives 3 slices and 30 gives 3. That count is stored in buyOrderCount or sellOrderCount
         * depending on which volume view was passed, so the reply countdown expects one reply per
         * slice.
         */
        public OrderSplitHandler(TradeOrderInfo orderBean, int divideNum, int remainingNum, View bindView) {
            this.divideNum = divideNum;
            this.orderBean = orderBean;
            this.remainingNum = remainingNum;
            this.totalNum = remainingNum;
            // 需要拆成多少笔
            if (remainingNum % divideNum > 0) {
                this.remainingNum = remainingNum / divideNum + 1;
            } else {
                this.remainingNum = remainingNum / divideNum;
            }
            if (bindView != null && bindView == buyVolumeView) {
                buyOrderCount = this.remainingNum;
            }
            if (bindView != null && bindView == sellVolumeView) {
                sellOrderCount = this.remainingNum;
            }
            // The gap between slices comes from the "dp_time" preference, 200 ms when it is not
            // set.
            delayMs = app.spUtils.getInt("dp_time", 200);
        }

        public void send() {
            // The first message's what is the full slice count, and handleMessage counts it down
            // by one per slice.
            sendEmptyMessageDelayed(remainingNum, delayMs);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each message's what counts the order slices still to send, and each send posts
            // what-1. A what of 0 stops the chain. This runs when each message is handled, so
            // every slice goes out after its delay.
            if (msg.what != 0) {
                // Example with total 25, split 10 and 3 slices: what 3 and what 2 each send (25 -
                // 5) / 2 = 10, and what 1 sends the remainder 5. With total 30 each of the 3
                // slices sends 30 / 3 = 10.
                if (totalNum % divideNum > 0) {// 除不尽
                    if (msg.what == 1) {// 最后一笔委托，提交除不尽剩下的数量
                        orderBean.quantity = totalNum % divideNum;
                    } else {
                        // 前n-1笔，取整
                        orderBean.quantity = (totalNum - totalNum % divideNum)
                                / (remainingNum - 1);
                    }
                } else {// 除尽
                    orderBean.quantity = totalNum / remainingNum;
                }

                // The same orderBean goes out on every slice with only its quantity changed. The
                // handler is rebound before each send so the reply reaches this activity's
                // handleHandlerMessage.
                app.mTradeqqNet.setHandler(messageHandler);
                TradeSender.sendOrder(app.mTradeqqNet, orderBean);
                LogUtil.logWarnWithTag("insen1", orderBean.quantity + "");
                LogUtil.logWarnWithTag("insen1", "num=" + msg.what);
                LogUtil.logWarnWithTag("insen1", "mOrderBean="
                        + orderBean.quantity);
                sendEmptyMessageDelayed(msg.what - 1, delayMs);
            } else {
                // what 0 ends the chain, and no further message is posted.
                removeMessages(msg.what);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Builds the confirmation text with the buy lines first and the sell lines after, under bundle
     * keys "order_name" and "order_content". Nothing is sent until the user confirms.
     */
    public void showOrderConfirm() {
        ArrayList<String> arrayList = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "提示");
        addBuyConfirmLines(arrayList);
        addSellConfirmLines(arrayList);
        bundle.putStringArrayList("order_content", arrayList);
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        dialog.setOnConfirmListener(confirmCallback);
        dialog.show(getSupportFragmentManager(), BaseZhdcActivity.class.getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume sends all three requests again, so the header quote, group beta data and
        // month list are refreshed whenever the activity comes back.
        requestQuotes();
        requestMonthQuotes();
        requestQuoteByMonth(true, currentMonth);
    }

    @Override
    protected void handleHandlerMessage(Message msg) {
        // Dispatches on what, then arg2, then arg1. Quote replies update the header, list or beta,
        // and trade replies under arg2 16 / arg1 3 count toward pendingCount. Combinations not
        // listed fall through and are ignored.
        switch (msg.what) {
            case 100:
                switch (msg.arg2) {
                    case 145:
                        switch (msg.arg1) {
                            case 10:
                                if (msg.obj instanceof StockData) {
                                    updateItemQuote((StockData) msg.obj);
                                }
                                return;
                            // Marks the list as loaded before applying it, which lets later what
                            // 101 list updates through.
                            case 27:
                                if (msg.obj instanceof StockListEx) {
                                    dataLoaded = true;
                                    StockListEx rspList = (StockListEx) msg.obj;
                                    LogUtil.logInfoWithTag(TAG, "------------>数据加载更新----->" + rspList.stocks.size());
                                    updateOrderLists(rspList.stocks, false);
                                    progressBar.setVisibility(View.GONE);
                                }
                                return;
                            case 71:
                                // The object is cast without a type check and passed to
                                // updateBetaValue, which recomputes the beta and both volumes.
                                List<StockGroupItem> betaList = (List<StockGroupItem>) msg.obj;
                                updateBetaValue(betaList);
                                return;
                        }
                        break;
                    case 16:
                        switch (msg.arg1) {
                            case 3:
                                // -1 means no countdown is running. The first reply seeds the
                                // count from buyOrderCount + sellOrderCount, e.g. a 3-slice buy
                                // plus one sell expects 4 replies, and the fourth brings it to 0.
                                if (pendingCount == -1) {
                                    pendingCount = buyOrderCount + sellOrderCount;
                                }
                                pendingCount--;
                                if (pendingCount == 0) {
                                    dismissLoadingDialog();
                                    pendingCount = -1;
                                    // Only the final reply's entrust number (field 193) is shown.
                                    // It stays empty when that reply is not a RecordTable.
                                    String entrustNo = "";
                                    if (msg.obj instanceof RecordTable) {
                                        entrustNo = ((RecordTable) msg.obj).getString(193);// 委托编号
                                    }
                                    DialogUtils dialog = new DialogUtils(fragmentActivity, "提示",
                                            String.format("委托编号为:%s", entrustNo), null, true);
                                    dialog.show();
                                    dialog.setCancelable(false);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setonClick(new IClickCallBack() {

                                        @Override
                                        public void onClickOk() {
                                            // The OK button opens TradeQqActivity, and cancel only
                                            // closes the dialog.
                                            startActivity(new Intent(fragmentActivity, TradeQqActivity.class));
                                        }

                                        @Override
                                        public void onClickCancel() {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                                return;
                        }
                        break;
                }
                break;
            case 101:
                switch (msg.arg2) {
                    case 145:
                        switch (msg.arg1) {
                            case 10:
                                if (msg.obj instanceof StockData) {
                                    updateItemQuote((StockData) msg.obj);
                                }
                                return;
                            case 27:
                                // Before the full list of the current month has arrived, list
                                // updates are dropped so stale rows cannot replace the cleared
                                // lists.
                                if (dataLoaded) {
                                    if (msg.obj instanceof StockListEx) {
                                        updateOrderLists(((StockListEx) msg.obj).stocks, true);
                                    }
                                }
                                return;
                        }
                        break;
                }
                break;
            case 102:
                switch (msg.arg2) {
                    case 16:
                        switch (msg.arg1) {
                            case 3:
                                // Failure replies share the same counter as the success branch
                                // under what 100. When success and failure replies mix, the dialog
                                // shown depends on which kind arrives last.
                                if (pendingCount == -1) {
                                    pendingCount = buyOrderCount + sellOrderCount;
                                }
                                pendingCount--;
                                if (pendingCount == 0) {
                                    dismissLoadingDialog();
                                    pendingCount = -1;
                                    if (msg.obj instanceof String) {
                                        showErrorDialog((String) msg.obj);
                                    }
                                }
                                return;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * For each position, the snapshot whose name equals the position's contractCode gives the
     * entry at contractData.cycle. That value is normalised and weighted by the position's shiZhi
     * share of marketValue. The inner loop has no break, so the last matching snapshot wins.
     */
    public void updateBetaValue(List<StockGroupItem> betaList) {
        betaSum = 0;
        ArrayList<PositionInfo> positions = contractData.positions;
        Double totalValue = Double.valueOf(contractData.marketValue);//组合总市值金额
        for (PositionInfo position : positions) {
            double delta = 0;
            for (StockGroupItem snapShot : betaList) {
                if (position.contractCode.equals(snapShot.name)) {
                    delta = snapShot.entries.get(contractData.cycle).value;
                    // The raw value of the cycle's entry is mapped by (x - 0.33) / 0.67. Beta 1 applies
                    // the inverse mapping to the weighted sum further down. If no snapshot matches
                    // the position's contractCode, its delta stays 0.
                    delta = (delta - 0.33) / 0.67;
                }
            }

            double marketValue = StringUtils.isNotEmpty(position.shiZhi) ? Double.valueOf(position.shiZhi) : 0;
            // When the total is 0 every term is skipped, leaving betaSum at 0.
            if (totalValue != 0) {
                betaSum += delta * (marketValue / totalValue);
            }
        }
        // Example: two positions holding 600000 and 400000 of 1000000 with raw values 0.9 and 0.6
        // sum to 0.6 × 0.8507 + 0.4 × 0.4030 = 0.6716. Mapping back gives 0.6716 × 0.67 + 0.33 =
        // 0.78, the plain weighted average of 0.9 and 0.6.
        if (contractData.beta == 1) {
            betaSum = betaSum * 0.67 + 0.33;
        }
        try {
            betaView.setText(String.format("%.5f", betaSum));
        } catch (Exception e) {
            betaView.setText("0.00000");
        }
        // Volumes are recomputed right away so they use the new betaSum.
        updateOrderVolumes();
    }

    /**
     * Rebuilds all five lists from one reply. quoteViews gets one cell list for the whole reply,
     * buyPriceRows and buyQuotes get the optionKind 0 rows, and sellPriceRows and sellQuotes get
     * the optionKind 1 rows. Rows of any other kind are dropped.
     */
    public void updateOrderLists(List<StockData> list, boolean isPushNet) {
        try {
            quoteViews.clear();
            buyPriceRows.clear();
            sellPriceRows.clear();
            buyQuotes.clear();
            sellQuotes.clear();

            LogUtil.logWarn("T型列表NUM:" + list.size());
            // Any exception here is swallowed, and the view is then left with the cleared lists.
            quoteViews.addAll(StringUtils2.buildCellList(appContext,
                    new CopyOnWriteArrayList<StockData>(list)));

            // buyRowIndex counts only the call (optionKind 0) rows. It indexes quoteViews on the
            // assumption that the call rows come first in that list and in the same order.
            int buyRowIndex = 0;
            for (StockData mData : list) {
                if (mData.optionKind == 0) {
                    buyPriceRows.add(QuoteCellFactory.createQuoteCells(appContext, mData, indexList));
                    buyQuotes.add(mData);
                    if (isPushNet) {// 推送刷新
                        // On an isPushNet refresh the selected flags follow selectedIndex, so the
                        // user's row stays marked across updates.
                        if (buyRowIndex == selectedIndex) {// 如果重新加载，并且上次有选择
                            quoteViews.get(buyRowIndex).selected = true;
                        } else {
                            quoteViews.get(buyRowIndex).selected = false;
                        }
                    }
                    // On a full load each highlighted call row becomes selectedIndex, so the last
                    // highlighted one wins. When none is highlighted, the earlier value is kept.
                    if (!isPushNet && quoteViews.get(buyRowIndex).highlight) {
                        selectedIndex = buyRowIndex;
                    }
                    buyRowIndex++;
                } else if (mData.optionKind == 1) {
                    sellPriceRows.add(QuoteCellFactory.createQuoteCells(appContext, mData, indexList));
                    sellQuotes.add(mData);
                }
            }
            // refreshView runs before volumes are recomputed, so the subclass sees the new lists
            // first.
            refreshView();
            updateOrderVolumes();
        } catch (Exception e) {
        }
    }

    public void requestQuoteByMonth(boolean sort, int month) {
        // Cleared before the null check, so list updates are blocked even when no request goes
        // out.
        dataLoaded = false;
        StockItem item = new StockItem();
        if (currentMonthInfo == null) {
            return;
        }
        item.market = currentMonthInfo.market;
        item.code = currentMonthInfo.code;
        item.date = month;
        // offset 0 with count -1 asks for the month's list from its start, and sort is passed
        // through unchanged.
        item.offset = 0;
        item.count = -1;
        app.mHqNet.setHandler(messageHandler);
        RequestBuilder.sendUserListRequest(app.mHqNet, item, indexList, sort);
    }

    /**
     * Stores name, market and code as JSON under "hyinfo" in the preferences, then opens
     * SubMainActivity with "sub_index". Both callers pass 2.
     */
    private void jumpToTrade(int index, StockData addData) {
        OrderRecord record = new OrderRecord();
        record.name = addData.name;
        record.market = addData.market;
        record.code = addData.code;
        PrefsHelper.getPrefs(appContext).putString("hyinfo", new Gson().toJson(record));
        Intent intent = new Intent(BaseZhdcActivity.this, SubMainActivity.class);
        intent.putExtra("sub_index", index);
        startActivity(intent);
    }

    /**
     * 滚动条滚动到高亮的显示位置
     */
    public void scrollToHighlight(final ZhdcListView listView,
                                  final CopyOnWriteArrayList<PriceCell> cells) {
        // Runs once per needScroll. It jumps to the top first, then posts to the list so its
        // children are laid out before their screen positions are read.
        if (!needScroll) {
            return;
        }
        needScroll = false;
        scrollView.scrollTo(0, 0);
        listView.post(new Runnable() {

            @Override
            public void run() {
                for (int i = 0, len = cells.size(); i < len; i++) {
                    PriceCell cell = cells.get(i);
                    View child = null;
                    if (cell.highlight) {
                        child = listView.getChildAt(i);
                        if (child != null) {
                            int[] location = new int[2];
                            child.getLocationOnScreen(location);

                            // Scrolls by the child's screen top minus the ScrollView's height, and
                            // only when that is positive. If several cells are highlighted, the
                            // last one decides the final position.
                            int y = location[1] - scrollView.getMeasuredHeight();
                            if (y > 0) {
                                scrollView.scrollTo(0, y);
                            }
                        }
                    }
                }
            }
        });
    }

    public void showPricePopup(final StockData item, final View scrollAnchor,
                               final View anchorView, String priceParam) {
        // 价格
        final NumberPricePopup popup = new NumberPricePopup(this, priceParam,
                StringUtils.isNotEmpty(priceParam), item.decimals,
                (item.market == 1 || item.market == 18) ? 18 : 19);
        popup.setListener(new NumberPricePopup.OnPriceChangeListener() {
            @Override
            public void onChanged(String value) {
                // scrollAnchor's id (tv_buy_price or tv_sell_price) is what picks the side whose
                // price changes.
                onPriceTypeSelected(value, item, scrollAnchor);
            }
        });
        popup.showAbove(anchorView);
    }

    private void onPriceTypeSelected(String value, StockData item, View anchorView) {
        // Market order names set codes "2" to "9" and only show the name. The four named prices
        // and any numeric value use code "0" with a computed or typed price. Any other text
        // changes nothing.
        if ("市价转限".equals(value)) {
            setPriceTypeText(value, "2", anchorView);
        } else if ("市价FOK".equals(value)) {
            setPriceTypeText(value, "3", anchorView);
        } else if ("市价IOC".equals(value)) {
            setPriceTypeText(value, "4", anchorView);
        } else if ("对方最优价".equals(value)) {
            setPriceTypeText(value, "5", anchorView);
        } else if ("本方最优价".equals(value)) {
            setPriceTypeText(value, "6", anchorView);
        } else if ("即时成交剩余撤销".equals(value)) {
            setPriceTypeText(value, "7", anchorView);
        } else if ("五档即成剩撤".equals(value)) {
            setPriceTypeText(value, "8", anchorView);
        } else if ("全额成交或撤销".equals(value)) {
            setPriceTypeText(value, "9", anchorView);
        } else if ("对手价".equals(value) || "挂单价".equals(value) || "涨停价".equals(value) || "跌停价".equals(value)) {
            setPriceText(value, "0", item, anchorView);
        }
        // A typed price goes through setPriceText with code "0" (limit).
        if (StringUtils.isNumeric(value)) {
            setPriceText(value, "0", item, anchorView);
        }
    }

    /**
     * The anchor's id picks the side and stores its code and type name, which the confirm and
     * order paths read later.
     */
    private void setPriceText(String value, String Code, StockData item, View anchorView) {
        PriceCell cell = null;
        TextView pView = null;
        if (anchorView.getId() == R.id.tv_buy_price) {// 委托价格
            pView = buyPriceView;
            buyPriceCode = Code;
            buyPriceType = value;
        } else if (anchorView.getId() == R.id.tv_sell_price) {
            pView = sellPriceView;
            sellPriceCode = Code;
            sellPriceType = value;
        }
        // A typed price is shown as is. A price type is turned into the ask/bid/limit price.
        if (StringUtils.isNumeric(value)) {
            pView.setText(value);
        } else {
            // 对手价 uses askPrice on the buy side and bidPrice on the sell side, while 挂单价 swaps
            // them. The up and down limits are the same for both sides.
            if ("对手价".equals(value)) { // 对手价
                cell = getPriceColorInfo(item,
                        pView.getId() == R.id.tv_buy_price ? item.askPrice
                                : item.bidPrice);
            } else if ("挂单价".equals(value)) {
                cell = getPriceColorInfo(item,
                        pView.getId() == R.id.tv_buy_price ? item.bidPrice
                                : item.askPrice);
            } else if ("涨停价".equals(value)) { // 涨停价
                cell = getPriceColorInfo(item, item.limitUp);
            } else if ("跌停价".equals(value)) { // 跌停价
                cell = getPriceColorInfo(item, item.limitDown);
            }
            pView.setText(cell.label);
            pView.setTextColor(cell.value);
        }
    }

    /**
     * Stores the code and shows only the type name in the main text colour. The order then carries
     * that code as priceType.
     */
    private void setPriceTypeText(String value, String Code, View anchorView) {
        TextView pView = null;
        if (anchorView.getId() == R.id.tv_buy_price) {// 委托价格
            pView = buyPriceView;
            buyPriceCode = Code;
            buyPriceType = value;
        } else if (anchorView.getId() == R.id.tv_sell_price) {
            pView = sellPriceView;
            sellPriceCode = Code;
            sellPriceType = value;
        }
        pView.setTextColor(getResources().getColor(R.color.ql_text_main));
        pView.setText(value);
    }

    /**
     * 设置委托价格和委托数量
     *
     * @param value 价格或价格类型
     * @param item  期权信息
     */
    public void setPriceAndVolume(String value, StockData item,
                                  TextView anchorView, TextView volumeView) {
        // Unlike setPriceText, this leaves the price codes and types unchanged. It writes the
        // item's name into volumeView and the price text into the side chosen by anchorView.
        PriceCell cell = null;
        TextView pView = null;
        TextView vView = null;

        if (anchorView.getId() == R.id.tv_buy_price) {// 委托价格
            pView = buyPriceView;
            vView = volumeView;
        } else if (anchorView.getId() == R.id.tv_sell_price) {
            pView = sellPriceView;
            vView = volumeView;
        }
        // A typed price is shown directly in the main text colour. When cell is null the value is
        // kept and only the default colour is applied.
        if (StringUtils.isNumeric(value)) {
            pView.setText(value);
            pView.setTextColor(getResources().getColor(R.color.ql_text_main));
            vView.setText(item.name);
        } else {
            int color = getResources().getColor(R.color.ql_text_main);
            if ("对手价".equals(value)) { // 对手价
                cell = getPriceColorInfo(item,
                        pView.getId() == R.id.tv_buy_price ? item.askPrice
                                : item.bidPrice);
            } else if ("挂单价".equals(value)) {
                cell = getPriceColorInfo(item,
                        pView.getId() == R.id.tv_buy_price ? item.bidPrice
                                : item.askPrice);
            } else if ("涨停价".equals(value)) { // 涨停价
                cell = getPriceColorInfo(item, item.limitUp);
            } else if ("跌停价".equals(value)) { // 跌停价
                cell = getPriceColorInfo(item, item.limitDown);
            }
            if (cell != null) {
                value = cell.label;
                color = cell.value;
            }
            vView.setText(item.name);
            pView.setText(value);
            pView.setTextColor(color);
        }
    }

    /**
     * The price precision passed first follows the market, and the two later precision arguments
     * always use item.decimals.
     */
    private PriceCell getPriceColorInfo(StockData item, int price) {
        int decimal = item.decimals;// 委托价格小数点位数
        // Markets 1 and 2 use decimals, and all other markets use optionDecimal.
        if (item.market == Byte.valueOf("1")
                || item.market == Byte.valueOf("2")) {
            decimal = item.decimals;
        } else {
            decimal = item.optionDecimal;
        }
        return StringUtils2.buildPriceCell(appContext, price, decimal,
                item.decimals, item.decimals);
    }

    /**
     * Uses the same slice rule as OrderSplitHandler. Example: 25 with a split of 10 gives
     * "将分成3笔委托,前2笔每笔10张,最后1笔5张", 30 gives "将分成3笔委托,每笔10张", and a quantity at or below the split
     * adds nothing.
     */
    private void addSplitOrderHint(ArrayList<String> arrayList, int num, int divideNum) {
        // 拆笔提示
        if (num > divideNum) {
            int count;
            if (num % divideNum > 0) {// 除不尽
                count = num / divideNum + 1;
            } else {
                count = num / divideNum;
            }
            if (num % divideNum == 0) {
                arrayList.add("将分成" + count + "笔委托," + "每笔" + divideNum + "张");
            } else {
                // count-- is a post-decrement, so the total count goes into the first part and the
                // decremented value into "前…笔".
                arrayList.add("将分成" + count-- + "笔委托," + "前"
                        + count + "笔每笔" + divideNum + "张,"
                        + "最后1笔" + (num % divideNum) + "张");
            }
        }
    }
}
