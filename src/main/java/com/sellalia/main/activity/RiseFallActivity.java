/*
 * Shows a rise/fall screen for a pair of contracts taken from the first quote-menu item, and
 * places buy-to-open orders on the rise leg, the fall leg, or both at once as a breach order. On
 * resume it requests the menu item's quote and contract list and sends a trade heartbeat. Replies
 * from the quote and trade clients reach handleHandlerMessage once this activity is their handler;
 * it keeps the 'H'-flagged contracts, subscribes to their details, fills the header views and
 * builds the three cells. A tap on a cell goes through onPlaceOrder and showOrderConfirm to
 * submitOrder, which may split a large quantity into timed orders. Fields carry state across these
 * steps: marketType, the three CellData objects, accountType, splitNumber and pendingOrderCount,
 * which counts the replies still due before the result dialog shows.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.dataset.RecordSet;
import app.dataset.RequestBuilder;
import app.dataset.TradeClient;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.bean.StockListEx;
import com.sellalia.common.bean.TradeOrderInfo;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.RiseFallCellView;
import com.sellalia.utils.DepthChartCalc;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.StringUtils2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 涨跌宝界面
 */
public class RiseFallActivity extends BaseActivity implements RiseFallCellView.OnPlaceOrderListener {

    /**
     * Log tag passed to every LogUtil call in this activity.
     */
    private String tag = RiseFallActivity.class.getSimpleName();

    /**
     * 当前选中股票
     */
    private StockData selectedStock;
    /**
     * Holds only the 'H'-flagged contracts from the latest list reply (arg1 27); findStockName and
     * the direction lookup in initRiseFallBreachViewData read it, and onDestroy clears it.
     */
    private List<StockData> stockList = new ArrayList<>();

    private TextView nowPriceView;  // 现价
    private TextView zdView;    // 涨跌
    private TextView fdView;    // 幅度
    private TextView nameView;    // 名称
    private TextView expertOptionView;
    private TextView dividedView;

    /**
     * The rise and fall cells each hold one leg, while the breach cell places both legs at once;
     * their CellData objects persist between quote updates and order placement.
     */
    private RiseFallCellView riseCellView;
    private RiseFallCellView.CellData riseCellData = new RiseFallCellView.CellData();
    private RiseFallCellView fallCellView;
    private RiseFallCellView.CellData fallCellData = new RiseFallCellView.CellData();
    private RiseFallCellView breachCellView;
    private RiseFallCellView.CellData breachCellData = new RiseFallCellView.CellData();

    /**
     * First item of the quote menu, set by requestMarketQuote; loadQuotes returns early while it
     * is null, and showStockPrices shows its name.
     */
    private StockItem marketType;
    /**
     * Raised by submitOrder and lowered by each order reply in handleHandlerMessage; the result
     * dialog shows only when it reaches zero.
     */
    private int pendingOrderCount;  // 未收到回报的委托单数
    /**
     * Lots per split order, recomputed by updateSplitNumber from the cell's market before each
     * preview and each submission.
     */
    private int splitNumber;
    /**
     * Set in showOrderConfirm (1 when the cell's market is 18, otherwise 2) and read by
     * submitOrder, so confirmation runs before any order is sent.
     */
    private int accountType;

    /**
     * Copied from the first contract in initRiseFallBreachViewData and passed to each calculator
     * run in computeProfits.
     */
    private double baseValue;   // 基本值
    /**
     * Multiplies raw prices into order and display prices: a raw last price of 1234 becomes
     * 0.1234.
     */
    private double unitScale = 0.0001;   // 换算系数

    /**
     * One calculator is reconfigured three times per computeProfits call, once per cell.
     */
    private DepthChartCalc calculator = new DepthChartCalc();

    /**
     * 在列表中找到股票名
     * @param code 行情返回的代码
     * @return 返回找到的股票名
     */
    private String findStockName(String code) {
        // Returns the name of the first stockList entry with this code; an empty or null code, or
        // one not in the list, gives null.
        if (!TextUtils.isEmpty(code)) {
            for (StockData sd : stockList) {
                if (sd.code.equals(code)) {
                    return sd.name;
                }
            }
        }
        return null;
    }

