/*
 * Pairs a label with an int; the constructor stores its index argument as iconId.
 */
package com.sellalia.common.bean;

public class IndexedName {
    public String label;
    public int iconId;

    public IndexedName(final int index, final String name) {
        this.iconId = index;
        this.label = name;
    }
}
