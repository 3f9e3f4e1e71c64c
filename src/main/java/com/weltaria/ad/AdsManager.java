/*
 * Connects the game's ad lifecycle from AdsManagerTemplate to the shared AdsController singleton.
 * Initialization registers class maps, then splash, banner, interstitial, rewarded video and
 * native feed calls are forwarded, and controller results come back through the listener fields.
 * Shared flags tie the formats together. isInterVideoShow blocks "home" interstitials while an
 * interstitial or video is on screen and clears one second after it closes. isShowInsert and
 * isShowBanner hide the banner during an interstitial and restore it afterwards when
 * isOppoProject() is true. mContext and mGameName are stored by startRquestAds and
 * showInterstitalView and read by later callbacks, so those calls must come first.
 */
package com.weltaria.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.adsdk.core.AdsController;
import com.adsdk.listeners.BannerListener;
import com.adsdk.listeners.InterstitialListener;
import com.adsdk.listeners.NativeAdListener;
import com.adsdk.listeners.SplashListener;
import com.adsdk.listeners.VideoListener;
import com.adsdk.model.NativeAdInfo;
import com.adsdk.utils.AdLog;
import com.adsdk.utils.VideoStatusHelper;
import com.weltaria.ad.sdk.SdkInitializer;
import com.weltaria.common.UserApp;
import com.weltaria.common.act.WelcomeAct;
import com.weltaria.common.net.NetUtil;
import com.weltaria.game.MainGameAct;
import com.weltaria.game.R;
import com.weltaria.game.feed.FeedAdsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A single instance is obtained through getInstance, and the mutable fields below carry state
 * between requests and the SDK callbacks.
 */
public class AdsManager extends AdsManagerTemplate {

    /**
     * Set by onVideoRewarded and reset when a video starts or showVideo is called; read at close
     * to choose between videoReward and videoRewardFailed.
     */
    private boolean isVideoReward = false;
    /**
     * Set by showBanner and cleared by hiddenBanner; blocks repeated showBanner calls and decides
     * whether the banner is hidden and restored around an interstitial.
     */
    private boolean isShowBanner = false;
    /**
     * Holds the last isHighSdk value given to showBanner, which showBannerView passes on to the
     * controller.
     */
    private boolean isHighMemorySDK = false;

    /**
     * Created lazily by getInstance on its first call and returned on every later call.
     */
    private static AdsManager adsManager;
    /**
     * Stored in startRquestAds; interstitial statistics, network checks and banner restore read
     * it, so it is null before that call.
     */
    private Context mContext;
    /**
     * Location of the last interstitial attempt; the no-argument isInterstitialReady and the
     * interstitial callbacks report against it.
     */
    private String mGameName;

    /**
     * Splash container found in initSplash and removed when the splash fails, closes or
     * onDestroySplash runs.
     */
    private ViewGroup mSplashViewGroup;
    /**
     * True while an interstitial is expected on screen in an isOppoProject() build; while it is
     * set, showBannerView hides the banner instead of showing it.
     */
    private boolean isShowInsert = false;
    /**
     * Starts at 1 and remembers the last accepted position so onCloseAd can show the banner again
     * in the same place.
     */
    private int bannerPosition=1;

    public static void setLogLayout(Context context){
        AdLog.setLogView(context);
    }

    public static AdsManager getInstance() {
        if (adsManager == null) {
            adsManager = new AdsManager();
        }
        return adsManager;
    }

    /**
     * Makes initAds(Context) run its body once per instance.
     */
    private boolean isAdsManagerInit = false;

    /**
     * Calls super first, then initializes the SDK, registers the manager and adapter class maps
     * before initApplication, and finally names the three feed positions used by FeedAdsHelper.
     */
    @Override
    public void initAds(Application app) {
        super.initAds(app);
        AdLog.LogDByDebug("AdsManager  initAds Application");
        SdkInitializer.init(app);
        AdsController.getInstance().initManagerClass(AdsClassRegistry.createAdsManagerMap());
        AdsController.getInstance().initAdapterClass(AdsClassRegistry.createActivityClassMap());
        AdsController.getInstance().initApplication(app);

        FeedAdsHelper.getInstance().setFeedPositions("NATIVE_START", "NATIVE_OVER", "NATIVE_BIG");
    }

