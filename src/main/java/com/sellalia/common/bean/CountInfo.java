package com.sellalia.common.bean;

/**
 * BaseInfo carrying a single count that starts at zero.
 */
public class CountInfo extends BaseInfo {
    public int count;

    public CountInfo() {
        this.count = 0;
    }
}
