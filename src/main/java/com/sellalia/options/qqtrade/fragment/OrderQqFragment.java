/*
 * Runs an options order-entry screen. A contract comes from a saved record, a position event or a
 * code search. The presenter, built with this fragment as its TradeView, subscribes to that
 * contract's quotes, and the quote callbacks fill the ten-row order book, the last and limit
 * prices and the three order-price columns. Any text written into priceView passes through
 * priceTextWatcher, which sets the price type, the FOK flag and the column prices that later
 * orders read. An order key goes through a lot-count check, a risk check and a confirmation, where
 * showOrderConfirm sets the buy/sell and open/close flags before placeOrder sends one or more
 * requests; showStockCodeText counts the answers down, and the bottom radio tabs swap four query
 * child fragments.
 */
package com.sellalia.options.qqtrade.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.dataset.RecordSet;
import app.trade.event.PositionEvent;
import app.trade.presenter2.StockListPresenter;
import app.trade.view.TradeView;

import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.ResultEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.OrderRequest;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.bean.PriceItem;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.bean.StockSnapshotList;
import com.sellalia.common.bean.TradeOrderInfo;
import com.sellalia.common.view.NumberPricePopup;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.QueryKeyboardPopup;
import com.sellalia.options.activity.ChooseContractActivity;
import com.sellalia.options.fragment.OrderCancelFragment;
import com.sellalia.options.fragment.OrderQueryFragment;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderQqFragment extends BaseLazyFragment implements TradeView {

    private static final String TAG = OrderQqFragment.class.getSimpleName();
    private TextView titleView;
    private LinearLayout topLayout;
    private TextView assetsView;
    private TextView availableView;
    private TextView riskRatioView;
    public TextView contractView;//合约输入
    private ImageView searchView;
    private EditText handEdit;
    private TextView priceView;
    private LinearLayout priceAddLayout;
    private LinearLayout priceDelLayout;
    private TextView handAddView;
    private TextView handDelView;
    private TextView delUnitView;
    private TextView addUnitView;
    private TextView priceNowView;
    private TextView fdView;
    private TextView buyNumView;
    private TextView sellNumView;
    private CheckBox fokCheckBox;
    private ListView fiveListView;
    private TextView priceUpView;
    private TextView priceDownView;

    private LinearLayout order1Layout;
    private LinearLayout order2Layout;
    private LinearLayout order3Layout;

    private LinearLayout threeKeyLayout;
    private TextView buyPriceView;
    private TextView buyNameView;
    private TextView sellPriceView;
    private TextView sellNameView;
    private TextView positionPriceView;
    private TextView positionNameView;

    private LinearLayout traditionalLayout;
    private Button kcButton;
    private Button pcButton;
    private Button traditionalBuyButton;
    private Button traditionalSellButton;

    private CheckBox coveredCheckBox;

    /**
     * Lots for the next order. checkHandCount and the +/- lot buttons reload it from handEdit, and
     * placeOrder and the confirmation text read it.
     */
    private int handCount = 1;
    /**
     * The last, limit-up and limit-down price cells, set by updateFiveAndPrices. The price
     * shortcut taps copy their labels into priceView, so these stay null until the first quote
     * arrives.
     */
    private PriceCell nowPrice;
    private PriceCell limitUpPrice;
    private PriceCell limitDownPrice;
    /**
     * entrustPrice is the price text sent with an order; showOrderConfirm overwrites it from the
     * buy or sell column just before placeOrder reads it. priceMode holds the last text seen in
     * priceView, whether a number or a label.
     */
    private String entrustPrice = "";
    private String priceMode = "";
    /**
     * True when the price text is a number or one of the four level/limit labels; it decides
     * whether the FOK box is shown and whether fokCheckedListener acts.
     */
    private boolean fokEnabled = false;

    private BaseListAdapter<PriceItem> fiveAdapter;
    private List<PriceItem> fiveItems = new ArrayList<>();

    private RadioGroup tabGroup;
    private ImageView cursorView;
    /**
     * Pixel offset that centres the cursorWidthDp-wide tab cursor inside one tab; initCursor
     * computes it together with tabWidth.
     */
    private int cursorOffset = 0;
    private int cursorWidthDp = 60;
    /**
     * Index of the query tab whose page is shown. It stays -1 until the first tab is selected, and
     * TabChangeListener uses that to skip hiding a previous page.
     */
    private int currentTab = -1;
    private int tabWidth = 0;
    private int selectedTab;
    /**
     * The order must match pageFragments in initPages: each tab button's id is its index here, and
     * TabChangeListener uses that id to pick the page.
     */
    private String[] tabTitles = {"持仓", "撤单", "委托", "成交"};
    private String contractName = "";
    private String contractCode = "";
    /**
     * 1 for buy, 2 for sell. showOrderConfirm sets it and placeOrder copies it into the order.
     */
    public int bsFlag = 1;
    /**
     * 1 for open, 2 for close. showOrderConfirm sets it alongside bsFlag.
     */
    private int openCloseFlag = 1;
    /**
     * Quote market code passed to quote subscriptions; exchangeType is derived from it before the
     * shareholder account is looked up.
     */
    public int marketType = 0x12;
    /**
     * Exchange number that picks the shareholder account and is sent as the order's market.
     */
    private int exchangeType = 0;
    private String shareholderAccount = "";
    private boolean covered = false;
    /**
     * Taken from a held position. A value of 1 labels the close key "平备兑仓" and sets the covered
     * flag on close orders.
     */
    private int coveredType = 0;

    private float touchX;
    private float touchDownY;
    private float touchUpY;

    private FrameLayout controlLayout;
    private QueryKeyboardPopup queryKeyboard;

    //下拉代码列表
    private LinearLayout operLayout;
    private LinearLayout codeTableLayout;
    private ListView codeListView;
    private BaseListAdapter<StockData> codeAdapter;

    /**
     * Price-type code set by priceTextWatcher from the price label: 1 and 2 for the level-one
     * labels, 3 and 4 for the limits, and 6 to 8 and 20 to 24 for the market labels. Types 6, 7
     * and 8 are not split by placeOrder.
     */
    private int orderPriceType = 1;
    /**
     * 1 when FOK is ticked for a price that allows it, otherwise 0. It is sent with both real
     * orders and max-quantity queries.
     */
    private int fokFlag = 0;
    /**
     * Chooses which quote field fills the buy, sell and position columns in updatePriceColumns: 0
     * for 对手价, 1 for 挂单价, 2 for limit up, 3 for limit down, 4 for the last price. At -1 the
     * columns stay as the watcher wrote them.
     */
    private int priceSource = 0;
    private boolean isNumericPrice = false;
    /**
     * 0 without a position, 3 when the held side is closed by buying, 4 when it is closed by
     * selling. updateOrderButtons sets it, and the third order key passes it straight on as the
     * order type.
     */
    public int closeType = 0;
    /**
     * Mode of the traditional layout: true turns its two buttons into open orders, false into
     * close orders.
     */
    private boolean openMode = true;
    /**
     * Reference value read from the quote. getRiskMessage compares it with the menu ratio to
     * decide the moneyness warning.
     */
    private double referencePrice;
    private String unitMargin = "";
    /**
     * Filled by showStockCodes by index, in the order the views are added in initView: total
     * assets, available funds, risk ratio.
     */
    private List<TextView> moneyViews = new ArrayList<TextView>();
    /**
     * Strings from the held position. showOrderConfirm divides one by the other to estimate the
     * margin released by a buy-close.
     */
    private String marginAmount;
    private String positionQty;
    /**
     * Which side the next showAmount result belongs to. getMaxTradable sets it from its argument,
     * and showAmount clears it after showing the buy figure.
     */
    private boolean isBuy = true;
    /**
     * Menu list that getRiskMessage searches for the entry matching stockCode.
     */
    private StockSnapshotList snapshotList;

    /**
     * While true, setDefaultPrice reloads the defaults. When false, the next call only sets it
     * back to true and returns.
     */
    private boolean skipSetDefault = true;

    //查询页 持仓 撤单 委托 成交
    private List<BaseFragment> pageFragments = new ArrayList<BaseFragment>();

    /**
     * Requests from the last placeOrder still waiting for an answer. showStockCodeText decrements
     * it and reports success when it reaches zero.
     */
    private int pendingOrderCount = 1;
    private int restrictionFlag;
    /**
     * Largest lot count per request when splitting is on; setDefaultPrice caps it at 10.
     */
    private int splitLimit = 10;
    private boolean isMarketType = false;
    private String expiryDate;

    private boolean riskRemind = true;
    /**
     * Copy of the latest quote's level-one prices, limits and decimals. adjustPrice nudges this
     * copy, so the live currentStock is never changed by the price steps.
     */
    private StockData stockSnapshot;
    private String stockCode;
    private String optionType;
    private StockListPresenter presenter;

    /**
     * Handles a position tap on the main thread. Type 1 switches the whole screen to the
     * position's contract and resubscribes its quote before loading the position. Any other type
     * only reloads position details for the current contract. An event without an order is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PositionEvent event) {
        PositionInfo position = event.order;
        if (position == null)
            return;
        if (event.type == 1) {
            LogUtil.logWarnWithTag(TAG, "onClickPosition--->合约名称:" + event.order.name + "hydm:" + event.order.code);
            titleView.setText(event.order.name);
            contractView.setText(event.order.code);
            exchangeType = event.order.market;
            // Exchange 1 maps to market 18 (0x12) and anything else to 19. onFirstUserVisible and
            // codeItemClickListener apply the reverse mapping.
            marketType = exchangeType == 1 ? 18 : 19;
            // The account depends on the exchange, so it is looked up only after exchangeType has
            // changed.
            shareholderAccount = app.qqAccountInfo.getStockAccount(exchangeType);
            LogUtil.logVerboseWithTag(TAG, "交易市场:" + exchangeType + " 股东账号:" + shareholderAccount);
            presenter.subscribeQuote(marketType, event.order.code);
            loadPosition(event.order);
            // A newly picked contract starts as a plain sell-open. Unchecking also resets the sell
            // label through coveredCheckedListener when the box was ticked.
            coveredCheckBox.setChecked(false);
        } else {
            loadPosition(position);
        }
    }

    @Override
    public void onPause() {
        // Presenter events are dropped while the page is away, and onUserVisible registers them
        // again.
        super.onPause();
        presenter.unregisterEvents();
        // Clearing the carried-in price means a later setDefaultPrice falls back to the saved
        // default label.
        app.dishPrice = "";
    }

    @Override
    public int getLayoutId() {
        return com.central.zyqqb.R.layout.ql_fragment_order_qq;
    }

    @Override
    public void initView() {
        // Every view is bound before initListeners runs, because that method attaches listeners to
        // most of them, including tabGroup and the order keys.
        titleView = (TextView) rootView.findViewById(com.central.zyqqb.R.id.tv_title);

        topLayout = (LinearLayout) rootView.findViewById(com.central.zyqqb.R.id.ll_top);

        assetsView = (TextView) rootView.findViewById(com.central.zyqqb.R.id.tv_zzc);
        availableView = (TextView) rootView.findViewById(com.central.zyqqb.R.id.tv_kyzj);
        riskRatioView = (TextView) rootView.findViewById(com.central.zyqqb.R.id.tv_fxd);
        moneyViews.add(assetsView);
        moneyViews.add(availableView);
        moneyViews.add(riskRatioView);

        contractView = (TextView) rootView.findViewById(com.central.zyqqb.R.id.tv_contract);
        searchView = (ImageView) rootView.findViewById(com.central.zyqqb.R.id.tbt_search);

        handEdit = (EditText) rootView.findViewById(com.central.zyqqb.R.id.et_hand);

        priceView = (TextView) rootView.findViewById(com.central.zyqqb.R.id.tv_price);

        priceAddLayout = (LinearLayout) rootView.findViewById(com.central.zyqqb.R.id.ll_price_add);
        priceDelLayout = (LinearLayout) rootView.findViewById(com.central.zyqqb.R.id.ll_price_del);

        handAddView = (TextView) rootView.findViewById(com.central.zyqqb.R.id.tv_hand_add);
        handDelView = (TextView) rootView.findViewById(com.central.zyqqb.R.id.tv_hand_del);
        delUnitView = (TextView) rootView.findViewById(com.central.zyqqb.R.id.tv_del_unit);
        addUnitView = (TextView) rootView.findViewById(com.central.zyqqb.R.id.tv_add_unit);
        priceNowView = (TextView) rootView.findViewById(com.central.zyqqb.R.id.tv_price_now);
        fdView = (TextView) rootView.findViewById(com.central.zyqqb.R.id.tv_fd);

        buyNumView = (TextView) rootView.findViewById(com.central.zyqqb.R.id.tv_buy_num);
        sellNumView = (TextView) rootView.findViewById(com.central.zyqqb.R.id.tv_sell_num);

        fokCheckBox = (CheckBox) rootView.findViewById(com.central.zyqqb.R.id.cb_fok);
        fiveListView = (ListView) rootView.findViewById(com.central.zyqqb.R.id.lv_five);

        priceUpView = (TextView) rootView.findViewById(com.central.zyqqb.R.id.tv_price_up);
        priceDownView = (TextView) rootView.findViewById(com.central.zyqqb.R.id.tv_price_down);

        order1Layout = (LinearLayout) rootView.findViewById(com.central.zyqqb.R.id.ll_order1);
        order2Layout = (LinearLayout) rootView.findViewById(com.central.zyqqb.R.id.ll_order2);
        order3Layout = (LinearLayout) rootView.findViewById(com.central.zyqqb.R.id.ll_order3);

        threeKeyLayout = (LinearLayout) rootView.findViewById(com.central.zyqqb.R.id.ll_main_threekey);
        buyPriceView = (TextView) rootView.findViewById(com.central.zyqqb.R.id.tv_bPrice);
        buyNameView = (TextView) rootView.findViewById(com.central.zyqqb.R.id.tv_cName1);
        sellPriceView = (TextView) rootView.findViewById(com.central.zyqqb.R.id.tv_sPrice);
        sellNameView = (TextView) rootView.findViewById(com.central.zyqqb.R.id.tv_cName2);
        positionPriceView = (TextView) rootView.findViewById(com.central.zyqqb.R.id.tv_cPrice);
        positionNameView = (TextView) rootView.findViewById(com.central.zyqqb.R.id.tv_cName3);

        traditionalLayout = (LinearLayout) rootView.findViewById(com.central.zyqqb.R.id.ll_main_traditional);
        kcButton = (Button) rootView.findViewById(com.central.zyqqb.R.id.btn_kc);
        pcButton = (Button) rootView.findViewById(com.central.zyqqb.R.id.btn_pc);
        traditionalBuyButton = (Button) rootView.findViewById(com.central.zyqqb.R.id.btn_traditional_buy);
        traditionalSellButton = (Button) rootView.findViewById(com.central.zyqqb.R.id.btn_traditional_sell);

        coveredCheckBox = (CheckBox) rootView.findViewById(com.central.zyqqb.R.id.cb_covered);
        // The listener goes on before any code changes the box, so the sell-open label always
        // follows its state.
        coveredCheckBox.setOnCheckedChangeListener(coveredCheckedListener);

        tabGroup = (RadioGroup) rootView.findViewById(com.central.zyqqb.R.id.rl_tab);

        initListeners();
        initCodeList();
    }

    /**
     * Keeps the sell-open label in step with the covered box: "备兑开仓" while it is ticked, "卖开"
     * otherwise. showOrderConfirm reads the box again for order type 2.
     */
    private CompoundButton.OnCheckedChangeListener coveredCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            LogUtil.logVerboseWithTag(TAG, "是否备兑:" + isChecked);
            if (isChecked) {
                sellNameView.setText("备兑开仓");
            } else {
                sellNameView.setText("卖开");
            }
        }
    };

    @Override
    public void onFirstUserVisible() {
        LogUtil.logWarnWithTag(TAG, "onFirstUserVisible");
        // The presenter must exist before setDefaultPrice, because writing priceView runs
        // priceTextWatcher, and that calls presenter.loadMaxTradable.
        presenter = new StockListPresenter(this);
        setDefaultPrice();
        initFiveList();
        initPages();

        ColorStateList csl = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        // Each title gets a radio button one tab wide (screenWidth divided by the tab count) whose
        // id equals its index. TabChangeListener relies on that id.
        for (int i = 0, length = tabTitles.length; i < length; i++) {
            RadioButton tabButton = new RadioButton(context);
            tabButton.setId(i);
            tabButton.setButtonDrawable(android.R.color.transparent);
            tabButton.setGravity(Gravity.CENTER);
            tabButton.setText(tabTitles[i]);
            tabButton.setTextColor(csl);
            tabButton.setTextSize(18);
            tabGroup.addView(tabButton, screenWidth / length, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // When the in-memory menu is empty, it falls back to JSON saved under "txbj_menu". If
        // nothing is saved, Gson yields null and getRiskMessage skips the ratio lookup.
        if (app.mTMenu.items.size() <= 0) {
            String json = app.spUtils.getString("txbj_menu");
            snapshotList = new Gson().fromJson(json, StockSnapshotList.class);
        } else {
            snapshotList = app.mTMenu;
        }

        // The cursor is prepared before tab 0 is selected, because selecting a tab animates
        // cursorView and adds and shows the position page.
        initCursor();
        selectTab(0);

        //读取保存的合约信息
        OrderRecord orderRecord = loadOrderRecord();
        // Without a saved record, the contract stays empty and marketType keeps its 0x12 default,
        // which yields exchangeType 1.
        if (orderRecord != null) {
            contractName = orderRecord.name;
            contractCode = orderRecord.code;
            marketType = orderRecord.market;
            optionType = orderRecord.optionType;
        }
        exchangeType = marketType == 0x12 ? 1 : 2;
        shareholderAccount = app.qqAccountInfo.getStockAccount(exchangeType);

        titleView.setText(contractName);
        contractView.setText(contractCode);

        // Events are registered before the stock list and quote requests go out, so their answers
        // can reach this view.
        presenter.registerEvents();
        presenter.loadStockList();
        presenter.subscribeQuote(marketType, contractCode);
    }

    @Override
    public void onUserVisible() {
        LogUtil.logWarnWithTag(TAG, "onUserVisible");
        // Only the event registration dropped in onPause is restored; the quote subscription from
        // the first visit is not repeated here.
        presenter.registerEvents();
    }

    public OrderRecord loadOrderRecord() {
        // The last chosen contract is kept as JSON under "hyinfo"; when nothing is stored the
        // method returns null.
        String dataString = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(dataString)) {
            return null;
        }
        return new Gson().fromJson(dataString, OrderRecord.class);
    }

    @Override
    public void showStockCodes(List<String> values) {
        LogUtil.logWarnWithTag(TAG, "---showMoneyInfo---");
        // Fills the money views in order from values, so values needs at least as many entries as
        // moneyViews has (three).
        int i = 0;
        for (TextView tv : moneyViews) {
            LogUtil.logWarnWithTag(TAG, values.get(i));
            tv.setText(values.get(i));
            i++;
        }
    }

    private void loadPosition(PositionInfo position) {
        LogUtil.logWarnWithTag(TAG, "加载仓位信息--->loadPositionsInfo");
        // Reset first, so a position without holdings does not keep the covered flag of the
        // previous one.
        coveredType = 0;
        // The contract fields change only when the event carries a holding. Otherwise the current
        // contract stays and only the keys and the covered box are refreshed.
        if (position.hasPosition) {
            contractName = position.name;
            contractCode = position.code;
            exchangeType = position.market;
            shareholderAccount = position.account;
            optionType = position.optionType;
            coveredType = position.coveredType;
            positionQty = position.positionQty;
            marginAmount = position.marginAmount;
        }
        LogUtil.logVerboseWithTag(TAG, "----开始加载仓位信息-----" + position.optionType);
        // Sets closeType and the key labels from the held side; the covered box is then re-enabled
        // or disabled for the option type.
        updateOrderButtons(position.hasPosition, position.side);
        updateCoveredCheckBox(optionType);
        presenter.submitOrder(marketType, contractCode, shareholderAccount);
    }

    @Override
    public void showStockList(List<StockData> stocks) {
        // An empty or null search result hides the result table and brings back the operation
        // area. Otherwise the table replaces that area.
        if (stocks == null || stocks.size() == 0) {
            codeTableLayout.setVisibility(View.GONE);
            operLayout.setVisibility(View.VISIBLE);
            return;
        }
        LogUtil.logWarnWithTag(TAG, "showHq11Info--->size:" + stocks.size());
        codeTableLayout.setVisibility(View.VISIBLE);
        operLayout.setVisibility(View.GONE);
        codeAdapter.setData(stocks);
    }

    @Override
    public void showStockInfo(boolean isServer, StockData data) {
        // Each quote rebuilds the snapshot, so price nudges from adjustPrice last only until the
        // next quote.
        stockSnapshot = new StockData();
        stockSnapshot.stockType = data.stockType;
        stockSnapshot.decimals = data.decimals;
        stockSnapshot.lastPrice = data.lastPrice;
        stockSnapshot.sellPrices[0] = data.sellPrices[0];
        stockSnapshot.buyPrices[0] = data.buyPrices[0];
        stockSnapshot.limitUp = data.limitUp;
        stockSnapshot.limitDown = data.limitDown;
        currentStock = data;
        // A quote with isServer true refreshes only the book and the price labels. Otherwise
        // updateStockInfo also resets the step unit, the default price and the three columns.
        if (isServer) {
            updateFiveAndPrices(data);
        } else {
            updateStockInfo(data);
        }
    }

    @Override
    public void showAmount(String amount) {
        // Max-quantity results come in pairs. The first one after a buy-side request is shown as
        // "买开:" and starts the sell-side request. Flipping isBuy makes the next result show as
        // "卖开:" unless getMaxTradable sets it again first.
        if (isBuy) {
            LogUtil.logVerboseWithTag(TAG, "买开:" + amount);
            buyNumView.setText("买开:" + amount);
            presenter.loadMaxTradable(false);
            isBuy = false;
        } else {
            LogUtil.logVerboseWithTag(TAG, "卖开:" + amount);
            sellNumView.setText("卖开:" + amount);
        }
    }

    @Override
    public void showStockCodeText(String code) {
        dismissLoading();
        // Runs once per answered order request. For a split order of three requests, the success
        // toast and saveZxStock happen only on the third answer.
        pendingOrderCount--;
        if (pendingOrderCount == 0) {
            saveZxStock();
            showToast("委托成功");
        }
        // The current tab is selected again after every answer.
        selectTab(currentTab);
    }

    @Override
    public void onEvent(ResultEvent result) {
        // Only code 3 carrying the text "DisconnectQQSucceed" is checked, and it only logs when
        // trading is logged in and the page is shown and resumed. Every other code falls through.
        switch (result.getCode()) {
            case 3: {
                if (result.getData() instanceof String && TextUtils.equals("DisconnectQQSucceed", (String) result.getData())) {
                    if (app.isTradeLogin && !isHidden() && isResumed) {
                        LogUtil.logInfo("=====");
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void showQuote(RecordSet quote) {
        // Fields are read by column index from the first record.
        quote.moveToFirst();
        String referenceText = quote.getString(27);
        // Empty reference text gives referencePrice 0. A call then gets 0 from calcPercent (its
        // divisor is 0), and a put gets -100 or 0, so neither reaches the moneyness threshold.
        if (TextUtils.isEmpty(referenceText)) {
            referencePrice = 0;
        } else {
            referencePrice = Double.parseDouble(quote.getString(27));
        }
        restrictionFlag = quote.getInt(36);
        expiryDate = quote.getString(41);
        stockCode = quote.getString(28);
        unitMargin = quote.getString(42);
        LogUtil.logVerboseWithTag(TAG, "单位保证金:" + unitMargin);
    }

    @Override
    public void showOrderResult(String message) {
        // Closes the loading state that placeOrder opened before showing the result message.
        dismissLoading();
        showMessage(message);
    }

    private void initListeners() {
        rootView.findViewById(com.central.zyqqb.R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        tabGroup.setOnCheckedChangeListener(new TabChangeListener());

        // A vertical swipe of at least 50 px hides the top panel when the finger moves up and
        // shows it when the finger moves down. A shorter movement counts as a tap, and its x
        // position picks a tab by screen quarter.
        controlLayout = (FrameLayout) rootView.findViewById(com.central.zyqqb.R.id.fl_control);
        controlLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                LogUtil.logWarnWithTag(TAG, "--------onTouch---------");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = event.getX();
                        touchDownY = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        LogUtil.logWarnWithTag(TAG, "downY:" + touchDownY + " moveY:" + touchUpY);
                        touchUpY = event.getY();
                        if (touchDownY - touchUpY >= 50) {
                            topLayout.setVisibility(View.GONE);
                        } else if (touchUpY - touchDownY >= 50) {
                            topLayout.setVisibility(View.VISIBLE);
                        } else {
                            touchX = event.getX();
                            LogUtil.logWarnWithTag(TAG, "downX:" + touchX + " screenW:" + screenWidth);
                            // Example: screenWidth 1080 gives per 270. A tap at x 600 is at least
                            // 540 and below 810, so tab 2 is selected; x 900 falls to tab 3.
                            float per = (screenWidth / 4);
                            int tabIndex;
                            if (touchX >= 0 && touchX < per) {
                                tabIndex = 0;
                            } else if (touchX >= per && touchX < per * 2.0F) {
                                tabIndex = 1;
                            } else if (touchX >= per * 2 && touchX < per * 3.0F) {
                                tabIndex = 2;
                            } else {
                                tabIndex = 3;
                            }
                            selectTab(tabIndex);
                        }
                        break;
                }
                // Consuming ACTION_DOWN is what makes the matching ACTION_UP arrive at this
                // listener.
                return true;
            }
        });
        //启动键盘
        contractView.setOnClickListener(queryKeyboardOpener);
        // The search icon and the price field share toolbarClickListener; it tells them apart by
        // view id.
        searchView.setOnClickListener(toolbarClickListener);
        priceView.setOnClickListener(toolbarClickListener);
        order1Layout.setOnClickListener(orderClickListener);
        order2Layout.setOnClickListener(orderClickListener);
        order3Layout.setOnClickListener(orderClickListener);
        traditionalBuyButton.setOnClickListener(tradeClickListener);
        traditionalSellButton.setOnClickListener(tradeClickListener);
        kcButton.setOnClickListener(buyModeListener);
        pcButton.setOnClickListener(buyModeListener);
        priceAddLayout.setOnClickListener(priceStepListener);
        priceDelLayout.setOnClickListener(priceStepListener);
        handAddView.setOnClickListener(handStepListener);
        handDelView.setOnClickListener(handStepListener);
        fokCheckBox.setOnCheckedChangeListener(fokCheckedListener);
        rootView.findViewById(com.central.zyqqb.R.id.ll_price_now).setOnClickListener(priceClickListener);
        priceUpView.setOnClickListener(priceClickListener);
        priceDownView.setOnClickListener(priceClickListener);

        // Every way of changing the price ends in this watcher: popup input, shortcut taps, book
        // rows, steps and FOK toggles.
        priceView.addTextChangedListener(priceTextWatcher);
    }

    private NumberPricePopup.OnPriceChangeListener priceChangeListener = new NumberPricePopup.OnPriceChangeListener() {
        @Override
        public void onChanged(String input) {
            // Popup input goes into priceView, so it is classified by priceTextWatcher like any
            // other price change.
            priceView.setText(input);
        }
    };

    private QueryKeyboardPopup.OnQueryInputListener queryInputListener = new QueryKeyboardPopup.OnQueryInputListener() {
        @Override
        public void onInputChanged(String input) {
            // The typed code is mirrored at once. Empty input hides the result table, and
            // non-empty input starts a lookup by code through the presenter.
            contractView.setText(input);
            if (TextUtils.isEmpty(input)) {
                codeTableLayout.setVisibility(View.GONE);
                operLayout.setVisibility(View.VISIBLE);
                return;
            }
            presenter.subscribeQuoteByCode(input);
        }
    };

    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_back:
                    getActivity().finish();
                    break;

                case R.id.tbt_search: {
                    Intent intent = new Intent(getActivity(), ChooseContractActivity.class);
                    // Opens the contract picker for a result under request code 2.
                    startActivityForResult(intent, 2);
                    break;
                }

                case R.id.tv_price: {
                    // The popup needs the quote's decimal count, so nothing opens before the first
                    // quote.
                    if (currentStock == null) {
                        return;
                    }
                    // The field stays highlighted while the popup is open; the dismiss listener
                    // clears the highlight.
                    priceView.setSelected(true);
                    NumberPricePopup pricePopup = new NumberPricePopup(getActivity(), priceMode, isNumericPrice, currentStock.decimals, marketType);
                    pricePopup.setListener(priceChangeListener);
                    pricePopup.showAtBottom(getActivity().findViewById(R.id.rg_btm));
                    pricePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            priceView.setSelected(false);
                        }
                    });
                    break;
                }
            }
        }
    };

    private View.OnClickListener priceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Copies the last, limit-up or limit-down label from updateFiveAndPrices into
            // priceView. The watcher then classifies the copied text.
            int id = view.getId();
            if (id == R.id.ll_price_now) {
                priceView.setText(nowPrice.label);
            } else if (id == R.id.tv_price_up) {
                priceView.setText(limitUpPrice.label);
            } else if (id == R.id.tv_price_down) {
                priceView.setText(limitDownPrice.label);
            }
        }
    };

    private TextWatcher priceTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtil.logVerboseWithTag(TAG, "onTextChanged s--->" + s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Works out the order state from the price text. Everything is reset first, and only a
            // numeric price or a recognised label turns FOK back on or sets priceSource. For
            // example, "对手价F" gives fokEnabled true, priceSource 0 and price type 1, and because
            // the text contains "F" the FOK box is ticked.
            LogUtil.logVerboseWithTag(TAG, "afterTextChanged s--->" + s.toString());
            isNumericPrice = false;
            fokEnabled = false;
            priceSource = -1;
            fokFlag = 0;
            String price = s.toString();
            entrustPrice = price;
            priceMode = price;
            String buyPrice = price;
            String sellPrice = price;
            String positionPrice = price;

            // For a numeric price such as "0.1234", all three columns keep that number and FOK
            // follows the current state of the box.
            if (isNumeric(s.toString())) {
                isNumericPrice = true;
                fokEnabled = true;
                if (fokCheckBox.isChecked()) {
                    fokFlag = 1;
                }
            } else {
                // contains() also matches the "F" variants. With this label the buy column takes
                // level-one ask (sellPrices[0]) and the sell column level-one bid (buyPrices[0]).
                // Without a quote, both columns get "- - - -", which formatPrice shows as "0.000".
                if (entrustPrice.contains("对手价")) {
                    fokEnabled = true;
                    priceSource = 0;
                    orderPriceType = 1;
                    buyPrice = currentStock == null ? "- - - -" : DecimalUtils.divideByTenPowToString(currentStock.sellPrices[0], currentStock.decimals, currentStock.decimals);
                    sellPrice = currentStock == null ? "- - - -" : DecimalUtils.divideByTenPowToString(currentStock.buyPrices[0], currentStock.decimals, currentStock.decimals);
                    // For the position column, closeType 3 takes the buy price and closeType 4 the
                    // sell price. At 0 the raw text stays, and the no-position text replaces it
                    // further down.
                    switch (closeType) {
                        case 0://无仓位
                            break;
                        case 3://买入平仓
                            positionPrice = buyPrice;
                            break;
                        case 4://卖出平仓
                            positionPrice = sellPrice;
                            break;
                    }
                } else if (entrustPrice.contains("挂单价")) {
                    // With 挂单价 the sides are the other way round: buy at level-one bid, sell at
                    // level-one ask.
                    fokEnabled = true;
                    priceSource = 1;
                    orderPriceType = 2;
                    buyPrice = currentStock == null ? "- - - -" : DecimalUtils.divideByTenPowToString(currentStock.buyPrices[0], currentStock.decimals, currentStock.decimals);
                    sellPrice = currentStock == null ? "- - - -" : DecimalUtils.divideByTenPowToString(currentStock.sellPrices[0], currentStock.decimals, currentStock.decimals);
                    switch (closeType) {
                        case 0://无仓位
                            break;
                        case 3://买入平仓
                            positionPrice = buyPrice;
                            break;
                        case 4://卖出平仓
                            positionPrice = sellPrice;
                            break;
                    }
                } else if (entrustPrice.contains("涨停价")) {
                    // A limit label puts the same limit price into all three columns.
                    fokEnabled = true;
                    priceSource = 2;
                    orderPriceType = 3;
                    buyPrice = currentStock == null ? "- - - -" : DecimalUtils.divideByTenPowToString(currentStock.limitUp, currentStock.decimals, currentStock.decimals);
                    sellPrice = buyPrice;
                    positionPrice = buyPrice;
                } else if (entrustPrice.contains("跌停价")) {
                    fokEnabled = true;
                    priceSource = 3;
                    orderPriceType = 4;
                    buyPrice = currentStock == null ? "- - - -" : DecimalUtils.divideByTenPowToString(currentStock.limitDown, currentStock.decimals, currentStock.decimals);
                    sellPrice = buyPrice;
                    positionPrice = buyPrice;
                } else if (TextUtils.equals(entrustPrice, "市价转限")) {
                    orderPriceType = 6;
                } else if (TextUtils.equals(entrustPrice, "市价FOK")) {
                    orderPriceType = 8;
                } else if (TextUtils.equals(entrustPrice, "市价IOC")) {
                    orderPriceType = 7;
                } else if (TextUtils.equals(entrustPrice, "对方最优价")) {
                    orderPriceType = 20;
                } else if (TextUtils.equals(entrustPrice, "本方最优价")) {
                    orderPriceType = 21;
                } else if (TextUtils.equals(entrustPrice, "即时成交剩余撤销")) {
                    orderPriceType = 22;
                } else if (TextUtils.equals(entrustPrice, "五档即成剩撤")) {
                    orderPriceType = 23;
                } else if (TextUtils.equals(entrustPrice, "全额成交或撤销")) {
                    orderPriceType = 24;
                }
            }
            // INVISIBLE rather than GONE keeps the box's space in the layout.
            fokCheckBox.setVisibility(fokEnabled ? View.VISIBLE : View.INVISIBLE);
            if (fokEnabled) {
                // For a label, the FOK box follows the "F" suffix. setChecked fires
                // fokCheckedListener only when the state changes, and that listener writes back
                // the matching text, so the loop ends after one round. "市价FOK" never reaches this
                // line with fokEnabled set.
                if (!isNumericPrice) {//数字不勾
                    boolean check = entrustPrice.contains("F");
                    fokCheckBox.setChecked(check);
                    fokFlag = check ? 1 : 0;
                }
            }
            // formatPrice turns empty or placeholder text into "0.000" before display.
            buyPriceView.setText(formatPrice(buyPrice));
            sellPriceView.setText(formatPrice(sellPrice));
            if (closeType == 0) {
                positionPriceView.setText("无仓位");
            } else {
                positionPriceView.setText(formatPrice(positionPrice));
            }
            LogUtil.logWarnWithTag(TAG, "afterTextChanged--->buy price:" + buyPriceView.getText().toString().trim() + " sell price:" + sellPriceView.getText().toString().trim());
            // Every price change asks again for the buy-side maximum, which restarts the
            // buy-then-sell pair in showAmount.
            presenter.loadMaxTradable(true);
        }
    };

    private CompoundButton.OnCheckedChangeListener fokCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Acts only when fokEnabled is set. Toggling rewrites the label with or without "F"
            // (for example "挂单价" becomes "挂单价F"), and setText reruns the watcher, which sets
            // fokFlag from the text. A numeric price is rewritten unchanged, which reruns the
            // watcher so it picks up the new box state.
            if (fokEnabled) {
                fokFlag = isChecked ? 1 : 0;
                String price = priceView.getText().toString().trim();
                if (price.contains("对手价")) {
                    price = isChecked ? "对手价F" : "对手价";
                } else if (price.contains("挂单价")) {
                    price = isChecked ? "挂单价F" : "挂单价";
                } else if (price.contains("涨停价")) {
                    price = isChecked ? "涨停价F" : "涨停价";
                } else if (price.contains("跌停价")) {
                    price = isChecked ? "跌停价F" : "跌停价";
                }
                priceView.setText(price);
            }
        }
    };

    private View.OnClickListener priceStepListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.logVerboseWithTag(TAG, "点击 委托价格 + -" + priceMode);
            // Only the exact labels "对手价" and "挂单价" (without the F suffix) go to adjustPrice,
            // which steps the level-one snapshot instead of the label text.
            if (TextUtils.equals(priceMode, "对手价")) {
                adjustPrice(v);
                return;
            }
            if (TextUtils.equals(priceMode, "挂单价")) {
                adjustPrice(v);
                return;
            }
            // A limit label is replaced by its numeric limit price, so the step below starts from
            // that price.
            if (TextUtils.equals(priceMode, "涨停价")) {
                priceMode = limitUpPrice.label;
            }
            if (TextUtils.equals(priceMode, "跌停价")) {
                priceMode = limitDownPrice.label;
            }
            LogUtil.logVerboseWithTag(TAG, "委托价格--->" + priceMode);
            // Numeric stepping needs currentStock for the decimal count; otherwise the click does
            // nothing.
            if (isNumeric(priceMode) && currentStock != null) {
                LogUtil.logVerboseWithTag(TAG, "是数值 进行 + -");
                switch (v.getId()) {
                    case R.id.ll_price_add:
                        entrustPrice = DecimalUtils.addUnit(priceMode, currentStock.decimals);
                        break;
                    case R.id.ll_price_del:
                        try {
                            // A price of zero is written back unchanged instead of being stepped
                            // lower. Text that Float cannot parse becomes the placeholder.
                            if (Float.parseFloat(priceMode) == 0) {
                                entrustPrice = priceMode;
                                priceView.setText(entrustPrice);
                                return;
                            }
                        } catch (Exception e) {
                            entrustPrice = "- - - -";
                            priceView.setText(entrustPrice);
                            return;
                        }
                        entrustPrice = DecimalUtils.subtractUnit(priceMode, currentStock.decimals);
                        break;
                }
                priceView.setText(entrustPrice);
            }
        }
    };

    private View.OnClickListener handStepListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The current text is parsed first, so typed values are stepped too. Empty or
            // non-integer text leaves everything as it is. For example "3" becomes "4" with plus
            // and "2" with minus, and minus stops at 1.
            String count = handEdit.getText().toString().trim();
            if (TextUtils.isEmpty(count))
                return;
            try {
                handCount = Integer.parseInt(count);
            } catch (Exception e) {
                return;
            }
            switch (v.getId()) {
                case R.id.tv_hand_add:
                    handCount++;
                    break;
                case R.id.tv_hand_del:
                    if (handCount == 1)
                        return;
                    handCount--;
                    break;
            }
            handEdit.setText(String.valueOf(handCount));
        }
    };

    private View.OnClickListener buyModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_kc:
                    openMode = true;
                    break;
                case R.id.btn_pc:
                    openMode = false;
                    break;
            }
            // Refreshes the pressed state and the texts of the traditional buttons for the chosen
            // mode.
            updateTabButtons(openMode);
        }
    };

    private View.OnClickListener tradeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In the traditional layout the buy button sends order type 1 (open) or 3 (close), and
            // the sell button sends 2 or 4, depending on openMode. checkHandCount also reloads
            // handCount.
            switch (v.getId()) {
                case R.id.btn_traditional_buy:
                    if (openMode && checkHandCount()) {
                        confirmRiskThenOrder(1);//买开
                    } else if (!openMode && checkHandCount()) {
                        confirmRiskThenOrder(3);//买平
                    }
                    break;
                case R.id.btn_traditional_sell:
                    if (openMode && checkHandCount()) {
                        confirmRiskThenOrder(2);//卖开
                    } else if (!openMode && checkHandCount()) {
                        confirmRiskThenOrder(4);//卖平
                    }
                    break;
            }

        }
    };

    private View.OnClickListener orderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The three-key layout uses fixed open types for its first two keys. The third passes
            // closeType (3 or 4), which uses the same numbering as showOrderConfirm.
            switch (v.getId()) {
                case R.id.ll_order1:
                    if (checkHandCount()) {
                        confirmRiskThenOrder(1);//买开
                    }
                    break;
                case R.id.ll_order2:
                    if (checkHandCount()) {
                        confirmRiskThenOrder(2);//卖开
                    }
                    break;
                case R.id.ll_order3:
                    // Because of the short-circuit, checkHandCount runs only when a position
                    // exists. An invalid lot count then shows this same dialog after any toast
                    // from checkHandCount.
                    if (closeType == 0 || !checkHandCount()) {
                        showDialog("您要平仓的合约可用数量为0,请选择有效合约进行平仓!", "", true);
                        return;
                    }
                    confirmRiskThenOrder(closeType);//平仓
                    break;
            }
        }
    };

    private void confirmRiskThenOrder(final int orderType) {
        // With reminders off, the order goes straight to confirmation. Otherwise any risk message
        // opens a reminder dialog first: OK continues to the confirmation, and cancel closes it
        // without ordering.
        if (riskRemind) {
            String riskMessage = getRiskMessage();
            if (TextUtils.isEmpty(riskMessage)) {
                showOrderConfirm(orderType);
            } else {
                final DialogUtils dialog = new DialogUtils(context, "提醒", riskMessage, null, false);
                dialog.show();
                dialog.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickOk() {//委托
                        showOrderConfirm(orderType);
                    }

                    @Override
                    public void onClickCancel() {//关闭
                        dialog.dismiss();
                    }
                });
            }
        } else {
            showOrderConfirm(orderType);
        }
    }

    private View.OnClickListener queryKeyboardOpener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The keyboard popup is created once and reused. Each opening starts it with the
            // contract text currently shown.
            if (queryKeyboard == null) {
                queryKeyboard = new QueryKeyboardPopup(getActivity());
                queryKeyboard.setListener(queryInputListener);
            }
            String input = contractView.getText().toString().trim();
            queryKeyboard.setInput(input);
            queryKeyboard.showAtBottom(getActivity().findViewById(R.id.rg_btm));
        }
    };

    private class TabChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int index) {
            // The cursor slides from the old tab's offset to the new one. With tabWidth 270,
            // moving from tab 0 to tab 2 animates from 0 to 540 px. On the first selection
            // currentTab is -1, so the cursor starts at -270.
            Animation animation = new TranslateAnimation(tabWidth * currentTab, tabWidth * index, 0, 0);
            selectedTab = index;
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorView.startAnimation(animation);
            // Selecting the tab that is already current only replays the animation. Otherwise the
            // old page is hidden, the new page is added to fl_query the first time, and then
            // shown.
            if (currentTab != index) {
                //切换查询页面
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                if (currentTab != -1) {//不是第一次加载
                    fragmentTransaction.hide(pageFragments.get(currentTab));
                }
                if (!pageFragments.get(index).isAdded()) {//是否已经add过
                    //如果没有add过则加入
                    fragmentTransaction.add(R.id.fl_query, pageFragments.get(index));
                }
                fragmentTransaction.show(pageFragments.get(index));
                // commitAllowingStateLoss lets the swap commit even after the activity's state has
                // been saved.
                fragmentTransaction.commitAllowingStateLoss();
                currentTab = index;
            }
        }
    }

    /**
     * @return boolean
     * @Title: isNumeric
     * @Description: 判断是是数值（带小数）
     */
    private boolean isNumeric(String str) {
        // Accepts a run of digits with an optional fractional part, such as "12" or "0.1234".
        // Labels such as "对手价", the placeholder "- - - -", empty text and ".5" are rejected.
        Pattern pattern = Pattern.compile("^[0-9]+(.[0-9]*)?$");
        Matcher match = pattern.matcher(str);
        return match.matches();
    }

    private void updateCoveredCheckBox(String optionType) {
        // The box is unchecked every time. It is enabled, with the main colour, only for
        // optionType "C"; any other type shows it grey and disabled.
        int mainColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
        coveredCheckBox.setChecked(false);
        coveredCheckBox.setTextColor(TextUtils.equals(optionType, "C") ? mainColor : getResources().getColor(R.color.text_gray));
        coveredCheckBox.setEnabled(TextUtils.equals(optionType, "C"));
    }

    private String formatPrice(String price) {
        // Example: "" or "- - - -" become "0.000", while "0.1234" or a label such as "市价IOC" come
        // back unchanged.
        if (TextUtils.isEmpty(price) || TextUtils.equals(price, "- - - -")) {
            return "0.000";
        }
        return price;
    }

    private void initCodeList() {
        operLayout = (LinearLayout) rootView.findViewById(com.central.zyqqb.R.id.ll_oper);
        codeTableLayout = (LinearLayout) rootView.findViewById(com.central.zyqqb.R.id.ll_code_table);
        codeListView = (ListView) rootView.findViewById(com.central.zyqqb.R.id.lv_code);
        // Each result row shows the code, the name and the market number; taps go to
        // codeItemClickListener.
        codeAdapter = new BaseListAdapter<StockData>(context, R.layout.ql_item_listview_code) {
            @Override
            protected void convert(AdapterHelper helper, StockData item) {
                helper.setText2(R.id.tv_code, item.code);
                helper.setText2(R.id.tv_name, item.name);
                helper.setText2(R.id.tv_market, String.valueOf(item.market));
            }
        };
        codeListView.setAdapter(codeAdapter);
        codeListView.setOnItemClickListener(codeItemClickListener);
    }

    private void initFiveList() {
        // Ten placeholder rows in display order, 卖5 down to 卖1 and then 买1 to 买5.
        // updateFiveAndPrices rebuilds the rows in the same order.
        fiveItems.add(new PriceItem("卖5", null, ""));
        fiveItems.add(new PriceItem("卖4", null, ""));
        fiveItems.add(new PriceItem("卖3", null, ""));
        fiveItems.add(new PriceItem("卖2", null, ""));
        fiveItems.add(new PriceItem("卖1", null, ""));
        fiveItems.add(new PriceItem("买1", null, ""));
        fiveItems.add(new PriceItem("买2", null, ""));
        fiveItems.add(new PriceItem("买3", null, ""));
        fiveItems.add(new PriceItem("买4", null, ""));
        fiveItems.add(new PriceItem("买5", null, ""));
        fiveAdapter = new BaseListAdapter<PriceItem>(context, R.layout.ql_item_listview_five_disc, fiveItems) {
            @Override
            protected void convert(AdapterHelper helper, PriceItem item) {
                helper.setText2(R.id.tv_name, item.title);
                TextView priceTextView = (TextView) helper.getView(R.id.tv_price);
                priceTextView.setText(item.cell == null ? "- - - -" : item.cell.label);
                // A row without a price cell shows "- - - -" in the ql_price_up colour; otherwise
                // the cell supplies both the text and the colour.
                priceTextView.setTextColor(item.cell == null ? OrderQqFragment.this.getResources().getColor(R.color.ql_price_up) : item.cell.value);
                helper.setText2(R.id.tv_num, TextUtils.isEmpty(item.volume) ? "- - - -" : item.volume);
                // The divider is shown only at position 4, the 卖1 row, which separates the ask
                // side from the bid side.
                helper.getView(R.id.divider_line).setVisibility((helper.getPosition() == 4) ? View.VISIBLE : View.GONE);
            }
        };
        fiveListView.setAdapter(fiveAdapter);
        fiveListView.setOnItemClickListener(fiveItemClickListener);
    }

    //tab页的查询页面初始化
    private void initPages() {
        // The list order must match tabTitles, because tab ids index into this list. The
        // query_child_type values 10 and 12 set the two OrderQueryFragment instances apart.
        PositionFragment positionPage = new PositionFragment();    //持仓
        OrderCancelFragment cancelPage = new OrderCancelFragment();  //撤单
        Bundle orderArgs = new Bundle();
        orderArgs.putInt("query_child_type", 10);
        OrderQueryFragment orderPage = OrderQueryFragment.newInstance(orderArgs); //委托
        Bundle dealArgs = new Bundle();
        dealArgs.putInt("query_child_type", 12);
        OrderQueryFragment dealPage = OrderQueryFragment.newInstance(dealArgs); //成交
        pageFragments.add(positionPage);
        pageFragments.add(cancelPage);
        pageFragments.add(orderPage);
        pageFragments.add(dealPage);

    }

    private void placeOrder() {
        // Sends the order built from the flags that showOrderConfirm just set, so that method must
        // run first. A loading dialog stays up until showStockCodeText or showOrderResult closes
        // it.
        showLoading("委托中，请稍后...");
        final TradeOrderInfo order = new TradeOrderInfo();
        order.accountId = app.qqAccountInfo.loginConfig.accountId;
        order.branchCode = app.qqAccountInfo.loginConfig.branchCode;
        order.stockAccount = shareholderAccount;
        order.optionCode = contractCode;
        order.market = exchangeType;
        order.openCloseFlag = openCloseFlag;
        order.bsFlag = bsFlag;
        order.price = entrustPrice;
        // The covered flag is written only for covered orders; otherwise the order keeps its own
        // default.
        if (covered) {
            order.coveredFlag = 1;
        }
        order.priceType = orderPriceType;
        order.fokFlag = fokFlag;
        // Market price types 6, 7 and 8 are always sent as a single request.
        isMarketType = (orderPriceType == 0x06 || orderPriceType == 0x07 || orderPriceType == 0x08);
        // With splitting on, the lots are cut into requests of at most splitLimit. Example: 25
        // lots with a limit of 10 give pendingOrderCount 3 and requests of 10, 10 and 5. 20 lots
        // give two requests of 10, and 7 lots give one request of 7.
        if (!isMarketType && app.spUtils.getBoolean("dp_is_xj_divide", false)) {//是否开启拆单
            if (handCount % splitLimit > 0) {//不能被整除
                pendingOrderCount = handCount / splitLimit + 1;
            } else {//能整除
                pendingOrderCount = handCount / splitLimit;
            }
            for (int i = 1; i <= pendingOrderCount; i++) {
                order.quantity = splitLimit;
                if (i == pendingOrderCount && handCount % splitLimit > 0) {//最后一笔为余数
                    // order.quantity equals splitLimit at this point, so the last request carries
                    // handCount % splitLimit lots.
                    order.quantity = handCount % order.quantity;
                }
                presenter.sendTradeRequest(order);
            }
        } else {
            //直接提交
            pendingOrderCount = 1;
            // Without splitting, the whole lot count goes in one request, and pendingOrderCount 1
            // makes the first answer report success.
            order.quantity = handCount;
            presenter.sendTradeRequest(order);
        }
    }

    //委托成功后，保存合约到 zx_data
    private void saveZxStock() {
        // Adds the contract to app.mZxStockInfos and rewrites the whole list as JSON under
        // "zx_data". Nothing checks for an existing entry, so each successful order on the same
        // contract adds another one.
        OrderRecord stockInfo = new OrderRecord();
        stockInfo.code = contractCode;
        // The market code is stored as a byte; 0x12 fits.
        stockInfo.market = (byte) marketType;
        stockInfo.name = contractName;
        app.mZxStockInfos.add(stockInfo);
        app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
    }

    /**
     * 初始化动画导航条
     */
    private void initCursor() {
        // Example: screenWidth 1080 and four titles give tabWidth 270. A 60 dp cursor at 3 px per
        // dp is 180 px wide, so the offset is (270 − 180) / 2 = 45 px.
        cursorView = (ImageView) rootView.findViewById(com.central.zyqqb.R.id.cursor);
        tabWidth = (screenWidth / tabTitles.length);
        cursorOffset = (int) ((tabWidth - DensityUtils.dipToPx(context, cursorWidthDp)) / 2.0F);//计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorView.setImageMatrix(matrix);
    }

    private boolean checkHandCount() {
        // Empty text shows a toast and fails. Non-integer text fails without a message. Otherwise
        // the parsed value is stored in handCount for the order and the confirmation.
        String txtNums = handEdit.getText().toString().trim();
        if (TextUtils.isEmpty(txtNums)) {
            showToast("请输入手数");
            return false;
        }
        try {
            handCount = Integer.parseInt(txtNums);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private void showOrderConfirm(int orderType) {
        // The default texts describe a sell-close; each order type overwrites the parts that
        // differ.
        String orderAction = "";
        String openCloseText = "开平类型:平仓";
        String buySellText = "买卖类型:卖出";
        List<String> contentList = new ArrayList<>();
        Bundle argument = new Bundle();
        // The flags set here stay in fields and placeOrder reads them later, so the confirmation
        // must come before every order. Order types: 1 buy-open, 2 sell-open, 3 buy-close, 4
        // sell-close.
        switch (orderType) {//操作类型  1=买入开仓,2=卖出开仓,3=买入平仓,4=卖出平仓
            case 1://买入开仓
                bsFlag = 1;
                openCloseFlag = 1;
                covered = false;
                orderAction = "买入开仓";
                openCloseText = "开平类型:开仓";
                buySellText = "买卖类型:买入";
                break;
            case 2://卖出开仓
                bsFlag = 2;
                openCloseFlag = 1;
                // A sell-open is covered only when the box is ticked. Close orders (below) take
                // the covered flag from the held position's coveredType.
                covered = coveredCheckBox.isChecked();
                orderAction = "卖出开仓";
                openCloseText = "开平类型:开仓";
                break;
            case 3://买入平仓
                bsFlag = 1;
                openCloseFlag = 2;
                covered = coveredType == 1;
                orderAction = "买入平仓";
                buySellText = "买卖类型:买入";
                break;
            case 4://卖出平仓
                bsFlag = 2;
                openCloseFlag = 2;
                covered = coveredType == 1;
                orderAction = "卖出平仓";
                break;
            default:
                openCloseText = "";
                buySellText = "";
                break;
        }
        // The price comes from the buy column when bsFlag is 1 and from the sell column otherwise.
        // A buy-close therefore sends the buy column's price, not the position column's.
        entrustPrice = bsFlag == 1 ? buyPriceView.getText().toString() : sellPriceView.getText().toString();
        argument.putString("order_name", orderAction);
        contentList.add("资金账号：" + app.qqAccountInfo.loginConfig.accountId);
        contentList.add("股东账号：" + shareholderAccount);
        contentList.add("合约代码：" + contractCode + "(" + contractName + ")");
        contentList.add(buySellText);
        contentList.add(openCloseText);
        if (covered) {
            contentList.add("备兑标识:备兑");
        }
        // A numeric priceMode is shown as a limit price with its value. A label is shown by name,
        // and priceSource not being -1 then adds the price again. Example: "对手价" shows the label
        // and then the column price; a number has priceSource -1 and appears once; market labels
        // show no price line.
        if (isNumeric(priceMode)) {//限价
            contentList.add("价格类型：限价");
            contentList.add("委托价格：" + entrustPrice);
        } else {
            contentList.add("价格类型：" + priceMode);
        }
        if (priceSource != -1) {
            contentList.add("委托价格：" + entrustPrice);
        }
        contentList.add("委托数量：" + handCount);

        // 卖出开仓（非备兑）
        if (orderType == 2 && !covered) {
            // Margin estimate for a sell-open that is not covered, taken from the quote's unit
            // margin.
            contentList.add("保证金:" + unitMargin + " (预估值,仅供参考)");
        }
        // 买入平仓
        if (orderType == 3) {
            try {
                // Releases margin in proportion to the lots being closed. Example: marginAmount
                // "3000", positionQty "3" and 2 lots give 2000.0. A missing or non-numeric value
                // makes parseFloat throw, and the line is left out.
                float releaseMarginAmount = Float.parseFloat(marginAmount) / Float.parseFloat(positionQty) * handCount;
                LogUtil.logWarnWithTag(TAG, "占用保证金:" + marginAmount + " 实际持仓张数:" + positionQty + "委托张数:" + handCount);
                contentList.add("释放保证金:" + String.valueOf(releaseMarginAmount) + " (预估值,仅供参考)");
            } catch (Exception e) {
            }
        }

        isMarketType = (orderPriceType == 0x06 || orderPriceType == 0x07 || orderPriceType == 0x08);
        // The split note follows the same rule as placeOrder but appears only when the lots exceed
        // splitLimit. Example: 25 with a limit of 10 gives "将分成3笔委托,前2笔每笔10张，最后1笔5张", and 20 gives
        // "将分成2笔委托,每笔10张".
        if (!isMarketType && app.spUtils.getBoolean("dp_is_xj_divide", false)) {//是否开启拆单
            if (handCount > splitLimit) {//委托手数大于拆单值
                int orderCount;
                if (handCount % splitLimit > 0) {//不能被整除
                    orderCount = handCount / splitLimit + 1;
                } else {//能整除
                    orderCount = handCount / splitLimit;
                }
                if (handCount % splitLimit == 0) {//最后一笔也满足
                    contentList.add("将分成" + orderCount + "笔委托,每笔" + splitLimit + "张");
                } else {
                    contentList.add("将分成" + orderCount + "笔委托,前" + (orderCount - 1) + "笔每笔" + splitLimit + "张，最后1笔" + handCount % splitLimit + "张");
                }
            }
        }
        argument.putStringArrayList("order_content", (ArrayList<String>) contentList);
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(argument);
        dialog.setOnConfirmListener(confirmListener);
        // Confirmation is on unless "is_order_confirm" is saved as false; in that case the order
        // is sent without showing the dialog.
        if (app.spUtils.getBoolean("is_order_confirm", true)) {
            dialog.show(getFragmentManager(), "orderConfirmDialog");
        } else {
            placeOrder();
        }
    }

    private OrderConfirmDialog.OnConfirmListener confirmListener = new OrderConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            placeOrder();
        }
    };

    //五档行情及价格
    private void updateFiveAndPrices(StockData data) {
        // Skipped when the fragment has no activity or there is no quote. Array index 0 holds
        // level one, so the rows are built from level 5 of the ask side down to level 5 of the bid
        // side.
        if (getActivity() == null || data == null) {
            return;
        }
        PriceCell b5 = StringUtils2.toPriceCell(context, data.buyPrices[4], data.stockType, data.decimals, data.decimals);
        PriceCell b4 = StringUtils2.toPriceCell(context, data.buyPrices[3], data.stockType, data.decimals, data.decimals);
        PriceCell b3 = StringUtils2.toPriceCell(context, data.buyPrices[2], data.stockType, data.decimals, data.decimals);
        PriceCell b2 = StringUtils2.toPriceCell(context, data.buyPrices[1], data.stockType, data.decimals, data.decimals);
        PriceCell b1 = StringUtils2.toPriceCell(context, data.buyPrices[0], data.stockType, data.decimals, data.decimals);
        PriceCell a1 = StringUtils2.toPriceCell(context, data.sellPrices[0], data.stockType, data.decimals, data.decimals);
        PriceCell a2 = StringUtils2.toPriceCell(context, data.sellPrices[1], data.stockType, data.decimals, data.decimals);
        PriceCell a3 = StringUtils2.toPriceCell(context, data.sellPrices[2], data.stockType, data.decimals, data.decimals);
        PriceCell a4 = StringUtils2.toPriceCell(context, data.sellPrices[3], data.stockType, data.decimals, data.decimals);
        PriceCell a5 = StringUtils2.toPriceCell(context, data.sellPrices[4], data.stockType, data.decimals, data.decimals);

        fiveItems.clear();
        // Volumes are shown in lots through formatLots, using the quote's volumeUnit.
        fiveItems.add(new PriceItem("卖5", a5, formatLots(data.sellVolumes[4], data.volumeUnit)));
        fiveItems.add(new PriceItem("卖4", a4, formatLots(data.sellVolumes[3], data.volumeUnit)));
        fiveItems.add(new PriceItem("卖3", a3, formatLots(data.sellVolumes[2], data.volumeUnit)));
        fiveItems.add(new PriceItem("卖2", a2, formatLots(data.sellVolumes[1], data.volumeUnit)));
        fiveItems.add(new PriceItem("卖1", a1, formatLots(data.sellVolumes[0], data.volumeUnit)));
        fiveItems.add(new PriceItem("买1", b1, formatLots(data.buyVolumes[0], data.volumeUnit)));
        fiveItems.add(new PriceItem("买2", b2, formatLots(data.buyVolumes[1], data.volumeUnit)));
        fiveItems.add(new PriceItem("买3", b3, formatLots(data.buyVolumes[2], data.volumeUnit)));
        fiveItems.add(new PriceItem("买4", b4, formatLots(data.buyVolumes[3], data.volumeUnit)));
        fiveItems.add(new PriceItem("买5", b5, formatLots(data.buyVolumes[4], data.volumeUnit)));
        fiveAdapter.setData(fiveItems);

        // These cells also feed the shortcut taps in priceClickListener and the limit-label steps
        // in priceStepListener.
        nowPrice = StringUtils2.toPriceCellWithType(context, data.lastPrice, data.stockType, data.decimals, data.decimals);
        priceNowView.setText(nowPrice.label);
        priceNowView.setTextColor(nowPrice.value);

        PriceCell percentCell = StringUtils2.toPercentCell(context, data.changeRate, 2, 2, true);
        // The change rate is shown with two decimals and a "%" sign, coloured by its cell.
        fdView.setText(percentCell.label + "%");
        fdView.setTextColor(percentCell.value);

        limitUpPrice = StringUtils2.toPriceCell(context, data.limitUp, data.stockType, data.decimals, data.decimals);
        limitDownPrice = StringUtils2.toPriceCell(context, data.limitDown, data.stockType, data.decimals, data.decimals);
        priceUpView.setText(String.format(getString(R.string.ql_sjwt_price_up), limitUpPrice.label));
        priceDownView.setText(String.format(getString(R.string.ql_sjwt_price_down), limitDownPrice.label));
    }

    private void updateStockInfo(StockData data) {
        if (getActivity() == null || data == null) {
            return;
        }
        // The step unit label beside both +/- buttons is derived from 1.0 and the quote's decimal
        // count.
        String unit = DecimalUtils.divideByTenPowToString(1.0F, data.decimals, data.decimals);
        addUnitView.setText(unit);
        delUnitView.setText(unit);
        // setDefaultPrice runs before updatePriceColumns, so the columns use the priceSource it
        // has just set.
        setDefaultPrice();
        updateFiveAndPrices(data);
        updatePriceColumns(data);
    }

    /**
     * Latest quote, set by showStockInfo. While it is null, the price popup and numeric steps do
     * nothing and the watcher writes "- - - -" into the columns.
     */
    private StockData currentStock;

    @Override
    public OrderRequest getMaxTradable(boolean isBuy) {
        // Builds the max-quantity query from the current state, with the price taken from the buy
        // or sell column to match the side.
        LogUtil.logWarnWithTag(TAG, "getQuMaxAmount--->isBuy:" + isBuy + " gdzh:" + shareholderAccount);
        this.isBuy = isBuy;
        String buyPrice = buyPriceView.getText().toString().trim();
        String sellPrice = sellPriceView.getText().toString().trim();
        // Without a shareholder account, both labels are reset to their bare prefixes and no query
        // is built.
        if (TextUtils.isEmpty(shareholderAccount)) {
            buyNumView.setText("买开:");
            sellNumView.setText("卖开:");
            return null;
        }
        OrderRequest order = new OrderRequest();
        order.accountId = app.qqAccountInfo.loginConfig.accountId;
        order.branchCode = app.qqAccountInfo.loginConfig.branchCode;
        order.market = exchangeType;
        order.priceType = orderPriceType;
        order.fokFlag = fokFlag;
        order.coveredFlag = covered ? 1 : 0;
        order.stockAccount = shareholderAccount;
        order.optionCode = contractCode;
        order.bsFlag = isBuy ? 1 : 2;
        order.price = isBuy ? buyPrice : sellPrice;
        return order;
    }

    private void confirmNothing() {
    }

    private String formatLots(long volume, short lotSize) {
        // Example: volume 2550 with lotSize 100 gives "25", because integer division drops the
        // remainder. A lotSize of 0 returns the raw volume.
        if (lotSize != 0) {
            return String.valueOf(volume / lotSize);
        }
        return String.valueOf(volume);
    }

    //根据持仓和按钮样式更新下单按钮
    private void updateOrderButtons(boolean hasPosition, int side) {
        // The "entrust_btn_style" preference, true by default, chooses the three-key layout over
        // the traditional one. In the three-key layout, side 0 gives closeType 4 with a sell-close
        // label and any other side gives 3 with a buy-close label; a covered position shows "平备兑仓"
        // instead.
        boolean threeKeyStyle = app.spUtils.getBoolean("entrust_btn_style", true);
        threeKeyLayout.setVisibility(threeKeyStyle ? View.VISIBLE : View.GONE);
        traditionalLayout.setVisibility(!threeKeyStyle ? View.VISIBLE : View.GONE);
        if (threeKeyStyle) {
            if (hasPosition) {
                String coveredClose = "平备兑仓";
                if (side == 0) {
                    closeType = 4;
                    positionNameView.setText(coveredType != 1 ? "卖平" : coveredClose);
                } else {
                    closeType = 3;
                    positionNameView.setText(coveredType != 1 ? "买平" : coveredClose);
                }
            } else {
                closeType = 0;
                positionNameView.setText("平仓");
                positionPriceView.setText("无仓位");
            }
            buyNameView.setText("买开");
            sellNameView.setText(coveredCheckBox.isChecked() ? "备兑开仓" : "卖开");
            // The columns are redrawn for the new closeType. With no quote yet, updatePriceColumns
            // returns without drawing.
            updatePriceColumns(currentStock);
        } else {
            // The traditional layout has no position column; only the button texts for the current
            // mode are refreshed.
            updateTabButtons(openMode);
        }
    }

    private void updateTabButtons(boolean open) {
        // The open and close buttons always show opposite pressed states.
        kcButton.setSelected(open);
        pcButton.setSelected(!open);
        traditionalBuyButton.setText(open ? "买入开仓" : "买入平仓");
        traditionalSellButton.setText(open ? "卖出开仓" : "卖出平仓");
    }

    private void selectTab(int index) {
        try {
            // Checking the radio button fires TabChangeListener, which swaps the page. An index
            // with no child gives null, and nothing happens.
            View tab = tabGroup.getChildAt(index);
            if (tab instanceof RadioButton) {
                ((RadioButton) tab).setChecked(true);
            }
        } catch (Exception e) {
            LogUtil.logInfoWithTag(TAG, "changeIndex--->" + e.toString());
        }
    }

    private void adjustPrice(View v) {
        // Moves both level-one prices of the snapshot by one raw unit. A decrease stops at 0. The
        // columns are then redrawn from the snapshot until the next quote replaces it.
        if (stockSnapshot == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_price_add:
                //第一档卖价加，买卖默认第一档

                stockSnapshot.sellPrices[0] += 1;
                stockSnapshot.buyPrices[0] += 1;
                break;
            case R.id.ll_price_del:
                stockSnapshot.sellPrices[0] -= 1;
                stockSnapshot.buyPrices[0] -= 1;
                if (stockSnapshot.sellPrices[0] < 0) {
                    stockSnapshot.sellPrices[0] = 0;
                }
                if (stockSnapshot.buyPrices[0] < 0) {
                    stockSnapshot.buyPrices[0] = 0;
                }
                break;
        }
        updatePriceColumns(stockSnapshot);
    }

    private void updatePriceColumns(StockData data) {
        // Returns early when priceSource is outside 0 to 4 (a numeric or market price), so those
        // columns keep what the watcher wrote.
        if (getActivity() == null || (priceSource < 0 || priceSource > 4) || data == null) {
            return;
        }
        // The local names follow the 对手价 case: buyPrice holds level-one ask and sellPrice
        // level-one bid.
        PriceCell buyPrice = StringUtils2.toPriceCell(context, data.sellPrices[0], data.stockType, data.decimals, data.decimals);
        PriceCell sellPrice = StringUtils2.toPriceCell(context, data.buyPrices[0], data.stockType, data.decimals, data.decimals);
        PriceCell nowPrice = StringUtils2.toPriceCell(context, data.lastPrice, data.stockType, data.decimals, data.decimals);
        // With 对手价 the buy column shows the ask and the sell column the bid. A position with
        // closeType 3 shows the buy column's value, and any other closing position shows the sell
        // column's.
        if (priceSource == 0) {//对手价
            buyPriceView.setText(formatPrice(buyPrice.label));
            sellPriceView.setText(formatPrice(sellPrice.label));
            if (closeType == 0) {//无仓位
                positionPriceView.setText("无仓位");
            } else if (closeType == 3) {//买平
                positionPriceView.setText(formatPrice(buyPrice.label));
            } else {
                positionPriceView.setText(formatPrice(sellPrice.label));
            }
        } else if (priceSource == 1) {//挂单价
            buyPriceView.setText(formatPrice(sellPrice.label));
            sellPriceView.setText(formatPrice(buyPrice.label));
            if (closeType == 0) {//无仓位
                positionPriceView.setText("无仓位");
            } else if (closeType == 3) {//买平
                positionPriceView.setText(formatPrice(sellPrice.label));
            } else {
                positionPriceView.setText(formatPrice(buyPrice.label));
            }
        } else if (priceSource == 2) {//涨停价
            String limitPrice = formatPrice(DecimalUtils.divideByTenPowToString(data.limitUp, data.decimals, data.decimals));
            buyPriceView.setText(limitPrice);
            sellPriceView.setText(limitPrice);
            if (closeType == 0) {//无仓位
                positionPriceView.setText("无仓位");
            } else {
                positionPriceView.setText(formatPrice(limitPrice));
            }
        } else if (priceSource == 3) {//跌停价
            String limitPrice = formatPrice(DecimalUtils.divideByTenPowToString(data.limitDown, data.decimals, data.decimals));
            buyPriceView.setText(limitPrice);
            sellPriceView.setText(limitPrice);
            if (closeType == 0) {//无仓位
                positionPriceView.setText("无仓位");
            } else {
                positionPriceView.setText(formatPrice(limitPrice));
            }
        } else if (priceSource == 4) {//最新价
            buyPriceView.setText(formatPrice(nowPrice.label));
            sellPriceView.setText(formatPrice(nowPrice.label));
            if (closeType == 0) {//无仓位
                positionPriceView.setText("无仓位");
            } else {
                positionPriceView.setText(formatPrice(nowPrice.label));
            }
        }
    }

    //百分比 a为新值，b为参考价
    public double calcPercent(double a, double b) {
        // Returns the change from b to a in percent, rounded half up to one decimal. A zero b or
        // equal values give 0. Example: a 2.7 and b 3.0 give -10.0; a raw result of 12.34 gives
        // 12.3.
        if (b != 0) {
            if (a == b) {//相等则返回0
                return 0;
            } else {
                BigDecimal bigDecimal = new BigDecimal((a - b) / b * 100);
                LogUtil.logWarn("a=" + a + ",---b=" + b);
                return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            }
        }
        return 0;
    }

    //默认价格
    private void setDefaultPrice() {
        // Loads the saved price label, lot count, split limit and reminder setting into the
        // screen.
        LogUtil.logWarnWithTag(TAG, "---setDefaultPrice---");
        if (!skipSetDefault) {
            skipSetDefault = true;
            return;
        }

        priceMode = app.spUtils.getString("dp_name");
        if (TextUtils.isEmpty(priceMode))
            priceMode = "对手价";
        // The watcher runs inside setText, so priceMode ends up holding the last text written. For
        // the saved label "最新价" the watcher leaves priceSource at -1, and the check below then
        // sets it to 4.
        priceView.setText(priceMode);

        // A price carried in through app.dishPrice replaces the saved label on screen, and the
        // checks below compare against that text.
        if (!TextUtils.isEmpty(app.dishPrice)) {
            priceView.setText(app.dishPrice);
        }

        if (TextUtils.equals(priceMode, "对手价")) {
            priceSource = 0;
        } else if (TextUtils.equals(priceMode, "挂单价")) {
            priceSource = 1;
        } else if (TextUtils.equals(priceMode, "最新价")) {
            priceSource = 4;
        }

        String number = app.spUtils.getString("dp_number");
        // With no saved lot count, the default is 1 lot.
        if (TextUtils.isEmpty(number)) {
            number = "1";
        }
        handEdit.setText(number);

        String xjNumber = app.spUtils.getString("dp_xj_divide_number_hushi");
        if (TextUtils.isEmpty(xjNumber))
            xjNumber = "10";
        // With no saved limit, 10 is used. Larger saved values are cut to 10, so "25" becomes 10
        // while "5" stays 5.
        splitLimit = Integer.parseInt(xjNumber);
        if (splitLimit >= 10) {
            splitLimit = 10;
        }
        riskRemind = app.spUtils.getBoolean("is_risk_remind", true);
    }

    private String getRiskMessage() {
        // The ratio stays 0 when the menu is missing or has no entry for stockCode. The checks run
        // in a fixed order and the first hit is returned: moneyness, then expiry, then the
        // restriction flag. An empty string means no warning.
        double ratioPrice = 0;
        if (snapshotList != null) {
            for (StockItem menuItem : snapshotList.items) {
                if (TextUtils.equals(menuItem.code, stockCode)) {
                    ratioPrice = menuItem.ratio;
                    break;
                }
            }
        }
        //风险提示：虚实度是否超过10%
        double price = referencePrice;
        // For optionType "C" the warning fires at -10 or below: ratio 2.7 against reference 3.0
        // gives -10.0. For any other type the warning fires at 10 or above: reference 3.3 against
        // ratio 3.0 rounds to 10.0.
        if (TextUtils.equals(optionType, "C")) {
            LogUtil.logWarn("认购虚实度==" + calcPercent(ratioPrice, price));
            if (calcPercent(ratioPrice, price) <= -10) {
                return context.getResources().getString(R.string.order_risk_xs);
            }
        } else {
            LogUtil.logWarn("认沽虚实度==" + calcPercent(price, ratioPrice));
            if (calcPercent(price, ratioPrice) >= 10) {
                return context.getResources().getString(R.string.order_risk_xs);
            }
        }

        //风险提示：临近到期日或到期日为今日
        if (!TextUtils.isEmpty(expiryDate)) {
            // The calendar days from today to the expiry date (yyyyMMdd); 0 when it can't be
            // parsed.
            int days = DateUtils.daysBeforeToday(expiryDate);
            // Expiry within five days gives a warning. Zero days uses the "today" message; for
            // example 3 days fills 3 into the general expiry message.
            if (days <= 5) {
                if (days == 0) {
                    return context.getResources().getString(R.string.order_risk_today_dq);
                } else {
                    return String.format(context.getResources().getString(R.string.order_risk_dq), days);
                }
            }
        }
        //风险提示：合约有限制标识
        if (restrictionFlag != 0) {
            return context.getResources().getString(R.string.order_risk_tz);
        }

        return "";
    }

    /**
     * 功能：合约代码下拉列表选择
     */
    private AdapterView.OnItemClickListener codeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Applies the picked search result. The result table and the keyboard close, the
            // contract fields switch, and the exchange and account are derived again before the
            // quote is resubscribed and the contract's details are requested.
            operLayout.setVisibility(View.VISIBLE);
            codeTableLayout.setVisibility(View.GONE);

            if (queryKeyboard != null && queryKeyboard.isShowing()) {
                queryKeyboard.dismiss();
            }

            StockData stockData = codeAdapter.getItem(position);
            contractView.setText(stockData.code);
            titleView.setText(stockData.name);
            contractCode = stockData.code;
            contractName = stockData.name;
            marketType = stockData.market;
            exchangeType = marketType == 0x12 ? 1 : 2;
            shareholderAccount = app.qqAccountInfo.getStockAccount(exchangeType);
            presenter.subscribeQuote(stockData.market, stockData.code);
            presenter.submitOrder(exchangeType, contractCode, shareholderAccount);
        }
    };

    /**
     * 功能：五档点击将价格赋值到委托价格
     */
    private AdapterView.OnItemClickListener fiveItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tapped book row copies its price label into priceView. A row without a price gives
            // "- - - -", which the watcher matches with no label.
            if (fiveItems == null || fiveItems.size() == 0)
                return;
            PriceItem item = fiveItems.get(position);
            String price = item.cell == null ? "- - - -" : item.cell.label;
            priceView.setText(price);
        }
    };

}
