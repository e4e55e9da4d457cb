package com.sellalia.common.bean;

/**
 * Plain name, market and code triple, all held as strings. phone, authCode and verifyKey carry an
 * SMS code check.
 */
public class MarketCode {
    public String name;
    public String market;
    public String code;
    public String phone;
    public String authCode;
    public String verifyKey;
}
