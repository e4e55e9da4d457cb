package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * List of TrendItem plus a total; the list starts empty.
 */
public class TaskList {
    public List<TrendItem> tasks;
    public int total;

    public TaskList() {
        this.tasks = new ArrayList<TrendItem>();
    }
}
