/*
 * Lists option contracts so the user can pick one. initData builds an underlying menu headed by a
 * "全部" entry, ordered by arrangeContracts, and then sends a quote request. Each filter change
 * re-sends requestContractQuotes, and so does each resume; the filters are the call/put tabs, the
 * underlying popup and the expiry popup, which update optionType, selectedStock and dateType. The
 * reply arrives in handleMessage2 and fills the list. Tapping a row saves it as JSON in
 * preferences under "hyinfo", sets result 989 and finishes the host activity.
 */
package com.sellalia.options.fragment;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dataset.RequestBuilder;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.PositionSearch;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.bean.StockListEx;
import com.sellalia.common.bean.StockSnapshotList;
import com.sellalia.common.view.DatePickerPopup;
import com.sellalia.common.view.MarketPickerPopup;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.QuoteFieldUtils;
import com.sellalia.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 功能：全部合约
 */
public class ChooseAllContractFragment extends BaseFragment {
    private static final String TAG = ChooseAllContractFragment.class.getSimpleName();
    private LinearLayout rootLayout;
    private ListView listView;
    private BaseListAdapter<StockData> adapter;
    private List<StockItem> stockMenus = new ArrayList<>();
    private StockItem selectedStock;

    private TextView subscribeText;
    private TextView putText;
    private TextView stockText;
    private TextView dateText;

    /**
     * Sent as the request's direction; the call tab sets 0 and the put tab sets 1.
     */
    private byte optionType = 0;//合约方向（认购0/认沽1）
    /**
     * Sent as the request's expireDate. initData has labels for -1 to 3, and the date popup
     * overwrites the value with the picked position.
     */
    private byte dateType = 0; //到期时间（全部/当月/下月/下季/隔季）

    public ChooseAllContractFragment() {
    }

    public static ChooseAllContractFragment newInstance() {
        return new ChooseAllContractFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_choose_all_contract;

    }

