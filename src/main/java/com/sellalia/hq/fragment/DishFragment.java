/*
 * Shows the quote detail for the instrument stored as JSON under "hyinfo": a last-price header
 * with six name and value cells, and a list with five bid and ask levels, a separator row and
 * further statistics. initViews binds the views, then initData reads the stored record, decides
 * from its market and an ini flag whether price clicks are allowed, and fills the list with
 * placeholder rows. When the fragment is shown, subscribeHq points the shared quote connection at
 * this fragment's handler and sends a request tagged with requestType. Replies reach
 * handleMessage2, either directly or through onEvent. Those whose requestId matches requestType
 * refresh the header and the list. Markets 18 and 19 get option rows and a status footer, and
 * markets 1 and 2 use the previous close as the price baseline.
 */
package com.sellalia.hq.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dataset.RequestBuilder;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.MessageArgs;
import com.sellalia.common.bean.DishRow;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.bean.StockData;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.NumberFormatUtils;
import com.sellalia.utils.StringUtils2;

import app.skin.res.manager.SkinManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fields below are shared by view setup, the adapter callback and the two update methods. rows
 * is the list handed to the adapter, and each matching reply clears and refills it.
 */
public class DishFragment extends BaseFragment {
    private static final String TAG = DishFragment.class.getSimpleName();

    private TextView nowPrice;//最新价
    private TextView changeView;//涨跌值
    private TextView amplitudeView;
    /**
     * name1 to name6 and value1 to value6 form six header cells. updateHeader writes the names
     * only for markets 1 and 2 and for market 18 with stockType 3, and writes only the values in
     * every other case.
     */
    private TextView name1, name2, name3, name4, name5, name6;//tv信息名
    private TextView value1, value2, value3, value4, value5, value6;//tv信息值
    private ListView listView;
    private RelativeLayout nowPriceLayout;//最新价的布局
    /**
     * In both placeholder and live content, index 5 is the blank separator row that the adapter
     * hides.
     */
    private List<DishRow> rows;//listview数据集
    private BaseListAdapter<DishRow> adapter;
    private TextView footerView;//listViewFooter
    /**
     * This is set only in initData. When it is true, neither the bid and ask cells nor the last
     * price get a click listener, so tapping a price passes nothing on.
     */
    private boolean hasHolding = false;//是否持仓标的/行情
    /**
     * Both colors are read from SkinManager in initViews and hold 0 until it runs. dividerColor
     * paints the separator row.
     */
    private int textColorMain;//主要文字颜色
    private int dividerColor;//分割线颜色

    /**
     * No arguments are attached, because all instrument data comes from the stored record.
     */
    public static DishFragment newInstance() {
        return new DishFragment();
    }

