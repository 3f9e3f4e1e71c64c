package com.weltaria.game.feed;

/**
 * 游戏场景里信息流广告节点的名字（FeedAdsViewData.name）。
 */
public class Cocos2dxAdsViewHelper {
    // 广告根节点：决定整个广告视图的位置和大小
    public static final String VNRoot = "VNRoot";
    // 根节点内广告各部分的位置
    public static final String VNIcon = "VNIcon";
    /**
     * FeedAdsBindingState looks up these names as keys when placing the ad's parts.
     */
    public static final String VNTitle = "VNTitle";
    public static final String VNSubTitle = "VNSubTitle";
    public static final String VNButton = "VNButton";
}
