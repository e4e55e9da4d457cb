/*
 * Same as StockList, but with an int pageFlag in place of the short pageCount.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

public class StockListEx {
    public List<StockData> stocks;
    public int total;
    public int pageFlag;

    public StockListEx() {
        this.stocks = new ArrayList<StockData>();
    }
}
