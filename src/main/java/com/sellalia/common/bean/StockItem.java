/*
 * Serializable record for one security: code, name, market, prices, dates and paging fields such
 * as startPos and requestCount, ordered by code like StockData.
 */
package com.sellalia.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StockItem implements Serializable,Comparable<StockItem>{
    public String code;
    public String name;
    public double yesterdayPrice;
    public List<Integer> dates;
    public byte market;
    public int date;
    public byte menuType;
    public short startPos;
    public short requestCount;
    public byte flag;
    public double ratio;
    public byte level;
    public short sortType;
    public byte type;
    public double noterday;
    public double yesterday;
    public double price;
    public double basePrice;
    public String extra;
    public int category;
    public int startIndex;
    public int offset;
    public int count;
    public int change;
    public List<Byte> typeList;
    public int stockType;
    public double latestPrice;

    /**
     * dates starts as an empty list, while typeList stays null.
     */
    public StockItem() {
        this.menuType = 0;
        this.dates = new ArrayList<Integer>();
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Prints name, market, code, date, menuType, paging and yesterdayPrice with Chinese labels;
     * only some labels have a space before them.
     */
    public String toString() {
        return "股票名称：" + this.name
                + " 股票市场代码:" + this.market
                + " 股票代码:" + this.code
                + " 合约日期:" + this.date
                + "菜单类型:" + this.menuType
                + "起始位置：" + this.startPos
                + "请求数量:" + this.requestCount
                + "标的昨收价:" + this.yesterdayPrice;
    }

    /**
     * Parses both codes as ints, so a null or non-numeric code throws NumberFormatException, and
     * "00700" compares equal to "700".
     */
    @Override
    public int compareTo(StockItem o) {
        return Integer.parseInt(this.code)-Integer.parseInt(o.getCode());
    }

}
