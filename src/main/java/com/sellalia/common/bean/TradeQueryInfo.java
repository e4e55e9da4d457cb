/*
 * BaseInfo with a pageSize that defaults to 9, as in ConditionInfo.
 */
package com.sellalia.common.bean;

public class TradeQueryInfo extends BaseInfo {
    public int pageSize;

    public TradeQueryInfo() {
        this.pageSize = 9;
    }
}
