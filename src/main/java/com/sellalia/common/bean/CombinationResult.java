package com.sellalia.common.bean;

import java.util.List;

/**
 * One page of combination rows from the trade server.
 */
public class CombinationResult {
    public List<CombinationItem> items;
    public byte pageId;
}
