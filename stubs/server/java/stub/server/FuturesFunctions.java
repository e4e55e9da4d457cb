package stub.server;

import app.dataset.Crypto;
import app.dataset.RecordSet;
import stub.server.Market.Account;
import stub.server.Market.Instrument;
import stub.server.Market.Position;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Futures trade port (期货交易, the app's SocketClient, functions [180,x]).
 *
 * Keys (SocketClient / LoginService): [180,0] {20 version, 21 the app's RSA public key, X.509
 * Base64} comes plain; the reply {21} carries a random text encrypted with that key
 * (RSA/PKCS#1, Base64). That text is the session key: after it both sides encrypt every body with
 * Crypto.crypt (RC4) under it, errors included.
 *
 * Login [180,2]: 22 the account the user typed, 16 password; reply 3 broker id, then the app
 * sends [180,3] (session). The app sends its default ids (BaseRequest: 9999 / 012873) in every
 * later request, so the account is the one logged in on the connection.
 *
 * Trading, on accounts of kind "futures" in the data file: [180,30] order (29 contract, 20 price,
 * 21 quantity, 27 buy 0 / sell 1, 26 open 0 / close 1), [180,51] funds, [180,52] orders,
 * [180,53] trades, [180,54] positions, [180,56] cancellable orders, or with 20 = order number
 * the cancel of that order. Column ids as assets/futures_trade.ini names them.
 *
 * Rules: a limit order fills at once at the best opposite price when it reaches it (buy at or
 * above the best ask, sell at or below the best bid), else it stays open until cancelled.
 * Opening needs margin (MARGIN_RATE of price x quantity x multiplier), frozen while the order is
 * open; closing needs that many lots of the opposite side, frozen likewise. Funds: balance is the
 * static equity (realized P/L added on close), margin is that of the positions at their average
 * cost, available = balance - margin - frozen; floating P/L and dynamic equity use last prices.
 */
final class FuturesFunctions {
    /** Margin as a share of the contract value. */
    static final double MARGIN_RATE = 0.10;
    /** Broker id the login hands out (the app's own default account id). */
    static final String BROKER = "9999";

    private static final String ATTRIBUTE = "futures.session";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    /** One connection: the RC4 key from [180,0] and the account logged in by [180,2]. */
    static final class Session {
        byte[] key;
        Account account;
    }

    /** An order of the day. */
    static final class Order {
        String no;
        Instrument instrument;
        boolean sell;
        boolean close;
        double price;
        long qty;
        long filled;
        boolean cancelled;
        String time;
        /** funds frozen while open (opening orders) */
        double frozen;

        boolean open() {
            return !cancelled && filled < qty;
        }

        String status() {
            return cancelled ? "已撤单" : filled >= qty ? "全部成交" : "未成交";
        }
    }

    static final class Trade {
        String no;
        Order order;
        double price;
        long qty;
        String time;
    }

    /** Orders and trades of each account, kept while the server runs. */
    static final class Book {
        final List<Order> orders = new ArrayList<>();
        final List<Trade> trades = new ArrayList<>();
    }

    private final Market market;
    private final Map<String, Book> books = new HashMap<>();
    private int orderSerial = 1000;
    private int tradeSerial = 5000;

    private FuturesFunctions(Market market) {
        this.market = market;
    }

    interface Function {
        Port.Reply handle(Session session, RecordSet in) throws Refused;
    }

    /** A refused request; the text goes back in an error frame and the app shows it. */
    static final class Refused extends Exception {
        Refused(String text) {
            super(text);
        }
    }

    static void install(Port port, StandInServer server) {
        FuturesFunctions f = new FuturesFunctions(server.market());

        // [180,0] 连接: 20 version, 21 the app's public key. Reply (plain) 21 = the session key
        // encrypted with it.
        port.on(180, 0, request -> {
            RecordSet in = request.recordSet();
            String sessionKey = TradeSession.randomText(16);
            byte[] sealed;
            try {
                PublicKey publicKey = KeyFactory.getInstance("RSA")
                        .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(in.getString(21).trim())));
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.ENCRYPT_MODE, publicKey);
                sealed = rsa.doFinal(sessionKey.getBytes(StandardCharsets.US_ASCII));
            } catch (Exception e) {
                return Port.Reply.error(1, "公钥无效，无法建立连接");
            }
            Session session = new Session();
            session.key = sessionKey.getBytes(StandardCharsets.US_ASCII);
            request.connection.attributes.put(ATTRIBUTE, session);
            server.log(port, "[180,0] key exchange, client " + in.getString(20));
            RecordSet rs = new RecordSet();
            rs.setString(21, Base64.getEncoder().encodeToString(sealed));
            return Port.Reply.of(rs);
        });

        // [180,2] 登录: 22 account, 16 password. Reply 3 broker id, 1 account, 2 name.
        on(port, 180, 2, (session, in) -> {
            String id = in.getString(22).trim();
            Account account = null;
            synchronized (f.market) {
                for (Account a : f.market.accounts) {
                    if ("futures".equals(a.kind) && a.account.equals(id)) {
                        account = a;
                    }
                }
            }
            if (account == null) {
                throw new Refused("资金账号" + id + "不存在");
            }
            if (!account.password.equals(in.getString(16).trim())) {
                throw new Refused("资金账号或密码错误");
            }
            session.account = account;
            server.log(port, "[180,2] login " + id);
            return reply(session, new TradeSession.Rows().row().put(3, BROKER).put(1, account.account).put(2, account.name));
        });

        // [180,3] 会话: 3 broker, 1 user, 96 certificate, 97 signature. Reply 3 broker, 20 day.
        on(port, 180, 3, (session, in) -> {
            f.account(session);
            return reply(session, new TradeSession.Rows().row().put(3, BROKER).put(20, String.valueOf(f.market.tradingDay)));
        });

        // [180,51] 资金: 3 account, 20 static equity, 21 dynamic equity, 22 available, 23 margin,
        // 24 floating P/L, 25 frozen
        on(port, 180, 51, (session, in) -> {
            Account a = f.account(session);
            TradeSession.Rows rows = new TradeSession.Rows();
            synchronized (f.market) {
                double floating = 0;
                for (Position p : a.positions) {
                    floating += f.floating(p);
                }
                f.settle(a);
                rows.row().put(3, a.account).money(20, a.funds.balance).money(21, a.funds.balance + floating)
                        .money(22, a.funds.available).money(23, a.funds.margin).money(24, floating).money(25, a.funds.frozen);
            }
            return reply(session, rows);
        });

        // [180,30] 下单
        on(port, 180, 30, (session, in) -> {
            Account a = f.account(session);
            Order o;
            synchronized (f.market) {
                o = f.place(a, in.getString(29).trim(), in.getString(20).trim(), in.getString(21).trim(),
                        in.getInt(27) == 1, in.getInt(26) == 1);
            }
            server.log(port, "[180,30] " + a.account + " " + (o.sell ? "sell " : "buy ") + (o.close ? "close " : "open ")
                    + o.qty + " " + o.instrument.code + " @" + o.price + ": " + o.status());
            return reply(session, new TradeSession.Rows().row().put(20, o.no)
                    .put(70, "委托已提交，委托编号：" + o.no + "，" + o.status()));
        });

        // [180,52] 委托: 20 no, 21 contract, 22 buy/sell, 23 open/close, 24 price, 25 quantity,
        // 26 filled, 27 status, 28 time; newest first
        on(port, 180, 52, (session, in) -> {
            Account a = f.account(session);
            TradeSession.Rows rows = new TradeSession.Rows();
            synchronized (f.market) {
                List<Order> orders = f.book(a).orders;
                for (int i = orders.size() - 1; i >= 0; i--) {
                    f.orderRow(rows, orders.get(i)).put(26, String.valueOf(orders.get(i).filled)).put(28, orders.get(i).time);
                }
            }
            return reply(session, rows);
        });

        // [180,53] 成交: 30 trade no, 21 contract, 22 buy/sell, 23 open/close, 31 price,
        // 32 quantity, 33 time; newest first
        on(port, 180, 53, (session, in) -> {
            Account a = f.account(session);
            TradeSession.Rows rows = new TradeSession.Rows();
            synchronized (f.market) {
                List<Trade> trades = f.book(a).trades;
                for (int i = trades.size() - 1; i >= 0; i--) {
                    Trade t = trades.get(i);
                    rows.row().put(30, t.no).put(21, t.order.instrument.code).put(22, t.order.sell ? "卖" : "买")
                            .put(23, t.order.close ? "平仓" : "开仓").put(31, t.price, t.order.instrument.decimals)
                            .put(32, String.valueOf(t.qty)).put(33, t.time);
                }
            }
            return reply(session, rows);
        });

        // [180,54] 持仓: 20 contract, 21 name, 22 long 买 / short 卖, 23 quantity, 24 closable,
        // 25 average cost, 26 floating P/L
        on(port, 180, 54, (session, in) -> {
            Account a = f.account(session);
            TradeSession.Rows rows = new TradeSession.Rows();
            synchronized (f.market) {
                for (Position p : a.positions) {
                    Instrument i = f.market.find(p.market, p.code);
                    rows.row().put(20, p.code).put(21, i == null ? p.code : i.name).put(22, "short".equals(p.side) ? "卖" : "买")
                            .put(23, String.valueOf(p.qty)).put(24, String.valueOf(p.available))
                            .put(25, p.cost, i == null ? 2 : i.decimals).money(26, f.floating(p));
                }
            }
            return reply(session, rows);
        });

        // [180,56] 撤单: without 20 the open orders (20, 21, 22, 23, 24, 25, 27); with 20 = an
        // order number that order is cancelled and sent back with its new status
        on(port, 180, 56, (session, in) -> {
            Account a = f.account(session);
            String no = in.getString(20).trim();
            TradeSession.Rows rows = new TradeSession.Rows();
            synchronized (f.market) {
                if (no.isEmpty()) {
                    for (Order o : f.book(a).orders) {
                        if (o.open()) {
                            f.orderRow(rows, o);
                        }
                    }
                } else {
                    f.orderRow(rows, f.cancel(a, no));
                    server.log(port, "[180,56] " + a.account + " cancelled " + no);
                }
            }
            return reply(session, rows);
        });
    }

    /** Registers a function that needs the key exchange done; bodies come and go under its key. */
    private static void on(Port port, int main, int child, Function function) {
        port.on(main, child, request -> {
            Session session = (Session) request.connection.attributes.get(ATTRIBUTE);
            if (session == null) {
                return Port.Reply.error(1, "未建立连接，请重新登录");
            }
            byte[] body = request.body.clone();
            if (request.header.crypt == 1) {
                Crypto.crypt(body, 0, body.length, body, 0, body.length, session.key);
            }
            RecordSet in = new RecordSet();
            if (in.parseHeader(body, 0, body.length) < 0) {
                return sealed(session, Port.Reply.error(1, "请求格式错误"));
            }
            in.moveToFirst();
            try {
                return function.handle(session, in);
            } catch (Refused e) {
                return sealed(session, Port.Reply.error(1, e.getMessage()));
            }
        });
    }

    private static Port.Reply reply(Session session, TradeSession.Rows rows) {
        return sealed(session, Port.Reply.of(rows.packages(false)));
    }

    /** Encrypts each package under the session key (RC4, same length). */
    private static Port.Reply sealed(Session session, Port.Reply reply) {
        for (int i = 0; i < reply.packages.size(); i++) {
            byte[] b = reply.packages.get(i).clone();
            Crypto.crypt(b, 0, b.length, b, 0, b.length, session.key);
            reply.packages.set(i, b);
        }
        reply.crypt = true;
        return reply;
    }

    private Account account(Session session) throws Refused {
        if (session.account == null) {
            throw new Refused("请先登录期货账户");
        }
        return session.account;
    }

    private Book book(Account a) {
        return books.computeIfAbsent(a.account, k -> new Book());
    }

    private TradeSession.Rows orderRow(TradeSession.Rows rows, Order o) {
        return rows.row().put(20, o.no).put(21, o.instrument.code).put(22, o.sell ? "卖" : "买").put(23, o.close ? "平仓" : "开仓")
                .put(24, o.price, o.instrument.decimals).put(25, String.valueOf(o.qty)).put(27, o.status());
    }

    private static boolean isFutures(Instrument i) {
        return i.type == 7 || i.market >= 97 && i.market <= 100;
    }

    private double floating(Position p) {
        Instrument i = market.find(p.market, p.code);
        return i == null ? 0 : ("short".equals(p.side) ? -1 : 1) * (i.last - p.cost) * p.qty * i.unit;
    }

    /** margin = that of the positions at cost; available = balance - margin - frozen */
    private void settle(Account a) {
        double margin = 0;
        for (Position p : a.positions) {
            Instrument i = market.find(p.market, p.code);
            margin += i == null ? 0 : p.cost * p.qty * i.unit * MARGIN_RATE;
        }
        a.funds.margin = round(margin);
        a.funds.available = round(a.funds.balance - a.funds.margin - a.funds.frozen);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private Position position(Account a, Instrument i, String side) {
        for (Position p : a.positions) {
            if (p.market == i.market && p.code.equals(i.code) && side.equals(p.side)) {
                return p;
            }
        }
        return null;
    }

    private Order place(Account a, String code, String priceText, String qtyText, boolean sell, boolean close) throws Refused {
        Instrument instrument = null;
        for (Instrument i : market.instruments) {
            if (i.code.equalsIgnoreCase(code) && isFutures(i)) {
                instrument = i;
            }
        }
        if (instrument == null) {
            throw new Refused("合约" + code + "不存在");
        }
        double price;
        long qty;
        try {
            price = Double.parseDouble(priceText);
            qty = Long.parseLong(qtyText);
        } catch (NumberFormatException e) {
            throw new Refused("委托价格或数量格式错误");
        }
        if (qty <= 0) {
            throw new Refused("委托数量必须大于0");
        }
        if (price <= 0 || instrument.limitUp > 0 && price > instrument.limitUp
                || instrument.limitDown > 0 && price < instrument.limitDown) {
            throw new Refused("委托价格超出涨跌停板范围");
        }
        settle(a);
        Order o = new Order();
        o.instrument = instrument;
        o.sell = sell;
        o.close = close;
        o.price = price;
        o.qty = qty;
        if (close) {
            // selling closes a long position, buying a short one
            Position p = position(a, instrument, sell ? "long" : "short");
            if (p == null || p.available < qty) {
                throw new Refused("可平仓数量不足");
            }
            p.available -= qty;
        } else {
            double need = round(price * qty * instrument.unit * MARGIN_RATE);
            if (need > a.funds.available) {
                throw new Refused("可用资金不足，需要保证金" + String.format("%.2f", need));
            }
            o.frozen = need;
            a.funds.frozen = round(a.funds.frozen + need);
        }
        o.no = String.valueOf(++orderSerial);
        o.time = LocalTime.now().format(TIME);
        book(a).orders.add(o);

        double best = best(instrument, !sell);
        if (best > 0 && (sell ? price <= best : price >= best)) {
            fill(a, o, best);
        }
        settle(a);
        return o;
    }

    /** Best ask (buying) or bid (selling), else the last price. */
    private static double best(Instrument i, boolean ask) {
        double[][] book = ask ? i.asks : i.bids;
        return book != null && book.length > 0 ? book[0][0] : i.last;
    }

    private void fill(Account a, Order o, double price) {
        long n = o.qty - o.filled;
        o.filled = o.qty;
        Instrument i = o.instrument;
        if (o.close) {
            Position p = position(a, i, o.sell ? "long" : "short");
            a.funds.balance = round(a.funds.balance + (o.sell ? 1 : -1) * (price - p.cost) * n * i.unit);
            p.qty -= n;
            if (p.qty == 0) {
                a.positions.remove(p);
            }
        } else {
            a.funds.frozen = round(a.funds.frozen - o.frozen);
            o.frozen = 0;
            String side = o.sell ? "short" : "long";
            Position p = position(a, i, side);
            if (p == null) {
                p = new Position();
                p.market = i.market;
                p.code = i.code;
                p.side = side;
                a.positions.add(p);
            }
            p.cost = (p.cost * p.qty + price * n) / (p.qty + n);
            p.qty += n;
            p.available += n;
        }
        Trade t = new Trade();
        t.no = String.valueOf(++tradeSerial);
        t.order = o;
        t.price = price;
        t.qty = n;
        t.time = LocalTime.now().format(TIME);
        book(a).trades.add(t);
    }

    private Order cancel(Account a, String no) throws Refused {
        for (Order o : book(a).orders) {
            if (o.no.equals(no)) {
                if (!o.open()) {
                    throw new Refused("委托" + no + o.status() + "，不能撤单");
                }
                o.cancelled = true;
                if (o.close) {
                    Position p = position(a, o.instrument, o.sell ? "long" : "short");
                    if (p != null) {
                        p.available += o.qty - o.filled;
                    }
                } else {
                    a.funds.frozen = round(a.funds.frozen - o.frozen);
                    o.frozen = 0;
                }
                settle(a);
                return o;
            }
        }
        throw new Refused("委托" + no + "不存在");
    }
}
