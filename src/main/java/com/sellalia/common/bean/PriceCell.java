/*
 * Display cell pairing a label with an int value, plus colour, highlight, selection, trend and
 * index state.
 */
package com.sellalia.common.bean;

public class PriceCell {
    public String label;
    public int value;
    public int textColor;
    public int backColor;
    public boolean highlight;
    public boolean blink;
    public int sourceIndex;
    public int targetIndex;
    public int leftState;
    public int rightState;
    public boolean preselected;
    public int trend;
    public boolean selected;
    public boolean checked;

    /**
     * Defaults show a dashed placeholder label, text colour -1 and back colour 0. Both indexes
     * start at -1, so an unset index differs from 0.
     */
    public PriceCell() {
        this.label = "- - - -";
        this.textColor = -1;
        this.backColor = 0;
        this.blink = false;
        this.sourceIndex = -1;
        this.targetIndex = -1;
    }

    /**
     * Both value constructors call this() first, so the defaults above still apply.
     */
    public PriceCell(final int value) {
        this();
        this.value = value;
    }

    public PriceCell(final String label, final int value) {
        this();
        this.label = label;
        this.value = value;
    }
}
