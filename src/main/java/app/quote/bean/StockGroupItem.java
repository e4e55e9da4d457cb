package app.quote.bean;

import java.util.ArrayList;

/**
 * One group of a nested quote list: its name (the stock code) and its entries.
 */
public class StockGroupItem {
    public String name;
    public ArrayList<StockEntry> entries;
}
