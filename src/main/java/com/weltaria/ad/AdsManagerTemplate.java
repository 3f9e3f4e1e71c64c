/*
 * Coordinates banner, interstitial, splash and rewarded-video ads for the app, leaving the
 * platform-specific work to protected hooks that do nothing here. Public calls can come from any
 * thread: they check the disable switches, then post a message to a handler bound to the main
 * looper. That handler, MyHandler, runs the matching hook on the UI thread. The handler only
 * exists after startRquestAds, so until then most show, hide and video calls return without
 * effect. Pending state is shared through the willShowInterstital flag, the videoFlag index and
 * the stored video status, which later calls and handler messages read back.
 */
package com.weltaria.ad;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Keep;
import android.view.View;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.act.WelcomeAct;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.GDPRDelegate;
import com.weltaria.common.managers.GDPRManager;
import com.weltaria.common.net.NetUtil;
import com.weltaria.game.GameActHelper;
import com.weltaria.game.MainGameAct;
import com.weltaria.game.UserGameHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 广告统一管理模板，具体广告平台的实现由子类 com.weltaria.ad.AdsManager 提供
 */
@Keep
public class AdsManagerTemplate extends AdsManagerTemplateBase {

    /**
     * Codes put in Message.what by the posting methods below and matched by the switch in
     * MyHandler.handleMessage.
     */
    public static final int MSG_SHOW_BANENR = 0;
    public static final int MSG_HIDDEN_BANENR = 1;
    public static final int MSG_SHOW_INTERSTITAL = 2;
    public static final int MSG_HIDDEN_INTERSTITAL = 3;
    public static final int MSG_SHOW_SPLASH = 4;
    public static final int MSG_VIDEO_STATUS = 5;//广告状态
    public static final int MSG_VIDEO_REWARD = 6;//获取广告奖励
    public static final int MSG_VIDEO_REWARD_FAILED = 7;//广告中途退出
    public static final int MSG_VIDEO_RETRY = 8;//重新加载视频
    public static final int MSG_DELAY_SHOW_HOME_INTERS = 9;//延迟显示home插屏
    public static final int MSG_HIDDEN_WELCOME_VIEW = 10;//隐藏背景图

    public enum ADSTYPE {
        BANNER, INSERT, SPLASH, NATIVE,NATIVE2,VIDEO
    }

    /**
     * Static, and set only by willInitSplash from isNoSplash(). willShowSplash reads it, so if
     * willShowSplash runs first it sees false and calls initSplash.
     */
    private static boolean isNoSplash;

