/*
 * Runs an order screen for option strategies, where the intent's visible_index (0 to 13) picks the
 * strategy, the strategy view that is shown, and whether the embedded fragment reports single
 * entries or pairs. A selection calls buildOrders, which makes a list of one or two legs, fills
 * the price fields and asks for a margin quote for uncovered sell legs; the reply is written back
 * into the matching leg. Price and quantity edits go through text watchers into the legs and the
 * active strategy view, and the view sends its profit and loss texts back through
 * policyResultListener. Confirming an order sends the legs one at a time: leg 1 is sent only after
 * leg 0's reply arrives. placeOrder, handleHandlerMessage and onOrderResult share orderList,
 * completedOrderCount and orderMessages to do this.
 */
package com.sellalia.policy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chart.calc.ChartItem;
import app.chart.calc.ChartItemList;
import app.chart.calc.ChartTexts;
import app.chart.calc.PriceResolver;
import app.dataset.RecordSet;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ExtendedPair;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.bean.TradeOrderInfo;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.hq.fragment.QLMTxbjFragment;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.policy.view.PolicyBdmcView;
import com.sellalia.policy.view.PolicyBhmrView;
import com.sellalia.policy.view.PolicyNzdView;
import com.sellalia.policy.view.PolicyOneLegView;
import com.sellalia.policy.view.PolicyTpView;
import com.sellalia.policy.view.PolicyView;
import com.sellalia.policy.view.PolicyWdView;
import com.sellalia.policy.view.PolicyWdzzView;
import com.sellalia.policy.view.PolicyWzView;
import com.sellalia.policy.view.PolicyWzzzView;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.NumberFormatUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements OnEntrySelectListener so that the one-leg strategies (visibleIndex 0 to 5) get single
 * selections in onEntrySelected. The two-leg strategies use pairListener instead.
 */
public class QLPolicyTradeActivity extends BaseActivity implements QLMTxbjFragment.OnEntrySelectListener {

    private static final String TAG = QLPolicyTradeActivity.class.getSimpleName();

    /**
     * Only the view that matches visibleIndex is made visible and given a result listener in
     * initListeners. The other views stay in the layout untouched.
     */
    private PolicyBhmrView bhmrView;
    private PolicyBdmcView bdmcView;
    private PolicyNzdView nzdView;
    private PolicyOneLegView oneLegView;
    private PolicyTpView tpView;
    private PolicyWzView wzView;
    private PolicyWdView wdView;
    private PolicyWzzzView wzzzView;
    private PolicyWdzzView wdzzView;

    /**
     * etPrice and its add/delete controls edit leg 0's price. The "2" controls below edit leg 1's
     * price.
     */
    private EditText etPrice;
    private Button btnOrder;
    /**
     * tvOperTime shows the scenario text from updateOperTimeLabel. The break-even labels (tvYkph1,
     * tvYkph2) and the max gain and loss labels are filled only by policyResultListener.
     */
    private TextView tvOperTime,tvBigGains,tvBigLoss,tvYkph1,tvYkph2;

    private LinearLayout llPriceAdd,llPriceDel;
    private TextView tvDelUnit,tvAddUnit;
    private TextView tvPLabel;

    /**
     * Holds the second price editor. It is hidden for visibleIndex 0 to 5, which build a single
     * leg, and left as the layout has it otherwise.
     */
    private LinearLayout llRightPrice;
    private EditText etPrice2;
    private LinearLayout llPriceAdd2,llPriceDel2;
    private TextView tvDelUnit2,tvAddUnit2;
    private TextView tvHandDel,tvHandAdd;
    private EditText etHand;

    /**
     * Stays null until the first selection. Each later selection replaces the whole list, so any
     * edited prices and margins stored in the old legs are dropped.
     */
    private ChartItemList orderList;//订单列表
    private StockItem subAccountInfo;//查询股票持仓用

    public QLMTxbjFragment txbjFragment = null;
    /**
     * Set to -1 when the extra is missing. No switch has a case for -1, so no strategy view is
     * shown, and initEvents registers the pair listener.
     */
    private int visibleIndex = -1;
    /**
     * One quantity is shared by every leg. Each sent order and each confirmation line uses this
     * same value.
     */
    private int handNum = 1;//委托数量
    /**
     * Also the index of the leg whose order reply is awaited. handleHandlerMessage reads the leg
     * name at this index before onOrderResult increments it.
     */
    private int completedOrderCount = 0;//统计已经完成的订单数量
    private List<String> orderMessages = new ArrayList<>();//委托结果--显示
    /**
     * Set just before each queryMarginForOrder call, so that the 252 reply in handleHandlerMessage
     * knows which leg gets its unitMargin.
     */
    private int queryOrderIndex = -1;//查询下单保证金索引
    private boolean listenersReady = false;//监听已设置

