package com.sellalia.common.bean;

/**
 * Constructor takes index first, then name.
 */
public class IndexedName {
    public String name;
    public int index;
    public String label;
    public int iconId;

    public IndexedName(final int index, final String name) {
        this.index = index;
        this.name = name;
    }
}
