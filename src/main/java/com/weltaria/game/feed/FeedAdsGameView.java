/*
 * A RelativeLayout that hosts one feed ad and passes its lifecycle to FeedAdsGameHelper, along
 * with per-view binding and event state. addAds records the campaign and ad ids and loads through
 * the helper. removeAds hands back the same ids, so before addAds it passes -1 for both. applyData
 * feeds position data into the binding state and, for the root entry, also sets this view's frame.
 */
package com.weltaria.game.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * 自定义View
 */

public class FeedAdsGameView extends RelativeLayout {
    /**
     * Set by addAds; removeAds passes them back.
     */
    private int adId = -1;
    private int campId = -1;

    private FeedAdsBindingState bindingState = null;
    private FeedAdsEventState eventState = null;
    private Context context = null;
    private int layoutType = 0;


    @SuppressLint("SetJavaScriptEnabled")
    public FeedAdsGameView(Context ctx, int validLayoutType) {
        super(ctx);

        this.context = ctx;
        this.layoutType = validLayoutType;
        bindingState = new FeedAdsBindingState();
        eventState = new FeedAdsEventState();
    }


    /**
     * 加载广告
     */
    public void addAds(int campId, int adId) {
        // The ids are stored before the call so that removeAds has them even if loading throws.
        // Exceptions are only printed.
        this.adId = adId;
        this.campId = campId;
        try {
            FeedAdsGameHelper.addAdsViewStatic(campId, adId, this, bindingState, eventState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 绑定广告自身布局
     */
    public void setAdLayout(int x, int y, int w, int h) {

        // FrameLayout params place the view at (x, y) from the top-left of its parent. w and h
        // replace the wrap-content size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params.leftMargin = x;
        params.topMargin = y;
        params.width = w;
        params.height = h;
        params.gravity = Gravity.TOP | Gravity.LEFT;

        setLayoutParams(params);
    }

    public void removeAds() {
        FeedAdsGameHelper.removeAdsStatic(campId, adId, this);
    }

    /**
     * 设置广告位置数据
     */
    public void applyData(FeedAdsViewData data) {

        // Every entry updates the binding state. Only the entry named VNRoot also moves and
        // resizes this view.
        bindingState.apply(data);
        // VNRoot
        // 特殊级别初始化
        if (Cocos2dxAdsViewHelper.VNRoot.equals(data.name)) {
            // 初始化
            setAdLayout(data.x, data.y, data.width, data.height);

        }
    }

    public void updateEvent(String event, int value) {
        eventState.update(event, value);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 返回键
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The back key is consumed here. Every other key returns false.
            return true;
        }

        return false;
    }

}
