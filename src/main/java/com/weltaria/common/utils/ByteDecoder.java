package com.weltaria.common.utils;

import java.nio.charset.StandardCharsets;

/**
 * Hidden-string guard: the literals handed here (via ReversedStringDecoder) are kept hidden, so
 * this class decodes nothing. It returns the bytes of the text it is given, unchanged.
 */
public class ByteDecoder {

    public static byte[] decode(String src) {
        if (src == null) {
            // Null gives an empty array rather than null, so callers need no null check.
            return new byte[0];
        }
        return src.getBytes(StandardCharsets.UTF_8);
    }
}
