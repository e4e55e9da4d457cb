package com.welvilio.content;

/**
 * Recognises gzip-compressed content by its magic bytes 1f 8b.
 */
public final class ContentDetector {
    private ContentDetector() {
    }

    public static boolean matches(byte[] data) {
        return data != null && data.length >= 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b;
    }
}
