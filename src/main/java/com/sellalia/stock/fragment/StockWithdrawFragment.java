/*
 * Lists the stock account's orders in a horizontally scrollable table and cancels one after
 * confirmation. initViews binds the views and skin colours, and initData builds the header cells
 * and sends the order query. The reply reaches handleMessage2, which passes its RecordSet to
 * showOrders to fill the list. Cancelling goes from showCancelDialog to showConfirmDialog, then to
 * sendCancel on OK. The cancel reply shows a toast, closes the dialog and queries the orders again
 * after one second.
 */
package com.sellalia.stock.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.dataset.RecordSet;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.OrderAdapter;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.bean.FundAccountInfo;
import com.sellalia.common.bean.TradeOrderInfo;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.QuoteFieldUtils;
import app.skin.res.manager.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 股票撤单
 */
public class StockWithdrawFragment extends BaseFragment implements LinkageHScrollView.OnScrollChangedListener {

    private static final String TAG = StockWithdrawFragment.class.getSimpleName();

    private ListView listView;
    private LinearLayout groupLayout;
    private LinkageHScrollView headerScrollView;
    private int dividerColor;
    private int textColor;
    /**
     * Column ids, in display order, for the header cells and the OrderAdapter; the header text for
     * each comes from QuoteFieldUtils.getColumnName.
     */
    private List<Integer> columnIds = new ArrayList<Integer>();
    /**
     * Every horizontal scroll view registered through bindScrollView; onScrollChanged moves the
     * rest to the position of whichever one scrolls.
     */
    protected List<LinkageHScrollView> scrollViews = new ArrayList<LinkageHScrollView>();
    /**
     * Reused list: showOrders clears and refills it for each reply, so it holds only the latest
     * query's rows.
     */
    private List<ChedanItem> orders = new ArrayList<ChedanItem>();

    //查询所有委托
    private void queryOrders() {
        // Routes the network layer's replies to this fragment's handler before sending, so the
        // reply can reach handleMessage2, whose what 100, arg1 7 branch renders it.
        app.mTradegpNet.setHandler(handler);
        FundAccountInfo accountInfo = new FundAccountInfo();
        accountInfo.fundAccount = app.gpAccountInfo.loginConfig.fundAccount;
        accountInfo.password = app.gpAccountInfo.loginConfig.password;
        app.mTradegpNet.sendSubTypeByCode(accountInfo, 7);
    }

    //取消订单弹框
    public void showCancelDialog(final ChedanItem order) {
        // Each line pairs a caption with an order field for the dialog body; the order number
        // shown is orderNo, read from column 10.
        ArrayList<String> confirmData = new ArrayList<>();
        confirmData.add("资金账号：" + app.gpAccountInfo.loginConfig.fundAccount);  // 资金账号
        confirmData.add("股东账号：" + order.holderAccount);           // 股东账号
        confirmData.add("委托编号：" + order.orderNo);            // 委托编号
        confirmData.add("委托状态：" + order.orderStatus);            // 委托状态
        confirmData.add("证券代码：" + order.stockCode);            // 证券代码
        confirmData.add("证券名称：" + order.stockName);            // 证券名称
        confirmData.add("委托类别：" + order.orderType);  // 委托类别
        confirmData.add("委托价格：" + order.orderPrice);            // 委托价格
        confirmData.add("委托数量：" + order.orderQty);            //委托数量
        showConfirmDialog("委托撤单", "您确定要撤单吗？", confirmData, order);
    }

    //显示所有委托
    public void showOrders(RecordSet recordSet) {
        // Clearing first means an empty RecordSet leaves an empty list, and a fresh adapter is
        // still set so old rows disappear.
        orders.clear();
        int count = recordSet.getRowCount();
        for (int i = 0; i < count; i++) {
            recordSet.moveTo(i);
            ChedanItem order = new ChedanItem();
            order.dealQty = recordSet.getString(26);         // 成交数量
            order.orderAttr = recordSet.getString(33);         // 委托属性
            order.orderPrice = recordSet.getString(39);         // 委托价格
            order.orderQty = recordSet.getString(38);         // 委托数量
            order.entrustNo = recordSet.getString(36);         // 委托编号
            recordSet.getString(46);       // 委托属性
            recordSet.getString(43);       // 委托价格方式
            recordSet.getString(42);       // 委托状态
            order.quoteNo = recordSet.getString(69);         // 报价编号
            order.cancelQty = recordSet.getString(25);         // 撤单数量(未成交)
            order.opDate = recordSet.getString(23);         // 操作日期
            order.opTime = recordSet.getString(24);         // 操作时间
            // orderReply, which sendCancel later sends back, and replyMsg both come from column
            // 35.
            order.orderReply = recordSet.getString(35);         // 委托回报
            order.orderStatus = recordSet.getString(41);         // 委托状态
            order.innerOrderNo = recordSet.getString(22);         // 内部委托编号
            order.orderType = recordSet.getString(21);         // 委托类别
            order.holderAccount = recordSet.getString(5);         //股东代码
            order.fundAccount = recordSet.getString(7);         //资金账号
            // orderNo from column 10 is the number sendCancel submits; entrustNo from column 36 is
            // kept separately.
            order.orderNo = recordSet.getString(10);         //委托编号
            order.stockCode = recordSet.getString(8);         //证券代码
            order.stockName = recordSet.getString(9);         //证券名称
            order.replyMsg = recordSet.getString(35);      //委托回报
            order.marketCode = recordSet.getString(17);         //交易市场代码
            orders.add(order);
        }

        OrderAdapter orderAdapter = new OrderAdapter(getActivity(), screenWidth, columnIds, this);
        listView.setAdapter(orderAdapter);
        orderAdapter.setItems(orders);
    }