    @Override
    public void initAdsInAllProcess(Application app) {
        super.initAdsInAllProcess(app);
    }


    /**
     * Walks UserApp's activity list, logging each class name, and returns true at the first
     * MainGameAct; an empty list gives false. Here it only feeds a log line.
     */
    public boolean gameActExits() {

        List<Activity> activitiesList = UserApp.getActivitiesList();

        for (Activity activity : activitiesList) {
            UserApp.LogD("ActivitiesList:" + activity.getClass().getName());
            if (activity instanceof MainGameAct) {
                return true;
            }
        }

        return false;

    }

    /**
     * The first call sets the flag and runs super.initAds; every later call only logs and returns.
     */
    @Override
    public void initAds(Context ctx) {
        AdLog.LogDByDebug("AdsManager initAds gameActExits : " + gameActExits());
        AdLog.LogDByDebug("AdsManager initAds isAdsManagerInit : " + isAdsManagerInit);
        if (isAdsManagerInit) {
            return;
        }

        isAdsManagerInit = true;

        super.initAds(ctx);

    }

    /**
     * Calls super first and then forwards the start activity's resume to the controller.
     */
    @Override
    public void StarActResume() {
        super.StarActResume();
        AdLog.LogDByDebug("AdsManager" + "StarActResume");
        AdsController.getInstance().StarActResume();
    }

    /**
     * Calls super first and then forwards the start activity's pause to the controller.
     */
    @Override
    public void StarActPause() {
        super.StarActPause();
        AdLog.LogDByDebug("AdsManager" + "StarActPause");
        AdsController.getInstance().StarActPause();
    }

    /**
     * Every path that ends without a splash ad sets bIsInitReady = 1 on the WelcomeAct so the
     * entry flow can go on. ctx must be a WelcomeAct, or the casts throw ClassCastException.
     */
    @Override
    public void initSplash(final Context ctx) {
        AdLog.LogDByDebug("AdsManager  initSplash");
        if (AdLog.IFTEST) {
            setLogLayout(ctx);
        }
        // 首次启动不显示开屏
        final String key = "key_first_load";
        // The null default makes a fresh install read an empty value. That run stores "1" and
        // skips the splash; the next launch reads "1" and goes on to the controller check.
        String value = UserApp.curApp().getSharePrefParamValue(key, null);
        if (TextUtils.isEmpty(value)) {
            UserApp.curApp().setSharePrefParamValue(key, "1");
            ((WelcomeAct) ctx).bIsInitReady = 1;
            AdLog.LogDByDebug("AdsManager  showSplash 首次不加载开屏 ");
            return;
        }

        // When the controller refuses a splash, the entry is marked ready at once and no container
        // is looked up.
        if (!AdsController.getInstance().canShowSplash()) {
            ((WelcomeAct) ctx).bIsInitReady = 1;
            return;
        }

        // The container is taken from the activity's decor view, so ctx must also be an Activity.
        mSplashViewGroup = (ViewGroup) ((Activity) ctx).getWindow().getDecorView().findViewById(
                R.id.alimama_layout_iv);

        // Only failure and close mark the entry ready and remove the view. Show and success only
        // log, so the entry waits until the ad closes.
        SplashListener splashListener = new SplashListener() {

            @Override
            public void onShowAd() {
                AdLog.LogDByDebug("splash 展示成功");
            }

            @Override
            public void onReceiveAdSuccess() {
                AdLog.LogDByDebug("splash 请求成功");
            }

            @Override
            public void onReceiveAdFailed(final String error) {
                // 加载失败重走入口流程
                ((WelcomeAct) ctx).bIsInitReady = 1;
                AdLog.LogDByDebug("splash 请求失败" + error);
                removeSplashView(ctx, mSplashViewGroup);
            }

            @Override
            public void onCloseAd() {
                // 广告关闭，标记入口就绪
                ((WelcomeAct) ctx).bIsInitReady = 1;
                AdLog.LogDByDebug("splash 点击关闭");
                removeSplashView(ctx, mSplashViewGroup);
            }

            @Override
            public void onClickAd() {
                // 这里跳去第三方，如果原来预加载的inter已经是跳转到第三方的，那么先让下次弹的inter不弹出
                UserApp.setAllowShowInter(false);
                AdLog.LogDByDebug("splash 点击跳转");
            }
        };

        // The ad is requested before super.initSplash runs.
        AdsController.getInstance().showSplash(mSplashViewGroup, ctx, splashListener);

        super.initSplash(ctx);

    }