    /**
     * 计算三个cell的收益率
     */
    private void computeProfits() {
        // The current price is parsed from the price view's text, so it depends on showStockPrices
        // having run; non-numeric text, such as an empty view, throws NumberFormatException, which
        // is caught before any profit text changes.
        try {
            double price = Double.valueOf(nowPriceView.getText().toString());
            double upperPx = riseCellData.getPrice();
            double upperVol = riseCellData.getAmount() * unitScale;
            // lowerPx reads the fall cell's price.
            double lowerPx = fallCellData.getPrice();
            double lowerVol = fallCellData.getAmount() * unitScale;

            // Mode 1 gives the rise cell's rate, and modes 2 and 3 below reuse the same inputs for
            // the fall and breach cells; each run calls buildCurve before getResultValue reads the
            // result.
            calculator.configure(1, price, upperPx, upperVol, riseCellData.getQuantity(), baseValue, lowerPx, lowerVol, fallCellData.getQuantity());
            calculator.buildCurve();
            double resultValue = calculator.getResultValue();
            // The result is a fraction shown as a percentage rounded half-up to two places: 0.0532
            // becomes "5.32%".
            double percent = resultValue * 100;
            String percentText = new BigDecimal(percent).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            riseCellData.setProfitText(percentText + "%");

            calculator.configure(2, price, upperPx, upperVol, riseCellData.getQuantity(), baseValue, lowerPx, lowerVol, fallCellData.getQuantity());
            calculator.buildCurve();
            resultValue = calculator.getResultValue();
            percent = resultValue * 100;
            percentText = new BigDecimal(percent).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            fallCellData.setProfitText(percentText + "%");

            calculator.configure(3, price, upperPx, upperVol, riseCellData.getQuantity(), baseValue, lowerPx, lowerVol, fallCellData.getQuantity());
            calculator.buildCurve();
            resultValue = calculator.getResultValue();
            percent = resultValue * 100;
            percentText = new BigDecimal(percent).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            breachCellData.setProfitText(percentText + "%");

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The views looked up in initEvents come from this layout.
        setContentView(R.layout.activity_rise_fall);
    }

    /**
     * 计算出分组数量
     * @param type 商品类型
     */
    private void updateSplitNumber(int type) {
        // Types 1 and 18 read one stored split size and types 2 and 19 another; any other type
        // leaves splitNumber as it was. The type passed in is the market byte stored in the cell's
        // max count.
        if (type == 1 || type == 18) {
            String spNumber = app.spUtils.getString("dp_xj_divide_number_hushi");
            try {
                // A missing or non-numeric stored value falls back to the default number in string
                // resources.
                splitNumber = Integer.parseInt(spNumber);
            } catch (NumberFormatException e) {
                spNumber = getString(R.string.text_xianjia_defaultnum_hushi);
                splitNumber = Integer.parseInt(spNumber);
            }
        } else if (type == 2 || type == 19) {
            String spNumber = app.spUtils.getString("dp_xj_divide_number_shi");
            try {
                splitNumber = Integer.parseInt(spNumber);
            } catch (NumberFormatException e) {
                spNumber = getString(R.string.text_xianjia_defaultnum_shengshi);
                splitNumber = Integer.parseInt(spNumber);
            }
        }
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.txt_rise_fall));

        // All three cells report taps to onPlaceOrder; the fall and breach cells get their own
        // border, colour and arrow styles, while the rise cell is not restyled here.
        riseCellView = findViewById(R.id.cell_rise);
        riseCellView.listener = this;

        fallCellView = findViewById(R.id.cell_fall);
        fallCellView.listener = this;
        fallCellView.updateArrows(R.drawable.bg_dash_border_green, R.color.bg_fall_green, R.mipmap.image_fall, false, true);

        breachCellView = findViewById(R.id.line_breach);
        breachCellView.updateArrows(R.drawable.bg_dash_border_orange, R.color.bg_breach_orange, R.mipmap.image_rise, true, false);
        breachCellView.listener = this;

        nowPriceView = findViewById(R.id.tv_nowPrice);
        zdView = findViewById(R.id.tv_zd);
        fdView = findViewById(R.id.tv_fd);
        nameView = findViewById(R.id.tv_name);
        expertOptionView = findViewById(R.id.txt_expert_option);
        dividedView = findViewById(R.id.txt_divided);

