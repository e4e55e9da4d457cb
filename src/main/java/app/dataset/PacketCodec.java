package app.dataset;

/**
 * Frame header codec: every packet is a 16-byte header followed by the body (little-endian).
 * <pre>
 *  0  u8   sign, always SIGN                                  PacketHeader.sign
 *  1  u8   bits 0-1 zip (0 plain, 1 LZW)                      .zip
 *          bits 2-3 crypt (0 plain, 1 encrypted)              .crypt
 *          bit  4   error (1: body is an error text)          .errorFlag
 *          bit  5   table (1: body is a RecordTable)          .tableFlag
 *          bits 6-7 data flag (0 request, 1 reply, 2 push)    .dataFlag
 *  2  u8   error code                                         .errorCode
 *  3  u8   page id, echoed by the server                      .pageId
 *  4  u16  body length                                        .bodyLength
 *  6  u8   package count                                      .packageCount
 *  7  u8   package number, 0 .. count-1                       .packageNo
 *  8  u32  session id                                         .sessionId
 * 12  u8   main type                                          .mainType
 * 13  u8   child type                                         .childType
 * 14  u16  request code                                       .requestCode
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
        header.crypt = (byte) crypt;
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
        header.crypt = 1;
        header.tableFlag = 1;
        return write(header, mainType, childType, pageId, sessionId, requestCode, buffer, offset, length, packageNum);
    }

    /** Encrypted trade frame whose body is a RecordSet. */
    public static int packSetFrame(int mainType, int childType, int pageId, int sessionId, int requestCode,
                                   byte[] buffer, int offset, int length, int packageNum) {
        PacketHeader header = new PacketHeader();
        header.crypt = 1;
        return write(header, mainType, childType, pageId, sessionId, requestCode, buffer, offset, length, packageNum);
    }

    private static int write(PacketHeader header, int mainType, int childType, int pageId, int sessionId,
                             int requestCode, byte[] buffer, int offset, int length, int packageNum) {
        header.sign = SIGN;
        header.pageId = (byte) pageId;
        header.bodyLength = length - HEADER_LENGTH;
        header.packageCount = (short) packageNum;
        header.sessionId = sessionId;
        header.mainType = (short) mainType;
        header.childType = (short) childType;
        header.requestCode = (short) requestCode;
        return writeHeader(header, buffer, offset);
    }

    /**
     * Writes header at offset; the body (header.bodyLength bytes) must follow it already.
     * Returns the frame length or -1.
     */
    public static int writeHeader(PacketHeader header, byte[] buffer, int offset) {
        if (header.bodyLength < 0 || header.bodyLength > 0xFFFF || offset < 0
                || offset + HEADER_LENGTH + header.bodyLength > buffer.length) {
            return -1;
        }
        buffer[offset] = header.sign;
        buffer[offset + 1] = (byte) ((header.zip & 3) | (header.crypt & 3) << 2 | (header.errorFlag & 1) << 4
                | (header.tableFlag & 1) << 5 | (header.dataFlag & 3) << 6);
        buffer[offset + 2] = (byte) header.errorCode;
        buffer[offset + 3] = header.pageId;
        ByteUtils.writeShort(buffer, offset + 4, (short) header.bodyLength);
        buffer[offset + 6] = (byte) header.packageCount;
        buffer[offset + 7] = (byte) header.packageNo;
        ByteUtils.writeInt(buffer, offset + 8, header.sessionId);
        buffer[offset + 12] = (byte) header.mainType;
        buffer[offset + 13] = (byte) header.childType;
        ByteUtils.writeShort(buffer, offset + 14, header.requestCode);
        return HEADER_LENGTH + header.bodyLength;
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
        header.sign = buffer[0];
        header.zip = (byte) (bits & 3);
        header.crypt = (byte) ((bits >> 2) & 3);
        header.errorFlag = (byte) ((bits >> 4) & 1);
        header.tableFlag = (byte) ((bits >> 5) & 1);
        header.dataFlag = (byte) ((bits >> 6) & 3);
        header.errorCode = buffer[2] & 0xFF;
        header.pageId = buffer[3];
        header.bodyLength = ByteUtils.readShort(buffer, 4) & 0xFFFF;
        header.packageCount = (short) (buffer[6] & 0xFF);
        header.packageNo = (short) (buffer[7] & 0xFF);
        header.sessionId = ByteUtils.readInt(buffer, 8);
        header.mainType = (short) (buffer[12] & 0xFF);
        header.childType = (short) (buffer[13] & 0xFF);
        header.requestCode = ByteUtils.readShort(buffer, 14);
        int frameLength = HEADER_LENGTH + header.bodyLength;
        return frameLength <= size ? frameLength : 0;
    }
}
