package com.weltaria.api.config.bean;

import java.util.List;

/**
 * The local API ad config: its version and its placements.
 */
public class AdListHolder {
    /**
     * A missing "adsVersion" reads as 0.0, since Gson leaves primitives at their default.
     */
    private double adsVersion;
    private List<AdConfigItem> adConfigItems;

    public double getAdsVersion() {
        return adsVersion;
    }

    public List<AdConfigItem> getAdConfigItems() {
        return adConfigItems;
    }
}
