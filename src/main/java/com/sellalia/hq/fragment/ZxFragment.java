/*
 * Shows the user's watchlist as a list under a header row of sortable quote columns, and the
 * header scrolls sideways together with the rows. Each time the fragment becomes visible it first
 * uploads the locally kept code list. The network handler then calls handleMessage2: the upload
 * acknowledgment triggers a ranked-list request, and the list reply fills the adapter and saves
 * code, name and market into app state and preferences. Tapping a header column flips that
 * column's sort direction and sends the same rank request with a new sort type. Every request
 * first points app.mHqNet at this fragment's handler so that replies come back here.
 */
package com.sellalia.hq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dataset.RequestBuilder;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.adapter.ZxAdapter;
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

public class ZxFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = ZxFragment.class.getSimpleName();

    private TextView rightTitleView;
    private ImageView searchIcon;
    private ListView stockListView;
    private ZxAdapter zxAdapter;

    private HScrollViewZx hScrollView; // 滚动
    private LinearLayout groupLayout;  // 分组头
    private TextView nameView;

    protected List<HScrollViewZx> scrollViews = new ArrayList<>();
    /**
     * Column order shared by the header, the adapter and every rank request. It is built once in
     * initData.
     */
    private List<Integer> fieldIds;

    /**
     * Reused for every rank request, so the last chosen sort type also applies when the list is
     * refreshed after an upload.
     */
    private ProtocolHeader hqSortRequest;
    /**
     * Field id of the currently sorted column, -1 until the first header tap. selectedSortView and
     * selectedSortRow hold that column's label and cell so they can be reset when another column
     * is chosen.
     */
    private int selectedFieldId = -1;
    private TextView selectedSortView;
    private View selectedSortRow;
    /**
     * Separate instance handed out by withBackButton and reused on later calls.
     */
    private ZxFragment cachedFragment = null;

    @Override
    public void initData() {
        // Registers the header scroller first, so row scrollers added later join the same shared
        // list.
        addScrollView(hScrollView);
        searchIcon.setVisibility(View.VISIBLE);
        searchIcon.setImageResource(R.mipmap.qqbd_search);
        nameView.setTextColor(getResources().getColor(R.color.ql_zx_list_text));
        nameView.setBackgroundColor(getResources().getColor(R.color.ql_zx_list_title_bg));

        // These ids are passed unchanged to QuoteFieldUtils for labels and sort types. Adding,
        // removing or reordering one changes the header, the adapter columns and the requested
        // fields together.
        fieldIds = new ArrayList<>();
        fieldIds.add(5);
        fieldIds.add(17);
        fieldIds.add(23);
        fieldIds.add(6);
        fieldIds.add(160);
        fieldIds.add(72);
        fieldIds.add(73);
        fieldIds.add(182);
        fieldIds.add(178);
        fieldIds.add(179);
        fieldIds.add(177);
        fieldIds.add(180);
        fieldIds.add(181);
        fieldIds.add(171);
        fieldIds.add(183);
        fieldIds.add(172);
        fieldIds.add(173);
        fieldIds.add(174);
        fieldIds.add(175);
        fieldIds.add(176);

        for (final Integer fieldId : fieldIds) {
            LinearLayout linearLayout = new LinearLayout(context);
            // Each cell is a fifth of the screen wide, so five columns show at once. With twenty
            // ids the header is four screen widths long.
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setBackgroundColor(getResources().getColor(R.color.ql_zx_list_title_bg));

            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setText(QuoteFieldUtils.getFieldLabel(fieldId));
            textView.setTextColor(getResources().getColor(R.color.ql_zx_list_text));

            // Each column gets its own listener, and so keeps its own remembered sort direction.
            linearLayout.setOnClickListener(new SortClickListener(fieldId, textView));
            linearLayout.addView(textView);
            groupLayout.addView(linearLayout);
        }

        zxAdapter = new ZxAdapter(getActivity(), screenWidth, fieldIds, this);
        // An ini value HaveStock/isHave of 1 puts the adapter into restricted mode. Any other
        // value, or a missing key (default 0), leaves it off.
        if (app.getMIniFile().getInt("HaveStock", "isHave", 0) == 1) {
            zxAdapter.setRestricted(true);
        }
        stockListView.setAdapter(zxAdapter);
        stockListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_zx;
    }

    @Override
    public void initViews() {
        TextView titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setText(R.string.ql_title_zx);
        searchIcon = (ImageView) rootView.findViewById(R.id.iv_search);
        searchIcon.setOnClickListener(this);
        TextView backView = (TextView) rootView.findViewById(R.id.tv_back);
        // In SDK mode the arguments are not read. Otherwise the fragment needs an arguments
        // bundle, as withBackButton provides.
        if (app.getIsOpenSdk() || getArguments().getBoolean("isshowback")) {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            backView.setVisibility(View.GONE);
        }

        rightTitleView = (TextView) rootView.findViewById(R.id.tv_right);
        rightTitleView.setVisibility(View.VISIBLE);
        rightTitleView.setOnClickListener(this);

        stockListView = (ListView) rootView.findViewById(R.id.lv_zx); // 内容
        hScrollView = (HScrollViewZx) rootView.findViewById(R.id.hsvc); // 与groupLayout保持同步滚动
        groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group); // 分组名称头
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                Intent intent = new Intent(getActivity(), ManageZxActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_search:
                Intent intent1 = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent1);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.logWarnWithTag(TAG, "hidden:" + hidden);
        // Coming back into view refreshes the list, starting with an upload.
        if (!hidden) {
            uploadZxStocks();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the upload while hidden behind another fragment; onHiddenChanged covers the moment
        // it is shown again.
        if (!isHidden()) {
            uploadZxStocks();
        }
    }

    private void requestZxList() {
        LogUtil.logVerboseWithTag(TAG, "请求自选股列表");

        // Empties the app's shared stock info list before the new list arrives.
        app.mStockInfos.clear();
        if (hqSortRequest == null) {
            hqSortRequest = new ProtocolHeader();
        }

        if (handler == null) {
            initHandler();
        }
        app.mHqNet.setHandler(handler);
        RequestBuilder.sendRankRequest(app.mHqNet, hqSortRequest, fieldIds); // 请求自选股列表
    }

    private void uploadZxStocks() {
        LogUtil.logVerboseWithTag(TAG, "上传自选股");
        if (handler == null) {
            initHandler();
        }
        app.mHqNet.setHandler(handler);
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.codeList = app.getZxCodeList();
        // A null or empty code list is sent as an empty string, so the upload still goes out and
        // its acknowledgment still triggers the list request.
        if (TextUtils.isEmpty(versionInfo.codeList)) {
            versionInfo.codeList = "";
        }
        RequestBuilder.sendVersionRequest(app.mHqNet, versionInfo);
    }

    private void saveZxStocks(List<StockData> stockDataList) {
        // A null list leaves the previously saved watchlist untouched. Any other list fully
        // replaces it, so an empty list clears it.
        if (stockDataList == null) return;
        app.mZxStockInfos.clear();
        OrderRecord info;
        for (StockData data : stockDataList) {
            info = new OrderRecord();
            info.code = data.code;
            info.name = data.name;
            info.market = data.market;
            app.mZxStockInfos.add(info);
        }
        // The whole list is serialized with Gson under the key zx_data, overwriting the previous
        // value.
        app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
    }

    /**
     * Returns the instance kept in cachedFragment, not this one, and creates it on the first call.
     * Each call replaces its arguments with a new bundle holding isshowback, which initViews
     * reads.
     */
    public ZxFragment withBackButton(boolean isShowBack) {
        if (this.cachedFragment == null) {
            this.cachedFragment = new ZxFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isshowback", isShowBack);
        this.cachedFragment.setArguments(bundle);
        return this.cachedFragment;
    }

    @Override
    public void handleMessage2(Message msg) {
        LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            // Only what 100 replies both update the adapter and save the list. Its acknowledgment
            // branch starts the list request, which completes the upload-then-fetch sequence.
            case 100:
                if (msg.arg1 == 17) {
                    Object obj = msg.obj;
                    if (obj instanceof StockListEx) { // 自选股列表
                        StockListEx data = (StockListEx) obj;
                        zxAdapter.setItems(data.stocks);
                        saveZxStocks(data.stocks); // 本地保存自选股信息
                    }
                } else if (msg.arg1 == 53) { // 上传的自选股成功，请求自选股
                    LogUtil.logVerboseWithTag(TAG, "成功上传自选股");
                    requestZxList(); // 请求自选股表数据
                }
                break;
            // For what 101, a list reply refreshes the displayed rows but is not saved.
            case 101:
                if (msg.arg1 == 17) {
                    Object obj = msg.obj;
                    if (obj instanceof StockListEx) {
                        StockListEx data = (StockListEx) obj;
                        zxAdapter.setItems(data.stocks);
                    }
                }
                break;
        }
    }

    /**
     * Every registered scroller receives the same shared list; HScrollViewZx uses it to keep the
     * header and rows in step.
     */
    public void addScrollView(HScrollViewZx hScrollView) {
        scrollViews.add(hScrollView);
        hScrollView.setViews(scrollViews);
    }

    /**
     * Handles taps on one header column and tracks that column's sort direction across taps.
     */
    private class SortClickListener implements View.OnClickListener {
        private boolean ascending = true;
        private int fieldId;
        private TextView sortView;

        public SortClickListener(int fieldId, TextView sortView) {
            this.fieldId = fieldId;
            this.sortView = sortView;
        }

        @Override
        public void onClick(View v) {
            v.setBackgroundColor(getResources().getColor(R.color.ql_hybj_filed_selected_bg));

            // A previous column's arrow icon and cell background are reset only when a different
            // column was sorted before. Tapping the same column again keeps its highlight.
            if (selectedFieldId != -1 && selectedFieldId != fieldId) { // 非同一字段不同时处理
                if (selectedSortView != null) {
                    selectedSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                if (selectedSortRow != null) {
                    selectedSortRow.setBackgroundColor(getResources().getColor(R.color.ql_hybj_filed_bg));
                }
            }
            // 更改升降序图标
            if (ascending) {
                // The flag starts true and flips before the request, so the first tap sorts
                // descending with the down arrow. Example: tap A (A down), tap B (A cleared, B
                // down), tap A again (A up, because A's own flag stayed false).
                ascending = false;
                CompoundDrawables.setTextViewDrawables(context, sortView, 0, 0, R.mipmap.sort_down, 0);
            } else {
                ascending = true;
                CompoundDrawables.setTextViewDrawables(context, sortView, 0, 0, R.mipmap.sort_up, 0);
            }
            // 更新并请求排序数据
            if (hqSortRequest == null) {
                hqSortRequest = new ProtocolHeader();
            }
            // Only the sort type changes; the same header and field list are sent again.
            hqSortRequest.sortType = (byte) QuoteFieldUtils.getSortType(fieldId, ascending);
            if (handler == null) {
                initHandler();
            }
            app.mHqNet.setHandler(handler);
            RequestBuilder.sendRankRequest(app.mHqNet, hqSortRequest, fieldIds); // 请求自选股排序的列表

            // Recorded after the request so that a later tap on a different column can reset this
            // one.
            selectedFieldId = fieldId;
            selectedSortView = sortView;
            selectedSortRow = v;
        }
    }
}
