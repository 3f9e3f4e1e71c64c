package com.weltaria.api.video;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a Map<String, Object> through an Intent's extras to VideoAct.
 */
public class SerializableMap implements Serializable {

    /**
     * Every value in the map must be Serializable, or putting it into the Intent fails.
     */
    private Map<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
