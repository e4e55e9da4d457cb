/*
 * Order record whose errorCode and index start at -1 and whose flags start false, so unfilled
 * numbers differ from 0.
 */
package com.sellalia.common.bean;

public class OrderRecordEx {
    public String orderId;
    public byte bsFlag;
    public String code;
    public String statusText;
    public boolean revoked;
    public boolean settled;
    public int errorCode;
    public int index;

    public OrderRecordEx() {
        this.revoked = false;
        this.settled = false;
        this.errorCode = -1;
        this.index = -1;
    }
}
