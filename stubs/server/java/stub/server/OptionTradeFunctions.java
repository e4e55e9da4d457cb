package stub.server;

import app.dataset.Crypto;
import stub.server.Market.Account;
import stub.server.Market.Instrument;
import stub.server.Market.Position;

/**
 * Option trade port (期权交易): key exchange [146,0] and login [146,1] (TradeSession), the
 * account home's funds [146,217] and positions [146,218], auth/trade password change [146,25],
 * the appropriateness questionnaire [1,36] questions, [1,37] options, [1,39] title,
 * [1,34] answers, and the phone activation's SMS code [146,253]. Accounts of kind "option" in
 * the data file; everything computed from it.
 */
final class OptionTradeFunctions {
    private OptionTradeFunctions() {
    }

    static void install(Port port, StandInServer server) {
        Market market = server.market();
        TradeSession.install(port, server, "stand-in option trade", Crypto.initialKey);

        // [146,1] 登录: request 148 account, 2 password, 1860 account type, 1861 auth type
        // (4: 认证口令 in 1862).
        // Reply (TradeClient.onAccountReply): two RecordSets in one body, the account
        // (BasicInfoResponse.loadAccount) and its shareholder accounts (loadDetail: 5 id, 7 market).
        TradeSession.on(port, 146, 1, (session, request) -> {
            TradeSession.Fields in = session.fields(request);
            String id = in.text(148);
            Account account = find(market, "option", id);
            if (account == null) {
                throw new TradeSession.Refused("资金账号" + id + "不存在");
            }
            if (!account.password.equals(in.text(2))) {
                throw new TradeSession.Refused("交易密码错误，请重新输入");
            }
            if (in.number(1861) == 4 && !in.text(1862).equals(account.authPassword)) {
                throw new TradeSession.Refused("认证口令错误，请重新输入");
            }
            session.account = account;
            server.log(port, "[146,1] login " + id);
            TradeSession.Rows info = new TradeSession.Rows();
            info.row().put(1, account.account).put(23, account.account).put(4, account.account)
                    .put(21, account.name).put(50, "0001")
                    .put(56, session.token).put(57, session.token).put(58, session.token).put(59, session.token)
                    .put(100, account.changeAuth ? "1" : "0");
            TradeSession.Rows holders = new TradeSession.Rows();
            for (Market.Holder h : account.holders) {
                holders.row().put(5, h.id).put(6, 0).put(7, h.market);
            }
            return session.reply(concat(info.packages(false)[0], holders.packages(false)[0]));
        });

        // [146,253] 短信验证码 (AuthCodeActivity, before any login): request 20 phone; reply 21 the
        // code texted to that phone (logged here), which the app compares with the one typed.
        TradeSession.on(port, 146, 253, (session, request) -> {
            String phone = session.fields(request).text(20);
            if (!phone.matches("1\\d{10}")) {
                throw new TradeSession.Refused("手机号码" + phone + "不正确");
            }
            String code = String.format("%06d", java.util.concurrent.ThreadLocalRandom.current().nextInt(1000000));
            server.log(port, "[146,253] sms code " + code + " to " + phone);
            TradeSession.Rows rows = new TradeSession.Rows();
            rows.row().put(20, phone).put(21, code);
            return session.replySet(rows);
        });

        // [146,217] 账户资金 (also the app's 10 s heartbeat): 20 withdrawable, 21 exercise flag
        // (0: the home page computes risk itself), 23 total assets (cash, options times their
        // multiplier, shares at their price), 24 available, 25 frozen,
        // 46 margin used, 47 floating P/L, 48 closed P/L, 53 risk % (margin / total assets)
        TradeSession.on(port, 146, 217, (session, request) -> {
            Account account = session.account(session.fields(request));
            TradeSession.Rows rows = new TradeSession.Rows();
            synchronized (market) {
                double value = 0, floating = 0;
                for (Position p : account.positions) {
                    Instrument i = market.find(p.market, p.code);
                    if (i != null) {
                        value += sign(p) * i.last * p.qty * (i.isOption() ? i.unit : 1);
                        floating += sign(p) * (i.last - p.cost) * p.qty * (i.isOption() ? i.unit : 1);
                    }
                }
                double total = account.funds.balance + value;
                rows.row().money(20, account.funds.available).put(21, "0").money(23, total)
                        .money(24, account.funds.available).money(25, account.funds.frozen)
                        .money(46, account.funds.margin).money(47, floating).money(48, 0)
                        .put(53, total == 0 ? 0 : account.funds.margin / total * 100, 1);
            }
            return session.replySet(rows);
        });

        // [146,218] 期权持仓: one row per option position (positionRow); shares are the lock queries'
        TradeSession.on(port, 146, 218, (session, request) -> {
            Account account = session.account(session.fields(request));
            TradeSession.Rows rows = new TradeSession.Rows();
            synchronized (market) {
                for (Position p : account.positions) {
                    Instrument i = market.find(p.market, p.code);
                    if (i != null && i.isOption()) {
                        positionRow(rows.row(), market, account, p);
                    }
                }
            }
            return session.replySet(rows);
        });

        // [146,25] 修改密码: 1870 old, 1871 new, 1872 kind (1 trade, 2 fund, 4 认证口令)
        TradeSession.on(port, 146, 25, (session, request) -> {
            TradeSession.Fields in = session.fields(request);
            Account account = session.account(in);
            String old = in.text(1870);
            String neu = in.text(1871);
            int kind = in.number(1872);
            synchronized (market) {
                String current = kind == 4 ? account.authPassword
                        : kind == 2 && account.fundPassword != null ? account.fundPassword : account.password;
                if (kind != 1 && kind != 2 && kind != 4) {
                    throw new TradeSession.Refused("不支持的密码类别" + kind);
                }
                if (current == null || !current.equals(old)) {
                    throw new TradeSession.Refused(kind == 4 ? "原认证口令不正确" : "原密码不正确");
                }
                if (neu.length() < 6 || neu.equals(old)) {
                    throw new TradeSession.Refused("新密码须为6位以上且不同于原密码");
                }
                if (kind == 4) {
                    account.authPassword = neu;
                    account.changeAuth = false;
                } else if (kind == 2) {
                    account.fundPassword = neu;
                } else {
                    account.password = neu;
                }
            }
            server.log(port, "[146,25] password " + kind + " changed for " + account.account);
            TradeSession.Rows rows = new TradeSession.Rows();
            rows.row().put(20, "0").put(21, "密码修改成功");
            return session.replySet(rows);
        });

        installRiskPaper(port, server);
    }