    /**
     * Receives the stock position query started by queryStockCost. It looks for the row whose code
     * (column 8) and market (column 7) match subAccountInfo, and gives its cost price (column 34)
     * to the views for strategies 0 and 1. It stops at the first match, and no match leaves the
     * cost price unset.
     */
    private Handler costHandler = new Handler() {//成本
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case 100:
                    switch (msg.arg1) {
                        case 10:
                            RecordSet recordSet = (RecordSet) msg.obj;
                            int rows = recordSet.getRowCount();
                            recordSet.moveToFirst();
                            for (int row = 0; row < rows; row++) {
                                recordSet.moveTo(row);
                                String resultOptCode = recordSet.getString(8);
                                int resultMarketIndex = recordSet.getInt(7);
                                // TextUtils.equals also counts two null codes as equal.
                                // subAccountInfo must be non-null here, or this line throws inside
                                // the handler.
                                if (TextUtils.equals(subAccountInfo.code, resultOptCode) && subAccountInfo.market == resultMarketIndex) {//匹配持仓 成本价
                                    String cbj = recordSet.getString(34);//成本价
                                    LogUtil.logWarnWithTag(TAG, "成本价:" + cbj);
                                    if (bhmrView != null) {
                                        bhmrView.setCbj(cbj);
                                    }
                                    if (bdmcView != null) {
                                        bdmcView.setCbj(cbj);
                                    }
                                    return;
                                }
                            }
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Sets costHandler on app.mTradegpNet so that this reply goes to the cost parser. The query
     * uses the stock account's fund account, password, code and market. Any exception while
     * building or sending it is logged and dropped, which leaves the cost price unset.
     */
    public void queryStockCost() {//获取持仓信息
        try {
            LogUtil.logWarnWithTag(TAG, "开始查询股票持仓--成本价");
            app.mTradegpNet.setHandler(costHandler);
            ExtendedPair extendedPair = new ExtendedPair();
            extendedPair.fundAccount = app.gpAccountInfo.loginConfig.fundAccount;
            extendedPair.tradePassword = app.gpAccountInfo.loginConfig.password;
            extendedPair.startIndex = 0;
            extendedPair.stockCode = subAccountInfo.code;
            extendedPair.market = String.valueOf(subAccountInfo.market);
            // Rows are requested from index 0 and at most 50 come back, so costHandler scans only
            // those rows.
            extendedPair.queryCount = 50;
            app.mTradegpNet.sendSubType10(extendedPair);
        } catch (Exception e) {
            LogUtil.logInfoWithTag(TAG, e.toString());
        }
    }

    /**
     * Reads the strategy index and the position item from the intent, puts the selection fragment
     * in place, and looks up every view. The findViewById calls need the layout that initData sets
     * with setContentView to be in place already.
     */
    @Override
    protected void initEvents() {
        Intent intent = getIntent();
        visibleIndex = intent.getIntExtra("visible_index", -1);
        subAccountInfo = (StockItem) intent.getSerializableExtra("sub_index");
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        txbjFragment = new QLMTxbjFragment();
        // Indices 0 to 5 are single-leg strategies and get the entry listener. Every other value,
        // including -1 and anything above 13, gets the pair listener.
        if (visibleIndex>=0 && visibleIndex<=5){
            txbjFragment.setEntryListener(this);
        }else {
            txbjFragment.setPairListener(pairListener);
        }
        // replace puts the fragment into fl_container in place of any fragment already there.
        // commit runs the transaction asynchronously, not at once.
        beginTransaction.replace(R.id.fl_container, txbjFragment);
        beginTransaction.commit();


        bhmrView = (PolicyBhmrView) findViewById(R.id.bhmrView);
        bdmcView = (PolicyBdmcView) findViewById(R.id.bdmcView);
        oneLegView = (PolicyOneLegView) findViewById(R.id.oneLegView);
        tpView = (PolicyTpView) findViewById(R.id.tpView);
        wzView = (PolicyWzView) findViewById(R.id.wzView);
        wdView = (PolicyWdView) findViewById(R.id.wdView);
        wzzzView = (PolicyWzzzView) findViewById(R.id.wzzzView);
        wdzzView = (PolicyWdzzView) findViewById(R.id.wdzzView);
        nzdView = (PolicyNzdView) findViewById(R.id.nzdView);


        tvOperTime = (TextView) findViewById(R.id.tv_operTime);
        tvBigGains = (TextView) findViewById(R.id.tv_bigGains);
        tvBigLoss = (TextView) findViewById(R.id.tv_bigLoss);
        tvYkph1 = (TextView) findViewById(R.id.tv_ykph1);
        tvYkph2 = (TextView) findViewById(R.id.tv_ykph2);
        btnOrder = (Button) findViewById(R.id.btn_order);

        tvHandDel = (TextView) findViewById(R.id.tv_hand_del);
        tvHandAdd = (TextView) findViewById(R.id.tv_hand_add);
        etHand = (EditText) findViewById(R.id.et_hand);
        btnOrder = (Button) findViewById(R.id.btn_order);

        etPrice = (EditText) findViewById(R.id.et_price);
        llPriceAdd = (LinearLayout) findViewById(R.id.ll_price_add);
        llPriceDel = (LinearLayout) findViewById(R.id.ll_price_del);
        tvDelUnit = (TextView) findViewById(R.id.tv_del_unit);
        tvAddUnit = (TextView) findViewById(R.id.tv_add_unit);

        llRightPrice = (LinearLayout) findViewById(R.id.ll_right_price);
        etPrice2 = (EditText) findViewById(R.id.et_price2);
        llPriceAdd2 = (LinearLayout) findViewById(R.id.ll_price_add2);
        llPriceDel2 = (LinearLayout) findViewById(R.id.ll_price_del2);
        tvDelUnit2 = (TextView) findViewById(R.id.tv_del_unit2);
        tvAddUnit2 = (TextView) findViewById(R.id.tv_add_unit2);

        tvPLabel = (TextView) findViewById(R.id.tv_pLabel);
        TextView tvPrLabel = (TextView) findViewById(R.id.tv_prLabel);

    }

    /**
     * Attaches the input listeners. The watchers also fire when code calls setText on these
     * fields, so each programmatic price or quantity change reaches the legs and the strategy view
     * in the same way as typing.
     */
    @Override
    protected void loadData() {
        tvHandDel.setOnClickListener(handClickListener);
        tvHandAdd.setOnClickListener(handClickListener);
        etPrice.addTextChangedListener(priceTextWatcher);
        etPrice2.addTextChangedListener(price2TextWatcher);
        etHand.addTextChangedListener(handTextWatcher);

        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {// 防止快速点击
                // A second tap that isFastClick rejects is ignored completely.
                if (NumberFormatUtils.isFastClick()) {
                    return;
                }
                // A blank quantity is reset to 1 before the confirmation. The setText fires
                // handTextWatcher, which passes the 1 on to the active strategy view.
                if (TextUtils.isEmpty(etHand.getText().toString().trim())) {
                    handNum = 1;
                    etHand.setText("" + handNum);
                }
                // Without a trade login the login screen opens and no confirmation is shown. The
                // user has to tap again after logging in.
                if (!app.isTradeLogin) {
                    Intent intent = new Intent(appContext, LoginForQQActivity.class);
                    startActivity(intent);
                    return;
                }
                showOrderConfirm();
            }
        });

        llPriceAdd.setOnClickListener(priceClickListener);
        llPriceDel.setOnClickListener(priceClickListener);
        llPriceAdd2.setOnClickListener(price2ClickListener);
        llPriceDel2.setOnClickListener(price2ClickListener);
    }

