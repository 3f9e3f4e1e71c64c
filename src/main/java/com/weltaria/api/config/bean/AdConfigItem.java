package com.weltaria.api.config.bean;

import java.util.List;

/**
 * One placement of the local API ad config: the place id it answers, its ad type and the
 * platforms to draw from.
 */
public class AdConfigItem {
    private String placeId;
    /**
     * Field names are the JSON keys Gson fills. A missing platforms list stays null, not empty.
     */
    private String adType;
    private List<AdPlatform> platforms;

    public String getPlaceId() {
        return placeId;
    }

    public String getAdType() {
        return adType;
    }

    public List<AdPlatform> getPlatforms() {
        return platforms;
    }
}
