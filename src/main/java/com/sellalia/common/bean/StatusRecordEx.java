package com.sellalia.common.bean;

/**
 * Same shape as StatusRecord; code may be null.
 */
public class StatusRecordEx {
    public Short code;
    public String message;
    public byte status;
}
