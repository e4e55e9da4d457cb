/*
 * Shows one page of a stock-trading screen: a list of holdings when childType is 100, or an order
 * list when childType is 3, 5 or 7, where 7 also allows cancelling orders. Each query first
 * registers this fragment's handler on the shared app.mTradegpNet connection, and the reply comes
 * back to handleMessage2 with what 100 and arg1 naming the request (10 holdings, 3/5/7 orders, 28
 * cancel). handleMessage2 turns RecordSet rows into item objects and binds them through a freshly
 * built BaseListAdapter. Tapping a holding marks it and asks subjectFragment to query that
 * security, and a cancel reply reloads list 7 after a delay. subjectFragment and queryType are
 * static and set by newInstance, so the last call's values apply to every instance.
 */
package com.sellalia.stock.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import app.dataset.RecordSet;
import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.ExtendedPair;
import com.sellalia.common.bean.FundAccountInfo;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.TradeOrderInfo;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 描述： (股票交易的子页面持仓和撤单)
 */
public class SubPositionFragment extends BaseFragment {
    private static final String TAG = SubPositionFragment.class.getSimpleName();
    private ListView listView;
    /**
     * Row of the marked holding, or -1 when none; showPositions resets it, and the tap listener
     * uses it to ignore repeat taps and to unmark the old row.
     */
    private int selectedIndex = -1;
    private String selectedName;
    /**
     * Orders ticked in batch mode; created on the first tick, then sent for cancellation and
     * emptied when the confirm button ends batch mode.
     */
    private List<ChedanItem> selectedChedan;
    private List<PositionInfo> positionList = new ArrayList<>();
    private List<ChedanItem> chedanList = new ArrayList<>();
    private BaseListAdapter<PositionInfo> positionAdapter;
    private BaseListAdapter<ChedanItem> chedanAdapter;
    /**
     * Taken from the "sub_child_type" argument in getLayoutId; it picks the layout, the visible
     * header group, the query subtype and the row adapter.
     */
    private int childType;

    private static SubjectFragment subjectFragment;
    private LinearLayout groupLayout;
    private Button confirmButton;
    /**
     * Static, so a value set through newInstance or onResume is seen by every instance; it is sent
     * as the query type of the holdings request.
     */
    private static int queryType = 1;
    private LinearLayout gdGroupLayout;
    private LinearLayout dlGroupLayout;
    private ConfigParser tradeConfig;
    /**
     * Row column numbers for the holdings fields, read from config once in initViews;
     * handleMessage2 reads entries 0 to 7.
     */
    private int[] columnIndexes;

    /**
     * Builds the holdings column map from the "tra_股票持仓列表" config section: "cn" gives the count,
     * and each key c1..cn holds a string that is split on ',' and then on ':' (positions 3 and 1)
     * to get one int. handleMessage2 reads eight entries, so cn must be at least 8.
     */
    private int[] getColumnIndexes() {
        if (tradeConfig == null) {
            tradeConfig = QlMobileApp.getInstance().getTradeCfg();
        }
        String key;
        int nIndex;
        int colums = tradeConfig.getInt("tra_股票持仓列表", "cn", 8);
        int[] indexs = new int[colums];
        for (int j = 0; j < colums; j++) {
            key = "c" + (j + 1);
            // The config is loaded lazily above, so this works even if called before anything else
            // has set tradeConfig.
            nIndex = StringUtils2.getSplitInt(StringUtils2.getSplitValue(tradeConfig.getString("tra_股票持仓列表", key, ""), 3, ','), 1, ':');
            indexs[j] = nIndex;
        }
        return indexs;
    }

