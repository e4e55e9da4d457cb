/*
 * Builds a two-sided trade screen with a centre quote list, a buy-side list on the left and a
 * sell-side list on the right, each side topped by a horizontally scrolling label bar over a
 * scrolling content pane. initEvents binds the views and adapters and links the panes, and
 * loadData attaches the shared click listener. refreshView pushes the quote lists held by the base
 * activity into the adapters and refills both price fields for the selected row. click() handles
 * row selection, the price step buttons, the price popups and the order button. The left panes
 * start scrolled to their right end, and scrollCurrentX keeps that offset so the right panes can
 * scroll as a mirror image.
 */
package com.sellalia.zhdc.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import base.common.trade.adapter.list.QuoteListAdapter;

import com.central.zyqqb.R;
import com.sellalia.common.bean.StockData;
import com.sellalia.utils.StringUtils;
import com.sellalia.zhdc.ui.layout.ZhdcListView;
import com.sellalia.zhdc.ui.layout.ZhdcMLinkageHScrollView;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 交易界面
 */
public class ZhdcTradeKTActivity extends BaseZhdcActivity {

    // 滚动UI
    private ZhdcMLinkageHScrollView leftLabelScroll, leftContentScroll;
    /**
     * Right-hand label and content panes; scrollListener moves them whenever a left pane scrolls,
     * and the reverse.
     */
    private ZhdcMLinkageHScrollView rightLabelScroll, rightContentScroll;
    private ZhdcListView centreContentList;
    private ZhdcListView leftContentList, rightContentList;

    // 价格加减View
    private TextView sellReduceView, sellPlusView, buyReduceView, buyPlusView;
    // 初始横向滚动位置
    private int scrollCurrentX = 0;