    /**
     * The appropriateness questionnaire; replies are RecordTables (the app reads [1,x] replies
     * only with the table flag). Requests: 148 account, 2 password, 680 paper, 687 answers
     * "id:option;id:option:option;" (options numbered from 1; the qsdm-43 screen sends the
     * question number, which is the id here, and "id:option,option;").
     */
    static void installRiskPaper(Port port, StandInServer server) {
        Market market = server.market();

        // [1,36] questions: 682 id, 685 text, 683 multiple choice
        TradeSession.on(port, 1, 36, (session, request) -> {
            session.account(session.fields(request));
            TradeSession.Rows rows = new TradeSession.Rows();
            for (Market.RiskQuestion q : paper(market).questions) {
                rows.row().put(682, q.id).put(685, q.text).put(683, q.multiple);
            }
            return session.replyTable(rows);
        });

        // [1,37] options, in order: 682 question id, 686 option number, 687 text
        TradeSession.on(port, 1, 37, (session, request) -> {
            session.account(session.fields(request));
            TradeSession.Rows rows = new TradeSession.Rows();
            for (Market.RiskQuestion q : paper(market).questions) {
                for (int i = 0; i < q.options.size(); i++) {
                    rows.row().put(682, q.id).put(686, i + 1).put(687, q.options.get(i));
                }
            }
            return session.replyTable(rows);
        });

        // [1,39] the paper: 680 index, 693 title, 559 the account's current level
        TradeSession.on(port, 1, 39, (session, request) -> {
            Account account = session.account(session.fields(request));
            Market.RiskPaper paper = paper(market);
            TradeSession.Rows rows = new TradeSession.Rows();
            rows.row().put(680, paper.index).put(693, paper.title)
                    .put(559, account.riskLevel == null ? "未测评" : account.riskLevel);
            return session.replyTable(rows);
        });

        // [1,34] answers: scored per option, the level by the total; 559 the result text
        TradeSession.on(port, 1, 34, (session, request) -> {
            TradeSession.Fields in = session.fields(request);
            Account account = session.account(in);
            Market.RiskPaper paper = paper(market);
            int total = 0;
            for (Market.RiskQuestion q : paper.questions) {
                String[] picked = answerOf(in.text(687), q.id);
                if (picked == null) {
                    throw new TradeSession.Refused("第" + q.id + "题未作答");
                }
                for (String n : picked) {
                    int k = Integer.parseInt(n.trim()) - 1;
                    if (k < 0 || k >= q.scores.size()) {
                        throw new TradeSession.Refused("第" + q.id + "题答案无效");
                    }
                    total += q.scores.get(k);
                }
            }
            String level = paper.levels.get(0).name;
            for (Market.RiskLevel l : paper.levels) {
                if (total >= l.from) {
                    level = l.name;
                }
            }
            synchronized (market) {
                account.riskLevel = level;
            }
            server.log(port, "[1,34] " + account.account + " scored " + total + ": " + level);
            TradeSession.Rows rows = new TradeSession.Rows();
            rows.row().put(558, total).put(559, "您的测评得分为" + total + "分，风险承受能力等级为：" + level);
            return session.replyTable(rows);
        });
    }