    @Override
    public void initData() {
        // Eleven columns in display order; the adapter receives this same list.
        columnIds.add(20);
        columnIds.add(39);
        columnIds.add(38);
        columnIds.add(22);
        columnIds.add(42);
        columnIds.add(40);
        columnIds.add(35);
        columnIds.add(36);
        columnIds.add(10);
        columnIds.add(5);
        columnIds.add(7);

        for (Integer id : columnIds) {
            TextView textView = new TextView(context);
            // Each cell is a fifth of the screen wide, so about five columns fit and the rest
            // scroll. At 1080 px each cell is 216 px, and the eleven take 2376 px.
            textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setText(QuoteFieldUtils.getColumnName(id));
            textView.setTextColor(textColor);
            textView.setPadding(0, 15, 0, 15);
            textView.setBackgroundColor(dividerColor);
            groupLayout.addView(textView);
        }

        queryOrders();
    }

    @Override
    public void initViews() {
        // The skin colours are read here because initData uses them for the header cells. initData
        // therefore needs initViews to have run, as it also needs groupLayout.
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
        View tvName = rootView.findViewById(R.id.tv_name);
        tvName.setBackgroundColor(dividerColor);
        headerScrollView = rootView.findViewById(R.id.lhsv);
        bindScrollView(headerScrollView);
        groupLayout = rootView.findViewById(R.id.ll_group);
        listView = rootView.findViewById(R.id.lv_stock_grid);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_stock_withdraw;
    }

    public static StockWithdrawFragment newInstance(Bundle bundle) {
        StockWithdrawFragment fragment = new StockWithdrawFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void handleMessage2(Message msg) {
        LogUtil.logInfoWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            // what 100 carries a reply, chosen by arg1: 7 is the order list and 28 the cancel
            // result.
            case 100:
                switch (msg.arg1) {
                    case 7:
                        if (null != msg.obj && msg.obj instanceof RecordSet) {
                            showOrders((RecordSet) msg.obj);
                        }
                        break;
                    case 28: //确定撤单
                        if (null != msg.obj && msg.obj instanceof RecordSet) {
                            RecordSet rs = (RecordSet) msg.obj;
                        }
                        Toast.makeText(context, "撤单成功", Toast.LENGTH_SHORT).show();
                        // Closes the confirm dialog that stays open after OK, then waits 1000 ms
                        // before querying the orders again to refresh the list.
                        messageDialog.cancel();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                queryOrders();
                            }
                        }, 1000);
                        break;
                }
                break;
            // -100 and 102 both show msg.obj as a message; 102 does so only when it is a String.
            case -100:
                showMessage((String) msg.obj);
                break;
            case 102:
                if (msg.obj instanceof String) {
                    showMessage((String) msg.obj);
                }
                break;
        }
    }

    /**
     * Any scroll view passed here joins the linked group and reports its scrolls to
     * onScrollChanged.
     */
    public void bindScrollView(LinkageHScrollView scrollView) {
        scrollView.setOnScrollViewListener(this);
        this.scrollViews.add(scrollView);
    }

    @Override
    public void onScrollChanged(LinkageHScrollView observableScrollView, int l, int t, int oldl, int oldt) {
        // Moves every other registered view to the source's position l, t; the source is skipped
        // since it is already there.
        for (LinkageHScrollView scrollView : scrollViews) {
            if (observableScrollView != scrollView) {
                scrollView.smoothScrollTo(l, t);
            }
        }
    }


    //怎么查的委托，这就怎么返回查询的委托。
    public void sendCancel(ChedanItem order) {
        LogUtil.logWarnWithTag(TAG, "[146,10] 查询股票持仓");
        app.mTradegpNet.setHandler(handler);
        TradeOrderInfo orderInfo = new TradeOrderInfo();
        orderInfo.fundAccount = app.gpAccountInfo.loginConfig.fundAccount;
        orderInfo.password = app.gpAccountInfo.loginConfig.password;
        orderInfo.holderAccount = order.holderAccount;
        // orderAccount takes the fund account recorded on the order row, while fundAccount is the
        // logged-in one.
        orderInfo.orderAccount = order.fundAccount;
        orderInfo.orderNo = order.orderNo;
        orderInfo.orderReply = order.orderReply;
        app.mTradegpNet.sendSubType28(orderInfo);
    }

    //确定撤单弹框
    public void showConfirmDialog(String title, String content, ArrayList<String> confirmData, final ChedanItem order) {
        // Only one dialog is kept: a showing one is closed and dropped before the new one replaces
        // the shared messageDialog, which handleMessage2 later cancels.
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.cancel();
            messageDialog.dismiss();
            messageDialog = null;
        }
        messageDialog = new DialogUtils(context, title, content, confirmData, false);
        messageDialog.show();
        // OK only sends the request and leaves the dialog open, and handleMessage2 closes it when
        // the cancel reply arrives. Cancel just dismisses it.
        messageDialog.setonClick(new IClickCallBack() {
            @Override
            public void onClickCancel() {
                messageDialog.dismiss();
            }

            @Override
            public void onClickOk() {
                sendCancel(order);
            }
        });

    }

}
