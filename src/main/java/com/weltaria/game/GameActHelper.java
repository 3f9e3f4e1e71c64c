package com.weltaria.game;

import com.weltaria.ad.ConfigAccessor;

public class GameActHelper {

    /**
     * 回到游戏时的 home 插屏是否先盖上欢迎图、延迟显示（AdsConstant.DelayShowHomeInters，默认是）
     */
    public static boolean delayShowHomeInterstital() {
        return ConfigAccessor.getBoolean("DelayShowHomeInters", true);
    }
}
