/*
 * Shows one security's quote in landscape: a title bar, an eight-cell quote panel, and either a
 * time-share chart with order-book and tick lists or a K-line chart chosen by period tabs, plus a
 * watchlist toggle. Requests go out over app.mHqNet, and the K-line config request over
 * app.mHqNet1. Replies arrive as MessageArgs events, which onEvent turns into Messages for
 * handleHandlerMessage. That method dispatches on what (100 or 101) and arg1 (10 quote, 14 ticks,
 * 16 K-line config, 32 bars, 33 time-share, 53 watchlist). periodId and periodType are kept in
 * step through mapPeriodType and mapPeriodId, and each chosen period is written back to the
 * k_setingdata preference. initViews and initEvents must run before initListeners and onResume,
 * which use the bundle values and bound views.
 */
package com.sellalia.hq.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.dataset.RequestBuilder;

import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.MessageArgs;
import com.sellalia.common.bean.CloneableRecord;
import com.sellalia.common.bean.ConfigBean;
import com.sellalia.common.bean.OrderPolicy;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.PagedList;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.bean.QueryConfig;
import com.sellalia.common.bean.RecordList;
import com.sellalia.common.bean.StatusRecord;
import com.sellalia.common.bean.StatusRecordEx;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.TaskList;
import com.sellalia.common.bean.TimeRecordList;
import com.sellalia.common.bean.TradeItem;
import com.sellalia.common.bean.VersionInfo;
import com.sellalia.common.view.KLineFrameLayout;
import com.sellalia.common.view.TrendLayout;
import com.sellalia.common.view.OptionDialog;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.NumberFormatUtils;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 横屏详情页面
 */
public class LandscapeActivity extends BaseActivity {

    /**
     * Tag used for every log line written by this activity.
     */
    private static final String TAG=LandscapeActivity.class.getSimpleName();

    /**
     * 当前行情
     */
    private StockData currentStock;

    /**
     * 周期类型 -1分时
     */
    private int periodType = 1;
    /**
     * 周期id，-1分时
     */
    private int periodId = -1;
    /**
     * 画板的id
     */
    private int  targetId = 0;
    /**
     * 市场编码
     */
    private byte market;
    /**
     * k线配置
     */
    private TimeRecordList klineConfig;
    /**
     * 当前证券代码
     */
    private String zqdm;
    /**
     * 当前显示k线数据
     */
    private PagedList klineData = new PagedList();
    /**
     * 分笔成交类表适配器
     */
    private BaseListAdapter<CloneableRecord> detailAdapter;

    /**
     * Tick rows shown in lv_detail, held in arrival order. The arg1 14 reply replaces the list,
     * updateTickList rewrites its time and price into running sums, and updateLastTick then shifts
     * new rows in at the end.
     */
    private List<CloneableRecord> detailsData;
    /**
     * 判断  该证券是否加入自选
     */
    private boolean isCollection = false;
    /**
     * 标题栏
     */
    private TextView zqmc, zqdmView, dqjg, zd, zfl;
    /**
     * 周期选择
     */
    private TextView fxzqfst, fxzqdrsj, fxzqdz, fxzqjcfx, fxzqdysp, fxzqdrlb, shuping, tv_tjzx;
    /**
     * 进度条
     */
    private ProgressBar mProgressBar;

    /**
     * 报价栏
     */
    private TextView mValueView1, mValueView2, mValueView3, mValueView4, mValueView5, mValueView6, mValueView7, mValueView8;
    /**
     * Label views for the quote panel. The market 18 / stockType 3 branch and the fallback branch
     * of recvQuery11 relabel them, while the market 1/2 branch leaves them as they are.
     */
    private TextView mNameView1, mNameView2, mNameView3, mNameView4, mNameView5, mNameView6, mNameView7, mNameView8;

    /**
     * 分时家族
     */
    private TrendLayout mTrendLayout;

    /**
     * K线家族
     */
    private KLineFrameLayout mKLineLayout;

    // 买卖类表 &  分笔成交
    private RadioGroup rg_bs;
    /**
     * lv_bs holds the five-level order book and lv_detail the tick list; rg_bs switches which one
     * is visible.
     */
    private ListView lv_bs, lv_detail;

    /**
     * rl_rigth stays hidden until updateLevelDetail receives a quote whose stockType is not 1;
     * ll_fltd holds the time-share chart and is hidden whenever a K-line period is shown.
     */
    private LinearLayout rl_rigth, ll_fltd;
    /**
     * Its measured height is divided among the rows of both list adapters, so each list fills the
     * content area without scrolling.
     */
    private FrameLayout fl_content;

    /**
     * 周期选项卡
     */
    private List<View> list = new ArrayList<View>();
    /**
     * 总量
     */
    private long lastTotalVolume = 0;
    /**
     * 小数点精度
     */
    private int decimal = 2;
    /**
     * Main skin text colour, read once in initEvents and used for neutral values: zero premium,
     * zero moneyness, prices equal to the reference, and tick directions other than 0 or 1.
     */
    private int mainTextColor;
    /**
     * Last K-line setting read from the k_setingdata preference; each period change reloads it,
     * sets klineType and periodId, and saves it back.
     */
    private QueryConfig klineSetting;

    /**
     * 当前是否为指数
     */
    private boolean isIndex = false;

    /**
     * 请求必要数据
     */
    private void requestTickList() {
        // The handler is set again before every send, so the reply reaches this activity's
        // messageHandler.
        app.mHqNet.setHandler(messageHandler);
        StatusRecord quoteRequest = new StatusRecord();
        quoteRequest.code = zqdm;
        quoteRequest.market = market;
        // Asks for a count of 10 ticks; after the reply, updateLastTick keeps the list at whatever
        // length arrived by removing one row for each row it adds.
        quoteRequest.count = (short) 10;
        RequestBuilder.sendRequest14(app.mHqNet, quoteRequest);
    }

    private void getQuoteData() {
        app.mHqNet.setHandler(messageHandler);
        // Requests the quote for the current market and code; the reply comes back as arg1 10
        // carrying a StockData.
        RequestBuilder.sendIntStringRequest(app.mHqNet, market, zqdm);
    }

