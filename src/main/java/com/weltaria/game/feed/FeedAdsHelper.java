/*
 * Keeps one lazily created, process-wide set of feed-ad placement ids, one per game scene, and the
 * list of ads the game is using. Callers set all three ids with setFeedPositions, then look one up
 * per scene with getPosition; an id never set and a scene with no id both come back as null.
 */
package com.weltaria.game.feed;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏信息流广告的状态：各场景对应的广告位，和游戏中正在使用的广告（用来去重）。
 */
public class FeedAdsHelper {

    private static FeedAdsHelper instance = null;

    /**
     * Synchronized so that two threads making the first call together build one instance, not two.
     */
    public static synchronized FeedAdsHelper getInstance() {
        if (instance == null) {
            instance = new FeedAdsHelper();
        }
        return instance;
    }

    private String startPosition = null;
    private String overPosition = null;
    private String bigPosition = null;

    // 游戏中正在使用的广告，只在主线程读写
    final List<FeedAdsGameInfo> gameAds = new ArrayList<FeedAdsGameInfo>();

    public void setFeedPositions(String start, String over, String big) {
        startPosition = start;
        overPosition = over;
        bigPosition = big;
    }

    /**
     * 场景对应的广告位，未知场景返回 null
     */
    public String getPosition(GameAdsBtnType btnType) {
        if (btnType == GameAdsBtnType.START_SCENE) {
            return startPosition;
        } else if (btnType == GameAdsBtnType.OVER_SCENE) {
            return overPosition;
        } else if (btnType == GameAdsBtnType.OVER_SCENE_BIG) {
            return bigPosition;
        }
        return null;
    }
}
