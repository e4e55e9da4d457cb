/*
 * Drives a stock-account home screen: once the account is logged in, it reads a trade
 * configuration to label four summary fields, build a menu of account functions and decide which
 * queries to send over app.mTradegpNet. Replies arrive in handleMessage2, where a what-100, arg1-2
 * reply carrying a RecordSet fills the summary through listKey and then rebuilds listStock from
 * the same rows through stockKey. initBase must run after initViews, because it writes to the
 * views found there, and it reruns on resume, when the fragment is shown again and after a
 * DisconnectGPSucceed event. While resumed, refreshTask resends the funds query every three
 * seconds, and both onPause and logout stop it. Click handlers open trade, position, withdrawal,
 * query and fund screens, passing data through intent extras, app flags and preferences.
 */
package com.sellalia.stock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dataset.RecordSet;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.ResultEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.ExtendedPair;
import com.sellalia.common.bean.FundAccountInfo;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.bean.StockSnapshotList;
import com.sellalia.common.bean.StringPair;
import com.sellalia.login.GpReLoginManager;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.main.fragment.TradeFragment;
import com.sellalia.options.activity.BankTransferActivity;
import com.sellalia.options.activity.ModfiyPwdActivity;
import com.sellalia.options.activity.MoneyDetailActivity;
import com.sellalia.stock.activity.StockOpenActivity;
import com.sellalia.stock.activity.StockQueryActivity;
import com.sellalia.stock.activity.StockWithdrawActivity;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 股票首页
 */
public class TradeStockFragment extends BaseFragment implements View.OnClickListener{

    private static final String TAG = TradeStockFragment.class.getSimpleName();
    private ImageView iv_icon;
    private TextView tv_customer;
    private TextView tv_khh;
    private TextView tv_account;
    /**
     * Filled in initViews with the four summary label views in order; loadConfig sets the name
     * from entry c1 on the first, from c2 on the second, and so on.
     */
    private List<TextView> tvLabels = new ArrayList<>();
    private TextView tv_zzc;
    private TextView tv_zsz;
    private TextView tv_kequ;
    private TextView tv_fdyk;
    private TextView tv_trade_buy;
    private TextView tv_trade_sell;
    private Button btn_stock_out;
    private TextView tv_position;
    private TextView tv_chedan;
    private TextView tv_query;

