package app.dataset;

/**
 * This plain holder of packet header fields does no range checking.
 */
public class PacketHeader {
    public byte kind;
    public byte market;
    public byte flags;
    public byte level;
    public int seq;
    public short len;
    public short count;
    public short stride;
    public int offset;
    public int total;
    public byte mode;
    public short pageSize;
    public short pageNo;
    public short extra;
    public byte status;
    public byte checksum;
}
