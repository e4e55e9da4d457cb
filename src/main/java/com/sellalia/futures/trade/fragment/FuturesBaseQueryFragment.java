/*
 * Provides a base for query screens that show records as a table: a fixed name column beside value
 * columns that scroll sideways, both in the header and in every row. Every horizontal scroll view,
 * the header's and each row's, is registered in scrollViews, and a scroll in any of them moves the
 * rest to the same offset so the columns stay lined up. Subclasses fill items, which the adapter
 * shows, and add their own per-row content in fillRow. initViews must run before initData, because
 * the adapter is attached to queryList, which initViews looks up.
 */
package com.sellalia.futures.trade.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.trade.record.QueryRecord;
import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.view.LinkageHScrollView;

import java.util.ArrayList;
import java.util.List;

public abstract class FuturesBaseQueryFragment extends BaseFragment implements LinkageHScrollView.OnScrollChangedListener {

    protected RelativeLayout bufferLayout;
    protected TextView nameView;
    protected LinearLayout groupLayout;
    protected LinkageHScrollView scrollView;
    protected ListView queryList;

    protected List<QueryRecord> items = new ArrayList<QueryRecord>();
    protected BaseListAdapter<QueryRecord> adapter;

    protected List<LinkageHScrollView> scrollViews = new ArrayList<LinkageHScrollView>();

    /* 分割线颜色 */
    private int dividerColor;

    /**
     * Called at the end of each row's binding, after the name and value cells are set, so
     * subclasses can change or add to them.
     */
    public abstract void fillRow(AdapterHelper helper, QueryRecord item);

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_base_orderquery;
    }

    @Override
    public void initData() {
        adapter = new BaseListAdapter<QueryRecord>(getActivity(), R.layout.ql_item_listview_base_orderquery, items) {
            @Override
            public void convert(AdapterHelper helper, QueryRecord item) {

                String name = item.code;
                // A missing or empty code shows as an empty name cell.
                helper.setText2(R.id.tv_name, TextUtils.isEmpty(name) ? "" : name);
                helper.setTextColor2(R.id.tv_name, SkinManager.getInstance().getColor(R.color.ql_text_main));

                /* 动态添加TextView */
                LinearLayout groupView = (LinearLayout) helper.getView(R.id.ll_group);
                // Rows are reused by the list, so the cells of the previous record are cleared
                // before new ones are added; without this a reused row would grow with every bind.
                groupView.removeAllViews();

                LinkageHScrollView scrollView = (LinkageHScrollView) helper.getView(R.id.lhsv);
                FuturesBaseQueryFragment.this.addScrollView(scrollView);

                for (String text : item.values) {
                    TextView tv = new TextView(FuturesBaseQueryFragment.this.context);
                    // Each cell is one fifth of screenWidth wide, e.g. 216 pixels on a 1080-pixel
                    // screen, so five values fill the visible width and further ones are reached
                    // by scrolling.
                    tv.setLayoutParams(new LinearLayout.LayoutParams(FuturesBaseQueryFragment.this.screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                    tv.setText(text);
                    groupView.addView(tv);
                }

                FuturesBaseQueryFragment.this.fillRow(helper, item);
            }
        };
        queryList.setAdapter(adapter);

    }

    @Override
    public void initViews() {
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);

        RadioGroup mainGroup = (RadioGroup) rootView.findViewById(R.id.rg_main);

        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        nameView.setBackgroundColor(dividerColor);

        groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
        groupLayout.setBackgroundColor(dividerColor);

        scrollView = (LinkageHScrollView) rootView.findViewById(R.id.lhsv);
        addScrollView(scrollView);

        queryList = (ListView) rootView.findViewById(R.id.lv_query);

        bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
        TextView queryEmptyView = (TextView) rootView.findViewById(R.id.tv_result);
    }

    public void addScrollView(LinkageHScrollView scrollView) {
        scrollView.setOnScrollViewListener(this);
        this.scrollViews.add(scrollView);
    }

    @Override
    public void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Moves every other registered view to the same x and y, e.g. dragging the header to x =
        // 300 brings each row to 300; the source view is skipped since it already sits there.
        for (LinkageHScrollView tempView : scrollViews) {
            if (scrollView != tempView)
                tempView.smoothScrollTo(x, y);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
