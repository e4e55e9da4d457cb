/*
 * A screen where a logged-in trading user locks or unlocks a quantity of a held stock. On start it
 * reads the column keys from the trade config and, when logged in, sends request 245. The reply
 * fills the list through parseLockList. An empty reply, or a what-102 message for 245, falls back
 * to request 228, which parseUnlockList handles. Each parse sends a batch quote request (reply 36)
 * that fills names; the first such reply selects the first row and asks for its maximum quantity
 * (reply 215), which fills the input panel. Every reply comes back to handleHandlerMessage, which
 * shares selectedStock, isLockMode, stockItems and columnKeys with the click and text handlers.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.Toast;

import app.dataset.RecordSet;
import app.dataset.RequestBuilder;
import app.notice.TypeCodes;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.EmptyInfo;
import com.sellalia.common.bean.QueryInfo;
import com.sellalia.common.bean.QueryParams;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockHoldingBean;
import com.sellalia.common.bean.StockListEx;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 锁定/解锁界面
 */
public class LockUnlockActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener {
    /**
     * Tag for every log line written by this screen.
     */
    private static final String TAG = LockUnlockActivity.class.getSimpleName();
    private RadioGroup tabGroup;
    private TextView titleText;//标题
    private ImageView refreshIcon;//刷新图标
    private ListView listView;//中间listview
    private Button subButton, addButton, performButton;
    private EditText codeEdit, amountEdit;//证券代码, 数量
    private TextView nameView, availableView;//证券名称,可锁数量/可解数量
    private TextView availableLabel, lockLabel;//可锁数量/可解数量标题,锁定数量/解锁数量标题;

    /**
     * Filled by loadFieldConfig from the "opt_锁定" section; parseLockList reads these record
     * columns from each 245 row and shows them as the list columns.
     */
    private List<Integer> lockKeys=new ArrayList<>();//锁定配置中的字段key
    /**
     * Filled from the "opt_锁定2" section; parseUnlockList reads these columns from each 228 row.
     */
    private List<Integer> unlockKeys=new ArrayList<>();//锁定2配置中的字段key
    /**
     * Built only from the lock section and used for the header in both modes, so the header text
     * does not change when the tab changes.
     */
    private List<String> fieldLabels=new ArrayList<>();// 表头中字段名

    /**
     * Built once in initListAdapter over stockItems; applyQuoteData pushes the rebuilt items to
     * it.
     */
    private BaseListAdapter<StockHoldingBean> listAdapter;//适配数据
    /**
     * Created in initListeners and replaced by each batch quote reply (36); refreshSelectedView
     * looks up the selected stock's name here by code.
     */
    private List<StockData> stockList;//行情数据

    /**
     * Rebuilt from scratch by whichever parser ran last; its order matches the order of the batch
     * quote request, and applyQuoteData relies on that.
     */
    private List<StockHoldingBean> stockItems = new ArrayList<>();//查询回来的数据集合
    /**
     * Copied from lockKeys or unlockKeys by the parser that filled stockItems, so cells always
     * match the rows' source; convert reads its first four entries.
     */
    private List<Integer> columnKeys = new ArrayList<>();//列表当前显示的字段key
    private List<TextView> fieldViews = new ArrayList<>();//表头的四个控件
    /**
     * Set only by onCheckedChanged; chooses operation code 43 (lock) or 44 (unlock) and which
     * maximum, lockableQty or unlockableQty, is shown and used as the cap.
     */
    private boolean isLockMode = true;//是否锁定,默认为TRUE
    /**
     * Cleared by the first quote reply, so the first row is selected automatically only once per
     * screen instance, not on later refreshes.
     */
    private boolean firstLoad = true;//先默认第一次加载
    /**
     * Set by a row click, by the first quote reply, or by a single-code quote reply (11) matching
     * a listed code; every method that uses it returns early while it is null.
     */
    private StockHoldingBean selectedStock = null;//选中的item
    /**
     * Starts false, so the first change to the code box after creation sends no request either.
     */
    private boolean codeWatchReady = false;//为false时跳过代码框的下一次变化

