package com.weltaria.game;

public class GameActHelper {

    /**
     * 回到游戏时的 home 插屏先盖上欢迎图、延迟显示
     */
    public static boolean delayShowHomeInterstital() {
        return true;
    }
}