    /**
     * Sent on app.mHqNet1 rather than app.mHqNet, with type 1 and count 1. The TimeRecordList
     * reply (arg1 16) is stored in klineConfig and passed along with every later bar redraw.
     */
    private void requestKLineConfig() {
        OrderPolicy request = new OrderPolicy();
        request.code = zqdm;
        request.market = market;
        request.type = 1;
        request.count = 1;
        app.mHqNet1.setHandler(messageHandler);
        RequestBuilder.sendRequest16(app.mHqNet1, request);
    }

    /**
     * 获取K线数据
     */
    private void getKLineData() {
        // Shown until the arg1 32 bar reply hides it again.
        mProgressBar.setVisibility(View.VISIBLE);
        ConfigBean request = new ConfigBean();
        request.value = zqdm;
        request.kind = market;
        // Week (2), month (3) and year (12) go out with the day value 1 in flagB but a larger
        // maxLevel. For example, the week tab sends flagB 1 with maxLevel 600, while day (1) or a
        // minute type such as 6 sends flagB equal to periodType with maxLevel 240.
        if ((periodType == 2
                || periodType == 3
                || periodType == 12)) {
            /** 周\月\年线 */
            switch (periodType) {
                case 2:
                    request.maxLevel = 600;
                    break;
                case 3:
                    request.maxLevel = 2500;
                    break;
                case 12:
                    request.maxLevel = 30000;
                    break;
            }
            request.flagB = 1;
        } else {
            request.flagB = (byte) periodType; // k线类型
            request.maxLevel = 240; // 请求数量
        }
        app.mHqNet.setHandler(messageHandler);

        RequestBuilder.sendRequestWithCurrentType(app.mHqNet, request);
    }

    private void requestTrendChart() {
        mProgressBar.setVisibility(View.VISIBLE);
        // count 0 is sent with the time-share request; the TaskList reply (arg1 33) is handed to
        // mTrendLayout together with the market.
        StatusRecordEx request = new StatusRecordEx();
        request.code = zqdm;
        request.market = market;
        request.count = 0;
        LogUtil.logWarnWithTag(TAG,"zqdm:"+zqdm+",market:"+market);
        app.mHqNet.setHandler(messageHandler);
        RequestBuilder.sendQuery33(app.mHqNet,request);
    }


    /**
     * 添加删除自选
     */
    private void optionZX() {

        LogUtil.logWithTag( TAG,"是否已加入自选:" + isCollection);
        mProgressBar.setVisibility(View.VISIBLE);
        // The flag and label flip straight away, before the server replies; the arg1 53 reply only
        // persists the list and hides the progress bar.
        if (isCollection) {// 是否已加入自选
            isCollection = false;
            tv_tjzx.setText("加入自选");
            // Only the first entry with a matching code is removed, and the loop stops at once, so
            // the list is not iterated again after it has been changed.
            for (OrderRecord item : app.mZxStockInfos) {
                if (TextUtils.equals(item.code, zqdm)) {
                    app.mZxStockInfos.remove(item);
                    break;
                }
            }
        } else {
            isCollection = true;
            tv_tjzx.setText("删除自选");
            OrderRecord item = new OrderRecord();
            item.market = market;
            item.code = zqdm;
            app.mZxStockInfos.add(item);
        }

        app.mHqNet.setHandler(messageHandler);
        VersionInfo request = new VersionInfo();
        // The whole watchlist code list is sent, not only the changed code; an empty list is sent
        // as "" rather than left empty or null.
        request.codeList = app.getZxCodeList();
        if (TextUtils.isEmpty(request.codeList)) {
            request.codeList = "";
        }
        RequestBuilder.sendVersionRequest(app.mHqNet, request);

    }


    /**
     * 读取K线配置
     */
    private QueryConfig loadKlineSettings() {
        // Returns the setting saved under k_setingdata; saveKlineSetting writes the same key, so
        // fields this activity does not change are carried over between saves.
        return new Gson().fromJson(
                PrefsHelper.getInstance(appContext).getString("k_setingdata"), QueryConfig.class);
    }