    /**
     * Only the layout is set here; the findViewById calls in initEvents depend on this layout.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.trade_zhdc_trade_kt_activity);
    }

    @Override
    protected void initEvents() {
        super.initEvents();

        // Row clicks from this adapter come back through clickListener, the same listener given to
        // the step and order buttons.
        listAdapter = new QuoteListAdapter(this, 3, clickListener);

        leftLabelScroll = findViewById(R.id.hsv_left_label);
        leftContentScroll = findViewById(R.id.hsv_left_content);
        leftContentList = findViewById(R.id.lv_left_content);
        // Runs after measuring, so widths are known; e.g. a child 900 px wide inside a 360 px bar
        // gives scrollCurrentX = 540, the bar's right end, and the listener is then removed so
        // later layouts don't reset the position.
        leftLabelScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取内容控件
                View view = leftLabelScroll.getChildAt(0);
                if (view != null) {
                    int measuredWidth = leftLabelScroll.getMeasuredWidth();
                    //设置滚动条位置
                    scrollCurrentX = view.getMeasuredWidth() - measuredWidth;
                    leftLabelScroll.scrollTo(scrollCurrentX, 0);
                    //移除监听
                    leftLabelScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    String message = "mScrollX=" + scrollCurrentX + "measuredWidth=" + measuredWidth + "measuredWidthChildAt(=" + view.getMeasuredWidth();
                }
            }
        });
        // Keeps firing on each layout until leftContentList has at least one row, then aligns once
        // to scrollCurrentX; if this runs before the label listener, the offset used is still 0.
        leftContentScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (leftContentList.getChildCount() > 0) {
                    //设置滚动条位置
                    leftContentScroll.scrollTo(scrollCurrentX, 0);
                    //移除监听
                    leftContentScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        centreContentList = findViewById(R.id.lv_centre_content);
        rightLabelScroll = findViewById(R.id.hsv_right_label);
        rightContentScroll = findViewById(R.id.hsv_right_content);
        rightContentList = findViewById(R.id.lv_right_content);

        //添加滚动监听
        leftLabelScroll.setOnScrollViewListener(scrollListener);
        leftContentScroll.setOnScrollViewListener(scrollListener);
        rightLabelScroll.setOnScrollViewListener(scrollListener);
        rightContentScroll.setOnScrollViewListener(scrollListener);

        // Each side's label and content panes are registered with each other, pairing them within
        // one side.
        leftLabelScroll.setHorizontalScrollView(leftContentScroll);
        leftContentScroll.setHorizontalScrollView(leftLabelScroll);

        rightLabelScroll.setHorizontalScrollView(rightContentScroll);
        rightContentScroll.setHorizontalScrollView(rightLabelScroll);

        // 卖
        marketPriceView = findViewById(R.id.tv_sell_hyName);
        sellReduceView = findViewById(R.id.tv_sell_reduce);
        sellPriceView = findViewById(R.id.tv_sell_price);
        sellPlusView = findViewById(R.id.tv_sell_plus);
        sellVolumeView = findViewById(R.id.tv_sell_zhangshu);
        // 买
        limitPriceView = findViewById(R.id.tv_buy_hyName);
        buyReduceView = findViewById(R.id.tv_buy_reduce);
        buyPriceView = findViewById(R.id.tv_buy_price);
        buyPlusView = findViewById(R.id.tv_buy_plus);
        buyVolumeView = findViewById(R.id.tv_buy_zhangshu);

        buyPanel = findViewById(R.id.llyt_buy);
        sellPanel = findViewById(R.id.llyt_sell);

        // Centre list shows the quote rows, the left list the buy side and the right list the sell
        // side.
        centreContentList.setAdapter(listAdapter);
        leftContentList.setAdapter(buyAdapter);
        rightContentList.setAdapter(sellAdapter);
    }

    @Override
    protected void loadData() {
        super.loadData();

        // 卖
        sellReduceView.setOnClickListener(clickListener);
        sellPlusView.setOnClickListener(clickListener);
        // 买
        buyReduceView.setOnClickListener(clickListener);
        buyPlusView.setOnClickListener(clickListener);

        sellPriceView.setOnClickListener(clickListener);
        buyPriceView.setOnClickListener(clickListener);
        findViewById(R.id.btn_click_order).setOnClickListener(clickListener);
    }

    @Override
    public void refreshView() {
        // Called after the base activity has new data; adapters are refreshed before the price
        // fields.
        buyAdapter.setData(buyQuotes, buyPriceRows);
        sellAdapter.setData(sellQuotes, sellPriceRows);
        listAdapter.setViews(quoteViews);
        // selectedIndex of -1 means no row is chosen and the fields keep their text; otherwise
        // both quote lists must hold more than selectedIndex entries, or get() throws.
        if (selectedIndex != -1) {
            ArrayList<StockData> tmpBuyQuotes = new ArrayList<StockData>();
            ArrayList<StockData> tmpSellQuotes = new ArrayList<StockData>();
            tmpBuyQuotes.addAll(buyQuotes);
            tmpSellQuotes.addAll(sellQuotes);
            setPriceAndVolume(sellPriceType, tmpBuyQuotes.get(selectedIndex), sellPriceView, marketPriceView);
            setPriceAndVolume(buyPriceType, tmpSellQuotes.get(selectedIndex), buyPriceView, limitPriceView);
        }
        // Scrolls the left list so the highlighted quote row is in view.
        scrollToHighlight(leftContentList, quoteViews);
    }

    @Override
    public void initLabelBars() {
        // Both label bars are filled from the same indexList.
        leftLabelScroll.setRenGourightLabelBar(indexList);
        rightLabelScroll.setRenGurightLabelBar(indexList);
    }

    @Override
    public void click(View v) {
        switch(v.getId()) {
            case R.id.cb_click_sell:
            case R.id.cb_rg_click_buy:
                // The row's position travels in the view tag and becomes the shared selection for
                // the adapters and the price fields.
                selectedIndex = (int) v.getTag();
                listAdapter.setSelected(selectedIndex);
                // The sell price is filled from the buy-side quote at that row and the buy price
                // from the sell-side quote, the same pairing refreshView and the popups use.
                setPriceAndVolume(sellPriceType, (StockData) buyAdapter.getItem(selectedIndex), sellPriceView, marketPriceView);
                setPriceAndVolume(buyPriceType, (StockData) sellAdapter.getItem(selectedIndex), buyPriceView, limitPriceView);
                updateOrderVolumes();
                break;
            case R.id.tv_sell_reduce:
                // Steps down only when the trimmed text is numeric; "1.2345" becomes "1.2344",
                // while "0.0001" reaches 0, fails the > 0 test and shows "0.0000", so the price
                // never goes negative. Any exception is printed and the text is left as it was.
                try {
                    if (StringUtils.isNumeric(sellPriceView.getText().toString().trim())) {
                        String price = sellPriceView.getText().toString().trim();
                        double newPrice = new BigDecimal(price).subtract(new BigDecimal(0.0001)).doubleValue();
                        if (newPrice > 0.0F) {
                            sellPriceView.setText(String.format("%.4f", new Object[] {Double.valueOf(newPrice)}));
                        } else {
                            sellPriceView.setText("0.0000");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_sell_plus:
                // Stepping up has no upper bound; "1.2345" becomes "1.2346", always shown with
                // four decimals.
                try {
                    if (StringUtils.isNumeric(sellPriceView.getText().toString().trim())) {
                        String price = sellPriceView.getText().toString().trim();
                        double newPrice = new BigDecimal(price).add(new BigDecimal(0.0001)).doubleValue();
                        sellPriceView.setText(String.format("%.4f", new Object[] {Double.valueOf(newPrice)}));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Same step-down rule as the sell field, applied to the buy price.
            case R.id.tv_buy_reduce:
                try {
                    if (StringUtils.isNumeric(buyPriceView.getText().toString().trim())) {
                        String price = buyPriceView.getText().toString().trim();
                        double newPrice = new BigDecimal(price).subtract(new BigDecimal(0.0001)).doubleValue();
                        if (newPrice > 0.0F) {
                            buyPriceView.setText(String.format("%.4f", new Object[] {Double.valueOf(newPrice)}));
                        } else {
                            buyPriceView.setText("0.0000");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Same step-up rule as the sell field, applied to the buy price.
            case R.id.tv_buy_plus:
                try {
                    if (StringUtils.isNumeric(buyPriceView.getText().toString().trim())) {
                        String price = buyPriceView.getText().toString().trim();
                        double newPrice = new BigDecimal(price).add(new BigDecimal(0.0001)).doubleValue();
                        buyPriceView.setText(String.format("%.4f", new Object[] {Double.valueOf(newPrice)}));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Ignored until a row is chosen; the popup is built from the buy-side quote, matching
            // how the sell field was filled.
            case R.id.tv_sell_price:
                if (selectedIndex != -1)
                    showPricePopup(buyQuotes.get(selectedIndex), sellPriceView, sellPanel, sellPriceType);
                break;
            case R.id.tv_buy_price:
                if (selectedIndex != -1)
                    showPricePopup(sellQuotes.get(selectedIndex), buyPriceView, buyPanel, buyPriceType);
                break;
            // Order confirmation uses whatever price and volume text the fields hold at that
            // moment.
            case R.id.btn_click_order:
                showOrderConfirm();
                break;
        }
    }

    /**
     * 滚动处理
     */
    private ZhdcMLinkageHScrollView.OnScrollViewListener scrollListener = new ZhdcMLinkageHScrollView.OnScrollViewListener() {
        // A pane's own partner is not moved here; a left pane drives only the right pair and a
        // right pane only the left pair.
        @Override
        public void onScrolled(HorizontalScrollView scrollView, int x, int y) {
            if (scrollView == leftLabelScroll) {
                syncScroll(rightLabelScroll, rightContentScroll, x, y);
            } else if (scrollView == leftContentScroll) {
                syncScroll(rightLabelScroll, rightContentScroll, x, y);
            } else if (scrollView == rightLabelScroll) {
                syncScroll(leftLabelScroll, leftContentScroll, x, y);
            } else if (scrollView == rightContentScroll) {
                syncScroll(leftLabelScroll, leftContentScroll, x, y);
            }
        }
    };

    /**
     * 滚动同步，左右均需要同步
     * @param labelScrollView 需要同步滚动的标签View
     * @param contentScrollView 需要同步滚动的内容View
     * @param l 横向滚动位置
     * @param t 纵向滚动位置
     */
    private void syncScroll(HorizontalScrollView labelScrollView, HorizontalScrollView contentScrollView, int l, int t) {
        // Mirrors the position: with scrollCurrentX = 540, a left pane at 540 puts the right panes
        // at 0, and at 440 puts them at 100; a right pane at 100 likewise puts the left panes at
        // 440. The vertical value is passed through unchanged.
        labelScrollView.scrollTo(scrollCurrentX - l, t);
        contentScrollView.scrollTo(scrollCurrentX - l, t);
    }
}