    /**
     * Does nothing when ctx is null or its activity is finishing. Otherwise it runs on the UI
     * thread: it hides, clears and detaches the container, then tells the controller to remove its
     * splash even when the container is null.
     */
    private void removeSplashView(final Context ctx, final ViewGroup viewGroup) {
        AdLog.LogDByDebug("removeSplashView viewGroup " + viewGroup);
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (viewGroup != null) {
                    viewGroup.setVisibility(View.GONE);
                    viewGroup.removeAllViews();
                    ViewGroup parent = (ViewGroup) viewGroup.getParent();
                    if (parent != null) {
                        parent.removeView(viewGroup);
                    }
                }
                AdsController.getInstance().removeSplash(ctx);
            }
        });
    }

    /**
     * Removes the splash container before the template's own teardown.
     */
    @Override
    public void onDestroySplash(Context ctx) {
        removeSplashView(ctx, mSplashViewGroup);
        super.onDestroySplash(ctx);

    }

    @SuppressLint("HandlerLeak")
    @Override
    public void startRquestAds(Context ctx) {
        // Stored before super runs so that later interstitial and statistics calls have a context.
        mContext = ctx;
        super.startRquestAds(ctx);
        if (AdLog.IFTEST) {
            setLogLayout(ctx);
        }

    }

    /**
     * Registers DAUBannerListener for all banner events.
     */
    @Override
    protected void initBanner(final Context ctx) {
        AdLog.LogDByDebug("AdsManager  initBanner");
        AdsController.getInstance().initBanner(ctx, DAUBannerListener);
    }

    /**
     * Returns without storing the position when the controller refuses. Otherwise it records the
     * position and, in an isOppoProject() build with an interstitial in flight, hides the banner
     * instead of showing it.
     */
    @Override
    protected void showBannerView(Context ctx, int position) {
        AdLog.LogDByDebug("AdsManager  showBannerView isHighMemorySDK : " + isHighMemorySDK);
        if (!AdsController.getInstance().canShowBanner()) {
            return;
        }
        bannerPosition = position;
        if (isOppoProject() && isShowInsert) {
            hiddenBannerView(ctx);
        } else {
            AdsController.getInstance().showBanner(bannerPosition, isHighMemorySDK);
        }
    }

    @Override
    protected void hiddenBannerView(Context ctx) {
        AdLog.LogDByDebug("AdsManager  hiddenBannerView");
        AdsController.getInstance().hiddenBanner();
    }

    /**
     * Clears isShowInsert before registering DAUInterstitialListener.
     */
    @Override
    protected void initInterstital(Context ctx) {
        AdLog.LogDByDebug("AdsManager  initInterstital");
        isShowInsert = false;
        AdsController.getInstance().initInterstitial(ctx, DAUInterstitialListener);
    }

    /**
     * Reports only when no interstitial is ready. With no network it reports no-net at once. With
     * a network it checks real reachability on the app thread pool and reports both no-net and
     * no-net-permission if the check fails.
     */
    private void onNonetEvent(String gameName) {

        if (!isInterstitialReady()) {
            if (!NetUtil.isNetworkAvailable(mContext)) {

                AdLog.LogDByDebug("AdsManager  showInterstitalView nonet");
                AdsStatisticsAgent.reportNoNet(mContext,
                        AdsManagerTemplate.ADSTYPE.INSERT, gameName);
            } else {
                final long current = System.currentTimeMillis();
                AdLog.LogDByDebug("获取真实网络,开始:" + current);

                UserApp.curApp().getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean ifConnected = NetUtil.isNetworkReachable(null);
                        AdLog.LogDByDebug("获取真实网络:耗时" + (System.currentTimeMillis() - current));
                        if (!ifConnected) {

                            AdLog.LogDByDebug("AdsManager  showInterstitalView nonetpermission");

                            AdsStatisticsAgent.reportNoNet(mContext,
                                    AdsManagerTemplate.ADSTYPE.INSERT,
                                    gameName);
                            AdsStatisticsAgent.reportNoNetPermission(mContext,
                                    AdsManagerTemplate.ADSTYPE.INSERT,
                                    gameName);

                        }
                    }
                });

            }
        }

    }

    /**
     * Native ads in arrival order; a feed ad's index is its position here. Closed entries are set
     * to null rather than removed, so earlier indices stay valid.
     */
    private List<NativeAdInfo> mInfoList = new ArrayList<>();

    /**
     * reportAll runs for every call that passes the "home" check, but reportSelect, the network
     * check, banner handling and the show request run only after canShowIntertitial agrees.
     */
    @Override
    protected void showInterstitalView(final Context context, String gameName) {
        AdLog.LogDByDebug("AdsManager  showInterstitalView");
        // A "home" interstitial is dropped while another interstitial or video is on screen,
        // before any statistics are sent.
        if (TextUtils.equals("home", gameName) && isInterVideoShow) {
            return;
        }

        mGameName = gameName;

        AdsStatisticsAgent.reportAll(mContext, AdsManagerTemplate.ADSTYPE.INSERT, mGameName);
        if (!AdsController.getInstance().canShowIntertitial(mContext, mGameName)) {
            return;
        }
        AdsStatisticsAgent.reportSelect(mContext, AdsManagerTemplate.ADSTYPE.INSERT, mGameName);
        onNonetEvent(mGameName);

        AdLog.LogDByDebug("AdsManager  showInterstitalView " + mGameName + " isVideoShow ： " + isInterVideoShow);

        // In isOppoProject() builds, isShowInsert follows whether this location has an ad ready,
        // and a visible banner is hidden before the interstitial shows.
        if (isOppoProject()) {

            if (AdsController.getInstance().isInterstitialReady(mGameName)) {
                isShowInsert = true;
                if (isShowBanner) {
                    hiddenBannerView(context);
                }
            } else {
                isShowInsert = false;
            }
        }

        AdsController.getInstance().showInterstitial(mGameName);
    }

    /**
     * Also returns true during a video, because onVideoStarted sets the same flag.
     */
    @Override
    public boolean interstitialIsShow() {
        return isInterVideoShow;
    }

    /**
     * Set when an interstitial shows or a video starts; setShowInterDelay clears it one second
     * after either one closes.
     */
    private boolean isInterVideoShow = false;

    /**
     * Uses the last mGameName and mContext and, unlike the overload, ignores isInterVideoShow.
     */
    @Override
    protected boolean isInterstitialReady() {
        return AdsController.getInstance().isInterstitialReady(mGameName)
                && AdsController.getInstance().canShowIntertitial(mContext, mGameName);
    }

    /**
     * Ready only when the controller has an ad for location, allows showing it, and no
     * interstitial or video is on screen.
     */
    @Override
    protected boolean isInterstitialReady(String location) {
        return AdsController.getInstance().isInterstitialReady(location)
                && AdsController.getInstance().canShowIntertitial(mContext, location)
                && !isInterVideoShow;
    }

    /**
     * Sets the shared-preference request flag to true and marks the video status as 1 when
     * isShowVideoStatic() is true, then registers DAUVideoListener.
     */
    @Override
    public void initVideo(final Context context) {
        UserApp.curApp().setSharePrefParamBooleanValue("dbt_jd_video_canReuqest", true);
        if (isShowVideoStatic()) {
            setVideoStatus(1);
        }
        AdsController.getInstance().initVideo(context, DAUVideoListener);

    }

    /**
     * Only sets the request flag again; no load is started here.
     */
    @Override
    public void reloadVideo() {
        UserApp.curApp().setSharePrefParamBooleanValue("dbt_jd_video_canReuqest", true);
    }

    @Override
    public boolean isVideoReady(final Context cx) {
        return AdsController.getInstance().isVideoReady();
    }

    /**
     * Clears the reward flag before showing. If no video is ready after the show call, the status
     * drops to 1.
     */
    @Override
    public void showVideo(final Context cx, final int position) {
        super.showVideo(cx, position);
        isVideoReward = false;
        AdsController.getInstance().showVideo();
        if (!isVideoReady(cx)) {
            setVideoStatus(1);
        }
    }

    /**
     * Each returned ad is appended to mInfoList, and its ParamHolder gets that slot's index: with
     * 3 stored ads, 2 new ones get indices 3 and 4. An empty list is reported as a failure with
     * code 0, and with no callback nothing is stored.
     */
    @Override
    public void requestFeedAds(final Context cx, final String seatzoneId, int adCount,
            final AdsFeedCallback callback) {
        AdLog.LogDByDebug("AdsManager  requestFeedAds:" + seatzoneId);
        AdsController.getInstance().requestNativeAds(seatzoneId, adCount, cx, new NativeAdListener() {

            @Override
            public void onReceiveNativeAdSuccess(List<NativeAdInfo> infoList) {
                if (callback != null) {

                    AdLog.LogDByDebug("AdsManager" + String.format("广告条数为%d", infoList.size()));

                    if (infoList.size() == 0) {
                        callback.onRequestFeedAdFail("Feed adList is empty", 0);
                    } else {

                        // 记录广告在 mInfoList 中的下标
                        List<ParamHolder> adList = new ArrayList<>();

                        for (final NativeAdInfo info : infoList) {
                            ParamHolder param = new ParamHolder();

                            param.setParams(info.getContent());
                            param.index = mInfoList.size();
                            adList.add(param);

                            mInfoList.add(info);

                        }
                        callback.onRequestFeedAdSuccess("0", adList);
                    }
                }
            }

            @Override
            public void onReceiveNativeAdFailed(String error) {
                if (callback != null) {
                    callback.onRequestFeedAdFail(error, 0);
                }
            }
        });
    }

    @Override
    public boolean canShowNative(final Context cx) {
        AdLog.LogDByDebug("AdsManager canShowNative ");
        return AdsController.getInstance().canShowNative(cx);
    }

    /**
     * An index at or past the list size, or a slot already closed to null, is ignored. Show
     * attaches the view, click opens the ad, and close removes it, nulls its slot and notifies the
     * controller.
     */
    @Override
    public void trackFeedAds(TrackType adTrackType, int adIndex, View view) {
        super.trackFeedAds(adTrackType, adIndex, view);
        if (mInfoList.size() <= adIndex) {
            AdLog.LogDByDebug("AdsManager下标错误");
            return;
        }
        final NativeAdInfo info = mInfoList.get(adIndex);
        if (info == null) {
            return;
        }
        if (TrackType.TRACK_SHOW.ordinal() == adTrackType.ordinal()) {
            AdLog.LogDByDebug("AdsManager展示广告");
            info.attachAdView(view);
        } else if (TrackType.TRACK_CLICK.ordinal() == adTrackType.ordinal()) {
            // 这里跳去第三方，如果原来预加载的inter已经是跳转到第三方的，那么先让下次弹的inter不弹出
            UserApp.setAllowShowInter(false);

            AdLog.LogDByDebug("AdsManager点击广告");
            info.onClickAd(view);
        } else if (TrackType.TRACK_CLOSE.ordinal() == adTrackType.ordinal()) {
            AdLog.LogDByDebug("AdsManager移除广告");
            info.onRemoveAd(view);
            mInfoList.set(adIndex, null);
            AdsController.getInstance().setNativeClose();
        }
    }

    /**
     * Calls super, then pauses the controller with a null argument.
     */
    @Override
    public void onPause() {
        super.onPause();
        AdLog.LogDByDebug("AdsManager" + "onPause");
        AdsController.getInstance().pause(null);
    }

    /**
     * Calls super, then resumes the controller with a null argument.
     */
    @Override
    public void onResume() {
        super.onResume();
        AdLog.LogDByDebug("AdsManager" + "onResume");
        AdsController.getInstance().resume(null);
    }

    /**
     * Passes configuration changes straight to the controller.
     */
    @Override
    public void onConfigurationChanged(Context ctx, Configuration configuration) {
        AdsController.getInstance().onConfigurationChanged(ctx, configuration);
    }

    /**
     * The controller's return value decides whether the back press was consumed.
     */
    @Override
    public boolean onBackPressed() {
        AdLog.LogDByDebug("AdsManager" + "onBackPressed");
        return AdsController.getInstance().onBackPressed();
    }

    /**
     * Only the click callback changes state; the others just log.
     */
    BannerListener DAUBannerListener = new BannerListener() {

        @Override
        public void onShowAd() {
            AdLog.LogDByDebug("AdsManager" + " banner show");
        }

        @Override
        public void onReceiveAdSuccess() {
            AdLog.LogDByDebug("AdsManager" + " banner success");
        }

        @Override
        public void onReceiveAdFailed(String error) {
            AdLog.LogDByDebug("AdsManager" + " "
                    + " banner fail error " + error);
        }

        @Override
        public void onCloseAd() {
            AdLog.LogDByDebug("AdsManager" + " banner close");
        }

        @Override
        public void onClickAd() {
            // 这里跳去第三方，如果原来预加载的inter已经是跳转到第三方的，那么先让下次弹的inter不弹出
            UserApp.setAllowShowInter(false);
            AdLog.LogDByDebug("AdsManager" + " " + " banner click");
        }
    };

    /**
     * isInterVideoShow is set on show and cleared through setShowInterDelay on close.
     * setIntersClose is called on both show and close.
     */
    InterstitialListener DAUInterstitialListener = new InterstitialListener() {

        @Override
        public void onShowAd() {
            isInterVideoShow = true;
            AdLog.LogDByDebug("AdsManager" + " " + " inters 展示成功 mGameName : " + mGameName);
            AdsStatisticsAgent.reportShow(mContext,
                    AdsManagerTemplate.ADSTYPE.INSERT, mGameName);
            AdsController.getInstance().setIntersClose(mGameName);
        }

        @Override
        public void onReceiveAdSuccess() {
            AdLog.LogDByDebug("AdsManager" + " " + " inters 请求成功");
        }

        @Override
        public void onReceiveAdFailed(String error) {
            AdLog.LogDByDebug("AdsManager" + " " + " inters 请求失败 error "
                    + error);
            isShowInsert = false;
        }

        // In isOppoProject() builds a banner that was visible is shown again at bannerPosition
        // before the one-second flag reset is scheduled.
        @Override
        public void onCloseAd() {
            AdLog.LogDByDebug("AdsManager" + " " + " inters 点击关闭");
            isShowInsert = false;
            if (isOppoProject() && isShowBanner) {
                showBannerView(mContext, bannerPosition);
            }
            setShowInterDelay();
            AdsController.getInstance().setIntersClose(mGameName);
        }

        @Override
        public void onClickAd() {
            // 这里跳去第三方，如果原来预加载的inter已经是跳转到第三方的，那么先让下次弹的inter不弹出
            UserApp.setAllowShowInter(false);
            AdLog.LogDByDebug("AdsManager" + " " + " inters 点击跳转");
        }
    };

    /**
     * Video start marks an ad as on screen; reward and close decide the outcome; load results
     * update the video status.
     */
    VideoListener DAUVideoListener = new VideoListener() {

        @Override
        public void onVideoStarted() {
            AdLog.LogDByDebug("AdsManager" + "  onVideoStarted");
            isVideoReward = false;
            isInterVideoShow = true;
            AdsController.getInstance().setVideoClose();
        }

        @Override
        public void onVideoRewarded(String info) {
            AdLog.LogDByDebug("AdsManager" + "  onVideoRewarded");
            isVideoReward = true;

        }

        @Override
        public void onVideoCompleted() {
            AdLog.LogDByDebug("AdsManager" + "  onVideoCompleted");
        }

        @Override
        public void onVideoAdLoaded() {
            /**
             * 视频请求成功
             */
            AdLog.LogDByDebug("AdsManager" + "  onVideoAdLoaded");
            changeVideoStatus();
        }


        @Override
        public void onVideoAdFailedToLoad(String error) {
            /**
             * 视频请求失败
             */
            AdLog.LogDByDebug("AdsManager" + "  onVideoAdFailedToLoad");
            setVideoStatus(1);
        }

        // A close with no earlier onVideoRewarded, such as a video skipped early, goes to
        // videoRewardFailed. Either way, the on-screen flag clears one second later.
        @Override
        public void onVideoAdClosed() {
            AdLog.LogDByDebug("AdsManager" + "  onVideoAdClosed isVideoReward : " + isVideoReward);
            if (isVideoReward) {
                videoReward();
            } else {
                videoRewardFailed();
            }
            setShowInterDelay();
            AdsController.getInstance().setVideoClose();
        }

    };

    /**
     * 视频加载结果监听器
     */
    private void changeVideoStatus() {
        // Registers a new listener each time a video loads. Each state change posts
        // setVideoStatus(2) on the main looper after time seconds, so time 3 gives a 3000 ms
        // delay.
        AdsController.getInstance().setVideoStatusListener(
                new VideoStatusHelper.StateChangeListener() {
                    @Override
                    public void onStateChange(int time) {
                        AdLog.LogDByDebug("AdsManager" + "  changeVideoStatus time : " + time);
                        // 延迟 time 秒后更新视频状态
                        new Handler(Looper.getMainLooper()).postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        setVideoStatus(2);
                                    }
                                }, time * 1000);

                    }
                });
    }

    /**
     * Clears isInterVideoShow 1000 ms later through a Handler bound to the calling thread's
     * looper.
     */
    private void setShowInterDelay() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                isInterVideoShow = false;
            }
        }, 1 * 1000);
    }

    /**
     * Clears the flag before super so a later showBanner is accepted again.
     */
    @Override
    public void hiddenBanner() {
        isShowBanner = false;
        super.hiddenBanner();

    }

    /**
     * Repeated calls are ignored until hiddenBanner resets isShowBanner; the first call stores the
     * memory mode before super.
     */
    @Override
    public void showBanner(final int position, boolean isHighSdk) {
        if (isShowBanner) {
            return;
        }
        isShowBanner = true;
        isHighMemorySDK = isHighSdk;
        super.showBanner(position, isHighSdk);
    }

    /**
     * Reads the config boolean with false as the default when the key is absent.
     */
    private boolean isOppoProject() {
        return ConfigAccessor.getBoolean("isOppoAdsSDK", false);
    }

    /**
     * The controller is torn down before the template.
     */
    @Override
    public void onDestory() {
        AdLog.LogDByDebug("AdsManager" + "   onDestory : ");
        AdsController.getInstance().onDestroy();
        super.onDestory();
    }

    /**
     * Ignored unless isAllowShowVideo(). Type 1 sets the request flag and asks the controller to
     * request a video, type 2 calls setVideoBack, and any other value does nothing.
     */
    @Override
    public void trackVideo(int trackType) {
        if (!isAllowShowVideo()) {
            AdLog.LogDByDebug("AdsManager" + " trackVideo not allow video ");
            return;
        }

        AdLog.LogDByDebug("AdsManager" + " trackVideo type : " + trackType);

        switch (trackType) {
            case 1:

                UserApp.curApp().setSharePrefParamBooleanValue("dbt_jd_video_canReuqest", true);
                AdsController.getInstance().setVideoRequest();
                break;
            case 2:
                AdsController.getInstance().setVideoBack();
                break;
            default:
                break;
        }
    }

    /**
     * Results go to the controller before the template.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AdLog.LogDByDebug("AdsManager" + "   onActivityResult : ");
        AdsController.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