    /**
     * Only sets the layout. The view lookups in initEvents depend on this content view being in
     * place.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_policy_trade);
    }

    @Override
    protected void initViews() {
    }

    /**
     * Handles the order replies and the margin replies. The loading dialog is dismissed for every
     * message, whatever its kind. A what of -100 or 102 with arg1 213 is a failed order, and a
     * what of 100 with arg1 213 is a successful one. A what of 100 with arg1 252 is a margin
     * reply.
     */
    @Override
    protected void handleHandlerMessage(Message msg) {
        LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        dismissLoadingDialog();
        switch (msg.what) {
            case -100:
            case 102:
                if (msg.arg1 == 213){
                    // A failure is still counted by onOrderResult, so in a two-leg list leg 1 is
                    // still sent after leg 0 fails. Its message is then added to the same result
                    // dialog.
                    orderMessages.add(orderList.items.get(completedOrderCount).name + "委托失败:" + msg.obj);
                    onOrderResult();
                }
                break;
            case 100:
                switch (msg.arg1) {
                    case 213://委托结果
                        String orderCode = (String) msg.obj;
                        // The leg is found by completedOrderCount. Since onOrderResult only
                        // increments it after this line, the index is still the leg that was just
                        // sent.
                        orderMessages.add(orderList.items.get(completedOrderCount).name + "  委托编号:" + orderCode);
                        onOrderResult();
                        break;
                    case 252://下单保证金
                        // A reply whose obj is not a RecordSet is ignored, and that leg's
                        // unitMargin stays as it was.
                        if (msg.obj instanceof RecordSet) {
                            try {
                                RecordSet recordSet = (RecordSet) msg.obj;
                                ChartItem item = orderList.items.get(queryOrderIndex);
                                // Column 42 of the margin reply is the unit margin. It is stored
                                // in unitMargin, and showOrderConfirm prints it for uncovered sell legs,
                                // or "0.00" while it is still empty.
                                item.unitMargin = recordSet.getString(42);
                                LogUtil.logVerboseWithTag(TAG, "单位保证金:" + recordSet.getString(42));
                                // This sends the second quote for strategies where both legs sell,
                                // such as visibleIndex 7. buildOrders only asks for leg 1's quote
                                // itself when leg 0 is a buy. Asking only now keeps
                                // queryOrderIndex at 0 until leg 0's reply has been stored.
                                if (orderList.items.size()>1 && queryOrderIndex == 0){//非备兑两个下单时保证金
                                    ChartItem item1 = orderList.items.get(0);
                                    ChartItem item2 = orderList.items.get(1);
                                    LogUtil.logWarnWithTag(TAG, "mmlb:" + item2.bsFlag + "  bdFlag:" + item2.coveredFlag);
                                    if (item1.bsFlag == 2 && item2.bsFlag == 2 && item2.coveredFlag == 0){//卖出开仓
                                        LogUtil.logWarnWithTag(TAG, "[146,252]:查询非备兑卖出开仓保证金2");
                                        queryOrderIndex = 1;
                                        queryMarginForOrder(item2);
                                    }
                                }
                            } catch (Exception e) {
                                LogUtil.logInfoWithTag(TAG, e.toString());
                            }
                        }
                        break;
                }
                break;
        }
    }


