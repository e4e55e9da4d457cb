/*
 * Keeps one TCP connection to a server and exchanges framed request and response packets over it.
 * Each packet has a 16-byte header; the body may be encrypted or compressed. ConnectThread starts
 * a SendRecvThread and hands it a connected SocketChannel, which it gets from SocketConnector
 * using the addresses ordered by setAddresses. The receive loop feeds accumulated bytes to
 * parsePacket, which fills the shared result, resultType, mainCode, subCode and hasResult fields;
 * the loop then forwards those to the Handler and to EventBus. The 180/0 connect reply carries an
 * RSA-encrypted string whose decrypted bytes become the key that sendRequest uses to encrypt later
 * requests.
 */
package app.dataset;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.MessageArgs;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.RsaKeyManager;
import com.sellalia.utils.StringUtils2;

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
 * State is shared across threads: the caller's thread (sendRequest, setAddresses), the receive
 * loop (parsePacket and its helpers), and the timer threads.
 */
public class SocketClient {
    private static final String TAG;
    /**
     * Zero means no session yet. The first valid packet sets it, and any later packet with another
     * id fails with -10. closeSocket resets it to zero, so the next connection adopts a new id.
     */
    public int sessionId;
    /**
     * Keyed by request sub command. The stored value is requestCode, which sendRequest always sets
     * equal to that sub command.
     */
    public Map<Integer, Integer> requestCodes;
    private Timer watchdogTimer;
    private Timer requestTimer;
    private Timer heartbeatTimer;
    private Timer reconnectTimer;
    private Handler handler;
    private QlMobileApp app;
    /**
     * Sub command of the latest sendRequest. parsePacket sets finished when a reply's childType
     * matches it, and the timeout and disconnect messages carry it as arg1.
     */
    private int requestSubCode = 0;
    public SendRecvThread netThread;   // 实现与服务器通讯的接口
    public int requestCode;
    private int mainCode;   // 每次主请求命令标识
    private int subCode;    // 每次次请求命令标识
    /**
     * result, resultType, subCode, mainCode and hasResult are written by parsePacket and read
     * right after it by the receive loop, all on the same thread.
     */
    private Object result;
    private int resultType;

    private boolean hasResult;
    /**
     * Cleared by sendRequest and set by a matching reply or by any parse failure. The request
     * timeout task does nothing once it is set.
     */
    private boolean finished = false;
    /**
     * Starts as 17 zero bytes and is replaced by the decrypted connect reply string. Crypto.crypt
     * uses it for every request except 180/0, and for replies other than login types 144/20 and
     * 144/21.
     */
    public byte[] key;

    /**
     * One direct buffer used in turn for the send copy and for each read, so it must only be
     * touched inside the receive thread's synchronized blocks.
     */
    private ByteBuffer buffer;
    private LzwDecoder expander;
    /**
     * Holds a multi-packet RecordSet between its first and last packet. It is null when no
     * reassembly is in progress.
     */
    private RecordSet partReader;
    private ConnectThread connectThread;
    /**
     * Both address arrays hold at most 10 entries, and only the first addressCount entries of
     * addresses are passed to SocketConnector.
     */
    private String[] sortedAddresses;
    private String[] addresses;
    private int sortedCount;
    private int addressCount;

    static {
        TAG = "w";
    }

    public SocketClient(QlMobileApp app) {
        this.app = app;
        this.requestCodes = new HashMap<>();
        this.key = new byte[17];
        this.expander = new LzwDecoder();
        this.buffer = ByteBuffer.allocateDirect(9100);  // 收发数据缓冲区
        this.sortedAddresses = new String[10];
        this.sortedCount = 0;
        this.addresses = new String[10];
        this.addressCount = 0;
    }

