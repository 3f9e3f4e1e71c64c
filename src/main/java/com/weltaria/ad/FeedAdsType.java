package com.weltaria.ad;

/**
 * 信息流广告的数据形式：DATA 只有素材数据（由游戏自己渲染），DATA_VIEW 带平台的视图，
 * DATA_VIEW_ADMOB 带 AdMob 的视图。
 */
public enum FeedAdsType {
    DATA, DATA_VIEW, DATA_VIEW_ADMOB
}
