/*
 * Lists the held positions that can pair with a chosen contract for a combined exercise, and gives
 * the tapped one to the parent HeBinExerciseFragment through setPutContract. initBase sends query
 * 226. handleMessage2 passes the reply to handleQueryResult, which builds positionList and
 * subscribes quotes. Reply 36 on quoteHandler then fills each item's unit, expiry key and scaled
 * strike. filterMatches keeps the rows that pair with selectedItem, restores the highlight from
 * matchItem and shows matchedList through refreshList. intentItem, read from the activity's
 * intent, is forwarded to the parent whenever matches exist.
 */
package com.sellalia.options.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dataset.RecordSet;
import app.dataset.RequestBuilder;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.app.ResultEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseQueryFragment1;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.bean.StockData;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils;
import com.sellalia.utils.StringUtils2;
import com.sellalia.utils.WeakActivityHandler;

import java.util.ArrayList;
import java.util.List;

public class HeBinPiPeiExercisePositionFragment extends BaseQueryFragment1 {

    private static final String TAG = HeBinPiPeiExercisePositionFragment.class.getSimpleName();
    /**
     * Set by newInstance and again from getParentFragment() in initData; every reload trigger and
     * the click hand-off require it to be a HeBinExerciseFragment.
     */
    private BaseFragment parentFragment;
    /**
     * Holds every row with a positive quantity, while matchedList, the list actually shown, is
     * assigned only in filterMatches and stays null until then.
     */
    public List<ChedanItem> positionList;
    public List<ChedanItem> matchedList;//符合条件持仓
    /**
     * Index into matchedList of the highlighted row, or -1 when none.
     */
    private int matchedIndex = -1;
    /**
     * The contract that candidates are paired against. It needs tradeUnit, quoteKey and quotePrice
     * filled, as on items from a quote reply, or filterMatches skips every row.
     */
    private ChedanItem selectedItem;
    /**
     * The partner chosen earlier; it is matched by contract code, market and holdingSeq to restore
     * the highlight.
     */
    private ChedanItem matchItem;
    private ChedanItem intentItem = null;//调到此界面是选择的item

    /**
     * Does not redraw. The adapter is fed only through refreshList from filterMatches after quotes
     * arrive, so if no row holds a positive quantity, nothing is subscribed and the shown list
     * keeps its previous contents.
     */
    private void handleQueryResult(RecordSet dataSet) {

        if (getActivity() == null) {
            return;
        }

        positionList = new ArrayList<ChedanItem>();
        List<StockData> stocks = new ArrayList<StockData>();

        int dataCount = dataSet.getRowCount();
        for (int i = 0; i < dataCount; i++) {
            dataSet.moveTo(i);

            ChedanItem item = new ChedanItem();
            StockData data = new StockData();
            item.columnValues.clear();// 清除之前数据
            for (int columnIndex : columnIndexes) {
                String columnValue = dataSet.getString(columnIndex).trim();
                item.columnValues.put(columnIndex, columnValue);
            }

            // Fixed field numbers of the row fill code, option type, expiry month, strike,
            // account, market and sequence; filterMatches relies on contractName and optionType
            // set here.
            item.holdQuantity = dataSet.getString(31);
            item.availableQuantity = dataSet.getString(32);
            item.contractName = dataSet.getString(nameFieldKey).trim();
            item.exerciseProfit = dataSet.getString(profitFieldKey);// 行权盈亏
            item.contractCode = dataSet.getString(20);
            item.optionType = dataSet.getString(23);// P/C
            item.expiryMonth = dataSet.getString(24);
            item.strikePrice = dataSet.getInt(26);
            item.holderAccount = dataSet.getString(5);
            item.market = dataSet.getInt(7);
            item.coveredFlag = dataSet.getInt(53);
            item.holdingSeq = dataSet.getInt(28);
            dataSet.getString(29);
            item.preSettleText = dataSet.getString(50);
            try {
                item.preSettlePrice = Float.parseFloat(item.preSettleText);
            } catch (Exception e) {

            }
            // The close price falls back to field 40 when field 48 is empty; unparsable text
            // leaves it unchanged.
            String closePrice = dataSet.getString(48);
            try {
                if (TextUtils.isEmpty(closePrice)) {
                    closePrice = dataSet.getString(40);
                }
                item.closePrice = Float.parseFloat(closePrice);
            } catch (Exception e) {

            }

            // Tries an int read, then a float parse of the text, then falls back to 0.
            try {
                item.holdVolume = dataSet.getInt(31);
            } catch (Exception e) {
                String holdVolumeText = dataSet.getString(31);
                try {
                    item.holdVolume = Float.parseFloat(holdVolumeText);
                } catch (Exception ex) {
                    item.holdVolume = 0;
                }
            }

            // Quantity must be positive. A row whose quantity is not numeric is skipped.
            double holdQty = 0;
            try {
                holdQty = Double.parseDouble(item.holdQuantity);
            } catch (Exception e) {
            }
            if (holdQty > 0)
            {
                positionList.add(item);

                data.code = item.contractCode;
                // Market 1 subscribes with quote market 18, and every other market uses 19.
                if (item.market == 1) {
                    data.market = (byte) 18;
                } else {
                    data.market = (byte) 19;
                }
                stocks.add(data);
            }
        }

        if (stocks.size() > 0) {
            subscribeQuotes(stocks);// 订阅合约 行情订阅要持仓更新了再处理匹配问题
        }
    }


