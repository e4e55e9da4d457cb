/*
 * Shows the futures holdings as a six-column list with a loading, error and retry panel, and
 * broadcasts the code of a tapped row. HoldingPresenter drives it through the OrderCallback
 * methods: onColumns fills the header, onHoldings swaps in the rows, and the progress and message
 * callbacks switch between the list and the buffer panel. Holdings are reloaded whenever the
 * fragment becomes visible, either one second after onResume or when it is unhidden. Presenter
 * events stay registered only while it is shown. selectedPosition tracks the highlighted row and
 * is reset whenever new data arrives.
 */
package com.sellalia.futures.trade.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.trade.callback.OrderCallback;
import app.trade.presenter.HoldingPresenter;
import app.trade.record.QueryRecord;
import lib.futures.trade.mvp.event.FuturesPositionSelectEvent;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.CommonAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 期货持仓查询
 */
public class FuturesPositionFragment extends BaseFragment implements OrderCallback {

    private static final String TAG = FuturesPositionFragment.class.getSimpleName();

    /**
     * Header cells are filled in order by onColumns; index i of the field names goes to the
     * i-th view here.
     */
    private List<TextView> headerViews = new ArrayList<>();
    private ListView listView;
    private RelativeLayout rlBuffer;
    private ProgressBar progressBar;
    private TextView tvTip;
    private Button btnRetry;

    private List<QueryRecord> fields = new ArrayList<>();
    private CommonAdapter<QueryRecord> adapter = null;
    private HoldingPresenter presenter = null;
    /**
     * Adapter index of the highlighted row, or -1 when none; onItemClick reads it to clear the
     * previous row's selected flag before storing the new index.
     */
    private int selectedPosition = -1;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_futures_position;
    }

    @Override
    public void handleMessage2(Message msg) {

    }

    @Override
    public void initData() {

        // showColumns only needs headerViews, which initViews has already filled; callbacks that
        // touch the adapter, such as onHoldings, need initAdapter to have run first.
        presenter = new HoldingPresenter(this);
        presenter.showColumns();
        initAdapter();

    }

    /**
     * 适配数据列表
     */
    private void initAdapter() {

        adapter = new CommonAdapter<QueryRecord>(context, R.layout.ql_item_listview_futures_position) {
            @Override
            protected void convert(ViewHolder viewHolder, QueryRecord stockInfo) {

                List<TextView> tvs = new ArrayList<>();
                tvs.add((TextView) viewHolder.getView(R.id.tv_filed1));
                tvs.add((TextView) viewHolder.getView(R.id.tv_filed2));
                tvs.add((TextView) viewHolder.getView(R.id.tv_filed3));
                tvs.add((TextView) viewHolder.getView(R.id.tv_filed4));
                tvs.add((TextView) viewHolder.getView(R.id.tv_filed5));
                tvs.add((TextView) viewHolder.getView(R.id.tv_filed6));

                // Each record must hold at least six entries in values. Entry i goes to the i-th
                // cell, and a null or empty entry shows as a blank cell.
                int position = 0;
                for (TextView tv : tvs) {
                    String field = stockInfo.values.get(position);
                    tv.setText(TextUtils.isEmpty(field) ? "" : field);
                    position++;
                }
                // Selected rows get the red background. A colour of 0 is fully transparent, which
                // also clears a red background left on a recycled row view.
                viewHolder.getView(R.id.ll_group).setBackgroundColor(stockInfo.selected ? getActivity().getResources().getColor(R.color.bg_red) : 0);
            }
        };

        // listView is assigned in initViews, so initViews has to run before initData for this call
        // to succeed.
        listView.setAdapter(adapter);
        /**
         * listView的点击事件
         */
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void initViews() {
        headerViews.add((TextView) rootView.findViewById(R.id.tv_filed1));
        headerViews.add((TextView) rootView.findViewById(R.id.tv_filed2));
        headerViews.add((TextView) rootView.findViewById(R.id.tv_filed3));
        headerViews.add((TextView) rootView.findViewById(R.id.tv_filed4));
        headerViews.add((TextView) rootView.findViewById(R.id.tv_filed5));
        headerViews.add((TextView) rootView.findViewById(R.id.tv_filed6));

        // The header row reuses the row layout ids, so only its background sets it apart from the
        // data rows.
        rootView.findViewById(R.id.ll_group).setBackgroundResource(R.color.ql_divider);

        listView = (ListView) rootView.findViewById(R.id.listview);


        rlBuffer = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);

        progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
        tvTip = (TextView) rootView.findViewById(R.id.tv_tip);
        btnRetry = (Button) rootView.findViewById(R.id.btn_retry);
    }

    @Override
    public void onHoldings(List<QueryRecord> stockInfos) {
        adapter.setData(stockInfos);
        // The old index points into the previous list, so it is dropped rather than used to clear
        // a flag on the new rows.
        selectedPosition = -1;
    }

    @Override
    public void showHoldingsProgress() {
        // Loading state: the list is hidden and the buffer panel shows only the spinner, with any
        // earlier error text and retry button removed.
        listView.setVisibility(View.GONE);
        rlBuffer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        tvTip.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
    }

    @Override
    public void hideHoldingsProgress() {
        listView.setVisibility(View.VISIBLE);
        rlBuffer.setVisibility(View.GONE);
    }

    @Override
    public void onMessage(String result) {
        // Turns the buffer panel from spinner into error state. Setting the listener again on each
        // call replaces the previous one, so a tap on retry always triggers exactly one
        // loadHoldings.
        progressBar.setVisibility(View.GONE);
        tvTip.setVisibility(View.VISIBLE);
        tvTip.setText(result);
        btnRetry.setVisibility(View.VISIBLE);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadHoldings();
            }
        });
    }

    @Override
    public void onColumns(List<String> fieldNames, List<Integer> fieldWidths) {

        // Null or empty names leave the header as it was. Otherwise name i labels header cell i,
        // so at most six names fit the six header views.
        if (fieldNames == null || fieldNames.size() == 0) return;

        int position = 0;
        for (String fieldName : fieldNames) {
            headerViews.get(position).setText(fieldName);
            position++;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment re-registers presenter events and reloads. Hiding it only
        // unregisters, so the rows already shown stay in the adapter.
        if (!hidden) {
            presenter.registerEvents();
            presenter.loadHoldings();
        } else {
            presenter.unregisterEvents();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Events are dropped while the fragment is paused; onResume registers them again.
        presenter.unregisterEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            presenter.registerEvents();
            // The reload runs one second (1000 ms) after resume on the fragment's handler, and
            // only if the fragment is not hidden at that moment of resume.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.loadHoldings();
                }
            }, 1000);

        }
    }

    /**
     * listView的点击事件：改变选中项背景并发送选中事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            LogUtil.logInfoWithTag(TAG, "click position:" + position);
            // Marks the tapped record, clears the flag on the previously selected record, then
            // redraws all rows so the backgrounds match the flags.
            QueryRecord stockInfo = adapter.getItem(position);
            stockInfo.selected = true;
            if (selectedPosition != -1) {
                adapter.getItem(selectedPosition).selected = false;
            }

            selectedPosition = position;
            adapter.notifyDataSetChanged();

            // Other subscribers learn the tapped record's code through a
            // FuturesPositionSelectEvent on the default EventBus.
            EventBus.getDefault().post(new FuturesPositionSelectEvent(stockInfo.code));
        }
    };
}
