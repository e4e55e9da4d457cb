/*
 * Runs a trade-server session over a SocketChannel: connect() starts a thread that opens the IO
 * thread, tries the server list and then starts login, while loginTrade and handleKeyExchange set
 * the session key. Requests are serialized after a 16-byte frame head, encrypted with that key,
 * framed and queued in the IO thread's send buffer. The IO thread writes pending bytes, reads
 * incoming ones and calls handlePacket once per complete frame; handlePacket validates, decrypts,
 * expands and dispatches by main and child type to handlers that fill result and resultReady.
 * Ready results go to the Handler and EventBus, and timers raise timeout, session and heartbeat
 * events.
 */
package app.dataset;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.MessageArgs;
import com.sellalia.common.bean.BankInfo;
import com.sellalia.common.bean.ExtendedPair;
import com.sellalia.common.bean.FundAccountInfo;
import com.sellalia.common.bean.LoginRequest;
import com.sellalia.common.bean.MarketCode;
import com.sellalia.common.bean.SearchParams;
import com.sellalia.common.bean.SecurityDetail;
import com.sellalia.common.bean.StringPair;
import com.sellalia.common.bean.TradeOrderInfo;
import com.sellalia.common.bean.WithdrawInfo;
import com.sellalia.login.GpReLoginManager;
import com.sellalia.utils.DeviceUtils2;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds a single connection at a time; the result, resultReady, resultCode, mainType and childType
 * fields are written by handlePacket on the IO thread and read by that same thread straight after
 * each frame, so they carry only the latest frame's outcome.
 */
public class TradeSocketClient implements TradeSender {
    private static final String TAG = "u";

    /**
     * Child type of the most recent sendRequest call; it becomes arg1 of the timeout message, and
     * a reply whose child type equals it sets closed so the pending timeout does nothing.
     */
    private int lastSubType = 0;

    public QlMobileApp app;

    /**
     * False while a request is outstanding (set in sendRequest); set true when the matching reply
     * arrives or any frame fails, and the timeout task returns early when it is true.
     */
    private boolean closed = false;
    /**
     * Shared by closeConnect and closeNetThread; both add one, closeConnect wraps it to 0 at 5 and
     * closeNetThread at 3, and closeNetThread asks for re-login only when it reaches 1.
     */
    private int reconnectCount = 0;
    private Timer sessionTimer;
    private Timer requestTimeoutTimer;
    private Timer checkTimer;
    private Timer heartbeatTimer;
    /**
     * Zero until the first accepted frame, whose session id is adopted; later frames with another
     * id are rejected, and closeNetThread resets it to 0 for the next connection.
     */
    public int sessionId;
    public int requestType;
    /**
     * Keyed by child type; in sendRequest the stored value is requestType, which is assigned the
     * same child type just before, so each entry maps a type to itself.
     */
    public Map<Integer, Integer> requestCodes;
    /**
     * Scratch space for sortServers with room for 10 entries; addresses beyond the tenth are
     * dropped.
     */
    private String[] sortedServers;
    public volatile Object result;
    public volatile boolean resultReady;
    /**
     * 100 for a normal reply and 102 for a frame carrying the error flag; it becomes Message.what
     * when the IO thread delivers the result.
     */
    private int resultCode;
    private int childType;
    private int mainType;
    private Handler handler;
    /**
     * Direct 8100-byte buffer used by the IO thread both to stage outgoing bytes for channel.write
     * and to receive bytes from channel.read, so each use clears it first.
     */
    private ByteBuffer readBuffer;
    private ConnectThread connectThread;
    public SocketIoThread connection;
    /**
     * Blocks a second ConnectThread from starting; the connect thread clears it on success,
     * failure and exception alike.
     */
    boolean connecting = false;
    /**
     * 16 key bytes followed by a zero byte; replaced first by the fixed key, then by the key
     * derived in loginTrade, then by the one from handleKeyExchange.
     */
    public byte[] sessionKey;
    /**
     * Collects a multi-package record-set reply between its first and last package.
     */
    private RecordSet pendingPacket;
    private int sortedCount;
    private String[] serverAddrs;
    private int serverCount;
    /**
     * Accumulates the parts of a multi-package configuration file until the last part arrives.
     */
    private ByteArrayOutputStream configStream;
    private LzwDecoder expander;
    /**
     * Collects a table reply that arrives in parts when the frame's table flag is set; null when
     * no such reply is in progress.
     */
    private RecordTable pendingMultiPacket = null;

    /**
     * Sets up buffers only; no connection exists until connect() runs and its thread finishes.
     */
    public TradeSocketClient(QlMobileApp app) {
        this.app = app;
        requestCodes = new HashMap<Integer, Integer>();
        sessionKey = new byte[17];
        expander = new LzwDecoder();
        readBuffer = ByteBuffer.allocateDirect(8100);
        sortedServers = new String[10];
        sortedCount = 0;
        serverAddrs = new String[10];
        serverCount = 0;
    }

    /**
     * Reply to order request 146/26: the integer in field 23 of the first row is published as a
     * boxed Integer rather than the record set.
     */
    private void onReply26(byte[] buf, int size) {
        RecordSet rs = new RecordSet();
        rs.parseHeader(buf, 0, size);
        rs.moveToFirst();
        int i = rs.getInt(23);
        result = i;
        LogUtil.logInfoWithTag(TAG, "146_26:" + result);
    }

    /**
     * Parses the reply body, positions it on the first row and publishes the whole set; the IO
     * thread passes it as the message object.
     */
    private void onReply27(byte[] buf, int size) {
        RecordSet rs = new RecordSet();
        rs.parseHeader(buf, 0, size);
        rs.moveToFirst();
        result = rs;
        LogUtil.logInfoWithTag(TAG, "146_27:" + result);
    }

    private void onReply28(byte[] buf, int size) {
        RecordSet rs = new RecordSet();
        rs.parseHeader(buf, 0, size);
        rs.moveToFirst();
        result = rs;
    }

    private void onReply40(byte[] buf, int size) {
        RecordSet rs = new RecordSet();
        rs.parseHeader(buf, 0, size);
        rs.moveToFirst();
        result = rs;
        LogUtil.logInfoWithTag(TAG, "146_40:" + result);
    }

    private void onReply41(byte[] buf, int size) {
        RecordSet rs = new RecordSet();
        rs.parseHeader(buf, 0, size);
        rs.moveToFirst();
        result = rs;
        LogUtil.logInfoWithTag(TAG, "146_40:" + result);
    }

