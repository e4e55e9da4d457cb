package com.sellalia.common.bean;

/**
 * Constructor order is title, cell, volume, the same as TradeItem's label, cell, volume.
 */
public class PriceItem {
    public PriceCell cell;
    public String title;
    public String volume;

    public PriceItem(final String title, final PriceCell cell, final String volume) {
        this.title = title;
        this.cell = cell;
        this.volume = volume;
    }
}
