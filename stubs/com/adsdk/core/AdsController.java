/* Stand-in for the ad mediation SDK's facade (com.adsdk.core.AdsController). It answers like the SDK with ads
   available and no network: a format loads when the adapter map given by initAdapterClass lists an adapter for
   it, and listeners are called back on the main looper in the SDK's order. Native ads' image URLs point at the
   creative server set by the system property "adsdk.creative.url". Every call is logged under the tag "AdsSDK". */
package com.adsdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ads.manager.BaseAdsManager;
import com.adsdk.listeners.BannerListener;
import com.adsdk.listeners.InterstitialListener;
import com.adsdk.listeners.NativeAdListener;
import com.adsdk.listeners.SplashListener;
import com.adsdk.listeners.VideoListener;
import com.adsdk.model.NativeAdInfo;
import com.adsdk.utils.VideoStatusHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdsController {

    private static final String TAG = "AdsSDK";
    private static final long SPLASH_MS = 5000;
    private static final long VIDEO_MS = 15000;

    private static AdsController instance;

    public static AdsController getInstance() {
        if (instance == null) {
            instance = new AdsController();
        }
        return instance;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private HashMap<String, BaseAdsManager> managers = new HashMap<>();
    private HashMap<String, List<Class<?>>> adapters = new HashMap<>();
    private Application app;

    private SplashListener splashListener;
    private View splashView;

    private Activity bannerAct;
    private BannerListener bannerListener;
    private View bannerView;

    private InterstitialListener intersListener;
    private boolean intersLoaded, intersShowing;

    private VideoListener videoListener;
    private boolean videoLoaded, videoShowing;

    private int nativeServed = 0;

    private final Runnable splashEnd = () -> {
        detach(splashView);
        splashView = null;
        splashListener.onCloseAd();
    };

    private final Runnable videoEnd = () -> {
        videoListener.onVideoCompleted();
        videoListener.onVideoRewarded("reward");
        closeVideo();
    };

    private boolean hasAdapter(String type) {
        List<Class<?>> list = adapters.get(type);
        return app != null && list != null && !list.isEmpty();
    }

    public void initManagerClass(HashMap<String, BaseAdsManager> map) {
        managers = map;
    }

    public void initAdapterClass(HashMap<String, List<Class<?>>> map) {
        adapters = map;
    }

    public void initApplication(Application application) {
        app = application;
        Log.d(TAG, "initApplication managers:" + managers.keySet() + " adapters:" + adapters.keySet());
    }

    // ---------------------------------------------------------------- splash

    public boolean canShowSplash() {
        return hasAdapter("splash");
    }

    /** Received and shown in the container, then closed after SPLASH_MS. */
    public void showSplash(final ViewGroup container, final Context ctx, final SplashListener listener) {
        Log.d(TAG, "showSplash");
        splashListener = listener;
        main.post(() -> {
            if (container == null) {
                listener.onReceiveAdFailed("no splash container");
                return;
            }
            listener.onReceiveAdSuccess();
            splashView = adView(ctx, Color.DKGRAY);
            splashView.setOnClickListener(v -> listener.onClickAd());
            container.addView(splashView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onShowAd();
            main.postDelayed(splashEnd, SPLASH_MS);
        });
    }

    public void removeSplash(Context ctx) {
        Log.d(TAG, "removeSplash");
        main.removeCallbacks(splashEnd);
        detach(splashView);
        splashView = null;
    }

    public void StarActPause() {
        Log.d(TAG, "StarActPause");
    }

    public void StarActResume() {
        Log.d(TAG, "StarActResume");
    }

    // ---------------------------------------------------------------- banner

    public void initBanner(Context ctx, final BannerListener listener) {
        bannerAct = ctx instanceof Activity ? (Activity) ctx : null;
        bannerListener = listener;
        final boolean ok = hasAdapter("banner");
        Log.d(TAG, "initBanner " + ok);
        main.post(() -> {
            if (ok) {
                listener.onReceiveAdSuccess();
            } else {
                listener.onReceiveAdFailed("no banner adapter");
            }
        });
    }

    public boolean canShowBanner() {
        return bannerAct != null && hasAdapter("banner");
    }

    /** Position 2 puts the banner at the top of the screen, any other at the bottom. */
    public void showBanner(int position, boolean highMemory) {
        Log.d(TAG, "showBanner position:" + position + " highMemory:" + highMemory);
        if (bannerView != null || !canShowBanner()) {
            return;
        }
        int height = (int) (50 * bannerAct.getResources().getDisplayMetrics().density);
        bannerView = adView(bannerAct, Color.GRAY);
        bannerView.setOnClickListener(v -> bannerListener.onClickAd());
        bannerAct.addContentView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height, position == 2 ? Gravity.TOP : Gravity.BOTTOM));
        final BannerListener listener = bannerListener;
        main.post(() -> listener.onShowAd());
    }

    public void hiddenBanner() {
        Log.d(TAG, "hiddenBanner");
        if (bannerView == null) {
            return;
        }
        detach(bannerView);
        bannerView = null;
        final BannerListener listener = bannerListener;
        main.post(() -> listener.onCloseAd());
    }

    // ---------------------------------------------------------------- interstitial

    public void initInterstitial(Context ctx, InterstitialListener listener) {
        Log.d(TAG, "initInterstitial");
        intersListener = listener;
        loadInterstitial();
    }

    private void loadInterstitial() {
        final boolean ok = hasAdapter("inters");
        intersLoaded = ok;
        final InterstitialListener listener = intersListener;
        main.post(() -> {
            if (ok) {
                listener.onReceiveAdSuccess();
            } else {
                listener.onReceiveAdFailed("no interstitial adapter");
            }
        });
    }

    public boolean canShowIntertitial(Context ctx, String position) {
        return intersListener != null && !intersShowing && !videoShowing;
    }

    public boolean isInterstitialReady(String position) {
        return intersLoaded && !intersShowing;
    }

    /** Shown (and no longer ready) once onShowAd is delivered; closed by back. */
    public void showInterstitial(String position) {
        Log.d(TAG, "showInterstitial " + position + " ready:" + isInterstitialReady(position));
        if (!isInterstitialReady(position)) {
            return;
        }
        final InterstitialListener listener = intersListener;
        main.post(() -> {
            if (intersShowing) {
                return;
            }
            intersLoaded = false;
            intersShowing = true;
            listener.onShowAd();
        });
    }

    /** Told after an interstitial has shown or closed: once none is on screen the next one is loaded. */
    public void setIntersClose(String position) {
        Log.d(TAG, "setIntersClose " + position);
        if (!intersShowing && !intersLoaded) {
            loadInterstitial();
        }
    }

    // ---------------------------------------------------------------- rewarded video

    public void initVideo(Context ctx, VideoListener listener) {
        Log.d(TAG, "initVideo");
        videoListener = listener;
        loadVideo();
    }

    private void loadVideo() {
        if (videoListener == null || videoShowing) {
            return;
        }
        final boolean ok = hasAdapter("video");
        videoLoaded = ok;
        final VideoListener listener = videoListener;
        main.post(() -> {
            if (ok) {
                listener.onVideoAdLoaded();
            } else {
                listener.onVideoAdFailedToLoad("no video adapter");
            }
        });
    }

    /** Once a video has loaded, the listener hears how many seconds to wait before offering it. */
    public void setVideoStatusListener(final VideoStatusHelper.StateChangeListener listener) {
        if (videoLoaded) {
            main.post(() -> listener.onStateChange(VideoStatusHelper.DELAY_SECONDS));
        }
    }

    public boolean isVideoReady() {
        return videoLoaded && !videoShowing;
    }

    /** Started (and no longer ready) once onVideoStarted is delivered; played to the end after VIDEO_MS unless backed out of. */
    public void showVideo() {
        Log.d(TAG, "showVideo ready:" + isVideoReady());
        if (!isVideoReady()) {
            return;
        }
        main.post(() -> {
            if (videoShowing) {
                return;
            }
            videoLoaded = false;
            videoShowing = true;
            videoListener.onVideoStarted();
            main.postDelayed(videoEnd, VIDEO_MS);
        });
    }

    private void closeVideo() {
        if (!videoShowing) {
            return;
        }
        videoShowing = false;
        videoListener.onVideoAdClosed();
    }

    /** Told after a video has started or closed: once none is on screen the next one is loaded. */
    public void setVideoClose() {
        Log.d(TAG, "setVideoClose");
        if (!videoLoaded) {
            loadVideo();
        }
    }

    public void setVideoRequest() {
        Log.d(TAG, "setVideoRequest");
        if (!videoLoaded) {
            loadVideo();
        }
    }

    /** The game backs out of a showing video: it closes without reward. */
    public void setVideoBack() {
        Log.d(TAG, "setVideoBack showing:" + videoShowing);
        backOutOfVideo();
    }

    private boolean backOutOfVideo() {
        if (!videoShowing) {
            return false;
        }
        main.removeCallbacks(videoEnd);
        main.post(() -> closeVideo());
        return true;
    }

    // ---------------------------------------------------------------- native

    public boolean canShowNative(Context ctx) {
        return hasAdapter("native");
    }

    public void requestNativeAds(String position, int count, Context ctx, final NativeAdListener listener) {
        Log.d(TAG, "requestNativeAds " + position + " count:" + count);
        if (!hasAdapter("native")) {
            main.post(() -> listener.onReceiveNativeAdFailed("no native adapter"));
            return;
        }
        String base = System.getProperty("adsdk.creative.url", "http://127.0.0.1:8080/");
        final List<NativeAdInfo> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int n = ++nativeServed;
            HashMap<String, Object> content = new HashMap<>();
            content.put("title", position + " ad " + n);
            content.put("sub_title", "feed ad " + n);
            content.put("icon_url", base + "icon/" + n + ".png");
            content.put("img_url", base + "img/" + n + ".png");
            content.put("company", "adsdk");
            list.add(new NativeAdInfo(position, content));
        }
        main.post(() -> listener.onReceiveNativeAdSuccess(list));
    }

    public void setNativeClose() {
        Log.d(TAG, "setNativeClose");
    }

    // ---------------------------------------------------------------- lifecycle

    public void pause(Context ctx) {
        Log.d(TAG, "pause");
    }

    public void resume(Context ctx) {
        Log.d(TAG, "resume");
    }

    public void onConfigurationChanged(Context ctx, Configuration config) {
        Log.d(TAG, "onConfigurationChanged " + config.orientation);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    /** Back closes a showing video (without reward) or interstitial, and is then consumed. */
    public boolean onBackPressed() {
        if (backOutOfVideo()) {
            return true;
        }
        if (!intersShowing) {
            return false;
        }
        intersShowing = false;
        final InterstitialListener listener = intersListener;
        main.post(() -> listener.onCloseAd());
        return true;
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        detach(bannerView);
        bannerView = null;
        bannerAct = null;
    }

    private static View adView(Context ctx, int color) {
        View v = new View(ctx);
        v.setBackgroundColor(color);
        return v;
    }

    private static void detach(View v) {
        if (v != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }
}
