package com.sellalia.common.bean;

/**
 * A combination deposit strategy with its two legs.
 */
public class DepositProduct {
    public int marketType;
    public String code;
    public String name;
    public String flagD;
    public String flagE;
    public String flagF;
    public int kind;
    public String flagH;
    public String callPut;
    public int orderType;
    public String flagK;
    public String legSide;
    public int sequence;
    public int legCount;
    public int market;
    public String leg1OptionType;
    public String leg2OptionType;
    public String sameUnderlying;
    public String sameExpire;
    public String sameMultiplier;
    public int leg1StrikeOrder;
    public int leg2StrikeOrder;
    public String leg1Direction;
    public String leg2Direction;
}
