package com.weltaria.game;

import com.weltaria.ad.ConfigAccessor;

public class GameActHelper {

    /**
     * 回到游戏时的 home 插屏先盖上欢迎图、延迟显示（游戏配置 DelayShowHomeInters，默认开启）
     */
    public static boolean delayShowHomeInterstital() {
        // A missing config value counts as on.
        return ConfigAccessor.getBoolean("DelayShowHomeInters", true);
    }
}
