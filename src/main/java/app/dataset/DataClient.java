/*
 * Keeps one TCP connection to a quote server, queues outgoing request frames, and turns incoming
 * frames into parsed objects for the UI. Callers pass encoded requests to sendData, which starts a
 * SocketThread when needed and restarts a periodic heartbeat. The thread connects lazily, writes
 * the queued bytes, reads into a reassembly buffer and calls decodePacket repeatedly. decodePacket
 * checks the 16-byte header and the session, decrypts and expands the body, then routes it by main
 * and child type to a handler. Multi-package handlers accumulate records and, on the last package,
 * store the result in pendingData and set dataReady; the thread then forwards that result to the
 * current Handler and to EventBus, and reports an error message the same way when its loop ends.
 */
package app.dataset;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.quote.bean.StockGroupItem;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.MessageArgs;
import com.sellalia.common.bean.CloneableRecord;
import com.sellalia.common.bean.PagedList;
import com.sellalia.common.bean.RecordList;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockList;
import com.sellalia.common.bean.StockListEx;
import com.sellalia.common.bean.StockItem;
import com.sellalia.common.bean.StockSnapshotList;
import com.sellalia.common.bean.TaskList;
import com.sellalia.common.bean.TimeRecord;
import com.sellalia.common.bean.TimeRecordList;
import com.sellalia.common.bean.TrendItem;
import com.sellalia.utils.DeviceUtils2;
import com.sellalia.utils.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Instances hold per-connection state. decodePacket writes sessionId, mainType, childType,
 * messageWhat, pendingData and dataReady on the socket thread, and the same thread reads them
 * right after to build the outgoing message, so they describe only the most recent frame.
 */
public class DataClient {
    private static final String TAG;
    private QlMobileApp app;
    public int pageId;
    private Handler handler;
    /**
     * Zero means no session yet. decodePacket adopts the first frame's session id and rejects
     * later frames that carry a different one; closeChannel resets it to 0.
     */
    public int sessionId;
    private int mainType;
    private int childType;
    private int addressCount = 0;
    /**
     * Candidate server addresses copied by setAddresses. SocketConnector receives this array and
     * addressCount on every reconnect.
     */
    private String[] addresses;
    private SocketThread socketThread;
    /**
     * Handler what-code for the next delivered result: 101 when the frame's dataFlag is 2,
     * otherwise 100. notifyError uses -100 instead.
     */
    private int messageWhat = 100;
    private LzwDecoder decompressor;
    /**
     * Gates only sendHeartbeat; ordinary requests through sendData ignore it.
     */
    public boolean enabled = true;
    public int requestCode;
    /**
     * Reassembles the byte packages of the upload-watchlist reply before its fields are read.
     */
    private TextBuffer fieldReader = new TextBuffer();
    /**
     * Accumulators for position and trade replies. They are emptied after the last package is
     * published, not when package 0 arrives.
     */
    private List<CloneableRecord> pendingPositions = new ArrayList<>();
    private List<TimeRecord> pendingTrades = new ArrayList<>();
    /**
     * Accumulator for onSelfSelectPackage; it is cleared on package 0 and again after publishing.
     */
    public List<StockData> pendingStocks;
    // 标记待处理数据及是否可用
    private volatile Object pendingData;
    /**
     * The receive loop clears this before each decodePacket call, and a handler sets it once a
     * complete result sits in pendingData. A message or event goes out only when it is set.
     */
    private volatile boolean dataReady;
    /**
     * Record set built across the packages of one multi-package reply in onMdbfResponse; null
     * between replies.
     */
    private RecordSet mdbfData;
    private Timer heartbeatTimer;
    /**
     * Accumulator for onStockListChunk. It is null until the first chunk arrives and is set back
     * to null after publishing.
     */
    public List<StockGroupItem> pendingList;

    static {
        TAG = "f";
    }
    public DataClient(QlMobileApp app) {
        new ArrayList<>();
        // The decoder is created once and reused for every compressed frame.
        this.pendingStocks = new ArrayList<>();
        this.app = app;
        this.decompressor = new LzwDecoder();
    }

    /**
     * [145,36] 多包股票信息
     */
    private void onStockInfoPackage(byte[] data, int length, PacketHeader header) {
        // Package 0 starts a fresh reply, so leftovers in the app-wide list mStockInfos are
        // dropped. The code-list, watchlist, type-report and contract-report handlers also fill
        // this list, so packages from two of these replies arriving interleaved would mix in one
        // list.
        if (header.packageNo == 0) {
            this.app.mStockInfos.clear();
        }

        List<StockData> stocks = QuotePacketParser.parseStockListAlt(data, length);
        this.app.mStockInfos.addAll(stocks);
        LogUtil.logWarnWithTag(TAG, "多包 PackageNo：" + header.packageNo + "PackageNum:" + header.packageCount);
        // Packages are numbered from 0, so with packageCount 3 the result is published when
        // packageNo 2 arrives. The copy is taken before the shared list is cleared.
        if (header.packageNo == header.packageCount - 1) {
            ArrayList<StockData> result = new ArrayList();
            result.addAll(this.app.mStockInfos);
            this.pendingData = result;
            this.dataReady = true;
            LogUtil.logWarnWithTag(TAG, "[145,36]--->num：" + result.size());
            this.app.mStockInfos.clear();
        }
    }

