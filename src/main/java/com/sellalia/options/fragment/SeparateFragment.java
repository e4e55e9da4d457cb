/*
 * Lists option combination positions for a chosen combo type and lets the user pick one row, price
 * it from its legs and confirm an order for it. A refresh sends a combination-position query (114)
 * and a single-leg position query (218). Replies arrive in handleMessage2: the 218 rows become
 * holdings and trigger a batch quote request, whose replies (arg1 36) add quote prices to those
 * holdings. The 114 rows fill the table. Picking a row looks up its legs in holdings and sends one
 * detail request per found leg; when every reply has arrived, computeDisplayPrice fills price and
 * value and opens a dialog whose confirmation sends a 113 order, whose reply refreshes both lists.
 */
package com.sellalia.options.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dataset.RecordSet;
import app.dataset.RecordTable;
import app.dataset.RequestBuilder;

import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.SeparateQueryAdapter;
import com.sellalia.common.app.ResultEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.MessageArgs;
import com.sellalia.common.bean.CountInfo;
import com.sellalia.common.bean.DepositProduct;
import com.sellalia.common.bean.GroupDeposit;
import com.sellalia.common.bean.OrderInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockDetail2;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.common.view.SeparateDialog;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils;
import com.sellalia.utils.StringUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SeparateFragment extends BaseFragment implements LinkageHScrollView.OnScrollChangedListener {

    private final static String TAG = SeparateFragment.class.getSimpleName();

    /**
     * Loading area that is hidden, with the list shown in its place, when a 114 reply or a what
     * 102 message arrives.
     */
    private RelativeLayout bufferLayout;

    /**
     * Scrolling header row; it is registered in scrollViews so its horizontal offset is mirrored
     * to the other registered views.
     */
    private LinkageHScrollView headerScrollView;
    /**
     * Holds one header TextView for each configured column after the first; the first column's
     * title goes to nameView instead.
     */
    private LinearLayout groupLayout;
    private GridView typeGridView;
    private ListView queryListView;
    private TextView nameView;

    private SeparateQueryAdapter queryAdapter;

    private int dividerColor;

    /**
     * Field keys of columns 2..n in config order; queryAdapter draws its cells with them and
     * parseResultList reads each key from every reply row.
     */
    private List<Integer> columnKeys = new ArrayList<>();

    private BaseListAdapter<DepositProduct> typeAdapter;

    /**
     * Every horizontal scroll view that onScrollChanged keeps at the same offset.
     */
    private List<LinkageHScrollView> scrollViews = new ArrayList<>();

    /**
     * Market selector for the combination query: queryHolding maps 1 and 18 to market 1 and every
     * other value to market 2, so the default 18 queries market 1.
     */
    private int queryType = 18;

    /**
     * Combo types shown in the grid after setTypeList drops null entries, empty codes and the ZBD
     * and ZXJ codes.
     */
    private List<DepositProduct> types = new ArrayList<>();

    /**
     * -1 means no grid entry is picked; together with a null selectedType it makes refresh query
     * with an empty combo code.
     */
    private int selectedIndex = -1;

    private DepositProduct selectedType = null;

    /**
     * Single-leg positions from the last 218 reply, later filled with quote fields (arg1 36) and
     * leg detail fields (arg1 1, arg2 16).
     */
    private List<PositionInfo> holdings = new ArrayList<>();
    /**
     * Code and quote market for each holding, in the same order as holdings, sent as one batch
     * quote request.
     */
    List<StockData> stockList = new ArrayList<>();

    /**
     * Leg detail replies still awaited for the selected row; -1 until a row is picked. A leg with
     * a code counts even when findHolding finds nothing and no request goes out for it, so the
     * dialog opens only when every coded leg was found and answered.
     */
    private int pendingCount = -1;
    /**
     * Row being priced; it receives price, value and legCount in computeDisplayPrice.
     */
    OrderInfo selectedItem;
    /**
     * Holdings entries matched to the selected row's legs; detail replies write ask, bid and
     * reference prices straight into these objects.
     */
    PositionInfo firstOption;
    PositionInfo secondOption;

    /**
     * Rows of the last 114 reply; setQueryType clears it so rows from the previous market are not
     * shown.
     */
    List<OrderInfo> resultList = new ArrayList<>();

    /**
     * 组合持仓选择
     */
    private AdapterView.OnItemClickListener typeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (selectedIndex == position) {// 避免重复赋值
                return;
            }
            // Guards against a click arriving while the type list is empty.
            if (types == null || types.size() <= 0) {
                return;
            }

            // Stores both index and object, then refresh queries that type's code and redraws the
            // grid so the highlight moves.
            selectedIndex = position;
            selectedType = types.get(position);
            refresh();
        }
    };

    /**
     * Builds the fixed header from a trade-config section: "cn" gives the column count, and each
     * "c<n>" entry supplies its title from comma segment 1 and its field key from the first ':'
     * part of comma segment 3. For example, with cn set to 3, c1's title goes to nameView, while
     * c2 and c3 become header cells whose keys are appended to columnKeys in that order.
     */
    private void buildColumnHeader(String strSection) {
        tradeConfig = app.getTradeCfg();
        String szHeaderKey;
        String strHeader;
        int nColSum = tradeConfig.readInt(strSection, "cn", 0);
        for (int i = 0; i < nColSum; i++) {
            szHeaderKey = "c" + (i + 1);
            strHeader = tradeConfig.readString(strSection, szHeaderKey, "");
            String showText = StringUtils2.getSegment(strHeader, 1, ',');
            String filedID = StringUtils2.getSegment(strHeader, 3, ',');
            int filedKey = StringUtils2.getSegmentInt(filedID, 1, ':');
            LogUtil.logWarnWithTag(TAG, "filedKey:" + filedKey);
            // Column 1 is the fixed name column; only the later columns go into the scrolling
            // header and carry field keys.
            if (i != 0) {
                TextView textView = new TextView(context);
                // Each scrolling column is a quarter of the screen wide; this matches the
                // screenWidth passed to queryAdapter.
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT);
                textView.setLayoutParams(params2);
                textView.setGravity(Gravity.CENTER);
                textView.setText(showText);
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                textView.setTextSize(14);
                textView.setBackgroundColor(dividerColor);
                groupLayout.addView(textView);

                columnKeys.add(filedKey);
            } else {
                nameView.setText(showText);
            }
        }
    }

    // 组合持仓
    private void queryHolding(String groupID) {
        // Sends the combination-position query for one combo code with the login account and
        // password; the reply comes back as arg1 114, arg2 16.
        GroupDeposit queryReq = new GroupDeposit();
        queryReq.zjzh = app.qqAccountInfo.loginConfig.fundAccount;
        queryReq.passWord = app.qqAccountInfo.loginConfig.password;
        // Example: queryType 18 gives market 1, 19 gives 2, and an unlisted value such as 7 falls
        // to 2.
        switch (queryType) {
            case 1:
            case 2:
                queryReq.market = queryType;
                break;
            case 18:
                queryReq.market = 1;
                break;
            case 19:
                queryReq.market = 2;
                break;
            default:
                queryReq.market = 2;
        }
        // An empty groupID is sent when no type is selected.
        queryReq.comboCode = groupID;
        // The handler is set again before every send so the reply reaches this fragment's
        // handleMessage2.
        app.mTradeqqNet.setHandler(handler); // 设置监听
        app.mTradeqqNet.sendGroupDeposit114(queryReq); // 发送消息
        LogUtil.logWarn(queryReq.toString());
    }

    /**
     * Reloads everything the screen shows: the combination rows for the current selection and the
     * single-leg holdings that row pricing looks up.
     */
    private void refresh() {
        // With nothing picked, the selection is kept cleared and the query uses an empty combo
        // code; otherwise it uses the picked type's code.
        if (selectedIndex == -1 && selectedType == null) {
            selectedIndex = -1;
            selectedType = null;
            queryHolding("");
        } else {
            queryHolding(selectedType.code);
        }

        // Redraws the grid so each cell's background follows selectedIndex.
        typeAdapter.notifyDataSetChanged();
        // Clears the table before the new 114 reply arrives.
        queryAdapter.reset();
        // Holdings are reloaded too, because findHolding and the later pricing read them.
        querySingleLegHoldings();
    }

    /**
     * Replaces the combo types, skipping null entries, empty codes and the ZBD and ZXJ codes. Once
     * initData has built typeAdapter, the grid is updated, the selection is cleared and a visible
     * fragment refreshes; before that, the list is only stored and initData shows it.
     */
    public void setTypeList(List<DepositProduct> types) {
        if (this.types == null) {
            types = new ArrayList<>();
        }
        this.types.clear();
        for (int i = 0; i < types.size(); i++) {
            DepositProduct depositProduct = types.get(i);
            if (depositProduct == null || StringUtils.isEmpty(depositProduct.code)) {
                continue;
            }
            if (TextUtils.equals("ZBD", depositProduct.code) || TextUtils.equals("ZXJ", depositProduct.code)) {
                continue;
            }
            SeparateFragment.this.types.add(depositProduct);
        }
        if (typeAdapter != null) {
            typeAdapter.replaceAll(SeparateFragment.this.types);
            selectedIndex = -1;
            selectedType = null;
            if (!isHidden()) {
                refresh();
            }
        }
    }

    @Override
    public void onEvent(ResultEvent resultEvent) {
        super.onEvent(resultEvent);
    }

    /**
     * Refreshes only when trading is logged in and the fragment has become visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (app.isTradeLogin && !isHidden()) {
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same rule as onHiddenChanged: no queries before login or while hidden.
        if (app.isTradeLogin && !isHidden()) {
            refresh();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_separate;
    }

    /**
     * The header must be built first: columnKeys is filled there before queryAdapter is built with
     * it and before parseResultList reads from it.
     */
    @Override
    public void initData() {
        buildColumnHeader("opt_组合持仓");

        typeAdapter = new BaseListAdapter<DepositProduct>(context, R.layout.ql_item_deposit_type) {
            @Override
            protected void convert(AdapterHelper helper, DepositProduct item) {
                helper.setText2(R.id.tv_type, item.name);
                // The cell at selectedIndex gets the highlighted background and all other cells
                // the gray one.
                helper.getView(R.id.ll_group).setBackgroundDrawable(selectedIndex == helper.getPosition() ? SeparateFragment.this.getResources().getDrawable(R.drawable.btn_jichuzuhe_item_full)
                        : SeparateFragment.this.getResources().getDrawable(R.drawable.btn_gray1_full));
            }
        };

        queryAdapter = new SeparateQueryAdapter(getActivity(), screenWidth, columnKeys, this);
        typeGridView.setAdapter(typeAdapter);
        queryListView.setAdapter(queryAdapter);
        typeAdapter.replaceAll(types);
        typeGridView.setOnItemClickListener(typeItemClickListener);
        // Choosing a table row starts pricing: leg holdings are found, detail requests are sent,
        // and the replies are counted down in handleMessage2.
        queryAdapter.setOnItemSelectedListener(new SeparateQueryAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(OrderInfo info) {
                // Resets leg state so replies for an earlier row cannot be paired with this one.
                selectedItem = info;
                pendingCount = 0;
                firstOption = null;
                secondOption = null;
                // A null row leaves pendingCount at 0 with no legs, so nothing is sent.
                if (info == null) {
                    return;
                }

                // Each leg is matched by both code and side, so a long and a short position in the
                // same contract stay apart.
                if (!StringUtils.isEmpty(info.leg1Code)) {
                    pendingCount++;
                    firstOption = findHolding(info.leg1Code, info.leg1Side);
                }

                if (!StringUtils.isEmpty(info.leg2Code)) {
                    pendingCount++;
                    secondOption = findHolding(info.leg2Code, info.leg2Side);
                }

                // Both legs are counted before either request goes out, so pendingCount already
                // holds the full number of expected replies.
                if (firstOption != null) {
                    sendLegRequest(firstOption);
                }

                if (secondOption != null) {
                    sendLegRequest(secondOption);
                }
            }
        });
    }

    @Override
    public void initViews() {
        // The divider color comes from the current skin and is used as the header background.
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        nameView.setBackgroundColor(dividerColor);
        headerScrollView = (LinkageHScrollView) rootView.findViewById(R.id.lhsv);
        // Registers the header scroll view so scrolling it moves the rows, and the reverse.
        addScrollView(headerScrollView);
        groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
        queryListView = (ListView) rootView.findViewById(R.id.lv_query);

        bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);
        typeGridView = (GridView) rootView.findViewById(R.id.lv_type);
    }

    /**
     * Requests every single-leg position for the login account; the reply (what 100, arg1 218)
     * goes to parseHoldings.
     */
    public void querySingleLegHoldings() {
        LogUtil.logWarnWithTag(TAG, "[146,218] 个股持仓查询");
        app.mTradeqqNet.setHandler(handler); // 设置监听

        CountInfo request = new CountInfo();
        request.fundAccount = app.qqAccountInfo.loginConfig.fundAccount;
        request.password = app.qqAccountInfo.loginConfig.password;
        app.mTradeqqNet.sendRequest218(request); // 发送消息
    }

    /**
     * Rebuilds holdings and stockList from a 218 reply, one PositionInfo per row read by column
     * index, then asks for quotes of every code. Both lists are cleared first, so an empty reply
     * empties them and sends an empty batch.
     */
    public void parseHoldings(RecordSet recordSet) {
        holdings.clear();
        stockList.clear();

        int count = recordSet.getRowCount();
        for (int i = 0; i < count; i++) {
            recordSet.moveTo(i);
            PositionInfo item = new PositionInfo();
            item.market = recordSet.getInt(7);
            item.holderAccount = recordSet.getString(5);
            item.positionAccount = recordSet.getString(22);
            item.code = recordSet.getString(20);
            item.remark1 = recordSet.getString(27);
            item.quantity = recordSet.getString(31);
            item.directionText = recordSet.getString(32);
            item.combType = recordSet.getString(34);
            item.optionType = recordSet.getString(23);
            item.name = recordSet.getString(21);
            item.positionStatus = recordSet.getInt(28);
            String IPOQuotaFlag = recordSet.getString(29);
            String planRate = recordSet.getString(54);
            item.positionCombType = recordSet.getString(34);

            item.marketMakerFlag = recordSet.getString(35);
            item.listingStatus = recordSet.getString(40);
            item.marketValue = recordSet.getString(33);
            String pDepositLock = recordSet.getString(52);
            item.lastPrice = recordSet.getString(37);
            String pAskPrice = recordSet.getString(38);
            String pBidPrice = recordSet.getString(39);
            item.positionValue = recordSet.getString(36);
            item.side = recordSet.getInt(26);
            item.currentPrice = recordSet.getString(41);
            item.fee = recordSet.getString(48);
            holdings.add(item);

            StockData stockData = new StockData();
            stockData.code = item.code;
            // Maps the trade market to a quote market: 1 becomes 18 and any other value becomes
            // 19, the reverse of the mapping the requests use.
            stockData.market = (byte) (item.market == 1 ? 18 : 19);
            stockList.add(stockData);
        }

        // Quote field ids asked for each code; the reply is read in the arg1 36 branch of
        // handleMessage2.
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

        // Quote replies go to the same handler, so holdings enrichment runs on the same path as
        // the trade replies.
        app.mHqNet.setHandler(handler); // 设置监听
        RequestBuilder.sendBatchRequest(app.mHqNet, stockList, fields);
    }


    /**
     * Receives EventBus messages on the main thread and forwards only those with arg1 36 and arg2
     * 145 as an android Message. Their what is kept, so the quote branch of handleMessage2 handles
     * them only when what is 100.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageArgs messageArgs) {
        messageArgs.getArg3();
        int nMessageType = messageArgs.getWhat();
        int arg1 = messageArgs.getArg1();
        int arg2 = messageArgs.getArg2();
        if (arg2 == 145 && arg1 == 36) {
            Message msg = new Message();
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = messageArgs.getObj();
            msg.what = nMessageType;
            handleMessage2(msg);
        }
    }

    /**
     * Sends the confirmed row as an order (type 46) with its combo code, both leg codes and sides
     * and its quantity; the reply arrives as arg1 113, arg2 16.
     */
    private void placeOrder(OrderInfo item) {
        GroupDeposit orderReq = new GroupDeposit();
        orderReq.zjzh = app.qqAccountInfo.loginConfig.fundAccount;
        orderReq.passWord = app.qqAccountInfo.loginConfig.password;
        orderReq.market = item.market;
        int market = 0;
        // Picks the stock account by market: 1 and 2 are used as they are, 18 becomes 1, 19
        // becomes 2, and anything else defaults to 1.
        switch (orderReq.market) {
            case 1:
            case 2:
                market = orderReq.market;
                break;
            case 18:
                market = 1;
                break;
            case 19:
                market = 2;
                break;
            default:
                market = 1;
        }
        orderReq.zjzhCode = app.qqAccountInfo.getStockAccount(market);
        orderReq.comboCode = item.combType;
        orderReq.comboId = item.leg1Name;
        orderReq.type = 46;// 委托
        orderReq.legCode1 = item.leg1Code;
        orderReq.legDirect1 = item.leg1Side;
        orderReq.legCode2 = item.leg2Code;
        orderReq.legDirect2 = item.leg2Side;
        // The quantity text is parsed as a double and truncated, so "3.0" sends 3 and "2.9" sends
        // 2. Text that is not a number throws NumberFormatException.
        orderReq.wtNum = (int) Double.parseDouble(item.quantity);
        app.mTradeqqNet.setHandler(handler); // 设置监听
        app.mTradeqqNet.sendGroupDeposit113(orderReq); // 发送消息
    }

    /**
     * Stores the market used by the next queryHolding. Once the adapter exists, it also clears the
     * shown rows so rows from the old market do not stay while no query is sent.
     */
    public void setQueryType(int queryType) {
        this.queryType = queryType;
        if (queryAdapter != null) {
            resultList.clear();
            queryAdapter.setData(resultList);
        }
    }

    /**
     * Scans every holding for the given code and side; the last match wins when several share
     * both, and the result is null when the code is empty or nothing matches.
     */
    private PositionInfo findHolding(String code, int dir) {
        if (StringUtils.isEmpty(code)) {
            return null;
        }
        PositionInfo option = null;
        if (holdings == null) {
            return null;
        } else {
            for (PositionInfo item : holdings) {
                if (StringUtils.isEmpty(item.code)) {
                    continue;
                }
                if (TextUtils.equals(code, item.code) && dir == item.side) {
                    option = item;
                }
            }
        }
        return option;
    }

    /**
     * 回复消息
     */
    @Override
    public void handleMessage2(Message msg) {
        // Dispatches replies by what, arg1 and arg2: 218 holdings, 36 quote batches, 1/16 leg
        // details, 113/16 order result and 114/16 combination rows, while what 102 only swaps the
        // loading view for the list.
        LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 218 && msg.obj instanceof RecordSet) {
                    parseHoldings((RecordSet) msg.obj); // 个股持仓解析
                } else if (msg.arg1 == 36) {
                    List<StockData> stockDatas = (List<StockData>) msg.obj;
                    StockData stockData;
                    PositionInfo item;
                    for (int j = 0; j < stockDatas.size(); j++) {
                        stockData = stockDatas.get(j);
                        for (int i = 0; i < holdings.size(); i++) {
                            item = holdings.get(i);
                            if (TextUtils.equals(stockData.code, item.code)) {
                                item.quoteLastPrice = DecimalUtils.divideByTenPowToString(stockData.lastPrice, stockData.decimals, stockData.decimals);// 最新
                                item.quoteBidPrice = DecimalUtils.divideByTenPowToString(stockData.bidPrice, stockData.decimals, stockData.decimals);// 买一价
                                item.quoteAskPrice = DecimalUtils.divideByTenPowToString(stockData.askPrice, stockData.decimals, stockData.decimals);// 卖一价
                                item.margin = DecimalUtils.divideByTenPowToString(stockData.margin, stockData.decimals, stockData.decimals);// 保证金
                                item.openPrice = DecimalUtils.divideByTenPowToString(stockData.openPrice, stockData.decimals, stockData.decimals);// 今开
                                // The contract multiplier is cut to a short; later pricing
                                // multiplies price differences by it.
                                item.multiplier = stockData.contractUnit.shortValue();// 合约乘数
                                item.expireDate = String.valueOf(stockData.expireDate);// 失效日期
                                SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
                                // Remaining days are counted between the quote's expiry date and
                                // today through DateUtils.
                                item.remainingDays = DateUtils.daysBetween(String.valueOf(stockData.expireDate),
                                        DateUtils.today());// 剩余天数
                            }
                        }
                    }
                } else if (msg.arg1 == 1 && msg.arg2 == 16) {
                    Object obj = msg.obj;
                    if (obj instanceof RecordTable) {
                        pendingCount--;
                        RecordTable recordTable = (RecordTable) obj;
                        String code = recordTable.getString(736);
                        String askPrice = recordTable.getString(183);
                        String bidPrice = recordTable.getString(184);
                        String recPrice = recordTable.getString(1714);

                        if (firstOption != null && !StringUtils.isEmpty(firstOption.code) && TextUtils.equals(firstOption.code, code)) {
                            firstOption.askPrice = askPrice;
                            firstOption.bidPrice = bidPrice;
                            firstOption.referencePrice = recPrice;
                        }

                        if (secondOption != null && !StringUtils.isEmpty(secondOption.code) && TextUtils.equals(secondOption.code, code)) {
                            secondOption.askPrice = askPrice;
                            secondOption.bidPrice = bidPrice;
                            secondOption.referencePrice = recPrice;
                        }

                        if (pendingCount == 0) {
                            computeDisplayPrice(selectedItem, firstOption, secondOption);
                        }
                    }
                } else if (msg.arg1 == 113 && msg.arg2 == 16) {
                    RecordTable recordTable = (RecordTable) msg.obj;
                    String strEntrustNo = recordTable.getString(193);
                    showMessage("委托编号:" + strEntrustNo);
                    refresh();
                } else if (msg.arg1 == 114 && msg.arg2 == 16) {
                    // The loading area is swapped for the list before parsing, so an empty or
                    // non-table reply still shows the list.
                    bufferLayout.setVisibility(View.GONE);
                    queryListView.setVisibility(View.VISIBLE);
                    Object obj = msg.obj;
                    if (obj instanceof RecordTable) {
                        parseResultList((RecordTable) obj);
                    }
                }
                break;
            case 102:
                // Shows the list again without changing its rows.
                bufferLayout.setVisibility(View.GONE);
                queryListView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Asks for one leg's ask, bid and reference prices. The generic StockDetail2 fields carry
     * account, password, market type, holder account, code, position account and name, and the
     * reply arrives as arg1 1, arg2 16.
     */
    private void sendLegRequest(PositionInfo holding) {
        StockDetail2 quoteQuery = new StockDetail2();
        quoteQuery.code = app.qqAccountInfo.loginConfig.fundAccount;
        quoteQuery.name = app.qqAccountInfo.loginConfig.password;
        // Markets outside 1, 2, 18 and 19 leave quoteQuery.type at its default.
        switch (holding.market) {
            case 1:
            case 2:
                quoteQuery.type = holding.market;
                break;
            case 18:
                quoteQuery.type = 1;
                break;
            case 19:
                quoteQuery.type = 2;
                break;
        }
        // Holder account, code, position account and name come from the holding as parsed from the
        // 218 reply.
        quoteQuery.market = holding.holderAccount;
        quoteQuery.pinyin = holding.code;
        quoteQuery.remark = holding.positionAccount;
        quoteQuery.industry = holding.name;
        app.mTradeqqNet.sendStockDetailRequest(quoteQuery);

    }

    /**
     * Makes this fragment the scroll listener of the view and adds the view to the set kept in
     * step.
     */
    public void addScrollView(LinkageHScrollView scrollview) {
        scrollview.setOnScrollViewListener(this);
        scrollViews.add(scrollview);
    }

    @Override
    public void onScrollChanged(LinkageHScrollView scrollview, int l, int t, int oldl, int oldt) {
        // Moves every other registered view to the same offset; the view that scrolled is skipped
        // because it is already there.
        for (LinkageHScrollView v : scrollViews) {
            if (scrollview != v) {
                v.scrollTo(l, t);
            }
        }
    }

    /**
     * Turns a 114 reply into table rows numbered from 1, with fixed fields read by id and one
     * trimmed value for each configured column key, then hands the whole list to the adapter. An
     * empty reply leaves the table empty.
     */
    private void parseResultList(RecordTable recordTable) {
        resultList.clear();
        int count = recordTable.getRowCount();
        OrderInfo orderInfo;
        for (int i = 0; i < count; i++) {
            recordTable.seekRow(i);
            orderInfo = new OrderInfo();
            orderInfo.index = i + 1;
            orderInfo.name = recordTable.getString(397);
            orderInfo.market = recordTable.getInt(22);
            orderInfo.combType = recordTable.getString(1767);
            orderInfo.leg1Side = recordTable.getInt(1770);
            orderInfo.leg1Code = recordTable.getString(1769);
            orderInfo.coveredFlag = recordTable.getString(1727);
            orderInfo.leg2Side = recordTable.getInt(1700);
            orderInfo.leg2Code = recordTable.getString(1771);
            orderInfo.execOrderNo = recordTable.getString(1732);
            orderInfo.quantity = recordTable.getString(212);
            orderInfo.leg1Name = recordTable.getString(1768);

            for (int key : columnKeys) {
                orderInfo.columnValues.put(key, recordTable.getString(key).trim());
            }

            resultList.add(orderInfo);
        }
        queryAdapter.setData(resultList);
    }

    /**
     * Prices the selected row by its combType from its two legs, writing a per-unit price, a value
     * of price times quantity and a leg count, then opens the order dialog. Any failed check on
     * leg presence, call/put type, side or status returns early, so no dialog appears.
     */
    private void computeDisplayPrice(OrderInfo orderInfo, PositionInfo option1, PositionInfo option2) {

        if (orderInfo == null) {
            return;
        }
        // This type needs two call legs, one on side 1 and one on side 0. The price is the side-1
        // leg's market value divided by its quantity to two places, or its reference price when
        // either amount is zero.
        if ("CNSJC".equals(orderInfo.combType)) {
            if (option1 == null) {
                return;
            }
            if (option2 == null) {
                return;
            }
            if (!TextUtils.equals(option1.optionType, "C")) {
                return;
            }
            if (!TextUtils.equals(option2.optionType, "C")) {
                return;
            }

            String price = "";// 单价
            PositionInfo longOption = null;
            PositionInfo shortOption = null;
            // Side 1 fills longOption and side 0 fills shortOption; if both legs share a side, one
            // slot stays null and the checks below stop.
            if (option1.side == 1) {
                longOption = option1;
            } else if (option1.side == 0) {
                shortOption = option1;
            } else {
                return;
            }

            if (option2.side == 1) {
                longOption = option2;
            } else if (option2.side == 0) {
                shortOption = option2;
            } else {
                return;
            }

            if (longOption == null) {
                return;
            }

            if (shortOption == null) {
                return;
            }

            if (Double.parseDouble(longOption.quantity) == 0 || Double.parseDouble(longOption.marketValue) == 0) {
                price = longOption.referencePrice;
            } else {
                price = DecimalUtils.divideToFloatString(longOption.marketValue, longOption.quantity, 2);// 单价
            }
            orderInfo.price = price;
            orderInfo.value = DecimalUtils.multiplyFormatted(String.valueOf(orderInfo.quantity), orderInfo.price, 2);// 市值
            orderInfo.legCount = 2;
        } else if ("CXSJC".equals(orderInfo.combType)) {
            if (option1 == null) {
                return;
            }
            if (option2 == null) {
                return;
            }
            if (!TextUtils.equals(option1.optionType, "C")) {
                return;
            }
            if (!TextUtils.equals(option2.optionType, "C")) {
                return;
            }
            String distance = "";// 对价差值
            String modulus = "0";// 乘数
            String price = "";// 单价
            PositionInfo longOption = null;
            PositionInfo shortOption = null;
            if (option1.side == 1) {
                longOption = option1;
            } else if (option1.side == 0) {
                shortOption = option1;
            } else {
                return;
            }

            if (option2.side == 1) {
                longOption = option2;
            } else if (option2.side == 0) {
                shortOption = option2;
            } else {
                return;
            }

            if (longOption == null) {
                return;
            }

            if (shortOption == null) {
                return;
            }

            // The open-price difference is scaled by the contract multiplier before it is taken
            // off the unit price.
            distance = DecimalUtils.subtractToString(shortOption.openPrice, longOption.openPrice);
            modulus = String.valueOf(longOption.multiplier);
            distance = DecimalUtils.multiplyFormatted(distance, modulus, 2);

            if (Double.parseDouble(longOption.quantity) == 0 || Double.parseDouble(longOption.marketValue) == 0) {
                price = longOption.referencePrice;
            } else {
                price = DecimalUtils.divideToFloatString(longOption.marketValue, longOption.quantity, 2);// 单价
            }

            orderInfo.price = DecimalUtils.subtractToString(price, distance);
            orderInfo.value = DecimalUtils.multiplyFormatted(orderInfo.price, String.valueOf(orderInfo.quantity), 2);// 市值
            orderInfo.legCount = 2;
        } else if ("PNSJC".equals(orderInfo.combType)) {
            if (option1 == null) {
                return;
            }
            if (option2 == null) {
                return;
            }
            if (!TextUtils.equals(option1.optionType, "P")) {
                return;
            }
            if (!TextUtils.equals(option2.optionType, "P")) {
                return;
            }
            String distance = "";// 对价差值
            String modulus = "0";// 乘数
            String price = "";// 单价
            PositionInfo longOption = null;
            PositionInfo shortOption = null;
            if (option1.side == 1) {
                longOption = option1;
            } else if (option1.side == 0) {
                shortOption = option1;
            } else {
                return;
            }

            if (option2.side == 1) {
                longOption = option2;
            } else if (option2.side == 0) {
                shortOption = option2;
            } else {
                return;
            }

            if (longOption == null) {
                return;
            }

            if (shortOption == null) {
                return;
            }

            distance = DecimalUtils.subtractToString(longOption.openPrice, shortOption.openPrice);
            modulus = String.valueOf(longOption.multiplier);
            distance = DecimalUtils.multiplyFormatted(distance, modulus, 2);

            if (Double.parseDouble(longOption.quantity) == 0 || Double.parseDouble(longOption.marketValue) == 0) {
                price = longOption.referencePrice;
            } else {
                price = DecimalUtils.divideToFloatString(longOption.marketValue, longOption.quantity, 2);// 单价
            }

            orderInfo.price = DecimalUtils.subtractToString(price, distance);
            orderInfo.value = DecimalUtils.multiplyFormatted(orderInfo.price, String.valueOf(orderInfo.quantity), 2);// 市值
            orderInfo.legCount = 2;
        } else if ("PXSJC".equals(orderInfo.combType)) {
            if (option1 == null) {
                return;
            }
            if (option2 == null) {
                return;
            }
            if (!TextUtils.equals(option1.optionType, "P")) {
                return;
            }
            if (!TextUtils.equals(option2.optionType, "P")) {
                return;
            }
            if (option1.side != 1) {
                if (option2.side == 1) {
                    option1 = option2;
                } else {
                    return;
                }
            }

            if (Double.parseDouble(option1.quantity) == 0 || Double.parseDouble(option1.marketValue) == 0) {
                orderInfo.price = option1.referencePrice;
            } else {
                orderInfo.price = DecimalUtils.divideToFloatString(option1.marketValue, option1.quantity, 2);// 单价
            }
            orderInfo.value = DecimalUtils.multiplyFormatted(String.valueOf(orderInfo.quantity), orderInfo.price, 2);// 市值
            orderInfo.legCount = 2;
        } else if ("KS".equals(orderInfo.combType)) {
            if (option1 == null) {
                return;
            }
            if (option2 == null) {
                return;
            }
            if (option1.side != 1) {
                return;
            }
            if (option2.side != 1) {
                return;
            }
            PositionInfo call = null;
            PositionInfo put = null;
            if (TextUtils.equals(option1.optionType, "C")) {
                call = option1;
            } else if (TextUtils.equals(option1.optionType, "P")) {
                put = option1;
            }

            if (TextUtils.equals(option2.optionType, "C")) {
                call = option2;
            } else if (TextUtils.equals(option2.optionType, "P")) {
                put = option2;
            }

            if (call == null) {
                return;
            }

            if (put == null) {
                return;
            }

            double origin = 0;
            double diff = 0;
            double ratiohigh = 0;
            double ratiolow = 0;
            double num = 0;
            double d1 = Double.parseDouble(option1.marketValue);
            double d2 = Double.parseDouble(option1.quantity);
            if (d2 > 0 && d1 > 0) {
                ratiohigh = d1 / d2;
            } else {
                ratiohigh = Double.valueOf(option1.referencePrice);
            }

            d1 = Double.parseDouble(option2.marketValue);
            d2 = Double.parseDouble(option2.quantity);
            if (d2 > 0 && d1 > 0) {
                ratiolow = d1 / d2;
            } else {
                ratiolow = Double.valueOf(option2.referencePrice);
            }

            // When the prices differ, the margin taken is the other leg's: a higher option1 price
            // picks option2's margin, and a lower one picks option1's margin.
            if (ratiohigh == ratiolow) {
                diff = Double.parseDouble(DecimalUtils.maxOf(option1.margin, option2.margin));
            } else if (ratiohigh > ratiolow) {
                diff = Double.parseDouble(option2.margin);
            } else {
                diff = Double.parseDouble(option1.margin);
            }

            origin = ratiohigh + ratiolow;
            num = Math.max(ratiohigh, ratiolow);
            double cal = origin - (num + diff * option1.multiplier);
            orderInfo.price = DecimalUtils.addScaled(String.valueOf(cal), "0", 2);
            orderInfo.value = DecimalUtils.multiplyFormatted(orderInfo.price, String.valueOf(orderInfo.quantity), 2);// 市值
            orderInfo.legCount = 2;
        } else if ("KKS".equals(orderInfo.combType)) {
            if (option1 == null) {
                return;
            }
            if (option2 == null) {
                return;
            }
            if (option1.side != 1) {
                return;
            }
            if (option2.side != 1) {
                return;
            }
            PositionInfo call = null;
            PositionInfo put = null;
            if (TextUtils.equals(option1.optionType, "C")) {
                call = option1;
            } else if (TextUtils.equals(option1.optionType, "P")) {
                put = option1;
            }

            if (TextUtils.equals(option2.optionType, "C")) {
                call = option2;
            } else if (TextUtils.equals(option2.optionType, "P")) {
                put = option2;
            }

            if (call == null) {
                return;
            }

            if (put == null) {
                return;
            }

            double origin = 0;
            double diff = 0;
            double ratiohigh = 0;
            double ratiolow = 0;
            double num = 0;
            double d1 = Double.parseDouble(option1.marketValue);
            double d2 = Double.parseDouble(option1.quantity);
            if (d2 > 0 && d1 > 0) {
                ratiohigh = d1 / d2;
            } else {
                ratiohigh = Double.valueOf(option1.referencePrice);
            }

            d1 = Double.parseDouble(option2.marketValue);
            d2 = Double.parseDouble(option2.quantity);
            if (d2 > 0 && d1 > 0) {
                ratiolow = d1 / d2;
            } else {
                ratiolow = Double.valueOf(option2.referencePrice);
            }

            if (ratiohigh == ratiolow) {
                diff = Double.parseDouble(DecimalUtils.maxOf(option1.margin, option2.margin));
            } else if (ratiohigh > ratiolow) {
                diff = Double.parseDouble(option2.margin);
            } else {
                diff = Double.parseDouble(option1.margin);
            }

            origin = ratiohigh + ratiolow;
            num = Math.max(ratiohigh, ratiolow);
            double cal = origin - (num + diff * option1.multiplier);
            orderInfo.price = DecimalUtils.addScaled(String.valueOf(cal), "0", 2);
            orderInfo.value = DecimalUtils.multiplyFormatted(orderInfo.price, String.valueOf(orderInfo.quantity), 2);// 市值
            orderInfo.legCount = 2;
        } else if ("ZBD".equals(orderInfo.combType)) {
            if (option1 == null) {
                return;
            }
            if (option1.positionStatus != 0) {
                return;
            }

            if (option1.side != 1) {
                return;
            }
            if (!TextUtils.equals(option1.optionType, "C")) {
                return;
            }

            if (Double.parseDouble(option1.quantity) == 0 || Double.parseDouble(option1.marketValue) == 0) {
                orderInfo.price = option1.referencePrice;
            } else {
                orderInfo.price = DecimalUtils.divideToFloatString(option1.marketValue, option1.quantity, 2);// 单价
            }
            orderInfo.value = DecimalUtils.multiplyFormatted(orderInfo.price, String.valueOf(orderInfo.quantity), 2);// 市值
            orderInfo.legCount = 1;
        } else if ("ZXJ".equals(orderInfo.combType)) {
            if (option1 == null) {
                return;
            }
            if (option1.positionStatus != 1) {
                return;
            }
            if (option1.side != 1) {
                return;
            }
            if (!TextUtils.equals(option1.optionType, "C")) {
                return;
            }
            orderInfo.price = "0";
            orderInfo.value = "0";
            orderInfo.legCount = 1;
        }
        // A combType that matches no branch still reaches the dialog, with the row's fields left
        // as they were.
        if (orderInfo != null) {
            showOrderDialog(orderInfo);
        }
    }

    /**
     * Opens the order dialog for the priced row; confirming passes the dialog's row to placeOrder.
     */
    public void showOrderDialog(OrderInfo item) {
        SeparateDialog orderDialog = SeparateDialog.newInstance(item);
        orderDialog.setListener(new SeparateDialog.OnSeparateConfirmListener() {
            @Override
            public void onSeparateConfirm(OrderInfo item) {
                placeOrder(item);
            }
        });
        orderDialog.show(getFragmentManager(), "SeparateDialog");
    }
}