    /**
     * Routes quote replies to quoteHandler before sending, so the batch result arrives there as
     * reply 36.
     */
    private void subscribeQuotes(List<StockData> stocks) {
        app.mHqNet.setHandler(quoteHandler);

        List<Integer> fields = new ArrayList<>();
        fields.add(10);
        fields.add(32);
        fields.add(19);
        fields.add(188);
        fields.add(5);
        fields.add(72);
        fields.add(73);
        fields.add(163);
        fields.add(189);
        fields.add(9);
        fields.add(170);

        RequestBuilder.sendBatchRequest(app.mHqNet, stocks, fields);
    }

    /**
     * Column 0 sets the title and nameFieldKey. The "行权盈亏" column sets profitFieldKey, and every
     * later column adds a quarter-screen-wide header cell and its field index to columnIndexes.
     */
    private void initHeaderViews() {
        tradeConfig = app.getTradeCfg();
        // 组合行权持仓查询
        int size = tradeConfig.readInt("opt_组合行权持仓", "cn", 0);
        for (int i = 0; i < size; i++) {
            String key = "c" + (i + 1);
            String entry = tradeConfig.readString("opt_组合行权持仓", key, "");
            String displayValue = StringUtils2.getField(entry, 1, ',');
            int fieldIndex = StringUtils2.getIntField(StringUtils2.getField(entry, 3, ','), 1, ':');
            LogUtil.logWarnWithTag(TAG, "filedKey:" + fieldIndex);

            if (i == 0) {
                nameFieldKey = fieldIndex;
                titleView.setText(displayValue);
            } else {
                TextView textView = new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText(displayValue);
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                textView.setTextSize(14);
                groupLayout.addView(textView);

                if (displayValue.contains("可用"))
                    ;
                if (TextUtils.equals(displayValue, "浮动盈亏")) {

                }
                if (TextUtils.equals(displayValue, "行权盈亏")) {
                    profitFieldKey = fieldIndex;
                }
                columnIndexes.add(fieldIndex);
            }
        }
    }

    /**
     * Returns without drawing once detached from the activity. Otherwise, when at least one match
     * exists, intentItem is sent to the parent, whether or not it is itself in matchedList.
     */
    private void refreshList() {
        if (getActivity() == null) {
            return;
        }

        if (matchedList.size() > 0) {
            if (parentFragment instanceof HeBinExerciseFragment && intentItem != null) {
                // 从上级页面跳转而来，默认选中该合约
                ((HeBinExerciseFragment) parentFragment).setPutContract(intentItem);
            }
        }

        adapter.setData(matchedList);
    }

