/*
 * Shows the account's option positions in a list and lets the user close the selected one, or
 * close it and then reopen it, after a confirmation dialog. A request 218 reply reaches
 * handleMessage2, and loadPositions turns its records into PositionInfo rows. It then sends a
 * batch quote request, and the replies (through hqHandler or the MessageArgs event) pass through
 * fillPositionValues to fill in price, average cost and profit. Orders go out as request 213 and
 * read shared state: the selected row, the values from setOrderParams and the split settings from
 * loadDivideConfig. pendingAction and pendingCount route the order replies until the outcome is
 * shown and positions are queried again.
 */
package com.sellalia.options.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dataset.RecordSet;
import app.dataset.RequestBuilder;

import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.app.ResultEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.MessageArgs;
import com.sellalia.common.bean.CountInfo;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.TradeOrderInfo;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.PositionMenu;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.StringUtils;
import com.sellalia.utils.StringUtils2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * loadColumnConfig writes into headerViews and listView, which initViews fills, so initViews has
 * to run before initData.
 */
public class PositionsFragment extends BaseFragment {

    private static final String LOG_TAG = PositionsFragment.class.getSimpleName();

    /* 表头 */
    private List<TextView> headerViews = new ArrayList<>();

    /* 当前选中的持仓行 */
    public int selectedRow = -1;

    private ListView listView;

    /**
     * Gets selection, row-click and request 217 callbacks; while it is null those callbacks are
     * skipped.
     */
    private PositionListener listener = null;

    /**
     * Record field keys, one per configured column, in config order. loadPositions copies each
     * key's string into PositionInfo.values, and the row adapter reads the first six keys for its
     * six cells.
     */
    protected List<Integer> fieldKeys = new ArrayList<>();

    /**
     * Created once in initAdapter; every refresh passes the positions list back to it through
     * setData.
     */
    private BaseListAdapter<PositionInfo> adapter = null;

    /* 缓存层 */
    protected RelativeLayout bufferLayout;

    /* 进度条 */
    protected ProgressBar progressBar;

    /* 持仓 */
    private List<PositionInfo> positions = new ArrayList<>();

    /* 当前选中的持仓 */
    private PositionInfo selectedPosition = null;

    /* 选中的自选股 */
    private OrderRecord selectedStock;

    /**
     * entrustPrice, priceType, marginAmount and positionQty are set only through setOrderParams
     * and keep their values until the next call. The dialogs and the order submissions read them.
     */
    private String entrustPrice;
    /**
     * Read from the login qsdm entry in initData; the values 31 and 208 change how
     * fillPositionValues fills the profit column.
     */
    private int qsType;
    private int priceType;
    private String marginAmount;
    private String positionQty;

    /**
     * Skin color for the cells of unselected rows; selected rows use white.
     */
    private int normalTextColor;

    /**
     * -1 means no order is outstanding. In that state, 213 success replies are ignored and 213
     * failures fall into the generic failure branch of handleMessage2.
     */
    private int pendingAction = -1;//0:平仓 1:平仓后开仓
    /**
     * Counts the finished phases of close-then-open: 1 after every close reply is in, 2 after the
     * open; it is reset to 0 at 2.
     */
    private int retryCount = 0;
    /**
     * Outcome texts of the close-then-open phases, in arrival order; only the first one (the close
     * outcome) is shown.
     */
    private List<String> messages = new ArrayList<>();

    /* 拆单 */
    private boolean splitEnabled;// 是否拆单
    /**
     * Largest number of contracts in one batch, set by loadDivideConfig. orderQty is divided by it
     * whenever splitting is on, so it must be positive.
     */
    private int splitCount;
    /**
     * Whole contract count of the selected position. It is recomputed before each dialog and each
     * submission, and SplitOrderHandler reads this field while it runs.
     */
    private int orderQty;

    /**
     * Created on first use and reused; each time it is shown it gets the current row's
     * PositionInfo.
     */
    private PositionMenu menuDialog = null;
    /**
     * Order replies still expected: 1 for a single order, or the batch count for a split order.
     * Each 213 success or failure lowers it, and the outcome is handled when it reaches 0.
     */
    private int pendingCount = 1;

    /**
     * Carries the entrust price under priceKey from the confirmation dialog to the order that is
     * sent after confirming.
     */
    private Map<String, String> orderParams = new HashMap<>();

    private String priceKey = "wtPrice";
    /**
     * Chooses between the market-price and the limit-price split settings; menuItemListener sets
     * it from priceType.
     */
    private boolean isMarketPrice = false;

