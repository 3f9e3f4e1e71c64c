package com.weltaria.api.utils;

/**
 * Position of one tap on an ad: down and up points in pixels, and, for relative click positions,
 * the same points in thousandths of the view size (the ratio fields).
 */
public class TouchInfo {
    public int downX;
    public int downY;
    public int upX;
    public int upY;
    /**
     * For example, a tap 150 px into a 300 px wide view gives downRatioX 500.
     */
    public int downRatioX;
    public int downRatioY;
    public int upRatioX;
    public int upRatioY;
}
