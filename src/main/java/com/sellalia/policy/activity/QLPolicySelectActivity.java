/*
 * Shows an option-strategy selection screen: a header with the chosen underlying's name and live
 * quote, and a list of strategy buttons grouped under titled sections. The underlyings come from
 * app.mTMenu.items after filterAndSortPolicies orders them, and position picks one. Tapping the
 * header opens QLPolicyTitleActivity, whose returned position is stored in onActivityResult and
 * used by the quote request in onResume. Quote replies arrive through messageHandler into
 * handleHandlerMessage and are drawn by showQuote. Strategy labels are read from the trade ini
 * file, and hasStock decides whether the first section appears, which shifts every row position
 * the adapter relies on.
 */
package com.sellalia.policy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dataset.RequestBuilder;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.ItemTypeSelector;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockItem;
import com.sellalia.login.LoginForGPActivity;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 期权--策略
 */
public class QLPolicySelectActivity extends BaseActivity {

    private static final String TAG = QLPolicySelectActivity.class.getSimpleName();

    private LinearLayout ll_entry;
    private TextView tv_name;
    private TextView tv_nowPrice;
    private TextView tv_zd;
    private TextView tv_fd;
    private ListView lv_policy;

    /**
     * Index into policyList of the underlying being shown; it is set from the picker's result, and
     * the default 0 selects the first item after sorting.
     */
    private int position = 0;
    /**
     * Built with the same filterAndSortPolicies as QLPolicyTitleActivity, so a position returned
     * by that picker points at the same item here as long as app.mTMenu.items has not changed in
     * between.
     */
    private List<StockItem> policyList = new ArrayList<>();
    /**
     * Flat list of title rows and button-pair rows; the adapter decides padding and click targets
     * from each row's position in this list.
     */
    private ArrayList<PolicyListItem> psList = new ArrayList<PolicyListItem>();
    /**
     * Set only in requestSelectedQuote; it stays null if policyList is empty, and the strategy
     * buttons pass it on as the "sub_index" extra either way.
     */
    private StockItem selectedStock = null;
    private boolean hasStock = false; //期权账户底下是否有股票持仓

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_policy_select);
    }

    private void initPolicyAdapter() {
        // Title rows and content rows get separate layouts and view types, so recycled views are
        // reused only for rows of the same kind.
        ItemTypeSelector<PolicyListItem> selector = new ItemTypeSelector<PolicyListItem>() {
            @Override
            public int getLayoutId(int position, PolicyListItem policyListItem) {
                return policyListItem.isTitle ? R.layout.ql_item_listview_policy_title : R.layout.ql_item_listview_policy_content;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position, PolicyListItem policyListItem) {
                return policyListItem.isTitle ? 1 : 2;
            }
        };
        BaseListAdapter<PolicyListItem> adapter = new BaseListAdapter<PolicyListItem>(this, psList, selector) {
            @Override
            protected void convert(AdapterHelper helper, PolicyListItem item) {
                int layoutId = helper.layoutId;
                if (layoutId == R.layout.ql_item_listview_policy_title) {
                    helper.setText2(R.id.tv_title, item.title);
                } else if (layoutId == R.layout.ql_item_listview_policy_content) {
                    Button btn_red = (Button) helper.getView(R.id.btn_red);
                    btn_red.setText(item.leftText);
                    // Row position within psList; the padding and index tables below depend on the
                    // exact row order that initListeners builds.
                    int index = helper.getPosition();

                    int p = (int) DensityUtils.dp2px(appContext, 10);
                    LinearLayout ll_content = (LinearLayout) helper.getView(R.id.ll_content);
                    // Only the last pair of each section gets bottom padding: rows 1, 4 and 9
                    // without the stock section, rows 2 and 7 with it, so pairs inside a section
                    // sit close together.
                    if (!hasStock) {
                        if (index == 1 || index == 4 || index == 9) {
                            ll_content.setPadding(p, p, p, p);
                        } else {
                            ll_content.setPadding(p, p, p, 0);
                        }
                    } else {
                        if (index == 2 || index == 7) {
                            ll_content.setPadding(p, p, p, p);
                        } else {
                            ll_content.setPadding(p, p, p, 0);
                        }
                    }

                    Button btn_green = (Button) helper.getView(R.id.btn_green);
                    btn_green.setText(item.rightText);

                    // Maps a content row to the two policy indices its buttons launch. For
                    // example, with stock held row 4 maps to 6 and 7, the first arbitrage pair,
                    // while without stock that pair sits at row 6. Every content row of both
                    // layouts has its own case.
                    int leftTextIndex = 0;
                    int rightTextIndex = 0;
                    if (!hasStock) {
                        if (index == 1) {
                            leftTextIndex = 0;
                            rightTextIndex = 1;
                        } else if (index == 3) {
                            leftTextIndex = 2;
                            rightTextIndex = 3;
                        } else if (index == 4) {
                            leftTextIndex = 4;
                            rightTextIndex = 5;
                        } else if (index == 6) {
                            leftTextIndex = 6;
                            rightTextIndex = 7;
                        } else if (index == 7) {
                            leftTextIndex = 8;
                            rightTextIndex = 9;
                        } else if (index == 8) {
                            leftTextIndex = 10;
                            rightTextIndex = 11;
                        } else if (index == 9) {
                            leftTextIndex = 12;
                            rightTextIndex = 13;
                        } else {
                            leftTextIndex = 0;
                            rightTextIndex = 1;
                        }
                    } else {
                        if (index == 1) {
                            leftTextIndex = 2;
                            rightTextIndex = 3;
                        } else if (index == 2) {
                            leftTextIndex = 4;
                            rightTextIndex = 5;
                        } else if (index == 4) {
                            leftTextIndex = 6;
                            rightTextIndex = 7;
                        } else if (index == 5) {
                            leftTextIndex = 8;
                            rightTextIndex = 9;
                        } else if (index == 6) {
                            leftTextIndex = 10;
                            rightTextIndex = 11;
                        } else if (index == 7) {
                            leftTextIndex = 12;
                            rightTextIndex = 13;
                        } else {
                            leftTextIndex = 0;
                            rightTextIndex = 1;
                        }
                    }
                    // Each button gets its own listener carrying the policy index, which
                    // PsOnClickListener later sends as "visible_index".
                    btn_red.setOnClickListener(new PsOnClickListener(leftTextIndex));
                    btn_green.setOnClickListener(new PsOnClickListener(rightTextIndex));
                }
            }
        };
        lv_policy.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and again after returning from the picker, because Android delivers
        // onActivityResult before onResume; the quote then follows the newly chosen position.
        requestSelectedQuote();
    }

    @Override
    protected void handleHandlerMessage(Message msg) {
        LogUtil.logWarnWithTag(TAG,"what:" + msg.what + " arg1:" + msg.arg1);
        Object object = msg.obj;
        // Both message codes carry a StockData quote when arg1 is 10; other messages and payloads
        // are ignored.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 10) {
                    if (object instanceof StockData) {
                        showQuote((StockData) object);
                    }
                }
                break;
            case 101:
                if (msg.arg1 == 10) {
                    if (object instanceof StockData) {
                        showQuote((StockData) object);
                    }
                }
                break;

        }
    }

    private void requestSelectedQuote() {
        // With no underlyings nothing is requested, and selectedStock keeps its previous value,
        // which starts as null.
        if (policyList == null || policyList.size() == 0) {
            return;
        }
        try {
            selectedStock = policyList.get(position);
            tv_name.setText(selectedStock.name);
            byte market = selectedStock.market;
            String code = selectedStock.code;
            // Points the quote connection at this activity's handler so the reply reaches
            // handleHandlerMessage.
            app.mHqNet.setHandler(messageHandler);
            RequestBuilder.sendIntStringRequest(app.mHqNet,market,code);
        } catch (Exception e) {
            LogUtil.logInfoWithTag(TAG, e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves position unchanged.
        if (resultCode == RESULT_OK && data != null) {
            this.position = data.getIntExtra("position", 0);
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("策略选择");

        ll_entry = (LinearLayout) findViewById(R.id.ll_entry);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_nowPrice = (TextView) findViewById(R.id.tv_nowPrice);
        tv_zd = (TextView) findViewById(R.id.tv_zd);
        tv_fd = (TextView) findViewById(R.id.tv_fd);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv_policy = (ListView) findViewById(R.id.lv_policy);
    }

    @Override
    protected void loadData() {
        // Tapping the header opens the underlying picker.
        ll_entry.setOnClickListener(onClickListener);
    }

    @Override
    protected void initListeners() {
        ConfigParser tradMIniFile = app.getTradMIniFile();
        // Number of configured strategies; labels are read from keys "filed1" up to "filed" plus
        // this count.
        int count = tradMIniFile.getInt("policy", "num", 0);

        // [HaveStock] isHave=1
        ConfigParser mIniFile = app.getMIniFile();
        int isHave = mIniFile.getInt("HaveStock", "isHave", 0);
        // Any value other than 1, including a missing key, leaves hasStock false and shows the
        // stock strategy section.
        if (isHave == 1) this.hasStock = true;

        List<String> list = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            String str = tradMIniFile.getString("policy", "filed" + (i + 1), "");
            // Keeps the comma-separated field at index 1 of each entry, as StringUtils2.getValue
            // defines it, so list index i holds the label for key "filed" plus (i + 1).
            list.add(StringUtils2.getValue(str, 1, ','));
        }

        // Cleared before refilling, so calling this method again does not duplicate underlyings.
        policyList.clear();
        policyList.addAll(filterAndSortPolicies(app.mTMenu.items));

        // The row order built here fixes the positions used for padding and index mapping in
        // initPolicyAdapter. Without stock the rows are: title, pair(0,1), title, pair(2,3), pair(4,5),
        // title, pair(6,7), pair(8,9), pair(10,11), pair(12,13).
        if (!hasStock) {
            psList.add(new PolicyListItem(true, "期现策略", "", ""));
            psList.add(new PolicyListItem(false, "", list.get(0), list.get(1)));
        }

        // Entries 2 to 13 are read whether or not stock is held, so list must hold at least 14
        // labels; entries 0 and 1 are used only when hasStock is false.
        psList.add(new PolicyListItem(true, "投机策略", "", ""));
        psList.add(new PolicyListItem(false, "", list.get(2), list.get(3)));
        psList.add(new PolicyListItem(false, "", list.get(4), list.get(5)));

        psList.add(new PolicyListItem(true, "套利策略", "", ""));
        psList.add(new PolicyListItem(false, "", list.get(6), list.get(7)));
        psList.add(new PolicyListItem(false, "", list.get(8), list.get(9)));
        psList.add(new PolicyListItem(false, "", list.get(10), list.get(11)));
        psList.add(new PolicyListItem(false, "", list.get(12), list.get(13)));
        // Runs after psList is complete and needs lv_policy, which initEvents assigns.
        initPolicyAdapter();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(QLPolicySelectActivity.this, QLPolicyTitleActivity.class);
            // onActivityResult does not check this request code and reads only the "position"
            // extra.
            startActivityForResult(intent, 100);
        }
    };

    private void showQuote(StockData s) {
        // PriceCell's label is the display text and its value is used as the text color, here
        // derived from lastPrice against preClose.
        PriceCell priceCell = StringUtils2.formatPrice(appContext, s.lastPrice, s.preClose, s.decimals, s.decimals);
        tv_nowPrice.setText(priceCell.label);
        tv_nowPrice.setTextColor(priceCell.value);

        PriceCell changeCell = StringUtils2.formatChange(appContext, s.change, s.decimals, s.decimals, true);
        tv_zd.setText(changeCell.label);
        tv_zd.setTextColor(changeCell.value);

        // The change rate always uses two decimals, and the percent sign is added here rather than
        // by the formatter.
        PriceCell rateCell = StringUtils2.formatChange(appContext, s.changeRate, 2, 2, true);
        tv_fd.setText(rateCell.label + "%");
        tv_fd.setTextColor(rateCell.value);

    }

    /**
     * Orders underlyings in four groups: type 5 in market 1, other type 5, other types in market
     * 1, and the rest, each sorted by StockItem's ordering. The item with code 159919 is placed
     * right after 510300 when both exist. For example, if the first group sorts to [A, 510300, B],
     * the result starts [A, 510300, 159919, B]. Items that are null or have an empty name are
     * dropped, and null or empty input yields an empty list.
     */
    private List<StockItem> filterAndSortPolicies(List<StockItem> policies) {
        List<StockItem> filterList = new ArrayList<>();
        List<StockItem> etfList510300 = new ArrayList<>();
        List<StockItem> list = new ArrayList<>();
        List<StockItem> etfList = new ArrayList<>();
        List<StockItem> otherList = new ArrayList<>();
        StockItem stockItem510300 = null;
        StockItem stockItem159919 = null;
        if(null != policies && policies.size() > 0){
            for (StockItem stockItem : policies){
                if (null == stockItem || StringUtils.isEmpty(stockItem.name)){
                    continue;
                }
                if(stockItem.type == 5){
                    // 510300 stays in the first group and is only remembered here, so its index
                    // can be looked up after sorting.
                    if(stockItem.market == 1){
                        etfList510300.add(stockItem);
                        if(stockItem.code.equals("510300")){
                            stockItem510300 = stockItem;
                        }
                    }else{
                        // 159919 is held back from every group until the first group is sorted, so
                        // the sort cannot move it away from 510300.
                        if(stockItem.code.equals("159919")){
                            stockItem159919 = stockItem;
                        }else{
                            etfList.add(stockItem);
                        }
                    }
                }
                else {
                    if(stockItem.market == 1){
                        list.add(stockItem);
                    }else{
                        otherList.add(stockItem);
                    }
                }
            }
        }
        Collections.sort(etfList510300);
        // Without 510300, the 159919 item joins the other type 5 group and is sorted with it.
        if(null != stockItem159919){
            if(null != stockItem510300){
                int indexOf510300 = -1;
                // Keeps the last match, so if 510300 appears more than once, 159919 goes after the
                // last copy.
                for (int i =0 ; i < etfList510300.size(); i++) {
                    StockItem stockItem = etfList510300.get(i);
                    if(null != stockItem && !StringUtils.isEmpty(stockItem.code)){
                        if (TextUtils.equals("510300", stockItem.code)){
                            indexOf510300 = i;
                        }
                    }
                }
                if(indexOf510300 != -1){
                    if(indexOf510300 == etfList510300.size() -1){
                        etfList510300.add(stockItem159919);
                    }else{
                        etfList510300.add(indexOf510300 + 1 , stockItem159919);
                    }
                }
            }else{
                etfList.add(stockItem159919);
            }
        }
        Collections.sort(list);
        Collections.sort(etfList);
        Collections.sort(otherList);
        // Groups are appended in a fixed order; that order defines the positions shared with
        // QLPolicyTitleActivity.
        if(etfList510300.size() > 0){
            filterList.addAll(etfList510300);
        }
        if(etfList.size() > 0){
            filterList.addAll(etfList);
        }
        if(list.size() > 0){
            filterList.addAll(list);
        }
        if(otherList.size() > 0){
            filterList.addAll(otherList);
        }
        return filterList;
    }

    /**
     * One psList row: a title row uses only title, and a content row uses only the two button
     * labels.
     */
    private class PolicyListItem {
        private boolean isTitle;
        private String title;
        private String leftText;
        private String rightText;

        public PolicyListItem(boolean isTitle, String title, String leftText, String rightText) {
            this.isTitle = isTitle;
            this.title = title;
            this.leftText = leftText;
            this.rightText = rightText;
        }
    }

    /**
     * Opens the trade screen for one strategy index, sending the index and the selected
     * underlying.
     */
    private class PsOnClickListener implements View.OnClickListener {
        private int index = 0;

        public PsOnClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("visible_index", index);
            intent.putExtra("sub_index", selectedStock);
            // Indices 0 and 1 belong to the section shown only without stock and need the separate
            // account login. If a gp account id is set and differs from the qq account id, the
            // login flag is cleared and the gp connection closed, so the check below sends the
            // user to the login screen.
            if (index == 0 || index == 1) {
                if (!TextUtils.isEmpty(app.gpAccountInfo.loginConfig.accountId)) {
                    if (!TextUtils.equals(app.qqAccountInfo.loginConfig.accountId, app.gpAccountInfo.loginConfig.accountId)) {
                        app.isGpLogin = false;
                        app.mTradegpNet.closeConnect();
                    }
                }
            }
            if (index == 0 || index == 1) {
                if (app.isGpLogin) {
                    intent.setClass(QLPolicySelectActivity.this, QLPolicyTradeActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(QLPolicySelectActivity.this, LoginForGPActivity.class);
                    // The value 18 is passed to LoginForGPActivity under "from_which_page",
                    // together with the extras already set on this intent.
                    intent.putExtra("from_which_page", 18);
                    startActivity(intent);
                }
            } else {
                // All other strategies open the trade screen directly, without any login check.
                intent.setClass(QLPolicySelectActivity.this, QLPolicyTradeActivity.class);
                startActivity(intent);
            }

        }
    }
}
