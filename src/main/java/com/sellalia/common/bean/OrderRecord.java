package com.sellalia.common.bean;

public class OrderRecord {
    public String orderId;
    public byte bsFlag;
    public String code;
    public String statusText;
    public boolean revoked;
    public int errorCode;
    public int index;

    /**
     * errorCode and index start at -1, so a record not yet filled in can be told apart from index
     * 0.
     */
    public OrderRecord() {
        this.revoked = false;
        this.errorCode = -1;
        this.index = -1;
    }
}
