/*
 * Int value with three boolean flags, all of which start false.
 */
package com.sellalia.common.bean;

public class FlagValue {
    public int value;
    public boolean enabled;
    public boolean valid;
    public boolean flag;

    public FlagValue() {
        this.enabled = false;
    }
}
