/*
 * Shows a quote board made of a strip of tabs above a list, both filled from one sorted quote
 * request. The tab codes come from the "exp" section of the config file, read once in initData.
 * The list codes come from app.mTMenu, which loadMenuAndRequest refreshes from the "txbj_menu"
 * preference each time the fragment is resumed or shown again. handleMessage2 takes a full reply
 * (what 100) that replaces allItems or a partial one (what 101) that patches it. Either reply
 * calls updateTabs, which splits allItems into topItems and a sorted listItems and redraws both
 * views. initViews must run before initData, which uses the views it finds.
 */
package com.sellalia.hq.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.dataset.RequestBuilder;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.bean.StockListEx;
import com.sellalia.common.bean.StockSnapshotList;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.view.HScrollViewQQBD;
import com.sellalia.hq.activity.QQBDActivity;
import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DisplayUtils;
import com.sellalia.utils.StringUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QQBDFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = QQBDFragment.class.getSimpleName();
	private TextView bdButton;
	private ListView listView;
	private HScrollViewQQBD scrollView;
	private ImageView moreImage;
	private TextView titleView;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private ListAdapter adapter;
	private int sidePadding;
	private LinearLayout tabContainer;
	private ProgressBar progressBar;
	/**
	 * Stays true until the first full reply arrives, so only that reply hides the progress bar.
	 */
	private boolean firstLoad = true;

	/**
	 * Latest quotes for the requested codes, in reply order. A what 100 reply replaces it whole
	 * and a what 101 reply patches it entry by entry; CopyOnWriteArrayList lets the patch loop
	 * change it while iterating.
	 */
	private List<StockData> allItems = new CopyOnWriteArrayList<>();
	/**
	 * Quotes shown as tabs, one per config menu code; the tab at index i opens topItems at index
	 * i.
	 */
	private List<StockData> topItems = new CopyOnWriteArrayList<>();
	/**
	 * Sorted quotes shown in the list; the adapter is handed this same list, so clearing and
	 * refilling it also changes the adapter's data.
	 */
	private List<StockData> listItems = new CopyOnWriteArrayList<>();
	/**
	 * Codes and market bytes parsed from the config menu entries; they are requested first and
	 * decide which quotes become tabs.
	 */
	private List<OrderRecord> menuItems = new ArrayList<>();
	private List<Integer> marketTypes = new ArrayList<>();
	/**
	 * True when the list is hidden, so the value is the opposite of the list's visibility.
	 */
	private boolean expanded = false;
	/**
	 * Number of config menu entries to read, taken from exp/num; zero when the key is missing.
	 */
	private int menuCount = 0;

	@Override
	public int getLayoutId() {
		return R.layout.ql_fragment_qqbd;
	}

	@Override
	public void onClick(View v) {
		// Toggles only the list below the tabs; the tabs stay visible either way, and the button's
		// drawable shows the current state.
		if (v.getId() == R.id.tv_bd) {
			if (expanded) {
				expanded = false;
				bdButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.qqbd_bottom, 0, 0, 0);
				listView.setVisibility(View.VISIBLE);
			} else {
				expanded = true;
				bdButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.qqbd_top, 0, 0, 0);
				listView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment becomes visible again, it re-reads the stored menu and requests
		// fresh quotes.
		if (!hidden) {
			loadMenuAndRequest();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment sends no request here; onHiddenChanged sends one once it is shown.
		if (!isHidden()) {
			loadMenuAndRequest();
		}
	}

	@Override
	public void initData() {
		adapter = new ListAdapter();

		// 从配置文件读取顶部栏代码
		tradeConfig = app.getMIniFile();
		// Keys menu1 to menuN are read, e.g. num 2 reads menu1 and menu2; each value is comma
		// separated with the code in field 2 and the market type in field 3, and empty values are
		// skipped.
		menuCount = tradeConfig.readInt("exp", "num", 0);
		for (int i = 0; i < menuCount; i++) {
			String key = "menu" + (i + 1);
			String value = tradeConfig.readString("exp", key, "");
			if (value.length() > 0) {
				int menuType;
				String menuName = StringUtils2.getField(value, 1, ',');
				menuName = StringUtils2.getField(value, 2, ',');
				menuType = StringUtils2.getIntField(value, 3, ',');
				OrderRecord order = new OrderRecord();
				order.code = menuName;
				order.market = (byte) menuType;
				menuItems.add(order);
			}
		}

		moreImage.setImageResource(R.mipmap.qqbd_search);
		moreImage.setVisibility(View.INVISIBLE);
		titleView.setText(getResources().getString(R.string.ql_qqbd));

		// Width of the right arrow, used as the margin on each side; tab widths and list rows both
		// subtract it twice from the screen width.
		sidePadding = DisplayUtils.measureView(rightArrow)[0];
		marketTypes.clear();
		marketTypes.addAll(app.spUtils.getMarketList());
		marketTypes.add(30);

		scrollView.setScrollStateListener(scrollListener);
		bdButton.setOnClickListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openItem(position, 2, true);
			}
		});
	}

	// 开始下请求
	private void sendQuoteRequest() {
		// The request carries the config tab codes first, then every list code from app.mTMenu, so
		// one reply holds quotes for both views.
		List<OrderRecord> records = new ArrayList<>();
		records.addAll(menuItems);
		// A missing item list is replaced by an empty one, so this loop and later readers of
		// app.mTMenu.items do not hit null.
		if (app.mTMenu.items == null) {
			LogUtil.logWarnWithTag(TAG, "sendRequest_145_12: mQlApp.mTMenu.menuList is null");
			app.mTMenu.items = new ArrayList<>();
		}
		for (StockItem item : app.mTMenu.items) {
			OrderRecord record = new OrderRecord();
			record.market = item.market;
			record.code = item.code;
			record.name = item.name;
			records.add(record);
		}
		// Replies are posted to the handler set on app.mHqNet, so it is created first if needed.
		if (handler == null) {
			initHandler();
		}
		app.mHqNet.setHandler(handler);
		RequestBuilder.sendSortRequest12(app.mHqNet, records, marketTypes);
	}


	private  void  loadMenuAndRequest() {
		Gson gson = new Gson();
		// A stored menu with at least one item replaces app.mTMenu; otherwise the current menu is
		// kept and still requested.
		StockSnapshotList stockData = gson.fromJson(app.spUtils.getString("txbj_menu"), StockSnapshotList.class);
		if (stockData != null && stockData.items.size() > 0) {
			app.mTMenu = stockData;
		}
		sendQuoteRequest();
	}

	@Override
	public void handleMessage2(Message msg) {

		LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
		switch (msg.what) {
			case 101:
				// Only replies to request type 12 carrying a StockListEx are handled. A patch that
				// arrives before any full reply is dropped because there is nothing to update.
				if (msg.arg1 != 12 || !(msg.obj instanceof StockListEx)) {
					break;
				}
				if (allItems == null || allItems.size() == 0) {
					return;
				}
				StockListEx update = (StockListEx) msg.obj;
				List<StockData> updates = update.stocks;

				// Each updated quote replaces every entry with the same code and market at the
				// same index. The CopyOnWriteArrayList iterator walks a snapshot, so changing the
				// list inside the loop does not throw, and remove then add keeps the size and
				// positions.
				for (StockData stockData : updates) {
					int index = 0;
					for (StockData stock : allItems) {
						if (stock != null && TextUtils.equals(stock.code, stockData.code)
								&& stock.market == stockData.market) {
							allItems.remove(index);
							allItems.add(index, stockData);
						}
						index++;
					}
				}
				updateTabs(allItems);
				break;
			case 100:
				if (msg.arg1 == 12 && msg.obj instanceof StockListEx) {
					StockListEx stockData = (StockListEx) msg.obj;
					allItems.clear();
					allItems.addAll(stockData.stocks);
					updateTabs(allItems);
					// Message 1234 is posted only once, after the first full reply, and hides the
					// progress bar.
					if (firstLoad) {
						firstLoad = false;
						handler.sendEmptyMessage(1234);
					}
				}
				break;
			case 1234:
				progressBar.setVisibility(View.GONE);
				break;
		}
	}

	private void openItem(int index, int subIndex, boolean fromList) {
		if (fromList) {
			// A row opens TxbjActivity with the menu item whose code matches the row. With several
			// matches the last one wins, and a row with no match does nothing.
			if (listItems.get(index) == null) {
				return;
			}
			StockData data = listItems.get(index);
			StockItem menuItem = null;
			for (StockItem item : app.mTMenu.items) {
				if (item != null && !StringUtils.isEmpty(item.code)
						&& !StringUtils.isEmpty(data.code)
						&& TextUtils.equals(data.code, item.code)) {
					menuItem = item;
				}
			}
			if (menuItem != null) {
				Intent intent = new Intent(context, TxbjActivity.class);
				intent.putExtra("sub_index", menuItem);
				context.startActivity(intent);
			}
		} else {
			// A tab saves its contract as JSON under "hyinfo" in preferences, then starts
			// SubMainActivity with sub_index set to subIndex; both callers pass 2.
			if (topItems.get(index) == null) {
				return;
			}
			new StockData();
			StockData stock = topItems.get(index);
			OrderRecord record = new OrderRecord();
			record.name = stock.fullName;
			record.market = stock.market;
			record.code = stock.code;
			// optionKind 0 maps to "C" and any other value to "P".
			record.optionType = stock.optionKind == 0 ? "C" : "P";
			byte type = stock.decimals;
			PrefsHelper.getInstance(context).putString("hyinfo", new Gson().toJson(record));
			Intent intent = new Intent(context, SubMainActivity.class);
			intent.putExtra("sub_index", subIndex);
			context.startActivity(intent);
		}
	}

	private void updateTabs(List<StockData> allItems) {
		// Nothing is drawn while the fragment has no activity.
		if (getActivity() ==  null) return;
		if (allItems == null || topItems == null || listItems == null) {
			return;
		}
		if (allItems.size() < 1) {
			return;
		}
		List<StockData> newTop = new ArrayList<>();
		// This local list shadows the field. The fields change only after both new lists are known
		// to be non-empty.
		List<StockData> listItems = new CopyOnWriteArrayList<>();
		for (StockData item : allItems) {
			for (OrderRecord menuRecord : menuItems) {
				if (TextUtils.equals(menuRecord.code, item.code)) {
					// A code is added again only if it differs from the last tab added, so equal
					// codes next to each other give one tab; e.g. codes A, A, B give tabs A and B,
					// while A, B, A give three tabs.
					if (newTop.size() == 0) {
						newTop.add(item);
					} else {
						StockData lastTop = newTop.get(newTop.size() - 1);
						if (!item.code.equals(lastTop.code)) {
							newTop.add(item);
						}
					}
				}
			}
			for (StockItem menuItem : app.mTMenu.items) {
				if (TextUtils.equals(menuItem.code, item.code)) {
					listItems.add(item);
				}
			}
		}
		List<StockData> sorted = buildSortedList(listItems);
		// If either view would be empty, the previous tabs and list stay on screen unchanged.
		if (newTop.size() < 1 || sorted.size() < 1) {
			return;
		}
		topItems.clear();
		topItems.addAll(newTop);
		this.listItems.clear();
		this.listItems.addAll(sorted);
		// Four tabs fill the width, so with four or fewer there is nothing to scroll to and the
		// right arrow is hidden.
		if (topItems.size() <= 4) {
			rightArrow.setVisibility(View.GONE);
		}

		int position = 0;
		for (int i = 0; i < topItems.size(); i++) {
			View layout;
			// Tab views are inflated only for positions that have no child yet, and are
			// reused by position afterwards. Each click listener is bound to its position i, so a
			// tab always opens topItems at that index.
			if (i >= tabContainer.getChildCount()) {
				// Each tab is a quarter of the width between the two side margins plus 15 px; e.g.
				// a 1080 px screen with a 40 px arrow gives (1080 - 80 + 15) / 4 = 253 px.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenWidth - sidePadding * 2 + 15) / 4, LinearLayout.LayoutParams.MATCH_PARENT);
				layout = LayoutInflater.from(context).inflate(R.layout.ql_item_qqbd, null);
				layout.setLayoutParams(params);
				layout.setOnClickListener(new ItemClickListener(i, false));
				tabContainer.addView(layout);
			} else {
				layout = tabContainer.getChildAt(i);
			}
			// Only the last tab hides its divider.
			layout.findViewById(R.id.divider).setVisibility(i == topItems.size() - 1 ? View.GONE : View.VISIBLE);
			TextView nameView = (TextView) layout.findViewById(R.id.tv_name);
			TextView priceView = (TextView) layout.findViewById(R.id.tv_now);
			TextView changeView = (TextView) layout.findViewById(R.id.tv_zdf);
			// position always equals i here, so each tab shows the quote at its own index. The
			// price colour comes from comparing it with preClose, and the change line takes the
			// colour of the percentage cell.
			PriceCell priceCell = StringUtils2.formatPrice(context, topItems.get(position).lastPrice, topItems.get(position).preClose, topItems.get(position).decimals, topItems.get(position).decimals);
			PriceCell changeCell = StringUtils2.formatChange(context, topItems.get(position).change, topItems.get(position).decimals, topItems.get(position).decimals, true);
			PriceCell rateCell = StringUtils2.formatChange(context, topItems.get(position).changeRate, 2, 2, true);
			nameView.setText(topItems.get(position).name);
			priceView.setText(priceCell.label);
			priceView.setTextColor(priceCell.value);
			changeView.setText(changeCell.label + "  " + rateCell.label + "%");
			changeView.setTextColor(rateCell.value);
			position++;
		}
		// Tabs left over from a longer earlier list are removed, so the strip matches topItems.
		if (tabContainer.getChildCount() > topItems.size()) {
			tabContainer.removeViews(topItems.size(), tabContainer.getChildCount() - topItems.size());
		}
		if (adapter != null) {
			adapter.setData(this.listItems);
		}
	}

	/**
	 * Groups the list quotes in this order: market 1 funds (stockType 5), other funds, market 1
	 * non-funds, then the rest, each sorted in StockData's natural order. Entries that are null or
	 * have an empty name are dropped.
	 */
	private List<StockData> buildSortedList(List<StockData> list) {
		List<StockData> result = new ArrayList<StockData>();
		List<StockData> shFunds = new ArrayList<StockData>();
		List<StockData> szFunds = new ArrayList<StockData>();
		List<StockData> otherStocks = new ArrayList<StockData>();
		List<StockData> shStocks = new ArrayList<StockData>();
		StockData fund510300 = null;
		StockData fund159919 = null;
		if (list != null && list.size() > 0) {
			for (StockData stock : list) {
				if (stock == null || StringUtils.isEmpty(stock.name)) {
					continue;
				}
				// 510300 is remembered only for market 1. 159919 is recognised only outside market
				// 1, where it is held back from szFunds so that it can be placed after 510300.
				if (stock.stockType == 5) {
					if (stock.market == 1) {
						shFunds.add(stock);
						if (stock.code.equals("510300")) {
							fund510300 = stock;
						}
						continue;
					} else {
						if (stock.code.trim().equals("159919")) {
							fund159919 = stock;
							continue;
						}
						szFunds.add(stock);
						continue;
					}
				}
				if (stock.market == 1) {
					shStocks.add(stock);
				} else {
					otherStocks.add(stock);
				}
			}
		}
		Collections.sort(shFunds);
		// 159919 排在 510300 之后
		if (null != fund159919) {
			// If 510300 was seen, 159919 goes right after it in the already sorted shFunds and is
			// not sorted again; e.g. if sorting gives [510050, 510300, 510500], the result is
			// [510050, 510300, 159919, 510500]. Otherwise 159919 joins szFunds and is sorted with
			// them.
			if (fund510300 != null) {
				int index510300 = -1;
				for (int i = 0; i < shFunds.size(); i++) {
					StockData fund = shFunds.get(i);
					if (fund != null
							&& !StringUtils.isEmpty(fund.code)
							&& TextUtils.equals("510300", fund.code)) {
						index510300 = i;
					}
				}
				if (index510300 != -1) {
					// Both branches insert at index510300 + 1; when 510300 is last, appending puts
					// it at that same position.
					if (index510300 == shFunds.size() - 1) {
						shFunds.add(fund159919);
					} else {
						shFunds.add(index510300 + 1, fund159919);
					}
				}
			} else {
				szFunds.add(fund159919);
			}
		}
		Collections.sort(shStocks);
		Collections.sort(szFunds);
		Collections.sort(otherStocks);
		if (shFunds.size() > 0) {
			result.addAll(shFunds);
		}
		if (szFunds.size() > 0) {
			result.addAll(szFunds);
		}
		if (shStocks.size() > 0) {
			result.addAll(shStocks);
		}
		if (otherStocks.size() > 0) {
			result.addAll(otherStocks);
		}

		return result;
	}

	@Override
	public void initViews() {
		TextView back = (TextView) rootView.findViewById(R.id.tv_back);
		boolean openSdk = app.getIsOpenSdk();
		boolean inQqbdActivity = getActivity() instanceof QQBDActivity;
		// The back button appears only inside QQBDActivity or when the SDK flag is on, and it
		// finishes the host activity.
		if (!openSdk && !inQqbdActivity) {
			back.setVisibility(View.GONE);
		} else {
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}
		listView = (ListView) rootView.findViewById(R.id.lv_qqbd);
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		bdButton = (TextView) rootView.findViewById(R.id.tv_bd);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		tabContainer = (LinearLayout) rootView.findViewById(R.id.ll_hsv);
		leftArrow = (ImageView) rootView.findViewById(R.id.iv_left);
		rightArrow = (ImageView) rootView.findViewById(R.id.iv_right);
		scrollView = (HScrollViewQQBD) rootView.findViewById(R.id.hsl_qqbd);
		moreImage = (ImageView) rootView.findViewById(R.id.iv_more);
	}


	/**
	 * Tabs build this listener with fromList false, so their clicks take the tab branch of
	 * openItem at the bound index.
	 */
	private class ItemClickListener implements View.OnClickListener {
		private int index;
		private boolean fromList;

		@Override
		public void onClick(View v) {
			openItem(index, 2, fromList);
		}

		private ItemClickListener(int index, boolean fromList) {
			this.index = index;
			this.fromList = fromList;
		}
	}

	/**
	 * The arrows follow the strip's scroll position: the left arrow hides at the start and the
	 * right arrow at the end, and each shows again once the strip moves away.
	 */
	HScrollViewQQBD.ScrollStateListener scrollListener = new HScrollViewQQBD.ScrollStateListener() {
		@Override
		public void onMiddle() {
			leftArrow.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStart() {
			leftArrow.setVisibility(View.GONE);
		}

		@Override
		public void onLeaveEnd() {
			rightArrow.setVisibility(View.VISIBLE);
		}

		@Override
		public void onEnd() {
			rightArrow.setVisibility(View.GONE);
		}
	};

	class ListAdapter extends BaseAdapter {
		private List<StockData> list = new CopyOnWriteArrayList<StockData>();

		protected void setData(List<StockData> listBean) {
			// Keeps the list it is given rather than a copy, so later changes to that list show up
			// on the next redraw.
			this.list = listBean;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int i) {
			return (list == null ? null : list.get(i));
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder = null;
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.ql_listview_qqbd, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) v.findViewById(R.id.tv_listtitle);
				holder.xz = (TextView) v.findViewById(R.id.tv_listXz);
				holder.fd = (TextView) v.findViewById(R.id.tv_listtvFd);
				holder.dm = (TextView) v.findViewById(R.id.tv_code);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			// Every row, new or recycled, is sized to the screen width minus both side margins and
			// 50 dp tall; its title and code are indented by the same margin.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(screenWidth - sidePadding * 2, (int) DensityUtils.dp2px(context, 50.0F));
			v.setLayoutParams(params);
			StockData stock = list.get(position);
			holder.title.setText(stock.name);
			holder.dm.setText(stock.code);
			holder.title.setPadding(sidePadding, 0, 0, 0);
			holder.dm.setPadding(sidePadding, 0, 0, 0);

			PriceCell priceCell = StringUtils2.formatPrice(context, stock.lastPrice, stock.preClose, stock.decimals,
					stock.decimals);
			holder.xz.setText(priceCell.label);
			holder.xz.setTextColor(priceCell.value);

			PriceCell changeCell = StringUtils2.formatChange(context, stock.change, stock.decimals, stock.decimals, true);
			PriceCell rateCell = StringUtils2.formatChange(context, stock.changeRate, 2, 2, true);
			holder.fd.setText(changeCell.label + " (" + rateCell.label + "%)");
			// Rows take their colour from the change cell, while tabs take theirs from the
			// percentage cell.
			holder.fd.setTextColor(changeCell.value);
			return v;
		}

		class ViewHolder {
			public TextView title;
			public TextView xz;
			public TextView fd;
			public TextView dm;
		}
	}
}
