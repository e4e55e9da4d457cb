package app.dataset;

/**
 * Growable byte array behind TextBuffer. The backing array always keeps at least one zero byte
 * after size, so text fields can be scanned up to a terminator.
 */
public class ByteBuf {
    public byte[] data = new byte[1024];
    public int size = 0;

    public void append(byte[] bytes, int length) {
        if (length <= 0) {
            return;
        }
        if (size + length + 1 > data.length) {
            byte[] grown = new byte[(size + length + 1 + 1023) >> 10 << 10];
            System.arraycopy(data, 0, grown, 0, size);
            data = grown;
        }
        System.arraycopy(bytes, 0, data, size, length);
        size += length;
    }

    public byte[] getBytes() {
        return data;
    }

    public void clear() {
        for (int i = 0; i < size; i++) {
            data[i] = 0;
        }
        size = 0;
    }
}
