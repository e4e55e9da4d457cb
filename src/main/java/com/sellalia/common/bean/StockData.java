/*
 * Carries one security's full quote state in public fields: its identity, prices and volumes,
 * contract terms and sensitivities, flow figures, a five-level book and a nested stocks list.
 * Nothing here computes values; other code fills and reads the fields. The only behaviour is the
 * fixed book size, a short toString and ordering by numeric code.
 */
package com.sellalia.common.bean;

import java.util.List;

/**
 * Prices are ints with their scale given by decimals. Ordering is by code read as an integer,
 * so compareTo throws NumberFormatException on a null or non-numeric code.
 */
public class StockData implements Comparable<StockData>{
    public int tradeDate;
    public int tradeTime;
    public int preClose;
    public int openPrice;
    public int highPrice;
    public int lowPrice;
    public long volume;
    public long turnoverRate;
    public long openInterest;
    /**
     * market is a byte here, while OptionInfo and StockAccountInfo keep market as an int.
     */
    public byte market;
    public String code;
    /**
     * Example: with decimals 2, a lastPrice of 1234 stands for 12.34.
     */
    public byte decimals;
    public int lastPrice;
    public String pinyin;
    public String name;
    public byte stockType;
    public byte tradeStatus;
    public int limitUp;
    public int limitDown;
    public int averagePrice;
    public int settlePrice;
    public int prevSettle;
    /**
     * The four book arrays are allocated in the constructor, so indexes 0 to 4 can be read without
     * a null check.
     */
    public int[] buyPrices;
    public long[] buyVolumes;
    public int[] sellPrices;
    public long[] sellVolumes;
    public int strikePrice;
    /**
     * optionKind and exerciseStyle are chars and start as the zero character.
     */
    public char optionKind;
    public char exerciseStyle;
    public byte underlyingMarket;
    /**
     * volumeUnit, contractUnit and typeFlag are boxed, so unlike the primitives they start null,
     * and unboxing one that was never set throws NullPointerException.
     */
    public Short volumeUnit;
    public int expireDate;
    public int deliveryDate;
    public int exerciseDate;
    public int remainingDays;
    public Integer contractUnit;
    public long positionLimit;
    public long currentVolume;
    public int change;
    public byte changeFlag;
    public long innerVolume;
    public long outerVolume;
    public long preOpenInterest;
    public byte suspendFlag;
    public int changeRate;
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
    public int refPrice;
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
    /**
     * realLeverage is a double that the constructor sets to 0.0, the same value as its default.
     */
    public double realLeverage;
    public int moneyness;
    public byte direction;
    public byte activeFlag;
    public byte selectedFlag;
    public int listDate;
    public int lastTradeDate;
    public int lastTradeTime;
    public int status;
    public double breakEvenPrice;
    public long extVolume;
    public int extPrice;
    public long extAmount;
    public byte extFlag;
    public int tradeDays;
    public double ratio;
    public long ratioBase;
    public int premiumRate;
    public int breakEvenRate;
    public long amount;
    public Byte typeFlag;
    public byte unitFlag;
    public byte flagBit0;
    public byte flagBit1;
    public byte flagBit2;
    public byte flagBit3;
    public int rangeStart;
    public int rangeEnd;
    public String fullName;
    public int marginRatio;
    public int minuteIndex;
    public int tradeMinutes;
    public int totalMinutes;
    public long positionChange;
    public int bidPrice;
    public int askPrice;
    public long floatShares;
    public long totalShares;
    public long netInflow;
    public long mainInflow;
    public long mainOutflow;
    public int xg;
    public int tp;
    public int dq;
    public int cq;
    public int date;
    public byte flag;
    public String extra;
    public int quoteTime;
    public int indexRefPrice;
    public long volumeScale;
    public int theoreticalPrice;
    public int time;
    /**
     * Nested list of further StockData; the constructor leaves it null, unlike the book arrays.
     */
    public List<StockData> stocks;
    public int id;
    public int costPrice;
    public long trueLeverage;
    public long settle;
    public int changeAmount;
    public long entrustRatio;
    public long amplitudeDetail;
    public long peRatio;
    public long pbRatio;
    public int statusCode;
    public long riseFall;
    public long totalAmount;
    public int turnoverPercent;
    public long baseVolume;
    public long positionVolume;
    public long prevPositionVolume;
    public int riseRatio;
    public int amountRatio;
    public int requestId;
    public int scaledValue;
    public int extraPrice;
    public int signedRatio;
    public int signedPercent;
    public long prevOpenInterest;
    public int ratioValue;
    public int priceValue;
    public int signedValue;
    public int percentValue;
    public int quantity;
    public long exchange;
    public double baseValue;
    public byte state;
    public int changePrice;
    public byte queryType;
    public int changeValue;
    public int floatProfit;
    public int priceF;
    public int margin;
    public long theoreticalValue;
    public long effectiveLeverage;
    public int currentVolumeUnit;
    public long volatility;
    public long netRatio;
    public long orderRatio;
    public long fiveMinuteRatio;
    public long mainNetFlow;
    public long elasticity;
    public long closeVolume;
    public long openVolume;
    public long buyVolume;
    public long sellVolume;
    public long netVolume;
    public int settleDecimals;
    public long estimatedSettle;
    public long buyPosition;
    public long sellPosition;
    public int optionDecimal;


    /**
     * Only the four book arrays and realLeverage are set here; every other field keeps Java's
     * default of 0, false or null.
     */
    public StockData() {
        // five quote levels per side
        this.buyPrices = new int[5];
        this.buyVolumes = new long[5];
        this.sellPrices = new int[5];
        this.sellVolumes = new long[5];
        this.realLeverage = 0.0;
    }

    /**
     * Accessor that compareTo calls on the other object; returns the public code field as it is.
     */
    public String getCode() {
        return this.code;
    }

    /**
     * Shows only code and name, with Chinese labels and no separator, so a null field prints as
     * "null".
     */
    public String toString() {
        return "证券代码:" + this.code + "证券名称:" + this.name;
    }

    /**
     * Subtracts the parsed codes. Example: "600000" against "000001" gives 599999, so the second
     * sorts first. Leading zeros are ignored, so "001" and "1" compare equal.
     */
    @Override
    public int compareTo(StockData o) {
        return Integer.parseInt(this.code)-Integer.parseInt(o.getCode());
    }
}
