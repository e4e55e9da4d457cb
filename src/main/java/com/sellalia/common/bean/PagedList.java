/*
 * Holds a KLineBar list, created empty, with total, startIndex, pageSize and requestId.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

public class PagedList {
    public List<KLineBar> bars = new ArrayList<>();
    public int total;
    public int startIndex;
    public int pageSize;
    public int requestId;
}