    @Override
    public void onEvent(ResultEvent event) {
        super.onEvent(event);
        switch (event.getCode()) {
            case 3:
                if (event.getData() instanceof String && TextUtils.equals("DisconnectQQSucceed", (String) event.getData())) {
                    if (app.isTradeLogin && parentFragment instanceof HeBinExerciseFragment) {
                        if (!isHidden() && resumed)
                        {
                            initBase();
                        }
                    }
                }
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.logWarnWithTag(TAG, "hidden:" + hidden);
        if (!hidden) {
            if (parentFragment instanceof HeBinExerciseFragment) {

                initBase();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (app.isTradeLogin && parentFragment instanceof HeBinExerciseFragment) {
            initBase();
        }
    }

    @Override
    public void initData() {
        super.initData();
        parentFragment = (BaseFragment) getParentFragment();
        initHeaderViews();
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            intentItem = (ChedanItem) intent.getSerializableExtra("select_item");
        }
    }

    @Override
    public void bindItem(AdapterHelper helper, ChedanItem item) {

    }

    /**
     * Directs trade-connection replies to this fragment's handler, so handleMessage2 receives the
     * 226 result, then sends the query with the login config's account id and key.
     */
    public void initBase() {
        app.mTradeqqNet.setHandler(handler);
        AccountQueryRequest accountQueryRequest = new AccountQueryRequest();
        accountQueryRequest.accountId = app.qqAccountInfo.loginConfig.accountId;
        accountQueryRequest.accountKey = app.qqAccountInfo.loginConfig.accountKey;
        app.mTradeqqNet.sendRequest226(accountQueryRequest);
    }

    /**
     * Only what 100 with arg1 36 is handled. The items are filled in place, and filterMatches then
     * decides what is shown.
     */
    private WeakActivityHandler quoteHandler = new WeakActivityHandler((BaseActivity) getActivity()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.logWarnWithTag(TAG, "行情--->what:" + msg.what + " arg1:" + msg.arg1);
            if (msg.what != 100) {
                return;
            }

            switch (msg.arg1) {
                case 36:
                    try {
                        List<StockData> stockList = (List) msg.obj;
                        for (ChedanItem item : positionList) {
                            for (StockData quote : stockList) {
                                if (TextUtils.equals(quote.code, item.contractCode)) {
                                    float strikePrice;
                                    // preSettlePrice is 0 when field 50 did not parse; in that
                                    // case the quote strike, scaled by 10^decimals, is used
                                    // instead.
                                    strikePrice = item.preSettlePrice;
                                    if (strikePrice == 0) {
                                        String refPrice = DecimalUtils.divideByTenPowToString(quote.strikePrice,
                                                quote.decimals, quote.decimals);
                                        try {
                                            strikePrice = Float.parseFloat(refPrice);
                                        } catch (Exception e) {
                                        }
                                    }
                                    item.quotePrice = DecimalUtils.divideByTenPowToString(quote.strikePrice, quote.decimals, quote.decimals);
                                    item.tradeUnit = quote.volumeUnit;
                                    item.quoteKey = String.valueOf(quote.expireDate);
                                    // A profit from the query takes priority; an empty one is
                                    // computed by calcProfitLoss.
                                    String xsyk2 = item.exerciseProfit;
                                    if (TextUtils.isEmpty(xsyk2)) {
                                        String xsyk = calcProfitLoss(item, strikePrice, quote.lastPrice, quote.volumeUnit);

                                        item.columnValues.put(profitFieldKey, xsyk);
                                    } else
                                        item.columnValues.put(profitFieldKey, xsyk2);
                                    String fdyk = DecimalUtils.divideByTenPowToString(quote.changeValue, quote.decimals, quote.decimals);
                                    item.columnValues.put(41, fdyk);
                                }
                            }
                        }
                        // With selectedItem null or positionList empty, filterMatches returns
                        // early, and neither matchedList nor the display changes.
                        filterMatches(selectedItem, positionList);
                    } catch (Exception e) {
                        LogUtil.logInfoWithTag(TAG, e.toString());
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Stored only; the highlight follows it at the next filterMatches run.
     */
    public void setMatchItem(ChedanItem item) {
        this.matchItem = item;
    }

    public static HeBinPiPeiExercisePositionFragment newInstance(BaseFragment fragment) {
        HeBinPiPeiExercisePositionFragment instance = new HeBinPiPeiExercisePositionFragment();
        instance.parentFragment = fragment;
        return instance;
    }

    public void setSelectedItem(ChedanItem item) {
        this.selectedItem = item;
    }

    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        if (msg.what != 100) {
            return;
        }
        switch (msg.arg1) {
            case 226:
                Object obj = msg.obj;
                if (obj instanceof RecordSet) {
                    handleQueryResult((RecordSet) obj);
                }
                break;

            default:
                break;
        }
    }

    /**
     * A row is kept when its name prefix before the first "购" or "沽" equals the target's, its
     * option type is the opposite one, and its unit and expiry key are equal. Its strike must also
     * sit on the right side of the target's. For example, a "P" target at 2.5 keeps a "C" row at
     * 2.4 but not one at 2.6. A non-numeric quotePrice throws out to quoteHandler's catch, which
     * logs it, and nothing is redrawn.
     */
    private void filterMatches(ChedanItem target, List<ChedanItem> originList) {
        List<ChedanItem> matchedList = new ArrayList<>();
        if (target == null || originList == null || originList.size() == 0)
            return;
        for (ChedanItem item : originList) {
            if (StringUtils.isEmpty(target.contractName) || StringUtils.isEmpty(item.contractName))
                continue;
            // 取合约名称中“购”或“沽”之前的部分进行比较
            String targetName = "", itemName = "";
            if (target.contractName.contains("购")) {
                int index = target.contractName.indexOf("购");
                targetName = target.contractName.substring(0, index);
            } else if (target.contractName.contains("沽")) {
                int index = target.contractName.indexOf("沽");
                targetName = target.contractName.substring(0, index);
            }
            if (item.contractName.contains("购")) {
                int index = item.contractName.indexOf("购");
                itemName = item.contractName.substring(0, index);
            } else if (item.contractName.contains("沽")) {
                int index = item.contractName.indexOf("沽");
                itemName = item.contractName.substring(0, index);
            }
            // A name containing neither character gives an empty prefix, so that row is skipped.
            if (StringUtils.isEmpty(targetName)
                    || StringUtils.isEmpty(itemName) || !TextUtils.equals(targetName, itemName))
                continue;
            // Rows with a missing option type, or the same type as the target, are skipped, since
            // pairing needs one "P" and one "C".
            if (StringUtils.isEmpty(target.optionType)
                    || StringUtils.isEmpty(item.optionType) || TextUtils.equals(target.optionType, item.optionType))
                continue;
            if (target.tradeUnit != item.tradeUnit)
                continue;
            if (StringUtils.isEmpty(target.quoteKey) || StringUtils.isEmpty(item.quoteKey))
                continue;
            // quoteKey is the quote's expireDate as text, so both contracts must expire on the
            // same date.
            if (!TextUtils.equals(target.quoteKey, item.quoteKey))
                continue;
            if (StringUtils.isEmpty(target.quotePrice) || StringUtils.isEmpty(item.quotePrice))
                continue;
            double targetPrice = Double.parseDouble(target.quotePrice);
            double itemPrice = Double.parseDouble(item.quotePrice);
            // 认沽配认购、认购配认沽，按价格高低筛选
            if (TextUtils.equals(target.optionType, "P") && TextUtils.equals(item.optionType, "C")) {
                if (targetPrice > itemPrice)
                    matchedList.add(item);
            } else if (TextUtils.equals(target.optionType, "C") && TextUtils.equals(item.optionType, "P")) {
                if (targetPrice < itemPrice)
                    matchedList.add(item);
            }
        }
        // Replaces the shown list only after a full pass, so the early return above keeps the
        // previous one.
        this.matchedList = matchedList;
        matchedIndex = -1;
        for (int i = 0; i < this.matchedList.size(); i++) {
            ChedanItem rItem = this.matchedList.get(i);
            // Uses the same code, market and holdingSeq rule as the sibling position list;
            // matchItem null or a holdingSeq of -1 clears every flag.
            if (matchItem != null && TextUtils.equals(matchItem.contractCode, rItem.contractCode)
                    && matchItem.market == rItem.market && matchItem.holdingSeq != -1
                    && rItem.holdingSeq != -1 && matchItem.holdingSeq == rItem.holdingSeq) {
                rItem.selected = true;
                matchedIndex = i;
            } else {
                rItem.selected = false;
            }
        }
        refreshList();
    }

    @Override
    protected void onRowClick(int position) {
        super.onRowClick(position);
        if (matchedIndex == position)
            return;
        ChedanItem item = matchedList.get(position);
        if (parentFragment instanceof HeBinExerciseFragment) {
            ((HeBinExerciseFragment) parentFragment).setPutContract(item);
        }
        item.selected = true;
        if (matchedIndex != -1) {
            matchedList.get(matchedIndex).selected = false;
        }
        adapter.setData(matchedList);
        matchedIndex = position;
    }


}
