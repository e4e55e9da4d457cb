/*
 * Shows the option positions held for a combined exercise as a selectable list, and passes the
 * tapped row to the parent HeBinExerciseFragment through setCallContract. initData builds the
 * header columns from the trade config. Resuming, being shown, or a reconnect event calls
 * initBase, which sends query 226 for the logged-in account. The 226 reply reaches handleMessage2,
 * and handleQueryResult turns each held row into a ChedanItem and subscribes quotes for those
 * contracts. Reply 36 on quoteHandler then writes strike, unit, expiry and profit values into the
 * same items and redraws, restoring the highlight from selectedItem.
 */
package com.sellalia.options.fragment;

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
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseQueryFragment1;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.app.ResultEvent;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;
import com.sellalia.utils.WeakActivityHandler;

import java.util.ArrayList;
import java.util.List;

public class HeBinExercisePositionFragment extends BaseQueryFragment1 {

    private static final String TAG = HeBinExercisePositionFragment.class.getSimpleName();
    /**
     * The HeBinExerciseFragment this list is a child of; newInstance sets it and initData takes it
     * again from getParentFragment(). The lifecycle and click handlers only act while it holds a
     * HeBinExerciseFragment.
     */
    private BaseFragment parentFragment;
    /**
     * Index into positionList of the highlighted row, or -1 when none. It is reset whenever the
     * list is rebuilt or a quote reply re-derives the selection.
     */
    private int selectedPosition = -1;
    /**
     * Compared by contract code, market and holdingSeq rather than by reference, so the highlight
     * can carry over to the fresh items each query creates.
     */
    private ChedanItem selectedItem;
    /**
     * Null until the first 226 reply is handled; onRowClick and quoteHandler index into it.
     */
    public List<ChedanItem> positionList;

