package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of KLineBar items, with the total count and the paging position.
 */
public class PagedList {
    public List<KLineBar> items = new ArrayList<>();
    public int total;
    public int pageNo;
    public int pageSize;
}