    private void queryPositions() {
        try {
            LogUtil.logWarnWithTag(TAG, "[146,10] 查询股票持仓");
            // The handler must be registered before sending, so that the arg1 10 reply reaches
            // this fragment.
            app.mTradegpNet.setHandler(handler);
            ExtendedPair extendedPair = new ExtendedPair();
            extendedPair.clientId = app.gpAccountInfo.loginConfig.clientId;
            extendedPair.fundAccount = app.gpAccountInfo.loginConfig.fundAccount;
            // Asks only for the first page: it starts at row 0 and holds at most 50 rows. Any
            // exception is printed and dropped, which leaves the list as it was.
            extendedPair.startIndex = 0;
            extendedPair.queryType = queryType;
            extendedPair.pageSize = 50;
            app.mTradegpNet.sendSubType10(extendedPair);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each FundAccountInfo into a PositionInfo, turning the int quantities into strings,
     * then builds a new adapter. Because the rows are new objects and selectedIndex goes back to
     * -1, any earlier mark is lost.
     */
    public void showPositions(List<FundAccountInfo> list) {
        positionList.clear();
        selectedIndex = -1;

        for (int i = 0; i < list.size(); i++) {
            PositionInfo info = new PositionInfo();
            info.stockName = list.get(i).stockName;//股票名称
            info.stockCode = list.get(i).stockCode;//股票代码
            info.securityType = list.get(i).securityType;//证券类别
            info.holderCode = list.get(i).holderCode;//股东代码
            info.holdQty = String.valueOf(list.get(i).holdQty);//持仓数
            info.availableQty = String.valueOf(list.get(i).availableQty);//可用数
            info.profitLoss = list.get(i).profitLoss;//浮动盈亏
            info.profitRatio = list.get(i).profitRatio;//盈亏比例
            info.securityCode = list.get(i).securityCode;
            info.market = list.get(i).market;
            positionList.add(info);
        }

        positionAdapter = new BaseListAdapter<PositionInfo>(getActivity(), R.layout.ql_item_listview_sub_position, positionList) {
            @Override
            public void convert(AdapterHelper helper, PositionInfo item) {
                helper.setText2(R.id.tv_name, item.stockName);
                helper.setText2(R.id.tv_name1, item.stockCode);
                helper.setText2(R.id.tv_type, item.securityType);
                helper.setText2(R.id.tv_type1, item.holderCode);
                helper.setText2(R.id.tv_use, item.holdQty + "");
                helper.setText2(R.id.tv_use1, item.availableQty + "");
                helper.setText2(R.id.tv_fdyk, item.profitRatio);
                helper.setText2(R.id.tv_fdyk1, item.profitLoss);
                // The marked row is painted red; every other row uses the skin's page background
                // color.
                helper.getView(R.id.ll_group).setBackgroundColor(item.selected ? Color.RED : SkinManager.getInstance().getColor(R.color.ql_page_bg));
                // The listener keeps the row position, which it later uses as an index into
                // positionList.
                helper.getView(R.id.ll_group).setOnClickListener(new PositionItemClickListener(helper.getPosition()));
            }
        };
        listView.setAdapter(positionAdapter);
    }

    @Override
    public int getLayoutId() {
        // childType is first set here; initViews, onResume and showChedanList all branch on it.
        // Only 7 gets the cancel layout, and every other value uses the holdings layout.
        childType = getArguments().getInt("sub_child_type");
        return childType == 7 ? R.layout.ql_fragment_sub_chedan : R.layout.ql_fragment_sub_position;
    }

    /**
     * 点击响应事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Handles the two buttons of the cancel layout, which initViews wires up only when
            // childType is 7.
            int vId = view.getId();
            if (vId == R.id.btn_all_chedan) {// 全部撤单
                cancelAllOrders();
            } else if (vId == R.id.btn_confirm_chedan) {// 确定撤单
                String textBtn = confirmButton.getText().toString();
                List<ChedanItem> listItems = chedanAdapter.getData();
                // The button's label holds the batch-mode state. "批量撤单" enters the mode by showing
                // every row's checkbox unticked, and "确定撤单" leaves it and cancels the ticked
                // orders.
                if (textBtn.equals("批量撤单")) {
                    if (listItems.size() > 0) {
                        for (ChedanItem temp : listItems) {
                            temp.checkable = true;
                            temp.checked = false;
                        }
                    }
                    chedanAdapter.notifyDataSetChanged();
                    confirmButton.setText("确定撤单");
                } else if (textBtn.equals("确定撤单")) {
                    if (listItems.size() > 0) {
                        for (ChedanItem temp : listItems) {
                            temp.checkable = false;
                            temp.checked = false;
                        }
                    }
                    chedanAdapter.notifyDataSetChanged();
                    confirmButton.setText("批量撤单");
                    // It stays null if no checkbox was ever clicked; then leaving batch mode sends
                    // nothing.
                    if (selectedChedan != null) {
                        for (ChedanItem item : selectedChedan) {
                            // One cancel request is sent per ticked order, and each success reply
                            // triggers its own reload.
                            cancelOrder(item);
                        }
                        selectedChedan.clear();
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Queries only while the fragment is visible, so hidden tabs do not send requests.
        if (!isHidden()) {
            if (childType == 100) {
                // Holdings pages always query with type 0, which overrides the value passed to
                // newInstance for all instances.
                queryType = 0;
                queryPositions();

            } else {
                // For order pages childType itself is the request subtype, and the replies match
                // arg1 cases 3, 5 and 7 in handleMessage2.
                queryOrderList(childType);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void initData() {
        String hyname = getArguments().getString("hyname", "");
        String hydm = getArguments().getString("HYDM", "");
        String mmlb = getArguments().getString("MMLB", "");
    }

    @Override
    public void initViews() {
        listView = (ListView) rootView.findViewById(R.id.lv_sub_grid);
        groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
        gdGroupLayout = (LinearLayout) rootView.findViewById(R.id.ll_sub_gd_group);
        dlGroupLayout = (LinearLayout) rootView.findViewById(R.id.ll_sub_dl_group);
        // Shows exactly one header group: ll_group for holdings, the gd group for 7 and 5, and the
        // dl group for 3. Any other childType leaves the layout's default visibility.
        if (childType == 100) {
            groupLayout.setVisibility(View.VISIBLE);
            gdGroupLayout.setVisibility(View.GONE);
            dlGroupLayout.setVisibility(View.GONE);
        } else if (childType == 7 || childType == 5) {
            gdGroupLayout.setVisibility(View.VISIBLE);
            groupLayout.setVisibility(View.GONE);
            dlGroupLayout.setVisibility(View.GONE);
            //是否显示批量撤单
            if (childType == 7) {
                // These buttons are in the cancel layout, which getLayoutId picks only for
                // childType 7.
                Button btnAllChedan = (Button) rootView.findViewById(R.id.btn_all_chedan);
                confirmButton = (Button) rootView.findViewById(R.id.btn_confirm_chedan);
                btnAllChedan.setOnClickListener(clickListener);
                confirmButton.setOnClickListener(clickListener);
            }
        } else if (childType == 3) {
            dlGroupLayout.setVisibility(View.VISIBLE);
            gdGroupLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
        }

        // The column map must exist before a holdings reply is parsed, because handleMessage2
        // indexes it directly.
        if (columnIndexes == null) {
            columnIndexes = getColumnIndexes();
        }

    }


    /**
     * 撤单
     */
    public void cancelAllOrders() {
        // With an empty list the user sees a message and no dialog is shown.
        if (chedanList == null || chedanList.size() == 0) {
            showMessage("无单可撤!");
            return;
        }
        // After confirmation, one cancel request goes out for each row in chedanList, without
        // waiting for replies. The cancel button only dismisses the dialog.
        showDialog("提示", "您确定撤销所有?", false);
        messageDialog.setonClick(new IClickCallBack() {
            @Override
            public void onClickCancel() {
                messageDialog.dismiss();
            }

            @Override
            public void onClickOk() {

                for (ChedanItem item : chedanList) {
                    cancelOrder(item);
                }
                showMessage("全部撤单已发送!");
            }
        });

    }

    /**
     * 显示撤单列表
     *
     * @param chedanSet
     */
    public void showChedanList(RecordSet chedanSet) {
        // The list is cleared before the activity check, so a reply that comes after detach leaves
        // the old list empty and no adapter is rebuilt.
        chedanList.clear();
        if (getActivity() == null) {
            return;
        }
        // Each row is copied into a ChedanItem by fixed column numbers. buysale, wtType and ktFlag
        // are read into locals only.
        int nCount = chedanSet.getRowCount();
        for (int i = 0; i < nCount; i++) {
            chedanSet.moveTo(i);
            ChedanItem chedanItem = new ChedanItem();
            chedanItem.reportNo = chedanSet.getString(26);//报单编号
            chedanItem.contractNo = chedanSet.getString(33);//合同编号
            chedanItem.statusText = chedanSet.getString(39);//状态说明
            chedanItem.securityCode = chedanSet.getString(38);//证券代码
            chedanItem.remainQty = chedanSet.getString(36);//剩余数量

            String buysale = chedanSet.getString(46);//买卖方向
            String wtType = chedanSet.getString(43);//委托方式
            String ktFlag = chedanSet.getString(42);//开1/平2/备兑4标志
            chedanItem.typeText = chedanSet.getString(69);//类型

            chedanItem.orderTime = chedanSet.getString(25);//委托时间
            chedanItem.tradeText = chedanSet.getString(23);
            chedanItem.dealType = chedanSet.getString(24);//成交方式
            chedanItem.orderQty = chedanSet.getString(35);//委托数量
            chedanItem.dealQty = chedanSet.getString(41);//成交数量
            chedanItem.exchange = chedanSet.getString(22);//交易所
            chedanItem.dealAvgPrice = chedanSet.getString(21);//成交均价
            chedanItem.orderId = chedanSet.getString(5);

            chedanItem.market = chedanSet.getInt(7);//市场编号
            chedanItem.tradeCode = chedanSet.getString(10);
            chedanItem.status = chedanSet.getString(8);//状态
            chedanItem.stockName = chedanSet.getString(9);//证券名称
            // orderAmount reads column 35, the same column as orderQty.
            chedanItem.orderAmount = chedanSet.getString(35);

            chedanList.add(chedanItem);
        }
        // The row layout depends on childType: 3 shows deals, 7 shows cancellable orders with
        // checkboxes, and 5 shows the same fields without checkboxes. Any other value leaves
        // chedanAdapter and the ListView unchanged.
        switch (childType) {
            case 3://当前成交
                chedanAdapter = new BaseListAdapter<ChedanItem>(getActivity(), R.layout.ql_item_listview_sub_position_deal_cc, chedanList) {
                    @Override
                    public void convert(AdapterHelper helper, ChedanItem item) {
                        helper.setText2(R.id.tv_dl_name, item.stockName);
                        helper.setText2(R.id.tv_dl_name1, item.orderTime);
                        helper.setText2(R.id.tv_dl_type, item.tradeText);
                        helper.setText2(R.id.tv_dl_type1, "");
                        helper.setText2(R.id.tv_dl_use, item.exchange);
                        helper.setText2(R.id.tv_dl_use1, "");
                        helper.setText2(R.id.tv_dl_fdyk, item.dealAvgPrice);
                        helper.setText2(R.id.tv_dl_fdyk1, item.dealType);
                    }
                };
                listView.setAdapter(chedanAdapter);
                break;
            case 7://撤单页
                chedanAdapter = new BaseListAdapter<ChedanItem>(getActivity(), R.layout.ql_item_listview_sub_position_chedan, chedanList) {
                    @Override
                    public void convert(AdapterHelper helper, ChedanItem item) {
                        helper.setText2(R.id.tv_gd_name, item.stockName);
                        helper.setText2(R.id.tv_gd_name1, item.remainQty);
                        helper.setText2(R.id.tv_gd_type, item.statusText);
                        helper.setText2(R.id.tv_gd_type1, "");
                        helper.setText2(R.id.tv_gd_use, item.securityCode);
                        helper.setText2(R.id.tv_gd_use1, item.exchange);
                        helper.setText2(R.id.tv_gd_fdyk, item.dealAvgPrice);
                        helper.setText2(R.id.tv_gd_fdyk1, item.dealQty);
                        // The checkbox is shown only in batch mode. Its listener holds the item
                        // itself, so a tick follows the order and not the row position.
                        CheckBox cdCheckBox = (CheckBox) helper.getView(R.id.checkbox);
                        cdCheckBox.setChecked(item.checked);
                        cdCheckBox.setVisibility(item.checkable ? View.VISIBLE : View.GONE);
                        cdCheckBox.setOnClickListener(new ChedanCheckClickListener(helper.getPosition(), item));
                    }
                };
                listView.setAdapter(chedanAdapter);
                break;
            case 5:
                chedanAdapter = new BaseListAdapter<ChedanItem>(getActivity(), R.layout.ql_item_listview_sub_position_wutuo, chedanList) {
                    @Override
                    public void convert(AdapterHelper helper, ChedanItem item) {
                        helper.setText2(R.id.tv_gd_name, item.stockName);
                        helper.setText2(R.id.tv_gd_name1, item.remainQty);
                        helper.setText2(R.id.tv_gd_type, item.statusText);
                        helper.setText2(R.id.tv_gd_type1, "");
                        helper.setText2(R.id.tv_gd_use, item.securityCode);
                        helper.setText2(R.id.tv_gd_use1, item.exchange);
                        helper.setText2(R.id.tv_gd_fdyk, item.dealAvgPrice);
                        helper.setText2(R.id.tv_gd_fdyk1, item.dealQty);
                    }
                };
                listView.setAdapter(chedanAdapter);
                break;
        }
    }

    /**
     * Stores subject and type in static fields, so creating another instance changes them for
     * every existing one too.
     */
    public static SubPositionFragment newInstance(SubjectFragment subject, Bundle arguments, int type) {
        SubPositionFragment fragment = new SubPositionFragment();
        fragment.setArguments(arguments);
        subjectFragment = subject;
        queryType = type;
        return fragment;
    }

    @Override
    public void handleMessage2(Message msg) {
        LogUtil.logInfoWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // Only what 100 is handled. arg1 names which request the reply belongs to.
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 10://查询股票持仓
                        // Replies whose obj is not a RecordSet are ignored and the list is left as
                        // it was.
                        if (msg.obj instanceof RecordSet) {
                            RecordSet set = (RecordSet) msg.obj;
                            // After detach the reply is dropped before app.lstStock is touched.
                            if (getActivity() == null) {
                                return;
                            }
                            // A null set keeps the previous app.lstStock, which is then shown
                            // again.
                            if (set != null) {
                                int count = set.getRowCount();
                                List<FundAccountInfo> list = new ArrayList<>();
                                for (int i = 0; i < count; i++) {
                                    FundAccountInfo info = new FundAccountInfo();
                                    set.moveTo(i);
                                    String zqdm = set.getString(1);
                                    // Most fields come through the configured column map. market
                                    // and securityCode come from fixed columns 7 and 8, and
                                    // securityCode is what a tap uses to query the security and to
                                    // check the app.mZxStockInfos list. stockCode is used only for
                                    // display.
                                    info.stockName = set.getString(columnIndexes[0]);//股票名称
                                    info.holdQty = set.getInt(columnIndexes[4]);//持仓数量
                                    info.profitLoss = set.getString(columnIndexes[7]);
                                    String mairujia = set.getString(23);//成本价
                                    info.market = set.getInt(7);//交易市场
                                    info.securityCode = set.getString(8);//证券代码
                                    info.stockCode = set.getString(columnIndexes[1]);//证券代码
                                    info.securityType = set.getString(columnIndexes[2]);//证券类别
                                    info.holderCode = set.getString(columnIndexes[3]);//股东代码
                                    info.profitRatio = set.getString(columnIndexes[6]);//盈亏比例
                                    info.availableQty = set.getInt(columnIndexes[5]);//可用
                                    list.add(info);
                                }
                                // The parsed holdings are stored on the app object, so other code
                                // that reads app.lstStock sees this result.
                                app.lstStock = list;
                            }

                            // An empty result is shown too, so the list is cleared when there
                            // are no positions.
                            showPositions(app.lstStock);
                        }
                        break;
                    case 7:
                    case 5:
                    case 3:
                        if (msg.obj instanceof RecordSet) {
                            // All three order subtypes share one parser, and it picks the adapter
                            // from childType, not from arg1.
                            showChedanList((RecordSet) msg.obj);
                        }
                        break;
                    case 28:
                        if (msg.obj instanceof RecordSet) {
                            RecordSet rcordSet = (RecordSet) msg.obj;
                        }
                        // The toast is shown for any arg1 28 reply, whatever its obj holds.
                        Toast.makeText(context, "撤单成功", Toast.LENGTH_LONG).show();
                        // new Handler() binds to the current thread's Looper. After 1000 ms list 7
                        // is queried, whatever this fragment's childType is.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                queryOrderList(7);
                            }
                        }, 1000);
                        break;
                }
                break;

        }
    }

    /**
     * 查询委托、成交列表
     *
     * @param queryType
     */
    private void queryOrderList(int queryType) {
        // The parameter hides the static queryType, so the subtype given by the caller is sent.
        // The request carries only the client and fund accounts.
        app.mTradegpNet.setHandler(handler);

        FundAccountInfo cmd = new FundAccountInfo();
        cmd.clientId = app.gpAccountInfo.loginConfig.clientId;
        cmd.fundAccount = app.gpAccountInfo.loginConfig.fundAccount;
        app.mTradegpNet.sendSubTypeByCode(cmd, queryType);
    }

    /**
     * 撤单接口
     *
     * @param item
     */
    private void cancelOrder(ChedanItem item) {
        LogUtil.logWarnWithTag(TAG, "[146,10] 查询股票持仓");
        app.mTradegpNet.setHandler(handler);

        // The request carries the order's orderId, market, tradeCode (as orderNo) and orderQty.
        // Its JSON is logged, and the reply arrives as arg1 28.
        TradeOrderInfo cmd = new TradeOrderInfo();
        cmd.clientId = app.gpAccountInfo.loginConfig.clientId;
        cmd.fundAccount = app.gpAccountInfo.loginConfig.fundAccount;
        cmd.orderId = item.orderId;
        cmd.market = item.market;//市场代码
        cmd.orderNo = item.tradeCode;
        cmd.orderQty = item.orderQty;//委托数量

        LogUtil.logWarnWithTag(TAG, "下单bean：" + new Gson().toJson(cmd));
        app.mTradegpNet.sendSubType28(cmd);
    }

    /**
     * 持仓列表点击事件
     */
    private class PositionItemClickListener implements View.OnClickListener {
        private int position;

        public PositionItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {

            // A tap on the row that is already marked does nothing, so the same security is not
            // queried twice in a row.
            if (selectedIndex == position) {//重复点击
                return;
            }
            PositionInfo info = positionList.get(position);
            boolean isZixuan = false;
            OrderRecord orderRecord;
            // Sets the flag when any app.mZxStockInfos entry has a code equal to the holding's
            // securityCode. TextUtils.equals also counts two nulls as equal.
            for (Iterator<OrderRecord> iterator = app.mZxStockInfos.iterator(); iterator.hasNext(); ) {
                orderRecord = iterator.next();
                if (TextUtils.equals(orderRecord.code, info.securityCode)) {
                    isZixuan = true;
                    break;
                }
            }
            // The flag goes to menuFragment only when the host is SubMainActivity and its
            // menuFragment exists.
            if (getActivity() instanceof SubMainActivity) {
                SubMainActivity mainActivity = (SubMainActivity) getActivity();
                if (null != mainActivity) {
                    if (null != mainActivity.menuFragment)
                        mainActivity.menuFragment.updateFavoriteItem(isZixuan);
                }
            }
            LogUtil.logInfoWithTag("curinfo:", info.securityCode + "," + info.market);
            // needRefresh is cleared before queryPosition runs, and forceRefresh after it.
            subjectFragment.needRefresh = false;
            // The int market is narrowed to a byte, so values above 127 wrap, for example 200
            // becomes -56.
            byte market = (byte) info.market;
            subjectFragment.queryPosition(info.securityCode, market);
            info.selected = true;
            selectedName = info.stockCode;
            // The old row is unmarked before selectedIndex moves, so only one row is red after
            // setData redraws the list.
            if (selectedIndex != -1) {
                positionList.get(selectedIndex).selected = false;
            }
            selectedIndex = position;
            positionAdapter.setData(positionList);
            subjectFragment.forceRefresh = false;
        }
    }

    /**
     * 撤单勾选点击
     */
    private class ChedanCheckClickListener implements View.OnClickListener {
        /**
         * Holds the item, not the position; the position argument is not stored.
         */
        private ChedanItem chedanItem;

        public ChedanCheckClickListener(int position, ChedanItem item) {
            this.chedanItem = item;
        }

        @Override
        public void onClick(View view) {
            // The list is created only when a checkbox is first clicked.
            if (selectedChedan == null) {
                selectedChedan = new ArrayList<>();
            }
            CheckBox checkBox = (CheckBox) view;
            // By the time onClick runs the CheckBox has already toggled, so isChecked gives the
            // new state. Items are removed by object equality.
            if (checkBox.isChecked()) {
                selectedChedan.add(chedanItem);
            } else {
                selectedChedan.remove(chedanItem);
            }
            // Writing the state back to the item keeps the tick when rows are rebound after
            // notifyDataSetChanged.
            chedanItem.checked = checkBox.isChecked();
            chedanAdapter.notifyDataSetChanged();
        }
    }
}
