/*
 * Holds a single name string, which is null until set.
 */
package com.sellalia.common.bean;

public class NameItem {
    public String name;
}