    private void onStockListChunk(byte[] data, int length, PacketHeader header) {
        // Each chunk is parsed on its own and appended to pendingList, which is created lazily.
        List<StockGroupItem> records = QuotePacketParser.parseNestedRecords(data, length);
        if (this.pendingList == null) {
            this.pendingList = new ArrayList();
        }

        this.pendingList.addAll(records);
        // On the last chunk, the list parsed from that chunk is emptied and refilled with every
        // accumulated record, so the published object holds all chunks in arrival order.
        // pendingList is then dropped to null so the next reply starts fresh.
        if (header.packageNo == header.packageCount - 1) {
            records.clear();
            records.addAll(this.pendingList);
            this.pendingData = records;
            this.dataReady = true;

            this.pendingList.clear();
            this.pendingList = null;
        }
    }

    private void onSingleStock(byte[] data, int length, PacketHeader header) {
        StockData stock = QuotePacketParser.parseSingleRecord(data, length);
        // The header's pageId is copied into requestId so receivers can match the reply to their
        // request.
        stock.requestId = header.pageId;
        this.pendingData = stock;
        this.dataReady = true;
    }

    private void onPositionPackage(byte[] data, int length, PacketHeader header) {
        List<CloneableRecord> records = QuotePacketParser.parseDetailList(data, length);
        // There is no reset on package 0; records are kept across packages and the list is emptied
        // only after publishing.
        this.pendingPositions.addAll(records);
        LogUtil.logWarnWithTag(TAG, "多包 PackageNo：" + header.packageNo + "PackageNum:" + header.packageCount);
        if (header.packageNo == header.packageCount - 1) {
            RecordList result = new RecordList();
            result.records.addAll(this.pendingPositions);
            // Like the single-stock reply, the wrapper carries the header pageId as requestId.
            result.requestId = header.pageId;
            this.pendingData = result;
            this.dataReady = true;
            this.pendingPositions.clear();
        }
    }

    private void onTradePackage(byte[] data, int length, PacketHeader header) {
        List<TimeRecord> records = QuotePacketParser.parseTradeList(data, length);
        // Follows the same accumulate-then-publish pattern as positions, with its own list and
        // requestId.
        this.pendingTrades.addAll(records);
        LogUtil.logWarnWithTag(TAG, "多包 PackageNo：" + header.packageNo + "PackageNum:" + header.packageCount);
        if (header.packageNo == header.packageCount - 1) {
            TimeRecordList result = new TimeRecordList();
            result.records.addAll(this.pendingTrades);
            result.requestId = header.pageId;
            this.pendingData = result;
            this.dataReady = true;
            this.pendingTrades.clear();
        }
    }

    /**
     * T型报表数据包
     */
    private void onTypeReport(byte[] data, int length, PacketHeader header) {
        // Uses the same accumulate-then-publish pattern as the stock-info reply in the shared
        // list, parsed with parseRecordsV1.
        if (header.packageNo == 0) {
            this.app.mStockInfos.clear();
        }

        List<StockData> stocks = QuotePacketParser.parseRecordsV1(data, length);
        this.app.mStockInfos.addAll(stocks);
        LogUtil.logWarnWithTag(TAG, "多包 PackageNo：" + header.packageNo + "PackageNum:" + header.packageCount);
        if (header.packageNo == header.packageCount - 1) {
            StockListEx result = new StockListEx();
            result.stocks.addAll(this.app.mStockInfos);
            this.pendingData = result;
            // Unlike the other list handlers, an empty report leaves dataReady false, so nothing
            // reaches the handler or the event bus for it.
            this.dataReady = result.stocks.size() > 0;
            LogUtil.logWarnWithTag(TAG, "T型报表num：" + result.stocks.size());
            this.app.mStockInfos.clear();
        }
    }

    /**
     * 合约报表数据包
     */
    private void onContractReport(byte[] data, int length, PacketHeader header) {
        if (header.packageNo == 0) {
            this.app.mStockInfos.clear();
        }

        // Parsed with parseRecordsV2; unlike the T report, an empty result is still published.
        List<StockData> stocks = QuotePacketParser.parseRecordsV2(data, length);
        this.app.mStockInfos.addAll(stocks);
        LogUtil.logWarnWithTag(TAG, "多包 PackageNo：" + header.packageNo + "PackageNum:" + header.packageCount);
        if (header.packageNo == header.packageCount - 1) {
            StockListEx result = new StockListEx();
            result.stocks.addAll(this.app.mStockInfos);
            this.pendingData = result;
            this.dataReady = true;
            LogUtil.logWarnWithTag(TAG, "合约报表num：" + result.stocks.size());
            this.app.mStockInfos.clear();
        }
    }

    private void onMarketInfo(byte[] data, int length, PacketHeader header) {
        // Each package is parsed on its own and nothing is carried between packages, so only the
        // last package's parsed list is published.
        StockList result = QuotePacketParser.parseResultSet(data, length);
        LogUtil.logWarnWithTag(TAG, "多包 PackageNo：" + header.packageNo + "PackageNum:" + header.packageCount);
        if (header.packageNo == header.packageCount - 1) {
            this.pendingData = result;
            this.dataReady = true;
        }
    }

    private void onUploadSelfSelect(byte[] data, int length, PacketHeader header) {
        // Package 0 clears the text buffer before appending and later packages only append, so a
        // field may span package boundaries.
        if (header.packageNo == 0) {
            this.fieldReader.clear();
            this.fieldReader.appendBytes(data, length);
        } else {
            this.fieldReader.appendBytes(data, length);
        }

        // packageNo + 1 == packageCount is the same last-package test the other handlers write as
        // packageNo == packageCount - 1.
        if (header.packageNo + 1 == header.packageCount) {
            // Fields are read by position from the joined text. Only updateFlag is published; the
            // other fields are only logged.
            int actionType = this.fieldReader.getIntField(1);
            String user = this.fieldReader.getField(2);
            int updateFlag = this.fieldReader.getIntField(5);
            int leadingDate = this.fieldReader.getLeadingInt(3);
            int tailDate = this.fieldReader.getTailInt(3);
            String codeList = this.fieldReader.getField(4);

            LogUtil.logWarnWithTag(TAG, "上传自选股[145,53]返回--->actionType = " + actionType
                    + ", user = " + user + ", date = " + leadingDate + " " + tailDate
                    + ", nUpdateFlag = " + updateFlag + ", codelist = " + codeList
            );

            // Receivers get the update flag boxed as an Integer in the message object.
            this.pendingData = updateFlag;
            this.dataReady = true;
        }
    }

