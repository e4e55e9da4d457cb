/*
 * Runs the app's real network clients against a local ServerSocket, with the test acting as the
 * server. For each request it reads the frame, checks the header and decoded fields, then frames a
 * reply that the client must parse and deliver to a main-looper handler. The first test covers a
 * quote login answered with an LZW-compressed record set; the second covers the trade key exchange
 * followed by an encrypted order. Replies go into a blocking queue because Robolectric runs the
 * main looper only when awaitReply idles it.
 */
package app.dataset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.TradeOrderInfo;
import com.sellalia.common.bean.TradeParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A request the app frames goes to a socket on 127.0.0.1, is decoded there with PacketCodec /
 * Crypto / RecordSet / RecordTable, and the reply framed there comes back through the client's
 * own parser to its handler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocolRoundTripTest {
    private QlMobileApp app;
    private final BlockingQueue<Message> replies = new LinkedBlockingQueue<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) copies the message, since the looper recycles the original once
            // handleMessage returns.
            replies.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() {
        app = QlMobileApp.getInstance();
        // The app must be initialised with the Robolectric application before any client is built
        // from it.
        app.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void quoteLoginReplyIsExpandedAndParsed() throws Exception {
        // Port 0 lets the system choose a free port, which is read back with getLocalPort.
        ServerSocket server = new ServerSocket(0);
        DataClient client = new DataClient(app);
        // Address entries take the form ip:port|label.
        client.setAddresses(new String[]{"127.0.0.1:" + server.getLocalPort() + "|行情"}, 1);
        client.setHandler(handler);
        TradeParams params = new TradeParams();
        params.passport = "PASS-7";
        LoginRequests.requestHqLogin(client, params);

        // accept blocks until the client has opened its connection.
        Socket socket = server.accept();
        PacketHeader request = new PacketHeader();
        byte[] body = readFrame(socket.getInputStream(), request);
        assertEquals(144, request.mainType);
        assertEquals(7, request.childType);
        RecordSet login = new RecordSet();
        // The login body is parsed as a plain record set with no decryption step, and field 71
        // must hold the passport that was set.
        login.parseHeader(body, 0, body.length);
        login.moveToFirst();
        assertEquals("PASS-7", login.getString(71));

        RecordSet reply = new RecordSet();
        reply.setString(46, "");
        reply.setString(38, "行情公告");
        byte[] plain = new byte[4096];
        // The returned length, not the 4096-byte buffer size, bounds what gets compressed.
        int plainLength = reply.serializeRows(0, 1, plain, 0, plain.length);
        byte[] zipped = LzwEncoder.compress(plain, 0, plainLength);
        // The reply header echoes page id, main and child type and request code from the request.
        PacketHeader header = replyHeader(request, 77);
        // zip = 1 marks the body as compressed, and the test expects the client to expand it
        // before parsing field 38.
        header.zip = 1;
        send(socket.getOutputStream(), header, zipped, zipped.length);

        Message msg = awaitReply();
        // The handler message carries what = 100, the child type (7) in arg1 and the main type
        // (144) in arg2.
        assertEquals(100, msg.what);
        assertEquals(7, msg.arg1);
        assertEquals(144, msg.arg2);
        RecordSet parsed = (RecordSet) msg.obj;
        parsed.moveToFirst();
        assertEquals("行情公告", parsed.getString(38));
        client.disconnect();
        socket.close();
        server.close();
    }

    @Test
    public void tradeKeyExchangeThenOrder() throws Exception {
        ServerSocket server = new ServerSocket(0);
        TradeClient client = new TradeClient(app);
        app.mTradeqqNet = client;
        client.sortAddresses(new String[]{"127.0.0.1:" + server.getLocalPort() + "|期权"}, 1);
        client.setHandler(handler);
        // connect starts the key exchange by itself, so the first frame read below is [146,0].
        client.connect();

        // [146,0]: the seed arrives under the fixed key; the reply goes under the key of that seed
        Socket socket = server.accept();
        PacketHeader request = new PacketHeader();
        byte[] body = readFrame(socket.getInputStream(), request);
        assertEquals(146, request.mainType);
        assertEquals(0, request.childType);
        // crypt = 1 marks the body as encrypted, and it decrypts under the fixed
        // Crypto.initialKey.
        assertEquals(1, request.crypt);
        RecordSet hello = decryptSet(body, Crypto.initialKey);
        assertEquals("20090514.01", hello.getString(20));
        byte[] clientKey = new byte[17];
        // The reply to the hello must be encrypted under a key derived from the seed the client
        // sent in field 21.
        Crypto.deriveKey(hello.getString(21).getBytes(), 1024, clientKey, 16);
        RecordSet keyReply = new RecordSet();
        keyReply.setString(20, "stand-in");
        // Field 21 carries the server seed; the session key used for the order below is derived
        // from this same string.
        keyReply.setString(21, "SERVERSEED0123456789");
        sendEncrypted(socket.getOutputStream(), replyHeader(request, 99), keyReply, clientKey);
        Message msg = awaitReply();
        assertEquals(100, msg.what);
        // arg1 0 shows the client decoded the reply to child type 0.
        assertEquals(0, msg.arg1);

        // [146,213]: a RecordTable under the session key; the order number comes back in field 29
        byte[] sessionKey = new byte[17];
        // The test derives the session key from the server seed itself, so it can decrypt the
        // order body here.
        Crypto.deriveKey("SERVERSEED0123456789".getBytes(), 20, sessionKey, 16);
        TradeOrderInfo order = new TradeOrderInfo();
        order.accountId = "880001";
        order.accountToken = "TOKEN";
        order.stockAccount = "A000001";
        order.optionCode = "10002345";
        order.quantity = 3;
        client.sendRequest213(order);
        body = readFrame(socket.getInputStream(), request);
        assertEquals(213, request.childType);
        // With tableFlag set, the body is read as a RecordTable rather than a RecordSet.
        assertEquals(1, request.tableFlag);
        // Decryption overwrites body in place, and only the returned length is parsed.
        int length = Crypto.decrypt(body, 0, body.length, body, 0, body.length, sessionKey);
        RecordTable table = new RecordTable();
        table.loadHeader(body, 0, length);
        table.moveFirst();
        assertEquals("10002345", table.getString(736));
        // The quantity 3 arrives as the string "3" in field 360.
        assertEquals("3", table.getString(360));
        RecordSet orderReply = new RecordSet();
        orderReply.setString(29, "W0001");
        sendEncrypted(socket.getOutputStream(), replyHeader(request, 99), orderReply, sessionKey);
        msg = awaitReply();
        assertEquals(213, msg.arg1);
        // For the order reply, obj is the order number string taken from field 29, not a record
        // set.
        assertEquals("W0001", msg.obj);
        client.closeConnect();
        socket.close();
        server.close();
    }

    /**
     * Reads one frame in two steps. First the 16-byte header is read, and checkData decodes it to
     * learn bodyLength; then exactly that many body bytes are read. checkData then runs on the
     * whole frame and must report every byte consumed, and the body is returned without the
     * header.
     */
    private static byte[] readFrame(InputStream in, PacketHeader header) throws Exception {
        DataInputStream data = new DataInputStream(in);
        byte[] head = new byte[16];
        // readFully keeps reading until all 16 bytes arrive, so a header split across TCP reads is
        // still read whole.
        data.readFully(head);
        PacketCodec.checkData(head, 16, header);
        assertEquals(PacketCodec.SIGN, header.sign);
        // copyOf keeps the header bytes and pads to the full frame size. For example, a 40-byte
        // body gives a 56-byte array whose body fills offsets 16 to 55.
        byte[] frame = Arrays.copyOf(head, 16 + header.bodyLength);
        data.readFully(frame, 16, header.bodyLength);
        assertEquals(frame.length, PacketCodec.checkData(frame, frame.length, header));
        return Arrays.copyOfRange(frame, 16, frame.length);
    }

    private static PacketHeader replyHeader(PacketHeader request, int sessionId) {
        PacketHeader header = new PacketHeader();
        header.sign = PacketCodec.SIGN;
        header.dataFlag = 1;
        header.packageCount = 1;
        header.sessionId = sessionId;
        header.pageId = request.pageId;
        header.mainType = request.mainType;
        header.childType = request.childType;
        header.requestCode = request.requestCode;
        return header;
    }

    /**
     * The body is copied in after a 16-byte gap and bodyLength is set before the header is written
     * into that gap, so the header always states the real length.
     */
    private static void send(OutputStream out, PacketHeader header, byte[] body, int length) throws Exception {
        byte[] frame = new byte[16 + length];
        System.arraycopy(body, 0, frame, 16, length);
        header.bodyLength = length;
        PacketCodec.writeHeader(header, frame, 0);
        out.write(frame);
        out.flush();
    }

    /**
     * Serialises one row, encrypts it in place in the same buffer under key, sets crypt and sends
     * the encrypted length. The encrypted output must fit in the 4096-byte buffer.
     */
    private static void sendEncrypted(OutputStream out, PacketHeader header, RecordSet reply, byte[] key) throws Exception {
        byte[] buffer = new byte[4096];
        int length = reply.serializeRows(0, 1, buffer, 0, buffer.length);
        length = Crypto.encrypt(buffer, 0, length, buffer, 0, buffer.length, key);
        header.crypt = 1;
        send(out, header, buffer, length);
    }

    private static RecordSet decryptSet(byte[] body, byte[] key) {
        int length = Crypto.decrypt(body, 0, body.length, body, 0, body.length, key);
        RecordSet set = new RecordSet();
        set.parseHeader(body, 0, length);
        set.moveToFirst();
        return set;
    }

    /**
     * Tries up to 200 rounds of 50 ms, about 10 seconds in all. Each round idles the main looper
     * first so posted handler messages are delivered. If nothing arrives, the test fails.
     */
    private Message awaitReply() throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Message msg = replies.poll(50, TimeUnit.MILLISECONDS);
            if (msg != null) {
                return msg;
            }
        }
        // assertNotNull on null always throws, so the return below is never reached.
        assertNotNull("no reply reached the handler", null);
        return null;
    }
}
