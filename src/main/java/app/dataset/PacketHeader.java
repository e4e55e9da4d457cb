package app.dataset;

/**
 * This plain holder of packet header fields does no range checking. Layout: PacketCodec.
 */
public class PacketHeader {
    public byte kind;        // sign byte
    public byte market;      // zip: 0 none, 1 LZW
    public byte flags;       // crypt: 0 clear, 1 encrypted
    public byte level;       // error flag: 1 = body is an error text
    public int seq;          // error code
    public short len;        // package count
    public short count;      // package number
    public short stride;     // not carried in the frame
    public int offset;       // body length
    public int total;        // session id
    public byte mode;        // page id
    public short pageSize;   // main type
    public short pageNo;     // child type
    public short extra;      // request code
    public byte status;      // data flag: 1 reply, 2 push
    public byte checksum;    // 1 = body is a RecordTable
}
