package com.weltaria.common.utils;

/**
 * Null-safe conversions.
 */
public class ValueFormatter {

    public static String toStringValue(Object value) {
        return value == null ? "" : value.toString();
    }

    public static String format(Object value) {
        return toStringValue(value);
    }

    public static String format(Object value, String def) {
        // Only null gets def. An object whose toString is empty still returns that empty text.
        return value == null ? def : value.toString();
    }

    public static String asString(Object value, String def) {
        return format(value, def);
    }

    public static int toInt(String value, int def) {
        if (value == null) {
            return def;
        }
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42. Values like "4.2", or
            // "3000000000" (beyond int range), give def.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int parseInt(String value, int def) {
        return toInt(value, def);
    }

    public static long toLong(String value, long def) {
        if (value == null) {
            return def;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** toInt(value, 0) */
    public static int toInt(String value) {
        return toInt(value, 0);
    }

    /** toLong(value, 0) */
    public static long toLong(String value) {
        return toLong(value, 0L);
    }
}
