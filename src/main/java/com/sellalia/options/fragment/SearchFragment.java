/*
 * Runs a stock search screen that shows either the stored search history or server matches for the
 * typed text, one inflated row per entry, and lets each row be picked or added to and removed from
 * the app-wide watch list in app.mZxStockInfos. Each edit of the search box points app.mHqNet at
 * this fragment's handler and sends a code query. handleMessage2 takes the reply, falls back to
 * the stored history when the reply is empty, and hands the entries to updateResults, which
 * rebuilds the rows through refreshList. Tapping a row's code or name first records the entry in
 * the "add_history" preference, then stores it under "hyinfo" and finishes the activity with
 * result 989. refreshList and the text watcher read app, which initData assigns before its own
 * first refreshList call.
 */
package com.sellalia.options.fragment;

import android.graphics.drawable.Drawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.notice.TypeCodes;
import app.dataset.RequestBuilder;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.VersionInfo;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockListEx;
import com.sellalia.utils.KeyboardHelper;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = SearchFragment.class.getSimpleName();
    private ImageView searchImage;
    private EditText searchEdit;
    private ImageView clearImage;
    private LinearLayout itemsLayout;
    private KeyboardHelper searchHelper;
    RelativeLayout rootLayout;
    private TextView clearHistoryView;
    private QlMobileApp app;
    /**
     * Rows currently on screen; refreshList builds from it and each row's listener indexes into it
     * by position. initData and toggleSelfSelect replace it with a freshly loaded history list, so
     * it is not always this first instance.
     */
    private List<StockData> stockList = new ArrayList<>();

    public SearchFragment() {
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    /**
     * Copies the entries rather than keeping the caller's list, so later clears of stockList leave
     * the caller's list untouched.
     */
    private void updateResults(List<StockData> results) {
        stockList.clear();
        stockList.addAll(results);
        refreshList();
    }

    /**
     * Rewrites "add_history" with an empty stocks list rather than removing the key, so
     * loadHistory later deserializes an empty list.
     */
    private void clearHistory() {
        StockListEx datas = loadHistory();
        datas.stocks.clear();
        PrefsHelper prefsHelper = PrefsHelper.getInstance(getContext());
        prefsHelper.putString("add_history", new Gson().toJson(datas));
    }

    /**
     * Never returns null and never returns a null list for a missing or empty preference. A stored
     * JSON with no stocks field can still yield a null list.
     */
    private StockListEx loadHistory() {
        PrefsHelper prefsHelper = PrefsHelper.getInstance(getContext());
        String result = prefsHelper.getString("add_history");
        StockListEx historyBean;
        // A missing or empty preference takes the else branch, which is what gives a fresh install
        // an empty, non-null list.
        if (result != null && !"".equals(result)) {
            historyBean = new Gson().fromJson(result, StockListEx.class);
        } else {
            historyBean = new StockListEx();
            historyBean.stocks = new ArrayList<>();
        }
        return historyBean;
    }

    /**
     * Rebuilds every row from scratch on each call. Each row's listener captures its index and its
     * watch-list flag at build time, so rows must be rebuilt whenever stockList or
     * app.mZxStockInfos changes. The one-entry branch builds the same row the loop would build for
     * index 0.
     */
    private void refreshList() {
        if (stockList == null || stockList.size() == 0) {
            itemsLayout.removeAllViews();
        } else if (stockList.size() == 1) {
            itemsLayout.removeAllViews();
            View itemView;
            ItemViews viewHolder;
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.ql_item_search_list_item, null);
            viewHolder = new ItemViews();
            viewHolder.codeView = (TextView) itemView.findViewById(R.id.code);
            viewHolder.nameView = (TextView) itemView.findViewById(R.id.name);
            viewHolder.operatorButton = (ImageButton) itemView.findViewById(R.id.btn_operator);
            viewHolder.codeView.setText(stockList.get(0).code);
            // Markets 0x01 and 0x12 share one prefix icon, 0x02 and 0x13 share another, and any
            // other market gets no icon and zero padding.
            switch (stockList.get(0).market) {
                case 0x01://沪A、沪B
                case 0x12:
                    final Drawable hu;
                    hu = context.getResources().getDrawable(R.mipmap.hu);
                    // Bounds start 5 px in from the left, so a drawable with minimum width 40 is
                    // drawn over 5..40, 35 px wide.
                    hu.setBounds(5, 0, hu.getMinimumWidth(), hu.getMinimumHeight());
                    viewHolder.codeView.setCompoundDrawables(hu, null, null, null);
                    viewHolder.codeView.setCompoundDrawablePadding(15);
                    break;
                case 0x02://深A、深B
                case 0x13:
                    final Drawable sheng;
                    sheng = context.getResources().getDrawable(R.mipmap.sheng);
                    sheng.setBounds(5, 0, sheng.getMinimumWidth(), sheng.getMinimumHeight());
                    viewHolder.codeView.setCompoundDrawables(sheng, null, null, null);
                    viewHolder.codeView.setCompoundDrawablePadding(15);
                    break;
                default:
                    viewHolder.codeView.setCompoundDrawables(null, null, null, null);
                    viewHolder.codeView.setCompoundDrawablePadding(0);
            }
            viewHolder.nameView.setText(stockList.get(0).name);
            // 是否已在自选列表中
            boolean isInStock = false;
            // A row counts as already in the watch list when some record's name equals the row's
            // name. This decides both the icon and what the operator button does.
            for (OrderRecord info : app.mZxStockInfos) {
                if (TextUtils.equals(info.name, stockList.get(0).name)) {
                    isInStock = true;
                    break;
                }
            }
            viewHolder.operatorButton.setImageResource(isInStock ? R.mipmap.sh_trade_sub : R.mipmap.sh_trade_plus);
            itemsLayout.addView(itemView);
            ItemClickListener listener = new ItemClickListener(0, isInStock);
            viewHolder.codeView.setOnClickListener(listener);
            viewHolder.nameView.setOnClickListener(listener);
            viewHolder.operatorButton.setOnClickListener(listener);
        } else {
            itemsLayout.removeAllViews();
            View itemView;
            ItemViews viewHolder;
            // Each row gets its own listener holding index i, so a tap on the third row reads
            // stockList.get(2) when it fires.
            for (int i = 0, count = stockList.size(); i < count; i++) {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.ql_item_search_list_item, null);
                viewHolder = new ItemViews();
                viewHolder.codeView = (TextView) itemView.findViewById(R.id.code);
                viewHolder.nameView = (TextView) itemView.findViewById(R.id.name);
                viewHolder.operatorButton = (ImageButton) itemView.findViewById(R.id.btn_operator);
                viewHolder.codeView.setText(stockList.get(i).code);
                switch (stockList.get(i).market) {
                    case 0x01://沪A、沪B
                    case 0x12:
                        final Drawable hu;
                        hu = context.getResources().getDrawable(R.mipmap.hu);
                        hu.setBounds(5, 0, hu.getMinimumWidth(), hu.getMinimumHeight());
                        viewHolder.codeView.setCompoundDrawables(hu, null, null, null);
                        viewHolder.codeView.setCompoundDrawablePadding(15);
                        break;
                    case 0x02://深A、深B
                    case 0x13:
                        final Drawable sheng;
                        sheng = context.getResources().getDrawable(R.mipmap.sheng);
                        sheng.setBounds(5, 0, sheng.getMinimumWidth(), sheng.getMinimumHeight());
                        viewHolder.codeView.setCompoundDrawables(sheng, null, null, null);
                        viewHolder.codeView.setCompoundDrawablePadding(15);
                        break;
                    default:
                        viewHolder.codeView.setCompoundDrawables(null, null, null, null);
                        viewHolder.codeView.setCompoundDrawablePadding(0);
                }
                viewHolder.nameView.setText(stockList.get(i).name);

                // 是否已在自选列表中
                boolean isInStock = false;
                // Matching is by name only, so two entries with the same name both show as already
                // in the watch list.
                for (OrderRecord info : app.mZxStockInfos) {
                    if (TextUtils.equals(info.name, stockList.get(i).name)) {
                        isInStock = true;
                        break;
                    }
                }

                viewHolder.operatorButton.setImageResource(isInStock ? R.mipmap.sh_trade_sub : R.mipmap.sh_trade_plus);
                itemsLayout.addView(itemView);
                ItemClickListener listener = new ItemClickListener(i, isInStock);
                viewHolder.codeView.setOnClickListener(listener);
                viewHolder.nameView.setOnClickListener(listener);
                viewHolder.operatorButton.setOnClickListener(listener);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_search;
    }

    @Override
    public void onClick(View v) {
        // Setting the text to "" also fires afterTextChanged, which hides the clear icon and sends
        // a query for the empty string; the rows are emptied here right away instead of waiting
        // for that reply.
        switch (v.getId()) {
            case R.id.img_clear: // 清除
                searchEdit.setText("");
                stockList.clear();
                refreshList();
                clearImage.setVisibility(View.INVISIBLE);
                break;
            // Hides the link and empties the rows before wiping the stored history, so the screen
            // is blank even though the preference is only rewritten afterwards.
            case R.id.tv_clearhistory://清除历史
                clearHistoryView.setVisibility(View.GONE);
                stockList.clear();
                refreshList();
                clearHistory();
                break;
        }
    }

    private class ItemViews {
        TextView codeView;
        TextView nameView;
        ImageButton operatorButton;
    }

    /**
     * One instance is shared by a row's code view, name view and button, and it tells them apart
     * by view id.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;
        private boolean isInStock;

        private ItemClickListener(int position, boolean isInStock) {
            this.position = position;
            this.isInStock = isInStock;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.code:
                    // History is written before returnStockResult finishes the activity, so the
                    // pick is stored even though the screen closes immediately.
                    addToHistory(stockList.get(position));
                    returnStockResult(position, 2);
                    break;
                case R.id.name:
                    addToHistory(stockList.get(position));
                    returnStockResult(position, 2);
                    break;
                case R.id.btn_operator:
                    // Uses the flag captured when the row was built, which refreshList keeps
                    // current by rebuilding rows after each toggle.
                    toggleSelfSelect(isInStock, stockList.get(position));
                    break;
            }
        }
    }

    @Override
    public void initData() {
        // The screen opens on the stored history; the clear-history link is shown only when that
        // history has at least one entry.
        StockListEx datas = loadHistory();
        stockList = datas.stocks;
        if (stockList != null && stockList.size() > 0) clearHistoryView.setVisibility(View.VISIBLE);
        app = QlMobileApp.getInstance();
        refreshList();

        // Any touch on the list hides the custom keyboard; returning false lets the touch still
        // reach the rows.
        itemsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchHelper.hideKeyboard();
                return false;
            }
        });
    }

    @Override
    public void initViews() {
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_rootview);
        searchImage = (ImageView) rootView.findViewById(R.id.img_serch);
        searchEdit = (EditText) rootView.findViewById(R.id.edt_search);
        clearImage = (ImageView) rootView.findViewById(R.id.img_clear);
        itemsLayout = (LinearLayout) rootView.findViewById(R.id.lv_item);//存放item
        clearHistoryView = (TextView) rootView.findViewById(R.id.tv_clearhistory);//清空历史
        LinearLayout existed = (LinearLayout) rootView.findViewById(R.id.existed_view);
        // 搜索栏输入字符样式及光标
        searchHelper = new KeyboardHelper(this, searchEdit, rootLayout);
        // The system keyboard is hidden so that KeyboardHelper's own keyboard handles input for
        // the search box.
        searchHelper.hideSystemKeyboard();
        searchHelper.showKeyboard();
        searchEdit.setCursorVisible(true);
        searchEdit.setLongClickable(false);
        searchHelper.showKeyboard();

        // Recreates the helper if it has gone null, then shows the custom keyboard; returning
        // false keeps the EditText's normal touch handling such as cursor placement.
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (searchHelper == null) {
                    searchHelper = new KeyboardHelper(SearchFragment.this, searchEdit, rootLayout);
                    searchHelper.hideSystemKeyboard();
                    searchHelper.showKeyboard();
                } else {
                    searchHelper.showKeyboard();
                }
                return false;
            }
        });
        searchHelper.setKeyboardCallback(new KeyboardHelper.KeyboardCallback() {
            @Override
            public void onKeyboardDone() {
            }
        });

        searchImage.setOnClickListener(this);
        clearImage.setOnClickListener(this);
        clearHistoryView.setOnClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the box holds text.
                if ("".equals(s.toString())) {
                    clearImage.setVisibility(View.INVISIBLE);
                } else {
                    clearImage.setVisibility(View.VISIBLE);
                }
                // Runs on every edit, including a clear to "", and sets the query type and reply
                // handler before sending so that the reply is routed to this fragment.
                QlMobileApp.queryCodeType = 2;
                app.mHqNet.setHandler(handler);
                // 向服务器发送查询数据包
                RequestBuilder.sendCodeRequestWithMarket(app.mHqNet, s.toString(), TypeCodes.codesGroupC);
            }
        });
    }

    /**
     * 自选操作
     *
     * @param isInStock 是否已加入自选
     * @param stockData 操作的股票数据
     */
    public void toggleSelfSelect(boolean isInStock, StockData stockData) {
        LogUtil.logVerboseWithTag(TAG, "是否已加入自选:" + isInStock);
        if (stockData == null) return;
        // 加入或移除自选列表
        if (isInStock) {
            // 退自选
            OrderRecord removedRecord = null;
            // Removes only the first record whose name matches; nothing is removed when no name
            // matches.
            for (OrderRecord orderRecord : app.mZxStockInfos) {
                if (TextUtils.equals(orderRecord.name, stockData.name)) {
                    removedRecord = orderRecord;
                    break;
                }
            }
            if (removedRecord != null) {
                app.mZxStockInfos.remove(removedRecord);
            }
        } else {
            // 加自选
            OrderRecord stockInfo = new OrderRecord();
            stockInfo.name = stockData.name;
            stockInfo.market = stockData.market;
            stockInfo.code = stockData.code;
            app.mZxStockInfos.add(stockInfo);
        }
        // After each change, the full watch-list code list is sent to the server, with an empty
        // string standing in when the app returns null or empty.
        VersionInfo zxRequestData = new VersionInfo();
        String zxCodeList = app.getZxCodeList();
        zxRequestData.codeList = TextUtils.isEmpty(zxCodeList) ? "" : zxCodeList;
        RequestBuilder.sendVersionRequest(app.mHqNet, zxRequestData);

        // 刷新列表
        if (clearHistoryView.isShown()) {
            StockListEx datas = loadHistory();
            stockList = datas.stocks;
            refreshList();
        } else {
            // 向服务器发送查询数据包
            RequestBuilder.sendCodeRequestWithMarket(app.mHqNet, searchEdit.getText().toString(), TypeCodes.codesGroupC);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // Only what 100 with arg1 11 is handled; any other message is just logged.
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 11: // 代码模糊查询
                        StockListEx datas = (StockListEx) msg.obj;
                        // A null payload leaves the current rows and link state unchanged.
                        if (datas == null) {
                            return;
                        }
                        List<StockData> stockCodeInfos = datas.stocks;
                        // For example, if the query returns nothing and three history entries are
                        // stored, those three rows are shown with the clear-history link; if the
                        // history is empty too, the rows are cleared and the link is hidden.
                        if (stockCodeInfos == null || stockCodeInfos.size() == 0) {
                            StockListEx historyBean = loadHistory();
                            stockCodeInfos = historyBean.stocks;
                            if (stockCodeInfos == null || stockCodeInfos.size() == 0) {
                                updateResults(new ArrayList<>());
                                clearHistoryView.setVisibility(View.GONE);
                            } else {
                                updateResults(stockCodeInfos);
                                clearHistoryView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Real matches replace the rows and hide the link, since the list no
                            // longer shows history.
                            updateResults(stockCodeInfos);
                            clearHistoryView.setVisibility(View.GONE);
                        }
                        break;
                }
                break;
        }
    }

    private void returnStockResult(int position, int reqCode) {
        StockData stockCodeInfo = new StockData();
        stockCodeInfo = stockList.get(position);
        OrderRecord stockInfo = new OrderRecord();
        stockInfo.code = stockCodeInfo.code;
        stockInfo.market = stockCodeInfo.market;
        stockInfo.name = stockCodeInfo.name;
        // optionKind 0 maps to "C"; every other value maps to "P".
        stockInfo.optionType = stockCodeInfo.optionKind == 0 ? "C" : "P";
        byte type = stockCodeInfo.stockType;
        PrefsHelper prefsHelper = PrefsHelper.getInstance(getContext());
        // The chosen entry is passed back as JSON under "hyinfo", and result code 989 tells the
        // calling activity that an entry was picked.
        prefsHelper.putString("hyinfo", new Gson().toJson(stockInfo));
        getActivity().setResult(989);
        getActivity().finish();
    }

    /**
     * Keeps at most 20 history entries in "add_history", newest first, matched by name. A record
     * whose name is already present is ignored and does not move to the front. Throws if any
     * stored entry has a null name.
     */
    private void addToHistory(StockData record) {
        StockListEx datas = loadHistory();
        boolean isExist = false;
        List<StockData> historyRecords = datas.stocks;
        // 判断是否已添加到历史
        for (int i = 0; i < historyRecords.size(); i++) {
            if (historyRecords.get(i).name.equals(record.name)) {
                isExist = true;
                break;
            }
        }
        if (isExist) return;
        // The old entries are copied aside so the same list can be refilled with the new record
        // first; history [A, B] plus C becomes [C, A, B].
        List<StockData> results = new ArrayList<>();
        results.addAll(historyRecords);
        historyRecords.clear();
        historyRecords.add(record);
        if (results.size() > 0) {
            for (int i = 0; i < results.size(); i++) {
                historyRecords.add(results.get(i));
            }
        }
        int size = historyRecords.size();
        if (size > 20) {
            // Trims from the end, so the oldest entries go first; 21 entries lose index 20,
            // leaving 20.
            for (int x = size; x > 20; x--) {
                historyRecords.remove(x - 1);
            }
        }
        datas.stocks = historyRecords;
        PrefsHelper prefsHelper = PrefsHelper.getInstance(getContext());
        prefsHelper.putString("add_history", new Gson().toJson(datas));
    }
}
