/*
 * Lists the account's option positions for exercise and reports the chosen row to the parent
 * ExerciseFragment. queryPositions sends request 226, and its reply reaches handleMessage2 and
 * onPositionsLoaded. That method rebuilds positionList from the record columns chosen by
 * initColumns, selects a row through refreshSelection, and asks for quotes for rows lacking
 * exercise profit text. Quote replies arrive in quoteHandler, which fills that column and
 * refreshes the adapter. initColumns runs in initData and must come before any load, since rows
 * are read with the keys it sets.
 */
package com.sellalia.options.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dataset.RecordSet;
import app.dataset.RequestBuilder;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.app.ResultEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseQueryFragment;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.bean.StockData;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;
import com.sellalia.utils.WeakActivityHandler;

import java.util.ArrayList;
import java.util.List;

public class ExercisePositionFragment extends BaseQueryFragment {
	private static final String TAG = ExercisePositionFragment.class.getSimpleName();
	/**
	 * The ExerciseFragment this list is a child of, which receives setPosition. newInstance sets
	 * it and initData takes it again from getParentFragment(), so a restored instance has it too.
	 */
	private BaseFragment parentFragment;
	/**
	 * Index in positionList of the highlighted row, -1 when none; reset on each load.
	 */
	private int selectedIndex = -1;// 当前选中
	private int floatingProfitIndex;// 浮动盈亏列
	/**
	 * Row to preselect, taken from the activity intent or the last clicked row, and matched by
	 * optionCode and market.
	 */
	private ChedanItem initialItem = null;// 界面传入的选中项

