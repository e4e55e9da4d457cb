/*
 * Options-trading home screen that shows the logged-in account, a configurable menu and a row of
 * account figures, and keeps those figures current by sending account query 217 every 3 seconds
 * while the fragment is resumed and visible. refreshAccountInfo reloads the trade config into
 * labelTexts, keyIds and riskIndex, then sends the requests that loadFunctionFlags finds in the
 * config. Replies come back through handleMessage2: a 217 reply goes to onAccountData, which can
 * chain a 218 query whose reply goes to updatePositions, and a reply tagged 36 goes to
 * updateProfitLoss. All of these share labelTexts, valueTexts and the view lists by slot index, so
 * they assume the config has been loaded before any reply arrives.
 */
package com.sellalia.options.fragment;

import android.content.Intent;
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
import com.sellalia.common.app.ResultEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.CountInfo;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockData;
import com.sellalia.login.QqReLoginManager;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.activity.BankTransferActivity;
import com.sellalia.options.activity.EntrustBtnStyleActivity;
import com.sellalia.options.activity.EntrustSetActivity;
import com.sellalia.options.activity.ExerciseActivity;
import com.sellalia.options.activity.GroupDepositActivity;
import com.sellalia.options.activity.HeBinExerciseActivity;
import com.sellalia.options.activity.LockUnlockActivity;
import com.sellalia.options.activity.ModfiyPwdActivity;
import com.sellalia.options.activity.MoneyDetailActivity;
import com.sellalia.options.activity.OptionsCancelActivity;
import com.sellalia.options.qqtrade.activity.TradeQqActivity;
import com.sellalia.options.activity.OptionsQueryActivity;
import com.sellalia.options.activity.QQTransferActivity;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.StringUtils2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 期权交易
 *
 */
