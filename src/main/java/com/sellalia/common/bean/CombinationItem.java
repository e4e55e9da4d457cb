package com.sellalia.common.bean;

/**
 * One combination row from the trade server.
 */
public class CombinationItem {
    public int tag22;
    public String tag1767;
    public String tag397;
    public String tag1737;
    public String tag1739;
    public String tag1741;
    public int tag1743;
    public String tag1770;
    public String tag1727;
    public int tag1744;
    public String tag1700;
    public String tag1732;
    public int tag1745;
}
