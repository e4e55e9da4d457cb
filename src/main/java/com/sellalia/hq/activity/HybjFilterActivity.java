/*
 * Shows a filter screen where the user picks a market, a stock or fund from that market, and one
 * option in each of four button groups, then hands those choices back to the calling activity. The
 * pick lists come from filterStocks, which splits the app's menu items into funds and stocks by
 * market, sorts them and concatenates the groups in a fixed order. initListeners restores the menu
 * and, when saving is switched on, the last saved choices from preferences. The Select methods
 * move the highlight within each button group, and the market and stock pickers rebuild stockList
 * and selectedStock. Pressing OK returns the choices as intent extras with each position lowered
 * by one, and onDestroy persists them when saving is on.
 */
package com.sellalia.hq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockSnapshotList;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.view.MarketPickerDialog;
import com.sellalia.common.view.MarketPickerPopup;
import com.sellalia.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HybjFilterActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout rootLayout;
    private TextView titleView;
    private TextView marketView, stockView;
    private ImageView saveImage;
    private Button okButton;
    /**
     * One button per option in each group, indexed by the matching position field, so each
     * position must stay within its array (0..2, 0..4, 0..6 and 0..3).
     */
    private Button[] typeButtons, dateButtons, xsdButtons, hydButtons;

    /**
     * Current stock or fund; defaults to the first menu item and is replaced by a saved choice, a
     * market change or a stock pick. May stay null when the menu is empty.
     */
    private StockItem selectedStock;
    /**
     * Pick list shared by initListeners, the market picker callback and the stock popup; it is
     * cleared and refilled in place rather than reassigned, so the popup instance built from it
     * sees the same list object.
     */
    private List<StockItem> stockList = new ArrayList<>();

    /**
     * Mirrors the persisted is_save_hysx flag and decides whether onDestroy writes the current
     * filter to preferences.
     */
    private boolean saveEnabled = false;
    /**
     * Set only by the OK button, so onDestroy can tell a confirmed exit from a back or system
     * close.
     */
    private boolean confirmed = false;

    /**
     * Each pair holds the selected index and the index currently highlighted, which lets a Select
     * method un-highlight the old button after highlighting the new one.
     */
    private int lastTypePos = 0, typePos = 0;
    private int lastDatePos = 0, datePos = 0;
    private int lastXsdPos = 0, xsdPos = 0;
    /**
     * The hyd group starts on its second option, so its default exported value is 0 rather than
     * -1.
     */
    private int lastHydPos = 1, hydPos = 1;

    /**
     * Nothing to do here; views are looked up in initEvents.
     */
    @Override
    protected void initViews() {

    }

    /**
     * Looks up every view this screen uses. It has to run after initData has set the content view,
     * otherwise findViewById returns null and later calls on these fields fail.
     */
    @Override
    protected void initEvents() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        titleView = (TextView) findViewById(R.id.tv_title);
        marketView = (TextView) findViewById(R.id.tv_market);
        stockView = (TextView) findViewById(R.id.tv_stock);
        saveImage = (ImageView) findViewById(R.id.iv_save);
        okButton = (Button) findViewById(R.id.btn_ok);

        typeButtons = new Button[3];
        typeButtons[0] = (Button) findViewById(R.id.type_1);
        typeButtons[1] = (Button) findViewById(R.id.type_2);
        typeButtons[2] = (Button) findViewById(R.id.type_3);

        dateButtons = new Button[5];
        dateButtons[0] = (Button) findViewById(R.id.date_1);
        dateButtons[1] = (Button) findViewById(R.id.date_2);
        dateButtons[2] = (Button) findViewById(R.id.date_3);
        dateButtons[3] = (Button) findViewById(R.id.date_4);
        dateButtons[4] = (Button) findViewById(R.id.date_5);

        xsdButtons = new Button[7];
        xsdButtons[0] = (Button) findViewById(R.id.xsd_1);
        xsdButtons[1] = (Button) findViewById(R.id.xsd_2);
        xsdButtons[2] = (Button) findViewById(R.id.xsd_3);
        xsdButtons[3] = (Button) findViewById(R.id.xsd_4);
        xsdButtons[4] = (Button) findViewById(R.id.xsd_5);
        xsdButtons[5] = (Button) findViewById(R.id.xsd_6);
        xsdButtons[6] = (Button) findViewById(R.id.xsd_7);

        hydButtons = new Button[4];
        hydButtons[0] = (Button) findViewById(R.id.hyd_1);
        hydButtons[1] = (Button) findViewById(R.id.hyd_2);
        hydButtons[2] = (Button) findViewById(R.id.hyd_3);
        hydButtons[3] = (Button) findViewById(R.id.hyd_4);
    }

    /**
     * Registers this activity as the click handler for back, the save toggle and OK; onClick tells
     * them apart by view id.
     */
    @Override
    protected void loadData() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        saveImage.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_hybj_filter);
    }

    /**
     * Writes both forms of each position: the raw index, which initListeners reads back to restore
     * highlights, and the index minus one, the same value OK returns. For example, the default
     * hydPos of 1 is stored as 1 under hybj_hyd_pos and 0 under hybj_hyd. The stock is stored as
     * Gson JSON.
     */
    private void saveFilter() {
        app.spUtils.put("hybj_title", new Gson().toJson(selectedStock));
        app.spUtils.put("hybj_type_pos", typePos);
        app.spUtils.put("hybj_date_pos", datePos);
        app.spUtils.put("hybj_xsd_pos", xsdPos);
        app.spUtils.put("hybj_hyd_pos", hydPos);
        app.spUtils.put("hybj_type", typePos - 1);
        app.spUtils.put("hybj_date", datePos - 1);
        app.spUtils.put("hybj_xsd", xsdPos - 1);
        app.spUtils.put("hybj_hyd", hydPos - 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the result as cancelled unless OK was pressed.
        if (!confirmed) {
            setResult(Activity.RESULT_CANCELED);
        }
        // With saving on, the current choices are persisted whether or not OK was pressed.
        if (saveEnabled) {
            saveFilter();
        }
        // The pickers are shared instances obtained through getInstance, so their listeners, which
        // capture this activity, are cleared here.
        MarketPickerPopup.getInstance(getApplicationContext(), stockList).clearListener();
        MarketPickerDialog.getInstance(getApplicationContext()).clearListener();
    }

    @Override
    protected void initListeners() {
        MarketPickerDialog.setFirstShow(true);
        MarketPickerPopup.setFirstShow(true);
        titleView.setText(R.string.ql_title_sxtj);
        // Falls back to the menu cached as JSON under txbj_menu only when the in-memory menu is
        // empty; a null parse leaves the empty menu in place.
        if (app.mTMenu.items.size() == 0) {
            StockSnapshotList cachedMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), StockSnapshotList.class);
            if (cachedMenu != null) {
                app.mTMenu = cachedMenu;
            }
        }
        if (app.mTMenu.items.size() != 0) {
            selectedStock = app.mTMenu.items.get(0);
        }
        // When the save flag is set, the saved stock replaces the default first item, and each
        // position and its last-highlighted twin are loaded together so the Select methods
        // deselect the right button later.
        if (app.spUtils.getBoolean("is_save_hysx")) {
            saveImage.setImageResource(R.mipmap.rbtn_on);
            saveEnabled = true;
            String titleJson = app.spUtils.getString("hybj_title");
            StockItem savedStock = new Gson().fromJson(titleJson, StockItem.class);
            if (savedStock != null) {
                selectedStock = savedStock;
            }
            typePos = app.spUtils.getInt("hybj_type_pos");
            lastTypePos = typePos;
            datePos = app.spUtils.getInt("hybj_date_pos");
            lastDatePos = datePos;
            xsdPos = app.spUtils.getInt("hybj_xsd_pos");
            lastXsdPos = xsdPos;
            hydPos = app.spUtils.getInt("hybj_hyd_pos");
            lastHydPos = hydPos;
        }
        // Any market other than 1 shows the second label, the same one the market picker maps to
        // condition 2.
        if (selectedStock != null) {
            marketView.setText(selectedStock.market == 1 ? "\u4e0a\u6d77" : "\u6df1\u5733");
            stockView.setText(selectedStock.name);
        }
        stockList.clear();
        // Markets 1 and 18 list only market 1 items, markets 2 and 19 list only the other market,
        // and any other value, including a null stock, lists everything. For example, a saved
        // stock with market 19 gives filterStocks condition 2.
        switch (selectedStock == null ? 0 : selectedStock.market) {
            case 1:
            case 18:
                stockList.addAll(filterStocks(app.mTMenu.items, 1));
                break;
            case 2:
            case 19:
                stockList.addAll(filterStocks(app.mTMenu.items, 2));
                break;
            default:
                stockList.addAll(filterStocks(app.mTMenu.items, 0));
        }
        // Highlights one button per group; a restored position outside its array would throw here.
        typeButtons[typePos].setSelected(true);
        dateButtons[datePos].setSelected(true);
        xsdButtons[xsdPos].setSelected(true);
        hydButtons[hydPos].setSelected(true);
    }

    @Override
    protected void handleHandlerMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_save:
                if (saveEnabled) {
                    saveImage.setImageResource(R.mipmap.rbtn_off);
                    saveEnabled = false;
                    app.spUtils.put("is_save_hysx", saveEnabled);
                } else {
                    saveImage.setImageResource(R.mipmap.rbtn_on);
                    saveEnabled = true;
                    app.spUtils.put("is_save_hysx", saveEnabled);
                }
                break;
            case R.id.btn_ok:
                // Every position goes out lowered by one, so a first-option choice is sent as -1;
                // for example datePos 0 becomes hybj_date -1. selectedStock goes in as an extra
                // and may be null.
                confirmed = true;
                Intent intent = new Intent();
                intent.putExtra("hybj_title", selectedStock);
                intent.putExtra("hybj_type", typePos - 1);
                intent.putExtra("hybj_date", datePos - 1);
                intent.putExtra("hybj_xsd", xsdPos - 1);
                intent.putExtra("hybj_hyd", hydPos - 1);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    public void SelectHyDate(View view) {
        // Maps the clicked id to an index; an unknown id leaves datePos unchanged, which then
        // matches lastDatePos and returns early.
        switch (view.getId()) {
            case R.id.date_1:
                datePos = 0;
                break;
            case R.id.date_2:
                datePos = 1;
                break;
            case R.id.date_3:
                datePos = 2;
                break;
            case R.id.date_4:
                datePos = 3;
                break;
            case R.id.date_5:
                datePos = 4;
                break;
        }
        // Reselecting the highlighted button changes nothing, which avoids deselecting it on the
        // next line.
        if (datePos == lastDatePos) {
            return;
        }
        dateButtons[datePos].setSelected(true);
        dateButtons[lastDatePos].setSelected(false);
        lastDatePos = datePos;
    }

    /**
     * Same scheme as SelectHyDate for the four hyd buttons.
     */
    public void SelectHyHyd(View view) {
        switch (view.getId()) {
            case R.id.hyd_1:
                hydPos = 0;
                break;
            case R.id.hyd_2:
                hydPos = 1;
                break;
            case R.id.hyd_3:
                hydPos = 2;
                break;
            case R.id.hyd_4:
                hydPos = 3;
                break;
        }
        if (hydPos == lastHydPos) {
            return;
        }
        hydButtons[hydPos].setSelected(true);
        hydButtons[lastHydPos].setSelected(false);
        lastHydPos = hydPos;
    }

    /**
     * Same scheme as SelectHyDate for the three type buttons.
     */
    public void SelectHyType(View view) {
        switch (view.getId()) {
            case R.id.type_1:
                typePos = 0;
                break;
            case R.id.type_2:
                typePos = 1;
                break;
            case R.id.type_3:
                typePos = 2;
                break;
        }
        if (typePos == lastTypePos) {
            return;
        }
        typeButtons[typePos].setSelected(true);
        typeButtons[lastTypePos].setSelected(false);
        lastTypePos = typePos;
    }

    /**
     * Same scheme as SelectHyDate for the seven xsd buttons.
     */
    public void SelectHyXsd(View view) {
        switch (view.getId()) {
            case R.id.xsd_1:
                xsdPos = 0;
                break;
            case R.id.xsd_2:
                xsdPos = 1;
                break;
            case R.id.xsd_3:
                xsdPos = 2;
                break;
            case R.id.xsd_4:
                xsdPos = 3;
                break;
            case R.id.xsd_5:
                xsdPos = 4;
                break;
            case R.id.xsd_6:
                xsdPos = 5;
                break;
            case R.id.xsd_7:
                xsdPos = 6;
                break;
        }
        if (xsdPos == lastXsdPos) {
            return;
        }
        xsdButtons[xsdPos].setSelected(true);
        xsdButtons[lastXsdPos].setSelected(false);
        lastXsdPos = xsdPos;
    }

    /**
     * Opens the shared market picker after resetting it, preselecting the label that matches the
     * current stock's market.
     */
    public void SelectMarket(View view) {
        MarketPickerDialog.reset();
        MarketPickerDialog picker = MarketPickerDialog.getInstance(getApplicationContext());
        if (selectedStock != null) {
            picker.selectLabel(selectedStock.market == 1 ? "\u4e0a\u6d77" : "\u6df1\u5733");
        }
        picker.setListener(new MarketPickerDialog.OnMarketPickedListener() {
            @Override
            public void onMarketPicked(String marketName) {
                // The list is rebuilt before anything else, so even a pick that is rejected below
                // leaves stockList refilled.
                stockList.clear();
                if (TextUtils.equals(marketName, "\u5168\u90e8")) {
                    stockList.addAll(filterStocks(app.mTMenu.items, 0));
                } else {
                    // The label that the market view shows for markets other than 1 maps to
                    // condition 2; any other name maps to 1.
                    int market = TextUtils.equals(marketName, "\u6df1\u5733") ? 2 : 1;
                    if (market == 1) {
                        stockList.addAll(filterStocks(app.mTMenu.items, 1));
                    } else if (market == 2) {
                        stockList.addAll(filterStocks(app.mTMenu.items, 2));
                    }
                    // An empty market is rejected: the user gets a toast, the list falls back to
                    // all markets, and the market label and selected stock stay as they were.
                    if (stockList.size() == 0 && market == 2) {
                        showToast("\u5f53\u524d\u6df1\u5733\u5e02\u573a\u65e0\u6807\u7684");
                        stockList.addAll(filterStocks(app.mTMenu.items, 0));
                        return;
                    } else if (stockList.size() == 0 && market == 1) {
                        showToast("\u5f53\u524d\u4e0a\u6d77\u5e02\u573a\u65e0\u6807\u7684");
                        stockList.addAll(filterStocks(app.mTMenu.items, 0));
                        return;
                    }
                }
                // Only reached for the all-markets choice or a non-empty market; an empty
                // all-markets list leaves the views unchanged.
                if (stockList.size() == 0) {
                    return;
                }
                marketView.setText(TextUtils.isEmpty(marketName) ? "" : marketName);
                // Switching markets resets the stock to the first item of the new list, so the
                // stock shown always belongs to the shown market.
                selectedStock = stockList.get(0);
                stockView.setText(selectedStock.name);
                MarketPickerPopup.setFirstShow(true);
            }
        });
        picker.showAtBottom(rootLayout);
    }

    /**
     * With no items there is nothing to pick, so the popup is not shown.
     */
    public void SelectStock(View view) {
        if (stockList.size() == 0) {
            return;
        }
        MarketPickerPopup.reset();
        MarketPickerPopup picker = MarketPickerPopup.getInstance(getApplicationContext(), stockList);
        // Preselects the current stock by name; this assumes selectedStock is set whenever
        // stockList has items.
        picker.selectLabel(selectedStock.name);
        picker.setListener(new MarketPickerPopup.OnMarketSelectedListener() {
            @Override
            public void onMarketSelected(StockItem item) {
                selectedStock = item;
                stockView.setText(item == null ? "" : item.name);
            }
        });
        picker.showAtBottom(rootLayout);
    }

    /**
     * Builds the ordered pick list. Items that are null or have an empty name are skipped.
     * Category 5 items are funds, all others stocks, and market 1 goes to the first pair of lists
     * while every other market value goes to the second. Condition 0 returns first-market funds,
     * second-market funds, first-market stocks, then second-market stocks. Condition 1 returns
     * only the first-market funds and stocks, condition 2 only the second-market ones, and any
     * other condition returns an empty list.
     */
    private List<StockItem> filterStocks(List<StockItem> originStocks, int condition) {
        List<StockItem> stocks = new ArrayList<>();
        List<StockItem> shFunds = new ArrayList<>();
        List<StockItem> szFunds = new ArrayList<>();
        List<StockItem> shStocks = new ArrayList<>();
        List<StockItem> szStocks = new ArrayList<>();
        if (condition == 0) {// 全部市场
            StockItem f510300 = null, f159919 = null;
            if (originStocks != null && originStocks.size() > 0) {
                for (StockItem stockItem : originStocks) {
                    if (stockItem == null || StringUtils.isEmpty(stockItem.name)) {
                        continue;
                    }
                    // Code 510300 is remembered but kept in its list, while 159919 is held out of
                    // the second-market funds so it can be placed below.
                    if (stockItem.category == 5) {
                        if (stockItem.market == 1) {
                            shFunds.add(stockItem);
                            if (stockItem.code.equals("510300")) {
                                f510300 = stockItem;
                            }
                        } else {
                            if (stockItem.code.equals("159919")) {
                                f159919 = stockItem;
                            } else {
                                szFunds.add(stockItem);
                            }
                        }
                    } else {// 股票
                        if (stockItem.market == 1) {
                            shStocks.add(stockItem);
                        } else {
                            szStocks.add(stockItem);
                        }
                    }
                }
            }
            Collections.sort(shFunds);
            // When both codes are present, 159919 goes into the first-market funds right after
            // 510300. For example, sorted [A, 510300, B] becomes [A, 510300, 159919, B]. The loop
            // keeps the last index whose code is 510300.
            if (f510300 != null && f159919 != null) {
                // 如果既有510300也有159919，则要按照510300 -> 159919顺选基金排列
                int pos_510300 = -1;
                for (int pos = 0; pos < shFunds.size(); pos++) {
                    StockItem fund = shFunds.get(pos);
                    if (fund != null && !StringUtils.isEmpty(fund.code) &&
                            TextUtils.equals("510300", fund.code)) {// 如果包含510300
                        pos_510300 = pos;
                    }
                }
                if (pos_510300 != -1) {
                    if (pos_510300 == shFunds.size() - 1) {// 如果510300是最后一只基金
                        shFunds.add(f159919);
                    } else {// 510300不是最后一只基金
                        shFunds.add(pos_510300 + 1, f159919);
                    }
                }
            } else if (f159919 != null && f510300 == null){
                szFunds.add(f159919);
            }
            Collections.sort(shStocks);
            Collections.sort(szFunds);
            Collections.sort(szStocks);
            if (shFunds.size() > 0) stocks.addAll(shFunds);
            if (szFunds.size() > 0) stocks.addAll(szFunds);
            if (shStocks.size() > 0) stocks.addAll(shStocks);
            if (szStocks.size() > 0) stocks.addAll(szStocks);
        } else if (condition == 1 || condition == 2) {
            // Same split as the condition 0 loop, without any special handling of the two fund
            // codes.
            if (originStocks != null && originStocks.size() > 0) {
                for (StockItem stockItem : originStocks) {
                    if (stockItem == null || StringUtils.isEmpty(stockItem.name)) {
                        continue;
                    }
                    if (stockItem.category == 5) {
                        if (stockItem.market == 1) {
                            shFunds.add(stockItem);
                        } else {
                            szFunds.add(stockItem);
                        }
                    } else {
                        // 股票
                        if (stockItem.market == 1) {
                            shStocks.add(stockItem);
                        } else {
                            szStocks.add(stockItem);
                        }
                    }
                }
            }
            Collections.sort(shFunds);
            Collections.sort(shStocks);
            Collections.sort(szFunds);
            Collections.sort(szStocks);
            if (condition == 1) {
                if (shFunds.size() > 0) stocks.addAll(shFunds);
                if (shStocks.size() > 0) stocks.addAll(shStocks);
            } else if (condition == 2) {
                if (szFunds.size() > 0) stocks.addAll(szFunds);
                if (szStocks.size() > 0) stocks.addAll(szStocks);
            }
        }
        return stocks;
    }

}
