package stub.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the broker's servers (certify, quote, option/stock/futures trade, news), which
 * can't be had here. It listens on 127.0.0.1 and speaks the app's own protocol, framed with the
 * app's app.dataset classes, answering from the data file stubs/data/market.json (instruments
 * with prices, accounts with funds and positions). For local runs and tests only.
 *
 * Ports: certify 18001, quote 18002, option trade 18003, stock trade 18004, news 18005,
 * futures trade 18006. Each port serves the functions registered in its *Functions class,
 * one handler per (main, child) type; anything else gets an error frame.
 *
 * Run: java -cp test-classes:classes:deps stub.server.StandInServer [market.json]
 * Tests: StandInServer server = StandInServer.start(); ... server.stop();
 */
public final class StandInServer {
    public static final String HOST = "127.0.0.1";
    public static final int CERTIFY_PORT = 18001;
    public static final int QUOTE_PORT = 18002;
    public static final int OPTION_TRADE_PORT = 18003;
    public static final int STOCK_TRADE_PORT = 18004;
    public static final int NEWS_PORT = 18005;
    public static final int FUTURES_TRADE_PORT = 18006;

    private final Market market;
    private final boolean verbose;
    private final List<Port> ports = new ArrayList<>();
    private final Port certify = new Port("certify", CERTIFY_PORT);
    private final Port quote = new Port("quote", QUOTE_PORT);
    private final Port optionTrade = new Port("option-trade", OPTION_TRADE_PORT);
    private final Port stockTrade = new Port("stock-trade", STOCK_TRADE_PORT);
    private final Port news = new Port("news", NEWS_PORT);
    private final Port futuresTrade = new Port("futures-trade", FUTURES_TRADE_PORT);

    private StandInServer(Market market, boolean verbose) {
        this.market = market;
        this.verbose = verbose;
        CertifyFunctions.install(certify, this);
        QuoteFunctions.install(quote, this);
        QuoteBoardFunctions.install(quote, this);
        QuoteDetailFunctions.install(quote, this);
        OptionTradeFunctions.install(optionTrade, this);
        OptionOrderFunctions.install(optionTrade, this);
        OptionServiceFunctions.install(optionTrade, this);
        StockTradeFunctions.install(stockTrade, this);
        HedgeFunctions.install(stockTrade, quote, this);
        FuturesFunctions.install(futuresTrade, this);
        NewsFunctions.install(news, this);
        NoticeFunctions.install(quote, this);
        ports.add(certify);
        ports.add(quote);
        ports.add(optionTrade);
        ports.add(stockTrade);
        ports.add(news);
        ports.add(futuresTrade);
    }

    /** Binds all ports with the default data file; returns when they are listening (logging with -Dstandin.verbose=true). */
    public static StandInServer start() {
        return start(Market.defaultFile(), Boolean.getBoolean("standin.verbose"));
    }

    static StandInServer start(File data, boolean verbose) {
        StandInServer server = new StandInServer(Market.load(data), verbose);
        try {
            for (Port port : server.ports) {
                port.listen(HOST);
            }
        } catch (IOException e) {
            server.stop();
            throw new UncheckedIOException("stand-in server: cannot listen on " + HOST + ": " + e.getMessage(), e);
        }
        return server;
    }

    /** Closes every port and connection. */
    public void stop() {
        for (Port port : ports) {
            port.close();
        }
    }

    /** Resets the open connections of one port (e.g. OPTION_TRADE_PORT), as a network failure does. */
    public void resetConnections(int port) {
        for (Port p : ports) {
            if (p.port == port) {
                p.reset();
            }
        }
    }

    Market market() {
        return market;
    }

    /**
     * Field 36 of the certify reply, in the form QLDataLoad.updateConnectAddr reads: ';'-separated
     * sections "type=N,addr1=host:port|label,...". Type 1 quote, 2 trade (label 期权 / 股票),
     * 3 news (section must say 资讯), 6 certify (must say 认证).
     */
    String addressList() {
        return "type=1,addr1=" + address(quote, "行情主站")
                + ";type=2,addr1=" + address(optionTrade, "期权交易") + ",addr2=" + address(stockTrade, "股票交易")
                + ";type=3,addr1=" + address(news, "资讯主站")
                + ";type=6,addr1=" + address(certify, "认证主站");
    }

    private static String address(Port port, String label) {
        return HOST + ":" + port.port + "|" + label;
    }

    void log(Port port, String text) {
        if (verbose) {
            port.log(text);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        File data = args.length > 0 ? new File(args[0]) : Market.defaultFile();
        StandInServer server = start(data, true);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("stand-in server on " + HOST + ": certify " + CERTIFY_PORT + ", quote " + QUOTE_PORT
                + ", option trade " + OPTION_TRADE_PORT + ", stock trade " + STOCK_TRADE_PORT + ", news " + NEWS_PORT
                + ", futures trade " + FUTURES_TRADE_PORT + "; data " + data.getAbsolutePath());
        Thread.currentThread().join();
    }
}
