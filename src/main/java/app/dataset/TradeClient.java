package app.dataset;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.sellalia.utils.StringUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.MessageArgs;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.BankInfo;
import com.sellalia.common.bean.ByteStringPair;
import com.sellalia.common.bean.CancelOrderRequest;
import com.sellalia.common.bean.ConditionInfo;
import com.sellalia.common.bean.ConnectAddress;
import com.sellalia.common.bean.CountInfo;
import com.sellalia.common.bean.EmptyInfo;
import com.sellalia.common.bean.FundAccountInfo;
import com.sellalia.common.bean.DepositProduct;
import com.sellalia.common.bean.GroupDeposit;
import com.sellalia.common.bean.Section;
import com.sellalia.common.bean.IntPair;
import com.sellalia.common.bean.LoginRequest;
import com.sellalia.common.bean.MarketCode;
import com.sellalia.common.bean.ModifyOrderInfo;
import com.sellalia.common.bean.OrderInfo2;
import com.sellalia.common.bean.OrderRequest;
import com.sellalia.common.bean.QueryInfo;
import com.sellalia.common.bean.QueryParams;
import com.sellalia.common.bean.RelatedInfo;
import com.sellalia.common.bean.SecurityDetail;
import com.sellalia.common.bean.StockAccountInfo;
import com.sellalia.common.bean.StockDetail2;
import com.sellalia.common.bean.SubAccountInfo;
import com.sellalia.common.bean.TradeOrderInfo;
import com.sellalia.common.bean.TradeQueryInfo;
import com.sellalia.common.bean.TradeRequestInfo;
import com.sellalia.common.bean.WithdrawInfo;
import com.sellalia.login.QqReLoginManager;
import com.sellalia.options.activity.GroupDepositActivity;
import com.sellalia.options.fragment.CombinationFragment;
import com.sellalia.utils.DeviceUtils2;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Connection to the trade server: sends encrypted requests and dispatches the parsed replies
 * to the handler and the event bus.
 */
public class TradeClient implements TradeSender {

    private static final String TAG = "x";

    private QlMobileApp app;

    private int msgId;
    private int mainType;
    private int childType;

    private Object result;
    private boolean hasResult;

    private int requestChildId = 0;

    private boolean timedOut = false;

    private ByteArrayOutputStream configStream;
    private RecordTable pendingResponse = null;
    public int sessionId;

    private byte[] sessionKey;

    private LzwDecoder expander;

    private ByteBuffer readBuffer;
    private Handler handler;

    // 连接参数
    private String[] addresses;
    private int addressCount;
    private String[] sortedAddresses;
    private int sortedCount;

    public ReceiveThread connection;

    private ConnectThread connectThread;
    private Timer heartbeatTimer;
    private Timer periodicTimer;
    private Timer timeoutTimer;
    private RecordSet partialResponse;
    public boolean connecting;

    // 断线重连
    private int reconnectCount = 0;
    private Timer retryTimer;

    public int requestCode;
    public Map<Integer, Integer> requestCodes;

    public TradeClient(QlMobileApp app) {
        this.app = app;
        this.requestCodes = new HashMap();
        this.sessionKey = new byte[17];
        this.expander = new LzwDecoder();
        this.readBuffer = ByteBuffer.allocateDirect(9100);
        this.addresses = new String[10];
        this.addressCount = 0;
        this.sortedAddresses = new String[10];
        this.sortedCount = 0;
    }

    private void onReply44(byte[] msgBuf, int size) {
        RecordSet recordSet = new RecordSet();
        recordSet.parseHeader(msgBuf, 0, size);
        recordSet.moveToFirst();

        this.result = recordSet;

        LogUtil.error(TAG, "146_44:" + this.result);
    }

    private void onReply121(byte[] msgBuf, int size) {
        RecordSet recordSet = new RecordSet();

        recordSet.parseHeader(msgBuf, 0, size);
        recordSet.moveToFirst();

        this.result = recordSet;
        LogUtil.info(TAG, "150_121:" + this.result);
    }

    private void onReply122(byte[] msgBuf, int size) {
        RecordSet recordSet = new RecordSet();
        recordSet.parseHeader(msgBuf, 0, size);
        recordSet.moveToFirst();
        this.result = recordSet;
        LogUtil.info(TAG, "150_122:" + this.result);
    }

    private void onReply36(byte[] msgBuf, int size) {
        RecordTable recordTable = new RecordTable();
        recordTable.loadHeader(msgBuf, 0, size);
        recordTable.moveFirst();
        this.result = recordTable;
        LogUtil.error(TAG, "0124:" + this.result);
    }

    private void onReply39(byte[] msgBuf, int size) {
        RecordTable recordTable = new RecordTable();
        recordTable.loadHeader(msgBuf, 0, size);
        recordTable.moveFirst();
        this.result = recordTable;
        LogUtil.error(TAG, "0127:" + this.result);
    }

    private void onReply2(byte[] msgBuf, int size) {
        RecordSet recordSet = new RecordSet();
        recordSet.parseHeader(msgBuf, 0, size);
        recordSet.moveToFirst();

        this.result = recordSet;
        LogUtil.info(TAG, "146_2:" + this.result);
    }

    private void onReply254(byte[] msgBuf, int size) {
        RecordSet recordSet = new RecordSet();
        recordSet.parseHeader(msgBuf, 0, size);
        recordSet.moveToFirst();

        this.result = recordSet;
        LogUtil.error(TAG, "146_254:" + this.result);
    }

    private void onReply40(byte[] msgBuf, int size) {
        RecordSet recordSet = new RecordSet();
        recordSet.parseHeader(msgBuf, 0, size);
        recordSet.moveToFirst();

        this.result = recordSet;
        LogUtil.error(TAG, "146_40:" + this.result);
    }

    private void onReply41(byte[] msgBuf, int size) {
        RecordSet recordSet = new RecordSet();
        recordSet.parseHeader(msgBuf, 0, size);
        recordSet.moveToFirst();

        this.result = recordSet;
        LogUtil.error(TAG, "146_40:" + this.result);
    }

    private void onReply43(byte[] msgBuf, int size) {
        RecordSet recordSet = new RecordSet();
        recordSet.parseHeader(msgBuf, 0, size);
        recordSet.moveToFirst();

        this.result = recordSet;
        LogUtil.error(TAG, "146_40:" + this.result);
    }

    public void onReply73(byte[] byteOrder, int size) {
        RecordSet recordSet = new RecordSet();
        recordSet.parseHeader(byteOrder, 0, size);
        recordSet.moveToFirst();
        this.result = recordSet;
        LogUtil.error(TAG, "146_73:" + this.result);
    }

