/*
 * Shows trade detail records for the contract stored as Gson JSON under "hyinfo" in app.spUtils.
 * Loading takes two chained requests: sendStatusRequest asks for up to 50 records, and a matching
 * reply (what 100, arg1 14) stores them and triggers sendOrderRequest. That request's reply (what
 * 100, arg1 10) supplies the StockData that bindDetailList uses to rebuild absolute times and
 * prices and to bind the adapter. A what 101, arg1 10 message starts the chain again for the code
 * and market it carries. Loading starts when the fragment is unhidden, or when it resumes or
 * becomes visible while the activity's checkId is 0 and the drawer is closed.
 */
package com.sellalia.hq.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.dataset.RequestBuilder;
import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.CloneableRecord;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.bean.RecordList;
import com.sellalia.common.bean.StatusRecord;
import com.sellalia.common.bean.StockData;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.NumberFormatUtils;
import com.sellalia.utils.StringUtils2;

import java.util.List;

/**
 * 明细Fragment
 */
public class DetailFragment extends BaseFragment {

	private static final String logTag = DetailFragment.class.getSimpleName();

	/**
	 * Read once from SkinManager in initViews and used for neutral text.
	 */
	private int normalColor;

	private ListView listView;
	private TextView volumeView;		// 现量/涨跌
	private TextView positionView;		// 仓差/手数
	private TextView valueView;			// 成交类型

	private BaseListAdapter<CloneableRecord> detailAdapter;
	private List<CloneableRecord> details;

	/**
	 * Set in initData from the stored market. It switches the columns to change and lots and hides
	 * the type column.
	 */
	private boolean isMarginMode = false;

	/**
	 * Every request carries this id, and replies with any other requestId are ignored.
	 */
	int targetId = 99;

	public static DetailFragment newInstance() {
		return new DetailFragment();
	}

