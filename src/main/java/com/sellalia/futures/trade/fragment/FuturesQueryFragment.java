/*
 * Lists futures query results inside a FuturesBaseQueryFragment, with the query kind taken from
 * the query_type argument set by newInstance. EntrustPresenter supplies the header through
 * onColumns and the rows through onItems, and asks getAccount for the request it sends. When the
 * type is 0, tapping a row opens a confirm dialog; confirming stores the row's code as entrustNo
 * and reruns querySelected, so the next getAccount call carries that number once and then clears
 * it. Presenter events stay registered only while the fragment is visible and resumed.
 */
package com.sellalia.futures.trade.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.trade.callback.FundCallback;
import app.trade.presenter.EntrustPresenter;
import app.trade.record.QueryRecord;
import app.trade.request.AccountRequest;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 期货查询
 */
public class FuturesQueryFragment extends FuturesBaseQueryFragment implements FundCallback {

    private EntrustPresenter presenter = null;
    /* 撤单页选中要撤的委托编号，撤单发出后清空 */
    private String entrustNo;

    /**
     * The type is kept in the arguments bundle so it survives fragment recreation; getQueryType
     * reads the same key back, so the fragment needs this factory or an equal bundle.
     */
    public static FuturesQueryFragment newInstance(int type) {
        FuturesQueryFragment fragment = new FuturesQueryFragment();
        Bundle args = new Bundle();
        args.putInt("query_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getQueryType() {
        return getArguments().getInt("query_type");
    }

    @Override
    public AccountRequest getAccount() {
        // The pending entrustNo goes into one request only and is then cleared, so a plain refresh
        // afterwards sends a null entrustNo.
        AccountRequest request = new AccountRequest();
        request.entrustNo = entrustNo;
        entrustNo = null;
        return request;
    }

    @Override
    public void fillRow(AdapterHelper helper, QueryRecord item) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown it re-registers presenter events and re-runs the
        // selected query.
        if (!isHidden()) {
            presenter.registerEvents();
            presenter.querySelected();
        } else {
            presenter.unregisterEvents();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.unregisterEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            presenter.registerEvents();
            presenter.querySelected();
        }
    }

    @Override
    public void initData() {
        super.initData();
        presenter = new EntrustPresenter(this);
        presenter.initColumns();
        // 撤单页：点一行，确认后撤销这笔委托
        if (getQueryType() == 0) {
            queryList.setOnItemClickListener(cancelClickListener);
        }
    }

    private AdapterView.OnItemClickListener cancelClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // item.code is both the number shown in the confirm prompt and the entrustNo sent when
            // OK is pressed.
            final QueryRecord item = adapter.getItem(position);
            final DialogUtils dialog = new DialogUtils(context, "撤单", "确定撤销委托" + item.code + "?", null, false);
            dialog.show();
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    entrustNo = item.code;
                    // The cancel is sent through the normal query: querySelected ends up calling
                    // getAccount, which picks up entrustNo.
                    presenter.querySelected();
                }

                @Override
                public void onClickCancel() {
                }
            });
        }
    };

    @Override
    public void hideQueryProgress() {
        bufferLayout.setVisibility(View.GONE);
        queryList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailure(String result) {

    }

    @Override
    public void onColumns(String fieldName, List<String> fieldNames) {
        // Header views are added to groupLayout without removing earlier ones, so each call appends a
        // fresh set of columns.
        nameView.setText(fieldName);
        nameView.setTextColor(getResources().getColor(R.color.ql_text_main));

        for (String s : fieldNames) {
            TextView tv = new TextView(context);
            // Each column is a fifth of screenWidth wide; five columns span the full screen width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT);
            tv.setLayoutParams(lp);
            tv.setGravity(Gravity.CENTER);
            tv.setText(s);
            tv.setTextColor(getResources().getColor(R.color.ql_text_main));
            tv.setTextSize(14);
            groupLayout.addView(tv);
        }
    }

    @Override
    public void onItems(List<QueryRecord> items) {
        // An empty or null result clears the rows already shown.
        if (items == null) items = new ArrayList<QueryRecord>();
        adapter.setData(items);
    }
}
