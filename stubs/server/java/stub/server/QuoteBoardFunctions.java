package stub.server;

import app.dataset.ByteUtils;
import stub.server.Market.Instrument;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Quote port (行情), the quote board functions: option board list [145,12], watchlist upload
 * [145,53], ranking and watchlist lists [145,17], T-type report [145,27], contract report
 * [145,28], code search [145,11]. Lists are computed from the market data and the request
 * (codes, underlying and month, filters, sort, paging). A list request that names push fields
 * subscribes its connection to that list (Port pushes it again every PUSH_MILLIS); the same
 * request without push fields stops it.
 */
final class QuoteBoardFunctions {
    private static final int ALL = 0xFFFF;
    /** Sort market of the stock market screen's index list (StockRequestHelper.requestZS): the Shanghai and Shenzhen indices. */
    private static final int INDEX_LIST = 101;

    private QuoteBoardFunctions() {
    }

    /** A list reply and whether the request asked for pushes. */
    private static final class Answer {
        final Port.Reply reply;
        final boolean push;

        Answer(Port.Reply reply, boolean push) {
            this.reply = reply;
            this.push = push;
        }
    }

    private interface ListFunction {
        Answer answer(Port.Request request);
    }

    static void install(Port port, StandInServer server) {
        Market market = server.market();
        // the watchlist last uploaded by [145,53], on whichever quote connection (the app uploads
        // on both of its quote connections; the stand-in has one user)
        AtomicReference<List<Instrument>> watchlist = new AtomicReference<>(new ArrayList<>());

        // [145,12] 期权报价: u8 count, 1 byte skipped, count x (u8 market, code[8]), field list,
        // push field list. Reply (parseStockList): the known instruments in request order.
        list(port, 12, request -> {
            byte[] b = request.body;
            int count = b[0] & 0xFF;
            int at = 2;
            List<Instrument> rows = new ArrayList<>();
            for (int i = 0; i < count; i++, at += 9) {
                Instrument s = market.find(b[at] & 0xFF, code(b, at + 1, 8));
                if (s != null && !rows.contains(s)) {
                    rows.add(s);
                }
            }
            byte[] types = keyed(QuoteFunctions.knownTypes(b, at));
            server.log(port, "[145,12] board: " + rows.size() + " of " + count + " codes");
            return new Answer(QuoteFunctions.listReply(rows, types, market), pushAsked(b, at));
        });

        // [145,53] 上传自选: text fields "key\1value" joined by \2; field 4 the code list, each
        // entry market (01, 02, 18, ...) and code, ending in ','. The list is kept for [145,17].
        // Reply: 1 action, 2 user, 3 date and time, 4 the codes taken, 5 update flag.
        port.on(145, 53, request -> {
            Map<Integer, String> in = textFields(request.body);
            List<Instrument> list = new ArrayList<>();
            StringBuilder taken = new StringBuilder();
            for (String entry : in.getOrDefault(4, "").split(",")) {
                Instrument s = byWatchKey(market, entry.trim());
                if (s != null && !list.contains(s)) {
                    list.add(s);
                    taken.append(watchKey(s)).append(',');
                }
            }
            watchlist.set(list);
            server.log(port, "[145,53] watchlist of " + list.size());
            String text = "1\u0001" + in.getOrDefault(1, "0")
                    + "\u00022\u0001" + in.getOrDefault(2, "")
                    + "\u00023\u0001" + String.format("%08d %06d", market.tradingDay, 0)
                    + "\u00024\u0001" + taken
                    + "\u00025\u00011";
            byte[] t = text.getBytes(StandardCharsets.US_ASCII);
            return Port.Reply.of(new Out().bytes(t, 0, t.length).u8(0).toBytes());
        });

        // [145,17] 排名/自选: u8 market, u8 security type, u8 sort, u16 start, u16 count, field
        // list, push field list. Market 0 is the uploaded watchlist; otherwise
        // the market's instruments (of the security type when not 0; futures exchange boards:
        // FuturesQuoteFunctions). Reply (parseStockGroup):
        // the 7 request bytes, u16 count, the fields, the rows.
        list(port, 17, request -> {
            byte[] b = request.body;
            int mkt = b[0] & 0xFF;
            int type = b[1] & 0xFF;
            List<Instrument> rows = new ArrayList<>();
            if (mkt == 0) {
                rows.addAll(watchlist.get());
            } else {
                int futures = FuturesQuoteFunctions.boardMarket(mkt, type);
                for (Instrument s : all(market)) {
                    if (futures != 0 ? s.market == futures : mkt == INDEX_LIST ? s.market <= 2 && s.type == 1 : s.market == mkt && (type == 0 || s.type == type)) {
                        rows.add(s);
                    }
                }
            }
            sort(rows, b[2] & 0xFF, market);
            rows = page(rows, ByteUtils.readShort(b, 3) & 0xFFFF, ByteUtils.readShort(b, 5) & 0xFFFF);
            byte[] types = keyed(QuoteFunctions.knownTypes(b, 7));
            server.log(port, "[145,17] market " + mkt + " type " + type + ": " + rows.size() + " rows");
            Port.Reply reply = new Port.Reply();
            for (List<Instrument> part : packages(rows, types, 10)) {
                Out out = new Out().bytes(b, 0, 7).u16(part.size());
                reply.packages.add(records(out, part, types, market));
            }
            return new Answer(reply, pushAsked(b, 7));
        });

        // [145,27] T型报表: u8 market, code[8] of the underlying, u8 type, i32 month yyyyMM, u16
        // sort, u16 count (0 / 0xFFFF all), 14 bytes, then (with push) the field list and the
        // push list; without them the push stops and the list is empty.
        // Reply (parseRecordsV1): per strike of that month the call then the put. Head: the 14
        // request bytes, u16 total @14, u16 start @16, u16 count @18, fields @32.
        list(port, 27, request -> {
            byte[] b = request.body;
            Instrument u = market.find(b[0] & 0xFF, code(b, 1, 8));
            int month = ByteUtils.readInt(b, 10);
            List<Instrument> rows = new ArrayList<>();
            if (u != null) {
                List<Integer> months = market.monthsOf(u);
                if (!months.contains(month) && !months.isEmpty()) {
                    month = months.get(0);
                }
                for (Instrument o : market.optionsOf(u)) {
                    if (o.month() == month) {
                        rows.add(o);
                    }
                }
                rows.sort(Comparator.comparingDouble((Instrument o) -> o.strike).thenComparing(o -> o.kind));
            }
            rows = page(rows, 0, ByteUtils.readShort(b, 16) & 0xFFFF);
            boolean fields = b.length > 32;
            // the strike (26) as well: the T table is laid out by it; and the best bid and ask
            // (70, 71): the hedge screens price 对手价/挂单价 of a row from them
            byte[] types = fields ? keyed(QuoteFunctions.knownTypes(b, 32), 26, 70, 71) : new byte[0];
            if (!fields) {
                rows.clear();
            }
            server.log(port, "[145,27] T report " + (u == null ? "?" : u.code) + " " + month + ": " + rows.size() + " options");
            return new Answer(report(b, 14, rows, types, market), fields && pushAsked(b, 32));
        });

        // [145,28] 合约报价: u8 market, code[8] of the underlying, i8 direction (-1 all, 0 call,
        // 1 put), i8 expiry (-1 all, n: the underlying's n-th month), i8 moneyness (-1 all, 0..5
        // deep in the money .. deep out of the money), i8 activity (-1 all, 0 very active, 1 active,
        // 2 inactive: thirds by volume), u8 filter flag, u8 sort, u16 start, u16 count, 13 bytes,
        // field list, push list. Reply (parseRecordsV2): the 15 request bytes, u16 total @15,
        // u16 start @17, u16 count @19, fields @32.
        list(port, 28, request -> {
            byte[] b = request.body;
            Instrument u = market.find(b[0] & 0xFF, code(b, 1, 8));
            List<Instrument> rows = new ArrayList<>();
            // market 0 with no code (合约选择 "全部"): the contracts of every underlying
            List<Instrument> underlyings = u != null ? List.of(u) : b[0] == 0 ? market.underlyings() : List.of();
            for (Instrument under : underlyings) {
                u = under;
                List<Instrument> options = market.optionsOf(u);
                List<Integer> months = market.monthsOf(u);
                int direction = b[9], expiry = b[10], moneyness = b[11], activity = b[12];
                for (Instrument o : options) {
                    if (direction >= 0 && ("P".equals(o.kind) ? 1 : 0) != direction) {
                        continue;
                    }
                    if (expiry >= 0 && (expiry >= months.size() || o.month() != months.get(expiry))) {
                        continue;
                    }
                    if (moneyness >= 0 && moneynessClass(o, u) != moneyness) {
                        continue;
                    }
                    if (activity >= 0 && activityClass(o, options) != activity) {
                        continue;
                    }
                    rows.add(o);
                }
            }
            if (!underlyings.isEmpty()) {
                rows.sort(Comparator.comparingInt((Instrument o) -> o.expiry)
                        .thenComparingDouble(o -> o.strike).thenComparing(o -> o.kind));
                sort(rows, b[14] & 0xFF, market);
            }
            rows = page(rows, ByteUtils.readShort(b, 15) & 0xFFFF, ByteUtils.readShort(b, 17) & 0xFFFF);
            byte[] types = keyed(QuoteFunctions.knownTypes(b, 32));
            server.log(port, "[145,28] contracts of " + (u == null ? "?" : u.code) + ": " + rows.size());
            return new Answer(report(b, 15, rows, types, market), pushAsked(b, 32));
        });

        // [145,11] 代码查询: code[8] typed so far, u8 mode (1, 2), u8 count, markets. Reply
        // (parseStockNames): u8 count, 1 byte, then per match u8 market, code[8], u8 type, name
        // (40 bytes in mode 2, where the app reads full-width names, else 16). Codes starting with
        // the text, then names containing it; empty text finds nothing.
        port.on(145, 11, request -> {
            byte[] b = request.body;
            String key = code(b, 0, 8).trim().toUpperCase();
            int mode = b[8];
            List<Integer> markets = new ArrayList<>();
            for (int i = 0; i < (b[9] & 0xFF); i++) {
                markets.add(b[10 + i] & 0xFF);
            }
            List<Instrument> found = new ArrayList<>();
            if (!key.isEmpty()) {
                for (Instrument s : all(market)) {
                    if (markets.contains(s.market) && s.code.toUpperCase().startsWith(key)) {
                        found.add(s);
                    }
                }
                for (Instrument s : all(market)) {
                    if (markets.contains(s.market) && !found.contains(s) && s.name.contains(key)) {
                        found.add(s);
                    }
                }
            }
            found = found.subList(0, Math.min(found.size(), 50));
            int nameWidth = mode == 2 ? 40 : 16;
            Out out = new Out().u8(found.size()).u8(0);
            for (Instrument s : found) {
                out.u8(s.market).text(s.code, 8, Out.GBK).u8(s.type).text(s.name, nameWidth, Out.GBK);
            }
            server.log(port, "[145,11] search '" + key + "': " + found.size());
            return Port.Reply.of(out.toBytes());
        });
    }

