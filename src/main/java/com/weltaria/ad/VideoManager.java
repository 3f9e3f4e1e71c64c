/*
 * Subclass of VideoManagerTemplate that inherits its handler and message routing unchanged.
 */
package com.weltaria.ad;

public class VideoManager extends VideoManagerTemplate {

    private static VideoManager instance;

    private static int counter = 0;
    public VideoManager() {}
}
