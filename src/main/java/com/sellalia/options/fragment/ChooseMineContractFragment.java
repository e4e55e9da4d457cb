/*
 * Shows the user's own contract list as a horizontally scrolling table with sortable column
 * headers. initData builds one header column per field id in sortFieldIds and hands the same list
 * to MineContractAdapter. Whenever the fragment becomes visible, it uploads the code list from
 * app.getZxCodeList() over app.mHqNet1. The arg1 53 reply triggers requestSelfStockList, and an
 * arg1 17 reply fills the adapter; under what 100 that reply is also copied into app.mZxStockInfos
 * and saved. Header clicks send a rank request over app.mHqNet, and the shared sortRequest carries
 * the chosen sort into later list requests.
 */
package com.sellalia.options.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dataset.RequestBuilder;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.adapter.MineContractAdapter;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.ProtocolHeader;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockListEx;
import com.sellalia.common.bean.VersionInfo;
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.hq.activity.ManageZxActivity;
import com.sellalia.hq.activity.SearchActivity;
import com.sellalia.utils.CompoundDrawables;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.QuoteFieldUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：合约行情-自选合约
 */
public class ChooseMineContractFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = ChooseMineContractFragment.class.getSimpleName();
    private MineContractAdapter adapter;
    private HScrollViewZx scrollView;
    private LinearLayout groupLayout;
    private ListView listView;
    private TextView nameText;
    private ProtocolHeader sortRequest;
    /**
     * Every horizontally scrolling view registered through addScrollView is added here, and each
     * one is handed this same list.
     */
    protected List<HScrollViewZx> scrollViews = new ArrayList<>();
    private List<Integer> sortFieldIds;
    private TextView lastSortText;
    private View lastSortView;
    /**
     * Field id of the last header clicked, -1 until the first click. SortClickListener compares
     * against it to decide whether to clear the previous header's arrow and highlight.
     */
    private int sortField = -1;

    public static ChooseMineContractFragment newInstance() {
        return new ChooseMineContractFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_choose_mine_contract;
    }

    @Override
    public void initViews() {
        listView = (ListView) rootView.findViewById(R.id.lv_zx);
        scrollView = (HScrollViewZx) rootView.findViewById(R.id.hsvc);
        groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
    }

    @Override
    public void initData() {
        addScrollView(scrollView);
        nameText.setTextColor(getResources().getColor(R.color.ql_zx_list_text));
        nameText.setBackgroundColor(getResources().getColor(R.color.ql_zx_list_title_bg));
        // This order sets the header column order and the field list that goes to the adapter and
        // into every rank request: 20 ids in all.
        sortFieldIds = new ArrayList<>();
        sortFieldIds.add(5);
        sortFieldIds.add(17);
        sortFieldIds.add(23);
        sortFieldIds.add(6);
        sortFieldIds.add(160);
        sortFieldIds.add(72);
        sortFieldIds.add(73);
        sortFieldIds.add(182);

        sortFieldIds.add(178);
        sortFieldIds.add(179);
        sortFieldIds.add(177);
        sortFieldIds.add(180);
        sortFieldIds.add(181);

        sortFieldIds.add(171);
        sortFieldIds.add(183);
        sortFieldIds.add(172);
        sortFieldIds.add(173);
        sortFieldIds.add(174);
        sortFieldIds.add(175);
        sortFieldIds.add(176);

        for (final Integer fieldId : sortFieldIds) {
            LinearLayout linearLayout = new LinearLayout(context);
            // Each column is a fifth of screenWidth wide, so the 20 columns make a header row four
            // screen widths long.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setBackgroundColor(getResources().getColor(R.color.ql_zx_list_title_bg));
            TextView textView = new TextView(context);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(textParams);
            textView.setGravity(Gravity.CENTER);
            textView.setText(QuoteFieldUtils.getFieldLabel(fieldId));
            textView.setTextColor(getResources().getColor(R.color.ql_zx_list_text));
            linearLayout.setOnClickListener(new SortClickListener(fieldId, textView));
            linearLayout.addView(textView);
            groupLayout.addView(linearLayout);
        }

        adapter = new MineContractAdapter(getActivity(), getActivity(), screenWidth, sortFieldIds, this);
        // Rows become selectable only when the ini entry HaveStock/isHave reads 1; the default 0
        // leaves them as they are.
        int haveStock = app.getMIniFile().getInt("HaveStock", "isHave", 0);
        if (haveStock == 1) adapter.setSelectable(true);

        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * The header view registered in initData becomes the first entry, and each added view gets the
     * whole shared list.
     */
    public void addScrollView(HScrollViewZx scrollView) {
        scrollViews.add(scrollView);
        scrollView.setViews(scrollViews);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.logWarnWithTag(TAG, "hidden:" + hidden);
        // Both unhiding and resuming while visible restart the chain: upload the code list, then
        // request the list once the upload reply arrives.
        if (!hidden) uploadSelfStockList();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) uploadSelfStockList();
    }

    //上传自选股
    private void uploadSelfStockList() {
        LogUtil.logVerboseWithTag(TAG, "上传自选股");
        if (handler == null) initHandler();
        app.mHqNet1.setHandler(handler);
        VersionInfo version = new VersionInfo();
        version.codeList = app.getZxCodeList();
        // A missing code list is sent as an empty string rather than null.
        if (TextUtils.isEmpty(version.codeList)) version.codeList = "";
        RequestBuilder.sendVersionRequest(app.mHqNet1, version);
    }

    //请求自选股列表
    private void requestSelfStockList() {
        LogUtil.logVerboseWithTag(TAG, "请求自选股列表");
        app.mStockInfos.clear();
        // sortRequest is reused, so the sort picked in the last header click stays in effect.
        // Before any click, a fresh ProtocolHeader is sent.
        if (sortRequest == null) {
            sortRequest = new ProtocolHeader();
        }
        if (handler == null) initHandler();
        app.mHqNet1.setHandler(handler);
        RequestBuilder.sendRankRequest(app.mHqNet1, sortRequest, sortFieldIds);
    }

    private class SortClickListener implements View.OnClickListener {
        private int sortField;
        /**
         * ascending belongs to each header and starts true. The first click flips it to false and
         * shows sort_down, and the next click on the same header flips it back and shows sort_up.
         */
        private boolean ascending = true;
        private TextView header;

        public SortClickListener(int sortField, TextView header) {
            super();
            this.sortField = sortField;
            this.header = header;
        }

        @Override
        public void onClick(View v) {
            // The clicked column is always highlighted. The previous header's arrow and highlight
            // are cleared only when a different field was sorted before.
            v.setBackgroundColor(getResources().getColor(R.color.ql_hybj_filed_selected_bg));
            if (ChooseMineContractFragment.this.sortField != -1 && ChooseMineContractFragment.this.sortField != sortField) {
                if (lastSortText != null) {
                    lastSortText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                if (lastSortView != null) {
                    lastSortView.setBackgroundColor(getResources().getColor(R.color.ql_hybj_filed_bg));
                }
            }
            if (ascending) {
                ascending = false;
                CompoundDrawables.setTextViewDrawables(context, header, 0, 0, R.mipmap.sort_down, 0);
            } else {
                ascending = true;
                CompoundDrawables.setTextViewDrawables(context, header, 0, 0, R.mipmap.sort_up, 0);
            }

            if (sortRequest == null) {
                sortRequest = new ProtocolHeader();
            }
            // The sort byte is stored in the shared sortRequest, so later requestSelfStockList
            // calls keep this sort.
            sortRequest.sortType = (byte) QuoteFieldUtils.getSortType(sortField, ascending);
            if (handler == null) {
                initHandler();
            }
            app.mHqNet.setHandler(handler);
            RequestBuilder.sendRankRequest(app.mHqNet, sortRequest, sortFieldIds);
            // Recorded after sending, so the next click can tell whether the header changed.
            ChooseMineContractFragment.this.sortField = sortField;
            lastSortText = header;
            lastSortView = v;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                Intent intent = new Intent(getActivity(), ManageZxActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
        }
    }

    private void saveSelfStocks(List<StockData> stocks) {
        // A null list leaves app.mZxStockInfos untouched, while an empty list clears it and saves
        // an empty JSON array.
        if (stocks == null) return;
        app.mZxStockInfos.clear();
        for (StockData data : stocks) {
            OrderRecord info = new OrderRecord();
            info.code = data.code;
            info.market = data.market;
            info.name = data.name;
            app.mZxStockInfos.add(info);
        }
        // Only code, market and name of each stock are kept, stored as JSON under "zx_data".
        app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
    }

    @Override
    public void handleMessage2(Message msg) {
        LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    // Only a what 100 reply saves the list; a what 101 reply with arg1 17 updates
                    // the table without saving.
                    case 17:
                        if (msg.obj instanceof StockListEx) {
                            StockListEx stockList = (StockListEx) msg.obj;
                            adapter.setData(stockList.stocks);
                            saveSelfStocks(stockList.stocks);
                        }
                        break;
                    // The reply logged as a successful upload starts the list request, so the list
                    // always reflects the codes just uploaded.
                    case 53:
                        LogUtil.logVerboseWithTag(TAG, "成功上传自选股");
                        requestSelfStockList();
                        break;
                }
                break;
            case 101:
                switch (msg.arg1) {
                    case 17:
                        if (msg.obj instanceof StockListEx) {
                            StockListEx stockList = (StockListEx) msg.obj;
                            adapter.setData(stockList.stocks);
                        }
                        break;
                }
                break;
        }
    }

}