public class TradeOptionsFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = TradeOptionsFragment.class.getSimpleName();

    private ImageView iconView;
    private TextView customerView, accountView, manageView;
    /**
     * labelViews and valueViews run in parallel: slot i pairs the i-th label view with the i-th
     * value view. There are four slots, or six when qsid is 31, and every display loop below walks
     * these lists by slot.
     */
    private List<TextView> labelViews = new ArrayList<>();
    private List<TextView> valueViews = new ArrayList<>();

    private TextView orderView, cancelOrderView, positionView, lockView, queryView;
    private Button unLoginButton;
    private LinearLayout contentLayout, moneyLayout;
    /**
     * menuNames holds the row texts for buildMenu, with menuCodes filled at the same index from
     * the same config entry.
     */
    private ArrayList<String> menuNames, menuCodes; //菜单标题集合

    /**
     * Cached config. refreshAccountInfo sets it to null so that loadTradeConfig and
     * loadFunctionFlags fetch it again from app.getTradeCfg().
     */
    private ConfigParser tradeConfig;
    /**
     * keyIds.get(i) is the record field shown in slot i under labelTexts.get(i), and
     * valueTexts.get(i) receives that field's value, so the three lists must stay in the same
     * order.
     */
    private List<Integer> keyIds = new ArrayList<>();//字段ID集合
    private List<String> labelTexts = new ArrayList<>();//标题集合
    private List<String> valueTexts = new ArrayList<>();//值集合
    /**
     * Filled by updatePositions and read by updateProfitLoss, which pairs each entry with the
     * StockData of the same index.
     */
    private List<PositionInfo> positions = new ArrayList<PositionInfo>();
    private double profitLoss = 0;
    /**
     * Record field index of the real-time risk value. When the risk section has several entries
     * the last one wins, and when it has none the previous value (0 at start) is kept.
     */
    private int riskIndex;
    /**
     * The same handler both posts and removes refreshTask, which is what lets removeCallbacks in
     * onPause and onHiddenChanged cancel a pending round.
     */
    private Handler refreshHandler = new Handler();
    /**
     * First posted with a 3000 ms delay from onResume or onHiddenChanged, so the first polled
     * query comes 3 seconds after the immediate refresh.
     */
    Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            requestData(false);
            // The task reposts itself, so the 3-second polling keeps going until onPause or
            // onHiddenChanged removes it. Each round requests the account query without a loading
            // dialog.
            refreshHandler.postDelayed(refreshTask, 3000); //每3秒执行一次runnable.
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trade_options;
    }

    @Override
    public void initViews() {
        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        customerView = (TextView) rootView.findViewById(R.id.tv_customer);
        accountView = (TextView) rootView.findViewById(R.id.tv_account);
        manageView = (TextView) rootView.findViewById(R.id.tv_manage);
        manageView.setOnClickListener(this);
        labelViews.add((TextView) rootView.findViewById(R.id.tv_label));
        labelViews.add((TextView) rootView.findViewById(R.id.tv_label2));
        labelViews.add((TextView) rootView.findViewById(R.id.tv_label3));
        labelViews.add((TextView) rootView.findViewById(R.id.tv_label4));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_zzc));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_fdyk));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_yzybzj));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_fxd));
        // With qsid 31 two extra slots are bound and the line_drpcyk row is shown. Later loops
        // then expect at least six entries in labelTexts and valueTexts.
        if (app.mConfigInfo.getQsid() == 31) {//期权多显示2项
            labelViews.add((TextView) rootView.findViewById(R.id.tv_label5));
            labelViews.add((TextView) rootView.findViewById(R.id.tv_label6));
            valueViews.add((TextView) rootView.findViewById(R.id.tv_drpcyk));
            valueViews.add((TextView) rootView.findViewById(R.id.tv_kyzj));
            rootView.findViewById(R.id.line_drpcyk).setVisibility(View.VISIBLE);
        }
        orderView = (TextView) rootView.findViewById(R.id.tv_order);
        orderView.setOnClickListener(this);
        cancelOrderView = (TextView) rootView.findViewById(R.id.tv_cancelOrder);
        cancelOrderView.setOnClickListener(this);
        positionView = (TextView) rootView.findViewById(R.id.tv_position);
        positionView.setOnClickListener(this);
        lockView = (TextView) rootView.findViewById(R.id.tv_lock);
        lockView.setOnClickListener(this);
        queryView = (TextView) rootView.findViewById(R.id.tv_query);
        queryView.setOnClickListener(this);
        unLoginButton = (Button) rootView.findViewById(R.id.btn_unLogin);
        unLoginButton.setOnClickListener(this);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        moneyLayout = (LinearLayout) rootView.findViewById(R.id.ll_zjxq);
        moneyLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * 根据配置构建菜单
     */
    private void buildMenu() {
        // With no menu entries the method returns before removeAllViews, so rows built on an
        // earlier refresh stay on screen.
        if (menuNames == null || menuNames.size() < 1) {
            return;
        }
        contentLayout.removeAllViews();
        int i = 0;
        for (String menu : menuNames) {
            View view = LayoutInflater.from(context).inflate(R.layout.ql_item_trade, null);
            // Each row's id is its position. Clicks are handled by the MenuItemClickListener on
            // rl_item, which keys on the menu text, not by this fragment's onClick.
            view.setId(i);
            // Only the last row hides its divider.
            if (i == menuNames.size() - 1) {
                view.findViewById(R.id.divide).setVisibility(View.GONE);
            }
            ((TextView) view.findViewById(R.id.tv_name)).setText(menu);
            view.findViewById(R.id.rl_item).setOnClickListener(new MenuItemClickListener(menu));
            contentLayout.addView(view);
            i++;
        }
    }

    /**
     * Reads three config sections, each with a "cn" count and entries c1..cN. It fills the menu
     * texts, the slot labels and field ids, and the risk field index, then rebuilds the menu.
     */
    private void loadTradeConfig() {
        LogUtil.logWarn("initConfigFile");
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }

        //读取首页菜单节点
        menuNames = new ArrayList<>();
        menuCodes = new ArrayList<>();
        // Labels and field ids are cleared here, but valueTexts is not; it is rebuilt only when a
        // 217 reply arrives.
        labelTexts.clear();
        keyIds.clear();
        int menuCount = tradeConfig.getInt("opt_期权首页菜单", "cn", 0);
        for (int index = 0; index < menuCount; index++) {
            String cNode = "c" + (index + 1);
            String menuStr = tradeConfig.getString("opt_期权首页菜单", cNode, "");
            String menuName = StringUtils2.getField(menuStr, 1,',');
            // Field 1 of the comma-separated entry is the display text and field 3 is the code, as
            // StringUtils2 numbers the fields.
            String menuCode = StringUtils2.getField(menuStr, 3,',');
            menuNames.add(menuName);
            menuCodes.add(menuCode);
        }
        //读取首页标题以及字段ID
        int assetsCount = tradeConfig.getInt("opt_首页", "cn", 0);
        for (int index = 0; index < assetsCount; index++) {
            String cNode = "c" + (index + 1);
            String assetStr = tradeConfig.getString("opt_首页", cNode, "");
            String label = StringUtils2.getField(assetStr, 1,',');//标题
            labelTexts.add(label);
            // Labels beyond the slot count stay in labelTexts so that onAccountData can still
            // compare risk values, but they get no view here.
            if (index < labelViews.size()) {
                labelViews.get(index).setText(label);
            }
            String keyIdStr = StringUtils2.getField(assetStr, 3,',');//字段ID
            // Field 3 of the entry is itself colon-separated, and its first part is the record
            // field index for this slot.
            int keyId = StringUtils2.getIntField(keyIdStr, 1,':');
            LogUtil.logWarnWithTag(TAG, "filedKey:" + keyId);
            keyIds.add(keyId);
        }

        int riskCount = tradeConfig.getInt("opt_实时风险度", "cn", 0);
        for (int index = 0; index < riskCount; index++) {
            String cNode = "c" + (index + 1);
            String riskStr = tradeConfig.getString("opt_实时风险度", cNode, "");
            String keyStr = StringUtils2.getField(riskStr, 3,',');
            // The same pattern as the slot entries: field 3, then the first colon part, gives the
            // record field holding real-time risk.
            riskIndex = StringUtils2.getIntField(keyStr, 1,':');
        }
        buildMenu();
    }

    /**
     * Walks the funcN entries of the home section. Each entry's first two comma fields are a main
     * and a child type, and the matching pairs decide which queries are sent right after a
     * refresh, in config order.
     */
    private void loadFunctionFlags() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        int funcNum = tradeConfig.getInt("opt_首页", "funcnum", 0);
        int funIndex;
        for (int i = 0; i < funcNum; i++) {
            funIndex = i + 1;
            String func = "func" + funIndex;
            String funcStr = tradeConfig.getString("opt_首页", func, "");
            int mainType = StringUtils2.getIntField(funcStr, 1,',');
            int childType = StringUtils2.getIntField(funcStr, 2,',');
            LogUtil.logWarnWithTag(TAG, "mainType:" + mainType + " childType:" + childType);
            if (mainType == 146 && childType == 221) {  //期权持仓列表
                queryOptionHoldings();
            }
            if (mainType == 146 && childType == 217) {//[146,217] 期权账户查询
                // Sent without a loading dialog, the same as a polling round.
                requestData(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling and detaches this fragment's handler from the network object, so replies
        // that arrive after the pause are not delivered here.
        refreshHandler.removeCallbacks(refreshTask);
        app.mTradeqqNet.setHandler(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While hidden, neither the data refresh nor the polling task starts. onHiddenChanged
        // reloads data when the fragment is shown again and, if resumed, starts polling.
        if (isHidden()) {
            return;
        }
        // Loads the config before sending any request, so onAccountData finds keyIds, labelTexts
        // and riskIndex ready.
        refreshAccountInfo();
        refreshHandler.postDelayed(refreshTask, 3000); //每3秒执行一次runnable.
    }

    /**
     * Reloads everything on screen: the broker icon, the config-driven labels and menu, the
     * customer and account header, and then the configured queries.
     */
    private void refreshAccountInfo() {
        // Returns early when no application object is set.
        if (app == null) return;
        tradeConfig = null;
        if (app.mBrokersInfo != null) {
            String imgName = "appicon_" + app.mBrokersInfo.brokerId;
            int id = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());//得到Id
            LogUtil.logWarnWithTag(TAG, "imgId:" + id);
            // getIdentifier returns 0 when no mipmap named after the broker id exists, and the
            // default login icon is used in that case.
            iconView.setImageResource(id == 0 ? R.mipmap.login_icon : id);
        }
        loadTradeConfig();
        customerView.setText("欢迎您," + app.qqAccountInfo.loginConfig.customerName);
        accountView.setText("帐号:" + app.qqAccountInfo.loginConfig.account);
        // Run last because it sends the requests whose replies fill the slots laid out above.
        loadFunctionFlags();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Removing the task first means repeated show events never stack two polling tasks, and a
        // hide stops polling.
        refreshHandler.removeCallbacks(refreshTask);
        if (!hidden) {
            refreshAccountInfo();
            // When the fragment is shown while not resumed, no task is posted here; onResume later
            // refreshes and starts polling once it is no longer hidden.
            if (isResumed()) {
                refreshHandler.postDelayed(refreshTask, 3000); //每3秒执行一次runnable.
            }
        }
    }

    @Override
    public void onEvent(ResultEvent event) {
        super.onEvent(event);
        switch (event.getCode()) {
            case 3:
                Object data = event.getData();
                if (data instanceof String && TextUtils.equals("DisconnectQQSucceed", (String) data)) {//交易服务取消登录成功
                    if (!isHidden() && resumed) {
                        refreshAccountInfo();
                    }
                }
                break;
        }

    }

    public void requestData(boolean isShowLoad) {
        if (isShowLoad) {
            showLoading("请求数据,请稍后...");
        }
        // The handler is set again on every request because onPause clears it.
        app.mTradeqqNet.setHandler(handler);
        AccountQueryRequest accountInfo = new AccountQueryRequest();
        accountInfo.account = app.qqAccountInfo.loginConfig.account;
        accountInfo.password = app.qqAccountInfo.loginConfig.password;
        // The reply comes back through handleMessage2 with what 100 and arg1 217.
        app.mTradeqqNet.sendRequest217(accountInfo);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the ids of the fixed views bound in initViews.
        switch (v.getId()) {
            case R.id.tv_manage:
                Intent intent = new Intent(getActivity(), AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 11);
                startActivity(intent);
                break;
            case R.id.tv_order:
                Intent orderIntent = new Intent(getActivity(), SubMainActivity.class);
                orderIntent.putExtra("sub_index", 4);
                //记录返回页面
                OrderRecord orderRecord = new OrderRecord();
                // An OrderRecord with market 18 is stored as JSON under "hyinfo" before
                // SubMainActivity opens on sub-page 4.
                orderRecord.market = 18;
                Gson gson = new Gson();
                PrefsHelper.getInstance(context).putString("hyinfo", gson.toJson(orderRecord));
                startActivity(orderIntent);
                break;
            case R.id.tv_cancelOrder:
                Intent cancelIntent = new Intent(getActivity(), OptionsCancelActivity.class);
                startActivity(cancelIntent);
                break;
            case R.id.tv_position:
                Intent positionIntent = new Intent(getActivity(), TradeQqActivity.class);
                startActivity(positionIntent);
                break;
            case R.id.tv_lock:
                Intent lockIntent = new Intent(getActivity(), LockUnlockActivity.class);
                startActivity(lockIntent);
                break;
            case R.id.tv_query:
                Intent queryIntent = new Intent(getActivity(), OptionsQueryActivity.class);
                startActivity(queryIntent);
                break;
            // Logout unregisters re-login, closes the trade connection and clears the login flag.
            // It then switches QLMainActivity to tab 0 or finishes TradeActivity; any other host
            // activity stays where it is.
            case R.id.btn_unLogin:
                QqReLoginManager.getInstance().unregister();
                app.mTradeqqNet.closeConnect();
                app.isTradeLogin = false;
                if (getActivity() instanceof QLMainActivity) {
                    ((QLMainActivity) getActivity()).checkTab(0);
                } else if (getActivity() instanceof TradeActivity) {
                    getActivity().finish();
                }
                break;
            case R.id.ll_zjxq:
                Intent moneyIntent = new Intent(getActivity(), MoneyDetailActivity.class);
                // configType 43 selects the "New" bank-funds query table, and every other value
                // selects the older one.
                if (configType == 43) {
                    moneyIntent.putExtra("query_type", "opt_银行资金表New");
                } else {
                    moneyIntent.putExtra("query_type", "opt_银行资金表");
                }
                moneyIntent.putExtra("is_stock", false);
                startActivity(moneyIntent);
                break;
        }
    }

    /**
     * Sends 218 without setting a handler. It is only called from onAccountData, which itself
     * handles a 217 reply whose request set the handler.
     */
    public void queryStockHoldings() {
        LogUtil.logWarnWithTag(TAG, "[146,218] 个股持仓查询");
        CountInfo request = new CountInfo();
        request.account = app.qqAccountInfo.loginConfig.account;
        request.password = app.qqAccountInfo.loginConfig.password;
        app.mTradeqqNet.sendRequest218(request);
    }

    /**
     * 期权持仓列表
     */
    public void queryOptionHoldings() {
        app.mTradeqqNet.setHandler(handler);
        CountInfo request = new CountInfo();
        request.account = app.qqAccountInfo.loginConfig.account;
        request.password = app.qqAccountInfo.loginConfig.password;
        // Sends request type 221 through the generic sender, after attaching this fragment's
        // handler.
        app.mTradeqqNet.sendRequestByType(request, 221);
    }

    @Override
    public void handleMessage2(Message msg) {
        LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100: //返回数据
                dismissLoading();
                if (msg.arg1 == 217) {//[146,217] 期权账户查询 仅查询
                    if (msg.obj instanceof RecordSet) {
                        onAccountData((RecordSet) msg.obj);
                    }
                } else if (msg.arg1 == 218) {//[146,218] 期权持仓查询 仅查询
                    if (msg.obj instanceof RecordSet) {
                        updatePositions((RecordSet) msg.obj);
                    }
                } else if (msg.arg1 == 36) {
                    // msg.obj is cast to List<StockData> without a type check, unlike the other
                    // branches.
                    updateProfitLoss((List<StockData>) msg.obj);
                }
                break;
            case 2:
                requestData(false);
                break;
        }
    }

    /*************************************************[146,217] 账户查询*******************************************************/
    private void onAccountData(RecordSet accountSet) {

        if (getActivity() == null)
            return;
        // Values are appended in keyIds order, so valueTexts.get(i) lines up with
        // labelTexts.get(i).
        valueTexts.clear();
        String lc = accountSet.getString(21);
        String fxd = accountSet.getString(riskIndex);
        checkRiskTip(fxd);

        // An empty field 21 counts as zero.
        if (Double.parseDouble(TextUtils.isEmpty(lc) ? "0.0" : lc) == 0) {//无行权过
            fillValues(valueTexts, keyIds, accountSet);
            // Nothing is drawn in this branch; updatePositions draws the values once the 218 reply
            // arrives.
            queryStockHoldings();//[146,218] 个股持仓查询
        } else { //行权过
            int keyIndex = 0;
            int realTimeRiskIndex = 0;
            int otherRiskIndex = 0;
            for (int key : keyIds) {
                String value = accountSet.getString(key);
                LogUtil.logWarnWithTag(TAG, "key:" + key);
                String label = labelTexts.get(keyIndex);
                // The positions of the real-time risk label (realTimeRiskIndex) and of the other risk
                // label (otherRiskIndex) are remembered, so the last slot can later show whichever is
                // larger.
                if (label.contains("风险度")) {
                    if (label.contains("实时风险度")) {
                        realTimeRiskIndex = keyIndex;
                    } else {
                        otherRiskIndex = keyIndex;
                    }
                }
                // A risk value without "%" is parsed and given one, so "12.50" becomes "12.5%".
                // Empty values skip this and become "0.0" below.
                if (label.contains("风险度") && !value.contains("%")) {//添加百分号
                    try {
                        if (!TextUtils.isEmpty(value)) {
                            value = Float.parseFloat(value) + "%";
                        }
                    } catch (Exception e) {
                        LogUtil.logInfoWithTag(TAG, e.toString());
                    }
                }
                if (TextUtils.isEmpty(value)) {
                    value = "0.0";
                }
                valueTexts.add(value);
                keyIndex++;
            }
            int slot = 0;
            for (TextView tv : labelViews) {
                // The floating profit-and-loss value is red, and blue when it is empty or contains
                // "-".
                if (labelTexts.get(slot).contains("浮动盈亏")) {
                    int color = getResources().getColor(R.color.text_red);
                    if (TextUtils.isEmpty(valueTexts.get(slot)) || valueTexts.get(slot).contains("-"))
                        color = getResources().getColor(R.color.text_blue);
                    valueViews.get(slot).setTextColor(color);
                }
                // When the config lists more values than there are slots, the last slot shows the
                // larger of the two risk values, and a tie goes to real-time risk. For example,
                // other risk "80%" and real-time "95%" shows 95%.
                if (valueTexts.size() > labelViews.size()) {//添加行权后取风险度大的
                    if (slot >= labelViews.size() - 1) {//最后一个
                        // split("%")[0] strips the percent sign before parsing, so "95.0%"
                        // compares as 95.0.
                        if (Float.parseFloat((valueTexts.get(otherRiskIndex).split("%")[0])) <= Float.parseFloat((valueTexts.get(realTimeRiskIndex).split("%")[0]))) {
                            labelViews.get(slot).setText(labelTexts.get(realTimeRiskIndex));
                            valueViews.get(slot).setText(valueTexts.get(realTimeRiskIndex));
                        } else {
                            labelViews.get(slot).setText(labelTexts.get(otherRiskIndex));
                            valueViews.get(slot).setText(valueTexts.get(otherRiskIndex));
                        }
                    } else {
                        labelViews.get(slot).setText(labelTexts.get(slot));
                        valueViews.get(slot).setText(valueTexts.get(slot));
                    }
                } else {
                    labelViews.get(slot).setText(labelTexts.get(slot));
                    valueViews.get(slot).setText(valueTexts.get(slot));
                }
                slot++;
            }
        }
    }

    /**
     * 试算后盈亏
     *
     * @param stockDatas
     */
    private void updateProfitLoss(List<StockData> stockDatas) {
        // Runs only when there is one StockData per stored position, since the two lists are
        // paired by index.
        if (stockDatas == null || stockDatas.size() < 1) return;
        if (positions.size() != stockDatas.size()) {
            return;
        } else {
            profitLoss = 0;
            int index = 0;
            for (PositionInfo positionInfo : positions) {
                // Empty fields are set to zeros on the beans themselves so that the parses below
                // succeed.
                if (TextUtils.isEmpty(positionInfo.openPrice)) {
                    positionInfo.openPrice = "0.0";
                }
                if (TextUtils.isEmpty(positionInfo.currentPrice)) {
                    positionInfo.currentPrice = "0.0";
                }
                if (TextUtils.isEmpty(positionInfo.quantity)) {
                    positionInfo.quantity = "0";
                }
                // Side 0 earns when the price falls: (open − current) × quantity × unit. Other
                // sides use (current − open). For example, side 1 with open 0.2, current 0.25,
                // quantity 2 and unit 10000 gives about 1000.
                if (positionInfo.side == 0) {
                    profitLoss += (Double.parseDouble(positionInfo.openPrice) - Double.parseDouble(positionInfo.currentPrice)) *
                            Double.parseDouble(positionInfo.quantity) * stockDatas.get(index).volumeUnit.shortValue();
                } else {
                    profitLoss += (Double.parseDouble(positionInfo.currentPrice) - Double.parseDouble(positionInfo.openPrice)) *
                            Double.parseDouble(positionInfo.quantity) * stockDatas.get(index).volumeUnit.shortValue();
                }
                index++;
            }
            // The rounded sum (half-up, 2 places) is written only to slot 1, the tv_fdyk view, and
            // then every slot is redrawn.
            valueTexts.set(1, "" + new BigDecimal(profitLoss).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
            int slot = 0;
            for (TextView tv : labelViews) {
                if (labelTexts.get(slot).contains("浮动盈亏")) {
                    int color = getResources().getColor(R.color.text_red);
                    if (TextUtils.isEmpty(valueTexts.get(slot)) || valueTexts.get(slot).contains("-"))
                        color = getResources().getColor(R.color.text_blue);
                    valueViews.get(slot).setTextColor(color);
                }
                labelViews.get(slot).setText(labelTexts.get(slot));
                valueViews.get(slot).setText(valueTexts.get(slot));
                slot++;
            }
        }
    }

    /**
     * Parses the real-time risk value and shows a forced-liquidation warning when it is above 100,
     * at most once per stored date.
     */
    private void checkRiskTip(String fxd) {
        float riskValue = 0;
        // The saved date defaults to today, so before anything is saved the check falls into the
        // same-day branch, whose first warning sets the flag and stores today's date.
        int tipDate = PrefsHelper.getInstance(context).getInt("ssfxd_tip_date", Integer.parseInt(DateUtils.today()));
        boolean isDateTip = PrefsHelper.getInstance(context).getBoolean("ssfxd_tip");//是否已经提示过
        // An empty value leaves risk at 0, so no warning appears.
        if (!TextUtils.isEmpty(fxd)) {
            if (fxd.contains("%")) {
                // A trailing "%" is dropped before parsing, so "105.3%" gives 105.3 and triggers
                // the warning.
                riskValue = Float.parseFloat((fxd.substring(0, fxd.length() - 1)));
            } else {
                riskValue = Float.parseFloat(fxd);
            }
            LogUtil.logWarnWithTag(TAG, "实时风险度===" + riskValue);
        }
        // The warning shows once a day: on a day other than the saved one it shows when risk is
        // above 100 and today's date is stored; on the saved day the set "ssfxd_tip" flag holds it.
        if (tipDate != Integer.parseInt(DateUtils.today())) {//如果保存的时间不是当天
            // This branch only stores the new date; the "ssfxd_tip" flag keeps whatever value it
            // had.
            if (riskValue > 100) {
                showMessage("您的实时风险度已经超过100%,将会有强制平仓风险!请及时平仓或者增加保证金!");
                PrefsHelper.getInstance(context).putInt("ssfxd_tip_date", Integer.parseInt(DateUtils.today()));
            }
        } else {
            if (!isDateTip && riskValue > 100) {
                showMessage("您的实时风险度已经超过100%,将会有强制平仓风险!请及时平仓或者增加保证金!");
                PrefsHelper.getInstance(context).putBoolean("ssfxd_tip", true);
                PrefsHelper.getInstance(context).putInt("ssfxd_tip_date", Integer.parseInt(DateUtils.today()));
            }
        }
    }

    /**
     * @param value   需要填写赋值的首页字段
     * @param key     首页所需要的字段
     * @param record 数据结构体
     */
    private void fillValues(List<String> value, List<Integer> key, RecordSet record) {
        String zzbzj = record.getString(46);//总占用保证金
        String zzc = record.getString(23);//资金总资产
        if (TextUtils.isEmpty(zzbzj)) {
            zzbzj = "0.0";
        }
        if (TextUtils.isEmpty(zzc)) {
            zzc = "0.0";
        }
        for (int keyId : key) {
            if (keyId == 53) {//风险度
                double fxd = 0.0;
                if (Double.parseDouble(zzc) != 0 && (Double.parseDouble(zzbzj) != Double.parseDouble(zzc))) {
                    fxd = new BigDecimal((Double.parseDouble(zzbzj) / Double.parseDouble(zzc)) * 100)
                            .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                }
                value.add(fxd + "%");
            } else {
                value.add(record.getString(keyId));
            }
        }
    }


    /************************************************[146,218] 期权持仓查询*******************************************************/
    private void updatePositions(RecordSet recordSet) {
        LogUtil.logVerboseWithTag(TAG, "开始加载持仓列表");
        if (getActivity() == null) {
            return;
        }
        List<StockData> dataList = new ArrayList<>();
        positions.clear();
        int rowCount = recordSet.getRowCount();
        LogUtil.logWarnWithTag(TAG, "recNum:" + rowCount);
        int slot = 0;
        // With no rows, the values from the last account reply are redrawn unchanged.
        if (rowCount == 0) {
            for (TextView tv : labelViews) {
                if (labelTexts.get(slot).contains("浮动盈亏")) {
                    int color = getResources().getColor(R.color.text_red);
                    if (TextUtils.isEmpty(valueTexts.get(slot)) || valueTexts.get(slot).contains("-"))
                        color = getResources().getColor(R.color.text_blue);
                    valueViews.get(slot).setTextColor(color);
                }
                labelViews.get(slot).setText(labelTexts.get(slot));
                valueViews.get(slot).setText(valueTexts.get(slot));
                slot++;
            }
        } else {
            String totalProfit = "0";
            for (int i = 0; i < rowCount; i++) {
                // moveTo selects the row that the following getters read.
                recordSet.moveTo(i);
                PositionInfo bean = new PositionInfo();
                bean.side = recordSet.getInt(26);
                bean.type = recordSet.getString(7);
                bean.quantity = recordSet.getString(31);
                bean.averagePrice = recordSet.getString(20);
                bean.marketValue = recordSet.getString(27);
                bean.unitPrice = recordSet.getString(34);
                bean.costValue = recordSet.getString(23);
                bean.openPrice = recordSet.getString(41);
                bean.currentPrice = recordSet.getString(48);
                bean.profit = recordSet.getString(32);

                positions.add(bean);
                // The running total is kept to two decimal places by DecimalUtils.addScaled.
                totalProfit = DecimalUtils.addScaled(totalProfit, bean.profit, 2);
            }
            int labelIndex = 0;
            for (TextView tv : labelViews) {
                if (labelTexts.get(labelIndex).contains("浮动盈亏")) {
                    // The summed profit replaces whatever value the account reply put in this
                    // slot.
                    valueTexts.set(labelIndex, totalProfit);
                    int color = getResources().getColor(R.color.text_red);
                    if (TextUtils.isEmpty(valueTexts.get(labelIndex)) || valueTexts.get(labelIndex).contains("-"))
                        color = getResources().getColor(R.color.text_blue);
                    valueViews.get(labelIndex).setTextColor(color);
                }
                labelViews.get(labelIndex).setText(labelTexts.get(labelIndex));
                valueViews.get(labelIndex).setText(valueTexts.get(labelIndex));
                labelIndex++;
            }
        }
    }

    /**
     * Opens a screen chosen by the menu text. The first matching branch wins, so "合并行权" has to be
     * checked before "行权", which it contains.
     */
    class MenuItemClickListener implements View.OnClickListener {
        String label;

        public MenuItemClickListener(String label) {
            this.label = label;
        }

        @Override
        public void onClick(View v) {
            if (label.contains("合并行权")) {
                startActivity(new Intent(getActivity(), HeBinExerciseActivity.class));
            } else if (label.contains("行权")) {
                startActivity(new Intent(getActivity(), ExerciseActivity.class));
            } else if (label.contains("银行转账")) {
                // Only configType 31 and 43 open a transfer screen, so for other values this item
                // does nothing.
                if (configType == 31) {
                    Intent intent = new Intent(getActivity(), BankTransferActivity.class);//期权银行转账
                    intent.putExtra("BankTrans_Stock", true);
                    getActivity().startActivity(intent);
                } else if (configType == 43) {
                    Intent intent = new Intent(getActivity(), QQTransferActivity.class);
                    intent.putExtra("BankTrans_Stock", true);
                    getActivity().startActivity(intent);
                }
            } else if (label.contains("委托风格")) {
                // Opened with request code 1, so the result comes back to this fragment.
                startActivityForResult(new Intent(getActivity(), EntrustBtnStyleActivity.class), 1);
            } else if (label.contains("修改交易密码")) {
                Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
                intent.putExtra("modfiy_pwd", true);
                intent.putExtra("pwd_type", 1);/**1-交易密码  2-资金密码*/
                getActivity().startActivity(intent);
            } else if (label.contains("修改口令密码")) {
                Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
                intent.putExtra("modfiy_pwd", true);
                intent.putExtra("pwd_type", 4);/**4-口令密码*/
                getActivity().startActivity(intent);
            } else if (label.contains("修改资金密码")) {
                Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
                intent.putExtra("modfiy_pwd", true);
                intent.putExtra("pwd_type", 2);/**2-资金密码*/
                getActivity().startActivity(intent);
            } else if (label.contains("委托设置")) {
                startActivity(new Intent(getActivity(), EntrustSetActivity.class));
            } else if (label.contains("组合申报")) {
                startActivity(new Intent(getActivity(), GroupDepositActivity.class));
            } else if (label.contains("组合保证金")) {
                startActivity(new Intent(getActivity(), GroupDepositActivity.class));
            }
        }
    }


}
