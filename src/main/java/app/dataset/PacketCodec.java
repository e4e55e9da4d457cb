package app.dataset;

/**
 * Frame header codec: every packet is a 16-byte header followed by the body (little-endian).
 * <pre>
 *  0  u8   sign, always SIGN                                  PacketHeader.kind
 *  1  u8   bits 0-1 zip (0 plain, 1 LZW)                      .market
 *          bits 2-3 crypt (0 plain, 1 encrypted)              .flags
 *          bit  4   error (1: body is an error text)          .level
 *          bit  5   table (1: body is a RecordTable)          .checksum
 *          bits 6-7 data flag (0 request, 1 reply, 2 push)    .status
 *  2  u8   error code                                         .seq
 *  3  u8   page id, echoed by the server                      .mode
 *  4  u16  body length                                        .offset
 *  6  u8   package count                                      .len
 *  7  u8   package number, 0 .. count-1                       .count
 *  8  u32  session id                                         .total
 * 12  u8   main type                                          .pageSize
 * 13  u8   child type                                         .pageNo
 * 14  u16  request code                                       .extra
 * </pre>
 * The builders write the header in front of a body already placed at offset + 16 and return
 * the frame length (the length given, header included), or -1.
 */
public class PacketCodec {
    public static final byte SIGN = (byte) 0xA5;
    public static final int HEADER_LENGTH = 16;

    /**
     * Request frame (single package, no compression); crypt tells whether the body was encrypted.
     */
    public static int encode(int mainType, int childType, int pageId, int sessionId, int requestCode,
                             byte[] buffer, int offset, int length, int crypt) {
        PacketHeader header = new PacketHeader();
        header.flags = (byte) crypt;
        return write(header, mainType, childType, pageId, sessionId, requestCode, buffer, offset, length, 1);
    }

    /** Unencrypted trade frame (the [144,20/21] handshake). */
    public static int packPlainFrame(int mainType, int childType, int pageId, int sessionId, int requestCode,
                                     byte[] buffer, int offset, int length, int packageNum) {
        return write(new PacketHeader(), mainType, childType, pageId, sessionId, requestCode, buffer, offset, length, packageNum);
    }

    /** Encrypted trade frame whose body is a RecordTable. */
    public static int packTableFrame(int mainType, int childType, int pageId, int sessionId, int requestCode,
                                     byte[] buffer, int offset, int length, int packageNum) {
        PacketHeader header = new PacketHeader();
        header.flags = 1;
        header.checksum = 1;
        return write(header, mainType, childType, pageId, sessionId, requestCode, buffer, offset, length, packageNum);
    }

    /** Encrypted trade frame whose body is a RecordSet. */
    public static int packSetFrame(int mainType, int childType, int pageId, int sessionId, int requestCode,
                                   byte[] buffer, int offset, int length, int packageNum) {
        PacketHeader header = new PacketHeader();
        header.flags = 1;
        return write(header, mainType, childType, pageId, sessionId, requestCode, buffer, offset, length, packageNum);
    }

    private static int write(PacketHeader header, int mainType, int childType, int pageId, int sessionId,
                             int requestCode, byte[] buffer, int offset, int length, int packageNum) {
        header.kind = SIGN;
        header.mode = (byte) pageId;
        header.offset = length - HEADER_LENGTH;
        header.len = (short) packageNum;
        header.total = sessionId;
        header.pageSize = (short) mainType;
        header.pageNo = (short) childType;
        header.extra = (short) requestCode;
        return writeHeader(header, buffer, offset);
    }

    /**
     * Writes header at offset; the body (header.offset bytes) must follow it already.
     * Returns the frame length or -1.
     */
    public static int writeHeader(PacketHeader header, byte[] buffer, int offset) {
        if (header.offset < 0 || header.offset > 0xFFFF || offset < 0
                || offset + HEADER_LENGTH + header.offset > buffer.length) {
            return -1;
        }
        buffer[offset] = header.kind;
        buffer[offset + 1] = (byte) ((header.market & 3) | (header.flags & 3) << 2 | (header.level & 1) << 4
                | (header.checksum & 1) << 5 | (header.status & 3) << 6);
        buffer[offset + 2] = (byte) header.seq;
        buffer[offset + 3] = header.mode;
        ByteUtils.writeShort(buffer, offset + 4, (short) header.offset);
        buffer[offset + 6] = (byte) header.len;
        buffer[offset + 7] = (byte) header.count;
        ByteUtils.writeInt(buffer, offset + 8, header.total);
        buffer[offset + 12] = (byte) header.pageSize;
        buffer[offset + 13] = (byte) header.pageNo;
        ByteUtils.writeShort(buffer, offset + 14, header.extra);
        return HEADER_LENGTH + header.offset;
    }

    /**
     * Reads the header at the start of buffer[0..size). Returns the length of the whole frame when
     * it is complete, 0 when more bytes are needed, -1 when the sign byte is wrong.
     */
    public static int checkData(byte[] buffer, int size, PacketHeader header) {
        if (size < HEADER_LENGTH) {
            return 0;
        }
        if (buffer[0] != SIGN) {
            return -1;
        }
        int bits = buffer[1] & 0xFF;
        header.kind = buffer[0];
        header.market = (byte) (bits & 3);
        header.flags = (byte) ((bits >> 2) & 3);
        header.level = (byte) ((bits >> 4) & 1);
        header.checksum = (byte) ((bits >> 5) & 1);
        header.status = (byte) ((bits >> 6) & 3);
        header.seq = buffer[2] & 0xFF;
        header.mode = buffer[3];
        header.offset = ByteUtils.readShort(buffer, 4) & 0xFFFF;
        header.len = (short) (buffer[6] & 0xFF);
        header.count = (short) (buffer[7] & 0xFF);
        header.total = ByteUtils.readInt(buffer, 8);
        header.pageSize = (short) (buffer[12] & 0xFF);
        header.pageNo = (short) (buffer[13] & 0xFF);
        header.extra = ByteUtils.readShort(buffer, 14);
        int frameLength = HEADER_LENGTH + header.offset;
        return frameLength <= size ? frameLength : 0;
    }
}
