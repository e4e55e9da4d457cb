package com.sellalia.common.bean;

/**
 * count is a boxed Short and may be null.
 */
public class StatusRecord {
    public String code;
    public String message;
    public Short count;
    public byte market;
}
