package com.sellalia.common.bean;

/**
 * code is a boxed Short and may be null.
 */
public class StatusRecord {
    public Short code;
    public String message;
    public byte status;
}