    private void onReply43(byte[] buf, int size) {
        RecordSet rs = new RecordSet();
        rs.parseHeader(buf, 0, size);
        rs.moveToFirst();
        result = rs;
        LogUtil.logInfoWithTag(TAG, "146_40:" + result);
    }

    private void onReply44(byte[] buf, int size) {
        RecordSet rs = new RecordSet();
        rs.parseHeader(buf, 0, size);
        rs.moveToFirst();
        result = rs;
        LogUtil.logInfoWithTag(TAG, "146_44:" + result);
    }

    private void onMessage121(byte[] buf, int size) {
        RecordSet rs = new RecordSet();
        rs.parseHeader(buf, 0, size);
        rs.moveToFirst();
        result = rs;
        LogUtil.logWarnWithTag(TAG, "150_121:" + result);
    }

    private void onMessage122(byte[] buf, int size) {
        RecordSet rs = new RecordSet();
        rs.parseHeader(buf, 0, size);
        rs.moveToFirst();
        result = rs;
        LogUtil.logWarnWithTag(TAG, "150_122:" + result);
    }

    /**
     * Table replies use RecordTable with loadHeader and moveFirst instead of RecordSet; the table
     * is published positioned at its first row.
     */
    private void onReply124(byte[] buf, int size) {
        RecordTable rt = new RecordTable();
        rt.loadHeader(buf, 0, size);
        rt.moveFirst();
        result = rt;
        LogUtil.logInfoWithTag(TAG, "0124:" + result);
    }

    private void onReply127(byte[] buf, int size) {
        RecordTable rt = new RecordTable();
        rt.loadHeader(buf, 0, size);
        rt.moveFirst();
        result = rt;
        LogUtil.logInfoWithTag(TAG, "0127:" + result);
    }

    private void onReply300(byte[] buf, int size) {
        RecordTable rt = new RecordTable();
        rt.loadHeader(buf, 0, size);
        rt.moveFirst();
        result = rt;
        LogUtil.logInfoWithTag(TAG, "0300:" + result);
    }

    private void onReply602(byte[] buf, int size) {
        RecordTable rt = new RecordTable();
        rt.loadHeader(buf, 0, size);
        rt.moveFirst();
        result = rt;
        LogUtil.logInfoWithTag(TAG, "0602:" + result);
    }

    /**
     * Moves through each row in turn, then rewinds to the first before publishing the set as the
     * heartbeat reply result.
     */
    private void onReply2(byte[] buf, int size) {
        RecordSet rs = new RecordSet();
        rs.parseHeader(buf, 0, size);
        int len = rs.getRowCount();
        for (int i = 0; i < len; i++) {
            rs.moveTo(i);
        }
        rs.moveToFirst();
        result = rs;
        LogUtil.logInfoWithTag(TAG, "146_2:" + result);
    }

    /**
     * Sends the account and token as a heartbeat only while logged in and connected; returns 0
     * when skipped or on exception, otherwise the byte count addSendData reports, or -1 when the
     * send buffer is full.
     */
    public int sendHeartbeat() {
        if (!app.isGpLogin || !isConnected()) {
            return 0;
        }
        try {
            LogUtil.logVerboseWithTag(TAG, "SendTradeHeartRequest: 开始发送心跳");
            RecordSet rs = new RecordSet();
            rs.setString(1, app.gpAccountInfo.loginConfig.account);
            rs.setString(2, app.gpAccountInfo.loginConfig.token);
            byte[] pkg = new byte[2048];
            // The body starts at offset 16 so the frame packer can write its 16-byte head in
            // front; only row 0 is serialized.
            int bodyLen = rs.serializeRows(0, 1, pkg, 16, pkg.length - 16);
            int total;
            if (bodyLen < 0) {
                total = bodyLen;
            } else {
                // Encrypts the body in place with the session key; a negative serialize result
                // bypasses encryption and flows on unchanged.
                total = Crypto.encrypt(pkg, 16, bodyLen, pkg, 16, (long) (pkg.length - 16), sessionKey);
            }
            total = PacketCodec.packSetFrame(146, 2, 1, sessionId, 2, pkg, 0, total + 16, 1);
            LogUtil.logWarnWithTag(TAG, "SendHeartRequest-->MainType: 146 ChildType:2");
            // The heartbeat bypasses sendRequest, so it does not touch lastSubType, closed or any
            // of the timers.
            return connection.addSendData(pkg, 0, total);
        } catch (Exception e) {
            LogUtil.logInfoWithTag(TAG, e.toString());
            return 0;
        }
    }

