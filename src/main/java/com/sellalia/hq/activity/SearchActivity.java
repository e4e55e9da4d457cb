/*
 * Shows a stock code search screen. Each change to the search box sends a code query through the
 * app's market network object. handleHandlerMessage takes a StockListEx from a message with what
 * 100 and arg1 11 and puts those stocks into resultList, or the saved search history when the list
 * is empty. refreshList rebuilds the rows from resultList, and each row's ResultClickListener
 * either records the stock and opens the detail screen, or adds or removes it in
 * app.mZxStockInfos. initEvents must run before initListeners and loadData, since both use the
 * views it looks up.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.notice.TypeCodes;
import app.dataset.RequestBuilder;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.VersionInfo;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockListEx;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.KeyboardHelper;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = SearchActivity.class.getSimpleName();// log标记

	private TextView backView;
	private ImageView searchImage;
	private EditText searchEdit;
	private ImageView clearImage;
	private LinearLayout resultLayout;
	private TextView clearHistoryView;

	private QlMobileApp appInstance;
	/**
	 * The stocks currently drawn in resultLayout; positions held by ResultClickListener index into
	 * it. initListeners and toggleSelfSelect replace it with the loaded history list, while
	 * showResults refills it in place.
	 */
	private List<StockData> resultList = new ArrayList<StockData>();

	private KeyboardHelper keyboardHelper;

	/**
	 * Writes back an empty stock list under "add_history" rather than removing the key, so later
	 * loadHistory calls parse an empty list.
	 */
	private void clearHistory() {
		StockListEx stockListEx = this.loadHistory();
		stockListEx.stocks.clear();
		PrefsHelper.getInstance(this).putString("add_history", new Gson().toJson(stockListEx));
	}

	/**
	 * 读取历史搜索记录
	 */
	private StockListEx loadHistory() {

		// A missing or empty preference yields a fresh StockListEx with an empty list instead of
		// going through Gson.
		String jsonStr = PrefsHelper.getInstance(this).getString("add_history");
		StockListEx history;
		if (jsonStr == null || "".equals(jsonStr)) {
			history = new StockListEx();
			history.stocks = new ArrayList<StockData>();
		} else {
			Gson gson = new Gson();
			history = gson.fromJson(jsonStr, StockListEx.class);
		}

		return history;
	}

	/**
	 * Removes every row and inflates one row per entry of resultList; the single-entry branch
	 * builds its row exactly as the loop does, and a null or empty list just leaves the layout
	 * empty.
	 */
	private void refreshList() {
		if (resultList == null || resultList.size() == 0) {
			resultLayout.removeAllViews();
			return;
		} else if (resultList.size() == 1) {
			resultLayout.removeAllViews();
			View convertView = LayoutInflater.from(this).inflate(R.layout.ql_item_search_list_item,
					null);
			ResultViewHolder holder = new ResultViewHolder();
			holder.codeView = (TextView) convertView.findViewById(R.id.code);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.operatorButton = (ImageButton) convertView.findViewById(R.id.btn_operator);

			// The stock name goes into codeView and the code into nameView; ResultClickListener
			// treats taps on either view the same way.
			holder.codeView.setText(resultList.get(0).name);
			// Markets 1 and 18 get the hu icon, 2 and 19 the sheng icon, and any other market
			// shows no icon and no padding.
			switch (resultList.get(0).market) {
			case (byte) 1:
			case (byte) 18:
				Drawable tdrawable = appContext.getResources().getDrawable(R.mipmap.hu);
				// setCompoundDrawables draws with the drawable's own bounds, so they must be set
				// first; here they start 5 px in from the left edge.
				tdrawable.setBounds(5, 0, tdrawable.getMinimumWidth(), tdrawable.getMinimumHeight());
				holder.codeView.setCompoundDrawables(tdrawable, null, null, null);
				holder.codeView.setCompoundDrawablePadding(15);
				break;
			case (byte) 2:
			case (byte) 19:
				Drawable tdrawable2 = appContext.getResources().getDrawable(R.mipmap.sheng);
				tdrawable2.setBounds(5, 0, tdrawable2.getMinimumWidth(), tdrawable2.getMinimumHeight());
				holder.codeView.setCompoundDrawables(tdrawable2, null, null, null);
				holder.codeView.setCompoundDrawablePadding(15);
				break;
			default:
				holder.codeView.setCompoundDrawables(null, null, null, null);
				holder.codeView.setCompoundDrawablePadding(0);
				break;
			}

			holder.nameView.setText(resultList.get(0).code);
			// A stock counts as self-selected when any record in app.mZxStockInfos has the same
			// code; the button then shows sh_trade_sub instead of sh_trade_plus, and the flag
			// decides whether a tap removes or adds it.
			boolean selfSelected = false;
			Iterator<OrderRecord> it = app.mZxStockInfos.iterator();
			while (it.hasNext()) {
				OrderRecord item = it.next();
				if (TextUtils.equals(item.code, resultList.get(0).code)) {
					selfSelected = true;
					break;
				}
			}
			holder.operatorButton.setImageResource(selfSelected ? R.mipmap.sh_trade_sub
					: R.mipmap.sh_trade_plus);
			resultLayout.addView(convertView);

			// One listener serves all three views of the row and keeps the row index and selected
			// flag as they were when the row was built; toggleSelfSelect reloads history or
			// repeats the search afterwards so rebuilt rows carry a fresh flag.
			ResultClickListener clickListener = new ResultClickListener(0, selfSelected);
			holder.codeView.setOnClickListener(clickListener);
			holder.nameView.setOnClickListener(clickListener);
			holder.operatorButton.setOnClickListener(clickListener);
			return;
		}
		resultLayout.removeAllViews();
		for (int i = 0; i < resultList.size(); i++) {
			View convertView = LayoutInflater.from(this).inflate(R.layout.ql_item_search_list_item,
					null);
			ResultViewHolder holder = new ResultViewHolder();
			holder.codeView = (TextView) convertView.findViewById(R.id.code);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.operatorButton = (ImageButton) convertView.findViewById(R.id.btn_operator);

			holder.codeView.setText(resultList.get(i).name);
			switch (resultList.get(i).market) {
			case (byte) 1:
			case (byte) 18:
				Drawable tdrawable = appContext.getResources().getDrawable(R.mipmap.hu);
				tdrawable.setBounds(5, 0, tdrawable.getMinimumWidth(), tdrawable.getMinimumHeight());
				holder.codeView.setCompoundDrawables(tdrawable, null, null, null);
				holder.codeView.setCompoundDrawablePadding(15);
				break;
			case (byte) 2:
			case (byte) 19:
				Drawable tdrawable2 = appContext.getResources().getDrawable(R.mipmap.sheng);
				tdrawable2.setBounds(5, 0, tdrawable2.getMinimumWidth(), tdrawable2.getMinimumHeight());
				holder.codeView.setCompoundDrawables(tdrawable2, null, null, null);
				holder.codeView.setCompoundDrawablePadding(15);
				break;
			default:
				holder.codeView.setCompoundDrawables(null, null, null, null);
				holder.codeView.setCompoundDrawablePadding(0);
				break;
			}
			holder.nameView.setText(resultList.get(i).code);
			boolean selfSelected = false;
			Iterator<OrderRecord> it = app.mZxStockInfos.iterator();
			while (it.hasNext()) {
				OrderRecord item = it.next();
				if (TextUtils.equals(item.code, resultList.get(i).code)) {
					selfSelected = true;
					break;
				}
			}
			holder.operatorButton.setImageResource(selfSelected ? R.mipmap.sh_trade_sub
					: R.mipmap.sh_trade_plus);
			resultLayout.addView(convertView);

			ResultClickListener clickListener = new ResultClickListener(i, selfSelected);
			holder.codeView.setOnClickListener(clickListener);
			holder.nameView.setOnClickListener(clickListener);
			holder.operatorButton.setOnClickListener(clickListener);
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.tv_back) {
			finish();

		} else if (id == R.id.img_serch) {

		} else if (id == R.id.img_clear) {
			// Setting empty text also fires afterTextChanged, which hides the clear icon and sends
			// a query for the empty string.
			searchEdit.setText("");
			resultList.clear();
			refreshList();
			clearImage.setVisibility(View.INVISIBLE);

		} else if (id == R.id.tv_clearhistory) {
			// Hides the button, empties the rows, then wipes the stored history.
			clearHistoryView.setVisibility(View.GONE);
			resultList.clear();
			refreshList();
			this.clearHistory();
		}
	}

	@Override
	protected void handleHandlerMessage(Message msg) {

		LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
		// 关联查询股票信息
		if (msg.what == 100 && msg.arg1 == 11) {
			// A null payload is ignored and the current rows stay on screen.
			StockListEx stockListEx = (StockListEx) msg.obj;
			if (stockListEx != null) {
				List<StockData> stockDatas = stockListEx.stocks;
				// With no matches the saved history is shown instead; the clear-history button is
				// visible only while history rows are displayed, and toggleSelfSelect relies on
				// that visibility to tell the two modes apart.
				if (stockDatas == null || stockDatas.size() == 0) {
					StockListEx history = this.loadHistory();
					stockDatas = history.stocks;
					if (stockDatas == null || stockDatas.size() == 0) {
						List<StockData> emptyList = new ArrayList<StockData>(); // 实例化列表对象
						showResults(emptyList);
						clearHistoryView.setVisibility(View.GONE);
					} else {
						showResults(stockDatas);
						clearHistoryView.setVisibility(View.VISIBLE);
					}
				} else {
					showResults(stockDatas);
					clearHistoryView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void initEvents() {

		backView = (TextView) findViewById(R.id.tv_back);
		searchImage = (ImageView) findViewById(R.id.img_serch);
		searchEdit = (EditText) findViewById(R.id.edt_search);
		clearImage = (ImageView) findViewById(R.id.img_clear);
		resultLayout = (LinearLayout) findViewById(R.id.lv_item);
		clearHistoryView = (TextView) findViewById(R.id.tv_clearhistory);
		LinearLayout searchBar = (LinearLayout) findViewById(R.id.existed_view);

		// The helper is bound to searchEdit; the same hide-then-show sequence is repeated in the
		// touch listener below when the helper is missing.
		keyboardHelper = new KeyboardHelper(fragmentActivity, searchEdit);
		keyboardHelper.hideSystemKeyboard();
		keyboardHelper.showKeyboard();
		searchEdit.setCursorVisible(true);
		searchEdit.setLongClickable(false);

		keyboardHelper.showKeyboard();
		searchEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Recreates the helper if it is null, and returns false so the EditText still
				// receives the touch and places its cursor.
				if (keyboardHelper == null) {
					keyboardHelper = new KeyboardHelper(fragmentActivity, searchEdit);
					keyboardHelper.hideSystemKeyboard();
					keyboardHelper.showKeyboard();
				} else {
					keyboardHelper.showKeyboard();
				}
				return false;
			}
		});

		keyboardHelper.setKeyboardCallback(new KeyboardHelper.KeyboardCallback() {
			@Override
			public void onKeyboardDone() {
			}
		});
	}

	@Override
	protected void initListeners() {

		// 加载历史输入股票信息
		StockListEx history = this.loadHistory();
		// resultList now refers to the loaded history list object itself, so a later showResults
		// clears and refills that same object.
		resultList = history.stocks;
		// 当不为空且list个数>0时显示清空历史记录
		if (resultList != null && resultList.size() > 0) {
			clearHistoryView.setVisibility(View.VISIBLE);
		}

		appInstance = QlMobileApp.getInstance();
		refreshList();

		resultLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch to the layout's normal handling after hiding
				// the keyboard.
				keyboardHelper.hideKeyboard();
				return false;
			}
		});
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		// The layout must be set here, before initEvents looks up its views.
		setContentView(R.layout.ql_activity_search);
	}

	@Override
	protected void loadData() {

		// These views come from initEvents, so that method has to have run first.
		backView.setOnClickListener(this);
		searchImage.setOnClickListener(this);
		clearImage.setOnClickListener(this);
		clearHistoryView.setOnClickListener(this);

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The clear icon is visible only while the box has text.
				if ("".equals(s.toString())) {
					clearImage.setVisibility(View.INVISIBLE);
				} else {
					clearImage.setVisibility(View.VISIBLE);
				}
				// Every edit, including one that empties the box, sets the query type to 2, points
				// mHqNet at this activity's handler and sends a code request for the whole current
				// text in codesGroupB.
				QlMobileApp.queryCodeType = 2;
				appInstance.mHqNet.setHandler(messageHandler);
				RequestBuilder.sendCodeRequestWithMarket(appInstance.mHqNet, s.toString(), TypeCodes.codesGroupB);
			}
		});
	}

	/**
	 * Handles taps on one result row: name or code opens the detail screen and closes search, the
	 * operator button toggles the self-selected state using the flag captured when the row was
	 * built.
	 */
	private class ResultClickListener implements View.OnClickListener {

		private int position;
		private boolean selfSelected;

		private ResultClickListener(int position, boolean selfSelected) {
			this.position = position;
			this.selfSelected = selfSelected;
		}

		@Override
		public void onClick(View view) {

			int id = view.getId();
			if (id == R.id.code) {
				// Recording history before finish puts a newly seen stock at the top of the
				// history next time.
				addToHistory(resultList.get(position));
				SearchActivity.this.openStockDetail(position, 2);
				finish();

			} else if (id == R.id.name) {
				addToHistory(resultList.get(position));
				SearchActivity.this.openStockDetail(position, 2);
				finish();

			} else if (id == R.id.btn_operator) {
				SearchActivity.this.toggleSelfSelect(selfSelected, resultList.get(position));
			}
		}
	}

	private void addToHistory(StockData data) {

		StockListEx history = this.loadHistory();
		List<StockData> oldOrderData = history.stocks;
		// Returns without saving if a stock with the same code is already stored, so repeating a
		// stock does not move it up the list.
		for (int i = 0; i < oldOrderData.size(); i++) {
			if (oldOrderData.get(i).code.equals(data.code)) {
				return;
			}
		}
		List<StockData> newList = new ArrayList<StockData>();
		newList.addAll(oldOrderData);
		// The new stock is put first and the older entries follow in their previous order.
		oldOrderData.clear();
		oldOrderData.add(data);
		if (newList.size() > 0) {
			for (int i = 0; i < newList.size(); i++) {
				oldOrderData.add(newList.get(i));
			}
		}

		int size = oldOrderData.size();

		// 历史记录最大条数
		final int MAX_SIZE = 20;
		// Keeps the 20 newest entries: with 20 stored and one new, size is 21, the loop removes
		// index 20 once, and the oldest entry drops out.
		if (size > MAX_SIZE) {
			for (int i = size; i > MAX_SIZE; i--) {
				oldOrderData.remove(i - 1);
			}
		}

		history.stocks = oldOrderData;
		PrefsHelper.getInstance(this).putString("add_history", new Gson().toJson(history));
	}

	private void showResults(List<StockData> s) {
		// Copies into the existing list object rather than replacing the reference.
		this.resultList.clear();
		this.resultList.addAll(s);
		this.refreshList();
	}

	// 查看行情
	private void openStockDetail(int position, int index) {

		StockData stockDetail = new StockData();
		stockDetail = resultList.get(position);

		// The chosen stock is passed on as an OrderRecord saved as JSON under "hyinfo"; the Intent
		// carries only sub_index. optionKind 0 maps to "C", any other value to "P".
		OrderRecord record = new OrderRecord();
		record.name = stockDetail.name;
		record.market = stockDetail.market;
		record.code = stockDetail.code;
		record.optionType = stockDetail.optionKind == 0 ? "C" : "P";
		byte marketType = stockDetail.market;

		PrefsHelper.getInstance(this).putString("hyinfo", new Gson().toJson(record));
		Intent intent = new Intent(this, SubMainActivity.class);
		intent.putExtra("sub_index", index); // 向下个Intent传递信息
		startActivity(intent); // 执行意图，启动另一个Activity
	}

	// 加入或删除自选股
	public void toggleSelfSelect(boolean selected, StockData stockData) {

		LogUtil.logVerboseWithTag(TAG, "是否已加入自选:" + selected);
		if (stockData == null) {
			return;
		}
		// A selected stock is removed by the first record with the same code; otherwise a new
		// record with code, market and name is appended.
		if (selected) {
			Iterator<OrderRecord> it = app.mZxStockInfos.iterator();
			while (it.hasNext()) {
				OrderRecord item = it.next();
				if (TextUtils.equals(item.code, stockData.code)) {
					app.mZxStockInfos.remove(item);
					break;
				}
			}
		} else {
			OrderRecord stockInfo = new OrderRecord();
			stockInfo.code = stockData.code;
			stockInfo.market = stockData.market;
			stockInfo.name = stockData.name;
			app.mZxStockInfos.add(stockInfo);
		}
		// The whole self-selected code list is sent after each change, with an empty string in
		// place of null or empty.
		VersionInfo request = new VersionInfo();
		request.codeList = app.getZxCodeList();
		if (TextUtils.isEmpty(request.codeList)) {
			request.codeList = "";
		}

		RequestBuilder.sendVersionRequest(app.mHqNet, request);

		// A visible clear-history button means history rows are showing, so history is reloaded
		// and redrawn; otherwise the current search text is sent again so the next results rebuild
		// the rows.
		if (clearHistoryView.isShown()) {
			StockListEx stockList = this.loadHistory();
			resultList = stockList.stocks; // 更新列表中所有对象
			this.refreshList();
		} else {
			RequestBuilder.sendCodeRequestWithMarket(appInstance.mHqNet, searchEdit.getText().toString(), TypeCodes.codesGroupB);
		}
	}

	/**
	 * Holds the three views of one freshly inflated row while refreshList fills it.
	 */
	private class ResultViewHolder {

		TextView codeView;
		TextView nameView;
		ImageButton operatorButton;
	}
}
