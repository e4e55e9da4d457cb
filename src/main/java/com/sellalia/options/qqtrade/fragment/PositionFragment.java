/*
 * Shows the trading account's holdings in a list and drives closing, or closing and reopening, a
 * holding. Tapping a row selects it, posts a PositionEvent, saves the row as OrderRecord JSON in
 * preferences and updates the favorite state of the side menu. A row's entrust button opens a
 * PositionMenu, and the chosen action leads to a confirm dialog whose confirm runs a presenter
 * query. The presenter reports each order back through showHoldingCode or showTradeMessage.
 * pendingAction and operateStep then decide whether to show one message or to collect a two-step
 * log that is shown once both steps have reported.
 */
package com.sellalia.options.qqtrade.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.trade.event.PositionEvent;
import app.trade.presenter2.HoldingPresenter;
import app.trade.view.HoldingView;

import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.app.ResultEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.PositionMenu;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.fragment.MenuRightFragment;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 持仓
 */
public class PositionFragment extends BaseFragment implements HoldingView {
    private static final String TAG = PositionFragment.class.getSimpleName();

    /**
     * Header labels filled in order by showCodes; only the first four field views of the layout
     * are collected here.
     */
    private List<TextView> filedViews = new ArrayList<>();
    private ListView listView;
    protected RelativeLayout bufferLayout;

    /**
     * Adapter index of the highlighted row, or -1 when none; it lets the next tap clear the old
     * row's selected flag.
     */
    private int selectedPosition = -1;
    private int textColor;
    /**
     * Replaced wholesale by showFields; convert reads its first six entries as indexes into each
     * item's values list.
     */
    protected List<Integer> columnIndexes = new ArrayList<>();
    private BaseListAdapter<PositionInfo> adapter = null;
    private PositionInfo selectedOrder = null;

    /**
     * Reset to -1 when the action is finished; while it is -1, showHoldingCode and
     * showTradeMessage ignore incoming results.
     */
    private int pendingAction = -1;  // 平仓(0)  平仓并开仓(1)
    /**
     * Counts reported steps of a close-and-open action; handleOrderStep returns it to 0 after the
     * second step.
     */
    private int operateStep = 0;  // 0:平仓 1:开仓

    /**
     * Holds one line per reported step; it is cleared after being shown or when handleOrderStep
     * throws.
     */
    private List<String> resultLog = new ArrayList<>();  // 开平 委托结果

    /**
     * Created on the first entrust click and reused afterwards, keeping the same listener.
     */
    private PositionMenu orderDialog = null;

    /**
     * Set by the confirm builders and returned from getSelectedCode, so it holds the price shown
     * in the last confirm dialog.
     */
    private String orderPrice;

