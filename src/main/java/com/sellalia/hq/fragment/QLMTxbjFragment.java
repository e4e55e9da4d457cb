/*
 * Shows an option chain as three side-by-side lists: left-side option rows, a middle strike column
 * and right-side option rows, under a header for the underlying contract. initData reads the
 * intent extras, builds the column titles, adapters and scroll syncing, and onResume calls
 * refreshHeader to send a quote request, subscribe to the chain for the chosen month, and start a
 * one-minute menu refresh. Replies arrive in handleMessage2, which fills quoteList and calls
 * loadTData to split it into the three adapters' data. Row or header taps store an OrderRecord as
 * JSON under "hyinfo" and open SubMainActivity, and visibleIndex decides which side is shown and
 * which middle-column listener reports selections.
 */
package com.sellalia.hq.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import app.dataset.RequestBuilder;
import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.adapter.LeftQuoteAdapter;
import com.sellalia.common.adapter.RightQuoteAdapter;
import com.sellalia.common.adapter.PolicyAdapter;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.bean.StockListEx;
import com.sellalia.common.bean.StockSnapshotList;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.view.CustomListView;
import com.sellalia.common.view.TxbjHsclView;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.QuoteFieldUtils;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * T型报价Fragment
 */
public class QLMTxbjFragment extends BaseFragment implements OnClickListener, OnScrollListener {

	private static final String TAG = QLMTxbjFragment.class.getSimpleName();

	/**
	 * Adapters for the three lists, rebuilt by initAdapters and fed by loadTData.
	 */
	private LeftQuoteAdapter leftAdapter;
	private RightQuoteAdapter rightAdapter;
	private PolicyAdapter midAdapter;
	private LinearLayout entryLayout;
	/**
	 * Horizontally scrolled column containers; each side has a title and a body view, grouped in
	 * leftSyncViews and rightSyncViews so bindSyncScroll can scroll them together.
	 */
	private TxbjHsclView syncTitleLeft;
	private TxbjHsclView syncLeft;
	private TxbjHsclView syncTitleRight;
	private TxbjHsclView syncRight;
	private CustomListView listLeft;
	private CustomListView listMid;
	private CustomListView listRight;
	private PopupWindow monthPopup;
	private TextView titleView;
	private TextView codeView;
	private TextView monthView;
	/**
	 * Field ids from app.spUtils that set the order of the data columns; columnCount is their
	 * number.
	 */
	private List<Integer> fieldIds;
	private int columnCount;
	private int columnWidth;
	/**
	 * Index into subInfo.dates for the expiry month whose chain is requested and shown.
	 */
	private int monthIndex = 0;
	private LinearLayout titleLeftLayout;
	private LinearLayout titleRightLayout;
	private Timer refreshTimer;
	/**
	 * Horizontal offset that brings the innermost left columns into view, set by
	 * computeColumnWidth and reused whenever the left side is shown.
	 */
	private int scrollOffset = 0;
	private TextView nowPriceView;
	private TextView changeView;
	private TextView changePercentView;
	private TextView nameView;
	private StockData selectedQuote;
	private LinearLayout contentLayout;
	private ProgressBar progressBar;

	/**
	 * Latest chain packet. The mid listeners and scrollToCenter treat it as two entries per middle
	 * row, so row r maps to slots 2r and 2r+1.
	 */
	public CopyOnWriteArrayList<StockData> quoteList = new CopyOnWriteArrayList<>();
	private CopyOnWriteArrayList<SparseArray<PriceCell>> leftSparseList = new CopyOnWriteArrayList<>();
	private CopyOnWriteArrayList<SparseArray<PriceCell>> rightSparseList = new CopyOnWriteArrayList<>();
	private CopyOnWriteArrayList<PriceCell> midList = new CopyOnWriteArrayList<>();
	protected List<TxbjHsclView> leftSyncViews = new ArrayList<>();
	protected List<TxbjHsclView> rightSyncViews = new ArrayList<>();

	private RadioGroup tabGroup;
	private ImageView tabCursor;
	private int tabWidth;
	private int cursorOffset;
	private TextView tabLeftText;
	private TextView tabRightText;
	private String[] tabTitles = {"T型报价", "认购期权","认沽期权"};
	private int currentTab = 0;

	/**
	 * True until the first chain packet has been shown; that packet triggers the initial scroll
	 * and reveals the content.
	 */
	private boolean firstLoad = true;
	/**
	 * Set after a month is picked so the next chain packet recentres the lists.
	 */
	private boolean pendingCenter = false;