    /** Registers a list function; its pushes give the same list again, without subscribing anew. */
    private static void list(Port port, int child, ListFunction f) {
        Port.Handler again = request -> f.answer(request).reply;
        port.on(145, child, request -> {
            Answer a = f.answer(request);
            if (a.push) {
                request.connection.subscribe(request, again);
            } else {
                request.connection.unsubscribe(145, child);
            }
            return a.reply;
        });
    }

    /** Whether the push field list after the field list at b[at] names any field. */
    private static boolean pushAsked(byte[] b, int at) {
        int next = at + 1 + (b[at] & 0xFF);
        return next < b.length && (b[next] & 0xFF) > 0;
    }

    private static String code(byte[] b, int at, int width) {
        return new String(b, at, ByteUtils.readLength(b, at, width), StandardCharsets.US_ASCII);
    }

    /**
     * The fields, led by market, code and name (and the extra keys) when the request did not name
     * them: the rows need them.
     */
    private static byte[] keyed(byte[] types, int... extra) {
        Out out = new Out();
        byte[] keys = new byte[3 + extra.length];
        keys[0] = 9;
        keys[1] = 10;
        keys[2] = 30;
        for (int i = 0; i < extra.length; i++) {
            keys[3 + i] = (byte) extra[i];
        }
        for (byte key : keys) {
            boolean named = false;
            for (byte t : types) {
                named |= t == key;
            }
            if (!named) {
                out.u8(key);
            }
        }
        return out.bytes(types, 0, types.length).toBytes();
    }