	/**
	 * Receives quote replies (what 100, arg1 36) for the batch sent by requestQuotes.
	 */
	private WeakActivityHandler quoteHandler = new WeakActivityHandler((BaseActivity) getActivity()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtil.logWarnWithTag(TAG,"行情--->what:" + msg.what + " arg1:" + msg.arg1);
			switch (msg.what) {
				case 100:
					switch (msg.arg1) {
						case 36:
							// 收到行情数据
							try {
								List<StockData> stockDatas = (List<StockData>) msg.obj;
								// Every position is compared with every quote, so a position takes
								// a value from each quote carrying its code.
								for (ChedanItem item : positionList) {
									for (StockData stockData : stockDatas) {
										if (TextUtils.equals(stockData.code, item.optionCode)) {
											// Uses the price parsed from field 50 of the position
											// record. Only when that is 0 is the quote's
											// lastPrice, scaled by its decimals, used instead; a
											// text that does not parse leaves it at 0.
											float lastPrice = item.priceFloat;
											if (lastPrice == 0f) {
												String lastPriceText = DecimalUtils.divideByTenPowToString((float) stockData.lastPrice, (int) stockData.decimals, (int) stockData.decimals);
												try {
													lastPrice = Float.parseFloat(lastPriceText);
												} catch (Exception ignored) {}
											}
											String profitLoss = item.changeText;
											// Profit/loss is computed from the quote only when the
											// position record left it empty. The result is stored
											// under the column key profitFieldKey.
											if (TextUtils.isEmpty(profitLoss)) {
												profitLoss = calcProfitLoss(item, lastPrice, (float) stockData.changePrice, stockData.typeFlag.shortValue());
											}
											item.values.put(profitFieldKey, profitLoss);
										}
									}
								}
								// Any exception in this block, such as a failed cast of msg.obj,
								// is logged and the list is not refreshed.
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								LogUtil.logInfoWithTag(TAG, e.toString());
							}
							break;
					}
					break;
			}
		}
	};
	public List<ChedanItem> positionList;

	/**
	 * 请求行情数据
	 */
	private void requestQuotes(List<StockData> positionStockDataList) {
		// Points the quote network at quoteHandler, so these replies do not go to handleMessage2.
		app.mHqNet.setHandler(quoteHandler);
		List<Integer> fields = new ArrayList<>();
		fields.add(9);
		fields.add(10);
		fields.add(19);
		fields.add(170);
		fields.add(188);
		// One batch covers all rows lacking exercise profit text; the field ids are sent as
		// listed.
		RequestBuilder.sendBatchRequest(app.mHqNet, positionStockDataList, fields);
	}

	private void queryPositions() {
		// The 226 reply comes back through handleMessage2 to onPositionsLoaded.
		app.mTradeqqNet.setHandler(handler);
		String accountId = app.qqAccountInfo.loginConfig.accountId;
		String accountToken = app.qqAccountInfo.loginConfig.accountToken;
		AccountQueryRequest accountQueryRequest = new AccountQueryRequest();
		accountQueryRequest.accountId = accountId;
		accountQueryRequest.accountToken = accountToken;
		app.mTradeqqNet.sendRequest226(accountQueryRequest);
	}

	private void initColumns() {
		tradeConfig = app.getTradeCfg();
		// 初始化列表头
		final int titleCount = tradeConfig.getInt("opt_行权持仓", "cn", 0);
		for (int i = 0; i < titleCount; i++) {
			// Keys run c1, c2 and so on up to the count.
			final String titleKey = "c" + (i + 1);
			final String titleText = tradeConfig.getString("opt_行权持仓", titleKey, "");
			// Each entry is a comma-separated string; StringUtils2 pulls both the header title and
			// the record column key from it.
			final String title = StringUtils2.splitField(titleText, 1, ',');
			final int filedKey = StringUtils2.parseIntField(StringUtils2.splitField(titleText, 3, ','), 1, ':');
			LogUtil.logWarnWithTag(TAG,"filedKey:" + filedKey);
			// The first entry is the name column: it sets nameFieldKey and the title view instead
			// of adding a header cell.
			if (i != 0) {
				TextView textView = new TextView(context);
				// Each other header cell is a quarter of the screen wide.
				textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT));
				textView.setGravity(Gravity.CENTER);
				textView.setText(title);
				textView.setTextColor(getResources().getColor(R.color.text_gray));
				textView.setTextSize(14);
				groupLayout.addView(textView);
				// Titles decide which key goes into columnIndex, floatingProfitIndex and
				// profitFieldKey; when no title matches, that field keeps its earlier value.
				if (title.contains("可用")) {
					columnIndex = filedKey;
				}
				if (TextUtils.equals(title, "浮动盈亏")) {
					floatingProfitIndex = filedKey;
				}
				if (TextUtils.equals(title, "行权盈亏")) {
					profitFieldKey = filedKey;
				}
				// Every key except the first is added to columnIndexes; onPositionsLoaded copies
				// these columns into each row.
				columnIndexes.add(filedKey);
			} else {
				nameFieldKey = filedKey;
				titleView.setText(title);
			}
		}
	}

	/**
	 * 刷新选中的显示
	 */
	private void refreshSelection() {
		// Replies can be handled after the fragment has lost its activity.
		if (getActivity() == null) {
			return;
		}
		// An empty list selects nothing and setPosition is not called, so the parent keeps its
		// previous selection.
		if (positionList.size() > 0) {
			// 设置一个持仓合约为选中状态
			if (parentFragment instanceof ExerciseFragment) {
				// When onPositionsLoaded found a row matching the preselected item, the parent
				// receives that loaded row. Otherwise the first row is selected.
				if (selectedIndex != -1) {
					((ExerciseFragment) parentFragment).setPosition(positionList.get(selectedIndex));
				} else {
					((ExerciseFragment) parentFragment).setPosition(positionList.get(0));
					positionList.get(0).selected = true;
					selectedIndex = 0;
				}
			}
		}
		// Runs in every case, so an empty reply still clears the displayed list.
		adapter.setData(positionList);
	}

	@Override
	public void onEvent(ResultEvent event) {
		super.onEvent(event);
		int eventCode = event.getCode();
		switch (eventCode) {
			case 3://退出账号的事件
				if (event.getData() instanceof String) {
					String str = (String) event.getData();
					if (TextUtils.equals("DisconnectQQSucceed",str)) {
						// Reloads only when trade-logged in and the list is both visible and
						// resumed.
						if (app.isTradeLogin) {
							if (parentFragment instanceof ExerciseFragment) {
								if(!isHidden() && resumed){
									queryPositions();
								}
							}
						}
					}
				}
				break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		LogUtil.logWarnWithTag(TAG,"hidden:" + hidden);
		// ExerciseFragment hides and shows its tab fragments when switching, so returning to this
		// tab reloads positions.
		if(!hidden){
			if (parentFragment instanceof ExerciseFragment) {
				queryPositions();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only while trade-logged in; onHiddenChanged reloads without this check.
		if (app.isTradeLogin) {
			if (parentFragment instanceof ExerciseFragment) {
				queryPositions();
			}
		}
	}

	@Override
	public void initData() {
		super.initData();
		parentFragment = (BaseFragment) getParentFragment();
		// 初始化字段列名
		initColumns();
		// initColumns runs first because onPositionsLoaded reads rows with the keys it sets.
		listView.setOnItemClickListener(itemClickListener);
		// 如果是从持仓界面点击行权跳到这里的，选中那条数据
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			// Null when the activity was opened without a row to preselect.
			initialItem = (ChedanItem) intent.getSerializableExtra("select_item");
		}
	}

	private void onPositionsLoaded(RecordSet recordSet) {
		if (getActivity() == null) {
			return;
		}
		// Each load starts a new list and clears the selection, so an earlier selectedIndex never
		// carries over.
		selectedIndex = -1;
		positionList = new ArrayList<>();
		List<StockData> positionStockDataList = new ArrayList<>();
		final int total = recordSet.getRowCount();
		for (int i = 0; i < total; i++) {
			recordSet.moveTo(i);
			ChedanItem item = new ChedanItem();
			item.values.clear();
			for (int columnIndex : columnIndexes) {
				// Only the configured columns are stored in values, each trimmed.
				item.values.put(columnIndex, recordSet.getString(columnIndex).trim());
			}
			item.totalQty = recordSet.getString(31);
			item.availableQty = recordSet.getInt(32);
			item.name = recordSet.getString(nameFieldKey).trim();// 合约名称
			// Left untrimmed; an empty value here means the row needs a quote.
			item.changeText = recordSet.getString(profitFieldKey);// 行权盈亏
			item.optionCode = recordSet.getString(20); // 期权代码
			item.callPut = recordSet.getString(23);// 认购/认沽
			item.exerciseType = recordSet.getString(24);// 行权方式
			item.holdDays = recordSet.getInt(26);
			item.stockAccount = recordSet.getString(5);
			item.market = recordSet.getInt(7);
			item.expireDate = recordSet.getString(53);
			// Field 50 feeds both price and priceFloat; a parse failure is ignored.
			String priceText = item.price = recordSet.getString(50);
			try {
				item.priceFloat = Float.parseFloat(priceText);
			} catch (Exception e2) {
			}
			priceText = recordSet.getString(48);
			try {
				// Field 48 falls back to field 40 when empty; a failed parse leaves lastPrice
				// unset.
				if (TextUtils.isEmpty(priceText)) {
					priceText = recordSet.getString(40);
				}
				item.lastPrice = Float.parseFloat(priceText);
			} catch (Exception e1) {
			}
			try {
				// Field 31 is read as an int first; if that throws, it is parsed as a float, and
				// costPrice becomes 0 when that fails too.
				item.costPrice = recordSet.getInt(31);
			} catch (Exception e1) {
				priceText = recordSet.getString(31);
				try {
					item.costPrice = Float.parseFloat(priceText);
				} catch (Exception e) {
					item.costPrice = 0;
				}
			}
			// Matching uses optionCode and market; when several rows match, selectedIndex ends on
			// the last one.
			if (initialItem != null && TextUtils.equals(initialItem.optionCode, item.optionCode)
					&& initialItem.market == item.market) {
				item.selected = true;
				selectedIndex = i;
			}
			positionList.add(item);
			// 请求行情字符串
			if (TextUtils.isEmpty(item.changeText)) {
				StockData stockData = new StockData();
				stockData.code = item.optionCode;
				// Market 1 is queried with type 18; every other market uses 19.
				stockData.queryType = (byte) (item.market == 1 ? 18 : 19);
				positionStockDataList.add(stockData);
			}
		}
		// Selection runs before quotes are requested, so the parent has its row while the quotes
		// are still outstanding.
		refreshSelection();
		if (positionStockDataList.size() > 0) {
			requestQuotes(positionStockDataList);
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicking the highlighted row again does nothing.
			if (selectedIndex == position) {
				return;
			}
			ChedanItem item = positionList.get(position);
			// Stored so that a later reload reselects this row by its code and market.
			initialItem = item;
			if (parentFragment instanceof ExerciseFragment) {
				((ExerciseFragment) parentFragment).setPosition(item);
			}
			// The new row is flagged and the old one cleared before the adapter redraws.
			item.selected = true;
			if (selectedIndex != -1) {
				positionList.get(selectedIndex).selected = false;
			}
			adapter.setData(positionList);
			// Updated only after the old row's flag is cleared, which needs the previous index.
			selectedIndex = position;
		}
	};

	@Override
	public void handleMessage2(Message msg) {
		super.handleMessage2(msg);
		LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
		switch (msg.what) {
			case 100:
				switch (msg.arg1) {
					case 226:// 请求持仓回来数据
						// Only a RecordSet reply is loaded; any other object is ignored.
						if (msg.obj instanceof RecordSet) {
							onPositionsLoaded((RecordSet) msg.obj);
						}
						break;
				}
				break;
		}
	}

	@Override
	public void bindItem(AdapterHelper helper, ChedanItem item) {

	}

	/**
	 * 静态工厂方法,记录所在的父Fragment
	 */
	public static ExercisePositionFragment newInstance(BaseFragment parent) {
		ExercisePositionFragment fragment = new ExercisePositionFragment();
		// After process recreation the restored instance takes its parent in initData instead.
		fragment.parentFragment = parent;
		return fragment;
	}

}
