package com.sellalia.news;

/**
 * Parameters of a news title request: the instrument (market, code, name) and the kind of list
 * (type); market, code and type go into the packet as text.
 */
public class NewsRequest {
    public int market;
    public String code;
    public String name;
    public int type;
}