    /**
     * Selecting a row only sends the 215 query; the form is filled later, when the 215 reply
     * arrives.
     */
    private AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    selectedStock = listAdapter.getItem(position);
                    queryMaxQuantity();
                }
            };

    private OrderConfirmDialog.OnConfirmListener confirmListener =
            new OrderConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                }
            };

    /**
     * Turns edits of the code box into single-code quote requests, whose reply (11) selects the
     * matching list row.
     */
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtil.logVerboseWithTag(TAG, "onTextChanged s--->" + s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A six-character code sets app.queryCodeType to 2 and asks for that code's quote; any
            // other length clears the name, the maximum and the amount.
            if (codeWatchReady) {
                if (s.toString().length() == 6) {
                    app.queryCodeType = 2;
                    app.mHqNet.setHandler(messageHandler);
                    //行情请求代码对应的信息
                    RequestBuilder.sendCodeRequestWithMarket(app.mHqNet, s.toString(), TypeCodes.codesGroupB);
                } else {
                    nameView.setText("");
                    availableView.setText("0");
                    amountEdit.setText("0");
                }
            }
            // Re-armed after every change, including a skipped one, so only the single
            // programmatic change that follows a false flag is ignored.
            codeWatchReady = true;
        }
    };

    /**
     * 查询最大可用数量
     */
    private void queryMaxQuantity() {
        // Sends request 215 for the selected row's maximum quantity, reusing QueryParams fields:
        // startIndex carries the market, keyword the shareholder account, sortField the code, and
        // endIndex the operation code.
        if (selectedStock == null) { return; }
        app.mTradeqqNet.setHandler(messageHandler);
        QueryParams queryParams = new QueryParams();
        queryParams.account = app.qqAccountInfo.loginConfig.account;
        queryParams.password = app.qqAccountInfo.loginConfig.password;
        queryParams.startIndex = selectedStock.market;
        // When the row has no shareholder account, the account registered for the row's market is
        // used; sendOrder and confirmOrder apply the same fallback, so all three agree.
        queryParams.keyword = TextUtils.isEmpty(selectedStock.shareholderAccount) ?
                app.qqAccountInfo.getStockAccount(selectedStock.market) : selectedStock.shareholderAccount;
        queryParams.sortField = selectedStock.code;
        queryParams.endIndex = isLockMode ? 43 : 44;
        app.mTradeqqNet.sendRequest215(queryParams);
    }

    /**
     * 查询持仓
     */
    private void queryHoldings() {
        // Request 228 carries only the login account and password; its reply is parsed by
        // parseUnlockList.
        app.mTradeqqNet.setHandler(messageHandler);
        EmptyInfo info = new EmptyInfo();
        info.account = app.qqAccountInfo.loginConfig.account;
        info.password = app.qqAccountInfo.loginConfig.password;
        app.mTradeqqNet.sendRequest228(info);
    }

    /**
     * 查询委托单
     */
    private void queryOrderList() {
        // Request 245 starts every list load; a reply with rows goes to parseLockList, and an
        // empty one falls back to queryHoldings.
        app.mTradeqqNet.setHandler(messageHandler);
        AccountQueryRequest accountQueryRequest = new AccountQueryRequest();
        accountQueryRequest.account = app.qqAccountInfo.loginConfig.account;
        accountQueryRequest.password = app.qqAccountInfo.loginConfig.password;
        app.mTradeqqNet.sendRequest245(accountQueryRequest);
    }

    private void initListAdapter() {
        // The row layout has exactly four value cells, filled from columnKeys positions 0 to 3, so
        // columnKeys must hold at least four keys. Both parsers store every key in fieldValues.
        listAdapter = new BaseListAdapter<StockHoldingBean>(this, R.layout.ql_item_listview_lockunlock, stockItems) {
            @Override
            protected void convert(AdapterHelper helper, final StockHoldingBean item) {
                List<TextView> stockViews = new ArrayList<>();
                stockViews.add((TextView) helper.getView(R.id.tv_name));
                stockViews.add((TextView) helper.getView(R.id.tv_zqdm));
                stockViews.add((TextView) helper.getView(R.id.tv_locked));
                stockViews.add((TextView) helper.getView(R.id.tv_lock));
                //分别填充四个值
                int index = 0;
                for (TextView view : stockViews) {
                    String s = item.fieldValues.get(columnKeys.get(index));
                    // For example, "1500.00" is shown as "1500"; the digits after the dot are
                    // dropped, not rounded.
                    if (s.indexOf(".") != -1) {
                        //去掉数量后边的小数部分
                        s = s.substring(0, s.indexOf("."));
                    }
                    view.setText(s);
                    index++;
                }
                //1代表上海,其余为深圳
                helper.setText2(R.id.tv_market, item.market == 1 ? "上海" : "深圳");
            }
        };
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 加载锁定/解锁表头值
     * 从交易配置文件中取出
     */
    private void loadFieldConfig() {
        // iniFile is inherited; all four lists are cleared first, so calling this again rebuilds
        // them instead of appending duplicates.
        iniFile =app.getTradeCfg();
        lockKeys.clear();
        fieldLabels.clear();
        unlockKeys.clear();
        columnKeys.clear();
        StringBuilder builder = new StringBuilder();
        // Each entry cN is a comma-separated string: the field at index 1 is the header label, and
        // the field at index 3 holds a colon-separated pair whose second part is the record column
        // key.
        int size = iniFile.getInt("opt_锁定", "cn", 0);
        for (int i = 0; i < size; i++) {
            String value = iniFile.getString("opt_锁定", "c" + (i + 1), "");
            //获取显示到页面上的表头名称
            String label = StringUtils2.getField(value, 1, ',');
            String filedKey = StringUtils2.getField(value, 3, ',');
            //取:之后的值
            int filedKeyValue = StringUtils2.getIntField(filedKey, 1, ':');
            LogUtil.logWarnWithTag(TAG, "245->label:" + label + ",filedKey:" + filedKeyValue);
            lockKeys.add(filedKeyValue);
            // Only the first two labels are merged: labels A, B, C, D give "A/B", "C", "D". So n
            // entries yield n-1 header labels.
            if (0 == i) {
                builder.append(label).append("/");
            } else {
                builder.append(label);
                fieldLabels.add(builder.toString());
                builder.delete(0, builder.length());
            }
        }
        // The unlock section supplies only keys; its labels are read and logged but never shown.
        int size2 = iniFile.getInt("opt_锁定2", "cn", 0);
        for (int i = 0; i < size2; i++) {
            String value = iniFile.getString("opt_锁定2", "c" + (i + 1), "");
            //获取显示到页面上的表头名称
            String label = StringUtils2.getField(value, 1, ',');
            String filedKey = StringUtils2.getField(value, 3, ',');
            //取:之后的值
            int filedKeyValue = StringUtils2.getIntField(filedKey, 1, ':');
            LogUtil.logWarnWithTag(TAG, "228->label:" + label + ",filedKey:" + filedKeyValue);
            unlockKeys.add(filedKeyValue);
        }

        // The four header views take labels by position, so fieldLabels needs at least four
        // entries, which means the lock section needs at least five columns.
        for (int i = 0; i < fieldViews.size(); i++) {
            fieldViews.get(i).setText(fieldLabels.get(i));
        }
    }

    /**
     * 刷新下边列表选中item
     */
    private void refreshSelectedView() {
        // Runs after a 215 reply. It returns early until the first batch quote has arrived,
        // because the name comes from stockList.
        if (selectedStock == null) { return; }
        if(stockList.size()<=0) return;
        // Blocks the watcher for the setText below; otherwise setting a six-digit code would send
        // a new quote request and loop back through reply 11 and 215.
        codeWatchReady = false;
        codeEdit.setText(selectedStock.code);
        if (!TextUtils.isEmpty(selectedStock.code)) {
            codeEdit.setSelection(selectedStock.code.length());
        }
        for (int i = 0; i < stockList.size(); i++) {
            if (stockList.get(i).code.equals(selectedStock.code)) {
                nameView.setText(stockList.get(i).name);
                break;
            }
        }
        //如果是锁定,则显示最大可锁定数量,否则显示最大可解锁数量
        availableView.setText(isLockMode ? selectedStock.lockableQty + "" : selectedStock.unlockableQty + "");
        amountEdit.setText("0");
        amountEdit.setSelection(amountEdit.getText().toString().trim().length());
        amountEdit.setFocusable(true);
        amountEdit.setFocusableInTouchMode(true);
        amountEdit.requestFocus();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only rbtn_1 means lock; any other checked id switches to unlock. The list is not
        // reloaded here, only the selected row's maximum for the new mode.
        isLockMode = checkedId == R.id.rbtn_1;
        availableLabel.setText(isLockMode ? "可锁数量" : "可解数量");
        lockLabel.setText(isLockMode ? "锁定数量" : "解锁数量");
        performButton.setText(isLockMode ? "锁定" : "解锁");
        //查询
        queryMaxQuantity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //委托确认
            case R.id.btn_perform:
                //将输入的数量转为字符串
                String quantity = amountEdit.getText().toString().trim();
                // The quantity is checked in order: empty, leading "0" (this rejects "0" and
                // "012"), not parsable as an int (e.g. "99999999999"), then zero. The trimmed
                // text, not the parsed int, goes to confirmOrder.
                if (TextUtils.isEmpty(quantity)) {
                    showToast(isLockMode ? "请输入锁定量" : "请输入解锁量");
                    return;
                }
                if (quantity.startsWith("0")) {
                    showToast("请输入正确的数字");
                    return;
                }
                try {
                    int total = Integer.parseInt(quantity);
                    if (total == 0) {
                        showToast(isLockMode ? "锁定数量不能为0" : "解锁数量不能为0");
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    showToast("输入数值大于最大值");
                    return;
                }
                confirmOrder(isLockMode, quantity);
                break;
            //关闭
            case R.id.tv_back:
                finish();
                break;
            //刷新
            case R.id.iv_refresh:
                // Refresh does nothing before trade login. The icon keeps spinning until a list
                // reply with rows (245) or a 228 reply clears it.
                if (!app.isTradeLogin) {
                    return;
                }
                Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.refresh);
                operatingAnim.setInterpolator(new LinearInterpolator());
                if (operatingAnim != null) {
                    refreshIcon.startAnimation(operatingAnim);
                }
                // Re-queries the selected row's maximum and reloads the list, starting again from
                // request 245.
                queryMaxQuantity();
                queryOrderList();
                break;
            //数量 -
            case R.id.btn_sub_delete:
                // Minus steps down by 10000 with a floor of 0: 25000 becomes 15000, and 5000
                // becomes 0. A non-numeric amount shows the toast.
                if (TextUtils.isEmpty(amountEdit.getText().toString().trim())) {
                    return;
                }
                if (amountEdit.getText().toString().trim().length() <= 0) {
                    return;
                }
                if (selectedStock == null) { return; }
                try {
                    int currVol = Integer.parseInt(amountEdit.getText().toString().trim());
                    int newVol = currVol - 10000;
                    if (newVol <= 0) {
                        newVol = 0;
                    }
                    amountEdit.setText("" + newVol);
                    amountEdit.setSelection(amountEdit.getText().toString().trim().length());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    showToast("输入数值大于最大值");
                }
                break;
            //数量 +
            case R.id.btn_sub_add:
                if (TextUtils.isEmpty(amountEdit.getText().toString().trim())) {
                    return;
                }
                if (amountEdit.getText().toString().trim().length() <= 0) {
                    return;
                }
                if (selectedStock == null) { return; }
                try {
                    int currVol = Integer.parseInt(amountEdit.getText().toString().trim());
                    // Plus steps up by 10000, capped at the current mode's maximum: with a maximum
                    // of "23000", 15000 becomes 23000. If the stored maximum is not an integer
                    // string, parseInt throws and the toast is shown.
                    int newVol = currVol + 10000;
                    if (newVol >= Integer.parseInt(isLockMode ? selectedStock.lockableQty : selectedStock.unlockableQty)) {
                        newVol = Integer.parseInt(isLockMode ? selectedStock.lockableQty : selectedStock.unlockableQty);
                    }
                    amountEdit.setText("" + newVol);
                    amountEdit.setSelection(amountEdit.getText().toString().trim().length());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    showToast("输入数值大于最大值");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        // The config is loaded before the adapter exists, and the lock tab is checked by default.
        // stockList must exist before any quote reply or refreshSelectedView runs.
        titleText.setText("锁定解锁");
        refreshIcon.setVisibility(View.VISIBLE);
        loadFieldConfig();
        View firstTab = tabGroup.getChildAt(0);
        if (firstTab instanceof RadioButton) {
            ((RadioButton) firstTab).setChecked(true);
        }
        //初始化listview
        initListAdapter();
        stockList = new ArrayList<>();
        // Without trade login nothing is queried, and the list stays empty until a refresh after
        // login.
        if (app.isTradeLogin) {
            queryOrderList();
        }
    }

    @Override
    protected void initEvents() {
        // The header views are added in order tv_filed1 to tv_filed4, which is the order
        // loadFieldConfig labels them in.
        tabGroup = findViewById(R.id.rg_tab);
        titleText = findViewById(R.id.tv_title);
        performButton = findViewById(R.id.btn_perform);
        listView = findViewById(R.id.listview);
        refreshIcon = findViewById(R.id.iv_refresh);
        subButton = findViewById(R.id.btn_sub_delete);
        addButton = findViewById(R.id.btn_sub_add);
        codeEdit = findViewById(R.id.et_zqdm);
        nameView = findViewById(R.id.et_zqmc);
        availableView = findViewById(R.id.et_kssl);
        amountEdit = findViewById(R.id.et_sdsl);//输入框数量
        availableLabel = findViewById(R.id.tv_kssl);
        lockLabel = findViewById(R.id.tv_sdsl);
        //表头控件
        fieldViews.add((TextView) findViewById(R.id.tv_filed1));
        fieldViews.add((TextView) findViewById(R.id.tv_filed2));
        fieldViews.add((TextView) findViewById(R.id.tv_filed3));
        fieldViews.add((TextView) findViewById(R.id.tv_filed4));
    }

    @Override
    protected void loadData() {
        // All listeners are attached here; onCheckedChanged, onClick and the code watcher act only
        // after this runs.
        tabGroup.setOnCheckedChangeListener(this);
        performButton.setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        subButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        codeEdit.addTextChangedListener(codeWatcher);
    }

    /**
     * 解析result_code==228
     */
    private void parseUnlockList(RecordSet result) {
        // Rebuilds the list from a 228 reply. In each row, column 20 is the code, 21 the name, 7
        // the market and 5 the shareholder account; the configured columns are trimmed before
        // storing.
        stockItems.clear();
        columnKeys.clear();
        columnKeys.addAll(unlockKeys);
        int count = result.getRowCount();
        List<StockData> queryStocks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            result.moveTo(i);
            StockHoldingBean holding = new StockHoldingBean();
            holding.name = result.getString(21);
            holding.code = result.getString(20);
            holding.market = result.getInt(7);
            for (Integer key : unlockKeys) {
                String value = result.getString(key).trim();
                holding.fieldValues.put(key, value);
            }
            holding.shareholderAccount = result.getString(5);
            stockItems.add(holding);
            // A quote entry is built for each row in the same order, so applyQuoteData can match
            // quotes to rows by index.
            StockData stock = new StockData();
            stock.code = holding.code;
            stock.market = (byte) holding.market;
            queryStocks.add(stock);
        }
        requestQuotes(queryStocks);
    }

    /**
     * 应用行情数据
     */
    private void applyQuoteData(List<StockData> dataList) {
        // Matches quotes to rows by position and stops at the shorter list. A missing row name is
        // taken from the quote and also stored under field key 21, so a column keyed 21 shows it.
        if (dataList == null) { return; }
        if (dataList.size() < 0) { return; }
        int index = 0;
        for (StockData data : dataList) {
            if (index < stockItems.size()) {
                if (TextUtils.isEmpty(stockItems.get(index).name)) {
                    stockItems.get(index).name = data.name;
                    stockItems.get(index).fieldValues.put(21, data.name);
                }
                // Only the very first quote reply of the screen selects row 0 and asks for its
                // maximum.
                if (index == 0 && firstLoad) {
                    //如果是第一次加载
                    selectedStock = stockItems.get(index);
                    firstLoad = false;
                    queryMaxQuantity();
                }
                index++;
            } else {
                break;
            }
        }
        listAdapter.setData(stockItems);
    }

    /**
     * 行情请求
     */
    private void requestQuotes(List<StockData> stocks) {
        // Asks the quote server for fields 9, 10 and 30 of every listed stock; the reply arrives
        // as message 36.
        app.mHqNet.setHandler(messageHandler);
        List<Integer> fieldKeys = new ArrayList<>();
        fieldKeys.add(9);
        fieldKeys.add(10);
        fieldKeys.add(30);
        //发送请求
        RequestBuilder.sendBatchRequest(app.mHqNet, stocks, fieldKeys);
    }

    /**
     * 发送委托
     */
    private void sendOrder(String oqty) {
        // Sends order request 216 with the same operation codes as the 215 query (43 lock, 44
        // unlock) and the quantity text exactly as validated.
        if (selectedStock == null) { return; }
        app.mTradeqqNet.setHandler(messageHandler);
        QueryInfo queryInfo = new QueryInfo();
        queryInfo.account = app.qqAccountInfo.loginConfig.account;
        queryInfo.password = app.qqAccountInfo.loginConfig.password;
        queryInfo.market = selectedStock.market;
        queryInfo.shareholderAccount = TextUtils.isEmpty(selectedStock.shareholderAccount) ?
                app.qqAccountInfo.getStockAccount(selectedStock.market) : selectedStock.shareholderAccount;
        queryInfo.stockCode = selectedStock.code;
        queryInfo.orderType = isLockMode ? 43 : 44;
        queryInfo.orderQuantity = oqty;
        LogUtil.logVerboseWithTag(TAG, "zjzh:" + queryInfo.account
                + " market:" + queryInfo.market + " gdzh:" + queryInfo.shareholderAccount
                + " zqdm:" + queryInfo.stockCode + " mmlb" + queryInfo.orderType + " wtsl:" + queryInfo.orderQuantity);
        //发送委托
        app.mTradeqqNet.sendRequest216(queryInfo);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only sets the layout; the view lookups happen in initEvents.
        setContentView(R.layout.ql_activity_lockunlock);
    }

    @Override
    protected void handleHandlerMessage(Message msg) {
        // A what of 100 carries a reply whose arg1 is the request code. A what of 102 with arg1
        // 245 falls back to request 228, just like an empty 245 reply.
        LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    //锁定列表查询结果
                    case 245:
                        if (msg.obj instanceof RecordSet) {
                            RecordSet result = (RecordSet) msg.obj;
                            // An empty lock list leaves the refresh icon spinning; the 228 branch
                            // stops it.
                            if (result.getRowCount() == 0) {//若为空则再查询
                                queryHoldings();
                            } else {//去解析
                                parseLockList(result);
                                refreshIcon.clearAnimation();
                            }
                        }
                        break;
                    //委托结果
                    case 216:
                        if (msg.obj instanceof RecordSet) {
                            RecordSet result = (RecordSet) msg.obj;
                            String entrustNO = result.getString(24);
                            Toast.makeText(appContext, "委托成功！委托编号：" + entrustNO, Toast.LENGTH_LONG).show();
                            // After an order both the maximum and the current tab's list (holdings
                            // to lock, locked stock to unlock) are re-queried so the shown limits
                            // reflect the new order.
                            queryMaxQuantity();
                            if (isLockMode) {
                                queryHoldings();
                            } else {
                                queryOrderList();
                            }
                        }
                        break;
                    //可锁或可解数量
                    case 215:
                        if (msg.obj instanceof RecordSet) {
                            RecordSet result = (RecordSet) msg.obj;
                            // Column 22 holds the maximum quantity. Empty becomes "0", and
                            // decimals are cut, so "3000.00" becomes "3000". It is stored in the
                            // field for the mode current when the reply arrives.
                            String cnt = result.getString(22);
                            if (TextUtils.isEmpty(cnt)) {
                                cnt = "0";
                            }
                            if (cnt.indexOf(".") != -1) {
                                //去掉数量后边的小数部分
                                cnt = cnt.substring(0, cnt.indexOf("."));
                            }
                            if (selectedStock == null) { break; }
                            if (isLockMode) {//锁定
                                selectedStock.lockableQty = cnt;
                            } else {
                                selectedStock.unlockableQty = cnt;
                            }
                            refreshSelectedView();
                        }
                        break;
                    case 228:
                        if (msg.obj instanceof RecordSet) {
                            RecordSet result = (RecordSet) msg.obj;
                            parseUnlockList(result);
                            refreshIcon.clearAnimation();
                        }
                        break;
                    //批量行情返回
                    case 36:
                        stockList.clear();
                        // The reply object is cast without a check; stockList is replaced as a
                        // whole before the quotes are applied.
                        stockList.addAll((List<StockData>) msg.obj);
                        applyQuoteData(stockList);
                        break;
                    //单个代码行情返回
                    case 11:
                        if (msg.obj instanceof StockListEx) {
                            StockListEx stockListEx = (StockListEx) msg.obj;
                            List<StockData> stocks = stockListEx.stocks;
                            // If the typed code matches a listed row, that row is selected and its
                            // maximum is queried. Otherwise the selection is cleared and only the
                            // quote's name is shown, with zero maximum and zero amount.
                            if (stocks == null) { return; }
                            if (stocks.size() > 0) {
                                StockData stock = stocks.get(0);
                                boolean changed = false;
                                for (StockHoldingBean holding : stockItems) {
                                    if (TextUtils.equals(stock.code, holding.code)) {
                                        changed = true;
                                        selectedStock = holding;
                                        //查询该证券的可用数量
                                        queryMaxQuantity();
                                        break;
                                    }
                                }
                                if (!changed) {
                                    selectedStock = null;
                                    nameView.setText(stock.name);
                                    //可锁数量
                                    availableView.setText("0");
                                    amountEdit.setText("0");
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 102:
                if (msg.arg1 == 245) {
                    queryHoldings();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 委托确认
     */
    private void confirmOrder(boolean islock, String quantity) {
        // Builds the lines of the confirmation dialog: fund account, shareholder account (with the
        // same market fallback), code and name, operation, and quantity. Nothing happens when no
        // row is selected.
        List<String> content = new ArrayList<>();
        Bundle bundle = new Bundle();
        String orderName;
        String orderFlag;
        if (islock) {
            orderName = "锁定";
            orderFlag = "操作类别:锁定";
        } else {
            orderName = "解锁";
            orderFlag = "操作类别:解锁";
        }
        if (selectedStock == null) { return; }
        bundle.putString("order_name", orderName);
        content.add("资金账号：" + app.qqAccountInfo.loginConfig.account);
        content.add("股东账号：" + (TextUtils.isEmpty(selectedStock.shareholderAccount) ?
                app.qqAccountInfo.getStockAccount(selectedStock.market) : selectedStock.shareholderAccount));
        content.add("证券代码：" + selectedStock.code + " (" + selectedStock.name + ")");
        content.add(orderFlag);
        content.add("委托数量：" + quantity);
        bundle.putStringArrayList("order_content", (ArrayList<String>) content);

        OrderConfirmDialog confirmDialog = OrderConfirmDialog.newInstance(bundle);
        confirmDialog.setOnConfirmListener(new OrderConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                sendOrder(quantity);
            }
        });

        // The "is_order_confirm" setting defaults to true. When it is false the order is sent at
        // once, with no dialog.
        if (app.spUtils.getBoolean("is_order_confirm", true)) {
            confirmDialog.show(getSupportFragmentManager(), "orderConfirmDialog");
        } else {
            sendOrder(quantity);
        }
    }

    /**
     * 解析查询到的锁定列表数据
     */
    private void parseLockList(RecordSet result) {
        // Mirrors parseUnlockList for a 245 reply, using lockKeys for the stored values and the
        // shown columns; row columns 20, 21, 7 and 5 hold the code, name, market and shareholder
        // account.
        stockItems.clear();
        columnKeys.clear();
        columnKeys.addAll(lockKeys);
        int count = result.getRowCount();
        List<StockData> queryStocks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            result.moveTo(i);
            StockHoldingBean holding = new StockHoldingBean();
            holding.name = result.getString(21);
            holding.code = result.getString(20);
            holding.market = result.getInt(7);
            for (Integer key : lockKeys) {
                String value = result.getString(key);
                value=value.trim();
                holding.fieldValues.put(key, value);
            }

            holding.shareholderAccount = result.getString(5);

            stockItems.add(holding);

            // The quote list keeps the row order, which lets applyQuoteData fill names and pick
            // the first row by index.
            StockData stock = new StockData();
            stock.code = holding.code;
            stock.market = (byte) holding.market;
            queryStocks.add(stock);
        }
        //发送行情请求
        requestQuotes(queryStocks);
    }
}
