package stub.server;

import app.dataset.ByteUtils;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Growable little-endian byte writer for reply bodies (values written with the app's ByteUtils).
 */
final class Out {
    static final Charset GBK = Charset.forName("GBK");

    private byte[] data = new byte[256];
    private int size;

    /** Reserves n bytes and returns where they start (may replace data: call before reading it). */
    private int room(int n) {
        if (size + n > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, size + n));
        }
        int at = size;
        size += n;
        return at;
    }

    Out u8(int v) {
        int at = room(1);
        ByteUtils.writeByte(data, at, (byte) v);
        return this;
    }

    Out u16(int v) {
        int at = room(2);
        ByteUtils.writeShort(data, at, (short) v);
        return this;
    }

    Out i32(int v) {
        int at = room(4);
        ByteUtils.writeInt(data, at, v);
        return this;
    }

    Out i64(long v) {
        int at = room(8);
        ByteUtils.writeLong(data, at, v);
        return this;
    }

    Out bytes(byte[] b, int off, int len) {
        int at = room(len);
        ByteUtils.copyBytes(data, at, b, off, len);
        return this;
    }

    /** Text in a fixed-width slot, zero-filled, cut to the width at a whole character. */
    Out text(String s, int width, Charset cs) {
        String t = s == null ? "" : s;
        byte[] b = t.getBytes(cs);
        while (b.length > width) {
            t = t.substring(0, t.length() - 1);
            b = t.getBytes(cs);
        }
        int at = room(width);
        ByteUtils.copyBytes(data, at, b, 0, Math.min(b.length, width));
        return this;
    }

    Out zeros(int n) {
        room(n);
        return this;
    }

    /** Overwrites a u16 written earlier. */
    void u16At(int at, int v) {
        ByteUtils.writeShort(data, at, (short) v);
    }

    int size() {
        return size;
    }

    byte[] toBytes() {
        return Arrays.copyOf(data, size);
    }
}
