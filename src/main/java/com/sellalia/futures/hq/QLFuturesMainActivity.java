/*
 * Futures quote screen that acts as the FuturesView for FuturesPresenter. BaseActivity's hooks
 * split the setup: initData sets the layout, initEvents finds the views and builds the bars, list,
 * presenter and adapter, initListeners starts the presenter, and loadData wires the clicks to
 * presenter calls. Handler messages 100 and 101 carry a StockListEx that is handed to the adapter
 * with the presenter's push ids as the column list. The header's horizontal scroller and every
 * row's scroller join one shared list, and an idle list scrolled near its end asks the presenter
 * for more rows.
 */
package com.sellalia.futures.hq;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockListEx;
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.stockmarket.MarketItem;
import com.sellalia.stockmarket.StockMarketActivity;
import com.sellalia.stockmarket.SubtitleAdapter;
import com.sellalia.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情 按钮 期货行情
 *
 */
public class QLFuturesMainActivity extends BaseActivity implements FuturesView {
	public static final String TAG = QLFuturesMainActivity.class.getSimpleName();

	private FuturesListAdapter futuresListAdapter;
	private TextView nameView;
	/** 标题栏 */
	private RecyclerView titleRecycler;
	private SubtitleAdapter titleAdapter;
	private LinearLayoutManager titleLayoutManager;
	/** 底部选择条 */
	private RecyclerView bottomRecycler;
	private SubtitleAdapter bottomAdapter;
	private LinearLayoutManager bottomLayoutManager;
	private LinearLayout groupLayout;
	private TextView backView;
	private TextView titleView;
	private FuturesPresenter futuresPresenter;
	private ListView listView;
	private HScrollViewZx headerScroll;
	/**
	 * Shared by the header and every row scroller created by the adapter; each new member is given
	 * the whole list.
	 */
	protected List<HScrollViewZx> headerScrolls =  new ArrayList<HScrollViewZx>();
	/**
	 * These three hold the latest onScroll values so onScrollStateChanged can test the distance to
	 * the end.
	 */
	private int firstVisibleItem;
	private int visibleItemCount;
	private int totalItemCount;

