package stub.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.server.Market.Account;
import stub.server.Market.Instrument;
import stub.server.Market.Position;

/**
 * Option orders on the option trade port (after the login of OptionTradeFunctions): max lots
 * [146,212], contract info and margin [146,252], order [146,213] (and the new-style [16,2]/[16,3]),
 * cancel [16,4]/[146,214], the day's orders [16,10], cancellable orders [16,11], the day's trades
 * [16,12], trade history [16,14] (function numbers of trade_server.ini) and the funds detail
 * [146,254].
 *
 * An order is checked against the account's funds and positions. One that meets the book (a buy
 * at or above the best ask, a sell at or below the best bid, or a market order) is filled whole at
 * that best price: funds, margin and positions change and a trade is added to the account's
 * trades. Any other order rests (已报) with its money or position frozen until cancelled.
 *
 * Requests are RecordTables of text fields: 148 account, 2 token, 190 shareholder account,
 * 22 trade market (1 SH, 2 SZ), 736 contract code, 219 side (1 buy, 2 sell), 1750 open/close
 * (1 open, 2 close), 1751 covered, 358 price type, 185 price, 360 quantity, 1705 order number.
 * Orders and trades are dated by the server's clock, as the app dates its queries.
 */
final class OptionOrderFunctions {
    /** Price types of market orders (OrderOptionsFragment.submitOrder). */
    private static final int[] MARKET_TYPES = {6, 7, 8, 9, 10, 11, 12, 13, 20, 21, 22, 23, 24};
    private static final DateTimeFormatter HHMMSS = DateTimeFormatter.ofPattern("HHmmss");

    /** An order of the day. */
    static final class Order {
        String no;
        Account account;
        Instrument instrument;
        String holder;
        int date;
        String time;
        boolean buy, open, covered;
        int priceType;
        double price;
        long qty, filled;
        double dealPrice;
        /** 已报 resting, 已成 filled, 已撤 cancelled */
        String status;
        /** money frozen while an open order rests */
        double frozen;

        boolean resting() {
            return "已报".equals(status);
        }
    }

    private final Market market;
    private final StandInServer server;
    private final Port port;
    private final List<Order> orders = new ArrayList<>();
    private int lastNo = 100000;

    private OptionOrderFunctions(Port port, StandInServer server) {
        this.port = port;
        this.server = server;
        this.market = server.market();
    }

    static void install(Port port, StandInServer server) {
        OptionOrderFunctions f = new OptionOrderFunctions(port, server);
        TradeSession.on(port, 146, 212, f::maxLots);
        TradeSession.on(port, 146, 252, f::contractInfo);
        TradeSession.on(port, 146, 213, (s, r) -> f.order(s, r, false));
        TradeSession.on(port, 16, 2, (s, r) -> f.order(s, r, true));
        TradeSession.on(port, 16, 3, (s, r) -> f.order(s, r, true));
        TradeSession.on(port, 16, 4, (s, r) -> f.cancel(s, r, true));
        TradeSession.on(port, 146, 214, (s, r) -> f.cancel(s, r, false));
        TradeSession.on(port, 16, 10, (s, r) -> f.orderList(s, r, false));
        TradeSession.on(port, 16, 11, (s, r) -> f.orderList(s, r, true));
        TradeSession.on(port, 16, 12, (s, r) -> f.trades(s, r, false));
        TradeSession.on(port, 16, 14, (s, r) -> f.trades(s, r, true));
        TradeSession.on(port, 146, 254, f::fundDetail);
    }

    // [146,212] 可委托数量; the page id (21 buy open, 22 sell open) comes back with the reply,
    // which carries the count in field 27.
    private Port.Reply maxLots(TradeSession session, Port.Request request) throws Exception {
        TradeSession.Fields in = session.fields(request);
        if (OptionServiceFunctions.isExercise(in)) { // 行权 (side 39): OptionServiceFunctions
            return OptionServiceFunctions.exercise(server, session, in, true, false);
        }
        Account account = session.account(in);
        long max;
        synchronized (market) {
            Instrument i = instrument(in);
            boolean buy = !"2".equals(in.text(219));
            boolean open = !"2".equals(in.text(1750));
            if (!open) {
                Position p = position(account, i, buy);
                max = p == null ? 0 : p.available;
            } else if ("1".equals(in.text(1751))) {
                max = coveredLots(account, i); // 备兑开仓: lots the locked underlying still covers
            } else {
                double perLot = buy ? price(in, i, true) * i.unit : marginPerLot(i);
                max = perLot <= 0 ? 0 : (long) Math.floor(account.funds.available / perLot + 1e-9);
            }
        }
        TradeSession.Rows rows = new TradeSession.Rows();
        rows.row().put(27, String.valueOf(max));
        return session.replySet(rows);
    }

