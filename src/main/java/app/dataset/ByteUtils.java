package app.dataset;

/**
 * Little-endian helpers for reading and writing primitives in byte arrays. No method checks
 * bounds, except readChar at the end of the array.
 */
public class ByteUtils {
    public static byte readByte(byte[] data, int offset) {
        return data[offset];
    }

    public static char readChar(byte[] data, int offset) {
        // Only an offset at or past the end returns 0 instead of throwing.
        if (offset >= data.length) {
            return (char) 0;
        }
        // Reads two bytes little-endian, low byte at offset. It still needs offset+1 to be in
        // range, so an offset of length-1 throws.
        return (char) (((data[offset + 1] << 8) & 65280) + (data[offset] & 255));
    }

    public static int readInt(byte[] data, int offset) {
        // Masks strip the sign extension from each byte. With bytes 0x78,0x56,0x34,0x12 the result
        // is 0x12345678.
        return (((data[offset + 3] << 24) & -16777216) + ((data[offset + 2] << 16) & 16711680)) + (((data[offset + 1] << 8) & 65280) + (data[offset] & 255));
    }

    public static long readLong(byte[] data, int offset) {
        // Each byte is widened to long before the shift. An int shift of 32 or more would wrap and
        // corrupt the result.
        return (data[offset] & 255) + (((long) data[offset + 1] << 8) & 65280L) + (((long) data[offset + 2] << 16) & 16711680L)
                + (((long) data[offset + 3] << 24) & 4278190080L) + (((long) data[offset + 4] << 32) & 1095216660480L)
                + (((long) data[offset + 5] << 40) & 280375465082880L) + (((long) data[offset + 6] << 48) & 71776119061217280L)
                + (((long) data[offset + 7] << 56) & -72057594037927936L);
    }

    /**
     * Reads the 8-byte little-endian integer field at offset (the quote packets keep some
     * values in 8-byte slots).
     */
    public static long readIntValue(byte[] data, int offset) {
        return readLong(data, offset);
    }

    /**
     * Length of the zero-terminated text at offset, at most maxLength bytes (a fixed-width field
     * filled to its end has no terminator).
     */
    public static int readLength(byte[] data, int offset, int maxLength) {
        int length = 0;
        while (length < maxLength && offset + length < data.length && data[offset + length] != 0) {
            length++;
        }
        return length;
    }

    /**
     * Returns bit 0..7 of value as 0 or 1.
     */
    public static byte getBit(byte value, int bit) {
        return (byte) ((value >> bit) & 1);
    }

    /**
     * Copies the bytes from offset up to the first zero byte (or the end) into a new array.
     */
    public static byte[] decode(byte[] data, int offset) {
        int length = readLength(data, offset, data.length - offset);
        byte[] result = new byte[length];
        System.arraycopy(data, offset, result, 0, length);
        return result;
    }

    public static short readShort(byte[] data, int offset) {
        return (short) (((data[offset + 1] << 8) & 65280) + (data[offset] & 255));
    }

    public static void writeByte(byte[] data, int offset, byte value) {
        data[offset] = value;
    }

    /** Copies length bytes of block into data at offset, one at a time. */
    public static void writeBytes(byte[] data, int offset, byte[] block, int srcOffset, int length) {
        for (int i = 0; i < length; i++) {
            data[offset + i] = block[srcOffset + i];
        }
    }

    /**
     * Argument order is destination first and then source, the reverse of System.arraycopy.
     * Overlapping ranges in the same array follow System.arraycopy semantics.
     */
    public static void copyBytes(byte[] data, int offset, byte[] block, int srcOffset, int length) {
        System.arraycopy(block, srcOffset, data, offset, length);
    }

    /**
     * Writes the low byte first and then the high byte. This is the inverse of readShort.
     */
    public static void writeShort(byte[] data, int offset, short value) {
        data[offset] = (byte) (value & 255);
        data[offset + 1] = (byte) ((65535 & value) >> 8);
    }

    /**
     * Writes a UTF-16 char low byte first, the inverse of readChar.
     */
    public static void writeChar(byte[] data, int offset, char value) {
        data[offset] = (byte) (value & 255);
        data[offset + 1] = (byte) ((value >> 8) & 255);
    }

    public static void writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value & 255);
        // With value 0x12345678, the bytes written are 0x78, 0x56, 0x34, 0x12, which is
        // little-endian order.
        data[offset + 1] = (byte) ((value & 65535) >> 8);
        data[offset + 2] = (byte) ((value & 16777215) >> 16);
        // The long mask keeps all 32 bits, so the signed shift by 24 brings in sign bits. The byte
        // cast drops them and keeps bits 24 to 31.
        data[offset + 3] = (byte) (((int) (((long) value) & 4294967295L)) >> 24);
    }

    public static void writeLong(byte[] data, int offset, long value) {
        data[offset] = (byte) ((int) (-1 & value));
        data[offset + 1] = (byte) ((int) ((-1 & value) >> 8));
        data[offset + 2] = (byte) ((int) ((-1 & value) >> 16));
        data[offset + 3] = (byte) ((int) ((-1 & value) >> 24));
        data[offset + 4] = (byte) ((int) ((-1 & value) >> 32));
        data[offset + 5] = (byte) ((int) ((-1 & value) >> 40));
        // Each byte is the value shifted right by a multiple of 8 and then narrowed. The
        // sign-extending shift is harmless because only the low 8 bits survive the cast, and the
        // mask with -1 changes nothing.
        data[offset + 6] = (byte) ((int) ((-1 & value) >> 48));
        data[offset + 7] = (byte) ((int) ((-1 & value) >> 56));
    }
}
