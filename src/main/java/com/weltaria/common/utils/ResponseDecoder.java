package com.weltaria.common.utils;

public class ResponseDecoder {

    /**
     * Turns the pay server's response body into its plain text. The pay server here answers
     * plain JSON (the query data goes out unchanged too), so the body is handed back as it is;
     * the two extra arguments (key material, passed "" by PaymentQueryTask) are not used.
     */
    public static String decode(String body, String key, String iv) {
        // The body is returned unchanged, null included.
        return body;
    }
}
