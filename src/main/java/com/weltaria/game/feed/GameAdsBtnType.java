package com.weltaria.game.feed;

/**
 * 游戏里信息流广告所在的场景，序号即游戏传来的 campId：1 开始界面，2 结束界面，3 结束界面大图。
 */
public enum GameAdsBtnType {
    /**
     * Keep this order: ordinal() must equal the game's campId, with UNKNOW at 0.
     */
    UNKNOW, START_SCENE, OVER_SCENE, OVER_SCENE_BIG
}
