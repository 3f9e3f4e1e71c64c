package com.weltaria.game.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;

/**
 * 游戏给出的广告节点位置，渲染好的广告各部分按节点名放到对应位置。
 */
public class FeedAdsBindingState {

    private final HashMap<String, FeedAdsViewData> nodes = new HashMap<String, FeedAdsViewData>();

    public void apply(FeedAdsViewData data) {
        if (data == null || data.name == null) {
            return;
        }
        // A later update for the same node replaces the earlier one.
        nodes.put(data.name, data);
    }

    /**
     * 把广告的一部分放到 name 节点的位置；游戏没有给这个节点或没有这部分时不放。
     */
    void place(ViewGroup root, String name, View part) {
        FeedAdsViewData data = nodes.get(name);
        if (data == null || part == null) {
            return;
        }
        // x and y become left and top margins, so positions count from the top-left of root.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(data.width, data.height);
        params.leftMargin = data.x;
        params.topMargin = data.y;
        root.addView(part, params);
    }
}
