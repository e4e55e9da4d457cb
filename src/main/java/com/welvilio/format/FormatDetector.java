package com.welvilio.format;

/**
 * Recognises JSON text: after leading white space the data starts with '{' or '['.
 */
public final class FormatDetector {
    private FormatDetector() {
    }

    public static boolean matches(byte[] data) {
        if (data == null) {
            return false;
        }
        for (byte b : data) {
            if (b == ' ' || b == '\t' || b == '\r' || b == '\n') {
                continue;
            }
            return b == '{' || b == '[';
        }
        return false;
    }
}