    /**
     * Fires sendHeartbeat every 30 seconds, with the first call 30 seconds after scheduling.
     */
    public void startHeartbeat() {
        heartbeatTimer = new Timer();
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendHeartbeat();
            }
        }, 30 * 1000, 30 * 1000);
    }

    /**
     * With a live connection, closes its IO thread, which itself counts the reconnect and may
     * start re-login; without one, resets the counter and asks the re-login manager directly when
     * logged in. It then cancels the session, request-timeout and check timers.
     */
    public synchronized void closeConnect() {
        reconnectCount++;
        if (connection != null) {
            LogUtil.logWarnWithTag(TAG, "closeConnect!");
            connection.closeNetThread();
            connection = null;
        } else {
            reconnectCount = 0;
            LogUtil.logWarnWithTag(TAG, "closeConnect!--->reLogin");
            if (QlMobileApp.getInstance().isGpLogin) {
                GpReLoginManager.getInstance().reconnect();
            }
        }
        if (reconnectCount == 5) {
            reconnectCount = 0;
        }
        if (sessionTimer != null) {
            sessionTimer.cancel();
        }
        if (requestTimeoutTimer != null) {
            requestTimeoutTimer.cancel();
        }
        if (checkTimer != null) {
            checkTimer.cancel();
        }
    }

    /**
     * Starts a connect attempt only if the device reports a network and no attempt is running; any
     * older thread object is interrupted and replaced.
     */
    public void connect() {
        if (DeviceUtils2.isNetworkConnected(QlMobileApp.getInstance().getContext()) && !connecting) {
            connecting = true;
            if (connectThread != null) {
                connectThread.interrupt();
                connectThread = null;
            }
            connectThread = new ConnectThread();
            connectThread.start();
        }
    }

    /**
     * Builds the IO thread and the channel for one connect attempt; the IO thread loops idle until
     * the channel is assigned.
     */
    private class ConnectThread extends Thread {

        public ConnectThread() {

        }

        @Override
        public void run() {
            try {
                if (app.isGpLogin) {
                    SystemClock.sleep(100);
                }
                // The IO thread starts before the channel exists; its loop sleeps 50 ms per pass
                // while channel is null.
                connection = new SocketIoThread();
                connection.running = true;
                connection.start();

                SocketConnector connector = new SocketConnector();
                connector.setAddresses(serverAddrs, serverCount);

                ConnectResult result = new ConnectResult();
                // Tries the sorted server addresses with a 20000 timeout and reports the chosen
                // address and channel through result.
                boolean success = connector.connect(result, 20000);

                // The connector's address is stored on the app even when the attempt fails.
                app.mConnectAddress.address = result.address;
                connector.close();

                if (!success || result.channel == null) {
                    LogUtil.logInfoWithTag(TAG, "Connect Failed!");
                    if (handler != null) {
                        Message msg = handler.obtainMessage(205, 0, 0, Integer.valueOf(0));
                        handler.sendMessage(msg);
                    }
                    // On failure the Handler and EventBus both get code 205, and closeConnect
                    // shuts the idle IO thread.
                    closeConnect();
                    postEvent(205, 0, 0, "");
                    connecting = false;
                    return;
                } else {
                    // Assigned under the IO thread's monitor, the same lock isChannelConnected and
                    // closeNetThread use.
                    synchronized (connection) {
                        connection.channel = result.channel;
                    }
                    // Login follows immediately, so the first request on a new channel is the key
                    // exchange sent by loginTrade.
                    app.mTradegpNet.loginTrade("20090514.01");
                }
                connecting = false;
                LogUtil.logWarnWithTag(TAG, "初始SocketChannel成功");
            } catch (Exception e) {
                e.printStackTrace();
                connecting = false;
            }
        }
    }

    /**
     * Handles the 146/0 reply: field 21 holds text from which a new session key is derived,
     * replacing the one loginTrade derived from its random bytes; field 20 is kept as server
     * information.
     */
    private void handleKeyExchange(byte[] buf, int bodyLen) {
        RecordSet rs = new RecordSet();
        rs.parseHeader(buf, 0, bodyLen);
        rs.moveToFirst();

        String key = rs.getString(21);

        Crypto.deriveKey(key.getBytes(), key.length(), sessionKey, 16);
        sessionKey[16] = 0;
        if (app.mConnectAddress != null) {
            app.mConnectAddress.gpServerInfo = rs.getString(20);
        }
    }

    public void sortServers(String[] addresses, int count) {
        sortedCount = 0;
        for (int i = 0; i < count; i++) {
            String ip = addresses[i];
            if (ip != null && ip.length() >= 1) {
                char c = ip.charAt(0);
                // 48 and 57 are the character codes of '0' and '9'.
                if (c < 48 || c > 57)
                    continue;
                if (sortedCount < sortedServers.length) {
                    sortedServers[sortedCount] = ip;
                    sortedCount++;
                }
            }
        }
        for (int i = 0; i < count; i++) {
            String ip = addresses[i];
            if (ip != null && ip.length() >= 1) {
                char c = ip.charAt(0);
                if (c >= 48 && c <= 57)
                    continue;
                if (sortedCount < sortedServers.length) {
                    sortedServers[sortedCount] = ip;
                    sortedCount++;
                }
            }
        }
        // Slots past the new serverCount keep entries from earlier calls; only the first
        // serverCount are used.
        for (int i = 0; i < sortedCount; i++) {
            serverAddrs[i] = sortedServers[i];
        }
        serverCount = sortedCount;
    }

    /**
     * Replaces any pending timeout with a new one; although scheduled at a 30-second period, the
     * task cancels itself on its first run, so it fires once. Always returns 0.
     */
    private int startRequestTimeout() {
        if (requestTimeoutTimer != null) {
            requestTimeoutTimer.cancel();
        }
        requestTimeoutTimer = new Timer();
        requestTimeoutTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // If the matching reply already set closed, the timeout is ignored; otherwise code
                // 107 with the request's child type is sent and the connection is closed, and all
                // of that happens only while a Handler is set.
                cancel();
                if (closed) {
                    return;
                }
                if (handler != null) {
                    LogUtil.logInfoWithTag(TAG, "请求超时");
                    String rsg = new String("请求超时！");
                    Message msg = handler.obtainMessage(107, lastSubType, 0, rsg);
                    handler.sendMessage(msg);
                    postEvent(107, lastSubType, 0, rsg);
                    closeConnect();
                }
            }
        }, 30 * 1000, 30 * 1000);
        return 0;
    }

    /**
     * Restarted by every request other than child types 0 and 1, so it fires 3 hours after the
     * last such request and sends code 202 to the Handler and EventBus; like the timeout task it
     * cancels itself after one run. Always returns 0.
     */
    public int startSessionTimer() {
        if (sessionTimer != null) {
            sessionTimer.cancel();
        }
        sessionTimer = new Timer();
        sessionTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                cancel();
                if (handler != null) {
                    Message msg = handler.obtainMessage(202, 0, 0, 0);
                    handler.sendMessage(msg);
                }
                postEvent(202, 0, 0, 0);
            }
        }, 3 * 60 * 60 * 1000, 3 * 60 * 60 * 1000);
        return 0;
    }

    private void onReply122(byte[] buf, int size) {
        RecordTable rt = new RecordTable();
        rt.loadHeader(buf, 0, size);
        rt.moveFirst();
        result = rt;
        LogUtil.logInfoWithTag(TAG, "0122:" + result);
    }

    private void onReply125(byte[] buf, int size) {
        RecordTable rt = new RecordTable();
        rt.loadHeader(buf, 0, size);
        rt.moveFirst();
        result = rt;
        LogUtil.logInfoWithTag(TAG, "0125:" + result);
    }

    private void onHoldingReply(byte[] buf, int size) {
        LogUtil.logWarnWithTag("查询股票持仓应答", "action");
        RecordSet rs = new RecordSet();
        rs.parseHeader(buf, 0, size);
        rs.moveToFirst();
        result = rs;
    }

    /**
     * The first part loads the table head and rows, later parts append rows; the table counts as
     * complete when getHeaderSize() equals getRowCount(), and only then is resultReady set, so
     * earlier parts send nothing.
     */
    private void onPartialBinary(byte[] buf, int size, PacketHeader head) {
        if (pendingMultiPacket == null) {
            pendingMultiPacket = new RecordTable();
            pendingMultiPacket.loadHeader(buf, 0, size);
        } else {
            pendingMultiPacket.loadFromBytes(buf, 0, size);
        }

        pendingMultiPacket.moveFirst();
        if (pendingMultiPacket.getHeaderSize() == pendingMultiPacket.getRowCount()) {
            result = pendingMultiPacket;
            resultReady = true;
            pendingMultiPacket = null;
        }
    }

    /**
     * Query requests are sent under main type 1; the child type picks the reply handler in
     * handlePacket, for example 39 leads to onReply127.
     */
    public int sendQuery39(SecurityDetail securityDetail) {
        RecordTable rt = PacketBuilder2.buildQuery(securityDetail);
        return sendRequest(1, 39, rt);
    }

    public void sendSubType26(TradeOrderInfo tradeOrderInfo, int extensionNumber, String jsonEntrust) {
        RecordTable rt = PacketBuilder2.buildOrderTable(tradeOrderInfo, extensionNumber, jsonEntrust);
        sendRequest(146, 26, rt);
    }

    /**
     * For a multi-package reply, package 0 creates the set and each later package merges into it,
     * so package 0 must arrive first; the last package publishes the set. A single-package reply
     * is published at once.
     */
    private void onPartialPacket(byte[] buf, int size, PacketHeader head) {
        if (head.packageCount > 1) {
            if (head.packageNo == 0) {
                pendingPacket = new RecordSet();
                pendingPacket.parseHeader(buf, 0, size);
            } else {
                pendingPacket.mergeFromBytes(buf, 0, size);
            }
            if (head.packageNo == head.packageCount - 1) {
                result = pendingPacket;
                resultReady = true;
                pendingPacket = null;
            }
        } else {
            pendingPacket = new RecordSet();
            pendingPacket.parseHeader(buf, 0, size);
            result = pendingPacket;
            resultReady = true;
            pendingPacket = null;
        }
    }

    /**
     * The body holds two record sets back to back: the first parseHeader returns the offset where
     * the second starts, the first fills account data and the second fills account details.
     */
    private void onLoginReply(byte[] buf, int bodyLen) {
        LogUtil.logWarnWithTag("登陆应答", "action");
        RecordSet rs = new RecordSet();
        int offset = rs.parseHeader(buf, 0, bodyLen);
        rs.parseHeader(buf, 0, bodyLen);
        rs.moveToFirst();

        app.gpAccountInfo.loadAccount(rs);
        printMdbf(rs);

        RecordSet rs2 = new RecordSet();
        rs2.parseHeader(buf, offset, bodyLen - offset);
        app.gpAccountInfo.loadDetail(rs2);

        printMdbf(rs);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * True only when an IO thread exists and its channel reports connected.
     */
    public boolean isConnected() {
        return connection != null && connection.isChannelConnected();
    }

    /**
     * Returns bytes consumed (16 + body length) for a complete frame, 0 when the buffer does not
     * yet hold a whole frame, or a negative code on error; the IO thread keeps data on 0 and drops
     * the connection on a negative value.
     */
    protected int handlePacket(byte[] data, int size) {
        if (size < 16) {
            closed = true;
            LogUtil.logInfoWithTag("trade", "size < MC_FrameHead_LEN");
            return 0;
        }
        PacketHeader head = new PacketHeader();
        int ret = PacketCodec.checkData(data, size, head);
        if (ret < 0) {
            LogUtil.logInfoWithTag("trade", "CheckData Error!!! ret = " + ret);
            closed = true;
            return ret;
        } else if (ret == 0) {
            closed = true;
            return ret;
        }
        if (head.bodyLength < 0) {
            LogUtil.logInfoWithTag("trade", "head.offset Error!!! offset = " + head.bodyLength);
            closed = true;
            return -14;
        }
        // Example: with 40 bytes buffered and a body length of 30, 30 > 24, so 0 is returned and
        // the IO thread waits for more bytes.
        if (head.bodyLength > size - 16) {
            closed = true;
            return 0;
        }
        LogUtil.logWarnWithTag(TAG, head.mainType + ";" + head.childType + ";head.Unused=" + head.tableFlag + ";head.PageID=" + head.pageId);
        // Frames with page id 1 are consumed without decoding or dispatch.
        if (head.pageId == 1) {
            resultReady = false;
            return head.bodyLength + 16;
        }
        if (sessionId == 0) {
            sessionId = head.sessionId;
        } else if (sessionId != head.sessionId) {
            LogUtil.logInfoWithTag("trade", "SessionID Error!!!");
            closed = true;
            return -10;
        }
        if (head.packageCount > 1 && head.packageNo > 0) {
            LogUtil.logWarnWithTag("trade", "Multi-Package!");
        }
        int plainSize = head.bodyLength;
        // Decryption works in place on the received buffer; types 144/20 and 144/21 use the
        // special key, matching sendRequest, which sends those two types unencrypted.
        if (head.crypt == 1) {
            byte[] decryptKey;
            if (head.mainType == 144 && (head.childType == 20 || head.childType == 21)) {
                decryptKey = Crypto.specialKey;
            } else {
                decryptKey = sessionKey;
            }
            plainSize = Crypto.decrypt(data, 16, head.bodyLength, data, 16, head.bodyLength, decryptKey);
            if (plainSize < 0) {
                LogUtil.logInfoWithTag("trade", "Decrypt Error! " + plainSize);
                closed = true;
                return plainSize;
            }
        } else if (head.crypt != 0) {
            LogUtil.logInfoWithTag("trade", "head.crypt not support...");
            closed = true;
            return -11;
        }
        // Expanded output is capped at 8000 bytes inside an 8100-byte buffer; an uncompressed body
        // larger than 8100 gets a buffer of its own size.
        byte[] plainBuf = new byte[8100];
        if (head.zip == 1) {
            // The compressed input is copied into a buffer 100 bytes longer than the body before
            // expansion.
            byte[] input = new byte[head.bodyLength + 100];
            System.arraycopy(data, 16, input, 0, head.bodyLength);
            plainSize = expander.decompress(input, head.bodyLength, plainBuf, 8000);
            if (plainSize <= 0) {
                LogUtil.logInfoWithTag("trade", "ExpandBuf Error!!!");
                closed = true;
                return -12;
            }
        } else if (head.zip != 0) {
            LogUtil.logInfoWithTag("trade", "head.zip not support...");
            closed = true;
            return -13;
        } else {
            if (head.bodyLength > plainBuf.length) {
                plainBuf = new byte[head.bodyLength];
            }
            System.arraycopy(data, 16, plainBuf, 0, head.bodyLength);
        }
        // Error frames publish the body text with code 102; the fixed send-failure text returns -1
        // so the IO thread drops the connection, and any other error text consumes the frame
        // normally.
        if (head.errorFlag == 1) {
            LogUtil.logInfoWithTag(TAG, "head.ErrorFlag == 1 -- M: " + head.mainType + " C: " + head.childType);
            closed = true;
            resultCode = 102;
            String errorMsg = StringUtils2.bytesToString(plainBuf, 0, plainSize);
            result = errorMsg;
            childType = head.childType;
            mainType = head.mainType;
            LogUtil.logInfoWithTag(TAG, "错误信息：" + errorMsg);
            resultReady = true;
            if (errorMsg.equals("发送数据失败")) {
                return -1;
            }
            return 16 + head.bodyLength;
        } else {
            // Types without a handler leave resultReady as the IO thread reset it (false), so
            // nothing is delivered for them.
            result = "";
            resultCode = 100;
            childType = head.childType;
            mainType = head.mainType;
            if (childType == lastSubType) {
                closed = true;
            }
            if (head.tableFlag == 1) {
                LogUtil.logInfo("head.Unused");
                onPartialBinary(plainBuf, plainSize, head);
            } else {
                switch (head.mainType) {
                    case 0:
                        resultReady = false;
                        break;
                    // Example: main type 6, child 2 runs onReply602, then falls through the
                    // child-0 check and the case-1 switch, where 2 matches no case.
                    case 6:
                        if (head.childType == 2) {
                            onReply602(plainBuf, plainSize);
                            resultReady = true;
                        }
                        // 无break，继续匹配主类型3和1的子类型
                    case 3:
                        if (head.childType == 0) {
                            onReply300(plainBuf, plainSize);
                            resultReady = true;
                        }
                        // 无break，继续匹配主类型1的子类型
                    case 1:
                        switch (head.childType) {
                            case 34:
                                onReply122(plainBuf, plainSize);
                                resultReady = true;
                                break;
                            case 39:
                                onReply127(plainBuf, plainSize);
                                resultReady = true;
                                break;
                            case 36:
                                onReply124(plainBuf, plainSize);
                                resultReady = true;
                                break;
                            case 37:
                                onReply125(plainBuf, plainSize);
                                resultReady = true;
                                break;
                        }
                        break;
                    // Child types under 146 with no case of their own go to onPartialPacket, which
                    // may complete across several frames.
                    case 146:
                        switch (head.childType) {
                            case 0:
                                handleKeyExchange(plainBuf, plainSize);
                                resultReady = true;
                                break;
                            case 1:
                                onLoginReply(plainBuf, plainSize);
                                resultReady = true;
                                break;
                            case 2:
                                onReply2(plainBuf, plainSize);
                                resultReady = true;
                                break;
                            case 10:
                                onHoldingReply(plainBuf, plainSize);
                                resultReady = true;
                                break;
                            case 17:
                                saveConfigPart(plainBuf, plainSize, head);
                                resultReady = true;
                                break;
                            case 40:
                                onReply40(plainBuf, plainSize);
                                resultReady = true;
                                break;
                            case 41:
                                onReply41(plainBuf, plainSize);
                                resultReady = true;
                                break;
                            case 43:
                                onReply43(plainBuf, plainSize);
                                resultReady = true;
                                break;
                            case 44:
                                onReply44(plainBuf, plainSize);
                                resultReady = true;
                                break;
                            case 26:
                                onReply26(plainBuf, plainSize);
                                resultReady = true;
                                break;
                            case 27:
                                onReply27(plainBuf, plainSize);
                                resultReady = true;
                                break;
                            case 28:
                                onReply28(plainBuf, plainSize);
                                resultReady = true;
                                break;
                            default:
                                onPartialPacket(plainBuf, plainSize, head);
                                break;
                        }
                        break;
                    case 150:
                        switch (head.childType) {
                            case 121:
                                onMessage121(plainBuf, plainSize);
                                resultReady = true;
                                break;
                            case 122:
                                onMessage122(plainBuf, plainSize);
                                resultReady = true;
                                break;
                        }
                        break;
                }
            }
        }
        return 16 + head.bodyLength;
    }

    public int sendQuery36(SecurityDetail securityDetail) {
        RecordTable rt = PacketBuilder2.buildQuery(securityDetail);
        return sendRequest(1, 36, rt);
    }

    public void sendSubType43(BankInfo bankInfo) {
        RecordTable rt = PacketBuilder2.buildBank(bankInfo);
        sendRequest(146, 43, rt);
    }

    public int sendQuery37(SecurityDetail securityDetail) {
        RecordTable rt = PacketBuilder2.buildQuery(securityDetail);
        return sendRequest(1, 37, rt);
    }

    public void sendSubType44(BankInfo bankInfo) {
        RecordTable rt = PacketBuilder2.buildBank(bankInfo);
        sendRequest(146, 44, rt);
    }

    public void sendSubType72(String code) {
        RecordSet rs = new RecordSet();
        rs.setString(20, code);
        sendRequest(146, 72, rs);
    }

    public int sendQuery34(SecurityDetail securityDetail) {
        RecordTable rt = PacketBuilder2.buildQuery(securityDetail);
        return sendRequest(1, 34, rt);
    }

    public void sendSubType41(BankInfo bankInfo) {
        RecordTable rt = PacketBuilder2.buildBank(bankInfo);
        sendRequest(146, 41, rt);
    }

    private void printMdbf(RecordSet table) {
        if (table == null) {
            return;
        }
        LogUtil.logWarnWithTag("trade", "print_MDBF");
        for (int i = 0; i < table.getRowCount(); i++) {
            table.moveTo(i);
            String l = new String();
            for (int j = 0; j < table.getColumnCount(); j++) {
                int id = table.getColumnId(j);
                l += table.getString(id) + ", ";
            }
            LogUtil.logVerboseWithTag("trade", l);
        }
    }

    /**
     * Returns 0 when no IO thread exists, else the pending byte count or -1 from addSendData.
     */
    public int sendBytes(byte[] buf, int from, int size) {
        if (connection != null) {
            return connection.addSendData(buf, from, size);
        } else {
            return 0;
        }
    }

    /**
     * Without a connected channel, closes the connection and returns -1; otherwise arms the
     * timers, frames the table and returns the queued byte count. The 2048-byte buffer leaves 2032
     * bytes for the body.
     */
    @Override
    public int sendRequest(int mainType, int subType, RecordTable rt) {
        int sent = 0;
        if ((connection != null) && connection.isChannelConnected()) {
            if ((subType != 0) && (subType != 1)) {
                startSessionTimer();
            }
            lastSubType = subType;
            // Clearing closed before arming the timeout makes the new request's timeout count
            // until its reply arrives.
            closed = false;
            startRequestTimeout();
            byte[] buf = new byte[2048];
            int bodyLen = rt.writeTo(0, rt.getRowCount(), buf, 16, buf.length - 16);
            requestType = subType;

            int packetLen;
            // Types 144/20 and 144/21 are framed unencrypted and skip requestCodes; every other
            // type is encrypted with sessionKey.
            if (mainType == 144 && (subType == 20 || subType == 21)) {
                LogUtil.logVerboseWithTag(TAG, "maintype==144 && (subtype==20 || subtype==21)");
                if (bodyLen < 0) {
                    packetLen = bodyLen;
                } else {
                    packetLen = PacketCodec.packPlainFrame(mainType, subType, 0, sessionId, requestType, buf, 0, 16 + bodyLen, 1);
                }
            } else {
                if (bodyLen < 0) {
                    packetLen = bodyLen;
                } else {
                    packetLen = Crypto.encrypt(buf, 16, bodyLen, buf, 16, buf.length - 16, sessionKey);
                }
                LogUtil.logVerboseWithTag(TAG, "AddRequest--->mRequestCode = " + requestType);
                requestCodes.put(subType, requestType);
                packetLen = PacketCodec.packTableFrame(mainType, subType, 0, sessionId, requestType, buf, 0, 16 + packetLen, 1);
            }
            sent = sendBytes(buf, 0, packetLen);
        } else {
            LogUtil.logWarnWithTag(TAG, "连接断开");
            closeConnect();
            sent = -1;
        }
        return sent;
    }

    /**
     * Same flow as the table overload, but only row 0 of the set is serialized and packSetFrame
     * frames it.
     */
    @Override
    public int sendRequest(int mainType, int subType, RecordSet rs) {
        int sent = 0;
        if ((connection != null) && connection.isChannelConnected()) {
            if ((subType != 0) && (subType != 1)) {
                startSessionTimer();
            }
            lastSubType = subType;
            closed = false;
            startRequestTimeout();
            byte[] buf = new byte[2048];
            int bodyLen = rs.serializeRows(0, 1, buf, 16, buf.length - 16);
            requestType = subType;

            int packetLen;
            if ((mainType == 144) && ((subType == 20) || (subType == 21))) {
                LogUtil.logVerboseWithTag(TAG, "maintype==144 && (subtype==20 || subtype==21)");
                if (bodyLen < 0) {
                    packetLen = bodyLen;
                } else {
                    packetLen = PacketCodec.packPlainFrame(mainType, subType, 0, sessionId, requestType, buf, 0, 16 + bodyLen, 1);
                }
            } else {
                if (bodyLen < 0) {
                    packetLen = bodyLen;
                } else {
                    packetLen = Crypto.encrypt(buf, 16, bodyLen, buf, 16, buf.length - 16, sessionKey);
                }
                LogUtil.logVerboseWithTag(TAG, "AddRequest--->mRequestCode = " + requestType);
                requestCodes.put(subType, requestType);
                packetLen = PacketCodec.packSetFrame(mainType, subType, 0, sessionId, requestType, buf, 0, 16 + packetLen, 1);
            }
            sent = sendBytes(buf, 0, packetLen);
        } else {
            LogUtil.logWarnWithTag(TAG, "AddRequest连接断开--->reCount" + reconnectCount);
            closeConnect();
            sent = -1;
        }
        return sent;
    }

    /**
     * Order matters: the key exchange request is encrypted with the fixed key at sendRequest time,
     * and only then is the session key derived from the 1024 random bytes, so the reply is
     * decrypted with the derived key until handleKeyExchange replaces it. Always returns 0.
     */
    public int loginTrade(String account) {
        LogUtil.logWarnWithTag(TAG, "开始股票交易连接[146,0]");
        byte[] randkeyBuf = new byte[1025];
        Crypto.fillRandom(randkeyBuf, 1024);
        // The random key is 1024 bytes followed by a zero byte, and all 1025 bytes go into field
        // 21.
        randkeyBuf[1024] = 0;
        RecordSet rs = new RecordSet();
        rs.setString(20, account);
        rs.setBytes(21, randkeyBuf);
        System.arraycopy(Crypto.fixedKey, 0, sessionKey, 0, 16);
        sessionKey[16] = 0;
        sendRequest(146, 0, rs);
        Crypto.deriveKey(randkeyBuf, 1024, sessionKey, 16);
        sessionKey[16] = 0;
        return 0;
    }

    public int sendSubType1(LoginRequest v) {
        RecordSet rs = PacketBuilder2.buildLoginRecord(v);
        return sendRequest(146, 1, rs);
    }

    public int sendSubType10(ExtendedPair v) {
        RecordSet rs = PacketBuilder2.buildExtendedRecord(v);
        return sendRequest(146, 10, rs);
    }

    /**
     * Field ids 1 and 2 carry account and token, 7 and 8 the date range, and 14 the query count.
     */
    public int sendSubType19(SearchParams stockSearch) {
        RecordSet rs = new RecordSet();

        rs.setString(1, stockSearch.account);
        rs.setString(2, stockSearch.token);
        rs.setString(7, stockSearch.startDate);
        rs.setString(8, stockSearch.endDate);
        rs.setString(14, stockSearch.queryCount);

        return sendRequest(146, 19, rs);
    }

    public void sendSubType2(StringPair pair, int count) {
        RecordSet rs = PacketBuilder2.buildPairRecord(pair, count);
        sendRequest(146, 2, rs);
    }

    public void sendSubType27(TradeOrderInfo tradeOrderInfo, int extensionNumber, String jsonEntrust) {
        RecordSet rs = PacketBuilder2.buildOrderRecord(tradeOrderInfo, extensionNumber, jsonEntrust);
        sendRequest(146, 27, rs);
    }

    public void sendSubTypeByCode(FundAccountInfo fundInfo, int subType) {
        RecordSet rs = PacketBuilder2.buildFundRecord(fundInfo);
        sendRequest(146, subType, rs);
    }

    public void sendSubTypeByCode(int mainCode, int subCode, FundAccountInfo fundInfo) {
        RecordTable rt = PacketBuilder2.build(fundInfo);
        sendRequest(mainCode, subCode, rt);
    }

    public int sendSubType28(TradeOrderInfo tradeOrderInfo) {
        RecordSet rs = PacketBuilder2.buildOrderCancelRequest(tradeOrderInfo, 0, tradeOrderInfo.orderNo);
        return sendRequest(146, 28, rs);
    }

    /**
     * Question type 34 goes to 150/121 with extra fixed fields, 52 to 146/70, and any other value
     * to 146/253 with only the mobile number.
     */
    public void sendSmsCode(String mobile, int questionType) {
        RecordSet rs = new RecordSet();
        rs.setString(20, mobile);
        if (questionType == 34) {
            rs.setString(25, "def");
            rs.setString(22, "5");
            rs.setString(21, "xxx[%s]xx");
            rs.setString(26, "QLSJ");
            sendRequest(150, 121, rs);
        } else if (questionType == 52) {
            sendRequest(146, 70, rs);
        } else {
            sendRequest(146, 253, rs);
        }
    }

    /**
     * Question type 34 goes to 150/122 and 52 to 146/71 with the verify key added; for any other
     * type nothing is sent.
     */
    public void sendAuthCode(MarketCode accountInfo, int questionType) {
        RecordSet rs = new RecordSet();
        rs.setString(20, accountInfo.phone);
        rs.setString(21, accountInfo.authCode);
        LogUtil.logWarn("phone:" + accountInfo.phone);
        if (questionType == 34) {
            rs.setString(25, "def");
            rs.setString(24, "60");
            sendRequest(150, 122, rs);
        } else if (questionType == 52) {
            rs.setString(22, accountInfo.verifyKey);
            sendRequest(146, 71, rs);
        }
    }

    public int sendSubType25(WithdrawInfo v) {
        RecordSet rs = PacketBuilder2.buildWithdrawRecord(v);
        return sendRequest(146, 25, rs);
    }

    public int sendSubType4(SecurityDetail v) {
        RecordSet rs = PacketBuilder2.buildQueryRecord(v);
        return sendRequest(1, 4, rs);
    }

    public void sendSubType40(BankInfo bankInfo) {
        RecordSet rs = PacketBuilder2.buildBankRecord(bankInfo);
        sendRequest(146, 40, rs);
    }

    /**
     * A multi-part file is buffered from part 0 onward and saved as one array when the last part
     * arrives; a single-part file saves the passed buffer directly.
     */
    private void saveConfigPart(byte[] buf, int size, PacketHeader head) {
        LogUtil.logInfoWithTag("//获取交易配置信息文件:", "starthead.PackageNum==" + head.packageCount + "head.PackageNo==" + head.packageNo);
        if (head.packageCount > 1) {
            if (head.packageNo == 0) {
                configStream = new ByteArrayOutputStream();
            }
            if (configStream != null) {
                configStream.write(buf, 0, size);
            }
        }
        if ((head.packageNo + 1) == head.packageCount) {
            if (head.packageCount == 1) {
                String configName = "src/opbroker/assets/trade_server.ini";
                app.saveConfigFile(configName, buf);
            } else {
                if (null != configStream)
                    app.saveConfigFile("src/opbroker/assets/trade_server.ini", configStream.toByteArray());
            }
        }
    }

    /**
     * Builds a Message copy and posts it on the default EventBus; the MessageArgs constructor
     * receives arg2 before arg1, so for IO-thread results the main type precedes the child type.
     */
    private void postEvent(int what, int arg1, int arg2, Object obj) {
        Message m = new Message();
        m.what = what;
        m.arg1 = arg1;
        m.arg2 = arg2;
        m.obj = obj;
        MessageArgs message = new MessageArgs(1, what, arg2, arg1, obj, m);
        EventBus.getDefault().post(message);
    }

    /**
     * Puts high in the upper 16 bits and ORs in low: packInts(146, 2) = 9568256 | 2 = 9568258; low
     * must be within 0 to 65535, or its bits mix into the high half.
     */
    public static int packInts(int high, int low) {
        return (high << 16) | low;
    }

    /**
     * 内部类，用于管理网络数据的收发
     */
    public class SocketIoThread extends Thread {

        private volatile SocketChannel channel; // 用于通讯的Socket
        private volatile boolean running = true; // 运行控制标志

        private byte[] sendBuffer = new byte[8100]; // 发送缓冲区
        private int sendLength = 0; // 发送缓冲区里的字节数
        private byte[] recvBuffer = new byte[16200]; // 接收缓冲区
        private int recvLength = 0; // 接收缓冲区里的字节数

        /**
         * Holds the most recent result message the IO thread sent to the Handler.
         */
        private Message reusableMessage;

        @Override
        public void run() {
            int recvSize = 0;
            // Each pass writes pending bytes once, reads once, parses every complete frame, and
            // sleeps 50 ms only when nothing was sent or received.
            while (running) {
                // 为true时本轮结束后休眠，收到数据时也表示需断开连接
                boolean closeConn = true;
                if (channel != null) {
                    boolean idle;
                    if (sendLength > 0) {
                        int copied;
                        // The snapshot is taken under this thread's monitor, the lock addSendData
                        // uses, so appends from other threads cannot interleave with the copy.
                        synchronized (this) {
                            ((Buffer) readBuffer).clear();
                            readBuffer.put(sendBuffer, 0, sendLength);
                            ((Buffer) readBuffer).flip();
                            copied = sendLength;
                        }
                        synchronized (this) {
                            try {
                                channel.write(readBuffer);
                            } catch (Exception e) {
                                LogUtil.logInfo(e.toString());
                                LogUtil.logInfoWithTag(TAG, "send data IOException...");
                                closeNetThread();
                                if (handler != null) {
                                    Message msg = handler.obtainMessage(205, 0, 0, Integer.valueOf(0));
                                    handler.sendMessage(msg);
                                }
                                postEvent(205, 0, 0, Integer.valueOf(0));
                                return;
                            }
                            // Bytes appended between the snapshot and this point are shifted to
                            // the front; only the copied count is dropped.
                            sendLength -= copied;
                            System.arraycopy(sendBuffer, copied, sendBuffer, 0, sendLength);
                            idle = false;
                        }
                    } else {
                        idle = true;
                    }
                    try {
                        synchronized (this) {
                            ((Buffer) readBuffer).clear();
                            try {
                                recvSize = channel.read(readBuffer);
                            } catch (Exception e) {
                                LogUtil.logInfo(e.toString());
                                closeNetThread();
                                if (handler != null) {
                                    Message msg = handler.obtainMessage(205, 0, 0, Integer.valueOf(0));
                                    handler.sendMessage(msg);
                                }
                                postEvent(205, 0, 0, Integer.valueOf(0));
                                return;
                            }
                            ((Buffer) readBuffer).flip();
                        }
                        // End of stream ends the thread without closeNetThread or any 205 message.
                        if (recvSize < 0) {
                            LogUtil.logInfoWithTag(TAG, "readsize:" + recvSize);
                            return;
                        } else if (recvSize > 0) {
                            idle = false;
                            // Bytes that would overflow the 16200-byte receive buffer drop the
                            // connection instead of being kept.
                            if ((recvLength + recvSize) > recvBuffer.length) {
                                closeNetThread();
                                if (handler != null) {
                                    Message msg = handler.obtainMessage(205, 0, 0, Integer.valueOf(0));
                                    handler.sendMessage(msg);
                                }
                                postEvent(205, 0, 0, Integer.valueOf(0));
                                return;
                            }
                            readBuffer.get(recvBuffer, recvLength, recvSize);
                            recvLength += recvSize;
                            while (true) {
                                if (running) {
                                    // Cleared before each frame so only frames whose handler marks
                                    // a result are delivered.
                                    resultReady = false;
                                    int handled = handlePacket(recvBuffer, recvLength);
                                    // A negative result leaves closeConn true, which closes the
                                    // connection below.
                                    if (handled < 0) {
                                        LogUtil.logInfoWithTag(TAG, "解析数据错误");
                                        break;
                                    }
                                    if (handled > 0) {
                                        Handler target = handler;
                                        if (resultReady && target != null) {
                                            reusableMessage = target.obtainMessage(resultCode, childType, mainType, result);
                                            target.sendMessage(reusableMessage);
                                        }
                                        if (resultReady) {
                                            postEvent(resultCode, childType, mainType, result);
                                        }
                                        // Example: 100 bytes buffered and 40 consumed leaves 60,
                                        // moved to the front before parsing the next frame.
                                        int left = recvLength - handled;
                                        if (left > 0) {
                                            System.arraycopy(recvBuffer, handled, recvBuffer, 0, left);
                                            recvLength = left;
                                            continue;
                                        }
                                        recvLength = 0;
                                    }
                                }
                                // Reached when a frame is incomplete (0 returned), the buffer is
                                // fully consumed or running is false; the remaining bytes stay
                                // buffered for the next read.
                                closeConn = false;
                                break;
                            }
                            if (closeConn) {
                                LogUtil.logInfoWithTag(TAG, "网络连接断开--->" + "[" + mainType + "," + childType + "]");
                                closeNetThread();
                                if (handler != null) {
                                    Message msg = handler.obtainMessage(205, 0, 0, Integer.valueOf(0));
                                    handler.sendMessage(msg);
                                }
                                postEvent(205, 0, 0, Integer.valueOf(0));
                                return;
                            }
                            // After a read, the loop skips the 50 ms sleep and goes straight to
                            // the next pass.
                            continue;
                        }
                    } catch (Exception e) {
                        LogUtil.logInfo(e.toString());
                        LogUtil.logInfoWithTag(TAG, "recieve: " + e.getMessage());
                        closeNetThread();
                        if (handler != null) {
                            Message msg = handler.obtainMessage(205, 0, 0, Integer.valueOf(0));
                            handler.sendMessage(msg);
                        }
                        postEvent(205, 0, 0, Integer.valueOf(0));
                    }
                    // When no bytes were read, the pass sleeps only if nothing was sent.
                    closeConn = idle;
                }
                if (closeConn) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ignored) {

                    }
                }
            }
        }

        public synchronized boolean isChannelConnected() {
            return channel != null && channel.isConnected();
        }

        /**
         * 添加一条数据到发送缓冲区
         *
         * @param data 数据
         * @param pos  偏移位置
         * @param size 长度
         * @return 发送缓冲区中有效数据的字节数
         */
        public synchronized int addSendData(byte[] data, int pos, int size) {
            int ret = 0;
            if ((sendLength + size) > sendBuffer.length) {
                LogUtil.logInfoWithTag("trade", "addSendData->buffer is not enough!");
                ret = -1;
            } else {
                synchronized (this) {
                    System.arraycopy(data, pos, sendBuffer, sendLength, size);
                    sendLength += size;
                    ret = sendLength;
                }
            }
            return ret;
        }

        /**
         * Stops the loop, clears sessionId and requestType so the next connection adopts a new
         * session, empties the buffers and closes the channel. closeConnect also increments
         * reconnectCount before calling this, so re-login here starts only when the count lands on
         * 1.
         */
        public synchronized void closeNetThread() {
            LogUtil.logWarnWithTag(TAG, "NetSendThread--->closeNetThread");
            LogUtil.logWarnWithTag(TAG, "NetSendThread--->recount:" + reconnectCount);
            running = false;
            sessionId = 0;
            requestType = 0;
            if (channel != null) {
                running = false;
                sendLength = 0;
                recvLength = 0;
                ((Buffer) readBuffer).clear();
                try {
                    channel.close();
                } catch (IOException e) {
                    LogUtil.logInfo(e.toString());
                }
                channel = null;
            }
            reconnectCount = reconnectCount + 1;
            if (reconnectCount == 1 && app.isGpLogin) {
                GpReLoginManager.getInstance().reconnect();
            }
            if (reconnectCount == 3) {
                reconnectCount = 0;
            }
        }
    }

}
