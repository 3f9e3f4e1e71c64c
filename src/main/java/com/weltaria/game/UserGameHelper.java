package com.weltaria.game;

import com.weltaria.common.UserApp;

import org.cocos2dx.lib.Cocos2dxGameReceiver;

/**
 * 把激励视频的状态和结果告诉游戏。
 */
public class UserGameHelper {

    private static final String TAG = "UserGameHelper";

    /**
     * 视频按钮状态：1 显示但还不能播放，2 可以播放
     */
    public static void setVideoButtonStatus(int status) {
        UserApp.LogD(TAG, "setVideoButtonStatus:" + status);
        // The status is sent to the game as given, with no range check.
        Cocos2dxGameReceiver.onGameEvent("setVideoButtonStatus", status);
    }

    /**
     * 视频播完，给 position 位置的奖励
     */
    public static void afterVideo(int position) {
        UserApp.LogD(TAG, "afterVideo:" + position);
        // The event names must match what the game listens for; renaming them breaks delivery.
        Cocos2dxGameReceiver.onGameEvent("afterVideo", position);
    }

    /**
     * 视频中途退出，没有奖励
     */
    public static void afterVideoFailed(int position) {
        UserApp.LogD(TAG, "afterVideoFailed:" + position);
        Cocos2dxGameReceiver.onGameEvent("afterVideoFailed", position);
    }
}
