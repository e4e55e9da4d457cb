/*
 * Row pairing a label and a volume string with a PriceCell. Both constructors assign only label,
 * cell and volume, the same trio PriceItem holds.
 */
package com.sellalia.common.bean;

public class TradeItem {
    public PriceCell cell;
    public String volume;
    public String label;

    public TradeItem(final String label, final PriceCell cell, final String volume, final String s, final PriceCell priceCell2) {
        this.label = label;
        this.cell = cell;
        this.volume = volume;
    }

    public TradeItem(final String label, final PriceCell cell, final String volume) {
        this.label = label;
        this.cell = cell;
        this.volume = volume;
    }
}
