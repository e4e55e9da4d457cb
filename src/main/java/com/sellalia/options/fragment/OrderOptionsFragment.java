/*
 * Drives an options order-entry screen: the user picks a contract, the screen shows its quote and
 * five-level order book, and the user sends open or close orders against it. A contract is chosen
 * from the code keyboard popup, the search result list or the positions tab. Each choice sets
 * contractCode, marketCode and shareholderAccount, then fires holding, quote and buy/sell-count
 * requests. All replies, whether posted to the fragment's handler or relayed through EventBus, are
 * routed by their what and arg1 values in handleMessage2. The text in tvPrice is watched and
 * turned into priceTypeCode, the FOK flag and the three displayed prices. An order goes from
 * validateHandCount through an optional risk warning and a confirmation dialog to submitOrder,
 * which may hand it to OrderSplitHandler to send it in timed batches.
 */
package com.sellalia.options.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.central.zyqqb.R;

import app.dataset.RecordSet;
import app.dataset.RecordTable;
import app.dataset.RequestBuilder;
import app.dataset.TradeClient;
import app.dataset.TradeSender;

import app.skin.res.manager.SkinManager;

import com.google.gson.Gson;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.ResultEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseOrderQueryFragment;
import com.sellalia.common.base.MessageArgs;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.BasicInfoResponse;
import com.sellalia.common.bean.ByteStringPair;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.OrderRequest;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.bean.PriceItem;
import com.sellalia.common.bean.SecurityDetail;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.bean.StockListEx;
import com.sellalia.common.bean.StockSnapshotList;
import com.sellalia.common.bean.TradeOrderInfo;
import com.sellalia.common.view.NumberPricePopup;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.QueryKeyboardPopup;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.login.RiskCheckActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.activity.ChooseContractActivity;
import com.sellalia.options.activity.LockUnlockActivity;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.StringUtils;
import com.sellalia.utils.StringUtils2;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 自主委托 - 期权
 */

public class OrderOptionsFragment extends BaseFragment implements PositionsFragment.PositionListener, SubMainActivity.RefreshListener {
    private static final String TAG = OrderOptionsFragment.class.getSimpleName();

    private ImageView ivSearch;
    private TextView tvZzc;//总资产
    private TextView tvKyzj;//可用资金
    private TextView tvFxd;//风险度
    private EditText etHand;//手数
    public TextView tvContract;//合约
    private TextView tvPrice;//价格
    private LinearLayout llPriceAdd;//增加价格
    private LinearLayout llPriceDel;//减少价格
    private TextView tvHandAdd;//增加手数
    private TextView tvHandDel;//减少手数
    private TextView tvDelUnit;
    private TextView tvAddUnit;
    private TextView tvPriceNow;//最新价
    private TextView tvFd;//幅度
    private TextView tvBuyNum;//买开数量
    private TextView tvSellNum;//卖开数量
    private CheckBox cbFok;//fok
    private ListView lvFive;
    private TextView tvPriceUp;//涨停价
    private TextView tvPriceDown;//跌停价
    private TextView tvStatus;//状态
    private LinearLayout llOrder1;//买入开仓
    private LinearLayout llOrder2;//卖出开仓
    private LinearLayout llOrder3;//买入平仓.卖出平仓
    private LinearLayout llMainThreekey;//三键

    private TextView tvBPrice;
    private TextView tvCName1;
    private TextView tvSPrice;
    private TextView tvCName2;
    private TextView tvCPrice;
    private TextView tvCName3;

    private LinearLayout llMainTraditional;//传统下单
    private Button btnKc;//开仓
    private Button btnPc;//平仓
    private Button btnTraditionalBuy;
    private Button btnTraditionalSell;
    private CheckBox cbCovered;//是否备兑

    private RadioGroup rlTab;
    private View lineDivider;
    private ImageView ivCursor;

    private LinearLayout llOper;
    private LinearLayout llCodeTable;
    private BaseListAdapter<PriceItem> fiveDiscAdapter;
    private BaseListAdapter<StockData> contractAdapter = null;
    private ConfigParser mAccountCfg;
    /**
     * Rewritten from etHand by handClick and validateHandCount. submitOrder, the split preview and
     * OrderSplitHandler all read it as the total quantity to send.
     */
    private int handCount = 1;//手数
    /**
     * Set to the raw tvPrice text on every change. showOrderConfirm then overwrites it with the
     * displayed buy or sell price, or with the last or reference price as a fallback.
     */
    private String entrustPrice = "";//委托价格
    private String priceType = "";//委托价格类型 (对手价,挂单价...)
    /**
     * True when the price text is a typed number or one of the four named modes. The FOK checkbox
     * is visible only while it is true.
     */
    private boolean hasPriceMode = false;//是否有价格模式
    private List<PriceItem> fiveDiscList = new ArrayList<>();
    /**
     * Pixel shift that centres the cursor image inside the first tab; initCursor computes it from
     * tabWidth and cursorWidth.
     */
    private int cursorOffset = 0;
    private int cursorWidth = 60;
    private int tabIndex = 0;
    /**
     * Index of the child fragment currently shown. It is -1 until TabCheckListener first runs, and
     * is used as the index into childFragments when replies are forwarded.
     */
    private int currentTab = -1;
    private int tabWidth = 0;
    private String[] tabTitles = {"持仓", "撤单", "委托", "成交"};
    private String contractName = "";
    private String contractCode = "";
    /**
     * showOrderConfirm sets it to 1 for buy orders and 2 for sell orders. submitOrder copies it
     * into bsFlag, and it also chooses which displayed price becomes the order price.
     */
    public int entrustDirection = 1;//买卖方向
    /**
     * 1 for opening orders and 2 for closing orders, as set by showOrderConfirm before each
     * submission.
     */
    private int openCloseFlag = 1;//开平标识
    /**
     * Raw market number of the contract. 18 maps to marketCode 1 and any other value maps to 2
     * wherever the mapping is made.
     */
    public int contractMarketType = 18;//合约市场
    private int marketCode = 0;//交易市场 1-上海期权  2-深圳期权
    private String shareholderAccount = "";//股东账号
    private StockData currentQuote;
    private String optionType;
    private CheckBox unusedPlaceholder;
    private boolean coveredFlag = false;//是否备兑
    private int positionFlag = 0;//0是买开仓持仓,1是备兑开仓持仓
    /**
     * Written by priceWatcher: 1 for a typed number or 对手价, 2 for 挂单价, 3 and 4 for the limit
     * prices, 5 when FOK is on, and 6 to 24 for the market-style names. Codes 6 to 13 and 20 to 24
     * count as market prices for the batch split.
     */
    private int priceTypeCode = 1;//传过去的价格类型code
    private int fokFlag = 0;// FOK是否勾选标志：  0 未勾 1 已勾
    private int priceSource = 0;//价格来源（-1：默认值（无意义）  0：对手价    1：挂单价   2：涨停价    3：跌停价  4：最新价）
    private boolean priceFromInput = false;//是否从输入框手动输入的价格
    public int positionType = 0;//0-无仓位  3-买入平仓  4-卖出平仓
    private boolean isOpenMode = true;// (开仓:true  平仓:false)
    private String marginPerHand = "";//保证金(只针对卖开的算单个保证金)
    private ConfigParser iniFile;
    private List<TextView> tvStatList = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();
    private List<String> valueList = new ArrayList<>();
    private List<Integer> keyList = new ArrayList<>();
    /**
     * Set by an activity result of 989. refreshAccountState consumes it once to reset the tab
     * index to 0.
     */
    private boolean needRefresh = true;
    private boolean loadSettings = true;//为false时跳过一次价格设置的加载
    private List<BaseFragment> childFragments = new ArrayList<>();
    private String costPrice;//占用保证金
    private String holdQty;//实际持仓张数
    /**
     * Number of order replies still expected. 1 for a single order, or the batch count for a
     * split. Success and failure replies count it down, and the result message is shown only when
     * it reaches zero.
     */
    private int pendingCount = 1;//需要委托的次数
    private int xjDivideCount = 30;//限价分批数量
    private int sjDivideCount = 10;//市价分批数量
    private boolean isMarketPrice = false;
    /**
     * Scratch copy used by adjustPrice, so that stepping the opponent or queue price never changes
     * currentQuote.
     */
    private StockData editingQuote;
    private double refValue;//行权价
    private int adjustFlag;//调整标志；非0表示该合约发生调整
    private String expireDate;//到期日
    /**
     * Underlying prices used by getRiskWarning when the quote carries no underlying price. Filled
     * in initData from app.mTMenu or from the persisted "txbj_menu" JSON.
     */
    private StockSnapshotList snapshotList;
    private String securityCode;
    private boolean riskRemind = true;//是否展示风险
    /**
     * Read from the "login"/"qsdm" entry of the ini file. The values 43, 61 and 208 each switch a
     * branch in this class: the order route, the search icon and the account-statistics layout.
     */
    private int brokerId;
    private View unusedView;
    /**
     * Gates onEvent(MessageArgs). Relayed replies are dropped unless this is true, and it is true
     * only between a resume or visible hint and the next pause or hide.
     */
    private boolean visibleFlag = false;
    /**
     * Set by refreshQuoteTable from the latest quote. priceClick and priceStepClick copy the
     * labels of these cells into the price box.
     */
    private PriceCell nowPrice;
    private PriceCell upLimitPrice;
    private PriceCell downLimitPrice;
    /**
     * The contract code keyboard popup. It is created on the first tap of the contract field and
     * reused afterwards, so its listener is registered only once.
     */
    private QueryKeyboardPopup dialog = null;
    /**
     * False after resetInput and true once a quote snapshot (arg1 10) or contract info (arg1 252)
     * reply arrives. Quote pushes are ignored and the FOK listener does not rewrite the price text
     * while it is false.
     */
    private boolean quoteReady = false;
    /**
     * Built by submitOrder. After the user signs a risk warning, submitOrderAfterSign sends this
     * same object again.
     */
    private TradeOrderInfo orderBean;
    /**
     * callPut of the last position chosen in the positions tab, or -1 before any is chosen.
     * onSelectionChanged compares against it to decide whether to reset the hand count.
     */
    private int lastQueryId = -1;
    /**
     * Limit-price labels read by validateEntrustPrice. The initial "-1" contains a '-', so until a
     * quote arrives both limits count as 0 there.
     */
    private String upLimit = "-1";
    private String downLimit = "-1";
    /**
     * Tag sent with every quote request. Snapshot and push replies whose requestId differs are
     * ignored, so unrelated quote traffic on the same handler does not overwrite currentQuote.
     */
    private int quoteType = 103;

    /**
     * Opens the code keyboard popup, pre-filled with the current contract text, below the contract
     * field.
     */
    private View.OnClickListener contractClick = new View.OnClickListener() {//点击合约输入框
        @Override
        public void onClick(View v) {
            if (dialog == null) {
                dialog = new QueryKeyboardPopup(getActivity());
                dialog.setListener(contractSelectListener);
            }
            String contractCode = tvContract.getText().toString().trim();
            dialog.setInput(contractCode);
            dialog.showAtBottom(tvContract);
        }
    };

    private QueryKeyboardPopup.OnQueryInputListener contractSelectListener = new QueryKeyboardPopup.OnQueryInputListener() {
        @Override
        public void onInputChanged(String contractCode) {
            tvContract.setText(contractCode);

            if (TextUtils.isEmpty(contractCode)) {//移除合约代码
                llCodeTable.setVisibility(View.GONE);
                llOper.setVisibility(View.VISIBLE);
                // resetInput also clears contractCode, so orderClick refuses to order until a new
                // contract is loaded.
                resetInput();
            } else if (contractCode.length() == 8) {//输入完整的合约代码
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                requestHolding(contractCode);
                searchContract(contractCode);
            } else {//进行合约相关信息查询
                // For a partial code such as "1000", the previous contract's prices are cleared
                // and the search results list appears once the arg1 11 reply arrives.
                resetInput();
                searchContract(contractCode);
            }
        }
    };

    /**
     * Only writes the chosen price. Setting tvPrice synchronously runs priceWatcher, which
     * recomputes the price code and the displayed prices before the positions tab is refreshed.
     */
    private NumberPricePopup.OnPriceChangeListener priceSelectListener = new NumberPricePopup.OnPriceChangeListener() {
        @Override
        public void onChanged(String price) {
            tvPrice.setText(price);
            refreshPositionFragment();
        }
    };

