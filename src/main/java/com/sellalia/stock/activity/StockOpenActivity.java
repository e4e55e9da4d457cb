/*
 * Shows the logged-in account's stock holdings in an expandable list, above a three-page ViewPager
 * of RMB, US and HK fragments built from intent extras, with one dot indicator per page.
 * queryPositions sends the request through app.mTradegpNet with this activity's handler. The reply
 * arrives in handleHandlerMessage as a RecordSet, whose columns are mapped through config-driven
 * fieldIndexes into FundAccountInfo objects stored in app.lstStock. showPositions then copies
 * these into PositionInfo rows and builds a new adapter. expandedIndex and each row's selected
 * flag decide which row is highlighted and shows its detail panel. The row buttons store the row
 * as JSON in preferences and open SubMainActivity.
 */
package com.sellalia.stock.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dataset.RecordSet;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.ResultEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BasicInfoResponse;
import com.sellalia.common.bean.ExtendedPair;
import com.sellalia.common.bean.FundAccountInfo;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.stock.fragment.StockHkFragment;
import com.sellalia.stock.fragment.StockRmbFragment;
import com.sellalia.stock.fragment.StockUsFragment;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class StockOpenActivity extends BaseActivity {

    private FundAccountInfo rmbStock;
    private FundAccountInfo usStock;
    private FundAccountInfo hkStock;

    private ListView stockListView;
    private BaseListAdapter<PositionInfo> positionAdapter;

    private ConfigParser tradeCfg;
    /**
     * Filled once in initEvents and reused for every reply. handleHandlerMessage reads entries 0
     * to 7, so the array needs at least eight.
     */
    private int[] fieldIndexes = null;
    private List<PositionInfo> positions = new ArrayList<>();

    /**
     * Static, so it is shared by every instance. It is sent unchanged as the request's trade type.
     */
    private static int tradeType = 0;

    /**
     * Position of the row whose panel is open, or -1 for none. It is reset to -1 before every
     * requery because the list is rebuilt.
     */
    private int expandedIndex = -1;

    private ViewPager pager;
    private ImageView indicatorImage;
    private ImageView[] indicators;
    private ViewGroup indicatorGroup;
    List<Fragment> fragments;

    // Reads the record column index of each holdings list column from the trade config
	private int[] loadFieldIndexes() {
        if (tradeCfg == null) {
            tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        }
        // The count comes from key "cn" and defaults to 8. Each key "c1".."cN" holds a
        // comma-separated value; its field 3 is split again on ':' and field 1 of that split is
        // the column index.
        int count = tradeCfg.getInt("tra_股票持仓列表", "cn", 8);
        int[] fieldIndexes = new int[count];
        for (int i = 0; i < count; i++) {
            String value = tradeCfg.getString("tra_股票持仓列表", "c" + (i + 1), "");
            String field = StringUtils2.getField(value, 3, ',');
            fieldIndexes[i] = StringUtils2.getIntField(field, 1, ':');
        }
        return fieldIndexes;
    }

    private void queryPositions() {
        LogUtil.logInfoWithTag("StockOpenActivity", "[146,10] 查询股票持仓");
        // The dialog is dismissed when a what 100 reply arrives in handleHandlerMessage.
        showLoadingDialog("请求数据,请稍后...");
        // Pointing the shared network object at this activity's handler before sending makes the
        // reply arrive in handleHandlerMessage here.
        app.mTradegpNet.setHandler(messageHandler);

        ExtendedPair requestPair = new ExtendedPair();
        // Reads the login config, so a logged-in trade session is needed. onResume and onEvent
        // check app.isGpLogin first, but initListeners calls this directly.
        BasicInfoResponse.LoginConfig loginInfo = app.gpAccountInfo.loginConfig;
        requestPair.fundAccount = loginInfo.fundAccount;
        requestPair.tradeAccount = loginInfo.tradeAccount;
        // Asks for up to 50 records starting at index 0; no further pages are requested here.
        requestPair.startIndex = 0;
        requestPair.tradeType = tradeType;
        requestPair.count = 50;
        app.mTradegpNet.sendSubType10(requestPair);
    }

    @Override
    public void onEvent(ResultEvent event) {
        super.onEvent(event);
        switch (event.getCode()) {
            // Code 3 with the string "DisconnectGPSucceed" re-sends the query, but only when
            // logged in and hasPendingRequest, inherited from BaseActivity, is true.
            case 3:
                Object result = event.getData();
                if (result instanceof String) {
                    if (TextUtils.equals("DisconnectGPSucceed",(String)result)) {
                        if (app.isGpLogin && hasPendingRequest) {
                            expandedIndex = -1;
                            queryPositions();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the holdings every time the screen returns to the foreground while logged in.
        if (app.isGpLogin) {
            expandedIndex = -1;
            queryPositions();
        }
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // Each of these may be null when its extra is absent. They are only passed to the page
        // fragments.
        rmbStock = (FundAccountInfo) intent.getSerializableExtra("TradeStock_Stock");
        usStock = (FundAccountInfo) intent.getSerializableExtra("TradeStock_Stock_US");
        hkStock = (FundAccountInfo) intent.getSerializableExtra("TradeStock_Stock_HK");
    }

    @Override
    protected void initListeners() {
        // The reply needs fieldIndexes from initEvents, and the indicatorGroup and pager used
        // below also come from initEvents.
        queryPositions();

        fragments = new ArrayList<>();
        Fragment f1 = StockRmbFragment.newInstance(rmbStock);
        Fragment f2 = StockUsFragment.newInstance(usStock);
        Fragment f3 = StockHkFragment.newInstance(hkStock);

        fragments.add(f1);
        fragments.add(f2);
        fragments.add(f3);

        // One indicator per fragment; the count 3 matches the three pages added above.
        indicators = new ImageView[3];
        for (int i = 0; i < indicators.length; i++) {
            // Set margins.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
            // Each dot is 15x15 pixels with a 15-pixel gap to its right.
            lp.setMargins(0, 0, 15, 0);
            indicatorImage = new ImageView(this);
            // Set layout params.
            indicatorImage.setLayoutParams(lp);
            indicators[i] = indicatorImage;
            // Indecate which one is selected.
            if(i==0) {
                indicators[i].setBackgroundResource(R.mipmap.label_circle_select);
            } else {
                indicators[i].setBackgroundResource(R.mipmap.label_circle_normal);
            }
            indicatorGroup.addView(indicators[i]);
        }
        pager.setAdapter(new StockPagerAdapter(fragments, getSupportFragmentManager()));
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageSelected(int position) {
                // Indecate which one is selected.
                for (int i = 0; i < indicators.length; i++) {
                    // Marks the new page's dot and resets every other dot. For example, selecting
                    // page 2 leaves dots 0 and 1 normal.
                    indicators[position]
                            .setBackgroundResource(R.mipmap.label_circle_select);

                    if (position != i) {
                        indicators[i]
                                .setBackgroundResource(R.mipmap.label_circle_normal);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("股票持仓");

        stockListView = (ListView) findViewById(R.id.lv_stock_grid);
        pager = (ViewPager) findViewById(R.id.myPager);
        indicatorGroup = (ViewGroup) findViewById(R.id.viewGroup);

        // Loaded only once per instance.
        if (fieldIndexes == null) {
            fieldIndexes = loadFieldIndexes();
        }
    }

    public void showPositions(List<FundAccountInfo> lstStock) {
        // Clears and refills the same list that RowToggleListener indexes, so row positions refer
        // to the new rows.
        positions.clear();
        for (int i = 0; i < lstStock.size(); i++) {
            PositionInfo position = new PositionInfo();
            position.nameDetail = lstStock.get(i).nameDetail;
            position.name = lstStock.get(i).name;
            position.typeText = lstStock.get(i).typeText;
            position.typeDetail = lstStock.get(i).typeDetail;
            position.usable = lstStock.get(i).usable;
            position.usableDetail = lstStock.get(i).usableDetail;
            position.profitLossDetail = lstStock.get(i).profitLossDetail;
            position.profitLoss = lstStock.get(i).profitLoss;
            position.code = lstStock.get(i).code;
            position.market = lstStock.get(i).market;
            positions.add(position);
        }

        positionAdapter = new BaseListAdapter<PositionInfo>(this, R.layout.ql_item_listview_stock_position_content, positions) {
            @Override
            public void convert(AdapterHelper helper, final PositionInfo item) {
                // The text colour depends on typeText: containing "-" gives blue, and anything
                // else gives red.
                int rowColor = getResources().getColor(R.color.text_blue);
                if (item.typeText.indexOf("-") != -1) {
                    rowColor = getResources().getColor(R.color.text_blue);
                } else {
                    rowColor = getResources().getColor(R.color.red);
                }
                helper.setText2(R.id.tv_name,item.name);
                helper.setText2(R.id.tv_name1,item.nameDetail);

                helper.setText2(R.id.tv_use,""+item.usable);
                helper.setText2(R.id.tv_use1,""+item.usableDetail);

                helper.setText2(R.id.tv_fdyk,item.profitLoss);
                helper.setText2(R.id.tv_fdyk1,item.profitLossDetail);

                helper.setText2(R.id.tv_type,item.typeText);
                helper.setText2(R.id.tv_type1,item.typeDetail);

                // Selected rows get white text on the bg_red background. Unselected rows use
                // rowColor on a transparent background.
                setRowTextColor(helper, item.selected ? Color.WHITE : rowColor);
                helper.getView(R.id.ll_group).setBackgroundColor(item.selected ? getResources().getColor(R.color.bg_red) : Color.TRANSPARENT);

                // For the expanded row, the panel is open while the row is selected, so
                // rebinding the same view keeps its state.
                if (expandedIndex == helper.getPosition()) {
                    if (item.selected) {
                        helper.getView(R.id.ll_show_stock).setVisibility(View.VISIBLE);
                        helper.getView(R.id.ll_group).setBackgroundColor(getResources().getColor(R.color.bg_red));
                        setRowTextColor(helper, Color.WHITE);
                    } else {
                        helper.getView(R.id.ll_show_stock).setVisibility(View.GONE);
                        helper.getView(R.id.ll_group).setBackgroundColor(Color.TRANSPARENT);
                        // An expanded row that was toggled off shows bg_red-coloured text instead
                        // of rowColor, until another row becomes the expanded one.
                        setRowTextColor(helper, getResources().getColor(R.color.bg_red));
                    }
                }else{
                    // In this branch the position never equals expandedIndex, so the panel is
                    // always hidden.
                    helper.getView(R.id.ll_show_stock).setVisibility(expandedIndex != helper.getPosition()?View.GONE:View.VISIBLE);
                }

                // Listeners are rebuilt on every bind because list item views are reused for
                // different rows and must act on the row now shown.
                helper.getView(R.id.ll_group).setOnClickListener(new RowToggleListener(helper.getPosition()));
                helper.getView(R.id.tv_stock_p_mr).setOnClickListener(new BuyClickListener(item));
                helper.getView(R.id.tv_stock_p_mc).setOnClickListener(new SellClickListener(item));
                helper.getView(R.id.tv_stock_p_hq).setOnClickListener(new QuoteClickListener(item));
            }
        };

        stockListView.setAdapter(positionAdapter);

    }

    @Override
    protected void loadData() {


    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_stock_open);
    }

    @Override
    protected void handleHandlerMessage(Message message) {
        LogUtil.logInfoWithTag("StockOpenActivity", "what:" + message.what + " arg1:" + message.arg1);
        // 100 carries a reply; -100 and 102 carry error text; other codes are ignored.
        switch (message.what) {
            case 100:
                dismissLoadingDialog();
            	// arg1 10 marks the holdings reply sent by queryPositions.
            	if (message.arg1 == 10) {
                    if (message.obj instanceof RecordSet) {
                        RecordSet recordSet = (RecordSet) message.obj;
                        if (recordSet != null) {
                            int recordCount = recordSet.getRowCount();
                            List<FundAccountInfo> lstFundAccount = new ArrayList<>();
                            // Column mapping by fieldIndexes entry: 0 name, 1 nameDetail, 2
                            // typeText, 3 typeDetail, 4 usable, 5 usableDetail, 6 profitLoss, 7
                            // profitLossDetail.
                            for (int i = 0; i < recordCount; ++i) {
                                FundAccountInfo account = new FundAccountInfo();
                                recordSet.moveTo(i);
                                recordSet.getString(1);
                                account.name = recordSet.getString(fieldIndexes[0]);
                                account.usable = recordSet.getInt(fieldIndexes[4]);
                                account.profitLossDetail = recordSet.getString(fieldIndexes[7]);
                                recordSet.getString(23);
                                // Market and code come from the fixed columns 7 and 8 rather than
                                // from the config.
                                account.market = recordSet.getInt(7);
                                account.code = recordSet.getString(8);
                                account.nameDetail = recordSet.getString(fieldIndexes[1]);
                                account.typeText = recordSet.getString(fieldIndexes[2]);
                                account.typeDetail = recordSet.getString(fieldIndexes[3]);
                                account.profitLoss = recordSet.getString(fieldIndexes[6]);
                                account.usableDetail = recordSet.getInt(fieldIndexes[5]);

                                lstFundAccount.add(account);
                            }
                            // Replaces the app-wide list that showPositions is then given.
                            app.lstStock = lstFundAccount;
                        }

                        // An empty result clears the list, so previously shown rows are removed.
                        if(app.lstStock != null){
                            showPositions(app.lstStock);
                        }
                    }
                }
                break;
            case -100:
                // The cast expects the error payload to be a String.
                showErrorDialog((String) message.obj);
                break;
            case 102:
                if (message.obj instanceof String) {
                    showErrorDialog((String) message.obj);
                }
                break;
        }
    }

    private void setRowTextColor(AdapterHelper helper, int color) {
        helper.setTextColor2(R.id.tv_name,color);
        helper.setTextColor2(R.id.tv_name1,color);

        helper.setTextColor2(R.id.tv_use,color);
        helper.setTextColor2(R.id.tv_use1,color);

        helper.setTextColor2(R.id.tv_fdyk,color);
        helper.setTextColor2(R.id.tv_fdyk1,color);

        helper.setTextColor2(R.id.tv_type,color);
        helper.setTextColor2(R.id.tv_type1,color);
    }

    private class QuoteClickListener implements View.OnClickListener{

        private PositionInfo position;

        public QuoteClickListener(PositionInfo position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            OrderRecord orderRecord = new OrderRecord();
            orderRecord.name = position.name;
            // The byte cast keeps only the low 8 bits of the market value.
            orderRecord.market = (byte) position.market;
            orderRecord.code = position.code;
            orderRecord.extra = position.extra;
            // The chosen instrument is passed on through the "hyinfo" preference as Gson JSON
            // rather than as an intent extra.
            PrefsHelper.getInstance(appContext).putString("hyinfo",
                    new Gson().toJson(orderRecord));

            Intent intentPrice = new Intent(StockOpenActivity.this, SubMainActivity.class);
            // Quote uses sub_index 2, while buy and sell use 4.
            intentPrice.putExtra("sub_index", 2);
            startActivity(intentPrice);

        }
    }

    private class SellClickListener implements View.OnClickListener {

        private PositionInfo position;

        public SellClickListener(PositionInfo position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            OrderRecord orderRecord = new OrderRecord();
            orderRecord.name = position.name;
            orderRecord.market = (byte) position.market;
            orderRecord.code = position.code;
            orderRecord.extra = position.extra;
            PrefsHelper.getInstance(appContext).putString("hyinfo",
                    new Gson().toJson(orderRecord));

            // Sell sets isPurchase false and buy sets it true. Both set isMarket true before
            // opening the same sub_index 4 screen.
            app.isPurchase = false;
            app.isMarket = true;

            Intent intentOrder = new Intent(StockOpenActivity.this, SubMainActivity.class);
            intentOrder.putExtra("sub_index", 4);
            startActivity(intentOrder);
        }
    }

    private class BuyClickListener implements View.OnClickListener {

        private PositionInfo position;

        public BuyClickListener(PositionInfo position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            OrderRecord orderRecord = new OrderRecord();
            orderRecord.name = position.name;
            orderRecord.market = (byte) position.market;
            orderRecord.code = position.code;
            orderRecord.extra = position.extra;
            PrefsHelper.getInstance(appContext).putString("hyinfo",
                    new Gson().toJson(orderRecord));

            app.isPurchase = true;
            app.isMarket = true;

            Intent intentOrder = new Intent(StockOpenActivity.this, SubMainActivity.class);
            intentOrder.putExtra("sub_index", 4);
            startActivity(intentOrder);
        }
    }

    private class RowToggleListener implements View.OnClickListener {

        private int rowIndex;
        public RowToggleListener(int rowIndex) {
            this.rowIndex = rowIndex;
        }

        @Override
        public void onClick(View v) {
            // Selects the clicked row and clears the previously expanded one. Clicking the same
            // row again toggles it between selected and unselected.
            boolean select = expandedIndex != rowIndex || !positions.get(rowIndex).selected;
            // Example: if row 2 is expanded and selected, clicking row 2 gives select false, so
            // row 2 is cleared and stays the expanded index with its panel hidden. Clicking row 5
            // instead clears row 2, selects row 5 and makes 5 the expanded index.
            if(expandedIndex != -1){
                positions.get(expandedIndex).selected = false;
            }
            positions.get(rowIndex).selected = select;
            expandedIndex = rowIndex;
            positionAdapter.updateData(positions);
        }
    }

    /**
     * Pages follow the fragment list order (RMB, US, HK), so getCount matches the three
     * indicators.
     */
    class StockPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;

        public StockPagerAdapter(List<Fragment> fragments, FragmentManager fm) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

}
