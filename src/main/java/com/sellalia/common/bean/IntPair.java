/*
 * Two public ints, first and second, both starting at 0.
 */
package com.sellalia.common.bean;

public class IntPair {
    public int first;
    public int second;
}