    /**
     * Points the quote connection's replies at quoteHandler before sending, so the batch result
     * for these contracts comes back there as reply 36.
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
     * Builds the header from config entries c1..cn. Column 0 becomes the title and sets
     * nameFieldKey, which is the field later read as contractName. Each later column adds a
     * TextView a quarter of the screen wide and registers its field index in columnIndexes.
     */
    private void initHeaderViews() {
        tradeConfig = app.getTradeCfg();
        // 组合行权持仓查询
        int size = tradeConfig.readInt("opt_组合行权持仓", "cn", 0);
        // Entries c1 through c<cn> are read in order; when cn is missing, size is 0 and no title,
        // columns or field keys are set.
        for (int i = 0; i < size; i++) {
            String key = "c" + (i + 1);
            String entry = tradeConfig.readString("opt_组合行权持仓", key, "");
            String displayValue = StringUtils2.getField(entry, 1, ',');
            // The field index is parsed from a comma-separated part of the entry that is split
            // again on ':'.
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
                // The "行权盈亏" column defines profitFieldKey, the field that holds the exercise
                // profit and where the computed value is written back.
                if (TextUtils.equals(displayValue, "浮动盈亏")) {

                }
                if (TextUtils.equals(displayValue, "行权盈亏")) {
                    profitFieldKey = fieldIndex;
                }
                // columnIndexes keeps header order, and handleQueryResult reads exactly these
                // fields from every row, including the profit column.
                columnIndexes.add(fieldIndex);

            }
        }
    }

    /**
     * Once the fragment has left its activity, this returns without drawing; otherwise the whole
     * positionList goes to the adapter.
     */
    private void refreshList() {
        if (getActivity() == null) {
            return;
        }
        adapter.setData(positionList);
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
    }

    /**
     * Routes trade-connection replies to this fragment's handler, which leads to handleMessage2,
     * and then requests query 226 with the account id and key from the login config.
     */
    public void initBase() {
        app.mTradeqqNet.setHandler(handler);
        AccountQueryRequest accountQueryRequest = new AccountQueryRequest();
        accountQueryRequest.accountId = app.qqAccountInfo.loginConfig.accountId;
        accountQueryRequest.accountKey = app.qqAccountInfo.loginConfig.accountKey;
        app.mTradeqqNet.sendRequest226(accountQueryRequest);
    }

    @Override
    public void bindItem(AdapterHelper helper, ChedanItem item) {

    }

    /**
     * Only messages with what 100 and arg1 36 are acted on; every other reply is logged and
     * ignored.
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
                        // Reply 36 is the batch quote result. Each position whose code matches
                        // gets its strike price, trade unit and expiry date, then its selection
                        // flag is re-derived from selectedItem.
                        List<StockData> stockList = (List) msg.obj;
                        // Cleared so that the loop below recomputes it; if no row matches
                        // selectedItem, it stays -1.
                        selectedPosition = -1;
                        for (int i = 0; i < positionList.size(); i++) {
                            ChedanItem item = positionList.get(i);

                            for (StockData quote : stockList) {
                                if (TextUtils.equals(quote.code, item.contractCode)) {
                                    float strikePrice;
                                    // preSettlePrice comes from field 50 of the query row and is 0
                                    // when that text did not parse.
                                    strikePrice = item.preSettlePrice;
                                    // With no strike price from the positions, falls back to the quote's
                                    // strike price scaled down by 10^decimals. For example,
                                    // strike 1234 with decimals 3 gives 1.234.
                                    if (strikePrice == 0) {
                                        String refPrice = DecimalUtils.divideByTenPowToString(quote.strikePrice,
                                                quote.decimals, quote.decimals);
                                        try {
                                            strikePrice = Float.parseFloat(refPrice);
                                        } catch (Exception e) {
                                        }
                                    }
                                    // quotePrice always stores the scaled quote strike, even when
                                    // preSettlePrice was used for the profit calculation.
                                    item.quotePrice = DecimalUtils.divideByTenPowToString(quote.strikePrice, quote.decimals, quote.decimals);
                                    item.tradeUnit = quote.volumeUnit;
                                    item.quoteKey = String.valueOf(quote.expireDate);
                                    // A profit already sent by the query is shown as is; only an
                                    // empty one is computed by calcProfitLoss from the strike, the
                                    // last price and the volume unit.
                                    String xsyk2 = item.exerciseProfit;
                                    if (TextUtils.isEmpty(xsyk2)) {
                                        String xsyk = calcProfitLoss(item, strikePrice, quote.lastPrice, quote.volumeUnit);

                                        item.columnValues.put(profitFieldKey, xsyk);
                                    } else
                                        item.columnValues.put(profitFieldKey, xsyk2);
                                    String fdyk = DecimalUtils.divideByTenPowToString(quote.changeValue, quote.decimals, quote.decimals);
                                    // The quote's change value is scaled by the same 10^decimals
                                    // rule and written into column 41.
                                    item.columnValues.put(41, fdyk);
                                }

                            }

                            // A match needs equal contract code, market and holdingSeq, with
                            // neither holdingSeq equal to -1, so rows without a sequence are never
                            // re-highlighted.
                            if (selectedItem != null && TextUtils.equals(selectedItem.contractCode, item.contractCode)
                                    && selectedItem.market == item.market && selectedItem.holdingSeq != -1
                                    && item.holdingSeq != -1 && selectedItem.holdingSeq == item.holdingSeq) {
                                item.selected = true;
                                selectedPosition = i;
                            } else {
                                item.selected = false;
                            }
                        }
                        // Any exception in this pass, such as positionList still being null, is
                        // logged, and the list is not redrawn.
                        adapter.notifyDataSetChanged();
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
     * Stores the parent in the new instance.
     */
    public static HeBinExercisePositionFragment newInstance(BaseFragment fragment) {
        HeBinExercisePositionFragment instance = new HeBinExercisePositionFragment();
        instance.parentFragment = fragment;
        return instance;
    }

    /**
     * Only stores the item; the highlight follows it at the next quote reply, not immediately.
     */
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
     * Builds a new positionList on each call, so items and selected flags from earlier replies are
     * dropped, and the highlight comes back only when quotes arrive.
     */
    private void handleQueryResult(RecordSet dataSet) {

        if (getActivity() == null) {
            return;
        }

        positionList = new ArrayList<ChedanItem>();
        selectedPosition = -1;
        List<StockData> stocks = new ArrayList<StockData>();

        int dataCount = dataSet.getRowCount();
        for (int i = 0; i < dataCount; i++) {
            dataSet.moveTo(i);

            ChedanItem item = new ChedanItem();
            StockData data = new StockData();

            item.columnValues.clear();// 清除之前数据
            for (int columnIndex : columnIndexes) {
                // Fills the configured column fields first; contractName and exerciseProfit are
                // then read separately through nameFieldKey and profitFieldKey.
                String columnValue = dataSet.getString(columnIndex).trim();
                item.columnValues.put(columnIndex, columnValue);
            }

            // Alongside the configured columns, fixed field numbers of the row fill the item's
            // code, type, expiry month, strike, account, market and sequence.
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
            // The close price falls back to field 40 when field 48 is empty; text that still does
            // not parse leaves closePrice unchanged.
            String closePrice = dataSet.getString(48);
            try {
                if (TextUtils.isEmpty(closePrice)) {
                    closePrice = dataSet.getString(40);
                }
                item.closePrice = Float.parseFloat(closePrice);
            } catch (Exception e) {

            }

            try {
                // The holding volume is read as an int first, then parsed from text as a float,
                // and set to 0 when both fail.
                item.holdVolume = dataSet.getInt(31);
            } catch (Exception e) {
                String holdVolumeText = dataSet.getString(31);
                try {
                    item.holdVolume = Float.parseFloat(holdVolumeText);
                } catch (Exception ex) {
                    item.holdVolume = 0;
                }
            }

            // Only rows holding more than zero are kept and subscribed. A non-numeric quantity
            // counts as zero, so that row is skipped.
            double holdQty = 0;
            try {
                holdQty = Double.parseDouble(item.holdQuantity);
            } catch (Exception e) {
            }
            if (holdQty > 0)
            {
                positionList.add(item);

                data.code = item.contractCode;
                if (item.market == 1) {
                    // market 1 subscribes with quote market 18; every other type uses 19.
                    data.market = (byte) 18;
                } else {
                    data.market = (byte) 19;
                }
                stocks.add(data);
            }
        }

        // The list is drawn from query values first; reply 36 later adds the quote-derived values
        // and redraws.
        refreshList();

        // With no held rows, no subscription is sent, so quoteHandler never runs and no row is
        // highlighted.
        if (stocks.size() > 0) {
            subscribeQuotes(stocks);
        }
    }

    @Override
    protected void onRowClick(int position) {
        super.onRowClick(position);
        ChedanItem item = positionList.get(position);
        if (parentFragment instanceof HeBinExerciseFragment) {
            ((HeBinExerciseFragment) parentFragment).setCallContract(item);
        }
        item.selected = true;
        if (selectedPosition != -1 && selectedPosition != position) {
            positionList.get(selectedPosition).selected = false;
        }
        adapter.setData(positionList);
        selectedPosition = position;
    }

    public void setMatchItem(ChedanItem item) {
    }
}
