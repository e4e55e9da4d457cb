package stub.server;

import app.dataset.PacketCodec;
import app.dataset.PacketHeader;
import app.dataset.RecordSet;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One listening port of the stand-in: reads the app's frames (16-byte header, PacketCodec) and
 * answers each with the handler registered for its (main, child) type. Each connection has its
 * own session id, carried in every reply (the app's clients keep the first one they see).
 */
final class Port {
    /** One function of a port: gives the reply to a request, or null for no reply. */
    interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** A request frame as the app sent it. */
    static final class Request {
        final PacketHeader header;
        final byte[] body;
        final Connection connection;

        Request(PacketHeader header, byte[] body, Connection connection) {
            this.header = header;
            this.body = body;
            this.connection = connection;
        }

        int mainType() {
            return header.mainType;
        }

        int childType() {
            return header.childType;
        }

        int pageId() {
            return header.pageId;
        }

        /** The body read as a RecordSet (the app's MDBF requests). */
        RecordSet recordSet() {
            RecordSet rs = new RecordSet();
            if (rs.parseHeader(body, 0, body.length) < 0) {
                throw new IllegalArgumentException("body is not a RecordSet");
            }
            rs.moveToFirst();
            return rs;
        }
    }

    /** Reply bodies, one per package; or an error text (error flag set). */
    static final class Reply {
        final List<byte[]> packages = new ArrayList<>();
        boolean error;
        int errorCode;
        /** body is a RecordTable (trade clients) */
        boolean table;
        /** data flag 2: the app posts it as a push (what 101) */
        boolean push;
        /** bodies already encrypted by the sender (crypt 1; trade ports, see TradeSession) */
        boolean crypt;
        /** child type of these frames when not the request's (-1: the request's) */
        int childType = -1;
        /** a reply sent right after this one, e.g. one of another child type */
        Reply then;

        static Reply of(byte[]... bodies) {
            Reply r = new Reply();
            Collections.addAll(r.packages, bodies);
            return r;
        }

        static Reply of(RecordSet rs) {
            byte[] buf = new byte[65536];
            int n = rs.writeTo(buf, 0, buf.length);
            byte[] body = new byte[n];
            System.arraycopy(buf, 0, body, 0, n);
            return of(body);
        }

        static Reply error(int code, String text) {
            Reply r = of(text.getBytes(Out.GBK));
            r.error = true;
            r.errorCode = code;
            return r;
        }
    }

    /** Per-connection state; handlers may keep their own values in attributes. */
    static final class Connection {
        final int sessionId;
        final Map<String, Object> attributes = new HashMap<>();
        private OutputStream out;
        /** The connection's push, one at a time as the quote server keeps it: a request and its function. */
        private volatile Request pushRequest;
        private volatile Handler pushHandler;

        Connection(int sessionId) {
            this.sessionId = sessionId;
        }

        /** From now on the handler's reply to request is pushed every PUSH_MILLIS (replaces the former push). */
        void subscribe(Request request, Handler handler) {
            pushHandler = null;
            pushRequest = request;
            pushHandler = handler;
        }

        /** Stops the push if it answers requests of this type. */
        void unsubscribe(int mainType, int childType) {
            Request r = pushRequest;
            if (r != null && r.mainType() == mainType && r.childType() == childType) {
                pushHandler = null;
            }
        }

        /** Writes a reply (and the replies chained to it) as frames answering request. */
        synchronized void send(PacketHeader request, Reply reply) throws IOException {
            for (Reply r = reply; r != null; r = r.then) {
                out.write(frame(request, r, sessionId));
            }
            out.flush();
        }

        private void push() {
            Handler h = pushHandler;
            Request r = pushRequest;
            if (h == null || r == null) {
                return;
            }
            try {
                Reply reply = h.handle(r);
                if (reply != null && !reply.error) {
                    reply.push = true;
                    send(r.header, reply);
                }
            } catch (Exception e) {
                pushHandler = null;
            }
        }
    }

    /** How often subscribed lists are pushed. */
    static final long PUSH_MILLIS = 2000;

    private static final AtomicInteger SESSIONS = new AtomicInteger(0x5100);

    final String name;
    final int port;
    private final Map<Integer, Handler> handlers = new HashMap<>();
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    private ServerSocket server;
    private Thread acceptor;

    Port(String name, int port) {
        this.name = name;
        this.port = port;
    }

    Port on(int mainType, int childType, Handler handler) {
        handlers.put(mainType << 8 | childType, handler);
        return this;
    }

    void listen(String host) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        acceptor = new Thread(this::acceptLoop, "standin-" + name);
        acceptor.setDaemon(true);
        acceptor.start();
        Thread pusher = new Thread(this::pushLoop, "standin-" + name + "-push");
        pusher.setDaemon(true);
        pusher.start();
    }

    private void pushLoop() {
        while (!server.isClosed()) {
            try {
                Thread.sleep(PUSH_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            for (Connection c : connections) {
                c.push();
            }
        }
    }

    void close() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        if (acceptor != null) {
            try {
                acceptor.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Resets every open connection (as a network failure does) and keeps listening. */
    void reset() {
        for (Socket s : open) {
            try {
                s.setSoLinger(true, 0);
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                open.add(s);
                Thread t = new Thread(() -> serve(s), "standin-" + name + "-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        Connection connection = new Connection(SESSIONS.incrementAndGet());
        try (Socket s = socket) {
            s.setTcpNoDelay(true);
            InputStream in = s.getInputStream();
            connection.out = s.getOutputStream();
            connections.add(connection);
            byte[] head = new byte[PacketCodec.HEADER_LENGTH];
            while (readFully(in, head, head.length)) {
                PacketHeader header = new PacketHeader();
                if (PacketCodec.checkData(head, head.length, header) < 0) {
                    log("bad frame sign, closing");
                    break;
                }
                byte[] body = new byte[header.bodyLength];
                if (!readFully(in, body, body.length)) {
                    break;
                }
                Reply reply = dispatch(new Request(header, body, connection));
                if (reply != null) {
                    connection.send(header, reply);
                }
            }
        } catch (SocketException e) {
            // closed by the peer or by stop()
        } catch (IOException e) {
            log("connection: " + e);
        } finally {
            connections.remove(connection);
            open.remove(socket);
        }
    }

    private Reply dispatch(Request request) {
        String type = "[" + request.mainType() + "," + request.childType() + "]";
        Handler handler = handlers.get(request.mainType() << 8 | request.childType());
        if (handler == null) {
            log(type + " not served here");
            return Reply.error(1, "服务器不支持该功能" + type);
        }
        try {
            return handler.handle(request);
        } catch (Exception e) {
            StackTraceElement[] at = e.getStackTrace();
            log(type + " failed: " + e + (at.length > 0 ? " at " + at[0] : ""));
            return Reply.error(2, "请求处理失败" + type + ": " + e.getMessage());
        }
    }

    /** The reply frames: request's types, page id and request code echoed, zip 0, crypt 0. */
    static byte[] frame(PacketHeader request, Reply reply, int sessionId) {
        int total = 0;
        for (byte[] body : reply.packages) {
            total += PacketCodec.HEADER_LENGTH + body.length;
        }
        byte[] frames = new byte[total];
        int at = 0;
        for (int i = 0; i < reply.packages.size(); i++) {
            byte[] body = reply.packages.get(i);
            PacketHeader h = new PacketHeader();
            h.sign = PacketCodec.SIGN;
            h.dataFlag = (byte) (reply.push ? 2 : 1);
            h.errorFlag = (byte) (reply.error ? 1 : 0);
            h.crypt = (byte) (reply.crypt ? 1 : 0);
            h.errorCode = reply.errorCode;
            h.tableFlag = (byte) (reply.table ? 1 : 0);
            h.pageId = request.pageId;
            h.bodyLength = body.length;
            h.packageCount = (short) reply.packages.size();
            h.packageNo = (short) i;
            h.sessionId = sessionId;
            h.mainType = request.mainType;
            h.childType = reply.childType >= 0 ? (short) reply.childType : request.childType;
            h.requestCode = request.requestCode;
            System.arraycopy(body, 0, frames, at + PacketCodec.HEADER_LENGTH, body.length);
            int n = PacketCodec.writeHeader(h, frames, at);
            if (n < 0) {
                throw new IllegalStateException("reply package too long: " + body.length);
            }
            at += n;
        }
        return frames;
    }

    private static boolean readFully(InputStream in, byte[] buf, int len) throws IOException {
        int got = 0;
        while (got < len) {
            int n = in.read(buf, got, len - got);
            if (n < 0) {
                if (got == 0) {
                    return false;
                }
                throw new EOFException("frame cut short");
            }
            got += n;
        }
        return true;
    }

    void log(String text) {
        System.out.println("[stand-in " + name + ":" + port + "] " + text);
    }
}
