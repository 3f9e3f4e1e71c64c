/*
 * Plain holder filled field by field; unset fields stay null or zero.
 */
package com.weltaria.game.feed;

/**
 * 游戏传来的一个广告节点：名字和位置大小（像素；根节点相对游戏画面，其余相对根节点）。
 */
public class FeedAdsViewData {
    public String name = null;
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;
}
