package com.welvilio.net;

/**
 * One piece of data sent or received on a connection: count, time, id and bytes, as handed to
 * Transport.send and Transport.receive.
 */
public final class Packet {
    public final int count;
    public final long time;
    public final long id;
    public final byte[] data;

    public Packet(int count, long time, long id, byte[] data) {
        this.count = count;
        this.time = time;
        this.id = id;
        this.data = data;
    }
}