        // A tap on the quote header opens SubMainActivity on page 2 for the latest quoted
        // contract; nothing happens before a quote has arrived.
        findViewById(R.id.rl_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedStock != null) {
                    jumpToSubMain(false, 2, selectedStock);
                }
            }
        });
        findViewById(R.id.rl_entry).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press opens page 4 for the same contract.
                if (selectedStock != null) {
                    jumpToSubMain(false, 4, selectedStock);
                }
                // Returning true keeps the click listener from also firing after a long press.
                return true;
            }
        });
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    /**
     * 相应跳转
     * @param isDouble 是否附带看涨/看跌方向
     * @param item 跳转到的子窗口对应的数字
     */
    private void jumpToSubMain(boolean isDouble, int item, StockData stockData) {
        // Both branches store the contract's name, market and code as JSON under "hyinfo" for the
        // next screen, which gets the page index as "sub_index"; the isDouble branch also records
        // the option type, "C" for direction 0 and "P" otherwise. This activity only passes false.
        if (isDouble) {
            Intent intent = new Intent(appContext, SubMainActivity.class);
            OrderRecord info = new OrderRecord();
            info.name = stockData.name;
            info.market = stockData.market;
            info.code = stockData.code;
            info.optionType = stockData.direction == 0 ? "C" : "P";
            int accuracy = stockData.decimals;
            PrefsHelper.getInstance(appContext).put("hyinfo", new Gson().toJson(info));
            intent.putExtra("sub_index", item);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, SubMainActivity.class);
            OrderRecord info = new OrderRecord();
            info.name = stockData.name;
            info.market = stockData.market;
            info.code = stockData.code;
            int accuracy = stockData.decimals;
            PrefsHelper.getInstance(appContext).put("hyinfo", new Gson().toJson(info));
            intent.putExtra("sub_index", item);
            startActivity(intent);
        }
    }

    /**
     * 请求报价，发送请求到报价线程
     */
    private void loadQuotes(boolean isFirst) {
        // Needs marketType from requestMarketQuote, which onResume calls first.
        if (marketType == null) {
            LogUtil.logVerboseWithTag(tag, "mTypeTmenu 数据没有获取到");
            return;
        }
        StockItem sItem = new StockItem();
        sItem.market = marketType.market;
        sItem.code = marketType.code;
        // Uses the first expiry month of the menu item; an empty month list throws here.
        sItem.date = marketType.dates.get(0);
        sItem.startIndex = 0;
        sItem.count = -1;

        // Makes this activity the quote client's handler so the reply comes to
        // handleHandlerMessage.
        QlMobileApp.getInstance().mHqNet.setHandler(messageHandler);

        // A field list read from preferences is sent with the request, along with the isFirst
        // flag.
        List<Integer> upperFloatTitleTypes = app.spUtils.getIntList();

        RequestBuilder.sendUserListRequest(QlMobileApp.getInstance().mHqNet, sItem, upperFloatTitleTypes, isFirst);
    }

    /**
     * 订阅行情
     * @param stocks 要订阅的股票集合
     */
    private void subscribeStockDetails(List<StockData> stocks) {
        // Called from handleHandlerMessage after each non-empty contract list; it sends the same
        // fixed field list each time, and detail replies come back to this handler.
        app.mHqNet.setHandler(messageHandler);

        List<Integer> titleNumberList = new ArrayList<>();
        titleNumberList.add(9);
        titleNumberList.add(10);
        titleNumberList.add(19);
        titleNumberList.add(170);
        titleNumberList.add(188);
        titleNumberList.add(5);
        RequestBuilder.sendBatchRequest(QlMobileApp.getInstance().mHqNet, stocks, titleNumberList);
    }

    /**
     * 取行情菜单中的第一个市场类型并发送请求
     */
    private void requestMarketQuote() {
        try {
            // Throws if the menu has no items; the catch then leaves marketType as it was, and
            // loadQuotes returns early while it is still null.
            marketType = QlMobileApp.getInstance().mTMenu.items.get(0);

            if (null != marketType) {
                byte market = marketType.market;
                String code = marketType.code;
                QlMobileApp.getInstance().mHqNet.setHandler(messageHandler);

                RequestBuilder.sendIntStringRequest(QlMobileApp.getInstance().mHqNet, market, code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动交易网络
     */
    private void startTradeNet() {
        try {
            // A null trade client is skipped; otherwise its replies come to this activity and a
            // login heartbeat is sent.
            TradeClient trade = app.mTradeqqNet;
            if (null != trade) {
                trade.setHandler(messageHandler);
                trade.sendLoginHeartbeat();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示现价、涨跌、幅度和名称
     */
    private void showStockPrices(StockData sd) {
        try {
            // formatPrice returns the text, its colour in value, and a trend code: 0 shows the up
            // icon, -2 the down icon, and -1 sets no icon.
            PriceCell priceCell = StringUtils2.formatPrice(appContext, sd.lastPrice, sd.preClose, sd.decimals, sd.decimals);
            nowPriceView.setText(priceCell.label);
            nowPriceView.setTextColor(priceCell.value);
            switch (priceCell.trend) {
                case 0:
                    nowPriceView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.up, 0, 0, 0);
                    break;
                case -1:

                    break;
                case -2:
                    nowPriceView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.down, 0, 0, 0);

                    break;
            }

            // The change uses the contract's decimals, while the change rate always uses two
            // decimals and gets a percent sign.
            priceCell = StringUtils2.formatChange(appContext, sd.change, sd.decimals, sd.decimals, true);

            zdView.setText(priceCell.label);
            zdView.setTextColor(priceCell.value);

            priceCell = StringUtils2.formatChange(appContext, sd.changeRate, 2, 2, true);
            fdView.setText(priceCell.label + "%");
            fdView.setTextColor(priceCell.value);

            // The name comes from the menu item, not from the quoted contract; a null marketType
            // throws here, and the catch logs it.
            nameView.setText(marketType.name);

        } catch (Exception e) {
            LogUtil.logInfoWithTag(tag, "loadMidData--->" + e.toString());
        }
    }

    /**
     * 初始化cell显示
     */
    private void initRiseFallBreachViewData(List<StockData> stocks) {
        try {
            // 从数据集合中取出两条数据
            if (stockList.size() != 2) return;

            StockData first = stocks.get(0);
            StockData second = stocks.get(1);
            byte market = first.market;

            // Finds the stored entry with the first quote's code (index 0 when it matches,
            // otherwise 1) and uses its direction: 0 puts the first quote on the rise cell, and
            // any other value puts it on the fall cell.
            if (stockList.get(stockList.get(0).code.equals(first.code) ? 0 : 1).direction == 0) {
                // 第一个是看涨
                riseCellData.setAmount(first.lastPrice);
                riseCellData.onChange(first.lastPrice);
                riseCellData.setMaxCount(market);
                riseCellData.setCode(first.code);
                riseCellData.setPrice(first.lastPrice * unitScale);

                fallCellData.setAmount(second.lastPrice);
                fallCellData.onChange(second.lastPrice);
                fallCellData.setMaxCount(market);
                fallCellData.setCode(second.code);
                fallCellData.setPrice(second.lastPrice * unitScale);
            } else {
                // 第一个是看跌
                fallCellData.setAmount(first.lastPrice);
                fallCellData.onChange(first.lastPrice);
                fallCellData.setMaxCount(market);
                fallCellData.setCode(first.code);
                fallCellData.setPrice(first.lastPrice * unitScale);

                riseCellData.setAmount(second.lastPrice);
                riseCellData.onChange(second.lastPrice);
                riseCellData.setMaxCount(market);
                riseCellData.setCode(second.code);
                riseCellData.setPrice(second.lastPrice * unitScale);
            }

            // limitAmount tags each cell by role (1 rise, 2 fall, 3 breach), and onPlaceOrder
            // and showOrderConfirm branch on this value.
            riseCellData.setLimitAmount(1);
            fallCellData.setLimitAmount(2);
            // The breach cell combines both legs, so its amount is the sum of the two prices.
            breachCellData.setAmount(first.lastPrice + second.lastPrice);
            breachCellData.onChange(first.lastPrice + second.lastPrice);
            breachCellData.setLimitAmount(3);
            breachCellData.setMaxCount(market);
            // Profits are computed before setCell so the views receive the new profit texts.
            baseValue = first.baseValue;
            computeProfits();

            riseCellView.setCell(riseCellData);
            fallCellView.setCell(fallCellData);
            breachCellView.setCell(breachCellData);

        } catch (Exception e) {
            LogUtil.logVerboseWithTag(tag, "initRiseFallBreachViewData: 初始化涨跌宝cell数据异常" + e.getLocalizedMessage());
        }
    }

    @Override
    protected void handleHandlerMessage(Message msg) {
        // what 100 and 101 handle the contract list (arg1 27) and single quotes (arg1 10) the same
        // way; 100 also handles detail lists, record sets and order replies, and 102 carries trade
        // messages.
        switch (msg.what) {
            case 100://请求内容成功
                switch (msg.arg1) {
                    case 27: {
                        // Replaces stockList with the 'H'-flagged contracts; if the object is not
                        // a list, the old contents stay and are subscribed again.
                        if (msg.obj instanceof StockListEx) {
                            StockListEx stockListEx = (StockListEx) msg.obj;
                            if (stockList != null) {
                                stockList.clear();
                            } else {
                                stockList = new ArrayList<>();
                            }
                            for (int i = 0; i < stockListEx.stocks.size(); i++) {
                                if (stockListEx.stocks.get(i).flag == 'H') {
                                    stockList.add(stockListEx.stocks.get(i));
                                }
                            }
                        }
                        if (stockList.size() > 0) {
                            subscribeStockDetails(stockList);
                        }
                        break;
                    }
                    case 10:
                        if (msg.obj instanceof StockData) {
                            // Keeps the quote for the header click handlers and refreshes the
                            // price views.
                            selectedStock = (StockData) msg.obj;
                            LogUtil.logVerboseWithTag(tag, "handlerRecvMsg: ");
                            showStockPrices(selectedStock);
                        }
                        break;
                    case 36:
                        try {
                            // The detail reply for the subscribed contracts builds the three
                            // cells; a reply of the wrong type throws ClassCastException, which is
                            // caught.
                            List<StockData> sd = (List<StockData>) msg.obj;
                            if (sd != null) {
                                initRiseFallBreachViewData(sd);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 73:
                        try {
                            RecordSet rs = (RecordSet) msg.obj;
                            if (rs != null) {
                                // Fields 20 and 21 of the record fill the two text views below the
                                // header.
                                String expertOption = rs.getString(20);
                                String divided = rs.getString(21);
                                LogUtil.logVerboseWithTag(tag, "handlerRecvMsg: " + expertOption + divided);
                                expertOptionView.setText(expertOption);
                                dividedView.setText(divided);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 213: {
                        Object object2 = msg.obj;
                        if (object2 instanceof String) {
                            String data = (String) object2;
                            // Each order reply lowers the count, and the success dialog appears
                            // only after the last reply of the batch, such as the third reply of a
                            // three-way split.
                            pendingOrderCount--;
                            if (pendingOrderCount == 0) {
                                showNonCancelableDialog("委托成功" + data, "");
                            }
                        }
                        break;
                    }
                }
                break;

            case 101:
                switch (msg.arg1) {
                    case 27: {
                        if (msg.obj instanceof StockListEx) {
                            StockListEx stockListEx = (StockListEx) msg.obj;
                            if (stockList != null) {
                                stockList.clear();
                            } else {
                                stockList = new ArrayList<>();
                            }
                            for (int i = 0; i < stockListEx.stocks.size(); i++) {
                                if (stockListEx.stocks.get(i).flag == 'H') {
                                    stockList.add(stockListEx.stocks.get(i));
                                }
                            }
                        }
                        if (stockList.size() > 0) {
                            subscribeStockDetails(stockList);
                        }
                        break;
                    }
                    case 10:
                        if (msg.obj instanceof StockData) {
                            selectedStock = (StockData) msg.obj;
                            showStockPrices(selectedStock);
                        }
                        break;
                }
                break;
            case 102:
                int tradeType = msg.arg1;
                if (tradeType == 73 || tradeType == 213) {
                    // A heartbeat or order message counts as a reply, and the message is shown
                    // once no more replies are due.
                    String message = msg.obj.toString();
                    pendingOrderCount--;
                    if (pendingOrderCount == 0) {
                        showNonCancelableDialog(message, "");
                    }
                    LogUtil.logVerboseWithTag(tag, "handlerRecvMsg: " + message);
                }
                break;
        }
    }

    /**
     * 显示委托确认窗口
     */
    private void showOrderConfirm(final RiseFallCellView.CellData cellData) {
        // Builds the dialog arguments: the title, the up colour, and lines listing the accounts
        // and order details.
        final ArrayList<String> contentList = new ArrayList<>();
        Bundle args = new Bundle();
        args.putString("order_name", "买入开仓");
        args.putInt("order_color", getResources().getColor(R.color.ql_price_up));
        // Market 18 selects account type 1 and any other market selects 2; the field keeps this
        // value for submitOrder.
        accountType = cellData.getMaxCount() == 18 ? 1 : 2;
        String stockAccount = app.qqAccountInfo.getStockAccount(accountType);
        contentList.add("资金账号：" + app.qqAccountInfo.loginConfig.fundAccount);
        contentList.add("股东账号：" + stockAccount);
        // A breach order lists both legs, each with the breach cell's quantity.
        if (cellData.getLimitAmount() == 3) {
            appendOrderDetails(riseCellData, contentList, cellData.getQuantity());
            appendOrderDetails(fallCellData, contentList, cellData.getQuantity());
        } else {
            appendOrderDetails(cellData, contentList, cellData.getQuantity());
        }

        args.putStringArrayList("order_content", contentList);
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(args);

        // Confirming submits the same legs that were listed.
        dialog.setOnConfirmListener(new OrderConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                if (cellData.getLimitAmount() == 3) {
                    submitOrder(riseCellData, cellData.getQuantity());
                    submitOrder(fallCellData, cellData.getQuantity());
                } else {
                    submitOrder(cellData, cellData.getQuantity());
                }
            }
        });
        // When the "is_order_confirm" preference is off (it defaults to on), the orders are sent
        // without a dialog.
        if (app.spUtils.getBoolean("is_order_confirm", true)) {
            dialog.show(getSupportFragmentManager(), "orderConfirmDialog");
        } else {
            if (cellData.getLimitAmount() == 3) {
                submitOrder(riseCellData, cellData.getQuantity());
                submitOrder(fallCellData, cellData.getQuantity());
            } else {
                submitOrder(cellData, cellData.getQuantity());
            }
        }
    }

    /**
     * 点击事件的回调方法，在该方法中区分多种情况
     */
    @Override
    public void onPlaceOrder(RiseFallCellView.CellData cellData) {
        // Role values 1 to 3 come from setLimitAmount in initRiseFallBreachViewData; the value
        // only changes the log line, and every tap goes on to the confirm step.
        switch (cellData.getLimitAmount()) {
            case 1: { // 看涨
                LogUtil.logVerboseWithTag(tag, "placeOrderButtonClick:  rise item");
                break;
            }
            case 2: { // 看跌
                LogUtil.logVerboseWithTag(tag, "placeOrderButtonClick:  fall item");
                break;
            }
            case 3: { // 看涨跌
                LogUtil.logVerboseWithTag(tag, "placeOrderButtonClick:  breach item");
                break;
            }
        }
        showOrderConfirm(cellData);
    }

    private void appendOrderDetails(RiseFallCellView.CellData cellData, ArrayList<String> contentList, int cellAmount) {
        // The price is the raw amount scaled and shown with four decimals, the same text that
        // submitOrder sends, so the preview matches the request.
        String code = cellData.getCode();
        String priceText = String.format(Locale.CHINA, "%.4f", cellData.getAmount() * unitScale);
        contentList.add("合约代码：" + code + "(" + findStockName(code) + ")");
        contentList.add("买卖类型：买入");
        contentList.add("开平类型：开仓");
        contentList.add("委托价格：" + priceText);
        contentList.add("委托数量：" + cellAmount);
        // 分笔下单
        updateSplitNumber(cellData.getMaxCount());
        if (app.spUtils.getBoolean("dp_is_xj_divide", false)) {
            if (cellAmount > splitNumber) {
                // This is ceiling division: 25 lots with splitNumber 10 gives 3 orders, the first
                // two of 10 lots and the last of 5. This text only previews the split that
                // submitOrder performs.
                int splitCount = cellAmount / splitNumber;
                if (cellAmount % splitNumber > 0) {
                    splitCount = splitCount + 1;
                }
                int lastNum = cellAmount % splitNumber;
                // With 20 lots and a splitNumber of 10, lastNum is 0 and the text reads two orders
                // of 10 each.
                if (lastNum == 0) {
                    contentList.add("将分成" + splitCount + "笔委托,每笔" + splitNumber + "张");
                } else {
                    contentList.add("将分成" + splitCount + "笔委托,前" + (splitCount - 1) + "笔每笔" + splitNumber + "张,最后1笔" + lastNum + "张");
                }
            }
        }
    }

    /**
     * 提交委托，如果订单数量比系数值要大，则使用倒计时按照不同倍率将订单提交若干个订单
     * @param cellData
     * @param cellAmount
     */
    private void submitOrder(RiseFallCellView.CellData cellData, final int cellAmount) {
        // Counts one order; a breach order calls submitOrder twice, so both legs add to the
        // count. A count below zero, left by a failed heartbeat (73), starts again from zero.
        pendingOrderCount = Math.max(pendingOrderCount, 0) + 1;
        showLoadingDialog("委托中，请稍后...");
        // Order replies come to this activity, where each one lowers pendingOrderCount.
        app.mTradeqqNet.setHandler(messageHandler);

        final TradeOrderInfo order = new TradeOrderInfo();
        String stockAccount = app.qqAccountInfo.getStockAccount(accountType);
        order.capitalAccount = app.qqAccountInfo.loginConfig.fundAccount;
        order.shareholderAccount = app.qqAccountInfo.loginConfig.shareholderAccount;
        order.stockAccount = stockAccount;
        order.optionCode = cellData.getCode();
        order.market = accountType;
        // Every order sent here uses the same fixed flags and price type; only the code, price,
        // account and quantity vary.
        order.openCloseFlag = 1;
        order.bsFlag = 1;
        order.price = String.format(Locale.CHINA, "%.4f", cellData.getAmount() * unitScale);
        order.priceType = 1;
        order.fokFlag = 0;

        updateSplitNumber(cellData.getMaxCount());
        if (app.spUtils.getBoolean("dp_is_xj_divide", false) && cellAmount > splitNumber) {
            int splitCount = cellAmount / splitNumber;
            if (cellAmount % splitNumber > 0) {
                splitCount = splitCount + 1;
            }
            // Each split order is expected to produce one response; the success dialog only shows
            // once this count reaches zero in handleHandlerMessage. One order is already counted.
            pendingOrderCount += splitCount - 1;
            final int count = splitCount;
            // The interval comes from the "dp_time" preference and defaults to the number in
            // string resources.
            String intervalTimeStr = getString(R.string.txt_split_interval_time);
            int defaultInterval = Integer.valueOf(intervalTimeStr);
            int interval = app.spUtils.getInt("dp_time", defaultInterval);
            int totalTime = interval * splitCount + interval;
            // Runs one tick per split order plus one spare interval: for 25 lots with splitNumber
            // 10 and interval 500 ms, splitCount is 3 and totalTime is 2000 ms. Only the first
            // splitCount ticks send an order, and onFinish sends any order not yet sent.
            CountDownTimer timer = new CountDownTimer(totalTime, interval) {
                private int sent = 0;

                @Override
                public void onTick(long millisUntilFinished) {
                    if (sent < count) {
                        sendSplitOrder();
                    }
                }

                // Reuses one order object and changes only its quantity before each send.
                private void sendSplitOrder() {
                    order.quantity = splitNumber;
                    // The last split order carries the remainder (25 % 10 = 5) unless the amount
                    // divides evenly.
                    if (sent == count - 1 && cellAmount % splitNumber != 0) {
                        order.quantity = cellAmount % splitNumber;
                    }
                    app.mTradeqqNet.sendRequest213(order);
                    sent++;
                }

                @Override
                public void onFinish() {
                    // Sends whatever the ticks did not, so the number of orders sent reaches count
                    // even if ticks were missed.
                    while (sent < count) {
                        sendSplitOrder();
                    }
                }
            };
            timer.start();
        } else {
            // Below the split size, or with splitting off, one order carries the whole quantity.
            order.quantity = cellAmount;
            app.mTradeqqNet.sendRequest213(order);
        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onDestroy() {
        // Releases the stock list, cell data, views and calculator when the screen is destroyed.
        super.onDestroy();
        stockList.clear();
        riseCellData = null;
        fallCellData = null;
        breachCellData = null;
        riseCellView = null;
        fallCellView = null;
        breachCellView = null;
        calculator = null;
    }

    @Override
    protected void onResume() {
        // Runs on every resume; the menu request comes first because it sets marketType, which
        // loadQuotes needs, and the trade heartbeat follows.
        super.onResume();
        requestMarketQuote();
        loadQuotes(true);
        startTradeNet();
    }
}
