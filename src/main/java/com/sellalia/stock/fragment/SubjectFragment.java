/*
 * Trading screen for buying or selling one security. A custom key pad fills the code field, and a
 * six-character code triggers a quote request. The quote reply sets the price, the limit labels,
 * the price step and the five-level depth list, then asks the trade connection for the maximum
 * order quantity. A validated form opens a confirmation dialog whose confirm callback sends the
 * order, and network replies come back through handleMessage2, dispatched on msg.what and
 * msg.arg1. Fields such as stockInfo, contractCode, market, priceFormat, priceStep and
 * maxEntrustCount carry state between replies and click handlers, while the shared app object
 * holds direction, price mode, login state and account data.
 */
package com.sellalia.stock.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.dataset.RecordSet;
import app.dataset.RequestBuilder;
import app.notice.TypeCodes;

import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.EmptyAdapter;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.ResultEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.FundAccountInfo;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.bean.SearchParams;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockListEx;
import com.sellalia.common.bean.TradeItem;
import com.sellalia.common.bean.TradeOrderInfo;
import com.sellalia.common.view.KeyboardPopup;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.PricePopup;
import com.sellalia.login.LoginForGPActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.fragment.MenuRightFragment;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.NumberFormatUtils;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.StringUtils2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubjectFragment extends BaseFragment implements View.OnClickListener, SubMainActivity.RefreshListener {

    private static final String TAG = SubjectFragment.class.getSimpleName();
    private Button buyButton;
    private Button sellButton;
    private EditText contractInput;
    private RelativeLayout reduceLayout;
    private RelativeLayout addLayout;
    private EditText priceInput;
    public EditText entrustCountInput;
    private Button submitButton;
    private ListView orderListView;
    private RadioGroup tabGroup;
    private TextView upLimitText;
    private TextView downLimitText;
    private TextView upLimitValue;
    private TextView downLimitValue;
    private RelativeLayout marketLayout;
    private RelativeLayout limitPriceLayout;
    private Button deleteButton;
    private Button addButton;
    private EditText entrustNumInput;
    private KeyboardPopup keyboardPopup;
    private PricePopup pricePopup;
    private ImageView cursorImage;
    /**
     * Left inset in pixels that centres the cursor image inside the first tab; it stays 0 until
     * initCursor computes it, and TabChangeListener reads it when that listener is constructed.
     */
    private int cursorOffset = 0;
    /**
     * Cursor width in dp, used both for centring the cursor in a tab and for the per-tab animation
     * step.
     */
    private int cursorWidthDp = 60;
    /**
     * Index of the checked tab. RadioButton ids are set to their tab index in initData, so the
     * checkedId from the radio group doubles as this index.
     */
    private int currentTab = 0;
    private int tabWidth = 0;
    /**
     * Array order fixes the tab indexes 0 to 3, which createTabFragment's switch cases and the
     * RadioButton ids both rely on.
     */
    private String[] tabTitles = {"持仓", "撤单", "委托", "成交"};
    /**
     * Set only when tab 0 is built by createTabFragment; handleMessage2 skips position, cancel,
     * order and fill list replies while it is null.
     */
    private SubPositionFragment positionFragment;
    private TextView priceTypeText;
    private String stockName = "";
    private String contractCode = "";
    /**
     * Market code sent with every quote, quantity and order request. It starts at 1 and is
     * replaced by the saved record in initData or by each quote reply.
     */
    private byte market = 1;
    /**
     * Last quote received; the limit-up and limit-down clicks read it and do nothing while it is
     * null.
     */
    private StockData stockInfo;
    /**
     * When true, queryPosition also rebuilds the child fragment of the current tab after
     * requesting the quote.
     */
    public boolean needRefresh = true;
    /**
     * Amount the price minus and plus buttons move the price; refreshPriceRange recomputes it from
     * the quote's decimal count.
     */
    private Double priceStep = 0.01; // 最小变动价位
    /**
     * Gates the what-101 quote pushes. clearQuote sets it false, and only the arg1-26
     * maximum-quantity reply sets it true again.
     */
    private boolean quoteEnabled = true;
    private Double orderPrice;
    /**
     * Starts with three decimals; refreshPriceRange replaces it with a pattern that has exactly as
     * many decimals as the current quote.
     */
    private DecimalFormat priceFormat = new DecimalFormat("#0.000");
    /**
     * Stays -1 until an arg1-26 reply arrives. It is the quantity sent when the quantity field is
     * empty and the upper bound checked before confirmation, so with -1 every positive quantity is
     * rejected.
     */
    public int maxEntrustCount = -1;
    /**
     * True only after refresh(); while true, a quote reply keeps the current price-type label
     * instead of resetting it to the market default.
     */
    public boolean forceRefresh = false;
    /**
     * Chooses the layout in getLayoutId and which quantity field is read. entrustNumInput and its
     * minus/plus buttons are bound only when this is true.
     */
    private boolean useNewLayout = true;  // 是否启用新控件
    /**
     * Read from the login section in initData; the value 52 makes a search result go through
     * sendStockQuery instead of queryPosition.
     */
    private int qsdm;
    private ConfigParser tradeCfg;
    /**
     * Column indexes into the position record set, loaded from the trade config. handleMessage2
     * reads indexes 0 through 7, so the config must define at least eight entries.
     */
    private int[] positionCodes;

    /**
     * Registers this fragment as the host activity's refresh listener, so refresh() runs when the
     * host asks for it. It routes the clicks of the form controls to the single onClick switch;
     * the quantity minus/plus buttons are bound separately in initViews.
     */
    private void bindClickListeners() {
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).setRefreshListener(this);
        }
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        contractInput.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        reduceLayout.setOnClickListener(this);
        priceInput.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        priceTypeText.setOnClickListener(this);
        upLimitText.setOnClickListener(this);
        downLimitText.setOnClickListener(this);
    }

    /**
     * Centres the cursor under the first tab. Example: a screen width of 1080 and 4 tabs give a
     * tabWidth of 270; a 60 dp cursor at density 3 is 180 px, so the offset is (270 - 180) / 2 =
     * 45 px.
     */
    private void initCursor() {
        cursorImage = (ImageView) rootView.findViewById(R.id.cursor);
        tabWidth = screenWidth / tabTitles.length;
        cursorOffset = (int) ((tabWidth - DensityUtils.dpToPx(context, cursorWidthDp)) / 2.0F);
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorImage.setImageMatrix(matrix);
    }

    /**
     * Factory with no arguments; every field starts from its initialiser and is filled later in
     * initViews and initData.
     */
    public static SubjectFragment createInstance() {
        return new SubjectFragment();
    }

    /**
     * Reads the entry count from key "cn" of the position-list config section, then the keys "c1"
     * to "cN" in order. From each entry it takes the comma-separated field selected by index 3 and
     * parses the colon-separated part selected by index 1 as a column number. A count of 0 leaves
     * an empty array.
     */
    private void loadPositionCodes() {
        if (tradeCfg == null) {
            tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        }
        int count = tradeCfg.getInt("tra_股票持仓列表", "cn", 0);
        positionCodes = new int[count];
        for (int i = 0; i < count; i++) {
            String key = "c" + (i + 1);
            String entry = tradeCfg.getString("tra_股票持仓列表", key, "");
            String value = StringUtils2.extractField(entry, 3, ',');
            positionCodes[i] = StringUtils2.parseFieldInt(value, 1, ':');
        }
    }

    /**
     * Moves the cursor and swaps the child fragment each time a tab is checked; each change builds
     * a fresh child through createTabFragment.
     */
    private class TabChangeListener implements RadioGroup.OnCheckedChangeListener {

        /**
         * Distance between the cursor positions of neighbouring tabs. With the numbers above, 45 *
         * 2 + 180 = 270, one tabWidth. The initialiser runs when the listener is constructed, so
         * initCursor must already have run; initData keeps that order.
         */
        private int tabOffset = (int) (cursorOffset * 2 + DensityUtils.dpToPx(context, cursorWidthDp));

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Animates from the old tab's position to the new one, for example tab 0 to tab 2 with
            // a step of 270 moves from 0 to 540. currentTab is updated right after the start
            // position is taken, and fillAfter keeps the cursor at its destination.
            Animation translateAnimation = new TranslateAnimation(tabOffset * currentTab, tabOffset * checkedId, 0, 0);
            currentTab = checkedId;
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(300);
            cursorImage.startAnimation(translateAnimation);
            // Replacing the query container's content means the child for the previous tab is
            // dropped, and only tab 0 updates positionFragment.
            android.support.v4.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_query, createTabFragment(checkedId));
            fragmentTransaction.commit();
        }
    }

    /**
     * Maps the displayed price-type label to a request code by substring match, testing the labels
     * in order. Any label that matches none, including an empty one, yields "0".
     */
    private String getPriceTypeCode() {
        String priceType;
        if (priceTypeText.getText().toString().trim().contains("对方最优价格")) {
            priceType = "01";
        } else if (priceTypeText.getText().toString().trim().contains("本方最优价格")) {
            priceType = "02";
        } else if (priceTypeText.getText().toString().trim().contains("即时成交剩余撤销")) {
            priceType = "03";
        } else if (priceTypeText.getText().toString().trim().contains("五档即成剩撤")) {
            priceType = "04";
        } else if (priceTypeText.getText().toString().trim().contains("全额成交或撤销")) {
            priceType = "05";
        } else if (priceTypeText.getText().toString().trim().contains("五档即成剩撤")) {
            priceType = "04";
        } else if (priceTypeText.getText().toString().trim().contains("五档即成剩转限价")) {
            priceType = "06";
        } else {
            priceType = "0";
        }
        return priceType;
    }

    /**
     * Called from PricePopup after a choice: it shows the chosen label and requests the maximum
     * quantity again, because that limit depends on the price type.
     */
    private PricePopup.OnPriceSelectListener listener = new PricePopup.OnPriceSelectListener() {
        @Override
        public void onPriceSelected(String item) {
            priceTypeText.setText("" + item);
            queryEntrust();
        }
    };

    /**
     * Key-pad callback: "##" works as backspace, "**" clears the field and the quote, and any
     * other key is appended. After every key the popup is shown the field's current text.
     */
    private KeyboardPopup.OnKeyPressListener kbListener = new KeyboardPopup.OnKeyPressListener() {
        @Override
        public void onKeyPressed(String key) {
            if (key.equals("##")) {
                String value = contractInput.getText().toString();
                // With 1 to 6 characters, the last one is removed. A longer text, such as a code
                // followed by a space and a name after a quote reply, is cut back to its first six
                // characters, which drops the name.
                if (value.length() > 0 && value.length() <= 6) { // 长度小于6,删除
                    if (value.length() > 0) {
                        value = value.substring(0, value.length() - 1);
                        contractInput.setText("" + value);
                    }
                } else if (value.length() > 6) {
                    value = value.substring(0, 6);
                    contractInput.setText("" + value);
                }
            } else if (key.equals("**")) { // 清空
                contractInput.setText("");
                clearQuote();
            } else {
                // A key is appended while the text has at most six characters. Only when the
                // result is exactly six characters is a code request sent, with needRefresh set
                // and forceRefresh cleared so the reply resets the price type to the market
                // default.
                if (contractInput.getText().toString().length() <= 6) {
                    contractInput.getText().append(key);
                    if (contractInput.getText().toString().length() == 6) {
                        needRefresh = true;
                        forceRefresh = false;
                        RequestBuilder.sendCodeRequestWithMarket(app.mHqNet, contractInput.getText().toString(), TypeCodes.codesGroupB);
                    }
                }
            }
            // Keeps the popup's display in step with the field after every key, including clear
            // and backspace.
            keyboardPopup.setValue("" + contractInput.getText().toString());
        }
    };

    /**
     * Shows "----" placeholders, which queryEntrust skips as a price and isInvalidNumber rejects.
     * It replaces the depth list with an empty adapter and removes its click handler, so taps
     * cannot copy a stale price. quoteEnabled false blocks what-101 pushes until the next
     * maximum-quantity reply.
     */
    private void clearQuote() {
        priceInput.setText("----");
        upLimitText.setText("涨停：----");
        downLimitText.setText("跌停：----");
        entrustNumInput.setHint("");
        quoteEnabled = false;
        EmptyAdapter adapter = new EmptyAdapter(getActivity());
        orderListView.setAdapter(adapter);
        orderListView.setOnItemClickListener(null);
    }

    /**
     * Asks the trade connection for the maximum order quantity; the handler is set first so the
     * reply, arg1 26 in handleMessage2, reaches this fragment. A missing stock account shows a
     * toast, while a missing fund account or branch code returns silently. The quantity hint is
     * cleared first so no stale limit stays visible.
     */
    private void queryEntrust() {
        entrustNumInput.setHint("");
        app.mTradegpNet.setHandler(handler);
        TradeOrderInfo bean = new TradeOrderInfo();
        String stockAccount = app.gpAccountInfo.getStockAccount(market);
        if (TextUtils.isEmpty(stockAccount)) {
            showToast("股东账号不能为空");
            return;
        }
        if (TextUtils.isEmpty(app.gpAccountInfo.loginConfig.fundAccount)) {
            return;
        }
        if (TextUtils.isEmpty(app.gpAccountInfo.loginConfig.branchCode)) {
            return;
        }
        bean.stockAccount = stockAccount;
        bean.market = market;
        bean.fundAccount = app.gpAccountInfo.loginConfig.fundAccount;
        bean.branchCode = app.gpAccountInfo.loginConfig.branchCode;
        bean.optionCode = contractCode;
        // The "----" placeholder from clearQuote is not sent; the price field of the request is
        // left unset instead.
        if (!"----".equals(priceInput.getText().toString().trim())) {
            bean.price = priceInput.getText().toString().trim();
        }
        if (app.isPurchase) {
            bean.bsFlag = 1; // 买
        } else {
            bean.bsFlag = 2; // 卖
        }
        bean.securityType = 22;
        String priceType;
        // In price mode (app.isMarket) the price-type code is "0"; otherwise it comes from the
        // displayed label through getPriceTypeCode.
        if (app.isMarket) {
            priceType = "0";
        } else {
            priceType = getPriceTypeCode();
        }
        app.mTradegpNet.sendSubType26(bean, 1, priceType);
    }

    /**
     * Sends the order; it is reached only through the confirmation dialog's confirm callback. Each
     * empty required value stops it with a toast, apart from an empty price-type label further
     * down, which returns silently.
     */
    private void submitEntrust() {
        if (TextUtils.isEmpty(priceInput.getText().toString().trim())) {
            Toast.makeText(context, "委托价格无效", Toast.LENGTH_LONG).show();
            return;
        }
        String stockAccount = app.gpAccountInfo.getStockAccount(market);
        if (TextUtils.isEmpty(stockAccount)) {
            Toast.makeText(context, "股东账号不能为null", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(app.gpAccountInfo.loginConfig.fundAccount)) {
            Toast.makeText(context, "资金帐号不能为null", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(contractCode)) {
            Toast.makeText(context, "交易市场不能为null", Toast.LENGTH_LONG).show();
            return;
        }
        app.mTradegpNet.setHandler(handler);
        TradeOrderInfo orderInfo = new TradeOrderInfo(); // 委托信息
        orderInfo.stockAccount = stockAccount;
        orderInfo.market = market;
        orderInfo.fundAccount = app.gpAccountInfo.loginConfig.fundAccount;
        orderInfo.branchCode = app.gpAccountInfo.loginConfig.branchCode;
        orderInfo.optionCode = contractCode;
        // An empty quantity field sends maxEntrustCount. A filled field is parsed with
        // Integer.parseInt, which relies on the integer check onClick made before the dialog
        // opened.
        if (useNewLayout) {
            if (TextUtils.isEmpty(entrustNumInput.getText().toString().trim())) {
                orderInfo.quantity = maxEntrustCount;
            } else {
                orderInfo.quantity = Integer.parseInt(entrustNumInput.getText().toString().trim());
            }
        } else {
            if (TextUtils.isEmpty(entrustCountInput.getText().toString().trim())) {
                orderInfo.quantity = maxEntrustCount;
            } else {
                orderInfo.quantity = Integer.parseInt(entrustCountInput.getText().toString().trim());
            }
        }
        String priceType;
        // Price mode sends the typed price with code "0"; price-type mode sends an empty price and
        // derives the code from the label with the same mapping as getPriceTypeCode.
        if (app.isMarket) {
            if (!"----".equals(priceInput.getText().toString().trim())) {
                orderInfo.price = priceInput.getText().toString().trim();
            }
            priceType = "0";
        } else {
            orderInfo.price = "";
            if (TextUtils.isEmpty(priceTypeText.getText().toString().trim())) {
                return;
            }
            if (priceTypeText.getText().toString().trim().contains("对方最优价格")) {
                priceType = "01";
            } else if (priceTypeText.getText().toString().trim().contains("本方最优价格")) {
                priceType = "02";
            } else if (priceTypeText.getText().toString().trim().contains("即时成交剩余撤销")) {
                priceType = "03";
            } else if (priceTypeText.getText().toString().trim().contains("五档即成剩撤")) {
                priceType = "04";
            } else if (priceTypeText.getText().toString().trim().contains("全额成交或撤销")) {
                priceType = "05";
            } else if (priceTypeText.getText().toString().trim().contains("五档即成剩撤")) {
                priceType = "04";
            } else if (priceTypeText.getText().toString().trim().contains("五档即成剩转限价")) {
                priceType = "06";
            } else {
                priceType = "0";
            }
        }
        if (app.isPurchase) {
            orderInfo.bsFlag = 1; // 买
        } else {
            orderInfo.bsFlag = 2; // 卖
        }
        LogUtil.logInfoWithTag("买入下单：", "" + priceType);
        LogUtil.logInfoWithTag("  bean.wtPrice ：", "" + orderInfo.price);
        // The order reply is handled in handleMessage2 under arg1 27.
        app.mTradegpNet.sendSubType27(orderInfo, 0, priceType);
    }

    /**
     * Single click handler for the whole form, switching on the view id. The buy and sell tabs
     * change app.isPurchase and query the maximum quantity again, because the limit differs by
     * direction.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sub_mairu: // 买入
                app.isPurchase = true;
                updateTabButtons(app.isPurchase);
                queryEntrust();
                break;

            case R.id.btn_sub_maichu: // 卖出
                app.isPurchase = false;
                updateTabButtons(app.isPurchase);
                queryEntrust();
                break;

            // Lowers the price by one priceStep, for example 10.00 with step 0.01 gives 9.99.
            // Results at or below 0 are clamped to 0, and the value is shown through priceFormat.
            case R.id.ll_sub_jian: // 委托价 -
                if (isInvalidNumber(priceInput.getText().toString().trim())) {
                    showToast("请输入正确的委托价格！");
                    return;
                }
                orderPrice = Double.parseDouble(priceInput.getText().toString().trim());
                orderPrice -= priceStep;
                if (orderPrice.doubleValue() <= 0) {
                    orderPrice = 0.0;
                }
                priceInput.setText(priceFormat.format(orderPrice));
                break;

            // Raises the price by one priceStep, with no upper bound; the input must first pass
            // isInvalidNumber.
            case R.id.ll_sub_jia: // 委托价 +
                if (isInvalidNumber(priceInput.getText().toString().trim())) {
                    showToast("请输入正确的委托价格！");
                    return;
                }
                orderPrice = Double.parseDouble(priceInput.getText().toString().trim());
                orderPrice += priceStep;
                priceInput.setText("" + priceFormat.format(orderPrice));
                break;

            case R.id.tv_sub_ztdtjia: // 委托价
                break;

            // Validates the form before confirmation. With the new layout, the code and quantity
            // must be present, the quantity must parse as an int, must not exceed maxEntrustCount
            // and must be above 0. The old layout path checks the integer parse, the numeric
            // pattern and the maximum.
            case R.id.btn_sub_mr: // 买入按钮
                if (useNewLayout) {
                    if (TextUtils.isEmpty(contractInput.getText().toString().trim())) {
                        showToast("请输入正确的券商代码！");
                        return;
                    } else if (TextUtils.isEmpty(entrustNumInput.getText().toString().trim())) {
                        showToast("请输入委托数量！");
                        return;
                    } else {
                        try {
                            Integer.parseInt(entrustNumInput.getText().toString().trim());
                        } catch (NumberFormatException e1) {
                            showToast("超出可输入数量");
                            return;
                        }
                        if (app.isPurchase) {
                            if (Integer.parseInt(entrustNumInput.getText().toString().trim()) > maxEntrustCount) {
                                showToast("最大可买超出范围");
                                return;
                            }
                        } else {
                            if (Integer.parseInt(entrustNumInput.getText().toString().trim()) > maxEntrustCount) {
                                showToast("最大可卖超出范围");
                                return;
                            }
                        }
                        if (Integer.parseInt(entrustNumInput.getText().toString().trim()) <= 0) {
                            showToast("委托数量不能小于0");
                            return;
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(entrustCountInput.getText().toString().trim())) {
                        showToast("请输入委托数量！");
                        return;
                    } else {
                        try {
                            Integer.parseInt(entrustCountInput.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            showToast("超出可输入数量");
                            return;
                        }
                        if (isInvalidNumber(entrustCountInput.getText().toString().trim())) {
                            showToast("委托数量格式有误");
                            return;
                        }
                        if (app.isPurchase) {
                            if (Integer.parseInt(entrustCountInput.getText().toString().trim()) > maxEntrustCount) {
                                showToast("最大可买超出范围");
                                return;
                            }
                        } else {
                            if (Integer.parseInt(entrustCountInput.getText().toString().trim()) > maxEntrustCount) {
                                showToast("最大可卖超出范围");
                                return;
                            }
                        }
                    }
                }
                // An empty stock account for the current market stops the flow before the dialog
                // opens.
                String stockAccount = app.gpAccountInfo.getStockAccount(market);
                if (TextUtils.isEmpty(stockAccount)) {
                    showToast("股东账号为空");
                    return;
                }
                // Only the dialog's confirm callback sends the order; the confirm step is not
                // bypassed here.
                showOrderConfirm(app.isPurchase);
                break;

            //价格
            case R.id.et_sub_price:
                hideKeyboard(entrustCountInput);
                boolean isBuy = false;
                if (market == 1) {
                    isBuy = true;
                } else {
                    isBuy = false;
                }
                priceTypeText.setSelected(true);
                pricePopup = new PricePopup(getActivity(), isBuy);
                pricePopup.setCurrentValue("" + contractInput.getText().toString());
                pricePopup.setOnSelectListener(listener);
                pricePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        priceTypeText.setSelected(false);
                    }
                });
                pricePopup.showAt(rootView.findViewById(R.id.ll_subject_main));
                break;

            // Fills the price with the limit-up price converted through DecimalUtils with the
            // quote's decimal count. Nothing happens before the first quote reply.
            case R.id.tv_sub_zt:
                if (stockInfo != null) {
                    priceInput.setText(priceFormat.format(DecimalUtils.divideByTenPowToDouble(stockInfo.limitUp, stockInfo.decimals, stockInfo.decimals)));
                }
                break;

            case R.id.tv_sub_dt:
                if (stockInfo != null) {
                    priceInput.setText(priceFormat.format(DecimalUtils.divideByTenPowToDouble(stockInfo.limitDown, stockInfo.decimals, stockInfo.decimals)));
                }
                break;

            // Lowers the quantity in steps of 100, for example 300 becomes 200. A value of 100 or
            // less is left unchanged, and invalid or non-int text shows a toast instead.
            case R.id.btn_sub_delete:
                if (isInvalidNumber(entrustNumInput.getText().toString().trim())) {
                    showToast("请输入购买数量！");
                    return;
                }
                try {
                    Integer.parseInt(entrustNumInput.getText().toString().trim());
                } catch (NumberFormatException e) {
                    showToast("超出可输入数量");
                    return;
                }
                int quantity = Integer.parseInt(entrustNumInput.getText().toString().trim());
                if (quantity <= 100) {
                    break;
                }
                quantity -= 100;
                entrustNumInput.setText("" + quantity);
                break;

            // Raises the quantity by 100, for example 250 becomes 350. Empty or non-numeric text
            // is replaced with "100", and numeric text outside the int range shows a toast.
            case R.id.btn_sub_add:
                if (isInvalidNumber(entrustNumInput.getText().toString().trim())) {
                    entrustNumInput.setText("100");
                    return;
                }
                try {
                    Integer.parseInt(entrustNumInput.getText().toString().trim());
                } catch (NumberFormatException e) {
                    showToast("超出可输入数量");
                    return;
                }
                quantity = Integer.parseInt(entrustNumInput.getText().toString().trim());
                entrustNumInput.setText("" + (quantity + 100));
                break;
        }
    }

    /**
     * Resets the shared price mode so the next screen starts in price mode, whatever mode this one
     * was left in.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        app.isMarket = true;
    }

    /**
     * On event code 3 carrying the string "DisconnectGPSucceed", the quote and current tab are
     * requested again. This happens only while logged in, not hidden and resumed.
     */
    @Override
    public void onEvent(ResultEvent event) {
        super.onEvent(event);
        switch (event.getCode()) {
            case 3:
                if (event.getData() instanceof String) {
                    String message = (String) event.getData();
                    if (TextUtils.equals("DisconnectGPSucceed", message)) {
                        if (app.isGpLogin && !isHidden() && resumed) {
                            needRefresh = true;
                            forceRefresh = false;
                            queryPosition(contractCode, market);
                        }
                    }
                }
                break;
        }
    }


    /**
     * When shown and logged in, only the quote is requested and the tab is not rebuilt; when shown
     * and not logged in, the login activity is started instead.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.logWarnWithTag(TAG, "onHiddenChanged");
        if (!hidden && app.isGpLogin) {
            requestQuote(contractCode, market);
        } else if (!hidden && !app.isGpLogin) {
            Intent loginIntent = new Intent(getActivity(), LoginForGPActivity.class);
            startActivity(loginIntent);
        }
    }

    /**
     * Clears app.dishPrice so a price handed over from elsewhere is not reapplied by
     * refreshPriceRange after the user leaves this screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        app.dishPrice = "";
    }

    /**
     * Reloads only when the host activity's currentIndex is 4 and the user is logged in. The host
     * is cast without a check, so it must be a SubMainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        int index = ((SubMainActivity) getActivity()).currentIndex;
        if (index == 4 && app.isGpLogin) {
            needRefresh = true;
            forceRefresh = false;
            queryPosition(contractCode, market);
        }
    }


    /**
     * Asks the host to refresh its title; handleMessage2 calls this after every arg1-10 reply.
     */
    public void initBase() {
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).refreshTitle();
        }
    }

    /**
     * Runs before the superclass call. It returns early when the fragment is not yet attached, so
     * queryPosition never runs without an activity here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (getActivity() == null) {
                return;
            }
            if (app.isGpLogin) {
                needRefresh = true;
                forceRefresh = false;
                queryPosition(contractCode, market);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Builds the confirmation lines and also sets contractCode from the code field cut to six
     * characters, for example "600000 NAME" becomes "600000". submitEntrust later sends that
     * value. In price-type mode the label is listed instead of the price.
     */
    private void showOrderConfirm(boolean isBuy) {
        ArrayList<String> content = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "委托下单");
        content.add("资金账号：" + app.gpAccountInfo.loginConfig.fundAccount);
        content.add("股东账号：" + app.gpAccountInfo.getStockAccount(market));
        contractCode = contractInput.getText().toString().trim();
        if (contractCode.length() > 6) {
            contractCode = contractCode.substring(0, 6);
        }
        LogUtil.logWarnWithTag(TAG, "合约代码 ：" + contractCode);
        content.add("标的代码：" + contractCode + "(" + stockName + ")");
        if (isBuy) {
            content.add("买卖类型：买入");
        } else {
            content.add("买卖类型：卖出");
        }
        if (app.isMarket) {
            content.add("委托价格：" + priceInput.getText().toString().trim());
        } else {
            content.add("市价方式：" + priceTypeText.getText().toString().trim());
        }
        if (useNewLayout) {
            content.add("委托数量：" + entrustNumInput.getText().toString().trim());
        } else {
            content.add("委托数量：" + entrustCountInput.getText().toString().trim());
        }
        bundle.putStringArrayList("order_content", content);
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        dialog.setOnConfirmListener(confirmListener);
        dialog.show(getFragmentManager(), "entrustConfirmDialog");
    }

    /**
     * Bridge from the dialog to submitEntrust, so an order is sent only after confirmation.
     */
    private OrderConfirmDialog.OnConfirmListener confirmListener = new OrderConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            submitEntrust();
        }
    };

    /**
     * 判断字符串是否非数值
     *
     * @return true表示非数值，false反之
     */
    public boolean isInvalidNumber(String numberString) {
        // Accepts an optional minus sign followed by digits with an optional fraction, or a
        // fraction starting with a dot. "12", "12.", "-0.5" and ".5" pass; "", "----", "1e3" and
        // "1,000" fail. The pattern is compiled on every call.
        Pattern pattern = Pattern.compile("-?([0-9]+\\.?[0-9]*|\\.[0-9]+)");
        Matcher matcher = pattern.matcher(numberString);
        if (TextUtils.isEmpty(numberString)) {
            return true;
        }
        boolean matches = matcher.matches();
        // 结果与上面相反
        if (matches) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Host-triggered reload. forceRefresh true keeps the user's price-type label when the quote
     * reply arrives.
     */
    @Override
    public void refresh() {
        needRefresh = true;
        forceRefresh = true;
        queryPosition(contractCode, market);
    }


    /**
     * useNewLayout also decides whether initViews finds the quantity minus/plus buttons, so the
     * layout and that flag must stay in step.
     */
    @Override
    public int getLayoutId() {
        return useNewLayout ? R.layout.ql_fragment_subject_new : R.layout.ql_fragment_subject;
    }

    /**
     * Order matters here. The TabChangeListener is created after initCursor so its tabOffset uses
     * the computed inset, and it is attached before the first tab is checked so that check builds
     * the position child. positionCodes are loaded at the end, before any position reply can be
     * parsed.
     */
    @Override
    public void initData() {
        qsdm = app.getMIniFile().getInt("login", "qsdm", 0);
        updateTabButtons(app.isPurchase);
        if (app.isMarket) {
            marketLayout.setVisibility(View.VISIBLE);
            limitPriceLayout.setVisibility(View.GONE);
        } else {
            marketLayout.setVisibility(View.GONE);
            limitPriceLayout.setVisibility(View.VISIBLE);
        }
        // On touch-down the field's input type is set to none so the system keyboard stays closed,
        // and a new key-pad popup is opened with the current text. Returning false lets normal
        // touch handling continue.
        contractInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard(entrustCountInput);
                    contractInput.setInputType(InputType.TYPE_NULL);
                    contractInput.setSelected(true);
                    keyboardPopup = new KeyboardPopup(getActivity(), app.mTradeqqNet);
                    keyboardPopup.setValue("" + contractInput.getText().toString());
                    keyboardPopup.setKeyListener(kbListener);
                    keyboardPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            contractInput.setSelected(false);
                        }
                    });
                    keyboardPopup.showAt(rootView.findViewById(R.id.ll_subject_main));
                }
                return false;
            }
        });

        // 自选信息
        String selectedContractInfo = app.spUtils.getString("hyinfo");
        if (!TextUtils.isEmpty(selectedContractInfo)) {
            Gson gson = new Gson();
            OrderRecord bean = gson.fromJson(selectedContractInfo, OrderRecord.class);
            stockName = bean.name;
            contractCode = bean.code;
            market = bean.market;
            contractInput.setText(contractCode + " " + stockName);
        }

        this.getActivity().getBaseContext().getResources();
        ColorStateList csl = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        //动态创建与tab个数对应的RadioButton
        int num = tabTitles.length;
        // Each RadioButton gets its tab index as id and an equal share of the screen width. The
        // transparent button drawable leaves only the coloured text as the tab face.
        for (int i = 0; i < num; i++) {
            RadioButton btn = new RadioButton(context);
            btn.setId(i);
            btn.setButtonDrawable(android.R.color.transparent);
            btn.setGravity(Gravity.CENTER);
            btn.setText(tabTitles[i]);
            btn.setTextColor(csl);
            btn.setTextSize(18f);
            tabGroup.addView(btn, screenWidth / num, RadioGroup.LayoutParams.MATCH_PARENT);
        }
        initCursor();
        tabGroup.setOnCheckedChangeListener(new TabChangeListener());
        // Checking the first tab fires TabChangeListener with id 0, which animates from 0 to 0 and
        // builds the position child.
        View first_child = tabGroup.getChildAt(0);
        if (first_child instanceof RadioButton) {
            ((RadioButton) first_child).setChecked(true);
        }
        loadPositionCodes();
    }


    /**
     * Binds the views of the chosen layout. entrustNumInput exists only with the new layout, and
     * clearQuote, queryEntrust and the arg1-27 and what-102 branches use it without a check, so
     * they depend on useNewLayout being true.
     */
    @Override
    public void initViews() {
        buyButton = (Button) rootView.findViewById(R.id.btn_sub_mairu);
        sellButton = (Button) rootView.findViewById(R.id.btn_sub_maichu);
        TextView moneyText = (TextView) rootView.findViewById(R.id.tv_ky);
        contractInput = (EditText) rootView.findViewById(R.id.tv_contract);
        reduceLayout = (RelativeLayout) rootView.findViewById(R.id.ll_sub_jian);
        addLayout = (RelativeLayout) rootView.findViewById(R.id.ll_sub_jia);
        upLimitText = (TextView) rootView.findViewById(R.id.tv_sub_zt);
        downLimitText = (TextView) rootView.findViewById(R.id.tv_sub_dt);
        priceInput = (EditText) rootView.findViewById(R.id.tv_sub_ztdtjia);
        entrustCountInput = (EditText) rootView.findViewById(R.id.tv_sub_zdkm);
        submitButton = (Button) rootView.findViewById(R.id.btn_sub_mr);
        orderListView = (ListView) rootView.findViewById(R.id.lst_sub_Buy);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rl_tab);
        marketLayout = (RelativeLayout) rootView.findViewById(R.id.rl_sub_subtract);
        limitPriceLayout = (RelativeLayout) rootView.findViewById(R.id.rl_sub_price);
        priceTypeText = (TextView) rootView.findViewById(R.id.et_sub_price);
        upLimitValue = (TextView) rootView.findViewById(R.id.tv_sub_zttv);
        downLimitValue = (TextView) rootView.findViewById(R.id.tv_sub_dttv);

        if (useNewLayout) {
            deleteButton = (Button) rootView.findViewById(R.id.btn_sub_delete);
            addButton = (Button) rootView.findViewById(R.id.btn_sub_add);
            entrustNumInput = (EditText) rootView.findViewById(R.id.ed_sub_num);
            deleteButton.setOnClickListener(this);
            addButton.setOnClickListener(this);
        }

        bindClickListeners();
    }


    /** 根据最新行情更新涨跌停与价格步进等 UI */
    private void refreshPriceRange(StockData data) {
        // Both limit labels are built by StringUtils2.buildPriceCell against the previous close
        // with the quote's decimal count.
        PriceCell upCell = StringUtils2.buildPriceCell(context, data.limitUp, data.preClose, data.decimals, data.decimals);
        PriceCell downCell = StringUtils2.buildPriceCell(context, data.limitDown, data.preClose, data.decimals, data.decimals);
        upLimitText.setText("涨停：" + upCell.label);
        downLimitText.setText("跌停：" + downCell.label);
        // The step is one unit of the last decimal place: decimals 2 give 0.01, and decimals 3
        // give 0.001 with the pattern "#0.000". The price shows lastPrice, or preClose when
        // lastPrice is 0; only three-decimal quotes go through priceFormat, other counts show the
        // raw double text.
        priceStep = 1 / (Math.pow(10, data.decimals));
        String pricePoint = "#0.";
        for (int i = 0; i < Integer.parseInt(String.valueOf(data.decimals)); i++) {
            pricePoint = pricePoint + "0";
        }
        priceFormat = new DecimalFormat(pricePoint);
        if (data.lastPrice == 0) {
            if (data.decimals == 3) {
                priceInput.setText("" + priceFormat.format(DecimalUtils.divideByTenPowToDouble(data.preClose, data.decimals, data.decimals)));
            } else {
                priceInput.setText("" + DecimalUtils.divideByTenPowToDouble(data.preClose, data.decimals, data.decimals));
            }
        } else {
            if (data.decimals == 3) {
                priceInput.setText("" + priceFormat.format(DecimalUtils.divideByTenPowToDouble(data.lastPrice, data.decimals, data.decimals)));
            } else {
                priceInput.setText("" + DecimalUtils.divideByTenPowToDouble(data.lastPrice, data.decimals, data.decimals));
            }
        }
        // A non-empty app.dishPrice overrides the quote price; onPause clears it.
        if (!TextUtils.isEmpty(app.dishPrice)) {
            priceInput.setText(app.dishPrice);
        }
        // orderPrice follows lastPrice only while the limit-up label is not the "----"
        // placeholder.
        if (!upCell.label.equals("----")) {
            orderPrice = DecimalUtils.divideByTenPowToDouble(data.lastPrice, data.decimals, data.decimals);
        }
        // Both value labels show the current price step as plain double text, for example 0.01.
        upLimitValue.setText("" + priceStep);
        downLimitValue.setText("" + priceStep);
    }

    /**
     * Every reply first dismisses the loading indicator. msg.what 100 carries replies dispatched
     * by arg1, 101 carries pushed quote updates, and 102 clears the quantity field.
     */
    @Override
    public void handleMessage2(Message msg) {
        dismissLoading();
        switch (msg.what) {
            case 100: // 消息总入口
                LogUtil.logInfoWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
                // arg1 10 carries either a RecordSet of positions, used only while
                // positionFragment exists, or a StockData quote.
                if (msg.arg1 == 10) { // 账户查询回调函数
                    if (msg.obj instanceof RecordSet && positionFragment != null) {
                        RecordSet set = (RecordSet) msg.obj;
                        if (getActivity() == null) {
                            return;
                        }
                        if (set != null) {
                            int rowCount = set.getRowCount();
                            List<FundAccountInfo> stocks = new ArrayList<>();
                            // Each row becomes a FundAccountInfo. Most fields come from the
                            // configured columns in positionCodes, while count and time come from
                            // columns 7 and 8 directly.
                            for (int i = 0; i < rowCount; i++) {
                                FundAccountInfo stockHold = new FundAccountInfo();
                                set.moveTo(i);
                                set.getString(1);
                                stockHold.stockCode = set.getString(positionCodes[0]);
                                stockHold.holdQty = set.getInt(positionCodes[4]);
                                stockHold.marketName = set.getString(positionCodes[7]);
                                set.getString(23);
                                stockHold.count = set.getInt(7);
                                stockHold.time = set.getString(8);
                                stockHold.costPrice = set.getString(positionCodes[1]);
                                stockHold.marketValue = set.getString(positionCodes[2]);
                                stockHold.profitLoss = set.getString(positionCodes[3]);
                                stockHold.direction = set.getString(positionCodes[6]);
                                stockHold.availableQty = set.getInt(positionCodes[5]);
                                stocks.add(stockHold);
                            }
                            // The parsed list replaces app.lstStock, and the child fragment is
                            // then handed that shared list.
                            app.lstStock = stocks;
                        }
                        positionFragment.showPositions(app.lstStock);
                    } else if (msg.obj instanceof StockData) { // 盘口行情
                        stockInfo = (StockData) msg.obj;
                        if (getActivity() == null) {
                            return;
                        }
                        // 五档盘口
                        if (stockInfo != null) {
                            // The depth list is rebuilt before the code and name check, so it
                            // refreshes even for a reply without them; buildDepthList itself
                            // clears the quote when the code is null.
                            buildDepthList(stockInfo);
                        }
                        if (TextUtils.isEmpty(stockInfo.code) || TextUtils.isEmpty(stockInfo.name)) {
                            return;
                        }
                        // The field shows the code and name together, which is why the key pad and
                        // showOrderConfirm cut the text back to six characters.
                        contractInput.setText(stockInfo.code + " " + stockInfo.name);
                        contractCode = stockInfo.code;
                        stockName = stockInfo.name;
                        // 交易市场
                        if (TextUtils.isEmpty("" + stockInfo.market)) {
                            if (contractInput.getText().toString().contains("000")) { // 判断沪深
                                market = 2;
                            } else {
                                market = 1;
                            }
                        } else {
                            market = stockInfo.market;
                        }
                        refreshPriceRange(stockInfo);
                        // Unless the reload came from refresh(), the price type resets to the
                        // market default, "五档即成剩撤" for market 1 and "对方最优价格" otherwise.
                        if (!forceRefresh) {
                            // 上海市价方式("五档即成剩撤") 深圳市价方式("对方最优价格")
                            if (market == 1) {
                                priceTypeText.setText("五档即成剩撤");
                            } else {
                                priceTypeText.setText("对方最优价格");
                            }
                        }
                        // The maximum-quantity request is posted 500 ms later, after market and
                        // price have been updated from this quote.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                queryEntrust();
                            }
                        }, 500);
                        // Saves the code, name and market as JSON under "hyinfo"; initData and
                        // queryPosition read that key back.
                        OrderRecord record = new OrderRecord();
                        record.name = stockInfo.name;
                        record.market = stockInfo.market;
                        record.code = stockInfo.code;
                        PrefsHelper.getInstance(context).putString("hyinfo", new Gson().toJson(record));
                        // 自选收藏
                        boolean isAdd = false;
                        // isAdd is true when the code is already in the favourites list
                        // app.mZxStockInfos; the right menu uses it to show the matching favourite
                        // state.
                        for (OrderRecord bean1 : app.mZxStockInfos) {
                            if (TextUtils.equals(bean1.code, stockInfo.code)) {
                                isAdd = true;
                                break;
                            }
                        }
                        if (getActivity() instanceof SubMainActivity) {
                            SubMainActivity activity = (SubMainActivity) getActivity();
                            if (activity != null) {
                                MenuRightFragment rightFragment = activity.menuFragment;
                                if (rightFragment != null) {
                                    rightFragment.updateFavoriteItem(isAdd);
                                }
                            }
                        }
                    }
                    // Runs after every arg1-10 reply, whether it was a position list or a quote,
                    // including replies whose branches were skipped.
                    initBase();
                } else if (msg.arg1 == 11) {
                    // 证券搜索
                    if (msg.obj instanceof StockListEx) {
                        // Only the first search result is used; an empty list does nothing.
                        StockListEx stockList = (StockListEx) msg.obj;
                        if (stockList.stocks.size() > 0) {
                            String stockCode = stockList.stocks.get(0).code;
                            byte stockMarket = stockList.stocks.get(0).market;
                            // With qsdm 52 the result goes through sendStockQuery; any other value
                            // loads the quote and current tab directly.
                            if (qsdm == 52) {
                                sendStockQuery(stockCode, stockMarket);
                            } else {
                                queryPosition(stockCode, stockMarket);
                            }
                        }
                    }
                } else if (msg.arg1 == 26) {
                    // 可委托数量
                    dismissLoading();
                    // msg.obj is unboxed to an int, so this reply must carry an Integer. Both
                    // quantity hints are updated, and the direction picks "buy" or "sell" wording.
                    // Setting quoteEnabled re-enables what-101 depth updates.
                    maxEntrustCount = (int) msg.obj;
                    if (getActivity() == null) {
                        return;
                    }
                    if (app.isPurchase) {
                        entrustCountInput.setHint("最大可买:" + maxEntrustCount);
                    } else {
                        entrustCountInput.setHint("最大可卖:" + maxEntrustCount);
                    }
                    if (useNewLayout) {
                        if (app.isPurchase) {
                            entrustNumInput.setHint("可买:" + maxEntrustCount);
                        } else {
                            entrustNumInput.setHint("可卖:" + maxEntrustCount);
                        }
                    }
                    quoteEnabled = true;
                } else if (msg.arg1 == 19) {
                    // Reads the first row: code from column 8, market from column 7 and a message
                    // from column 19. The message is shown when non-empty, and then that security
                    // is loaded.
                    if (msg.obj instanceof RecordSet) {
                        RecordSet set = (RecordSet) msg.obj;
                        set.moveToFirst();
                        String stockCode = set.getString(8);
                        byte marketCode = (byte) set.getInt(7);
                        set.getInt(20);
                        String message = set.getString(19);
                        if (!TextUtils.isEmpty(message)) {
                            showMessage(message);
                        }
                        queryPosition(stockCode, marketCode);
                    }
                } else if (msg.arg1 == 27) {
                    // 委托成功
                    entrustNumInput.setText("");
                    // After an order reply the quantity field is cleared and the maximum quantity
                    // is requested again 500 ms later. These run before the activity check.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryEntrust();
                        }
                    }, 500);
                    if (getActivity() == null) {
                        return;
                    }
                    // The reply text from column 19 is shown as a toast, and the current tab's
                    // child is rebuilt so its list reflects the new order.
                    if (msg.obj instanceof RecordSet) {
                        RecordSet set = (RecordSet) msg.obj;
                        String message = set.getString(19);
                        set.getString(10);
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        android.support.v4.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fl_query, createTabFragment(currentTab));
                        fragmentTransaction.commit();
                    }
                } else if (msg.arg1 == 7) {
                    // arg1 values 7, 5 and 3 match the sub_child_type values that
                    // createTabFragment gives the cancel, order and fill tabs. All three lists go
                    // to positionFragment, which exists only while tab 0's child is the one built
                    // last.
                    if (msg.obj instanceof RecordSet && positionFragment != null) {
                        positionFragment.showChedanList((RecordSet) msg.obj);
                    }
                } else if (msg.arg1 == 5) {
                    if (msg.obj instanceof RecordSet && positionFragment != null) {
                        positionFragment.showChedanList((RecordSet) msg.obj);
                    }
                } else if (msg.arg1 == 3) {
                    if (msg.obj instanceof RecordSet && positionFragment != null) {
                        positionFragment.showChedanList((RecordSet) msg.obj);
                    }
                }
                break;
            case 101:
                // Pushed quotes refresh only the depth list; the price, limits and step stay as
                // set by the last arg1-10 reply.
                if (quoteEnabled) {
                    if (msg.arg1 == 10) {
                        if (msg.obj instanceof StockData) {
                            stockInfo = (StockData) msg.obj;
                            if (stockInfo != null) {
                                buildDepthList(stockInfo);
                            }
                        }
                    }
                }
                break;

            case 102:
                // Clears the quantity field; with the old layout entrustNumInput is not bound
                // here.
                entrustNumInput.setText("");
                break;
        }
    }

    /**
     * Colours the two direction tabs and relabels the submit button. createTabFragment passes that
     * label to the cancel tab as "MMLB", so this text also reaches that child.
     */
    private void updateTabButtons(boolean isPurchase) {
        if (isPurchase) {
            buyButton.setBackgroundColor(getResources().getColor(R.color.sub_btn_qbg));
            sellButton.setBackgroundColor(getResources().getColor(R.color.sub_btn_bg));
            buyButton.setTextColor(getResources().getColor(R.color.sub_text_white));
            sellButton.setTextColor(getResources().getColor(R.color.sub_text_red));
            submitButton.setText("买入");
            submitButton.setBackgroundColor(getResources().getColor(R.color.red));
        } else {
            buyButton.setBackgroundColor(getResources().getColor(R.color.sub_btn_bg));
            sellButton.setBackgroundColor(getResources().getColor(R.color.sub_btn_qbg));
            buyButton.setTextColor(getResources().getColor(R.color.sub_text_red));
            sellButton.setTextColor(getResources().getColor(R.color.sub_text_white));
            submitButton.setText("卖出");
            submitButton.setBackgroundColor(getResources().getColor(R.color.sub_text_green));
        }
    }


    /**
     * Sets this fragment's handler on the quote connection before sending, so the reply is
     * delivered to handleMessage2.
     */
    public void requestQuote(String contractCode, byte type) {
        app.mHqNet.setHandler(handler);
        RequestBuilder.sendIntStringRequest(app.mHqNet, type, contractCode);
    }

    /**
     * Builds eleven depth rows: sell levels from index 4 down to 0, one blank separator, then buy
     * levels 0 to 4. The price and volume arrays must therefore hold at least five entries. Each
     * PriceCell supplies the label and, through cell.value, the text colour.
     */
    private void buildDepthList(StockData data) {
        if (getActivity() == null) {
            return;
        }
        // 买入买出价 量
        int[] buyPrices = data.buyPrices;
        long[] buyVolumes = data.buyVolumes;
        int[] sellPrices = data.sellPrices;
        long[] sellVolumes = data.sellVolumes;
        // A quote with no code empties the depth list through clearQuote instead of showing stale
        // levels.
        if (data.code == null){
            clearQuote();
            return;
        }
        final List<TradeItem> infos = new ArrayList<TradeItem>();
        infos.add(new TradeItem("卖五", StringUtils2.buildPriceCell(context, data.sellPrices[4], data.preClose, data.decimals, data.decimals), NumberFormatUtils.formatAmountLong(data.sellVolumes[4], data.volumeUnit.shortValue()), null, null));
        infos.add(new TradeItem("卖四", StringUtils2.buildPriceCell(context, data.sellPrices[3], data.preClose, data.decimals, data.decimals), NumberFormatUtils.formatAmountLong(data.sellVolumes[3], data.volumeUnit.shortValue()), null, null));
        infos.add(new TradeItem("卖三", StringUtils2.buildPriceCell(context, data.sellPrices[2], data.preClose, data.decimals, data.decimals), NumberFormatUtils.formatAmountLong(data.sellVolumes[2], data.volumeUnit.shortValue()), null, null));
        infos.add(new TradeItem("卖二", StringUtils2.buildPriceCell(context, data.sellPrices[1], data.preClose, data.decimals, data.decimals),NumberFormatUtils.formatAmountLong(data.sellVolumes[1], data.volumeUnit.shortValue()),  null, null));
        infos.add(new TradeItem("卖一", StringUtils2.buildPriceCell(context, data.sellPrices[0], data.preClose, data.decimals, data.decimals), NumberFormatUtils.formatAmountLong(data.sellVolumes[0], data.volumeUnit.shortValue()), null, null));
        infos.add(new TradeItem("", null, "", "", null));
        infos.add(new TradeItem("买一", StringUtils2.buildPriceCell(context, data.buyPrices[0], data.preClose, data.decimals, data.decimals), NumberFormatUtils.formatAmountLong(data.buyVolumes[0], data.volumeUnit.shortValue()), null, null));
        infos.add(new TradeItem("买二", StringUtils2.buildPriceCell(context, data.buyPrices[1], data.preClose, data.decimals, data.decimals), NumberFormatUtils.formatAmountLong(data.buyVolumes[1], data.volumeUnit.shortValue()), null, null));
        infos.add(new TradeItem("买三", StringUtils2.buildPriceCell(context, data.buyPrices[2], data.preClose, data.decimals, data.decimals), NumberFormatUtils.formatAmountLong(data.buyVolumes[2], data.volumeUnit.shortValue()), null, null));
        infos.add(new TradeItem("买四", StringUtils2.buildPriceCell(context, data.buyPrices[3], data.preClose, data.decimals, data.decimals), NumberFormatUtils.formatAmountLong(data.buyVolumes[3], data.volumeUnit.shortValue()), null, null));
        infos.add(new TradeItem("买五", StringUtils2.buildPriceCell(context, data.buyPrices[4], data.preClose, data.decimals, data.decimals), NumberFormatUtils.formatAmountLong(data.buyVolumes[4], data.volumeUnit.shortValue()), null, null));
        BaseListAdapter<TradeItem> adapter = new BaseListAdapter<TradeItem>(context, R.layout.ql_item_subject_lst, infos) {
            @Override
            public void convert(AdapterHelper helper, TradeItem item) {
                helper.setText2(R.id.tv_item_sub_sell, item.label);
                TextView tvValue = (TextView) helper.getView(R.id.tv_item_sub_num);
                tvValue.setText(item.cell == null ? "" : item.cell.label);
                if (item.cell != null) {
                    tvValue.setTextColor(item.cell.value);
                }

                View valueView = helper.getView(R.id.tv_value);
                if (valueView instanceof TextView) {
                    TextView valueText = (TextView) valueView;
                    valueText.setTextColor(item.cell == null ? 0 : item.cell.value);
                }

                TextView tvItemDj = (TextView) helper.getView(R.id.tv_item_sub_dj);
                // A volume of "0" is shown as "----" in white; any other non-empty volume is shown
                // in a fixed gold colour.
                if (item.volume.equals("0")) {
                    helper.setText2(R.id.tv_item_sub_dj, "----");
                    tvItemDj.setTextColor(Color.parseColor("#ffffff"));
                } else if (!TextUtils.isEmpty(item.volume)) {
                    helper.setText2(R.id.tv_item_sub_dj, item.volume);
                    tvItemDj.setTextColor(Color.rgb(200, 152, 53));
                }
            }
        };
        orderListView.setAdapter(adapter);
        // Tapping a level copies its price into the price field, reformatted with priceFormat,
        // sets orderPrice and requests the maximum quantity again. The separator row has no cell
        // and is ignored, as is a cell labelled "- - - -".
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (infos.get(position).cell == null) return;
                if (infos.get(position).cell.label.equals("- - - -")) return;
                priceInput.setText(priceFormat.format(Double.parseDouble(infos.get(position).cell.label)));
                orderPrice = Double.parseDouble(infos.get(position).cell.label);
                queryEntrust();
            }
        });
    }

    /**
     * Builds the child for a tab index. Only tab 0 sets positionFragment; tabs 1 to 3 pass the
     * list types 7, 5 and 3, and the cancel tab also gets the code, name and direction label. Any
     * other index falls back to a position list without changing positionFragment.
     */
    private BaseFragment createTabFragment(int currentTab) {
        Bundle param = new Bundle();
        switch (currentTab) {
            case 0: // 持仓
                param.putInt("sub_child_type", 100);
                param.putString("hyname", stockName);
                positionFragment = SubPositionFragment.newInstance(this, param, market);
                return positionFragment;
            case 1: // 撤单
                param.putInt("sub_child_type", 7);
                param.putString("HYDM", contractCode);
                param.putString("hyname", stockName);
                param.putString("MMLB", "" + submitButton.getText().toString().trim());
                return SubPositionFragment.newInstance(this, param, market);
            case 2: // 委托
                param.putInt("sub_child_type", 5);
                return SubPositionFragment.newInstance(this, param, market);
            case 3: // 成交
                param.putInt("sub_child_type", 3);
                return SubPositionFragment.newInstance(this, param, market);
            default:
                param.putInt("sub_child_type", 100);
                return SubPositionFragment.newInstance(this, param, market);
        }
    }

    /**
     * Sets this fragment's handler on the quote connection and sends the request through the trade
     * connection, using the account, branch and the given title and index.
     */
    public void sendStockQuery(String title, int index) {
        app.mHqNet.setHandler(handler);
        SearchParams param = new SearchParams();
        param.fundAccount = app.gpAccountInfo.loginConfig.fundAccount;
        param.branchCode = app.gpAccountInfo.loginConfig.branchCode;
        param.title = title;
        param.index = index;
        // The size field carries the direction: 1 for buy, 2 for sell.
        param.size = app.isPurchase ? 1 : 2;
        app.mTradegpNet.sendSubType19(param);
    }

    /**
     * Works only while attached, logged in and not hidden, and only when a saved "hyinfo" record
     * exists. The quote uses the arguments given, while the saved code only decides whether the
     * request and loading indicator happen. With needRefresh the current tab's child is rebuilt as
     * well.
     */
    public void queryPosition(String contractCode, byte market) {
        if (getActivity() == null) {
            return;
        }
        if (app.isGpLogin && !isHidden()) {
            String stockInfo = app.spUtils.getString("hyinfo");
            if (!TextUtils.isEmpty(stockInfo)) {
                Gson gson = new Gson();
                OrderRecord stockBean = gson.fromJson(stockInfo, OrderRecord.class);

                if (!TextUtils.isEmpty(stockBean.code)) {
                    showLoading("请求数据,请稍后...");
                    requestQuote(contractCode, market);
                }
                if (needRefresh) {
                    android.support.v4.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    BaseFragment fragment = createTabFragment(currentTab);
                    fragmentTransaction.replace(R.id.fl_query, fragment);
                    fragmentTransaction.commit();
                }
            }
        }
    }

    /**
     * Hides the soft keyboard for the given view's window, and only when the input method reports
     * it is active.
     */
    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }
}