    /**
     * Record keys found by column label in loadColumnConfig, except directionFieldIndex, which
     * comes from its own ccfx entry. A key stays 0 when no label matches.
     */
    private int nameFieldIndex;
    private int directionFieldIndex;
    private int avgPriceFieldIndex;
    private int lastPriceFieldIndex;
    private int profitFieldIndex;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_position;
    }

    /**
     * Each row shows a tag for the position type plus six cells taken from fieldKeys. The tag, the
     * cell text colors and the row background change for the selected row.
     */
    private void initAdapter() {
        adapter = new BaseListAdapter<PositionInfo>(context, R.layout.ql_item_listview_orderopen) {
            @Override
            protected void convert(AdapterHelper helper, PositionInfo item) {
                TextView directionView = helper.getView(R.id.tv_ccfx);
                directionView.setVisibility(View.VISIBLE);
                // coveredFlag 1 wins over callPut. Otherwise callPut 0 picks the first label and
                // red styling, and any other value picks the second label and green styling.
                directionView.setText(item.coveredFlag == 1 ? "备兑" : (item.callPut == 0 ? "权利" : "义务"));
                directionView.setTextColor(getResources().getColor(item.selected ? android.R.color.white : (item.coveredFlag == 1
                        ? R.color.ql_yellow : (item.callPut == 0 ? R.color.ql_price_up : R.color.ql_price_down))));
                directionView.setBackgroundResource(item.selected ? R.drawable.bg_rectangle_white : (item.coveredFlag == 1
                        ? R.drawable.bg_rectangle_yellow : (item.callPut == 0 ? R.drawable.bg_rectangle_red : R.drawable.bg_rectangle_green)));

                // There are six cells, so fieldKeys must hold at least six keys, or
                // fieldKeys.get(index) throws.
                List<TextView> tvList = new ArrayList<>();
                tvList.add((TextView) helper.getView(R.id.tv_filed1));
                tvList.add((TextView) helper.getView(R.id.tv_filed2));
                tvList.add((TextView) helper.getView(R.id.tv_filed3));
                tvList.add((TextView) helper.getView(R.id.tv_filed4));
                tvList.add((TextView) helper.getView(R.id.tv_filed5));
                tvList.add((TextView) helper.getView(R.id.tv_filed6));

                int index = 0;
                for (TextView tv : tvList) {
                    // A key the record did not fill gives null, which is shown as an empty cell.
                    String value = item.values.get(fieldKeys.get(index));
                    tv.setText(TextUtils.isEmpty(value) ? "" : value);

                    // Columns keyed 22 or 737 get an exchange badge. Markets 2 and 19 use one icon
                    // and markets 1 and 18 the other; any other market clears the badge and its
                    // padding.
                    if (fieldKeys.get(index) == 22 || fieldKeys.get(index) == 737) {
                        switch (item.market) {
                            case 2:
                                Drawable dra = getResources().getDrawable(R.mipmap.sheng);
                                // setCompoundDrawables draws nothing for a drawable without
                                // bounds, so the bounds are set first, offset 5 px from the left.
                                dra.setBounds(5, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
                                tv.setCompoundDrawables(dra, null, null, null);
                                tv.setCompoundDrawablePadding(1);
                                break;
                            case 1:
                                Drawable dra1 = getResources().getDrawable(R.mipmap.hu);
                                dra1.setBounds(5, 0, dra1.getMinimumWidth(), dra1.getMinimumHeight());
                                tv.setCompoundDrawables(dra1, null, null, null);
                                tv.setCompoundDrawablePadding(1);
                                break;
                            case 19:
                                Drawable dra2 = getResources().getDrawable(R.mipmap.sheng);
                                dra2.setBounds(5, 0, dra2.getMinimumWidth(), dra2.getMinimumHeight());
                                tv.setCompoundDrawables(dra2, null, null, null);
                                tv.setCompoundDrawablePadding(1);
                                break;
                            case 18:
                                Drawable dra3 = getResources().getDrawable(R.mipmap.hu);
                                dra3.setBounds(5, 0, dra3.getMinimumWidth(), dra3.getMinimumHeight());
                                tv.setCompoundDrawables(dra3, null, null, null);
                                tv.setCompoundDrawablePadding(1);
                                break;
                            default:
                                tv.setCompoundDrawables(null, null, null, null);
                                tv.setCompoundDrawablePadding(0);
                                break;
                        }
                    }

                    // The sixth cell is colored by sign. For example, "-12.5" contains '-' and
                    // gets the down color, and "8.3" gets the up color; an empty cell keeps the
                    // normal color.
                    if (index == 5 && !TextUtils.isEmpty(value)) {
                        tv.setTextColor(item.selected ? Color.WHITE : getResources()
                                .getColor(value.contains("-") ? R.color.ql_price_down : R.color.ql_price_up));
                    } else {
                        tv.setTextColor(item.selected ? Color.WHITE : normalTextColor);
                    }

                    index++;
                }

                /* 委托 */
                helper.getView(R.id.iv_entrust).setTag(helper.getPosition());
                // The tag holds the row position so that EntrustClickListener can tell whether the
                // tapped icon belongs to the selected row.
                helper.getView(R.id.iv_entrust).setOnClickListener(new EntrustClickListener());

                // Binding a selected item points selectedPosition at the object now in the list,
                // so it stays current after positions are reloaded.
                if (item.selected) {
                    selectedPosition = item;
                }

                // 选中行高亮
                helper.getView(R.id.ll_group).setBackgroundColor(item.selected ? getActivity().getResources().getColor(R.color.bg_red) : 0);
            }
        };

        // The adapter is attached only after fieldKeys has been filled, because convert reads it
        // for every row.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /* 显示列配置 */
    private void loadColumnConfig() {
        // The column count comes from cn. Each entry c1..cN is split on commas: one field gives
        // the header label, and a colon-separated part of another gives the record key.
        tradeConfig = app.getTradeCfg();

        int columnSize = tradeConfig.getInt("opt_期权下单持仓列表", "cn", 0);
        directionFieldIndex = tradeConfig.getInt("opt_期权下单持仓列表", "ccfx", 0);
        List<String> headers = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < columnSize; i++) {
            String entry = tradeConfig.getString("opt_期权下单持仓列表", "c" + (i + 1), "");
            String columnName = StringUtils2.getField(entry, 1, ',');

            int filedKey = StringUtils2.getFieldInt(StringUtils2.getField(entry, 3, ','), 1, ':');
            LogUtil.logWarnWithTag(LOG_TAG, "filedKey:" + filedKey + " label:" + columnName);

            // Labels are matched as substrings. A later column whose label matches overwrites the
            // key set by an earlier one.
            if (columnName.contains("合约名称")) nameFieldIndex = filedKey;
            if (columnName.contains("均价")) avgPriceFieldIndex = filedKey;
            if (columnName.contains("现价")) lastPriceFieldIndex = filedKey;
            if (columnName.contains("盈亏")) profitFieldIndex = filedKey;

            // The second and fourth columns are joined with the column after them into one "A/B"
            // header. Six columns therefore give four headers: c1, c2/c3, c4/c5, c6.
            if (i == 1 || i == 3) {
                stringBuilder.append(columnName);
                stringBuilder.append("/");
            } else {
                stringBuilder.append(columnName);
                headers.add(stringBuilder.toString());
                stringBuilder.delete(0, stringBuilder.length());
            }

            // A key is added for every column, joined or not, so fieldKeys stays index-aligned
            // with the six row cells.
            fieldKeys.add(filedKey);
        }

        int index = 0;
        // There are four header views, so this needs at least six configured columns; with fewer,
        // headers.get(index) runs out of entries.
        for (TextView textView : headerViews) {
            textView.setText(headers.get(index));
            index++;
        }

        initAdapter();
    }

    /**
     * Receives quote replies once loadPositions has set it on mHqNet, and acts only on replies
     * tagged 36. A success fills the derived values before the redraw; codes -100, 102 and 106
     * only redraw the rows with what they already hold.
     */
    private Handler hqHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.logWarnWithTag(LOG_TAG, "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case 100:
                    if (msg.arg1 == 36) {
                        List<StockData> stocks = (List<StockData>) msg.obj;
                        fillPositionValues(stocks);
                        adapter.setData(positions);
                    }
                    break;
                case -100:
                case 102:
                case 106:
                    if (msg.arg1 == 36) {
                        adapter.setData(positions);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A tap on a new row selects it, saves it as the current contract, updates the favorite state
     * in the side menu and notifies the listener. A tap on the row that is already selected only
     * repeats onRowClicked.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (PositionsFragment.this.selectedRow != position) {
                PositionInfo positionInfo = positions.get(position);
                selectedPosition = positionInfo;

                OrderRecord stock = new OrderRecord();
                stock.name = positionInfo.name;
                // Market 1 is stored as 18 and any other market as 19; loadPositions maps back
                // with 18 as 1 and anything else as 2.
                stock.market = (byte) (positionInfo.market == 1 ? 18 : 19);
                stock.code = positionInfo.code;
                stock.price = positionInfo.holdPrice;

                // Storing coveredFlag and callPut lets loadPositions reselect this exact row, not
                // just the first row with the same code.
                stock.coveredFlag = positionInfo.coveredFlag;
                stock.callPut = positionInfo.callPut;
                // The JSON saved next under hyinfo is the key that loadSavedStock reads when the
                // fragment resumes and when positions reload.
                selectedStock = stock;

                // 保存选中的合约数据
                PrefsHelper.getInstance(context).putString("hyinfo", new Gson().toJson(stock));

                // Whether the contract is a favorite is checked by code alone; market is not
                // compared.
                boolean isContained = false;
                for (OrderRecord record : app.mZxStockInfos) {
                    if (TextUtils.equals(record.code, positionInfo.code)) {
                        isContained = true;
                        break;
                    }
                }

                if (getActivity() instanceof SubMainActivity) {
                    SubMainActivity activity = (SubMainActivity) getActivity();
                    if (activity != null) {
                        MenuRightFragment fragment = activity.menuFragment;
                        if (fragment != null) {
                            fragment.updateFavoriteItem(isContained);
                        }
                    }
                }

                // Only one row stays flagged. The new row is set and the old index cleared before
                // selectedRow moves, then setData redraws both rows.
                positionInfo.selected = true;
                if (PositionsFragment.this.selectedRow != -1) {
                    positions.get(PositionsFragment.this.selectedRow).selected = false;
                }
                PositionsFragment.this.selectedRow = position;

                // 传递选中的合约
                if (listener != null) listener.onRowClicked(positionInfo);

                adapter.setData(positions);
            }
            else {
                if (listener != null) listener.onRowClicked(positions.get(position));
            }
        }
    };

    // 持仓委托
    private class EntrustClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the menu only for the icon of the selected row. Any other icon first selects
            // its row through itemClickListener, which never reads its null parent and view.
            int position = (int) v.getTag();
            if (position == selectedRow && selectedPosition != null) {
                if (menuDialog == null) {
                    menuDialog = new PositionMenu(context);
                    menuDialog.setMenuListener(menuItemListener);
                }

                menuDialog.setPosition(adapter.getItem(position));
                // The menu is anchored to the activity's drawer layout, so the hosting activity
                // must have that view.
                menuDialog.showAt(getActivity().findViewById(R.id.id_drawerLayout));
            }
            else {
                itemClickListener.onItemClick(null, null, position, -1);
            }
        }
    }

    private PositionMenu.PositionMenuListener menuItemListener = new PositionMenu.PositionMenuListener() {
        @Override
        public void onMenuItemSelected(int which) {
            // priceType 6 through 13 and 20 through 24 count as market-price types and use the
            // market-price split setting; every other type uses the limit settings per exchange.
            switch (priceType) {
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    isMarketPrice = true;
                    break;

                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                    isMarketPrice = true;
                    break;

                default:
                    isMarketPrice = false;
                    break;
            }

            // The split settings are loaded before the dialog, because both the dialog text and
            // the later submission read splitEnabled and splitCount.
            loadDivideConfig(isMarketPrice);

            // Set before the dialog appears, so that the 213 replies to the confirmed order are
            // counted under the right action.
            pendingAction = which;

            switch (which) {
                case 0: // 平仓
                    showConfirmDialog();
                    break;

                case 1: // 平仓后开仓
                    showRetryConfirmDialog();
                    break;
            }
        }
    };

    /**
     * 委托二次确认框
     */
    private void showConfirmDialog() {
        // Without a selected position no dialog opens and no order can be confirmed.
        if (selectedPosition == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("order_name", "委托确认");
        ArrayList<String> orderContent = new ArrayList<>();
        bundle.putStringArrayList("order_content", orderContent);
        orderContent.add("合约名称:" + selectedPosition.name);
        orderContent.add("合约代码:" + selectedPosition.code);
        orderContent.add("委托价格:" + entrustPrice);
        // The order sent after confirming reads its price from orderParams, so this dialog has to
        // come before submitOrder.
        orderParams.put(priceKey, entrustPrice);

        // The quantity may arrive as decimal text: "5.0" is truncated to 5, and "5" is parsed
        // directly.
        orderQty = 0;
        if (selectedPosition.quantity.contains(".")) {
            orderQty = (int) Float.parseFloat(selectedPosition.quantity);
        } else {
            orderQty = Integer.parseInt(selectedPosition.quantity);
        }

        orderContent.add("委托数量:" + orderQty);
        orderContent.add("交易类型:" + (selectedPosition.callPut == 0 ? "卖出平仓" : "买入平仓"));
        // The released margin is estimated only for non-covered positions with callPut 1, as
        // margin / held qty * order qty; for example 3000 / 3 * 3 = 3000. A text rejected by
        // StringUtils.isValid becomes 0, and any parse failure leaves the line out.
        if (selectedPosition.callPut == 1 && selectedPosition.coveredFlag == 0) {
            try {
                float releaseMargin = Float.parseFloat(marginAmount) / Float.parseFloat(positionQty) * orderQty;
                if (!StringUtils.isValid(String.valueOf(releaseMargin))) {
                    releaseMargin = 0;
                }
                LogUtil.logWarnWithTag(LOG_TAG, "占用保证金:"+marginAmount+" 实际持仓张数:"+positionQty+"委托张数:" + orderQty);
                orderContent.add("释放保证金:" + releaseMargin + " (预估值,仅供参考)");
            } catch (Exception e) {

            }
        }

        // For example, 23 contracts with splitCount 10 gives splitNum 3. The post-decrement prints
        // 3 batches and then "first 2 batches of 10, last 1 of 3"; 20 contracts gives 2 batches of
        // 10.
        if (splitEnabled && orderQty > splitCount) {
            int splitNum = orderQty / splitCount;
            if (orderQty % splitCount > 0) splitNum++;

            if (orderQty % splitCount == 0)
                orderContent.add("将分成" + (splitNum) + "笔委托,每笔" + splitCount + "张");
            else
                orderContent.add("将分成" + (splitNum--) + "笔委托,前" + splitNum + "笔每笔" + splitCount + "张，最后1笔" + (orderQty % splitCount)
                        + "张");
        }

        // Confirming goes to submitListener, which sends the close order.
        OrderConfirmDialog confirmDialog = OrderConfirmDialog.newInstance(bundle);
        confirmDialog.setOnConfirmListener(submitListener);
        confirmDialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    private OrderConfirmDialog.OnConfirmListener submitListener = new OrderConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            submitOrder();
        }
    };

    /**
     * 委托
     */
    private void submitOrder() {
        showLoading("委托中，请稍后...");

        // Trade replies are pointed at this fragment's handler before the request is sent.
        app.mTradeqqNet.setHandler(handler);

        TradeOrderInfo order = new TradeOrderInfo();

        order.accountId = app.qqAccountInfo.loginConfig.accountId;
        order.accountPassword = app.qqAccountInfo.loginConfig.password;

        order.stockAccount = selectedPosition.stockAccount;
        order.optionCode = selectedPosition.code;
        order.market = selectedPosition.market;
        // This path always closes with flag 2. submitOrderWithType takes 2 for the close step and
        // 1 for the open step of close-then-open.
        order.openCloseFlag = 2;
        order.coveredFlag = selectedPosition.coveredFlag;
        // bsFlag 2 goes with the sell-to-close label shown for callPut 0, and bsFlag 1 with
        // buy-to-close.
        order.bsFlag = selectedPosition.callPut == 0 ? 2 : 1;
        order.price = orderParams.get(priceKey);
        order.priceType = priceType;

        orderQty = 0;
        if (selectedPosition.quantity.contains(".")) {
            orderQty = (int) Float.parseFloat(selectedPosition.quantity);
        } else {
            orderQty = Integer.parseInt(selectedPosition.quantity);
        }

        // The same threshold as in the dialog, so the batches sent match the split text the user
        // confirmed.
        if (splitEnabled && orderQty > splitCount) {
            SplitOrderHandler splitOrderHandler = new SplitOrderHandler(order, splitCount);
            splitOrderHandler.startSending();
        }
        else {
            order.quantity = orderQty;
            // A single unsplit order expects exactly one reply.
            pendingCount = 1;
            app.mTradeqqNet.sendRequest213(order);
        }
    }

    /**
     * 平仓并开仓确认框
     */
    private void showRetryConfirmDialog() {
        showErrors = true;
        if (selectedPosition == null) return;

        // Builds the close part exactly as showConfirmDialog does, then appends an open part for
        // the same contract and quantity.
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "委托确认");
        ArrayList<String> orderContent = new ArrayList<>();
        bundle.putStringArrayList("order_content", orderContent);
        orderContent.add("合约名称:" + selectedPosition.name);
        orderContent.add("合约代码:" + selectedPosition.code);
        orderContent.add("委托价格:" + entrustPrice);
        orderParams.put(priceKey, entrustPrice);

        orderQty = 0;
        if (selectedPosition.quantity.contains(".")) {
            orderQty = (int) Float.parseFloat(selectedPosition.quantity);
        } else {
            orderQty = Integer.parseInt(selectedPosition.quantity);
        }

        orderContent.add("委托数量:" + orderQty);
        orderContent.add("交易类型:" + (selectedPosition.callPut == 0 ? "卖出平仓" : "买入平仓"));
        if (selectedPosition.callPut == 1 && selectedPosition.coveredFlag == 0) {
            try {
                float releaseMargin = Float.parseFloat(marginAmount) / Float.parseFloat(positionQty) * orderQty;
                if (!StringUtils.isValid(String.valueOf(releaseMargin))) {
                    releaseMargin = 0;
                }
                LogUtil.logWarnWithTag(LOG_TAG, "占用保证金:"+marginAmount+" 实际持仓张数:"+positionQty+"委托张数:" + orderQty);
                orderContent.add("释放保证金:" + releaseMargin + " (预估值,仅供参考)");
            } catch (Exception e) {

            }
        }

        if (splitEnabled && orderQty > splitCount) {
            int splitNum = orderQty / splitCount;
            if (orderQty % splitCount > 0) splitNum++;

            if (orderQty % splitCount == 0)
                orderContent.add("将分成" + (splitNum) + "笔委托,每笔" + splitCount + "张");
            else
                orderContent.add("将分成" + (splitNum--) + "笔委托,前" + splitNum + "笔每笔" + splitCount + "张，最后1笔" + (orderQty % splitCount)
                        + "张");
        }

        // The blank line separates the two orders. The second block repeats name, code, price and
        // quantity; only the trade type changes from close to open.
        orderContent.add(" ");
        orderContent.add("合约名称:" + selectedPosition.name);
        orderContent.add("合约代码:" + selectedPosition.code);
        orderContent.add("委托价格:" + entrustPrice);
        orderParams.put(priceKey, entrustPrice);
        orderContent.add("委托数量:" + orderQty);
        orderContent.add("交易类型:" + (selectedPosition.callPut == 0 ? "卖出开仓" : "买入开仓"));
        // The open order splits under the same settings as the close, so the same batch text is
        // repeated.
        if (splitEnabled && orderQty > splitCount) {
            int splitNum = orderQty / splitCount;
            if (orderQty % splitCount > 0) splitNum++;

            if (orderQty % splitCount == 0) {
                orderContent.add("将分成" + (splitNum) + "笔委托,每笔" + splitCount + "张");
            }
            else {
                orderContent.add("将分成" + (splitNum--) + "笔委托,前" + splitNum + "笔每笔" + splitCount + "张，最后1笔" + (orderQty % splitCount)
                        + "张");
            }
        }

        OrderConfirmDialog confirmDialog = OrderConfirmDialog.newInstance(bundle);
        confirmDialog.setOnConfirmListener(retryListener);
        confirmDialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    private OrderConfirmDialog.OnConfirmListener retryListener = new OrderConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            // Sends only the close step (flag 2). The open step follows from handleOrderResult
            // once every close reply has been counted.
            showLoading("委托中，请稍后...");
            submitOrderWithType(2);
        }
    };

    /**
     * 第一笔结果返回后提交开仓委托，第二笔结果返回后提示并查询持仓
     */
    private void handleOrderResult() {
        try {
            // Called once per phase, when pendingCount reaches 0. Phase 1 sends the open order
            // whether the close succeeded or failed; phase 2 shows the first recorded message,
            // resets the state and queries positions again.
            retryCount++;
            if (retryCount == 2) {
                retryCount = 0;
                if (messages.size() > 0 && !TextUtils.isEmpty(messages.get(0))) {
                    showToast(messages.get(0));
                }
                messages.clear();
                pendingAction = -1;
                queryPositions();
            }
            else if (retryCount == 1) {
                // submitOrderWithType resets pendingCount, so the open step's replies are counted
                // afresh.
                submitOrderWithType(1);
            }
        } catch (Exception e) {
            messages.clear();
            LogUtil.logInfoWithTag(LOG_TAG, e.toString());
        }
    }

    @Override
    public void onEvent(ResultEvent event) {
        super.onEvent(event);
        // Only code 3 is handled here; every other code is left to the superclass.
        switch (event.getCode()) {
            case 3:// 断开重连
                Object object = event.getData();
                if (object instanceof String && TextUtils.equals("DisconnectQQSucceed", (String) object)) {
                    // The re-query runs after a successful reconnect only while trading is
                    // logged in and this fragment is shown and resumed.
                    if (app.isTradeLogin && !isHidden() && resumed) {
                        LogUtil.logInfoWithTag(LOG_TAG, "--->持仓");
                        queryPositions();
                    }
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Queries again each time the fragment becomes visible while trading is logged in.
        if (app.isTradeLogin && !hidden) {
            queryPositions();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the saved contract so that the selection made elsewhere is current before any
        // query.
        selectedStock = loadSavedStock();

        LogUtil.logVerboseWithTag(LOG_TAG, "是否隐藏:" + isHidden());
        // Queries only when the parent fragment's activity is SubMainActivity with checkId 4; a
        // null parent fragment would throw here.
        if (getParentFragment().getActivity() instanceof SubMainActivity) {
            SubMainActivity activity = (SubMainActivity) getParentFragment().getActivity();
            int index = activity.checkId;
            if (index == 4 && app.isTradeLogin && !isHidden()) {
                queryPositions();
            }
        }
    }

    public void reloadStock() {
        selectedStock = loadSavedStock();
        queryPositions();
    }

    public void refresh() {
        queryPositions();
    }

    /**
     * 刷新持仓
     */
    public void queryPositions() {
        // Hides the buffer layer and shows the list at once, before any reply has arrived.
        bufferLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        LogUtil.logWarnWithTag(LOG_TAG, "[146,218] 个股持仓查询");
        app.mTradeqqNet.setHandler(handler);

        final CountInfo request = new CountInfo();
        request.accountId = app.qqAccountInfo.loginConfig.accountId;
        request.accountPassword = app.qqAccountInfo.loginConfig.password;
        // The reply comes back to handleMessage2 with arg1 218, which then calls loadPositions.
        app.mTradeqqNet.sendRequest218(request);
    }

    @Override
    public void handleMessage2(Message msg) {
        LogUtil.logWarnWithTag(LOG_TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                // Only a RecordSet payload is loaded; a reply with any other object leaves the
                // list as it is.
                if (msg.arg1 == 218) {
                    if (msg.obj instanceof RecordSet) {
                        loadPositions((RecordSet) msg.obj);
                    }
                }
                else if (msg.arg1 == 217 && msg.obj instanceof RecordSet) {
                    // Records from a 217 reply are handed to the listener as they are.
                    if (listener != null) {
                        listener.onDataLoaded((RecordSet) msg.obj);
                    }
                }
                else if (msg.arg1 == 213) {
                    // A String payload marks an order reply. For split orders, only the reply that
                    // brings pendingCount to 0 acts, so the reported outcome is that of the last
                    // reply.
                    if (msg.obj instanceof String) {
                        // 委托
                        if (pendingAction == 0) {
                            // For a plain close, the final reply shows success, clears
                            // pendingAction and reloads positions.
                            pendingCount--;
                            if (pendingCount == 0) {
                                dismissLoading();
                                showToast("委托成功");
                                pendingAction = -1;
                                queryPositions();
                            }
                        }
                        else if (pendingAction == 1) {
                            pendingCount--;
                            if (pendingCount == 0) {
                                dismissLoading();
                                messages.add("委托成功");
                                handleOrderResult();
                            }
                        }
                    }
                }
                break;

            case 102:
                // Only order replies (arg1 213) count as order failures. Each failed batch is
                // counted down like a success, and the outcome is handled after the last one.
                if (msg.arg1 == 213 && (pendingAction == 1 ||
                        pendingAction == 0)) {
                    pendingCount--;
                    if (pendingCount == 0) {
                        dismissLoading();
                        if (pendingAction == 0) {
                            showToast("委托失败");
                            pendingAction = -1;
                            queryPositions();
                        } else {
                            messages.add("委托失败");
                            handleOrderResult();
                        }
                    }
                }
                else {
                    // Failures other than order replies, such as a failed 218 query, hide the
                    // progress bar and clear the listener's selection with an empty PositionInfo.
                    progressBar.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onSelectionChanged(new PositionInfo());
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageArgs args) {
        args.getWhat();
        // arg1 carries the status, arg2 and arg3 tag the reply, and obj the quote list; the same
        // 36 tag is used as in hqHandler.
        int type = args.getArg1();
        int code = args.getArg3();
        Object obj = args.getObj();

        switch (type) {
            case 100:
                // Values are filled only when positions exist, because fillPositionValues pairs
                // the quotes with rows by index.
                if (args.getArg2() == 145 && code == 36) {
                    if (positions != null && positions.size() != 0) {
                        fillPositionValues((List<StockData>) obj);
                        LogUtil.logWarnWithTag("trace", "Hq" + code);
                        adapter.setData(positions);
                    }
                }
                break;

            case -100:
            case 102:
            case 106:
                if (code == 36) {
                    adapter.setData(positions);
                }
                break;
        }
    }

    private void fillPositionValues(List<StockData> datas) {
        int index = 0;
        // Quote i is paired with position i, so the quote list must keep the order of the batch
        // request built in loadPositions. Quotes beyond the last position are ignored.
        for (StockData stockData : datas) {
            if (index < positions.size()) {
                PositionInfo positionInfo = positions.get(index);
                // Each raw quote value is converted with the quote's own decimals and shown with
                // that many places.
                positionInfo.lastPriceText = DecimalUtils.divideByTenPowToString(stockData.lastPrice, stockData.decimals,
                        stockData.decimals);
                positionInfo.avgPriceText = DecimalUtils.divideByTenPowToString(stockData.averagePrice, stockData.decimals,
                        stockData.decimals);
                positionInfo.floatProfitText = DecimalUtils.divideByTenPowToString(stockData.floatProfit, stockData.decimals,
                        stockData.decimals);

                if (StringUtils.isValid(positionInfo.currentPrice)) {
                    if (stockData.volume > 0) {
                        positionInfo.currentPrice = DecimalUtils.divideByTenPowToString(stockData.volume, stockData.decimals,
                                stockData.decimals);
                    }
                    else {
                        positionInfo.currentPrice = DecimalUtils.divideByTenPowToString(stockData.lastPrice, stockData.decimals,
                                stockData.decimals);
                    }
                }
                else {
                    positionInfo.currentPrice = positionInfo.currentPrice;
                }

                // Only cells left empty by the 218 record are filled; values from the record take
                // precedence over the ones derived here.
                if (TextUtils.isEmpty(positionInfo.values.get(lastPriceFieldIndex))) {
                    positionInfo.values.put(lastPriceFieldIndex, positionInfo.currentPrice);
                }
                if (TextUtils.isEmpty(positionInfo.values.get(avgPriceFieldIndex))) {
                    try {
                        float margin = Float.parseFloat(positionInfo.marginStr);
                        float quantity = Float.parseFloat(positionInfo.quantity);
                        // The average is margin / (quantity * multiplier). For example, 2000 / (2
                        // * 10000) = 0.1, rounded half-up to the quote's decimal places. Any parse
                        // failure shows "0.00".
                        BigDecimal decimal = new BigDecimal(margin / (quantity * stockData.contractUnit));
                        String avgCost = decimal.setScale(stockData.decimals, BigDecimal.ROUND_HALF_UP).toString();
                        positionInfo.values.put(avgPriceFieldIndex, avgCost);
                    } catch (Exception e) {
                        positionInfo.values.put(avgPriceFieldIndex, "0.00");
                    }
                }

                // For qsType 31 the profit is always recomputed from the current and cost price,
                // and an existing value is overwritten. If parsing fails, p stays 0 and "0.00" is
                // shown.
                if (qsType == 31) {
                    double p = 0;
                    try {
                        // callPut 0 gains when the current price is above cost, and callPut 1 the
                        // other way. For example, current 0.12, cost 0.10, 2 contracts and unit
                        // 10000 give 0.02 * 2 * 10000 = 400.
                        if (positionInfo.callPut == 0) {
                            p = (Double.parseDouble(positionInfo.currentPrice) - Math.abs(Double.parseDouble(positionInfo.costPrice)))
                                    * (int) Float.parseFloat(positionInfo.quantity) * stockData.contractUnit;
                        } else {
                            p = (Math.abs(Double.parseDouble(positionInfo.costPrice)) - Double.parseDouble(positionInfo.currentPrice))
                                    * (int) Float.parseFloat(positionInfo.quantity) * stockData.contractUnit;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    BigDecimal b = new BigDecimal(p);
                    // doubleValue drops the trailing zeros of the two-place value, so 400 is shown
                    // as "400.0".
                    positionInfo.values.put(profitFieldIndex, b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "");
                }
                else {
                    if (TextUtils.isEmpty(positionInfo.values.get(profitFieldIndex))) {
                        try {
                            // For example, marginStr "2000", costPrice "2", currentPrice "0.05"
                            // and unit 10000 give 2000 - 2 * 10000 * 0.05 = "1000.0". With
                            // marginStr empty, lastPrice * costPrice * unit stands in for the
                            // margin.
                            float cost = Float.parseFloat(positionInfo.costPrice);
                            float currentPrice = Float.parseFloat(positionInfo.currentPrice);
                            float holdCost = Float.parseFloat(positionInfo.lastPrice);

                            float margin = TextUtils.isEmpty(positionInfo.marginStr) ? (holdCost * cost * stockData.contractUnit)
                                    : Float.parseFloat(positionInfo.marginStr);
                            String profit = String.valueOf(margin - (cost * stockData.contractUnit * currentPrice));

                            positionInfo.values.put(profitFieldIndex, profit);
                        } catch (Exception e) {
                            positionInfo.values.put(profitFieldIndex, "0.00");
                        }
                    }

                    String profit = TextUtils.isEmpty(positionInfo.values.get(profitFieldIndex))?"0.00":positionInfo.values.get(profitFieldIndex);
                    try {
                    // For qsType 208 a zero profit is replaced: callPut 0 uses (prevPrice -
                    // closePrice) * qty * unit, and callPut 1 the reverse. For example, 0.15,
                    // 0.10, 3 contracts and unit 10000 give 1500.0; a parse failure keeps the old
                    // value.
                    if (Double.parseDouble(profit) == 0 && qsType == 208) {
                        double p = 0;
                        if (positionInfo.callPut == 0) {
                            double data = Double.parseDouble(positionInfo.prevPrice) - Double.parseDouble(positionInfo.closePrice);
                            p = data * (int) Float.parseFloat(positionInfo.quantity) * datas.get(index).contractUnit;
                        } else {
                            double data = Double.parseDouble(positionInfo.closePrice) - Double.parseDouble(positionInfo.prevPrice);
                            p = data * (int) Float.parseFloat(positionInfo.quantity) * datas.get(index).contractUnit;
                        }
                        BigDecimal b = new BigDecimal(p);
                        positionInfo.values.put(profitFieldIndex, b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "");
                    }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                index++;
            }
        }
    }

    public void setPositionListener(PositionListener positionListener) {
        this.listener = positionListener;
    }

    /**
     * 委托
     */
    private void submitOrderWithType(int openCloseFlag) {
        // Builds the same order as submitOrder, but with the caller's openCloseFlag. It shows no
        // loading dialog itself; retryListener shows it before the first call.
        app.mTradeqqNet.setHandler(handler);

        TradeOrderInfo order = new TradeOrderInfo();

        order.accountId = app.qqAccountInfo.loginConfig.accountId;
        order.accountPassword = app.qqAccountInfo.loginConfig.password;

        order.stockAccount = selectedPosition.stockAccount;
        order.optionCode = selectedPosition.code;
        order.market = selectedPosition.market;
        order.openCloseFlag = openCloseFlag;
        order.coveredFlag = selectedPosition.coveredFlag;
        order.bsFlag = selectedPosition.callPut == 0 ? 2 : 1;
        order.price = orderParams.get(priceKey);
        order.priceType = priceType;

        orderQty = 0;
        if (selectedPosition.quantity.contains(".")) {
            orderQty = (int) Float.parseFloat(selectedPosition.quantity);
        } else {
            orderQty = Integer.parseInt(selectedPosition.quantity);
        }

        if (splitEnabled && orderQty > splitCount) {
            SplitOrderHandler splitOrderHandler = new SplitOrderHandler(order, splitCount);
            splitOrderHandler.startSending();
        }
        else {
            order.quantity = orderQty;
            pendingCount = 1;
            app.mTradeqqNet.sendRequest213(order);
        }
    }

    public OrderRecord loadSavedStock() {
        String data = app.spUtils.getString("hyinfo");
        // Returns null when nothing has been saved under hyinfo yet.
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        return new Gson().fromJson(data, OrderRecord.class);
    }

    /**
     * 解析持仓数据
     */
    private void loadPositions(RecordSet data) {
        LogUtil.logVerboseWithTag(LOG_TAG, "开始加载持仓列表");
        // A reply can arrive after the fragment has left its activity; it is dropped then.
        if (getActivity() == null) {
            LogUtil.logInfoWithTag(LOG_TAG, "getActivity() == null");
            return;
        }

        selectedStock = loadSavedStock();

        bufferLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // This needs a saved contract: with nothing under hyinfo, selectedStock is null and this
        // line and the match below throw.
        LogUtil.logVerboseWithTag(LOG_TAG, "选中的market:" + selectedStock.market + "hydm:" + selectedStock.code);

        // The list is rebuilt from scratch, and the selection is reset and found again from the
        // saved contract.
        positions.clear();
        selectedRow = -1;
        List<StockData> stockDatas = new ArrayList<>();
        PositionInfo positionInfo = new PositionInfo();
        int recNum = data.getRowCount();
        LogUtil.logWarnWithTag(LOG_TAG, "recNum:" + recNum);
        for (int i = 0; i < recNum; ++i) {
            data.moveTo(i);
            positionInfo = new PositionInfo();
            positionInfo.values.clear();

            // The display cells come from the configured keys, trimmed; the fields below come from
            // fixed record keys.
            for (int key : fieldKeys) {
                positionInfo.values.put(key, data.getString(key).trim());
            }

            positionInfo.name = data.getString(nameFieldIndex).trim();
            positionInfo.callPut = data.getInt(directionFieldIndex);// 持仓方向
            positionInfo.market = data.getInt(7);// 交易所代码
            positionInfo.stockAccount = data.getString(5);
            positionInfo.quantity = data.getString(31);
            positionInfo.code = data.getString(20);
            positionInfo.unitCode = data.getString(27);
            positionInfo.totalCost = data.getString(32);
            positionInfo.fromPosition = true;
            positionInfo.costPrice = data.getString(34);
            positionInfo.holdPrice = data.getString(23);
            positionInfo.coveredFlag = data.getInt(28);// 备兑标志
            data.getString(29);
            data.getString(54);
            positionInfo.lastPrice = data.getString(40);
            positionInfo.marginStr = data.getString(36);
            positionInfo.settleValue = data.getString(33);
            positionInfo.priceStr = data.getString(34);
            positionInfo.prevPrice = data.getString(41);
            // prevPrice and currentPrice both start from key 41; fillPositionValues may later
            // replace currentPrice from the quote.
            positionInfo.currentPrice = data.getString(41);
            positionInfo.closePrice = data.getString(48);

            positions.add(positionInfo);

            // 是否是当前选中的合约（备兑/非备兑、持仓方向）
            if (TextUtils.equals(selectedStock.code, positionInfo.code) && (
                    selectedStock.market == 18 ? 1 : 2) == positionInfo.market
                    && selectedRow == -1 && selectedStock.coveredFlag == -1 && selectedStock.callPut == -1) {
                positionInfo.selected = true;
                selectedRow = i;
            }
            else if (TextUtils.equals(selectedStock.code, positionInfo.code) && (
                    selectedStock.market == 18 ? 1 : 2) == positionInfo.market && selectedRow == -1
                    && selectedStock.coveredFlag != -1 && selectedStock.callPut != -1 && positionInfo.coveredFlag == selectedStock.coveredFlag
                    && positionInfo.callPut == selectedStock.callPut) {
                positionInfo.selected = true;
                selectedRow = i;
            }

            // One quote entry per position, in row order, with market 1 sent as 18 and any other
            // as 19; fillPositionValues relies on this order.
            StockData stockData = new StockData();
            stockData.code = positionInfo.code;
            stockData.market = (byte) (positionInfo.market == 1 ? 18 : 19);
            stockDatas.add(stockData);
        }

        List<Integer> fieldList = new ArrayList<>();
        fieldList.add(10);
        fieldList.add(32);
        fieldList.add(19);
        fieldList.add(188);
        fieldList.add(5);
        fieldList.add(72);
        fieldList.add(73);
        fieldList.add(163);
        fieldList.add(160);
        fieldList.add(189);

        // hqHandler is set before the batch request goes out, so the replies reach it.
        app.mHqNet.setHandler(hqHandler);
        RequestBuilder.sendBatchRequest(app.mHqNet, stockDatas, fieldList);

        // The listener gets the selected row, or an empty PositionInfo when no row matched.
        if (selectedRow != -1) {
            notifySelected(positions.get(selectedRow));
        } else {
            notifySelected(new PositionInfo());
        }
    }

    private void loadDivideConfig(boolean isSpecial) {
        // Market-price orders read dp_is_sj_divide and dp_sj_divide_number. Limit orders read
        // dp_is_xj_divide plus a count per exchange; an unparsable count falls back to the string
        // resource default.
        if (isSpecial) {
            splitEnabled = app.spUtils.getBoolean("dp_is_sj_divide", false);
            String dpSJSplitCount = app.spUtils.getString("dp_sj_divide_number");
            try {
                splitCount = Integer.parseInt(dpSJSplitCount);
            } catch (NumberFormatException e) {
                splitCount = Integer.parseInt(getString(R.string.text_shijia_defaultnum));
            }
        }
        else {
            splitEnabled = app.spUtils.getBoolean("dp_is_xj_divide", false);
            // With no selection, or a market other than 1, 18, 2 or 19, splitCount keeps whatever
            // value it had before.
            if (selectedPosition != null) {
                switch (selectedPosition.market) {
                    case 1:
                    case 18:
                        String dpHSplitCount = app.spUtils.getString("dp_xj_divide_number_hushi");
                        try {
                            splitCount = Integer.parseInt(dpHSplitCount);
                        } catch (NumberFormatException e) {
                            splitCount = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_hushi));
                        }

                        break;

                    case 2:
                    case 19:
                        String dpSSplitCount = app.spUtils.getString("dp_xj_divide_number_shi");
                        try {
                            splitCount = Integer.parseInt(dpSSplitCount);
                        } catch (NumberFormatException e) {
                            splitCount = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_shengshi));
                        }

                        break;
                }
            }
        }
    }

    @Override
    public void initViews() {
        // The skin color is read once, so a skin change after this keeps the old color for
        // unselected cells.
        normalTextColor = SkinManager.getInstance().getColor(R.color.ql_text_main);

        // Four header views, matching the four headers built in loadColumnConfig.
        headerViews.add((TextView) rootView.findViewById(R.id.tv_filed1));
        headerViews.add((TextView) rootView.findViewById(R.id.tv_filed2));
        headerViews.add((TextView) rootView.findViewById(R.id.tv_filed3));
        headerViews.add((TextView) rootView.findViewById(R.id.tv_filed4));

        listView = rootView.findViewById(R.id.listview);
        bufferLayout = rootView.findViewById(R.id.rl_buffer);
        progressBar = rootView.findViewById(R.id.pb);
        TextView tvResult = rootView.findViewById(R.id.tv_result);
    }

    @Override
    public void initData() {
        loadColumnConfig();

        // Read after the columns are set up; only fillPositionValues uses it.
        qsType = app.getMIniFile().getInt("login", "qsdm", 0);
    }

    /**
     * 设置委托价格、价格类型、占用保证金和持仓张数
     */
    public void setOrderParams(String entrustPrice, int priceType, String marginAmount, String positionQty) {
        // All four values are stored as given; the dialogs show entrustPrice as text and parse
        // marginAmount and positionQty only for the margin estimate.
        this.entrustPrice = entrustPrice;
        this.priceType = priceType;
        this.marginAmount = marginAmount;
        this.positionQty = positionQty;
    }

    private void notifySelected(PositionInfo positionInfo) {
        if (listener != null) listener.onSelectionChanged(positionInfo);
    }

    /**
     * Sends one order in timed batches on the Looper of the thread that creates it. The same
     * request object is reused, and only its quantity changes between batches.
     */
    private class SplitOrderHandler extends Handler {
        private TradeOrderInfo request;
        private final int splitSize;
        private int batchCount;
        private int delayMillis;

        public SplitOrderHandler(TradeOrderInfo request, int splitSize) {
            this.splitSize = splitSize;
            this.request = request;

            // batchCount is the ceiling of orderQty / splitSize: 23 / 10 gives 3, and 20 / 10
            // gives 2. It also sets pendingCount, so handleMessage2 waits for every batch reply.
            batchCount = orderQty;
            if (batchCount % splitSize > 0)
                batchCount = batchCount / splitSize + 1;
            else batchCount = batchCount / splitSize;

            pendingCount = batchCount;
            // The gap between batches comes from dp_time, 200 ms by default.
            delayMillis = app.spUtils.getInt("dp_time", 200);
        }

        public void startSending() {
            // The first batch also waits delayMillis; its message number is batchCount.
            sendEmptyMessageDelayed(batchCount, delayMillis);
        }

        /**
         * Each batch goes out when its message is delivered, after the configured delay. The next
         * batch is then scheduled from here, so batches are spaced by delayMillis. Counting runs
         * from batchCount down to 1, and delivering message 0 ends the chain. For example,
         * orderQty 23 with splitSize 10 gives messages 3 and 2 at 10 each and message 1 at 3.
         */
        @Override
        public void handleMessage(Message msg) {
            int num = msg.what;
            if (num != 0) {
                // With a remainder, the other batches take (orderQty - rest) / (batchCount - 1),
                // which equals splitSize: (23 - 3) / 2 = 10. Without one, each batch takes
                // orderQty / batchCount: 20 / 2 = 10.
                if (orderQty % splitSize > 0) {
                    if (msg.what == 1) {
                        request.quantity = orderQty % splitSize;
                    } else {
                        request.quantity = (orderQty - orderQty % splitSize) / (batchCount - 1);
                    }
                } else {
                    request.quantity = orderQty / batchCount;
                }

                // The quantity is set just before each send, because all batches share one request
                // object.
                app.mTradeqqNet.sendRequest213(request);

                LogUtil.logWarnWithTag("trace", "" + request.quantity);
                LogUtil.logWarnWithTag("trace", "num=" + msg.what);
                LogUtil.logWarnWithTag("trace", "mOrderBean=" + request.quantity);
                // The next batch is scheduled only after this one is sent, so the batches stay
                // delayMillis apart.
                sendEmptyMessageDelayed(msg.what - 1, delayMillis);
            } else {
                // Message 0 ends the chain, and any queued 0 message is removed.
                removeMessages(num);
            }
        }
    }

    /**
     * onSelectionChanged runs after every position load and on non-order failures, onRowClicked on
     * every row tap, and onDataLoaded with the records of a 217 reply.
     */
    public interface PositionListener {
        void onSelectionChanged(PositionInfo positionInfo);
        void onRowClicked(PositionInfo positionInfo);
        void onDataLoaded(RecordSet data);
    }
}
