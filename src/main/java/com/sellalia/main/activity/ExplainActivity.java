/*
 * Shows a web page in a WebView, with the title and URL taken from the "title" and "url" intent
 * extras. initViews reads the extras, initEvents finds the views, and initListeners sets the
 * title, configures the WebView settings and loads the URL, so the views must exist before
 * initListeners runs. PageLoadClient shows the WebView and hides the progress bar once a page
 * finishes loading. The back button closes the screen.
 */
package com.sellalia.main.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;

public class ExplainActivity extends BaseActivity {

	private TextView backView;
	private TextView titleView;
	private WebView webView;
	private String url;
	private String title;
	private ProgressBar progressBar;

	@Override
	protected void onPause() {
		super.onPause();
		// The page is reloaded every time the activity pauses.
		webView.reload();
	}

	@Override
	protected void initViews() {
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
	}

	@Override
	protected void initListeners() {
		titleView.setText(title);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSavePassword(false);

		// On API levels below 17, three named JavaScript interfaces are removed from the WebView.
		if (Build.VERSION.SDK_INT < 17) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
		}



		webView.loadUrl(url);
		// The client is attached after loadUrl is called; its onPageFinished is what reveals the
		// page, so the WebView stays hidden until a load completes.
		webView.setWebViewClient(new PageLoadClient());
	}

	@Override
	protected void initEvents() {
		backView = (TextView) findViewById(R.id.tv_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		webView = (WebView) findViewById(R.id.ql_webview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	protected void loadData() {
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void handleHandlerMessage(Message msg) {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_web);
	}

	private class PageLoadClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			webView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	}
}