    /**
     * Schedules with a 30 s delay and a 30 s period, but the task cancels itself on its first run,
     * so it fires at most once per request. If finished is still false then, it sends what=106
     * with requestSubCode to the handler when one is set, and always posts the same code on
     * EventBus. A new request cancels the previous timer first.
     */
    private int startRequestTimer() {
        if (requestTimer != null) {
            requestTimer.cancel();
        }

        requestTimer = new Timer();
        requestTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancel();
                if (finished) {
                    return;
                }
                if (handler != null) {
                    LogUtil.logInfoWithTag(TAG, "请求超时");
                    Message msg = handler.obtainMessage(106, requestSubCode, 0, "连接服务器失败");
                    handler.sendMessage(msg);
                }
                // 请求超时
                EventBus.getDefault().post(new MessageArgs(2, 106, mainCode, requestSubCode, ""));
            }
        }, 30000L, 30000L);
        return 0;
    }

    // 关闭连接
    public synchronized void closeConnect() {
        LogUtil.logWarnWithTag(TAG, "closeConnect!");
        // 断开网络连接
        if (netThread != null) {
            netThread.closeSocket();
            netThread = null;
        }
        // 关闭看门狗定时器
        if (watchdogTimer != null) {
            watchdogTimer.cancel();
        }
        // 关闭心跳定时器
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        // 关闭请求的定时器
        if (requestTimer != null) {
            requestTimer.cancel();
        }
        // 关闭重连的定时器
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
        }
    }

    // 开始socket连接
    public void startConnect() {
        // Returns at once; the result arrives later as a 206 failure message or as a channel
        // handed to netThread.
        connectThread = new ConnectThread();    // 开启连接线程
        connectThread.start();
    }

    // 在调用线程里连接：返回时已连上，或已报连接失败(206)
    public void connect() {
        // Calls run() directly instead of start(), so the connect work happens on the caller's
        // thread.
        new ConnectThread().run();
    }

    /**
     * First run comes after 10,800,000 ms, which is three hours. The task cancels itself, so it
     * sends a single what=202 message, and only to the handler. sendRequest restarts it for sub
     * commands other than 0 and 2, so it fires only after three hours without such a request.
     */
    public int startHeartbeatTimer() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        heartbeatTimer = new Timer();
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancel();
                if (handler != null) {
                    Message msg = handler.obtainMessage(202, 0, 0, 0);
                    handler.sendMessage(msg);
                }
            }
        }, 10800000L, 10800000L);
        return 0;
    }

    public void setAddresses(String[] addresses, int count) {
        sortedCount = 0;
        int i = 0;
        while (i < count) {
            String address = addresses[i];
            if (address != null && address.length() >= 1) {
                char first = address.charAt(0);
                // The digit pass skips entries once 10 are stored, while the second pass stops
                // with a break.
                if (first >= '0' && first <= '9' && sortedCount < sortedAddresses.length) {
                    sortedAddresses[sortedCount++] = address;
                }
            }
            i++;
        }

        i = 0;
        while (i < count) {
            String address = addresses[i];
            if (address != null && address.length() >= 1) {
                char first = address.charAt(0);
                if (first < '0' || first > '9') {
                    if (sortedCount >= sortedAddresses.length) {
                        break;
                    }
                    sortedAddresses[sortedCount++] = address;
                }
            }
            i++;
        }

        for (i = 0; i < sortedCount; i++) {
            this.addresses[i] = sortedAddresses[i];
        }

        addressCount = sortedCount;
    }

    // 解析服务器返回的数据包
    protected int parsePacket(byte[] buff, int buffSize) {
        if (buffSize < 16) {
            finished = true;
            LogUtil.logInfoWithTag(TAG, ("size < MC_FrameHead_LEN"));
            return 0;   // 数据包数据小于数据包头
        }

        PacketHeader head = new PacketHeader();
        // 检测接收数据包的合法性
        int checked = PacketCodec.checkData(buff, buffSize, head);
        if (checked < 0) {
            LogUtil.logInfoWithTag(TAG, ("CheckData Error!!! ret = " + checked));
            finished = true;
            return checked;
        }
        if (checked == 0) {
            finished = true;
            return checked; // 数据包不完整
        }
        if (sessionId == 0) {
            sessionId = head.sessionId;
        }
        else if (sessionId != head.sessionId) {
            LogUtil.logInfoWithTag(TAG, ("SessionID Error!!!"));
            finished = true;
            return -10;
        }
        // Only logs. handleMultiPacket does the actual reassembly by packageNo.
        if (head.packageCount > 1 && head.packageNo > 0) {
            LogUtil.logWarnWithTag(TAG, "Multi-Package!");
        }
        int packetLen = head.bodyLength;
        int bodySize = 0;
        // Decrypts the body in place, right after the header, picking the login key for main 144
        // with child 20 or 21 and the session key otherwise.
        if (head.crypt == 1) {
            byte[] deskey;
            if (head.mainType == 144) {
                if (head.childType == 20 || head.childType == 21) {
                    deskey = Crypto.loginKey;
                }
                else {
                    deskey = key;
                }
            }
            else {
                deskey = key;
            }
            int decryptedLength = Crypto.crypt(buff, 16, packetLen, buff, 16, packetLen, deskey);
            if (decryptedLength < 0) {
                LogUtil.logInfoWithTag(TAG, ("Decrypt Error! " + decryptedLength));
                finished = true;
                return decryptedLength;
            }
            // bodySize becomes the decrypted length, but the copy and compression steps
            // below still use the original packetLen.
            bodySize = decryptedLength;
        }
        else if (head.crypt != 0) {
            LogUtil.logInfoWithTag(TAG, ("head.crypt not support..."));
            finished = true;
            return -11;
        }
        else {
            bodySize = packetLen;
        }

        // A plain body longer than 9100 bytes makes arraycopy throw, and the receive loop's catch
        // then closes the connection.
        byte[] unpack = new byte[9100];
        if (head.zip == 1) {
            // The compressed copy gets 100 spare bytes, and decompress may write at most 9000
            // bytes into unpack. A zero or negative expanded length fails with -12.
            byte[] compressed = new byte[packetLen + 100];
            System.arraycopy(buff, 16, compressed, 0, packetLen);
            int expandedLength = expander.decompress(compressed, packetLen, unpack, 9000);   // 对压缩的数据包进行解压
            if (expandedLength <= 0) {
                LogUtil.logInfoWithTag(TAG, ("ExpandBuf Error!!!"));
                finished = true;
                return -12;
            }
            bodySize = expandedLength;
        }
        else if (head.zip != 0) {
            LogUtil.logInfoWithTag(TAG, ("head.zip not support..."));
            finished = true;
            return -13;
        }
        else {
            System.arraycopy(buff, 16, unpack, 0, packetLen);
        }
        // bodySize 为数据包主体的长度
        if (head.errorFlag == 1) {    // 错误信息包
            LogUtil.logInfoWithTag(TAG, ("head.ErrorFlag == 1 -- M: " + head.mainType + " C: " + head.childType));
            finished = true;
            resultType = 102;
            // The error text is decoded with bodySize, the length after decryption or
            // decompression.
            String errorMsg = StringUtils2.bytesToString(unpack, 0, bodySize);  // 对服务器错误信息进行解码
            result = errorMsg;  // 错误信息内容
            subCode = head.childType;
            mainCode = head.mainType;
            LogUtil.logInfoWithTag(TAG, ("错误信息：" + errorMsg));

            hasResult = true;
            if (errorMsg.equals("发送数据失败")) {
                return -1;
            }

            return packetLen + 16;
        }
        // 一般数据包
        result = "";
        resultType = 100; //  成功结果包
        subCode = head.childType;  // 子命令数
        mainCode = head.mainType;   // 主命令数
        // A reply with another sub command is still parsed and delivered, but it does not stop the
        // request timeout.
        if (subCode == requestSubCode) { // 响应成功
            finished = true;
        }
        LogUtil.logWarnWithTag(TAG, head.mainType + ";" + head.childType);

        // Only main 180 can set hasResult. Packets of any other main type are consumed with
        // nothing delivered, because the loop cleared hasResult before the call.
        switch (head.mainType) {

            case 180:
                switch (head.childType) {

                    case 0:   // 连接反馈
                        // 解析连接反馈包数据
                        handleConnectReply(head, unpack, bodySize);
                        break;
                    case 2:
                    case 56:
                    case 30:
                    case 31:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                        handleMultiPacket(unpack, bodySize, head);
                        break;
                    default:
                        break;
                }
                break;
            case 0:
                hasResult = false;
                break;
            default:
                break;
        }
        return 16 + packetLen;
    }

    // 发送数据，按字节数组
    public int sendData(byte[] data, int start, int len) {
        if (netThread == null || !netThread.isChannelConnected()) {
            return 0;
        }
        return netThread.addSendData(data, start, len); // 将请求数据进行发送
    }

    // 向服务器发送socket请求
    public int sendRequest(int mainCode, int subCode, RecordSet request) {
        if (netThread == null || !netThread.isChannelConnected()) {
            LogUtil.logWarnWithTag(TAG, "连接断开");
            if (handler != null) {
                Message msg = handler.obtainMessage(206, requestSubCode, 0, "");
                handler.sendMessage(msg);
            }
            // 网络连接断开
            EventBus.getDefault().post(new MessageArgs(2, 206, this.mainCode, requestSubCode, ""));
            return -1;
        }
        if (subCode != 0 && subCode != 2) {
            startHeartbeatTimer();
        }
        requestSubCode = subCode;
        finished = false;
        startRequestTimer();    // 开启请求定时器，计时30s

        // A request must fit in 2048 bytes, header included.
        byte[] buff = new byte[2048];   // 请求数据包缓冲区
        int contentLen = request.serializeRows(0, 1, buff, 16, buff.length - 16);   // 序列化请求包结构

        requestCode = subCode;
        int crypto = 0;
        // The 180/0 connect request goes out unencrypted, because the session key only arrives in
        // its reply.
        if (mainCode == 180 && subCode == 0) {
            crypto = 0;
        }
        else {
            if (contentLen >= 0) {
                contentLen = Crypto.crypt(buff, 16, contentLen, buff, 16, buff.length - 16, key);
            }
            crypto = 1;
        }
        LogUtil.logVerboseWithTag(TAG, "AddRequest--->mRequestCode = " + requestCode);
        requestCodes.put(subCode, requestCode);
        // 填充数据包头
        int packetLen = PacketCodec.encode(mainCode, subCode, 0, sessionId, requestCode, buff, 0, contentLen + 16, crypto);
        return sendData(buff, 0, packetLen);    // 发送socket数据包
    }

    /**
     * Field 21 of the first row holds a string encrypted with this device's RSA public key. Its
     * decryption with the private key becomes the session key, converted with the platform default
     * charset. If decryption yields nothing, code 102 is posted on EventBus only and hasResult
     * stays false, so the handler gets no message.
     */
    private void handleConnectReply(PacketHeader head, byte[] unpack, int bodySize) {
        LogUtil.logWarnWithTag(TAG, "---Response_Connect---" + head.packageCount + "size:" + bodySize);

        RecordSet recordSet = new RecordSet();
        recordSet.parseHeader(unpack, 0, bodySize);
        recordSet.moveToFirst();

        String randstr = recordSet.getString(21);
        LogUtil.logWarnWithTag(TAG, "randstr len:" + randstr.length());
        LogUtil.logWarnWithTag(TAG, "randstr:" + randstr);

        // 用私钥解密服务器下发的随机串，得到通讯密钥
        RsaKeyManager rsaKeyManager = RsaKeyManager.getInstance();
        String text = rsaKeyManager.decrypt(rsaKeyManager.getPrivateKey(), randstr);
        LogUtil.logWarnWithTag(TAG, "pwdText:" + (TextUtils.isEmpty(text) ? "empty" : "***"));
        if (TextUtils.isEmpty(text)) {  // 未得到密钥
            EventBus.getDefault().post(new MessageArgs(2, 102, mainCode, requestSubCode, ""));
            return;
        }
        key = text.getBytes();
        hasResult = true;
    }

    /**
     * For packageCount 3, packet 0 creates partReader from its header, packets 1 and 2 merge into
     * it, and packet 2 publishes it as result. Packets 0 and 1 leave hasResult false, so nothing
     * is delivered for them. A single packet is parsed and published at once.
     */
    private void handleMultiPacket(byte[] unpack, int bodySize, PacketHeader head) {
        if (head.packageCount > 1) {
            if (head.packageNo == 0) {  // 首包
                partReader = new RecordSet();
                partReader.parseHeader(unpack, 0, bodySize);
            }
            else {                  // 后续包
                // If a later packet arrives with no first packet stored, partReader is null here,
                // and the exception ends up in the receive loop's catch, which closes the
                // connection.
                partReader.mergeFromBytes(unpack, 0, bodySize);
            }
            // 尾包，解析为result
            if (head.packageNo == head.packageCount - 1) {
                result = partReader;
                hasResult = true;
                partReader = null;
            }
        }
        else {  // 单包也会解析
            partReader = new RecordSet();
            partReader.parseHeader(unpack, 0, bodySize);
            result = partReader;
            hasResult = true;
            partReader = null;
        }
    }


    // 建立连接的线程
    private class ConnectThread extends Thread {
        public ConnectThread() {
        }

        @Override
        public void run() {
            if (SocketClient.this.netThread != null && SocketClient.this.netThread.running) {
                SocketClient.this.netThread.closeSocket();
                SocketClient.this.netThread.running = false;
                SocketClient.this.netThread.resetSendLength();
            }
            else {
                netThread = new SendRecvThread();
                netThread.running = true;
                netThread.start();
            }
            if (!isConnected()) {
                // 开始连接，连接成功后，返回连接的地址，由mConnectAddress持有
                SocketConnector connector = new SocketConnector();
                connector.setAddresses(addresses, addressCount);
                ConnectResult result = new ConnectResult();
                boolean succeed = connector.connect(result, 20000);
                app.mConnectAddress.address = result.address;
                connector.close();
                if (!succeed || result.channel == null) {
                    LogUtil.logInfoWithTag(TAG, "Connect Failed!");
                    closeConnect();
                    if (handler != null) {
                        Message msg = handler.obtainMessage(206, 0, 0, Integer.valueOf(0));
                        handler.sendMessage(msg);
                    }
                    // 连接服务器失败，网络连接失败
                    EventBus.getDefault().post(new MessageArgs(2, 206, mainCode, 0, ""));
                    return;
                }
                // 连接成功，将SocketChannel对象传输
                synchronized (netThread) {
                    netThread.channel = result.channel;
                }
            }
            else {
                LogUtil.logWarnWithTag(TAG, "run--->IsConnected() = " + isConnected());
            }
            LogUtil.logWarnWithTag(TAG, "初始SocketChannel成功");
        }
    }

    // 判断当前socket是否连接
    public boolean isConnected() {
        // A local copy keeps a concurrent closeConnect, which nulls netThread, from causing a null
        // dereference between the check and the call.
        SendRecvThread s = netThread;
        return (s != null && s.isChannelConnected());
    }

    // 开启socket数据包发送与接收线程
    public class SendRecvThread extends Thread {

        private volatile SocketChannel channel;  // 在startConnect中进行创建和连接
        private boolean running;

        /**
         * Outgoing queue of up to 9100 bytes, filled by addSendData and drained in a single write
         * per pass.
         */
        private byte[] sendBuffer;
        private int sendLength;

        /**
         * Receive bytes are kept here across reads so a packet split over several reads can be
         * parsed once complete. It holds twice the 9100-byte I/O buffer.
         */
        private byte[] recvBuffer;
        private int recvLength;

        private Message reply;

        public SendRecvThread() {
            this.running = true;
            this.sendBuffer = new byte[9100];
            this.sendLength = 0;
            this.recvBuffer = new byte[18200];
            this.recvLength = 0;
            System.currentTimeMillis();
            System.currentTimeMillis();
        }

        public synchronized boolean isChannelConnected() {
            return (channel != null && channel.isConnected());
        }

        public void resetSendLength() {
            sendLength = 0;
        }

        @Override
        public void run() {
            while (running) {
                boolean needWait = true;    // 是否需要延时，50ms
                int recieved;
                if (channel != null) {
                    // 向服务器发送sendBuffer数据包
                    if (sendLength > 0) {
                        synchronized (this) {
                            ((Buffer) buffer).clear();
                            buffer.put(sendBuffer, 0, sendLength);
                            ((Buffer) buffer).flip();
                            sendLength = 0;
                        }
                        synchronized (this) {
                            try {
                                channel.write(buffer);
                            }
                            catch (Exception e) {
                                LogUtil.logInfoWithTag(TAG, e.toString());
                                LogUtil.logInfoWithTag(TAG, ("send data IOException..."));
                                closeSocket();
                                if (handler != null) {
                                    Message msg = handler.obtainMessage(206, 0, 0, Integer.valueOf(0));
                                    handler.sendMessage(msg);
                                }
                                return;
                            }
                            needWait = false;
                        }
                    }

                    synchronized (this) {
                        ((Buffer) buffer).clear();
                        try {
                            recieved = channel.read(buffer);
                        }
                        catch (Exception e) {
                            LogUtil.logInfoWithTag(TAG, e.toString());
                            closeSocket();
                            if (handler != null) {
                                Message msg = handler.obtainMessage(206, 0, 0, Integer.valueOf(0));
                                handler.sendMessage(msg);
                            }
                            return;
                        }
                        ((Buffer) buffer).flip();
                    }
                    // 连接已关闭，退出线程
                    if (recieved < 0) {
                        LogUtil.logInfoWithTag(TAG, "readsize:" + recieved);
                        closeSocket();
                        if (handler != null) {
                            Message msg = handler.obtainMessage(206, 0, 0, Integer.valueOf(0));
                            handler.sendMessage(msg);
                        }
                        return;
                    }
                    // 接收到服务器返回数据，对数据包进行解析
                    if (recieved > 0) {
                        LogUtil.logWarnWithTag(TAG, "read size--->" + recieved);
                        needWait = false;
                        try {
                            // If the new bytes would take recvBuffer past 18200, the connection is
                            // dropped and no parse is tried.
                            if (recvLength + recieved > recvBuffer.length) {
                                closeSocket();
                                if (handler != null) {
                                    Message msg = handler.obtainMessage(206, 0, 0, Integer.valueOf(0));
                                    handler.sendMessage(msg);
                                }
                                break;
                            }
                            // 将接收到的数据转移至recvBuffer内
                            buffer.get(recvBuffer, recvLength, recieved);
                            recvLength += recieved;
                            // 开始解析数据，返回0表示数据包不完整，等待后续数据
                            boolean parseError = false;
                            // Example: recvLength 300 and a first packet with a 100-byte body give
                            // 116 consumed. The remaining 184 bytes move to the front and the loop
                            // parses again. If parsePacket then returns 0, the loop stops and
                            // keeps those 184 bytes for the next read.
                            while (running) {
                                // Cleared before every packet so a result is forwarded only when
                                // this packet set it.
                                hasResult = false;
                                int returnValue = parsePacket(recvBuffer, recvLength);
                                if (returnValue < 0) {
                                    LogUtil.logInfoWithTag(TAG, "解析数据错误");
                                    parseError = true;
                                    break;
                                }

                                if (returnValue > 0) { // 返回包长度大于0
                                    if (hasResult && handler != null) {
                                        // The handler message carries what=resultType,
                                        // arg1=subCode and arg2=mainCode, while MessageArgs takes
                                        // mainCode before subCode.
                                        reply = handler.obtainMessage(resultType, subCode, mainCode, result);
                                        handler.sendMessage(reply);    // 发送给handler
                                    }
                                    if (hasResult) {
                                        EventBus.getDefault().post(new MessageArgs(2, resultType, mainCode, subCode, result));
                                    }
                                    int leftSize = recvLength - returnValue;
                                    if (leftSize > 0) {
                                        System.arraycopy(recvBuffer, returnValue, recvBuffer, 0, leftSize);
                                        recvLength = leftSize;
                                        continue;
                                    }
                                    recvLength = 0;
                                }
                                break;
                            }

                            if (parseError) {
                                LogUtil.logInfoWithTag(TAG, "网络连接断开");
                                closeSocket();
                                if (handler != null) {
                                    Message msg = handler.obtainMessage(206, 0, 0, Integer.valueOf(0));
                                    handler.sendMessage(msg);
                                }
                                EventBus.getDefault().post(new MessageArgs(2, 206, mainCode, subCode, ""));
                                return;
                            }

                        }
                        catch (Exception e) {
                            LogUtil.logInfoWithTag(TAG, e.toString());
                            LogUtil.logInfoWithTag(TAG, "recieve: " + e.getMessage());
                            closeSocket();
                            if (handler != null) {
                                Message msg = handler.obtainMessage(206, 0, 0, Integer.valueOf(0));
                                handler.sendMessage(msg);
                            }
                            EventBus.getDefault().post(new MessageArgs(2, 206, mainCode, subCode, ""));
                            break;
                        }
                    }
                }
                if (needWait) {
                    try {
                        Thread.sleep(50L);
                    }
                    catch (InterruptedException e) {
                    }
                }
            }
        }

        /**
         * Also resets the outer client's sessionId and requestCode, even when no channel is open.
         * Queued and partial receive data are discarded only when a channel exists.
         */
        public synchronized void closeSocket() {
            LogUtil.logWarnWithTag(TAG, "NetSendThread--->closeNetThread");
            running = false;
            sessionId = 0;
            requestCode = 0;
            if (channel != null) {
                System.currentTimeMillis();
                System.currentTimeMillis();
                running = false;
                sendLength = 0;
                recvLength = 0;
                ((Buffer) buffer).clear();
                try {
                    channel.close();
                }
                catch (IOException e) {
                    LogUtil.logInfoWithTag(TAG, e.toString());
                }
                channel = null;
            }
        }

        /**
         * Checks for space before taking the lock and returns -1 without copying when full. For
         * example, 9000 queued bytes plus 200 more exceed 9100. On success it returns the new
         * queued total.
         */
        public int addSendData(byte[] buffer, int offset, int count) {
            if (sendLength + count > sendBuffer.length) {
                LogUtil.logInfoWithTag(TAG, "addSendData->buffer is not enough!");
                return -1;
            }
            synchronized (this) {
                System.arraycopy(buffer, offset, sendBuffer, sendLength, count);
                sendLength += count;
            }
            return sendLength;
        }
    }

}