    public int sendHeartbeat() {
        if (this.app.isTradeLogin) {
            if (this.app != null && this.app.mTradeqqNet != null) {
                try {
                    AccountQueryRequest queryRequest = new AccountQueryRequest();
                    queryRequest.accountId = this.app.qqAccountInfo.loginConfig.accountId;
                    queryRequest.accountCode = this.app.qqAccountInfo.loginConfig.accountCode;
                    this.app.mTradeqqNet.sendRequest217(queryRequest);
                } catch (Exception e) {
                    LogUtil.error(TAG, e.toString());
                }
            }
        }
        return 0;
    }

    public void startHeartbeat() {
        this.heartbeatTimer = new Timer();
        this.heartbeatTimer.schedule(new TimerTask() {
            public void run() {
                TradeClient.this.sendHeartbeat();
            }
        }, (long) '\u2710', (long) '\u2710');
    }

    public synchronized void closeConnect() {
        ++this.reconnectCount;
        if (this.connection != null) {
            LogUtil.info(TAG, "closeConnect!");
            this.connection.closeSocket();
            this.connection = null;
        } else {
            this.reconnectCount = 0;
            LogUtil.info(TAG, "closeConnect!--->reLogin");
            if (QlMobileApp.getInstance().isTradeLogin) {
                QqReLoginManager.getInstance().reconnect();
            }
        }
        if (reconnectCount == 5) {
            this.reconnectCount = 0;
        }

        if (this.heartbeatTimer != null) {
            this.heartbeatTimer.cancel();
        }

        if (this.periodicTimer != null) {
            this.periodicTimer.cancel();
        }

        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
        }

