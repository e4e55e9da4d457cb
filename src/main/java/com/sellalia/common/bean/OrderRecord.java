package com.sellalia.common.bean;

public class OrderRecord {
    public String orderId;
    public byte bsFlag;
    public String code;
    public String statusText;
    public boolean revoked;
    public int coveredFlag;
    public int callPut;
    public byte market;
    public int tradeDirection;
    public int holdDirection;
    public String name;
    public String optionType;
    public String title;
    public String price;
    public String volume;
    public int subType;
    public int direction;
    public String extra;

    /**
     * coveredFlag and callPut start at -1, so a record not yet filled in can be told apart from 0.
     */
    public OrderRecord() {
        this.revoked = false;
        this.coveredFlag = -1;
        this.callPut = -1;
    }
}
