/* Stand-in for the ad mediation SDK's facade (com.adsdk.core.AdsController). It answers like the SDK with ads
   available and no network: every load succeeds, listeners are called back on the main looper in the SDK's
   order, and a format works only when the adapter map given by initAdapterClass lists an adapter for it.
   Native ads' image URLs point at the creative server set by the system property "adsdk.creative.url".
   Every call is logged under the tag "AdsSDK". */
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

    private View splashView;
    private SplashListener splashListener;
    private boolean splashPaused;

    private Context bannerCtx;
    private BannerListener bannerListener;
    private View bannerView;

    private InterstitialListener intersListener;
    private boolean intersLoaded, intersShowing;

    private VideoListener videoListener;
    private VideoStatusHelper.StateChangeListener statusListener;
    private boolean videoLoaded, videoShowing;

    private int nativeServed = 0;

    private final Runnable splashEnd = new Runnable() {
        @Override
        public void run() {
            closeSplash();
        }
    };

    private final Runnable videoEnd = new Runnable() {
        @Override
        public void run() {
            videoListener.onVideoCompleted();
            videoListener.onVideoRewarded("reward");
            closeVideo();
        }
    };

    private void post(Runnable r) {
        main.post(r);
    }

    private boolean hasAdapter(String type) {
        List<Class<?>> list = adapters.get(type);
        return app != null && list != null && !list.isEmpty();
    }

    public void initManagerClass(HashMap<String, BaseAdsManager> map) {
        managers = map;
        Log.d(TAG, "initManagerClass " + map.keySet());
    }

    public void initAdapterClass(HashMap<String, List<Class<?>>> map) {
        adapters = map;
        Log.d(TAG, "initAdapterClass " + map);
    }

    public void initApplication(Application application) {
        app = application;
        Log.d(TAG, "initApplication managers:" + managers.keySet());
    }

    // ---------------------------------------------------------------- splash

    public boolean canShowSplash() {
        return hasAdapter("splash");
    }

    public void showSplash(final ViewGroup container, final Context ctx, final SplashListener listener) {
        Log.d(TAG, "showSplash");
        splashListener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                if (container == null) {
                    listener.onReceiveAdFailed("no splash container");
                    return;
                }
                listener.onReceiveAdSuccess();
                splashView = new View(ctx);
                splashView.setBackgroundColor(Color.DKGRAY);
                splashView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickAd();
                    }
                });
                container.addView(splashView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onShowAd();
                main.postDelayed(splashEnd, SPLASH_MS);
            }
        });
    }

    private void closeSplash() {
        if (splashView == null) {
            return;
        }
        detach(splashView);
        splashView = null;
        Log.d(TAG, "splash closed");
        splashListener.onCloseAd();
    }

    public void removeSplash(Context ctx) {
        Log.d(TAG, "removeSplash");
        main.removeCallbacks(splashEnd);
        if (splashView != null) {
            detach(splashView);
            splashView = null;
        }
    }

    public void StarActPause() {
        splashPaused = splashView != null;
    }

    public void StarActResume() {
        // Back from the page a splash click opened: the splash is over.
        if (splashPaused) {
            splashPaused = false;
            main.removeCallbacks(splashEnd);
            post(splashEnd);
        }
    }

    // ---------------------------------------------------------------- banner

    public void initBanner(Context ctx, final BannerListener listener) {
        bannerCtx = ctx;
        bannerListener = listener;
        final boolean ok = hasAdapter("banner");
        Log.d(TAG, "initBanner " + ok);
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onReceiveAdSuccess();
                } else {
                    listener.onReceiveAdFailed("no banner adapter");
                }
            }
        });
    }

    public boolean canShowBanner() {
        return bannerListener != null && hasAdapter("banner") && bannerCtx instanceof Activity;
    }

    /** Position 2 puts the banner at the top of the screen, any other at the bottom. */
    public void showBanner(int position, boolean highMemory) {
        Log.d(TAG, "showBanner position:" + position + " highMemory:" + highMemory);
        if (bannerView != null || !canShowBanner()) {
            return;
        }
        float density = bannerCtx.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density),
                position == 2 ? Gravity.TOP : Gravity.BOTTOM);
        bannerView = new View(bannerCtx);
        bannerView.setBackgroundColor(Color.GRAY);
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerListener.onClickAd();
            }
        });
        ((Activity) bannerCtx).addContentView(bannerView, lp);
        final BannerListener listener = bannerListener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onShowAd();
            }
        });
    }

    public void hiddenBanner() {
        Log.d(TAG, "hiddenBanner");
        if (bannerView == null) {
            return;
        }
        detach(bannerView);
        bannerView = null;
        final BannerListener listener = bannerListener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onCloseAd();
            }
        });
    }

    // ---------------------------------------------------------------- interstitial

    public void initInterstitial(Context ctx, InterstitialListener listener) {
        Log.d(TAG, "initInterstitial");
        intersListener = listener;
        if (intersLoaded) {
            post(new Runnable() {
                @Override
                public void run() {
                    intersListener.onReceiveAdSuccess();
                }
            });
        } else {
            loadInterstitial();
        }
    }

    private void loadInterstitial() {
        if (intersLoaded) {
            return;
        }
        final boolean ok = hasAdapter("inters");
        Log.d(TAG, "load interstitial " + ok);
        intersLoaded = ok;
        final InterstitialListener listener = intersListener;
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onReceiveAdSuccess();
                } else {
                    listener.onReceiveAdFailed("no interstitial adapter");
                }
            }
        });
    }

    public boolean canShowIntertitial(Context ctx, String position) {
        return intersListener != null && !intersShowing && !videoShowing;
    }

    public boolean isInterstitialReady(String position) {
        return intersLoaded && !intersShowing;
    }

    /** The interstitial is on screen (and no longer ready) once onShowAd is delivered. */
    public void showInterstitial(String position) {
        Log.d(TAG, "showInterstitial " + position + " ready:" + isInterstitialReady(position));
        if (!isInterstitialReady(position)) {
            return;
        }
        final InterstitialListener listener = intersListener;
        post(new Runnable() {
            @Override
            public void run() {
                if (intersShowing) {
                    return;
                }
                intersLoaded = false;
                intersShowing = true;
                listener.onShowAd();
            }
        });
    }

    /** Told after an interstitial has shown or closed: once none is on screen the next one is loaded. */
    public void setIntersClose(String position) {
        Log.d(TAG, "setIntersClose " + position);
        if (!intersShowing) {
            loadInterstitial();
        }
    }

    private void closeInterstitial() {
        intersShowing = false;
        Log.d(TAG, "interstitial closed");
        final InterstitialListener listener = intersListener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onCloseAd();
            }
        });
    }

    // ---------------------------------------------------------------- rewarded video

    public void initVideo(Context ctx, VideoListener listener) {
        Log.d(TAG, "initVideo");
        videoListener = listener;
        if (videoLoaded) {
            post(new Runnable() {
                @Override
                public void run() {
                    videoListener.onVideoAdLoaded();
                }
            });
        } else {
            loadVideo();
        }
    }

    private void loadVideo() {
        if (videoListener == null || videoLoaded) {
            return;
        }
        final boolean ok = hasAdapter("video");
        Log.d(TAG, "load video " + ok);
        videoLoaded = ok;
        final VideoListener listener = videoListener;
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onVideoAdLoaded();
                } else {
                    listener.onVideoAdFailedToLoad("no video adapter");
                }
            }
        });
    }

    public void setVideoStatusListener(final VideoStatusHelper.StateChangeListener listener) {
        statusListener = listener;
        if (videoLoaded) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onStateChange(VideoStatusHelper.DELAY_SECONDS);
                }
            });
        }
    }

    public boolean isVideoReady() {
        return videoLoaded && !videoShowing;
    }

    /** The video is on screen (and no longer ready) once onVideoStarted is delivered; it plays VIDEO_MS. */
    public void showVideo() {
        Log.d(TAG, "showVideo ready:" + isVideoReady());
        if (!isVideoReady()) {
            return;
        }
        final VideoListener listener = videoListener;
        post(new Runnable() {
            @Override
            public void run() {
                if (videoShowing) {
                    return;
                }
                videoLoaded = false;
                videoShowing = true;
                listener.onVideoStarted();
                main.postDelayed(videoEnd, VIDEO_MS);
            }
        });
    }

    private void closeVideo() {
        if (!videoShowing) {
            return;
        }
        main.removeCallbacks(videoEnd);
        videoShowing = false;
        Log.d(TAG, "video closed");
        videoListener.onVideoAdClosed();
    }

    /** Told after a video has started or closed: once none is on screen the next one is loaded. */
    public void setVideoClose() {
        Log.d(TAG, "setVideoClose");
        if (!videoShowing) {
            loadVideo();
        }
    }

    public void setVideoRequest() {
        Log.d(TAG, "setVideoRequest");
        loadVideo();
    }

    /** The game backs out of a showing video: it closes without reward. */
    public void setVideoBack() {
        Log.d(TAG, "setVideoBack showing:" + videoShowing);
        if (videoShowing) {
            main.removeCallbacks(videoEnd);
            post(new Runnable() {
                @Override
                public void run() {
                    closeVideo();
                }
            });
        }
    }

    // ---------------------------------------------------------------- native

    public boolean canShowNative(Context ctx) {
        return hasAdapter("native");
    }

    public void requestNativeAds(final String position, int count, Context ctx, final NativeAdListener listener) {
        Log.d(TAG, "requestNativeAds " + position + " count:" + count);
        if (!hasAdapter("native")) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onReceiveNativeAdFailed("no native adapter");
                }
            });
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
        post(new Runnable() {
            @Override
            public void run() {
                listener.onReceiveNativeAdSuccess(list);
            }
        });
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
        if (videoShowing) {
            main.removeCallbacks(videoEnd);
            post(new Runnable() {
                @Override
                public void run() {
                    closeVideo();
                }
            });
            return true;
        }
        if (intersShowing) {
            closeInterstitial();
            return true;
        }
        return false;
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (bannerView != null) {
            detach(bannerView);
            bannerView = null;
        }
        bannerCtx = null;
    }

    private static void detach(View v) {
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }
}
