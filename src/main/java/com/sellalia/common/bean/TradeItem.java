package com.sellalia.common.bean;

public class TradeItem {
    public PriceCell priceCell;
    public String name;
    public String code;

    /**
     * The fourth and fifth arguments are not stored; this behaves the same as the three-argument
     * constructor.
     */
    public TradeItem(final String code, final PriceCell priceCell, final String name, final String s, final PriceCell priceCell2) {
        this.code = code;
        this.priceCell = priceCell;
        this.name = name;
    }

    public TradeItem(final String code, final PriceCell priceCell, final String name) {
        this.code = code;
        this.priceCell = priceCell;
        this.name = name;
    }
}