	private StockItem subInfo;
	/**
	 * While true, chain packets (arg1 27) are dropped in handleMessage2.
	 */
	private boolean paused = false;
	/**
	 * Read from the intent; -1 keeps the tab bar, while 0 and up hide it and pick the visible side
	 * and the middle-column listener.
	 */
	private int visibleIndex = -1;
	private OnEntrySelectListener entryListener = null;
	private OnPairSelectListener pairListener = null;
	/**
	 * False for chain packets under what 100 and true under what 101; passed to
	 * midAdapter.setStyle.
	 */
	private boolean typeMode = false;
	/**
	 * Only scroll events from this list are mirrored to the other two; until it is set, onScroll
	 * ignores every list.
	 */
	private CustomListView scrollListView;

	/*
	 * 长按行情头，以类型4进入下单
	 */
	private OnLongClickListener longClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if (selectedQuote != null) {
				launchSubMain(false, 4, selectedQuote);
			}
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	};

	private OnCheckedChangeListener tabCheckListener = new OnCheckedChangeListener() {

		@Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Radio ids equal tab indices (see initTabs), so the cursor slides from the old tab to
			// the new one, e.g. with tabWidth 360 from tab 0 to tab 2 it moves from x 0 to x 720;
			// fill-after keeps it there.
			Animation animation = new TranslateAnimation(tabWidth * currentTab, tabWidth * checkedId, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			tabCursor.startAnimation(animation);
			currentTab = checkedId;
			switch (checkedId) {
				case 0:
					//设置可见
					showBothColumns();
					break;
				case 1:
					showLeftColumns();
					break;
				case 2:
					showRightColumns();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Adds one equal-width radio button per title, using each button's index as its view id.
	 */
	private void initTabs() {
		ColorStateList colorStateList = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
		int count = tabTitles.length;
		for (int i = 0; i < count; i++) {
			RadioButton radioButton = new RadioButton(context);
			radioButton.setId(i);
			radioButton.setButtonDrawable(android.R.color.transparent);
			radioButton.setGravity(Gravity.CENTER);
			radioButton.setText(tabTitles[i]);
			radioButton.setTextColor(colorStateList);
			radioButton.setTextSize(16);
			tabGroup.addView(radioButton, screenWidth / count, LinearLayout.LayoutParams.MATCH_PARENT);
		}
		// Checking the starting tab happens before initViews attaches tabCheckListener, so no
		// animation or column change runs here.
		View left = tabGroup.getChildAt(currentTab);
		if (left instanceof RadioButton) {
			((RadioButton)left).setChecked(true);
		}
	}

	private void requestQuote() {
		byte marketType = subInfo.market;
		String code = subInfo.code;
		// The handler is set before each send so replies reach this fragment.
		app.mHqNet.setHandler(handler);
		RequestBuilder.sendIntStringRequest(app.mHqNet, marketType, code);
	}

	private void requestMenuData() {
		LogUtil.logWarnWithTag(TAG,"开始请求T型菜单数据");
		// Sets app.isForTxbj before sending; the market is read from the ini file's "market"/"bd"
		// entry, with 0 as default. This runs on the Timer thread.
		app.isForTxbj = true;
		app.mHqNet.setHandler(handler);
		RequestBuilder.sendIntPairRequest(app.mHqNet, app.getMIniFile().readInt("market", "bd", 0), 0);
	}

	private void showBothColumns() {
		tabRightText.setVisibility(View.VISIBLE);
		tabLeftText.setVisibility(View.VISIBLE);
		for (int i = 0; i < rightSyncViews.size(); i++) {
			rightSyncViews.get(i).setVisibility(View.VISIBLE);
			leftSyncViews.get(i).setVisibility(View.VISIBLE);
			final int index = i;
			// Scrolling is posted 5 ms later so it runs after the visibility change: the left side
			// returns to scrollOffset and the right side to its start.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					leftSyncViews.get(index).smoothScrollTo(scrollOffset, 0);
					rightSyncViews.get(index).smoothScrollTo(0, 0);
				}
			}, 5);
		}
	}

	private void showRightColumns() {
		tabLeftText.setVisibility(View.VISIBLE);
		tabRightText.setVisibility(View.GONE);
		// Loops over rightSyncViews' size for both sides; initViews adds two views to each list,
		// so the sizes match.
		for (int i = 0; i < rightSyncViews.size(); i++) {
			rightSyncViews.get(i).setVisibility(View.VISIBLE);
			leftSyncViews.get(i).setVisibility(View.GONE);
			rightSyncViews.get(i).smoothScrollTo(0, 0);
		}
	}

	private void showLeftColumns() {
		tabLeftText.setVisibility(View.GONE);
		tabRightText.setVisibility(View.VISIBLE);
		for (int i = 0; i < rightSyncViews.size(); i++) {
			rightSyncViews.get(i).setVisibility(View.GONE);
			leftSyncViews.get(i).setVisibility(View.VISIBLE);
			leftSyncViews.get(i).smoothScrollTo(scrollOffset, 0);
		}
	}

	/**
	 * Order matters: labels, then the month popup (which onClick needs), then the quote and chain
	 * requests, then the timer. subInfo.dates must hold monthIndex.
	 */
	private void refreshHeader() {
		if (subInfo != null) {
			titleView.setText(subInfo.name);
			codeView.setText(subInfo.code.trim());
			monthView.setText(DateUtils.chineseMonth(subInfo.dates.get(monthIndex)));
			showMonthPopup();
			requestQuote();
			requestData(true);
			startRefreshTimer();
		}
	}

	private void startRefreshTimer() {
		//请求T型报价菜单信息
		refreshTimer = new Timer();
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				requestMenuData();
			}
		}, 1000, 60 * 1000);
	}

	private void computeColumnWidth() {
		// 100 dp is left out of the width and the rest is split into 8 columns in landscape (4 per
		// side) or 4 in portrait. Example: 1080 px wide with 100 dp = 300 px gives (1080-300)/4 =
		// 195; with 6 fields scrollOffset = (6-2)*195 = 780. Any other orientation leaves both
		// values unchanged.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			columnWidth = (screenWidth - (int) DensityUtils.dp2px(context, 100)) / 8;
			scrollOffset = (columnCount - 4) * columnWidth;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			columnWidth = (screenWidth - (int) DensityUtils.dp2px(context, 100)) / 4;
			scrollOffset = (columnCount - 2) * columnWidth;
		}
	}

	private void initAdapters() {
		leftAdapter = new LeftQuoteAdapter(context, fieldIds, columnWidth);
		rightAdapter = new RightQuoteAdapter(context, fieldIds, columnWidth);
		midAdapter = new PolicyAdapter(context);
		// visibleIndex 0 to 5 reports a single middle row, 6 to 13 reports a start and end row,
		// and any other value attaches neither listener.
		switch (visibleIndex) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5: {
				midAdapter.setPositionListener(midPositionListener);
			} break;

			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13: {
				midAdapter.setRangeListener(midRangeListener);
			} break;
			default:
				break;
		}
	}

	private void showMonthPopup() {

		// The popup is rebuilt from subInfo.dates each time, so any open one is closed first.
		if (monthPopup != null && monthPopup.isShowing()) {
			monthPopup.dismiss();
		}
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource(R.drawable.bg_popwindow);
		int i = 0;
		for (Integer month : subInfo.dates) {
			TextView view = new TextView(context);
			view.setPadding(0, 20, 0, 20);
			view.setGravity(Gravity.CENTER);
			view.setText(DateUtils.chineseYearMonth(month));
			view.setTextSize(20);
			view.setTextColor(getResources().getColor(android.R.color.black));
			// Each row's listener keeps its own position, which becomes monthIndex when tapped.
			view.setOnClickListener(new MonthClickListener(i));
			layout.addView(view);
			//分割线
			if (i < subInfo.dates.size() - 1) {
				LinearLayout divider = new LinearLayout(context);
				LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(context, 1));
				dividerParams.setMargins(10, 0, 10, 0);
				divider.setLayoutParams(dividerParams);
				divider.setBackgroundColor(getResources().getColor(R.color.ql_divider));
				layout.addView(divider);
			}
			i++;
		}
		monthPopup = new PopupWindow(layout, screenWidth - (int)DensityUtils.dp2px(context, 40), LayoutParams.WRAP_CONTENT);
		monthPopup.setOutsideTouchable(true);
		monthPopup.setFocusable(true);
		monthPopup.setAnimationStyle(R.style.PopupAnimation);
		// A non-null background with outside touch lets a tap outside the popup dismiss it.
		monthPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		monthPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the 0.7 dimming applied in onClick when the popup opens.
				WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
				params.alpha = 1f;
				getActivity().getWindow().setAttributes(params);
			}
		});
	}

	/**
	 * Selects one expiry month from the popup.
	 */
	private class MonthClickListener implements OnClickListener {

		private int monthIndex;

		public MonthClickListener(int index) {
			monthIndex = index;
		}

		@Override
		public void onClick(View v) {
			if (midAdapter != null) {
				// Clears the middle column's selection, because its rows belong to the previous
				// month.
				midAdapter.clearSelection();
			}
			QLMTxbjFragment.this.monthIndex = monthIndex;
			monthView.setText(DateUtils.chineseMonth(subInfo.dates.get(QLMTxbjFragment.this.monthIndex)));
			if (monthPopup != null && monthPopup.isShowing()) {
				monthPopup.dismiss();
			}
			// The new chain arrives as a later packet, so the recentre is deferred through
			// pendingCenter to handleMessage2.
			pendingCenter = true;
			requestData(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_month:
				// monthPopup is built by refreshHeader, so this relies on onResume having run with
				// subInfo set.
				if (monthPopup.isShowing()) {
					monthPopup.dismiss();
				} else {
					WindowManager.LayoutParams params = getActivity().getWindow()
							.getAttributes();
					params.alpha = 0.7f;
					getActivity().getWindow().setAttributes(params);
					monthPopup.showAtLocation(tabGroup, Gravity.BOTTOM,
							0, 50);
				}
				break;
			case R.id.rl_entry:
				//立即下单
				if (selectedQuote != null) {
					// Header tap opens the order screen with type 2; isItem false means no option
					// type is recorded.
					launchSubMain(false, 2, selectedQuote);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		LogUtil.logWarnWithTag(TAG, "onPause:取消[145,27]推送");
		// Sends the chain request with subscribe false for the current month.
		requestData(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		// A hidden fragment does not request data or start the timer.
		if (!isHidden()) {
			refreshHeader();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.ql_fragment_txbj;
	}

	@Override
	public void initViews() {
		((TextView)rootView.findViewById(R.id.tv_back)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				QLMTxbjFragment.this.getActivity().finish();
			}
		});
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		codeView = (TextView) rootView.findViewById(R.id.tv_code);
		monthView = (TextView) rootView.findViewById(R.id.tv_month);
		entryLayout = (LinearLayout) rootView.findViewById(R.id.rl_entry);
		nowPriceView = (TextView) rootView.findViewById(R.id.tv_nowPrice);
		changeView = (TextView) rootView.findViewById(R.id.tv_zd);
		changePercentView = (TextView) rootView.findViewById(R.id.tv_fd);
		nameView = (TextView) rootView.findViewById(R.id.tv_name);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

		syncTitleLeft = (TxbjHsclView) rootView.findViewById(R.id.hscl_title_left);
		syncLeft = (TxbjHsclView) rootView.findViewById(R.id.hscl_left);
		leftSyncViews.add(syncTitleLeft);
		leftSyncViews.add(syncLeft);

		syncTitleRight = (TxbjHsclView) rootView.findViewById(R.id.hscl_title_right);
		syncRight = (TxbjHsclView) rootView.findViewById(R.id.hscl_right);
		rightSyncViews.add(syncTitleRight);
		rightSyncViews.add(syncRight);

		listLeft = (CustomListView) rootView.findViewById(R.id.lv_left);
		listMid = (CustomListView) rootView.findViewById(R.id.lv_mid);
		listRight = (CustomListView) rootView.findViewById(R.id.lv_right);
		//绑定滚动监听
		listLeft.setOnScrollListener(this);
		listMid.setOnScrollListener(this);
		listRight.setOnScrollListener(this);

		titleLeftLayout = (LinearLayout) rootView.findViewById(R.id.ll_title_left);
		titleRightLayout = (LinearLayout) rootView.findViewById(R.id.ll_title_right);
		LinearLayout zxjLayout = (LinearLayout) rootView.findViewById(R.id.ll_zxj);
		LinearLayout midGroupLayout = (LinearLayout) rootView.findViewById(R.id.ll_mid_group);

		monthView.setOnClickListener(this);
		entryLayout.setOnClickListener(this);
		/*
		* HaveStock.isHave不为1时长按可以下单
		* */
		if(app.getMIniFile().readInt("HaveStock","isHave",0) != 1){
			entryLayout.setOnLongClickListener(longClickListener);
		}
		tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_qqbd);
		tabCursor = (ImageView) rootView.findViewById(R.id.cursor);
		tabLeftText = (TextView) rootView.findViewById(R.id.tv_rgu);
		tabRightText = (TextView) rootView.findViewById(R.id.tv_rgou);
		initTabs();
		tabGroup.setOnCheckedChangeListener(tabCheckListener);
	}

	/**
	 * Quotes of type 0 and type 1 taken from quoteList by loadTData, indexed by adapter row so
	 * clicks can find the tapped contract.
	 */
	List<StockData> leftQuotes = new ArrayList<>();
	List<StockData> rightQuotes = new ArrayList<>();

	/**
	 * Row taps on either side open the order screen with type 2; an index outside the filtered
	 * list throws and is swallowed.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			try {
				if (adapterView.getAdapter() instanceof LeftQuoteAdapter) {
					StockData stockData = leftQuotes.get(i);
					launchSubMain(true, 2, stockData);
				} else if (adapterView.getAdapter() instanceof RightQuoteAdapter) {
					StockData stockData = rightQuotes.get(i);
					launchSubMain(true, 2, stockData);
				}
			} catch (Exception e) {
				// 索引越界时忽略
			}
		}
	};

	/**
	 * Same as itemClickListener with type 4; returning true stops a click from also firing.
	 */
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
			try {
				if (adapterView.getAdapter() instanceof LeftQuoteAdapter) {
					StockData stockData = leftQuotes.get(i);
					launchSubMain(true, 4, stockData);
				} else if (adapterView.getAdapter() instanceof RightQuoteAdapter) {
					StockData stockData = rightQuotes.get(i);
					launchSubMain(true, 4, stockData);
				}
			} catch (Exception e) {
				// 索引越界时忽略
			}

			return true;
		}
	};

	/**
	 * Rebuilds all three adapters' data from quoteList, with the mid cells added after splitTData.
	 * Any exception is logged and the adapters are not updated further.
	 */
	public void loadTData() {
		try {
			midList.clear();
			leftSparseList.clear();
			rightSparseList.clear();
			LogUtil.logWarn("T型列表NUM:" + quoteList.size());
			StringUtils2.splitTData(getActivity(), quoteList, leftSparseList, rightSparseList, midList, fieldIds);
			midList.addAll(StringUtils2.buildMidCells(context, quoteList));
			/**
			 * 用新的列表 给ListView做监听
			 * */
			leftQuotes = StringUtils2.filterByType(quoteList,0);
			rightQuotes = StringUtils2.filterByType(quoteList,1);
			leftAdapter.setData(leftSparseList);
			rightAdapter.setData(rightSparseList);
			midAdapter.setItems(midList);
			midAdapter.setStyle(visibleIndex, typeMode);
		} catch (Exception e) {
			LogUtil.logInfoWithTag(TAG, "loadTdata--->" + e.toString());
		}
	}

	public void bindSyncScroll() {
		// Each view gets both groups and the offset; the boolean is true for the left-side views.
		syncTitleLeft.setSyncScrollViews(leftSyncViews, rightSyncViews, scrollOffset, true);
		syncLeft.setSyncScrollViews(leftSyncViews, rightSyncViews, scrollOffset, true);
		syncTitleRight.setSyncScrollViews(leftSyncViews, rightSyncViews, scrollOffset, false);
		syncRight.setSyncScrollViews(leftSyncViews, rightSyncViews, scrollOffset, false);
	}

	private void initTabCursor() {
		tabWidth = screenWidth / tabTitles.length;
		// Centres a 60 dp cursor in the first tab; e.g. tabWidth 360 and 60 dp = 180 px give an
		// offset of 90.
		cursorOffset = (int) ((tabWidth - DensityUtils.dp2px(context,60)) / 2f);
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);
		tabCursor.setImageMatrix(matrix);
	}

	@Override
	public void initData() {
		if (getActivity().getIntent() != null) {
			visibleIndex = getActivity().getIntent().getIntExtra("visible_index", -1);
			if (visibleIndex >= 0) {
				rootView.findViewById(R.id.rl_tab).setVisibility(View.GONE);
			}
			// Without the tab bar, 0, 3, 4, 9 and 10 show only the right side and 1, 2, 5, 8 and
			// 11 only the left; other values keep both.
			switch (visibleIndex) {
				case 0:
				case 3:
				case 4:
				case 9:
				case 10: {
					showRightColumns();
				} break;
				case 1:
				case 2:
				case 5:
				case 8:
				case 11: {
					showLeftColumns();
				} break;
				default:
					break;
			}
		}
		fieldIds = app.spUtils.getTxbjFields();
		columnCount = fieldIds.size();
		subInfo = (StockItem) getActivity().getIntent().getSerializableExtra("sub_index");
		computeColumnWidth();
		// Left titles are added in reverse so the fields mirror around the middle column; fields
		// [a, b, c] read c b a on the left and a b c on the right.
		for (int i = columnCount - 1; i >= 0; i--) {
			TextView view = new TextView(context);
			view.setLayoutParams(new LinearLayout.LayoutParams(columnWidth,
					LinearLayout.LayoutParams.MATCH_PARENT));
			view.setGravity(Gravity.CENTER);
			view.setText(QuoteFieldUtils.getFieldLabel(fieldIds.get(i).intValue()));
			view.setTextColor(getResources().getColor(R.color.ql_txbj_subscribe_text));
			view.setBackgroundColor(getResources().getColor(R.color.ql_txbj_subscribe_filed_bg));
			titleLeftLayout.addView(view);
		}
		for (Integer fieldId : fieldIds) {
			TextView view = new TextView(context);
			view.setLayoutParams(new LinearLayout.LayoutParams(columnWidth,
					LinearLayout.LayoutParams.MATCH_PARENT));
			view.setGravity(Gravity.CENTER);
			view.setText(QuoteFieldUtils.getFieldLabel(fieldId.intValue()));
			view.setTextColor(getResources().getColor(R.color.ql_txbj_put_text));
			view.setBackgroundColor(getResources().getColor(R.color.ql_txbj_put_filed_bg));
			titleRightLayout.addView(view);
		}
		// Adapters need columnWidth and visibleIndex, so they are created only after both are set.
		initAdapters();
		listLeft.setAdapter(leftAdapter);
		listMid.setAdapter(midAdapter);
		listRight.setAdapter(rightAdapter);
		listLeft.setOnItemClickListener(itemClickListener);
		listRight.setOnItemClickListener(itemClickListener);
		listLeft.setOnItemLongClickListener(itemLongClickListener);
		listRight.setOnItemLongClickListener(itemLongClickListener);
		bindSyncScroll();
		initTabCursor();
	}

	private void requestData(boolean subscribe) {
		// Clears app.mStockInfos before each chain request; the request covers the current month
		// starting at offset 0.
		app.mStockInfos.clear();
		StockItem request = new StockItem();
		request.market = subInfo.market;
		request.code = subInfo.code;
		request.date = subInfo.dates.get(monthIndex).intValue();
		request.offset = 0;
		request.count = -1;
		app.mHqNet.setHandler(handler);
		RequestBuilder.sendUserListRequest(app.mHqNet, request, fieldIds, subscribe);
	}

	@Override
	public void handleMessage2(Message msg) {
		LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
		switch (msg.what) {
			// Both what 100 and what 101 handle arg1 10 and 27, but only 100 handles the date
			// update (26), centring and the first-load reveal.
			case 100: {
				switch (msg.arg1) {
					case 10: {
						if (msg.obj instanceof StockData) {
		                	selectedQuote = (StockData) msg.obj;
		                	loadMidData((StockData) msg.obj);
		                }
					} break;
					case 26: {
						if (msg.obj instanceof StockSnapshotList) {
							StockSnapshotList menu = (StockSnapshotList) msg.obj;
							for (StockItem stock : menu.items) {
								if (TextUtils.equals(stock.code, subInfo.code)) {
									// Only the first expiry date is compared. The stored list is
									// replaced only when that date differs, and the month label
									// and popup are then rebuilt. monthIndex follows the selected
									// month, or falls back to the first month if it is gone.
									String current = "" + String.valueOf(subInfo.dates.get(0));
									String latest = "" + String.valueOf(stock.dates.get(0));
									if (!TextUtils.equals(current, latest)) {
										Integer selectedMonth = subInfo.dates.get(monthIndex);
										subInfo.dates.clear();
										subInfo.dates.addAll(stock.dates);
										int newIndex = subInfo.dates.indexOf(selectedMonth);
										if (newIndex >= 0) {
											monthIndex = newIndex;
										} else {
											monthIndex = 0;
											if (!paused) {
												requestData(true);
											}
										}
										monthView.setText(DateUtils.chineseMonth(subInfo.dates.get(monthIndex)));
										showMonthPopup();
										LogUtil.logInfo("===T型报价到期日更新");
									}
									break;
								}
							}
						}
					} break;
					case 27: {
						// Returns from handleMessage2 entirely, so a packet that arrives while
						// paused is discarded.
						if (paused) return;
						if (msg.obj instanceof StockListEx) {
							typeMode = false;
							StockListEx packet = (StockListEx) msg.obj;
							// Each packet replaces the whole list instead of being merged.
							quoteList.clear();
							quoteList.addAll(packet.stocks);
							loadTData();
							if (pendingCenter) {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										scrollToCenter(quoteList);
										pendingCenter = false;
									}
								}, 5);
							}
							// The first packet scrolls the left panels to their right edge and
							// centres the rows, and 1234 then reveals the content 1 s later.
							if (firstLoad) {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										syncTitleLeft.fullScroll(View.FOCUS_RIGHT);
										syncLeft.fullScroll(View.FOCUS_RIGHT);
										scrollToCenter(quoteList);
									}
								}, 5);
								firstLoad = false;
								handler.sendEmptyMessageDelayed(1234, 1000);
							}
						}
					} break;
				}
			} break;
			case 101: {
				switch (msg.arg1) {
					case 10: {
						if (msg.obj instanceof StockData) {
		                	selectedQuote = (StockData) msg.obj;
		                	loadMidData((StockData) msg.obj);
		                }
					} break;
					case 27: {
						if (paused) return;
						if (msg.obj instanceof StockListEx) {
							typeMode = true;
							StockListEx packet = (StockListEx) msg.obj;
							quoteList.clear();
							quoteList.addAll(packet.stocks);
							loadTData();
						}
					} break;
				}
			} break;
			// Swaps the progress bar for the content once the first chain has been laid out.
			case 1234:
				contentLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Maps a middle row to one contract: visibleIndex 0, 3 and 4 take slot 2r+1 and 1, 2 and 5
	 * take slot 2r, so row 3 gives slot 7 or 6. Other values leave quote null and nothing is
	 * reported.
	 */
	private PolicyAdapter.OnPositionChangeListener midPositionListener = new PolicyAdapter.OnPositionChangeListener() {

		@Override
		public void onPositionChanged(int index) {
			LogUtil.logWarnWithTag(TAG, "策略index=" + index);
			StockData quote = null;
			switch (visibleIndex) {
				case 0:
				case 3:
				case 4: {
					quote = quoteList.get(index * 2 + 1);
				} break;
				case 1:
				case 2:
				case 5: {
					quote = quoteList.get(index * 2);
				} break;
			}
			if (entryListener != null && quote != null) {
				entryListener.onEntrySelected(quote);
			}
		}
	};

	private PolicyAdapter.OnRangeChangeListener midRangeListener = new PolicyAdapter.OnRangeChangeListener() {

		@Override
		public void onRangeChanged(int startIndex, int endIndex) {
			try {
				StockData leftQuote = null;
				StockData rightQuote = null;
				// 6, 7, 12 and 13 pair an even start slot with an odd end slot, 8 and 11 use even
				// slots for both, and 9 and 10 use odd slots for both.
				switch (visibleIndex) {
					case 6:
					case 7:
					case 12:
					case 13: {
						// startIndex and endIndex are row indices in the middle list, mapped to
						// pair slots as for midPositionListener. An index past the end throws, and
						// the catch below logs it so no pair is reported.
						leftQuote = quoteList.get(startIndex * 2);
						rightQuote = quoteList.get(endIndex * 2 + 1);
					} break;
					case 8:
					case 11: {
						leftQuote = quoteList.get(startIndex * 2);
						rightQuote = quoteList.get(endIndex * 2);
					} break;
					case 9:
					case 10: {
						leftQuote = quoteList.get(startIndex * 2 + 1);
						rightQuote = quoteList.get(endIndex * 2 + 1);
					} break;
				}
				if (pairListener != null) {
					pairListener.onPairSelected(leftQuote, rightQuote);
				}
			} catch (Exception e) {
				LogUtil.logInfoWithTag(TAG, e.toString());
			}
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Lists moved by setSelectionFromTop also call onScroll, and this check ignores them so
		// the lists don't drive each other in a loop.
		if (view != scrollListView) return;
		final int firstPosition = scrollListView.getFirstVisiblePosition();
		// The first child's top keeps a partly scrolled row aligned, not just the row index.
		int top = scrollListView.getChildAt(0) == null ? 0 : scrollListView.getChildAt(0).getTop();
		if (view == listLeft) {
			listMid.setSelectionFromTop(firstPosition, top);
			listRight.setSelectionFromTop(firstPosition, top);
		}
		if (view == listMid) {
			listLeft.setSelectionFromTop(firstPosition, top);
			listRight.setSelectionFromTop(firstPosition, top);
		}
		if (view == listRight) {
			final int scrollTop = top;
			// On API level 17 the right list's update to the other lists is posted to the handler,
			// not applied at once.
			if (Build.VERSION.SDK_INT == 17) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listLeft.setSelectionFromTop(firstPosition, scrollTop);
						listMid.setSelectionFromTop(firstPosition, scrollTop);
					}
				});
			} else {
				listLeft.setSelectionFromTop(firstPosition, top);
				listMid.setSelectionFromTop(firstPosition, top);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//nothing
	}

	/**
	 * Fills the header; each PriceCell carries the text in label and the text colour in value. The
	 * change rate uses 2 decimals and gets a "%" suffix.
	 */
	private void loadMidData(StockData quote) {
		try {
			PriceCell cell = StringUtils2.formatPrice(context, quote.lastPrice, quote.preClose, quote.decimals, quote.decimals);
			nowPriceView.setText(cell.label);
			nowPriceView.setTextColor(cell.value);
			cell = StringUtils2.formatSigned(context, quote.change, quote.decimals, quote.decimals, true);
			changeView.setText(cell.label);
			changeView.setTextColor(cell.value);
			cell = StringUtils2.formatSigned(context, quote.changeRate, 2, 2, true);
			changePercentView.setText(cell.label + "%");
			changePercentView.setTextColor(cell.value);
			nameView.setText(subInfo.name);
		} catch (Exception e) {
			LogUtil.logInfoWithTag(TAG, "loadMidData--->" + e.toString());
		}
	}

	/**
	 * Stores the contract as JSON under "hyinfo" and opens SubMainActivity with the type in
	 * "sub_index" (2 for taps, 4 for long presses). A null contract or empty code only shows a
	 * message.
	 */
	private void launchSubMain(boolean isItem,int type, StockData selectedData) {
		if (selectedData == null || StringUtils.isEmpty(selectedData.code)) {
			showMessage("无合约信息");
			return;
		}
		if(isItem){//如果是点击条目的就跳交易
			OrderRecord orderRecord = new OrderRecord();
			orderRecord.market = selectedData.market;
			orderRecord.name = selectedData.name;
			orderRecord.code = selectedData.code;
			// Row taps also record the option type: "C" for optionKind 0, otherwise "P".
			orderRecord.optionType = selectedData.optionKind == 0 ? "C" : "P";
			byte hyType = selectedData.decimals;
			PrefsHelper.getInstance(context).putString("hyinfo", new Gson().toJson(orderRecord));
			Intent intent = new Intent(context, SubMainActivity.class);
			intent.putExtra("sub_index", type);
			startActivity(intent);
		}else{//点击行情头的立即下单
			OrderRecord orderRecord = new OrderRecord();
			orderRecord.market = selectedData.market;
			orderRecord.name = selectedData.name;
			orderRecord.code = selectedData.code;
			byte hyType = selectedData.decimals;
			PrefsHelper.getInstance(context).putString("hyinfo", new Gson().toJson(orderRecord));
			Intent intent = new Intent(getActivity(), SubMainActivity.class);
			intent.putExtra("sub_index", type);
			startActivity(intent);
		}
	}

	/**
	 * For each entry with optionKind 0 and flag 'H', puts its row (i/2, two entries per row) in
	 * the middle of the view. The row height comes from measuring the adapter's first view.
	 * Example: height 1000 and row 120 give 9 visible rows; i = 30 gives row 15 and selection 15 -
	 * 4 = 11. Values of 0 or less clamp to 0, and with several matches the last one wins.
	 */
	private void scrollToCenter(List<StockData> quotes) {
        for (int i = 0; i < quotes.size(); i++) {
        	StockData quote = quotes.get(i);
        	if (quote.optionKind == 0 && quote.flag == 'H') {
                View view = midAdapter.getView(0, null, listMid);
                view.measure(0, 0);
                int size = (int) Math.ceil(listMid.getHeight() * 1.0 / view.getMeasuredHeight());
                int center = i / 2 - size / 2;
                if (center <= 0) {
                    listMid.setSelection(0);
                    listLeft.setSelection(0);
                    listRight.setSelection(0);
                } else {
                    listMid.setSelection(center);
                    listLeft.setSelection(center);
                    listRight.setSelection(center);
                }
            }
        }
	}

	/**
	 * Receives the single contract chosen through midPositionListener.
	 */
	public interface OnEntrySelectListener {

		void onEntrySelected(StockData quote);
	}

	/**
	 * Receives the start and end contracts chosen through midRangeListener.
	 */
	public interface OnPairSelectListener {

		void onPairSelected(StockData leftQuote, StockData rightQuote);
	}

	/**
	 * Must be one of the three lists for scroll syncing to happen.
	 */
	public void setScrollListView(CustomListView lv) {
		this.scrollListView = lv;
	}

	public void setEntryListener(OnEntrySelectListener listener) {
		this.entryListener = listener;
	}

	public void setPairListener(OnPairSelectListener listener) {
		this.pairListener = listener;
	}
}
