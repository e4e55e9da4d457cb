/*
 * Lock/unlock page for stock holdings, acting as the AccountView that OrderPresenter reports back
 * to. The rg_tab buttons set isLock, which decides the labels and which quantity column is shown
 * and capped. It also decides what the presenter queries and submits. Presenter events are
 * registered on each visible callback and unregistered on invisibility and pause. Holdings arrive
 * in showAccounts, available quantities in showMaxVolume, and a successful order in showStockName.
 * The perform button validates the typed quantity and passes it to confirmOrder, which either
 * shows a confirmation dialog or submits directly.
 */
package com.sellalia.options.qqtrade.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.trade.presenter2.OrderPresenter;
import app.trade.view.AccountView;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.bean.StockHoldingBean;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 锁定、解锁
 */
public class LockUnlockFragment extends BaseLazyFragment implements AccountView, RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private static final String TAG = LockUnlockFragment.class.getSimpleName();

    private RadioGroup tabGroup;
    private TextView titleView;
    private ListView listView;

    private EditText numberInput;
    private Button addButton;
    private Button subButton;
    private Button performButton;

    private TextView availableLabel;
    private TextView amountLabel;

    private BaseListAdapter<StockHoldingBean> adapter;
    private TextView codeView;
    private TextView nameView;
    private TextView availableCountView;

    /**
     * True for lock mode and false for unlock; it starts in lock mode to match the first tab
     * checked in initData.
     */
    private boolean isLock = true;
    /**
     * The row whose code, name and quantities fill the detail fields, and whose quantity fields
     * are updated by the presenter's results.
     */
    private StockHoldingBean selectedItem = null; //当前选中的item
    private OrderPresenter tradeOperator = null;

    private ImageView refreshIcon;

    @Override
    public void showAccounts(List<StockHoldingBean> holdingList) {
        // A null or empty result leaves the previous list and selection as they were.
        if (holdingList == null || holdingList.size() == 0) {
            return;
        }
        adapter.setData(holdingList);
        // The first row is selected by default, and showItem resets the quantity input to 0.
        selectedItem = holdingList.get(0);
        showItem();
    }

    @Override
    public void showStockCode(String stockCode) {
        showMessage(stockCode);
    }

    @Override
    public void showStockName(String entrustNo) {
        // After a successful order, the holdings are refreshed and the available quantity for the
        // current mode is queried again.
        showToast("委托成功！委托编号：" + entrustNo);
        //刷新界面
        tradeOperator.refresh();
        //重新查询可交易数量
        tradeOperator.queryOrders(isLock);
    }

    @Override
    public void showMaxVolume(String maxVolume) {
        // The result is stored on the selected row for the current mode, so the +1W cap uses the
        // latest figure. Clearing the animation ends the refresh spin started in onClick.
        if ( isLock ) {
            selectedItem.lockableQuantity = maxVolume;
        } else {
            selectedItem.lockedQuantity = maxVolume;
        }
        availableCountView.setText(maxVolume);
        refreshIcon.clearAnimation();
    }

    @Override
    public StockHoldingBean getAccount() {
        return selectedItem;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // rbtn_1 means lock and any other id means unlock; switching mode queries the available
        // quantity again.
        isLock = (checkedId == R.id.rbtn_1) ? true : false;
        availableLabel.setText((isLock) ? "可锁数量" : "可解数量");
        amountLabel.setText((isLock) ? "锁定数量" : "解锁数量");
        performButton.setText((isLock) ? "锁定" : "解锁");
        tradeOperator.queryOrders(isLock);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_perform) {
            String qty = numberInput.getText().toString().trim();
            // Checks run in this order: empty input, then a leading zero (which rejects "0" and
            // e.g. "0500"), then a parsed value of 0.
            if (TextUtils.isEmpty(qty)) {//是否已填写数量
                showToast((isLock) ? "请输入锁定量" : "请输入解锁量");
                return;
            } else if (qty.startsWith("0")) {//第一个数字不能是0
                showToast("请输入正确的数字");
                return;
            } else if (Integer.parseInt(qty) == 0) {//锁定或解锁量不能为0
                showToast((isLock) ? "锁定数量不能为0" : "解锁数量不能为0");
                return;
            }
            confirmOrder(qty);
        } else if (v.getId() == R.id.tv_back) {//返回
            getActivity().finish();
        } else if (v.getId() == R.id.iv_refresh) { //刷新，更新可交易数量
            // Refresh only runs after trade login; otherwise the icon does not spin and nothing is
            // queried.
            if (!app.isTradeLogin) {
                return;
            }
            Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh);
            operatingAnim.setInterpolator(new LinearInterpolator());
            if (operatingAnim != null) {
                refreshIcon.startAnimation(operatingAnim);
            }
            tradeOperator.queryOrders(isLock);
        } else if (v.getId() == R.id.btn_sub_delete) { //减1W
            if (TextUtils.isEmpty(numberInput.getText().toString().trim())) {
                return;
            }
            if ( numberInput.getText().toString().trim().length() <= 0 ) {
                return;
            }
            if (selectedItem == null) {
                return;
            }
            // Subtracts 10000 with a floor of 0, e.g. 15000 gives 5000 and 8000 gives 0. It needs
            // typed input and a selected row.
            int value = Integer.parseInt(numberInput.getText().toString().trim()) - (10000);
            if (value <= 0) {
                value = 0;
            }
            numberInput.setText("" + (value));
            // Moves the cursor to the end of the new text.
            numberInput.setSelection(numberInput.getText().toString().trim().length());
        } else if (v.getId() == R.id.btn_sub_add) {//增加1W
            if (TextUtils.isEmpty(numberInput.getText().toString().trim())) {
                return;
            }
            if ( numberInput.getText().toString().trim().length() <= 0 ) {
                return;
            }
            if (selectedItem == null) {
                return;
            }
            int value = Integer.parseInt(numberInput.getText().toString().trim()) + (10000);
            // Adding 10000 is capped at the lockable or locked quantity of the selected row, e.g.
            // 45000 with a limit of 50000 gives 50000. An empty or non-numeric quantity counts as 0.
            if (value >= StringUtils2.getIntField( isLock ? selectedItem.lockableQuantity : selectedItem.lockedQuantity, 1, ',' )) {
                value = StringUtils2.getIntField( isLock ? selectedItem.lockableQuantity : selectedItem.lockedQuantity, 1, ',' );
            }
            numberInput.setText("" + (value));
            numberInput.setSelection(numberInput.getText().toString().trim().length());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The base onPause has already called onUserInvisible if this page is marked visible; this
        // call also unregisters pages not marked visible.
        tradeOperator.unregisterEvents();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_activity_lockunlock;
    }

    @Override
    public void initView() {
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_tab);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        TextView textView1 = (TextView) rootView.findViewById(R.id.tv_name);
        TextView textView2 = (TextView) rootView.findViewById(R.id.tv_type);
        EditText editText1 = (EditText) rootView.findViewById(R.id.et_num);
        performButton = (Button) rootView.findViewById(R.id.btn_perform);
        listView = (ListView) rootView.findViewById(R.id.listview);
        refreshIcon = (ImageView) rootView.findViewById(R.id.iv_refresh);
        subButton = (Button) rootView.findViewById(R.id.btn_sub_delete);
        addButton = (Button) rootView.findViewById(R.id.btn_sub_add);
        codeView = (TextView) rootView.findViewById(R.id.et_zqdm);
        nameView = (TextView) rootView.findViewById(R.id.et_zqmc);
        // et_kssl shows the available quantity, and et_sdsl takes the quantity to lock or unlock.
        availableCountView = (TextView) rootView.findViewById(R.id.et_kssl);
        numberInput = (EditText) rootView.findViewById(R.id.et_sdsl);
        availableLabel = (TextView) rootView.findViewById(R.id.tv_kssl);
        amountLabel = (TextView) rootView.findViewById(R.id.tv_sdsl);

        // initData runs before bindListeners, so checking the first tab there fires no
        // onCheckedChanged and sends no query. The labels stay as laid out until the tab changes.
        initData();
        bindListeners();
    }

    @Override
    public void onFirstUserVisible() {
        LogUtil.logWarnWithTag(TAG, "---onFirstUserVisible---");
        // Registration here pairs with unregisterEvents in onUserInvisible and onPause, and
        // refresh runs only after trade login.
        tradeOperator.registerEvents();
        if (app.isTradeLogin)
            tradeOperator.refresh();
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        tradeOperator.unregisterEvents();
    }

    @Override
    public void onUserVisible() {
        LogUtil.logWarnWithTag(TAG, "---onUserVisible---");
        tradeOperator.registerEvents();
        if (app.isTradeLogin)
            tradeOperator.refresh();
    }

    protected void initData() {
        // The presenter must exist before any visibility callback or tab change, because those
        // call it directly.
        tradeOperator = new OrderPresenter(this);
        titleView.setText("锁定解锁");
        refreshIcon.setVisibility(View.VISIBLE);
        View view = tabGroup.getChildAt(0);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
        initListView();
        List<StockHoldingBean> showList = new ArrayList<>();
    }

    protected void bindListeners() {
        tabGroup.setOnCheckedChangeListener(this);
        performButton.setOnClickListener(this);
        rootView.findViewById(R.id.tv_back).setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        subButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }


    //初始化列表
    private void initListView() {
        // Each row shows the name, code, locked and lockable quantities, and market.
        adapter = new BaseListAdapter<StockHoldingBean>(getActivity(), R.layout.ql_item_listview_lockunlock) {
            @Override
            protected void convert(AdapterHelper helper, StockHoldingBean item) {
                helper.setText2(R.id.tv_name, TextUtils.isEmpty(item.stockName) ? "" : item.stockName);
                helper.setText2(R.id.tv_zqdm, TextUtils.isEmpty(item.stockCode) ? "" : item.stockCode);
                helper.setText2(R.id.tv_locked, TextUtils.isEmpty(item.lockedQuantity) ? "" : item.lockedQuantity);
                helper.setText2(R.id.tv_lock, TextUtils.isEmpty(item.lockableQuantity) ? "" : item.lockableQuantity);
                // Market 1 is shown as Shanghai and any other value as Shenzhen; empty text fields
                // show as blank.
                helper.setText2(R.id.tv_market, (item.market == 1) ? "上海" : "深圳");
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    //列表项选择事件
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Tapping a row makes it the selected row and, through showItem, resets the quantity
            // input to 0.
            selectedItem = adapter.getItem(position);
            showItem();
        }
    };

    //显示选中项信息
    private void showItem() {
        LogUtil.logWarnWithTag(TAG, "loadContent");
        if (selectedItem == null)
            return;
        LogUtil.logWarnWithTag(TAG, "loadContent11111111111");
        codeView.setText(selectedItem.stockCode);
        nameView.setText(selectedItem.stockName);
        // Shows the lockable quantity in lock mode and the locked quantity in unlock mode.
        availableCountView.setText(""+(isLock?selectedItem.lockableQuantity:selectedItem.lockedQuantity));
        numberInput.setText("0");
        numberInput.setSelection(numberInput.getText().toString().trim().length());
    }

    //展示确认对话框
    private void confirmOrder(final String quantity) {
        List<String> orderData = new ArrayList<>();
        String type = "";
        String title = "";
        Bundle args = new Bundle();
        if (isLock) {
            title = "锁定";
            type = "操作类别:锁定";
        } else {
            title = "解锁";
            type = "操作类别:解锁";
        }

        // Without a selected row, no dialog is built and nothing is submitted.
        if (selectedItem == null) {
            return;
        }
        args.putString("order_name", title);
        orderData.add("资金账号：" + app.qqAccountInfo.loginConfig.fundAccount);
        // Uses the row's shareholder account, or the app's stock account for the row's market when
        // the row has none.
        orderData.add("股东账号：" + (TextUtils.isEmpty(selectedItem.shareholderAccount) ? app.qqAccountInfo.getStockAccount(selectedItem.market) : selectedItem.shareholderAccount));
        orderData.add("证券代码：" + selectedItem.stockCode + " (" + selectedItem.stockName + ")");
        orderData.add(type);
        orderData.add("委托数量：" + quantity);


        args.putStringArrayList("order_content", (ArrayList<String>) orderData);
        final OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(args);
        dialog.setOnConfirmListener(new OrderConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // isLock is read when the user confirms, not when the dialog was opened.
                tradeOperator.queryOrdersByCode(quantity, isLock);
            }
        });
        // The is_order_confirm preference defaults to true; when it is false, the order is
        // submitted without a dialog.
        if (app.spUtils.getBoolean("is_order_confirm", true)) {
            dialog.show(getChildFragmentManager(), "orderConfirmDialog");
        } else {
            tradeOperator.queryOrdersByCode(quantity, isLock);
        }
    }
}
