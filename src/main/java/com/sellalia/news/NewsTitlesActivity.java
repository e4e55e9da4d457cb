/*
 * Lists news titles for the record stored under "hyinfo". initListeners builds the adapter,
 * creates and registers the presenter and asks for titles. The presenter calls back createRequest
 * to build the query and showTitles with the parsed rows. Tapping a row opens NewsDetailActivity
 * with that row's code. initEvents must have looked up titleView and listView before initListeners
 * runs.
 */
package com.sellalia.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.OrderRecord;

import java.util.List;

/**
 * 资讯标题列表
 */

public class NewsTitlesActivity extends BaseActivity implements NewsTitlesView {
    private TextView titleView;
    private ListView listView;

    private BaseListAdapter<NewsItem> adapter = null;
    private NewsPresenter<NewsTitlesActivity> presenter = null;

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_news_titles);
    }

    @Override
    protected void loadData() {

    }

    /**
     * No header sits above this plain ListView, so position i indexes the adapter directly.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(NewsTitlesActivity.this, NewsDetailActivity.class);
            intent.putExtra("bh_name", adapter.getItem(i).code);
            startActivity(intent);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Assumes initListeners has already created the presenter.
        presenter.unregisterEvents();
    }

    @Override
    protected void initListeners() {
        OrderRecord request = readStoredInfo();
        titleView.setText(request == null || TextUtils.isEmpty(request.title) ? "" : request.title);

        // Each row shows the item's title in the label and its date beside it.
        adapter = new BaseListAdapter<NewsItem>(appContext, R.layout.ql_item_listview_news_title) {
            @Override
            protected void convert(AdapterHelper helper, NewsItem item) {
                helper.setText2(R.id.tv_label, item.title);
                helper.setText2(R.id.tv_date, item.date);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        presenter = new NewsPresenter<NewsTitlesActivity>(this);
        presenter.registerEvents();
        // Comes after the adapter exists, because the reply is passed to showTitles, which writes
        // to it.
        presenter.requestTitles();
    }

    @Override
    protected void initEvents() {
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.lv_news);

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Same lookup as in NewsDetailActivity: null when nothing is stored, else the JSON parsed by
     * Gson.
     */
    public OrderRecord readStoredInfo() {
        String requestInfo = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(requestInfo)) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(requestInfo, OrderRecord.class);
    }

    @Override
    protected void handleHandlerMessage(Message msg) {

    }

    @Override
    public void showTitles(List<NewsItem> data) {
        // Null from a failed request, or empty data, keeps whatever rows are already shown.
        if (data == null || data.size() == 0) {
            return;
        }
        adapter.setItems(data);
    }

    @Override
    public NewsRequest createRequest() {
        // Returning null here makes requestTitles send nothing.
        OrderRecord request = readStoredInfo();
        if (request == null) {
            return null;
        }
        NewsRequest news = new NewsRequest();
        news.code = request.code;
        news.name = request.name;
        news.type = -1;
        return news;
    }
}
