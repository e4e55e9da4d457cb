package stub.server;

/**
 * Futures quote lists (期货行情, futures/hq/FuturesPresenter): the app asks [145,17] (served by
 * QuoteBoardFunctions) for an exchange board. Its titles in assets/futures.ini (中金所 30, 上期所 31,
 * 大商所 32, 郑商所 33) go through StockMarketTool.getBoardSortInfo into the request's market and
 * type bytes: 4/40, 7/57, 7/58, 7/59 (4 financial, 7 commodity futures; then the exchange board).
 * The data file keeps those exchanges as markets 100, 97, 98, 99.
 */
final class FuturesQuoteFunctions {
    private FuturesQuoteFunctions() {
    }

    /** The data file's market of a futures board request, or 0 when it is no futures board. */
    static int boardMarket(int market, int type) {
        if (market == 4 && type == 40) {
            return 100;
        }
        if (market == 7 && type >= 57 && type <= 59) {
            return type + 40;
        }
        return 0;
    }
}
