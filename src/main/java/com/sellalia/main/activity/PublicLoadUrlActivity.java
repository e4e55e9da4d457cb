/*
 * Shows a web page in a WebView, with a caption above it; both the address and the caption come
 * from Intent extras. initData sets the layout and calls initEvents, which finds the views and
 * configures the WebView. initViews reads the extras, initListeners sets the title and starts
 * loading, and loadData wires the back button. The progress bar is driven by the WebViewClient's
 * page callbacks.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.StringUtils;

/**
 * 公共网页加载显示页面
 */
public class PublicLoadUrlActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 传递页面内容标题的键
     */
    public static String titleKey = "title";
    /**
     * 传递加载的连接地址url的键
     */
    public static String addressUrlKey = "addressUrl";
    /**
     * 链接地址
     */
    private String url = "";

    private TextView backView;
    private TextView titleView;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * 页面中显示的标题内容
     */
    private String title;

    /**
     * 网页加载设置
     */
    private void initWebView() {
        // JavaScript, DOM storage and database storage are turned on. File access, from the
        // WebView and from file URLs, is turned off.
        final WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");


        // The progress bar is shown when a page starts and hidden when it finishes or a resource
        // error is reported.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.GONE);
            }


            // Every link is loaded in this same WebView instead of being handed to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public Intent getIntent() {
        return super.getIntent();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            finish();
        }
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            // Extras that are absent leave null; initListeners turns null or empty values into "".
            url = intent.getStringExtra(addressUrlKey);
            title = intent.getStringExtra(titleKey);
        }
    }

    @Override
    protected void initListeners() {
        titleView.setText(StringUtils.isEmpty(title) ? "" : title);

        // With no address, loadUrl is called with an empty string.
        webView.loadUrl(StringUtils.isEmpty(url) ? "" : url);
    }

    @Override
    public void initEvents() {
        backView = (TextView) findViewById(R.id.tv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        initWebView();
    }

    @Override
    protected void loadData() {
        backView.setOnClickListener(this);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.publicloadurl_activity);
        // Runs right after setContentView so that the views and WebView settings exist before the
        // other lifecycle steps use them.
        initEvents();
    }

    @Override
    public void handleHandlerMessage(Message msg) {

    }

}