    /**
     * One [146,218] row: 5 shareholder account, 7 market (1 SH, 2 SZ), 20 contract code,
     * 22 name, 23 C/P (组合拆分 reads it so), 26 side (1 long/权利仓, 0 short/义务仓), 25 the same as the order
     * screen's 持仓方向 (trade_server.ini opt_期权下单持仓列表 ccfx: 0 权利仓, 1 义务仓), 27 multiplier,
     * 28 covered flag, 31 quantity, 32 floating P/L, 33 market value, 34 cost price, 35 available, 36 margin,
     * 40 last price, 41 open (cost) price, 48 current price.
     */
    static void positionRow(TradeSession.Rows row, Market market, Account account, Position p) {
        Instrument i = market.find(p.market, p.code);
        int tradeMarket = p.market == 18 || p.market == 1 ? 1 : 2;
        String holder = "";
        for (Market.Holder h : account.holders) {
            if (h.market == tradeMarket) {
                holder = h.id;
            }
        }
        int unit = i == null ? 1 : i.unit;
        double last = i == null ? p.cost : i.last;
        int decimals = i == null ? 4 : i.decimals;
        row.put(5, holder).put(7, tradeMarket).put(20, p.code).put(22, i == null ? p.code : i.name)
                .put(23, i == null || i.kind == null ? "" : i.kind).money(33, last * p.qty * unit).put(26, "short".equals(p.side) ? 0 : 1).put(27, unit)
                .put(25, "short".equals(p.side) ? 1 : 0).put(28, 0).put(31, (int) p.qty).money(32, sign(p) * (last - p.cost) * p.qty * unit)
                .put(34, p.cost, decimals).put(35, (int) p.available).money(36, margin(market, i, p))
                .put(40, last, decimals).put(41, p.cost, decimals).put(48, last, decimals);
    }

    /**
     * Margin of a short position (exchange formula): per contract (settle + max(12% of the
     * underlying - out-of-the-money amount, 7% of the underlying, or of the strike for puts))
     * times the multiplier; long positions take none.
     */
    static double margin(Market market, Instrument option, Position p) {
        if (!"short".equals(p.side) || option == null || !option.isOption()) {
            return 0;
        }
        Instrument u = market.find(option.underlyingMarket, option.underlying);
        double s = u == null ? option.strike : u.last;
        double settle = option.preSettle > 0 ? option.preSettle : option.last;
        double perUnit;
        if ("P".equals(option.kind)) {
            double otm = Math.max(s - option.strike, 0);
            perUnit = Math.min(settle + Math.max(0.12 * s - otm, 0.07 * option.strike), option.strike);
        } else {
            double otm = Math.max(option.strike - s, 0);
            perUnit = settle + Math.max(0.12 * s - otm, 0.07 * s);
        }
        return perUnit * option.unit * p.qty;
    }

    static Account find(Market market, String kind, String id) {
        synchronized (market) {
            for (Account a : market.accounts) {
                if (kind.equals(a.kind) && a.account.equals(id)) {
                    return a;
                }
            }
        }
        return null;
    }

    private static int sign(Position p) {
        return "short".equals(p.side) ? -1 : 1;
    }

    private static Market.RiskPaper paper(Market market) throws TradeSession.Refused {
        if (market.riskPaper == null || market.riskPaper.questions.isEmpty()) {
            throw new TradeSession.Refused("暂无测评问卷");
        }
        return market.riskPaper;
    }

    /**
     * The option numbers picked for a question in "id:n;id:n:n;" (several picks also
     * "id:n,n;"), or null if not answered.
     */
    private static String[] answerOf(String answers, int id) {
        for (String part : answers.split(";")) {
            int cut = part.indexOf(':');
            if (cut > 0 && part.substring(0, cut).trim().equals(String.valueOf(id)) && cut + 1 < part.length()) {
                return part.substring(cut + 1).split("[:,]");
            }
        }
        return null;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
