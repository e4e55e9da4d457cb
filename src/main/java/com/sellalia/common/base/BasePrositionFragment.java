/*
 * Simpler list screen for positions, on the same layouts as the order query. Rows of PositionInfo
 * are bound entirely by the subclass's bindPosition through a BaseListAdapter, and scroll views
 * registered with addScrollView scroll horizontally together. handleMessage2 is empty, so only
 * BaseFragment's own message handling applies unless a subclass overrides it.
 */
package com.sellalia.common.base;

import android.os.Message;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.view.LinkageHScrollView;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePrositionFragment extends BaseFragment implements LinkageHScrollView.OnScrollChangedListener {

    /** 合约名 */
    protected TextView titleView;
    protected ListView listView;
    protected LinkageHScrollView scrollView;

    protected BaseListAdapter<PositionInfo> adapter;
    protected List<PositionInfo> rows = new ArrayList<>();
    protected List<LinkageHScrollView> scrollViews = new ArrayList<>();

    public BasePrositionFragment() {
        new ArrayList<>();
    }

    /**
     * Makes this fragment the view's scroll listener and adds the view to the group
     * onScrollChanged keeps aligned.
     */
    public void addScrollView(LinkageHScrollView scrollView) {
        scrollView.setOnScrollViewListener(this);
        scrollViews.add(scrollView);
    }

    /**
     * 绑定每一行的数据内容
     */
    public abstract void bindPosition(AdapterHelper helper, PositionInfo item);

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_base_orderquery;
    }

    @Override
    public void initData() {
        // The adapter wraps the rows list; the base only forwards each row to bindPosition.
        adapter = new BaseListAdapter<PositionInfo>(getActivity(), R.layout.ql_item_listview_base_orderquery, rows) {
            @Override
            public void convert(AdapterHelper helper, final PositionInfo item) {
                bindPosition(helper, item);
            }
        };

        listView.setAdapter(adapter);
    }

    @Override
    public void initViews() {
        // Only titleView, scrollView and listView are kept in fields; the other views looked up
        // here are local.
        titleView = (TextView) rootView.findViewById(R.id.tv_name);
        titleView.setBackgroundColor(getResources().getColor(R.color.bg_gray));

        LinearLayout colTitle = (LinearLayout) rootView.findViewById(R.id.ll_group);

        scrollView = (LinkageHScrollView) rootView.findViewById(R.id.lhsv);
        addScrollView(scrollView);

        listView = (ListView) rootView.findViewById(R.id.lv_query);
        RelativeLayout bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);
        ProgressBar pb = (ProgressBar) rootView.findViewById(R.id.pb);
        TextView tv = (TextView) rootView.findViewById(R.id.tv_result);
    }

    @Override
    public void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oX, int oY) {
        for (LinkageHScrollView scroll : scrollViews) {
            if (scrollView != scroll) {
                scroll.smoothScrollTo(x, y);
            }
        }
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