	/**
	 * Unhiding refreshes the records without checking the activity's checkId or drawer state.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			sendStatusRequest(readStoredInfo());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		SubMainActivity activity = (SubMainActivity) getActivity();
		LogUtil.logVerboseWithTag(logTag, "checkId:" + activity.checkId);
		if (activity.checkId == 0 && !activity.drawerOpen && !isHidden()) {
			sendStatusRequest(readStoredInfo());
		}
	}

	@Override
	public void initData() {
		// readStoredInfo returns null when no contract info is stored, and reading its type then throws.
		OrderRecord orderRecord = readStoredInfo();
		byte market = orderRecord.market;
		// Only markets 1 and 2 turn on margin mode. Any other value keeps the headers from the
		// layout.
		isMarginMode = market == 1 || market == 2 ? true : false;
		if (isMarginMode) {
			volumeView.setText("涨跌");
			positionView.setText("手数");
			valueView.setVisibility(View.GONE);
		}
	}

	@Override
	public void initViews() {
		listView = (ListView) rootView.findViewById(R.id.lv_detail);
		volumeView = (TextView) rootView.findViewById(R.id.tv_xl);
		positionView = (TextView) rootView.findViewById(R.id.tv_cangcha);
		valueView = (TextView) rootView.findViewById(R.id.tv_xz);
		normalColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
	}

	@Override
	public int getLayoutId() {
		return R.layout.ql_fragment_detail;
	}
	
	/**
	 * Returns null when nothing is stored or the string is empty. Otherwise Gson parses the stored
	 * JSON.
	 */
	public OrderRecord readStoredInfo() {
		String hyInfo = app.spUtils.getString("hyinfo");
		if (TextUtils.isEmpty(hyInfo)) {
			return null;
		}
		return new Gson().fromJson(hyInfo, OrderRecord.class);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Before the fragment is attached, getActivity is null and no request is sent.
		if (isVisibleToUser) {
			if (getActivity() == null) {
				return;
			}
			SubMainActivity activity = (SubMainActivity) getActivity();
			LogUtil.logVerboseWithTag(logTag, "setUserVisibleHint=checkId:" + activity.checkId);
			if (activity.checkId == 0 && !activity.drawerOpen && !isHidden()) {
				sendStatusRequest(readStoredInfo());
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Expects a non-null record, because it reads its code and market directly.
	 */
	private void sendStatusRequest(OrderRecord orderRecord) {
		app.mHqNet.setHandler(handler);
		StatusRecord request = new StatusRecord();
		request.code = orderRecord.code;
		request.market = orderRecord.market;
		request.count = (short) 50;
		RequestBuilder.sendRequest14WithType(app.mHqNet, request, targetId);
	}

	@Override
	public void handleMessage2(Message msg) {
		LogUtil.logWarnWithTag(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
		switch (msg.what) {
		case 100:
			switch (msg.arg1) {
			case 14: {
				if (msg.obj instanceof RecordList) {
					RecordList recordList = (RecordList) msg.obj;
					// Only records tagged with targetId are kept, and keeping them immediately
					// triggers the second request.
					if (recordList.requestId == targetId) {
						details = recordList.records;
						sendOrderRequest(readStoredInfo());
					}
				}
			}
			break;
			case 10: {
				// bindDetailList binds only while a status list is waiting, so a snapshot that
				// arrives alone changes nothing.
				StockData stockData = (StockData) msg.obj;
				if (stockData.requestId == targetId) {
					bindDetailList(stockData);
				}
			}
			break;
			}
			break;
		case 101:
			switch (msg.arg1) {
			case 10: {
				if (msg.obj instanceof StockData) {
					StockData stock = (StockData) msg.obj;
					if (stock.requestId == targetId) {
						// Builds a minimal record from the pushed snapshot, so this refresh uses
						// that code and market rather than the stored ones.
						OrderRecord record = new OrderRecord();
						record.code = stock.code;
						record.market = stock.market;
						sendStatusRequest(record);
					}
				}
			}
			break;
			}
			break;
		}
	}

	/**
	 * The second step asks for the snapshot of the same market and code, with the same targetId so
	 * that its reply passes the filter.
	 */
	private void sendOrderRequest(OrderRecord orderRecord) {
		byte market = orderRecord.market;
		app.mHqNet.setHandler(handler);
		RequestBuilder.sendIntStringRequestWithType(app.mHqNet, market, orderRecord.code, targetId);
	}

	private void bindDetailList(final StockData stock) {
		final List<CloneableRecord> details = this.details;
		this.details = null;
		// A missing or empty list leaves the current adapter in place.
		if (details == null || details.size() == 0) {
			return;
		}
		long volume = stock.volume; // 成交量
		long position = stock.amount; // 持仓量
		int time = 0;
		int price = 0;
		// 时间和价格按差值下发，逐条累加还原
		for (int i = 0; i < details.size(); i++) {
			CloneableRecord record = details.get(i);
			// Time arrives as a delta from the previous record, so adding the running total
			// restores the absolute value; e.g. deltas 930, 1, 2 become 930, 931, 933. The loop
			// mutates the records in place, so the stored list is taken once and cleared above.
			record.time = record.time + time;
			time = record.time;
			// Prices are rebuilt the same way, and profit is the gap to costPrice. For example,
			// with costPrice 1000, deltas of 1000, 5 and -3 give prices 1000, 1005 and 1002 and
			// profits 0, 5 and 2.
			record.price = record.price + price;
			price = record.price;
			record.profit = record.price - stock.costPrice;

			// Lots are volume divided by the volume unit. For example, 250 with a unit of 100
			// gives 2 if both fields are integers.
			record.ratio = record.volume / stock.volumeUnit;
		}
		detailAdapter = new BaseListAdapter<CloneableRecord>(context, R.layout.ql_item_listview_qq_detail, details) {
			@Override
			public void convert(AdapterHelper helper, final CloneableRecord item) {
				// Each record chooses its own time format, either clock time or duration.
				helper.setText2(R.id.tv_time, item.useTimeFormat ? DateUtils.formatTimeString(item.time) : DateUtils.formatDuration(item.time));
				TextView tvPrice = (TextView) helper.getView(R.id.tv_time);
				helper.setText2(R.id.tv_price, DecimalUtils.divideByTenPowToString(item.price, stock.decimals, stock.decimals));
				tvPrice = (TextView) helper.getView(R.id.tv_price);
				// In margin mode the reference is costPrice, otherwise lastPrice. A higher price
				// gets the up color, a lower one the down color, and an equal one normalColor.
				int refPrice;
				if (isMarginMode) {
					refPrice = stock.costPrice;
				} else {
					refPrice = stock.lastPrice;
				}
				if (item.price > refPrice) {
                    tvPrice.setTextColor(getResources().getColor(R.color.ql_price_up));
                } else if (item.price < refPrice) {
                    tvPrice.setTextColor(getResources().getColor(R.color.ql_price_down));
                } else {
                    tvPrice.setTextColor(normalColor);
                }
				// In margin mode, buildPriceCell supplies the profit cell's text and color, the
				// lots column shows ratio, and the type cell is hidden to match the hidden header.
				if (isMarginMode) { 	// 涨跌盈亏
					TextView tvXl = (TextView) helper.getView(R.id.tv_xl);
					PriceCell profitCell = StringUtils2.buildPriceCell(DetailFragment.this.context, item.profit, stock.decimals, stock.decimals, true);
					tvXl.setText(profitCell.label);
					tvXl.setTextColor(profitCell.value);

					helper.setText2(R.id.tv_cangcha, String.valueOf(item.ratio));
					helper.getView(R.id.tv_xz).setVisibility(View.GONE);
				} else {
					helper.setText2(R.id.tv_xl, NumberFormatUtils.formatAmountLong(item.volume, stock.volumeUnit));
					TextView tvXl = (TextView) helper.getView(R.id.tv_xl);

					helper.setText2(R.id.tv_cangcha, NumberFormatUtils.formatAmountLong(item.position, stock.volumeUnit));
					TextView tvCC = (TextView) helper.getView(R.id.tv_cangcha);
					// The sign of the position change picks the color: zero is neutral, positive
					// is up and negative is down.
					if (item.position == 0) {
						tvCC.setTextColor(normalColor);
					} else if (item.position > 0) {
						tvCC.setTextColor(getResources().getColor(R.color.ql_price_up));
					} else {
						tvCC.setTextColor(getResources().getColor(R.color.ql_price_down));
					}
					helper.setText2(R.id.tv_xz, getTypeName(item.typeCode));
					TextView tvXZ2 = (TextView) helper.getView(R.id.tv_xz);
					// Direction 0 colors the volume and type cells up, 1 colors them down, and any
					// other value leaves them neutral.
					if (item.direction == 0) {
						tvXl.setTextColor(getResources().getColor(R.color.ql_price_up));
						tvXZ2.setTextColor(getResources().getColor(R.color.ql_price_up));
					} else if (item.direction == 1) {
						tvXl.setTextColor(getResources().getColor(R.color.ql_price_down));
						tvXZ2.setTextColor(getResources().getColor(R.color.ql_price_down));
					} else {
						tvXl.setTextColor(normalColor);
						tvXZ2.setTextColor(normalColor);
					}
				}
			}
		};
		listView.setAdapter(detailAdapter);
		try {
			// Scrolls so that the last record in the list is visible.
			listView.setSelection(details.size() - 1);
		} catch (Exception e) {}
	}

	/**
	 * Maps type codes 0 to 11 to labels. Any other code keeps the default label, the same one used
	 * for code 0.
	 */
	private String getTypeName(byte typeCode) {
		String name = "未知";
		switch (typeCode) {
		case 0:
			name = "未知";
			break;
		case 1:
			name = "多换";
			break;
		case 2:
			name = "多开";
			break;
		case 3:
			name = "多平";
			break;
		case 4:
			name = "换手";
			break;
		case 5:
			name = "开仓";
			break;
		case 6:
			name = "空换";
			break;
		case 7:
			name = "空开";
			break;
		case 8:
			name = "空平";
			break;
		case 9:
			name = "平仓";
			break;
		case 10:
			name = "双开";
			break;
		case 11:
			name = "双平";
			break;
		}
		return name;
	}
}