    @Override
    public void initViews() {
        rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root);
        rootView.findViewById(R.id.rl_market).setOnClickListener(clickListener);
        rootView.findViewById(R.id.rl_stock).setOnClickListener(clickListener);
        rootView.findViewById(R.id.rl_date).setOnClickListener(clickListener);
        TextView marketView = (TextView) rootView.findViewById(R.id.tv_market);
        stockText = (TextView) rootView.findViewById(R.id.tv_stock);
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        subscribeText = (TextView) rootView.findViewById(R.id.tv_subscribe);
        // The call tab starts selected to match optionType's initial 0.
        subscribeText.setSelected(true);
        subscribeText.setOnClickListener(clickListener);
        putText = (TextView) rootView.findViewById(R.id.tv_put);
        putText.setOnClickListener(clickListener);
        listView = (ListView) rootView.findViewById(R.id.listview);
    }

    @Override
    public void initData() {
        MarketPickerPopup.setFirstShow(true);
        DatePickerPopup.setFirstShow(true);
        // A menu saved as JSON under "txbj_menu" replaces app.mTMenu only when it parses and has
        // at least one item. Otherwise the in-memory menu is kept.
        StockSnapshotList saveStocks = new Gson().fromJson(app.spUtils.getString("txbj_menu"), StockSnapshotList.class);
        if (saveStocks != null && saveStocks.items.size() > 0) app.mTMenu = saveStocks;

        stockMenus.clear();
        // The synthetic "全部" entry comes first and is the default selection, so the first request
        // goes out with an empty code and market 0.
        StockItem allItem = new StockItem();
        allItem.name = "全部";//填写数据源之外的自动标签
        allItem.code = "";
        allItem.market = 0;
        stockMenus.add(allItem);
        selectedStock = allItem;

        List<StockItem> contracts = arrangeContracts(app.mTMenu.items);
        stockMenus.addAll(contracts);
        stockText.setText(selectedStock.name);

        String text = "";
        // Maps dateType to the label shown: -1 全部, 0 当月, 1 下月, 2 下季, 3 隔季, and anything else
        // blank. With the initial 0 the label reads 当月.
        switch (dateType) {
            case -1:
                text = "全部";
                break;
            case 0:
                text = "当月";
                break;
            case 1:
                text = "下月";
                break;
            case 2:
                text = "下季";
                break;
            case 3:
                text = "隔季";
                break;
            default:
                text = "";
        }
        dateText.setText(text);

        initListAdapter();
        requestContractQuotes();
    }

    private void initListAdapter() {
        adapter = new BaseListAdapter<StockData>(getActivity(), R.layout.ql_item_textview) {
            @Override
            protected void convert(AdapterHelper helper, StockData item) {
                helper.setText2(R.id.tvContent, item.name);
                TextView textView = (TextView) helper.getView(R.id.tvContent);

                // Markets 1 and 18 get the R.mipmap.hu icon and markets 2 and 19 get
                // R.mipmap.sheng. Every other market resets both the icon and the padding, so a
                // reused row view keeps no icon from an earlier item.
                switch (item.market) {
                    case 1:
                    case 18:
                        Drawable drawableSH = ChooseAllContractFragment.this.context.getResources().getDrawable(R.mipmap.hu);
                        // The left bound of 5 with the right bound at the minimum width draws the
                        // icon 5 px narrower than its intrinsic width.
                        drawableSH.setBounds(5, 0, drawableSH.getMinimumWidth(), drawableSH.getMinimumHeight());
                        textView.setCompoundDrawables(drawableSH, null, null, null);
                        textView.setCompoundDrawablePadding(10);
                        break;
                    case 2:
                    case 19:
                        Drawable drawableSZ = ChooseAllContractFragment.this.context.getResources().getDrawable(R.mipmap.sheng);
                        drawableSZ.setBounds(5, 0, drawableSZ.getMinimumWidth(), drawableSZ.getMinimumHeight());
                        textView.setCompoundDrawables(drawableSZ, null, null, null);
                        textView.setCompoundDrawablePadding(10);
                        break;
                    default:
                        textView.setCompoundDrawables(null, null, null, null);
                        textView.setCompoundDrawablePadding(0);
                        break;
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void requestContractQuotes() {
        PositionSearch quotesRequest = new PositionSearch();
        // moneyness, activity, filterFlag, startPos, requestCount and the sort field 188 are
        // fixed. Only direction, expireDate, market and code change with the filters.
        quotesRequest.moneyness = -1;
        quotesRequest.activity = -1;
        quotesRequest.sortType = (byte) QuoteFieldUtils.getSortType(188, true);
        quotesRequest.filterFlag = 1;
        quotesRequest.startPos = 0;
        quotesRequest.requestCount = -1;
        quotesRequest.direction = optionType;
        quotesRequest.expireDate = dateType;
        quotesRequest.market = selectedStock.market;
        quotesRequest.code = selectedStock.code;
        LogUtil.logWarnWithTag(TAG, quotesRequest.toString());
        // The handler is attached to the shared app.mHqNet just before sending, so this fragment's
        // handler gets the reply; handleMessage2 accepts it as what 100, arg1 28.
        app.mHqNet.setHandler(handler);
        RequestBuilder.sendRequest28(app.mHqNet, quotesRequest, new ArrayList<>());
    }

    private void showStockDialog() {
        // Shows no popup when the menu is empty; after initData the menu holds at least the "全部"
        // entry.
        if (stockMenus.size() == 0) return;
        MarketPickerPopup.reset();
        MarketPickerPopup popup = MarketPickerPopup.getInstance(getActivity(), stockMenus);
        popup.selectLabel(selectedStock.name);
        popup.setListener(new MarketPickerPopup.OnMarketSelectedListener() {
            @Override
            public void onMarketSelected(StockItem stock) {
                // The picked item becomes the filter for the re-request, so a menu item's market
                // and code go straight into the next quote request.
                selectedStock = stock;
                stockText.setText(stock == null ? "" : stock.name);
                requestContractQuotes();
            }
        });
        popup.showAtBottom(rootLayout);
    }

    private void showDateDialog() {
        DatePickerPopup.clearListener();
        DatePickerPopup popup = DatePickerPopup.getInstance(getActivity());
        // The popup index is dateType + 1, so dateType -1 preselects index 0 and the initial 0
        // preselects index 1.
        int initSelected = dateType + 1;
        popup.setSelectedIndex(initSelected);
        popup.setListener(new DatePickerPopup.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String label, int position) {
                // The picked position is stored as dateType without the +1 offset and is sent as
                // expireDate on the re-request.
                dateType = (byte) position;
                dateText.setText(label);
                requestContractQuotes();
            }
        });
        popup.showAtBottom(rootLayout);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Each tab sets optionType, swaps the selected state of the two tabs and
                // re-requests quotes.
                case R.id.tv_subscribe:
                    optionType = 0;
                    subscribeText.setSelected(true);
                    putText.setSelected(false);
                    requestContractQuotes();
                    break;
                case R.id.tv_put:
                    optionType = 1;
                    subscribeText.setSelected(false);
                    putText.setSelected(true);
                    requestContractQuotes();
                    break;
                case R.id.rl_market:
                    break;
                case R.id.rl_stock:
                    showStockDialog();
                    break;
                case R.id.rl_date:
                    showDateDialog();
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter's current data, which are the stocks from the
            // latest quote reply.
            StockData stock = adapter.getItem(position);
            final OrderRecord info = new OrderRecord();
            info.name = stock.name;
            info.market = stock.market;
            info.code = stock.code;
            // An optionKind of 0 maps to "C" and any other value maps to "P".
            info.optionType = stock.optionKind == 0 ? "C" : "P";
            byte state = stock.state;
            // The chosen contract goes back through the "hyinfo" preference, not the result
            // intent; the caller only receives result code 989 once finish closes the activity.
            PrefsHelper.getInstance(context).putString("hyinfo", new Gson().toJson(info));
            getActivity().setResult(989);
            getActivity().finish();
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Quotes are re-requested only while the fragment is visible, so a hidden instance does
        // not take over the shared connection's handler.
        if (!isHidden()) requestContractQuotes();//返回后刷新报价
    }


    /**
     * Builds the menu from four groups: stockType 5 items in market 1, stockType 5 items
     * elsewhere, other market 1 items, and everything else. Null entries and entries without a
     * name are dropped, and each group is sorted by StockItem's natural ordering.
     */
    private List<StockItem> arrangeContracts(List<StockItem> menus) {
        List<StockItem> contracts = new ArrayList<>();
        List<StockItem> indexSHSZ = new ArrayList<>();//沪市ETF
        List<StockItem> stockSHSZ = new ArrayList<>();//沪市非ETF
        List<StockItem> etfSHSZ = new ArrayList<>();//其他ETF
        List<StockItem> otherSHSZ = new ArrayList<>();//其他

        StockItem etf159919 = null;
        StockItem etf510300 = null;

        if (menus != null && menus.size()>0) {
            for (StockItem menu : menus) {
                if (menu == null || StringUtils.isEmpty(menu.name)) continue;
                // A stockType 5 item in market 1 joins indexSHSZ and, if coded 510300, is also
                // remembered. Outside market 1, an item coded 159919 is held back instead of
                // joining etfSHSZ.
                if (menu.stockType == 5) {
                    if (menu.market == 1) {
                        indexSHSZ.add(menu);
                        if(menu.code.equals("510300")) etf510300 = menu;
                    }
                    else if (menu.code.equals("159919")) etf159919 = menu;
                    else etfSHSZ.add(menu);
                    continue;
                }
                if (menu.market == 1) stockSHSZ.add(menu);
                else otherSHSZ.add(menu);
            }
        }

        // indexSHSZ is sorted before 159919 is inserted and is never sorted again, so the
        // placement next to 510300 holds. For example, if 510300 ends at index 1 of 3 items,
        // 159919 goes to index 2 and the former third item moves to index 3. If 510300 is last,
        // 159919 is appended.
        Collections.sort(indexSHSZ);
        if (etf159919 != null) {
            if (etf510300 != null) {
                int positionIndex300 = -1; //510300所在位置
                for (int i = 0; i < indexSHSZ.size(); i++) {
                    StockItem item = indexSHSZ.get(i);
                    if (item == null) continue;
                    if (StringUtils.isEmpty(item.code)) continue;
                    if (TextUtils.equals("510300", item.code)) {
                        positionIndex300 = i;
                    }
                }
                if (positionIndex300 == -1) {//不处理
                } else if (positionIndex300 == indexSHSZ.size() - 1) {
                    indexSHSZ.add(etf159919); //放到最后
                } else {
                    indexSHSZ.add(positionIndex300 + 1, etf159919); //放到510300之后
                }
            } else { //放到其他ETF里
                // Without a 510300 item, 159919 joins etfSHSZ before that list is sorted, so it
                // takes its sorted place there.
                etfSHSZ.add(etf159919);
            }
        }

        Collections.sort(stockSHSZ);
        Collections.sort(etfSHSZ);
        Collections.sort(otherSHSZ);

        // The groups are joined in the order indexSHSZ, etfSHSZ, stockSHSZ, otherSHSZ, so
        // non-market-1 stockType 5 items come before the market 1 non-type-5 ones.
        if (indexSHSZ.size() > 0) contracts.addAll(indexSHSZ);
        if (etfSHSZ.size() > 0) contracts.addAll(etfSHSZ);
        if (stockSHSZ.size() > 0) contracts.addAll(stockSHSZ);
        if (otherSHSZ.size() > 0) contracts.addAll(otherSHSZ);
        return contracts;
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 28://刷新报价
                        // Any other payload type leaves the list unchanged.
                        if (msg.obj instanceof StockListEx) {
                            adapter.setData(((StockListEx) msg.obj).stocks);
                        }
                        break;
                }
                break;
        }
    }
}
