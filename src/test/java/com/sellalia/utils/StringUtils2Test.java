package com.sellalia.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtils2Test {

    /** A config column entry: field 1 is the label, field 3 is "key:..." (fields count from 1). */
    @Test
    public void configEntryIsSplitIntoLabelAndKey() {
        String entry = "总资产,x,1001:2";

        assertEquals("总资产", StringUtils2.getField(entry, 1, ','));
        assertEquals(1001, StringUtils2.getIntField(StringUtils2.getField(entry, 3, ','), 1, ':'));
        assertEquals("", StringUtils2.getField(entry, 4, ','));
    }
}
