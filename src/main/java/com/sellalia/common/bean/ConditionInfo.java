package com.sellalia.common.bean;

/**
 * Query settings on top of BaseInfo, with pageSize defaulting to 9 and sortOrder to 1.
 */
public class ConditionInfo extends BaseInfo {
    public String conditionCode;
    public int conditionType;
    public int pageSize;
    public int sortOrder;

    public ConditionInfo() {
        this.pageSize = 9;
        this.sortOrder = 1;
    }
}
