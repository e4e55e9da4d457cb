package stub.server;

import app.dataset.ByteUtils;
import stub.server.Market.Instrument;
import stub.server.QuoteHistory.Bar;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Quote port (行情), the instrument detail functions: single quote [145,10], ticks [145,14],
 * K-line aux list [145,16], K-line bars [145,32], intraday trend [145,33]; and board members
 * [145,24] for the stock market lists. Ticks, intraday points and bars come from QuoteHistory,
 * which makes the day's path and the past from the instrument's data. Volumes go out in shares
 * (QuoteFields.lot). An unknown instrument gets no quote and empty lists.
 */
final class QuoteDetailFunctions {

    private QuoteDetailFunctions() {
    }

    static void install(Port port, StandInServer server) {
        Market market = server.market();

        // [145,10] 单个行情: u8 market, code[8], field list, push field list. Reply
        // (parseSingleRecord): u8 field count, the types, the values. The data file's prices do
        // not move, so nothing is pushed after the reply.
        port.on(145, 10, request -> {
            byte[] b = request.body;
            Instrument s = market.find(b[0] & 0xFF, code(b, 1));
            if (s == null) {
                server.log(port, "[145,10] unknown " + (b[0] & 0xFF) + ":" + code(b, 1) + ", no quote");
                return null;
            }
            server.log(port, "[145,10] quote " + s.code);
            return Port.Reply.of(single(s, QuoteFunctions.knownTypes(b, 9), market));
        });

        // [145,14] 明细: u8 market, code[8], i16 count, field list. Reply (parseDetailList):
        // market, code[8], u16 count, then the day's last count ticks, 26 bytes each: time
        // (seconds since midnight) and price as deltas from the tick before (the first one
        // whole), u8 direction (0 up-tick buy, 1 down-tick sell), i64 volume, i32 open interest
        // change (both in shares), u8 nature (1 多换 .. 11 双平), i32 sequence.
        port.on(145, 14, request -> {
            byte[] b = request.body;
            Instrument s = market.find(b[0] & 0xFF, code(b, 1));
            int count = ByteUtils.readShort(b, 9);
            List<int[]> ticks = new ArrayList<>();
            List<long[]> sizes = new ArrayList<>();
            if (s != null) {
                ticks(s, market, ticks, sizes);
                int from = count > 0 ? Math.max(0, ticks.size() - count) : 0;
                ticks = ticks.subList(from, ticks.size());
                sizes = sizes.subList(from, sizes.size());
            }
            Out out = new Out().bytes(b, 0, 9).u16(ticks.size());
            int time = 0;
            int price = 0;
            for (int i = 0; i < ticks.size(); i++) {
                int[] t = ticks.get(i);
                out.i32(t[0] - time).i32(t[1] - price).u8(t[2]).i64(sizes.get(i)[0] * QuoteFields.lot(s))
                        .i32((int) (sizes.get(i)[1] * QuoteFields.lot(s))).u8(t[3]).i32(t[4]);
                time = t[0];
                price = t[1];
            }
            server.log(port, "[145,14] ticks of " + code(b, 1) + ": " + ticks.size());
            return Port.Reply.of(out.toBytes());
        });

        // [145,16] K线辅助表 (on the spare quote connection): u8 market, code[8], u8 period (as in
        // [145,32]; the app asks 1, day), i32, i32 count (0 all), ... Reply (parseTradeList) in
        // packages: the 9 request bytes, u16 records in the package, 48-byte records, the last
        // count bars of the period: i32 open, high, low, close, settlement, 0, i64 time (as in
        // [145,32]), i32 0, 0, i64 volume. The app keeps only the time of each.
        port.on(145, 16, request -> {
            byte[] b = request.body;
            Instrument s = market.find(b[0] & 0xFF, code(b, 1));
            int period = b[9] & 0xFF;
            List<Bar> bars = s == null ? new ArrayList<>() : QuoteHistory.bars(s, market, period, Integer.MAX_VALUE, ByteUtils.readInt(b, 14));
            boolean minutes = QuoteHistory.spanMinutes(period) > 0;
            int per = (QuoteFunctions.MAX_BODY - 11) / 48;
            Port.Reply reply = new Port.Reply();
            for (int from = 0; from < bars.size() || from == 0; from += per) {
                List<Bar> part = bars.subList(from, Math.min(bars.size(), from + per));
                Out out = new Out().bytes(b, 0, 9).u16(part.size());
                for (Bar bar : part) {
                    out.i32(s.scaled(bar.open)).i32(s.scaled(bar.high)).i32(s.scaled(bar.low)).i32(s.scaled(bar.close))
                            .i32(s.scaled(bar.settle)).i32(0).i64(minutes ? packedTime(bar) : bar.date).i32(0).i32(0)
                            .i64(bar.volume * QuoteFields.lot(s));
                }
                reply.packages.add(out.toBytes());
            }
            server.log(port, "[145,16] aux list of " + code(b, 1) + " period " + period + ": " + bars.size() + " bars");
            return reply;
        });

        // [145,32] K线: u8 market, code[8], u8 flag, u8 period (0 1 minute, 4 5, 6 15, 7 30,
        // 5 60 minutes, 1 day, 2 week, 3 month), i32 start, i32 last date, u16 count, field list,
        // push field list. Reply (parseSequencedBlock) in packages: market, code[8], flag, period,
        // u16 bars in the package, i32 index of its first bar, i32 total, field list, bars
        // (1 date yyyyMMdd, or for minute bars year<<20|month<<16|day<<11|hour<<6|minute,
        // 2-5 open high low close, 6 volume, 16 amount, 17 open interest, 28 volume as a delta
        // within the package, 29 settlement).
        port.on(145, 32, request -> {
            byte[] b = request.body;
            Instrument s = market.find(b[0] & 0xFF, code(b, 1));
            int period = b[10] & 0xFF;
            int maxDate = ByteUtils.readInt(b, 15);
            int count = ByteUtils.readShort(b, 19) & 0xFFFF;
            byte[] types = barTypes(b, 21);
            List<Bar> bars = s == null ? new ArrayList<>() : QuoteHistory.bars(s, market, period, maxDate, count);
            int width = 0;
            for (byte t : types) {
                width += t == 1 || t == 2 || t == 3 || t == 4 || t == 5 || t == 29 ? 4 : 8;
            }
            int per = Math.max(1, (QuoteFunctions.MAX_BODY - 22 - types.length) / Math.max(1, width));
            Port.Reply reply = new Port.Reply();
            boolean minutes = QuoteHistory.spanMinutes(period) > 0;
            for (int from = 0; from < bars.size() || from == 0; from += per) {
                List<Bar> part = bars.subList(from, Math.min(bars.size(), from + per));
                Out out = new Out().bytes(b, 0, 11).u16(part.size()).i32(from).i32(bars.size())
                        .u8(types.length).bytes(types, 0, types.length);
                for (Bar bar : part) {
                    for (byte t : types) {
                        switch (t) {
                            case 1: out.i32(minutes ? packedTime(bar) : bar.date); break;
                            case 2: out.i32(s.scaled(bar.open)); break;
                            case 3: out.i32(s.scaled(bar.high)); break;
                            case 4: out.i32(s.scaled(bar.low)); break;
                            case 5: out.i32(s.scaled(bar.close)); break;
                            case 6: case 28: out.i64(bar.volume * QuoteFields.lot(s)); break;
                            case 16: out.i64(Math.round(bar.amount)); break;
                            case 17: out.i64(bar.openInterest * QuoteFields.lot(s)); break;
                            default: out.i32(s.scaled(bar.settle)); break;
                        }
                    }
                }
                reply.packages.add(out.toBytes());
            }
            server.log(port, "[145,32] " + code(b, 1) + " period " + period + ": " + bars.size() + " bars");
            return reply;
        });

        // [145,33] 分时走势: u8 market, code[8], i16 first point, field list. Reply
        // (parseTypedList) in packages: market, code[8], u16 total, u16 points in the package,
        // field list, the points of the trading day from the first asked: 1 time HHmm, 2 price,
        // 3 volume, 4 amount, 5 average price (4 decimals), 6/7 bid/ask, 8/9/10 high/low/open of
        // the minute, 18/19 settlement/pre-settlement, 20 minutes since the point before (the
        // package's first: since midnight), 21 ticks, 22 volume as a delta within the package,
        // 23 open interest, 24 its change.
        port.on(145, 33, request -> {
            byte[] b = request.body;
            Instrument s = market.find(b[0] & 0xFF, code(b, 1));
            int first = Math.max(0, ByteUtils.readShort(b, 9));
            byte[] types = trendTypes(b, 11);
            List<Bar> points = new ArrayList<>();
            if (s != null) {
                List<Bar> all = QuoteHistory.today(s, market);
                points = all.subList(Math.min(first, all.size()), all.size());
            }
            int width = 0;
            for (byte t : types) {
                width += t == 3 || t == 4 || t == 22 || t == 23 || t == 24 ? 8 : t == 20 || t == 21 ? 2 : 4;
            }
            int per = Math.max(1, (QuoteFunctions.MAX_BODY - 14 - types.length) / Math.max(1, width));
            Port.Reply reply = new Port.Reply();
            long preOi = s == null ? 0 : s.preOpenInterest;
            for (int from = 0; from < points.size() || from == 0; from += per) {
                List<Bar> part = points.subList(from, Math.min(points.size(), from + per));
                Out out = new Out().bytes(b, 0, 9).u16(points.size()).u16(part.size())
                        .u8(types.length).bytes(types, 0, types.length);
                int lastMinute = 0;
                for (int i = 0; i < part.size(); i++) {
                    Bar p = part.get(i);
                    int minute = p.time / 100 * 60 + p.time % 100;
                    long oiBefore = from + i == 0 ? preOi : points.get(from + i - 1).openInterest;
                    for (byte t : types) {
                        switch (t) {
                            case 1: out.i32(p.time); break;
                            case 2: out.i32(s.scaled(p.close)); break;
                            case 3: case 22: out.i64(p.volume * QuoteFields.lot(s)); break;
                            case 4: out.i64(Math.round(p.amount)); break;
                            case 5: out.i32((int) Math.round(p.average * 10000)); break;
                            case 6: out.i32(s.scaled(p.close - QuoteHistory.tick(s))); break;
                            case 7: out.i32(s.scaled(p.close + QuoteHistory.tick(s))); break;
                            case 8: out.i32(s.scaled(p.high)); break;
                            case 9: out.i32(s.scaled(p.low)); break;
                            case 10: out.i32(s.scaled(p.open)); break;
                            case 18: out.i32(s.scaled(p.settle)); break;
                            case 19: out.i32(s.scaled(s.preSettle)); break;
                            case 20: out.u16(minute - lastMinute); break;
                            case 21: out.u16(p.volume > 0 ? 1 : 0); break;
                            case 23: out.i64(p.openInterest * QuoteFields.lot(s)); break;
                            case 24: out.i64((p.openInterest - oiBefore) * QuoteFields.lot(s)); break;
                            default: out.i32(0); break;
                        }
                    }
                    lastMinute = minute;
                }
                reply.packages.add(out.toBytes());
            }
            server.log(port, "[145,33] trend of " + code(b, 1) + ": " + points.size() + " points");
            return reply;
        });

        // [145,24] 板块成分: board id[8], u8 sort, u16 start, u16 count, u8 flag, ..., @53 field
        // list. Reply as [145,17] (parseStockGroup): the 7 request bytes, u16 count, field list,
        // the board's members (instruments that list the board id), sorted as [145,17] sorts
        // and paged.
        port.on(145, 24, request -> {
            byte[] b = request.body;
            String board = code(b, 0);
            List<Instrument> rows = new ArrayList<>();
            synchronized (market) {
                for (Instrument s : market.instruments) {
                    if (s.boards != null && s.boards.contains(board)) {
                        rows.add(s);
                    }
                }
            }
            QuoteBoardFunctions.sort(rows, b[8] & 0xFF, market);
            int start = ByteUtils.readShort(b, 9) & 0xFFFF;
            int count = ByteUtils.readShort(b, 11) & 0xFFFF;
            rows = start >= rows.size() ? new ArrayList<>()
                    : rows.subList(start, count == 0 ? rows.size() : Math.min(rows.size(), start + count));
            byte[] types = QuoteFunctions.knownTypes(b, 53);
            Out out = new Out().bytes(b, 0, 7).u16(rows.size()).u8(types.length).bytes(types, 0, types.length);
            for (Instrument s : rows) {
                for (byte t : types) {
                    QuoteFields.write(out, t, s, market);
                }
            }
            // the board list takes the place of the ranking list pushed on this connection (one
            // push a connection) and asks for no push itself
            request.connection.unsubscribe(145, 17);
            server.log(port, "[145,24] board " + board + ": " + rows.size() + " rows");
            return Port.Reply.of(out.toBytes());
        });
    }

