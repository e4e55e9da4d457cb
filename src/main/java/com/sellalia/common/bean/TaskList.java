/*
 * Holds a TrendItem list, created empty, with an int total and a byte requestId.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

public class TaskList {
    public List<TrendItem> items;
    public int total;
    public byte requestId;

    public TaskList() {
        this.items = new ArrayList<TrendItem>();
    }
}
