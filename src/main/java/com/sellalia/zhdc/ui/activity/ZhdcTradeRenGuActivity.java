/*
 * Builds a one-sided trade screen in which the quote list sits on the left and the sell-side list
 * on the right, under a label bar linked to its content pane, with only a buy price field to edit.
 * initEvents binds the views and adapters, and loadData attaches the click listener to the buy
 * controls and the order button. refreshView refreshes the sell adapter and the quote rows and
 * refills the buy price from the selected sell quote. click() handles row selection, the buy price
 * step buttons, the price popup and the order button.
 */
package com.sellalia.zhdc.ui.activity;

import android.os.Bundle;
import android.view.View;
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
public class ZhdcTradeRenGuActivity extends BaseZhdcActivity {

    private TextView buyReduceView, buyPlusView;

    private ZhdcMLinkageHScrollView rightLabelScroll, rightContentScroll;
    private ZhdcListView leftContentList, rightContentList;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.trade_zhdc_trade_rengu_activity);
    }

    @Override
    protected void initEvents() {
        super.initEvents();

        listAdapter = new QuoteListAdapter(this, 2, clickListener);
        rightLabelScroll = findViewById(R.id.hsv_right_label);
        rightContentScroll = findViewById(R.id.hsv_right_content);
        // The label and content panes are registered with each other; with no left panes and no
        // scroll listener, nothing here mirrors them.
        rightLabelScroll.setHorizontalScrollView(rightContentScroll);
        rightContentScroll.setHorizontalScrollView(rightLabelScroll);
        leftContentList = findViewById(R.id.lv_left_content);
        rightContentList = findViewById(R.id.lv_right_content);

        limitPriceView = findViewById(R.id.tv_hyName);
        buyPlusView = findViewById(R.id.tv_plus);
        buyPriceView = findViewById(R.id.tv_buy_price);
        buyReduceView = findViewById(R.id.tv_reduce);
        buyVolumeView = findViewById(R.id.tv_zhangshu);

        buyPanel = findViewById(R.id.llyt_buy);

        // Here the left list shows the quote rows, and no buy-side adapter is bound.
        leftContentList.setAdapter(listAdapter);
        rightContentList.setAdapter(sellAdapter);
    }

    @Override
    protected void loadData() {
        super.loadData();

        buyReduceView.setOnClickListener(clickListener);
        buyPlusView.setOnClickListener(clickListener);

        buyPriceView.setOnClickListener(clickListener);
        findViewById(R.id.btn_click_order).setOnClickListener(clickListener);
    }

    @Override
    public void refreshView() {
        // Only the sell side is refreshed; a selected row must exist in sellQuotes, or get()
        // throws.
        sellAdapter.setData(sellQuotes, sellPriceRows);
        listAdapter.setViews(quoteViews);
        if (selectedIndex != -1) {
            ArrayList<StockData> tmpSellQuotes = new ArrayList<StockData>();
            tmpSellQuotes.addAll(sellQuotes);
            setPriceAndVolume(buyPriceType, tmpSellQuotes.get(selectedIndex), buyPriceView, limitPriceView);
        }
        scrollToHighlight(leftContentList, quoteViews);
    }

    @Override
    public void initLabelBars() {
        rightLabelScroll.setRenGurightLabelBar(indexList);
    }

    @Override
    public void click(View v) {
        switch(v.getId()) {
            case R.id.cb_click_sell:
            case R.id.cb_rg_click_buy:
                // The tag carries the row index; the buy price and name are filled from the
                // sell-side quote at that row, then the order volumes are recalculated.
                selectedIndex = (int)v.getTag();
                listAdapter.setSelected(selectedIndex);
                setPriceAndVolume(buyPriceType, (StockData) sellAdapter.getItem(selectedIndex), buyPriceView, limitPriceView);
                updateOrderVolumes();
                break;
            case R.id.tv_reduce: {
                // Steps down only when the trimmed text is numeric; "0.0001" falls to 0 and shows
                // "0.0000" rather than going negative, while "2.5000" becomes "2.4999".
                try {
                    if (StringUtils.isNumeric(buyPriceView.getText().toString().trim())) {
                        String price = buyPriceView.getText().toString().trim();
                        double newPrice = new BigDecimal(price).subtract(new BigDecimal(0.0001)).doubleValue();
                        if (newPrice > 0.0f) {
                            buyPriceView.setText(String.format("%.4f", new Object[]{Double.valueOf(newPrice)}));
                        } else {
                            buyPriceView.setText("0.0000");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.tv_plus: {
                // No upper bound; "2.5000" becomes "2.5001", and a failure is printed and leaves
                // the text unchanged.
                try {
                    if (StringUtils.isNumeric(buyPriceView.getText().toString().trim())) {
                        String price = buyPriceView.getText().toString().trim();
                        double newPrice = new BigDecimal(price).add(new BigDecimal(0.0001)).doubleValue();
                        buyPriceView.setText(String.format("%.4f", new Object[]{Double.valueOf(newPrice)}));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
            }
            case R.id.tv_buy_price:
                // Ignored while selectedIndex is -1; otherwise the popup uses the selected
                // sell-side quote, the same one the buy field was filled from.
                if (selectedIndex != -1)
                    showPricePopup(sellQuotes.get(selectedIndex), buyPriceView, buyPanel, buyPriceType);
                break;
            case R.id.btn_click_order:
                showOrderConfirm();
                break;
        }
    }
}