	@Override
	public void showLoading() {
		showLoadingDialog("正在加载中");
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initListeners() {
		futuresPresenter.start();
	}

	@Override
	protected void initEvents() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("期货行情");
		backView = (TextView) findViewById(R.id.tv_back);

		titleRecycler = (RecyclerView) findViewById(R.id.first_subtitle);

		titleLayoutManager = new LinearLayoutManager(this);
		titleLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		titleRecycler.setHasFixedSize(true);
		titleRecycler.setLayoutManager(titleLayoutManager);
		titleAdapter = new SubtitleAdapter(this, screenWidth - 30);
		titleRecycler.setAdapter(titleAdapter);

		bottomRecycler = (RecyclerView) findViewById(R.id.bottom_title);
		bottomLayoutManager = new LinearLayoutManager(this);
		bottomLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		bottomRecycler.setHasFixedSize(true);
		bottomRecycler.setLayoutManager(bottomLayoutManager);
		bottomAdapter = new SubtitleAdapter(this, screenWidth - 30,1);
		bottomRecycler.setAdapter(bottomAdapter);

		groupLayout = (LinearLayout) findViewById(R.id.ll_group);
		nameView= (TextView) findViewById(R.id.tv_name);
		nameView.setTextColor(getResources().getColor(R.color.ql_text_main));
		nameView.setText("名称");

		listView = (ListView) findViewById(R.id.lv_zx);
		headerScroll = (HScrollViewZx) findViewById(R.id.hsvc);
		addHeaderScroll(headerScroll);
		ImageView searchBtn = (ImageView) findViewById(R.id.search_btn);
		// The presenter and adapter are created here, so initListeners, which calls start, must
		// run after this method.
		futuresPresenter = new FuturesPresenter(this,appContext,app, messageHandler);
		futuresListAdapter = new FuturesListAdapter(this, screenWidth,this);
		listView.setAdapter(futuresListAdapter);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//停止滑动且接近底部时加载更多
				if(scrollState == SCROLL_STATE_IDLE){
					// Triggers within five rows of the end, e.g. first 10, visible 8, total 22: 10
					// + 8 + 5 = 23 >= 22, so more rows are loaded.
					if(firstVisibleItem+visibleItemCount+5>=totalItemCount){
						futuresPresenter.loadMore();
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				QLFuturesMainActivity.this.visibleItemCount = visibleItemCount;
				QLFuturesMainActivity.this.firstVisibleItem=firstVisibleItem;
				QLFuturesMainActivity.this.totalItemCount=totalItemCount;
				LogUtil.logVerboseWithTag(TAG,"onScroll--->firstVisibleItem = "+firstVisibleItem+", "
						+ "visibleItemCount = "+visibleItemCount+", "
						+ "totalItemCount = "+totalItemCount + ", "
						+ "mCount = " + futuresListAdapter.getCount());
			}
		});
	}

	@Override
	protected void loadData() {
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		titleAdapter.setOnItemClickListener(new StockMarketActivity.OnRowClickListener() {
			@Override
			public void onRowClick(View view, Object item) {
				futuresPresenter.onTitleSelected(view, item);
			}
		});
		bottomAdapter.setOnItemClickListener(new StockMarketActivity.OnRowClickListener() {
			@Override
			public void onRowClick(View view, Object item) {
				futuresPresenter.onBottomItemSelected(view,item);
			}
		});
		nameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				futuresPresenter.clearSortArrows();
			}
		});

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The layout is set here, and initEvents' findViewById calls depend on it being inflated.
		setContentView(R.layout.ql_activity_futuresmain_layout);
	}

	/* 消息处理 */
	@Override
	protected void handleHandlerMessage(Message msg) {
		LogUtil.logWarnWithTag(TAG,"what:"+msg.what+" arg1:"+msg.arg1);
		switch (msg.what) {
			case 100:
			// Both message types take the same path; 101 only adds a log line.
			case 101:
				if(msg.what == 101){
					LogUtil.logWarnWithTag(TAG,"handleMessage--->MSG_PUSH_DATA");
				}
				StockListEx stockListEx = (StockListEx) msg.obj;
				// The push ids double as the adapter's column list, so row cells line up with the
				// header built in showPushItems.
				showFuturesQuotes(stockListEx.stocks,futuresPresenter.getPushIds());
				dismissLoadingDialog();
				break;
			default:
				break;
		}
	}

	@Override
	public void showTitles(ArrayList<MarketItem> items){
		titleAdapter.setItems(items);
		titleAdapter.notifyDataSetChanged();
	}

	@Override
	public void showBottomItems(ArrayList<MarketItem> items){
		bottomAdapter.setItems(items);
		bottomAdapter.notifyDataSetChanged();
	}

	@Override
	public void showPushItems(ArrayList<MarketItem> items) {
		// Rebuilt from scratch on every call; items 0 and 1 are skipped, so header cell k matches
		// the adapter's value cell k for column k + 2.
		groupLayout.removeAllViews();
		for (int i = 2; i < items.size(); i++) {
			TextView textView = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT);
			textView.setLayoutParams(params);
			textView.setGravity(Gravity.CENTER);
			textView.setText(items.get(i).getName());
			// The tag carries the MarketItem so the click listener knows which column to sort.
			textView.setTag(items.get(i));
			textView.setOnClickListener(tagClickListener);
			// A selected column, the one currently sorted, is drawn in red.
			if(items.get(i).getSelectState()==0) {
				textView.setTextColor(getResources().getColor(R.color.ql_text_main));
			}else{
				textView.setTextColor(Color.RED);
			}
			groupLayout.addView(textView);
		}
	}
	/* 点击排序监听 列表表头排序监听 */
	private View.OnClickListener tagClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MarketItem marketItem = (MarketItem) v.getTag();
			futuresPresenter.onPushSortClick(marketItem);
		}
	};

	/**
	 * 显示期货行情列表
	 * @param stockDatas
	 */
	public void showFuturesQuotes(List<StockData> stockDatas, List<Integer> pushIds) {
		futuresListAdapter.setData(stockDatas, pushIds);
	}

	public void addHeaderScroll(HScrollViewZx header) {
		// The list is added to before setViews, so the new scroller sees itself and all earlier
		// ones.
		headerScrolls.add(header);
		header.setViews(headerScrolls);
	}

}