    private LinearLayout llContent;
    /**
     * Rebuilt by loadConfig from the menu section; index k of funcNames and of funcValues both
     * come from the same entry c(k+1).
     */
    private ArrayList<String> funcNames;//功能名
    private ArrayList<String> funcValues;//功能key
    /**
     * initBase resets this to null so that the next loadConfig, dispatchFunctions or loadPosition
     * call fetches it again from app.getTradeCfg().
     */
    private ConfigParser tradeCfg;
    private LinearLayout ll_zjxq;
    /**
     * Record keys for the summary values, in configured order; updateSummary treats position 0 as
     * total assets, 1 as floating profit, 2 as market value and 3 as the value shown in tv_kequ.
     */
    private List<Integer> listKey = new ArrayList<>();
    /**
     * Record keys for position fields, refilled by loadPosition; updatePositions reads positions 0
     * to 5, so the position section has to supply six entries.
     */
    private List<Integer> stockKey = new ArrayList<>();
    /**
     * One FundAccountInfo per row of the last summary reply; the tv_position click passes up to
     * the first three of them to StockOpenActivity.
     */
    private List<FundAccountInfo> listStock = new ArrayList<>();
    //持仓信息
    private FundAccountInfo stock;//保存到intent,传到持仓界面
    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trade_stock;
    }

    @Override
    public void initViews() {
        iv_icon = (ImageView) rootView.findViewById(R.id.iv_icon);
        tv_customer = (TextView) rootView.findViewById(R.id.tv_customer);
        tv_khh = (TextView) rootView.findViewById(R.id.tv_khh);
        tv_customer = (TextView) rootView.findViewById(R.id.tv_customer);
        tv_account = (TextView) rootView.findViewById(R.id.tv_account);
        tv_account.setOnClickListener(this);

        TextView tv_label = (TextView) rootView.findViewById(R.id.tv_label);
        TextView tv_label2 = (TextView) rootView.findViewById(R.id.tv_label2);
        TextView tv_label3 = (TextView) rootView.findViewById(R.id.tv_label3);
        TextView tv_label4 = (TextView) rootView.findViewById(R.id.tv_label4);
        tvLabels.add(tv_label);
        tvLabels.add(tv_label2);
        tvLabels.add(tv_label3);
        tvLabels.add(tv_label4);

        tv_zzc = (TextView) rootView.findViewById(R.id.tv_zzc);
        tv_zsz = (TextView) rootView.findViewById(R.id.tv_zsz);
        tv_kequ = (TextView) rootView.findViewById(R.id.tv_kequ);
        tv_fdyk = (TextView) rootView.findViewById(R.id.tv_fdyk);

        tv_trade_buy = (TextView) rootView.findViewById(R.id.tv_trade_buy);
        tv_trade_buy.setOnClickListener(this);
        tv_trade_sell = (TextView) rootView.findViewById(R.id.tv_trade_sell);
        tv_trade_sell.setOnClickListener(this);

        btn_stock_out = (Button) rootView.findViewById(R.id.btn_stock_out);
        btn_stock_out.setOnClickListener(this);

        tv_position = (TextView) rootView.findViewById(R.id.tv_position);
        tv_position.setOnClickListener(this);

        tv_chedan = (TextView) rootView.findViewById(R.id.tv_chedan);
        tv_chedan.setOnClickListener(this);

        tv_query = (TextView) rootView.findViewById(R.id.tv_query);
        tv_query.setOnClickListener(this);

        llContent = (LinearLayout) rootView.findViewById(R.id.ll_content);

        ll_zjxq = (LinearLayout) rootView.findViewById(R.id.ll_zjxq);
        ll_zjxq.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    public void initBase() {
        // Does nothing until the stock account is logged in, because the steps below read account
        // fields from app.gpAccountInfo.
        if (app == null || !app.isGpLogin) {
            return;
        }

        // Forces the configuration to be fetched again, so any change to it is picked up each time
        // the screen is shown.
        tradeCfg = null;
        if (app.mBrokersInfo != null) {
            String icon = "appicon_"+app.mBrokersInfo.brokerId;
            // Looks up a mipmap named after the broker id, so id 7 gives appicon_7; getIdentifier
            // returns 0 when no such resource exists, and that 0 selects login_icon instead.
            int imgId = this.getResources().getIdentifier(icon, "mipmap", context.getPackageName());
            LogUtil.logWarnWithTag(TAG, "imgId:"+imgId);
            iv_icon.setImageResource(imgId==0 ? R.mipmap.login_icon : imgId);
        }

        // Labels, menu and listKey are loaded before dispatchFunctions sends any query, so listKey
        // is ready when a reply is handled.
        loadConfig();

        tv_customer.setText("欢迎您,"+app.gpAccountInfo.loginConfig.customerName);
        tv_khh.setText("账号:"+app.gpAccountInfo.loginConfig.fundAccount);

        dispatchFunctions();
    }

    /**
     * 股票持仓查询
     */
    public void requestStockPositions(boolean showProgress) {
        // Asks for the first page of up to 50 position records starting at index 0; the fragment's
        // handler is installed first so the reply reaches handleMessage2.
        if (showProgress) showLoading("请求数据,请稍后...");

        //持仓查询
        ExtendedPair bean = new ExtendedPair();
        app.mTradegpNet.setHandler(handler);
        bean.fundAccount = app.gpAccountInfo.loginConfig.fundAccount;
        bean.password = app.gpAccountInfo.loginConfig.password;
        bean.startIndex = 0;
        bean.queryFlag = 0;
        bean.requestCount = 50;
        app.mTradegpNet.sendSubType10(bean);
        LogUtil.logInfoWithTag(TAG, "send_146_10");
    }

    @Override
    public void handleMessage2(Message msg) {
        // The loading dialog is closed for every message, whatever its type.
        dismissLoading();

        switch (msg.what) {
            case 100:
                LogUtil.logWarnWithTag(TAG, "what:"+msg.what+" arg1:"+msg.arg1);
                // Only a reply with arg1 2 and a RecordSet payload updates the screen; any other
                // what-100 reply is only logged.
                if (msg.arg1 == 2) {
                    dismissLoading();
                    if (msg.obj instanceof RecordSet) {
                        updateSummary((RecordSet) msg.obj);
                    }

                }
                break;
            case 102:
            case 106:
                // Codes 102 and 106 show their payload as text through string concatenation, so a
                // null payload is displayed as the word null.
                showMessage("" + msg.obj);
                break;
        }


    }

    /*账户资金查询*/
    public void requestAccountFunds(boolean showProgress) {
        if (showProgress) showLoading("请求数据,请稍后...");

        // Installs the same handler as requestStockPositions, then sends the login account and
        // password with a second argument of 0.
        app.mTradegpNet.setHandler(handler);

        StringPair bean = new StringPair();
        bean.fundAccount = app.gpAccountInfo.loginConfig.fundAccount;
        bean.password = app.gpAccountInfo.loginConfig.password;
        app.mTradegpNet.sendSubType2(bean, 0);
        LogUtil.logVerboseWithTag(TAG, "send_146_2bean.zjzh:"+bean.fundAccount);
    }

    /**
     * 填充汇总内容
     * @param set
     */
    private void updateSummary(RecordSet set) {
        // A reply can arrive after the fragment has detached, and getResources would then throw,
        // so the update is dropped.
        if (getActivity() == null) return;

        //处理账户资金
        int index=0;
        // Routes each value by its position in listKey, so reordering the summary entries in the
        // configuration changes which view each value lands in.
        for (Integer key : listKey) {
            String value = set.getString(key);
            LogUtil.logWarnWithTag(TAG, "key:"+key+" value:"+value);
            if (index == 0) {//当前总资产
                tv_zzc.setText(TextUtils.isEmpty(value) ? "" : value);
            } else if (index == 1) {//浮动盈亏
                tv_fdyk.setText(TextUtils.isEmpty(value) ? "0.0" : value);
                // Red for a non-empty value without a minus sign, blue otherwise: 12.30 is red,
                // -4.10 is blue, and an empty value is shown as 0.0 in blue.
                int textColor = !TextUtils.isEmpty(value) && !value.contains("-") ? getResources().getColor(R.color.text_red)
                        : getResources().getColor(R.color.text_blue);
                tv_fdyk.setTextColor(textColor);
            } else if (index == 2) {//当前证券市值
                tv_zsz.setText(TextUtils.isEmpty(value) ? "" : value);
            } else if (index == 3) {
                // An empty value is shown as 0.00% and, by the same colour rule, in blue.
                tv_kequ.setText(TextUtils.isEmpty(value) ? "0.00%" : value);
                int textColor = !TextUtils.isEmpty(value) && !value.contains("-") ? getResources().getColor(R.color.text_red)
                        : getResources().getColor(R.color.text_blue);
                tv_kequ.setTextColor(textColor);
            }
            index++;
        }

        //保存持仓的列表key
        updatePositions(set);
    }

    /**
     * 保存持仓的列表key
     * @param bean 持仓信息
     */
    private void updatePositions(RecordSet bean) {
        if (getActivity() == null) return;

        // Reloads stockKey from the configuration on every reply, before any row is read.
        loadPosition();

        // Cleared first so the list holds only the latest reply; an empty reply leaves it empty.
        listStock.clear();
        int recNum = bean.getRowCount();//数据个数
        LogUtil.logWarnWithTag(TAG, "recNum:"+recNum);
        for (int i = 0; i < recNum; i++) {//遍历查询结果
            // Selects row i before reading its fields with the six keys in stockKey.
            bean.moveTo(i);
            stock = new FundAccountInfo();
            stock.totalAssets = bean.getString(stockKey.get(0));//总资产
            stock.floatProfit = bean.getString(stockKey.get(1));//浮动盈亏
            stock.marketValue = bean.getString(stockKey.get(2));//总市值
            stock.withdrawable = bean.getString(stockKey.get(3));//可取资金
            stock.available = bean.getString(stockKey.get(4));//可用资金
            stock.profit = bean.getString(stockKey.get(5));//总盈亏

            listStock.add(stock);
        }


    }


    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            initBase();
        }
        // Starts the three-second refresh loop whether or not the fragment is hidden; onPause
        // removes it.
        refreshHandler.postDelayed(refreshTask, 3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh loop and then detaches the network handler, so replies no longer reach
        // this fragment while it is paused.
        refreshHandler.removeCallbacks(refreshTask);
        //取消监听
        app.mTradegpNet.setHandler(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible reloads labels, menu and data in the same way onResume does.
        if (!hidden) {
            initBase();
        }
    }

    /**
     * 分发菜单点击事件
     */
    class MenuItemClickListener implements View.OnClickListener{
        String funName;
        public MenuItemClickListener(String funName) {
            this.funName = funName;
        }

        /**
         * Matches the label by substring, so any configured name containing one of these phrases
         * opens that screen, and a name matching none does nothing. The three password screens
         * differ only in pwd_type, which is 1, 4 and 2 in the order checked.
         */
        @Override
        public void onClick(View view) {
            if (funName.contains("银证转账")) {
                Intent intent = new Intent(getActivity(), BankTransferActivity.class);
                intent.putExtra("BankTrans_Stock", false);
                getActivity().startActivity(intent);
            } else if (funName.contains("修改交易密码")) {
                Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
                intent.putExtra("modfiy_pwd", false);
                intent.putExtra("pwd_type", 1);
                getActivity().startActivity(intent);
            } else if (funName.contains("修改口令密码")) {
                Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
                intent.putExtra("modfiy_pwd", false);
                intent.putExtra("pwd_type", 4);
                getActivity().startActivity(intent);
            } else if (funName.contains("修改资金密码")) {
                Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
                intent.putExtra("modfiy_pwd", false);
                intent.putExtra("pwd_type", 2);
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * 填充功能菜单
     */
    private void buildMenu(){
        // A missing or empty name list returns before removeAllViews, so the menu built last time
        // stays on screen.
        if (funcNames == null || funcNames.size() < 1) return;

        llContent.removeAllViews();
        int index = 0;
        for (String funName : funcNames) {
            View item = LayoutInflater.from(context).inflate(R.layout.ql_item_trade, null);
            // Each inflated item takes its list position as its id, so the third name gets id 2.
            item.setId(index);
            if (index == funcNames.size() - 1){//最后一条不显示下划线
                item.findViewById(R.id.divide).setVisibility(View.GONE);
            }
            TextView tv_name = (TextView) item.findViewById(R.id.tv_name);
            tv_name.setText(funName);
            // The listener goes on the inner rl_item view and keeps the label text that
            // MenuItemClickListener matches against.
            item.findViewById(R.id.rl_item).setOnClickListener(new MenuItemClickListener(funName));

            llContent.addView(item);
            index ++;
        }
    }
    /**
     * 请求功能
     */
    private void dispatchFunctions() {
        // Each funcN entry in the home section names a request by the two numbers at fields 1 and
        // 2 of its comma-separated value: 146 with 10 asks for positions, 146 with 2 asks for
        // funds, and any other pair is ignored.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        // If funcnum is missing, the default 0 means no request is sent.
        int funCnt = tradeCfg.getInt("tra_首页","funcnum", 0);
        for(int i=0; i<funCnt; i++) {
            String key = "func" + (i+1);
            String value = tradeCfg.getString("tra_首页",key, "");
            int mainType = StringUtils2.getIntValue(value, 1, ',');
            int childType = StringUtils2.getIntValue(value, 2, ',');
            LogUtil.logWarnWithTag(TAG, "mainType:"+mainType+" childType:"+childType);
            if (mainType == 146 && childType == 10) {
                requestStockPositions(false);
            }
            if (mainType == 146 && childType == 2) {
                requestAccountFunds(false);
            }

        }
    }

    private void loadConfig(){
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        // New lists are made on each call, so menu entries do not pile up across repeated initBase
        // runs.
        funcNames = new ArrayList<>();
        funcValues = new ArrayList<>();

        String key;
        String value;
        //功能,作为菜单
        int funCount = tradeCfg.getInt("tra_股票首页菜单","cn", 0);
        int j = 0;
        // j is incremented before use, so the keys run from c1 to c(cn); in each entry, field 1 is
        // the name shown and field 3 is the value.
        while (j < funCount) {
            j++;
            key = "c"+j;
            value = tradeCfg.getString("tra_股票首页菜单",key, "");
            String funName = StringUtils2.getValue(value, 1, ',');//功能名字
            String funValue = StringUtils2.getValue(value, 3, ',');//菜单对应的value,是key:key格式

            funcNames.add(funName);
            funcValues.add(funValue);

        }

        //汇总数据
        listKey.clear();
        // Summary entries have the same shape; the integer at colon-separated position 1 of field
        // 3 becomes the record key that updateSummary later reads.
        int summaryCount = tradeCfg.getInt("tra_首页","cn", 0);
        int i = 0;
        while (i < summaryCount) {
            i++;
            key = "c";
            key += i;
            value = tradeCfg.getString("tra_首页",key, "");
            String labelName = StringUtils2.getValue(value, 1, ',');//汇总字段名
            // Entry ci sets the text of the i-th label view.
            tvLabels.get(i - 1).setText(labelName);

            String fieldName = StringUtils2.getValue(value, 3, ',');//字段对应的value,是key:key格式
            int fieldKey = StringUtils2.getIntValue(fieldName, 1, ':');
            LogUtil.logWarnWithTag(TAG, "filedKey:"+fieldKey);
            listKey.add(fieldKey);
        }


        // Runs only after funcNames has been rebuilt above.
        buildMenu();//填充功能菜单
    }

    /**
     * 加载持仓信息所需要的key
     */
    private void loadPosition(){
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        // Cleared and refilled so keys from an earlier configuration do not remain; position
        // entries are parsed the same way as summary entries.
        stockKey.clear();
        int funCount = tradeCfg.getInt("tra_股票持仓资金","cn", 0);
        int j = 0;
        while (j < funCount) {
            j++;
            String key = "c"+j;
            String value = tradeCfg.getString("tra_股票持仓资金",key, "");

            String fieldName = StringUtils2.getValue(value, 3, ',');//字段对应的value,是key:key格式
            int fieldKey = StringUtils2.getIntValue(fieldName, 1, ':');
            LogUtil.logWarnWithTag(TAG, "filedKey:"+fieldKey);
            stockKey.add(fieldKey);

        }

    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.tv_account) {//帐户管理
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 11);
            getActivity().startActivity(intent);

        } else if (i == R.id.tv_trade_buy) {//买入
            // Saves the first quote-menu item as order data, then sets the two app flags to true
            // for buy, or to false for sell at 471, before SubMainActivity opens at sub_index 4.
            saveTradeInfo();
            app.isPurchase = true;
            app.isMarket = true;
            Intent intent = new Intent(getActivity(), SubMainActivity.class);
            intent.putExtra("sub_index", 4);
            getActivity().startActivity(intent);

        } else if (i == R.id.tv_trade_sell) {//卖出
            saveTradeInfo();
            app.isPurchase = false;
            app.isMarket = false;
            Intent intent = new Intent(getActivity(), SubMainActivity.class);
            intent.putExtra("sub_index", 4);
            getActivity().startActivity(intent);

        } else if (i == R.id.btn_stock_out) {//账户登出
            // Logout order: clear the login flag, stop the refresh loop so it sends nothing more,
            // close the connection, then unregister reconnection.
            app.isGpLogin = false;
            refreshHandler.removeCallbacks(refreshTask);
            app.mTradegpNet.closeConnect();//退出登录
            GpReLoginManager.getInstance().unregister();//注销股票账号的重连机制
            // Without a separate trade login, the main activity switches to tab 0 or the
            // standalone TradeActivity closes; with one, the parent TradeFragment switches to tab
            // 0.
            if (!app.isTradeLogin) {
                if (getActivity() instanceof QLMainActivity) {
                    ((QLMainActivity) getActivity()).checkTab(0);
                } else if (getActivity() instanceof TradeActivity) {
                    getActivity().finish();
                }
            } else {
                if (getParentFragment() instanceof TradeFragment) {
                    ((TradeFragment)getParentFragment()).currentTab = 0;
                    ((TradeFragment)getParentFragment()).showCurrentTab();
                }
            }
            
        } else if (i == R.id.tv_position) {//持仓
            Intent intent = new Intent(getActivity(),StockOpenActivity.class);
            Bundle mBundle = new Bundle();
            // Passes up to three rows under fixed keys in row order; with zero rows or more than
            // three, the bundle stays empty.
            if (1 ==listStock.size()) {
                mBundle.putSerializable("TradeStock_Stock",listStock.get(0));
            } else if(2 == listStock.size()){
                mBundle.putSerializable("TradeStock_Stock",listStock.get(0));
                mBundle.putSerializable("TradeStock_Stock_US",listStock.get(1));
            } else if (3 == listStock.size()){
                mBundle.putSerializable("TradeStock_Stock", listStock.get(0));
                mBundle.putSerializable("TradeStock_Stock_US", listStock.get(1));
                mBundle.putSerializable("TradeStock_Stock_HK", listStock.get(2));
            }
            intent.putExtras(mBundle);
            startActivity(intent);

        } else if (i == R.id.tv_chedan) {//撤单
            Intent intent = new Intent(getActivity(), StockWithdrawActivity.class);
            startActivity(intent);

        } else if (i == R.id.tv_query) {//查询
            Intent intent = new Intent(getActivity(), StockQueryActivity.class);
            startActivity(intent);

        } else if (i == R.id.ll_zjxq) {//资金信息
            Intent intent = new Intent(getActivity(), MoneyDetailActivity.class);
            intent.putExtra("query_type", "tra_资金信息详情");
            intent.putExtra("is_stock", true);
            startActivity(intent);

        }

    }

    @Override
    public void onEvent(ResultEvent event) {
        super.onEvent(event);

        // Reloads only for a code-3 event whose data is the string DisconnectGPSucceed, and only
        // while the fragment is visible and resumed; otherwise onResume or onHiddenChanged does
        // the reload later.
        if (event.getCode() == 3 && event.getData() instanceof String) {
            String msg = (String) event.getData();
            if (TextUtils.equals("DisconnectGPSucceed", msg)) {
                if (!isHidden() && resumed) {
                    initBase();
                }
            }
        }

    }

    /**
     * 刷新持仓数据,使用定时任务
     */
    private Handler refreshHandler = new Handler();
    /**
     * Each run sends a funds query without a loading dialog and schedules itself again three
     * seconds later, so the loop continues until its callbacks are removed on pause or logout.
     */
    Runnable refreshTask=new Runnable() {
        @Override
        public void run() {
            requestAccountFunds(false);
            refreshHandler.postDelayed(refreshTask, 3000);
        }
    };

    private void saveTradeInfo() {
        // Falls back to the menu cached as JSON under txbj_menu when the one in memory is missing
        // or empty, and uses the cached menu only when it has items.
        if (app.mTMenu == null || app.mTMenu.items.size() == 0) {
            StockSnapshotList tMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), StockSnapshotList.class);
            if (tMenu != null && tMenu.items.size() > 0) {
                app.mTMenu = tMenu;
            }
        }
        // If neither memory nor the cache supplied an item, nothing is stored.
        if (app.mTMenu == null || app.mTMenu.items == null || app.mTMenu.items.size() == 0) {
            return;
        }
        StockItem item = app.mTMenu.items.get(0);

        // Only the market, name and code of the first item are copied, serialized with Gson and
        // saved under hyinfo.
        OrderRecord buyInfo = new OrderRecord();
        buyInfo.market = item.market;
        buyInfo.name = item.name;
        buyInfo.code = item.code;
        PrefsHelper.getInstance(context).putString("hyinfo", new Gson().toJson(buyInfo));
    }
}
