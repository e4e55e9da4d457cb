/*
 * Search parameters made of byte-sized filters, a code, and a startPos and requestCount window.
 */
package com.sellalia.common.bean;

public class PositionSearch {
    public byte market;
    public String code;
    public byte direction;
    public byte expireDate;
    public byte moneyness;
    public byte activity;
    public byte filterFlag;
    public byte sortType;
    public short startPos;
    public short requestCount;

    /**
     * Lists every field with a Chinese label; filterFlag is printed last even though it is
     * declared before sortType.
     */
    public String toString() {
        return "code:" + this.code
                + " market:" + this.market
                + " 方向:" + this.direction
                + " 到期日:" + this.expireDate
                + " 虚实度:" + this.moneyness
                + " 活跃度:" + this.activity
                + " 排序类别:" + this.sortType
                + " 起始位置:" + this.startPos
                + " 请求数量:" + this.requestCount
                + " 筛选标志:" + this.filterFlag;
    }
}
