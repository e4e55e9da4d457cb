package app.quote.bean;

/**
 * One value of a StockGroupItem.
 */
public class StockEntry {
    public long value;
}
