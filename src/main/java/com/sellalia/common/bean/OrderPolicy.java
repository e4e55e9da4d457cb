package com.sellalia.common.bean;

/**
 * A conditional (policy) order, sent as request [145,16].
 */
public class OrderPolicy {
    public byte kind;
    public String code;
    public byte flag;
    public int priceLimit;
    public int quantity;
    public short stopPrice;
    public byte policy;
    public byte market;
    public int type;
    public int count;
}
