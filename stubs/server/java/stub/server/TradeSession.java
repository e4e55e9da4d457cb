package stub.server;

import app.dataset.ByteUtils;
import app.dataset.Crypto;
import app.dataset.RecordSet;
import app.dataset.RecordTable;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The session of one trade connection: the [146,0] key exchange done with the app's Crypto, the
 * account that [146,1] logged in, requests decrypted and replies encrypted under the session key.
 * Every function of a trade port is registered with {@link #on}, which hands it the session.
 *
 * Keys (TradeClient.login / onLoginReply): the app sends [146,0] {20 version, 21 seed} under a
 * fixed key (Crypto.initialKey on the option port); the reply {20 server name, 21 server seed}
 * goes under MD5(app seed); after it both sides use MD5(server seed).
 *
 * Use:
 * <pre>
 *   TradeSession.on(port, 146, 217, (session, request) -> {
 *       Market.Account account = session.account(session.fields(request));
 *       TradeSession.Rows rows = new TradeSession.Rows();
 *       rows.row().money(23, account.funds.balance);
 *       return session.replySet(rows);
 *   });
 * </pre>
 * A function refuses a request by throwing {@link Refused}: its text goes back in an error
 * frame, which the app shows as the server's message.
 */
final class TradeSession {
    /** A request the server turns down; the text is what the app shows. */
    static final class Refused extends Exception {
        final int code;

        Refused(String text) {
            this(1, text);
        }

        Refused(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    /** One function of a trade port. */
    interface Function {
        Port.Reply handle(TradeSession session, Port.Request request) throws Exception;
    }

    /** A request body read field by field, whether the app sent a RecordSet or a RecordTable. */
    interface Fields {
        String text(int id);

        int number(int id);

        int rows();

        void row(int index);
    }

    /** Plain bytes of one reply package at most (TradeClient reads up to 9100 a frame). */
    static final int MAX_BODY = 6000;

    private static final String ATTRIBUTE = "trade.session";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String SEED_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    private final byte[] key = new byte[17];
    /** Logged in by [146,1]; null before. */
    Market.Account account;
    /** Handed out at login (reply fields 56-59), one per session. */
    final String token = randomText(16);

    private TradeSession() {
    }

    /**
     * Registers [146,0] (key exchange under initialKey) on a trade port. Each exchange starts a
     * new session on the connection: the app repeats it before logging in again.
     */
    static void install(Port port, StandInServer server, String serverName, byte[] initialKey) {
        port.on(146, 0, request -> {
            byte[] plain = decrypt(request.body, initialKey);
            if (plain == null) {
                return Port.Reply.error(1, "密钥交换失败");
            }
            RecordSet hello = new RecordSet();
            hello.parseHeader(plain, 0, plain.length);
            hello.moveToFirst();
            String seed = hello.getString(21);
            TradeSession session = new TradeSession();
            Crypto.deriveKey(seed.getBytes(StandardCharsets.US_ASCII), seed.length(), session.key, 16);
            String serverSeed = randomText(32);
            RecordSet rs = new RecordSet();
            rs.setString(20, serverName);
            rs.setString(21, serverSeed);
            byte[] buf = new byte[1024];
            Port.Reply reply = session.reply(Arrays.copyOf(buf, rs.serializeRows(0, 1, buf, 0, buf.length)));
            // the reply above went under the app's seed; everything after under the server's
            Crypto.deriveKey(serverSeed.getBytes(StandardCharsets.US_ASCII), serverSeed.length(), session.key, 16);
            request.connection.attributes.put(ATTRIBUTE, session);
            server.log(port, "[146,0] key exchange, client version " + hello.getString(20));
            return reply;
        });
    }

    /** Registers a function that runs in the connection's session. */
    static void on(Port port, int mainType, int childType, Function function) {
        port.on(mainType, childType, request -> {
            TradeSession session = (TradeSession) request.connection.attributes.get(ATTRIBUTE);
            if (session == null) {
                return Port.Reply.error(1, "未建立交易会话，请重新登录");
            }
            try {
                return function.handle(session, request);
            } catch (Refused e) {
                return Port.Reply.error(e.code, e.getMessage());
            }
        });
    }

    /** The logged-in account; a request naming another account (field 148) is refused. */
    Market.Account account(Fields request) throws Refused {
        if (account == null) {
            throw new Refused("请先登录交易账户");
        }
        String named = request.text(148);
        if (!named.isEmpty() && !named.equals(account.account)) {
            throw new Refused("账户" + named + "未登录");
        }
        return account;
    }

    /** The request body, decrypted when the app encrypted it. */
    byte[] plain(Port.Request request) throws Refused {
        if (request.header.crypt == 0) {
            return request.body;
        }
        byte[] plain = decrypt(request.body, key);
        if (plain == null) {
            throw new Refused("请求解密失败");
        }
        return plain;
    }

    /** The request's fields: a RecordTable when the frame says so (table flag), else a RecordSet. */
    Fields fields(Port.Request request) throws Refused {
        byte[] plain = plain(request);
        if (request.header.tableFlag == 1) {
            RecordTable table = new RecordTable();
            if (table.loadHeader(plain, 0, plain.length) < 0) {
                throw new Refused("请求格式错误");
            }
            table.moveFirst();
            return new Fields() {
                public String text(int id) { return table.getString(id).trim(); }
                public int number(int id) { return table.getInt(id); }
                public int rows() { return table.getRowCount(); }
                public void row(int index) { table.seekRow(index); }
            };
        }
        RecordSet set = new RecordSet();
        if (set.parseHeader(plain, 0, plain.length) < 0) {
            throw new Refused("请求格式错误");
        }
        set.moveToFirst();
        return new Fields() {
            public String text(int id) { return set.getString(id).trim(); }
            public int number(int id) { return set.getInt(id); }
            public int rows() { return set.getRowCount(); }
            public void row(int index) { set.moveTo(index); }
        };
    }

    /** A reply of the given plain package bodies, encrypted under the session key. */
    Port.Reply reply(byte[]... bodies) {
        byte[][] sealed = new byte[bodies.length][];
        for (int i = 0; i < bodies.length; i++) {
            byte[] out = new byte[bodies[i].length + 48];
            int n = Crypto.encrypt(bodies[i], 0, bodies[i].length, out, 0, out.length, key);
            sealed[i] = Arrays.copyOf(out, n);
        }
        Port.Reply reply = Port.Reply.of(sealed);
        reply.crypt = true;
        return reply;
    }

    /** Rows as a RecordSet reply (the form TradeClient's default [146,x] parsers read). */
    Port.Reply replySet(Rows rows) {
        return reply(rows.packages(false));
    }

    /** Rows as a RecordTable reply (table flag set: TradeClient's onPartialRecordReply). */
    Port.Reply replyTable(Rows rows) {
        Port.Reply reply = reply(rows.packages(true));
        reply.table = true;
        return reply;
    }

    private static byte[] decrypt(byte[] body, byte[] key) {
        byte[] out = new byte[body.length];
        int n = Crypto.decrypt(body, 0, body.length, out, 0, out.length, key);
        return n < 0 ? null : Arrays.copyOf(out, n);
    }

    static String randomText(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(SEED_CHARS.charAt(RANDOM.nextInt(SEED_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Reply rows, written as a RecordSet (u8 field ids; the app reads ids up to 100) or a
     * RecordTable (i32 ids). Text is plain bytes when ASCII, else UTF-16 (type 3), which the
     * app reads the same whatever its charset; numbers are 4-byte ints (type 1). Each field takes
     * the width of its longest value. Money and prices are sent as text, as the app reads them.
     */
    static final class Rows {
        private final List<Map<Integer, Object>> rows = new ArrayList<>();
        /** field id -> 0 text, 1 int, 3 UTF-16 text, in the order first written */
        private final Map<Integer, Integer> types = new LinkedHashMap<>();
        private Map<Integer, Object> current;

        /** Starts a new row; the puts after it fill that row. */
        Rows row() {
            current = new HashMap<>();
            rows.add(current);
            return this;
        }

        Rows put(int id, String value) {
            String s = value == null ? "" : value;
            current.put(id, s);
            boolean ascii = StandardCharsets.US_ASCII.newEncoder().canEncode(s);
            Integer type = types.get(id);
            types.put(id, type != null && type == 3 || !ascii ? 3 : 0);
            return this;
        }

        Rows put(int id, int value) {
            current.put(id, value);
            types.putIfAbsent(id, 1);
            return this;
        }

        /** Money or a price as text with the given decimals. */
        Rows put(int id, double value, int decimals) {
            return put(id, String.format(Locale.ROOT, "%." + decimals + "f", value));
        }

        Rows money(int id, double value) {
            return put(id, value, 2);
        }

        int size() {
            return rows.size();
        }

        private int width(int id, int type) {
            if (type == 1) {
                return 4;
            }
            int w = type == 3 ? 2 : 1;
            for (Map<Integer, Object> row : rows) {
                Object v = row.get(id);
                if (v != null) {
                    String s = String.valueOf(v);
                    w = Math.max(w, type == 3 ? s.length() * 2 : s.getBytes(StandardCharsets.US_ASCII).length);
                }
            }
            return w;
        }

        private void writeValue(Out out, Object v, int type, int width) {
            if (type == 1) {
                out.i32(v instanceof Integer ? (Integer) v : 0);
            } else if (type == 3) {
                String s = v == null ? "" : String.valueOf(v);
                byte[] b = new byte[width];
                for (int i = 0; i < s.length() && 2 * i + 1 < width; i++) {
                    ByteUtils.writeChar(b, 2 * i, s.charAt(i));
                }
                out.bytes(b, 0, width);
            } else {
                out.text(v == null ? "" : String.valueOf(v), width, StandardCharsets.US_ASCII);
            }
        }

        /** Package bodies, each at most MAX_BODY bytes (at least one row a package). */
        byte[][] packages(boolean table) {
            List<Integer> ids = new ArrayList<>(types.keySet());
            int[] widths = new int[ids.size()];
            int rowBytes = 0;
            for (int i = 0; i < ids.size(); i++) {
                widths[i] = width(ids.get(i), types.get(ids.get(i)));
                rowBytes += widths[i];
            }
            int head = table ? 8 + 7 * ids.size() : 7 + 4 * ids.size();
            int perPackage = Math.max(1, (MAX_BODY - head) / Math.max(1, rowBytes));
            List<byte[]> out = new ArrayList<>();
            int start = 0;
            do {
                int n = Math.min(perPackage, rows.size() - start);
                Out o = new Out();
                if (table) {
                    o.u16(ids.size()).u16(rows.size()).u16(start).u16(n);
                } else {
                    o.u8(ids.size()).u16(rows.size()).u16(start).u16(n);
                }
                for (int i = 0; i < ids.size(); i++) {
                    if (table) {
                        o.i32(ids.get(i));
                    } else {
                        o.u8(ids.get(i));
                    }
                    o.u16(widths[i]).u8(types.get(ids.get(i)));
                }
                for (int r = start; r < start + n; r++) {
                    for (int i = 0; i < ids.size(); i++) {
                        writeValue(o, rows.get(r).get(ids.get(i)), types.get(ids.get(i)), widths[i]);
                    }
                }
                out.add(o.toBytes());
                start += n;
            } while (start < rows.size());
            return out.toArray(new byte[0][]);
        }
    }
}
