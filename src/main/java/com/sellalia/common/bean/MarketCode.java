package com.sellalia.common.bean;

/**
 * Plain name, market and code triple, all held as strings.
 */
public class MarketCode {
    public String name;
    public String market;
    public String code;
}
