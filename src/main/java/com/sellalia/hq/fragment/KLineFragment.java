/*
 * Shows a price header and a K-line chart for the contract record stored under "hyinfo", loading
 * the chart's period and type from the "k_setingdata" preference. Lifecycle hooks, the visibility
 * callback and updateStock read that record and send quote, bar and index-info requests, each
 * tagged with dataType. Replies arrive through the shared handler, or through EventBus in onEvent,
 * and are all routed into handleMessage2. handleMessage2 drops any reply whose requestId differs
 * from dataType, then refreshes the header views or redraws the chart. The fields kLineData,
 * indexInfo, kLineType, periodId and targetId carry state between the requests, the replies and
 * the landscape screen.
 */
package com.sellalia.hq.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.dataset.RequestBuilder;

import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.MessageArgs;
import com.sellalia.common.bean.ConfigBean;
import com.sellalia.common.bean.KLineBar;
import com.sellalia.common.bean.OrderPolicy;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.PagedList;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.bean.QueryConfig;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.TimeRecordList;
import com.sellalia.common.view.KLineFrameLayout;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.NumberFormatUtils;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.StringUtils2;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描    述：K线
 */
public class KLineFragment extends BaseFragment {
    private static final String tag = KLineFragment.class.getSimpleName();

    /**
     * These are six name/value pairs under the price header, and updateQuoteViews fills them
     * differently for each market.
     */
    private TextView tvNowPrice, tvZd, tvZf, tvName1, tvValue1, tvName2, tvValue2, tvName3, tvValue3,
    tvName4, tvValue4, tvName5, tvValue5, tvName6, tvValue6;
    private KLineFrameLayout klineView;
    /**
     * Resolved from the skin in initViews; the default branch of updateQuoteViews uses it for
     * neutral text and for values of zero.
     */
    private int defaultColor;

    /**
     * Parsed again from the "k_setingdata" preference in both initData and onResume, so each
     * resume picks up newly saved settings.
     */
    private QueryConfig settings;
    /**
     * Decides the flagB and maxLevel sent by requestKLineBars; it is set from settings, from
     * mapPeriod, or by updateStock.
     */
    private int kLineType;
    /**
     * Kept apart from kLineType because the landscape screen receives the chart's period id, not
     * the mapped type.
     */
    private int periodId;

    /**
     * Starts as an empty PagedList rather than null; a full bar reply replaces it, and a
     * single-bar push edits its bars in place.
     */
    private PagedList kLineData = new PagedList();
    /**
     * Passed to applyStockData together with the bars on every redraw; it stays null until a
     * TimeRecordList reply is stored.
     */
    private TimeRecordList indexInfo;
    /**
     * Only recorded when an indicator is chosen on the chart, and forwarded to the landscape
     * screen.
     */
    private int targetId = 0;

    private TextView landscapeButton;

    /**
     * Sent with every request and compared against each reply's requestId; a reply carrying any
     * other id is ignored by handleMessage2.
     */
    int dataType = 102;

    public static KLineFragment newInstance() {
        return new KLineFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_kline;
    }

