package com.sellalia.futures.trade.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.futures.trade.mvp.bean.FuturesItemBean;
import lib.futures.trade.mvp.presenter.FuturesQueryPresenter;
import lib.futures.trade.mvp.request.FuturesQueryRequest;
import lib.futures.trade.mvp.view.IFuturesQueryView;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.ViewHolder;

import java.util.List;

/**
 * 期货查询
 */
public class FuturesQueryFragment extends FuturesBaseQueryFragment implements IFuturesQueryView {

    private FuturesQueryPresenter presenter = null;

    public static FuturesQueryFragment newInstance(int type) {
        FuturesQueryFragment fragment = new FuturesQueryFragment();
        Bundle args = new Bundle();
        args.putInt("query_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getQueryType() {
        // The fragment must be built through newInstance, or getArguments() is null here.
        return getArguments().getInt("query_type");
    }

    @Override
    public FuturesQueryRequest createQueryRequest() {
        return new FuturesQueryRequest();
    }

    @Override
    public void bindItem(ViewHolder viewHolder, FuturesItemBean item) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isHidden() already reflects the new state at this point, so it matches the hidden
        // argument.
        if (!isHidden()) {
            presenter.register();
            presenter.query();
        } else {
            presenter.unregister();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.unregister();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            presenter.register();
            presenter.query();
        }
    }

    @Override
    public void initData() {
        super.initData();
        presenter = new FuturesQueryPresenter(this);
        presenter.init();
    }

    @Override
    public void hideLoading() {
        rlBuffer.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadError(String result) {

    }

    @Override
    public void setTableHeader(String fieldName, List<String> fieldNames) {
        // Header views are added to llHeader without removing earlier ones, so each call appends a
        // fresh set of columns.
        tvFirstHeader.setText(fieldName);
        tvFirstHeader.setTextColor(getResources().getColor(R.color.ql_text_main));

        for (String s : fieldNames) {
            TextView tv = new TextView(context);
            // Each column is one fifth of the screen width; with more than five fields the header
            // runs wider than the screen.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT);
            tv.setLayoutParams(lp);
            tv.setGravity(Gravity.CENTER);
            tv.setText(s);
            tv.setTextColor(getResources().getColor(R.color.ql_text_main));
            tv.setTextSize(14);
            llHeader.addView(tv);
        }
    }

    @Override
    public void showQueryList(List<FuturesItemBean> items) {
        // An empty or null result keeps the rows already shown instead of clearing the list.
        if (items == null || items.size() == 0) return;
        adapter.setData(items);
    }
}
