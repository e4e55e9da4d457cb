/*
 * Order entry for futures. On a press of the order button, the contract code, price, quantity and
 * the two radio groups are copied into an OrderRequest that the OrderPresenter submits. The
 * presenter reports back through the HoldingCallback methods: it shows and hides progress, sends
 * messages, and delivers fund lines that are rebuilt as TextViews. A radio group below the form
 * swaps a child fragment for positions, cancellable orders, orders or trades. Presenter events are
 * registered while the fragment is resumed and shown, and unregistered on pause or hide; each time
 * it becomes shown, the fund info is loaded again.
 */
package com.sellalia.futures.trade.fragment;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.trade.callback.HoldingCallback;
import app.trade.presenter.OrderPresenter;
import app.trade.request.OrderRequest;
import lib.futures.trade.mvp.event.FuturesPositionSelectEvent;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.OrderRecord;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 期货下单：合约、买卖、开平、价格、数量，委托走 [180,30]，资金走 [180,51]；下方按页签显示持仓、撤单、委托、成交。
 */
public class FuturesOrderFragment extends BaseFragment implements HoldingCallback {

    private EditText codeInput;
    private EditText priceInput;
    private EditText countInput;
    private RadioGroup directionGroup;
    private RadioGroup openCloseGroup;
    private RadioGroup queryGroup;
    private LinearLayout fundsLayout;

    /**
     * Set in initData; the order button, onResume, onPause and onHiddenChanged all call it
     * directly, so initData must run before any of them.
     */
    private OrderPresenter presenter = null;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_futures_order;
    }

    @Override
    public void initViews() {
        codeInput = (EditText) rootView.findViewById(R.id.et_code);
        priceInput = (EditText) rootView.findViewById(R.id.et_price);
        countInput = (EditText) rootView.findViewById(R.id.et_count);
        directionGroup = (RadioGroup) rootView.findViewById(R.id.rg_direction);
        openCloseGroup = (RadioGroup) rootView.findViewById(R.id.rg_open_close);
        queryGroup = (RadioGroup) rootView.findViewById(R.id.rg_query);
        fundsLayout = (LinearLayout) rootView.findViewById(R.id.ll_funds);

        rootView.findViewById(R.id.btn_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is built from the form at click time; the fields are sent as trimmed
                // text, with no checks here.
                presenter.submitOrder(getOrderRequest());
            }
        });
        queryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showQuery(checkedId);
            }
        });
    }

    @Override
    public void initData() {
        presenter = new OrderPresenter(this);

        // 行情页带过来的合约
        String hyinfo = app.spUtils.getString("hyinfo");
        // The stored value is parsed as an OrderRecord, and only its code is used; a missing value
        // or a record without a code leaves the field unchanged.
        if (!TextUtils.isEmpty(hyinfo)) {
            OrderRecord record = new Gson().fromJson(hyinfo, OrderRecord.class);
            if (record != null && !TextUtils.isEmpty(record.code)) {
                codeInput.setText(record.code);
            }
        }
        // Checking the positions button fires the listener set in initViews, which loads the
        // positions fragment, so initViews must already have run.
        queryGroup.check(R.id.rb_position);
    }

    /**
     * 买卖：0 买，1 卖；开平：0 开仓，1 平仓
     */
    private OrderRequest getOrderRequest() {
        OrderRequest request = new OrderRequest();
        request.contractCode = codeInput.getText().toString().trim();
        request.price = priceInput.getText().toString().trim();
        request.quantity = countInput.getText().toString().trim();
        // Any checked id other than the sell button, including none, counts as buy; in the same
        // way, anything other than close counts as open.
        request.directionFlag = directionGroup.getCheckedRadioButtonId() == R.id.rb_sell ? 1 : 0;
        request.openClose = openCloseGroup.getCheckedRadioButtonId() == R.id.rb_close ? 1 : 0;
        return request;
    }

    /**
     * 持仓用 FuturesPositionFragment，撤单、委托、成交用 FuturesQueryFragment 的 0、1、2
     */
    private void showQuery(int checkedId) {
        Fragment fragment;
        if (checkedId == R.id.rb_cancel) {
            fragment = FuturesQueryFragment.newInstance(0);
        } else if (checkedId == R.id.rb_entrust) {
            fragment = FuturesQueryFragment.newInstance(1);
        } else if (checkedId == R.id.rb_deal) {
            fragment = FuturesQueryFragment.newInstance(2);
        } else {
            fragment = new FuturesPositionFragment();
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Each tab change puts a new fragment instance in the container in place of the old one.
        transaction.replace(R.id.fl_query, fragment);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment still receives onResume, so in that case registration and fund loading
        // wait until onHiddenChanged shows it.
        if (!isHidden()) {
            presenter.registerEvents();
            presenter.loadFundInfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.unregisterEvents();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            presenter.registerEvents();
            presenter.loadFundInfo();
        } else {
            presenter.unregisterEvents();
        }
    }

    /**
     * 委托应答或失败：关闭等待框
     */
    @Override
    public void hideOrderProgress() {
        dismissLoading();
    }

    /**
     * 资金信息，每行是“名称+值”
     */
    @Override
    public void onFundInfo(List<String> lines) {
        // Old lines are removed first, so each fund reply replaces the list rather than adding to
        // it.
        fundsLayout.removeAllViews();
        for (String line : lines) {
            TextView tv = new TextView(context);
            tv.setText(line);
            tv.setTextColor(getResources().getColor(R.color.ql_text_main));
            fundsLayout.addView(tv);
        }
    }

    /**
     * 校验提示、委托结果或错误信息；委托之后刷新资金
     */
    @Override
    public void onOrderMessage(String message) {
        showMessage(message);
        // Funds are loaded again after every message, including validation messages.
        presenter.loadFundInfo();
    }

    /**
     * 委托已发出
     */
    @Override
    public void showOrderProgress() {
        showLoading("委托中，请稍侯...");
    }

    /**
     * 持仓页选中一行：把该合约填进下单合约
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FuturesPositionSelectEvent event) {
        // The handler runs on the main thread, as ThreadMode.MAIN specifies, so it can set the
        // text directly; an empty code is ignored.
        if (!TextUtils.isEmpty(event.code)) {
            codeInput.setText(event.code);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
