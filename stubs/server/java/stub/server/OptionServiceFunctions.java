package stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.server.Market.Account;
import stub.server.Market.Instrument;
import stub.server.Market.Position;

/**
 * Option services on the option trade port (after the login of OptionTradeFunctions): exercise
 * positions [146,226] and the exercise itself (an order with side 219 = 39, which
 * OptionOrderFunctions hands here from [146,212], [16,2] and [16,3]) and the day's exercise orders
 * [16,13], assigned exercises [146,238] (from the data); 自动行权: agreement state [146,21] and
 * signing [146,22], settings [146,231] and their query [146,232]; combined exercise (合并行权) [17,2], its quantity query [16,2] side 36 and orders [16,16]; locking and unlocking the underlying shares: lock list [146,245], holdings [146,228], lockable/unlockable quantity
 * [146,215], lock/unlock order [146,216] (type 1853: 43 lock, 44 unlock); bank transfers
 * [146,40/41/43/44] as on the stock port (StockTradeFunctions.installBanks); combination margin
 * (组合保证金): option positions [16,8], contract info [16,1], the most lots two held legs combine
 * into [16,112], combine / split order [16,113] (219: 45 combine, 46 split) and the account's
 * combinations [16,114]. Combined legs are no longer available; combining frees the short legs'
 * margin down to the strategy's, splitting takes it back.
 */
final class OptionServiceFunctions {
    /** side (field 219) of an exercise order */
    static final String EXERCISE = "39";
    /** side of the 合并行权 quantity query [16,2]: the leg's exercisable quantity, as for side 39 */
    static final String COMBINED = "36";

    private static final Map<Market, OptionServiceFunctions> BY_MARKET = new HashMap<>();

    private final Market market;
    private final StandInServer server;
    private final Port port;
    /** locked underlying shares: account/market/code -> quantity */
    private final Map<String, Long> locked = new HashMap<>();
    /** the day's exercise orders: 0 order no., then account, code, qty, strike, holder, market, status, funds held */
    private final List<String[]> exercises = new ArrayList<>();
    private int lastNo = 500000;
    /** the day's combined exercise orders: 0 order no., then account, call code, put code, qty, time, status */
    private final List<String[]> combinedExercises = new ArrayList<>();
    /** markets whose 自动行权 agreement the account has signed: account/trade market */
    private final java.util.Set<String> signed = new java.util.HashSet<>();
    /** 自动行权 settings: account/trade market/code ("" for all contracts) -> strategy type, value */
    private final Map<String, String[]> autoSettings = new java.util.LinkedHashMap<>();
    /** the combinations held: account/combination id -> combination */
    private final Map<String, Combo> combos = new java.util.LinkedHashMap<>();

    /** A combination of one or two legs held under combination margin. */
    private static final class Combo {
        String id, account, strategy, name;
        Instrument leg1, leg2;
        boolean leg1Short, leg2Short;
        long qty;
        /** margin freed per lot when combined */
        double freedPerLot;
    }

    private OptionServiceFunctions(Port port, StandInServer server) {
        this.port = port;
        this.server = server;
        this.market = server.market();
    }

    static void install(Port port, StandInServer server) {
        OptionServiceFunctions f = new OptionServiceFunctions(port, server);
        synchronized (BY_MARKET) {
            BY_MARKET.put(f.market, f);
        }
        TradeSession.on(port, 146, 226, f::exercisePositions);
        TradeSession.on(port, 16, 13, f::exerciseOrders);
        TradeSession.on(port, 17, 2, f::combinedExercise);
        TradeSession.on(port, 16, 16, f::combinedExerciseOrders);
        TradeSession.on(port, 146, 238, f::assigned);
        TradeSession.on(port, 146, 21, f::autoExerciseAgreement);
        TradeSession.on(port, 146, 22, f::signAutoExercise);
        TradeSession.on(port, 146, 231, f::autoExerciseSetting);
        TradeSession.on(port, 146, 232, f::autoExerciseSettings);
        TradeSession.on(port, 146, 245, (s, r) -> f.stockHoldings(s, r, true));
        TradeSession.on(port, 146, 228, (s, r) -> f.stockHoldings(s, r, false));
        TradeSession.on(port, 146, 215, f::lockable);
        TradeSession.on(port, 146, 216, f::lockOrder);
        StockTradeFunctions.installBanks(port, server);
        TradeSession.on(port, 16, 8, f::comboPositions);
        TradeSession.on(port, 16, 1, f::contract);
        TradeSession.on(port, 16, 112, (s, r) -> f.combine(s, r, true));
        TradeSession.on(port, 16, 113, (s, r) -> f.combine(s, r, false));
        TradeSession.on(port, 16, 114, f::combinations);
    }

