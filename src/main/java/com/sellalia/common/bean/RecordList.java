/*
 * Holds a CloneableRecord list, created empty, with total, pageId, id and requestId.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

public class RecordList {
    public List<CloneableRecord> records;
    public int total;
    public byte pageId;
    public int id;
    public int requestId;

    public RecordList() {
        this.records = new ArrayList<CloneableRecord>();
    }
}