    /**
     * Turns an EventBus MessageArgs into a Message so bus events go through the same
     * handleMessage2 as handler replies. Only events with arg3 equal to 10 pass. arg3 is copied
     * into msg.arg1, which handleMessage2 checks again for 10. Delivery is on the main thread, so
     * the view updates run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageArgs args) {
        args.getArg1();
        int what = args.getWhat();
        int arg3 = args.getArg3();
        int arg2 = args.getArg2();
        if (arg3 == 10) {
            Message msg = new Message();
            msg.arg1 = arg3;
            msg.arg2 = arg2;
            msg.obj = args.getObj();
            msg.what = what;
            handleMessage2(msg);
        }
    }

    /**
     * Each time the fragment is unhidden, it re-reads the stored record and subscribes again.
     * Unlike onResume, it does not check the host's checkId or drawer state.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            OrderRecord item = readStoredInfo();
            subscribeHq(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes the host is a SubMainActivity.
        SubMainActivity activity = (SubMainActivity) getActivity();
        LogUtil.logVerboseWithTag(TAG, "checkId:" + activity.checkId);
        // A subscription is sent only when the host's checkId is 1, its drawer is closed and this
        // fragment is not hidden. Resuming while another tab is selected sends nothing.
        if (activity.checkId == 1 && !activity.drawerOpen && !isHidden()) {
            OrderRecord item = readStoredInfo();
            subscribeHq(item);
        }
    }

    @Override
    public void initData() {
        final OrderRecord item = readStoredInfo();
        LogUtil.logWarnWithTag(TAG, "期权标的/合约代码：" + item.code + "市场：" + item.market);

        //判断是否持仓标的
        int isStockMarket = 0;
        // Only markets 1 and 2 set the flag. For example, market 18 leaves it at 0, so hasHolding
        // stays false even when the ini file reports a holding.
        if (item.market == 1 || item.market == 2)
            isStockMarket = 1;
        // The value is read from section HaveStock, key isHave, and defaults to 0 when absent.
        // Both conditions must hold.
        if (app.getMIniFile().getInt("HaveStock", "isHave", 0) == 1 && isStockMarket != 0) {
            hasHolding = true;
        }
        // setupAdapter uses listView and footerView, so initViews must have run before this point.
        setupAdapter(item.market);
    }

    /**
     * Only views and theme colors are looked up here. Nothing is bound until initData runs and the
     * first reply arrives.
     */
    @Override
    public void initViews() {
        {
            //主题
            textColorMain = SkinManager.getInstance().getColor(R.color.ql_text_main);
            dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
            //行情详情
            nowPrice = (TextView) rootView.findViewById(R.id.tv_nowPrice);
            changeView = (TextView) rootView.findViewById(R.id.tv_zd);
            amplitudeView = (TextView) rootView.findViewById(R.id.tv_zf);
            nowPriceLayout = (RelativeLayout) rootView.findViewById(R.id.ll_nowPrice);

            name1 = (TextView) rootView.findViewById(R.id.tv_name1);
            value1 = (TextView) rootView.findViewById(R.id.tv_value1);
            name2 = (TextView) rootView.findViewById(R.id.tv_name2);
            value2 = (TextView) rootView.findViewById(R.id.tv_value2);
            name3 = (TextView) rootView.findViewById(R.id.tv_name3);
            value3 = (TextView) rootView.findViewById(R.id.tv_value3);
            name4 = (TextView) rootView.findViewById(R.id.tv_name4);
            value4 = (TextView) rootView.findViewById(R.id.tv_value4);
            name5 = (TextView) rootView.findViewById(R.id.tv_name5);
            value5 = (TextView) rootView.findViewById(R.id.tv_value5);
            name6 = (TextView) rootView.findViewById(R.id.tv_name6);
            value6 = (TextView) rootView.findViewById(R.id.tv_value6);

            listView = (ListView) rootView.findViewById(R.id.listview);
            //初始化footerView
            footerView = new TextView(context);
            // The footer is built in code rather than found in the layout. setupAdapter attaches
            // it to the list, and updateDish writes the option trading status into it for markets
            // 18 and 19.
            footerView.setPadding(10, 10, 10, 10);
            footerView.setTextColor(textColorMain);
        }
    }

