package com.sellalia.common.bean;

/**
 * One row of the five-level order book: a bid level on the left, an ask level on the right.
 * A null cell shows as "----".
 */
public class DishRow {
    public String leftTitle;
    public PriceCell leftPrice;
    public PriceCell leftValue;
    public String rightTitle;
    public PriceCell rightPrice;
    public PriceCell rightValue;

    public DishRow(String leftTitle, PriceCell leftPrice, PriceCell leftValue, String rightTitle, PriceCell rightPrice, PriceCell rightValue) {
        this.leftTitle = leftTitle;
        this.leftPrice = leftPrice;
        this.leftValue = leftValue;
        this.rightTitle = rightTitle;
        this.rightPrice = rightPrice;
        this.rightValue = rightValue;
    }
}