    private CompoundButton.OnCheckedChangeListener coveredCheckListener = new CompoundButton.OnCheckedChangeListener() {
        // Toggling covered relabels the three-key buttons. The first button becomes lock/unlock,
        // which orderClick sends to LockUnlockActivity, and the buy price is hidden. The counts
        // are queried again because coveredFlag is part of every count request.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            LogUtil.logVerboseWithTag(TAG, "是否备兑:" + isChecked);
            if (isChecked) {
                tvCName2.setText("备兑开仓");
                lineDivider.setVisibility(View.GONE);
                tvBPrice.setVisibility(View.GONE);
                tvCName1.setText("锁定解锁");
                coveredFlag = true;
            } else {
                tvCName2.setText("卖开");
                lineDivider.setVisibility(View.VISIBLE);
                tvBPrice.setVisibility(View.VISIBLE);
                tvCName1.setText("买开");
                coveredFlag = false;
            }
            queryBuySellCount(handler);//是否备兑切换时
        }
    };

    private OrderConfirmDialog.OnConfirmListener orderConfirmListener = new OrderConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            submitOrder();
        }
    };

    private AdapterView.OnItemClickListener fiveItemClick = new AdapterView.OnItemClickListener() {
        // Copies the tapped book row's price into the price box. A number makes priceWatcher treat
        // it as a typed limit price with code 1. An empty row's placeholder matches no mode, so
        // the price code keeps its previous value.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (fiveDiscList != null && fiveDiscList.size() != 0) {
                PriceCell price = fiveDiscList.get(position).cell;
                tvPrice.setText(price == null ? "- - - -" : price.label);
            }
        }
    };

    private View.OnClickListener priceClick = new View.OnClickListener() {//最新价和涨停跌停价的快捷填入
        // Quick-fills the price from the latest, limit-up or limit-down cell when that cell has a
        // label. FOK is always unchecked afterwards, even when nothing was filled.
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_price_now) {//最新价
                if (nowPrice != null && !TextUtils.isEmpty(nowPrice.label)) {
                    tvPrice.setText(nowPrice.label);
                }
            } else if (id == R.id.tv_price_up) {//涨停价
                if (upLimitPrice != null && !TextUtils.isEmpty(upLimitPrice.label)) {
                    tvPrice.setText(upLimitPrice.label);
                }
            } else if (id == R.id.tv_price_down && downLimitPrice != null
                    && !TextUtils.isEmpty(downLimitPrice.label)) {//跌停价
                tvPrice.setText(downLimitPrice.label);
            }
            cbFok.setChecked(false);
        }
    };

    /**
     * Turns every change of the price text into order parameters: priceTypeCode, fokFlag,
     * priceSource and the buy, sell and close prices shown on the three-key buttons. It fires for
     * user input, popups, quick-fill and programmatic setText alike.
     */
    private TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtil.logVerboseWithTag(TAG, "onTextChanged s--->" + s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogUtil.logVerboseWithTag(TAG, "afterTextChanged s--->" + s.toString());
            // These flags are cleared first so that a previous mode cannot leak into the new text.
            // priceTypeCode is not reset here, so text that matches no branch below keeps the
            // previous code.
            priceFromInput = false;
            hasPriceMode = false;
            priceSource = -1;
            fokFlag = 0;
            String priceText = s.toString();
            entrustPrice = priceText;
            priceType = priceText;
            String bPrice, sPrice, cPrice;
            // A typed number uses the same price for buying, selling and closing. It is sent as
            // code 1, or as code 5 if FOK is already checked.
            if (isNumeric(s.toString())) {//手动输入的价格
                priceFromInput = true;
                hasPriceMode = true;
                priceTypeCode = 1;
                if (cbFok.isChecked()) {
                    fokFlag = 1;
                    priceTypeCode = 5;
                }
                bPrice = priceText;
                sPrice = priceText;
                cPrice = priceText;
            } else if (priceText.contains("对手价")) {
                hasPriceMode = true;
                priceSource = 0;
                priceTypeCode = 1;
                bPrice = currentQuote == null ? "- - - -" : DecimalUtils.divideByTenPowToString(currentQuote.sellPrices[0], currentQuote.decimals, currentQuote.decimals);
                sPrice = currentQuote == null ? "- - - -" : DecimalUtils.divideByTenPowToString(currentQuote.buyPrices[0], currentQuote.decimals, currentQuote.decimals);
                if (positionType == 3) {
                    cPrice = bPrice;
                } else if (positionType == 4) {
                    cPrice = sPrice;
                } else {
                    cPrice = priceText;
                }
            } else if (priceText.contains("挂单价")) {
                hasPriceMode = true;
                priceSource = 1;
                priceTypeCode = 2;
                bPrice = currentQuote == null ? "- - - -" : DecimalUtils.divideByTenPowToString(currentQuote.buyPrices[0], currentQuote.decimals, currentQuote.decimals);
                sPrice = currentQuote == null ? "- - - -" : DecimalUtils.divideByTenPowToString(currentQuote.sellPrices[0], currentQuote.decimals, currentQuote.decimals);
                if (positionType == 3) {
                    cPrice = bPrice;
                } else if (positionType == 4) {
                    cPrice = sPrice;
                } else {
                    cPrice = priceText;
                }
            } else if (priceText.contains("涨停价")) {
                hasPriceMode = true;
                priceSource = 2;
                priceTypeCode = 3;
                bPrice = currentQuote == null ? "- - - -" : DecimalUtils.divideByTenPowToString(currentQuote.limitUp, currentQuote.decimals, currentQuote.decimals);
                sPrice = bPrice;
                cPrice = bPrice;
            } else if (priceText.contains("跌停价")) {
                hasPriceMode = true;
                priceSource = 3;
                priceTypeCode = 4;
                bPrice = currentQuote == null ? "- - - -" : DecimalUtils.divideByTenPowToString(currentQuote.limitDown, currentQuote.decimals, currentQuote.decimals);
                sPrice = bPrice;
                cPrice = bPrice;
            } else {
                // The market-style names are exact matches mapped to their codes, and their text
                // is shown as the price. Codes 6 to 24 make the order count as a market order when
                // it is split.
                if (TextUtils.equals(priceText, "市价转限")) {
                    priceTypeCode = 6;
                } else if (TextUtils.equals(priceText, "市价FOK")) {
                    priceTypeCode = 8;
                } else if (TextUtils.equals(priceText, "市价IOC")) {
                    priceTypeCode = 7;
                } else if (TextUtils.equals(priceText, "对方最优价")) {
                    priceTypeCode = 20;
                } else if (TextUtils.equals(priceText, "本方最优价")) {
                    priceTypeCode = 21;
                } else if (TextUtils.equals(priceText, "即时成交剩余撤销")) {
                    priceTypeCode = 22;
                } else if (TextUtils.equals(priceText, "五档即成剩撤")) {
                    priceTypeCode = 23;
                } else if (TextUtils.equals(priceText, "全额成交或撤销")) {
                    priceTypeCode = 24;
                }
                bPrice = priceText;
                sPrice = priceText;
                cPrice = priceText;
            }
            // FOK makes sense only for a price mode, so the checkbox is hidden (INVISIBLE keeps
            // its space) for market-style names.
            cbFok.setVisibility(hasPriceMode == false ? View.INVISIBLE : View.VISIBLE);
            // For named modes the FOK state is encoded in the text itself as a trailing "F" added
            // by fokCheckListener. For example, "对手价F" checks the box and sets code 5. The
            // setChecked call fires the FOK listener only when the state actually changes, which
            // ends the loop.
            if (hasPriceMode && !priceFromInput) {
                boolean checked = s.toString().contains("F");
                cbFok.setChecked(checked);
                fokFlag = checked ? 1 : 0;
                if (checked) {
                    priceTypeCode = 5;
                }
            }
            // formatPrice turns an empty text or the "- - - -" placeholder into "0.000", so the
            // count requests always carry some price text.
            tvBPrice.setText(formatPrice(bPrice));
            tvSPrice.setText(formatPrice(sPrice));
            // Without a position there is nothing to close, so the close button shows the
            // no-position text instead of a price.
            if (positionType == 0) {
                tvCPrice.setText("无仓位");
            } else {
                tvCPrice.setText(formatPrice(cPrice));
            }
            queryBuySellCount(handler);//委托输入框价格变动时
            refreshPositionFragment();
        }
    };

    /**
     * For a named mode, FOK is toggled by adding or removing the "F" suffix and rewriting the
     * price text, which re-runs priceWatcher. For a typed number no branch matches, but setting
     * the unchanged text still re-runs the watcher, which then reads the checkbox and sets code 5
     * or 1.
     */
    private CompoundButton.OnCheckedChangeListener fokCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (hasPriceMode) {
                fokFlag = isChecked ? 1 : 0;
                String priceText = tvPrice.getText().toString().trim();

                if (priceText.contains("对手价")) {
                    if (isChecked) {
                        priceText = "对手价" + "F";
                    } else {
                        priceText = "对手价";
                    }
                } else if (priceText.contains("挂单价")) {
                    if (isChecked) {
                        priceText = "挂单价" + "F";
                    } else {
                        priceText = "挂单价";
                    }
                } else if (priceText.contains("涨停价")) {
                    if (isChecked) {
                        priceText = "涨停价" + "F";
                    } else {
                        priceText = "涨停价";
                    }
                } else if (priceText.contains("跌停价")) {
                    if (isChecked) {
                        priceText = "跌停价" + "F";
                    } else {
                        priceText = "跌停价";
                    }
                }
                // Before a quote has loaded, only fokFlag changes and the text is left alone.
                if (quoteReady) {
                    tvPrice.setText(priceText);
                }
            }
        }
    };

    private View.OnClickListener priceStepClick = new View.OnClickListener() {
        // Opponent and queue prices step the book price itself through adjustPrice. After that the
        // price box holds a number, so later taps take the numeric path below.
        @Override
        public void onClick(View v) {
            LogUtil.logVerboseWithTag(TAG, "点击 委托价格 + -" + priceType);
            if (TextUtils.equals(priceType, "对手价")) {
                adjustPrice(v, currentQuote, true);
                return;
            }
            if (TextUtils.equals(priceType, "挂单价")) {
                adjustPrice(v, currentQuote, false);
                return;
            }

            // A limit-price mode is first replaced by the limit's numeric label, so the step
            // starts from the actual limit price rather than doing nothing.
            if (TextUtils.equals(priceType, "涨停价") && upLimitPrice != null) {
                priceType = upLimitPrice.label;
            }
            if (TextUtils.equals(priceType, "跌停价") && downLimitPrice != null) {
                priceType = downLimitPrice.label;
            }
            LogUtil.logVerboseWithTag(TAG, "委托价格--->" + priceType);
            if (isNumeric(priceType) && currentQuote != null) {
                LogUtil.logVerboseWithTag(TAG, "是数值 进行 + -");
                int id = v.getId();
                // A price of 0 is not lowered any further. Text that looks numeric but does not
                // parse shows the placeholder instead of a number.
                if (id == R.id.ll_price_del) {
                    try {
                        if (Float.parseFloat(priceType) == 0.0F) {
                            entrustPrice = priceType;
                            tvPrice.setText(entrustPrice);
                            return;
                        }
                    } catch (Exception e) {
                        entrustPrice = "- - - -";
                        tvPrice.setText(entrustPrice);
                        return;
                    }
                    // Stepping is done by DecimalUtils at the quote's decimal count. Setting the
                    // text then re-runs priceWatcher, which stores the result as a typed price.
                    entrustPrice = DecimalUtils.subtractUnit(priceType, currentQuote.decimals);
                } else if (id == R.id.ll_price_add) {
                    entrustPrice = DecimalUtils.addUnit(priceType, currentQuote.decimals);
                }
                tvPrice.setText(entrustPrice);
            }
        }
    };

    private View.OnClickListener handClick = new View.OnClickListener() {
        // The edit text is read again first so that typed values are respected. The count never
        // drops below 1, and empty or unparsable input is ignored. For example, "3" with minus
        // becomes 2.
        @Override
        public void onClick(View v) {
            String handText = etHand.getText().toString().trim();
            if (TextUtils.isEmpty(handText)) return;
            try {
                handCount = Integer.parseInt(handText);
            } catch (Exception e) {
                return;
            }
            int id = v.getId();
            if (id == R.id.tv_hand_del) {
                if (handCount == 1) return;
                handCount--;
            } else if (id == R.id.tv_hand_add) {
                handCount++;
            }
            etHand.setText(String.valueOf(handCount));
        }
    };

    private View.OnClickListener openCloseClick = new View.OnClickListener() {
        // Switches the traditional two-button layout between open and close mode. updateTradeTabs
        // relabels the buttons and disables the side that does not match the held position.
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_kc) {
                isOpenMode = true;
            } else if (id == R.id.btn_pc) {
                isOpenMode = false;
            }
            updateTradeTabs(isOpenMode);
        }
    };

    private View.OnClickListener tradeClick = new View.OnClickListener() {
        // In open mode, orders go through the risk warning check. In close mode they skip it and
        // go straight to confirmation with type 3 (buy close) or 4 (sell close).
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_traditional_buy) {//买开|买平
                if (isOpenMode && validateHandCount()) {
                    checkRiskBeforeOrder(1);
                } else if (!isOpenMode && validateHandCount()) {
                    showOrderConfirm(3);
                }
            } else if (id == R.id.btn_traditional_sell) {//卖开|卖平
                if (isOpenMode && validateHandCount()) {
                    checkRiskBeforeOrder(2);
                } else if (!isOpenMode && validateHandCount()) {
                    showOrderConfirm(4);
                }
            }
        }
    };

    private View.OnClickListener orderClick = new View.OnClickListener() {
        // Handles the three-key layout. No button can order until a contract has been loaded into
        // contractCode.
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (TextUtils.isEmpty(contractCode)) {
                showDialog("提示", "您还没有选择需要委托的合约", true);
                return;
            }
            if (vId == R.id.ll_order1) {//买开
                // With covered checked, the first button opens the lock/unlock screen instead of
                // placing a buy-open order.
                if (cbCovered.isChecked()) {//备兑需要跳去另外的界面
                    startActivity(new Intent(context, LockUnlockActivity.class));
                } else if (validateHandCount()) {
                    checkRiskBeforeOrder(1);
                }
            } else if (vId == R.id.ll_order2) {//卖开
                if (validateHandCount()) {
                    checkRiskBeforeOrder(2);
                }
            } else if (vId == R.id.ll_order3) {//平仓
                // Closing is allowed only when updatePosState has set positionType to 3 or 4 from
                // a selected position. Otherwise the user sees the zero-available dialog.
                if (positionType != 0 && validateHandCount()) {
                    if (positionType == 3 || positionType == 4) {//买入平仓 3    卖出平仓 4
                        showOrderConfirm(positionType);
                    }
                } else {
                    showDialog("您要平仓的合约可用数量为0,请选择有效合约进行平仓!", "", true);
                }
            }
        }
    };

    private View.OnClickListener titleClick = new View.OnClickListener() {
        // The search icon opens the contract chooser with request code 2. The price box opens the
        // price popup only after a quote has loaded, because the popup needs the quote's decimal
        // count and market.
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (vId == R.id.tv_back) {//返回
                getActivity().finish();
            } else if (vId == R.id.tbt_search) {//搜索
                startActivityForResult(new Intent(getActivity(), ChooseContractActivity.class), 2);
            } else if (vId == R.id.tv_price && currentQuote != null) {//价格
                tvPrice.setSelected(true);
                NumberPricePopup popup;
                popup = new NumberPricePopup(getActivity(), priceType, priceFromInput,
                        currentQuote == null ? 1 : (int) currentQuote.decimals, currentQuote.market);
                popup.setListener(priceSelectListener);
                popup.showAtBottom(rootView.findViewById(R.id.ll_main));
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        tvPrice.setSelected(false);
                    }
                });
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logVerboseWithTag(TAG, "onActivityResult:" + resultCode);
        if (resultCode == 989) {
            needRefresh = true;
        }
    }

    @Override
    public void onEvent(ResultEvent event) {
        if (event.getCode() == 3 && event.getData() instanceof String
                && TextUtils.equals("DisconnectQQSucceed", (String) event.getData())
                && !isHidden() && resumed) {
            refreshAccountState();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.logWarnWithTag(TAG, "onHiddenChanged--->isTradeLogin:" + app.isTradeLogin);
        if (!hidden) {//显示
            refreshCurrentTab();
        } else if (!hidden && !app.isTradeLogin) {
            startActivity(new Intent(getActivity(), LoginForQQActivity.class));
        }
        if (isHidden()) {
            try {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                for (BaseFragment fragment : childFragments) {
                    if (!fragment.isHidden()) {
                        transaction.hide(fragment); // 隐藏内部页面
                        transaction.commit();
                    }
                }
            } catch (Exception e) {
                LogUtil.logInfoWithTag(TAG, "Hidden child fragment:" + e.toString());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        visibleFlag = false;
        app.dishPrice = "";
    }

    @Override
    public void onResume() {
        super.onResume();
        if (((SubMainActivity) getActivity()).checkId == 4 && !isHidden()) {//期权
            visibleFlag = true;
            refreshAccountState();
        }
        loadHandCount();
        updateOrderButtons();
        loadPriceMode();
        cbFok.setChecked(false);//每次进来的时候重置
        cbCovered.setChecked(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
            visibleFlag = true;
            if (!isHidden() && resumed) {
                refreshAccountState();
                if (childFragments.get(tabIndex) instanceof PositionsFragment) {
                    ((PositionsFragment) childFragments.get(tabIndex)).reloadStock();
                }
            }
            if (childFragments != null && childFragments.size() > 0) {
                BaseFragment fragment = childFragments.get(currentTab);
                if (fragment instanceof PositionsFragment) {
                    if (!fragment.isHidden()) {
                        ((PositionsFragment) fragment).reloadStock();
                    }
                } else if (fragment instanceof OrderCancelFragment) {
                    if (!fragment.isHidden()) {
                        ((OrderCancelFragment) fragment).queryOrders();
                    }
                } else if (fragment instanceof OrderQueryFragment && !fragment.isHidden()) {
                    ((OrderQueryFragment) fragment).initBase();
                }
            }
        } else {
            visibleFlag = false;
        }
    }

    /**
     * Sets up the search results list that replaces the order panel while a partial code is being
     * typed.
     */
    private void initContractList() {
        llOper = (LinearLayout) rootView.findViewById(R.id.ll_oper);
        llCodeTable = (LinearLayout) rootView.findViewById(R.id.ll_code_table);
        ListView listView = (ListView) rootView.findViewById(R.id.lv_code);
        contractAdapter = new BaseListAdapter<StockData>(context, R.layout.ql_item_listview_code) {
            @Override
            protected void convert(AdapterHelper helper, StockData item) {
                helper.setText2(R.id.tv_code, item.code);
                helper.setText2(R.id.tv_name, item.name);
                String marketName = String.valueOf(item.market);
                // Markets 1 and 18 are labelled 上海 and 2 and 19 are labelled 深圳. Any other market
                // number is shown as it is.
                if (item.market == 1 || item.market == 18) {
                    marketName = "上海";
                } else if (item.market == 2 || item.market == 19) {
                    marketName = "深圳";
                }
                helper.setText2(R.id.tv_market, marketName);
            }
        };
        listView.setAdapter(contractAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a result switches the whole screen to that contract. marketCode and
                // shareholderAccount must be set before the quote, holding and count requests,
                // because those requests read them.
                try {
                    llOper.setVisibility(View.VISIBLE);
                    llCodeTable.setVisibility(View.GONE);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    StockData stockData = contractAdapter.getItem(position);
                    contractCode = stockData.code;
                    contractName = stockData.name;
                    contractMarketType = stockData.market;//合约市场
                    // Market 18 maps to 1 and anything else maps to 2. requestQuote adds 17 to get
                    // back to 18 or 19.
                    marketCode = stockData.market == 18 ? 1 : 2;//1-上海期权  2-深圳期权
                    shareholderAccount = app.qqAccountInfo.getStockAccount(marketCode);
                    // Clearing dishPrice stops restoreState from putting the previous contract's
                    // price into the box when the new quote arrives.
                    app.dishPrice = "";
                    switchMainTab(stockData.name, stockData.market);
                    requestQuote(stockData.code);//切换合约时的行情请求
                    requestHolding(stockData.code);
                    tvContract.setText(stockData.code);
                    saveHyInfo(stockData);
                    queryBuySellCount(handler);//切换合约时
                    updateOrderButtons();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载保存的价格类型
     */
    private void loadPriceMode() {
        // The saved mode is read from "dp_name", and 对手价 is used when nothing is saved. A saved
        // 最新价 is rewritten to 挂单价 both here and in the preferences. Setting the text runs
        // priceWatcher.
        priceType = app.spUtils.getString("dp_name");
        if (TextUtils.isEmpty(priceType)) {
            priceType = "对手价";
        } else if (TextUtils.equals(priceType, "最新价")) {
            priceType = "挂单价";
            app.spUtils.putString("dp_name", "挂单价");
        }
        tvPrice.setText(priceType);
    }

    private void initFiveDisc() {
        //默认五档填充
        fiveDiscList.add(new PriceItem("卖5", null, ""));
        fiveDiscList.add(new PriceItem("卖4", null, ""));
        fiveDiscList.add(new PriceItem("卖3", null, ""));
        fiveDiscList.add(new PriceItem("卖2", null, ""));
        fiveDiscList.add(new PriceItem("卖1", null, ""));

        fiveDiscList.add(new PriceItem("买1", null, ""));
        fiveDiscList.add(new PriceItem("买2", null, ""));
        fiveDiscList.add(new PriceItem("买3", null, ""));
        fiveDiscList.add(new PriceItem("买4", null, ""));
        fiveDiscList.add(new PriceItem("买5", null, ""));
        fiveDiscAdapter = new BaseListAdapter<PriceItem>(context, R.layout.ql_item_listview_five_disc, fiveDiscList) {
            @Override
            protected void convert(AdapterHelper helper, PriceItem item) {
                helper.setText2(R.id.tv_name, item.title);
                TextView priceTextView = (TextView) helper.getView(R.id.tv_price);
                priceTextView.setText(item.cell == null ? "- - - -" : item.cell.label);
                priceTextView.setTextColor(item.cell == null
                        ? OrderOptionsFragment.this.getResources().getColor(R.color.ql_price_up)
                        : item.cell.value);
                helper.setText2(R.id.tv_num, !TextUtils.isEmpty(item.volume) ? item.volume : "- - - -");

                helper.getView(R.id.divider_line).setVisibility(helper.getPosition() == 4 ? View.VISIBLE : View.GONE);
            }
        };
        lvFive.setAdapter(fiveDiscAdapter);
        lvFive.setOnItemClickListener(fiveItemClick);
    }

    private void initTabFragments() {
        // The list order must match tabTitles and the RadioButton ids 0 to 3 created in initData,
        // because TabCheckListener uses checkedId as the list index. refreshCurrentTab relies on
        // the order query being index 2 (type 10) and the deal query index 3 (type 12).
        PositionsFragment positionsFragment = new PositionsFragment();
        positionsFragment.setPositionListener(this);

        BaseOrderQueryFragment cancelFragment = new OrderCancelFragment();
        cancelFragment.setCheckedType(1);

        Bundle bundleOrder = new Bundle();
        bundleOrder.putInt("query_child_type", 10);
        OrderQueryFragment orderQueryFragment = OrderQueryFragment.newInstance(bundleOrder);

        Bundle bundleSale = new Bundle();
        bundleSale.putInt("query_child_type", 12);
        OrderQueryFragment dealQueryFragment = OrderQueryFragment.newInstance(bundleSale);

        childFragments.add(positionsFragment);
        childFragments.add(cancelFragment);
        childFragments.add(orderQueryFragment);
        childFragments.add(dealQueryFragment);
    }

    private void loadOrderConfig() {
        // Reads the account-statistics rows from the "opt_期权下单资金" section. "cn" gives the row
        // count and each "cN" entry is comma-separated: field 1 is the title and field 3 holds the
        // record key. titleList and keyList stay index-aligned for onDataLoaded.
        mAccountCfg = app.getTradeCfg();
        int rows = mAccountCfg.getInt("opt_期权下单资金", "cn", 0);
        for (int i = 0; i < rows; i++) {
            String key = "c" + (i + 1);
            String menuInfo = mAccountCfg.getString("opt_期权下单资金", key, "");
            String leftText = StringUtils2.getField(menuInfo, 1, ',');
            titleList.add(leftText);
            if (i < tvStatList.size()) {
                tvStatList.get(i).setText(leftText);
            }
            int rightKey = StringUtils2.getIntField(StringUtils2.getField(menuInfo, 3, ','), 1, ':');
            LogUtil.logWarnWithTag(TAG, "filedKey:" + rightKey);
            keyList.add(rightKey);
        }
    }

    /**
     * 读取保存的合约信息并刷新行情、持仓
     */
    private void refreshAccountState() {
        // Restores the contract last saved by saveHyInfo and rebuilds the market, shareholder
        // account and title from it. It then fires the statistics, quote and holding requests,
        // selects a tab and queries the buy/sell counts.
        OrderRecord base = loadSavedStock();
        contractName = base.name;
        contractCode = base.code;
        contractMarketType = base.market;
        marketCode = base.market == 18 ? 1 : 2;//1-上海期权 , 2-深圳期权
        optionType = base.optionType;
        switchMainTab(contractName, base.market);

        shareholderAccount = app.qqAccountInfo.getStockAccount(marketCode);
        LogUtil.logVerboseWithTag(TAG, "交易市场:" + marketCode + " 股东账号:" + shareholderAccount);
        if (!TextUtils.isEmpty(contractCode)) {
            tvContract.setText(contractCode);
        }
        if (TextUtils.isEmpty(contractName)) {
            tvContract.setSelected(true);
        }
        // The saved contract is looked up in app.mZxStockInfos so that the side menu can show
        // whether it is already a favourite.
        boolean contains = false;
        for (OrderRecord record : app.mZxStockInfos) {
            if (TextUtils.equals(record.code, contractCode)) {
                contains = true;
                break;
            }
        }

        if (getActivity() instanceof SubMainActivity) {
            SubMainActivity mainActivity = (SubMainActivity) getActivity();
            if (mainActivity != null) {
                MenuRightFragment menuFragment = mainActivity.menuFragment;
                if (menuFragment != null) {
                    menuFragment.updateFavoriteItem(contains);
                }
            }
        }

        requestHoldLimit();
        requestQuote(contractCode);
        // needRefresh is consumed here: the tab index goes back to 0 only once after it was set.
        if (needRefresh) {
            tabIndex = 0;
            needRefresh = false;
        }
        requestHolding(contractCode);

        selectTab(tabIndex);
        queryBuySellCount(handler);
    }

    private void submitOrder() {
        // Builds the order from the fragment's shared state and sends it. If the quantity exceeds
        // the configured batch size for its price kind and splitting is enabled, it hands the
        // order to OrderSplitHandler instead.
        showLoading("委托中，请稍后...");
        // The reply to the order arrives on this fragment's handler and is counted down through
        // pendingCount in handleMessage2.
        app.mTradeqqNet.setHandler(handler);
        orderBean = new TradeOrderInfo();
        BasicInfoResponse.LoginConfig loginConfig = app.qqAccountInfo.loginConfig;
        orderBean.accountId = loginConfig.accountId;
        orderBean.accountToken = loginConfig.accountToken;
        orderBean.stockAccount = shareholderAccount;
        orderBean.optionCode = contractCode;
        orderBean.market = marketCode;
        orderBean.openCloseFlag = openCloseFlag;
        orderBean.bsFlag = entrustDirection;
        orderBean.securityType = 0;//期权交易类型

        // A named mode has no number of its own, so the displayed price for the order's side is
        // sent. For example, a buy at 对手价 sends tvBPrice's text.
        if (isNumeric(entrustPrice)) {
            orderBean.price = entrustPrice;
        } else {
            String price = entrustDirection == 1 ? tvBPrice.getText().toString() : tvSPrice.getText().toString();
            entrustPrice = price;
            orderBean.price = price;
        }
        if (coveredFlag) {
            orderBean.coveredFlag = 1;
        }
        orderBean.priceType = priceTypeCode;
        orderBean.fokFlag = fokFlag;
        //市价类的价格类型
        switch (priceTypeCode) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                isMarketPrice = true;
                break;
            default:
                isMarketPrice = false;
                break;
        }
        // For example, with limit-price splitting on, 75 lots and a batch size of 30, the order
        // goes out as three batches through request 213 instead of being sent here.
        if (!isMarketPrice && app.spUtils.getBoolean("dp_is_xj_divide", false)) {//选择限价并且开启限价分批
            if (handCount > xjDivideCount) {//进入拆分委托流程
                new OrderSplitHandler(orderBean, xjDivideCount, 213).start();
                return;
            }
        }

        if (isMarketPrice && app.spUtils.getBoolean("dp_is_sj_divide", false)) {//选择市价并且开启市价分批
            if (handCount > sjDivideCount) {//进入拆分委托流程
                new OrderSplitHandler(orderBean, sjDivideCount, 213).start();
                return;
            }
        }

        // A single order expects one reply, so pendingCount is reset to 1 before sending.
        orderBean.quantity = handCount;
        pendingCount = 1;
        // Broker 43 sends through entrustSdx only when it is enabled and the account has
        // permission for this direction. Every other broker always uses entrust.
        if (brokerId == 43) {
            if (app.qqSdxEnable && hasTradePermission(orderBean.bsFlag)) {
                app.mTradeqqNet.sendTradeRequest(16, 2, orderBean);
            } else {
                app.mTradeqqNet.sendRequest213(orderBean);
            }
        } else {
            app.mTradeqqNet.sendRequest213(orderBean);
        }
    }

    private void requestHoldLimit() {
        // Sends the statistics request 217 only when the trade connection exists. The reply fills
        // the statistics views and refreshes the positions tab.
        TradeClient netClient = app.mTradeqqNet;
        if (netClient != null) {
            netClient.setHandler(handler);
            AccountQueryRequest request = new AccountQueryRequest();
            request.accountId = app.qqAccountInfo.loginConfig.accountId;
            request.accountToken = app.qqAccountInfo.loginConfig.accountToken;
            app.mTradeqqNet.sendRequest217(request);
        }
    }

    private void restoreState() {
        // refresh() on the positions tab clears loadSettings, so the next quote refresh skips
        // restoring the price once and the flag returns to true.
        if (!loadSettings) {
            loadSettings = true;
            return;
        }
        // A price left in app.dishPrice is put back into the box, which runs priceWatcher.
        if (!TextUtils.isEmpty(app.dishPrice)) {
            tvPrice.setText(app.dishPrice);
        }
        if (TextUtils.equals(priceType, "对手价")) {
            priceSource = 0;
        } else if (TextUtils.equals(priceType, "挂单价")) {
            priceSource = 1;
        } else if (TextUtils.equals(priceType, "最新价")) {
            priceSource = 4;
        }
        // The batch sizes and the risk-remind switch are reloaded each time, so preference changes
        // take effect when the next quote arrives.
        loadDivideConfig();
        riskRemind = app.spUtils.getBoolean("is_risk_remind", true);
    }

    /**
     * 加载保存的手数
     */
    private void loadHandCount() {
        if (etHand != null) {
            // The saved hand count comes from "dp_number", and 1 is used when it is empty.
            String curHand = app.spUtils.getString("dp_number");
            String savHand = TextUtils.isEmpty(curHand) ? "1" : curHand;//保存的手数
            etHand.setText(savHand);
        }
    }

    private void bindListeners() {
        // Registers this fragment as the activity's refresh target and wires every click, check
        // and text listener. priceWatcher is attached last, so the text set during setup before
        // this point does not pass through it.
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).setRefreshListener(this);
        }
        rlTab.setOnCheckedChangeListener(new TabCheckListener());
        ivSearch.setOnClickListener(titleClick);
        tvPrice.setOnClickListener(titleClick);
        llOrder1.setOnClickListener(orderClick);
        llOrder2.setOnClickListener(orderClick);
        llOrder3.setOnClickListener(orderClick);

        btnTraditionalBuy.setOnClickListener(tradeClick);
        btnTraditionalSell.setOnClickListener(tradeClick);
        btnKc.setOnClickListener(openCloseClick);
        btnPc.setOnClickListener(openCloseClick);

        llPriceAdd.setOnClickListener(priceStepClick);
        llPriceDel.setOnClickListener(priceStepClick);
        tvHandAdd.setOnClickListener(handClick);
        tvHandDel.setOnClickListener(handClick);
        cbFok.setOnCheckedChangeListener(fokCheckListener);
        rootView.findViewById(R.id.ll_price_now).setOnClickListener(priceClick);
        tvPriceUp.setOnClickListener(priceClick);
        tvPriceDown.setOnClickListener(priceClick);
        tvPrice.addTextChangedListener(priceWatcher);
    }

    private void refreshPositionFragment() {
        // Index 0 is the positions fragment created in initTabFragments. It receives the current
        // close price, price code, occupied margin and held quantity for its own close actions.
        if (childFragments != null && childFragments.size() > 0) {
            ((PositionsFragment) childFragments.get(0)).setOrderParams(tvCPrice.getText().toString().trim(), priceTypeCode, costPrice, holdQty);
        }
    }

    /**
     * 风险警告签署后继续委托
     */
    private void submitOrderAfterSign() {
        // Continues the order that was held for a risk signature. It reuses orderBean and
        // isMarketPrice from the earlier submitOrder. Batches and the single order both go through
        // sendOrder, in mode 3, rather than request 213.
        if (!isMarketPrice && app.spUtils.getBoolean("dp_is_xj_divide", false)) {//选择限价并且开启限价分批
            if (handCount > xjDivideCount) {
                new OrderSplitHandler(orderBean, xjDivideCount, 3).start();
                return;
            }
        }

        if (isMarketPrice && app.spUtils.getBoolean("dp_is_sj_divide", false)) {//选择市价并且开启市价分批
            if (handCount > sjDivideCount) {
                new OrderSplitHandler(orderBean, sjDivideCount, 3).start();
                return;
            }
        }
        orderBean.quantity = handCount;
        pendingCount = 1;
        sendOrder(orderBean);
    }

    private void loadDivideConfig() {
        // The limit-price batch size depends on the quote's market (1/18 or 2/19) and is read only
        // when a quote is loaded; otherwise the previous value stays. A missing or non-numeric
        // preference, including null, falls back to the default in the string resource.
        if (currentQuote != null && currentQuote != null) {
            if (currentQuote.market == 1 || currentQuote.market == 18) {//上证期权
                String hsXjNum = app.spUtils.getString("dp_xj_divide_number_hushi");
                try {
                    xjDivideCount = Integer.parseInt(hsXjNum);
                } catch (NumberFormatException e) {
                    xjDivideCount = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_hushi));
                }
            } else if (currentQuote.market == 2 || currentQuote.market == 19) {//深证期权
                String szXjNum = app.spUtils.getString("dp_xj_divide_number_shi");
                try {
                    xjDivideCount = Integer.parseInt(szXjNum);
                } catch (NumberFormatException e) {
                    xjDivideCount = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_shengshi));
                }
            }
        }
        String sjNum = app.spUtils.getString("dp_sj_divide_number");
        try {
            sjDivideCount = Integer.parseInt(sjNum);
        } catch (NumberFormatException e) {
            sjDivideCount = Integer.parseInt(getString(R.string.text_shijia_defaultnum));
        }
    }

    /**
     * 证券状态
     *
     * @param state
     * @return
     */
    public static String parseStockStatus(String state) {
        // Reads a two-character status: the trading phase and then the suspension flag. A second
        // character of '1' always gives 连续停牌, whatever the phase. For example, "T0" gives 连续交易 and
        // "T1" gives 连续停牌; an unknown phase gives an empty string.
        if (TextUtils.isEmpty(state)) return "";
        char c1 = state.charAt(0);
        char c2 = state.charAt(1);
        StringBuilder buf = new StringBuilder();
        if (c2 == '1') {
            return buf.append("连续停牌").toString();
        }
        switch (c1) {
            case 'S':
                buf.append("启动（开市前）");
                break;
            case 'C':
                buf.append("集合竞价");
                break;
            case 'T':
                buf.append("连续交易");
                break;
            case 'E':
                buf.append("闭市");
                break;
            case 'P':
                buf.append("临时停牌");
                break;
            case 'U':
                buf.append("收盘集合竞价");
                break;
            case 'B':
                buf.append("休市");
                break;
            case 'V':
                buf.append("波动性中断");
                break;
            default:
                break;
        }
        return buf.toString();
    }

    private boolean validateEntrustPrice(String price) {
        // Non-numeric prices such as the market-style names pass without checks. A number must be
        // positive and lie between the limit-down and limit-up labels. For example, with limits
        // 0.1000 and 0.3000, 0.3500 shows the out-of-limit message.
        LogUtil.logVerboseWithTag(TAG, "委托价格: " + price);
        if (!isNumeric(price)) {
            return true;
        }
        if (!TextUtils.isEmpty(price) && !price.contains("-") && !(Double.parseDouble(price) <= 0.0d)) {
            //对比输入的价格和当前的涨跌停价
            double upPrice = !TextUtils.isEmpty(upLimit) && !upLimit.contains("-") ? Double.parseDouble(upLimit) : 0d;
            double downPrice = !TextUtils.isEmpty(downLimit) && !downLimit.contains("-") ? Double.parseDouble(downLimit) : 0d;
            if (downPrice <= Double.parseDouble(price) && Double.parseDouble(price) <= upPrice) {
                return true;
            }
            showMessage("价格已超出涨跌停!");
            return false;
        }
        showMessage("请输入正确的委托价格!");
        return false;
    }

    private void sendSignRequest(String value) {
        // Signs a risk warning of the given type; showRiskConfirm passes "6". The order continues
        // right after the request is sent, without waiting for its reply.
        app.mTradeqqNet.setHandler(handler);
        SecurityDetail request = new SecurityDetail();
        request.accountId = app.qqAccountInfo.loginConfig.accountId;
        request.accountToken = app.qqAccountInfo.loginConfig.accountToken;
        request.signType = value;
        TradeSender.sendSign(app.mTradeqqNet, request);
    }

    private void initCursor() {
        // Each tab is a quarter of the screen width. For example, 1080 px gives 270 px tabs; if
        // dip2px turns 60 dp into 180 px, the cursor sits 45 px in from the tab's left edge.
        ivCursor = (ImageView) rootView.findViewById(R.id.cursor);
        tabWidth = screenWidth / tabTitles.length;
        cursorOffset = (int) ((tabWidth - DensityUtils.dip2px(context, cursorWidth)) / 2.0F);
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0.0F);
        ivCursor.setImageMatrix(matrix);
    }

    private boolean validateHandCount() {
        // As a side effect, handCount is updated from the edit text. Unparsable text fails without
        // a message. Positivity is checked later by validateEntrustCount.
        String handText = etHand.getText().toString().trim();
        if (TextUtils.isEmpty(handText)) {
            showToast("请输入手数");
            return false;
        }
        try {
            handCount = Integer.parseInt(handText);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void refreshCurrentTab() {
        // Re-requests statistics and the quote, then reloads only the visible child. Tab 2 loads
        // query type 10, the other query tab loads 12, and any exception is logged.
        requestHoldLimit();
        requestQuote(contractCode);
        try {
            BaseFragment fragment = childFragments.get(currentTab);
            if (fragment instanceof PositionsFragment) {
                ((PositionsFragment) fragment).reloadStock();
            } else if (fragment instanceof OrderQueryFragment) {
                if (currentTab == 2) {
                    ((OrderQueryFragment) fragment).loadOrders(10);
                } else {
                    ((OrderQueryFragment) fragment).loadOrders(12);
                }
            } else if (fragment instanceof OrderCancelFragment) {
                ((OrderCancelFragment) fragment).queryOrders();
            }
        } catch (Exception e) {
            LogUtil.logInfoWithTag(TAG, e.toString());
        }
    }

    @SuppressLint("SetTextI18n")
    private void resetInput() {
        //填充空的数据
        quoteReady = false;
        loadPriceMode();
        fiveDiscList.clear();
        fiveDiscList.add(new PriceItem("卖5", null, ""));
        fiveDiscList.add(new PriceItem("卖4", null, ""));
        fiveDiscList.add(new PriceItem("卖3", null, ""));
        fiveDiscList.add(new PriceItem("卖2", null, ""));
        fiveDiscList.add(new PriceItem("卖1", null, ""));

        fiveDiscList.add(new PriceItem("买1", null, ""));
        fiveDiscList.add(new PriceItem("买2", null, ""));
        fiveDiscList.add(new PriceItem("买3", null, ""));
        fiveDiscList.add(new PriceItem("买4", null, ""));
        fiveDiscList.add(new PriceItem("买5", null, ""));
        fiveDiscAdapter.replaceAll(fiveDiscList);

        tvPriceNow.setText("");
        tvFd.setText("");

        tvPriceUp.setText(String.format(getString(R.string.ql_sjwt_price_up), ""));
        upLimit = "-1";
        tvPriceDown.setText(String.format(getString(R.string.ql_sjwt_price_down), ""));
        downLimit = "-1";
        contractCode = "";

        tvCPrice.setText("无仓位");//当前持仓价格
        tvBPrice.setText("0.000");
        tvSPrice.setText("0.000");
        tvBuyNum.setText("买开:");
        tvSellNum.setText("卖开:");
        cbCovered.setChecked(false);

        switchMainTab("", 0);

        loadHandCount();
    }

    private void updateOrderButtons() {
        // The "is_pingcang" preference greys out and disables both open buttons. handleMessage2
        // clears it after each order reply and calls this method again.
        if (PrefsHelper.getInstance(context).getBoolean("is_pingcang", false)) {
            llOrder1.setClickable(false);
            llOrder1.setBackgroundColor(context.getResources().getColor(R.color.btn_gray_pressed_status));
            llOrder2.setClickable(false);
            llOrder2.setBackgroundColor(context.getResources().getColor(R.color.btn_gray_pressed_status));
        } else {
            llOrder1.setClickable(true);
            llOrder1.setBackground(context.getResources().getDrawable(R.drawable.btn_red_full));
            llOrder2.setClickable(true);
            llOrder2.setBackground(context.getResources().getDrawable(R.drawable.btn_green));
        }
    }

    /**
     * 虚实度、到期日、合约调整的风险提示
     */
    private String getRiskWarning() {
        // Builds the text shown before opening orders from moneyness, days to expiry and contract
        // adjustment. An empty result means no warning dialog is shown.
        if (currentQuote == null) {
            return "";
        }
        StringBuilder warning = new StringBuilder();
        double price = currentQuote.underlyingPrice;
        // If the quote has no underlying price, the first snapshot item whose code appears in the
        // contract name supplies it.
        if (!(price > 0.0) && snapshotList != null) {
            for (StockItem stockInfo : snapshotList.items) {
                if (currentQuote.name.contains(stockInfo.code.trim())) {
                    price = stockInfo.price;
                    break;
                }
            }
        }
        // For a call, moneyness is (underlying − strike) / strike. For example, underlying 2.50
        // and strike 2.80 give −10.7%, which is at or below −10 and triggers the out-of-the-money
        // warning. A put uses (strike − underlying) / underlying.
        if (TextUtils.equals(optionType, "C")) {//认购
            LogUtil.logWarn("认购虚实度==" + calcPercent(price, refValue));
            if (calcPercent(price, refValue) <= -10.0) {
                warning.append(context.getResources().getString(R.string.order_risk_xs));
            }
        } else {//认沽
            LogUtil.logWarn("认沽虚实度==" + calcPercent(refValue, price));
            if (calcPercent(refValue, price) <= -10.0) {
                warning.append(context.getResources().getString(R.string.order_risk_xs));
            }
        }
        if (!TextUtils.isEmpty(expireDate)) {
            // The calendar days from today to the expiry date are counted. Five or fewer gives the
            // expiry warning, and a negative gap shows 0 days.
            int intervalDay = daysUntil(expireDate);
            if (intervalDay <= 5) {
                if (intervalDay == 0) {
                    warning.append(context.getResources().getString(R.string.order_risk_today_dq));
                } else if (intervalDay < 0) {
                    warning.append(String.format(context.getResources().getString(R.string.order_risk_dq), 0));
                } else {
                    warning.append(String.format(context.getResources().getString(R.string.order_risk_dq), intervalDay));
                }
            }
        }
        // A contract counts as adjusted when adjustFlag is non-zero or the name ends in A or B.
        if (adjustFlag != 0 || contractName.endsWith("A") || contractName.endsWith("B")) {
            warning.append(context.getResources().getString(R.string.order_risk_tz));
        }
        // The closing tip is added only when at least one warning was added.
        if (warning.length() > 0) {
            warning.append(context.getResources().getString(R.string.order_risk_tip));
        }
        return warning.toString();
    }

    /**
     * 搜索合约
     *
     * @param contractCode
     */
    public void searchContract(String contractCode) {
        // Searches only markets 18 and 19 and sets the shared query type to 2. The reply arrives
        // as arg1 11 and fills the search results list.
        QlMobileApp instance = QlMobileApp.getInstance();
        instance.mHqNet.setHandler(handler);
        QlMobileApp.queryCodeType = 2;
        RequestBuilder.sendCodeRequestWithMarket(instance.mHqNet, contractCode, new byte[]{18, 19});
    }

    public void requestQuote(String quoteCode) {
        // The market is sent as marketCode + 17, so 1 becomes 18 and 2 becomes 19, the same
        // numbers used for the contract markets. Empty codes send nothing.
        if (!TextUtils.isEmpty(quoteCode)) {//行情请求
            app.mHqNet.setHandler(handler);
            LogUtil.logWarnWithTag(TAG, "交易市场：" + marketCode + " 合约市场:" + contractMarketType + " 合约代码:" + quoteCode);
            RequestBuilder.sendIntStringRequestWithType(app.mHqNet, marketCode + 17, quoteCode, quoteType);
        }
    }

    @Override
    public void refresh() {
        LogUtil.logWarnWithTag(TAG, "点击刷新,更新网络请求");
        if (currentTab == 0) {
            loadSettings = false;
        }
        refreshCurrentTab();
    }

    @Override
    public void initData() {
        loadOrderConfig();
        loadPriceMode();
        restoreState();
        initFiveDisc();
        initTabFragments();

        ColorStateList colorList = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        int tabCount = tabTitles.length;
        for (int i = 0; i < tabCount; i++) {
            RadioButton tabButton = new RadioButton(context);
            tabButton.setId(i);
            tabButton.setButtonDrawable(android.R.color.transparent);//避免出现小圆点
            tabButton.setGravity(Gravity.CENTER);//居中显示
            tabButton.setText(tabTitles[i]);
            tabButton.setTextColor(colorList);
            tabButton.setTextSize(18.0F);
            rlTab.addView(tabButton, screenWidth / tabCount, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        // When the app has no menu items in memory, the persisted "txbj_menu" JSON supplies the
        // snapshot list.
        if (app.mTMenu.items.size() <= 0) {
            snapshotList = new Gson().fromJson(app.spUtils.getString("txbj_menu"), StockSnapshotList.class);
        } else {
            snapshotList = app.mTMenu;
        }
        initCursor();
        selectTab(0);
    }

    @Override
    public void initViews() {
        // app and iniFile are assigned here, so code that reads brokerId must run after this
        // method.
        ivSearch = (ImageView) rootView.findViewById(R.id.tbt_search);
        app = QlMobileApp.getInstance();
        iniFile = app.getMIniFile();
        brokerId = iniFile.getInt("login", "qsdm", 0);
        if (61 == brokerId) {
            ivSearch.setImageResource(R.mipmap.qqbd_search);
        }
        //统计部分--------------------------start
        tvZzc = (TextView) rootView.findViewById(R.id.tv_zzc);
        tvKyzj = (TextView) rootView.findViewById(R.id.tv_kyzj);
        tvFxd = (TextView) rootView.findViewById(R.id.tv_fxd);
        // The order of the three statistics views matches the configuration rows read by
        // loadOrderConfig and the values written by onDataLoaded.
        tvStatList.add(tvZzc);
        tvStatList.add(tvKyzj);
        tvStatList.add(tvFxd);
        //统计部分--------------------------end
        LinearLayout llContract = (LinearLayout) rootView.findViewById(R.id.ll_contract);
        etHand = (EditText) rootView.findViewById(R.id.et_hand);
        tvContract = (TextView) rootView.findViewById(R.id.tv_contract);
        tvContract.setOnClickListener(contractClick);
        tvPrice = (TextView) rootView.findViewById(R.id.tv_price);
        llPriceAdd = (LinearLayout) rootView.findViewById(R.id.ll_price_add);
        llPriceDel = (LinearLayout) rootView.findViewById(R.id.ll_price_del);
        tvHandAdd = (TextView) rootView.findViewById(R.id.tv_hand_add);//增加手数
        tvHandDel = (TextView) rootView.findViewById(R.id.tv_hand_del);//减少手数
        tvDelUnit = (TextView) rootView.findViewById(R.id.tv_del_unit);
        tvAddUnit = (TextView) rootView.findViewById(R.id.tv_add_unit);
        tvPriceNow = (TextView) rootView.findViewById(R.id.tv_price_now);//最新价
        tvFd = (TextView) rootView.findViewById(R.id.tv_fd);//幅度
        tvBuyNum = (TextView) rootView.findViewById(R.id.tv_buy_num);
        tvSellNum = (TextView) rootView.findViewById(R.id.tv_sell_num);
        cbFok = (CheckBox) rootView.findViewById(R.id.cb_fok);
        lvFive = (ListView) rootView.findViewById(R.id.lv_five);//五档
        tvPriceUp = (TextView) rootView.findViewById(R.id.tv_price_up);//涨停价格
        tvPriceDown = (TextView) rootView.findViewById(R.id.tv_price_down);//跌停价格
        tvStatus = (TextView) rootView.findViewById(R.id.tv_status);//证券状态

        //交易部分--------------------------start
        llOrder1 = (LinearLayout) rootView.findViewById(R.id.ll_order1);
        llOrder2 = (LinearLayout) rootView.findViewById(R.id.ll_order2);
        llOrder3 = (LinearLayout) rootView.findViewById(R.id.ll_order3);
        updateOrderButtons();
        llMainThreekey = (LinearLayout) rootView.findViewById(R.id.ll_main_threekey);
        tvBPrice = (TextView) rootView.findViewById(R.id.tv_bPrice);
        tvCName1 = (TextView) rootView.findViewById(R.id.tv_cName1);
        tvSPrice = (TextView) rootView.findViewById(R.id.tv_sPrice);
        tvCName2 = (TextView) rootView.findViewById(R.id.tv_cName2);
        tvCPrice = (TextView) rootView.findViewById(R.id.tv_cPrice);
        tvCName3 = (TextView) rootView.findViewById(R.id.tv_cName3);
        llMainTraditional = (LinearLayout) rootView.findViewById(R.id.ll_main_traditional);
        btnKc = (Button) rootView.findViewById(R.id.btn_kc);
        btnPc = (Button) rootView.findViewById(R.id.btn_pc);
        btnTraditionalBuy = (Button) rootView.findViewById(R.id.btn_traditional_buy);
        btnTraditionalSell = (Button) rootView.findViewById(R.id.btn_traditional_sell);
        cbCovered = (CheckBox) rootView.findViewById(R.id.cb_covered);
        cbCovered.setOnCheckedChangeListener(coveredCheckListener);
        //交易部分--------------------------end
        rlTab = (RadioGroup) rootView.findViewById(R.id.rl_tab);
        lineDivider = rootView.findViewById(R.id.line);

        bindListeners();
        initContractList();
        // The layout starts with no position: direction -1, positionType 0 and the no-position
        // close label.
        refreshTradeLayout(false, -1);
    }

    public OrderRecord loadSavedStock() {
        // Returns the contract saved under "hyinfo" by saveHyInfo, or null when none has been
        // saved.
        String savedJson = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(savedJson)) {
            return null;
        }
        return new Gson().fromJson(savedJson, OrderRecord.class);
    }

    private void updatePriceDisplay(StockData data) {
        // Recomputes the buy, sell and close prices for the current priceSource from a quote or
        // from editingQuote. Typed prices and market-style names set priceSource to −1, so the
        // displayed prices are left as priceWatcher set them.
        if (getActivity() == null) return;

        if (priceSource < 0 || priceSource > 4 || data == null) return;

        int preClose = data.preClose;
        PriceCell bPrice = StringUtils2.getPriceCell(context, data.sellPrices[0], preClose, data.decimals, data.decimals);
        PriceCell sPrice = StringUtils2.getPriceCell(context, data.buyPrices[0], preClose, data.decimals, data.decimals);
        PriceCell lastPriceCell = StringUtils2.getPriceCell(context, data.lastPrice, preClose, data.decimals, data.decimals);
        // Opponent price (0): buy shows sell level 1 and sell shows buy level 1. A buy-close
        // position closes at the buy price and any other position at the sell price. The queue
        // price (1) swaps the two levels.
        if (priceSource == 0) {
            tvBPrice.setText(formatPrice(bPrice.label));
            tvSPrice.setText(formatPrice(sPrice.label));
            if (positionType == 0) {
                tvCPrice.setText("无仓位");
            } else if (positionType == 3) {
                tvCPrice.setText(formatPrice(bPrice.label));
            } else {
                tvCPrice.setText(formatPrice(sPrice.label));
            }
        } else if (priceSource == 1) {
            tvBPrice.setText(formatPrice(sPrice.label));
            tvSPrice.setText(formatPrice(bPrice.label));
            if (positionType == 0) {
                tvCPrice.setText("无仓位");
            } else if (positionType == 3) {
                tvCPrice.setText(formatPrice(sPrice.label));
            } else {
                tvCPrice.setText(formatPrice(bPrice.label));
            }
        } else if (priceSource == 2) {
            String price = formatPrice(DecimalUtils.divideByTenPowToString(data.limitUp, data.decimals, data.decimals));
            tvBPrice.setText(price);
            tvSPrice.setText(price);
            if (positionType == 0) {
                tvCPrice.setText("无仓位");
            } else {
                tvCPrice.setText(formatPrice(price));
            }
        } else if (priceSource == 3) {
            String price = formatPrice(DecimalUtils.divideByTenPowToString(data.limitDown, data.decimals, data.decimals));
            tvBPrice.setText(price);
            tvSPrice.setText(price);
            if (positionType == 0) {
                tvCPrice.setText("无仓位");
            } else {
                tvCPrice.setText(formatPrice(price));
            }
        } else if (priceSource == 4) {
            tvBPrice.setText(formatPrice(lastPriceCell.label));
            tvSPrice.setText(formatPrice(lastPriceCell.label));
            if (positionType == 0) {
                tvCPrice.setText("无仓位");
            } else {
                tvCPrice.setText(formatPrice(lastPriceCell.label));
            }
        }

        //刷新持仓信息
        refreshPositionFragment();
    }

    private void saveHyInfo(StockData data) {
        // Persists the chosen contract as JSON so refreshAccountState can restore it after a
        // resume. optionKind 0 is saved as "C" and anything else as "P". The positions tab then
        // reloads.
        OrderRecord info = new OrderRecord();
        info.name = data.name;
        info.market = data.market;
        info.code = data.code;
        info.optionType = data.optionKind == 0 ? "C" : "P";
        byte decimals = data.decimals;
        PrefsHelper.getInstance(context).putString("hyinfo", new Gson().toJson(info));
        for (BaseFragment fragment : childFragments) {
            if (fragment instanceof PositionsFragment) {
                ((PositionsFragment) fragment).reloadStock();
            }
        }
    }

    private void copyQuote(StockData data) {
        // Copies only the fields that adjustPrice and updatePriceDisplay read; the other fields
        // keep their defaults.
        editingQuote = new StockData();
        editingQuote.preClose = data.preClose;
        editingQuote.decimals = data.decimals;
        editingQuote.lastPrice = data.lastPrice;
        editingQuote.sellPrices[0] = data.sellPrices[0];
        editingQuote.buyPrices[0] = data.buyPrices[0];
        editingQuote.limitUp = data.limitUp;
        editingQuote.limitDown = data.limitDown;
    }

    @Override
    public void onSelectionChanged(PositionInfo position) {
        LogUtil.logWarnWithTag(TAG, "加载仓位信息--->loadPositionsInfo");
        positionFlag = 0;
        if (position.fromPosition) {
            contractName = position.name;
            contractCode = position.code;
            marketCode = position.market;
            shareholderAccount = position.stockAccount;
            optionType = position.optionType;
            positionFlag = position.coveredFlag;//0--买开 1--备兑开仓
            holdQty = position.quantity;//实际持仓张数
            costPrice = position.marginStr;
            try {
                // contractCode already holds the position's code here, so this branch runs when
                // the field still shows a different contract. Price mode, FOK and covered are
                // reset, and the hand count becomes the whole part of the quantity, for example
                // "10.00" becomes "10".
                if (tvContract.getText().toString().trim() != null
                        && !StringUtils.isEmpty(tvContract.getText().toString().trim())
                        && !tvContract.getText().toString().trim().equals(contractCode)) {//切换合约需要切换手数
                    loadPriceMode();
                    cbCovered.setChecked(false);
                    cbFok.setChecked(false);
                    if (position.quantity.contains(".")) {
                        etHand.setText(position.quantity.split("\\.")[0]);
                    } else {
                        etHand.setText(position.quantity);
                    }
                } else if (lastQueryId != -1 && lastQueryId != position.callPut
                        && tvContract.getText().toString().trim().equals(contractCode)) {
                    loadPriceMode();
                    cbCovered.setChecked(false);
                    cbFok.setChecked(false);
                    if (position.quantity.contains(".")) {
                        etHand.setText(position.quantity.split("\\.")[0]);
                    } else {
                        etHand.setText(position.quantity);
                    }
                }
            } catch (Exception e) {
                loadHandCount();
            }
            lastQueryId = position.callPut;

            switchMainTab(contractName, position.market);

            LogUtil.logVerboseWithTag(TAG, "----开始加载仓位信息-----" + position.optionType);
            // Closing options now follow the selected position's direction, covered only applies
            // to calls, and the counts and holding record are requested for the new contract.
            refreshTradeLayout(position.fromPosition, position.callPut);//根据有无仓位刷新界面
            updateCoveredCheck(optionType);
            queryBuySellCount(handler);
            requestHolding(contractCode);
        }
    }

    private void showRiskConfirm(String riskAction) {
        // Last step of the risk chain. Confirming signs warning type "6" and continues the held
        // order at once.
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", riskAction);
        bundle.putString("dialog_button", "0,取消|1,确定");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setOnButtonClickListener(new SDXFragmentDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(SDXFragmentDialog.ButtonItem item) {
                dialog.dismiss();
                if ("1".equals(item.key)) {
                    sendSignRequest("6");
                    //风险警告签署完之后继续委托
                    submitOrderAfterSign();
                }
            }
        });
        dialog.show(getFragmentManager(), "extendinfo");
    }

    private int daysUntil(String date) {
        // Both dates are parsed as yyyyMMdd in UTC, so their difference is a whole number of days.
        // For example, an expiry four calendar days after today gives 4. If parsing fails, the two
        // strings are subtracted as integers instead.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long diff = format.parse(date).getTime() - format.parse(DateUtils.today()).getTime();
            return (int) (diff / (24L * 60L * 60L * 1000L));
        } catch (ParseException e) {
            return Integer.parseInt(date) - Integer.parseInt(DateUtils.today());
        }
    }

    private String formatPrice(String price) {
        // Maps empty or placeholder prices to "0.000". Any other text is returned unchanged.
        return TextUtils.isEmpty(price) || TextUtils.equals(price, "- - - -") ? "0.000" : price;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageArgs args) {
        if (!visibleFlag) return;
        int what = args.getWhat();
        int type = args.getArg1();
        int result = args.getArg3();
        Object obj = args.getObj();
        Message message = new Message();
        message.arg1 = result;
        message.arg2 = args.getArg3();
        message.obj = obj;
        message.what = type;
        LogUtil.logWarnWithTag(TAG, "onEvent--->type:" + what + "--->[" + type + "," + result + "]");
        if (what != 0) {
            if (what == 1 && (args.getArg2() == 146 && result == 217 || result == 252)) {
                handleMessage2(message);
            }
        } else if ((args.getArg2() == 145) & (result == 10)) {
            handleMessage2(message);
        }
    }

    /**
     * 持仓信息查询
     */
    private void requestHolding(String quoteCode) {
        // Sends request 252 for one contract with the market and shareholder account. The
        // RecordSet reply is handled by applyHqInfo, which in turn requests the quote.
        TradeClient netClient = app.mTradeqqNet;
        if (netClient != null) {
            String userId = app.qqAccountInfo.loginConfig.accountId;
            netClient.setHandler(handler);
            app.mTradeqqNet.sendRequest252(userId, marketCode, quoteCode, shareholderAccount);
        }
    }

    private void updateCoveredCheck(String callPutFlag) {//认沽不允许备兑
        // Covered orders are allowed only on calls, so a "P" flag (any case) unchecks and disables
        // the box. Values other than C or P leave it unchanged.
        if ("p".equalsIgnoreCase(callPutFlag)) {
            cbCovered.setChecked(false);
            cbCovered.setEnabled(false);
            cbCovered.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_gray));
        } else if ("c".equalsIgnoreCase(callPutFlag)) {
            cbCovered.setTextColor(ContextCompat.getColor(getActivity(), R.color.ql_text_main));
            cbCovered.setEnabled(true);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        dismissLoading();
        if (msg.what == 106) {
            LogUtil.logInfoWithTag(TAG, "----期权超时----");
        } else if (msg.what == 204) {
            LogUtil.logInfoWithTag(TAG, "----期权断开----");
        } else {
            switch (msg.what) {
                case 100:
                    // The statistics reply fills the three summary views and then refreshes every
                    // positions fragment.
                    if (msg.arg1 == 217) {
                        if (msg.obj instanceof RecordSet) {
                            onDataLoaded((RecordSet) msg.obj);//统计的操作处理
                            for (BaseFragment fragment : childFragments) {
                                if (fragment instanceof PositionsFragment) {
                                    ((PositionsFragment) fragment).refresh();
                                }
                            }
                        }
                    } else if (msg.arg1 == 10) {//行情请求
                        if (msg.obj instanceof StockData && ((StockData) msg.obj).requestId == quoteType) {
                            currentQuote = (StockData) msg.obj;
                            quoteReady = true;
                            refreshQuote(currentQuote);
                            queryBuySellCount(handler);
                        }
                    } else if (msg.arg1 == 252) {
                        if (msg.obj instanceof RecordSet) {
                            quoteReady = true;
                            applyHqInfo((RecordSet) msg.obj);
                        }
                    } else if (msg.arg1 == 213) {
                        pendingCount--;
                        if (pendingCount == 0) {
                            loadHandCount();
                            showMessage("委托成功");
                        }
                        selectTab(currentTab);
                        PrefsHelper.getInstance(context).putBoolean("is_pingcang", false);
                        updateOrderButtons();
                    } else if (msg.arg1 == 212) {
                        if (msg.obj instanceof ByteStringPair) {
                            ByteStringPair reply = (ByteStringPair) msg.obj;
                            // Keys 21 and 22 match the type tags sent by queryBuySellCount for the
                            // buy-open and sell-open counts.
                            if (reply.key == 21) {//买开
                                LogUtil.logVerboseWithTag(TAG, "买开:" + reply.value);
                                tvBuyNum.setText("买开:" + reply.value);
                            } else if (reply.key == 22) {//卖开
                                LogUtil.logVerboseWithTag(TAG, "卖开:" + reply.value);
                                tvSellNum.setText("卖开:" + reply.value);
                            }
                        }
                    } else if (msg.arg1 == 218 || msg.arg1 == 222 || msg.arg1 == 221 || msg.arg1 == 224) {
                        if (childFragments.get(currentTab) != null) {
                            childFragments.get(currentTab).handleMessage2(msg);
                        }
                    } else if (msg.arg1 == 11) {
                        if (msg.obj instanceof StockListEx) {
                            List<StockData> stocks = ((StockListEx) msg.obj).stocks;
                            // An empty search result hides the list and brings the order panel
                            // back.
                            if (stocks == null || stocks.size() == 0) {
                                llCodeTable.setVisibility(View.GONE);
                                llOper.setVisibility(View.VISIBLE);
                                return;
                            }
                            LogUtil.logWarnWithTag(TAG, "showHq11Info--->size:" + stocks.size());
                            llCodeTable.setVisibility(View.VISIBLE);
                            llOper.setVisibility(View.GONE);
                            contractAdapter.replaceAll(stocks);
                        }
                    } else if (msg.arg2 == 16 && msg.arg1 == 2) {//委托返回风险提示
                        RecordTable recordTable = (RecordTable) msg.obj;
                        String buttons = recordTable.getString(1855);
                        String content = recordTable.getString(559);
                        String riskText = recordTable.getString(1857);
                        String riskAction = recordTable.getString(1041);
                        if (!TextUtils.isEmpty(content)) {
                            showRetDialog(content, buttons, riskText, riskAction);
                        }
                    } else if (msg.arg2 == 16 && msg.arg1 == 3) {
                        pendingCount--;
                        if (pendingCount == 0) {
                            loadHandCount();
                            showMessage("委托成功");
                        }
                        selectTab(currentTab);
                        PrefsHelper.getInstance(context).putBoolean("is_pingcang", false);
                        updateOrderButtons();
                    }
                    break;
                case 101:
                    // Quote pushes update only the book, the limit prices and the displayed
                    // prices, and only after the first snapshot. Unlike the snapshot path,
                    // restoreState is not run here.
                    if (msg.arg1 == 10) {
                        if (msg.obj instanceof StockData && ((StockData) msg.obj).requestId == quoteType) {//行情推送
                            currentQuote = (StockData) msg.obj;
                            if (quoteReady) {
                                refreshQuoteTable(currentQuote);
                                updatePriceDisplay(currentQuote);
                                queryBuySellCount(handler);
                            }
                        }
                    }
                    break;
                case 102:
                    if ((msg.arg1 == 218 || msg.arg1 == 222 || msg.arg1 == 221 || msg.arg1 == 224)
                            && childFragments.get(currentTab) != null) {
                        childFragments.get(currentTab).handleMessage2(msg);
                    }
                    // The countdown mirrors the success path. The reply's obj text is shown only
                    // when the last expected reply arrives.
                    if (msg.arg1 == 213) {
                        pendingCount--;
                        if (pendingCount == 0) {
                            showMessage(msg != null ? (String) msg.obj : "");
                            loadHandCount();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void checkRiskBeforeOrder(final int type) {
        // With risk reminders off, or with no warning text, the confirmation dialog opens
        // directly. Otherwise the user must accept the warning first, and cancelling drops the
        // order.
        if (riskRemind) {
            String warning = getRiskWarning();
            if (TextUtils.isEmpty(warning)) {
                showOrderConfirm(type);
            } else {
                final DialogUtils dialog = new DialogUtils(context, "提醒", warning, null, false);
                dialog.show();
                dialog.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickOk() {
                        showOrderConfirm(type);
                    }

                    @Override
                    public void onClickCancel() {
                        dialog.dismiss();
                    }
                });
            }
        } else {
            showOrderConfirm(type);
        }
    }

    private boolean validateEntrustCount(String count) {
        // Rejects empty counts and counts of zero or less with a message.
        LogUtil.logVerboseWithTag(TAG, "委托数量: " + count);
        if (!TextUtils.isEmpty(count) && !(Double.parseDouble(count) <= 0.0d)) {
            return true;
        }
        showMessage("请输入正确的委托数量!");
        return false;
    }

    @Override
    public void onDataLoaded(RecordSet recordSet) {
        if (getActivity() == null) return;
        valueList.clear();
        if (brokerId == 208) {
            String availableFunds = recordSet.getString(46);
            String totalAssets = recordSet.getString(23);
            if (TextUtils.isEmpty(availableFunds)) {
                availableFunds = "0.0";
            }
            if (TextUtils.isEmpty(totalAssets)) {
                totalAssets = "0.0";
            }
            valueList.add(recordSet.getString(24));
            valueList.add(recordSet.getString(20));
            // The ratio is available funds / total assets × 100 at one decimal. For example, 2500
            // of 10000 gives 25.0%. It is 0 when the total is zero or equals the available funds.
            double riskRatio = Double.parseDouble(totalAssets) != 0.0 && Double.parseDouble(availableFunds) != Double.parseDouble(totalAssets)
                    ? new BigDecimal(Double.parseDouble(availableFunds) / Double.parseDouble(totalAssets) * 100.0)
                    .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() : 0.0;
            valueList.add(riskRatio + "%");
            int i = 0;
            for (TextView textView : tvStatList) {
                tvStatList.get(i).setText(titleList.get(i) + valueList.get(i));
                i++;
            }
        } else {
            int i = 0;
            int otherRiskIndex = 0;
            int realTimeRiskIndex = 0;
            for (Integer key : keyList) {
                String leftTitle = titleList.get(i);
                String rightRecord = recordSet.getString(key.intValue());
                LogUtil.logWarnWithTag(TAG, "key:" + key + "  " + leftTitle + rightRecord);
                // The indexes of a plain and a real-time risk degree are remembered, so that the
                // last view can show the larger of the two.
                if (leftTitle.contains("风险度")) {//兼容实时风险度
                    if (leftTitle.contains("实时风险度")) {
                        realTimeRiskIndex = i;
                    } else {
                        otherRiskIndex = i;
                    }
                }
                // A risk value without a percent sign gets one, so "35" becomes "35.0%".
                // Unparsable text is only logged and then becomes "0.0" if empty.
                if (leftTitle.contains("风险度") && !rightRecord.contains("%")) {
                    try {
                        rightRecord = Float.parseFloat(rightRecord) + "%";
                    } catch (Exception e) {
                        LogUtil.logInfoWithTag(TAG, e.toString());
                    }
                }
                if (TextUtils.isEmpty(rightRecord)) {
                    rightRecord = "0.0";
                }
                valueList.add(rightRecord);
                i++;
            }
            int k = 0;
            for (TextView textView : tvStatList) {
                // When there are more configured values than views, the last view shows whichever
                // risk degree is larger. For example, 12.5% against 30.0% shows the 30.0% entry
                // with its own title.
                if (valueList.size() > tvStatList.size()) {
                    if (k >= tvStatList.size() - 1) {
                        //最后一栏显示两个风险度中较大的一个
                        if (Float.parseFloat(valueList.get(otherRiskIndex).split("%")[0]) <=
                                Float.parseFloat(valueList.get(realTimeRiskIndex).split("%")[0])) {
                            tvStatList.get(k).setText(titleList.get(realTimeRiskIndex) + valueList.get(realTimeRiskIndex));
                        } else {
                            tvStatList.get(k).setText(titleList.get(otherRiskIndex) + valueList.get(otherRiskIndex));
                        }
                    } else {
                        tvStatList.get(k).setText(titleList.get(k) + valueList.get(k));
                    }
                } else {
                    tvStatList.get(k).setText(titleList.get(k) + valueList.get(k));
                }
                k++;
            }
        }
    }

    /**
     * 组装委托确认信息
     *
     * @param orderType 委托类型 1-买入开仓 2-卖出开仓 3-买入平仓 4-卖出平仓
     */
    private void showOrderConfirm(int orderType) {
        // Sets the direction, open/close flag and covered flag for order types 1 to 4, fixes
        // entrustPrice and validates price and count. It then builds the confirmation lines,
        // including margin and batch previews, and either shows the dialog or submits directly
        // when "is_order_confirm" is false.
        ArrayList<String> orderInfo = new ArrayList<>();
        Bundle bundle = new Bundle();
        String buySellText = "买卖类型：卖出";
        String openCloseText = "开平类型：开仓";
        String orderName;
        if (orderType == 1) {//买入开仓
            entrustDirection = 1;
            openCloseFlag = 1;
            coveredFlag = false;
            orderName = "买入开仓";
            buySellText = "买卖类型：买入";
        } else if (orderType == 2) {//卖出开仓
            entrustDirection = 2;
            openCloseFlag = 1;
            coveredFlag = cbCovered.isChecked();
            orderName = "卖出开仓";
        } else if (orderType == 3) {//买入平仓
            entrustDirection = 1;
            openCloseFlag = 2;
            coveredFlag = positionFlag == 1;
            openCloseText = "开平类型：平仓";
            orderName = "买入平仓";
            buySellText = "买卖类型：买入";
        } else if (orderType == 4) {//卖出平仓
            entrustDirection = 2;
            openCloseFlag = 2;
            coveredFlag = positionFlag == 1;
            openCloseText = "开平类型：平仓";
            orderName = "卖出平仓";
        } else {
            orderName = "";
            buySellText = "";
            openCloseText = "";
        }
        // The side's displayed price becomes the order price, so a sell close uses tvSPrice's
        // text.
        entrustPrice = entrustDirection == 1 ? tvBPrice.getText().toString() : tvSPrice.getText().toString();
        bundle.putString("order_name", orderName);
        bundle.putInt("order_color", entrustDirection == 1 ? getResources().getColor(R.color.ql_price_up) : getResources().getColor(R.color.ql_price_down));
        orderInfo.add("资金账号：" + app.qqAccountInfo.loginConfig.accountId);
        orderInfo.add("股东账号：" + shareholderAccount);
        if (TextUtils.isEmpty(contractCode)) {
            orderInfo.add("合约代码：" + tvContract.getText() + "(" + contractName + ")");
        } else {
            orderInfo.add("合约代码：" + contractCode + "(" + contractName + ")");
        }
        orderInfo.add(buySellText);
        orderInfo.add(openCloseText);
        // For named modes with no usable displayed price, the last price is used, or the reference
        // price when there is no last price. This gives validation and the dialog a number.
        if ((!isNumeric(entrustPrice) || Double.valueOf(entrustPrice) <= 0.0) && !StringUtils.isEmpty(priceType)
                && (TextUtils.equals("对手价", priceType) || TextUtils.equals("涨停价", priceType)
                || TextUtils.equals("挂单价", priceType) || TextUtils.equals("跌停价", priceType))) {
            if (currentQuote != null) {
                if (currentQuote.lastPrice > 0) {
                    entrustPrice = DecimalUtils.divideByTenPowToString(currentQuote.lastPrice, currentQuote.decimals, currentQuote.decimals);//最新价
                } else {
                    entrustPrice = DecimalUtils.divideByTenPowToString(currentQuote.refPrice, currentQuote.decimals, currentQuote.decimals);
                }
            }
        }
        if (!validateEntrustPrice(entrustPrice)) {
            return;
        }

        if (!validateEntrustCount(etHand.getText().toString())) {
            return;
        }

        if (coveredFlag) {
            orderInfo.add("备兑标识：备兑");
        }
        if (isNumeric(priceType)) {
            orderInfo.add("价格类型：限价");
            orderInfo.add("委托价格：" + entrustPrice);
        } else {
            orderInfo.add("价格类型：" + priceType);
        }
        if (priceSource != -1) {
            orderInfo.add("委托价格：" + entrustPrice);
        }
        orderInfo.add("委托数量：" + handCount);
        // Sell-open margin is the per-lot margin times the lot count at two decimals. For example,
        // 3200.5 × 3 gives 9601.50. A non-numeric margin counts as 0.0.
        if (orderType == 2 && !coveredFlag) {
            if (!isNumeric(marginPerHand)) {
                marginPerHand = "0.0";
            }
            LogUtil.logWarnWithTag(TAG, "bzj==" + marginPerHand + ";wtNum===" + handCount);
            orderInfo.add("保证金：" + DecimalUtils.multiplyFormatted(marginPerHand, "" + handCount, 2) + " (预估值,仅供参考)");
        } else if (orderType == 3 && !coveredFlag) {
            try {
                //平仓释放的保证金 = 占用保证金 / 实际持仓张数 * 委托张数
                float releaseMargin = Float.parseFloat(costPrice) / Float.parseFloat(holdQty) * handCount;
                float released = !StringUtils.isNumber(String.valueOf(releaseMargin)) ? 0.0F : releaseMargin;
                LogUtil.logWarnWithTag(TAG, "占用保证金：" + costPrice + " 实际持仓张数:" + holdQty + "委托张数:" + handCount);
                orderInfo.add("释放保证金：" + released + " (预估值,仅供参考)");
            } catch (Exception e) {
            }
        }

        //市价类的价格类型
        switch (priceTypeCode) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                isMarketPrice = true;
                break;
            default:
                isMarketPrice = false;
                break;
        }

        if (!isMarketPrice && app.spUtils.getBoolean("dp_is_xj_divide", false)) {//选择限价并且开启限价分批
            loadDivideConfig();
            if (handCount > xjDivideCount) {
                int splitCount;
                // For example, 75 lots with a batch size of 30 give 3 orders: the first 2 of 30
                // each and a last one of 15. 60 lots give 2 orders of 30.
                if (handCount % xjDivideCount > 0) {// 本次发起的委托为几笔
                    splitCount = handCount / xjDivideCount + 1;
                } else {
                    splitCount = handCount / xjDivideCount;
                }
                int rest = handCount % xjDivideCount;
                if (rest == 0) {
                    orderInfo.add("将分成" + splitCount + "笔委托" + ",每笔" + xjDivideCount + "张");
                } else {
                    orderInfo.add("将分成" + splitCount + "笔委托" + ",前" + (splitCount - 1) + "笔每笔" + xjDivideCount + "张," + "最后1笔" + rest + "张");
                }
            }
        }

        if (isMarketPrice && app.spUtils.getBoolean("dp_is_sj_divide", false)) {//选择市价并且开启市价分批
            loadDivideConfig();
            // Same preview as for limit prices, using the market-price batch size.
            if (handCount > sjDivideCount) {
                int splitCount;
                if (handCount % sjDivideCount > 0) {// 本次发起的委托为几笔
                    splitCount = handCount / sjDivideCount + 1;
                } else {
                    splitCount = handCount / sjDivideCount;
                }
                int rest = handCount % sjDivideCount;
                if (rest == 0) {
                    orderInfo.add("将分成" + splitCount + "笔委托" + ",每笔" + sjDivideCount + "张");
                } else {
                    orderInfo.add("将分成" + splitCount + "笔委托" + ",前" + (splitCount - 1) + "笔每笔" + sjDivideCount + "张," + "最后1笔" + rest + "张");
                }
            }
        }

        bundle.putStringArrayList("order_content", orderInfo);
        OrderConfirmDialog orderConfirmDialog = OrderConfirmDialog.newInstance(bundle);
        orderConfirmDialog.setOnConfirmListener(orderConfirmListener);
        // The confirmation dialog is on unless the user has turned "is_order_confirm" off, in
        // which case the order is submitted straight away.
        if (app.spUtils.getBoolean("is_order_confirm", true)) {
            orderConfirmDialog.show(getFragmentManager(), "orderConfirmDialog");
        } else {
            submitOrder();
        }
    }

    private boolean isNumeric(String str) {
        // Requires at least one leading digit and allows no sign, so the empty string, the "- - -
        // -" placeholder and every mode name fail.
        return Pattern.compile("^[0-9]+(.[0-9]*)?$").matcher(str).matches();
    }

    private void refreshQuote(StockData data) {
        // Full refresh for a new quote snapshot. The step buttons' unit label is one raw price
        // unit scaled by the quote's decimals. restoreState runs before the book and prices are
        // redrawn, so the restored priceSource and dishPrice are already applied.
        if (getActivity() != null && data != null) {
            String addUnitLabel = DecimalUtils.divideByTenPowToString(1.0F, data.decimals, data.decimals);

            //设置减少与增加单位
            tvAddUnit.setText(addUnitLabel);
            tvDelUnit.setText(addUnitLabel);

            switchMainTab(data.name, data.market);

            //加载设置
            restoreState();

            //刷新五档
            refreshQuoteTable(data);

            //刷新快速下单价
            updatePriceDisplay(data);
        }
    }

    private void refreshTradeLayout(boolean hasPosition, int direction) {
        // The "entrust_btn_style" preference, true by default, chooses the three-key layout over
        // the traditional buy/sell buttons. Both layouts first update the position state from the
        // arguments.
        boolean useThreeButton = app.spUtils.getBoolean("entrust_btn_style", true);
        llMainThreekey.setVisibility(useThreeButton ? View.VISIBLE : View.GONE);
        llMainTraditional.setVisibility(useThreeButton ? View.GONE : View.VISIBLE);
        if (useThreeButton) {
            updatePosState(hasPosition, direction);
            if (!cbCovered.isChecked()) {
                tvCName1.setText("买开");
                tvCName2.setText(cbCovered.isChecked() ? "备兑开仓" : "卖开");
            }
            updatePriceDisplay(currentQuote);
        } else {
            updatePosState(hasPosition, direction);
            updateTradeTabs(isOpenMode);
        }
    }

    @Override
    public void onRowClicked(PositionInfo positionInfo) {
        // currentQuote is cleared so that prices are not computed from the previous contract
        // before the new quote arrives.
        if (positionInfo == null) {
            return;
        }
        currentQuote = null;
        onSelectionChanged(positionInfo);
    }

    /**
     * 处理合约的基础信息（行权价、到期日、保证金等）
     */
    public void applyHqInfo(RecordSet recordSet) {
        // Reads contract details from the first row of the holding reply: strike (field 27, 0 when
        // empty), market, adjustment flag, expiry, security code, per-lot margin, code and name.
        // It then requests the quote, which continues the chain: holding, this method, quote,
        // refreshQuote.
        recordSet.moveToFirst();
        if (TextUtils.isEmpty(recordSet.getString(27))) {
            refValue = 0.0;
        } else {
            refValue = Double.parseDouble(recordSet.getString(27));
        }
        marketCode = recordSet.getInt(7);
        adjustFlag = recordSet.getInt(36);
        expireDate = recordSet.getString(41);
        securityCode = recordSet.getString(28);
        marginPerHand = recordSet.getString(42);
        contractCode = recordSet.getString(20);
        contractName = recordSet.getString(22);
        switchMainTab(contractName, marketCode);
        if (!tvContract.getText().toString().trim().equals(contractCode.trim())) {
            tvContract.setText(contractCode);
        }
        LogUtil.logVerboseWithTag(TAG, "单位保证金:" + marginPerHand + ";xqj=" + refValue + ";adjustFlag=" + adjustFlag
                + ";xqDate=" + expireDate + ";zqdm=" + securityCode);
        // Field 23 is passed as the call/put flag that enables or disables covered orders.
        updateCoveredCheck(recordSet.getString(23));
        requestQuote(contractCode);
    }

    private void updateTradeTabs(boolean isOpenMode) {
        //开仓按钮
        btnKc.setSelected(isOpenMode);
        btnPc.setSelected(!isOpenMode);
        //买入卖出按钮
        btnTraditionalBuy.setText(isOpenMode ? "买入开仓" : "买入平仓");
        btnTraditionalSell.setText(isOpenMode ? "卖出开仓" : "卖出平仓");
        btnTraditionalSell.setClickable(true);
        btnTraditionalSell.setBackground(context.getResources().getDrawable(R.drawable.btn_green_full));
        btnTraditionalBuy.setClickable(true);
        btnTraditionalBuy.setBackground(context.getResources().getDrawable(R.drawable.btn_red_full));
        if (!isOpenMode && (positionType == 4 || positionType == 3)) {
            if (positionType == 4) {//禁用买入平仓
                btnTraditionalBuy.setClickable(false);
                btnTraditionalBuy.setBackgroundColor(context.getResources().getColor(R.color.btn_gray_pressed_status));
            } else if (positionType == 3) {//禁用卖出平仓
                btnTraditionalSell.setClickable(false);
                btnTraditionalSell.setBackgroundColor(context.getResources().getColor(R.color.btn_gray_pressed_status));
            }
        }
    }

    /**
     * 是否具备该买卖方向的权限
     */
    private boolean hasTradePermission(int bsFlag) {
        // True only if some permission item with code "0x1003" lists the given direction among its
        // values. An empty list gives false. Only the broker-43 route in submitOrder uses it.
        List<BasicInfoResponse.PermissionItem> permissions = app.qqAccountInfo.permissions;
        if (permissions.size() > 0) {
            for (BasicInfoResponse.PermissionItem item : permissions) {
                if ("0x1003".equals(item.code)) {
                    for (int value : item.values) {
                        if (value == bsFlag) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 刷新五档、最新价、涨幅、涨跌停价、证券状态
     *
     * @param stockData
     */
    private void refreshQuoteTable(StockData stockData) {
        // Rebuilds the book in the same sell-5-to-buy-5 order as initFiveDisc, with volumes
        // divided by the quote's volume unit. It also stores the limit cells and labels that the
        // quick-fill, stepping and price validation use.
        if (getActivity() != null && stockData != null) {
            int preClose = stockData.preClose;

            PriceCell bPrice1 = StringUtils2.getPriceCell(context, stockData.buyPrices[0], preClose, stockData.decimals, stockData.decimals);
            PriceCell bPrice2 = StringUtils2.getPriceCell(context, stockData.buyPrices[1], preClose, stockData.decimals, stockData.decimals);
            PriceCell bPrice3 = StringUtils2.getPriceCell(context, stockData.buyPrices[2], preClose, stockData.decimals, stockData.decimals);
            PriceCell bPrice4 = StringUtils2.getPriceCell(context, stockData.buyPrices[3], preClose, stockData.decimals, stockData.decimals);
            PriceCell bPrice5 = StringUtils2.getPriceCell(context, stockData.buyPrices[4], preClose, stockData.decimals, stockData.decimals);
            PriceCell sPrice1 = StringUtils2.getPriceCell(context, stockData.sellPrices[0], preClose, stockData.decimals, stockData.decimals);
            PriceCell sPrice2 = StringUtils2.getPriceCell(context, stockData.sellPrices[1], preClose, stockData.decimals, stockData.decimals);
            PriceCell sPrice3 = StringUtils2.getPriceCell(context, stockData.sellPrices[2], preClose, stockData.decimals, stockData.decimals);
            PriceCell sPrice4 = StringUtils2.getPriceCell(context, stockData.sellPrices[3], preClose, stockData.decimals, stockData.decimals);
            PriceCell sPrice5 = StringUtils2.getPriceCell(context, stockData.sellPrices[4], preClose, stockData.decimals, stockData.decimals);
            fiveDiscList.clear();
            fiveDiscList.add(new PriceItem("卖5", sPrice5, formatLong(stockData.sellVolumes[4], stockData.volumeUnit.shortValue())));
            fiveDiscList.add(new PriceItem("卖4", sPrice4, formatLong(stockData.sellVolumes[3], stockData.volumeUnit.shortValue())));
            fiveDiscList.add(new PriceItem("卖3", sPrice3, formatLong(stockData.sellVolumes[2], stockData.volumeUnit.shortValue())));
            fiveDiscList.add(new PriceItem("卖2", sPrice2, formatLong(stockData.sellVolumes[1], stockData.volumeUnit.shortValue())));
            fiveDiscList.add(new PriceItem("卖1", sPrice1, formatLong(stockData.sellVolumes[0], stockData.volumeUnit.shortValue())));

            fiveDiscList.add(new PriceItem("买1", bPrice1, formatLong(stockData.buyVolumes[0], stockData.volumeUnit.shortValue())));
            fiveDiscList.add(new PriceItem("买2", bPrice2, formatLong(stockData.buyVolumes[1], stockData.volumeUnit.shortValue())));
            fiveDiscList.add(new PriceItem("买3", bPrice3, formatLong(stockData.buyVolumes[2], stockData.volumeUnit.shortValue())));
            fiveDiscList.add(new PriceItem("买4", bPrice4, formatLong(stockData.buyVolumes[3], stockData.volumeUnit.shortValue())));
            fiveDiscList.add(new PriceItem("买5", bPrice5, formatLong(stockData.buyVolumes[4], stockData.volumeUnit.shortValue())));
            fiveDiscAdapter.replaceAll(fiveDiscList);

            nowPrice = StringUtils2.getNowPriceCell(context, stockData.lastPrice, stockData.preClose, stockData.decimals, stockData.decimals);
            tvPriceNow.setText(nowPrice.label);
            tvPriceNow.setTextColor(nowPrice.value);

            PriceCell changeRateCell = StringUtils2.getRateCell(context, stockData.changeRate, 2, 2, true);
            tvFd.setText(changeRateCell.label + "%");
            tvFd.setTextColor(changeRateCell.value);

            upLimitPrice = StringUtils2.getPriceCell(context, stockData.limitUp, preClose, stockData.decimals, stockData.decimals);
            downLimitPrice = StringUtils2.getPriceCell(context, stockData.limitDown, preClose, stockData.decimals, stockData.decimals);
            tvPriceUp.setText(String.format(getString(R.string.ql_sjwt_price_up), "      " + upLimitPrice.label));
            upLimit = upLimitPrice.label;
            tvPriceDown.setText(String.format(getString(R.string.ql_sjwt_price_down), "      " + downLimitPrice.label));
            downLimit = downLimitPrice.label;

            // The status string is the status byte as a character followed by the suspension flag,
            // matching the two positions parseStockStatus reads.
            tvStatus.setText(parseStockStatus("" + (char) stockData.status + stockData.suspendFlag));
        }
    }

    private void showRiskDialog(String riskText, final String riskAction) {
        // Second step of the risk chain, entered from the server dialog's key "6". Confirming
        // opens the sign-and-continue dialog for riskAction.
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", riskText);
        bundle.putString("dialog_button", "0,取消|1,确定");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setOnButtonClickListener(new SDXFragmentDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(SDXFragmentDialog.ButtonItem item) {
                dialog.dismiss();
                if ("1".equals(item.key)) {
                    showRiskConfirm(riskAction);
                }
            }
        });
        dialog.show(getFragmentManager(), "signriskinfo");
    }

    private String formatLong(long amount, short baseValue) {
        // Integer division truncates, so 1550 with a unit of 100 gives "15". A unit of 0 returns
        // the raw amount.
        if (baseValue != 0) {
            return String.valueOf(amount / baseValue);
        }
        return String.valueOf(amount);
    }

    private void updatePosState(boolean hasPosition, int direction) {
        // Direction 0 means the position is closed by selling (positionType 4), any other
        // direction by buying (3). A covered position (positionFlag 1) gets the covered-close
        // label.
        if (hasPosition) {
            String coveredText = "备兑平仓";
            if (direction == 0) {//买开可平
                positionType = 4;//卖出平仓
                tvCName3.setText(positionFlag != 1 ? "卖平" : coveredText);
            } else {//卖开可平
                positionType = 3;//买入平仓
                tvCName3.setText(positionFlag != 1 ? "买平" : coveredText);
            }
        } else {
            positionType = 0;
            tvCName3.setText("平仓");
            tvCPrice.setText("无仓位");
        }
    }

    /**
     * 查询可买开、可卖开数量
     */
    private void queryBuySellCount(Handler handler) {
        // Without a shareholder account, placeholders are shown and nothing is sent. Otherwise two
        // count requests are sent, tagged 21 and 22, with the displayed buy and sell prices and
        // the current price code, FOK and covered flags. They are re-sent after almost every state
        // change.
        if (TextUtils.isEmpty(shareholderAccount)) {
            tvBuyNum.setText("买开:---");
            tvSellNum.setText("卖开:---");
            return;
        }
        String buyPrice = tvBPrice.getText().toString().trim();
        OrderRequest buyRequest = new OrderRequest();
        BasicInfoResponse.LoginConfig loginConfig = app.qqAccountInfo.loginConfig;
        buyRequest.accountId = loginConfig.accountId;
        buyRequest.accountToken = loginConfig.accountToken;
        buyRequest.market = marketCode;
        buyRequest.priceType = priceTypeCode;
        buyRequest.fokFlag = fokFlag;
        buyRequest.coveredFlag = coveredFlag ? 1 : 0;
        buyRequest.stockAccount = shareholderAccount;
        buyRequest.optionCode = contractCode;
        buyRequest.bsFlag = 1;
        buyRequest.price = buyPrice;
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendRequest212ByType(buyRequest, 21);

        String sellPrice = tvSPrice.getText().toString().trim();
        OrderRequest sellRequest = new OrderRequest();
        BasicInfoResponse.LoginConfig sellConfig = app.qqAccountInfo.loginConfig;
        sellRequest.accountId = sellConfig.accountId;
        sellRequest.accountToken = sellConfig.accountToken;
        sellRequest.market = marketCode;
        sellRequest.priceType = priceTypeCode;
        sellRequest.fokFlag = fokFlag;
        sellRequest.coveredFlag = coveredFlag ? 1 : 0;
        sellRequest.stockAccount = shareholderAccount;
        sellRequest.optionCode = contractCode;
        sellRequest.bsFlag = 2;
        sellRequest.price = sellPrice;
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendRequest212ByType(sellRequest, 22);
    }

    private void switchMainTab(String text, int marketType) {
        // The activity's title changes only when the host is SubMainActivity.
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).updateTitleIfChanged(text, marketType);
        }
    }

    private void selectTab(int index) {
        // Checking the RadioButton makes TabCheckListener switch the child fragment. A missing
        // index is only logged.
        try {
            View tabAt = rlTab.getChildAt(index);
            if (tabAt instanceof RadioButton) {
                ((RadioButton) tabAt).setChecked(true);
            }
        } catch (Exception e) {
            LogUtil.logInfoWithTag(TAG, "changeIndex--->" + e.toString());
        }
    }

    /**
     * 对手价、挂单价时按一个价位单位加减
     */
    private void adjustPrice(View view, StockData data, boolean isBuy) {
        // Steps the opponent price (isBuy) by one raw unit of sell level 1, or the queue price by
        // one unit of buy level 1, mirrors it into the other level and never goes below 0. For
        // example, sell 1 raw 1234 with plus becomes 1235. The new label then goes into the price
        // box as a typed number.
        if (data == null) return;

        copyQuote(data);

        int id = view.getId();
        if (id == R.id.ll_price_del) {
            if (isBuy) {
                editingQuote.sellPrices[0]--;
                editingQuote.buyPrices[0] = editingQuote.sellPrices[0];
            } else {
                editingQuote.buyPrices[0]--;
                editingQuote.sellPrices[0] = editingQuote.buyPrices[0];
            }

            if (editingQuote.sellPrices[0] < 0) {
                editingQuote.sellPrices[0] = 0;
            }
            if (editingQuote.buyPrices[0] < 0) {
                editingQuote.buyPrices[0] = 0;
            }
        } else if (id == R.id.ll_price_add) {
            if (isBuy) {
                editingQuote.sellPrices[0]++;
                editingQuote.buyPrices[0] = editingQuote.sellPrices[0];
            } else {
                editingQuote.buyPrices[0]++;
                editingQuote.sellPrices[0] = editingQuote.buyPrices[0];
            }
        }
        if (isBuy) {
            PriceCell buy = StringUtils2.getPriceCell(context, editingQuote.sellPrices[0], editingQuote.preClose, editingQuote.decimals, editingQuote.decimals);
            tvPrice.setText(buy.label);
        } else {
            PriceCell sell = StringUtils2.getPriceCell(context, editingQuote.buyPrices[0], editingQuote.preClose, editingQuote.decimals, editingQuote.decimals);
            tvPrice.setText(sell.label);
        }
        updatePriceDisplay(editingQuote);
    }

    // 百分比：(a - b) / b，保留一位小数
    public double calcPercent(double a, double b) {
        // For example, a = 2.5 and b = 2.8 give −10.7. Equal values and b = 0 both give 0.
        if (b != 0.0) {
            if (a == b) {
                return 0.0;
            }
            BigDecimal data = new BigDecimal((a - b) / b * 100.0);
            LogUtil.logWarn("a=" + a + ",---b=" + b);
            return data.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return 0.0;
    }

    private void sendOrder(TradeOrderInfo order) {
        // Sends the order through TradeSender rather than request 213. This is the path used after
        // a risk signature.
        app.mTradeqqNet.setHandler(handler);
        TradeSender.sendOrder(app.mTradeqqNet, order);
    }

    private void showRetDialog(String content, String buttons, final String riskText, final String riskAction) {
        // Shows the server's risk dialog with the buttons it supplied. Key "6" starts the risk
        // warning chain, keys "3" and "4" open the risk assessment screen with from_where 1, and
        // any other key just closes the dialog.
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", buttons);
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setOnButtonClickListener(new SDXFragmentDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(SDXFragmentDialog.ButtonItem item) {
                dialog.dismiss();
                if ("6".equals(item.key)) {//风险警告
                    showRiskDialog(riskText, riskAction);
                } else if ("3".equals(item.key) || "4".equals(item.key)) {//风险测评
                    Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                    Bundle riskDialogBundle = new Bundle();
                    riskDialogBundle.putInt("from_where", 1);
                    intent.putExtras(riskDialogBundle);
                    startActivity(intent);
                }
            }
        });
        dialog.show(getFragmentManager(), "retInfo");
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_order_options;
    }

    /**
     * 分拆交易
     */
    private class OrderSplitHandler extends Handler {
        /**
         * Sends a large order in timed batches. Each message's what is the number of batches still
         * to send, counting down to 0. Mode 3 sends through sendOrder and any other mode through
         * request 213.
         */
        private int orderMode;//3为风险签署后的下单
        private final int splitSize;
        private TradeOrderInfo orderBean;
        private int batchCount;
        private int intervalTime;

        public OrderSplitHandler(TradeOrderInfo orderBean, int splitSize, int orderMode) {
            this.orderMode = orderMode;
            this.splitSize = splitSize;
            this.orderBean = orderBean;
            // The batch count is the ceiling of handCount / splitSize. For example, 75 / 30 gives
            // 3. pendingCount is set to this count so that the success message waits for every
            // reply.
            batchCount = handCount;
            if (batchCount % splitSize > 0) {// 本次发起的委托为几笔
                batchCount = batchCount / splitSize + 1;
            } else {
                batchCount = batchCount / splitSize;
            }
            pendingCount = batchCount;
            // The delay between batches comes from "dp_time", with the string resource as the
            // default.
            intervalTime = app.spUtils.getInt("dp_time", Integer.valueOf(getString(R.string.txt_split_interval_time)).intValue());
        }

        public void start() {
            // The first message, carrying the full batch count, is posted immediately; each later
            // one waits intervalTime.
            sendEmptyMessageDelayed(batchCount, 0L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // With a remainder, the last batch (what 1) gets it and the others get (handCount −
            // remainder) / (batchCount − 1). For example, 75 with 30 sends 30, 30, then 15.
            // Without a remainder, each batch is handCount / batchCount. handCount is read again
            // at every message rather than stored.
            if (what != 0) {
                if (handCount % splitSize > 0) {
                    if (msg.what == 1) {//最后一笔为余数
                        orderBean.quantity = handCount % splitSize;
                    } else {
                        orderBean.quantity = (handCount - handCount % splitSize) / (batchCount - 1);
                    }
                } else {
                    orderBean.quantity = handCount / batchCount;
                }
                if (orderMode == 3) {
                    sendOrder(OrderOptionsFragment.this.orderBean);
                } else {
                    app.mTradeqqNet.sendRequest213(orderBean);
                }
                LogUtil.logWarnWithTag("split_order", "" + orderBean.quantity);
                LogUtil.logWarnWithTag("split_order", "num=" + msg.what);
                LogUtil.logWarnWithTag("split_order", "mOrderBean=" + orderBean.quantity);
                // Each batch schedules the next with what − 1, and what 0 ends the chain.
                sendEmptyMessageDelayed(msg.what - 1, intervalTime);
            } else {
                removeMessages(what);
            }
        }
    }

    private class TabCheckListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * checkedId is the RadioButton id, 0 to 3, and is used directly as the childFragments
         * index. The cursor slides from the old tab to the new one over 300 ms.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            TranslateAnimation animation = new TranslateAnimation(tabWidth * currentTab,
                    tabWidth * checkedId, 0.0F, 0.0F);
            tabIndex = checkedId;
            animation.setFillAfter(true);
            animation.setDuration(300L);
            ivCursor.startAnimation(animation);

            // Each child is added only once and afterwards hidden or shown.
            // commitAllowingStateLoss lets the switch happen even after state has been saved.
            if (currentTab != checkedId) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                if (currentTab != -1) {
                    transaction.hide(childFragments.get(currentTab));
                }

                // 未添加过的fragment才添加，避免重复添加
                if (!childFragments.get(checkedId).isAdded()) {
                    transaction.add(R.id.fl_query, childFragments.get(checkedId));
                }
                transaction.show(childFragments.get(checkedId));
                transaction.commitAllowingStateLoss();
                currentTab = checkedId;
            }
        }
    }
}
