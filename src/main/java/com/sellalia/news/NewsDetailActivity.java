/*
 * Shows one news item's body. initListeners sets the title from the record stored under "hyinfo".
 * When the intent carries a "bh_name" code, it also creates a presenter that requests the detail,
 * which later arrives through showContent. Without a code no request is made and the body stays
 * empty.
 */
package com.sellalia.news;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.OrderRecord;

/**
 * 资讯详情
 */

public class NewsDetailActivity extends BaseActivity implements NewsDetailView {
    private TextView titleView;
    private TextView contentView;

    private NewsPresenter<NewsDetailActivity> presenter = null;

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_news_detail);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void showContent(String text) {
        // Null or empty text clears the view instead of leaving earlier content.
        contentView.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The presenter only exists when a code was passed, hence the null check.
        if (presenter != null) {
            presenter.unregisterEvents();
        }
    }

    @Override
    protected void initListeners() {
        OrderRecord request = readStoredInfo();
        titleView.setText(request == null || TextUtils.isEmpty(request.title) ? "" : request.title);

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // NewsTitlesActivity puts the clicked item's code here.
        String code = getIntent().getStringExtra("bh_name");
        if (!TextUtils.isEmpty(code)) {
            presenter = new NewsPresenter<NewsDetailActivity>(this);
            presenter.registerEvents();
            presenter.requestDetail(code);
        }
    }

    @Override
    protected void initEvents() {
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        // Lets the TextView scroll long content on its own.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * Returns null when nothing is stored; otherwise Gson parses the stored JSON, which throws on
     * malformed text.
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
}
