/*
 * Builds and sends quote ranking requests for the stock market screen, one entry method per market
 * family. Each request method casts its argument to MarketItem and, except requestZS, parses its
 * id to pick a config number and a market and type pair. requestBK builds its own header; the
 * others hand off to sendRequest or sendBoardRequest. These install the shared callback on the
 * app's mHqNet connection, load field lists into StockMarketTool's static pushFields and
 * fixFields, and send. After sending, every request method copies the item, sort type, start and
 * count onto the activity through saveState.
 */
package com.sellalia.stockmarket;

import android.content.Context;

import app.dataset.RequestBuilder;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.ProtocolHeader;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.WeakActivityHandler;

public class StockRequestHelper {

    /**
     * Taken from the app singleton when the helper is built; its mHqNet is the connection every
     * request here goes through.
     */
    public QlMobileApp app = QlMobileApp.getInstance();
    /**
     * Handler that each send installs on mHqNet before writing, so the reply to that request is
     * delivered to it.
     */
    public WeakActivityHandler callback;
    public static final String TAG = "f";

    /**
     * Screen whose currentItem, sortType, scrollPosition and pageIndex fields saveState overwrites
     * after each request.
     */
    StockMarketActivity activity;

    public StockRequestHelper(Context context, WeakActivityHandler callback, StockMarketActivity act) {
        this.callback = callback;
        this.activity = act;
    }

    /**
     * Board ranking request with market fixed at 9, the item id as stock type, config 1004 and
     * request code 17; scrollPosition becomes the start field and pageIndex the count field. The
     * id must parse as an int or parseInt throws before anything is sent. The byte cast keeps only
     * the low bits, so an id of 300 would go out as stock type 44.
     */
    public void requestBK(Object in, int sortType, int scrollPosition, int pageIndex) {
        MarketItem item = (MarketItem) in;

        int nMarketID = Integer.parseInt(item.getId());
        app.mHqNet.setHandler(callback);
        ProtocolHeader header = new ProtocolHeader();
        header.market = (byte) 9;
        header.stockType = (byte) nMarketID;
        header.sortType = (byte) sortType;
        header.start = (short) scrollPosition;
        header.count = (short) pageIndex;
        // The two field arrays are read from StockMarketTool only after this call, which fills
        // them for the given config.
        StockMarketTool.loadHqConfig(1004);
        byte[] pushFields = StockMarketTool.pushFields;
        byte[] fixFields = StockMarketTool.fixFields;
        LogUtil.logVerboseWithTag(TAG, "板块requestBK-->二级标题:" + item.getTitle() + " id:" + item.getId());
        RequestBuilder.sendRankRequestRaw(app.mHqNet, header, 17, pushFields, fixFields);
        saveState(item, sortType, scrollPosition, pageIndex);
    }

    /**
     * Uses config 1001 by default and 1006 for id 14. Ids 19 and 20 take the board path, which
     * loads config 1005 itself, so threadID has no effect for them.
     */
    public void requestHK(Object in, int sortType, int scrollPosition, int pageIndex) {
        MarketItem item = (MarketItem) in;
        int nMarketID = Integer.parseInt(item.getId());
        int threadID = 1001;
        if (nMarketID == 14) {
            threadID = 1006;
        }
        int[] iMarketID = StockMarketTool.getSortMarketType(nMarketID);
        int market = iMarketID[0];
        int type = iMarketID[1];
        LogUtil.logVerboseWithTag(TAG, "港股requestHK-->二级标题:" + item.getTitle() + " id:" + item.getId());
        // Ids 19 and 20 go through the board request and ignore the market and type from
        // getSortMarketType.
        if (nMarketID == 19 || nMarketID == 20) {
            // these markets are requested by board id
            sendBoardRequest(StockMarketTool.getMarketCode(nMarketID), sortType, scrollPosition, pageIndex);
        } else {
            sendRequest(market, type, sortType, scrollPosition, pageIndex, threadID);
        }
        saveState(item, sortType, scrollPosition, pageIndex);
    }

    /**
     * Picks the config from the id: 30 and 43 give 1007, 31 to 33 give 1008, 34 to 40 give 1011.
     * Any other id keeps 0, which is passed on to loadHqConfig as is. Market and type come from
     * getBoardSortInfo rather than getSortMarketType.
     */
    public void requestQH(Object in, int sortType, int scrollPosition, int pageIndex) {
        MarketItem item = (MarketItem) in;
        int nMarketID = Integer.parseInt(item.getId());
        int threadID = 0;
        switch (nMarketID) {
            case 30:
            case 43:
                threadID = 1007;
                break;
            case 31:
            case 32:
            case 33:
                threadID = 1008;
                break;
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
                threadID = 1011;
                break;
        }
        int[] iMarketID = StockMarketTool.getBoardSortInfo(nMarketID);
        int market = iMarketID[0];
        int type = iMarketID[1];
        LogUtil.logVerboseWithTag(TAG, "期货requestQH-->二级标题:" + item.getTitle() + " id:" + item.getId());
        sendRequest(market, type, sortType, scrollPosition, pageIndex, threadID);
        saveState(item, sortType, scrollPosition, pageIndex);
    }