    /**
     * Every call builds a new Gson and parses the stored JSON again, so each caller gets a fresh
     * object that reflects what is stored at that moment. A null or empty string returns null
     * without parsing.
     */
    public OrderRecord readStoredInfo() {
        String jsonStr = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, OrderRecord.class);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // The activity can be null when the hint changes, and then nothing is subscribed.
            if (getActivity() == null)
                return;
            SubMainActivity activity = (SubMainActivity) getActivity();
            LogUtil.logVerboseWithTag(TAG, "setUserVisibleHint=checkId:" + activity.checkId);
            // This uses the same gating as onResume: checkId 1, drawer closed, fragment not
            // hidden.
            if (activity.checkId == 1 && !activity.drawerOpen && !isHidden()) {
                OrderRecord item = readStoredInfo();
                subscribeHq(item);
            }
        }
        // super runs only after the subscription check, for both visible and invisible hints.
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 构建listView的初始数据（只有标题，没有数值）
     */
    private void buildPlaceholderRows(int market) {
        // Each call replaces rows with a new list. The null cells make the adapter show ---- in
        // every value column until real data arrives.
        rows = new ArrayList<>();
        rows.add(new DishRow("买一", null, null, "卖一", null, null));
        rows.add(new DishRow("买二", null, null, "卖二", null, null));
        rows.add(new DishRow("买三", null, null, "卖三", null, null));
        rows.add(new DishRow("买四", null, null, "卖四", null, null));
        rows.add(new DishRow("买五", null, null, "卖五", null, null));
        // This blank pair must stay at index 5, because the adapter hides every view at position 5
        // and paints the row with dividerColor.
        rows.add(new DishRow("", null, null, "", null, null));
        // Markets 18 and 19 get nine option rows, for 15 rows in all. Any other market gets seven
        // stock rows, for 13 in all.
        if (market == 18 || market == 19) {
            rows.add(new DishRow("内在价值", null, null, "时间价值", null, null));
            rows.add(new DishRow("杠杆", null, null, "真实杠杆", null, null));
            rows.add(new DishRow("DELTA", null, null, "GAMA", null, null));
            rows.add(new DishRow("VEGA", null, null, "THETA", null, null));
            rows.add(new DishRow("RHO", null, null, "开盘", null, null));
            rows.add(new DishRow("涨停", null, null, "跌停", null, null));
            rows.add(new DishRow("最高", null, null, "最低", null, null));
            rows.add(new DishRow("昨结", null, null, "今结", null, null));
            rows.add(new DishRow("剩余", null, null, "单位(股)", null, null));
        } else {
            rows.add(new DishRow("涨停", null, null, "跌停", null, null));
            rows.add(new DishRow("外盘", null, null, "内盘", null, null));
            rows.add(new DishRow("模净", null, null, "溢价", null, null));
            rows.add(new DishRow("委比", null, null, "振幅", null, null));
            rows.add(new DishRow("市盈", null, null, "市净", null, null));
            rows.add(new DishRow("总市值", null, null, "流通市值", null, null));
            rows.add(new DishRow("总股本", null, null, "流通股本", null, null));
        }
    }

    /**
     * Request type sent in subscribeHq. Replies whose stock.requestId differs are ignored in
     * handleMessage2.
     */
    int requestType = 100;

    @Override
    public void handleMessage2(Message msg) {
        // The switch acts only when what is 100 or 101, arg1 is 10, the payload is a StockData and
        // its requestId equals requestType. Anything else is dropped without a trace beyond this
        // log line.
        LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockData) {
                        StockData stock = (StockData) msg.obj;
                        if (stock.requestId == requestType) {
                            // The header is updated before the list. Both methods return early
                            // when the fragment is detached.
                            updateHeader(stock);//行情详情
                            updateDish(stock);//刷新listView
                            // Logging the lot size is the only difference from case 101.
                            LogUtil.logVerboseWithTag(TAG, "每手股数:" + stock.volumeUnit);
                        }
                    }
                }
                break;
            case 101:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockData) {
                        StockData stock = (StockData) msg.obj;
                        if (stock.requestId == requestType) {
                            updateHeader(stock);//行情详情
                            updateDish(stock);//刷新listView
                        }
                    }
                }
                break;
        }
    }

    /**
     * 设置listView的初始化adapter,识别是否有持仓（持仓不能下单）
     *
     * @param market
     */
    private void setupAdapter(int market) {
        // Placeholders come first, so the list shows its titles before any quote arrives.
        buildPlaceholderRows(market);
        adapter = new BaseListAdapter<DishRow>(getActivity(), R.layout.ql_item_listview_dish) {
            @Override
            protected void convert(AdapterHelper helper, DishRow item) {
                // Position 5 is the separator. All three divider views and all six text views are
                // hidden there, and the row background gets dividerColor, while every other row
                // gets background 0.
                helper.getView(R.id.view1).setVisibility(helper.getPosition() == 5 ? View.GONE : View.VISIBLE);
                helper.getView(R.id.view2).setVisibility(helper.getPosition() == 5 ? View.GONE : View.VISIBLE);
                helper.getView(R.id.view3).setVisibility(helper.getPosition() == 5 ? View.GONE : View.VISIBLE);

                helper.getView(R.id.tv_1).setVisibility(helper.getPosition() == 5 ? View.GONE : View.VISIBLE);
                helper.getView(R.id.tv_2).setVisibility(helper.getPosition() == 5 ? View.GONE : View.VISIBLE);
                helper.getView(R.id.tv_3).setVisibility(helper.getPosition() == 5 ? View.GONE : View.VISIBLE);
                helper.getView(R.id.tv_4).setVisibility(helper.getPosition() == 5 ? View.GONE : View.VISIBLE);
                helper.getView(R.id.tv_5).setVisibility(helper.getPosition() == 5 ? View.GONE : View.VISIBLE);
                helper.getView(R.id.tv_6).setVisibility(helper.getPosition() == 5 ? View.GONE : View.VISIBLE);

                helper.getView(R.id.ll_main).setBackgroundColor(helper.getPosition() == 5 ? dividerColor : 0);//分割线
                //没有持仓才能进行交易
                if (helper.getPosition() < 5 && !hasHolding) {
                    if (item.leftPrice != null) {
                        helper.getView(R.id.linearLayout_1).setOnClickListener(new StockClickListener(item.leftPrice.label));
                    }
                    if (item.rightPrice != null) {
                        helper.getView(R.id.linearLayout_2).setOnClickListener(new StockClickListener(item.rightPrice.label));
                    }
                }
                // For every row except the separator, a null cell shows ---- with text color 0. A
                // non-null PriceCell supplies both its label and its color value.
                if (helper.getPosition() != 5) {
                    helper.setText2(R.id.tv_1, item.leftTitle);//标题
                    ((TextView)helper.getView(R.id.tv_2)).setText(item.leftPrice == null ? "----" : item.leftPrice.label);
                    ((TextView)helper.getView(R.id.tv_2)).setTextColor(item.leftPrice == null ? 0 : item.leftPrice.value);

                    ((TextView)helper.getView(R.id.tv_3)).setText(item.leftValue == null ? "----" : item.leftValue.label);
                    ((TextView)helper.getView(R.id.tv_3)).setTextColor(item.leftValue == null ? 0 : item.leftValue.value);

                    helper.setText2(R.id.tv_4, item.rightTitle);//标题

                    ((TextView)helper.getView(R.id.tv_5)).setText(item.rightPrice == null ? "----" : item.rightPrice.label);
                    ((TextView)helper.getView(R.id.tv_5)).setTextColor(item.rightPrice == null ? 0 : item.rightPrice.value);

                    ((TextView)helper.getView(R.id.tv_6)).setText(item.rightValue == null ? "----" : item.rightValue.label);
                    ((TextView)helper.getView(R.id.tv_6)).setTextColor(item.rightValue == null ? 0 : item.rightValue.value);
                }
            }
        };
        // Removing first means a repeated call of setupAdapter does not attach a second footer.
        listView.removeFooterView(footerView);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        // The adapter receives the placeholder rows here. updateDish later passes the rebuilt list
        // to refreshData.
        adapter.setData(rows);
    }

    /**
     * 订阅行情
     */
    private void subscribeHq(OrderRecord item) {
        // Registers the shared handler before sending the request, so the first reply can be
        // delivered. requestType (100) is sent as the request type.
        app.mHqNet.setHandler(handler);//订阅回调
        // market and code come from the stored record. Each call sends a new request, and the
        // handler is set to this fragment's handler again.
        RequestBuilder.sendIntStringRequestWithType(app.mHqNet, item.market, item.code, requestType);
    }

    /**
     * 刷新listView
     */
    private void updateDish(StockData stock) {
        // Returns without doing anything once the fragment is detached or the payload is null, so
        // late replies do not read resources.
        if (getActivity() == null || stock == null)
            return;
        // The record is read again instead of cached, so the market used matches whatever is
        // stored when the reply arrives.
        OrderRecord item = readStoredInfo();
        //基准价：市场1、2取昨收，其余取昨结
        int baseValue = stock.prevSettle;
        // Example: a market 2 stock with preClose 1000 and prevSettle 990 passes 1000 as the
        // reference to formatPriceLabel. Every other market passes prevSettle.
        if (item.market == 1 || item.market == 2) {
            baseValue = stock.preClose;
        }
        // All order-book volumes share the yellow color and are scaled by volumeUnit. The buy and
        // sell volume and price arrays are read at indexes 0 to 4, so they need at least five
        // levels.
        int color = getResources().getColor(R.color.ql_yellow);
        //买卖挂单(count)
        PriceCell suppliesBuy1 = new PriceCell(NumberFormatUtils.formatAmountLong(stock.buyVolumes[0], stock.volumeUnit.shortValue()), color);
        PriceCell suppliesBuy2 = new PriceCell(NumberFormatUtils.formatAmountLong(stock.buyVolumes[1], stock.volumeUnit.shortValue()), color);
        PriceCell suppliesBuy3 = new PriceCell(NumberFormatUtils.formatAmountLong(stock.buyVolumes[2], stock.volumeUnit.shortValue()), color);
        PriceCell suppliesBuy4 = new PriceCell(NumberFormatUtils.formatAmountLong(stock.buyVolumes[3], stock.volumeUnit.shortValue()), color);
        PriceCell suppliesBuy5 = new PriceCell(NumberFormatUtils.formatAmountLong(stock.buyVolumes[4], stock.volumeUnit.shortValue()), color);

        PriceCell suppliesSell1 = new PriceCell(NumberFormatUtils.formatAmountLong(stock.sellVolumes[0], stock.volumeUnit.shortValue()), color);
        PriceCell suppliesSell2 = new PriceCell(NumberFormatUtils.formatAmountLong(stock.sellVolumes[1], stock.volumeUnit.shortValue()), color);
        PriceCell suppliesSell3 = new PriceCell(NumberFormatUtils.formatAmountLong(stock.sellVolumes[2], stock.volumeUnit.shortValue()), color);
        PriceCell suppliesSell4 = new PriceCell(NumberFormatUtils.formatAmountLong(stock.sellVolumes[3], stock.volumeUnit.shortValue()), color);
        PriceCell suppliesSell5 = new PriceCell(NumberFormatUtils.formatAmountLong(stock.sellVolumes[4], stock.volumeUnit.shortValue()), color);
        // rows is rebuilt on every reply, so the row order here must match buildPlaceholderRows,
        // with the separator again at index 5.
        rows.clear();
        //买卖价格(price)
        PriceCell buy1 = StringUtils2.formatPriceLabel(context, stock.buyPrices[0], baseValue, stock.decimals, stock.decimals);
        PriceCell buy2 = StringUtils2.formatPriceLabel(context, stock.buyPrices[1], baseValue, stock.decimals, stock.decimals);
        PriceCell buy3 = StringUtils2.formatPriceLabel(context, stock.buyPrices[2], baseValue, stock.decimals, stock.decimals);
        PriceCell buy4 = StringUtils2.formatPriceLabel(context, stock.buyPrices[3], baseValue, stock.decimals, stock.decimals);
        PriceCell buy5 = StringUtils2.formatPriceLabel(context, stock.buyPrices[4], baseValue, stock.decimals, stock.decimals);

        PriceCell sell1 = StringUtils2.formatPriceLabel(context, stock.sellPrices[0], baseValue, stock.decimals, stock.decimals);
        PriceCell sell2 = StringUtils2.formatPriceLabel(context, stock.sellPrices[1], baseValue, stock.decimals, stock.decimals);
        PriceCell sell3 = StringUtils2.formatPriceLabel(context, stock.sellPrices[2], baseValue, stock.decimals, stock.decimals);
        PriceCell sell4 = StringUtils2.formatPriceLabel(context, stock.sellPrices[3], baseValue, stock.decimals, stock.decimals);
        PriceCell sell5 = StringUtils2.formatPriceLabel(context, stock.sellPrices[4], baseValue, stock.decimals, stock.decimals);

        // The limit-up and limit-down cells are built once and used by both branches below.
        PriceCell limitUpCell = StringUtils2.formatPriceLabel(context, stock.limitUp, baseValue, stock.decimals, stock.decimals);
        PriceCell limitDownCell = StringUtils2.formatPriceLabel(context, stock.limitDown, baseValue, stock.decimals, stock.decimals);
        //构建listView数据源
        rows.add(new DishRow("买一", buy1, suppliesBuy1, "卖一", sell1, suppliesSell1));
        rows.add(new DishRow("买二", buy2, suppliesBuy2, "卖二", sell2, suppliesSell2));
        rows.add(new DishRow("买三", buy3, suppliesBuy3, "卖三", sell3, suppliesSell3));
        rows.add(new DishRow("买四", buy4, suppliesBuy4, "卖四", sell4, suppliesSell4));
        rows.add(new DishRow("买五", buy5, suppliesBuy5, "卖五", sell5, suppliesSell5));
        rows.add(new DishRow("", null, null, "", null, null));
        // Option rows follow the nine placeholder rows in the same order. For these markets
        // baseValue already equals prevSettle, which the open, high, low and settle cells use as
        // their reference.
        if (item.market == 18 || item.market == 19) {//期权
            PriceCell priceInner = StringUtils2.formatSignedPrice(context, stock.intrinsicValue, stock.decimals, stock.decimals, false);
            PriceCell priceOuter = StringUtils2.formatSignedPrice(context, stock.timeValue, stock.decimals, stock.decimals, false);
            PriceCell lever = StringUtils2.formatSigned(context, stock.leverage, 4, 3, false);
            PriceCell trueLever = StringUtils2.formatSigned(context, stock.trueLeverage, 4, 3, true);
            PriceCell delta = StringUtils2.formatSigned(context, stock.delta, 4, 4, true);
            PriceCell gama = StringUtils2.formatSigned(context, stock.gamma, 4, 4, true);
            PriceCell vega = StringUtils2.formatSigned(context, stock.vega, 4, 4, true);
            PriceCell theta = StringUtils2.formatSigned(context, stock.theta, 4, 4, true);
            PriceCell rho = StringUtils2.formatSigned(context, stock.rho, 4, 4, true);
            PriceCell openCell = StringUtils2.formatPriceLabel(context, stock.openPrice, stock.prevSettle, stock.decimals, stock.decimals);
            PriceCell highCell = StringUtils2.formatPriceLabel(context, stock.highPrice, stock.prevSettle, stock.decimals, stock.decimals);
            PriceCell lowCell = StringUtils2.formatPriceLabel(context, stock.lowPrice, stock.prevSettle, stock.decimals, stock.decimals);
            PriceCell prevSettleCell = StringUtils2.formatPriceLabel(context, stock.prevSettle, stock.prevSettle, stock.decimals, stock.decimals);
            PriceCell settleCell = StringUtils2.formatPriceLabel(context, stock.settle, stock.prevSettle, stock.decimals, stock.decimals);
            // Days left come from expireDate through DateUtils. The unit cell shows volumeUnit
            // followed by 股, in yellow.
            PriceCell daysLeftCell = DateUtils.buildDaysLabel(context, stock.expireDate);
            PriceCell unitCell = new PriceCell(stock.volumeUnit + "股", getResources().getColor(R.color.ql_yellow));
            rows.add(new DishRow("内在价值", null, priceInner, "时间价值", null, priceOuter));
            rows.add(new DishRow("杠杆", null, lever, "真实杠杆", null, trueLever));
            rows.add(new DishRow("DELTA", null, delta, "GAMA", null, gama));
            rows.add(new DishRow("VEGA", null, vega, "THETA", null, theta));
            rows.add(new DishRow("RHO", null, rho, "开盘", null, openCell));
            rows.add(new DishRow("涨停", null, limitUpCell, "跌停", null, limitDownCell));
            rows.add(new DishRow("最高", null, highCell, "最低", null, lowCell));
            rows.add(new DishRow("昨结", null, prevSettleCell, "今结", null, settleCell));
            rows.add(new DishRow("剩余", null, daysLeftCell, "单位(股)", null, unitCell));
        } else {
            // For other markets only four rows follow the separator, so after the first reply the
            // list holds 10 rows, not the 13 placeholders.
            String outerText = NumberFormatUtils.formatAmountLong(stock.outerVolume, stock.volumeUnit.shortValue());
            PriceCell outerCell = new PriceCell(outerText, getResources().getColor(R.color.ql_yellow));
            String innerText = NumberFormatUtils.formatAmountLong(stock.innerVolume, stock.volumeUnit.shortValue());
            PriceCell innerCell = new PriceCell(innerText, getResources().getColor(R.color.ql_yellow));
            new PriceCell("----", textColorMain);
            new PriceCell(String.valueOf(stock.changeAmount), textColorMain);
            // The entrust ratio and amplitude go through formatPercent, while P/E and P/B use
            // formatSigned with differing arguments.
            PriceCell entrustRatioCell = StringUtils2.formatPercent(context, stock.entrustRatio, 2, 2);
            PriceCell amplitudeCell = StringUtils2.formatPercent(context, stock.amplitudeDetail, 2, 2);
            PriceCell peCell = StringUtils2.formatSigned(context, stock.peRatio, 4, 4, true);
            PriceCell pbCell = StringUtils2.formatSigned(context, stock.pbRatio, 4, 2, false);
            rows.add(new DishRow("涨停", null, limitUpCell, "跌停", null, limitDownCell));
            rows.add(new DishRow("外盘", null, outerCell, "内盘", null, innerCell));
            rows.add(new DishRow("委比", null, entrustRatioCell, "振幅", null, amplitudeCell));
            rows.add(new DishRow("市盈", null, peCell, "市净", null, pbCell));
        }
        // 刷新整个列表
        adapter.refreshData(rows);
        // Only option markets write the footer. For any other market this method leaves the footer
        // text unchanged.
        if (item.market == 18 || item.market == 19) {
            String status1 = StringUtils2.formatStatusText(stock.statusCode);
            String status2 = StringUtils2.formatStatusDetail(stock.statusCode);
            footerView.setText("状态:  " + status1 + "    " + status2);//更新状态
        }
    }

    /**
     * 行情详情
     */
    private void updateHeader(StockData stock) {
        // Same guard as updateDish: this returns when the fragment is detached or the payload is
        // null.
        if (getActivity() == null || stock == null)
            return;
        //基准价：默认昨结，市场1、2及市场18类型3取昨收
        OrderRecord item = readStoredInfo();
        // With no stored record, the market falls back to 1, so the stock layout and the preClose
        // baseline are used.
        byte market = item != null ? item.market : 1;
        int prevSettlePrice = stock.prevSettle;
        // Example: market 18 with stockType 3 uses preClose as its baseline. Market 18 with any
        // other stockType, or market 19, uses prevSettle.
        if (market == 1 || market == 2 || (market == 18 && stock.stockType == 3)) {
            prevSettlePrice = stock.preClose;
        }
        //最新价
        PriceCell lastPrice = StringUtils2.formatPrice(context, stock.lastPrice, prevSettlePrice, stock.decimals, stock.decimals);
        nowPrice.setText(lastPrice.label);
        nowPrice.setTextColor(lastPrice.value);
        //没有持仓才能进行交易
        if (!hasHolding) {
            // The listener is replaced on every reply, so a click passes the latest label.
            nowPriceLayout.setOnClickListener(new StockClickListener(lastPrice.label));
        }
        // Trend -2 (down icon) and 0 (up icon) set the drawable and -1 clears it. For any other
        // value, the icon from an earlier tick stays in place.
        switch (lastPrice.trend) {
            case -1:
                nowPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case -2:
                nowPrice.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.down, 0, 0, 0);
                break;
            case 0:
                //最新价前面显示小三角形
                nowPrice.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.up, 0, 0, 0);
                break;
            case 1:
                break;
            case 2:
                break;
        }
        //涨跌值
        PriceCell changeValue = StringUtils2.formatSignedPrice(context, stock.change, stock.decimals, stock.decimals, true);
        changeView.setText(changeValue.label);
        changeView.setTextColor(changeValue.value);
        //涨跌幅
        PriceCell rateCell = StringUtils2.formatSigned(context, stock.changeRate, 2, 2, true);
        amplitudeView.setText(rateCell.label + "%");
        amplitudeView.setTextColor(rateCell.value);
        // Markets 1 and 2 fill all six names and values. Market 18 with stockType 3 uses its own
        // set of six. Any other case writes only values, so the names stay as the layout or an
        // earlier branch left them.
        if (market == 1 || market == 2) {
            name1.setText("总量");
            value1.setText(NumberFormatUtils.formatAmountLong(stock.volume, stock.volumeUnit.shortValue()));
            value1.setTextColor(getResources().getColor(R.color.ql_yellow));

            name2.setText("量比");
            value2.setText(DecimalUtils.divideByTenPowToString(stock.volumeRatio, 4, 4));

            name3.setText("最高");
            value3.setText(DecimalUtils.divideByTenPowToString(stock.highPrice, stock.decimals, stock.decimals));
            PriceCell highCell = StringUtils2.formatPrice(context, stock.highPrice, prevSettlePrice, stock.decimals, stock.decimals);
            value3.setText(highCell.label);
            value3.setTextColor(highCell.value);

            name4.setText("金额");
            // The amount is scaled by a fixed 100 rather than by volumeUnit.
            value4.setText(NumberFormatUtils.formatAmountLong(stock.amount, 100));
            name5.setText("换手");
            // When turnoverPercent is 0, a ratio of volume to baseVolume from formatRatioPair is
            // shown instead of a percentage.
            if (stock.turnoverPercent == 0) {
                value5.setText(StringUtils2.formatRatioPair(stock.volume, stock.baseVolume));
            } else {
                value5.setText(DecimalUtils.divideByTenPowToString(stock.turnoverPercent, stock.decimals, stock.decimals) + "%");
            }

            name6.setText("最低");
            PriceCell lowCell = StringUtils2.formatPrice(context, stock.lowPrice, prevSettlePrice, stock.decimals, stock.decimals);
            value6.setText(lowCell.label);
            value6.setTextColor(lowCell.value);
        } else if (market == 18 && stock.stockType == 3) {
            name1.setText("金额");
            value1.setText(NumberFormatUtils.formatAmountLong(stock.amount, 100));

            name2.setText("持仓");
            // This is integer division and the result is truncated. For example, openInterest
            // 2550 with lotSize 100 shows 25. A lotSize of 0 throws.
            value2.setText(String.valueOf(stock.openInterest / stock.volumeUnit.shortValue()));
            value2.setTextColor(getResources().getColor(R.color.ql_yellow));

            name3.setText("最高");
            value3.setText(DecimalUtils.divideByTenPowToString(stock.highPrice, stock.decimals, stock.decimals));
            value3.setTextColor(StringUtils2.formatPrice(context, stock.highPrice, prevSettlePrice, stock.decimals, stock.decimals).value);

            name4.setText("仓差");
            // The position change is the raw difference and is not divided by the lot size. For
            // example, openInterest 2550 with preOpenInterest 2400 shows 150.
            value4.setText(String.valueOf(stock.openInterest - stock.preOpenInterest));
            value4.setTextColor(getResources().getColor(R.color.ql_text_main));

            name5.setText("总量");
            value5.setText(NumberFormatUtils.formatAmountLong(stock.volume, stock.volumeUnit.shortValue()));
            value5.setTextColor(getResources().getColor(R.color.ql_yellow));

            name6.setText("最低");
            PriceCell lowCell = StringUtils2.formatPrice(context, stock.lowPrice, prevSettlePrice, stock.decimals, stock.decimals);
            value6.setText(lowCell.label);
            value6.setTextColor(lowCell.value);
        } else {
            // Only values are written here. value4 and value6 are colored by sign: above 0 gets
            // the up color, below 0 the down color, and 0 the main text color.
            value1.setText(DecimalUtils.divideByTenPowToString(stock.riseRatio, 2, 2));

            // This is the same truncating integer division as in the market 18 branch.
            value2.setText(String.valueOf(stock.openInterest / stock.volumeUnit.shortValue()));
            value2.setTextColor(getResources().getColor(R.color.ql_yellow));

            value3.setText(DecimalUtils.divideByTenPowToString(stock.amountRatio, stock.decimals, stock.decimals));

            value4.setText(DecimalUtils.divideByTenPowToString((float) stock.changeAmount, 2, 2));
            if (stock.changeAmount > 0) {
                value4.setTextColor(getResources().getColor(R.color.ql_price_up));
            } else if (stock.changeAmount < 0) {
                value4.setTextColor(getResources().getColor(R.color.ql_price_down));
            } else {
                value4.setTextColor(textColorMain);
            }
            // Integer division truncates here as well. For example, volume 12345 with volumeUnit
            // 100 shows 123.
            value5.setText(String.valueOf(stock.volume / stock.volumeUnit.shortValue()));
            value5.setTextColor(getResources().getColor(R.color.ql_yellow));

            // changeRate is cast to float before scaling and gets a % sign appended.
            value6.setText(DecimalUtils.divideByTenPowToString((float) stock.changeRate, 2, 2) + "%");
            if (stock.changeRate > 0) {
                value6.setTextColor(getResources().getColor(R.color.ql_price_up));
            } else if (stock.changeRate < 0) {
                value6.setTextColor(getResources().getColor(R.color.ql_price_down));
            } else {
                value6.setTextColor(textColorMain);
            }
        }
    }

    /**
     * 布局XML
     *
     * @return
     */
    @Override
    public int getLayoutId() {
        // BaseFragment inflates this layout into rootView, and initViews looks up its views there.
        return R.layout.ql_fragment_dish;
    }

    /**
     * Receives the displayed price label and passes it to selectDishTab. The click does nothing
     * unless the host is a SubMainActivity.
     */
    class StockClickListener implements View.OnClickListener {
        /**
         * The label is copied when the listener is built. A later price change needs a new
         * listener, which updateHeader and a row rebind supply.
         */
        String priceLabel;

        public StockClickListener(String priceLabel) {
            this.priceLabel = priceLabel;
        }

        @Override
        public void onClick(View v) {
            if (getActivity() instanceof SubMainActivity) {
                ((SubMainActivity) getActivity()).selectDishTab(priceLabel);
            }
        }
    }


}