    /** Whether an order request is an exercise (side 39). */
    static boolean isExercise(TradeSession.Fields in) {
        return EXERCISE.equals(in.text(219)) || COMBINED.equals(in.text(219));
    }

    /**
     * An exercise request handed over by OptionOrderFunctions: query (maxOnly, [146,212] field
     * 27, [16,2] field 187) or the exercise order [16,3] (193 order number, 559 text).
     */
    static Port.Reply exercise(StandInServer server, TradeSession session, TradeSession.Fields in,
                               boolean maxOnly, boolean table) throws TradeSession.Refused {
        OptionServiceFunctions f;
        synchronized (BY_MARKET) {
            f = BY_MARKET.get(server.market());
        }
        return f.exercise(session, in, maxOnly, table);
    }

    // [146,226] 行权持仓: the long (权利仓) option positions: 5 holder, 7 trade market, 20 code,
    // 21 name, 23 C/P, 24 exercise style, 26 days held, 31 quantity, 32 available, 50 strike,
    // 53 expiry, 48 last, 55 floating P/L, 56 exercise P/L (intrinsic value x multiplier x qty)
    private Port.Reply exercisePositions(TradeSession session, Port.Request request) throws Exception {
        Account account = session.account(session.fields(request));
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            for (Position p : account.positions) {
                Instrument i = market.find(p.market, p.code);
                if (i == null || !i.isOption() || "short".equals(p.side)) {
                    continue;
                }
                int tm = tradeMarket(i);
                double intrinsic = intrinsic(i);
                rows.row().put(5, holder(account, tm)).put(7, tm).put(20, i.code).put(21, i.name)
                        .put(23, i.kind).put(24, "欧式").put(26, 0).put(31, String.valueOf(p.qty))
                        .put(32, (int) p.available).put(50, i.strike, 3).put(53, String.valueOf(i.expiry))
                        .put(48, i.last, i.decimals).money(55, (i.last - p.cost) * p.qty * i.unit)
                        .money(56, intrinsic * p.qty * i.unit);
            }
        }
        return session.replySet(rows);
    }

    private Port.Reply exercise(TradeSession session, TradeSession.Fields in, boolean maxOnly, boolean table)
            throws TradeSession.Refused {
        Account account = session.account(in);
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            Instrument i = option(in);
            Position p = longPosition(account, i);
            long max = p == null ? 0 : p.available;
            if (maxOnly) {
                rows.row().put(table ? 187 : 27, String.valueOf(max));
                return table ? session.replyTable(rows) : session.replySet(rows);
            }
            long qty = parseQty(in.text(360));
            if (qty <= 0) {
                throw new TradeSession.Refused("行权数量必须大于0");
            }
            if (qty > max) {
                throw new TradeSession.Refused("可行权数量不足，当前可行权" + max + "张");
            }
            // 认购行权 pays strike x multiplier per contract: held until settlement
            double pay = "C".equals(i.kind) ? i.strike * i.unit * qty : 0;
            if (pay > account.funds.available + 1e-6) {
                throw new TradeSession.Refused("可用资金不足，行权需资金" + String.format(Locale.ROOT, "%.2f", pay));
            }
            p.available -= qty;
            account.funds.available -= pay;
            account.funds.frozen += pay;
            String no = String.valueOf(++lastNo);
            server.log(port, "exercise " + no + " " + qty + " " + i.code + " for " + account.account);
            exercises.add(new String[]{no, account.account, i.code, String.valueOf(qty),
                    String.format(Locale.ROOT, "%.3f", i.strike), holder(account, tradeMarket(i)),
                    String.valueOf(tradeMarket(i)), "已报", String.valueOf(pay)});
            rows.row().put(193, no).put(29, no).put(559, "委托成功！委托编号：" + no);
        }
        return table ? session.replyTable(rows) : session.replySet(rows);
    }

    /**
     * [17,2] 合并行权: 736 one leg, 737 the paired leg, 360 quantity. A long call and a long put of
     * the same underlying, expiry and multiplier, the call's strike below the put's; the quantity
     * is taken from both legs' exercisable quantity and the strike difference x multiplier is
     * paid in at settlement. Reply 193 the order number.
     */
    private Port.Reply combinedExercise(TradeSession session, Port.Request request) throws Exception {
        TradeSession.Fields in = session.fields(request);
        Account account = session.account(in);
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            Instrument a = option(in.text(736));
            Instrument b = option(in.text(737));
            Instrument call = "C".equals(a.kind) ? a : b;
            Instrument put = call == a ? b : a;
            if (!"C".equals(call.kind) || !"P".equals(put.kind) || !call.underlying.equals(put.underlying)
                    || call.expiry != put.expiry || call.unit != put.unit || call.strike >= put.strike) {
                throw new TradeSession.Refused(call.name + "与" + put.name + "不能合并行权");
            }
            Position pc = longPosition(account, call);
            Position pp = longPosition(account, put);
            long max = pc == null || pp == null ? 0 : Math.min(pc.available, pp.available);
            long qty = parseQty(in.text(360));
            if (qty <= 0) {
                throw new TradeSession.Refused("行权数量必须大于0");
            }
            if (qty > max) {
                throw new TradeSession.Refused("可行权数量不足，当前可行权" + max + "张");
            }
            pc.available -= qty;
            pp.available -= qty;
            String no = String.valueOf(++lastNo);
            server.log(port, "combined exercise " + no + " " + qty + " " + call.code + "/" + put.code + " for " + account.account);
            combinedExercises.add(new String[]{no, account.account, call.code, put.code, String.valueOf(qty),
                    new java.text.SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(new java.util.Date()), "已报"});
            rows.row().put(193, no).put(559, "委托成功！委托编号：" + no);
        }
        return session.replyTable(rows);
    }

    // [16,16] 组合行权委托 (opt_组合行权委托, RecordTable): 736 call code, 737 put code, 219 time,
    // 360 quantity, 242 status, 193 order no.
    private Port.Reply combinedExerciseOrders(TradeSession session, Port.Request request) throws Exception {
        Account account = session.account(session.fields(request));
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            for (String[] e : combinedExercises) {
                if (e[1].equals(account.account)) {
                    rows.row().put(736, e[2]).put(737, e[3]).put(219, e[5]).put(360, e[4]).put(242, e[6]).put(193, e[0]);
                }
            }
        }
        return session.replyTable(rows);
    }

    // [146,238] 行权被指派 (opt_行权被指派): the account's assigned exercises from the data: 20 code,
    // 21 name, 31 quantity, 50 strike, 53 settlement date, 5 holder, 7 trade market, 23 C/P
    private Port.Reply assigned(TradeSession session, Port.Request request) throws Exception {
        Account account = session.account(session.fields(request));
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            for (Market.Assignment a : account.assigned) {
                Instrument i = market.find(a.market, a.code);
                int tm = tradeMarket(i);
                rows.row().put(20, i.code).put(21, i.name).put(31, String.valueOf(a.qty)).put(50, i.strike, 3)
                        .put(53, String.valueOf(a.date)).put(5, holder(account, tm)).put(7, tm).put(23, i.kind);
            }
        }
        return session.replySet(rows);
    }

    // [146,21] 自动行权协议签署状态: one row per market the account holds: 7 trade market, 5 holder,
    // 26 1 signed / 0 not
    private Port.Reply autoExerciseAgreement(TradeSession session, Port.Request request) throws Exception {
        Account account = session.account(session.fields(request));
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            for (Market.Holder h : account.holders) {
                rows.row().put(7, h.market).put(5, h.id).put(26, signed.contains(account.account + "/" + h.market) ? 1 : 0);
            }
        }
        return session.replySet(rows);
    }

    // [146,22] 签署自动行权协议: 22 trade market, 190 holder; reply 19 the message
    private Port.Reply signAutoExercise(TradeSession session, Port.Request request) throws Exception {
        TradeSession.Fields in = session.fields(request);
        Account account = session.account(in);
        int tm = parseQty(in.text(22)) == 2 ? 2 : 1;
        synchronized (market) {
            signed.add(account.account + "/" + tm);
        }
        server.log(port, "auto exercise agreement signed, market " + tm + ", " + account.account);
        TradeSession.Rows rows = new TradeSession.Rows();
        rows.row().put(19, "协议签署成功");
        return session.replySet(rows);
    }

    // [146,231] 自动行权设置: 22 trade market, 190 holder, 736 code (empty: all contracts), 1875 strategy
    // type (1 行权盈亏, 2 实值比例), 1876 value, 1877 1 add / 2 modify / other delete; reply 19 the message
    private Port.Reply autoExerciseSetting(TradeSession session, Port.Request request) throws Exception {
        TradeSession.Fields in = session.fields(request);
        Account account = session.account(in);
        int tm = parseQty(in.text(22)) == 2 ? 2 : 1;
        String key = account.account + "/" + tm + "/" + in.text(736);
        String op = in.text(1877);
        synchronized (market) {
            if (!signed.contains(account.account + "/" + tm)) {
                throw new TradeSession.Refused("请先签署自动行权协议");
            }
            if (!in.text(736).isEmpty()) {
                option(in.text(736));
            }
            if ("1".equals(op) || "2".equals(op)) {
                autoSettings.put(key, new String[]{in.text(1875), in.text(1876)});
            } else if (autoSettings.remove(key) == null) {
                throw new TradeSession.Refused("该合约没有自动行权设置");
            }
        }
        server.log(port, "auto exercise setting " + op + " " + key);
        TradeSession.Rows rows = new TradeSession.Rows();
        rows.row().put(19, "1".equals(op) || "2".equals(op) ? "设置成功" : "删除成功");
        return session.replySet(rows);
    }

    // [146,232] 自动行权设置查询 (opt_协议行权): 21 name ("全部" for all contracts), 20 code, 5 holder,
    // 7 trade market, 22 strategy type, 33 its name, 23 value, 28 C/P, 30 expected exercise (available lots)
    private Port.Reply autoExerciseSettings(TradeSession session, Port.Request request) throws Exception {
        Account account = session.account(session.fields(request));
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            for (Map.Entry<String, String[]> e : autoSettings.entrySet()) {
                String[] k = e.getKey().split("/", -1);
                if (!k[0].equals(account.account)) {
                    continue;
                }
                int tm = Integer.parseInt(k[1]);
                Instrument i = k[2].isEmpty() ? null : option(k[2]);
                Position p = i == null ? null : longPosition(account, i);
                rows.row().put(21, i == null ? "全部" : i.name).put(20, k[2]).put(5, holder(account, tm)).put(7, tm)
                        .put(22, e.getValue()[0]).put(33, "2".equals(e.getValue()[0]) ? "实值比例" : "行权盈亏")
                        .put(23, e.getValue()[1]).put(28, i == null ? "" : i.kind).put(30, String.valueOf(p == null ? 0 : p.available));
            }
        }
        return session.replySet(rows);
    }

    /** Whether the order number is one of the day's exercise or combined exercise orders (OptionOrderFunctions' cancel hands it here). */
    static boolean isExerciseOrder(StandInServer server, String no) {
        OptionServiceFunctions f;
        synchronized (BY_MARKET) {
            f = BY_MARKET.get(server.market());
        }
        synchronized (f.market) {
            for (String[] e : f.exercises) {
                if (e[0].equals(no)) {
                    return true;
                }
            }
            for (String[] e : f.combinedExercises) {
                if (e[0].equals(no)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * [16,4] / [146,214] cancel of an exercise or combined exercise order (1705 its number): the contracts become
     * exercisable again and the funds held for a call's exercise are freed; reply 193 / 20.
     */
    static Port.Reply cancelExercise(StandInServer server, TradeSession session, TradeSession.Fields in, boolean table)
            throws TradeSession.Refused {
        OptionServiceFunctions f;
        synchronized (BY_MARKET) {
            f = BY_MARKET.get(server.market());
        }
        Account account = session.account(in);
        String no = in.text(1705);
        synchronized (f.market) {
            for (String[] e : f.exercises) {
                if (!e[0].equals(no) || !e[1].equals(account.account)) {
                    continue;
                }
                if (!"已报".equals(e[7])) {
                    throw new TradeSession.Refused("委托" + no + e[7] + "，不能撤单");
                }
                Position p = longPosition(account, f.option(e[2]));
                p.available += Long.parseLong(e[3]);
                double pay = Double.parseDouble(e[8]);
                account.funds.frozen -= pay;
                account.funds.available += pay;
                e[7] = "已撤";
                f.server.log(f.port, "cancel exercise " + no);
                TradeSession.Rows rows = new TradeSession.Rows();
                rows.row().put(table ? 193 : 20, no);
                return table ? session.replyTable(rows) : session.replySet(rows);
            }
            for (String[] e : f.combinedExercises) { // 合并行权: both legs become exercisable again
                if (!e[0].equals(no) || !e[1].equals(account.account)) {
                    continue;
                }
                if (!"已报".equals(e[6])) {
                    throw new TradeSession.Refused("委托" + no + e[6] + "，不能撤单");
                }
                longPosition(account, f.option(e[2])).available += Long.parseLong(e[4]);
                longPosition(account, f.option(e[3])).available += Long.parseLong(e[4]);
                e[6] = "已撤";
                f.server.log(f.port, "cancel combined exercise " + no);
                TradeSession.Rows rows = new TradeSession.Rows();
                rows.row().put(table ? 193 : 20, no);
                return table ? session.replyTable(rows) : session.replySet(rows);
            }
        }
        throw new TradeSession.Refused("委托" + no + "不存在");
    }

    // [16,13] 行权委托 (opt_行权委托, RecordTable): 736 code, 360 quantity, 185 strike, 242 status,
    // 193 order no., 22 trade market, 190 holder
    private Port.Reply exerciseOrders(TradeSession session, Port.Request request) throws Exception {
        Account account = session.account(session.fields(request));
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            for (String[] e : exercises) {
                if (e[1].equals(account.account)) {
                    rows.row().put(736, e[2]).put(360, e[3]).put(185, e[4]).put(242, e[7]).put(193, e[0])
                            .put(22, e[6]).put(190, e[5]);
                }
            }
        }
        return session.replyTable(rows);
    }

    // [16,8] 个股持仓 (组合申报, RecordTable): 22 trade market, 190 / 1758 holder, 736 code, 737 name,
    // 1704 and 1752 C/P, 212 quantity, 198 available (not combined), 192 combined or frozen,
    // 1032 direction (0 long, 1 short), 1751 covered flag, 264 cost, 286 last, 285 value,
    // 287 floating P/L, 288 P/L %, 1755 margin of the position
    private Port.Reply comboPositions(TradeSession session, Port.Request request) throws Exception {
        Account account = session.account(session.fields(request));
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            for (Position p : account.positions) {
                Instrument i = market.find(p.market, p.code);
                if (i == null || !i.isOption()) {
                    continue;
                }
                boolean isShort = "short".equals(p.side);
                double value = i.last * p.qty * i.unit;
                double pl = (isShort ? -1 : 1) * (i.last - p.cost) * p.qty * i.unit;
                String holder = holder(account, tradeMarket(i));
                rows.row().put(22, tradeMarket(i)).put(190, holder).put(1758, holder).put(736, i.code).put(737, i.name)
                        .put(1704, i.kind).put(1752, i.kind).put(212, String.valueOf(p.qty))
                        .put(198, String.valueOf(p.available)).put(192, String.valueOf(p.qty - p.available))
                        .put(1032, isShort ? 1 : 0).put(1751, 0).put(1753, 0).put(263, "0")
                        .put(264, p.cost, i.decimals).put(286, i.last, i.decimals).money(285, value).money(287, pl)
                        .put(288, p.cost == 0 ? 0 : pl / (p.cost * p.qty * i.unit) * 100, 2)
                        .money(1755, OptionTradeFunctions.margin(market, i, p));
            }
        }
        return session.replyTable(rows);
    }

    // [16,1] 合约信息: 736 code; reply 736, 183 underlying code, 184 underlying name, 1714 last price
    private Port.Reply contract(TradeSession session, Port.Request request) throws Exception {
        TradeSession.Fields in = session.fields(request);
        session.account(in);
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            Instrument i = option(in);
            Instrument u = market.find(i.underlyingMarket, i.underlying);
            rows.row().put(736, i.code).put(183, i.underlying).put(184, u == null ? "" : u.name)
                    .put(1714, i.last, i.decimals);
        }
        return session.replyTable(rows);
    }

    /**
     * [16,112] the most lots two held legs combine into (reply 825), [16,113] the order (reply
     * 193): 22 trade market, 1767 strategy, 1768 combination id (split), 219 45 combine / 46 split,
     * 1769 / 1771 leg codes, 1770 / 1700 leg directions (0 long, 1 short), 360 lots.
     */
    private Port.Reply combine(TradeSession session, Port.Request request, boolean maxOnly) throws Exception {
        TradeSession.Fields in = session.fields(request);
        Account account = session.account(in);
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            if (!maxOnly && in.number(219) == 46) {
                rows.row().put(193, split(account, in));
                return session.replyTable(rows);
            }
            String strategy = in.text(1767);
            Instrument leg1 = market.find(18, in.text(1769)) != null ? market.find(18, in.text(1769)) : market.find(19, in.text(1769));
            Instrument leg2 = in.text(1771).isEmpty() ? null
                    : market.find(18, in.text(1771)) != null ? market.find(18, in.text(1771)) : market.find(19, in.text(1771));
            boolean short1 = "1".equals(in.text(1770)), short2 = "1".equals(in.text(1700));
            if (leg1 == null || leg2 == null || !leg1.isOption() || !leg2.isOption()) {
                throw new TradeSession.Refused("组合策略" + strategy + "需要两条期权腿");
            }
            String wrong = checkStrategy(strategy, leg1, short1, leg2, short2);
            if (wrong != null) {
                throw new TradeSession.Refused(wrong);
            }
            Position p1 = held(account, leg1, short1), p2 = held(account, leg2, short2);
            long max = p1 == null || p2 == null ? 0 : Math.min(p1.available, p2.available);
            if (maxOnly) {
                rows.row().put(825, String.valueOf(max));
                return session.replyTable(rows);
            }
            long qty = parseQty(in.text(360));
            if (qty <= 0 || qty > max) {
                throw new TradeSession.Refused("可组合数量不足，当前最多可组合" + max + "张");
            }
            Combo c = new Combo();
            c.id = "ZH" + (++lastNo);
            c.account = account.account;
            c.strategy = strategy;
            c.name = STRATEGIES.get(strategy)[0];
            c.leg1 = leg1;
            c.leg2 = leg2;
            c.leg1Short = short1;
            c.leg2Short = short2;
            c.qty = qty;
            c.freedPerLot = Math.max(0, lotMargin(leg1, short1) + lotMargin(leg2, short2) - comboMargin(c));
            double freed = Math.min(c.freedPerLot * qty, account.funds.margin);
            c.freedPerLot = freed / qty;
            p1.available -= qty;
            p2.available -= qty;
            account.funds.margin -= freed;
            account.funds.available += freed;
            combos.put(account.account + "/" + c.id, c);
            server.log(port, "combine " + c.id + " " + strategy + " " + qty + " for " + account.account + ", margin freed " + freed);
            rows.row().put(193, String.valueOf(lastNo));
        }
        return session.replyTable(rows);
    }

    /** Splits lots of a combination (1768 its id) back into its legs; the order number. */
    private String split(Account account, TradeSession.Fields in) throws TradeSession.Refused {
        Combo c = combos.get(account.account + "/" + in.text(1768));
        if (c == null) {
            throw new TradeSession.Refused("组合" + in.text(1768) + "不存在");
        }
        long qty = parseQty(in.text(360));
        if (qty <= 0 || qty > c.qty) {
            throw new TradeSession.Refused("可拆分数量不足，当前可拆分" + c.qty + "张");
        }
        double margin = c.freedPerLot * qty;
        if (margin > account.funds.available + 1e-6) {
            throw new TradeSession.Refused("可用资金不足，拆分需保证金" + String.format(Locale.ROOT, "%.2f", margin));
        }
        held(account, c.leg1, c.leg1Short).available += qty;
        held(account, c.leg2, c.leg2Short).available += qty;
        account.funds.margin += margin;
        account.funds.available -= margin;
        c.qty -= qty;
        if (c.qty == 0) {
            combos.remove(account.account + "/" + c.id);
        }
        server.log(port, "split " + c.id + " " + qty + " for " + account.account);
        return String.valueOf(++lastNo);
    }

    // [16,114] 组合持仓 (RecordTable; 22 trade market and 1767 strategy filter when sent): 397 name,
    // 22, 1767, 1768 combination id, 1769 / 1771 leg codes, 1770 / 1700 leg sides as in [146,218]
    // field 26 (1 long, 0 short), 1727 covered flag, 1732 id, 212 lots
    private Port.Reply combinations(TradeSession session, Port.Request request) throws Exception {
        TradeSession.Fields in = session.fields(request);
        Account account = session.account(in);
        int tm = in.number(22);
        String strategy = in.text(1767);
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            for (Combo c : combos.values()) {
                if (!c.account.equals(account.account) || tm > 0 && tradeMarket(c.leg1) != tm
                        || !strategy.isEmpty() && !strategy.equals(c.strategy)) {
                    continue;
                }
                rows.row().put(397, c.name).put(22, tradeMarket(c.leg1)).put(1767, c.strategy).put(1768, c.id)
                        .put(1769, c.leg1.code).put(1770, c.leg1Short ? 0 : 1).put(1771, c.leg2.code)
                        .put(1700, c.leg2Short ? 0 : 1).put(1727, "0").put(1732, c.id).put(212, String.valueOf(c.qty));
            }
        }
        return session.replyTable(rows);
    }

    /** strategy -> name, leg 1 C/P, leg 1 short, leg 2 C/P, leg 2 short, leg 1 strike against leg 2's (<, >, =) */
    private static final Map<String, String[]> STRATEGIES = new HashMap<>();

    static {
        STRATEGIES.put("CNSJC", new String[]{"认购牛市价差", "C", "0", "C", "1", "<"});
        STRATEGIES.put("CXSJC", new String[]{"认购熊市价差", "C", "0", "C", "1", ">"});
        STRATEGIES.put("PNSJC", new String[]{"认沽牛市价差", "P", "0", "P", "1", "<"});
        STRATEGIES.put("PXSJC", new String[]{"认沽熊市价差", "P", "0", "P", "1", ">"});
        STRATEGIES.put("KS", new String[]{"跨式空头", "C", "1", "P", "1", "="});
        STRATEGIES.put("KKS", new String[]{"宽跨式空头", "C", "1", "P", "1", ">"});
    }

    /** Null when the legs make the strategy, else the refusal text. */
    private static String checkStrategy(String strategy, Instrument leg1, boolean short1, Instrument leg2, boolean short2) {
        String[] s = STRATEGIES.get(strategy);
        if (s == null) {
            return "不支持的组合策略" + strategy;
        }
        int cmp = Double.compare(leg1.strike, leg2.strike);
        boolean strikes = "<".equals(s[5]) ? cmp < 0 : ">".equals(s[5]) ? cmp > 0 : cmp == 0;
        if (!s[1].equals(leg1.kind) || !s[3].equals(leg2.kind) || short1 != "1".equals(s[2]) || short2 != "1".equals(s[4])
                || !leg1.underlying.equals(leg2.underlying) || leg1.expiry != leg2.expiry || leg1.unit != leg2.unit || !strikes) {
            return "合约不满足" + s[0] + "策略";
        }
        return null;
    }

    /** Margin of one short lot (0 for a long leg). */
    private double lotMargin(Instrument i, boolean isShort) {
        Position one = new Position();
        one.side = isShort ? "short" : "long";
        one.qty = 1;
        return OptionTradeFunctions.margin(market, i, one);
    }

    /**
     * Margin of one lot of a combination: none for the debit spreads, the strike difference for
     * the credit spreads, for the short straddles the larger leg's margin plus the other's settle.
     */
    private double comboMargin(Combo c) {
        switch (c.strategy) {
            case "CXSJC":
            case "PNSJC":
                return Math.abs(c.leg1.strike - c.leg2.strike) * c.leg1.unit;
            case "KS":
            case "KKS":
                double m1 = lotMargin(c.leg1, true), m2 = lotMargin(c.leg2, true);
                Instrument other = m1 >= m2 ? c.leg2 : c.leg1;
                double settle = other.preSettle > 0 ? other.preSettle : other.last;
                return Math.max(m1, m2) + settle * other.unit;
            default:
                return 0;
        }
    }

    private static Position held(Account account, Instrument i, boolean isShort) {
        for (Position p : account.positions) {
            if (p.market == i.market && p.code.equals(i.code) && "short".equals(p.side) == isShort) {
                return p;
            }
        }
        return null;
    }

    // [146,245] 锁定列表 (33 locked quantity) and [146,228] 持仓 (33 lockable = available):
    // the account's stock positions; 20 code, 21 name, 7 trade market, 5 holder, 31 quantity,
    // 32 available; for TradeOrderModel also locked / lockable in 23 / 24 (245) and 24 / 23 (228)
    private Port.Reply stockHoldings(TradeSession session, Port.Request request, boolean lockList) throws Exception {
        Account account = session.account(session.fields(request));
        TradeSession.Rows rows = new TradeSession.Rows();
        synchronized (market) {
            for (Position p : account.positions) {
                Instrument i = market.find(p.market, p.code);
                if (i == null || i.isOption() || (p.market != 1 && p.market != 2)) {
                    continue;
                }
                long lock = lockedOf(account, p.market, p.code);
                if (lockList && lock == 0) {
                    continue;
                }
                rows.row().put(20, p.code).put(21, i.name).put(7, p.market).put(5, holder(account, p.market))
                        .put(31, String.valueOf(p.qty)).put(32, String.valueOf(p.available))
                        .put(33, String.valueOf(lockList ? lock : p.available))
                        .put(lockList ? 23 : 24, String.valueOf(lock)).put(lockList ? 24 : 23, String.valueOf(p.available));
            }
        }
        return session.replySet(rows);
    }

    // [146,215] 可锁定/可解锁数量: 1831 market, 1873 holder, 1874 code, 1832 43 lock / 44 unlock;
    // reply field 22
    private Port.Reply lockable(TradeSession session, Port.Request request) throws Exception {
        TradeSession.Fields in = session.fields(request);
        Account account = session.account(in);
        long n;
        synchronized (market) {
            Position p = stock(account, in.number(1831), in.text(1874));
            n = in.number(1832) == 44 ? lockedOf(account, p.market, p.code) : p.available;
        }
        TradeSession.Rows rows = new TradeSession.Rows();
        rows.row().put(22, String.valueOf(n));
        return session.replySet(rows);
    }

    // [146,216] 锁定/解锁委托: 22 market, 736 code, 1853 43 lock / 44 unlock, 360 quantity;
    // reply 24 order number
    private Port.Reply lockOrder(TradeSession session, Port.Request request) throws Exception {
        TradeSession.Fields in = session.fields(request);
        Account account = session.account(in);
        String no;
        synchronized (market) {
            Position p = stock(account, parseQty(in.text(22)), in.text(736));
            long qty = parseQty(in.text(360));
            boolean lock = !"44".equals(in.text(1853));
            if (qty <= 0) {
                throw new TradeSession.Refused("委托数量必须大于0");
            }
            long held = lockedOf(account, p.market, p.code);
            if (lock && qty > p.available) {
                throw new TradeSession.Refused("可锁定数量不足，当前可锁定" + p.available);
            }
            if (!lock && qty > held) {
                throw new TradeSession.Refused("可解锁数量不足，当前可解锁" + held);
            }
            long change = lock ? qty : -qty;
            p.available -= change;
            locked.put(key(account, p.market, p.code), held + change);
            no = String.valueOf(++lastNo);
            server.log(port, (lock ? "lock " : "unlock ") + qty + " " + p.code + " for " + account.account);
        }
        TradeSession.Rows rows = new TradeSession.Rows();
        rows.row().put(24, no);
        return session.replySet(rows);
    }

    private Position stock(Account account, int tradeMarket, String code) throws TradeSession.Refused {
        for (Position p : account.positions) {
            if (p.code.equals(code) && (tradeMarket == 0 || p.market == tradeMarket)) {
                return p;
            }
        }
        throw new TradeSession.Refused("无证券" + code + "的持仓");
    }

    /** The account's locked shares of a stock (OptionOrderFunctions counts them for 备兑开仓). */
    static long locked(StandInServer server, Account account, int m, String code) {
        OptionServiceFunctions f;
        synchronized (BY_MARKET) {
            f = BY_MARKET.get(server.market());
        }
        return f.lockedOf(account, m, code);
    }

    private long lockedOf(Account account, int m, String code) {
        Long n = locked.get(key(account, m, code));
        return n == null ? 0 : n;
    }

    private static String key(Account account, int m, String code) {
        return account.account + "/" + m + "/" + code;
    }

    private Instrument option(TradeSession.Fields in) throws TradeSession.Refused {
        return option(in.text(736));
    }

    private Instrument option(String code) throws TradeSession.Refused {
        Instrument i = market.find(18, code);
        if (i == null) {
            i = market.find(19, code);
        }
        if (i == null || !i.isOption()) {
            throw new TradeSession.Refused("合约" + code + "不存在");
        }
        return i;
    }

    private static Position longPosition(Account account, Instrument i) {
        for (Position p : account.positions) {
            if (p.market == i.market && p.code.equals(i.code) && !"short".equals(p.side)) {
                return p;
            }
        }
        return null;
    }

    /** Intrinsic value per unit against the underlying's last price (0 when out of the money). */
    private double intrinsic(Instrument option) {
        Instrument u = market.find(option.underlyingMarket, option.underlying);
        if (u == null) {
            return 0;
        }
        return Math.max("P".equals(option.kind) ? option.strike - u.last : u.last - option.strike, 0);
    }

    private static int tradeMarket(Instrument i) {
        return i.market == 18 || i.market == 1 ? 1 : 2;
    }

    private static String holder(Account account, int tradeMarket) {
        for (Market.Holder h : account.holders) {
            if (h.market == tradeMarket) {
                return h.id;
            }
        }
        return "";
    }

    private static int parseQty(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