    // [146,252] 合约信息: 20 code, 22 name, 23 C/P, 7 trade market, 27 strike, 28 underlying,
    // 36 adjusted flag, 41 expiry (yyyyMMdd), 42 margin of one short lot; with no code (736)
    // one row per held contract (the order screen opened without a contract)
    private Port.Reply contractInfo(TradeSession session, Port.Request request) throws Exception {
        TradeSession.Fields in = session.fields(request);
        Account account = session.account(in);
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            List<Instrument> held = new ArrayList<>();
            if (!in.text(736).isEmpty()) {
                held.add(instrument(in));
            }
            for (Position p : account.positions) {
                Instrument i = market.find(p.market, p.code);
                if (in.text(736).isEmpty() && i != null && !held.contains(i)) {
                    held.add(i);
                }
            }
            for (Instrument i : held) {
                rows.row().put(20, i.code).put(22, i.name).put(23, i.kind).put(7, tradeMarket(i))
                        .put(27, i.strike, 3).put(28, i.underlying)
                        .put(36, i.name.endsWith("A") || i.name.endsWith("B") ? 1 : 0)
                        .put(41, String.valueOf(i.expiry)).money(42, marginPerLot(i));
            }
        }
        return session.replySet(rows);
    }

    // [146,213] 委托 (reply field 29 the order number); [16,2]/[16,3] the same order in the
    // new-style form (RecordTable reply, 193 the order number)
    private Port.Reply order(TradeSession session, Port.Request request, boolean newStyle) throws Exception {
        TradeSession.Fields in = session.fields(request);
        if (OptionServiceFunctions.isExercise(in)) { // 行权: [16,2] max query, [16,3]/[146,213] the exercise
            return OptionServiceFunctions.exercise(server, session, in, request.childType() == 2 && newStyle, newStyle);
        }
        Account account = session.account(in);
        Order o;
        synchronized (market) {
            o = place(account, in);
        }
        server.log(port, "order " + o.no + " " + (o.buy ? "buy" : "sell") + (o.open ? " open " : " close ")
                + o.qty + " " + o.instrument.code + " @" + o.price + ": " + o.status);
        TradeSession.Rows rows = new TradeSession.Rows();
        if (newStyle) {
            rows.row().put(193, o.no).put(559, "委托成功！委托编号：" + o.no);
            return session.replyTable(rows);
        }
        rows.row().put(29, o.no);
        Port.Reply reply = session.replySet(rows);
        if (!account.riskTips.isEmpty()) { // [146,243] 风险提示 after the reply: 24 the text of each tip
            TradeSession.Rows tips = new TradeSession.Rows();
            for (String tip : account.riskTips) {
                tips.row().put(24, tip);
            }
            reply.then = session.replySet(tips);
            reply.then.childType = 243;
        }
        return reply;
    }

    private Order place(Account account, TradeSession.Fields in) throws TradeSession.Refused {
        Instrument i = instrument(in);
        String holder = holder(account, tradeMarket(i));
        if (!in.text(190).isEmpty() && !in.text(190).equals(holder)) {
            throw new TradeSession.Refused("股东账号" + in.text(190) + "与交易市场不符");
        }
        long qty = parseLong(in.text(360));
        if (qty <= 0) {
            throw new TradeSession.Refused("委托数量必须大于0");
        }
        if (i.suspended) {
            throw new TradeSession.Refused(i.name + "停牌，不能委托");
        }
        Order o = new Order();
        o.account = account;
        o.instrument = i;
        o.holder = holder;
        o.buy = !"2".equals(in.text(219));
        o.open = !"2".equals(in.text(1750));
        o.covered = "1".equals(in.text(1751));
        o.priceType = parseInt(in.text(358));
        o.qty = qty;
        boolean marketOrder = isMarket(o.priceType);
        o.price = marketOrder ? best(i, o.buy) : parseDouble(in.text(185));
        if (!marketOrder && (o.price <= 0 || o.price < i.limitDown - 1e-9 || o.price > i.limitUp + 1e-9)) {
            throw new TradeSession.Refused(String.format(Locale.ROOT, "委托价格超出涨跌停范围[%.4f,%.4f]",
                    i.limitDown, i.limitUp));
        }
        // a buy closes a short position, a sell a long one
        Position held = o.open ? null : position(account, i, o.buy);
        if (o.open && o.covered) {
            if (qty > coveredLots(account, i)) {
                throw new TradeSession.Refused("备兑开仓需先锁定标的证券，可用备兑数量为" + coveredLots(account, i));
            }
        } else if (o.open) {
            double perLot = o.buy ? o.price * i.unit : marginPerLot(i);
            if (perLot * qty > account.funds.available + 1e-6) {
                throw new TradeSession.Refused(String.format(Locale.ROOT, "可用资金不足，可用%.2f元，最多可%s%d张",
                        account.funds.available, o.buy ? "买开" : "卖开",
                        (long) Math.floor(account.funds.available / perLot + 1e-9)));
            }
            o.frozen = perLot * qty;
        } else if (held == null || held.available < qty) {
            throw new TradeSession.Refused("可平仓数量不足，可平" + (held == null ? 0 : held.available) + "张");
        }
        LocalDateTime now = LocalDateTime.now();
        o.no = String.valueOf(++lastNo);
        o.date = Integer.parseInt(now.format(DateTimeFormatter.BASIC_ISO_DATE));
        o.time = now.format(HHMMSS);
        orders.add(o);

        boolean meets = marketOrder || (o.buy ? o.price >= best(i, true) - 1e-9 : o.price <= best(i, false) + 1e-9);
        if (meets) {
            fill(o, best(i, o.buy), now);
        } else if (o.priceType == 5) {
            o.status = "已撤"; // 限价FOK that does not meet the book is cancelled at once
            o.frozen = 0;
        } else {
            o.status = "已报";
            if (o.open) {
                account.funds.frozen += o.frozen;
            } else {
                held.available -= qty;
                o.frozen = 0;
            }
            settle(account);
        }
        return o;
    }

    /** 备兑开仓 lots: the account's locked shares of the underlying (the lock job's), less those covered open orders took. */
    private long coveredLots(Account account, Instrument i) {
        long shares = OptionServiceFunctions.locked(server, account, i.underlyingMarket, i.underlying);
        for (Order o : orders) {
            if (o.account == account && o.open && o.covered && !"已撤".equals(o.status) && i.underlying.equals(o.instrument.underlying)) {
                shares -= o.qty * o.instrument.unit;
            }
        }
        return Math.max(0, shares / i.unit);
    }

    /** Fills an order whole at the given price: funds, margin, positions and the account's trades. */
    private void fill(Order o, double price, LocalDateTime now) {
        Account a = o.account;
        Instrument i = o.instrument;
        double amount = price * o.qty * i.unit;
        if (o.open) {
            if (o.resting()) {
                a.funds.frozen -= o.frozen;
            }
            Position p = position(a, i, !o.buy);
            if (p == null) {
                p = new Position();
                p.market = i.market;
                p.code = i.code;
                p.side = o.buy ? "long" : "short";
                a.positions.add(p);
            }
            p.cost = (p.cost * p.qty + price * o.qty) / (p.qty + o.qty);
            p.qty += o.qty;
            p.available += o.qty;
            if (o.buy) {
                a.funds.balance -= amount;
            } else {
                a.funds.balance += amount;
                a.funds.margin += o.covered ? 0 : marginPerLot(i) * o.qty; // the locked underlying covers it
            }
        } else {
            Position p = position(a, i, o.buy);
            if (!o.resting()) {
                p.available -= o.qty;
            }
            if (o.buy) { // 买入平仓 closes a short position and frees its share of the margin
                a.funds.balance -= amount;
                a.funds.margin = Math.max(0, a.funds.margin - a.funds.margin * o.qty / shortLots(a));
            } else {
                a.funds.balance += amount;
            }
            p.qty -= o.qty;
            if (p.qty == 0) {
                a.positions.remove(p);
            }
        }
        o.filled = o.qty;
        o.dealPrice = price;
        o.status = "已成";
        o.frozen = 0;
        settle(a);

        Market.Trade t = new Market.Trade();
        t.date = o.date;
        t.time = now.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        t.market = i.market;
        t.code = i.code;
        t.side = o.buy ? "buy" : "sell";
        t.offset = o.open ? "open" : "close";
        t.qty = o.qty;
        t.price = price;
        t.orderNo = o.no;
        a.trades.add(t);
    }

    // [16,4] / [146,214] 撤单: 1705 the order number; reply 193 (RecordTable) or 20 (RecordSet)
    private Port.Reply cancel(TradeSession session, Port.Request request, boolean newStyle) throws Exception {
        TradeSession.Fields in = session.fields(request);
        Account account = session.account(in);
        String no = in.text(1705);
        if (no.isEmpty()) {
            throw new TradeSession.Refused("委托编号不能为空");
        }
        if (OptionServiceFunctions.isExerciseOrder(server, no)) { // 行权委托: OptionServiceFunctions
            return OptionServiceFunctions.cancelExercise(server, session, in, newStyle);
        }
        synchronized (market) {
            Order o = null;
            for (Order each : orders) {
                if (each.account == account && each.no.equals(no)) {
                    o = each;
                }
            }
            if (o == null) {
                throw new TradeSession.Refused("委托" + no + "不存在");
            }
            if (!o.resting()) {
                throw new TradeSession.Refused("委托" + no + o.status + "，不能撤单");
            }
            if (o.open) {
                account.funds.frozen -= o.frozen;
            } else {
                position(account, o.instrument, o.buy).available += o.qty;
            }
            o.frozen = 0;
            o.status = "已撤";
            settle(account);
        }
        server.log(port, "cancel " + no);
        TradeSession.Rows rows = new TradeSession.Rows();
        if (newStyle) {
            rows.row().put(193, no);
            return session.replyTable(rows);
        }
        rows.row().put(20, no);
        return session.replySet(rows);
    }

    // [16,10] 当日委托 / [16,11] 可撤委托: 737 name, 220 side, 1750 open/close, 185 price,
    // 360 quantity, 361 filled, 186 deal price, 242 status, 238 time (HHmmss), 193 number,
    // 757 date, 22 trade market, 190 shareholder, 736 code, 183 underlying; 1831 total rows
    private Port.Reply orderList(TradeSession session, Port.Request request, boolean cancellable) throws Exception {
        TradeSession.Fields in = session.fields(request);
        Account account = session.account(in);
        int today = today();
        List<Map<Integer, Object>> found = new ArrayList<>();
        synchronized (market) {
            for (int k = orders.size() - 1; k >= 0; k--) {
                Order o = orders.get(k);
                if (o.account != account || o.date != today || cancellable && !o.resting()) {
                    continue;
                }
                Instrument i = o.instrument;
                Map<Integer, Object> row = new HashMap<>();
                row.put(737, i.name);
                row.put(220, o.buy ? "买入" : "卖出");
                row.put(1750, o.open ? "1" : "2");
                row.put(185, price(o.price, i));
                row.put(360, String.valueOf(o.qty));
                row.put(361, String.valueOf(o.filled));
                row.put(186, o.filled > 0 ? price(o.dealPrice, i) : "");
                row.put(242, o.status);
                row.put(238, o.time);
                row.put(193, o.no);
                row.put(757, String.valueOf(o.date));
                row.put(22, tradeMarket(i));
                row.put(190, o.holder);
                row.put(736, i.code);
                row.put(183, i.underlying);
                found.add(row);
            }
        }
        return page(session, in, found, "今日无委托");
    }

    // [16,12] 当日成交 / [16,14] 历史成交 (1829/1830 from/to, yyyyMMdd): 737 name, 220 side,
    // 1750 open/close, 186 price, 361 quantity, 239 time, 757 date, 193 order number, 736 code
    private Port.Reply trades(TradeSession session, Port.Request request, boolean history) throws Exception {
        TradeSession.Fields in = session.fields(request);
        Account account = session.account(in);
        int today = today();
        int from = history ? date(in.text(1829), 0) : today;
        int to = history ? date(in.text(1830), 99991231) : today;
        List<Map<Integer, Object>> found = new ArrayList<>();
        synchronized (market) {
            for (int k = account.trades.size() - 1; k >= 0; k--) {
                Market.Trade t = account.trades.get(k);
                int date = t.date != 0 ? t.date
                        : Integer.parseInt(LocalDate.now().minusDays(t.daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE));
                if (date < from || date > to) {
                    continue;
                }
                Instrument i = market.find(t.market, t.code);
                Map<Integer, Object> row = new HashMap<>();
                row.put(737, i == null ? t.code : i.name);
                row.put(220, "buy".equals(t.side) ? "买入" : "卖出");
                row.put(1750, "close".equals(t.offset) ? "2" : "1");
                row.put(186, i == null ? String.valueOf(t.price) : price(t.price, i));
                row.put(361, String.valueOf(t.qty));
                row.put(239, t.time == null ? "" : t.time);
                row.put(757, String.valueOf(date));
                row.put(193, t.orderNo == null ? "" : t.orderNo);
                row.put(736, t.code);
                row.put(22, i == null ? 0 : tradeMarket(i));
                found.add(row);
            }
        }
        return page(session, in, found, history ? "查询期间无成交" : "今日无成交");
    }

    // [146,254] 资金明细: each row three label/value pairs in fields 20..25
    private Port.Reply fundDetail(TradeSession session, Port.Request request) throws Exception {
        Account a = session.account(session.fields(request));
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            double value = 0;
            for (Position p : a.positions) {
                Instrument i = market.find(p.market, p.code);
                if (i != null) {
                    value += ("short".equals(p.side) ? -1 : 1) * i.last * p.qty * i.unit;
                }
            }
            rows.row().put(20, "总资产").money(21, a.funds.balance + value).put(22, "现金余额")
                    .money(23, a.funds.balance).put(24, "可用资金").money(25, a.funds.available);
            rows.row().put(20, "冻结资金").money(21, a.funds.frozen).put(22, "已用保证金")
                    .money(23, a.funds.margin).put(24, "期权市值").money(25, value);
        }
        return session.replySet(rows);
    }

    /**
     * Rows of a [16,x] query as a RecordTable, from 1831 (first row, 1-based) for 1832 rows when
     * given; each row carries the total in 1831. No rows: the server's "结果集没有记录" error.
     */
    private Port.Reply page(TradeSession session, TradeSession.Fields in, List<Map<Integer, Object>> found,
                            String none) throws TradeSession.Refused {
        int first = Math.max(1, parseInt(in.text(1831)));
        int count = parseInt(in.text(1832));
        TradeSession.Rows rows = new TradeSession.Rows();
        for (int k = first - 1; k < found.size() && (count <= 0 || rows.size() < count); k++) {
            rows.row().put(1831, found.size());
            for (Map.Entry<Integer, Object> e : found.get(k).entrySet()) {
                if (e.getValue() instanceof Integer) {
                    rows.put(e.getKey(), (Integer) e.getValue());
                } else {
                    rows.put(e.getKey(), (String) e.getValue());
                }
            }
        }
        if (rows.size() == 0) {
            throw new TradeSession.Refused("结果集没有记录：" + none);
        }
        return session.replyTable(rows);
    }

    private Instrument instrument(TradeSession.Fields in) throws TradeSession.Refused {
        String code = in.text(736);
        int quoteMarket = "2".equals(in.text(22)) ? 19 : 18;
        Instrument i = market.find(quoteMarket, code);
        if (i == null || !i.isOption()) {
            throw new TradeSession.Refused("合约代码" + code + "不存在");
        }
        return i;
    }

    /** The position held on the contract, short or long, or null. */
    private static Position position(Account a, Instrument i, boolean shortSide) {
        for (Position p : a.positions) {
            if (p.market == i.market && p.code.equals(i.code) && "short".equals(p.side) == shortSide) {
                return p;
            }
        }
        return null;
    }

    private static long shortLots(Account a) {
        long n = 0;
        for (Position p : a.positions) {
            if ("short".equals(p.side)) {
                n += p.qty;
            }
        }
        return Math.max(1, n);
    }

    /** Margin of one short lot at today's prices (OptionTradeFunctions' exchange formula). */
    private double marginPerLot(Instrument i) {
        Position one = new Position();
        one.side = "short";
        one.qty = 1;
        return OptionTradeFunctions.margin(market, i, one);
    }

    /** The typed price, or the best opposite price when none was given. */
    private static double price(TradeSession.Fields in, Instrument i, boolean buy) {
        double p = parseDouble(in.text(185));
        return p > 0 ? p : best(i, buy);
    }

    /** Best ask for a buy, best bid for a sell (the last price when that side is empty). */
    private static double best(Instrument i, boolean buy) {
        double[][] side = buy ? i.asks : i.bids;
        return side != null && side.length > 0 ? side[0][0] : i.last;
    }

    /** available = cash - margin - frozen */
    private static void settle(Account a) {
        a.funds.available = a.funds.balance - a.funds.margin - a.funds.frozen;
    }

    private static int today() {
        return Integer.parseInt(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    private static int tradeMarket(Instrument i) {
        return i.market == 19 ? 2 : 1;
    }

    private static String holder(Account a, int tradeMarket) {
        for (Market.Holder h : a.holders) {
            if (h.market == tradeMarket) {
                return h.id;
            }
        }
        return "";
    }

    private static boolean isMarket(int priceType) {
        for (int t : MARKET_TYPES) {
            if (t == priceType) {
                return true;
            }
        }
        return false;
    }

    private static String price(double p, Instrument i) {
        return String.format(Locale.ROOT, "%." + i.decimals + "f", p);
    }

    private static int date(String text, int otherwise) {
        String digits = text.replaceAll("[^0-9]", "");
        return digits.length() == 8 ? Integer.parseInt(digits) : otherwise;
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int parseInt(String text) {
        return (int) parseLong(text);
    }

    private static double parseDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
