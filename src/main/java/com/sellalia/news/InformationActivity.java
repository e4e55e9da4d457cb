/*
 * Shows a tabbed, pageable list of info items. initListeners creates the presenter and asks for
 * tabs. setTabs then builds one radio button per tab and requests the first batch for tab 0, and
 * each reply is appended through appendItems. Switching tabs clears the accumulated items and
 * restarts paging, while pulling at the list end requests the next batch for the selected tab. The
 * page, selectedTab and items fields are shared by these callbacks, so initEvents must look up the
 * views before initListeners or loadData touch listView.
 */
package com.sellalia.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ExtraInfo;
import com.sellalia.common.bean.Margins;
import com.sellalia.common.view.internal.ILoadingLayout;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshListView;
import com.sellalia.main.activity.ExplainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯
 */

public class InformationActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, TabsView, InfoListView {
    private RadioGroup tabGroup;
    private TextView titleView;
    private PullToRefreshListView listView;

    /**
     * -1 means no tab has been shown yet; otherwise it is an index into tabs and also the checked
     * RadioButton's id, since each button gets its position as id.
     */
    private int selectedTab = -1;
    /**
     * Null until setTabs delivers the list parsed by the presenter.
     */
    private List<ExtraInfo> tabs;

    private BaseListAdapter<ExtraInfo> adapter = null;
    private NewsPresenter<InformationActivity> presenter = null;

    // start row of the next batch; advanced by pageSize on each load
    private int page = 1;
    /**
     * Batch size sent with each request; a reply shorter than this ends paging in appendItems.
     */
    private int pageSize = 10;
    /**
     * All rows loaded for the current tab across batches; emptied on tab change and indexed by
     * item clicks.
     */
    private List<ExtraInfo> items = new ArrayList<ExtraInfo>();

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_information);
    }

    /**
     * Does nothing when tabs is null or empty, so no list request is sent in that case.
     */
    private void showTabs() {
        if (tabs != null && tabs.size() > 0) {
            tabGroup.removeAllViews();
            int size = tabs.size();
            RadioButton button;
            // Each button's id is its index i, which lets onCheckedChanged use checkedId directly
            // as an index into tabs.
            for (int i = 0; i < size; i++) {
                button = new RadioButton(appContext);
                button.setId(i);
                button.setButtonDrawable(android.R.color.transparent);
                button.setGravity(Gravity.CENTER);
                button.setText(tabs.get(i).name);
                button.setTextColor(getResources().getColorStateList(R.color.exercise_btn_text_selector));
                button.setBackgroundResource(R.drawable.exercise_btn_bg);
                button.setTextSize(16);
                button.setPadding(20, 20, 20, 20);
                // Tabs split the screen width evenly, e.g. 1080 px with 3 tabs gives 360 px each,
                // with integer division dropping any remainder.
                tabGroup.addView(button, screenWidth / size, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Checking the first button happens before the listener is attached, so no change
            // event fires; selectedTab is set and the first tab is requested explicitly below.
            View child = tabGroup.getChildAt(0);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setChecked(true);
            }
            tabGroup.setOnCheckedChangeListener(this);
            selectedTab = 0;

            // The request carries 12 in left, the tab id in top, the start row in right and the
            // batch size in bottom; onCheckedChanged and onRefresh build the same shape.
            Margins request = new Margins();
            request.left = 12;
            request.top = tabs.get(0).id;
            request.right = page;
            request.bottom = pageSize;
            presenter.requestInfoList(request);
        }
    }

    /**
     * Allows only pull-up from the list end and labels the end loading layout; pull-down refresh
     * is not turned on anywhere in this class.
     */
    private void initLoadMore() {
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ILoadingLayout endLayout = listView.getLoadingLayoutProxy(false, true);
        endLayout.setPullLabel("上拉加载");
        endLayout.setRefreshingLabel("好嘞! 正在加载...");
        endLayout.setReleaseLabel("松开加载");
        endLayout.setLoadingDrawable(null);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Re-selecting the current tab is ignored. A new tab resets paging to row 1 and re-enables
        // pull-up, which appendItems may have disabled.
        if (selectedTab != checkedId) {
            items.clear();
            page = 1;
            selectedTab = checkedId;
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            Margins request = new Margins();
            request.left = 12;
            request.top = tabs.get(selectedTab).id;
            request.right = page;
            request.bottom = pageSize;
            presenter.requestInfoList(request);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.unregisterEvents();
        }
    }

    @Override
    protected void loadData() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // position 0 is the list header
                ExtraInfo info = items.get(i - 1);
                Intent intent = new Intent(InformationActivity.this, ExplainActivity.class);
                intent.putExtra("title", "券商资讯");
                intent.putExtra("url", info.url);
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Margins request = new Margins();
                request.left = 12;
                request.top = tabs.get(selectedTab).id;
                // Advances the start row before sending: with pageSize 10, 1 becomes 11 on the
                // first pull and 21 on the next.
                page = page + pageSize;
                request.right = page;
                request.bottom = pageSize;
                presenter.requestInfoList(request);
            }
        });
    }

    @Override
    protected void initListeners() {
        // The presenter is created and registered here, before the tab request; showTabs and the
        // refresh listener depend on it being non-null.
        presenter = new NewsPresenter<InformationActivity>(this);
        presenter.registerEvents();
        adapter = new BaseListAdapter<ExtraInfo>(this, R.layout.ql_item_listview_news_title) {
            @Override
            protected void convert(AdapterHelper helper, ExtraInfo item) {
                helper.setText2(R.id.tv_label, item.title);
                helper.setText2(R.id.tv_date, item.date);
            }
        };
        listView.setAdapter(adapter);

        // The reply arrives through setTabs, which triggers the first list request.
        presenter.requestTabs(12);
    }

    @Override
    protected void initEvents() {
        tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (PullToRefreshListView) findViewById(R.id.ptrlv_information);
        titleView.setText("资讯");

        initLoadMore();
    }

    @Override
    protected void handleHandlerMessage(Message msg) {

    }

    @Override
    public void appendItems(List<ExtraInfo> items) {
        // Ends the pull indicator first, so it stops even for an empty batch.
        listView.onRefreshComplete();
        // A short batch means no more rows, e.g. 7 items with pageSize 10 disables pull-up until a
        // tab change restores it.
        if (items.size() < pageSize) {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        // Batches accumulate in this.items, and the adapter is handed the whole list, not just the
        // new batch.
        this.items.addAll(items);
        adapter.setItems(this.items);
    }

    /**
     * Rebuilding the buttons also resets the selection to tab 0 and sends that tab's first
     * request.
     */
    @Override
    public void setTabs(List<ExtraInfo> tabs) {
        this.tabs = tabs;
        showTabs();
    }
}
