/*
 * Defaults to the widest range, startDate 0 through endDate 99991231, with pageSize 200.
 */
package com.sellalia.common.bean;

public class OrderParams {
    public int startDate;
    public int endDate;
    public byte market;
    public byte type;
    public byte flag;
    public short pageSize;
    public String code;

    public OrderParams() {
        this.startDate = 0;
        this.endDate = 99991231;
        this.pageSize = 200;
    }
}
