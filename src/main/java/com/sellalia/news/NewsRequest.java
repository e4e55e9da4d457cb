package com.sellalia.news;

/**
 * Parameters of a news title request: the instrument (market, code, name), the kind of list
 * (type) and the paging fields the packet carries as text.
 */
public class NewsRequest {
    public int market;
    public String code;
    public String name;
    public int type;
    public String limit;
    public String level;
    public String offset;
    public String order;
}
