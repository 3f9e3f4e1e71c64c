/*
 * Reads optional settings from the class com.weltaria.ad.AdsConstant by reflection and returns the
 * caller's default when the class, the field or a value of the expected type is missing. Each
 * getter repeats the same steps: load the class by name, fetch the public field, read it
 * statically and cast it, then log and swallow any exception.
 */
package com.weltaria.common;

import java.lang.reflect.Field;

/**
 * Reads public static fields of com.weltaria.ad.AdsConstant by reflection, so the class may be
 * absent at build time.
 */
public class AdsConstantReader {
    static String adsConstantClass = "com.weltaria.ad.AdsConstant";
    public static boolean getBoolean(String name, boolean defaultValue) {
        boolean ret = defaultValue;
        try {
            Class<?> classType = Class.forName(adsConstantClass);
            Field constantField = classType.getField(name);
            // For a static field the argument to get is ignored; a field of another type throws
            // ClassCastException, and a null value fails on unboxing, so both reach the catch and
            // keep the default.
            ret = (Boolean) constantField.get(classType);
        } catch (Exception e) {
            UserApp.LogD(AdsConstantReader.class.getName(), String.format("AdsConstant不存在%s变量", name));
        }
        return ret;
    }

    public static String getString(String name, String defaultValue) {
        String ret = defaultValue;
        try {
            Class<?> classType = Class.forName(adsConstantClass);
            Field constantField = classType.getField(name);
            ret = (String) constantField.get(classType);
        } catch (Exception e) {
            UserApp.LogD(AdsConstantReader.class.getName(), String.format("AdsConstant不存在%s变量", name));
        }
        return ret;
    }

    public static int getInt(String name, int defaultValue) {
        int ret = defaultValue;
        try {
            Class<?> classType = Class.forName(adsConstantClass);
            Field constantField = classType.getField(name);
            ret = (Integer) constantField.get(classType);
        } catch (Exception e) {
            UserApp.LogD(AdsConstantReader.class.getName(), String.format("AdsConstant不存在%s变量", name));
        }
        return ret;
    }
}
