/*
 * Shows paged query results as a table with a fixed first column on the left and the other columns
 * in a horizontal scroll area whose header scrolls with it. initData reads the query type and date
 * range from the arguments and builds column ids and titles from the trade config section for that
 * type. It then sends the first request through the shared trade network object, which reports
 * back to this fragment's handler. handleMessage2 replaces or appends rows in queryItems, the one
 * list both adapters read. Pull-down restarts at the first page, pull-up asks for the next one,
 * and tapping a row opens a detail dialog.
 */
package com.sellalia.options.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.dataset.QueryRequestSender;
import app.dataset.RecordTable;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.BasicInfoResponse;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.bean.StockSnapshotList;
import com.sellalia.common.view.MLinkageHScrollView;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.ScrollListView;
import com.sellalia.common.view.internal.ILoadingLayout;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.options.activity.OptionsQueryManageActivity;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import app.skin.res.manager.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class QueryFragment extends BaseFragment {
	/**
	 * Rows shown by both adapters; cleared on a refresh or a date reload, appended to when more
	 * rows are loaded.
	 */
	protected List<ChedanItem> queryItems = new ArrayList<ChedanItem>();
	/** 列号 */
	protected List<Integer> columnIds = new ArrayList<>();
	/**
	 * Maps each field id to its column title; if an id repeats, the last title put wins.
	 */
	private SparseArray<String> titleMap;
	private String queryType = "";
	/**
	 * Codes parsed from the config's func1 entry; incoming results are used only when their arg1
	 * equals responseCode.
	 */
	private int requestCode = 0;
	private int responseCode = 0;

	protected ScrollListView leftListView, rightListView;
	protected MLinkageHScrollView titleScrollView, contentScrollView;
	protected PullToRefreshScrollView pullRefreshScrollView;
	protected LinearLayout titleLayout;
	protected TextView titleText;
	protected RelativeLayout bufferLayout;
	protected QueryAdapter leftAdapter, rightAdapter;

	private String startDate, endDate;
	private int dividerColor;

	/**
	 * pageIndex is sent as the start row, not a page number: it starts at 1 and grows by pageSize,
	 * so with 20 rows the starts are 1, 21, 41.
	 */
	private int pageSize = 20;
	private int pageIndex = 1;
	/**
	 * Server total from the last response; pull-up stops loading once queryItems holds this many
	 * rows.
	 */
	private int totalCount;

	/**
	 * True while a pull-up request is pending, so its response is appended instead of replacing
	 * the rows.
	 */
	private boolean loadingMore = false;

	/**
	 * Menu list used to fill in names for rows whose name value is blank.
	 */
	private StockSnapshotList menuConfig = null;
	
	public static QueryFragment newInstance(Bundle args) {
		QueryFragment fragment = new QueryFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getLayoutId() {
		return R.layout.ql_item_mlistview_base_orderquery;
	}

	@Override
	public void initViews() {
		leftListView = rootView.findViewById(R.id.lv_Left);
		rightListView = rootView.findViewById(R.id.lv_right);
		titleScrollView = rootView.findViewById(R.id.lhsv_title);
		contentScrollView = rootView.findViewById(R.id.lhsv_Content);
		pullRefreshScrollView = rootView.findViewById(R.id.contentScrollView);
		titleText = rootView.findViewById(R.id.tv_title);
		titleLayout = rootView.findViewById(R.id.ll_title);
		bufferLayout = rootView.findViewById(R.id.rl_buffer);

		// The two views are linked both ways, so scrolling the content horizontally moves the
		// header and the other way around.
		titleScrollView.setLinkageScrollView(contentScrollView);
		contentScrollView.setLinkageScrollView(titleScrollView);

		pullRefreshScrollView.setOnRefreshListener(refreshListener);
		leftListView.setOnItemClickListener(itemClickListener);
		rightListView.setOnItemClickListener(itemClickListener);

		// initColumns paints header cells with this color.
		dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
	}

	/**
	 * Without arguments the fields keep their defaults: an empty query type and null dates.
	 */
	protected void readArguments() {
		if (getArguments() != null) {
			queryType = getArguments().getString("query_type");
			startDate = getArguments().getString("startdate");
			endDate = getArguments().getString("enddate");
		}
	}

	@Override
	public void initData() {
		// Arguments must be read first, because initColumns and requestData both use queryType and
		// the dates.
		readArguments();
		initColumns(queryType);
		// Mode 1 draws only the first column and mode 0 draws the rest; both read queryItems.
		leftAdapter = new QueryAdapter(1);
		rightAdapter = new QueryAdapter(0);
		leftListView.setAdapter(leftAdapter);
		rightListView.setAdapter(rightAdapter);

		// When the in-memory menu is empty, a copy stored as JSON under the txbj_menu key is
		// parsed instead; menuConfig may end up null, which parseRecords and the adapter check
		// before use.
		if(app.mTMenu.items.size() <= 0) {
			Gson gson = new Gson();
			menuConfig = gson.fromJson(app.spUtils.getString("txbj_menu"), StockSnapshotList.class);
		} else {
			menuConfig = app.mTMenu;
			
		}

		// The loading overlay stays visible until handleMessage2 receives a response.
		requestData();
		initPullLabels();
	}

	private void initPullLabels() {
		// BOTH enables pull-down refresh and pull-up loading; labels are set separately on the
		// header and footer proxies.
		pullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout header = pullRefreshScrollView.getLoadingLayoutProxy(true, false);
		header.setPullLabel("下拉刷新");
		header.setRefreshingLabel("正在刷新...");
		header.setReleaseLabel("松开刷新");
		header.setLoadingDrawable(null);
		ILoadingLayout footer = pullRefreshScrollView.getLoadingLayoutProxy(false, true);
		footer.setPullLabel("上拉加载");
		footer.setRefreshingLabel("好嘞! 正在加载...");
		footer.setReleaseLabel("松开加载");
		footer.setLoadingDrawable(null);
	}

	private void initColumns(String type) {
		tradeConfig = app.getTradeCfg();
		titleMap = new SparseArray<>();
		// cn is the column count; each entry c1..cN is comma-separated, with the title in field 1
		// and, in field 3, a colon-separated value whose first part is the field id.
		int cn = tradeConfig.readInt(type, "cn", 0);
		String func1 = tradeConfig.readString(type, "func1", "");
		String title = tradeConfig.readString(type, "c_title", "");
		// func1 is comma-separated: field 1 is the request code, field 2 the response code.
		requestCode = StringUtils2.getIntField(func1, 1,',');
		responseCode = StringUtils2.getIntField(func1, 2,',');

		if (getActivity() instanceof OptionsQueryManageActivity)
			((OptionsQueryManageActivity) getActivity()).titleView.setText(title);
		for (int i = 0; i < cn; i++) {
			String key = "c" + (i + 1);
			String entry = tradeConfig.readString(type, key, "");
			String name = StringUtils2.getField(entry, 1, ',');
			String fieldStr = StringUtils2.getField(entry, 3, ',');
			int fieldId = StringUtils2.getIntField(fieldStr, 1,':');
			columnIds.add(fieldId);
			titleMap.put(fieldId, name);
		}
		// The first title goes into the fixed header cell; each other title gets a new cell a
		// third of the screen wide, matching the row cells built in adapter mode 0.
		for (int i = 0; i < columnIds.size(); i++) {
			if (i == 0) {
				titleText.setText(titleMap.get(columnIds.get(i)));
				titleText.setTextColor(getResources().getColor(R.color.text_gray));
				titleText.setBackgroundColor(dividerColor);
				titleText.setTextSize(14);
			} else {
				TextView text = new TextView(context);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(screenWidth / 3, ViewGroup.LayoutParams.MATCH_PARENT);
				text.setLayoutParams(param);
				text.setGravity(Gravity.CENTER);
				text.setText(titleMap.get(columnIds.get(i)));
				text.setTextColor(getResources().getColor(R.color.text_gray));
				text.setPadding(0, 15, 0, 15);
				text.setTextSize(14);
				text.setBackgroundColor(dividerColor);
				titleLayout.addView(text);
			}
		}
	}

	protected void requestData() {
		// The handler is created on demand and set on the shared network object before each send,
		// so the response reaches handleMessage2 here.
		if (handler == null) {
			initHandler();
		}
		app.mTradeqqNet.setHandler(handler);

		AccountQueryRequest body = new AccountQueryRequest();
		BasicInfoResponse.LoginConfig loginInfo = app.qqAccountInfo.loginConfig;
		body.account = loginInfo.account;
		body.password = loginInfo.password;
		// Paging values and dates come from fields, so a refresh or pull-up reuses the current
		// date range.
		body.startIndex = pageIndex;
		body.pageSize = pageSize;
		body.startDate = startDate;
		body.endDate = endDate;
		LogUtil.logVerbose("dataStart==" + startDate + ",dataStop==" + endDate);
		body.queryType = queryType;
		QueryRequestSender.send(app.mTradeqqNet, body, requestCode, responseCode);
	}

	/**
	 * Builds the same request as requestData but stores the new dates first, so later refreshes
	 * and pages use them.
	 */
	protected void queryByDate(String startDate, String endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
		if (handler == null) {
			initHandler();
		}
		app.mTradeqqNet.setHandler(handler);

		AccountQueryRequest body = new AccountQueryRequest();
		BasicInfoResponse.LoginConfig loginInfo = app.qqAccountInfo.loginConfig;
		body.account = loginInfo.account;
		body.password = loginInfo.password;
		body.startIndex = pageIndex;
		body.pageSize = pageSize;
		body.startDate = startDate;
		body.endDate = endDate;
		LogUtil.logVerbose("dataStart==" + startDate + ",dataStop==" + endDate);
		body.queryType = queryType;
		QueryRequestSender.send(app.mTradeqqNet, body, requestCode, responseCode);
	}

	PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// Pull-down goes back to the first row and re-enables pull-up, which is switched off
			// after the last page.
			if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				pullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
				loadingMore = false;
				pageIndex = 1;
				requestData();

			} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				// More rows are asked for only while fewer are held than the server total;
				// otherwise a toast is shown, pull-up is switched off and the refresh ended so the
				// footer closes.
				if (queryItems.size() < totalCount) {
					loadingMore = true;
					// Advances the start row by one page: from 1 to 21 with pageSize 20.
					pageIndex += pageSize;
					requestData();
				} else {
					Toast.makeText(context, "没有更多数据", Toast.LENGTH_LONG).show();
					pullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					pullRefreshScrollView.onRefreshComplete();
				}
			}
		}
	};

	@Override
	public void handleMessage2(Message msg) {
		switch (msg.what) {
			// Message 100 carries a RecordTable; replies with a different response code are
			// ignored and leave the refresh indicator running.
			case 100:
				if (msg.arg1 == responseCode && msg.obj instanceof RecordTable) {
					if (loadingMore) {
						appendRecords((RecordTable) msg.obj);
					} else {
						replaceRecords((RecordTable) msg.obj);
					}
					// The total is read after parsing, so the next pull-up compares against the
					// latest response.
					totalCount = ((RecordTable) msg.obj).getInt(1831);
					bufferLayout.setVisibility(View.GONE);
					leftAdapter.notifyDataSetChanged();
					rightAdapter.notifyDataSetChanged();
					pullRefreshScrollView.onRefreshComplete();
				}
				break;
			// Codes 102 and 106 only end the loading state: the overlay is hidden and the refresh
			// closed without changing the rows.
			case 102:
			case 106: {
				bufferLayout.setVisibility(View.GONE);
				leftAdapter.notifyDataSetChanged();
				rightAdapter.notifyDataSetChanged();
				pullRefreshScrollView.onRefreshComplete();
			}
				break;
		}
	}

	/**
	 * Nothing happens once the fragment is detached; a reply with zero rows still empties the
	 * list.
	 */
	private void replaceRecords(RecordTable record) {
		if (getActivity() == null)
			return;
		queryItems.clear();

		parseRecords(record);
	}

	/**
	 * An empty page adds nothing; rows are added only while the fragment is attached.
	 */
	private void appendRecords(RecordTable record) {
		if (getActivity() == null || record.getRowCount() <= 0)
			return;

		parseRecords(record);
	}

	private void parseRecords( RecordTable record) {
		for (int k = 0; k < record.getRowCount(); k++) {
			record.seekRow(k);
			ChedanItem item = new ChedanItem();
			// Market chooses the icon in getView, and code is matched against menu items for
			// names.
			item.market = record.getInt(22);
			item.code = record.getString(183);
			item.values.clear();
			for (int i = 0; i < columnIds.size(); i++) {
				int fieldId = columnIds.get(i);
				String value = record.getString(fieldId);
				item.values.put(fieldId, value);

				// Field 220 is stored joined with the text of field 1998, replacing the plain
				// value put just before.
				if (fieldId == 220)
					item.values.put(fieldId, record.getString(fieldId) + record.getString(1998));

				// A blank value in field 737 is replaced by the name of a menu item with the same
				// code; with several matches the last one wins.
				if (fieldId == 737 && (TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim()))) {
					if (menuConfig != null && menuConfig.items.size() > 0) {
						for (StockItem stockItem : menuConfig.items) {
							if (stockItem.code.equals(record.getString(183))) {
								item.name = stockItem.name;
								item.values.put(fieldId, item.name);
							}
						}
					}
				}
			}

			queryItems.add(item);
		}
	}

	/**
	 * 按照日期重新查询
	 * @param startDate
	 * @param endDate
	 */
	public void reloadByDate(String startDate, String endDate) {
		// The overlay is shown and the list emptied before the request, so old rows are not shown
		// for the new range while it loads.
		bufferLayout.setVisibility(View.VISIBLE);
		queryItems.clear();
		pageIndex = 1;
		leftAdapter.notifyDataSetChanged();
		rightAdapter.notifyDataSetChanged();
		queryByDate(startDate, endDate);
	}


	/**
	 * 查看委托详情
	 * @param position
	 */
	private void showOrderDialog(int position) {
		Bundle args = new Bundle();
		ArrayList<String> items = new ArrayList<>();

		// Reads the row from rightAdapter; both adapters share queryItems, so the position fits a
		// click on either list.
		SparseArray<String> value = ((ChedanItem) rightAdapter.getItem(position)).values;
		// Each line is a column title, a colon and the row's value, in column order.
		for (int i = 0;i < titleMap.size();i++) {
			Integer id = columnIds.get(i);
			String item = String.format("%s:%s", titleMap.get(id), value.get(id));
			items.add(item);
		}

		args.putString("order_name", "详情");
		args.putStringArrayList("order_content", items);
		OrderConfirmDialog.newInstance(args).show(getFragmentManager(), QueryFragment.class.getSimpleName());
	}

	/**
	 * 一些列表项的点击事件监听
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			showOrderDialog(position);
		}
	};

	/**
	 * 列表适配器
	 */
	class QueryAdapter extends BaseAdapter {

		/**
		 * 0 draws each column after the first for the scrolling list; 1 draws only the first
		 * column for the fixed list.
		 */
		int mode;

		public QueryAdapter(int mode) {
			this.mode = mode;
		}

		@Override
		public int getCount() {
			return queryItems == null ? 0 : queryItems.size();
		}

		@Override
		public Object getItem(int position) {
			return queryItems == null ? null : queryItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final ChedanItem item = queryItems.get(position);
			// Cells are built only when a row view is new; a recycled view keeps its cells and
			// only their text and icons change.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_mlistview_query, parent, false);
				holder.container = convertView.findViewById(R.id.ll_itme);

				if (mode == 0) {
					// One cell per column except the first, so child i-1 shows column i below.
					for (int i = 0; i < columnIds.size() - 1; i++) {
						TextView cell = new TextView(context);
						LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(screenWidth / 3, ViewGroup.LayoutParams.MATCH_PARENT);
						cell.setLayoutParams(cellParams);
						cell.setGravity(Gravity.CENTER);
						cell.setMaxLines(1);
						cell.setEllipsize(TextUtils.TruncateAt.END);
						cell.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
						cell.setTextSize(11);
						holder.container.addView(cell);
					}
				} else if (mode == 1) {
					TextView fixedView = new TextView(context);
					fixedView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					fixedView.setGravity(Gravity.CENTER);
					fixedView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
					fixedView.setTextSize(11);
					holder.container.addView(fixedView);
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (mode == 0) {
				for (int i = 1; i < columnIds.size(); i++) {
					TextView cell = (TextView) holder.container.getChildAt(i - 1);
					int fieldId = columnIds.get(i);
					cell.setText(queryItems.get(position).values.get(fieldId));

					// For field 22 or 737, market 2 or 19 shows the sheng icon, 1 or 18 the hu
					// icon, and any other clears it, since a recycled cell keeps its last icon.
					if (columnIds.get(i) == 22 || columnIds.get(i) == 737) {
						switch (item.market) {
							case 2:
							case 19:
								Drawable dr = getResources().getDrawable(R.mipmap.sheng);
								dr.setBounds(5, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
								cell.setCompoundDrawables(dr, null, null, null);
								break;
							case 1:
							case 18:
								Drawable dr2 = getResources().getDrawable(R.mipmap.hu);
								dr2.setBounds(5, 0, dr2.getMinimumWidth(), dr2.getMinimumHeight());
								cell.setCompoundDrawables(dr2, null, null, null);
								break;
							default:
								cell.setCompoundDrawables(null, null, null, null);
								break;
						}
					}
				}
			} else if (mode == 1) {
				TextView cell = (TextView) holder.container.getChildAt(0);
				int fieldId = columnIds.get(0);
				// A blank first-column value is replaced by the name of the first menu item with
				// the same code, if any.
				if (TextUtils.isEmpty(queryItems.get(position).values.get(fieldId).trim())) {
					cell.setText(queryItems.get(position).values.get(fieldId));
					if (menuConfig != null) {
						for (StockItem stockItem : menuConfig.items) {
							if (stockItem.code.equals(queryItems.get(position).code)) {
								cell.setText(stockItem.name);
								break;
							}
						}
					}
				} else {
					cell.setText(queryItems.get(position).values.get(fieldId));
				}


				if (columnIds.get(0) == 22 || columnIds.get(0) == 737) {
					switch (item.market) {
						case 2:
						case 19:
							Drawable dr = getResources().getDrawable(R.mipmap.sheng);
							dr.setBounds(5, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
							cell.setCompoundDrawables(dr, null, null, null);
							// Extra left padding is set only when an icon is shown.
							cell.setPadding(10, 0, 0, 0);
							break;
						case 1:
						case 18:
							Drawable dr2 = getResources().getDrawable(R.mipmap.hu);
							dr2.setBounds(5, 0, dr2.getMinimumWidth(), dr2.getMinimumHeight());
							cell.setCompoundDrawables(dr2, null, null, null);
							cell.setPadding(10, 0, 0, 0);
							break;
						default:
							cell.setCompoundDrawables(null, null, null, null);
							break;
					}
				}
			}

			return convertView;
		}


		class ViewHolder {
			LinearLayout container;
		}
	}
}