    /** A report ([145,27], [145,28]) in packages: head of 32 bytes, field list, rows. */
    private static Port.Reply report(byte[] request, int echo, List<Instrument> rows, byte[] types, Market market) {
        Port.Reply reply = new Port.Reply();
        int start = 0;
        for (List<Instrument> part : packages(rows, types, 32)) {
            Out out = new Out().bytes(request, 0, Math.min(echo, request.length)).zeros(Math.max(0, echo - request.length))
                    .u16(rows.size()).u16(start).u16(part.size());
            out.zeros(32 - out.size());
            reply.packages.add(records(out, part, types, market));
            start += part.size();
        }
        return reply;
    }

    /** Appends the field list and the rows to a package head. */
    private static byte[] records(Out out, List<Instrument> rows, byte[] types, Market market) {
        out.u8(types.length).bytes(types, 0, types.length);
        for (Instrument s : rows) {
            for (byte t : types) {
                QuoteFields.write(out, t, s, market);
            }
        }
        return out.toBytes();
    }

    /** The rows split so that each package fits a body; at least one (maybe empty) package. */
    private static List<List<Instrument>> packages(List<Instrument> rows, byte[] types, int head) {
        int per = Math.max(1, (QuoteFunctions.MAX_BODY - head - 1 - types.length) / Math.max(1, QuoteFields.recordWidth(types)));
        List<List<Instrument>> parts = new ArrayList<>();
        for (int from = 0; from < rows.size() || from == 0; from += per) {
            parts.add(rows.subList(from, Math.min(rows.size(), from + per)));
        }
        return parts;
    }

