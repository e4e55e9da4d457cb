/*
 * Holds StockItem entries in a CopyOnWriteArrayList, so each iteration sees a snapshot unaffected
 * by concurrent changes.
 */
package com.sellalia.common.bean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StockSnapshotList {
    public List<StockItem> items;

    public StockSnapshotList() {
        this.items = new CopyOnWriteArrayList<StockItem>();
    }
}