        if (this.retryTimer != null) {
            this.retryTimer.cancel();
        }
    }

    public void connect() {
        if (DeviceUtils2.isNetworkAvailable(QlMobileApp.getInstance().getContext())
                && !this.connecting) {
            this.connecting = true;
            if (this.connectThread != null) {
                this.connectThread.interrupt();
                this.connectThread = null;
            }

            this.connectThread = new ConnectThread();
            this.connectThread.start();
        }
    }

    private void onReply37(byte[] msgBuf, int size) {
        RecordTable recordTable = new RecordTable();
        recordTable.loadHeader(msgBuf, 0, size);
        recordTable.moveFirst();
        this.result = recordTable;
        LogUtil.error(TAG, "0125:" + this.result);
    }

    private void onLoginReply(byte[] msgBuf, int size) {
        RecordSet recordSet = new RecordSet();
        recordSet.parseHeader(msgBuf, 0, size);
        recordSet.moveToFirst();
        String keySeed = recordSet.getString(21);
        Crypto.deriveKey(keySeed.getBytes(), keySeed.length(), this.sessionKey, 16);
        this.sessionKey[16] = '\u0000';
        ConnectAddress connectAddress = this.app.mConnectAddress;
        if (connectAddress != null) {
            connectAddress.qqServerInfo = recordSet.getString(20);
        }

    }

    public void sortAddresses(String[] addrs, int count) {
        this.addressCount = 0;

        int i;
        for (i = 0; i < count; ++i) {
            String addr = addrs[i];
            if (addr != null && addr.length() >= 1) {
                char headChar = addr.charAt(0);
                if (headChar >= '0' && headChar <= '9' && this.addressCount < this.addresses.length) {
                    this.addresses[this.addressCount++] = addr;
                }
            }
        }

        for (i = 0; i < count; ++i) {
            String addr = addrs[i];
            if (addr != null && addr.length() >= 1) {
                char headChar = addr.charAt(0);
                if ((headChar < '0' || headChar > '9') && this.addressCount < this.addresses.length) {
                    this.addresses[this.addressCount++] = addr;
                }
            }
        }

        for (i = 0; i < this.addressCount; ++i) {
            this.sortedAddresses[i] = this.addresses[i];
        }

        this.sortedCount = this.addressCount;
    }

    private int startTimeoutTimer() {
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
        }

        this.timeoutTimer = new Timer();
        this.timeoutTimer.schedule(new TimerTask() {
            public void run() {
                this.cancel();
                if (TradeClient.this.timedOut) return;
                Message message;
                if (TradeClient.this.handler != null) {
                    LogUtil.error(TradeClient.TAG, "mMsgId=" + TradeClient.this.msgId + ";mMianType="
                            + TradeClient.this.mainType + ";mChildType="
                            + TradeClient.this.childType + ";mRequestChildID="
                            + TradeClient.this.requestChildId
                            + "--->请求超时");
                    message = TradeClient.this.handler.obtainMessage(106,
                            TradeClient.this.requestChildId, 0, "连接服务器失败");
                    TradeClient.this.handler.sendMessage(message);
                    TradeClient.this.closeConnect();
                }

                TradeClient.this.postResult(106, TradeClient.this.requestChildId, 0, TradeClient.this.result);
                if (TradeClient.this.handler == null) {
                    TradeClient.this.closeConnect();
                }
            }
        }, 30000L, 30000L);
        return 0;
    }

    public int sendLoginHeartbeat() {
        RecordSet recordSet = new RecordSet();
        return this.sendRequest(146, 73, recordSet);
    }

    public int startPeriodicTimer() {
        if (this.periodicTimer != null) {
            this.periodicTimer.cancel();
        }

        this.periodicTimer = new Timer();
        this.periodicTimer.schedule(new TimerTask() {
            public void run() {
                this.cancel();
                Message message;
                if (TradeClient.this.handler != null) {
                    message = TradeClient.this.handler.obtainMessage(202, 0, 0, 0);
                    TradeClient.this.handler.sendMessage(message);
                }

                TradeClient.this.postResult(202, 0, 0, 0);
            }
        }, 10800000L, 10800000L);
        return 0;
    }

    public int sendQuery34(SecurityDetail detail) {
        RecordTable table = PacketBuilder2.buildQuery(detail);
        return this.sendRequest(1, 34, table);
    }

    public int sendQuery36(SecurityDetail detail) {
        RecordTable table = PacketBuilder2.buildQuery(detail);
        return this.sendRequest(1, 36, table);
    }

    private void onReply34(byte[] msgBuf, int size) {
        RecordTable recordTable = new RecordTable();
        recordTable.loadHeader(msgBuf, 0, size);
        recordTable.moveFirst();

        this.result = recordTable;
        LogUtil.error(TAG, "0122:" + this.result);
    }

    private void onReply213(byte[] msgBuf, int size) {
        LogUtil.error("146_213", "action");
        RecordSet recordSet = new RecordSet();
        recordSet.parseHeader(msgBuf, 0, size);
        recordSet.moveToFirst();

        this.result = recordSet.getString(29);
        LogUtil.error("146_213:" + this.result);
        this.hasResult = true;
    }

    public void sendTradeOrder(TradeOrderInfo orderInfo) {
        RecordTable table = PacketBuilder2.buildOrder(orderInfo);
        this.sendRequest(6, 2, table);
    }

    public void sendAccountQuery254(AccountQueryRequest queryReq) {
        RecordTable table = PacketBuilder2.buildAccountQuery(queryReq);
        this.sendRequest(146, 254, table);
    }

    private void onIntPairReply(byte[] buffer, int size, PacketHeader head) {
        RecordTable table = new RecordTable();
        table.loadHeader(buffer, 0, size);
        table.moveFirst();
        if (table.getHeaderSize() == table.getRowCount()) {
            IntPair pair = new IntPair();
            pair.first = head.pageId;
            pair.second = table.getInt(187);
            this.result = pair;
            this.hasResult = true;
        }

    }

    public int sendQuery37(SecurityDetail detail) {
        RecordTable table = PacketBuilder2.buildQuery(detail);
        return this.sendRequest(1, 37, table);
    }

    private void onMultiRecordReply(byte[] buf, int size, PacketHeader header) {
        if (header.packageCount <= 1) {
            this.partialResponse = new RecordSet();
            this.partialResponse.parseHeader(buf, 0, size);
            this.result = this.partialResponse;
            this.hasResult = true;
            this.partialResponse = null;
        } else {
            if (header.packageNo != 0) {
                this.partialResponse.mergeFromBytes(buf, 0, size);
            } else {
                this.partialResponse = new RecordSet();
                this.partialResponse.parseHeader(buf, 0, size);
            }

            if (header.packageNo == header.packageCount - 1) {
                this.result = this.partialResponse;
                this.hasResult = true;
                this.partialResponse = null;
            }
        }

    }

    private void onMultiReply243(byte[] buffer, int size, PacketHeader head) {
        if (head.packageCount <= 1) {
            this.partialResponse = new RecordSet();
            this.partialResponse.parseHeader(buffer, 0, size);
            this.result = this.partialResponse;
            this.partialResponse = null;
        } else {
            if (head.packageNo != 0) {
                this.partialResponse.mergeFromBytes(buffer, 0, size);
                String info = "response_146_243: " + this.partialResponse.getString(24);
            } else {
                this.partialResponse = new RecordSet();
                this.partialResponse.parseHeader(buffer, 0, size);
                String info = "response_146_243: " + this.partialResponse.getString(24);
            }

            if (head.packageNo == head.packageCount - 1) {
                this.result = this.partialResponse;
                String info = "response_146_243: " + this.partialResponse.getString(24);
                this.hasResult = true;
                this.partialResponse = null;
            }
        }

    }

    public void sendRequest238(AccountQueryRequest queryReq) {
        RecordTable table = PacketBuilder2.buildAccountQuery(queryReq);
        this.sendRequest(146, 238, table);
    }

    public void sendRequest43(BankInfo bankInfo) {
        RecordTable table = PacketBuilder2.buildBank(bankInfo);
        this.sendRequest(146, 43, table);
    }

    private void saveConfigPart(byte[] msgBuf, int size, PacketHeader head) {
        LogUtil.error("//获取交易配置信息文件:", "starthead.PackageNum==" + (int) head.packageCount
                + "head.PackageNo==" + (int) head.packageNo);

        if (head.packageCount > 1) {
            if (head.packageNo == 0) {
                this.configStream = new ByteArrayOutputStream();
            }

            if (this.configStream != null) {
                this.configStream.write(msgBuf, 0, size);
            }
        }

        if (head.packageNo + 1 == head.packageCount) {
            if (head.packageCount == 1) {
                this.app.saveConfigFile("src/opguojin/assets/trade_server.ini",
                        msgBuf);
            } else if (this.configStream != null) {
                this.app.saveConfigFile("src/opguojin/assets/trade_server.ini",
                        this.configStream.toByteArray());
            }

        }
    }

    public void setHandler(Handler handler) {
        if (handler != null) {
            this.handler = handler;
        }

    }

    private void onAccountReply(byte[] buffer, int size) {
        RecordSet first = new RecordSet();
        int offset = first.parseHeader(buffer, 0, size);
        first.parseHeader(buffer, 0, size);
        first.moveToFirst();
        this.app.qqAccountInfo.loadAccount(first);
        this.printResponse(first);
        RecordSet second = new RecordSet();
        second.parseHeader(buffer, offset, size - offset);
        this.app.qqAccountInfo.loadDetail(second);
        this.printResponse(first);
    }

    public boolean isConnected() {
        return this.connection != null && this.connection.isSocketConnected();
    }

    public void sendRequest217(AccountQueryRequest queryReq) {
        RecordTable table = PacketBuilder2.buildAccountQuery(queryReq);
        this.sendRequest(146, 217, table);
    }

    public void sendRequest218(CountInfo countInfo) {
        RecordTable table = PacketBuilder2.build(countInfo);
        this.sendRequest(146, 218, table);
    }

    protected int parsePacket(byte[] buffer, int size) {
        if (size < 16) {
            this.timedOut = true;
            LogUtil.error("trade", "size < MC_FrameHead_LEN");
            return 0;
        } else {
            PacketHeader head = new PacketHeader();
            int ret = PacketCodec.checkData(buffer, size, head);
            if (ret < 0) {
                LogUtil.error("trade", "CheckData Error!!! ret = " + ret);
                this.timedOut = true;
                return ret;
            } else if (ret == 0) {
                this.timedOut = true;
                return ret;
            } else {
                LogUtil.info(TAG, head.mainType + ";" + head.childType + ";head.Unused="
                        + head.tableFlag + ";head.PageID=" + head.pageId);
                if (head.pageId == 1) {
                    this.hasResult = false;
                    return head.bodyLength + 16;
                } else {
                    if (this.sessionId == 0) {
                        this.sessionId = head.sessionId;
                    } else if (this.sessionId != head.sessionId) {
                        LogUtil.error("trade", "SessionID Error!!!");
                        this.timedOut = true;
                        return -10;
                    }

                    if (head.packageCount > 1 && head.packageNo > 0) {
                        LogUtil.info("trade", "Multi-Package!");
                    }

                    // bodyLength is the framed length, dataLength the decrypted/expanded payload length
                    int bodyLength = head.bodyLength;
                    if (bodyLength < 0 || bodyLength > size - 16) {
                        LogUtil.error("trade", "head.offset Error!!! " + bodyLength);
                        this.timedOut = true;
                        return -14;
                    }
                    int dataLength;
                    byte[] key;
                    if (head.crypt == 1) {
                        if (head.mainType == 144 && (head.childType == 20 || head.childType == 21)) {
                            key = Crypto.handshakeKey;
                        } else {
                            key = this.sessionKey;
                        }

                        if ((dataLength = Crypto.decrypt(buffer, 16, bodyLength, buffer, 16, bodyLength,
                                key)) < 0) {
                            LogUtil.error("trade", "Decrypt Error! " + dataLength);
                            this.timedOut = true;
                            return dataLength;
                        }
                    } else if (head.crypt != 0) {
                        LogUtil.error("trade", "head.flags not support...");
                        this.timedOut = true;
                        return -11;
                    } else {
                        dataLength = bodyLength;
                    }

                    byte[] data = new byte[Math.max(9100, bodyLength)];
                    if (head.zip == 1) {
                        byte[] packed = new byte[bodyLength + 100];
                        System.arraycopy(buffer, 16, packed, 0, bodyLength);
                        dataLength = this.expander.decompress(packed, bodyLength, data, 9000);
                        if (dataLength <= 0) {
                            LogUtil.error("trade", "ExpandBuf Error!!!");
                            this.timedOut = true;
                            return -12;
                        }
                    } else if (head.zip != 0) {
                        LogUtil.error("trade", "head.market not support...");
                        this.timedOut = true;
                        return -13;
                    } else {
                        System.arraycopy(buffer, 16, data, 0, bodyLength);
                    }

                    String errMsg;
                    if (head.errorFlag == 1) {
                        LogUtil.error(TAG, "head.ErrorFlag == 1 -- M: "
                                + head.mainType + " C: " + head.childType);
                        this.timedOut = true;
                        this.msgId = 102;
                        errMsg = StringUtils2.bytesToString(data, 0, dataLength);
                        this.result = errMsg;
                        this.childType = head.childType;
                        this.mainType = head.mainType;
                        LogUtil.error(TAG, "错误信息：" + errMsg);
                        this.hasResult = true;

                        if (errMsg.equals("发送数据失败")) {
                            return -1;
                        }

                        if (((String) this.result).contains("接收委托服务器应答数据超时")) {
                            this.closeConnect();
                            QqReLoginManager.getInstance().reconnect();
                        }

                        return bodyLength + 16;
                    } else {
                        this.result = "";
                        this.msgId = 100;
                        this.childType = head.childType;
                        this.mainType = head.mainType;
                        if (this.childType == this.requestChildId) {
                            this.timedOut = true;
                        }

                        if (head.tableFlag == 1) {
                            LogUtil.error("head.Unused");
                            if (head.mainType == 16 && head.childType == 115
                                    && (head.pageId == CombinationFragment.queryCode || head.pageId == GroupDepositActivity.groupRequestId)) {
                                this.onCombinationReply(data, dataLength, head);
                                return bodyLength + 16;
                            }

                            if (head.mainType == 16 && head.childType == 2) {
                                this.onIntPairReply(data, dataLength, head);
                            } else {
                                this.onPartialRecordReply(data, dataLength, head);
                            }
                        } else {
                            switch (head.mainType) {
                                case 150:
                                    switch (head.childType) {
                                        case 121:
                                            this.onReply121(data, dataLength);
                                            this.hasResult = true;
                                            break;
                                        case 122:
                                            this.onReply122(data, dataLength);
                                            this.hasResult = true;
                                    }
                                    break;
                                case 146:
                                    switch (head.childType) {
                                        case 0:
                                            this.onLoginReply(data, dataLength);
                                            this.hasResult = true;
                                            break;
                                        case 1:
                                            this.onAccountReply(data, dataLength);
                                            this.hasResult = true;
                                            break;
                                        case 2:
                                            this.onReply2(data, dataLength);
                                            this.hasResult = true;
                                            break;
                                        case 17:
                                            this.saveConfigPart(data, dataLength, head);
                                            this.hasResult = true;
                                            break;
                                        case 34:
                                            this.onReply34(data, dataLength);
                                            this.hasResult = true;
                                            break;
                                        case 36:
                                            this.onReply36(data, dataLength);
                                            this.hasResult = true;
                                            break;
                                        case 37:
                                            this.onReply37(data, dataLength);
                                            this.hasResult = true;
                                            break;
                                        case 39:
                                            this.onReply39(data, dataLength);
                                            this.hasResult = true;
                                            break;
                                        case 40:
                                            this.onReply40(data, dataLength);
                                            this.hasResult = true;
                                            break;
                                        case 41:
                                            this.onReply41(data, dataLength);
                                            this.hasResult = true;
                                            break;
                                        case 43:
                                            this.onReply43(data, dataLength);
                                            this.hasResult = true;
                                            break;
                                        case 44:
                                            this.onReply44(data, dataLength);
                                            this.hasResult = true;
                                            break;
                                        case 73:
                                            this.onReply73(data, dataLength);
                                            this.hasResult = true;
                                            break;
                                        case 212:
                                            if (head.pageId == 21
                                                    || head.pageId == 22) {
                                                this.onByteStringReply(data, dataLength, head.pageId);
                                            } else {
                                                this.onMultiRecordReply(data, dataLength, head);
                                            }
                                            break;
                                        case 213:
                                            this.onReply213(data, dataLength);
                                            break;
                                        case 243:
                                            this.onMultiReply243(data, dataLength, head);
                                            this.hasResult = true;
                                            break;
                                        case 254:
                                            this.onReply254(data, dataLength);
                                            this.hasResult = true;
                                            break;
                                        default:
                                            this.onMultiRecordReply(data, dataLength, head);
                                            break;
                                    }
                                    break;
                            }


                        }

                        return bodyLength + 16;
                    }
                }
            }
        }
    }

    public void sendRecordRequestFast(TradeRequestInfo requestInfo, int mainType, int childType) {
        RecordTable table = PacketBuilder2.buildTradeRequest(requestInfo);
        this.sendRequest(mainType, childType, table);
    }

    public int sendData(byte[] buffer, int offset, int size) {
        return this.connection != null && this.connection.isSocketConnected() ? this.connection.addSendData(buffer, offset, size) : 0;
    }

    public int sendRequest(int mainType, int childType, RecordTable table, int pageId) {
        if (this.connection != null && this.connection.isSocketConnected()) {
            if (childType != 0 && childType != 1) {
                this.startPeriodicTimer();
            }

            this.requestChildId = childType;
            this.timedOut = false;
            this.startTimeoutTimer();
            byte[] buffer = new byte[2048];
            int size = table.writeTo(0, table.getRowCount(), buffer, 16, buffer.length - 16);
            int result = size;
            this.requestCode = childType;

            if (mainType == 144 && (childType == 20 || childType == 21)) {
                LogUtil.debug(TAG, "maintype==144 && (subtype==20 || subtype==21)");
                if (size >= 0) {
                    size = size + 16;
                    result = PacketCodec.packPlainFrame(mainType, childType, pageId, this.sessionId, this.requestCode, buffer, 0, size, 1);
                }
            } else {
                if (size >= 0) {
                    result = Crypto.encrypt(buffer, 16, size, buffer, 16, (long) (buffer.length - 16), this.sessionKey);
                }

                LogUtil.debug(TAG, "AddRequest--->mRequestCode = " + this.requestCode);
                this.requestCodes.put(childType, this.requestCode);
                result = PacketCodec.packTableFrame(mainType, childType, pageId, this.sessionId, this.requestCode, buffer, 0, result + 16, 1);
            }

            return this.sendData(buffer, 0, result);
        } else {
            LogUtil.info(TAG, "连接断开");
            this.closeConnect();
            return -1;
        }
    }

    @Override
    public int sendRequest(int mainType, int childType, RecordTable table) {
        int result;
        if (this.connection != null && this.connection.isSocketConnected()) {
            if (childType != 0 && childType != 1) {
                this.startPeriodicTimer();
            }

            this.requestChildId = childType;
            this.timedOut = false;
            this.startTimeoutTimer();
            byte[] buffer = new byte[2048];
            int size = table.writeTo(0, table.getRowCount(), buffer, 16, buffer.length - 16);
            int realsize = size;
            this.requestCode = childType;
            if (mainType == 144 && (childType == 20 || childType == 21)) {
                LogUtil.debug(TAG, "maintype==144 && (subtype==20 || subtype==21)");
                result = realsize;
                if (size >= 0) {
                    result = realsize + 16;
                    result = PacketCodec.packPlainFrame(mainType, childType, 0, this.sessionId, this.requestCode, buffer, 0, result, 1);
                }
            } else {
                if (size >= 0) {
                    realsize = Crypto.encrypt(buffer, 16, size, buffer, 16, (long) (buffer.length - 16), this.sessionKey);
                }

                LogUtil.debug(TAG, "AddRequest--->mRequestCode = " + this.requestCode);
                this.requestCodes.put(childType, this.requestCode);
                result = PacketCodec.packTableFrame(mainType, childType, 0, this.sessionId, this.requestCode, buffer, 0, realsize + 16, 1);
            }

            return this.sendData(buffer, 0, result);
        } else {
            LogUtil.info(TAG, "连接断开");
            this.closeConnect();
            return -1;
        }
    }

    @Override
    public int sendRequest(int mainType, int childType, RecordSet recordSet) {
        if (this.connection != null && this.connection.isSocketConnected()) {
            if (childType != 0 && childType != 1) {
                this.startPeriodicTimer();
            }

            this.requestChildId = childType;
            this.timedOut = false;
            this.startTimeoutTimer();
            byte[] buffer = new byte[2048];
            int size = recordSet.serializeRows(0, 1, buffer, 16, buffer.length - 16);
            int resultSize = size;
            this.requestCode = childType;
            if (mainType == 144 && (childType == 20 || childType == 21)) {
                LogUtil.debug(TAG, "maintype==144 && (subtype==20 || subtype==21)");
                if (size >= 0) {
                    size += 16;
                    resultSize = PacketCodec.packPlainFrame(mainType, childType, 0, this.sessionId, this.requestCode, buffer, 0, size, 1);
                }
            } else {
                if (size >= 0) {
                    resultSize = Crypto.encrypt(buffer, 16, size, buffer, 16, (long) (buffer.length - 16), this.sessionKey);
                }

                LogUtil.debug(TAG, "AddRequest--->mRequestCode = " + this.requestCode);
                this.requestCodes.put(childType, this.requestCode);
                resultSize = PacketCodec.packSetFrame(mainType, childType, 0, this.sessionId, this.requestCode, buffer, 0, resultSize + 16, 1);
            }

            return this.sendData(buffer, 0, resultSize);
        } else {
            LogUtil.info(TAG, "AddRequest连接断开--->reCount" + this.reconnectCount);
            this.closeConnect();
            return -1;
        }
    }

    public int sendRequest(int mainType, int childType, RecordSet recordSet, int pageId) {
        if (this.connection != null && this.connection.isSocketConnected()) {
            if (childType != 0 && childType != 1) {
                this.startPeriodicTimer();
            }

            this.requestChildId = childType;
            this.timedOut = false;
            this.startTimeoutTimer();
            byte[] buffer = new byte[2048];
            int size = recordSet.serializeRows(0, 1, buffer, 16, buffer.length - 16);
            this.requestCode = childType;
            if (mainType == 144 && (childType == 20 || childType == 21)) {
                LogUtil.debug(TAG, "maintype==144 && (subtype==20 || subtype==21)");
                if (size >= 0) {
                    size += 16;
                    size = PacketCodec.packPlainFrame(mainType, childType, pageId, this.sessionId, this.requestCode, buffer, 0, size, 1);
                }
            } else {
                if (size >= 0) {
                    size = Crypto.encrypt(buffer, 16, size, buffer, 16, (long) (buffer.length - 16), this.sessionKey);
                }

                LogUtil.debug(TAG, "AddRequest--->mRequestCode = " + this.requestCode);
                this.requestCodes.put(childType, this.requestCode);
                size = PacketCodec.packSetFrame(mainType, childType, pageId, this.sessionId, this.requestCode, buffer, 0, size + 16, 1);
            }

            return this.sendData(buffer, 0, size);
        } else {
            LogUtil.info(TAG, "AddRequest连接断开--->reCount" + this.reconnectCount);
            this.closeConnect();
            return -1;
        }
    }

    public int login(String version) {
        LogUtil.info(TAG, "开始期权交易连接[146,0]");
        byte[] keySeed = new byte[1025];
        Crypto.fillRandom(keySeed, 1024);
        keySeed[1024] = '\u0000';
        RecordSet recordSet = new RecordSet();
        recordSet.setString(20, version);
        recordSet.setBytes(21, keySeed);
        System.arraycopy(Crypto.initialKey, 0, this.sessionKey, 0, 16);
        this.sessionKey[16] = '\u0000';
        this.sendRequest(146, 0, recordSet);

        Crypto.deriveKey(keySeed, 1024, this.sessionKey, 16);
        this.sessionKey[16] = '\u0000';
        return 0;
    }

    public int sendLoginRequest(LoginRequest loginRequest) {
        RecordTable table = PacketBuilder2.build(loginRequest);
        return this.sendRequest(146, 1, table);
    }

    public int sendRequest25(WithdrawInfo withdrawInfo) {
        RecordTable table = PacketBuilder2.build(withdrawInfo);
        return this.sendRequest(146, 25, table);
    }

    public int sendQuery4(SecurityDetail detail) {
        RecordTable table = PacketBuilder2.buildQuery(detail);
        return this.sendRequest(1, 4, table);
    }

    public int sendRequest212(OrderRequest orderRequest) {
        RecordTable table = PacketBuilder2.buildOrderRequest(orderRequest);
        return this.sendRequest(146, 212, table);
    }

    public int sendRequest212ByType(OrderRequest orderRequest, int pageId) {
        RecordTable table = PacketBuilder2.buildOrderRequest(orderRequest);
        return this.sendRequest(146, 212, table, pageId);
    }

    public int sendRequest213(TradeOrderInfo orderInfo) {
        LogUtil.info(TAG, "下单bean--->" + orderInfo.toString());
        RecordTable table = PacketBuilder2.buildOrder(orderInfo);
        return this.sendRequest(146, 213, table);
    }

    public void sendTradeRequest(int mainType, int childType, TradeOrderInfo orderInfo) {
        RecordTable table = PacketBuilder2.buildOrder(orderInfo);
        this.sendRequest(mainType, childType, table);
    }

    /**
     * 撤单: [16,4] 或 [146,214]
     */
    public void sendCancelOrder(CancelOrderRequest request, int mainType, int childType) {
        RecordTable table = PacketBuilder2.buildCancelOrder(request);
        this.sendRequest(mainType, childType, table);
    }

    public void sendOrderInfoRequest(int mainType, int childType, OrderInfo2 orderInfo) {
        RecordTable table = PacketBuilder2.build(orderInfo);
        this.sendRequest(mainType, childType, table);
    }

    public void sendOrderRequest(int mainType, int childType, OrderRequest orderRequest) {
        RecordTable table = PacketBuilder2.buildOrderRequest(orderRequest);
        this.sendRequest(mainType, childType, table);
    }

    public void sendOrderRequestWithType(int mainType, int childType, OrderRequest orderRequest, int pageId) {
        RecordTable table = PacketBuilder2.buildOrderRequest(orderRequest);
        this.sendRequest(mainType, childType, table, pageId);
    }

    private void onCombinationReply(byte[] buffer, int size, PacketHeader head) {
        RecordTable table = new RecordTable();
        int row = 0;
        table.loadHeader(buffer, 0, size);
        table.moveFirst();
        int headerSize = table.getHeaderSize();
        int rowCount = table.getRowCount();
        if (headerSize == rowCount) {
            Section combination = new Section();
            List<DepositProduct> list = new ArrayList<>();
            combination.code = head.pageId;
            // a failing row stops the parsing; the rows read so far are kept
            for (; row < rowCount; row++) {
                try {
                    table.seekRow(row);
                    DepositProduct item = new DepositProduct();
                    item.marketType = table.getInt(22);
                    table.getString(24);
                    item.code = table.getString(1767);
                    item.name = table.getString(397);
                    item.flagD = table.getString(1737);
                    table.getString(1738);
                    item.flagE = table.getString(1739);
                    table.getString(1740);
                    item.flagF = table.getString(1741);
                    table.getString(1742);
                    item.kind = table.getInt(1743);
                    item.flagH = table.getString(1770);
                    table.getString(1731);
                    item.callPut = table.getString(1727);
                    table.getString(1728);
                    item.orderType = table.getInt(1744);
                    table.getInt(1730);
                    item.flagK = table.getString(1700);
                    table.getString(1736);
                    item.legSide = table.getString(1732);
                    table.getString(1733);
                    item.sequence = table.getInt(1745);
                    table.getInt(1735);
                    table.getString(1746);
                    list.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            combination.items = list;
            this.result = combination;
            this.hasResult = true;
        }
    }

    private void onByteStringReply(byte[] buffer, int size, byte pageId) {
        LogUtil.error("146_212", "action");
        RecordSet recordSet = new RecordSet();
        recordSet.parseHeader(buffer, 0, size);
        recordSet.moveToFirst();
        ByteStringPair pair = new ByteStringPair();
        pair.value = recordSet.getString(27);
        pair.key = pageId;
        this.result = pair;
        this.hasResult = true;
    }

    public void sendRequest7(AccountQueryRequest queryReq) {
        RecordTable table = new RecordTable();
        table.setString(1, queryReq.accountId);
        table.setString(2, queryReq.accountCode);
        this.sendRequest(16, 7, table);
    }

    public void sendRequest8(CountInfo countInfo) {
        RecordTable table = new RecordTable();
        table.setString(148, countInfo.account);
        table.setString(2, countInfo.password);
        this.sendRequest(16, 8, table);
    }

    public void sendRequest218(FundAccountInfo accountInfo) {
        RecordTable table = PacketBuilder2.build(accountInfo);
        this.sendRequest(146, 218, table);
    }

    public void sendRequestByType(CountInfo countInfo, int childType) {
        RecordTable table = PacketBuilder2.build(countInfo);
        this.sendRequest(146, childType, table);
    }

    public void sendRequestByType(TradeRequestInfo requestInfo, int childType) {
        RecordTable table = PacketBuilder2.buildTradeRequest(requestInfo);
        this.sendRequest(146, childType, table);
    }

    public void sendRecordRequest(TradeRequestInfo requestInfo, int mainType, int childType) {
        RecordTable table = PacketBuilder2.buildTradeRequest(requestInfo);
        this.sendRequest(mainType, childType, table);
    }

    public void sendSmsRequest(String phone, int type) {
        RecordSet recordSet = new RecordSet();
        recordSet.setString(20, phone);
        if (type == 34) {
            recordSet.setString(25, "def");
            recordSet.setString(22, "5");
            recordSet.setString(21, "xxx[%s]xx");
            recordSet.setString(26, "QLSJ");
            this.sendRequest(150, 121, recordSet);
        } else if (type == 52) {
            this.sendRequest(146, 70, recordSet);
        } else {
            this.sendRequest(146, 253, recordSet);
        }

    }

    public void sendAuthRequest(MarketCode marketCode, int type) {
        RecordSet recordSet = new RecordSet();
        recordSet.setString(20, marketCode.phone);
        recordSet.setString(21, marketCode.authCode);
        LogUtil.info("phone:" + marketCode.phone + ",authCode:***");
        if (type == 34) {
            recordSet.setString(25, "def");
            recordSet.setString(24, "60");
            this.sendRequest(150, 122, recordSet);
        } else if (type == 52) {
            recordSet.setString(22, marketCode.verifyKey);
            this.sendRequest(146, 71, recordSet);
        }

    }

    public void sendRequest252(String first, int number, String second, String third) {
        RecordTable table = PacketBuilder2.build(first, number, second, third);
        this.sendRequest(146, 252, table);
    }

    public void sendStockDetailRequest(StockDetail2 detail) {
        RecordTable table = new RecordTable();
        table.setString(148, detail.code);
        table.setString(2, detail.name);
        table.setString(190, detail.market);
        table.setString(736, detail.pinyin);
        table.setString(737, detail.industry);
        table.setInt(22, detail.type);
        table.setString(1758, detail.remark);
        this.sendRequest(16, 1, table);
    }

    public void sendRequest228(EmptyInfo info) {
        RecordSet recordSet = PacketBuilder2.build(info);
        this.sendRequest(146, 228, recordSet);
    }

    public void sendRequest215(QueryParams params) {
        RecordTable table = PacketBuilder2.build(params);
        this.sendRequest(146, 215, table);
    }

    public void sendRequest236(RelatedInfo info) {
        RecordTable table = PacketBuilder2.build(info);
        this.sendRequest(146, 236, table);
    }

    public void sendRequest216(QueryInfo info) {
        RecordTable table = PacketBuilder2.build(info);
        this.sendRequest(146, 216, table);
    }

    public void sendRequest240(SubAccountInfo info) {
        RecordTable table = PacketBuilder2.build(info);
        this.sendRequest(146, 240, table);
    }

    public void sendRequest21(TradeQueryInfo info) {
        RecordTable table = PacketBuilder2.build(info);
        this.sendRequest(146, 21, table);
    }

    public void sendRequest22(ConditionInfo info) {
        RecordTable table = PacketBuilder2.build(info);
        this.sendRequest(146, 22, table);
    }

    public void sendRequest231(StockAccountInfo info) {
        RecordTable table = PacketBuilder2.build(info);
        this.sendRequest(146, 231, table);
    }

    public void sendRequest232(ModifyOrderInfo info) {
        RecordTable table = PacketBuilder2.build(info);
        this.sendRequest(146, 232, table);
    }

    public void sendRequest40(BankInfo bankInfo) {
        RecordTable table = PacketBuilder2.buildBank(bankInfo);
        this.sendRequest(146, 40, table);
    }

    public void sendRequest41(BankInfo bankInfo) {
        RecordTable table = PacketBuilder2.buildBank(bankInfo);
        this.sendRequest(146, 41, table);
    }

    public void sendRequest44(BankInfo bankInfo) {
        RecordTable table = PacketBuilder2.buildBank(bankInfo);
        this.sendRequest(146, 44, table);
    }

    public void sendRecordRequest(int mainType, int childType, AccountQueryRequest queryReq) {
        RecordTable table = PacketBuilder2.buildAccountQuery(queryReq);
        this.sendRequest(mainType, childType, table);
    }

    public int sendQuery39(SecurityDetail detail) {
        RecordTable table = PacketBuilder2.buildQuery(detail);
        return this.sendRequest(1, 39, table);
    }

    public void sendGroupDeposit114(GroupDeposit deposit) {
        RecordTable table = new RecordTable();
        table.setString(148, deposit.zjzh);
        table.setString(2, deposit.passWord);
        if (deposit.market != -1) {
            table.setInt(22, deposit.market);
        }

        if (!StringUtils.isEmpty(deposit.comboCode)) {
            table.setString(1767, deposit.comboCode);
        }

        this.sendRequest(16, 114, table);
    }

    public void sendGroupDeposit113(GroupDeposit deposit) {
        RecordTable table = new RecordTable();
        table.setString(148, deposit.zjzh);
        table.setString(2, deposit.passWord);
        table.setString(190, deposit.zjzhCode);
        table.setInt(22, deposit.market);
        table.setString(1767, deposit.comboCode);
        table.setString(1768, deposit.comboId);
        table.setInt(219, deposit.type);
        table.setString(1769, deposit.legCode1);
        table.setString(1770, String.valueOf(deposit.legDirect1));
        table.setString(1771, deposit.legCode2);
        table.setString(1700, String.valueOf(deposit.legDirect2));
        table.setString(360, String.valueOf(deposit.wtNum));
        this.sendRequest(16, 113, table);
    }

    public void sendGroupDeposit112(GroupDeposit deposit) {
        RecordTable table = new RecordTable();
        table.setString(148, deposit.zjzh);
        table.setString(2, deposit.passWord);
        table.setString(190, deposit.zjzhCode);
        table.setInt(22, deposit.market);
        table.setString(1767, deposit.comboCode);
        table.setString(1768, deposit.comboId);
        table.setInt(219, deposit.type);
        table.setString(1769, deposit.legCode1);
        table.setString(1770, String.valueOf(deposit.legDirect1));
        table.setString(1771, deposit.legCode2);
        table.setString(1700, String.valueOf(deposit.legDirect2));
        this.sendRequest(16, 112, table);
    }

    public void sendRequest237(AccountQueryRequest queryReq) {
        RecordTable table = PacketBuilder2.buildAccountQuery(queryReq);
        this.sendRequest(146, 237, table);
    }

    private void onPartialRecordReply(byte[] buffer, int size, PacketHeader head) {
        if (this.pendingResponse == null) {
            this.pendingResponse = new RecordTable();
            this.pendingResponse.loadHeader(buffer, 0, size);
        } else {
            this.pendingResponse.loadFromBytes(buffer, 0, size);
        }

        this.pendingResponse.moveFirst();

        if (this.pendingResponse.getHeaderSize() == this.pendingResponse.getRowCount()) {
            this.result = this.pendingResponse;
            this.hasResult = true;
            this.pendingResponse = null;
        }


    }

    public void sendRequest226(AccountQueryRequest queryReq) {
        RecordTable table = PacketBuilder2.buildAccountQuery(queryReq);
        this.sendRequest(146, 226, table);
    }

    private void printResponse(RecordSet recordSet) {
        if (recordSet != null) {

            LogUtil.info("trade", "print_MDBF");

            for (int row = 0; row < recordSet.getRowCount(); ++row) {

                recordSet.moveTo(row);
                String content = new String();

                for (int column = 0; column < recordSet.getColumnCount(); ++column) {
                    content = content + recordSet.getString(recordSet.getColumnId(column)) + ", ";
                }

                LogUtil.debug("trade", content);
            }

        }
    }

    public void sendRequest245(AccountQueryRequest queryReq) {
        RecordTable table = PacketBuilder2.buildAccountQuery(queryReq);
        this.sendRequest(146, 245, table);
    }

    public void sendRequest72(String value) {
        RecordSet recordSet = new RecordSet();
        recordSet.setString(20, value);
        this.sendRequest(146, 72, recordSet);
    }

    private void postResult(int what, int arg1, int arg2, Object obj) {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        MessageArgs event = new MessageArgs(1, what, arg2, arg1, obj, message);

        EventBus.getDefault().post(event);
    }

    public class ReceiveThread extends Thread {
        private volatile SocketChannel socket;
        private boolean running = true;
        private byte[] sendBuffer = new byte[9100];
        private int sendLength = 0;
        private byte[] recvBuffer = new byte[18200];
        private int recvLength = 0;
        private Message pendingMessage;

        public synchronized boolean isSocketConnected() {
            return this.socket != null && this.socket.isConnected();
        }

        @Override
        public void run() {

            while (this.running) {
                boolean idle = true;
                if (this.socket != null) {
                    if (this.sendLength > 0) {
                        idle = false;
                        synchronized (this) {
                            TradeClient.this.readBuffer.clear();
                            TradeClient.this.readBuffer.put(this.sendBuffer, 0, this.sendLength);
                            TradeClient.this.readBuffer.flip();

                            try {
                                this.socket.write(TradeClient.this.readBuffer);
                            } catch (Exception e) {
                                LogUtil.error(e.toString());
                                LogUtil.error(TradeClient.TAG, "send data IOException...");
                                this.closeSocket();
                                if (TradeClient.this.handler != null) {
                                    Message msg = TradeClient.this.handler.obtainMessage(204, 0, 0, 0);
                                    TradeClient.this.handler.sendMessage(msg);
                                }
                                TradeClient.this.postResult(204, 0, 0, 0);
                                return;
                            }

                            this.sendLength = 0;
                        }
                    }

                    try {
                        int readsize;
                        synchronized (this) {
                            TradeClient.this.readBuffer.clear();

                            try {
                                readsize = this.socket.read(TradeClient.this.readBuffer);
                            } catch (Exception e) {
                                LogUtil.error(e.toString());
                                this.closeSocket();
                                if (TradeClient.this.handler != null) {
                                    Message msg2 = TradeClient.this.handler.obtainMessage(204, 0, 0, 0);
                                    TradeClient.this.handler.sendMessage(msg2);
                                }
                                TradeClient.this.postResult(204, 0, 0, 0);
                                return;
                            }

                            TradeClient.this.readBuffer.flip();
                        }

                        if (readsize < 0) {
                            LogUtil.error(TradeClient.TAG, "mMsgId=" + TradeClient.this.msgId + ";mMianType="
                                    + TradeClient.this.mainType + ";mChildType="
                                    + TradeClient.this.childType + ";mRequestChildID="
                                    + TradeClient.this.requestChildId + "readsize:" + readsize);
                            // closed by the server: closeSocket starts QqReLoginManager's reconnect and login
                            this.closeSocket();
                            return;
                        }

                        if (readsize > 0) {
                            idle = false;
                            if (this.recvLength + readsize > this.recvBuffer.length) {
                                this.closeSocket();
                                if (TradeClient.this.handler != null) {
                                    Message msg = TradeClient.this.handler.obtainMessage(204, 0, 0, 0);
                                    TradeClient.this.handler.sendMessage(msg);
                                }

                                TradeClient.this.postResult(204, 0, 0, 0);
                                return;
                            }

                            TradeClient.this.readBuffer.get(this.recvBuffer, this.recvLength, readsize);
                            this.recvLength += readsize;

                            boolean parseFailed = false;
                            while (true) {
                                if (!this.running) {
                                    break;
                                }

                                TradeClient.this.hasResult = false;
                                int pos = TradeClient.this.parsePacket(this.recvBuffer, this.recvLength);
                                if (pos < 0) {
                                    LogUtil.error(TradeClient.TAG, "解析数据错误");
                                    parseFailed = true;
                                    break;
                                }

                                if (pos <= 0) {
                                    break;
                                }

                                if (TradeClient.this.hasResult && TradeClient.this.handler != null) {
                                    this.pendingMessage = TradeClient.this.handler.obtainMessage(TradeClient.this.msgId,
                                            TradeClient.this.childType, TradeClient.this.mainType, TradeClient.this.result);
                                    TradeClient.this.handler.sendMessage(this.pendingMessage);
                                }

                                if (TradeClient.this.hasResult) {
                                    TradeClient.this.postResult(TradeClient.this.msgId, TradeClient.this.childType,
                                            TradeClient.this.mainType, TradeClient.this.result);
                                }

                                readsize = this.recvLength - pos;
                                if (readsize <= 0) {
                                    this.recvLength = 0;
                                    break;
                                }

                                System.arraycopy(this.recvBuffer, pos, this.recvBuffer, 0, readsize);
                                this.recvLength = readsize;
                            }

                            if (parseFailed) {
                                LogUtil.error(TradeClient.TAG, "网络连接断开--->[" + TradeClient.this.mainType + ","
                                        + TradeClient.this.childType + "]");
                                this.closeSocket();
                                if (TradeClient.this.handler != null) {
                                    Message msg = TradeClient.this.handler.obtainMessage(204, 0, 0, 0);
                                    TradeClient.this.handler.sendMessage(msg);
                                }

                                TradeClient.this.postResult(204, 0, 0, 0);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.error(e.toString());
                        LogUtil.error(TradeClient.TAG, "recieve: " + e.getMessage());
                        this.closeSocket();
                        if (TradeClient.this.handler != null) {
                            Message msg = TradeClient.this.handler.obtainMessage(204, 0, 0, 0);
                            TradeClient.this.handler.sendMessage(msg);
                        }

                        TradeClient.this.postResult(204, 0, 0, 0);
                    }
                }

                if (idle) {
                    try {
                        sleep(50L);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        public synchronized void closeSocket() {
            LogUtil.info(TradeClient.TAG, "NetSendThread--->closeNetThread");
            LogUtil.info(TradeClient.TAG, "NetSendThread--->recount:" + TradeClient.this.reconnectCount);
            this.running = false;
            TradeClient.this.sessionId = 0;
            TradeClient.this.requestCode = 0;
            if (this.socket != null) {
                this.running = false;
                this.sendLength = 0;
                this.recvLength = 0;
                TradeClient.this.readBuffer.clear();

                try {
                    this.socket.close();
                } catch (IOException e) {
                    LogUtil.error(e.toString());
                }

                this.socket = null;
            }

            try {
                sleep(300L);
                ++TradeClient.this.reconnectCount;
                if (TradeClient.this.reconnectCount == 1) {
                    QqReLoginManager.getInstance().reconnect();
                }

                if (TradeClient.this.reconnectCount == 3) {
                    TradeClient.this.reconnectCount = 0;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        public synchronized int addSendData(byte[] buffer, int offset, int length) {
            if (this.sendLength + length > this.sendBuffer.length) {
                LogUtil.error("trade", "addSendData->buffer is not enough!");
                return -1;
            } else {
                synchronized (this) {
                    System.arraycopy(buffer, offset, this.sendBuffer, this.sendLength, length);
                    this.sendLength += length;
                }
                return this.sendLength;
            }
        }
    }

    private class ConnectThread extends Thread {
        public ConnectThread() {
        }

        @Override
        public void run() {
            try {
                if (TradeClient.this.app.isTradeLogin) {
                    SystemClock.sleep(100L);
                }

                TradeClient.this.connection = new ReceiveThread();
                TradeClient.this.connection.running = true;
                TradeClient.this.connection.start();
                SocketConnector connector = new SocketConnector();
                connector.setAddresses(TradeClient.this.sortedAddresses, TradeClient.this.sortedCount);
                ConnectResult connectResult = new ConnectResult();
                boolean connected = connector.connect(connectResult, 20000);
                TradeClient.this.app.mConnectAddress.address = connectResult.address;
                connector.close();
                if (!connected || connectResult.channel == null) {
                    LogUtil.error(TradeClient.TAG, "Connect Failed!");
                    TradeClient.this.closeConnect();
                    Message message;
                    if (TradeClient.this.handler != null) {
                        message = TradeClient.this.handler.obtainMessage(204, 0, 0, 0);
                        TradeClient.this.handler.sendMessage(message);
                    }

                    TradeClient.this.postResult(204, 0, 0, "");
                    TradeClient.this.connecting = false;
                    return;
                }

                synchronized (TradeClient.this.connection) {
                    TradeClient.this.connection.socket = connectResult.channel;
                }

                TradeClient.this.app.mTradeqqNet.login("20090514.01");
                TradeClient.this.connecting = false;
            } catch (Exception e) {
                e.printStackTrace();
                TradeClient.this.connecting = false;
            }

            LogUtil.info(TradeClient.TAG, "初始SocketChannel成功");
        }
    }
}
