package com.weltaria.api.utils;

/**
 * Shared ad settings in static fields; MODE and SKIP_LABEL can be reassigned, while RATIO is
 * constant.
 */
public class AdConfig {

    public static int MODE = 1;
    public static String SKIP_LABEL = "跳过";
    public static final Double RATIO = 2.0d;


}