    /**
     * Delivers every ad message on the main thread. The manager and the context are held weakly so
     * that queued or delayed messages do not keep them alive.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<AdsManagerTemplate> weakHold;
        private final WeakReference<Context> contextHold;

        public MyHandler(AdsManagerTemplate ads, Context mainAct) {
            super(Looper.getMainLooper());
            weakHold = new WeakReference<>(ads);
            contextHold = new WeakReference<>(mainAct);
        }

        @Override
        public void handleMessage(Message msg) {
            // If either the manager or the context has been garbage-collected, the message is
            // dropped and nothing is shown or reported.
            if (weakHold.get() == null || contextHold.get() == null) {
                return;
            }
            AdsManagerTemplate adsManagerTemplate = weakHold.get();
            Context mainAct = contextHold.get();
            switch (msg.what) {
                case MSG_SHOW_BANENR:
                    UserApp.LogD(adsManagerTemplate.adName, "Banner:show");
                    // arg1 carries the position passed to showBanner.
                    adsManagerTemplate.showBannerView(mainAct, msg.arg1);
                    break;
                case MSG_HIDDEN_BANENR:
                    UserApp.LogD(adsManagerTemplate.adName, "Banner:hidden");
                    adsManagerTemplate.hiddenBannerView(mainAct);
                    break;
                case MSG_SHOW_INTERSTITAL:
                    // obj carries the position string given to showInterstitial, for example
                    // "home".
                    String game = (String) msg.obj;
                    UserApp.LogD(adsManagerTemplate.adName, "Intertital:show, game:" + game);
                    // Outside the AB test, whether the interstitial may show is decided here on the
                    // UI thread, before showing. Under the AB test it is shown with no such check.
                    // The statistics are reported once, by showInterstitalView.
                    if (!BaseActivityHelper.isAdsABTest()) {
                        adsManagerTemplate.canShowIntertitial = adsManagerTemplate.canShowIntertitial(mainAct, game);
                        if (adsManagerTemplate.canShowIntertitial) {
                            adsManagerTemplate.showInterstitalView(mainAct, game);
                        }
                    } else {
                        adsManagerTemplate.showInterstitalView(mainAct, game);
                    }
                    break;
                case MSG_HIDDEN_INTERSTITAL:
                    UserApp.LogD(adsManagerTemplate.adName, "Intertital:hidden");
                    adsManagerTemplate.hiddenInterstitalView(mainAct);
                    break;
                case MSG_VIDEO_STATUS:
                    // arg1 is the status stored by setVideoStatus, passed on to the game's video
                    // button.
                    UserApp.LogD(adsManagerTemplate.adName, "Video:status=" + msg.arg1);
                    UserGameHelper.setVideoButtonStatus(msg.arg1);
                    break;
                case MSG_VIDEO_REWARD:
                    UserApp.LogD(adsManagerTemplate.adName, "Video:reward");
                    // arg1 is the videoFlag index recorded by showVideo when the message was
                    // posted, not when it is handled.
                    UserGameHelper.afterVideo(msg.arg1);
                    break;
                case MSG_VIDEO_REWARD_FAILED:
                    UserApp.LogD(adsManagerTemplate.adName, "Video:reward failed");
                    UserGameHelper.afterVideoFailed(msg.arg1);
                    break;
                case MSG_VIDEO_RETRY:
                    UserApp.LogD(adsManagerTemplate.adName, "Video:retry");
                    adsManagerTemplate.reloadVideo();
                    break;
                // Posted by onResume 600 ms after the welcome image is added. willShowInterstital
                // is still true at this point, so showInterstitial queues a real
                // MSG_SHOW_INTERSTITAL.
                case MSG_DELAY_SHOW_HOME_INTERS:           //延迟显示插屏
                    UserApp.LogD(adsManagerTemplate.adName, "延迟显示home开屏");
                    adsManagerTemplate.showInterstitial("home");
                    break;
                // Posted by onResume 1000 ms after the image is added, which is 400 ms after the
                // delayed interstitial request.
                case MSG_HIDDEN_WELCOME_VIEW:           //移除开屏启动页
                    UserApp.LogD(adsManagerTemplate.adName, "移除开屏启动页");
                    adsManagerTemplate.hiddenWelcomeView();
                    break;
            }
        }
    }

    /**
     * Looks up the subclass by name on every call and invokes its static getInstance with a null
     * receiver. Any failure is caught, including a missing class or method, a non-static method or
     * a failed cast. Each failed lookup returns a new base instance whose hooks do nothing, so
     * state set on one instance is not seen through a later call.
     */
    public static AdsManagerTemplate getInstance() {
        /**
         * 通过反射调用子类的方法
         */
        try {
            Class<?> adsManagerClass = Class.forName("com.weltaria.ad.AdsManager");
            Method getInstance = adsManagerClass.getMethod("getInstance");
            return (AdsManagerTemplate) getInstance.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            UserApp.LogE("com.weltaria.ad.AdsManager文件异常，请研发确定是否正常。");
            return new AdsManagerTemplate();
        }
    }

    protected String adName = "ad platform";

    // 主界面UI handler
    protected Handler handler = null;

    /**
     * Set by willShowInterstitial and consumed by showInterstitial, which clears it once a show
     * message is queued. onResume also requires it before showing the home interstitial.
     */
    protected boolean willShowInterstital = false;

    /**
     * Index of the video being played, sent back in reward messages. -1 marks a video started by
     * playVideo, and in that case videoReward and videoRewardFailed post nothing.
     */
    protected int videoFlag = 0;

    /**
     * Both overloads only record the init time through saveInitTime. A caller whose static type is
     * Application gets the second overload.
     */
    public void initAds(Context appCtx) {
        saveInitTime(appCtx);
    }

    public void initAds(Application context) {
        saveInitTime(context);
    }


    public void initAdsInAllProcess(Application application) {

    }

    /**
     * Holds the latest result of canShowIntertitial, computed on the UI thread in handleMessage
     * just before deciding whether to show.
     */
    protected boolean canShowIntertitial = false;

