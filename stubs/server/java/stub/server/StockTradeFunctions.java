package stub.server;

import app.dataset.Crypto;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stock trade port (股票交易, the app's TradeSocketClient): key exchange under Crypto.fixedKey,
 * login, funds, holdings, orders that fill against the data file's order book or rest until
 * cancelled, the order / trade lists, trade history by date and bank-securities transfers.
 * Accounts of kind "stock" in the data file; their funds, positions and bank balances change in
 * memory. Orders and trades are dated by the server's clock; past trades in the data file may be
 * given as days before today.
 *
 * Reply fields, as the app reads them:
 * <ul>
 * <li>[146,1] account set: 1 account, 4 account id, 21 customer, 23 fund account, 50 branch,
 *     56-59 session / token / cookie, 100 change-password flag; then one row per shareholder
 *     account: 5 id, 7 market (BasicInfoResponse).</li>
 * <li>[146,2] one row per currency account: 20 withdrawable, 21 currency, 22 balance, 23 total
 *     assets, 24 available, 25 market value, 26 total profit, 27 floating profit, 28 profit %
 *     (trade_server.ini tra_首页, tra_股票持仓资金, tra_资金信息详情; BankTransferActivity reads 20).</li>
 * <li>[146,10] one row per holding: 7 market, 8 code, 9 name, 11 type, 12 shareholder account,
 *     13 quantity, 14 available, 15 profit %, 16 profit, 23 cost, 24 last, 25 market value
 *     (tra_股票持仓列表).</li>
 * <li>[146,5/7] one row per order, as StockWithdrawFragment reads it: 5 shareholder account,
 *     7 market, 8 code, 9 name, 10 order no., 17 market name, 20 side (1 buy, 2 sell), 21 side
 *     text, 22 order no., 23 date, 24 time, 25 cancelled, 26 filled, 33 limit / market, 35 and
 *     40/41 status, 36 order no., 38 quantity, 39 price, 46 side text.</li>
 * <li>[146,3/19] one row per trade, fields named as QuoteFieldUtils.getColumnName has them:
 *     5, 7-10, 17, 20, 21 as above, 22 quantity, 23 price, 24 amount, 25 time, 26 trade no.,
 *     33 date (tra_股票当日委托 / 当日成交 / 历史成交 pick their columns from these).</li>
 * <li>[146,26] 23 max quantity; [146,27] 10 order no., 19 message; [146,28] 19 message.</li>
 * <li>[146,40] one row per bank: 6 currency, 15 currency name, 20 bank code, 21 bank name,
 *     22 bank account, 23-27 and 42 password flags (0: none asked); [146,41] 20 serial no.;
 *     [146,43] 20 serial no., 26 bank balance (f_303); [146,44] one row per transfer: 20 serial,
 *     21 time, 22 currency, 23 direction, 24 amount, 25 status (tra_银证转账).</li>
 * </ul>
 */
final class StockTradeFunctions {
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    private static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final String[] CURRENCIES = {"人民币", "美元", "港币"};

    /** One order of the day; open until filled or cancelled. */
    private static final class Order {
        String no;
        int date;
        String time;
        Market.Instrument instrument;
        String holder;
        boolean buy;
        String priceType;
        double price;
        long qty;
        long filled;
        long cancelled;
        /** funds (buy) held back while open */
        double frozen;

        boolean open() {
            return filled + cancelled < qty;
        }

        String status() {
            if (cancelled > 0) {
                return filled > 0 ? "部撤" : "已撤";
            }
            return filled == qty ? "已成" : filled > 0 ? "部成" : "已报";
        }
    }

    /** One bank-securities transfer. */
    private static final class Transfer {
        String serial;
        String time;
        int currency;
        /** 1 bank to securities, 0 securities to bank */
        int direction;
        double amount;
    }

    private final StandInServer server;
    private final Port port;
    private final Market market;
    private final Map<String, List<Order>> orders = new HashMap<>();
    private final Map<String, List<Transfer>> transfers = new HashMap<>();
    private int nextOrder = 1;
    private int nextSerial = 1;

    private StockTradeFunctions(Port port, StandInServer server) {
        this.server = server;
        this.port = port;
        this.market = server.market();
        LocalDate today = LocalDate.now();
        for (Market.Account a : market.accounts) {
            for (Market.Trade t : a.trades) {
                if (t.date == 0) {
                    t.date = Integer.parseInt(today.minusDays(t.daysAgo).format(DAY));
                }
            }
        }
    }

    static void install(Port port, StandInServer server) {
        StockTradeFunctions f = new StockTradeFunctions(port, server);
        TradeSession.install(port, server, "stand-in stock trade", Crypto.fixedKey);
        TradeSession.on(port, 146, 1, f::login);
        TradeSession.on(port, 146, 2, f::funds);
        TradeSession.on(port, 146, 10, f::holdings);
        TradeSession.on(port, 146, 3, f::tradesToday);
        TradeSession.on(port, 146, 5, (s, r) -> f.orderList(s, r, 5));
        TradeSession.on(port, 146, 7, (s, r) -> f.orderList(s, r, 7));
        TradeSession.on(port, 146, 19, f::history);
        TradeSession.on(port, 146, 26, f::maxQuantity);
        TradeSession.on(port, 146, 27, f::order);
        TradeSession.on(port, 146, 28, f::cancel);
        TradeSession.on(port, 146, 40, f::banks);
        TradeSession.on(port, 146, 41, f::transfer);
        TradeSession.on(port, 146, 43, f::bankBalance);
        TradeSession.on(port, 146, 44, f::transferLog);
    }

    /** The bank-securities transfers [146,40/41/43/44] alone, on another trade port (the option port's 银衍转账). */
    static void installBanks(Port port, StandInServer server) {
        StockTradeFunctions f = new StockTradeFunctions(port, server);
        TradeSession.on(port, 146, 40, f::banks);
        TradeSession.on(port, 146, 41, f::transfer);
        TradeSession.on(port, 146, 43, f::bankBalance);
        TradeSession.on(port, 146, 44, f::transferLog);
    }

    // [146,1] 登录: request 1 account, 20 password (PacketBuilder2.buildLoginRecord)
    private Port.Reply login(TradeSession session, Port.Request request) throws Exception {
        TradeSession.Fields in = session.fields(request);
        String id = in.text(1);
        String password = in.text(20);
        Market.Account account = null;
        synchronized (market) {
            for (Market.Account a : market.accounts) {
                if ("stock".equals(a.kind) && a.account.equals(id)) {
                    account = a;
                }
            }
        }
        if (account == null || !account.password.equals(password)) {
            server.log(port, "[146,1] login refused for " + id);
            throw new TradeSession.Refused("资金账号或交易密码错误");
        }
        session.account = account;
        server.log(port, "[146,1] login " + id);
        TradeSession.Rows info = new TradeSession.Rows();
        info.row().put(1, account.account).put(4, account.account).put(23, account.account)
                .put(21, account.name).put(50, "0001")
                .put(56, session.token).put(57, session.token).put(58, session.token).put(59, session.token)
                .put(100, "0");
        TradeSession.Rows holders = new TradeSession.Rows();
        for (Market.Holder h : account.holders) {
            holders.row().put(5, h.id).put(7, h.market).put(6, 0);
        }
        byte[] a = info.packages(false)[0];
        byte[] b = holders.packages(false)[0];
        byte[] body = new byte[a.length + b.length];
        System.arraycopy(a, 0, body, 0, a.length);
        System.arraycopy(b, 0, body, a.length, b.length);
        return session.reply(body);
    }

    // [146,2] 资金 (also the 30-second heartbeat)
    private Port.Reply funds(TradeSession session, Port.Request request) throws Exception {
        server.log(port, "[146,2] funds");
        Market.Account account = session.account(session.fields(request));
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            double value = 0;
            double profit = 0;
            double cost = 0;
            for (Market.Position p : account.positions) {
                Market.Instrument i = market.find(p.market, p.code);
                if (i != null && p.qty > 0) {
                    value += p.qty * i.last;
                    profit += p.qty * (i.last - p.cost);
                    cost += p.qty * p.cost;
                }
            }
            Market.Funds f = account.funds;
            rows.row().money(20, f.available).put(21, CURRENCIES[0]).money(22, f.balance)
                    .money(23, f.balance + value).money(24, f.available).money(25, value)
                    .money(26, profit).money(27, profit).put(28, percent(profit, cost));
        }
        return session.replySet(rows);
    }

    // [146,10] 持仓
    private Port.Reply holdings(TradeSession session, Port.Request request) throws Exception {
        server.log(port, "[146,10] holdings");
        Market.Account account = session.account(session.fields(request));
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            for (Market.Position p : account.positions) {
                Market.Instrument i = market.find(p.market, p.code);
                if (i == null || p.qty <= 0) {
                    continue;
                }
                double profit = p.qty * (i.last - p.cost);
                rows.row().put(7, p.market).put(8, p.code).put(9, i.name).put(11, typeName(i))
                        .put(12, holder(account, p.market)).put(13, (int) p.qty).put(14, (int) p.available)
                        .put(15, percent(profit, p.qty * p.cost)).money(16, profit)
                        .put(23, p.cost, 3).put(24, i.last, i.decimals).money(25, p.qty * i.last)
                        .put(34, p.cost, 3); // 成本价 as the strategy screen reads it
            }
        }
        return session.replySet(rows);
    }

    // [146,5] 当日委托, [146,7] 可撤委托
    private Port.Reply orderList(TradeSession session, Port.Request request, int kind) throws Exception {
        server.log(port, "[146," + kind + "] orders");
        Market.Account account = session.account(session.fields(request));
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            for (Order o : ordersOf(account)) {
                if (kind == 5 || o.open()) {
                    orderRow(rows, o);
                }
            }
        }
        return session.replySet(rows);
    }

    // [146,3] 当日成交
    private Port.Reply tradesToday(TradeSession session, Port.Request request) throws Exception {
        server.log(port, "[146,3] trades today");
        Market.Account account = session.account(session.fields(request));
        int today = new Now().day;
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            for (int k = account.trades.size() - 1; k >= 0; k--) {
                if (account.trades.get(k).date == today) {
                    tradeRow(rows, account, k);
                }
            }
        }
        return session.replySet(rows);
    }

    // [146,19] 历史成交: 1829/1830 from/to (yyyy/MM/dd), 1831 first row, 1832 rows
    private Port.Reply history(TradeSession session, Port.Request request) throws Exception {
        server.log(port, "[146,19] trade history");
        TradeSession.Fields in = session.fields(request);
        Market.Account account = session.account(in);
        int from = date(in.text(1829), 0);
        int to = date(in.text(1830), 99991231);
        int first = Math.max(0, in.number(1831));
        int count = in.number(1832) > 0 ? in.number(1832) : 20;
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            int n = 0;
            for (int k = account.trades.size() - 1; k >= 0; k--) {
                Market.Trade t = account.trades.get(k);
                if (t.date >= from && t.date <= to && n++ >= first && rows.size() < count) {
                    tradeRow(rows, account, k);
                }
            }
        }
        return session.replySet(rows);
    }

    // [146,26] 最大可委托数量 (RecordTable: 22 market, 736 code, 219 side, 185 price, 358 price type)
    private Port.Reply maxQuantity(TradeSession session, Port.Request request) throws Exception {
        server.log(port, "[146,26] max quantity");
        TradeSession.Fields in = session.fields(request);
        Market.Account account = session.account(in);
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            Market.Instrument i = stock(in.number(22), in.text(736));
            boolean buy = in.number(219) != 2;
            long max;
            if (buy) {
                double price = "0".equals(in.text(358)) ? number(in.text(185)) : best(i, true);
                if (price <= 0) {
                    throw new TradeSession.Refused("委托价格必须大于0");
                }
                max = (long) Math.floor(account.funds.available / price / 100) * 100;
            } else {
                Market.Position p = position(account, i);
                max = p == null ? 0 : p.available;
            }
            rows.row().put(23, (int) max);
        }
        return session.replySet(rows);
    }

    // [146,27] 委托: 5 shareholder, 7 market, 8 code, 20 price, 21 side, 23 quantity, 26 price type
    private Port.Reply order(TradeSession session, Port.Request request) throws Exception {
        TradeSession.Fields in = session.fields(request);
        Market.Account account = session.account(in);
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            Market.Instrument i = stock(in.number(7), in.text(8));
            Order o = new Order();
            o.instrument = i;
            o.buy = in.number(21) != 2;
            o.priceType = in.text(26).isEmpty() ? "0" : in.text(26);
            o.qty = in.number(23);
            o.holder = holder(account, i.market);
            if (o.qty <= 0) {
                throw new TradeSession.Refused("委托数量必须大于0");
            }
            if (o.buy && o.qty % 100 != 0) {
                throw new TradeSession.Refused("买入数量必须为100股的整数倍");
            }
            if ("0".equals(o.priceType)) {
                o.price = number(in.text(20));
                if (o.price <= 0) {
                    throw new TradeSession.Refused("委托价格必须大于0");
                }
                if (i.limitUp > 0 && (o.price > i.limitUp + 1e-9 || o.price < i.limitDown - 1e-9)) {
                    throw new TradeSession.Refused("委托价格超出涨跌停范围(" + i.limitDown + "-" + i.limitUp + ")");
                }
            } else {
                o.price = best(i, o.buy);
            }
            Market.Position p = position(account, i);
            if (o.buy) {
                o.frozen = o.qty * o.price;
                if (o.frozen > account.funds.available + 1e-6) {
                    throw new TradeSession.Refused("可用资金不足");
                }
            } else if (p == null || p.available < o.qty) {
                throw new TradeSession.Refused("可卖数量不足");
            }
            Now now = new Now();
            o.no = String.valueOf(nextOrder++);
            o.date = now.day;
            o.time = now.time;
            if (o.buy) {
                account.funds.available -= o.frozen;
                account.funds.frozen += o.frozen;
            } else {
                p.available -= o.qty;
            }
            ordersOf(account).add(o);
            // a market order, or a limit at or through the best opposite price, fills at that price
            double opposite = best(i, o.buy);
            boolean crosses = !"0".equals(o.priceType) || (o.buy ? o.price >= opposite : o.price <= opposite);
            if (opposite > 0 && crosses) {
                fill(account, o, opposite, now);
            } else if (!"0".equals(o.priceType)) {
                // nothing to trade against: the rest of a market order is withdrawn
                cancelRest(account, o);
            }
            server.log(port, "[146,27] " + account.account + (o.buy ? " buy " : " sell ") + o.qty + " " + i.code
                    + " @" + o.price + ": " + o.status());
            rows.row().put(10, o.no).put(19, "委托成功，委托编号：" + o.no);
        }
        return session.replySet(rows);
    }

    // [146,28] 撤单: 22 order no. (PacketBuilder2.buildOrderCancelRequest)
    private Port.Reply cancel(TradeSession session, Port.Request request) throws Exception {
        TradeSession.Fields in = session.fields(request);
        Market.Account account = session.account(in);
        String no = in.text(22);
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            Order found = null;
            for (Order o : ordersOf(account)) {
                if (o.no.equals(no)) {
                    found = o;
                }
            }
            if (found == null) {
                throw new TradeSession.Refused("委托" + no + "不存在");
            }
            if (!found.open()) {
                throw new TradeSession.Refused("委托" + no + found.status() + "，不能撤单");
            }
            cancelRest(account, found);
            server.log(port, "[146,28] " + account.account + " cancelled " + no);
            rows.row().put(10, no).put(19, "撤单成功，委托编号：" + no);
        }
        return session.replySet(rows);
    }

    // [146,40] 银行列表: 23/42 query, 24/25 securities-to-bank, 26/27 bank-to-securities password flags (fund or broker / bank) from the data
    private Port.Reply banks(TradeSession session, Port.Request request) throws Exception {
        server.log(port, "[146,40] banks");
        Market.Account account = session.account(session.fields(request));
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            for (Market.Bank b : account.banks) {
                rows.row().put(6, b.currency).put(15, CURRENCIES[b.currency]).put(20, b.code).put(21, b.name)
                        .put(22, b.account).put(23, b.queryBankPwd).put(24, b.toBankFundPwd).put(25, b.toBankBankPwd)
                        .put(26, b.toSecFundPwd).put(27, b.toSecBankPwd).put(42, b.queryBrokerPwd);
            }
        }
        return session.replySet(rows);
    }

    // [146,41] 转账 (RecordTable: 229 bank code, 233 amount, 234 direction 1 bank->securities)
    private Port.Reply transfer(TradeSession session, Port.Request request) throws Exception {
        TradeSession.Fields in = session.fields(request);
        Market.Account account = session.account(in);
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            Market.Bank bank = bank(account, in.text(229));
            double amount = number(in.text(233));
            if (amount <= 0) {
                throw new TradeSession.Refused("转账金额必须大于0");
            }
            Transfer t = new Transfer();
            t.direction = in.number(234) == 1 ? 1 : 0;
            if (t.direction == 1) {
                if (amount > bank.balance + 1e-6) {
                    throw new TradeSession.Refused("银行余额不足");
                }
                bank.balance -= amount;
                account.funds.balance += amount;
                account.funds.available += amount;
            } else {
                if (amount > account.funds.available + 1e-6) {
                    throw new TradeSession.Refused("可取资金不足");
                }
                bank.balance += amount;
                account.funds.balance -= amount;
                account.funds.available -= amount;
            }
            t.serial = String.format(Locale.ROOT, "%06d", nextSerial++);
            t.time = new Now().time;
            t.currency = bank.currency;
            t.amount = amount;
            transfersOf(account).add(t);
            server.log(port, "[146,41] " + account.account + (t.direction == 1 ? " bank->securities " : " securities->bank ") + amount);
            rows.row().put(20, t.serial).put(21, bank.code).put(22, bank.account);
        }
        return session.replySet(rows);
    }

    // [146,43] 银行余额
    private Port.Reply bankBalance(TradeSession session, Port.Request request) throws Exception {
        server.log(port, "[146,43] bank balance");
        TradeSession.Fields in = session.fields(request);
        Market.Account account = session.account(in);
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            Market.Bank bank = bank(account, in.text(229));
            rows.row().put(20, String.format(Locale.ROOT, "%06d", nextSerial++)).put(21, bank.code)
                    .put(22, bank.account).put(23, CURRENCIES[bank.currency]).money(26, bank.balance);
        }
        return session.replySet(rows);
    }

    // [146,44] 转账流水
    private Port.Reply transferLog(TradeSession session, Port.Request request) throws Exception {
        server.log(port, "[146,44] transfers");
        Market.Account account = session.account(session.fields(request));
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            List<Transfer> list = transfersOf(account);
            for (int k = list.size() - 1; k >= 0; k--) {
                Transfer t = list.get(k);
                rows.row().put(20, t.serial).put(21, t.time).put(22, CURRENCIES[t.currency])
                        .put(23, t.direction == 1 ? "银行转证券" : "证券转银行").money(24, t.amount).put(25, "成功");
            }
        }
        return session.replySet(rows);
    }

    /**
     * Fills the whole open rest of the order in one trade at the single given price, whatever
     * volume the data file's book shows at that level, and leaves the book as it was. On a real
     * exchange a fill is capped by the volume offered at each price level, walks on to the next
     * level, and uses up what it takes.
     */
    private void fill(Market.Account account, Order o, double price, Now now) {
        long qty = o.qty - o.filled - o.cancelled;
        // The cash moved is quantity times price alone, with no commission or stamp duty. Real
        // A-share trades are charged commission, and sells also pay stamp duty.
        double amount = qty * price;
        Market.Position p = position(account, o.instrument);
        if (o.buy) {
            double held = o.frozen * qty / o.qty;
            account.funds.frozen -= held;
            account.funds.available += held - amount;
            account.funds.balance -= amount;
            if (p == null) {
                p = new Market.Position();
                p.market = o.instrument.market;
                p.code = o.instrument.code;
                account.positions.add(p);
            }
            p.cost = (p.cost * p.qty + amount) / (p.qty + qty);
            // bought shares can be sold from the next day (T+1)
            p.qty += qty;
        } else {
            p.qty -= qty;
            account.funds.balance += amount;
            account.funds.available += amount;
        }
        o.filled += qty;
        Market.Trade t = new Market.Trade();
        t.date = now.day;
        t.time = now.time;
        t.market = o.instrument.market;
        t.code = o.instrument.code;
        t.side = o.buy ? "buy" : "sell";
        t.qty = qty;
        t.price = price;
        t.orderNo = o.no;
        account.trades.add(t);
    }

    private void cancelRest(Market.Account account, Order o) {
        long rest = o.qty - o.filled - o.cancelled;
        if (o.buy) {
            double held = o.frozen * rest / o.qty;
            account.funds.frozen -= held;
            account.funds.available += held;
        } else {
            Market.Position p = position(account, o.instrument);
            if (p != null) {
                p.available += rest;
            }
        }
        o.cancelled += rest;
    }

    /** An order as StockWithdrawFragment reads it. */
    private static void orderRow(TradeSession.Rows rows, Order o) {
        Market.Instrument i = o.instrument;
        rows.row().put(5, o.holder).put(7, i.market).put(8, i.code).put(9, i.name).put(10, o.no)
                .put(17, marketName(i.market)).put(20, o.buy ? 1 : 2).put(21, o.buy ? "买入" : "卖出")
                .put(22, o.no).put(23, String.valueOf(o.date)).put(24, o.time)
                .put(25, String.valueOf(o.cancelled)).put(26, String.valueOf(o.filled))
                .put(33, "0".equals(o.priceType) ? "限价" : "市价").put(35, o.status()).put(36, o.no)
                .put(38, String.valueOf(o.qty)).put(39, o.price, i.decimals).put(40, o.status()).put(41, o.status())
                .put(46, o.buy ? "买入" : "卖出");
    }

    /** A trade as QuoteFieldUtils names the fields (成交数量 22, 价格 23, 金额 24, 时间 25, 编号 26, 日期 33). */
    private void tradeRow(TradeSession.Rows rows, Market.Account account, int k) {
        Market.Trade t = account.trades.get(k);
        Market.Instrument i = market.find(t.market, t.code);
        boolean buy = "buy".equals(t.side);
        rows.row().put(5, holder(account, t.market)).put(7, t.market).put(8, t.code)
                .put(9, i == null ? t.code : i.name).put(10, t.orderNo == null ? "" : t.orderNo)
                .put(17, marketName(t.market)).put(20, buy ? 1 : 2).put(21, buy ? "买入" : "卖出")
                .put(22, String.valueOf(t.qty)).put(23, t.price, i == null ? 2 : i.decimals)
                .money(24, t.qty * t.price).put(25, t.time).put(26, String.valueOf(k + 1))
                .put(33, String.valueOf(t.date)).put(46, buy ? "买入" : "卖出");
    }

    private Market.Instrument stock(int marketNo, String code) throws TradeSession.Refused {
        Market.Instrument i = market.find(marketNo, code);
        if (i == null || i.isOption() || (i.market != 1 && i.market != 2) || i.type == 1) {
            throw new TradeSession.Refused("证券代码" + code + "不存在或不能交易");
        }
        return i;
    }

    /** Best ask (buy) or bid (sell); the last price when the book is empty. */
    private static double best(Market.Instrument i, boolean buy) {
        double[][] book = buy ? i.asks : i.bids;
        return book != null && book.length > 0 ? book[0][0] : i.last;
    }

    private static Market.Position position(Market.Account account, Market.Instrument i) {
        for (Market.Position p : account.positions) {
            if (p.market == i.market && p.code.equals(i.code)) {
                return p;
            }
        }
        return null;
    }

    private static Market.Bank bank(Market.Account account, String code) throws TradeSession.Refused {
        for (Market.Bank b : account.banks) {
            if (code.isEmpty() || b.code.equals(code)) {
                return b;
            }
        }
        throw new TradeSession.Refused("未开通该银行的银证转账");
    }

    private static String holder(Market.Account account, int marketNo) {
        for (Market.Holder h : account.holders) {
            if (h.market == marketNo) {
                return h.id;
            }
        }
        return "";
    }

    private List<Order> ordersOf(Market.Account account) {
        return orders.computeIfAbsent(account.account, k -> new ArrayList<>());
    }

    private List<Transfer> transfersOf(Market.Account account) {
        return transfers.computeIfAbsent(account.account, k -> new ArrayList<>());
    }

    private static String marketName(int marketNo) {
        return marketNo == 1 ? "上海" : "深圳";
    }

    private static String typeName(Market.Instrument i) {
        return i.type == 5 ? "基金" : "A股";
    }

    private static String percent(double profit, double cost) {
        return cost <= 0 ? "0.00%" : String.format(Locale.ROOT, "%.2f%%", profit * 100 / cost);
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** yyyy/MM/dd or yyyyMMdd as yyyyMMdd; the default when empty or unreadable. */
    private static int date(String text, int otherwise) {
        String t = text.trim();
        try {
            if (t.contains("/")) {
                return Integer.parseInt(LocalDate.parse(t, SLASHED).format(DAY));
            }
            return t.isEmpty() ? otherwise : Integer.parseInt(t);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** Today and now by the server's clock, as orders and trades record them. */
    private static final class Now {
        final int day = Integer.parseInt(LocalDate.now().format(DAY));
        final String time = LocalTime.now().format(CLOCK);
    }
}
