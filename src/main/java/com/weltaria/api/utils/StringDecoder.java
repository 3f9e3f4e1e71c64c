package com.weltaria.api.utils;

/**
 * Same as ReversedStringDecoder.decodeString, under the name TrackReporter uses.
 */
public class StringDecoder {

    public static String decode(String src) {
        return ReversedStringDecoder.decodeString(src);
    }
}