    /**
     * Asks for one record (type 1, count 1) for the stored contract over mHqNet1, a second
     * connection. It does nothing when no contract is stored, and the reply is handled as arg1 16.
     */
    private void requestIndexInfo() {
        OrderRecord orderRecord = readStoredInfo();
        if(orderRecord == null) {
            return;
        }

        OrderPolicy orderPolicy = new OrderPolicy();
        orderPolicy.code = orderRecord.code;
        orderPolicy.market = orderRecord.market;
        orderPolicy.type = 1;
        orderPolicy.count = 1;
        /**添加本地Handler**/
        app.mHqNet1.setHandler(handler);
        // The handler is attached before sending so that the reply is delivered to this fragment's
        // handleMessage2.
        RequestBuilder.sendRequest16WithType(app.mHqNet1, orderPolicy, dataType);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageArgs event) {
        // Repackages the event as a Message for handleMessage2, which switches on arg1, so the
        // event's arg3 becomes arg1 and only reply kinds 10, 16 and 32 are forwarded.
        int what = event.getWhat();
        int arg1 = event.getArg1();
        int arg2 = event.getArg2();
        int arg3 = event.getArg3();
        if(arg3 == 10 || arg3 == 16 || arg3 == 32) {
            Message message = new Message();
            message.arg1 = arg3;
            message.arg2 = arg2;
            message.obj = event.getObj();
            message.what = what;
            handleMessage2(message);
        }
    }
   
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the quote and bars are refreshed; unlike onResume,
        // index info is not requested again here.
        if (!hidden) {
            OrderRecord orderRecord = readStoredInfo();
            requestQuote(orderRecord.code, orderRecord.market);
            requestKLineBars(orderRecord);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The period is handed to the chart before the visibility gate below, so the chart shows
        // the saved period even when no request is sent.
        settings = new Gson().fromJson(PrefsHelper.getInstance(context).getString("k_setingdata"), QueryConfig.class);
        klineView.setPeriodId(settings.periodId);
        kLineType = settings.klineType;
        periodId = settings.periodId;
        OrderRecord orderRecord = readStoredInfo();
        // The cast assumes the host activity is a SubMainActivity, whose checkId and drawerOpen
        // fields drive the gate.
        SubMainActivity subMainActivity = (SubMainActivity) getActivity();

        LogUtil.logVerboseWithTag(tag,"checkId:"+subMainActivity.checkId);
        // Requests are sent only while the activity's checkId is 3, drawerOpen is off and the
        // fragment is visible. The same gate appears in setUserVisibleHint and updateStock.
        if(subMainActivity.checkId != 3 || subMainActivity.drawerOpen || isHidden()) {
            return;
        }
        LogUtil.logWarnWithTag(tag, "期权合约代码：" + orderRecord.code + "市场：" + orderRecord.market);
        // Requests go out in this order: quote, then index info, then bars. The replies return
        // asynchronously through the handler.
        requestQuote(orderRecord.code, orderRecord.market);
        requestIndexInfo();
        requestKLineBars(orderRecord);
    }

