/*
 * Shows a live quote screen for the instrument whose market and code are stored as JSON under
 * "hyinfo": a price header with six name/value cells, a trend chart, a five-level order book, a
 * tick list and, for most markets, news titles. Each request goes out on app.mHqNet with
 * requestCode 101, after the network handler is pointed at the host SubMainActivity's
 * messageHandler. Replies come back through handleMessage2, which routes them by msg.what,
 * msg.arg1 and requestId. A quote reply stores realStock, refreshes the header, chart and order
 * book, and then asks for ticks. Tick replies are drawn only once realStock is set, because their
 * colours compare against it. News titles come through a NewsPresenter, which calls back
 * createRequest and showTitles.
 */
package com.sellalia.hq.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.dataset.RequestBuilder;

import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.CloneableRecord;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.bean.RecordList;
import com.sellalia.common.bean.StatusRecord;
import com.sellalia.common.bean.StatusRecordEx;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.TaskList;
import com.sellalia.common.bean.TradeItem;
import com.sellalia.common.view.TrendLayout;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.news.NewsDetailActivity;
import com.sellalia.news.NewsItem;
import com.sellalia.news.NewsPresenter;
import com.sellalia.news.NewsRequest;
import com.sellalia.news.NewsTitlesActivity;
import com.sellalia.news.NewsTitlesView;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.NumberFormatUtils;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 走势
 */
public class TrendFragment extends BaseFragment implements View.OnClickListener, NewsTitlesView {
    /**
     * Log tag used by onResume, setUserVisibleHint and handleMessage2.
     */
    private static final String TAG = TrendFragment.class.getSimpleName();

    private TrendLayout trendLayout;
    private LinearLayout newsLayout;

    /**
     * Set in initData when the stored market is 1 or 2; the tick adapter reads it to pick one
     * volume colour and preClose as its comparison price.
     */
    private boolean isIndexMarket = false;

    private RadioGroup detailsGroup;
    private FrameLayout contentFrame;
    private ListView buySellList;
    private ListView detailList;
    private ListView newsList;
    private TextView moreText;
    private LinearLayout rightPanel;
    private TextView landscapeButton;
    private ImageView toggleButton;
    private RadioButton buySellRadio;

