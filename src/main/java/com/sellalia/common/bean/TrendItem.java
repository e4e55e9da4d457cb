package com.sellalia.common.bean;

/**
 * One point of the time-share chart. Prices are ints in the quote's price scale; time is the
 * label text ("09:30") or the server's raw time.
 */
public class TrendItem {
    public String time;
    public int price;
    public long volume;
    public long amount;
    public int averagePrice;
    public int buyPrice;
    public int sellPrice;
    public int highPrice;
    public int lowPrice;
    public int openPrice;
    public int leadIndex;
    public int riseCount;
    public int fallCount;
    public int flatCount;
    public int settlePrice;
    public int preSettlePrice;
    public short timeDelta;
    public short tickCount;
    public long totalVolume;
    public long openInterest;
    public long positionChange;
    public String timeText;
}
