package com.sellalia.common.bean;

/**
 * Adds extra, count, flag and index to StringPair; extra starts as "".
 */
public class ExtendedPair extends StringPair {
    public String extra;
    public int count;
    public int flag;
    public int index;

    public ExtendedPair() {
        this.extra = "";
        this.flag = 0;
    }
}
