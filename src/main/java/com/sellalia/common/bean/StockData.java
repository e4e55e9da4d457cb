package com.sellalia.common.bean;

/**
 * Prices are ints with their scale given by decimalDigits. Ordering is by code read as an integer,
 * so compareTo throws NumberFormatException on a null or non-numeric code.
 */
public class StockData implements Comparable<StockData>{
    public int tradeDate;
    public int tradeTime;
    public int preClosePrice;
    public int openPrice;
    public int highPrice;
    public int lowPrice;
    public long volume;
    public long turnover;
    public long openInterest;
    public byte market;
    public String code;
    public byte decimalDigits;
    public int lastPrice;
    public String pinyin;
    public String name;
    public byte securityType;
    public byte tradeStatus;
    public int limitUpPrice;
    public int limitDownPrice;
    public int averagePrice;
    public int settlePrice;
    public int preSettlePrice;
    public int[] bidPrices;
    public long[] bidVolumes;
    public int[] askPrices;
    public long[] askVolumes;
    public int strikePrice;
    public char optionType;
    public char exerciseStyle;
    public byte underlyingMarket;
    public Short lotSize;
    public int expireDate;
    public int deliveryDate;
    public int exerciseDate;
    public int remainingDays;
    public long contractUnit;
    public long positionLimit;
    public long currentVolume;
    public int priceChange;
    public byte changeFlag;
    public long innerVolume;
    public long outerVolume;
    public long preOpenInterest;
    public byte suspendFlag;
    public int changePercent;
    public int amplitude;
    public int intrinsicValue;
    public int timeValue;
    public int leverage;
    public int premium;
    public int impliedVolatility;
    public int delta;
    public int gamma;
    public int vega;
    public int theta;
    public int rho;
    public int marginPerUnit;
    public int underlyingPrice;
    public int underlyingPreClose;
    public int underlyingChange;
    public int referencePrice;
    public int tickSize;
    public int volumeRatio;
    public String underlyingCode;
    public int underlyingType;
    public long underlyingVolume;
    public int contractVersion;
    public long totalBidVolume;
    public long totalAskVolume;
    public long lastVolume;
    public long openInterestChange;
    public long updateTime;
    public int sequenceNo;
    public int sortIndex;
    public double realLeverage;
    public byte moneyness;
    public byte direction;
    public byte activeFlag;
    public byte selectedFlag;
    public int listDate;
    public int lastTradeDate;
    public int lastTradeTime;
    public int status;
    public double breakEvenPrice;


    /**
     * Each side of the book gets fixed five-level arrays; the code writing levels must stay within
     * indexes 0 to 4.
     */
    public StockData() {
        // five quote levels per side
        this.bidPrices = new int[5];
        this.bidVolumes = new long[5];
        this.askPrices = new int[5];
        this.askVolumes = new long[5];
        this.realLeverage = 0.0;
    }

    public String getCode() {
        return this.code;
    }

    public String toString() {
        return "证券代码:" + this.code + "证券名称:" + this.name;
    }

    @Override
    public int compareTo(StockData o) {
        // Subtraction is fine for codes up to six digits; values near the int limits could
        // overflow and flip the order.
        return Integer.parseInt(this.code)-Integer.parseInt(o.getCode());
    }
}