    /**
     * Shows exactly one of the two lists inside contentFrame; a checked id other than the two
     * radio buttons leaves both visibilities as they were.
     */
    private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rb_buysell) {
                buySellList.setVisibility(View.VISIBLE);
                detailList.setVisibility(View.GONE);
            } else if (checkedId == R.id.rb_detail) {
                buySellList.setVisibility(View.GONE);
                detailList.setVisibility(View.VISIBLE);
            }
        }
    };

    private BaseListAdapter<NewsItem> newsAdapter = null;
    /**
     * newsAdapter is non-null whenever this runs, because the listener is attached only in the
     * branch of initData that creates the adapter.
     */
    private AdapterView.OnItemClickListener newsItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
            NewsItem item = (NewsItem) newsAdapter.getItem(position);
            intent.putExtra("bh_name", item.code);
            startActivity(intent);
        }
    };

    private View.OnClickListener moreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), NewsTitlesActivity.class));
        }
    };

    /**
     * Latest quote whose requestId matched; null until the first one arrives, and the tick-list
     * case in handleMessage2 waits for it.
     */
    private StockData realStock;

    private TextView nowPrice;
    private TextView changeAmount;
    private TextView changePercent;
    private TextView name1, value1;
    private TextView name2, value2;
    private TextView name3, value3;
    private TextView name4, value4;
    private TextView name5, value5;
    private TextView name6, value6;
    private TextView statusText;
    private TextView statusText3;

    private int textColorDefault;
    /**
     * Decimal count used to format tick prices; starts at 2 and is replaced by the quote's
     * decimals only on a what-100 quote reply.
     */
    private int precision = 2;

    private BaseListAdapter<CloneableRecord> detailAdapter;

    /**
     * Remembers the user's choice from iv_btn, so that updateBuySell re-shows rightPanel on later
     * quotes only while this is true.
     */
    private boolean panelVisible = true;

    private NewsPresenter<TrendFragment> presenter = null;

    /**
     * Sent with every quote, trend and tick request; handleMessage2 ignores replies carrying any
     * other requestId.
     */
    int requestCode = 101;

    public static TrendFragment newInstance() {
        return new TrendFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trend;
    }

    @Override
    public void initViews() {
        trendLayout = (TrendLayout) rootView.findViewById(R.id.trendView);
        nowPrice = (TextView) rootView.findViewById(R.id.tv_nowPrice);
        changeAmount = (TextView) rootView.findViewById(R.id.tv_zd);
        changePercent = (TextView) rootView.findViewById(R.id.tv_zf);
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
        statusText = (TextView) rootView.findViewById(R.id.tv_status);
        statusText3 = (TextView) rootView.findViewById(R.id.tv_status3);
        landscapeButton = (TextView) rootView.findViewById(R.id.tv_Landscape);
        // Neutral text colour taken once from the skin manager and reused by all three update
        // methods whenever no up or down colour applies.
        textColorDefault = SkinManager.getInstance().getColor(R.color.ql_text_main);
        detailsGroup = (RadioGroup) rootView.findViewById(R.id.rg_details);
        buySellList = (ListView) rootView.findViewById(R.id.lv_bs);
        detailList = (ListView) rootView.findViewById(R.id.lv_detail);
        // 获取到右侧LinearLayout
        rightPanel = (LinearLayout) rootView.findViewById(R.id.ll_rigth);
        LinearLayout trendContainer = (LinearLayout) rootView.findViewById(R.id.ll_trendView);
        contentFrame = (FrameLayout) rootView.findViewById(R.id.fl_content);
        toggleButton = (ImageView) rootView.findViewById(R.id.iv_btn);
        buySellRadio = (RadioButton) rootView.findViewById(R.id.rb_buysell);
        RadioButton detailRadio = (RadioButton) rootView.findViewById(R.id.rb_detail);

        // Set before initData checks buySellRadio, so that check fires the listener and leaves the
        // buy/sell list showing and the detail list hidden.
        detailsGroup.setOnCheckedChangeListener(checkedListener);
        newsLayout = (LinearLayout) rootView.findViewById(R.id.ll_news);
        newsList = (ListView) rootView.findViewById(R.id.lv_news);
        moreText = (TextView) rootView.findViewById(R.id.tv_more);
        moreText.setOnClickListener(moreListener);
    }

    @Override
    public void initData() {
        landscapeButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        // The order book panel and its toggle stay hidden until updateBuySell receives a quote
        // whose stockType is not 1.
        rightPanel.setVisibility(View.GONE);
        toggleButton.setVisibility(View.GONE);
        OrderRecord base = readStoredInfo();
        if (base != null) {
            // Read once here; a later change to the stored record does not update this flag.
            isIndexMarket = base.market == 1 || base.market == 2;

            // News is loaded for every stored market except 18 and 19; with no stored record the
            // news section is hidden as well.
            if (base.market != 18 && base.market != 19) {
                newsAdapter = new BaseListAdapter<NewsItem>(context, R.layout.ql_item_listview_news_title2) {
                    @Override
                    protected void convert(AdapterHelper helper, NewsItem item) {
                        helper.setText2(R.id.tv_label, item.title);
                        helper.setText2(R.id.tv_date, item.date);
                    }
                };
                newsList.setAdapter(newsAdapter);
                newsList.setOnItemClickListener(newsItemListener);

                // The presenter pulls its query from createRequest and delivers results to
                // showTitles; onPause unregisters its events.
                presenter = new NewsPresenter<>(this);
                presenter.registerEvents();
                presenter.requestTitles();
            } else {
                newsLayout.setVisibility(View.GONE);
            }
        } else {
            newsLayout.setVisibility(View.GONE);
        }

        // Checking the buy/sell button fires checkedListener, which makes the buy/sell list
        // visible and hides the detail list.
        buySellRadio.setChecked(true);
    }

    /**
     * 实时行情查询
     * @param realStock       实时行情数据
     */
    private void updateRealStock(StockData realStock) {
        // Skips the update when the fragment is detached or no quote was given.
        if (getActivity() == null || realStock == null) {
            return;
        }

        // 市场,股票代码初始化
        OrderRecord baseInfo = readStoredInfo();
        // With no stored record the market falls back to 1, so the header is filled as for markets
        // 1 and 2.
        byte market = 1;
        if (baseInfo != null) {
            market = baseInfo.market;
        }

        // 比较基准价
        int basePrice = realStock.prevSettle;
        // Example: with preClose 1000 and prevSettle 990, a market-1 quote is coloured against
        // 1000, while a market-5 quote is coloured against 990.
        if (market == 1 || market == 2 || (market == 18 && realStock.stockType == 3)) {
            basePrice = realStock.preClose;
        }

        // 显示现价
        PriceCell priceCell = StringUtils2.formatPrice(context, realStock.lastPrice, basePrice, realStock.decimals, realStock.decimals);
        nowPrice.setText(priceCell.label);
        nowPrice.setTextColor(priceCell.value);

        // 现价前画图:上升下跌图片标志
        switch (priceCell.trend) {
            // A trend of -1 clears any arrow that was set earlier. Any trend value not listed
            // here sets no arrow and does not clear one that was set earlier.
            case -2:
                nowPrice.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.down, 0, 0, 0);
                break;
            case -1:
                nowPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 0:
                nowPrice.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.up, 0, 0, 0);
                break;
        }

        // 涨跌,带颜色
        PriceCell changeCell = StringUtils2.formatChange(context, realStock.change, realStock.decimals, realStock.decimals, true);
        changeAmount.setText(changeCell.label);
        changeAmount.setTextColor(changeCell.value);

        // 涨跌百分比
        changeCell = StringUtils2.formatChange(context, realStock.changeRate, 2, 2, true);
        changePercent.setText(changeCell.label + "%");
        changePercent.setTextColor(changeCell.value);

        // Markets 1 and 2 fill the six cells with volume, volume ratio, high, turnover amount,
        // turnover rate and low, setting the names as well as the values.
        if (market == 1 || market == 2) {
            name1.setText("总量"); // 总量
            value1.setText(NumberFormatUtils.formatAmount(realStock.volume, realStock.volumeUnit.shortValue()));
            value1.setTextColor(getResources().getColor(R.color.ql_yellow));
            name2.setText("量比"); // 量比
            value2.setText(DecimalUtils.divideByTenPowToString(realStock.volumeRatio, 4, 4));
            name3.setText("最高");// 最高
            value3.setText(DecimalUtils.divideByTenPowToString(realStock.highPrice, realStock.decimals, realStock.decimals));
            // This formatted label replaces the text set on the line above, and its colour shows
            // the high against basePrice.
            priceCell = StringUtils2.formatPrice(context, realStock.highPrice, basePrice, realStock.decimals, realStock.decimals); // 颜色
            value3.setText(priceCell.label);
            value3.setTextColor(priceCell.value);
            name4.setText("金额"); // 成交额
            value4.setText(NumberFormatUtils.formatAmount(realStock.amount, 100));
            name5.setText("换手");
            // A stored turnover rate of zero makes the cell fall back to a figure that
            // formatVolume derives from volume and floatShares; otherwise the stored rate is shown
            // with "%".
            if (realStock.turnoverRate == 0) {
                value5.setText(StringUtils2.formatVolume(realStock.volume, realStock.floatShares));
            } else {
                value5.setText(DecimalUtils.divideByTenPowToString(realStock.turnoverRate, realStock.decimals, realStock.decimals) + "%"); // 换手
            }
            name6.setText("最低"); // 最低
            priceCell = StringUtils2.formatPrice(context, realStock.lowPrice, basePrice, realStock.decimals, realStock.decimals);
            value6.setText(priceCell.label);
            value6.setTextColor(priceCell.value);
        } else if (market == 18 && realStock.stockType == 3) {
            name1.setText("金额");
            value1.setText(NumberFormatUtils.formatAmount(realStock.amount, 100));

            name2.setText("持仓");
            value2.setText(String.valueOf(realStock.openInterest / realStock.volumeUnit.shortValue()));
            value2.setTextColor(getResources().getColor(R.color.ql_yellow));
            name3.setText("最高");
            value3.setText(DecimalUtils.divideByTenPowToString(realStock.highPrice, realStock.decimals, realStock.decimals));
            priceCell = StringUtils2.formatPrice(context, realStock.highPrice, basePrice, realStock.decimals, realStock.decimals);
            // Only the colour comes from formatPrice here; the text stays the plain value set two
            // lines above.
            value3.setTextColor(priceCell.value);

            name4.setText("仓差");
            // Change in open interest, for example 5200 now against 5000 before gives "200".
            value4.setText(String.valueOf(realStock.openInterest - realStock.prevOpenInterest));
            value4.setTextColor(getResources().getColor(R.color.ql_text_main));

            name5.setText("总量");
            value5.setText(NumberFormatUtils.formatAmount(realStock.volume, realStock.volumeUnit.shortValue()));
            value5.setTextColor(getResources().getColor(R.color.ql_yellow));

            name6.setText("最低");
            priceCell = StringUtils2.formatPrice(context, realStock.lowPrice, basePrice, realStock.decimals, realStock.decimals);
            value6.setText(priceCell.label);
            value6.setTextColor(priceCell.value);
        } else {
            // All other markets keep the names from the layout and set only the values, and only
            // this branch updates the two status texts.
            value1.setText(DecimalUtils.divideByTenPowToString(realStock.ratioValue, 2, 2));
            value1.setTextColor(textColorDefault);

            value2.setText(String.valueOf(realStock.openInterest / realStock.volumeUnit.shortValue()));
            value2.setTextColor(getResources().getColor(R.color.ql_yellow));
            value3.setText(DecimalUtils.divideByTenPowToString(realStock.priceValue, realStock.decimals, realStock.decimals));
            value3.setTextColor(textColorDefault);

            value4.setText(DecimalUtils.divideByTenPowToString(realStock.signedValue, 2, 2));
            // Sign colouring: a positive value takes the up colour, a negative one the down colour
            // and zero the neutral colour; percentValue below follows the same rule.
            if (realStock.signedValue > 0) {
                value4.setTextColor(getResources().getColor(R.color.ql_price_up));
            } else if (realStock.signedValue < 0) {
                value4.setTextColor(getResources().getColor(R.color.ql_price_down));
            } else {
                value4.setTextColor(textColorDefault);
            }

            value5.setText(String.valueOf(realStock.volume / realStock.volumeUnit.shortValue()));
            value5.setTextColor(getResources().getColor(R.color.ql_yellow));
            value6.setText(DecimalUtils.divideByTenPowToString(realStock.percentValue, 2, 2) + "%");
            if (realStock.percentValue > 0) {
                value6.setTextColor(getResources().getColor(R.color.ql_price_up));
            } else if (realStock.percentValue < 0) {
                value6.setTextColor(getResources().getColor(R.color.ql_price_down));
            } else {
                value6.setTextColor(textColorDefault);
            }

            statusText.setText(StringUtils2.formatStatus(realStock.status));
            statusText3.setText(StringUtils2.formatStatusDetail(realStock.status));
        }
    }

    /**
     * 更新买卖盘信息
     * @param realStock   实时行情信息
     */
    private void updateBuySell(StockData realStock) {
        // Quotes with stockType 1 build no order book, so the panel and toggle keep whatever
        // visibility they already had.
        if (realStock.stockType != 1) {
            if (panelVisible) {
                rightPanel.setVisibility(View.VISIBLE);
            }
            toggleButton.setVisibility(View.VISIBLE);
            // Here the base is picked from the quote's own market field, and only markets 1 and 2
            // use preClose.
            int basePrice = realStock.prevSettle;
            if (realStock.market == 1 || realStock.market == 2) {
                basePrice = realStock.preClose;
            }
            // Eleven rows: sell levels 5 down to 1, a blank separator at index 5, then buy levels
            // 1 to 5; all four price and volume arrays are read at indices 0 to 4.
            final List<TradeItem> items = new ArrayList<>();
            items.add(new TradeItem("卖5", StringUtils2.formatPriceEx(context, realStock.sellPrices[4], basePrice,
                    realStock.decimals, realStock.decimals), NumberFormatUtils.formatAmount(realStock.sellVolumes[4], realStock.volumeUnit.shortValue())));
            items.add(new TradeItem("卖4", StringUtils2.formatPriceEx(context, realStock.sellPrices[3], basePrice,
                    realStock.decimals, realStock.decimals), NumberFormatUtils.formatAmount(realStock.sellVolumes[3], realStock.volumeUnit.shortValue())));
            items.add(new TradeItem("卖3", StringUtils2.formatPriceEx(context, realStock.sellPrices[2], basePrice,
                    realStock.decimals, realStock.decimals), NumberFormatUtils.formatAmount(realStock.sellVolumes[2], realStock.volumeUnit.shortValue())));
            items.add(new TradeItem("卖2", StringUtils2.formatPriceEx(context, realStock.sellPrices[1], basePrice,
                    realStock.decimals, realStock.decimals), NumberFormatUtils.formatAmount(realStock.sellVolumes[1], realStock.volumeUnit.shortValue())));
            items.add(new TradeItem("卖1", StringUtils2.formatPriceEx(context, realStock.sellPrices[0], basePrice,
                    realStock.decimals, realStock.decimals), NumberFormatUtils.formatAmount(realStock.sellVolumes[0], realStock.volumeUnit.shortValue())));
            // The separator has a null cell and empty volume, but convert recognises it by its
            // position, 5, not by this content.
            items.add(new TradeItem("", null, ""));
            items.add(new TradeItem("买1", StringUtils2.formatPriceEx(context, realStock.buyPrices[0], basePrice,
                    realStock.decimals, realStock.decimals), NumberFormatUtils.formatAmount(realStock.buyVolumes[0], realStock.volumeUnit.shortValue())));
            items.add(new TradeItem("买2", StringUtils2.formatPriceEx(context, realStock.buyPrices[1], basePrice,
                    realStock.decimals, realStock.decimals), NumberFormatUtils.formatAmount(realStock.buyVolumes[1], realStock.volumeUnit.shortValue())));
            items.add(new TradeItem("买3", StringUtils2.formatPriceEx(context, realStock.buyPrices[2], basePrice,
                    realStock.decimals, realStock.decimals), NumberFormatUtils.formatAmount(realStock.buyVolumes[2], realStock.volumeUnit.shortValue())));
            items.add(new TradeItem("买4", StringUtils2.formatPriceEx(context, realStock.buyPrices[3], basePrice,
                    realStock.decimals, realStock.decimals), NumberFormatUtils.formatAmount(realStock.buyVolumes[3], realStock.volumeUnit.shortValue())));
            items.add(new TradeItem("买5", StringUtils2.formatPriceEx(context, realStock.buyPrices[4], basePrice,
                    realStock.decimals, realStock.decimals), NumberFormatUtils.formatAmount(realStock.buyVolumes[4], realStock.volumeUnit.shortValue())));

            final BaseListAdapter<TradeItem> adapter = new BaseListAdapter<TradeItem>(
                    context, R.layout.ql_trend_list_item, items) {
                @Override
                public void convert(AdapterHelper helper, TradeItem item) {
                    // Example: with contentFrame 600 px high and the separator 12 px, each of the
                    // ten level rows gets (600 - 12) / 10 = 58.8, then (int)(58.3) = 58, minus 2 =
                    // 56 px, and the separator 56 / 3 = 18 px.
                    float separatorHeight = DensityUtils.dpToPx(TrendFragment.this.context, 4.0f);
                    // 分隔行以外每一项的高度
                    double rowHeight = (contentFrame.getHeight() - separatorHeight) * 1.0f / (items.size() - 1);
                    // contentFrame.getHeight() is read at bind time, so rows bound before the
                    // frame is laid out get a height from its current size.
                    int height = (int) (rowHeight - 0.5);
                    height -= 2;
                    // The separator row shows only the divider and hides all three text views.
                    if (helper.getPosition() == 5) {
                        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, height / 3);
                        helper.getConvertView().setLayoutParams(layoutParams);
                        helper.setVisible(R.id.divider, true);
                        helper.setVisible(R.id.tv_item_sub_sell, false);
                        helper.setVisible(R.id.tv_item_sub_num, false);
                        helper.setVisible(R.id.tv_item_sub_dj, false);
                    } else {
                        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, height);
                        helper.getConvertView().setLayoutParams(layoutParams);
                        helper.setText2(R.id.tv_item_sub_sell, item.label);
                        // 价格
                        TextView priceView = (TextView) helper.getView(R.id.tv_item_sub_num);
                        // A level with no formatted price cell shows "---" and keeps its previous
                        // text colour.
                        priceView.setText(item.cell == null ? "---" : item.cell.label);
                        if (item.cell != null) {
                            priceView.setTextColor(item.cell.value);
                        }
                        // 成交量
                        TextView volumeView = (TextView) helper.getView(R.id.tv_item_sub_dj);
                        // A volume of exactly "0" shows "----" in grey; any other non-empty volume
                        // shows in gold, and an empty string leaves the text untouched.
                        if(item.volume.equals("0")) {
                            helper.setText2(R.id.tv_item_sub_dj, "----");
                            volumeView.setTextColor(Color.GRAY);
                        } else if (!TextUtils.isEmpty(item.volume)) {
                            helper.setText2(R.id.tv_item_sub_dj, item.volume);
                            volumeView.setTextColor(Color.rgb(200, 152, 53));
                        }
                        helper.setTextColor2(R.id.tv_item_sub_sell, textColorDefault);
                    }
                }
            };
            // A fresh adapter replaces the old one on every quote, so the rows always match the
            // latest quote.
            buySellList.setAdapter(adapter);
        }
    }


    /**
     * 分时成交查询
     * @param tradeList   分时成交data
     */
    private void updateDetailList(final List<CloneableRecord> tradeList) {
        // With no ticks the method returns early, and the detail list keeps its previous adapter.
        if (tradeList == null || tradeList.size() == 0) {
            return;
        }
        // The running sums below are written into these clones, which leaves the records in the
        // received message as they came.
        final List<CloneableRecord> records = new ArrayList<>();
        // 1. 深拷贝
        for (CloneableRecord item : tradeList) {
            records.add(item.clone());
        }
        // 2. 时间和价格逐项累加
        int timeSum = 0;
        int priceSum = 0;
        for (CloneableRecord record : records) {
            timeSum += record.time;
            priceSum += record.price;
            record.time = timeSum;
            record.price = priceSum;
        }

        detailAdapter = new BaseListAdapter<CloneableRecord>(context, R.layout.ql_trend_list_item, records) {
            @Override
            public void convert(AdapterHelper helper, CloneableRecord item) {
                // Example: a frame 500 px high with 10 ticks gives 50.0, then (int)(49.5) = 49,
                // minus 2 = 47 px per row.
                double rowHeight = contentFrame.getHeight() * 1.0f / tradeList.size();
                // 每一项的高度
                int height = (int) (rowHeight - 0.5);
                height -= 2;
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height);
                // 设置给子项
                helper.getConvertView().setLayoutParams(layoutParams);

                // 成交时间
                String timeStr = item.absoluteTime ? DateUtils.formatTimeString(item.time) : DateUtils.formatDuration(item.time);
                helper.setText2(R.id.tv_item_sub_sell, timeStr);
                // 成交价格
                helper.setText2(R.id.tv_item_sub_num, DecimalUtils.divideByTenPowToString(item.price, precision, precision));
                // 成交量
                helper.setText2(R.id.tv_item_sub_dj, item.volume + "");
                // 更改文本颜色
                if (isIndexMarket) {
                    helper.setTextColor2(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_detail_title_text));
                } else {
                    switch (item.direction) {
                        case 0:
                            helper.setTextColor2(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_price_up));
                            break;
                        case 1:
                            helper.setTextColor2(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_price_down));
                            break;
                        default:
                            helper.setTextColor2(R.id.tv_item_sub_dj, textColorDefault);
                            break;
                    }
                }

                int basePrice;
                if (isIndexMarket) {
                    // The colour compares against the prices in realStock, the most recent quote;
                    // tick lists are only handled once a quote has set it.
                    basePrice = realStock.preClose;
                } else {
                    basePrice = realStock.prevSettle;
                }

                // Example: an accumulated price of 1002 against a base of 1000 takes the up
                // colour, 1000 takes the neutral colour.
                int price = item.price;
                if (price > basePrice) {
                    helper.setTextColor2(R.id.tv_item_sub_num, getResources().getColor(R.color.ql_price_up));
                } else if (price < basePrice) {
                    helper.setTextColor2(R.id.tv_item_sub_num, getResources().getColor(R.color.ql_price_down));
                } else {
                    helper.setTextColor2(R.id.tv_item_sub_num, textColorDefault);
                }

                helper.setTextColor2(R.id.tv_item_sub_sell, textColorDefault);
            }
        };

        // Each tick reply replaces the adapter, so the list always shows the latest batch and
        // nothing is appended.
        detailList.setAdapter(detailAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The landscape screen receives market and code from the stored record, inside a nested
        // Bundle under the key "bundle".
        if (id == R.id.tv_Landscape) {
            // 横屏
            Intent intent = new Intent(context, LandscapeActivity.class);
            Bundle bundle = new Bundle();
            OrderRecord orderRecord = readStoredInfo();
            // readStoredInfo can return null here, in which case these lines would throw.
            bundle.putByte("market", orderRecord.market);
            bundle.putString("zqdm", orderRecord.code);
            intent.putExtra("bundle", bundle);
            context.startActivity(intent);
            // toggle按钮
        } else if (id == R.id.iv_btn) {
            // Flips panelVisible together with the panel and the arrow icon; the left arrow shows
            // while the panel is hidden.
            if (panelVisible) {
                panelVisible = false;
                rightPanel.setVisibility(View.GONE);
                toggleButton.setImageResource(R.mipmap.ql_btn_trend_left);
            } else {
                panelVisible = true;
                rightPanel.setVisibility(View.VISIBLE);
                toggleButton.setImageResource(R.mipmap.ql_btn_trend_right);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back into view sends all three requests again; each re-reads the stored record,
        // so a change to it while hidden takes effect here.
        if (!hidden) {
            requestRealStock();
            requestTrendChart();
            requestTickList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.unregisterEvents();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests are sent only when the host's checkId is 2, its drawer is closed and this
        // fragment is not hidden; the cast assumes the host is a SubMainActivity.
        SubMainActivity activity = (SubMainActivity) getActivity();
        LogUtil.logVerboseWithTag(TAG, "checkId:" + activity.checkId);
        if (activity.checkId == 2 && !activity.drawerOpen && !isHidden()) {
            // 发送请求
            requestRealStock();
            requestTrendChart();
            requestTickList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // A visible hint that arrives before the fragment is attached sends nothing and also
            // skips the super call below.
            if (getActivity() == null) {
                return;
            }
            SubMainActivity activity = (SubMainActivity) getActivity();
            LogUtil.logVerboseWithTag(TAG, "checkId:" + activity.checkId);
            if (activity.checkId == 2 && !activity.drawerOpen && !isHidden()) {
                // 发送请求
                requestRealStock();
                requestTrendChart();
                requestTickList();
            }
        }

        // The super call comes after the request logic, for both true and false hints.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void handleMessage2(Message msg) {
        LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // what 100 carries arg1 10 for a quote, 33 for trend data and 14 for ticks; what 101
        // carries only quotes.
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 10:
                        if (msg.obj instanceof StockData) {
                            StockData realStock = (StockData) msg.obj;
                            // Replies for other requestIds are dropped, so data meant for another
                            // screen sharing the handler is not drawn here.
                            if (realStock.requestId == requestCode) {
                                this.realStock = realStock;
                                updateRealStock(realStock);
                                // precision changes after the header is drawn, so only the tick
                                // list uses the new value.
                                precision = realStock.decimals;
                                trendLayout.setRealStock(realStock);

                                // The order book is rebuilt from the new quote, and then the tick
                                // list is requested again.
                                updateBuySell(realStock);

                                // Asking for ticks after every quote keeps the tick list in step
                                // with the quote stream.
                                requestTickList();
                            }
                        }
                        break;
                    case 33:
                        if (msg.obj instanceof TaskList) {
                            TaskList taskData = (TaskList) msg.obj;
                            if (taskData.requestId == requestCode) {
                                updateTrend(taskData);
                            }
                        }
                        break;
                    case 14:
                        if (msg.obj instanceof RecordList) {
                            RecordList tickList = (RecordList) msg.obj;
                            // Ticks that arrive before the first accepted quote are dropped, since
                            // the tick colours need realStock's prices.
                            if (tickList.requestId == requestCode && realStock != null) {
                                updateDetailList(tickList.records);
                            }
                        }
                        break;
                }
                break;
            case 101:
                switch (msg.arg1) {
                    case 10:
                        if (msg.obj instanceof StockData) {
                            StockData realStock = (StockData) msg.obj;
                            if (realStock.requestId == requestCode) {
                                this.realStock = realStock;
                                updateRealStock(realStock);
                                trendLayout.setRealStock(realStock);

                                // A what of 101 also asks for the trend chart again, but unlike 100
                                // it does not update precision.
                                requestTrendChart();
                                updateBuySell(realStock);
                                requestTickList();
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Passes the stored market with the trend data; without a stored record the chart is left
     * unchanged.
     */
    private void updateTrend(TaskList trendData) {
        OrderRecord orderRecord = readStoredInfo();
        if (orderRecord != null) {
            trendLayout.setTrendData(trendData, orderRecord.market);
        }
    }

    /**
     * 初始化,获取code,market
     */
    public OrderRecord readStoredInfo() {
        // 1.获取code,market等数据
        String hyinfo = app.spUtils.getString("hyinfo");
        // The stored JSON is parsed again on every call; a null or empty string gives null, and
        // every caller in this class except onClick checks for it.
        OrderRecord orderRecord = null;
        if (!TextUtils.isEmpty(hyinfo)) {
            Gson gson = new Gson();
            orderRecord = gson.fromJson(hyinfo, OrderRecord.class);
        }
        return orderRecord;
    }


    /**
     * 移除本页handler(应答由activity的handler转给当前页),发送请求
     */
    private void requestRealStock() {
        // With no stored record nothing is sent.
        OrderRecord base = readStoredInfo();
        if(base == null) {
            return;
        }
        // 1. 移除本页handler
        app.mHqNet.setHandler(((SubMainActivity) getActivity()).messageHandler);
        // 2. 发送请求
        RequestBuilder.sendIntStringRequestWithType(app.mHqNet, base.market, base.code, requestCode);
    }

    /**
     * 移除本页handler(应答由activity的handler转给当前页),发送请求
     */
    private void requestTrendChart() {
        // With no stored record no trend query is sent.
        OrderRecord orderRecord = readStoredInfo();
        if(orderRecord == null) {
            return;
        }
        StatusRecordEx statusRecordEx = new StatusRecordEx();
        statusRecordEx.code = orderRecord.code;
        statusRecordEx.market = orderRecord.market;
        // The trend query is sent with count 0, unlike the tick query, which asks for 10.
        statusRecordEx.count = 0;

        app.mHqNet.setHandler(((SubMainActivity) getActivity()).messageHandler);
        RequestBuilder.sendQuery33WithType(app.mHqNet, statusRecordEx, requestCode);
    }

    /**
     * 走势明细查询
     */
    private void requestTickList() {
        OrderRecord base = readStoredInfo();
        if(base == null) {
            return;
        }
        // The handler is pointed at the activity before sending, as in the other two request
        // methods, so the reply reaches handleMessage2 through the activity.
        app.mHqNet.setHandler(((SubMainActivity) getActivity()).messageHandler);

        StatusRecord statusRecord = new StatusRecord();
        statusRecord.code = base.code;
        statusRecord.market = base.market;
        // Asks for 10 ticks, which also fixes the row count that updateDetailList divides the
        // frame height by.
        statusRecord.count = (short) 10;
        RequestBuilder.sendRequest14WithType(app.mHqNet, statusRecord, requestCode);
    }

    @Override
    public NewsRequest createRequest() {
        // Without a stored record the presenter receives null; otherwise the query uses the stored
        // market and code with type 2.
        OrderRecord base = readStoredInfo();
        if(base == null) {
            return null;
        }
        NewsRequest request = new NewsRequest();
        request.market = base.market;
        request.code = base.code;
        request.type = 2;
        return request;
    }

    @Override
    public void showTitles(List<NewsItem> titles) {
        // An empty or null result hides the whole news section; otherwise the "more" link is shown
        // and the adapter gets the titles, and that adapter exists because the presenter is
        // created only alongside it.
        if(titles == null || titles.size() == 0) {
            newsLayout.setVisibility(View.GONE);
        } else {
            moreText.setVisibility(View.VISIBLE);
            newsAdapter.setItems(titles);
        }
    }
}
