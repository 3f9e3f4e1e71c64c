package com.weltaria.game.feed;

import android.view.View;

import java.util.HashMap;

/**
 * 游戏发给广告视图的事件；目前是 "visible"（0 隐藏，其他显示），跟随游戏里节点的显示状态。
 */
public class FeedAdsEventState {

    public static final String EVENT_VISIBLE = "visible";

    private final HashMap<String, Integer> values = new HashMap<String, Integer>();
    private View adView = null;

    public void update(String event, int value) {
        // Values are kept, so an update that arrives before a view is bound is applied when bind
        // runs.
        values.put(event, value);
        apply();
    }

    void bind(View view) {
        adView = view;
        apply();
    }

    private void apply() {
        Integer visible = values.get(EVENT_VISIBLE);
        if (adView != null && visible != null) {
            // INVISIBLE hides the ad but keeps its space in the layout.
            adView.setVisibility(visible == 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