    /**
     * 显示行情数据
     */
    private void recvQuery11(StockData quote) {
        // 显示行情信息

        zqmc.setText(quote.name);
        // Markets 1 and 2, and market 18 with stockType 3, compare against indexRefPrice, and
        // every other quote compares against refPrice. The chosen reference decides the colour and
        // the arrow drawable of the current price.
        zqdmView.setText(quote.code);

        // 指数及部分品种使用另一参考价
        int refPrice = market == 1 || market == 2 || (market == 18 && quote.stockType == 3) ? quote.indexRefPrice : quote.refPrice;
        PriceCell dqjgFormatter = StringUtils2.formatPrice(appContext,
                quote.lastPrice, refPrice, quote.decimals, quote.decimals);

        dqjg.setText(dqjgFormatter.label);
        dqjg.setTextColor(dqjgFormatter.value);

        // Only trend 0 (up) and trend -2 (down) set an arrow, and trend -1 clears it; any other
        // trend keeps whatever drawable was set before.
        switch (dqjgFormatter.trend) {
            case 0:
                //涨
                dqjg.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.up, 0, 0, 0);
                break;
            case -1:
                dqjg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case -2:
                //跌
                dqjg.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.down, 0, 0, 0);
                break;
        }

        // The change and the change rate are both signed and coloured by the formatter; the rate
        // always uses two decimals and has "%" appended.
        PriceCell upFormatter = StringUtils2.formatChange(appContext,
                quote.change, quote.decimals, quote.decimals, true);
        zd.setText(upFormatter.label);
        zd.setTextColor(upFormatter.value);

        PriceCell rateFormatter = StringUtils2.formatChange(appContext, quote.changeRate, 2, 2, true);
        zfl.setText(rateFormatter.label + "%");
        zfl.setTextColor(rateFormatter.value);
        // Markets 1 and 2 keep the existing labels and fill high, low, open, ratio or volume,
        // volume, amount, outer and inner volume. Market 18 with stockType 3 relabels all eight
        // cells. Every other quote relabels them with implied volatility, premium, moneyness,
        // leverage and related figures.
        if (market == 1 || market == 2) {
            PriceCell dqjgFormatter2 = null;
            dqjgFormatter2 = StringUtils2.formatPrice(appContext, quote.highPrice, quote.indexRefPrice, quote.decimals, quote.decimals);

            mValueView1.setText(dqjgFormatter2.label);
            mValueView1.setTextColor(dqjgFormatter2.value);

            dqjgFormatter2 = StringUtils2.formatPrice(appContext, quote.lowPrice, quote.indexRefPrice, quote.decimals, quote.decimals);
            mValueView2.setText(dqjgFormatter2.label);
            mValueView2.setTextColor(dqjgFormatter2.value);

            mValueView3.setText(DecimalUtils.format((float) quote.openPrice, quote.decimals, quote.decimals));
            mValueView3.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));

            // A zero ratio shows the formatted volume in this cell instead of the ratio as a
            // percentage.
            if (quote.ratio == 0)
                mValueView4.setText(StringUtils2.formatAmount(quote.volume, quote.volumeScale));
            else {
                mValueView4.setText(DecimalUtils.format((float) quote.ratio, quote.decimals, quote.decimals) + "%");
            }
            mValueView4.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));

            // Volume is shown in whole volumeUnit lots using integer division; for example, volume
            // 12000 with unit 100 shows 120.
            mValueView5.setText(String.valueOf(quote.volume / quote.volumeUnit.shortValue()));
            mValueView5.setTextColor(getResources().getColor(R.color.ql_yellow));

            mValueView6.setText(NumberFormatUtils.formatWithUnit(DecimalUtils.format(quote.amount, 2, 0), 1));
            mValueView6.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));

            mValueView7.setText(NumberFormatUtils.formatWithUnit(DecimalUtils.format(quote.outerVolume, 2, 0), 1));
            mValueView8.setText(NumberFormatUtils.formatWithUnit(DecimalUtils.format(quote.innerVolume, 2, 0), 1));
            mValueView7.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
            mValueView8.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        } else if (market == 18 && quote.stockType == 3) {
            mNameView1.setText("金额");
            mValueView1.setText(NumberFormatUtils.formatVolume(quote.amount, 100));

            mNameView2.setText("持仓");
            // Open interest is divided into whole lots in the same way as volume.
            mValueView2.setText(String.valueOf(quote.openInterest / quote.volumeUnit.shortValue()));
            mValueView2.setTextColor(getResources().getColor(R.color.ql_yellow));

            mNameView3.setText("总量");
            mValueView3.setText(NumberFormatUtils.formatVolume(quote.volume, quote.volumeUnit.shortValue()));
            mValueView3.setTextColor(getResources().getColor(R.color.ql_yellow));

            mNameView4.setText("仓差");
            // Shows the raw change in open interest, not divided by volumeUnit; for example, 5200
            // now and 5000 before shows 200.
            mValueView4.setText(String.valueOf(quote.openInterest - quote.preOpenInterest));

            mNameView5.setText("最高");
            mValueView5.setText(DecimalUtils.format((float) quote.highPrice, quote.decimals, quote.decimals));
            // Only the colour comes from the reference-price comparison; the text is the plainly
            // formatted high price.
            mValueView5.setTextColor(StringUtils2.formatPrice(appContext, quote.highPrice, refPrice, quote.decimals, quote.decimals).value);

            mNameView6.setText("最低");
            PriceCell low = StringUtils2.formatPrice(appContext, quote.lowPrice, refPrice, quote.decimals, quote.decimals);
            mValueView6.setText(low.label);
            mValueView6.setTextColor(low.value);

            // Open is compared with refPrice, while the average price below uses indexRefPrice
            // with 4 and 2 as its decimal arguments.
            PriceCell open = StringUtils2.formatPriceCell(appContext, quote.openPrice,
                    quote.refPrice, quote.decimals, quote.decimals);
            mNameView7.setText("开盘");
            mValueView7.setText(open.label);
            mValueView7.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));

            PriceCell avgPrice = StringUtils2.formatPriceCell(appContext, quote.averagePrice, quote.indexRefPrice, 4, 2);
            mNameView8.setText("均价");
            mValueView8.setText(avgPrice.label);
            mValueView8.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        } else {
            mNameView1.setText("隐波");
            mValueView1.setText(DecimalUtils.format((float) quote.impliedVolatility, 2, 2));
            mValueView1.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));

            mNameView2.setText("持仓");
            mValueView2.setText(String.valueOf(quote.openInterest / quote.volumeUnit.shortValue()));
            mValueView2.setTextColor(getResources().getColor(R.color.ql_yellow));

            mNameView3.setText("理论");
            mValueView3.setText(DecimalUtils.format((float) quote.theoreticalPrice, quote.decimals, quote.decimals));
            mValueView3.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));

            mNameView4.setText("溢价");
            mValueView4.setText(DecimalUtils.format((float) quote.premium, 2, 2));
            // Positive values are coloured as up and negative as down, and exactly zero falls back
            // to mainTextColor; moneyness below follows the same rule.
            if (quote.premium > 0) {
                mValueView4.setTextColor(getResources().getColor(R.color.ql_price_up));
            } else if (quote.premium < 0) {
                mValueView4.setTextColor(getResources().getColor(R.color.ql_price_down));
            } else {
                mValueView4.setTextColor(mainTextColor);
            }

            mNameView5.setText("总量");
            mValueView5.setText(String.valueOf(quote.volume / quote.volumeUnit.shortValue()));
            mValueView5.setTextColor(getResources().getColor(R.color.ql_yellow));

            mNameView6.setText("虚实");
            mValueView6.setText(DecimalUtils.format((float) quote.moneyness, 2, 2) + "%");
            if (quote.moneyness > 0) {
                mValueView6.setTextColor(getResources().getColor(R.color.ql_price_up));
            } else if (quote.moneyness < 0) {
                mValueView6.setTextColor(getResources().getColor(R.color.ql_price_down));
            } else {
                mValueView6.setTextColor(mainTextColor);
            }

            mNameView7.setText("内在");
            // Intrinsic value and leverage go through formatChange with its last argument set to
            // false, unlike the title-bar change fields, which pass true.
            PriceCell intrinsic = StringUtils2.formatChange(appContext, quote.intrinsicValue, quote.decimals, quote.decimals, false);
            mValueView7.setText(intrinsic.label);
            mValueView7.setTextColor(intrinsic.value);

            mNameView8.setText("杠杆");
            PriceCell leverage = StringUtils2.formatChange(appContext, quote.leverage, 4, 3, false);
            mValueView8.setText( leverage.label);
            mValueView8.setTextColor(leverage.value);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageArgs messageArgs) {


        // The event's what selects the channel, arg1 becomes the Message's what (100 or 101), and
        // arg3 becomes its arg1 (the reply code such as 10 or 32).
        int qType = messageArgs.getWhat();
        int cmd = messageArgs.getArg1();
        int status = messageArgs.getArg3();
        Object data = messageArgs.getObj();

        Message message = new Message();
        message.arg1 = status;
        message.arg2 = messageArgs.getArg3();
        message.obj = data;
        message.what = cmd;
        LogUtil.logWarnWithTag(TAG,"onEvent--->type:" + qType + "--->[" + message.what + "," + message.arg1 + "]");
        // Only channel types 0 and 1 reach handleHandlerMessage; events of any other type are
        // logged and dropped.
        switch (qType) {
            case 0:
            case 1:
                handleHandlerMessage(message);
                break;


        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume requests a fresh quote and the K-line config, then reloads the view that
        // periodId selects.
        getQuoteData();
        requestKLineConfig();
        // A non-negative periodId opens the K-line view and requests bars; -1 opens the time-share
        // view, which instead loads the time-share chart and the tick list.
        if (periodId >= 0) {
            // Applies the target and period before requesting bars, so the bar reply is drawn with
            // the indicator chosen last through onIndicatorSelected.
            mKLineLayout.setTargetId(targetId);
            mKLineLayout.setPeriodId(periodId);
            getKLineData();
        } else {
            requestTrendChart();
            requestTickList();
        }
    }

    @Override
    protected void initViews() {
        // Reads the launch bundle: market, code, periodId (default -1, the time-share view) and
        // targetId (default 0).
        Bundle bundle = getIntent().getBundleExtra("bundle");
        market = bundle.getByte("market");
        zqdm = bundle.getString("zqdm");
        isIndex = market == 1 || market == 2;
        periodId = bundle.getInt("periodId", -1);
        targetId = bundle.getInt("targetId");
        // periodType is derived from periodId rather than passed in; an unmatched id such as -1
        // maps to 1.
        periodType = mapPeriodType(periodId);

    }

    @Override
    protected void initListeners() {
        // Depends on list having been filled in initEvents and on periodId having been set in
        // initViews; periodId -1 selects tab 0, the time-share tab.
        list.get(mapTabPosition(periodId)).setSelected(true);

        // The order-book panel stays hidden until updateLevelDetail shows it for a quote whose
        // stockType is not 1.
        rl_rigth.setVisibility(View.GONE);
        if (periodId >= 0) {
            mKLineLayout.setVisibility(View.VISIBLE);
            ll_fltd.setVisibility(View.GONE);
        }


        // Starts the watchlist flag from the shared app.mZxStockInfos list by matching on code
        // only, so the first optionZX call removes the entry when one is already present.
        for (OrderRecord item : app.mZxStockInfos) {
            if (TextUtils.equals(item.code, zqdm)) {
                isCollection = true;
                tv_tjzx.setText("删除自选");
                break;
            }
        }
    }

    @Override
    protected void initEvents() {

        //标题区
        zqmc = (TextView) findViewById(R.id.tv_zqmc);
        zqdmView = (TextView) findViewById(R.id.tv_zqdm);
        dqjg = (TextView) findViewById(R.id.tv_nowPrice);
        zd = (TextView) findViewById(R.id.tv_zd);
        zfl = (TextView) findViewById(R.id.tv_zf);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        mValueView1 = (TextView) findViewById(R.id.tv_value1);
        mValueView2 = (TextView) findViewById(R.id.tv_value2);
        mValueView3 = (TextView) findViewById(R.id.tv_value3);
        mValueView4 = (TextView) findViewById(R.id.tv_value4);
        mValueView5 = (TextView) findViewById(R.id.tv_value5);
        mValueView6 = (TextView) findViewById(R.id.tv_value6);
        mValueView7 = (TextView) findViewById(R.id.tv_value7);
        mValueView8 = (TextView) findViewById(R.id.tv_value8);

        mNameView1 = (TextView) findViewById(R.id.tv_name1);
        mNameView2 = (TextView) findViewById(R.id.tv_name2);
        mNameView3 = (TextView) findViewById(R.id.tv_name3);
        mNameView4 = (TextView) findViewById(R.id.tv_name4);
        mNameView5 = (TextView) findViewById(R.id.tv_name5);
        mNameView6 = (TextView) findViewById(R.id.tv_name6);
        mNameView7 = (TextView) findViewById(R.id.tv_name7);
        mNameView8 = (TextView) findViewById(R.id.tv_name8);

        //k线
        mKLineLayout = (KLineFrameLayout) findViewById(R.id.klineView);
        // Requires the layout set in initData, since every findViewById below looks up views from
        // it.
        mKLineLayout.setSetingInvisible();
        //周期tab
        fxzqfst = (TextView) findViewById(R.id.tv_trend);
        fxzqdrsj = (TextView) findViewById(R.id.tv_kline_day);
        fxzqdz = (TextView) findViewById(R.id.tv_kline_week);
        fxzqjcfx = (TextView) findViewById(R.id.tv_kline_month);
        fxzqdysp = (TextView) findViewById(R.id.tv_kline_year);
        fxzqdrlb = (TextView) findViewById(R.id.tv_kline_minute);
        shuping = (TextView) findViewById(R.id.tv_vertical);
        tv_tjzx = (TextView) findViewById(R.id.tv_zx);


        // The order of this list fixes the tab positions used by mapTabPosition: 0 time-share, 1
        // day, 2 week, 3 month, 4 year, 5 minute.
        list.add(fxzqfst);
        list.add(fxzqdrsj);
        list.add(fxzqdz);
        list.add(fxzqjcfx);
        list.add(fxzqdysp);
        list.add(fxzqdrlb);

        //主要区域
        mTrendLayout = (TrendLayout) findViewById(R.id.trendView);

        rg_bs = (RadioGroup) findViewById(R.id.rg_details);
        lv_bs = (ListView) findViewById(R.id.lv_bs);
        lv_detail = (ListView) findViewById(R.id.lv_detail);
        rl_rigth = (LinearLayout) findViewById(R.id.ll_rigth);
        ll_fltd = (LinearLayout) findViewById(R.id.ll_trendView);

        fl_content = (FrameLayout) findViewById(R.id.fl_content);
        //默认选中买卖按钮
        ((RadioButton) rg_bs.getChildAt(0)).setChecked(true);
        // The default button is checked before the listener is attached, so
        // onCheckedChangeListener is not called for this initial state.
        rg_bs.setOnCheckedChangeListener(onCheckedChangeListener);

        mainTextColor = SkinManager.getInstance().getColor(R.color.ql_text_main);

        new Rect();
    }

    @Override
    protected void loadData() {
        // Period changes made inside the K-line view run the same steps as the tab clicks: map the
        // period, select the tab, request bars and persist the setting.
        mKLineLayout.setOnPeriodClickListerner(new KLineFrameLayout.PeriodClickListener() {

            @Override
            public void onPeriodSelected(int period) {
                periodType = mapPeriodType(period);
                periodId = period;
                selectTab(list.get(mapTabPosition(periodId)));
                getKLineData();
                klineSetting = loadKlineSettings();
                klineSetting.klineType = periodType;
                klineSetting.periodId = periodId;
                saveKlineSetting(klineSetting);
            }

            @Override
            public void onIndicatorSelected(int target) {
                // Only stored here; it is applied to mKLineLayout on the next onResume.
                targetId = target;
            }
        });

        //分时点击事件
        fxzqfst.setOnClickListener(onClickListener);
        //日k线
        fxzqdrsj.setOnClickListener(onClickListener);
        //周k线事件
        fxzqdz.setOnClickListener(onClickListener);
        //月k线
        fxzqjcfx.setOnClickListener(onClickListener);
        //年
        fxzqdysp.setOnClickListener(onClickListener);
        //分钟线事件
        fxzqdrlb.setOnClickListener(onClickListener);
        //屏幕切换
        shuping.setOnClickListener(onClickListener);
        //添加自选
        tv_tjzx.setOnClickListener(onClickListener);
    }

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rb_buysell) {
                lv_bs.setVisibility(View.VISIBLE);
                lv_detail.setVisibility(View.GONE);
            } else if (checkedId == R.id.rb_detail) {
                lv_bs.setVisibility(View.GONE);
                lv_detail.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Expects a freshly received list. Each row's time and price are added onto the running
     * totals, so a second pass over the same list would add them again.
     */
    protected void updateTickList() {

        if (detailsData == null || detailsData.size() == 0) {
            return;
        }
        int timeTotal = 0;
        int priceTotal = 0;
        // For example, times 100, 3, 2 become 100, 103, 105, and prices 1000, 5, -2 become 1000,
        // 1005, 1003.
        for (CloneableRecord item : detailsData) {
            timeTotal += item.time;
            priceTotal += item.price;
            item.time = timeTotal;
            item.price = priceTotal;
        }

        detailAdapter = new BaseListAdapter<CloneableRecord>(appContext, R.layout.ql_trend_list_item, detailsData) {
            @Override
            public void convert(AdapterHelper helper, CloneableRecord item) {
                // Row height is the content height divided by the row count, minus 0.5, truncated,
                // minus 2. For example, 400 px over 10 rows gives (int)39.5 = 39, then 37.
                int height = (int) (1.0f * fl_content.getHeight() / detailsData.size() - 0.5) - 2;

                helper.getConvertView().setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, height));

                // Rows added by updateLastTick carry realTime true and are formatted as a clock
                // time; the rows from the initial list are formatted as durations.
                helper.setText2(R.id.tv_item_sub_sell, item.realTime ? DateUtils.formatTimeString(item.time) : DateUtils.formatDuration(item.time));
                helper.setText2(R.id.tv_item_sub_num, DecimalUtils.format(
                        (float) item.price, decimal, decimal));
                helper.setText2(R.id.tv_item_sub_dj, "" + item.volume);

                // For index markets the volume column uses a single title colour; otherwise
                // direction 0 shows as up and 1 as down.
                if (isIndex) {
                    helper.setTextColor2(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_detail_title_text));
                } else {
                    switch (item.direction) {
                        case 0:
                            //涨
                            helper.setTextColor2(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_price_up));
                            break;
                        case 1:
                            //跌
                            helper.setTextColor2(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_price_down));
                            break;
                        default:
                            helper.setTextColor2(R.id.tv_item_sub_dj,mainTextColor);
                            break;
                    }
                }
                // Reads currentStock, so it depends on a quote (arg1 10) having been handled
                // before the list renders. The running price is compared with indexRefPrice for
                // indexes and with refPrice otherwise.
                int contrast = isIndex ? currentStock.indexRefPrice : currentStock.refPrice;
                helper.setTextColor2(R.id.tv_item_sub_num, item.price > contrast ? getResources().getColor(R.color.ql_price_up)
                        : item.price < contrast ? getResources().getColor(R.color.ql_price_down) : mainTextColor);
                helper.setTextColor2(R.id.tv_item_sub_sell, mainTextColor);
            }
        };

        lv_detail.setAdapter(detailAdapter);
    }

    private void updateLevelDetail(StockData item) {
        // stockType 1 returns before the panel is made visible, so such securities never show the
        // order book.
        if (item.stockType == 1) {
            return;
        }
        rl_rigth.setVisibility(View.VISIBLE);
        int refPrice = (item.market == (byte) 1) || (item.market == (byte) 2) ? item.indexRefPrice : item.refPrice;
        final int dealDecimal = item.decimals;
        final List<TradeItem> stockvols = new ArrayList<>();
        // Eleven rows are built: sell levels 5 down to 1 at positions 0 to 4, an empty separator
        // at position 5, and buy levels 1 to 5 at positions 6 to 10.
        stockvols.add(new TradeItem("卖5", StringUtils2.formatPriceCell(appContext, item.sellPrices[4], refPrice, dealDecimal, dealDecimal),
                NumberFormatUtils.formatVolume(item.sellVolumes[4], item.volumeUnit.shortValue())));
        stockvols.add(new TradeItem("卖4", StringUtils2.formatPriceCell(appContext, item.sellPrices[3], refPrice, dealDecimal, dealDecimal),
                NumberFormatUtils.formatVolume(item.sellVolumes[3], item.volumeUnit.shortValue())));
        stockvols.add(new TradeItem("卖3", StringUtils2.formatPriceCell(appContext, item.sellPrices[2], refPrice, dealDecimal, dealDecimal),
                NumberFormatUtils.formatVolume(item.sellVolumes[2], item.volumeUnit.shortValue())));
        stockvols.add(new TradeItem("卖2", StringUtils2.formatPriceCell(appContext, item.sellPrices[1], refPrice, dealDecimal, dealDecimal),
                NumberFormatUtils.formatVolume(item.sellVolumes[1], item.volumeUnit.shortValue())));
        stockvols.add(new TradeItem("卖1", StringUtils2.formatPriceCell(appContext, item.sellPrices[0], refPrice, dealDecimal, dealDecimal),
                NumberFormatUtils.formatVolume(item.sellVolumes[0], item.volumeUnit.shortValue())));
        stockvols.add(new TradeItem("", null, ""));
        stockvols.add(new TradeItem("买1", StringUtils2.formatPriceCell(appContext, item.buyPrices[0], refPrice, dealDecimal, dealDecimal),
                NumberFormatUtils.formatVolume(item.buyVolumes[0], item.volumeUnit.shortValue())));
        stockvols.add(new TradeItem("买2", StringUtils2.formatPriceCell(appContext, item.buyPrices[1], refPrice, dealDecimal, dealDecimal),
                NumberFormatUtils.formatVolume(item.buyVolumes[1], item.volumeUnit.shortValue())));
        stockvols.add(new TradeItem("买3", StringUtils2.formatPriceCell(appContext, item.buyPrices[2], refPrice, dealDecimal, dealDecimal),
                NumberFormatUtils.formatVolume(item.buyVolumes[2], item.volumeUnit.shortValue())));
        stockvols.add(new TradeItem("买4", StringUtils2.formatPriceCell(appContext, item.buyPrices[3], refPrice, dealDecimal, dealDecimal),
                NumberFormatUtils.formatVolume(item.buyVolumes[3], item.volumeUnit.shortValue())));
        stockvols.add(new TradeItem("买5", StringUtils2.formatPriceCell(appContext, item.buyPrices[4], refPrice, dealDecimal, dealDecimal),
                NumberFormatUtils.formatVolume(item.buyVolumes[4], item.volumeUnit.shortValue())));
        BaseListAdapter<TradeItem> adapter = new BaseListAdapter<TradeItem>(appContext, R.layout.ql_trend_list_item, stockvols) {
            @Override
            public void convert(AdapterHelper helper, TradeItem item) {
                AbsListView.LayoutParams params;
                float separatorHeight  = DensityUtils.dp2px(LandscapeActivity.this, 4f);
                // The separator takes a fixed 4 dp, and the remaining height is shared by the
                // other 10 rows. For example, 424 px with an 8 px separator gives 41.6, so each
                // row is (int)41.1 - 2 = 39 px.
                float divideHeight = (fl_content.getHeight()- separatorHeight) / (stockvols.size() - 1);
                int height = (int) (1.0f * (divideHeight) - 0.5) - 2;

                // 第5行为买卖分隔线
                if (helper.getPosition() == 5) {
                    params = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, (int) separatorHeight);
                    helper.getConvertView().setLayoutParams(params);
                    helper.setVisible(R.id.divider,true);
                    helper.setVisible(R.id.tv_item_sub_sell,false);
                    helper.setVisible(R.id.tv_item_sub_num,false);
                    helper.setVisible(R.id.tv_item_sub_dj,false);
                    return;
                }
                params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, height);
                helper.getConvertView().setLayoutParams(params);

                helper.setText2(R.id.tv_item_sub_sell, item.label);
                TextView tvNum = ((TextView) helper.getView(R.id.tv_item_sub_num));
                // A null cell shows "---" and leaves the previous text colour unchanged.
                tvNum.setText(item.cell == null ? "---" : item.cell.label);
                if (item.cell != null) {
                    tvNum.setTextColor(item.cell.value);
                }
                TextView tvSmdj = ((TextView) helper.getView(R.id.tv_item_sub_dj));


                // A formatted volume of exactly "0" is shown as gray dashes; an empty volume
                // leaves the cell's earlier text as it was.
                if (item.volume.equals("0")) {
                    helper.setText2(R.id.tv_item_sub_dj, "----");
                    tvSmdj.setTextColor(Color.GRAY);
                } else if (!TextUtils.isEmpty(item.volume)) {
                    helper.setText2(R.id.tv_item_sub_dj, item.volume);
                    tvSmdj.setTextColor(Color .rgb(200, 152, 53));
                }
                helper.setTextColor2(R.id.tv_item_sub_sell, mainTextColor);
            }
        };
        lv_bs.setAdapter(adapter);
    }

    /**
     * 周期选择布局监听
     */

    private void selectTab(View periodTextView) {
        // Exactly one tab ends up selected, compared by identity; a view not in the list deselects
        // every tab.
        for (View view : list) {
            if (view == periodTextView) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The time-share tab sets both periodType and periodId to -1, swaps the K-line view
            // for the time-share container, and reloads the chart and the tick list.
            if (v.getId() == R.id.tv_trend) {
                selectTab(v);
                periodType = -1;
                periodId = -1;
                mKLineLayout.setVisibility(View.GONE);
                ll_fltd.setVisibility(View.VISIBLE);
                requestTrendChart();
                requestTickList();

            } else if (v.getId() == R.id.tv_kline_day) {
                selectTab(v);
                periodType = 1;
                // mapPeriodId(1) is 4, so the day tab stores periodId 4. Week, month and year
                // below store 5, 6 and 7 in the same way.
                periodId = mapPeriodId(1);
                getKLineData();
                mKLineLayout.setPeriodId(mapPeriodId(1));
                mKLineLayout.setVisibility(View.VISIBLE);
                ll_fltd.setVisibility(View.GONE);
                //4
                klineSetting = loadKlineSettings();
                klineSetting.klineType = periodType;
                klineSetting.periodId = mapPeriodId(1);
                saveKlineSetting(klineSetting);
            } else if (v.getId() == R.id.tv_kline_week) {
                selectTab(v);
                periodType = 2;
                periodId = mapPeriodId(2);
                getKLineData();
                mKLineLayout.setPeriodId(mapPeriodId(2));
                mKLineLayout.setVisibility(View.VISIBLE);
                ll_fltd.setVisibility(View.GONE);
                // 5
                klineSetting = loadKlineSettings();
                klineSetting.klineType = periodType;
                klineSetting.periodId = mapPeriodId(2);
                saveKlineSetting(klineSetting);

            } else if (v.getId() == R.id.tv_kline_month) {
                selectTab(v);
                periodType = 3;
                periodId = mapPeriodId(3);

                getKLineData();
                mKLineLayout.setPeriodId(mapPeriodId(3));
                mKLineLayout.setVisibility(View.VISIBLE);
                ll_fltd.setVisibility(View.GONE);
                //6
                klineSetting = loadKlineSettings();
                klineSetting.klineType = periodType;
                klineSetting.periodId = mapPeriodId(3);
                saveKlineSetting(klineSetting);
            } else if (v.getId() == R.id.tv_kline_year) {
                selectTab(v);
                periodType = 12;
                periodId = mapPeriodId(12);
                getKLineData();
                mKLineLayout.setPeriodId(mapPeriodId(12));
                mKLineLayout.setVisibility(View.VISIBLE);
                ll_fltd.setVisibility(View.GONE);
                //7
                klineSetting = loadKlineSettings();
                klineSetting.klineType = periodType;
                klineSetting.periodId = mapPeriodId(12);
                saveKlineSetting(klineSetting);

            } else if (v.getId() == R.id.tv_kline_minute) {
                // The minute tab is selected as soon as the dialog opens; the period itself
                // changes only when an option is picked.
                selectTab(v);
                String[] list = new String[]{"5分钟", "15分钟", "30分钟", "60分钟"};
                showPeriodDialog(list);
            } else if (v.getId() == R.id.tv_vertical) {
                // Finishes this activity and then requests portrait orientation.
                finish();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            } else if (v.getId() == R.id.tv_zx) {
                optionZX();

            }

        }

    };

    /**
     * 保存K线配置
     *
     * @param klineSetting K线配置
     */
    private void saveKlineSetting(QueryConfig klineSetting) {
        PrefsHelper.getInstance(appContext).putString("k_setingdata", new Gson().toJson(klineSetting));
    }

    /**
     * Dialog positions 0 to 3 (5, 15, 30, 60 minutes) are used directly as periodId. For example,
     * picking "15分钟" gives position 1, periodType 6 and a request with flagB 6.
     */
    private void showPeriodDialog(String[] arrays) {
        final OptionDialog dialog = new OptionDialog(this);
        dialog.setDialogTitle("设置K线周期");
        dialog.setOptions(arrays, new OptionDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(String option, int position) {
                periodType = mapPeriodType(position);
                periodId = position;
                getKLineData();
                mKLineLayout.setPeriodId(position);
                mKLineLayout.setVisibility(View.VISIBLE);
                ll_fltd.setVisibility(View.GONE);
                // The minute tab's label is replaced by the chosen option text.
                fxzqdrlb.setText(option);
                klineSetting = loadKlineSettings();
                klineSetting.klineType = periodType;
                klineSetting.periodId = position;
                saveKlineSetting(klineSetting);
            }

        });
        dialog.show();
    }

    /**
     * Maps a periodId to the K-line type: 0 to 3 give the minute types 4, 6, 7, 5; 4 and any
     * unmatched id give 1; 5, 6 and 7 give 2, 3 and 12.
     */
    private int mapPeriodType(int period) {
        switch (period) {
            case 0:
                return 4;
            case 1:
                return 6;
            case 2:
                return 7;
            case 3:
                return 5;
            case 5:
                return 2;
            case 6:
                return 3;
            case 7:
                return 12;
            default:
                return 1;
        }
    }

    /**
     * Inverse of mapPeriodType: for each periodId from 0 to 7, mapPeriodId(mapPeriodType(id))
     * returns the same id. For example, 2 maps to type 7, and 7 maps back to id 2.
     */
    private int mapPeriodId(int periodType) {
        switch (periodType) {
            case 12:
                return 7;
            case 1:
                return 4;
            case 2:
                return 5;
            case 3:
                return 6;
            case 5:
                return 3;
            case 6:
                return 1;
            case 7:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Maps a periodId to its index in list. Minute ids 0 to 3 all go to the minute tab at index 5,
     * and 4 to 7 go to day to year at indexes 1 to 4. Any other id, including -1, selects index 0,
     * the time-share tab.
     */
    private int mapTabPosition(int periodId) {
        switch (periodId) {
            case 0:
            case 1:
            case 2:
            case 3:
                return 5;
            case 4:
                return 1;
            case 5:
                return 2;
            case 6:
                return 3;
            case 7:
                return 4;
        }
        return 0;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // initEvents' findViewById calls depend on this layout having been set first.
        setContentView(R.layout.ql_activity_landscape);

    }

    @Override
    protected void handleHandlerMessage(Message message) {

        LogUtil.logWarnWithTag(TAG,"what:" + message.what + " arg1:" +message.arg1);
        // Both what values handle arg1 10 the same way, except that only 100 also passes the quote
        // to mKLineLayout and updates decimal. 101 replaces the last bar instead of all bars and
        // stores a new K-line config without redrawing.
        switch (message.what) {
            case 100: {
                if (message.arg1 == 10) {

                    if (message.obj instanceof StockData) {
                        StockData quote = ((StockData) message.obj);
                        // currentStock must be set before the tick rows render, because their
                        // price colour reads its reference price.
                        currentStock = quote;
                        recvQuery11(quote);
                        mTrendLayout.setRealStock(quote);
                        updateLevelDetail(quote);

                        mKLineLayout.setStockInfo(quote);
                        // decimal sets how many decimals the tick rows use for price.
                        decimal = quote.decimals;

                        //增量更新
                        updateLastTick(quote);
                    }
                } else if (message.arg1 == 14) {
                    if (message.obj instanceof RecordList) {
                        RecordList recordList = (RecordList) message.obj;
                        // Replaces the tick list with the new records, which are then converted
                        // into running sums.
                        detailsData = recordList.records;
                        updateTickList();
                    }
                } else if (message.arg1 == 32) {
                    if (message.obj instanceof PagedList) {
                        mProgressBar.setVisibility(View.GONE);
                        // Replaces all bars and passes them to the chart as JSON together with
                        // klineConfig.
                        klineData = (PagedList) message.obj;
                        mKLineLayout.applyStockData(new Gson().toJson(klineData), klineConfig);
                    }
                } else if (message.arg1 == 33) {//分时
                    if (message.obj instanceof TaskList) {
                        mProgressBar.setVisibility(View.GONE);
                        TaskList timeLine = ((TaskList) message.obj);
                        mTrendLayout.setTrendData(timeLine, market);
                    }
                } else if (message.arg1 == 53) {
                    mProgressBar.setVisibility(View.GONE);
                    // 更新本地自选股
                    app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));

                } else if (message.arg1 == 16) {
                    // After the config arrives, any bars cached under k_linedata replace the
                    // current bars, and the chart is redrawn with the new config.
                    if (message.obj instanceof TimeRecordList) {
                        klineConfig = (TimeRecordList) message.obj;
                        if (PrefsHelper.getInstance(this).contains("k_linedata")) {
                            klineData.bars = new Gson().fromJson(PrefsHelper.getInstance(this).getString("k_linedata"), PagedList.class).bars;
                        }
                        mKLineLayout.applyStockData(new Gson().toJson(klineData), klineConfig);
                    }
                }
            }
            break;
            case 101: {

                if (message.arg1 == 10) {
                    if (message.obj instanceof StockData) {
                        StockData stockData = ((StockData) message.obj);
                        currentStock = stockData;
                        recvQuery11(stockData);
                        mTrendLayout.setRealStock(stockData);
                        updateLevelDetail(stockData);

                        updateLastTick(stockData);
                    }

                } else if (message.arg1 == 32) {
                    // A push reloads the cached bars first, when any are stored, and then
                    // replaces the last bar with the single pushed bar; when the push contains
                    // anything other than exactly one bar, the chart is not redrawn.
                    PagedList cached = new Gson().fromJson(PrefsHelper.getInstance(this).getString("k_linedata"), PagedList.class);
                    if (cached != null) {
                        klineData.bars = cached.bars;
                    }
                    // The push is used only when it holds exactly one bar. For example, bars b1 to
                    // b240 become b1 to b239 plus the pushed bar, so the count stays 240.
                    if (message.obj instanceof PagedList) {
                        PagedList klineList = (PagedList) message.obj;
                        LogUtil.logWarnWithTag(TAG,"推送获取K线的最后一条数据并更新K线数据,size:" + klineList.bars.size());
                        if (klineList != null && klineList.bars.size() == 1) {
                            // With no cached or loaded bars there is nothing to replace, so the
                            // pushed bar is dropped.
                            if (klineData != null && klineData.bars != null && klineData.bars.size() > 0) {
                                klineData.bars.remove(klineData.bars.size() - 1);
                                klineData.bars.add(klineList.bars.get(0));
                                mKLineLayout.applyStockData(new Gson().toJson(klineData), klineConfig);
                            }
                        }
                    }
                } else if (message.arg1 == 16) {
                    // The config is stored only; it is used on the next bar redraw.
                    if (message.obj instanceof TimeRecordList) {
                        klineConfig = (TimeRecordList) message.obj;
                    }
                }
            }
            break;
        }
    }

    /**
     * 更新分笔成交
     * @param quote 最新行情
     */
    private void updateLastTick(StockData quote) {
        // Nothing is added until the tick list and its adapter exist, that is, after an arg1 14
        // reply.
        if(detailsData == null || detailsData.size() == 0 || detailAdapter == null) {
            return;
        }

        // A row is added only when total volume has changed since the last quote. Because
        // lastTotalVolume starts at 0, the first quote with any volume adds a row.
        if(lastTotalVolume != quote.volume) {
            CloneableRecord tick = new CloneableRecord();
            tick.price = quote.lastPrice;
            // rawVolume keeps the exchange volume, and volume is that value in whole lots. For
            // example, 3500 with unit 100 gives 35.
            tick.volume = (tick.rawVolume = quote.lastVolume) / quote.volumeUnit.shortValue();
            // The new row holds an absolute time and price rather than a delta, and realTime true
            // makes the adapter format its time as a clock time.
            tick.time = quote.time;
            tick.realTime = true;
            tick.direction = quote.direction;
            // The oldest row is dropped for each row added, so the list length stays as received.
            detailsData.remove(0);
            detailsData.add(tick);
            detailAdapter.refreshData(detailsData);
        }
        // lastTotalVolume is updated on every quote, even when no row is added, so the next comparison is
        // always against the most recent total volume.
        lastTotalVolume = quote.volume;
    }

}
