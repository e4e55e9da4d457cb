/*
 * Holds a StockData list, created empty, with a total and a short pageCount.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

public class StockList {
    public List<StockData> stocks;
    public int total;
    public short pageCount;

    public StockList() {
        this.stocks = new ArrayList<StockData>();
    }
}