    @Override
    public void initData() {
        settings = new Gson().fromJson(PrefsHelper.getInstance(context).getString("k_setingdata"), QueryConfig.class);
        kLineType = settings.klineType;
        periodId = settings.periodId;
        // The landscape screen receives market, code ("zqdm"), periodId and targetId, packed in a
        // Bundle stored under the extra "bundle". The values are read at click time, so they
        // reflect the latest selections.
        landscapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LandscapeActivity.class);
                Bundle bundle = new Bundle();
                OrderRecord orderRecord = readStoredInfo();
                bundle.putByte("market", orderRecord.market);
                bundle.putString("zqdm", orderRecord.code);
                bundle.putInt("periodId", periodId);
                bundle.putInt("targetId", targetId);
                intent.putExtra("bundle", bundle);
                context.startActivity(intent);
            }
        });
        // Index info is requested once at init, without the checkId/drawer gate that onResume
        // applies.
        requestIndexInfo();
        klineView.setOnPeriodClickListerner(new KLineFrameLayout.PeriodClickListener() {
            @Override
            public void onPeriodSelected(int periodId) {
                kLineType = mapPeriod(periodId);
                KLineFragment.this.periodId = periodId;
                OrderRecord orderRecord = readStoredInfo();
                requestKLineBars(orderRecord);
            }

            @Override
            public void onIndicatorSelected(int targetId) {
                // Only stored, for the landscape screen; no request is sent.
                KLineFragment.this.targetId = targetId;
            }
        });
    }

    @Override
    public void initViews() {
        // initData and onResume use klineView and landscapeButton, which are assigned here.
        tvNowPrice = rootView.findViewById(R.id.tv_nowPrice);
        tvZd = rootView.findViewById(R.id.tv_zd);
        tvZf = rootView.findViewById(R.id.tv_zf);
        tvName1 = rootView.findViewById(R.id.tv_name1);
        tvValue1 = rootView.findViewById(R.id.tv_value1);
        tvName2 = rootView.findViewById(R.id.tv_name2);
        tvValue2 = rootView.findViewById(R.id.tv_value2);
        tvName3 = rootView.findViewById(R.id.tv_name3);
        tvValue3 = rootView.findViewById(R.id.tv_value3);
        tvName4 = rootView.findViewById(R.id.tv_name4);
        tvValue4 = rootView.findViewById(R.id.tv_value4);
        tvName5 = rootView.findViewById(R.id.tv_name5);
        tvValue5 = rootView.findViewById(R.id.tv_value5);
        tvName6 = rootView.findViewById(R.id.tv_name6);
        tvValue6 = rootView.findViewById(R.id.tv_value6);
        klineView = rootView.findViewById(R.id.klineView);
        landscapeButton = rootView.findViewById(R.id.tv_Landscape);
        defaultColor    = SkinManager.getInstance().getColor(R.color.ql_text_main);
    }

    /**
     * Parses the stored JSON on every call without caching, so each caller sees the contract most
     * recently saved.
     */
    public OrderRecord readStoredInfo() {
        String content = app.spUtils.getString("hyinfo");
        // Returns null when no contract record ("hyinfo") is stored, which requestIndexInfo and
        // updateQuoteViews check for.
        if (TextUtils.isEmpty(content)) return null;
        return new Gson().fromJson(content, OrderRecord.class);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Acts only when the fragment becomes visible and an activity is attached; the same gate
        // as onResume then decides whether to request.
        if (isVisibleToUser) {
            if(getActivity()==null)
                return;
            SubMainActivity subMainActivity = (SubMainActivity) getActivity();
            LogUtil.logVerboseWithTag(tag,"checkId:"+subMainActivity.checkId);
            if(subMainActivity.checkId != 3 || subMainActivity.drawerOpen || isHidden()) {
                return;
            }

            OrderRecord orderRecord = readStoredInfo();
            LogUtil.logWarnWithTag(tag, "期权合约代码：" + orderRecord.code + "市场：" + orderRecord.market);
            requestQuote(orderRecord.code, orderRecord.market);
            requestKLineBars(orderRecord);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void handleMessage2(Message msg) {
        LogUtil.logWarnWithTag(tag, "what:" + msg.what + " arg1:" + msg.arg1);

        switch (msg.what) {
            // In this branch a quote updates only the header, and a bar reply is merged as a
            // single-bar push.
            case 101:
            if (msg.arg1 == 10) {
                if (msg.obj instanceof StockData) {
                    StockData result = (StockData) msg.obj;
                    // 请求行情回来数据不是原来消息数据不处理
                    if(result.requestId != dataType) return;
                    updateQuoteViews(result);
                }
            } else if (msg.arg1 == 32) {
                if (msg.obj instanceof PagedList) {
                    PagedList pushed = (PagedList) msg.obj;
                    if(pushed.requestId != dataType) return;
                    PagedList originKLineData =  new Gson().fromJson(PrefsHelper.getInstance(getContext()).getString("k_linedata"), PagedList.class);
                    // The bars are reloaded from the "k_linedata" preference before merging, when
                    // any are stored, so the push is applied to the stored series rather than to
                    // whatever kLineData last held in memory.
                    if (originKLineData != null) {
                        kLineData.bars = originKLineData.bars;
                    }
                    LogUtil.logWarnWithTag(tag,"推送获取K线的最后一条数据并更新K线数据,size:"+pushed.bars.size());
                    // Only a one-bar push is merged, and it replaces the last bar instead of being
                    // appended. For example, 240 stored bars plus a push still give 240 bars, with
                    // the pushed bar last.
                    if (pushed != null&&pushed.bars.size()==1) {
                        if ((kLineData != null)&&kLineData.bars.size() > 0) {
                            // The replaced bar's preClosePrice is carried onto the pushed bar, so
                            // the last bar keeps its previous reference price.
                            int preClose = kLineData.bars.get(kLineData.bars.size() - 1).preClosePrice;
                            KLineBar kLineBar = pushed.bars.get(0);
                            kLineBar.preClosePrice = preClose;
                            kLineData.bars.remove(kLineData.bars.size() - 1);
                            kLineData.bars.add(kLineBar);
                            // The whole series is serialized back to JSON on every redraw, because
                            // that is the format applyStockData takes.
                            klineView.applyStockData(new Gson().toJson(kLineData), indexInfo);
                        }
                    }

                }
            }else if (msg.arg1 == 16) {
                if (msg.obj instanceof TimeRecordList) {
                    // Here index info is stored without a requestId check and without a redraw; it
                    // takes effect on the next applyStockData call.
                    indexInfo = (TimeRecordList) msg.obj;
                }
            }
            break;
            // In this branch a quote also reaches the chart through setStockInfo, and a bar reply
            // replaces kLineData outright.
            case 100:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockData) {
                        StockData result = (StockData) msg.obj;
                        if(result.requestId != dataType) return;
                        updateQuoteViews(result);
                        klineView.setStockInfo(result);
                    }
                } else if (msg.arg1 == 32) {
                    if (msg.obj instanceof PagedList) {
                        // kLineData is assigned only after the requestId check, so a reply meant
                        // for another request leaves the cached bars untouched.
                        PagedList pagedList = (PagedList) msg.obj;
                        if(pagedList.requestId != dataType) return;
                        kLineData = pagedList;
                        klineView.applyStockData(new Gson().toJson(kLineData), indexInfo);
                    }
                }
                else if (msg.arg1 == 16) {
                    if (msg.obj instanceof TimeRecordList) {
                        // indexInfo is likewise stored only after its requestId is checked, so a
                        // reply meant for another request leaves the index list untouched.
                        TimeRecordList timeRecordList = (TimeRecordList) msg.obj;
                        if(timeRecordList.requestId != dataType) return;
                        indexInfo = timeRecordList;
                        // If "k_linedata" is stored, its bars replace those in memory before the
                        // chart is redrawn with the new index info.
                        if (PrefsHelper.getInstance(getContext()).contains("k_linedata")) {
                            PagedList originKLineData =  new Gson().fromJson(PrefsHelper.getInstance(getContext()).getString("k_linedata"), PagedList.class);
                            kLineData.bars = originKLineData.bars;
                        }
                        klineView.applyStockData(new Gson().toJson(kLineData), indexInfo);
                    }
                }

                break;
        }
    }

    /**
     * Sent over mHqNet, the same connection as the bar request; the reply comes back as arg1 10.
     */
    private void requestQuote(String zqdm, byte market) {
        /**添加本地Handler**/
        app.mHqNet.setHandler(handler);
        RequestBuilder.sendIntStringRequestWithType(app.mHqNet, market, zqdm, dataType);
    }

    private void requestKLineBars(OrderRecord orderRecord) {
        // Example: type 4 falls to the else branch and sends flagB 4 with maxLevel 240, while type
        // 12 sends flagB 1 with maxLevel 30000.
        ConfigBean configBean = new ConfigBean();
        configBean.value = orderRecord.code;
        configBean.kind = orderRecord.market;
        // 类型2、3、12按周期1请求，并使用更大的条数
        if (kLineType == 2 || kLineType == 3 || kLineType == 12){
            if (kLineType == 12){
                configBean.maxLevel = 30000;
            }else if (kLineType == 2){
                configBean.maxLevel = 600;
            }else if (kLineType == 3){
                configBean.maxLevel = 2500;
            }
            configBean.flagB = (byte) 1;
        }else{
            configBean.flagB = (byte) kLineType;
            configBean.maxLevel = 240;
        }
        // The handler is set again before sending, so the bar reply also reaches this fragment.
        app.mHqNet.setHandler(handler);
        RequestBuilder.sendRequestByType(app.mHqNet,configBean,dataType);
    }

    private void updateQuoteViews(StockData result) {
        // Returns when the fragment is detached or the quote is null, because the views and
        // resources need an attached activity.
        if (getActivity() == null) return;
        if (result == null) return;

        OrderRecord orderRecord = readStoredInfo();
        // With no stored contract, market defaults to 1. For example, market 5 uses prevSettle as
        // basePrice, and market 1 uses preClose.
        byte market = orderRecord != null ? orderRecord.market : (byte) 1;
        int basePrice = (market == 1 || market == 2 || (market == 18 && result.stockType == 3)) ? result.preClose : result.prevSettle;

        // formatPrice returns the text (label), the color (value) and the trend; the trend picks
        // the arrow drawn beside the price.
        PriceCell priceCell = StringUtils2.formatPrice(context, result.lastPrice, basePrice, result.decimals, result.decimals);
        tvNowPrice.setText(priceCell.label);
        tvNowPrice.setTextColor(priceCell.value);
        // A trend of -1 clears any previously set arrow.
        switch (priceCell.trend) {
            case -2:        //down
            tvNowPrice.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.down, 0, 0, 0);
            break;
            case -1:
            tvNowPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            break;
            case 0:         //up
            tvNowPrice.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.up, 0, 0, 0);
            break;
        }

        priceCell = StringUtils2.formatChange(context, result.change, result.decimals, result.decimals, true);
        tvZd.setText(priceCell.label);
        tvZd.setTextColor(priceCell.value);
        // The change rate always uses two decimals, and a "%" is added after formatting.
        priceCell = StringUtils2.formatChange(context, result.changeRate, 2, 2, true);
        tvZf.setText(priceCell.label + "%");
        tvZf.setTextColor(priceCell.value);

        // Markets 1 and 2 share one layout, and market 18 with stockType 3 has its own; all other
        // cases use the default branch.
        switch (market) {
            case 1:
            case 2:
            tvName1.setText("总量");
            tvValue1.setText(NumberFormatUtils.formatAmountLong(result.volume, result.volumeUnit));
            tvValue1.setTextColor(getResources().getColor(R.color.ql_yellow));
            tvName2.setText("量比");
            tvValue2.setText(DecimalUtils.divideByTenPowToString(result.volumeRatio, 4, 4));
            tvName3.setText("最高");
            tvValue3.setText(DecimalUtils.divideByTenPowToString(result.highPrice, result.decimals, result.decimals));
            priceCell = StringUtils2.formatPrice(context, result.highPrice, basePrice, result.decimals, result.decimals);
            // This formatPrice label replaces the text set just above, and its color shows the
            // high's direction against basePrice.
            tvValue3.setText(priceCell.label);
            tvValue3.setTextColor(priceCell.value);
            tvName4.setText("金额");
            tvValue4.setText(NumberFormatUtils.formatAmount(result.amount, 100));
            tvName5.setText("换手");

            // A turnoverRate of 0 means the value is computed from volume and floatShares;
            // otherwise the stored rate is scaled by decimals and given a "%".
            if(result.turnoverRate == 0) {
                tvValue5.setText(StringUtils2.formatTurnover(result.volume, result.floatShares));
            }else {
                tvValue5.setText(DecimalUtils.divideByTenPowToString(result.turnoverRate, result.decimals, result.decimals) + "%");
            }

            tvName6.setText("最低");
            priceCell = StringUtils2.formatPrice(context, result.lowPrice, basePrice, result.decimals, result.decimals);
            tvValue6.setText(priceCell.label);
            tvValue6.setTextColor(priceCell.value);
            break;
            case 18:
            // When stockType is not 3, the break below is never reached, so market 18 falls
            // through into the default branch.
            if(result.stockType == 3) {
                tvName1.setText("金额");
                tvValue1.setText(NumberFormatUtils.formatAmount(result.amount, 100));

                tvName2.setText("持仓");
                tvValue2.setText(String.valueOf(result.openInterest / result.volumeUnit));
                tvValue2.setTextColor(getResources().getColor(R.color.ql_yellow));

                tvName3.setText("最高");
                tvValue3.setText(DecimalUtils.divideByTenPowToString(result.highPrice, result.decimals, result.decimals));
                tvValue3.setTextColor(StringUtils2.formatPrice(context, result.highPrice, basePrice, result.decimals, result.decimals).value);

                tvName4.setText("仓差");
                // Shown as the raw difference between current and previous open interest, with no
                // unit scaling.
                tvValue4.setText(String.valueOf(result.openInterest - result.preOpenInterest));
                tvValue4.setTextColor(getResources().getColor(R.color.ql_text_main));

                tvName5.setText("总量");
                tvValue5.setText(NumberFormatUtils.formatAmountLong(result.volume, result.volumeUnit));
                tvValue5.setTextColor(getResources().getColor(R.color.ql_yellow));

                tvName6.setText("最低");
                priceCell = StringUtils2.formatPrice(context, result.lowPrice, basePrice, result.decimals, result.decimals);
                tvValue6.setText(priceCell.label);
                tvValue6.setTextColor(priceCell.value);
                break;
            }

            default:
            // This branch sets only the values and their colors; the name labels keep whatever
            // text they already had.
            tvValue1.setText(DecimalUtils.divideByTenPowToString((float) result.scaledValue, 2, 2));
            tvValue1.setTextColor(defaultColor);
            tvValue2.setText(String.valueOf(result.openInterest / result.volumeUnit));
            tvValue2.setTextColor(getResources().getColor(R.color.ql_yellow));

            tvValue3.setText(DecimalUtils.divideByTenPowToString(result.extraPrice, result.decimals, result.decimals));
            tvValue3.setTextColor(defaultColor);

            tvValue4.setText(DecimalUtils.divideByTenPowToString((float) result.signedRatio, 2, 2));
            tvValue4.setTextColor(result.signedRatio > 0 ? getResources().getColor(R.color.ql_price_up) : result.signedRatio < 0 ? getResources().getColor(R.color.ql_price_down) : defaultColor);

            tvValue5.setText(String.valueOf(result.volume / result.volumeUnit));
            tvValue5.setTextColor(getResources().getColor(R.color.ql_yellow));

            tvValue6.setText(DecimalUtils.divideByTenPowToString((float) result.signedPercent, 2, 2) + "%");
            tvValue6.setTextColor(result.signedPercent > 0 ? getResources().getColor(R.color.ql_price_up) : result.signedPercent < 0 ? getResources().getColor(R.color.ql_price_down) : defaultColor);
            break;
        }
    }

    public void updateStock(int kLineType, int periodId) {
        // The type and period are stored before the gate, so they stay in effect even when no
        // request is sent and are used by the next requestKLineBars.
        this.kLineType = kLineType;
        this.periodId = periodId;
        OrderRecord orderRecord = readStoredInfo();
        SubMainActivity subMainActivity = (SubMainActivity) getActivity();

        LogUtil.logVerboseWithTag(tag, "checkId:" + subMainActivity.checkId);
        if (subMainActivity.checkId != 3 || subMainActivity.drawerOpen || isHidden()) {
            return;
        }

        LogUtil.logWarnWithTag(tag, "期权合约代码：" + orderRecord.code + "市场：" + orderRecord.market);
        requestQuote(orderRecord.code, orderRecord.market);
        requestKLineBars(orderRecord);
    }

    /**
     * Maps the chart's period id to the kLineType used by requestKLineBars. For example, id 0 gives 4
     * and id 7 gives 12. Id 4 and any unlisted id fall back to 1.
     */
    private int mapPeriod(int periodId) {
        // The value 1 is the fallback for any period id without a case.
        int type = 1;
        switch (periodId) {
            case 0:
            type = 4;
            break;
            case 1:
            type = 6;
            break;
            case 2:
            type = 7;
            break;
            case 3:
            type = 5;
            break;
            case 5:
            type = 2;
            break;
            case 6:
            type = 3;
            break;
            case 7:
            type = 12;
            break;
        }
        return type;
    }
}