    /** A single-quote body: u8 field count, the types, the instrument's values. */
    private static byte[] single(Instrument s, byte[] types, Market market) {
        types = QuoteFields.keyed(types);
        Out out = new Out().u8(types.length).bytes(types, 0, types.length);
        for (byte t : types) {
            QuoteFields.write(out, t, s, market);
        }
        return out.toBytes();
    }

    /**
     * The day's ticks, one in each minute a few seconds before its end at the minute's close:
     * {time in seconds, scaled price, direction, nature, sequence} and {volume, open interest
     * change}. Open interest changes add up to the day's change.
     */
    private static void ticks(Instrument s, Market market, List<int[]> ticks, List<long[]> sizes) {
        List<Bar> minutes = QuoteHistory.today(s, market);
        Random rnd = new Random(s.code.hashCode() * 17L + market.tradingDay);
        boolean contracts = s.isOption() || s.type == 7;
        int price = s.scaled(s.isOption() && s.preSettle > 0 ? s.preSettle : s.preClose);
        long oi = s.preOpenInterest;
        for (int i = 0; i < minutes.size(); i++) {
            Bar m = minutes.get(i);
            int p = s.scaled(m.close);
            int direction = p > price ? 0 : p < price ? 1 : rnd.nextInt(2);
            long change = contracts ? m.openInterest - oi : 0;
            int nature = 0;
            if (contracts) {
                boolean buy = direction == 0;
                if (change > 0) {
                    nature = change >= m.volume ? 10 : buy ? 2 : 7;
                } else if (change < 0) {
                    nature = -change >= m.volume ? 11 : buy ? 8 : 3;
                } else {
                    nature = buy ? 1 : 6;
                }
            }
            ticks.add(new int[]{QuoteHistory.minuteSeconds(i) - 1 - rnd.nextInt(50), p, direction, nature, i + 1});
            sizes.add(new long[]{m.volume, change});
            price = p;
            oi = m.openInterest;
        }
    }

