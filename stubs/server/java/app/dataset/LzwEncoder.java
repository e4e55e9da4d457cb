package app.dataset;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Compressor for reply bodies sent with the zip flag: the inverse of the app's LzwDecoder.
 * Codes are written most significant bit first, starting 9 bits wide; 0..255 are bytes, 256 ends
 * the stream, 257 makes the following codes one bit wider, new strings are numbered from 258.
 * The app expands at most 9000 bytes (8000 on the stock trade connection) per package.
 */
public class LzwEncoder {

    public static byte[] compress(byte[] data, int offset, int length) {
        BitWriter out = new BitWriter();
        int width = 9;
        if (length > 0) {
            Map<Integer, Integer> dictionary = new HashMap<>();
            int nextCode = 258;
            int current = data[offset] & 0xFF;
            for (int i = 1; i < length; i++) {
                int c = data[offset + i] & 0xFF;
                Integer known = dictionary.get(current << 8 | c);
                if (known != null) {
                    current = known;
                    continue;
                }
                width = emit(out, current, width);
                dictionary.put(current << 8 | c, nextCode++);
                current = c;
            }
            width = emit(out, current, width);
        }
        emit(out, 256, width);
        return out.toByteArray();
    }

    private static int emit(BitWriter out, int code, int width) {
        while (code >= (1 << width)) {
            out.write(257, width);
            width++;
        }
        out.write(code, width);
        return width;
    }

    private static class BitWriter {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int pending;
        private int pendingBits;

        void write(int value, int bits) {
            for (int i = bits - 1; i >= 0; i--) {
                pending = pending << 1 | (value >> i & 1);
                if (++pendingBits == 8) {
                    bytes.write(pending);
                    pending = 0;
                    pendingBits = 0;
                }
            }
        }

        byte[] toByteArray() {
            if (pendingBits > 0) {
                bytes.write(pending << (8 - pendingBits));
                pending = 0;
                pendingBits = 0;
            }
            return bytes.toByteArray();
        }
    }
}
