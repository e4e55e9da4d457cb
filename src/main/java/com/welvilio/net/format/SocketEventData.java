/*
 * Carries one socket event as private fields that only getters read; nothing in this class assigns
 * them. Times use the same seconds-plus-microseconds split as DnsEventData, so a duration is
 * (end_sec - start_sec) * 1000000 + (end_usec - start_usec).
 */
package com.welvilio.net.format;

/**
 * A socket event as the native hooks fill it in: times as seconds plus microseconds, addresses and
 * ports as ints, and the bytes involved.
 */
public class SocketEventData {
    private int start_sec;
    private int start_usec;
    private int end_sec;
    private int end_usec;
    private int pid;
    private int tid;
    private int socketId;
    private int errCode;
    private int type;
    /**
     * An address held in one int has room for 32 bits only; the byte order inside is whatever the
     * filler used.
     */
    private int remoteIP;
    private int remotePort;
    private int localIP;
    private int localPort;
    /**
     * getContent returns this same array, so any change made through it is seen by every later
     * reader of this object.
     */
    private byte[] content;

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

    public int getSocketId() {
        return socketId;
    }

    public int getErrCode() {
        return errCode;
    }

    public int getType() {
        return type;
    }

    public int getRemoteIP() {
        return remoteIP;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public int getLocalIP() {
        return localIP;
    }

    public int getLocalPort() {
        return localPort;
    }

    public byte[] getContent() {
        return content;
    }
}
