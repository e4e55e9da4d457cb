package com.sellalia.common.bean;

/**
 * Constructor order is name, price, code, unlike TradeItem's code-first order.
 */
public class PriceItem {
    public PriceCell price;
    public String name;
    public String code;

    public PriceItem(final String name, final PriceCell price, final String code) {
        this.name = name;
        this.price = price;
        this.code = code;
    }
}