    /**
     * Id 41 uses config 1009 and every other id 1010; market and type come from
     * getSpecialSortInfo.
     */
    public void requestQQSC(Object in, int sortType, int scrollPosition, int pageIndex) {
        MarketItem item = (MarketItem) in;
        int nMarketID = Integer.parseInt(item.getId());
        int threadID = 1010;
        if (nMarketID == 41) {
            threadID = 1009;
        }
        int[] iMarketID = StockMarketTool.getSpecialSortInfo(nMarketID);
        int market = iMarketID[0];
        int type = iMarketID[1];
        LogUtil.logVerboseWithTag(TAG, "全球市场requestQQSC-->二级标题:" + item.getTitle() + " id:" + item.getId());
        sendRequest(market, type, sortType, scrollPosition, pageIndex, threadID);
        saveState(item, sortType, scrollPosition, pageIndex);
    }

    /**
     * Same path as requestUS: market and type come from getSortMarketType and the config is 1001;
     * only the log text differs.
     */
    public void requestStockInfo(Object in, int sortType, int scrollPosition, int pageIndex) {
        MarketItem item = (MarketItem) in;
        int[] iMarketID = StockMarketTool.getSortMarketType(Integer.parseInt(item.getId()));
        int market = iMarketID[0];
        int type = iMarketID[1];
        LogUtil.logVerboseWithTag(TAG, "沪深RequestStockInfo-->二级标题:" + item.getTitle() + " id:" + item.getId());
        sendRequest(market, type, sortType, scrollPosition, pageIndex, 1001);
        saveState(item, sortType, scrollPosition, pageIndex);
    }

    public void requestUS(Object in, int sortType, int scrollPosition, int pageIndex) {
        MarketItem item = (MarketItem) in;
        int[] iMarketID = StockMarketTool.getSortMarketType(Integer.parseInt(item.getId()));
        int market = iMarketID[0];
        int type = iMarketID[1];
        LogUtil.logVerboseWithTag(TAG, "美股requestUS-->二级标题:" + item.getTitle() + " id:" + item.getId());
        sendRequest(market, type, sortType, scrollPosition, pageIndex, 1001);
        saveState(item, sortType, scrollPosition, pageIndex);
    }

    /**
     * Ignores the item's id and always requests market 101, type 2 with config 1006. The cast to
     * MarketItem happens after the send, so a wrong argument type fails only once the request is
     * out. A null argument is stored as the current item.
     */
    public void requestZS(Object in, int sortType, int scrollPosition, int pageIndex) {
        LogUtil.logVerboseWithTag(TAG, "指数RequestZS-->二级标题:无");
        sendRequest(101, 2, sortType, scrollPosition, pageIndex, 1006);
        MarketItem item = (MarketItem) in;
        saveState(item, sortType, scrollPosition, pageIndex);
    }

    /**
     * Runs after the send in each request method, so if parsing or sending throws, the activity
     * keeps the previous request's state.
     */
    private void saveState(MarketItem item, int sortType, int scrollPosition, int pageIndex) {
        activity.currentItem = item;
        activity.sortType = sortType;
        activity.scrollPosition = scrollPosition;
        activity.pageIndex = pageIndex;
    }


    /**
     * Each value is cut to the width of its header field.
     */
    public void sendRequest(int MarketID, int StockType, int SortType, int start, int count, int nThreadID) {
        LogUtil.logVerboseWithTag(TAG, "Request17--->market" + MarketID + ",stocktype = "
                + StockType + ", sorttype = " + SortType + ", start = " + start + ", num = " + count);

        // The handler is set before the header is built and sent, so the reply to this request is
        // delivered to callback.
        app.mHqNet.setHandler(callback);

        ProtocolHeader in = new ProtocolHeader();
        in.market = (byte) MarketID;
        in.stockType = (byte) StockType;
        in.sortType = (byte) SortType;
        in.start = (short) start;
        in.count = (short) count;
        // Must run before the two reads below, because pushFields and fixFields are static arrays
        // shared by every request and hold whatever the last loadHqConfig call put there.
        StockMarketTool.loadHqConfig(nThreadID);

        byte[] pushFields = StockMarketTool.pushFields;
        byte[] fixFields = StockMarketTool.fixFields;

        // 17 is the same request code requestBK passes; start and count travel inside the header.
        RequestBuilder.sendRankRequestRaw(app.mHqNet, in, 17, pushFields, fixFields);
    }

    /**
     * Identifies the list by a board id string instead of market and type, loads config 1005 and
     * sends only fixFields. The constant 1 is passed through unchanged, and dwStart and dwCount
     * are handed over as ints without the casts sendRequest applies.
     */
    public void sendBoardRequest(String boardId, int sortType, int dwStart, int dwCount) {
        LogUtil.logVerboseWithTag(TAG, "Request24---> mBoardID" + boardId + "sorttype = "
                + sortType + ", start = " + dwStart + ", num = " + dwCount);
        app.mHqNet.setHandler(callback);
        StockMarketTool.loadHqConfig(1005);
        byte[] fixFields = StockMarketTool.fixFields;
        RequestBuilder.sendBoardRequest(app.mHqNet, boardId, sortType, 1, dwStart, dwCount, fixFields);
    }

}
