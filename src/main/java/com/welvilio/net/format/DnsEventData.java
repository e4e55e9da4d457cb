/*
 * Carries one DNS lookup as private fields with getters only; no Java code here assigns them, so
 * their values come from outside ordinary Java calls. Start and end are each split into whole
 * seconds and a microsecond part. For example, start 10 s + 900000 us and end 11 s + 100000 us
 * give (11 - 10) * 1000000 + (100000 - 900000) = 200000 us.
 */
package com.welvilio.net.format;

/**
 * A DNS lookup as the native hooks fill it in: times as seconds plus microseconds.
 */
public class DnsEventData {
    private int start_sec;
    private int start_usec;
    private int end_sec;
    private int end_usec;
    private int pid;
    private int tid;
    private int errCode;
    private int type;
    private String hostname;
    /**
     * An array, so one lookup can carry more than one address. The getter hands out the array
     * itself, not a copy.
     */
    private int[] ip;
    private String errMsg;

    public int getStart_sec() {
        return start_sec;
    }

    public int getStart_usec() {
        return start_usec;
    }

    public int getEnd_sec() {
        return end_sec;
    }

    public int getEnd_usec() {
        return end_usec;
    }

    public int getPid() {
        return pid;
    }

    public int getTid() {
        return tid;
    }

    public int getErrCode() {
        return errCode;
    }

    public int getType() {
        return type;
    }

    public String getHostname() {
        return hostname;
    }

    public int[] getIp() {
        return ip;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
