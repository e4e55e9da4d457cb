/*
 * Two-pane query table. initData reads a query definition from the trade config, records which
 * RecordSet columns to show and their titles, builds the header row, and sends the first request.
 * The first configured column goes to a left list and the remaining columns to a right list; the
 * right list and the header scroll horizontally together. A what-100 message carrying this query's
 * function code copies its RecordSet into rows, which both adapters read, and then refreshes the
 * lists and ends pull-to-refresh; a what-102 message only ends the loading state. Subclasses
 * supply initQueryConfig and requestData, and pulling down calls requestData again.
 */
package com.sellalia.common.base;

import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.dataset.RecordSet;

import com.central.zyqqb.R;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.view.MLinkageHScrollView;
import com.sellalia.common.view.RiskTipHelper;
import com.sellalia.common.view.ScrollListView;
import com.sellalia.common.view.internal.ILoadingLayout;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.options.activity.OptionsQueryManageActivity;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMQueryFragment extends BaseFragment {

    /**
     * Static, so all subclasses share it. initData reads the "func1" key from the section it
     * names, right after initQueryConfig runs.
     */
    protected static String configPrefix = "";

    /** 列表项 */
    protected List<ChedanItem> rows = new ArrayList<>();
    /** 显示字段 */
    protected List<Integer> columnIds;
    // 查询函数id
    private int queryFunc;

    // 左右列表
    protected ScrollListView leftList;
    protected ScrollListView rightList;

    // 标题和内容
    protected MLinkageHScrollView titleScroll;
    protected MLinkageHScrollView contentScroll;

    /**
     * Both adapters read the same rows list: the left one (type 1) shows the first column and the
     * right one (type 0) shows the others.
     */
    protected ContentAdapter leftAdapter;
    protected ContentAdapter rightAdapter;

    // 上下拉刷新列表
    protected PullToRefreshScrollView refreshLayout;
    protected LinearLayout titleContainer;
    protected TextView titleView;
    protected RelativeLayout bufferLayout;

    /** 列标题 */
    private SparseArray<String> titleNames;

    /**
     * columnIds starts empty and initData appends to it. queryFunc stays 0 until initData reads
     * the function code from config.
     */
    public BaseMQueryFragment() {
        columnIds = new ArrayList<>();
        queryFunc = 0;
    }

    /**
     * Replaces rows with one ChedanItem per record. For each configured column index it stores the
     * string the RecordSet returns at that index, and moveTo(i) makes getString read record i. If
     * the fragment is detached, rows is left untouched. Example: columnIds [3, 7] and 2 records
     * give 2 items, each keyed 3 and 7.
     */
    private void fillRows(RecordSet result) {
        if (getActivity() == null) {
            return;
        }

        rows.clear();
        int count = result.getRowCount();
        for (int i = 0; i < count; i++) {
            result.moveTo(i);
            ChedanItem item = new ChedanItem();
            item.values.clear();
            for (int j = 0; j < columnIds.size(); j++) {
                int index = columnIds.get(j);
                item.values.put(index, result.getString(index));
            }
            rows.add(item);
        }
    }

    /**
     * 读取查询配置前调用
     */
    protected abstract void initQueryConfig();

    /**
     * 向服务器请求数据
     */
    protected abstract void requestData();

    /** 上下拉刷新监听 */
    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase
            .OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Pulling down reissues the query; its answer comes back through handleMessage2, which
            // calls onRefreshComplete.
            requestData();
        }
    };

    /**
     * Only pull-from-top is enabled, so only the start-side labels are set, and the null drawable
     * removes the loading image.
     */
    private void initRefresh() {
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ILoadingLayout startLabels = refreshLayout.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("松开刷新");
        startLabels.setLoadingDrawable(null);
    }

    /**
     * A what-100 result is used only when arg1 equals queryFunc and obj is a RecordSet, so answers
     * to other queries leave the table alone. What 102 hides the buffer view and ends the refresh
     * but keeps the previous rows; by then the base handler has already closed the spinner and
     * possibly shown the error.
     */
    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 100:
                if (msg.arg1 == queryFunc) {
                    if (msg.obj instanceof RecordSet) {
                        fillRows((RecordSet) msg.obj);
                        bufferLayout.setVisibility(View.GONE);
                        leftAdapter.notifyDataSetChanged();
                        rightAdapter.notifyDataSetChanged();
                        refreshLayout.onRefreshComplete();
                    }
                }
                break;
            case 102:
                bufferLayout.setVisibility(View.GONE);
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
                refreshLayout.onRefreshComplete();
                break;
        }
        if (msg.arg1 == 243) {
            if (msg.obj != null && msg.obj instanceof RecordSet) {
                RiskTipHelper.getInstance().showRiskTip(getActivity(), (RecordSet) msg.obj);
            }
        }
    }

    /**
     * Looks up the query definition in a chain. "func1" in the configPrefix section is split on
     * commas, part 2 of that is split on spaces, and part 1 of the result is the id. The id names
     * the section "f_" + id, so an id of 12 reads section "f_12", which holds the column count,
     * function string and title.
     */
    @Override
    public void initData() {
        tradeConfig = app.getTradeCfg();
        titleNames = new SparseArray<>();

        initQueryConfig();

        String menuString = tradeConfig.getString(configPrefix, "func1", "");
        String idString = StringUtils2.getPart(menuString, 2, ',');
        int id = StringUtils2.getPartInt(idString, 1, ' ');
        String section = "f_" + id;
        // cn is the number of column keys read below. With cn 3, the keys c1, c2 and c3 are read;
        // with 0 or a missing key, no columns are set up.
        int count = tradeConfig.getInt(section, "cn", 0);
        String func = tradeConfig.getString(section, "func", "");
        String titleStr = tradeConfig.getString(section, "c_title", "");
        int funcProto = StringUtils2.getPartInt(func, 1, ',');
        int funcCode = StringUtils2.getPartInt(func, 2, ',');
        // handleMessage2 matches incoming arg1 against this code, taken from comma part 2 of the
        // section's func value.
        queryFunc = funcCode;

        if (getActivity() instanceof OptionsQueryManageActivity) {
            ((OptionsQueryManageActivity) getActivity()).titleView.setText(titleStr);
        }

        // In each cN entry, comma part 1 is the column title. Comma part 3, split on ':', begins
        // with the RecordSet column index, which becomes the key in both columnIds and titleNames.
        for (int i = 0; i < count; i++) {
            String key = "c" + (i + 1);
            String content = tradeConfig.getString(section, key, "");
            String columnName = StringUtils2.getPart(content, 1, ',');
            String columnContent = StringUtils2.getPart(content, 3, ',');
            int columnIndex = StringUtils2.getPartInt(columnContent, 1, ':');
            columnIds.add(columnIndex);
            titleNames.put(columnIndex, columnName);
        }

        // The first column's title fills the fixed left titleView. Each other column gets a new
        // header cell one fifth of the screen wide, the same width ContentAdapter gives right-side
        // cells, so headers line up with values.
        for (int i = 0; i < columnIds.size(); i++) {
            if (i == 0) {
                titleView.setText(titleNames.get(columnIds.get(i)));
                titleView.setTextColor(getResources().getColor(R.color.text_gray));
                titleView.setBackgroundColor(getResources().getColor(R.color.bg_gray));
                titleView.setTextSize(14);
            } else {
                TextView textView = new TextView(context);
                // -1 is MATCH_PARENT, so the header cell fills the row's height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 5, -1);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);
                textView.setText(titleNames.get(columnIds.get(i)));
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                textView.setPadding(0, 15, 0, 15);
                textView.setTextSize(14);
                textView.setBackgroundColor(getResources().getColor(R.color.bg_gray));
                titleContainer.addView(textView);
            }
        }

        // The constructor argument selects the view type: 1 builds the single-cell left rows and 0
        // the multi-cell right rows.
        leftAdapter = new ContentAdapter(1);
        rightAdapter = new ContentAdapter(0);
        leftList.setAdapter(leftAdapter);
        rightList.setAdapter(rightAdapter);

        // The first request goes out as soon as data setup ends; the refresh listener itself was
        // attached earlier, in initViews.
        requestData();
        initRefresh();
    }

    @Override
    public void initViews() {
        leftList = ((ScrollListView) rootView.findViewById(R.id.lv_Left));
        rightList = ((ScrollListView) rootView.findViewById(R.id.lv_right));
        titleScroll = ((MLinkageHScrollView) rootView.findViewById(R.id.lhsv_title));
        contentScroll = ((MLinkageHScrollView) rootView.findViewById(R.id.lhsv_Content));

        refreshLayout = ((PullToRefreshScrollView) rootView.findViewById(R.id.contentScrollView));
        titleView = ((TextView) rootView.findViewById(R.id.tv_title));
        titleContainer = (LinearLayout) rootView.findViewById(R.id.ll_title);
        bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);

        // Each scroll view is linked to the other, so scrolling either the header or the content
        // moves both horizontally.
        titleScroll.setLinkageScrollView(contentScroll);
        contentScroll.setLinkageScrollView(titleScroll);

        refreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_item_mlistview_base_orderquery;
    }

    /**
     * Its viewType picks which columns a row shows: 1 shows only the first configured column, 0
     * shows all the others.
     */
    class ContentAdapter extends BaseAdapter {
        int viewType;

        public ContentAdapter(int type) {
            viewType = type;
        }

        @Override
        public int getCount() {
            return rows == null ? 0 : rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows == null ? null : rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Cells are created only when a row view is first inflated; a recycled view keeps the
            // cell count it was built with, so the column count must not change once rows are
            // shown.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(
                        R.layout.ql_item_mlistview_query, parent, false);
                holder.rowLayout = (LinearLayout) view.findViewById(R.id.ll_itme);

                switch (viewType) {
                    case 0:
                        // One cell per column except the first; with 4 configured columns each
                        // right row gets 3 cells, each screenWidth / 5 wide.
                        for (int j = 0; j < columnIds.size() - 1; j++) {
                            TextView textView = new TextView(context);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 5, -1);
                            textView.setLayoutParams(params);
                            textView.setGravity(Gravity.CENTER);
                            textView.setTextColor(getResources().getColor(R.color.ql_text_main));
                            holder.rowLayout.addView(textView);
                        }
                        break;
                    case 1:
                        TextView textView = new TextView(context);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
                        textView.setLayoutParams(params);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(getResources().getColor(R.color.ql_text_main));
                        holder.rowLayout.addView(textView);
                        break;
                }
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            switch (viewType) {
                case 0:
                    // j starts at 1 because column 0 lives in the left list, so cell j - 1 shows
                    // column j. Example: columnIds [2, 5, 9] puts the value keyed 5 in cell 0 and
                    // the value keyed 9 in cell 1.
                    for (int j = 1; j < columnIds.size(); j++) {
                        TextView textView = (TextView) holder.rowLayout.getChildAt(j - 1);
                        String text = rows.get(position).values.get(columnIds.get(j));
                        textView.setText(text);
                    }
                    break;
                case 1:
                    TextView textView = (TextView) holder.rowLayout.getChildAt(0);
                    String text = rows.get(position).values.get(columnIds.get(0));
                    textView.setText(text);
                    break;
            }

            return view;
        }

        /**
         * Keeps the row layout so a reused view's cells can be found by child index without
         * another findViewById.
         */
        class ViewHolder {
            LinearLayout rowLayout;
        }
    }
}
