package com.sellalia.common.bean;

/**
 * Same shape as StatusRecord; count may be null.
 */
public class StatusRecordEx {
    public String code;
    public String message;
    public Short count;
    public byte market;
}
