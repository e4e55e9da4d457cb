package com.sellalia.common.bean;

/**
 * One K-line bar. Prices are ints in the quote's price scale; preClosePrice is the previous bar's
 * close (the first bar of a reply uses its own close), and useOpenAsReference makes the bar's
 * change count from its open instead.
 */
public class KLineBar {
    public int date;
    public int openPrice;
    public int highPrice;
    public int lowPrice;
    public int closePrice;
    public long volume;
    public long amount;
    public long openInterest;
    public long totalVolume;
    public int settlePrice;
    public int preClosePrice;
    public boolean useOpenAsReference;
}