    /** The bar fields asked at b[at] that the bar parser reads. */
    private static byte[] barTypes(byte[] b, int at) {
        Out out = new Out();
        for (int i = 0; i < (b[at] & 0xFF); i++) {
            byte t = b[at + 1 + i];
            if (t >= 1 && t <= 6 || t == 16 || t == 17 || t == 28 || t == 29) {
                out.u8(t);
            }
        }
        return out.toBytes();
    }

    /** The trend fields asked at b[at] that the trend parser reads. */
    private static byte[] trendTypes(byte[] b, int at) {
        Out out = new Out();
        for (int i = 0; i < (b[at] & 0xFF); i++) {
            byte t = b[at + 1 + i];
            if (t >= 1 && t <= 10 || t >= 14 && t <= 24) {
                out.u8(t);
            }
        }
        return out.toBytes();
    }

    /** Minute bar time as the app unpacks it: year<<20 | month<<16 | day<<11 | hour<<6 | minute. */
    private static int packedTime(Bar bar) {
        int year = bar.date / 10000;
        int month = bar.date / 100 % 100;
        int day = bar.date % 100;
        return year << 20 | month << 16 | day << 11 | bar.time / 100 << 6 | bar.time % 100;
    }

    private static String code(byte[] b, int at) {
        return new String(b, at, ByteUtils.readLength(b, at, 8), StandardCharsets.US_ASCII);
    }
}
