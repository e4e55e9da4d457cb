/*
 * Shows a ranking list for one page flag, with a row of sortable header cells above it. initViews
 * reads the page flag from the fragment arguments and finds the views, and initData then uses
 * those views to build one clickable header cell per sort field, set up the list adapter and send
 * the first request. Requests go out through the shared app.mHqNet object with this fragment's
 * handler, and handleMessage2 passes the returned stock list to the adapter only when its pageFlag
 * matches. Clicking a header cell flips that column's direction and resends the request with a
 * sort type. The horizontal scroll views for the header and the rows are collected in scrollViews,
 * and each newly added one starts at the current scroll offset.
 */
package com.sellalia.hq.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dataset.RequestBuilder;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.BdzsQuoteAdapter;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.ProtocolHeader;
import com.sellalia.common.bean.StockListEx;
import com.sellalia.common.view.HScrollViewBDZS;
import com.sellalia.utils.CompoundDrawables;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.QuoteFieldUtils;

import java.util.ArrayList;
import java.util.List;

public class BDZSFragment extends BaseFragment implements View.OnClickListener {

	private static final String logTag = BaseFragment.class.getSimpleName();

	TextView 		  titleView;
	HScrollViewBDZS   headerScrollView;
	LinearLayout 	  groupLayout;
	ListView 		  listView;

	public HScrollViewBDZS scrollView;


	BdzsQuoteAdapter adapter;															// 适配器

	private ProtocolHeader request;
	private List<Integer> fieldIds;

	private TextView selectedTextView;													// 选中的排序TextView显示
	private View selectedRow;															// 选中的排序行显示

	protected List<HScrollViewBDZS> scrollViews = new ArrayList<HScrollViewBDZS>();		// 横向滚动view集合

	/**
	 * Holds the fieldId of the last clicked sort column, not its position in fieldIds; -1 means no
	 * column has been clicked yet.
	 */
	private int selectedIndex = -1;														// 当前选中的参数

	/**
	 * Stays -1 until initViews reads the argument. It is sent as the stock type and used to filter
	 * replies.
	 */
	int pageFlag = -1;

