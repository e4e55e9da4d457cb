/*
 * Mutable record of numeric and flag fields that can be copied field by field with clone.
 */
package com.sellalia.common.bean;

public class CloneableRecord implements Cloneable {
    public byte type;
    public int time;
    public int price;
    public byte flag;
    public int count;
    public int date;
    public int direction;
    public long volume;
    public boolean ready;
    public int tradeCount;
    public byte kind;
    public int sequence;
    public boolean realTime;
    public long rawVolume;
    public int profit;
    public long ratio;
    public boolean useTimeFormat;
    public long position;
    public byte typeCode;
    public boolean absoluteTime;

    public CloneableRecord() {
        this.ready = false;
    }

    /**
     * Makes a shallow copy through Object.clone, which is allowed because the class implements
     * Cloneable. Any failure is printed and returns null, so callers get null instead of an
     * exception.
     */
    public CloneableRecord clone() {
        try {
            return (CloneableRecord) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
