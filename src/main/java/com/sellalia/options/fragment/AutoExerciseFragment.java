/*
 * Lets the user set up automatic exercise for an option contract, with a position tab and a query
 * tab hosted as child fragments under a sliding cursor. setContract or fillContractInfo stores the
 * contract that every later request reads. When protocolSwitch is 1, request 21 decides whether
 * the agreement layout or the settings form is shown, and signing sends request 22 and then asks
 * again. The three dropdowns are built from the trade config sections szfs, kzkg and cllx, and
 * their selected positions feed the confirm dialog and request 231. All replies arrive through
 * handleMessage2, which dispatches on arg1.
 */
package com.sellalia.options.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.dataset.RecordSet;

import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.bean.ConditionInfo;
import com.sellalia.common.bean.StockAccountInfo;
import com.sellalia.common.bean.TradeQueryInfo;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.utils.AssetUtils;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动行权
 */
public class AutoExerciseFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Left margin that centres the cursor inside one tab, computed in initCursor and reused by
     * TabChangeListener to get the step between tabs.
     */
    private int cursorOffset = 0;       // 游标偏移
    /**
     * Cursor width in dp; it is converted to pixels with DensityUtils.dp2px wherever it is used.
     */
    private int cursorWidthDp = 60;     // 游标的宽度
    private ImageView cursorImage;      // 游标对象

    private RadioGroup tabGroup;
    private String[] tabTitles = {"持仓", "查询"};

    /**
     * -1 means no tab has been shown yet. TabChangeListener uses this value both to skip hiding a
     * previous fragment and as the start multiplier of the cursor animation.
     */
    private int currentTab = -1;
    private int tabWidth = 0;
    /**
     * Index in this list equals the RadioButton id given in initViews, so a checkedId can index it
     * directly.
     */
    private List<BaseFragment> fragments;

    private LinearLayout agreeLayout;   // 未签署状态
    private LinearLayout mainLayout;    // 已签署状态
    private TextView contentText;
    private Button agreeButton;

    private TextView hyNameText;        // 合约名称

    private LinearLayout settingWayLayout;  // 设置方式点击布局
    private PopupWindow settingWayPopup;    // 设置方式弹出框
    private TextView settingWayText;        // 设置方式展示文本

    private LinearLayout operTypeLayout;    // 操作类别点击布局
    private PopupWindow operTypePopup;      // 操作类别弹出框
    private TextView operTypeText;          // 操作类别展示文本

    private LinearLayout parmLayout;        // 策略参数布局

    private LinearLayout clTypeLayout;      // 策略类别点击布局
    private PopupWindow clTypePopup;        // 策略类别弹出框
    private TextView clTypeText;            // 策略类别展示文本
    private EditText clValueEdit;           // 策略值输入框
    private TextView percentText;

    private EditText numEdit;               // 数量输入框

    private Button submitButton;            // 提交按钮

    /**
     * Set by setContract or fillContractInfo. sendAgreement, sendSettingRequest, handleRiskCheck
     * and parseContractCodes dereference it, so one of those setters must run first;
     * showOrderConfirm alone returns early when it is null.
     */
    private ChedanItem contract;

    private AutoExercisePositionFragment positionFragment;

    /**
     * These indices are positions passed to SparseArray.valueAt, not keys. They coincide with keys
     * because createPopup stores keys 0..n-1 in order and stops at the first empty entry.
     */
    private int settingIndex = 0;           // 设置方式选中项
    private int operIndex = 0;              // 操作类别选中项
    private int clIndex = 0;                // 策略类别选中项
    /**
     * Filled by createPopup, keyed by the entry's index in its config section; each value pairs a
     * display text with an integer code.
     */
    private SparseArray<OptionItem> operItems = new SparseArray<>();        // 操作方式数组
    private SparseArray<OptionItem> clItems = new SparseArray<>();          // 策略类别数组
    private SparseArray<OptionItem> settingItems = new SparseArray<>();     // 设置方式数组

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_auto_exercise;
    }

    /**
     * Must run before initData, because createPopup writes default texts into the labels found
     * here.
     */
    @Override
    public void initViews() {
        agreeLayout = (LinearLayout) rootView.findViewById(R.id.ll_agree);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.ll_main);
        contentText = (TextView) rootView.findViewById(R.id.tv_content);

        agreeButton = (Button) rootView.findViewById(R.id.btn_agree);
        agreeButton.setOnClickListener(this);

        hyNameText = (TextView) rootView.findViewById(R.id.tv_hyName);

        settingWayLayout = (LinearLayout) rootView.findViewById(R.id.ll_settingWay);
        settingWayLayout.setOnClickListener(this);

        settingWayText = (TextView) rootView.findViewById(R.id.tv_settingWay);

        operTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_operType);
        operTypeLayout.setOnClickListener(this);

        operTypeText = (TextView) rootView.findViewById(R.id.tv_operType);

        parmLayout = (LinearLayout) rootView.findViewById(R.id.ll_parm);

        clTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_clType);
        clTypeLayout.setOnClickListener(this);

        clTypeText = (TextView) rootView.findViewById(R.id.tv_clType);

        clValueEdit = (EditText) rootView.findViewById(R.id.et_clValue);
        percentText = (TextView) rootView.findViewById(R.id.tv_percent);

        numEdit = (EditText) rootView.findViewById(R.id.et_num);

        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        tabGroup = (RadioGroup) rootView.findViewById(R.id.rl_tab);

        // When getQSIDFromMIniFile returns 85, the line_policy_num view is hidden; any other value
        // leaves the layout as inflated.
        if (app.getQSIDFromMIniFile() == 85) {
            rootView.findViewById(R.id.line_policy_num).setVisibility(View.GONE);
        }

        // 初始化Tab
        getActivity().getBaseContext().getResources();
        // One colour selector is shared by every tab, so the checked tab gets the selected colour
        // from the same list.
        ColorStateList csl = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        int size = tabTitles.length;
        for (int i = 0; i < size; i++) {
            RadioButton button = new RadioButton(context);
            // The id is the loop index, so the checkedId later reported by tabGroup is 0 for 持仓
            // and 1 for 查询.
            button.setId(i);
            // A transparent button drawable removes the radio circle, leaving a text-only tab.
            button.setButtonDrawable(android.R.color.transparent);
            button.setGravity(Gravity.CENTER);
            button.setText(tabTitles[i]);
            button.setTextColor(csl);
            button.setTextSize(18f);
            // Each tab gets an equal share of the screen width and the full height.
            tabGroup.addView(button, screenWidth / size, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Fragments must exist before the listener is attached, and initCursor must run after it
        // is known how many tabs share screenWidth.
        initFragments();
        initCursor();

        // The listener is attached last, so the checking done in initData is the first event it
        // sees.
        tabGroup.setOnCheckedChangeListener(new TabChangeListener());
    }

    @Override
    public void initData() {
        // Checking the first tab fires TabChangeListener with checkedId 0, which adds the position
        // fragment to fl_query and starts the first cursor slide.
        View childView = tabGroup.getChildAt(0);
        if (childView instanceof RadioButton) {
            ((RadioButton) childView).setChecked(true);
        }

        // Besides the popups, these calls fill the three item arrays and the default labels.
        // createPopup returns null when a section has an empty entry or fails to parse.
        settingWayPopup = createPopup("szfs");
        operTypePopup = createPopup("kzkg");
        clTypePopup = createPopup("cllx");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_agree) {
            sendAgreement();

        } else if (id == R.id.btn_submit) {
            // Operation names containing 删除 or 取消 skip all parameter checks and confirm with
            // strategy value "0" and an empty number.
            String operName = operItems.valueAt(operIndex).text;
            if (operName.contains("删除") || operName.contains("取消")) {
                // 删除/取消
                showOrderConfirm("0", "");
            } else {
                // 修改
                String clValue = clValueEdit.getText().toString().trim();
                String num = numEdit.getText().toString().trim();
                if (TextUtils.isEmpty(clValue)) {
                    showToast("请输入策略值");
                    return;
                } else {
                    // The config is reread on each submit. When login/qsdm is 31, a value such as
                    // "4.5" is refused with a toast, while "5" passes.
                    tradeConfig = app.getMIniFile();
                    int qsid = tradeConfig.readInt("login", "qsdm", 0);
                    if (qsid == 31 && Float.parseFloat(clValue) < 5.0f) {
                        showToast("请输入大于等于5的策略值");
                        return;
                    }
                }

                // An empty number stops the submit; nothing is sent until the confirm dialog is
                // accepted.
                if (TextUtils.isEmpty(num)) {
                    showToast("请输入协议数量");
                    return;
                }

                showOrderConfirm(clValue, num);
            }

        } else if (id == R.id.ll_settingWay) {
            // Tapping the row while its popup is open closes it; otherwise the popup drops down
            // under the row. The same toggle is used for the other two rows.
            if (settingWayPopup  != null && settingWayPopup.isShowing()) {
                settingWayPopup.dismiss();
            } else {
                settingWayPopup.showAsDropDown(settingWayLayout);
            }

        } else if (id == R.id.ll_operType) {
            if (operTypePopup  != null && operTypePopup.isShowing()) {
                operTypePopup.dismiss();
            } else {
                operTypePopup.showAsDropDown(operTypeLayout);
            }

        } else if (id == R.id.ll_clType) {
            if (clTypePopup != null && clTypePopup.isShowing()) {
                clTypePopup.dismiss();
            } else {
                clTypePopup.showAsDropDown(clTypeLayout);
            }

        }
    }

    /**
     * 初始化Fragment
     */
    private void initFragments() {
        // Order matters: index 0 is the position fragment and index 1 the modify fragment,
        // matching tabTitles.
        fragments = new ArrayList<>();
        // Kept in its own field because handleRiskCheck reads its items list to decide whether to
        // switch layouts.
        positionFragment = AutoExercisePositionFragment.newInstance(this);
        AutoExerciseModifyFragment modifyFragment = AutoExerciseModifyFragment.newInstance(this);
        fragments.add(positionFragment);
        fragments.add(modifyFragment);
    }

    /**
     * With screenWidth 1080 and two tabs, tabWidth is 540. A 60dp cursor at density 3 is 180px, so
     * cursorOffset is (540 - 180) / 2 = 180.
     */
    private void initCursor() {
        cursorImage = (ImageView) rootView.findViewById(R.id.cursor);

        tabWidth = screenWidth / tabTitles.length;
        cursorOffset = (int)((tabWidth - DensityUtils.dp2px(context, cursorWidthDp)) / 2.0f);

        Matrix matrix = new Matrix();
        // The image matrix shifts the cursor drawable by the offset, so the cursor starts centred
        // under the first tab.
        matrix.postTranslate(cursorOffset, 0);
        cursorImage.setImageMatrix(matrix);
    }

    /**
     * Sends request 21 with the fund account and password; its reply reaches handleMessage2 with
     * arg1 21 and is passed to handleRiskCheck. It is also called after a successful agreement so
     * the layout is refreshed.
     */
    public void initBase() {
        // The handler is set before every send so the reply is routed to this fragment rather than
        // to whichever screen set it last.
        app.mTradeqqNet.setHandler(handler);
        TradeQueryInfo info = new TradeQueryInfo();
        info.zjzh = app.qqAccountInfo.loginConfig.fundAccount;
        info.password = app.qqAccountInfo.loginConfig.password;
        app.mTradeqqNet.sendRequest21(info);
    }

    /**
     * 填充合约信息
     */
    public void fillContractInfo(ChedanItem contract) {
        this.contract = contract;
        hyNameText.setText(contract.name);

        int settingsSize = settingItems.size();
        OptionItem optionItem;
        for (int i = 0; i < settingsSize; i ++) {
            optionItem = settingItems.valueAt(i);
            if (optionItem.code == contract.settingWay) {
                settingWayText.setText(optionItem.text);
                settingIndex = i;
                break;
            }
        }

        int clSize = clItems.size();
        for (int i = 0; i < clSize; i ++) {
            optionItem = clItems.valueAt(i);
            if (optionItem.code == contract.strategyType) {
                clTypeText.setText(optionItem.text);
                clIndex = i;
                break;
            }
        }

        // Stored values are shown as they are, whereas setContract clears the strategy value and
        // fills availableNum instead.
        clValueEdit.setText(contract.strategyValue);
        numEdit.setText(contract.protocolNum);
    }

    /**
     * 解析风险签署信息
     */
    public void handleRiskCheck(RecordSet records) {
        // The reply can arrive after the fragment has left its activity, and the asset reads below
        // need an activity.
        if (getActivity() == null) {
            return;
        }

        int riskRows = records.getRowCount();
        SparseIntArray riskStateMap = new SparseIntArray();
        // Builds a map from market (column 7) to signing state (column 26); a later row for the
        // same market overwrites an earlier one.
        for (int i = 0; i < riskRows; i ++) {
            records.moveTo(i);
            int riskState = records.getInt(26);
            int marketType = records.getInt(7);
            riskStateMap.put(marketType, riskState);
        }

        List<ChedanItem> positions = positionFragment.items;
        // With no positions loaded, neither layout is changed.
        if (positions != null && positions.size() > 0) {
            // 持仓不为空
            int market = contract.market;
            LogUtil.logVerboseWithTag("AutoExerciseFragment", "当前点击的自动行权市场:" + market);
            // SparseIntArray.get returns 0 for a market missing from the reply, so such a market
            // shows the agreement layout.
            int riskState = riskStateMap.get(market);
            if (riskState == 1) {
                agreeLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            } else {
                agreeLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);

                // Only markets 1 and 2 have risk text; any other market keeps whatever contentText
                // already shows.
                if (market == 1) {
                    contentText.setText(AssetUtils.readAssetText(getActivity(), "SHAutoRightRisk.txt"));
                } else if (market == 2) {
                    contentText.setText(AssetUtils.readAssetText(getActivity(), "SZAutoRightRisk.txt"));
                }
            }
        }
    }

    /**
     * 发送自动行权协议
     */
    private void sendAgreement() {
        // Request 22 signs for the current contract's market, using the stock account that
        // qqAccountInfo holds for that market. Its success reply triggers initBase.
        app.mTradeqqNet.setHandler(handler);
        ConditionInfo info = new ConditionInfo();
        info.zjzh = app.qqAccountInfo.loginConfig.fundAccount;
        info.password = app.qqAccountInfo.loginConfig.password;
        info.market = contract.market;
        info.gdzh = app.qqAccountInfo.getStockAccount(info.market);
        app.mTradeqqNet.sendRequest22(info);
    }

    /**
     * 发送设置请求
     */
    private void sendSettingRequest(String value, String num) {
        // Combines the contract's fields with the codes of the three selected dropdown items into
        // request 231; the reply is handled in handleMessage2 under arg1 231.
        StockAccountInfo info = new StockAccountInfo();
        info.zjzh = app.qqAccountInfo.loginConfig.fundAccount;
        info.password = app.qqAccountInfo.loginConfig.password;
        
        info.positionType = contract.positionType;
        info.gdzh = contract.stockholderAccount;
        info.hydm = contract.contractCode;
        info.market = contract.market;
        // underlyingCode and underlyingName may be filled asynchronously by parseContractCodes
        // after the 252 query sent from setContract.
        info.underlyingCode = contract.underlyingCode;
        info.coveredFlag = contract.coveredFlag;
        // Codes are read by position, so the indices must still be within the arrays built by
        // createPopup.
        info.settingWay = settingItems.valueAt(settingIndex).code;
        info.operationType = operItems.valueAt(operIndex).code;
        info.strategyType = clItems.valueAt(clIndex).code;

        info.strategyValue = value;         // 策略值
        info.num = num;           // 数量
        info.underlyingName = contract.underlyingName;
        // The contract name is taken from the label, which fillContractInfo and setContract both
        // set from contract.name.
        info.hyName = hyNameText.getText().toString();       // 合约名称
        LogUtil.logVerboseWithTag("AutoExerciseFragment", "协议行权设置参数--->" + info.toString());

        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendRequest231(info);
    }

    private void showOrderConfirm(String clValue, String num) {
        // The dialog lines read contract fields, so nothing is shown until a contract has been
        // set.
        if (contract == null) {
            return;
        }

        ArrayList<String> orderContent = new ArrayList<>();
        Bundle bundle = new Bundle();
        orderContent.add("资金账号：" + app.qqAccountInfo.loginConfig.fundAccount);
        orderContent.add("股东账号：" + contract.stockholderAccount);
        // Market 1 is labelled 上海期权; every other value is labelled 深圳期权.
        orderContent.add("市场类别：" + (contract.market == 1 ? "上海期权" : "深圳期权"));
        orderContent.add("设置方式：" + settingItems.valueAt(settingIndex).text);
        orderContent.add("合约类别：" + contract.contractType);
        // When the contract name is 全部, the code is replaced by 全部; otherwise it is shown as
        // code(name).
        orderContent.add("合约代码：" + (TextUtils.equals(contract.name, "全部") ? "全部" :
                contract.contractCode + "(" + contract.name + ")"));
        String operName = operItems.valueAt(operIndex).text;
        orderContent.add("操作类别：" + operName);
        // Delete or cancel operations leave out the strategy and number lines, matching the values
        // skipped in onClick.
        if (!operName.contains("删除") && !operName.contains("取消")) {
            orderContent.add("策略类别：" + clItems.valueAt(clIndex).text);
            orderContent.add("策略值：" + clValue);
            orderContent.add("协议数量：" + num);
        }
        bundle.putStringArrayList("order_content", orderContent);
        OrderConfirmDialog orderConfirmDialog = OrderConfirmDialog.newInstance(bundle);
        // The callback keeps the values checked at submit time, so later edits to the input boxes
        // do not change what is sent.
        orderConfirmDialog.setOnConfirmListener(new OrderConfirmCallback(clValue, num));
        orderConfirmDialog.show(getFragmentManager(), "orderConfirmDialog");
    }


    /**
     * Slides the cursor and swaps the child fragment shown in fl_query.
     */
    private class TabChangeListener implements RadioGroup.OnCheckedChangeListener {

        /**
         * The step between cursor positions: 2 * offset + cursor width equals the tab width up to
         * int truncation, for example 2 * 180 + 180 = 540. It is evaluated when the listener is
         * built in initViews, after initCursor has set cursorOffset.
         */
        private int startOffset = (int)
                (2 * cursorOffset + DensityUtils.dp2px(context, cursorWidthDp));

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // 游标移动动画
            Animation animation = new TranslateAnimation(startOffset * currentTab, startOffset * checkedId, 0, 0);
            // fillAfter keeps the cursor at its end position, because the animation does not move
            // the view itself.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorImage.startAnimation(animation);

            // Checking the tab that is already current only replays the animation.
            if (currentTab != checkedId) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                if (currentTab != -1) {
                    transaction.hide(fragments.get(currentTab));
                }
                // Each fragment is added on first selection and afterwards only hidden or shown,
                // so its state survives tab switches.
                if (!fragments.get(checkedId).isAdded()) {
                    transaction.add(R.id.fl_query, fragments.get(checkedId));
                }
                transaction.show(fragments.get(checkedId)).commit();
                currentTab = checkedId;
            }
        }
    }

    /**
     * One listener per popup row; position is the row's index from createPopup, and typeKey
     * selects which array, label and popup it updates.
     */
    private class SettingClickListener implements View.OnClickListener {

        private int position;
        private String typeKey;

        public SettingClickListener(int position, String typeKey) {
            this.position = position;
            this.typeKey = typeKey;
        }

        @Override
        public void onClick(View v) {
            if (TextUtils.equals(typeKey, "szfs")) {
                settingIndex = position;
                settingWayText.setText(settingItems.valueAt(position).text);
                if (settingWayPopup != null && settingWayPopup.isShowing()) {
                    settingWayPopup.dismiss();
                }
            } else if (TextUtils.equals(typeKey, "kzkg")) {
                operIndex = position;
                String operText = operItems.valueAt(position).text;
                operTypeText.setText(operText);
                if (operTypePopup != null && operTypePopup.isShowing()) {
                    operTypePopup.dismiss();
                }

                // The parameter block is hidden for delete or cancel operations, which send no
                // strategy values.
                if (!operText.contains("删除") && !operText.contains("取消")) {
                    parmLayout.setVisibility(View.VISIBLE);
                } else {
                    parmLayout.setVisibility(View.GONE);
                }
            } else if (TextUtils.equals(typeKey, "cllx")) {
                clIndex = position;
                String clText = clItems.valueAt(position).text;
                clTypeText.setText(clText);
                // A strategy text containing % shows the percent sign after the value box.
                if (clText.contains("%")) {
                    percentText.setVisibility(View.VISIBLE);
                } else {
                    percentText.setVisibility(View.GONE);
                }
                if (clTypePopup != null && clTypePopup.isShowing()) {
                    clTypePopup.dismiss();
                }
            }
        }
    }

    /**
     * 创建弹出框
     */
    private PopupWindow createPopup(String type) {
        // Reads num from the section named by type, then the entries filed1..filedN. Each entry is
        // split on commas: the value at position 1 becomes the text and the value at position 2
        // the integer code. With num=2, filed1 and filed2 become two rows separated by one line.
        try {
            ConfigParser parser = app.getTradMIniFile();
            LinearLayout menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.VERTICAL);
            menuView.setBackgroundResource(R.color.ql_btn_bg);

            int itemNum = parser.readInt(type, "num", 0);
            for (int i = 0; i < itemNum; i++) {
                String field = parser.readString(type, "filed" + (i + 1), "");
                if (!TextUtils.isEmpty(field) && field.length() > 0) {
                    OptionItem item = new OptionItem();
                    item.text = StringUtils2.getValueAt(field, 1, ',');
                    // A code that is not an integer throws here; the catch below logs it and the
                    // method returns null.
                    item.code = Integer.parseInt(StringUtils2.getValueAt(field, 2, ','));
                    if (TextUtils.equals(type, "szfs")) {
                        settingItems.put(i, item);
                    } else if (TextUtils.equals(type, "kzkg")) {
                        operItems.put(i, item);
                    } else if (TextUtils.equals(type, "cllx")) {
                        clItems.put(i, item);
                    }

                    // The first entry sets the initial label, which matches the default selected
                    // index of 0.
                    if (i == 0 && TextUtils.equals(type, "szfs")) {
                        settingWayText.setText(item.text);
                    } else if (i == 0 && TextUtils.equals(type, "kzkg")) {
                        operTypeText.setText(item.text);
                    } else if (i == 0 && TextUtils.equals(type, "cllx")) {
                        clTypeText.setText(item.text);
                        if (item.text.contains("%")) {
                            percentText.setVisibility(View.VISIBLE);
                        } else {
                            percentText.setVisibility(View.GONE);
                        }
                    }

                    TextView textView = new TextView(context);
                    textView.setPadding(0, 15, 0, 15);
                    textView.setGravity(Gravity.CENTER);
                    textView.setText(item.text);
                    textView.setTextSize(16.0f);
                    textView.setTextColor(getResources().getColor(android.R.color.white));
                    textView.setOnClickListener(new SettingClickListener(i, type));
                    menuView.addView(textView);

                    // Separators go between rows only; they are judged against itemNum, not
                    // against the rows actually added.
                    if (i < itemNum - 1) {
                        LinearLayout line = new LinearLayout(context);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(context, 1));
                        params.setMargins(10, 0, 10, 0);
                        line.setLayoutParams(params);
                        line.setBackgroundColor(Color.WHITE);
                        menuView.addView(line);
                    }
                } else {
                    // An empty entry abandons the whole popup, although items stored before it
                    // stay in the arrays.
                    return null;
                }
            }

            ScrollView scrollView = new ScrollView(context);
            // The menu is 40% of the screen width, for example 432px on a 1080px screen.
            scrollView.addView(menuView, screenWidth * 4 / 10, LinearLayout.LayoutParams.WRAP_CONTENT);

            PopupWindow popupWindow = new PopupWindow(scrollView,
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setOutsideTouchable(true);// 触摸popupwindow外部，popupwindow消失
            popupWindow.setFocusable(true); // 使得pop内部的控件可以获取到焦点
            // A non-null background lets outside touches dismiss the popup on older platform
            // versions.
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);   // 实例化一个ColorDrawable
            popupWindow.setBackgroundDrawable(dw);              // 设置背景颜色
            return popupWindow;
        } catch (Exception e) {
            LogUtil.logInfoWithTag("AutoExerciseFragment", e.toString());
        }
        return null;
    }

    @Override
    public void handleMessage2(Message msg) {
        LogUtil.logWarnWithTag("AutoExerciseFragment", "what:" + msg.what + " arg1:" + msg.arg1);

        // Only what 100 is handled; arg1 carries the request number the reply belongs to.
        if (msg.what == 100) {
            if (msg.arg1 == 21 && msg.obj instanceof RecordSet) {
                // 风险签署信息
                handleRiskCheck((RecordSet) msg.obj);
            } else if (msg.arg1 == 22 && msg.obj instanceof RecordSet) {
                // 签署成功
                initBase();
            } else if (msg.arg1 == 231 && msg.obj instanceof RecordSet) {
                // The text in column 19 of the first row of the 231 reply is shown as the result.
                RecordSet records = (RecordSet) msg.obj;
                records.moveToFirst();
                String errorMsg = records.getString(19);
                showToast(errorMsg);
                try {
                    // Only the modify tab is refreshed after a setting. If currentTab were still
                    // -1, get would throw and the empty catch would ignore it.
                    BaseFragment fragment = fragments.get(currentTab);
                    if (fragment instanceof AutoExercisePositionFragment) {

                    } else if (fragment instanceof AutoExerciseModifyFragment){
                        ((AutoExerciseModifyFragment)fragment).initBase();
                    }
                } catch (Exception e) {

                }

            } else if (msg.arg1 == 252
                    && msg.obj instanceof RecordSet) {
                // 合约标的信息
                RecordSet records = (RecordSet) msg.obj;
                if (records instanceof RecordSet) {
                    parseContractCodes(records);
                }
            }
        }
    }

    /**
     * 合约标的代码
     */
    private void parseContractCodes(RecordSet records) {
        // Columns 28 and 29 give the underlying code and name, which sendSettingRequest later
        // copies into request 231.
        records.moveToFirst();
        contract.underlyingCode = records.getString(28);
        contract.underlyingName = records.getString(29);

        LogUtil.logWarnWithTag("AutoExerciseFragment", "标的代码：" + records.getString(28));
    }

    /**
     * 设置合约标的对象
     */
    public void setContract(ChedanItem contract) {
        // When protocolSwitch is 1, the signing state is queried again; otherwise the settings
        // form is shown without checking.
        this.contract = contract;
        if (app.getTradMIniFile().readInt("AutoExercise", "protocolSwitch", 0) == 1) {
            initBase();
        } else {
            agreeLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        }

        hyNameText.setText(contract.name);
        clValueEdit.setText("");
        // The strategy value is cleared and the number starts at the contract's available
        // quantity.
        numEdit.setText(contract.availableNum);

        // The underlying is queried only when the contract lacks a code, so a contract that
        // already has one sends no request 252.
        if (TextUtils.isEmpty(this.contract.underlyingCode)) {
            sendQuery(contract.market, contract.contractCode);
        }
    }

    /**
     * 发送查询请求
     */
    private void sendQuery(int marketType, String hydm) {
        // Request 252 is sent with the fund account, market and contract code; its reply reaches
        // parseContractCodes through handleMessage2.
        LogUtil.logWarnWithTag("AutoExerciseFragment", marketType + " hydm:" + hydm);

        String zjzh = app.qqAccountInfo.loginConfig.fundAccount;
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendRequest252(zjzh, marketType, hydm, null);
    }

    /**
     * text defaults to an empty string so the contains checks never meet null.
     */
    private class OptionItem {
        public String text = "";
        public int code;
    }

    /**
     * Holds the values from submit until the user confirms, then sends request 231 with them.
     */
    private class OrderConfirmCallback implements OrderConfirmDialog.OnConfirmListener {

        private String clValue;
        private String num;

        private OrderConfirmCallback(String clValue, String num) {
            this.clValue = clValue;
            this.num = num;
        }

        @Override
        public void onConfirm() {
            sendSettingRequest(clValue, num);
        }
    }
}
