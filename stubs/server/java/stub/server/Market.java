package stub.server;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The stand-in's market and accounts, read from stubs/data/market.json. Prices in the file are
 * plain decimals; replies carry them as integers scaled by the instrument's decimals.
 * Callers that change the data (orders, later) synchronize on this object.
 */
final class Market {
    /** The file's trading day (yyyyMMdd): days to expiry are counted from it. */
    int tradingDay;
    Messages messages = new Messages();
    List<Instrument> instruments = new ArrayList<>();
    List<Account> accounts = new ArrayList<>();
    RiskPaper riskPaper;

    /** Texts of the quote login reply [144,7]. */
    static final class Messages {
        String updateUrl = "";
        String updateText = "";
        String notice = "";
        String marquee = "";
    }

    static final class Instrument {
        int market;
        String code;
        String name;
        String fullName;
        /** security type (quote field 11) */
        int type;
        int decimals;
        /** shares per lot, or contract multiplier for options/futures */
        int unit;
        double preClose, open, high, low, last, preSettle, settle, limitUp, limitDown;
        long volume, openInterest, preOpenInterest;
        double amount;
        /** order book, best first: [price, volume] */
        double[][] bids, asks;
        /** boards ([145,24] ids, e.g. 505001 港股通) the instrument belongs to */
        List<String> boards = new ArrayList<>();
        // options only
        String underlying;
        int underlyingMarket;
        /** "C" call, "P" put */
        String kind;
        double strike;
        /** yyyyMMdd */
        int expiry;
        /** 停牌 (quote field 31); suspended instruments are the [145,29] important notices */
        boolean suspended;
        /** beta against the market (stocks; [145,71] hedge), 0 when the data gives none */
        double beta;

        boolean isOption() {
            return underlying != null;
        }

        /** Price in the reply's integer form. */
        int scaled(double price) {
            return (int) Math.round(price * Math.pow(10, decimals));
        }

        int month() {
            return expiry / 100;
        }
    }

    static final class Account {
        /** "option", "stock" or "futures" */
        String kind;
        String account;
        String password;
        String name;
        /** shareholder (exchange) accounts, stock and option: market -> id */
        List<Holder> holders = new ArrayList<>();
        Funds funds = new Funds();
        List<Position> positions = new ArrayList<>();
        /** option accounts: 认证口令 and whether it must be changed at the next login */
        String authPassword;
        boolean changeAuth;
        /** 资金密码 (null: same as password) */
        String fundPassword;
        /** result of the last appropriateness questionnaire, null if never taken */
        String riskLevel;
        /** bank accounts tied to the account (银证/银衍转账) */
        List<Bank> banks = new ArrayList<>();
        /** option accounts: exercises assigned to their short positions (行权被指派) */
        List<Assignment> assigned = new ArrayList<>();
        /** past trades (成交), oldest first, for the history queries */
        List<Trade> trades = new ArrayList<>();
        /** 风险提示 sent after each option order's reply ([146,243]) */
        List<String> riskTips = new ArrayList<>();
    }

    /** An exercise assigned to a short option position: quantity and settlement date (yyyyMMdd). */
    static final class Assignment {
        int market;
        String code;
        long qty;
        int date;
    }

    static final class Bank {
        String code;
        String name;
        String account;
        /** 0 RMB, 1 USD, 2 HKD */
        int currency;
        double balance;
        /** password flags of [146,40] (bank: 1 query, 2 fund password; broker: 1 fund, 2 trade password; 0 none) */
        int queryBankPwd, queryBrokerPwd, toBankFundPwd, toBankBankPwd, toSecFundPwd, toSecBankPwd;
    }

    static final class Trade {
        /** yyyyMMdd; 0 when given as daysAgo */
        int date;
        /** days before the server's today (the stock port dates orders by the clock) */
        int daysAgo;
        /** HH:mm:ss */
        String time;
        int market;
        String code;
        /** "buy" or "sell" */
        String side;
        long qty;
        double price;
        String orderNo;
        /** options: "open" or "close" (开平) */
        String offset;
    }

    /** The appropriateness questionnaire (适当性测评) the trade ports serve. */
    static final class RiskPaper {
        String index;
        String title;
        List<RiskQuestion> questions = new ArrayList<>();
        /** by ascending score: the level reached when the total is at least from */
        List<RiskLevel> levels = new ArrayList<>();
    }

    static final class RiskQuestion {
        int id;
        String text;
        /** 0 single choice, 1 multiple choice */
        int multiple;
        List<String> options = new ArrayList<>();
        /** score of each option (same order) */
        List<Integer> scores = new ArrayList<>();
    }

    static final class RiskLevel {
        int from;
        String name;
    }

    static final class Holder {
        int market;
        String id;
    }

    static final class Funds {
        double balance, available, frozen, margin;
    }

    static final class Position {
        int market;
        String code;
        /** "long" or "short" (options, futures); stocks are long */
        String side = "long";
        long qty, available;
        double cost;
    }

    static Market load(File file) {
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Market m = new Gson().fromJson(in, Market.class);
            if (m == null || m.instruments == null) {
                throw new IllegalStateException("no instruments in " + file);
            }
            return m;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file + ": " + e, e);
        }
    }

    /** stubs/data/market.json, found from the working directory or a parent (or -Dstandin.data). */
    static File defaultFile() {
        String set = System.getProperty("standin.data");
        if (set != null) {
            return new File(set);
        }
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/data/market.json");
            if (f.isFile()) {
                return f;
            }
        }
        return new File("stubs/data/market.json");
    }

    synchronized Instrument find(int market, String code) {
        for (Instrument i : instruments) {
            if (i.market == market && i.code.equals(code)) {
                return i;
            }
        }
        return null;
    }

    /** Instruments that have options listed on them, in file order. */
    synchronized List<Instrument> underlyings() {
        List<Instrument> out = new ArrayList<>();
        for (Instrument i : instruments) {
            if (!i.isOption() && !optionsOf(i).isEmpty()) {
                out.add(i);
            }
        }
        return out;
    }

    synchronized List<Instrument> optionsOf(Instrument u) {
        List<Instrument> out = new ArrayList<>();
        for (Instrument i : instruments) {
            if (i.isOption() && i.underlyingMarket == u.market && i.underlying.equals(u.code)) {
                out.add(i);
            }
        }
        return out;
    }

    /** Expiry months (yyyyMM) of the options on an underlying, ascending. */
    synchronized List<Integer> monthsOf(Instrument u) {
        TreeSet<Integer> months = new TreeSet<>();
        for (Instrument o : optionsOf(u)) {
            months.add(o.month());
        }
        return new ArrayList<>(months);
    }

    int daysLeft(Instrument option) {
        DateTimeFormatter f = DateTimeFormatter.BASIC_ISO_DATE;
        return (int) ChronoUnit.DAYS.between(LocalDate.parse(String.valueOf(tradingDay), f),
                LocalDate.parse(String.valueOf(option.expiry), f));
    }
}