    private void onMdbfResponse(byte[] data, int length, PacketHeader header) {
        try {
            // The set survives between calls so that later packages can be merged into it.
            if (this.mdbfData == null) {
                this.mdbfData = new RecordSet();
            }

            // In a multi-package reply, package 0 supplies the header and later packages are
            // merged as records. A single package is parsed as a whole and published at once.
            if (header.packageCount > 1) {
                if (header.packageNo == 0) {
                    this.mdbfData.parseHeader(data, 0, length);
                } else {
                    this.mdbfData.mergeFromBytes(data, 0, length);
                }

                // After publishing, the field is reset to null so the next reply builds a new set;
                // receivers keep the published instance.
                if (header.packageNo == header.packageCount - 1) {
                    this.pendingData = this.mdbfData;
                    this.dataReady = true;
                    this.mdbfData = null;
                }
            } else {
                this.mdbfData.parseHeader(data, 0, length);
                this.pendingData = this.mdbfData;
                this.dataReady = true;
                this.mdbfData = null;
            }
        } catch (Exception e) {
            // A parse failure is only logged. Nothing is published for this package, and any
            // partly built set stays in mdbfData for the next call.
            LogUtil.logInfoWithTag(TAG, "reponse_MDBF--->" + e.toString());
        }
    }

    private void startHeartbeat() {
        // Any earlier timer is cancelled first, so each sendData call leaves one heartbeat
        // schedule, restarted from that call.
        Timer timer = this.heartbeatTimer;
        if (timer != null) {
            timer.cancel();
        }

        this.heartbeatTimer = new Timer();
        // The first heartbeat fires 30 s after the latest send and then every 60 s, on the timer's
        // own thread.
        this.heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                DataClient.this.sendHeartbeat();
            }
        }, 30000L, 60000L);
    }

    /**
     * 自选数据包
     */
    private void onSelfSelectPackage(byte[] data, int length, PacketHeader header) {
        // Serves child types 17 and 24, collecting into pendingStocks rather than the shared app
        // list; package 0 resets it.
        if (header.packageNo == 0) {
            this.pendingStocks.clear();
        }

        List<StockData> stocks = QuotePacketParser.parseStockGroup(data, length);
        this.pendingStocks.addAll(stocks);
        LogUtil.logWarnWithTag(TAG, "多包 PackageNo：" + header.packageNo + "PackageNum:" + header.packageCount);
        if (header.packageNo == header.packageCount - 1) {
            StockListEx result = new StockListEx();
            // Here the header pageId goes into pageFlag, not requestId.
            result.pageFlag = header.pageId;
            result.stocks.addAll(this.pendingStocks);
            this.pendingData = result;
            this.dataReady = true;
            LogUtil.logWarnWithTag(TAG, "自选num：" + result.stocks.size());
            this.pendingStocks.clear();
        }
    }

    private void onKLinePackage(byte[] data, int length, PacketHeader header) {
        // Bars accumulate in the app-wide mKLineInfo. startIndex and total are overwritten by each
        // chunk, so the published values come from the last chunk.
        PagedList chunk = QuotePacketParser.parseSequencedBlock(data, length);
        this.app.mKLineInfo.addAll(chunk.bars);
        this.app.kLineData.startIndex = chunk.startIndex;
        this.app.kLineData.total = chunk.total;
        if (header.packageNo == header.packageCount - 1) {
            PagedList result = new PagedList();
            result.bars.addAll(this.app.mKLineInfo);
            result.total = this.app.kLineData.total;
            result.startIndex = this.app.kLineData.startIndex;
            // requestId is set here; onKLineChunk builds the same result without it.
            result.requestId = header.pageId;
            this.pendingData = result;
            this.dataReady = true;
            this.app.mKLineInfo.clear();
        }
    }

    private void onTrendPackage(byte[] data, int length, PacketHeader header) {
        // Trend items accumulate in the app-wide mTrendInfos until the last package, which
        // publishes them with the header pageId.
        List<TrendItem> trends = QuotePacketParser.parseTypedList(data, length);
        this.app.mTrendInfos.addAll(trends);
        if (header.packageNo == header.packageCount - 1) {
            TaskList result = new TaskList();
            result.items.addAll(this.app.mTrendInfos);
            result.requestId = header.pageId;
            this.pendingData = result;
            this.dataReady = true;
            this.app.mTrendInfos.clear();
        }
    }

    public void setHandler(Handler handler) {
        // The receiver is replaced unconditionally. Null is accepted and only logged; after that,
        // results go to the event bus alone.
        this.handler = handler;
        if (handler == null) {
            LogUtil.logWarnWithTag(TAG, "handler is null!");
        }
    }

    public void disconnect() {
        // closeChannel stops the thread's loop and resets session state. Dropping the reference
        // makes the next sendData start a new thread. The heartbeat timer is cancelled, but the
        // field is left set.
        if (this.socketThread != null) {
            this.socketThread.closeChannel();
            this.socketThread = null;
        }
        if (this.heartbeatTimer != null) {
            this.heartbeatTimer.cancel();
        }
    }

    public Handler getHandler() {
        return this.handler;
    }

    /**
     * 消息数据包，原始内容保存到 "MESSAGE"
     */
    @TargetApi(9)
    private void onMessagePackage(byte[] data, int length, PacketHeader header) {
        // The body is decoded as UTF-8 and saved through spUtils under the key MESSAGE. The same
        // bytes are then parsed as a record set for the receivers.
        String message = EncodingUtils.getString(data, 0, length, "UTF-8");
        this.app.spUtils.putString("MESSAGE", message);
        RecordSet records = new RecordSet();
        records.parseHeader(data, 0, length);
        this.pendingData = records;
        this.dataReady = true;
    }

    /**
     * 自选股数据包
     */
    private void onWatchlistPackage(byte[] data, int length, PacketHeader header) {
        // Parsed with parseStockList into the shared mStockInfos list; package 0 resets it, and it
        // is cleared again after publishing.
        if (header.packageNo == 0) {
            this.app.mStockInfos.clear();
        }

        List<StockData> stocks = QuotePacketParser.parseStockList(data, length);
        this.app.mStockInfos.addAll(stocks);
        LogUtil.logWarnWithTag(TAG, "多包 PackageNo：" + header.packageNo + "PackageNum:" + header.packageCount);
        if (header.packageNo == header.packageCount - 1) {
            StockListEx result = new StockListEx();
            result.stocks.addAll(this.app.mStockInfos);
            this.pendingData = result;
            this.dataReady = true;
            LogUtil.logWarnWithTag(TAG, "自选num：" + result.stocks.size());
            this.app.mStockInfos.clear();
        }
    }

    public int sendHeartbeat() {
        // A disabled client skips heartbeats and returns 0. With no socket thread it also returns
        // 0 and, unlike sendData, never starts one.
        if (!this.enabled) {
            return 0;
        } else {
            if (this.socketThread != null) {
                // The frame is built in a fresh 9000-byte array, and only the builder's returned
                // length is queued.
                byte[] buffer = new byte[9000];
                int length = PacketBuilder.buildCommand26(this.sessionId, 0, 26, 0, 0, buffer, 0);
                // Returns the new queued byte count, or -1 when the frame would overflow the
                // 9100-byte send buffer.
                return this.socketThread.enqueue(buffer, 0, length, true);
            } else {
                return 0;
            }
        }
    }

    public void setAddresses(String[] addresses, int count) {
        // Copies the first count entries into a new array, so count must not exceed
        // addresses.length. Later changes to the caller's array do not affect reconnects.
        this.addressCount = count;
        this.addresses = new String[this.addressCount];

        for(int index = 0; index < this.addressCount; ++index) {
            this.addresses[index] = addresses[index];
        }

    }

    private void onLogResponse(byte[] data, int length, PacketHeader header) {
        // The reply is parsed as one record set and published without multi-package handling.
        RecordSet records = new RecordSet();
        records.parseHeader(data, 0, length);
        this.pendingData = records;
        this.dataReady = true;
    }

    // 按代码合并日期列表
    private void onDatedQuoteList(byte[] data, int length) {
        // Unlike onMenuList, the grouped result is published instead of stored on the app, and no
        // follow-up request is sent.
        List<StockItem> items = QuotePacketParser.parseMenuItems(data, length);
        StockSnapshotList result = new StockSnapshotList();
        List<Integer> dates = new ArrayList();
        String lastCode = "";

        // Items that share a code must be adjacent. Each run of equal codes becomes one entry: the
        // run's last item, carrying every date of the run. For codes A, A, B with dates 1, 2, 3,
        // the result holds the second A item with [1, 2] and the B item with [3]; a later A would
        // start a new entry.
        for(int index = 0; index < items.size(); ++index) {
            if (!TextUtils.equals(lastCode, items.get(index).code)) {
                // When the code changes, the previous run is closed onto its last item, whose
                // dates list is replaced by the collected dates.
                if (index != 0) {
                    items.get(index - 1).dates.clear();
                    items.get(index - 1).dates.addAll(dates);
                    result.items.add(items.get(index - 1));
                }

                dates.clear();
                dates.add(items.get(index).date);
            } else {
                dates.add(items.get(index).date);
            }

            // The final item closes the last run, because no further code change follows it.
            if (index == items.size() - 1) {
                items.get(index).dates.clear();
                items.get(index).dates.addAll(dates);
                result.items.add(items.get(index));
            }

            lastCode = items.get(index).code;
        }

        // An empty item list still publishes an empty result.
        this.pendingData = result;
        this.dataReady = true;
    }

    // 按代码合并日期列表到菜单，并请求对应行情
    private void onMenuList(byte[] data, int length) {
        // The menu list lives on the app and is rebuilt from scratch on each reply.
        this.app.mTMenu.items.clear();
        List<StockItem> items = QuotePacketParser.parseMenuItems(data, length);
        List<StockData> stocks = new ArrayList();
        List<Integer> dates = new ArrayList();
        String lastCode = "";

        for(int index = 0; index < items.size(); ++index) {
            if (!TextUtils.equals(lastCode, items.get(index).code)) {
                // One StockData with market and code is made per run. These are used below to
                // request quotes for every listed code.
                StockData stock = new StockData();
                stock.market = items.get(index).market;
                stock.code = items.get(index).code;
                stocks.add(stock);
                if (index != 0) {
                    items.get(index - 1).dates.clear();
                    items.get(index - 1).dates.addAll(dates);
                    this.app.mTMenu.items.add(items.get(index - 1));
                }

                dates.clear();
                dates.add(items.get(index).date);
            } else {
                dates.add(items.get(index).date);
            }

            if (index == items.size() - 1) {
                items.get(index).dates.clear();
                items.get(index).dates.addAll(dates);
                this.app.mTMenu.items.add(items.get(index));
            }

            lastCode = items.get(index).code;
        }

        // In debug builds, each menu entry is logged with its code and slash-separated dates.
        if (QlMobileApp.getInstance().getIsDebug()) {
            for(StockItem item : this.app.mTMenu.items) {
                StringBuilder sb = new StringBuilder();
                sb.append("股票代码:");
                sb.append(item.code);
                sb.append("日期：");
                for(Integer date : item.dates) {
                    sb.append(date).append("/");
                }
                LogUtil.logVerboseWithTag(TAG, sb.toString());
            }
        }
        // mHqNet is given this client's current handler, so its replies to the batch request reach
        // the same receiver.
        this.app.mHqNet.setHandler(this.handler);
        List<Integer> types = new ArrayList();
        types.add(10);
        types.add(9);
        types.add(30);
        types.add(1);
        types.add(19);
        types.add(5);
        types.add(11);

        // Every type in the list is requested for every grouped stock. This method never sets
        // dataReady, so the menu reply itself produces no message or event.
        RequestBuilder.sendBatchRequest(this.app.mHqNet, stocks, types);
    }

    public boolean isConnected() {
        // Requires both a live thread object and a connected channel. It is false while the thread
        // is waiting to connect.
        return this.socketThread != null && this.socketThread.isChannelConnected();
    }

    public void clearHandler(Handler handler) {
        // Clears only when the caller still owns the handler, so a page that leaves after another
        // page attached does not detach the newer one.
        if (handler != null && this.handler == handler) {
            this.handler = null;
        }
    }

    protected int decodePacket(byte[] buffer, int size) {
        // Returns the number of bytes consumed from the start of buffer. 0 means wait for more
        // data, a positive value is 16 plus the body length, and a negative value is an error code
        // that ends the receive loop.
        if (size < 16) {
            LogUtil.logInfoWithTag(TAG, "size < MC_FrameHead_LEN!");
            return 0;
        } else {
            PacketHeader header = new PacketHeader();
            // checkData fills header, and its 0 or negative results are passed through unchanged.
            int checkResult = PacketCodec.checkData(buffer, size, header);
            if (checkResult <= 0) {
                if (checkResult < 0) {
                    LogUtil.logInfoWithTag(TAG, "CheckData Error!!! " + checkResult);
                }

                return checkResult;
            } else {
                // The first frame after a reset fixes the session id; a later mismatch returns
                // -10.
                if (this.sessionId == 0) {
                    this.sessionId = header.sessionId;
                } else if (this.sessionId != header.sessionId) {
                    LogUtil.logInfoWithTag(TAG, "SessionID Error!!! ----" + this.sessionId + " ===== " + header.sessionId);
                    return -10;
                }

                // 数据包大小
                int bodyLength = header.bodyLength;
                this.childType = header.childType;
                this.mainType = header.mainType;
                LogUtil.logVerboseWithTag(TAG, "MainType: " + header.mainType + " ChildType: " + header.childType + "  ErrorFlag:" + header.errorFlag + "  ErrorCode" + header.errorCode + ";head.PageID=" + header.pageId);
                // Frames with pageId 1 are skipped whole, without decryption or dispatch, and
                // dataReady is cleared so nothing is delivered.
                if (header.pageId == 1) {
                    this.dataReady = false;
                    return 16 + header.bodyLength;
                }
                // An error-flagged frame returns -14, which the receive loop treats like any
                // decode error, ending the connection.
                if (header.errorFlag == 1) {
                    return -14;
                } else {
                    // The body must fit inside the received bytes and within 9100; for example, a
                    // 200-byte body needs size of at least 216.
                    if (bodyLength < 0 || bodyLength > size - 16 || bodyLength > 9100) {
                        LogUtil.logInfoWithTag(TAG, "Body length Error!!! " + bodyLength);
                        return -15;
                    }
                    // 数据包加密
                    int decryptedLength;
                    if (header.crypt == 1) {
                        // Decryption works in place on the received buffer after the header. For
                        // uncompressed bodies, its return value becomes the usable data length; a
                        // negative value is passed back as the error code.
                        decryptedLength = Crypto.decrypt(buffer, 16, bodyLength, buffer, 16, bodyLength, Crypto.key);
                        if (decryptedLength < 0) {
                            LogUtil.logInfoWithTag(TAG, "Decrypt Error!!! " + decryptedLength);
                            return decryptedLength;
                        }
                    } else {
                        // 数据包未加密
                        if (header.crypt != 0) {
                            LogUtil.logInfoWithTag(TAG, "head.crypt not support...");
                            return -11;
                        }
                        decryptedLength = bodyLength;
                    }

                    // Each dispatched frame gets a fresh 9100-byte array, so handlers never see
                    // bytes left over from an earlier frame.
                    byte[] body = new byte[9100];
                    int dataLength;
                    // 压缩数据包
                    if (header.zip == 1) {
                        // The compressed bytes are copied to a scratch array 100 bytes longer than
                        // the body, and expansion is capped at 9000 output bytes. A non-positive
                        // result gives -12.
                        byte[] compressed = new byte[bodyLength + 100];
                        System.arraycopy(buffer, 16, compressed, 0, bodyLength);
                        dataLength = this.decompressor.decompress(compressed, bodyLength, body, 9000);
                        if (dataLength <= 0) {
                            LogUtil.logInfoWithTag(TAG, "ExpandBuf Error!!!");
                            return -12;
                        }
                    } else {
                        if (header.zip != 0) {
                            LogUtil.logInfoWithTag(TAG, "head.zip not support...");
                            return -13;
                        }

                        // bodyLength bytes are copied, but handlers receive the decrypted length
                        // as dataLength.
                        System.arraycopy(buffer, 16, body, 0, bodyLength);
                        dataLength = decryptedLength;
                    }
                    if (header.dataFlag == 2) {
                        this.messageWhat = 101;
                    } else {
                        this.messageWhat = 100;
                    }

                    // mainType 144 is handled only for child types 6 and 7. Every other main type
                    // except 145 goes to onMdbfResponse, while unknown child types of 145 are
                    // ignored.
                    switch (header.mainType) {
                        case 144:
                            if (header.childType == 6 || header.childType == 7) {
                                this.onMdbfResponse(body, dataLength, header);
                            }
                            break;
                        case 145:
                            switch (header.childType) {
                                case 10:
                                    this.onSingleStock(body, dataLength, header);
                                    break;
                                case 11:
                                    this.onCodeListPackage(body, dataLength, header);
                                    break;
                                case 12:
                                    this.onWatchlistPackage(body, dataLength, header);
                                    break;
                                case 14:
                                    this.onPositionPackage(body, dataLength, header);
                                    break;
                                case 16:
                                    this.onTradePackage(body, dataLength, header);
                                    break;
                                case 17:
                                case 24:
                                    this.onSelfSelectPackage(body, dataLength, header);
                                    break;
                                case 26:
                                    // A 26 reply tagged with pageId 26 is not parsed. Otherwise,
                                    // the app flag isForTxbj picks between rebuilding the menu and
                                    // publishing a dated quote list.
                                    if (header.pageId != 26) {
                                        if (!this.app.isForTxbj) {
                                            this.onMenuList(body, dataLength);
                                        } else {
                                            this.onDatedQuoteList(body, dataLength);
                                        }
                                    }
                                    break;
                                case 27:
                                    this.onTypeReport(body, dataLength, header);
                                    break;
                                case 28:
                                    this.onContractReport(body, dataLength, header);
                                    break;
                                case 29:
                                    this.onMarketInfo(body, dataLength, header);
                                    break;
                                case 31:
                                    break;
                                case 32:
                                    // pageId 99 selects the chunk variant and forces childType to
                                    // 99, so receivers see 99 as arg1 instead of 32.
                                    if (header.pageId == 99) {
                                        this.childType = 99;
                                        this.onKLineChunk(body, dataLength, header);
                                    } else {
                                        this.onKLinePackage(body, dataLength, header);
                                    }
                                    break;
                                case 33:
                                    this.onTrendPackage(body, dataLength, header);
                                    break;
                                case 36:
                                    this.onStockInfoPackage(body, dataLength, header);
                                    break;
                                case 53:
                                    // 上传自选股
                                    this.onUploadSelfSelect(body, dataLength, header);
                                    break;
                                case 71:
                                    this.onStockListChunk(body, dataLength, header);
                                    break;
                                case 81:
                                case 82:
                                case 114:
                                case 115:
                                case 116:
                                    this.onMdbfResponse(body, dataLength, header);
                                    break;
                                case 110:
                                    this.onMdbfRecord(body, dataLength, header);
                                    break;
                                case 111:
                                    this.onMessagePackage(body, dataLength, header);
                                    break;
                                case 112:
                                    this.onLogResponse(body, dataLength, header);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            this.onMdbfResponse(body, dataLength, header);
                            break;
                    }
                    // The consumed length uses the header's body length, not the expanded length.
                    return 16 + bodyLength;
                }
            }
        }
    }

    private void onMdbfRecord(byte[] data, int length, PacketHeader header) {
        // Publishes a set built by merging the bytes, then also runs the same bytes through
        // onMdbfResponse. Whenever that call publishes, its set replaces this one in pendingData.
        RecordSet records = new RecordSet();
        records.mergeFromBytes(data, 0, length);
        this.pendingData = records;
        this.dataReady = true;
        this.onMdbfResponse(data, length, header);
    }

    /**
     * [145,11] 多包股票列表
     */
    private void onCodeListPackage(byte[] data, int length, PacketHeader header) {
        // There is no reset on package 0; the shared list is cleared only after the last package
        // is published.
        List<StockData> stocks = QuotePacketParser.parseStockNames(data, length);

        this.app.mStockInfos.addAll(stocks);
        LogUtil.logWarnWithTag(TAG, "多包 PackageNo：" + header.packageNo + "PackageNum:" + header.packageCount);
        if (header.packageNo == header.packageCount - 1) {
            StockListEx result = new StockListEx();
            result.stocks.addAll(this.app.mStockInfos);
            this.pendingData = result;
            this.dataReady = true;
            LogUtil.logWarnWithTag(TAG, "[145,11]num：" + result.stocks.size());
            this.app.mStockInfos.clear();
        }
    }

    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    /**
     * 发送请求，需要网络可用
     */
    public synchronized int sendData(byte[] data, int offset, int length) {
        // 判断网络是否连接
        if (!DeviceUtils2.isNetworkAvailable(QlMobileApp.getInstance().getContext())) {
            // With no network, the request is dropped and 0 is returned; no thread is started.
            return 0;
        }
        // A new thread starts when none exists or the previous one has stopped. The thread opens
        // its channel later, once bytes are queued.
        if (this.socketThread == null || !this.socketThread.running) {
            // 初始化socket线程
            this.socketThread = new SocketThread();
            this.socketThread.running = true;
            this.socketThread.start();
        }
        // 开启心跳
        this.startHeartbeat();
        // Returns the queued byte count, or -1 on overflow; the thread writes the bytes on its
        // next pass.
        return this.socketThread.enqueueData(data, offset, length);
    }

    private void notifyError(int code, String errorMessage) {
        Message message;
        // With a handler set, a code-0 timeout text or an empty text returns early, so neither the
        // handler nor the event bus hears of it. Without a handler, the event is always posted.
        Handler target = this.handler;
        if (target != null) {
            LogUtil.logVerboseWithTag(TAG, "handler 通知 各页面 进行错误处理");
            if (code == 0 && errorMessage.contains("请求数据超时")) {
                return;
            }
            if (TextUtils.isEmpty(errorMessage)) {
                return;
            }
            message = target.obtainMessage(-100, code, 0, errorMessage);
            target.sendMessage(message);
        }

        this.postEvent(-100, code, 0, errorMessage);
    }

    private void onKLineChunk(byte[] data, int length, PacketHeader header) {
        // Same as onKLinePackage, except that the published result carries no requestId.
        PagedList chunk = QuotePacketParser.parseSequencedBlock(data, length);
        this.app.mKLineInfo.addAll(chunk.bars);
        this.app.kLineData.startIndex = chunk.startIndex;
        this.app.kLineData.total = chunk.total;
        if (header.packageNo == header.packageCount - 1) {
            PagedList result = new PagedList();
            result.bars.addAll(this.app.mKLineInfo);
            result.total = this.app.kLineData.total;
            result.startIndex = this.app.kLineData.startIndex;
            this.pendingData = result;
            this.dataReady = true;
            this.app.mKLineInfo.clear();
        }
    }

    public void setChildType(int childType) {
        this.childType = childType;
    }

    private void postEvent(int what, int arg1, int arg2, Object obj) {
        // The Message is built only to travel inside MessageArgs. MessageArgs receives what and
        // then arg2 before arg1, which differs from the obtainMessage argument order.
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        MessageArgs args = new MessageArgs(0, what, arg2, arg1, obj, message);
        EventBus.getDefault().post(args);
    }

    /**
     * Owns the channel and all byte buffers. Other threads enqueue under this thread's monitor,
     * while the run loop drains, sends, reads and decodes on this thread.
     */
    public class SocketThread extends Thread {
        private SocketChannel channel;
        private boolean running = true;
        /**
         * Outbound bytes queued by enqueue, at most 9100 until the loop drains them.
         */
        private byte[] sendBuffer = new byte[9100];
        private int sendLength = 0;
        /**
         * Reassembly buffer for inbound bytes; a leftover partial frame stays at its start between
         * reads.
         */
        private byte[] recvBuffer = new byte[18100];
        private int recvLength = 0;
        /**
         * One direct buffer is reused for both writing and reading, so it is cleared before each
         * use.
         */
        private ByteBuffer byteBuffer = ByteBuffer.allocateDirect(9100);
        private Message message;

        /**
         * Time of the first send still awaiting any reply, or -1 when none; it drives the
         * 20-second timeout.
         */
        private long lastReadTime;
        public SocketThread() {
            System.currentTimeMillis();
            this.lastReadTime = -1L;
        }

        @Override
        public void run() {
            String errorMessage = "";
            // 是否运行状态
            while(this.running) {
                // The connection is made lazily, only once bytes are queued. The connector tries
                // the configured addresses with a 20 s timeout, and the address it returns is
                // recorded on the app.
                if (this.sendLength > 0 && !DataClient.this.isConnected()) {
                    SocketConnector connector = new SocketConnector();
                    connector.setAddresses(DataClient.this.addresses, DataClient.this.addressCount);
                    ConnectResult result = new ConnectResult();
                    boolean connected = connector.connect(result, 20000);
                    LogUtil.logWarn("是否成功获取SocketChannel:" + connected + ",Label:" + result.index);
                    connector.close();
                    DataClient.this.app.mConnectAddress.hqAddress = result.address;
                    if (connected && result.channel != null) {
                        LogUtil.logVerbose("成功获取SocketChannel:" + connected + ",Label:" + result.index + DataClient.this.addresses[result.index]);
                        this.channel = result.channel;
                    } else {
                        // On failure, disconnect closes the channel and stops this thread, so the
                        // loop exits and the failure text is reported.
                        DataClient.this.disconnect();
                        errorMessage = "连接服务器失败!";
                    }
                }

                boolean idle;
                if (this.channel != null) {
                    if (this.sendLength > 0) {
                        // Queued bytes move into the direct buffer and the queue resets under the
                        // lock. Concurrent enqueue calls therefore either land before the copy or
                        // start a new batch.
                        synchronized(this) {
                            this.byteBuffer.clear();
                            this.byteBuffer.put(this.sendBuffer, 0, this.sendLength);
                            this.byteBuffer.flip();
                            this.sendLength = 0;
                        }
                        // Only the first unanswered send starts the timer; later sends do not push
                        // it back.
                        if (this.lastReadTime == -1L) {
                            this.lastReadTime = System.currentTimeMillis();
                        }

                        synchronized(this) {
                            try {
                                this.channel.write(this.byteBuffer);
                            } catch (IOException e) {
                                LogUtil.logInfo(e.toString());
                                errorMessage = "网络发送数据失败！";
                                break;
                            }

                            idle = false;
                        }
                    } else {
                        idle = true;
                    }

                    int readSize;
                    synchronized(this) {
                        this.byteBuffer.clear();

                        try {
                            // Read failures end the loop with an empty error text.
                            readSize = this.channel.read(this.byteBuffer);
                        } catch (Exception e) {
                            LogUtil.logInfo(e.toString());
                            LogUtil.logInfoWithTag(TAG, "接收数据异常");
                            errorMessage = "";
                            break;
                        }

                        this.byteBuffer.flip();
                    }

                    // A read of -1 means the peer closed the connection; the loop ends with no
                    // error text.
                    if (readSize < 0) {
                        LogUtil.logInfoWithTag(TAG, "连接断开");
                        break;
                    }

                    if (readSize > 0) {
                        // Any received data counts as a reply and stops the timeout.
                        this.lastReadTime = -1L;
                        LogUtil.logWarnWithTag(TAG, "readsize:" + readSize);
                        // Overflowing the 18100-byte reassembly buffer ends the connection with an
                        // error text.
                        if (readSize + this.recvLength > this.recvBuffer.length) {
                            LogUtil.logInfoWithTag(TAG, "数据有误...");
                            errorMessage = "数据有误";
                            break;
                        }

                        this.byteBuffer.get(this.recvBuffer, this.recvLength, readSize);
                        this.recvLength += readSize;

                        // 逐个解析缓冲区中的完整数据包
                        boolean decodeFailed = true;
                        // Decodes as many complete frames as the buffer holds, publishing each
                        // ready result before moving on to the next frame.
                        while (true) {
                            if (this.running) {
                                DataClient.this.dataReady = false;
                                int consumed = DataClient.this.decodePacket(this.recvBuffer, this.recvLength);
                                LogUtil.logWarnWithTag(TAG, "decode size:" + this.recvLength + "  ret:" + consumed);
                                // A negative code ends this loop and, through decodeFailed, the
                                // whole connection.
                                if (consumed < 0) {
                                    LogUtil.logInfoWithTag(TAG, "解析数据错误");
                                    break;
                                }

                                if (consumed > 0) {
                                    Handler target = DataClient.this.handler;
                                    // The handler is read once into target, so a concurrent
                                    // clearHandler cannot null it mid-use. The message carries
                                    // what = messageWhat, arg1 = childType, arg2 = mainType and
                                    // obj = pendingData.
                                    if (DataClient.this.dataReady && target != null) {
                                        this.message = target.obtainMessage(DataClient.this.messageWhat, DataClient.this.childType, DataClient.this.mainType, DataClient.this.pendingData);
                                        target.sendMessage(this.message);
                                    }

                                    if (DataClient.this.dataReady) {
                                        DataClient.this.postEvent(DataClient.this.messageWhat, DataClient.this.childType, DataClient.this.mainType, DataClient.this.pendingData);
                                    }

                                    // Unconsumed bytes move to the front and decoding continues.
                                    // For example, 500 buffered bytes with a 216-byte frame leave
                                    // 284 bytes to try next.
                                    int remaining = this.recvLength - consumed;
                                    if (remaining > 0) {
                                        System.arraycopy(this.recvBuffer, consumed, this.recvBuffer, 0, remaining);
                                        this.recvLength = remaining;
                                        continue;
                                    }
                                    this.recvLength = 0;
                                }
                            }
                            // Reached when decodePacket returns 0 for an incomplete frame, when
                            // the buffer is fully consumed, or when the thread was stopped.
                            decodeFailed = false;
                            break;
                        }

                        if (decodeFailed) {
                            break;
                        }

                        idle = false;
                    }
                } else {
                    idle = true;
                }
                // 请求超时（20秒）
                long now = System.currentTimeMillis();
                // For example, a send at 1000 ms with no reply by 21000 ms ends the loop with the
                // timeout text.
                if (this.lastReadTime > 0L && now - this.lastReadTime >= 20000L) {

                    LogUtil.logInfoWithTag(TAG, "请求数据超时");
                    errorMessage = "请求数据超时!";
                    break;
                }

                // Sleeps only when nothing was sent or received on this pass, so busy traffic is
                // not throttled.
                if (idle) {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                    }
                }
            }
            // The heartbeat is cancelled only if this thread is still the client's current one, so
            // a replacement thread keeps its heartbeat.
            this.closeChannel();
            synchronized (DataClient.this) {
                if (DataClient.this.socketThread == this && DataClient.this.heartbeatTimer != null) {
                    DataClient.this.heartbeatTimer.cancel();
                }
            }
            LogUtil.logWarnWithTag(TAG, "开始处理错误信息--->0" + errorMessage);
            // Every loop exit reports through notifyError. This includes the empty text from a
            // read failure or remote close, which is filtered out only when a handler is set.
            DataClient.this.notifyError(0, errorMessage);
        }

        private synchronized boolean isChannelConnected() {
            // Synchronized with closeChannel, so the channel is not nulled between the check and
            // isConnected.
            return this.channel != null && this.channel.isConnected();
        }

        private synchronized void closeChannel() {
            // Stopping the loop and resetting sessionId and requestCode happen even without a
            // channel, so a thread that never connected also stops.
            this.running = false;
            DataClient.this.sessionId = 0;
            DataClient.this.requestCode = 0;
            if (this.channel != null) {
                System.currentTimeMillis();
                // Queued and partly received bytes are discarded together with the channel.
                this.lastReadTime = -1L;
                this.running = false;
                this.sendLength = 0;
                this.recvLength = 0;
                this.byteBuffer.clear();

                try {
                    this.channel.close();
                } catch (IOException e) {
                    LogUtil.logInfo(e.toString());
                }

                this.channel = null;
            }
        }

        public int enqueue(byte[] data, int offset, int length, boolean heartbeat) {
            synchronized(this) {
                // A request that would overflow the 9100-byte buffer is refused whole with -1.
                // Otherwise it is appended after earlier queued bytes, and the new total is
                // returned.
                if (this.sendLength + length > this.sendBuffer.length) {
                    return -1;
                }
                System.arraycopy(data, offset, this.sendBuffer, this.sendLength, length);
                this.sendLength += length;
                if (!heartbeat) {
                    System.currentTimeMillis();
                }
                return this.sendLength;
            }
        }

        public int enqueueData(byte[] data, int offset, int length) {
            // Queues an ordinary request, as opposed to a heartbeat frame.
            return this.enqueue(data, offset, length, false);
        }
    }
}