    private static List<Instrument> page(List<Instrument> rows, int start, int count) {
        if (start >= rows.size()) {
            return new ArrayList<>();
        }
        int end = count == 0 || count == ALL ? rows.size() : Math.min(rows.size(), start + count);
        return new ArrayList<>(rows.subList(start, end));
    }

    /**
     * Sorts by the app's sort code (QuoteFieldUtils.getSortType; bit 0x80 descending). Codes with
     * no value here leave the order as it is.
     */
    static void sort(List<Instrument> rows, int sortType, Market market) {
        int code = sortType & 0x7F;
        if (rows.isEmpty() || sortValue(code, rows.get(0)) == null) {
            return;
        }
        Comparator<Instrument> c = Comparator.comparingDouble(s -> sortValue(code, s));
        rows.sort((sortType & 0x80) != 0 ? c.reversed() : c);
    }

    private static Double sortValue(int code, Instrument s) {
        double base = s.isOption() ? s.preSettle : s.preClose;
        switch (code) {
            case 1: return base == 0 ? 0 : (s.last - base) / base;
            case 2: return s.last - base;
            case 3: return s.last;
            case 6: return (double) s.volume;
            case 7: return s.amount;
            case 15: return s.preClose;
            case 16: return s.high;
            case 17: return s.low;
            case 18: return base == 0 ? 0 : (s.high - s.low) / base;
            case 24: return s.open;
            case 29: return s.bids != null && s.bids.length > 0 ? s.bids[0][0] : 0;
            case 31: return s.asks != null && s.asks.length > 0 ? s.asks[0][0] : 0;
            case 38: return (double) s.openInterest;
            default: return null;
        }
    }

    /** 0..5 deep in the money .. deep out of the money, by (S-K)/K for calls, (K-S)/K for puts. */
    private static int moneynessClass(Instrument o, Instrument u) {
        double m = ("P".equals(o.kind) ? o.strike - u.last : u.last - o.strike) / o.strike;
        if (m >= 0.05) return 0;
        if (m >= 0.02) return 1;
        if (m >= 0) return 2;
        if (m > -0.02) return 3;
        if (m > -0.05) return 4;
        return 5;
    }

    /** 0 very active, 1 active, 2 inactive: the option's third among its underlying's by volume. */
    private static int activityClass(Instrument o, List<Instrument> options) {
        int higher = 0;
        for (Instrument x : options) {
            if (x.volume > o.volume) {
                higher++;
            }
        }
        return Math.min(2, higher * 3 / options.size());
    }

    /** The instruments, copied under the market's lock (orders may change them). */
    private static List<Instrument> all(Market market) {
        synchronized (market) {
            return new ArrayList<>(market.instruments);
        }
    }

    /** The app's watchlist entry: market as 01/02 for Shanghai/Shenzhen, else as is, then code. */
    static String watchKey(Instrument s) {
        return (s.market == 1 || s.market == 2 ? "0" + s.market : String.valueOf(s.market)) + s.code;
    }

    private static Instrument byWatchKey(Market market, String key) {
        for (Instrument s : all(market)) {
            if (watchKey(s).equals(key)) {
                return s;
            }
        }
        return null;
    }

    /** Text fields "key\1value", joined by \2, up to a 0 byte. */
    private static Map<Integer, String> textFields(byte[] body) {
        int end = 0;
        while (end < body.length && body[end] != 0) {
            end++;
        }
        Map<Integer, String> fields = new LinkedHashMap<>();
        for (String f : new String(body, 0, end, StandardCharsets.US_ASCII).split("\u0002")) {
            int sep = f.indexOf('\u0001');
            if (sep > 0) {
                try {
                    fields.put(Integer.parseInt(f.substring(0, sep)), f.substring(sep + 1));
                } catch (NumberFormatException ignored) {
                    // not a field
                }
            }
        }
        return fields;
    }
}
