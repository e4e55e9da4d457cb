package stub.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 组合对冲 (hedging a stock portfolio with options): on the stock trade port the holdings [5,1]
 * and the funds summary [5,2] of the logged-in stock account, as TradeRequest asks for them and
 * ZhdcStructureZuHeActivity reads them (columns of trade_server.ini [组合对冲持仓列表] and
 * [opt_构建组合资金]); on the quote port the betas of the portfolio's stocks [145,71].
 *
 * Holdings row: 22 market, 183 name, 184 code, 285 market value, 212 quantity, 198 available,
 * 264 cost price, 286 last price, 287 profit, 288 profit ratio. Funds: 281 total assets,
 * 287 profit, 285 market value.
 *
 * [145,71] request (PacketBuilder.buildCommand71): u8 kind, code[8] of the underlying, bytes 9..31
 * settings, u16 position count at 32, then per position i32 quantity and code[8]. Reply
 * (QuotePacketParser.parseNestedRecords): u8 type, code[8], u8 market, u16 total, u8 0, u8 entries
 * per group at 13, u16 groups at 14, zeros to 32; per position u8 type, code[8], then one entry per
 * cycle (0..3: 0 and 1 day, 2 week, 3 month) of u8 cycle and three i64 values, the first the
 * stock's beta from the data file (Instrument.beta; whole numbers, the app reads an i64).
 */
final class HedgeFunctions {
    /** cycles the hedge screen indexes entries by (计算周期 1 日, 2 周, 3 月), with entry 0 */
    private static final int CYCLES = 4;

    private HedgeFunctions() {
    }

    static void install(Port stockTrade, Port quote, StandInServer server) {
        Market market = server.market();

        // [5,1] 对冲持仓
        TradeSession.on(stockTrade, 5, 1, (session, request) -> {
            Market.Account account = session.account(session.fields(request));
            TradeSession.Rows rows = new TradeSession.Rows();
            synchronized (market) {
                for (Market.Position p : account.positions) {
                    Market.Instrument i = market.find(p.market, p.code);
                    if (i == null || p.qty <= 0 || i.isOption()) {
                        continue;
                    }
                    double profit = p.qty * (i.last - p.cost);
                    rows.row().put(22, p.market).put(183, i.name).put(184, p.code).money(285, p.qty * i.last)
                            .put(212, (int) p.qty).put(198, (int) p.available).put(264, p.cost, 3)
                            .put(286, i.last, i.decimals).money(287, profit).put(288, percent(profit, p.qty * p.cost));
                }
            }
            server.log(stockTrade, "[5,1] hedge holdings: " + rows.size());
            return session.replyTable(rows);
        });

        // [5,2] 对冲资金
        TradeSession.on(stockTrade, 5, 2, (session, request) -> {
            Market.Account account = session.account(session.fields(request));
            TradeSession.Rows rows = new TradeSession.Rows();
            synchronized (market) {
                double value = 0;
                double profit = 0;
                for (Market.Position p : account.positions) {
                    Market.Instrument i = market.find(p.market, p.code);
                    if (i != null && p.qty > 0 && !i.isOption()) {
                        value += p.qty * i.last;
                        profit += p.qty * (i.last - p.cost);
                    }
                }
                rows.row().money(281, account.funds.balance + value).money(287, profit).money(285, value);
            }
            server.log(stockTrade, "[5,2] hedge funds");
            return session.replyTable(rows);
        });

        // [145,71] 组合对冲: betas of the positions' stocks
        quote.on(145, 71, request -> {
            byte[] b = request.body;
            String underlying = text(b, 1, 8);
            int count = b.length >= 34 ? (b[32] & 0xFF) | (b[33] & 0xFF) << 8 : 0;
            List<Market.Instrument> stocks = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            for (int k = 0, at = 34; k < count && at + 12 <= b.length; k++, at += 12) {
                String code = text(b, at + 4, 8);
                synchronized (market) {
                    Market.Instrument i = stock(market, code);
                    if (i != null) {
                        stocks.add(i);
                        codes.add(code);
                    }
                }
            }
            Out out = new Out().u8(b.length > 0 ? b[0] : 0).text(underlying, 8, StandardCharsets.US_ASCII).u8(0)
                    .u16(stocks.size()).u8(0).u8(CYCLES).u16(stocks.size()).zeros(16);
            for (int k = 0; k < stocks.size(); k++) {
                out.u8(stocks.get(k).market).text(codes.get(k), 8, StandardCharsets.US_ASCII);
                for (int cycle = 0; cycle < CYCLES; cycle++) {
                    out.u8(cycle).i64(Math.round(stocks.get(k).beta)).i64(0).i64(0);
                }
            }
            server.log(quote, "[145,71] hedge of " + underlying + ": betas of " + codes);
            return Port.Reply.of(out.toBytes());
        });
    }

    /** The stock (not index, not option) with the code, Shanghai first. */
    private static Market.Instrument stock(Market market, String code) {
        for (int m : new int[]{1, 2}) {
            Market.Instrument i = market.find(m, code);
            if (i != null && i.type == 2) {
                return i;
            }
        }
        return null;
    }

    private static String text(byte[] b, int at, int width) {
        int end = at;
        while (end < Math.min(b.length, at + width) && b[end] != 0) {
            end++;
        }
        return new String(b, at, Math.max(0, end - at), StandardCharsets.US_ASCII).trim();
    }

    private static String percent(double profit, double cost) {
        return cost == 0 ? "0.00%" : String.format(java.util.Locale.ROOT, "%.2f%%", profit * 100 / cost);
    }
}
