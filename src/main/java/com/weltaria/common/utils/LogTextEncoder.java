package com.weltaria.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class LogTextEncoder {

    /**
     * Encodes log text (Base64 of its UTF-8 bytes, one line) for release builds, where ApiLog
     * writes it between "#$#" marks instead of the plain message.
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        // Null text gives an empty string rather than an encoding.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
