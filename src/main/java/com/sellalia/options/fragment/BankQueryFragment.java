/*
 * Shows a transfer list under a horizontally scrolling header whose columns come from trade
 * config. The "isBank" argument picks which config section is read. initViews finds the views, and
 * initData, which uses those views, builds the header and an adapter over the same column keys.
 * Every LinkageHScrollView registered through addScrollView scrolls with the others, because a
 * scroll on any one is copied to all the rest.
 */
package com.sellalia.options.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.BankQueryAdapter;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.StockDetail;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class BankQueryFragment extends BaseFragment implements LinkageHScrollView.OnScrollChangedListener{
    private LinkageHScrollView headerScroll;
    private LinearLayout columnContainer;
    private ListView listView;

    /**
     * Created in initData; updateList needs it to exist already.
     */
    private BankQueryAdapter adapter;
    private List<String> columnTitles; // 表头
    /**
     * Cleared and refilled on each config load, so repeated loads never add duplicate keys.
     */
    private List<Integer> columnKeys = new ArrayList<>(); // 表头对应属性值
    private List<StockDetail> bankList; // 列表数据

    private ConfigParser tradeCfg = null;
    /**
     * Every horizontally linked scroller, the header one included; onScrollChanged copies a scroll
     * from one to all of the others.
     */
    protected List<LinkageHScrollView> scrollViews = new ArrayList<>();

    private int dividerColor;
    private int textColor;
    private View bankListItemView;

    /**
     * Stays true only when there are no arguments at all. A bundle without "isBank" gives false,
     * because Bundle.getBoolean defaults to false.
     */
    private boolean bankMode = true; // true时读取opt_银衍转账配置,false时读取tra_银证转账配置


    public static BankQueryFragment newInstance(Bundle bundle, List<StockDetail> bankList) {
        BankQueryFragment fragment = new BankQueryFragment();
        fragment.setArguments(bundle);
        // The list is stored as given and later passed to the adapter.
        fragment.bankList = bankList;

        return fragment;
    }

    /**
     * 设置查询项内容
     */
    private void loadColumnConfig() {
        // 获取交易配置
        if (tradeCfg == null) {
            // The config is fetched once and reused on later calls.
            tradeCfg = app.getTradeCfg();
        }

        if (getArguments() != null) {
            bankMode = getArguments().getBoolean("isBank");
        }

        columnTitles = new ArrayList<>();
        List<String> rqy = new ArrayList<>();
        columnKeys.clear();
        // 读取c2到c5的列表属性
        for (int i = 1; i < 5; i++) {
            String key = "c" + (i + 1);
            String value;
            if(bankMode) {
                value = tradeCfg.getString("opt_银衍转账", key, "");
            }else{
                value = tradeCfg.getString("tra_银证转账", key, "");
            }
            String name = StringUtils2.getField(value, 1, ',');
            String fieldStr = StringUtils2.getField(value, 3, ',');
            // Comma field 1 is the title, and comma field 3 holds the column key as its first
            // colon field.
            int columnKey = StringUtils2.getIntField(fieldStr, 1, ':');
            columnTitles.add(name);
            columnKeys.add(columnKey);
        }
    }

    public void updateList(List<StockDetail> list) {
        adapter.setData(bankList);
    }

    // 初始化转账列表
    @Override
    public void initData() {
        // loadColumnConfig must run before the header loop, since it fills columnTitles and
        // columnKeys.
        this.loadColumnConfig();

        bankListItemView.setVisibility(View.VISIBLE);

        // 给表头添加相应的字符
        for (int i = 0; i < columnKeys.size(); i++) {
            TextView tv = new TextView(context);
            // Each header cell is a fifth of the screen wide, and the adapter is given screenWidth
            // to size its row cells.
            LinearLayout.LayoutParams columnLayoutParams = new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT);
            tv.setLayoutParams(columnLayoutParams);
            tv.setGravity(Gravity.CENTER);
            tv.setText(columnTitles.get(i));
            tv.setTextColor(textColor);
            tv.setPadding(0, 15, 0, 15);
            tv.setTextSize(16.0F);
            tv.setBackgroundColor(dividerColor);
            columnContainer.addView(tv);
        }

        // The adapter gets the same columnKeys, so row cells follow header order.
        adapter = new BankQueryAdapter(getActivity(), screenWidth, columnKeys, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void initViews() {
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);

        rootView.findViewById(R.id.tv_name).setBackgroundColor(dividerColor);
        headerScroll = (LinkageHScrollView) rootView.findViewById(R.id.lhsv);
        // The header scroller is registered first, so it joins the linked scrolling.
        addScrollView(headerScroll);
        columnContainer = (LinearLayout) rootView.findViewById(R.id.ll_group);

        listView = (ListView) rootView.findViewById(R.id.lv_query);

        bankListItemView = rootView.findViewById(R.id.view_bank_list_item);
    }

    public void addScrollView(LinkageHScrollView scrollView) {
        scrollView.setOnScrollViewListener(this);
        scrollViews.add(scrollView);
    }

    @Override
    public void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The source view is skipped so a scroll is not sent back to itself; every other view
        // moves to the same x and y.
        for (LinkageHScrollView v : scrollViews) {
            if (scrollView == v) continue;
            v.smoothScrollTo(x, y);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_bank_query;
    }

    /**
     * No network replies are handled by this fragment.
     */
    @Override
    public void handleMessage2(Message msg) {

    }
}