    /**
     * The handler must be created before anything else, because every later post goes through it.
     * Running this again replaces the handler, but messages already queued on the old one are
     * still delivered by it.
     */
    public void startRquestAds(Context ctx) {
        handler = new MyHandler(this, ctx);

        // 初始化Banner
        willInitBanner(ctx);
        // 初始化插屏
        willInitInterstital(ctx);
        // 初始化视频
        initVideo(ctx);
        // 初始化Banner与插屏
        initBannerAndInterstitial(ctx);
    }

    /**
     * Reports why an interstitial is missing only when none is ready. With a connection present, a
     * real reachability check runs on the app thread pool so the caller is not blocked, and both
     * reports are sent if it fails. With no connection at all, only reportNoNet is sent, and it is
     * sent right away.
     */
    private void onEventNoNet(Context ctx, String game) {
        if (!isInterstitialReady()) {
            if (NetUtil.isNetworkConnected(ctx)) {
                // Captured before the task is queued, so the logged time includes waiting in the
                // pool as well as the check itself.
                long start = System.currentTimeMillis();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        boolean internetAvailable = NetUtil.isInternetAvailable(null);

                        UserApp.LogD(adName, "查询网络状态：" + internetAvailable + ",获取外网状态耗时：" + (System.currentTimeMillis() - start));

                        if (!internetAvailable) {
                            AdsStatisticsAgent.reportNoNet(ctx, ADSTYPE.INSERT, game);
                            AdsStatisticsAgent.reportNoNetPermission(ctx, ADSTYPE.INSERT, game);
                        }

                    }
                };
                UserApp.curApp().getThreadPool().execute(runnable);
            } else {
                UserApp.LogD(adName, "查询网络状态-无网络连接");
                AdsStatisticsAgent.reportNoNet(ctx, ADSTYPE.INSERT, game);
            }
        }
    }


    /**
     * 如果不需要初始化banner，可以在类中对这个函数进行拓展
     */
    protected void willInitBanner(Context ctx) {
        if (isNoBanner()) {
            return;
        }
        initBanner(ctx);
    }

    /**
     * 如果不需要初始化插屏，可以在类中对这个函数进行拓展
     */
    protected void willInitInterstital(Context ctx) {
        if (isNoInterstitial()) {
            return;
        }
        initInterstital(ctx);
    }

    /**
     * Returns true when something was shown. When videoStatus is 2, it plays a video with index
     * -1, so no reward message follows. Otherwise, if isOriginal is true and an interstitial is
     * ready, it shows that interstitial at adPos instead. In every other case it returns false and
     * shows nothing.
     */
    public boolean playVideo(boolean isOriginal, String adPos) {

        Context ctx = UserApp.curApp().getMainAct();

        if (videoStatus == 2) {
            showVideo(ctx, -1);
            return true;
        } else {
            if (isOriginal && isInterstitialReady()) {
                showInterstitialStatic(adPos);
                return true;
            }
            return false;
        }
    }

    /**
     * Runs only for a live WelcomeAct. It restarts the progress animation, then either starts the
     * splash hook or sets bIsInitReady to 1 to mark the launcher ready without a splash.
     */
    public void willShowSplash(Context ctx) {
        if (ctx == null || !(ctx instanceof WelcomeAct)) {
            UserApp.LogD("ctx为空，或者ctx不是继承自WelcomeAct");
            return;
        }
        final WelcomeAct act = (WelcomeAct) ctx;
        if (act == null || act.isFinishing()) {
            UserApp.LogD("ctx关闭");
            return;
        }
        act.startProgressAnim();
        if (!isNoSplash) {
            initSplash(act);
        } else {
            UserApp.LogD("没有开屏");
            act.bIsInitReady = 1;
        }
    }

    /**
     * ctx is cast to WelcomeAct without a check, so any other context throws ClassCastException
     * here. AppLocation defaults to 0 and AppLocationEEA to true. The GDPR dialog is used only
     * when the location is non-zero and the EEA flag is true; for example, AppLocation=1 with
     * AppLocationEEA=true takes that path.
     */
    public void willInitSplash(final Context ctx) {

        isNoSplash = isNoSplash();

        final WelcomeAct act = (WelcomeAct) ctx;
        int appLocation = ConfigAccessor.getInt("AppLocation", 0);
        boolean appLocationEEA = ConfigAccessor.getBoolean("AppLocationEEA", true);

        UserApp.LogD("将要初始化开屏:location:" + appLocation + "EEA:" + appLocationEEA);

        if (appLocation == 0 || appLocationEEA == false) {
            willShowSplash(ctx);
            return;
        }

        // Stopped while the GDPR dialog is up. Every callback code from 0 to 4 restarts it, either
        // in willShowSplash or directly.
        act.stopProgressAnim();

        DBTClient.getManager(GDPRManager.class).showGDPRInLuncher(ctx, new GDPRDelegate() {

            @Override
            public void onComplete(int what, final String params) {

                // Codes 0 (request failed) and 1 (not an EU user) continue to the splash. Codes 2,
                // 3 and 4 call initSuccess without showing a splash. Any other code does nothing.
                if (what == 0) {
                    UserApp.LogD("初始GDPR失败:" + params);
                    willShowSplash(ctx);
                } else if (what == 1) {
                    UserApp.LogD("GDPR请求成功，不是欧盟用户");
                    willShowSplash(ctx);
                } else if (what == 2) {
                    UserApp.LogD("GDPR请求成功，欧盟用户,用户选择同意协议内容");
                    act.startProgressAnim();
                    act.initSuccess();
                } else if (what == 3) {
                    UserApp.LogD("GDPR请求成功，欧盟用户,用户选择拒绝协议内容");
                    act.startProgressAnim();
                    act.initSuccess();
                } else if (what == 4) {
                    UserApp.LogD("GDPR请求成功，欧盟用户,用户关闭了协议.开屏界面没有关闭，如果出现此回调，说明有bug");
                    act.startProgressAnim();
                    act.initSuccess();
                }

            }
        });

    }

    /**
     * The initializer copies willShowInterstital once, at construction, when it is still false.
     * Later changes to the flag do not update this field.
     */
    public boolean isOutside = willShowInterstital;

    // 视频状态
    private int videoStatus = 0;

    /**
     * The singleton is looked up twice. If it is null, video initialization is skipped silently.
     */
    public void initVideo(Context ctx) {
        if (VideoManagerTemplate.getInstance() != null) {
            VideoManagerTemplate.getInstance().init(ctx);
        }
    }

    /**
     * videoFlag is stored before the video manager is told the position, so reward callbacks
     * report this index. The position goes to the app's main activity rather than to ctx.
     */
    public void showVideo(Context ctx, int index) {

        videoFlag = index;
        if (VideoManagerTemplate.getInstance() != null) {
            VideoManagerTemplate.getInstance().setPosition(UserApp.curApp().getMainAct(), index);
        }
    }

    /**
     * The status is stored before the checks, so playVideo sees it even when the UI update is
     * suppressed or no handler exists yet.
     */
    public void setVideoStatus(int status) {
        videoStatus = status;
        if (!isAllowShowVideo()) {
            return;
        }

        if (handler == null) {
            return;
        }

        UserApp.LogD(adName, "视频状态:" + status);
        Message msg = handler.obtainMessage();
        msg.what = MSG_VIDEO_STATUS;
        msg.arg1 = status;
        handler.sendMessage(msg);
    }

    /**
     * The checks run in order: the -1 index from playVideo, then isAllowShowVideo, then the
     * handler. The first one that fails ends the call with nothing posted.
     */
    public void videoReward() {

        if (videoFlag == -1) {
            return;
        }

        if (!isAllowShowVideo()) {
            return;
        }

        if (handler == null) {
            return;
        }

        UserApp.LogD(adName, "获取视频奖励");

        Message msg = handler.obtainMessage();
        msg.arg1 = videoFlag;
        msg.what = MSG_VIDEO_REWARD;
        handler.sendMessage(msg);
    }

    /**
     * 视频中途退出，没有获得奖励
     */
    public void videoRewardFailed() {

        if (videoFlag == -1) {
            return;
        }

        if (!isAllowShowVideo()) {
            return;
        }

        if (handler == null) {
            return;
        }

        UserApp.LogD(adName, "获取视频奖励失败，中途退出");

        Message msg = handler.obtainMessage();
        msg.arg1 = videoFlag;
        msg.what = MSG_VIDEO_REWARD_FAILED;
        handler.sendMessage(msg);
    }

    /**
     * Hook run on the UI thread when a MSG_VIDEO_RETRY posted by reloadVideoDelay is handled.
     */
    protected void reloadVideo(){

    }

    /**
     * delayTime is in milliseconds. Nothing is scheduled if videos are not allowed or
     * startRquestAds has not run.
     */
    protected void reloadVideoDelay(long delayTime) {
        if (!isAllowShowVideo()) {
            return;
        }

        if (handler == null) {
            return;
        }

        Message msg = handler.obtainMessage();
        msg.what = MSG_VIDEO_RETRY;
        handler.sendMessageDelayed(msg, delayTime);
    }

    /**
     * Always answers the callback synchronously with a failure and -1, so callback must not be
     * null.
     */
    public void requestFeedAds(final Context ctx, String pos, int num, AdsFeedCallback callback) {
        callback.onRequestFeedAdFail("没有信息流", -1);
    }

    /**
     * Receives the outcome of requestFeedAds. It gets either the source and the ad entries, or a
     * message and a count.
     */
    public interface AdsFeedCallback {
        void onRequestFeedAdSuccess(String source, List<ParamHolder> listPar);

        void onRequestFeedAdFail(String msg, int times);
    }

    public enum TrackType {
        TRACK_DRAW, TRACK_SHOW, TRACK_CLOSE, TRACK_CLICK, TRACK_DOWN, TRACK_INSTALL, TRACK_OPEN
    }

    public void trackFeedAds(TrackType trackType, int index, View view) {

    }

    public void trackVideo(int trackType) {

    }

    public static boolean isNeedGetFource = true;

    public void StarActResume() {

    }

    public void StarActPause() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public boolean interstitialIsShow() {
        return false;
    }

    public boolean isVideoReady(Context ctx)  {

        return false;

    }

    public void initPlatform(List<Class<?>> videoKeywordList) {
    }

    public void initPlatform() {
    }

    public void onConfigurationChanged(Configuration config) {
    }

    public void onConfigurationChanged(Context ctx, Configuration config) {
    }

    /**
     * Shows a pending "home" interstitial on resume. If the game asks for a delay and the ad is
     * ready and not already showing, a welcome image covers the screen. The show is then posted at
     * 600 ms and the image removal at 1000 ms. In every other branch the background is removed at
     * once. The main activity must be a MainGameAct, and the delayed path needs startRquestAds to
     * have run, because handler is used without a null check.
     */
    public void onResume() {
        if (UserApp.isAllowShowInter() && !isNoInterstitial() && willShowInterstital) {
            if (GameActHelper.delayShowHomeInterstital()) {
                if (isInterstitialReady("home") && !showingInsert()) {//插屏开屏
                    UserApp.LogD(adName, "显示背景图");
                    ((MainGameAct) (UserApp.curApp().getMainAct())).addWelcomeImageView();
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_DELAY_SHOW_HOME_INTERS;
                    handler.sendMessageDelayed(msg, 600);
                    Message msg_hidden = handler.obtainMessage();
                    msg_hidden.what = MSG_HIDDEN_WELCOME_VIEW;
                    handler.sendMessageDelayed(msg_hidden, 1000);
                } else {
                    ((MainGameAct) (UserApp.curApp().getMainAct())).removeWeclomeBg();
                }
            } else {
                ((MainGameAct) (UserApp.curApp().getMainAct())).removeWeclomeBg();
                showInterstitial("home");
            }
        }

        // Runs on every resume, whether or not an interstitial was handled above.
        if (VideoManagerTemplate.getInstance() != null) {
            VideoManagerTemplate.getInstance().onClose();
        }

    }

    /**
     * Tells the video manager onShow when the activity pauses, the mirror of the onClose call in
     * onResume.
     */
    public void onPause() {
        if (VideoManagerTemplate.getInstance() != null) {
            VideoManagerTemplate.getInstance().onShow();
        }
    }

    @Deprecated
    public boolean onBackPressed() {
        return false;
    }

    public void onDestroySplash(Context ctx) {

    }

    /**
     * 退出插屏广告
     */
    public void exitInterstitial() {
    }

    /**
     * Removes every pending message, including delayed interstitial, welcome-image and video-retry
     * posts. The handler itself is kept, so later calls still post normally.
     */
    public void onDestory() {
        UserApp.LogD(adName, "onDestroy");
        // 回收Handler
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /*
     * 显示Banner
     */
    public void showBanner(int position, boolean isCriclePlay) {
        // position is sent as arg1 to showBannerView on the UI thread, and isCriclePlay is not
        // used.
        if (isNoBanner()) {
            return;
        }

        if (handler == null) {
            return;
        }

        UserApp.LogD(adName, "显示banner");
        Message msg = handler.obtainMessage();
        msg.what = MSG_SHOW_BANENR;
        msg.arg1 = position;
        handler.sendMessage(msg);
    }

    /**
     * 关闭Banner
     */
    public void hiddenBanner() {

        if (isNoBanner()) {
            return;
        }

        if (handler == null) {
            return;
        }

        UserApp.LogD(adName, "隐藏banner");
        Message msg = handler.obtainMessage();
        msg.what = MSG_HIDDEN_BANENR;
        handler.sendMessage(msg);

    }

    /**
     * 准备展示插屏广告，在onResume中可以直接显示该插屏
     */
    public void willShowInterstitial() {
        // Only arms the flag. The interstitial appears on the next showInterstitial call or the
        // next onResume.
        if (isNoInterstitial()) {
            return;
        }

        UserApp.LogD(adName, "准备显示插屏");
        willShowInterstital = true;
    }

    public void hiddenWelcomeView() {
        UserApp.LogD(adName, "隐藏背景图");
        ((MainGameAct) (UserApp.curApp().getMainAct())).removeWeclomeBg();
    }

    /**
     * Queues a show only when the flag is armed and the handler exists, then clears the flag, so
     * each willShowInterstitial allows one show. If the handler is null, the flag stays set for a
     * later call.
     */
    public void showInterstitial(String postion) {
        if (isNoInterstitial()) {
            return;
        }

        if (willShowInterstital && handler != null) {
            UserApp.LogD(adName, "显示插屏");
            Message msg = handler.obtainMessage();
            msg.what = MSG_SHOW_INTERSTITAL;
            msg.obj = postion;
            handler.sendMessage(msg);
            willShowInterstital = false;
        }
    }

    /**
     * Arms the flag and dispatches in one step. When interstitials are disabled, both calls return
     * early.
     */
    public void showInterstitialAtOnce(String postion) {

        willShowInterstitial();
        showInterstitial(postion);
    }

    public void closeInterstitial() {

        if (isNoInterstitial()) {
            return;
        }

        if (handler == null) {
            return;
        }

        UserApp.LogD(adName, "关闭插屏");
        Message msg = handler.obtainMessage();
        msg.what = MSG_HIDDEN_INTERSTITAL;
        handler.sendMessage(msg);
    }

    /**
     * Cancels the video manager's callbacks and drops all queued messages, but keeps the handler,
     * so later posts still go through.
     */
    public void stop() {
        UserApp.LogD(adName, "onDestroy");

        if (VideoManagerTemplate.getInstance() != null) {
            VideoManagerTemplate.getInstance().cancelCallbacks();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Goes through the reflective getInstance on every call. If the subclass cannot be loaded, the
     * fresh base instance answers false.
     */
    public static boolean interstitialIsReadyStatic(){
        return AdsManagerTemplate.getInstance().isInterstitialReady();
    }

    /*
     * 是否准备好插屏广告
     */
    protected boolean isInterstitialReady() {
        // Default for the hooks: no interstitial is ever ready and none is showing, which keeps
        // onResume on its remove-background branch.
        return false;
    }

    protected boolean isInterstitialReady(String adTag) {
        return false;
    }

    public boolean showingInsert() {
        return false;
    }

    /*
     * 初始化Banner广告
     */
    protected void initBanner(Context ctx) {

    }

    /*
     * 显示banner广告
     */
    protected void showBannerView(Context ctx, int position) {
    }


    /*
     * 隐藏Banner广告
     */
    protected void hiddenBannerView(Context ctx) {
    }

    /*
     * 初始化闪屏
     */
    public void initSplash(Context ctx) {
    }

    /*
     * 初始化插屏
     */
    protected void initInterstital(Context ctx) {
    }

    /*
     * 初始化Banner和插屏广告
     */
    public void initBannerAndInterstitial(Context ctx) {

    }

    /**
     * 显示插屏广告
     */
    protected void showInterstitalView(Context ctx, String position) {
    }

    /**
     * 隐藏插屏广告
     */
    protected void hiddenInterstitalView(Context ctx) {
    }
}