    /**
     * Passes the quantity to the active strategy view, using the same index-to-view mapping as the
     * other switches. An index outside 0 to 13 does nothing.
     */
    public void setHandNum(int handNum) {
        switch (visibleIndex){
            case 0:
                if (bhmrView!=null){
                    bhmrView.setHandNum(handNum);
                }
                break;
            case 1:
                if (bdmcView != null){
                    bdmcView.setHandNum(handNum);
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                if (oneLegView != null){
                    oneLegView.setHandNum(handNum);
                }
                break;
            case 6:
            case 7:
                if (tpView != null) {
                    tpView.setHandNum(handNum);
                }
                break;
            case 8:
                if (wzView != null){
                    wzView.setHandNum(handNum);
                }
                break;
            case 9:
                if (wdView != null){
                    wdView.setHandNum(handNum);
                }
                break;
            case 10:
                if (wzzzView != null){
                    wzzzView.setHandNum(handNum);
                }
                break;
            case 11:
                if (wdzzView != null){
                    wdzzView.setHandNum(handNum);
                }
                break;
            case 12:
            case 13:
                if (nzdView != null){
                    nzdView.setHandNum(handNum);
                }
                break;
        }
    }

    /**
     * Applies an edited price to leg 1. It does nothing unless two legs exist. The text becomes
     * priceText, and a scaled integer using the leg's decimal count goes to the view. Text that
     * does not parse throws, and the watcher catches it.
     */
    public void setRightPrice(String price) {
        if (orderList != null && orderList.items.size()>1){
            ChartItem item = orderList.items.get(1);
            item.priceText = price;
            // The float is scaled by 10 to the power decimals. For example, "0.1234" with 4
            // decimals gives 1234.
            int iPrice = DecimalUtils.multiplyByTenPowToInt(Float.parseFloat(price),item.decimals);
            switch (visibleIndex){
                case 6:
                case 7:
                    if (tpView != null){
                        tpView.setRightPrice(iPrice);
                    }
                    break;
                case 8:
                    if (wzView != null){
                        wzView.setRightPrice(iPrice);
                    }
                    break;
                case 9:
                    if (wdView != null){
                        wdView.setRightPrice(iPrice);
                    }
                    break;
                case 10:
                    if (wzzzView != null){
                        wzzzView.setRightPrice(iPrice);
                    }
                    break;
                case 11:
                    if (wdzzView != null){
                        wdzzView.setRightPrice(iPrice);
                    }
                    break;
                case 12:
                case 13:
                    if (nzdView != null){
                        nzdView.setRightPrice(iPrice);
                    }
                    break;
            }
        }
    }

    /**
     * Applies an edited price to leg 0, provided at least one leg exists. priceText is set before
     * parsing, so clearing the field stores an empty priceText even though Float.parseFloat then
     * throws and the view is not updated. The watcher catches that exception.
     */
    public void setLeftPrice(String price) {
        if (orderList != null && orderList.items.size()!=0){
            ChartItem item = orderList.items.get(0);
            item.priceText = price;
            int iPrice = DecimalUtils.multiplyByTenPowToInt(Float.parseFloat(price),item.decimals);
            switch (visibleIndex){
                case 0:
                    if (bhmrView != null){
                        bhmrView.setPrice(iPrice);
                    }
                    break;
                case 1:
                    if (bdmcView != null){
                        bdmcView.setPrice(iPrice);
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    if (oneLegView != null){
                        oneLegView.setPrice(iPrice);
                    }
                    break;
                case 6:
                case 7:
                    if (tpView != null){
                        tpView.setLeftPrice(iPrice);
                    }
                    break;
                case 8:
                    if (wzView != null){
                        wzView.setLeftPrice(iPrice);
                    }
                    break;
                case 9:
                    if (wdView != null){
                        wdView.setLeftPrice(iPrice);
                    }
                    break;
                case 10:
                    if (wzzzView != null){
                        wzzzView.setLeftPrice(iPrice);
                    }
                    break;
                case 11:
                    if (wdzzView != null){
                        wdzzView.setLeftPrice(iPrice);
                    }
                    break;
                case 12:
                case 13:
                    if (nzdView != null){
                        nzdView.setLeftPrice(iPrice);
                    }
                    break;
            }
        }
    }

    /**
     * Shows and wires the strategy view for visibleIndex and fills the scenario label. For 0 to 5
     * it also sets the price label and hides the second price editor. For 6 to 13 both stay as the
     * layout defines them.
     */
    @Override
    protected void initListeners() {
        listenersReady = true;
        updateOperTimeLabel();
        switch (visibleIndex){
            case 0:
                tvPLabel.setText("价");
                llRightPrice.setVisibility(View.GONE);
                bhmrView.setVisibility(View.VISIBLE);
                bhmrView.setOnResultListener(policyResultListener);
                // Only strategies 0 and 1 ask for the position's cost price, and costHandler hands
                // it only to bhmrView and bdmcView.
                queryStockCost();//持仓-成本价
                break;
            case 1:
                tvPLabel.setText("价");
                llRightPrice.setVisibility(View.GONE);
                bdmcView.setVisibility(View.VISIBLE);
                bdmcView.setOnResultListener(policyResultListener);
                queryStockCost();//持仓-成本价
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                tvPLabel.setText("价");
                llRightPrice.setVisibility(View.GONE);
                oneLegView.setVisibility(View.VISIBLE);
                oneLegView.setOnResultListener(policyResultListener);
                break;
            case 6:
            case 7:
                tpView.setVisibility(View.VISIBLE);
                tpView.setOnResultListener(policyResultListener);
                break;
            case 8:
                wzView.setVisibility(View.VISIBLE);
                wzView.setOnResultListener(policyResultListener);
                break;
            case 9:
                wdView.setVisibility(View.VISIBLE);
                wdView.setOnResultListener(policyResultListener);
                break;
            case 10:
                wzzzView.setVisibility(View.VISIBLE);
                wzzzView.setOnResultListener(policyResultListener);
                break;
            case 11:
                wdzzView.setVisibility(View.VISIBLE);
                wdzzView.setOnResultListener(policyResultListener);
                break;
            case 12:
            case 13:
                nzdView.setVisibility(View.VISIBLE);
                nzdView.setOnResultListener(policyResultListener);
                break;
        }
    }

    /**
     * Only indices 0 to 5 pass the stock to a view. The view gets it before buildOrders runs, so
     * the getPrice calls in buildOrders read the view after setStock.
     */
    @Override
    public void onEntrySelected(StockData stock) {
        LogUtil.logWarnWithTag(TAG, "hymc:" + stock.name);
        switch (visibleIndex){
            case 0:
                bhmrView.setStock(stock);
                break;
            case 1:
                bdmcView.setStock(stock);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                oneLegView.setStock(stock,visibleIndex);
                break;
        }
        // Passing null for the second stock is safe here, because the single-leg cases in
        // buildOrders never read stockRight.
        orderList = buildOrders(stock, null);
    }

    /**
     * Builds the order legs for the current strategy. visibleIndex 0 to 5 produce one leg, and 6
     * to 13 produce two. Field use: bsFlag is the buy/sell side (1 buy, 2 sell). optionType is "C"
     * or "P". coveredFlag 1 marks a covered sale. decimals is the decimal count, priceValue the
     * scaled integer price, and priceText the price text actually sent. Returns
     * null only when both stocks are null.
     */
    public ChartItemList buildOrders(StockData stockLeft, StockData stockRight) {
        if (stockLeft == null && stockRight == null) return null;
        LogUtil.logWarnWithTag(TAG, "下单合约--->" + stockLeft.name);
        ChartItemList items = new ChartItemList();//订单列表
        ChartItem item1 = new ChartItem();//订单1
        ChartItem item2 = null;//订单2
        switch (visibleIndex){
            case 0:
                item1.name = stockLeft.name;
                item1.code = stockLeft.code;
                item1.decimals = stockLeft.decimals;
                item1.market = stockLeft.market;
                // For single-leg strategies the price comes from the strategy view. For the
                // two-leg strategies it is picked from the stock data instead.
                item1.priceValue = bhmrView.getPrice();//委托价格
                item1.bsFlag = 1;//买入开仓
                item1.optionType = "P";//看跌买入
                break;
            case 1:
                item1.name = stockLeft.name;
                item1.code = stockLeft.code;
                item1.decimals = stockLeft.decimals;
                item1.market = stockLeft.market;
                item1.priceValue = bdmcView.getPrice();//委托价格
                item1.bsFlag = 2;//卖出开仓
                item1.optionType = "C";//看涨卖出
                item1.coveredFlag = 1;//备兑
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                item1.name = stockLeft.name;
                item1.code = stockLeft.code;
                item1.decimals = stockLeft.decimals;
                item1.market = stockLeft.market;
                item1.priceValue = oneLegView.getPrice();//委托价格
                switch (visibleIndex){
                    case 2://01买入看涨
                        item1.bsFlag = 1;//买入开仓
                        item1.optionType = "C";//看涨买入
                        break;
                    case 3://02买入看跌
                        item1.bsFlag = 1;//买入开仓
                        item1.optionType = "P";//看跌买入
                        break;
                    case 4://03卖出看跌
                        item1.bsFlag = 2;//卖出开仓
                        item1.optionType = "P";//看跌卖出
                        break;
                    case 5://04卖出看涨
                        item1.bsFlag = 2;//卖出开仓
                        item1.optionType = "C";//看涨卖出
                        break;
                }
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                item2 = new ChartItem();
                // In every two-leg case, buy legs call pickPrice with true and sell legs call it
                // with false. For example, case 13 sells leg 0 with false and buys leg 1 with
                // true.
                switch (visibleIndex){
                    case 6:
                        item1.priceValue = PriceResolver.pickPrice(stockLeft, true);//委托价格
                        item2.priceValue = PriceResolver.pickPrice(stockRight, true);//委托价格
                        item1.bsFlag = 1;//买入开仓
                        item2.bsFlag = 1;//买入开仓
                        item1.optionType = "C";//看涨买入
                        item2.optionType = "P";//看跌买入
                        break;
                    case 7:
                        item1.priceValue = PriceResolver.pickPrice(stockLeft, false);//委托价格
                        item2.priceValue = PriceResolver.pickPrice(stockRight, false);//委托价格
                        item1.bsFlag = 2;//卖出开仓
                        item2.bsFlag = 2;//卖出开仓
                        item1.optionType = "C";//看涨卖出
                        item2.optionType = "P";//看跌卖出
                        break;
                    case 8:
                        item1.priceValue = PriceResolver.pickPrice(stockLeft, true);//委托价格
                        item2.priceValue = PriceResolver.pickPrice(stockRight, false);//委托价格
                        item1.bsFlag = 1;//买入开仓
                        item2.bsFlag = 2;//卖出开仓
                        item1.optionType = "C";//看涨买入
                        item2.optionType = "C";//看涨卖出
                        break;
                    case 9:
                        item1.priceValue = PriceResolver.pickPrice(stockLeft, true);//委托价格
                        item2.priceValue = PriceResolver.pickPrice(stockRight, false);//委托价格
                        item1.bsFlag = 1;//买入开仓
                        item2.bsFlag = 2;//卖出开仓
                        item1.optionType = "P";//看跌买入
                        item2.optionType = "P";//看跌卖出
                        break;
                    case 10:
                        item1.priceValue = PriceResolver.pickPrice(stockLeft, true);//委托价格
                        item2.priceValue = PriceResolver.pickPrice(stockRight, false);//委托价格
                        item1.bsFlag = 1;//买入开仓
                        item2.bsFlag = 2;//卖出开仓
                        item1.optionType = "P";//看跌买入
                        item2.optionType = "P";//看跌卖出
                        break;
                    case 11:
                        item1.priceValue = PriceResolver.pickPrice(stockLeft, true);//委托价格
                        item2.priceValue = PriceResolver.pickPrice(stockRight, false);//委托价格
                        item1.bsFlag = 1;//买入开仓
                        item2.bsFlag = 2;//卖出开仓
                        item1.optionType = "C";//看涨买入
                        item2.optionType = "C";//看涨卖出
                        break;
                    case 12:
                        item1.priceValue = PriceResolver.pickPrice(stockLeft, true);//委托价格
                        item2.priceValue = PriceResolver.pickPrice(stockRight, false);//委托价格
                        item1.bsFlag = 1;//买入开仓
                        item2.bsFlag = 2;//卖出开仓
                        item1.optionType = "C";//看涨买入
                        item2.optionType = "P";//看跌卖出
                        break;
                    case 13:
                        item1.priceValue = PriceResolver.pickPrice(stockLeft, false);//委托价格
                        item2.priceValue = PriceResolver.pickPrice(stockRight, true);//委托价格
                        item1.bsFlag = 2;//卖出开仓
                        item2.bsFlag = 1;//买入开仓
                        item1.optionType = "C";//看涨卖出
                        item2.optionType = "P";//看跌买入
                        break;
                }
                // Identity fields are copied after the inner switch because they are the same for
                // all eight two-leg cases. stockRight must be non-null on this path.
                item1.name = stockLeft.name;
                item1.code = stockLeft.code;
                item1.market = stockLeft.market;
                item1.decimals = stockLeft.decimals;
                item2.name = stockRight.name;
                item2.code = stockRight.code;
                item2.market = stockRight.market;
                item2.decimals = stockRight.decimals;
                break;
        }
        // Leg 0 is always first in the list. placeOrder, the price listeners and
        // handleHandlerMessage all rely on index 0 for this leg and index 1 for the second.
        items.items.add(item1);
        // Turns the scaled integer price back into text with the given decimals. For example,
        // priceValue 1234 with decimals 4 gives 0.1234.
        item1.priceText = DecimalUtils.divideByTenPowToString(item1.priceValue, item1.decimals, item1.decimals);
        // The setText runs priceTextWatcher at once. orderList still holds the previous list here,
        // because it is assigned only after buildOrders returns, so on a first selection
        // setLeftPrice does nothing.
        etPrice.setText(item1.priceText);
        // The step label uses the same formatting with the value 1, so it shows one unit of the
        // last decimal place.
        String step = DecimalUtils.divideByTenPowToString(1.0F, item1.decimals, item1.decimals);//步进点
        tvAddUnit.setText(step);
        tvDelUnit.setText(step);
        LogUtil.logWarnWithTag(TAG, "mmlb:" + item1.bsFlag + "  bdFlag:" + item1.coveredFlag);
        // Only uncovered sell-opens need a margin quote. Covered sales (coveredFlag 1) and buys are
        // skipped.
        if (item1.bsFlag == 2 && item1.coveredFlag == 0){//卖出开仓
            LogUtil.logWarnWithTag(TAG, "[146,252]:查询非备兑卖出开仓保证金1");
            // Cases where this query runs: 1 is skipped because it is covered, 4 and 5 sell a
            // single leg, and 7 and 13 sell leg 0.
            queryOrderIndex = 0;
            queryMarginForOrder(item1);
        }

        if (item2 != null) {
            items.items.add(item2);
            item2.priceText = DecimalUtils.divideByTenPowToString(item2.priceValue, item1.decimals, item1.decimals);
            etPrice2.setText(item2.priceText);
            String step2 = DecimalUtils.divideByTenPowToString(1.0F, item2.decimals, item2.decimals);//步进点
            tvAddUnit2.setText(step2);
            tvDelUnit2.setText(step2);

            LogUtil.logWarnWithTag(TAG, "mmlb:" + item2.bsFlag + "  bdFlag:" + item2.coveredFlag);
            // The buy-then-sell cases 8 to 12 ask for leg 1's quote here. Case 7 gets it later
            // through the chain in handleHandlerMessage, and case 13 needs none because its leg 1
            // is a buy.
            if (item1.bsFlag == 1 && item2.bsFlag == 2 && item2.coveredFlag == 0){//卖出开仓
                LogUtil.logWarnWithTag(TAG, "[146,252]:查询非备兑卖出开仓保证金2");
                queryOrderIndex = 1;
                queryMarginForOrder(item2);
            }
        }
        return items;
    }

    /**
     * Asks for the margin quote of one leg. The 252 branch of handleHandlerMessage stores the
     * reply in the leg at queryOrderIndex, so that index must be set before this is called.
     */
    private void queryMarginForOrder(ChartItem item) {
        final String accId = app.qqAccountInfo.loginConfig.fundAccount;
        // Market 18 maps to account type 1 and every other market maps to 2. placeOrder and
        // showOrderConfirm use the same mapping.
        final int type = item.market == 18 ? 1 : 2;
        final String stockAccount = app.qqAccountInfo.getStockAccount(type);
        final String code = item.code;

        app.mTradeqqNet.setHandler(messageHandler);
        app.mTradeqqNet.sendRequest252(accId, type, code, stockAccount);//下单保证金
    }

    /**
     * Passes each quantity edit to the active view. Empty or non-numeric text throws, is caught,
     * and leaves handNum at its previous value. Any value that parses is accepted here, including
     * 0.
     */
    private TextWatcher handTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                String hand = editable.toString();
                LogUtil.logWarnWithTag(TAG, "mHandWather:" + hand);
                handNum = Integer.parseInt(hand);
                setHandNum(handNum);
            } catch (Exception e) {
                LogUtil.logInfoWithTag(TAG, e.toString());
            }
        }
    };

    /**
     * Passes every change of leg 0's price text to setLeftPrice. That includes the setText calls
     * in buildOrders and priceClickListener. Parse errors are logged and dropped.
     */
    private TextWatcher priceTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                String price = editable.toString();
                LogUtil.logWarnWithTag(TAG, "price:" + price);
                setLeftPrice(price);
            } catch (Exception e) {
                LogUtil.logInfoWithTag(TAG, e.toString());
            }
        }
    };

    /**
     * Does the same for leg 1 through setRightPrice. setRightPrice ignores the change unless the
     * list has two legs.
     */
    private TextWatcher price2TextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                String price = editable.toString();
                LogUtil.logWarnWithTag(TAG, "price:" + price);
                setRightPrice(price);
            } catch (Exception e) {
                LogUtil.logInfoWithTag(TAG, e.toString());
            }
        }
    };

    /**
     * The active strategy view calls this with its computed texts. Empty break-even texts are
     * shown as blank, while the max gain and loss texts are shown as given.
     */
    private PolicyView.OnResultListener policyResultListener = new PolicyView.OnResultListener() {
        @Override
        public void onResult(ChartTexts texts) {
            tvYkph1.setText(TextUtils.isEmpty(texts.breakEvenText)?"":texts.breakEvenText);
            tvYkph2.setText(TextUtils.isEmpty(texts.secondBreakEvenText)?"":texts.secondBreakEvenText);
            tvBigGains.setText(texts.maxProfitText);
            tvBigLoss.setText(texts.maxLossText);
        }
    };

    /**
     * Steps the quantity by one from the current field text. For example, "3" with minus gives 2,
     * and "1" with minus returns at once. There is no upper limit. setText then fires
     * handTextWatcher, and blank text throws and is caught, so nothing changes.
     */
    private View.OnClickListener handClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String handNumStr = etHand.getText().toString().trim();
            try {
                handNum = Integer.parseInt(handNumStr);
                int id = v.getId();
                if (id == R.id.tv_hand_del) {// 减手
                    if (handNum == 1) {
                        return;
                    }
                    handNum = handNum - 1;
                } else if (id == R.id.tv_hand_add) {// 加手
                    handNum = handNum + 1;
                }
                etHand.setText(String.valueOf(handNum));
            } catch (Exception e) {
                LogUtil.logInfoWithTag(TAG, e.toString());
            }
        }
    };

    /**
     * Used for the two-leg strategies 6 to 13. The pair goes to the matching view first, and then
     * both stocks are built into a new order list.
     */
    private QLMTxbjFragment.OnPairSelectListener pairListener = new QLMTxbjFragment.OnPairSelectListener() {
        @Override
        public void onPairSelected(StockData s1, StockData s2) {
            LogUtil.logWarnWithTag(TAG, "left:" + s1.name + " right:" + s2.name);
            switch (visibleIndex){
                case 6:
                case 7:
                    tpView.setStock(s1,s2,visibleIndex);
                    break;
                case 8:
                    wzView.setStock(s1,s2);
                    break;
                case 9:
                    wdView.setStock(s1,s2);
                    break;
                case 10:
                    wzzzView.setStock(s1,s2);
                    break;
                case 11:
                    wdzzView.setStock(s1,s2);
                    break;
                case 12:
                case 13:
                    nzdView.setStock(s1,s2,visibleIndex);
                    break;
            }
            orderList = buildOrders(s1, s2);
        }
    };

    /**
     * Confirming starts the send chain at leg 0. Leg 1, when there is one, is sent from
     * onOrderResult.
     */
    private OrderConfirmDialog.OnConfirmListener confirmListener = new OrderConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            placeOrder(0);
        }
    };

    /**
     * Sends one leg as an order. The loading dialog opens only for leg 0 and stays up until
     * handleHandlerMessage dismisses it. Nothing is sent when there are no legs, and any exception
     * while building the order is logged with no request sent.
     */
    private void placeOrder(int position) {
        try {
            if (orderList == null || orderList.items.size() == 0) return;
            if (position == 0) {
                showLoadingDialog("委托中，请稍后...");
            }
            ChartItem item = orderList.items.get(position);
            TradeOrderInfo orderInfo = new TradeOrderInfo();
            orderInfo.fundAccount = app.qqAccountInfo.loginConfig.fundAccount;
            orderInfo.password = app.qqAccountInfo.loginConfig.password;
            int type = item.market == 18 ? 1 : 2;
            orderInfo.stockAccount = app.qqAccountInfo.getStockAccount(type);
            orderInfo.optionCode = item.code;
            orderInfo.market = type;
            orderInfo.openCloseFlag = 1;
            orderInfo.bsFlag = item.bsFlag;
            // The price sent is priceText. showOrderConfirm has just copied it from the price
            // fields, so it matches the confirmed text.
            orderInfo.price = item.priceText;
            orderInfo.coveredFlag = item.coveredFlag;
            orderInfo.priceType = 1;
            orderInfo.orderMode = 0;
            orderInfo.optionType = item.optionType;
            // Every leg gets the same handNum. In a two-leg list, a change made between the two
            // sends would reach leg 1.
            orderInfo.quantity = handNum;

            app.mTradeqqNet.setHandler(messageHandler);
            app.mTradeqqNet.sendRequest213(orderInfo);
        } catch (Exception e) {
            LogUtil.logInfoWithTag(TAG, e.toString());
        }
    }

    /**
     * Counts a reply and either sends the next leg or shows the results. With two legs, leg 0's
     * reply sets the count to 1 and sends leg 1, and leg 1's reply sets it to 2, which equals the
     * size, so the count resets to 0 and the dialog shows both messages. With one leg, 1 equals
     * the size at once.
     */
    private void onOrderResult() {
        try {
            completedOrderCount++;
            // The reset comes before the two-leg check. After the final reply the count is 0, so
            // placeOrder(1) is not called a second time.
            if (completedOrderCount == orderList.items.size()){
                completedOrderCount = 0;
                new DialogUtils(this, "提示", "", orderMessages, true).show();//显示订单委托结果
                orderMessages.clear();
            }
            if (orderList.items.size()==2 && completedOrderCount==1){
                placeOrder(1);
            }
        } catch (Exception e) {
            // On an error the collected messages are cleared, but completedOrderCount is left
            // unchanged.
            orderMessages.clear();
            LogUtil.logInfoWithTag(TAG, e.toString());
        }
    }

    /**
     * Builds the confirmation text. The price fields are copied into each leg's priceText first,
     * so the confirmed text and the sent order both use what is on screen, even text typed without
     * a watcher update. A blank line separates the two legs.
     */
    private void showOrderConfirm() {
        if (orderList==null||orderList.items.size()==0) {
            return;
        }

        List<String> texts = new ArrayList<>();
        Bundle args = new Bundle();
        args.putString("order_name", "提示");
        texts.add("资金账号：" + app.qqAccountInfo.loginConfig.fundAccount);
        // The shareholder account line uses leg 0's market only, through the same 18-to-type
        // mapping that placeOrder uses.
        texts.add("股东账号：" + app.qqAccountInfo.getStockAccount(orderList.items.get(0).market == 18 ? 1 : 2));

        int count = orderList.items.size();
        String openClose = "开仓";
        ChartItem item;
        String limitStr;
        int pos = 0;
        for (Iterator iterator = orderList.items.iterator(); iterator.hasNext(); ++pos){
            item = (ChartItem) iterator.next();
            if (pos == 0){
                item.priceText = etPrice.getText().toString().trim();
            }else if (pos == 1){
                item.priceText = etPrice2.getText().toString().trim();
            }
            // With two legs a blank line goes before each leg, the first one included. A single
            // leg gets none.
            if (count==2){
                texts.add("");
            }
            texts.add("合约代码：" + item.code + "(" + item.name + ")");
            texts.add(item.bsFlag == 1 ? "买卖类型:买入":"买卖类型:卖出");
            texts.add("开平类型:" + openClose);
            if (item.coveredFlag == 1){
                texts.add("备兑标志:备兑");
            }
            limitStr = "限价";
            texts.add("价格类型:" + limitStr);
            texts.add("委托价格：" + item.priceText);
            texts.add("委托数量：" + handNum);
            // Only uncovered sell legs show a margin, which matches the legs that buildOrders and
            // handleHandlerMessage ask quotes for.
            if (item.bsFlag == 2 && item.coveredFlag == 0){
                texts.add("保证金:" + (TextUtils.isEmpty(item.unitMargin) ? "0.00" : item.unitMargin) + " (预估值,仅供参考)");
            }
        }
        args.putStringArrayList("order_content", (ArrayList) texts);
        OrderConfirmDialog orderConfirmDialog = OrderConfirmDialog.newInstance(args);
        orderConfirmDialog.setOnConfirmListener(confirmListener);
        orderConfirmDialog.show(getSupportFragmentManager(), "orderConfirmDialog");
    }

    /**
     * Steps leg 1's price by one unit of its decimals. Blank text is ignored, and minus stops when
     * the text parses to exactly 0. setText then fires price2TextWatcher. With no second leg, the
     * get(1) call throws and the exception is caught.
     */
    private View.OnClickListener price2ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ChartItem item = orderList.items.get(1);
                String priceStr = etPrice2.getText().toString().trim();
                if (TextUtils.isEmpty(priceStr)) return;

                int id = v.getId();
                if (id == R.id.ll_price_del2) {
                    LogUtil.logVerboseWithTag(TAG, "点击 委托价格 - " + priceStr);
                    if (Float.parseFloat(priceStr) == 0) return;
                    item.priceText = DecimalUtils.subtractUnit(priceStr, item.decimals);
                } else if (id == R.id.ll_price_add2) {
                    LogUtil.logVerboseWithTag(TAG, "点击 委托价格 + " + priceStr);
                    item.priceText = DecimalUtils.addUnit(priceStr, item.decimals);
                }
                etPrice2.setText(item.priceText);
                LogUtil.logVerboseWithTag(TAG, "委托价格:" + orderList.items.get(1).priceText);
            } catch (Exception e) {
                LogUtil.logInfoWithTag(TAG, e.toString());
            }
        }
    };

    /**
     * Does the same for leg 0 and etPrice. It also fails inside the catch when orderList is still
     * null before any selection.
     */
    private View.OnClickListener priceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ChartItem item = orderList.items.get(0);
                String priceStr = etPrice.getText().toString().trim();
                if (TextUtils.isEmpty(priceStr)) return;

                int id = v.getId();
                if (id == R.id.ll_price_del) {
                    LogUtil.logVerboseWithTag(TAG, "点击 委托价格 - " + priceStr);
                    if (Float.parseFloat(priceStr) == 0) return;
                    item.priceText = DecimalUtils.subtractUnit(priceStr, item.decimals);
                } else if (id == R.id.ll_price_add) {
                    LogUtil.logVerboseWithTag(TAG, "点击 委托价格 + " + priceStr);
                    item.priceText = DecimalUtils.addUnit(priceStr, item.decimals);
                }
                etPrice.setText(item.priceText);
                LogUtil.logVerboseWithTag(TAG, "委托价格:" + orderList.items.get(0).priceText);
            } catch (Exception e) {
                LogUtil.logInfoWithTag(TAG, e.toString());
            }
        }
    };

    /**
     * Picks the scenario text for visibleIndex. Any index outside 0 to 13 gives null, and the
     * label is then set to an empty string.
     */
    private void updateOperTimeLabel() {
        String txt;
        switch (visibleIndex){
            case 0:
                txt = "预期行情上涨且锁定下跌风险";
                break;
            case 1:
                txt = "预期行情盘整偏涨,收取认购权利金";
                break;
            case 2:
                txt = "预期行情快速大涨";
                break;
            case 3:
                txt = "预期行情快速大跌";
                break;
            case 4:
                txt = "预期行情盘整偏涨";
                break;
            case 5:
                txt = "预期行情盘整偏跌";
                break;
            case 6:
                txt = "突破压力或跌破支撑";
                break;
            case 7:
                txt = "预期市场盘整时";
                break;
            case 8:
                txt = "后市将区间上涨";
                break;
            case 9:
            case 11:
                txt = "看空后市";
                break;
            case 10:
                txt = "后市将区间上涨";
                break;
            case 12:
                txt = "预期将大涨时";
                break;
            case 13:
                txt = "预期将大跌时";
                break;
            default:
                txt = null;
        }
        tvOperTime.setText(TextUtils.isEmpty(txt)?"":txt);
    }

}
