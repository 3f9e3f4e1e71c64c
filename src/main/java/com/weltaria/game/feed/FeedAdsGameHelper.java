package com.weltaria.game.feed;

import android.view.View;
import android.view.ViewGroup;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.ParamHolder;
import com.weltaria.common.UserApp;

import java.util.Iterator;
import java.util.List;

/**
 * 游戏里的信息流广告视图（FeedAdsGameView）的加载与移除。
 */
public class FeedAdsGameHelper {

    private static final String TAG = "DBT-FeedAdsGameHelper";

    /**
     * campId indexes GameAdsBtnType. Zero, negatives and values past the last constant map to
     * UNKNOW; for example, campId 2 gives the third constant.
     */
    private static GameAdsBtnType btnTypeOf(int campId) {
        GameAdsBtnType[] types = GameAdsBtnType.values();
        if (campId > 0 && campId < types.length) {
            return types[campId];
        }
        return GameAdsBtnType.UNKNOW;
    }

    /**
     * 请求 campId 场景的一条广告，去重后渲染，放进 view 并上报展示。
     */
    public static void addAdsViewStatic(final int campId, final int adId, final FeedAdsGameView view,
                                        final FeedAdsBindingState bindingState, final FeedAdsEventState eventState) {
        final GameAdsBtnType btnType = btnTypeOf(campId);
        String position = FeedAdsHelper.getInstance().getPosition(btnType);
        if (position == null) {
            UserApp.LogE(TAG, "未知的广告场景:" + campId);
            return;
        }
        // The view is bound before the request, so visibility events already received apply at
        // once.
        eventState.bind(view);

        final AdsManagerTemplate manager = AdsManagerTemplate.getInstance();
        manager.requestFeedAds(view.getContext(), position, 1, new AdsManagerTemplate.AdsFeedCallback() {

            @Override
            public void onRequestFeedAdSuccess(String source, List<ParamHolder> listPar) {
                List<FeedAdsGameInfo> gameAds = FeedAdsHelper.getInstance().gameAds;
                // Each info is added only if it is not a duplicate. The first one found in gameAds
                // afterwards is rendered, and the rest are ignored.
                for (ParamHolder holder : listPar) {
                    FeedAdsGameInfo info = FeedAdsGameUtils.create(btnType, holder.getParams(), holder.index, manager);
                    // adSlot lets removeAdsStatic find this ad again by adId and button type.
                    info.adSlot = adId;
                    FeedAdsGameUtils.addIfNotDuplicate(gameAds, info);
                    if (gameAds.contains(info)) {
                        render(info, view, bindingState);
                        return;
                    }
                }
                UserApp.LogD(TAG, "没有可用的不重复广告");
            }

            @Override
            public void onRequestFeedAdFail(String msg, int times) {
                UserApp.LogD(TAG, "请求信息流失败:" + msg + ", " + times);
            }
        });
    }

    private static void render(final FeedAdsGameInfo info, final FeedAdsGameView view,
                               final FeedAdsBindingState bindingState) {
        new FeedAdsGameRenderer(view.getContext(), info, new FeedAdsGameRenderer.RenderCallback() {

            @Override
            public void onAdReady(FeedAdsGameInfo adInfo) {
                // 渲染期间广告可能已被移除
                if (!FeedAdsHelper.getInstance().gameAds.contains(adInfo)) {
                    return;
                }
                showAds(adInfo, view, bindingState);
            }

            @Override
            public void onAdError(String desc) {
                UserApp.LogE(TAG, "渲染信息流失败:" + desc);
                // A failed render leaves no entry behind in gameAds.
                FeedAdsHelper.getInstance().gameAds.remove(info);
            }
        }).requestMainImage();
    }

    private static void showAds(final FeedAdsGameInfo info, FeedAdsGameView view, FeedAdsBindingState bindingState) {
        // Any earlier ad in this view is cleared first.
        view.removeAllViews();
        // The ad layout fills the view, and the parts are then added on top at the game's
        // positions. Parts whose node the game did not send are left out.
        view.addView(info.adLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bindingState.place(view, Cocos2dxAdsViewHelper.VNIcon, info.iconView);
        bindingState.place(view, Cocos2dxAdsViewHelper.VNTitle, info.titleView);
        bindingState.place(view, Cocos2dxAdsViewHelper.VNSubTitle, info.subTitleView);
        bindingState.place(view, Cocos2dxAdsViewHelper.VNButton, info.activeView);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.reportClick(v);
            }
        });
        // The show is reported only after the parts and the click listener are in place.
        info.reportShow(view);
    }

    /**
     * 上报关闭 campId 场景 adId 广告位的广告，并把 view 从游戏画面移除。
     */
    public static void removeAdsStatic(int campId, int adId, FeedAdsGameView view) {
        // This uses the same mapping as when the ad was added, so campId must match the add call.
        GameAdsBtnType btnType = btnTypeOf(campId);
        Iterator<FeedAdsGameInfo> it = FeedAdsHelper.getInstance().gameAds.iterator();
        while (it.hasNext()) {
            FeedAdsGameInfo info = it.next();
            if (info.adSlot == adId && info.btnType == btnType) {
                // Removing through the iterator avoids ConcurrentModificationException. Every
                // matching entry is removed, and each one reports a close.
                it.remove();
                info.reportClose(view);
            }
        }
        // The listener is cleared so that taps on the detached view report nothing.
        view.setOnClickListener(null);
        view.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
