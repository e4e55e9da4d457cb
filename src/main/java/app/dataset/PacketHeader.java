package app.dataset;

/**
 * This plain holder of packet header fields does no range checking. Layout: PacketCodec.
 */
public class PacketHeader {
    public byte sign;        // sign byte
    public byte zip;         // zip: 0 none, 1 LZW
    public byte crypt;       // crypt: 0 clear, 1 encrypted
    public byte errorFlag;   // error flag: 1 = body is an error text
    public int errorCode;    // error code
    public short packageCount; // package count
    public short packageNo;  // package number
    public short stride;     // not carried in the frame
    public int bodyLength;   // body length
    public int sessionId;    // session id
    public byte pageId;      // page id
    public short mainType;   // main type
    public short childType;  // child type
    public short requestCode; // request code
    public byte dataFlag;    // data flag: 1 reply, 2 push
    public byte tableFlag;   // 1 = body is a RecordTable
}