    private HoldingPresenter presenter = null;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the row that is already selected does nothing, so no repeat event,
            // preference write or redraw happens.
            if (selectedPosition == position) {
                return;
            }
            PositionInfo target = adapter.getItem(position);
            EventBus.getDefault().post(new PositionEvent(1, target));
            OrderRecord record = new OrderRecord();
            record.name = target.contractName;
            // holdingType 1 gives market 18; any other value gives 19.
            record.market = (byte) (target.holdingType == 1 ? 18 : 19);
            record.code = target.contractCode;
            record.volume = target.volume;
            record.subType = target.subType;
            record.direction = target.direction;
            // Overwrites the single "hyinfo" entry, so only the most recently tapped holding is
            // stored.
            PrefsHelper.getInstance(context).putString("hyinfo", new Gson().toJson(record));
            // 是否在自选列表
            boolean isZx = false;
            // Linear scan of the favorites by contract code; TextUtils.equals treats two nulls as
            // equal.
            for (OrderRecord orderRecord : app.mZxStockInfos) {
                if (TextUtils.equals(orderRecord.code, target.contractCode)) {
                    isZx = true;
                    break;
                }
            }
            // The side-menu favorite item is updated only when the host is a SubMainActivity with
            // a non-null menuFragment.
            if (getActivity() instanceof SubMainActivity) {
                SubMainActivity activity = (SubMainActivity) getActivity();
                if (null != activity) {
                    MenuRightFragment rightFragment = activity.menuFragment;
                    if (null != rightFragment)
                        rightFragment.updateFavoriteItem(isZx);
                }
            }
            target.selected = true;
            // The bound check covers a list that shrank after the old selection was made, so
            // getItem is not called past the end.
            if (selectedPosition != -1 && selectedPosition < adapter.getCount()) {
                PositionInfo info = adapter.getItem(selectedPosition);
                info.selected = false;
            }
            selectedPosition = position;
            // Redraws all rows so convert applies the selected and unselected colors.
            adapter.notifyDataSetChanged();
        }
    };

    private PositionMenu.PositionMenuListener orderDialogListener = new PositionMenu.PositionMenuListener() {
        @Override
        public void onMenuItemSelected(int index) {
            // Stored before any dialog opens so later order results know which flow they belong
            // to.
            pendingAction = index;
            if (index == 0)  // 平仓
                showCloseConfirm();
            else if (index == 1) {  // 平仓并开仓
                showCloseAndOpenConfirm();
            }
        }
    };

    private OrderConfirmDialog.OnConfirmListener confirmOrderListener = new OrderConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            // Confirming a plain close starts the order through queryHoldingsSimple.
            presenter.queryHoldingsSimple();
        }
    };

    private OrderConfirmDialog.OnConfirmListener confirmOrderAltListener = new OrderConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            // Confirming close-and-open starts the first step through queryHoldingsAll; the second
            // step starts from handleOrderStep.
            presenter.queryHoldingsAll();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_position;
    }

    /**
     * Builds two blocks separated by a blank line, one for the closing order and one for the
     * opening order, with the same name, code, price and volume. Only the trade-type line differs
     * between the blocks.
     */
    private void showCloseAndOpenConfirm() {
        if (selectedOrder == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "委托确认");
        ArrayList<String> content = new ArrayList<>();
        bundle.putStringArrayList("order_content", content);
        content.add("合约名称:" + selectedOrder.contractName);
        content.add("合约代码:" + selectedOrder.contractCode);
        // Price fallback: direction 0 takes sellPrice, any other direction takes buyPrice; if that
        // is empty, lastPrice is used, then settlePrice. For example, direction 0 with sellPrice
        // "" and lastPrice "0.1500" gives "0.1500".
        orderPrice = selectedOrder.direction == 0 ? selectedOrder.sellPrice : selectedOrder.buyPrice;
        if (TextUtils.isEmpty(orderPrice)) orderPrice = selectedOrder.lastPrice;
        if (TextUtils.isEmpty(orderPrice)) orderPrice = selectedOrder.settlePrice;
        content.add("委托价格:" + orderPrice);
        content.add("委托数量:" + selectedOrder.orderVolume);
        content.add("交易类型:" + (selectedOrder.direction == 0 ? "卖出平仓" : "买入平仓"));
        content.add(" ");
        content.add("合约名称:" + selectedOrder.contractName);
        content.add("合约代码:" + selectedOrder.contractCode);
        orderPrice = selectedOrder.direction == 0 ? selectedOrder.sellPrice : selectedOrder.buyPrice;
        if (TextUtils.isEmpty(orderPrice)) orderPrice = selectedOrder.lastPrice;
        if (TextUtils.isEmpty(orderPrice)) orderPrice = selectedOrder.settlePrice;
        content.add("委托价格:" + orderPrice);
        content.add("委托数量:" + selectedOrder.orderVolume);
        content.add("交易类型:" + (selectedOrder.direction == 0 ? "卖出开仓" : "买入开仓"));
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        dialog.setOnConfirmListener(confirmOrderAltListener);
        dialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    /**
     * Same content and price rule as the first block of showCloseAndOpenConfirm, but confirming it
     * goes to confirmOrderListener.
     */
    private void showCloseConfirm() {
        if (selectedOrder == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "委托确认");
        ArrayList<String> content = new ArrayList<>();
        bundle.putStringArrayList("order_content", content);
        content.add("合约名称:" + selectedOrder.contractName);
        content.add("合约代码:" + selectedOrder.contractCode);
        orderPrice = selectedOrder.direction == 0 ? selectedOrder.sellPrice : selectedOrder.buyPrice;
        if (TextUtils.isEmpty(orderPrice)) orderPrice = selectedOrder.lastPrice;
        if (TextUtils.isEmpty(orderPrice)) orderPrice = selectedOrder.settlePrice;
        content.add("委托价格:" + orderPrice);
        content.add("委托数量:" + selectedOrder.orderVolume);
        content.add("交易类型:" + (selectedOrder.direction == 0 ? "卖出平仓" : "买入平仓"));
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        dialog.setOnConfirmListener(confirmOrderListener);
        dialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    // 第一步完成后继续下一步委托, 两步完成后显示委托结果
    private void handleOrderStep() {
        try {
            // Trace: the close result moves the step from 0 to 1 and requests the opening order
            // through queryHoldingsPartial. The open result moves it from 1 to 2, which shows the
            // collected log, clears it and resets both the step and pendingAction.
            operateStep++;
            if (operateStep == 2) {
                operateStep = 0;
                DialogUtils dialogUtils = new DialogUtils(context, "提示", "", resultLog, true);
                dialogUtils.show();
                resultLog.clear();
                pendingAction = -1;
            } else if (operateStep == 1) {
                presenter.queryHoldingsPartial();
            }
        } catch (Exception e) {
            // Only the log is cleared here; operateStep and pendingAction keep whatever values
            // they had when the exception was thrown.
            resultLog.clear();
            LogUtil.logInfoWithTag(TAG, e.toString());
        }
    }

    /**
     * 设置列表适配器
     */
    private void initAdapter() {
        // Rows are bound from PositionInfo items through convert, which runs for every row each
        // time the adapter redraws.
        adapter = new BaseListAdapter<PositionInfo>(context, R.layout.ql_item_listview_orderopen) {

            @Override
            protected void convert(AdapterHelper adapterHelper, PositionInfo item) {
                TextView directionView = (TextView) adapterHelper.getView(R.id.tv_ccfx);
                directionView.setVisibility(View.VISIBLE);
                // 持仓方向
                directionView.setText(item.subType == 1 ? "备兑"
                        : ((item.direction == 0) ? "权利" : "义务"));
                directionView.setTextColor(getResources().getColor(
                        item.selected ? android.R.color.white : item.subType == 1 ? R.color.ql_yellow : ((item.direction == 0) ? R.color.ql_price_up : R.color.ql_price_down)));
                directionView.setBackgroundResource(item.selected ? R.drawable.bg_rectangle_white
                        : item.subType == 1 ? R.drawable.bg_rectangle_yellow
                        : ((item.direction == 0) ? R.drawable.bg_rectangle_red : R.drawable.bg_rectangle_green));
                List<TextView> textViews = new ArrayList<>();
                textViews.add((TextView) adapterHelper.getView(R.id.tv_filed1));
                textViews.add((TextView) adapterHelper.getView(R.id.tv_filed2));
                textViews.add((TextView) adapterHelper.getView(R.id.tv_filed3));
                textViews.add((TextView) adapterHelper.getView(R.id.tv_filed4));
                textViews.add((TextView) adapterHelper.getView(R.id.tv_filed5));
                textViews.add((TextView) adapterHelper.getView(R.id.tv_filed6));
                int i = 0;
                for (TextView tv : textViews) {
                    // The i-th cell shows values at index columnIndexes.get(i), so columnIndexes
                    // needs six entries that are valid indexes into values.
                    String data = item.values.get(columnIndexes.get(i));
                    tv.setText(TextUtils.isEmpty(data) ? "" : data);
                    // The sixth cell is colored by sign: text containing "-" uses ql_price_down,
                    // otherwise ql_price_up; a selected row shows every cell in white.
                    if (i == 5 && !TextUtils.isEmpty(data)) {
                        tv.setTextColor(item.selected ? Color.WHITE : getResources().getColor((data.contains("-")) ? R.color.ql_price_down : R.color.ql_price_up));
                    } else {
                        tv.setTextColor(item.selected ? Color.WHITE : textColor);
                    }

                    i++;
                }
                // 委托按钮
                adapterHelper.getView(R.id.iv_entrust).setOnClickListener(new OrderClickListener(item));
                // A background color of 0 is fully transparent, so only the selected row gets the
                // bg_red fill.
                adapterHelper.getView(R.id.ll_group).setBackgroundColor(item.selected ? getActivity().getResources().getColor(R.color.bg_red) : 0);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

    }

    @Override
    public void onEvent(ResultEvent event) {
        super.onEvent(event);
        // The holdings list is reloaded after a DisconnectQQSucceed event only while a trade
        // login is active and the fragment is visible and resumed.
        if (event.getCode() == 3) {
            if (event.getData() instanceof String) {
                if ("DisconnectQQSucceed".equals(event.getData())) {
                    // 是否已经登录
                    if (app.isTradeLogin && !isHidden() && resumed) {
                        LogUtil.logInfoWithTag(TAG, "--->持仓");
                        presenter.queryHoldingList();
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads the holdings whenever the fragment becomes visible while a trade login is
        // active.
        if (app.isTradeLogin && !hidden) {
            presenter.queryHoldingList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Presenter events are registered only between onResume and onPause.
        presenter.unregisterEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 恢复请求数据
        presenter.registerEvents();
        LogUtil.logVerboseWithTag(TAG, "是否隐藏:" + isHidden());
        // Hidden fragments skip the reload; onHiddenChanged reloads them once they are shown.
        if (app.isTradeLogin && !isHidden()) {
            presenter.queryHoldingList();
        }
    }

    @Override
    public void initData() {
        // The presenter must exist before initAdapter, because the views and listeners wired there
        // call into it.
        presenter = new HoldingPresenter(this);
        presenter.refreshHoldingView();
        // 设置持仓列表适配器
        initAdapter();
    }

    @Override
    public void initViews() {
        // Default text color for unselected cells, read from the current skin.
        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
        filedViews.add((TextView) rootView.findViewById(R.id.tv_filed1));
        filedViews.add((TextView) rootView.findViewById(R.id.tv_filed2));
        filedViews.add((TextView) rootView.findViewById(R.id.tv_filed3));
        filedViews.add((TextView) rootView.findViewById(R.id.tv_filed4));
        listView = (ListView) rootView.findViewById(R.id.listview);
        bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);
        ProgressBar pb = (ProgressBar) rootView.findViewById(R.id.pb);
        TextView tv_result = (TextView) rootView.findViewById(R.id.tv_result);
    }

    @Override
    public void showHoldingCode(String code) {
        // A plain close reports the order code as a message; close-and-open appends it to the log
        // and advances the sequence.
        if (pendingAction == 0) {  // 平仓
            showMessage("委托成功 委托编号:" + code);
            pendingAction = -1;
        } else if (pendingAction == 1) {  // 平仓并开仓
            // Read before handleOrderStep increments operateStep: 0 labels the closing step and 1
            // the opening step.
            String stepText = (operateStep == 0 ? "平仓" : "开仓");
            String directionText = (selectedOrder.direction == 0 ? "卖出" : "买入");
            resultLog.add(directionText + stepText + "  委托编号:" + code);
            handleOrderStep();
        }
    }

    @Override
    public PositionInfo getSelectedHolding() {
        return selectedOrder;
    }

    @Override
    public void showFields(List<Integer> fields) {
        // Stores the caller's list as is; rows pick it up on the next bind.
        this.columnIndexes = fields;
    }

    @Override
    public void refreshView() {
        // Dismisses the loading dialog that clearHoldings showed.
        dismissLoading();
    }

    @Override
    public void clearHoldings() {
        // Shows the "委托中" loading dialog while an order is in progress.
        showLoading("委托中，请稍后...");
    }

    @Override
    public void showCodes(List<String> codes) {
        // Fills header labels in order, one per code, starting from the first of the four
        // collected views.
        int i = 0;
        for (String code : codes) {
            filedViews.get(i++).setText(code);
        }
    }

    @Override
    public void showHoldings(List<PositionInfo> values) {
        // Swaps in the new holdings; selectedPosition is left unchanged.
        adapter.setData(values);
    }

    @Override
    public String getSelectedCode() {
        // Returns the price chosen by the last confirm dialog, not a contract code.
        return orderPrice;
    }

    @Override
    public void showLoading() {
        // Hides the buffer layout and shows the list; hideLoading does the opposite.
        bufferLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTradeMessage(String message) {
        if (pendingAction == 0) {
            showMessage(message);
            pendingAction = -1;
        } else if (pendingAction == 1) {
            String stepText = (operateStep == 0 ? "平仓" : "开仓");
            String directionText = (selectedOrder.direction == 0 ? "卖出" : "买入");
            // A failed step is logged and still advances the sequence, so a failed close is still
            // followed by the opening step.
            resultLog.add(directionText + stepText + "委托失败:" + message);
            handleOrderStep();
        }
    }

    @Override
    public void hideLoading() {
        bufferLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void handleMessage2(Message msg) {
    }

    /**
     * Handles a row's entrust button for the item it was created with.
     */
    private class OrderClickListener implements View.OnClickListener {

        private PositionInfo item;

        public OrderClickListener(PositionInfo item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // The entrust button, not a row tap, sets the holding that the confirm dialogs and
            // result text use.
            selectedOrder = item;
            if (orderDialog == null) {
                orderDialog = new PositionMenu(context);
                orderDialog.setMenuListener(orderDialogListener);
            }
            orderDialog.show(item);
            // The menu is given the item first and then shown against the activity's rg_btm view.
            orderDialog.show(getActivity().findViewById(R.id.rg_btm));
        }
    }

}