	/**
	 * Does nothing while there is no network object, so request stays null. The header is created
	 * once and then reused, so a sortType set by a header click is kept for later refreshes from
	 * onResume.
	 */
	private void requestRanking() {
		if (app.mHqNet == null) {
			return;
		}
		LogUtil.logVerboseWithTag(logTag, "请求波动指数");
		if (request == null) {
			request = new ProtocolHeader();
		}
		request.market = 18;
		request.stockType = (byte)pageFlag;
		// The handler is set before every send because the network object is shared, so the reply
		// comes back to this fragment.
		app.mHqNet.setHandler(handler);
		RequestBuilder.sendRankRequestWithType(app.mHqNet, request, fieldIds, pageFlag);
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onResume() {
		super.onResume();
		requestRanking();
	}

	@Override 
	public void initData() {
		scrollViews.add(headerScrollView);
		titleView.setTextColor(getResources().getColor(R.color.ql_zx_list_text));
		titleView.setBackgroundColor(getResources().getColor(R.color.ql_zx_list_title_bg));
		// 排序字段
		fieldIds = new ArrayList<>();
		// This order fixes the order of the header cells and the column list given to the adapter
		// and the request, which keeps headers and row cells aligned.
		fieldIds.add(5);
		fieldIds.add(23);
		fieldIds.add(17);
		fieldIds.add(6);
		fieldIds.add(24);
		fieldIds.add(2);
		fieldIds.add(3);
		fieldIds.add(4);
		fieldIds.add(1);
		for (Integer fieldId : fieldIds) {
			LinearLayout layout = new LinearLayout(context);
			// Each cell is a fifth of the screen wide, so five columns are visible at once. For
			// example, on a 1080 px screen the nine cells are 216 px each, 1944 px in all, and the
			// rest is reached by scrolling sideways.
			layout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/5, LinearLayout.LayoutParams.MATCH_PARENT));
			layout.setGravity(Gravity.CENTER);
			layout.setBackgroundColor(getResources().getColor(R.color.ql_zx_list_title_bg));

			TextView label = new TextView(context);
			label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			label.setGravity(Gravity.CENTER);
			label.setText(QuoteFieldUtils.getFieldLabel(fieldId));
			label.setTextColor(getResources().getColor(R.color.text_keyboard));

			// Each cell gets its own listener, so the sort direction is tracked separately for
			// each column.
			layout.setOnClickListener(new SortClickListener(fieldId, label));
			layout.addView(label);
			groupLayout.addView(layout);
		}
		adapter = new BdzsQuoteAdapter(context, screenWidth, fieldIds,this);
		listView.setAdapter(adapter);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		requestRanking();
	}

	@Override
	public void initViews() {
		Bundle bundle = getArguments();
		if(bundle != null){
			pageFlag = bundle.getInt("pageFlag", -1);
		}
		titleView = (TextView) rootView.findViewById(R.id.tv_name);
		headerScrollView = (HScrollViewBDZS) rootView.findViewById(R.id.hsvc);
		groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
		listView = (ListView) rootView.findViewById(R.id.lv_bdzs);
	}

	public static BDZSFragment newInstance (final int pageFlag) {
		Bundle bundle = new Bundle();
		bundle.putInt("pageFlag", pageFlag);
		BDZSFragment fragment = new BDZSFragment();
		fragment.setArguments(bundle);
		return fragment ;
	}

	@Override
	public int getLayoutId() {
		return R.layout.ql_fragment_bdzs;
	}

	@Override
	public void handleMessage2(Message msg) {
		LogUtil.logWarnWithTag(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
		// Codes 100 and 101 with arg1 17 are handled in the same way, and all other messages are
		// ignored. The pageFlag check keeps replies meant for another instance of this fragment
		// from replacing this list.
		switch (msg.what) {
		case 100:
			switch (msg.arg1) {
			case 17: {
				if (msg.obj instanceof StockListEx) {
					StockListEx stockList = (StockListEx) msg.obj;
					if (stockList != null && stockList.pageFlag == pageFlag) {
						 adapter.setData(stockList.stocks);
					}
				}
			}
			break;
			}
			break;
		case 101:
			if (msg.arg1 == 17) {
				if (msg.obj instanceof StockListEx) {
					StockListEx stockList = (StockListEx) msg.obj;
					if (stockList != null && stockList.pageFlag == pageFlag) {
						adapter.setData(stockList.stocks);
					}
				}
			}
			break;
		}
	}

	// 排序点击监听
	private class SortClickListener implements View.OnClickListener {

		private int fieldId;
		private TextView textView;
		/**
		 * Starts true, so the first click on a column flips it to false and shows the down arrow.
		 */
		private boolean ascending = true;

		public SortClickListener(int fieldId, TextView label) {
			this.fieldId = fieldId;
			textView = label;
		}

		@Override
		public void onClick(View v) {
			// If still null after the retry, there is no network, and the click is ignored with no
			// visual change.
			if (request == null) {
				requestRanking();
			}
			if (request == null) {
				return;
			}
			v.setBackgroundColor(getResources().getColor(R.color.ql_hybj_filed_selected_bg));
			// The previous column is cleared only when a different column is clicked. For example,
			// clicking A twice gives down and then up, and clicking B next clears A's arrow and
			// background and shows down on B.
			if (selectedIndex != -1 && selectedIndex != fieldId) {
				if (selectedTextView != null) {
					selectedTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,0,0);
				}
				if (selectedRow != null) {
					selectedRow.setBackgroundColor(getResources().getColor(R.color.ql_hybj_filed_bg));
				}
			}

			if (ascending) {
				ascending = false;
				CompoundDrawables.setTextViewDrawables(context, textView, 0, 0, R.mipmap.sort_down, 0);
			} else {
				ascending = true;
				CompoundDrawables.setTextViewDrawables(context, textView, 0, 0, R.mipmap.sort_up, 0);
			}
			// Reuses the header built in requestRanking, which the start of onClick makes sure exists.
			request.sortType = (byte) QuoteFieldUtils.getSortType(fieldId, ascending);
			app.mHqNet.setHandler(handler);
			RequestBuilder.sendRankRequestWithType(app.mHqNet, request, fieldIds, pageFlag);

			// Remembers this column so that a later click on another column can reset it.
			selectedIndex = fieldId;
			selectedTextView = textView;
			selectedRow = v;
		}
	}
	
	/**
	 * Aligns the new scroll view with the last registered one and skips this when that offset is
	 * 0. The scroll is posted so it runs after the current layout work, and the view is then given
	 * the shared list.
	 */
	public void addScrollView(final HScrollViewBDZS newScrollView) {
		if(!scrollViews.isEmpty()) {
			int size = scrollViews.size();
			final int lastScrollX = scrollViews.get(size - 1).getScrollX();
			if(lastScrollX != 0) {
				listView.post(new Runnable() {
					@Override
					public void run() {
						newScrollView.scrollTo(lastScrollX, 0);
					}
				});
			}
		}
		
		scrollViews.add(newScrollView);
		newScrollView.setViews(scrollViews,this);
	}

}
