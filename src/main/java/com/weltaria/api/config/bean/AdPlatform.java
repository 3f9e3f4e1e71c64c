/*
 * Data holder for one platform entry of the local API ad config. Gson fills its fields when
 * AdConfigManager reads AdListHolder, and the fields are only read through getters.
 */
package com.weltaria.api.config.bean;

/**
 * One platform (another game) that a local-config placement can show, with its draw weight.
 */
public class AdPlatform {
    private int gameId;
    /**
     * Relative weight of this platform when a placement draws among its platforms, so a larger
     * value means more draws.
     */
    private int weight;
    private String name;
    private String template;
    private String title;
    private String subTitle;
    private String iconUrl;
    private int adPoint;
    private String atu;
    private String dl;

    public int getGameId() {
        return gameId;
    }

    public int getWeight() {
        return weight;
    }

    public String getName() {
        return name;
    }

    public String getTemplate() {
        return template;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getAdPoint() {
        return adPoint;
    }

    public String getAtu() {
        return atu;
    }

    public String getDl() {
        return dl;
    }
}
