package com.sellalia.common.bean;

/**
 * clone is shallow, but every field is primitive, so a copy shares no state.
 */
public class CloneableRecord implements Cloneable {
    public byte type;
    public long time;
    public int price;
    public byte flag;
    public int count;
    public int date;
    public int direction;
    public long volume;
    public boolean ready;

    public CloneableRecord() {
        this.ready = false;
    }

    /**
     * Returns null rather than throwing if cloning fails; callers must check.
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
