/*
 * Wraps one TypedValue passed at construction; with no setter, the held reference cannot be
 * replaced.
 */
package com.sellalia.common.bean;

public class ItemHolder {
    private TypedValue item;

    public ItemHolder(final TypedValue defaultItem) {
        this.item = defaultItem;
    }

    public TypedValue getItem() {
        return this.item;
    }
}
