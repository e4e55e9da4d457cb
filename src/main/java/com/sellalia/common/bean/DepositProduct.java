package com.sellalia.common.bean;

/**
 * A combination deposit strategy with its two legs: flagD/flagE/flagF "S" when the legs must share
 * underlying/expiry/multiplier, kind the number of legs, flagH/flagK leg 1/2 direction ("0" buy,
 * "1" sell), callPut/legSide leg 1/2 option type, orderType/sequence leg 1/2 strike order.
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
}
