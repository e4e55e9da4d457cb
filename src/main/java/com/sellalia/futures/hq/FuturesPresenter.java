/*
 * Drives the futures quote screen from the futures config. start builds the title tabs, the push
 * columns that head the list and can be sorted, the byte field ids sent with requests, and the
 * bottom bar, then requests the first page for the selected title. Each request hands app.mHqNet
 * the activity's Handler and sends a rank request on a new thread. Between requests the class
 * keeps selectedTitle, sortType, startPos and requestCount. Sort clicks and title changes reset
 * paging and reload, while loadMore widens the count by 20. Selection flags and trailing arrows in
 * MarketItem names carry the sort state the view draws.
 */
package com.sellalia.futures.hq;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import app.dataset.RequestBuilder;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.ResultEvent;
import com.sellalia.common.bean.ProtocolHeader;
import com.sellalia.stockmarket.MarketItem;
import com.sellalia.stockmarket.StockMarketTool;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FuturesPresenter {
    public static final String TAG = "b";
    private QlMobileApp app;
    private FuturesView view;
    private ArrayList<MarketItem> pushItems;
    private ArrayList<MarketItem> bottomItems;
    private ArrayList<MarketItem> titles;

    /**
     * Index into titles used by every request; bottom selection also sets it, from the bottom
     * item's id.
     */
    private int selectedTitle = 0;
    /**
     * Reset to 0 by every path shown, so each request starts at the top of the list.
     */
    private int startPos;
    //每次请求多少个ID
    private int requestCount = 20;
    //排序方式
    private int sortType;
    private Handler handler;
    /**
     * Push column ids in config order; the activity passes them to the adapter as its column list.
     * It stays null when dn is 0.
     */
    private List<Integer> pushIds;
    private ConfigParser config;
    /**
     * One byte per field id listed in field_push, sent with every rank request.
     */
    private byte[] pushFields;

    public FuturesPresenter(FuturesView view, Context context, QlMobileApp appContext, Handler messageHandler) {
        this.app = appContext;
        this.view = view;
        this.handler = messageHandler;
        // All bar and column settings come from the futures config. start reads them in a fixed
        // order.
        config = app.getFuturesCfg();
    }

    private void initBottomItems() {
        bottomItems = new ArrayList<>();
        // cn gives how many c1..cn entries to read; each entry is split on commas into a name and
        // a code.
        int cn = config.getInt("futures_bottomselect", "cn", 0);
        if (cn == 0) {
            LogUtil.logInfoWithTag(TAG, "初始化底部选择栏为空");
            return;
        }
        for (int i = 0; i < cn; i++) {
            String nameKey = "c" + (i + 1);
            // Empty slots are skipped, but ids still come from the slot index i, so if c2 is empty
            // the c3 item gets id 2 and sits at index 1.
            String contentName = config.getString("futures_bottomselect", nameKey, "");
            if (contentName.equals(""))
                continue;
            String name = StringUtils2.getField(contentName, 1, ',');
            String id = StringUtils2.getField(contentName, 2, ',');
            MarketItem marketItem = new MarketItem();
            // Only slot c1 starts selected, and only when that entry is present.
            if (i == 0) {
                marketItem.setSelected(1);
            }
            marketItem.setName(name);
            marketItem.setCode(id);
            marketItem.setId(String.valueOf(i));
            bottomItems.add(marketItem);
        }
        if (bottomItems != null && bottomItems.size() > 0) {
            view.showBottomItems(bottomItems);
        }
    }

    private void initPushFields() {
        String field_push = config.getString("futures_push", "field_push", "");
        LogUtil.logWarnWithTag(TAG, "futures_push field_push = " + field_push);
        // Each comma-separated number is cast to a byte, so 200 wraps to -56; an entry that fails
        // to parse stays 0 after its exception is caught.
        String[] push_field = field_push.split(",");
        int length = push_field.length;
        if(length>0){
            pushFields = new byte[length];
            for (int i = 0; i < length; i++) {
                try {
                    pushFields[i] = (byte) Integer.parseInt(push_field[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initPushItems() {
        pushItems = new ArrayList<>();
        // Entries d1..dn each hold a name and a text part whose ':'-separated field supplies the
        // push id.
        int dn = config.getInt("futures_push", "dn", 0);
        if (dn == 0) {
            LogUtil.logInfoWithTag(TAG, "初始化推送字段为空");
            return;
        }
        pushIds = new ArrayList<>();
        for (int i = 0; i < dn; i++) {
            String nameKey = "d" + (i + 1);
            String contentName = config.getString("futures_push", nameKey, "");
            if (contentName.equals(""))
                continue;
            String name = StringUtils2.getField(contentName, 1, ',');
            String text = StringUtils2.getField(contentName, 2, ',');
            // The push id is also stored as the item's code, which onPushSortClick maps to a sort
            // type.
            int pushId = StringUtils2.getIntField(text, 1, ':');
            pushIds.add(pushId);
            MarketItem marketItem = new MarketItem();
            marketItem.setName(name);
            marketItem.setCode(String.valueOf(pushId));
            marketItem.setId(String.valueOf(i));
            marketItem.setSelected(0);
            pushItems.add(marketItem);
        }
        if (pushItems != null && pushItems.size() > 0) {
            view.showPushItems(pushItems);
        }
    }

    private void initTitles() {
        titles = new ArrayList<>();
        int cn = config.getInt("futures_titles", "cn", 0);
        if (cn == 0) {
            LogUtil.logInfoWithTag(TAG, "初始化标题栏为空");
            return;
        }
        for (int i = 0; i < cn; i++) {
            String nameKey = "c" + (i + 1);
            String contentName = config.getString("futures_titles", nameKey, "");
            if (contentName.equals(""))
                continue;
            String name = StringUtils2.getField(contentName, 1, ',');
            String id = StringUtils2.getField(contentName, 2, ',');
            MarketItem marketItem = new MarketItem();
            if (i == 0) {
                marketItem.setSelected(1);
            }
            marketItem.setName(name);
            marketItem.setCode(id);
            marketItem.setId(String.valueOf(i));
            titles.add(marketItem);
        }
        if (titles != null && titles.size() > 0) {
            view.showTitles(titles);
        }
    }

    /**
     * Returns to the first 20 rows with the current title and sort, showing the loading dialog
     * while waiting.
     */
    private void reloadData() {
        startPos = 0;
        requestCount = 20;
        view.showLoading();
        requestQuote(titles.get(selectedTitle));
    }

    public void start() {
        //初始化 标题部分
        initTitles();
        //初始化推送字段
        initPushItems();
        initPushFields();
        //初始化底部部分
        initBottomItems();
        view.showLoading();
		requestQuote(titles.get(selectedTitle));
    }

    /**
     * Strips the arrow from every sorted column, marks them unselected, sets the default sort and
     * reloads.
     */
    public void clearSortArrows() {
        if (pushItems == null || pushItems.size() < 1)
            return;

        for (int i = 0; i < pushItems.size(); i++) {
            MarketItem pushItem = pushItems.get(i);
            if (pushItem.getName().endsWith("↑") || pushItem.getName().endsWith("↓")) {
                pushItem.setName(pushItem.getName().substring(0, pushItem.getName().length() - 1));
                pushItem.setSelected(0);
                pushItems.set(i, pushItem);
            }
        }
        if (pushItems != null && pushItems.size() > 0) {
            view.showPushItems(pushItems);
        }
        //代表默认排序
        sortType = 0;
        reloadData();
    }

    /* 加载更多: 每次多请求20条 */
    public void loadMore() {
        startPos = 0;
        // The count grows 20, 40, 60 while startPos stays 0, so each load re-requests the whole
        // longer list from the top.
        requestCount = requestCount + 20;
        requestQuote(titles.get(selectedTitle));
    }

    /**
     * Only the selection state and selectedTitle change here; no request is sent, so the choice
     * takes effect at the next reload or loadMore.
     */
    public void onBottomItemSelected(View v, Object itemData) {
        MarketItem marketItem = (MarketItem) itemData;
        for (int i = 0; i < bottomItems.size(); i++) {
            if(marketItem.getId().equals(bottomItems.get(i).getId())){
                bottomItems.get(i).setSelected(1);
                selectedTitle = Integer.parseInt(bottomItems.get(i).getId());
            }else{
                bottomItems.get(i).setSelected(0);
            }
        }
        view.showBottomItems(bottomItems);
    }

    private void requestQuote(MarketItem item) {
        // The item code is parsed as a board id, which getBoardSortInfo maps to a market and a
        // stock type.
        int[] sort = StockMarketTool.getBoardSortInfo(Integer.parseInt(item.getCode()));
        int mSortMarket = sort[0];
        int mStockType = sort[1];
        LogUtil.logVerboseWithTag(TAG, "期货requestQH-->标题:" + item.getName() + " id:" + item.getId());

        final ProtocolHeader header = new ProtocolHeader();
        header.market = (byte) mSortMarket;
        header.stockType = (byte) mStockType;
        header.sortType = (byte) sortType;
        // Paging values are narrowed to short to fit the protocol header.
        header.start = (short) startPos;
        header.count = (short) requestCount;

        // The current field array is captured for the worker thread.
        byte[] myPushField = pushFields;
        app.mHqNet.setHandler(handler);
        LogUtil.logVerboseWithTag(TAG, "request QH:请求期货 ：mSortMarket->  " + mSortMarket
                + "  mStockType->" + mStockType + "  curSortType->" + sortType
                + "  curStartPos->" + startPos + "  curRequestNum->" + requestCount);
        // The send runs on a new thread so the calling UI thread does not wait on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestBuilder.sendRankRequestRaw(app.mHqNet, header, 17, myPushField, myPushField);
            }
        }).start();
    }

    /**
     * Clicking a column cycles its arrow: no arrow becomes ↓ (descending, bit 0x80 cleared), ↓
     * becomes ↑ (bit set), ↑ goes back to ↓. Every other column loses its arrow and selection,
     * then the list reloads with the new sort.
     */
    public void onPushSortClick(MarketItem itemData) {
        if (pushItems == null || pushItems.size() < 1)
            return;
        for (int i = 0; i < pushItems.size(); i++) {
            MarketItem pushItem = pushItems.get(i);
            if (itemData.getId().equals(pushItems.get(i).getId())) {
                // The base sort type is recomputed from the column's push id before the direction
                // bit is applied.
                sortType = StockMarketTool.getSortType(Integer.parseInt(pushItem.getCode()));
                if (pushItem.getName().endsWith("↑")) {
                    pushItem.setName(pushItem.getName().substring(0, pushItem.getName().length() - 1) + "↓");
                    // 默认降序
                    sortType = sortType & 0x7f;
                } else if (pushItem.getName().endsWith("↓")) {
                    pushItem.setName(pushItem.getName().substring(0, pushItem.getName().length() - 1) + "↑");
                    //手动升序
                    sortType = sortType | 0x80;
                } else {
                    pushItem.setName(pushItem.getName() + "↓");
                    // 默认降序
                    sortType = sortType & 0x7f;
                }
                pushItem.setSelected(1);
                pushItems.set(i, pushItem);
            } else if (pushItem.getName().endsWith("↑") || pushItem.getName().endsWith("↓")) {
                pushItem.setName(pushItem.getName().substring(0, pushItem.getName().length() - 1));
                pushItem.setSelected(0);
                pushItems.set(i, pushItem);
            }
        }
        if (pushItems != null && pushItems.size() > 0) {
            view.showPushItems(pushItems);
        }
        reloadData();
    }

    /**
     * The clicked item is matched by id, and selectedTitle takes its list index; the reload runs
     * before the tabs are redrawn.
     */
    public void onTitleSelected(View v, Object itemData) {
        MarketItem marketItem = (MarketItem) itemData;
        for (int i = 0; i < titles.size(); i++) {
            if(marketItem.getId().equals(titles.get(i).getId())){
                titles.get(i).setSelected(1);
                selectedTitle = i;
            }else{
                titles.get(i).setSelected(0);
            }
        }
        reloadData();
        view.showTitles(titles);
    }

    /**
     * EventBus方式处理接收回应
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(ResultEvent event) {

    }

    /**
     * Null until initPushItems has read at least one d entry.
     */
    public List<Integer> getPushIds() {
        return pushIds;
    }

}
