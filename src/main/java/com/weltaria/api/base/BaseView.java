/*
 * Renders one API-served ad inside a RelativeLayout. The constructor stores the ids and the
 * listener, and load() creates the handler and a hidden inner container and requests the ad data.
 * onDataLoaded then picks an html, image, gif, text, platform or video path that fills the
 * container with the content, a logo, an ad label and a close control. Every outcome goes through
 * dispatchStatus, which stores the AdStatus, sends tracking reports and calls the AdListener;
 * RequestSuccess calls showAd at once except for the itst, video and feeds tags. Touches feed
 * handleClick and openAdUrl, which try deeplinks before opening the url. The handler drives the
 * skip countdown and show tracking, and close() or destroy() tear down the container, web view and
 * handler, so load() must run again afterwards.
 */
package com.weltaria.api.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.weltaria.api.act.VideoAct;
import com.weltaria.api.resource.AdCacheManager;
import com.weltaria.api.gif.FileDownloadRequest;
import com.weltaria.api.gif.GifImageView;
import com.weltaria.api.utils.AdCallback;
import com.weltaria.api.utils.AdConfig;
import com.weltaria.api.utils.AdConfig2;
import com.weltaria.api.utils.AdListener;
import com.weltaria.api.utils.AdWebView;
import com.weltaria.api.utils.ApiDownloadInstaller;
import com.weltaria.api.utils.ApiLog;
import com.weltaria.api.utils.ContextUtils;
import com.weltaria.api.utils.RequestBuilder;
import com.weltaria.api.utils.StoragePathUtils;
import com.weltaria.api.utils.TouchInfo;
import com.weltaria.api.utils.TrackReporter;
import com.weltaria.api.video.VideoAd;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.ct.ResUtils;
import com.weltaria.common.utils.ValueFormatter;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.wedobest.api.act.InAppWebViewAct;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Subclasses fill in the hooks that do nothing here: onPrepared, onImageLoaded,
 * createGifLayoutParams, onAdViewReady, the close button sizes and the layout params. Messages
 * reach handleMessage through the Handler that load() creates with this object as its callback.
 * Many callbacks cast the context to Activity, so the view must be built with an Activity context
 * or those casts throw.
 */
public class BaseView extends RelativeLayout implements Handler.Callback {
    /**
     * Order matters: showAd accepts any status whose ordinal is at least that of RequestSuccess.
     * That covers RequestSuccess, ShowAPI, ClickAPI, CloseAPI, Destory and Complete, so inserting
     * or moving constants changes which states count as shown-ready.
     */
    public static enum AdStatus {
        RequestStart,
        LoadAPIFail,
        LoadAPICuccess,
        RequestFail,
        RequestSuccess,
        ShowAPI,
        ClickAPI,
        CloseAPI,
        Destory,
        Complete
    }

    /**
     * getCloseButtomType maps the numeric show type from the ad data onto these constants by
     * ordinal: 0 hidden, 1 skip, 2 transparent, 3 normal inside the view and 4 normal outside it.
     * Reordering the constants changes what the server values mean.
     */
    public static enum CloseButtomType {
        CLOSEBUTTONTYPE_HIDDEN,
        CLOSEBUTTONTYPE_SKIP,
        CLOSEBUTTONTYPE_TRNSPARENT,
        CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW,
        CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW,
    }

    /**
     * Each constant's ordinal is used as Message.what. handleMessage acts on MSG_SKIP_COUNTDOWN
     * and MSG_TRACK_SHOW.
     */
    protected static enum MsgWhat {
        MSG_SKIP_COUNTDOWN,
        MSG_BANNER_ROTATE,
        MSG_INSERT_ROTATE,
        MSG_TRACK_SHOW
    }

    /**
     * Set by onDataLoaded on the first successful API response and null before that. Most render,
     * click and tracking paths dereference it without a check, so they must run only after data
     * has loaded.
     */
    protected AdConfig2 adData;
    protected String adTag;
    protected Context context;
    protected int apiId;
    /**
     * Null until the first dispatchStatus call. isReady and showAd treat null as not loaded.
     */
    protected AdStatus status;
    /**
     * Created by load() and set to null by close() and destroy(). addCloseButton, showAd and
     * handleMessage check it, so after teardown they do nothing.
     */
    protected Handler handler;
    /**
     * Holds every ad view, label, logo and close control. It stays GONE until showAd and reaches
     * subclasses through onAdViewReady. close() and destroy() detach it and set it to null.
     */
    protected RelativeLayout adContainer;
    /**
     * May be null. getDelegate puts a logging listener in its place, so dispatchStatus never needs
     * a null check.
     */
    private AdListener delegate = null;
    private String appId;
    private String locationId;
    private long startTime = 0;
    /**
     * Counts onPageStarted calls for the current html load; loadHtmlAd resets it.
     */
    private int pageStartCount = 0;
    /**
     * Counts progress-100 callbacks so that the first one alone marks the html ad as loaded.
     */
    private int progressDoneCount = 0;
    /**
     * Counts html load errors so that the first one alone reports RequestFail.
     */
    private int errorCount = 0;
    protected VolleySingleton volley;
    protected RequestBuilder adHelper;
    /**
     * Created lazily in loadApi and shared by every report: request, draw, show, click and
     * deeplink.
     */
    public TrackReporter tracker;
    /**
     * Interstitial bitmap kept by imageListener until showAd passes it to onBitmapReady.
     */
    private Bitmap cachedBitmap;

    /**
     * Only stores state and prepares helpers; nothing is requested until load().
     */
    public BaseView(Context ctx, String tag, int id, String appId, String locationId, AdListener delegate) {
        super(ctx);
        this.context = ctx;
        this.adTag = tag;
        this.delegate = delegate;
        this.apiId = id;
        this.appId = appId;
        this.locationId = locationId;
        ApiLog.logInfo(adTag, " mApiID : " + apiId);
        this.adHelper = new RequestBuilder();

        this.adHelper.init(context);

        // The shared request queue is obtained with the application context rather than the
        // Activity.
        volley = VolleySingleton.getInstance(this.context.getApplicationContext());
    }

    /**
     * Must run before showAd. Each call builds a fresh handler and a fresh hidden container,
     * replacing any earlier ones. onPrepared runs right after loadApi returns.
     */
    public void load() {
        handler = new Handler(this);
        adContainer = new RelativeLayout(context);
        adContainer.setVisibility(GONE);
        ApiLog.logInfo(adTag, "load mApiID : " + apiId);


        loadApi(this.apiId, this.appId, this.locationId);
        onPrepared();
    }

    /**
     * Returns true only when the status has reached RequestSuccess or later and the handler still
     * exists, which means load() ran and close() or destroy() has not.
     */
    public boolean showAd() {
        // Comparing ordinals lets the ad be shown again after ShowAPI or ClickAPI. Because close()
        // clears the handler, the CloseAPI state still fails the inner check.
        if (status != null && status.ordinal() >= AdStatus.RequestSuccess.ordinal()) {
            if (handler != null) {
                ApiLog.logInfo(adTag, " data.getIsVideoAd() : " + adData.getVideo() + "  data.getAdType() : " + adData.getAdType());
                // A ready video ad starts VideoAct; it needs prepareVideo to have filled videoAd
                // first.
                if (adData.getVideo() == true && "video".equals(adData.getAdType())) {
                    playVideo();
                } else {
                    // An interstitial bitmap held back by imageListener reaches onBitmapReady only
                    // here, at show time, so a subclass renders it just before the container
                    // becomes visible.
                    if (adData.getAdTag() == "itst" && cachedBitmap!= null) {
                        onBitmapReady(cachedBitmap);
                    }
                    adContainer.setVisibility(VISIBLE);
                    this.onAdViewReady(adContainer);
                }
                ApiLog.logInfo(adTag, "广告View设置为Visible");
                //累计展示
                Message msg = new Message();
                msg.what = MsgWhat.MSG_TRACK_SHOW.ordinal();
                handler.sendMessage(msg);
                return true;
            }

        }

        ApiLog.logInfo(adTag, "广告未加载成功，请确定在加载成功之后在调用show函数");
        return false;
    }

    /**
     * Narrower than showAd's check: only RequestSuccess, ShowAPI and ClickAPI count, so CloseAPI,
     * Destory and Complete give false.
     */
    public boolean isReady() {

        if (status == null) {
            return false;
        }

        if (status.ordinal() == AdStatus.RequestSuccess.ordinal() || status.ordinal() == AdStatus.ShowAPI.ordinal() || status.ordinal() == AdStatus.ClickAPI.ordinal()) {
            return true;
        }

        return false;

    }

    /**
     * onBeforeClose runs first, then CloseAPI is dispatched and the listener's onClosedAd runs
     * even when the container is already gone. Clearing the handler stops the skip countdown and
     * any pending show report. Afterwards showAd returns false until load() runs again.
     */
    public void close() {
        //广告Api的状态为关闭
        ApiLog.logInfo(adTag, "关闭广告");
        onBeforeClose();
        setAdStatus(AdStatus.CloseAPI);

        if (adContainer == null) {
            return;
        }

        //清理webviiew内存
        if (adData != null && "html".equals(adData.getAdType())) {
            // 101 is the id loadWebView gives the ad's web view; destroying it releases its
            // history and cache.
            WebView webView = (WebView) ContextUtils.findChildById(adContainer, 101);
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
        }
        //清理handler
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        adContainer.removeAllViews();
        ViewGroup vg = (ViewGroup) adContainer.getParent();
        if (vg != null) {
            vg.removeView(adContainer);
        }
        adContainer = null;
    }

    protected void onPrepared() {

    }

    /**
     * Creates the tracker once per view and asks ApiRequestHelper for the ad with a Track_request
     * url. appId and locationId are trimmed, so they must not be null.
     */
    protected void loadApi(int apiId, String appId, String locationId) {
        if (tracker == null) {
            tracker = new TrackReporter(context, volley, apiId, adTag);
        }

        ApiRequestHelper api = new ApiRequestHelper(context, adTag);
        String trackUrl = RequestBuilder.buildQueryUrl(context, adTag, "Track_request", apiId);

        api.loadAd(apiId, appId.trim(), locationId.trim(), trackUrl, new AdCallback() {
            @Override
            public void onSuccess(AdConfig2 data) {
                // Responses that arrive after the Activity is finishing, or after destroy() has
                // cleared the context, are dropped without any status change.
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }

                onDataLoaded(data);
            }

            @Override
            public void onFailure(String errorMessage) {
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }

                // A failed API request becomes LoadAPIFail, which reaches the listener's
                // onRecieveFailed with the error text.
                dispatchStatus(AdStatus.LoadAPIFail, "API数据请求错误:" + errorMessage);
            }
        });
    }

    /**
     * The ad type picks the render path; an ad type not listed here leaves status at
     * LoadAPICuccess and the listener is never told.
     */
    private void onDataLoaded(AdConfig2 result) {
        ApiLog.logInfo(adTag, "数据获取成功，开始处理数据。");

        // LoadAPICuccess only records the state; dispatchStatus notifies no listener for it.
        setAdStatus(AdStatus.LoadAPICuccess);

        // The ad tag is overwritten with this view's tag, which later code checks to treat
        // interstitials differently.
        result.setAdTag(adTag);
        adData = result;

        // This path uses a ready bitmap from the data and skips every ad type branch; with no
        // bitmap it copies the images and reports a failure, so the next load can show the ad.
        if (result.isPlatformAd()) {
            Bitmap img = result.getBannerBitmap();
            if (img != null) {
                // The cached platform bitmap goes through the same imageListener as a downloaded
                // one, so the interstitial hold-back and onBitmapReady rules apply to it too.
                imageListener.onResponse(img);
            } else {
                AdCacheManager.setCacheKey(null);
                AdCacheManager.load(context);
                dispatchStatus(AdStatus.RequestFail, "平台广告图片尚未缓存");
            }

            return;
        }

        // Type checks use equals on the literal, so a null or unknown ad type matches no branch
        // and nothing further happens.
        if ("html".equals(result.getAdType())) {
            loadHtmlAd();
        } else if ("img".equals(result.getAdType())) {
            loadImageAd();
        } else if ("txt".equals(result.getAdType())) {
            loadTextAd();
        } else if ("img_txt".equals(result.getAdType())) {
            // img_txt hands a null bitmap to the onImageLoaded hook. The base hook does nothing,
            // so a subclass must render this type and set the status itself.
            onImageLoaded(null);
        } else if ("video".equals(result.getAdType())) {
            prepareVideo();
        }
    }

    /**
     * Builds a WebViewClient that intercepts every navigation and a WebChromeClient that marks
     * success on the first full progress. It then places an AdWebView in the cleared container and
     * loads the saved html into it. The counters are reset first so that a reload reports success
     * and failure afresh.
     */
    private void loadHtmlAd() {
        ApiLog.logInfo(adTag, "开始处理html广告");
        pageStartCount = 0;
        progressDoneCount = 0;
        errorCount = 0;

        // 监听加载URL
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ApiLog.logInfo(adTag, "点击html广告:" + url);

                // By default, or when the online config "ApiAutoJump" is empty, a navigation that
                // no touch preceded is swallowed. Any other config value lets it continue into
                // openAdUrl after it has been logged.
                String autoJump = "1";
                String configParams = BaseActivityHelper.getOnlineConfigParams(context, "ApiAutoJump");
                UserApp.LogD("AutoSkip", "configParams："+configParams);
                if (!TextUtils.isEmpty(configParams)) {
                    autoJump = configParams;
                }

                // webTouched is set by touchListener on any touch and cleared by openAdUrl. Each
                // touch therefore lets one navigation through as a click.
                if (webTouched) {
                    UserApp.LogD("AutoSkip", "点击html广告");
                } else {
                    UserApp.LogD("AutoSkip","试图自动跳转的广告信息 mApiID:" + apiId + " mAppID:" + appId+" mLocationID:"+locationId +" html:"+adData.getH5Data());
                    // An untouched navigation is reported as an analytics event with the api id
                    // and as a caught exception carrying the ad ids and html to crash reporting.
                    BaseActivityHelper.onEvent("ApiAutoJumpTrack", ValueFormatter.format(apiId));
                    Throwable ex = new Throwable("自动跳转的Html广告信息 mApiID:" + apiId + " mAppID:" + appId+" mLocationID:"+locationId +" html:"+adData.getH5Data());
                    BuglyLog.e("AutoSkip","试图自动跳转的广告信息 mApiID:" + apiId + " mAppID:" + appId+" mLocationID:"+locationId +" html:"+adData.getH5Data());
                    CrashReport.postCatchedException(ex);
                    if ("1".equals(autoJump)) {
                        return true;
                    }
                }

                // The same url is passed both as the deeplink and as the url, so openAdUrl first
                // tries to open it as a deeplink. There is no touch position here.
                openAdUrl(null, url, url);
                // Returning true stops the WebView from loading the url itself; the ad page stays
                // on screen.
                return true;
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                ApiLog.logInfo(adTag, "shouldOverrideKeyEvent");

                return super.shouldOverrideKeyEvent(view, event);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageStartCount++;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
                ApiLog.logInfo(adTag, "html广告，onReceivedError:code = " + errorCode + " description = " + description);
                // Only the first error sets RequestFail, so the listener hears one failure per
                // load however many resources fail.
                if (errorCount == 0) {
                    setAdStatus(AdStatus.RequestFail);
                }
                errorCount++;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                ApiLog.logInfo(adTag, "html广告，onReceivedSslError = " + error.toString());
                if (errorCount == 0) {
                    setAdStatus(AdStatus.RequestFail);
                }
                errorCount++;
                // The default handling cancels the request that hit the certificate error.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }

        };

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress can reach 100 more than once, for example after a later navigation
                // inside the page. progressDoneCount keeps RequestSuccess, the logo and the label
                // to the first time. An earlier error does not block this, so the status can move
                // from RequestFail to RequestSuccess.
                if (newProgress == 100) {
                    if (progressDoneCount == 0) {
                        ApiLog.logInfo(adTag, "html广告onPageFinished");
                        // For tags other than itst, video and feeds, dispatchStatus calls showAd
                        // at once, so the container becomes visible here.
                        setAdStatus(AdStatus.RequestSuccess);
                        loadLogo(view);
                        addAdLabel();
                    }

                    progressDoneCount++;
                }
            }
        };

        // Clears anything a previous load put in the container before the new web view is added.
        adContainer.removeAllViews();
        AdWebView webView = new AdWebView(context);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        ApiLog.logInfo(adTag, "add WebView");
        adContainer.addView(webView, this.getHtmlLayoutParams());

        this.loadWebView(webView);
    }

    /**
     * Fills the container and centres the content with no margins; subclasses override it to size
     * html ads differently.
     */
    protected LayoutParams getHtmlLayoutParams() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        return params;
    }

    /**
     * Writes the html to a file named after the ad tag and loads its path. The id 101 set here is
     * what close, destroy, addAdLabel and addLogoView look up. The close button is anchored to the
     * web view.
     */
    protected void loadWebView(WebView webView) {
        String indexPath = ContextUtils.saveHtmlToFile(context, adTag + ".html", adData.getH5Data());
        webView.loadUrl(indexPath);
        webView.setId(101);
        webView.setOnTouchListener(touchListener);

        addCloseButton(webView);
    }

    /**
     * An empty url returns without any status change, so the listener is not told about it.
     */
    private void loadImageAd() {
        final String imageUrl = adData.getUrl();
        ApiLog.logInfo(adTag, "开始处理图片广告 url ：" + imageUrl);
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // The suffix test is case-sensitive, so a url ending in ".GIF" goes through the bitmap
        // request instead.
        if (imageUrl.endsWith(".gif")) {
            loadGif(imageUrl);
        } else {
            // With maximum width and height 0, Volley decodes the image at full size. RGB_565
            // halves memory compared with ARGB_8888 but drops alpha.
            ImageRequest imageRequest = new ImageRequest(imageUrl, imageListener, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, imageErrorListener);
            volley.addToRequestQueue(imageRequest);
        }
    }

    private void loadGif(String gifUrl) {
        FileDownloadRequest request = new FileDownloadRequest(gifUrl, gifListener, imageErrorListener);
        ApiLog.logInfo(adTag, " RequestGifImage ");
        volley.addToRequestQueue(request);
    }

    /**
     * Base does nothing. It receives null for img_txt ads.
     */
    protected void onImageLoaded(Bitmap img) {

    }

    /**
     * The base version only marks non-interstitial ads as loaded. For interstitials it is called
     * from showAd, and the status was already set when the bitmap arrived.
     */
    protected void onBitmapReady(Bitmap img) {
        if (adData.getAdTag() != "itst") {
            setAdStatus(AdStatus.RequestSuccess);
        }
    }

    private Response.Listener<byte[]> gifListener = new Response.Listener<byte[]>() {
        @Override
        public void onResponse(byte[] resBody) {
            addGifImages(resBody);
        }
    };

    /**
     * Shared by downloaded image ads and cached platform bitmaps. A null bitmap is logged and
     * leaves the status unchanged.
     */
    private Response.Listener<Bitmap> imageListener = new Response.Listener<Bitmap>() {
        @Override
        public void onResponse(Bitmap img) {
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }
            if (img == null) {
                ApiLog.logError(adTag, "图片广告bitmap为空");
                return;
            }

            // Interstitials only store the bitmap and report RequestSuccess; rendering waits for
            // showAd. All other ads render through onBitmapReady straight away.
            if (adData.getAdTag() == "itst") {
                cachedBitmap = img;
                setAdStatus(AdStatus.RequestSuccess);
            } else {
                onBitmapReady(img);
            }
        }
    };

    /**
     * Used by both the gif and the bitmap requests; any network or decode error becomes
     * RequestFail with the Volley message.
     */
    private Response.ErrorListener imageErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }
            dispatchStatus(AdStatus.RequestFail, "图片广告请求错误:" + error.getMessage());
        }
    };

    /**
     * Builds a playing GifImageView with id 100, the id addAdLabel looks for, then adds the logo
     * (except for platform ads), the label and the close button. RequestSuccess is set last, after
     * all views exist.
     */
    protected void addGifImages(byte[] img) {
        ApiLog.logInfo(adTag, "addGifImages ctx is null " + (context == null));
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        if (img == null) {
            ApiLog.logError(adTag, "gif 为空");
            return;
        }
        GifImageView imgView = new GifImageView(context);
        imgView.setId(100);


        imgView.setGifResource(img);
        imgView.play();

        // The base createGifLayoutParams returns null, so without a subclass override the gif is
        // never added and the status stays at LoadAPICuccess.
        RelativeLayout.LayoutParams params = createGifLayoutParams(img);
       if (params == null) {
    	   ApiLog.logError(adTag, "params 为空");
    	   return;
       }
        adContainer.addView(imgView, params);


        if (!adData.isPlatformAd()) {
            loadLogo(imgView);
        }

        addAdLabel();
        addCloseButton(imgView);

        imgView.setOnTouchListener(touchListener);
        setAdStatus(AdStatus.RequestSuccess);
    }

    /**
     * Subclasses return layout params sized from the gif bytes; null stops addGifImages.
     */
    protected RelativeLayout.LayoutParams createGifLayoutParams(byte[] img) {
        return null;
    }

    /**
     * Looks for the logo in the api directory under a file name derived from the logo url. If the
     * file is missing it downloads the logo, and logoListener saves it under the same name, so
     * later ads read it from disk. A file that fails to decode adds no logo.
     */
    protected void loadLogo(View view) {
        String fileName = ContextUtils.getFileNameFromUrl(adData.getLogoUrl(), ".png");
        File logo = new File(StoragePathUtils.getApiDir() + "/" + fileName);
        if (!logo.exists()) {
            final String logoUrl = adData.getLogoUrl();
            ApiLog.logInfo(adTag, "本地logo不存在,尝试获取网络logo:" + logoUrl);
            // With no local file and an empty logo url, the ad simply has no logo.
            if (TextUtils.isEmpty(logoUrl)) {
                return;
            }

            ImageRequest imageRequest = new ImageRequest(logoUrl, logoListener, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, logoErrorListener);
            volley.addToRequestQueue(imageRequest);
        } else {
            ApiLog.logInfo(adTag, "读取本地logo:" + fileName);

            Bitmap bitmap = BitmapFactory.decodeFile(logo.getPath());
            if (bitmap != null) {
                addLogoView(bitmap);
            }
        }
    }

    /**
     * Adds the logo before saving it, so a failed file write only prints the error and the logo
     * still shows.
     */
    private Response.Listener<Bitmap> logoListener = new Response.Listener<Bitmap>() {
        @Override
        public void onResponse(Bitmap logo) {
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }
            if (logo == null) {
                ApiLog.logInfo(adTag, "尝试获取网络Logo图片失败");
                return;
            }
            ApiLog.logInfo(adTag, "尝试获取网络Logo图片成功");

            addLogoView(logo);
            if (StoragePathUtils.getApiDir() != null) {
                String fileName = ContextUtils.getFileNameFromUrl(adData.getLogoUrl(), ".png");
                File logoFile = new File(StoragePathUtils.getApiDir() + "/" + fileName);
                try {
                    FileOutputStream out = new FileOutputStream(logoFile);
                    try {
                        // The quality value 90 is ignored for PNG, which is lossless.
                        logo.compress(Bitmap.CompressFormat.PNG, 90, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * A logo failure only logs; the ad carries on without a logo.
     */
    private Response.ErrorListener logoErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }
            ApiLog.logInfo(adTag, "尝试获取网络Logo图片失败");
        }
    };

    /**
     * Builds a small grey "ad" label from the string resource api_ad and pins it to the bottom
     * left of the content view. The content view is id 101 for html, or id 100 for platform and
     * img ads. When none is found, or for other types, the label goes to the bottom left of the
     * container.
     */
    protected void addAdLabel() {
        if (context == null) {
            return;
        }
        TextView label = new TextView(context);
        // Alpha 180 of 255 makes the dark background about 70 percent opaque.
        label.setBackgroundColor(Color.argb(180, 30, 30, 30));
        label.setTextColor(Color.rgb(180, 180, 180));
        label.setTextSize(9);
        label.setText(context.getResources().getString(ResUtils.getResId("string", "api_ad")));
        int imgWebviewID = -1;
        if ("html".equals(adData.getAdType())) {
            View imgOrWebView = ContextUtils.findChildById(adContainer, 101);
            if (imgOrWebView != null) {
                imgWebviewID = imgOrWebView.getId();
            }
        } else if (adData.isPlatformAd() || "img".equals(adData.getAdType())) {
            View imgOrWebView = ContextUtils.findChildById(adContainer, 100);
            if (imgOrWebView != null) {
                imgWebviewID = imgOrWebView.getId();
            }
        }

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 左策略
        if (imgWebviewID == -1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, LayoutParams.MATCH_PARENT);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, imgWebviewID);
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, imgWebviewID);
        }
        if (adContainer != null)
            adContainer.addView(label, layoutParams);
    }

    /**
     * Pins the logo to the bottom right of the content view, or of the container when no content
     * view is found. Unlike addAdLabel, platform ads of another type are not anchored to id 100.
     */
    private void addLogoView(Bitmap logo) {
        int imgWebviewID = -1;
        if ("html".equals(adData.getAdType())) {
            View imgOrWebView = ContextUtils.findChildById(adContainer, 101);
            if (imgOrWebView != null) {
                imgWebviewID = imgOrWebView.getId();
            }
        } else if ("img".equals(adData.getAdType())) {
            View imgOrWebView = ContextUtils.findChildById(adContainer, 100);
            if (imgOrWebView != null) {
                imgWebviewID = imgOrWebView.getId();
            }
        }

        LayoutParams logoLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logoLayout.setMargins(0, 0, 0, 0);

        // logo右默认
        if (imgWebviewID == -1) {
            logoLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, LayoutParams.MATCH_PARENT);
            logoLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, LayoutParams.MATCH_PARENT);
        } else {
            logoLayout.addRule(RelativeLayout.ALIGN_BOTTOM, imgWebviewID);
            logoLayout.addRule(RelativeLayout.ALIGN_RIGHT, imgWebviewID);
        }

        ImageView logoView = new ImageView(context);
        logoView.setImageBitmap(logo);
        logoView.setScaleType(ImageView.ScaleType.FIT_XY);
        logoView.setPadding(0, 0, 0, 0);
        if (adContainer != null)
            adContainer.addView(logoView, logoLayout);
    }

    /**
     * A return of 0 for either size makes addCloseButton use WRAP_CONTENT for both.
     */
    protected int getCloseBtnWidth() {
        return 0;
    }

    protected int getCloseBtnHeight() {
        return 0;
    }

    /**
     * Adds the close control set by the ad data, aligned to the top right of anchorView, or of
     * the container if that view has no id. It does nothing once close() has cleared the handler.
     * Ids 103, 104 and 105 tell the three kinds of button apart.
     */
    protected void addCloseButton(View anchorView) {

        if (handler == null)
            return;
        ApiLog.logInfo(adTag, "开始添加关闭按钮");
        int anchorId = -1;
        if (anchorView != null) {
            anchorId = anchorView.getId();
        }

        // CLOSEBUTTONTYPE_TRNSPARENT matches none of the branches below, so it adds no control,
        // the same as hidden.
        CloseButtomType closeType = getCloseButtomType();

        // 1.隐藏按钮
        if (CloseButtomType.CLOSEBUTTONTYPE_HIDDEN.equals(closeType)) {
            ApiLog.logInfo(adTag, "不添加关闭按钮");
            return;
        }

        // 2.普通关闭 - 视图内
        if (CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW.equals(closeType)) {
            int identifier = ContextUtils.getResId(context, "drawable", "ic_ad_close");
            Drawable nDrawable = context.getResources().getDrawable(identifier);
            Button nButton = new Button(context);
            nButton.setBackgroundDrawable(nDrawable);
            nButton.setPadding(0, 0, 0, 0);
            nButton.setId(103);
            nButton.setOnClickListener(closeClickListener);

            int w = getCloseBtnWidth();
            int h = getCloseBtnHeight();

            // If either size is 0, both fall back to WRAP_CONTENT, so a subclass must override
            // both getters for a fixed size to apply.
            if (w == 0 || h == 0) {
                w = LayoutParams.WRAP_CONTENT;
                h = LayoutParams.WRAP_CONTENT;
            }
            ApiLog.logInfo(adTag, "关闭按钮在广告View内:" + w + "-" + h);

            LayoutParams params = new LayoutParams(w, h);
            if (anchorId == -1) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, LayoutParams.MATCH_PARENT);


            } else {
                params.addRule(RelativeLayout.ALIGN_TOP, anchorId);
                params.addRule(RelativeLayout.ALIGN_RIGHT, anchorId);


            }
            params.setMargins(0, 0, 0, 0);
            adContainer.addView(nButton, params);

        }
        // 3.普通关闭 - 视图外
        else if (CloseButtomType.CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW.equals(closeType)) {
            ApiLog.logInfo(adTag, "广告样式为：广告外部");

            int identifier = ContextUtils.getResId(context, "drawable", "ic_ad_close_outview");
            Drawable nDrawable = context.getResources().getDrawable(identifier);
            final Button nButton = new Button(context);
            nButton.setBackgroundDrawable(nDrawable);
            nButton.setId(104);
            nButton.setPadding(0, 0, 0, 0);
            nButton.setOnClickListener(closeClickListener);


            int w = getCloseBtnWidth();
            int h = getCloseBtnHeight();

            if (w == 0 || h == 0) {
                w = LayoutParams.WRAP_CONTENT;
                h = LayoutParams.WRAP_CONTENT;
            }
            ApiLog.logInfo(adTag, "关闭按钮在广告View外:" + w + "-" + h);

            final LayoutParams params = new LayoutParams(w, h);
            if (anchorId == -1) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, LayoutParams.MATCH_PARENT);
            } else {
                params.addRule(RelativeLayout.ALIGN_TOP, anchorId);
                params.addRule(RelativeLayout.ALIGN_RIGHT, anchorId);
            }
            params.setMargins(0, 0, 0, 0);

            adContainer.addView(nButton, params);

            // The button's height is known only after layout. This one-shot listener then sets a
            // negative top margin equal to that height, moving the button up by its own height so
            // that it sits above the anchor's top edge, and removes itself so the shift happens
            // once.
            nButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 按钮上移一个按钮高度，显示在广告View外
                    params.setMargins(0, -nButton.getHeight(), 0, 0);
                    nButton.setLayoutParams(params);
                    nButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });

        }
        // 4.跳过按钮
        else if (CloseButtomType.CLOSEBUTTONTYPE_SKIP.equals(closeType)) {
            ApiLog.logInfo(adTag, "广告样式为：跳过广告");

            // Density converts the dp margins below to pixels; for example 10 dp at density 2 is
            // 20 px.
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            float density = dm.density;

            int identifier = ContextUtils.getResId(context, "drawable", "ic_ad_skip");

            Drawable closeDrawable = context.getResources().getDrawable(identifier);

            RelativeLayout skipLayout = new RelativeLayout(context);
            skipLayout.setBackgroundDrawable(closeDrawable);
            skipLayout.setPadding(0, 0, 0, 0);
            skipLayout.setId(105);
            // The skip background keeps the drawable's own pixel size; the count and the label sit
            // inside it.
            int w = closeDrawable.getIntrinsicWidth();
            int h = closeDrawable.getIntrinsicHeight();
            LayoutParams skipLayoutParams = new LayoutParams(w, h);
            skipLayoutParams.addRule(CENTER_IN_PARENT, LayoutParams.MATCH_PARENT);

            RelativeLayout skipButton = new RelativeLayout(context);
            skipButton.setOnClickListener(closeClickListener);
            // The touch area is 20 dp wider and 40 dp taller than the drawable. For a 100 x 40 px
            // drawable at density 2 it is 140 x 120 px.
            RelativeLayout.LayoutParams skipLayoutP = new RelativeLayout.LayoutParams((int) (w + 20 * density), (int) (h + 40 * density));
            skipLayoutP.addRule(RelativeLayout.ALIGN_PARENT_TOP, LayoutParams.MATCH_PARENT);
            skipLayoutP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, LayoutParams.MATCH_PARENT);

            //w，h显示效果比例
            skipButton.addView(skipLayout, skipLayoutParams);
            // Pushes the skip area 10 dp down from the top and 20 dp in from the right of the
            // container.
            skipLayoutP.setMargins(0, (int) (10 * density), (int) (20 * density), 0);
            adContainer.addView(skipButton, skipLayoutP);

            RelativeLayout.LayoutParams countdownP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            countdownP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, LayoutParams.MATCH_PARENT);
            countdownP.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.MATCH_PARENT);
            // Left inset of 15 percent of the drawable width; for a 100 px drawable, 15 px.
            countdownP.setMargins((int) (w * 0.15f), 0, 0, 0);
            TextView countdownView = new TextView(context);
            // Seconds shown are the data countdown in milliseconds divided by 1000, rounded down, so
            // 5500 shows 5. A countdown under 1000 shows 0, and the first tick then closes the ad.
            countdownView.setText(Integer.toString(adData.getCountDown() / 1000));
            countdownView.setTextColor(Color.WHITE);
            skipLayout.addView(countdownView, countdownP);

            LayoutParams skipP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            skipP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, LayoutParams.MATCH_PARENT);
            skipP.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.MATCH_PARENT);
            // Right inset of 14 percent of the drawable width, so for 100 px the label sits 14 px
            // from the right edge.
            skipP.setMargins(0, 0, (int) (w * 0.14f), 0);
            TextView skipView = new TextView(context);
            skipView.setText(AdConfig.SKIP_LABEL);
            skipView.setTextColor(Color.WHITE);
            skipLayout.addView(skipView, skipP);
            skipView.setOnClickListener(closeClickListener);


            // 向消息队列中添加消息
            Message msg = new Message();
            msg.what = MsgWhat.MSG_SKIP_COUNTDOWN.ordinal();
            msg.obj = countdownView;
            handler.sendMessageDelayed(msg, 1000);
        }

    }

    /**
     * Base does nothing; subclasses that rotate ads override it.
     */
    public void setRotate(boolean rotate) {

    }

    /**
     * Opens the ad for a tap: it tries each deeplink from the deeplink list in order and stops at the
     * first that opens, reporting both a deeplink and a click. If none opens, openAdUrl tries the
     * dl deeplink and then the main url.
     */
    protected void handleClick(TouchInfo touchInfo) {
        if (adData == null) {
            return;
        }

        //处理url
        String mainUrl = ValueFormatter.asString(adData.getActionMap().get("atu"), null);
        if (mainUrl != null) {
            mainUrl = mainUrl.replaceAll(" ", "");
        }
        ApiLog.logError(adTag, "url : " + mainUrl);

        boolean isDeeplinkResponsed = false;
        //处理deeplink类型的clck_url
        List<String> deeplinkUrls = adData.getDeepLinks();
        if (deeplinkUrls != null && deeplinkUrls.size() > 0) {
            for (String deeplink : deeplinkUrls) {
                if (deeplink != null) {
                    deeplink = deeplink.replaceAll(" ", "");
                }
                ApiLog.logError(adTag, "dpUrl : " + deeplink);

                //尝试打开，支持url处理的url直接reture,否则继续执行点击条转到
                int sucFlag = ContextUtils.openDeepLink(context, deeplink);
                if (sucFlag == 1) {
                    isDeeplinkResponsed = true;
                    break;
                }
            }
            //成功打开，不执行后续url跳转
            if (isDeeplinkResponsed) {
                ApiLog.logError(adTag, "deeplink成功，不在继续打开URL.");
                tracker.report(adData, "Track_deeplink");
                tracker.reportWithTouch(adData, "Track_Click", touchInfo);
                return;
            }
        }

        if (!isDeeplinkResponsed) {
            String deepLink = adData.getDl();
            if (deepLink != null) {
                deepLink = deepLink.replaceAll(" ", "");
            }
            ApiLog.logError(adTag, "dpUrl : " + deepLink);
            // No deeplink from the list opened, so openAdUrl tries the dl deeplink and then the
            // landing url, reporting the click there.
            openAdUrl(touchInfo, deepLink, mainUrl);
        }
    }

    /**
     * Shared between touchListener, which sets it, and the html WebViewClient, which reads it to
     * tell tapped navigations from automatic ones. openAdUrl clears it.
     */
    private boolean webTouched;
    /**
     * One listener serves every ad view, and its single TouchInfo collects the down and up
     * positions of a gesture before handleClick reads them. Returning true consumes the event, so
     * the view's own touch handling does not run and taps on a web view reach the ad only through
     * handleClick.
     */
    protected OnTouchListener touchListener = new OnTouchListener() {
        TouchInfo touchInfo = new TouchInfo();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The flag is set before the url check, so a touch counts even when the ad has no http
            // landing url.
            if (!webTouched) {
                UserApp.LogD("AutoSkip", "touchWebview = true");
                webTouched = true;
            }

            String atu = ValueFormatter.asString(adData.getActionMap().get("atu"), null);
            UserApp.LogD("AutoSkip","touchWebview url:"+atu);

            // Without an http landing url the event is not consumed and no click is handled, so
            // the touched view handles the touch itself.
            if (!ContextUtils.isHttpUrl(atu)) {
                return false;
            }

            if (adData == null) {
                return false;
            }

            // 控件在屏幕上的位置和宽高
            int viewTL[] = new int[2];
            v.getLocationOnScreen(viewTL);
            // The width and height are the divisors for the thousandths ratios below.
            int viewWH[] = new int[]{v.getWidth(), v.getHeight()};


            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A click position type of 1 picks absolute screen coordinates; any other value gives
                    // view-relative pixels plus a position in thousandths of the view size. For
                    // example, a tap at x 150 in a 300 px wide view gives downRatioX 500.
                    if (adData.getClickPosType() == 1) {
                        // 取相对于手机屏的绝对坐标
                        touchInfo.downX = (int) (viewTL[0] + event.getX());
                        touchInfo.downY = (int) (viewTL[1] + event.getY());
                    } else {
                        touchInfo.downX = (int) event.getX();
                        touchInfo.downY = (int) event.getY();
                        touchInfo.downRatioX = (int) (event.getX() / viewWH[0] * 1000);
                        touchInfo.downRatioY = (int) (event.getY() / viewWH[1] * 1000);
                    }
                    break;


                case MotionEvent.ACTION_UP:
                    if (adData.getClickPosType() == 1) {
                        touchInfo.upX = (int) (viewTL[0] + event.getX());
                        touchInfo.upY = (int) (viewTL[1] + event.getY());
                    } else {
                        touchInfo.upX = (int) event.getX();
                        touchInfo.upY = (int) event.getY();
                        touchInfo.upRatioX = (int) (event.getX() / viewWH[0] * 1000);
                        touchInfo.upRatioY = (int) (event.getY() / viewWH[1] * 1000);
                    }
                    // A click is handled on every ACTION_UP, however far the finger moved after
                    // ACTION_DOWN.
                    handleClick(touchInfo);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // do nothing
                    break;
            }
            return true;

        }
    };

    protected void onAdEvent(View view, String action, String category) {
    }

    protected void onAdViewReady(RelativeLayout container) {
    }

    protected void onBackgroundReady(Bitmap img) {
    }

    public void onBeforeClose() {
    }

    /**
     * Values outside 0 to 4 fall back to hidden; for example 4 gives NORMAL_OUT_ADVIEW and 7 gives
     * HIDDEN.
     */
    protected CloseButtomType getCloseButtomType() {
        int closeType = adData.getShowType();

        ApiLog.logInfo(adTag, " closeType : " + closeType);

        if (closeType == CloseButtomType.CLOSEBUTTONTYPE_HIDDEN.ordinal())
            return CloseButtomType.CLOSEBUTTONTYPE_HIDDEN;

        else if (closeType == CloseButtomType.CLOSEBUTTONTYPE_SKIP.ordinal())
            return CloseButtomType.CLOSEBUTTONTYPE_SKIP;

        else if (closeType == CloseButtomType.CLOSEBUTTONTYPE_TRNSPARENT.ordinal())
            return CloseButtomType.CLOSEBUTTONTYPE_TRNSPARENT;

        else if (closeType == CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW.ordinal())
            return CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW;

        else if (closeType == CloseButtomType.CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW.ordinal())
            return CloseButtomType.CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW;

        else
            return CloseButtomType.CLOSEBUTTONTYPE_HIDDEN;

    }

    /**
     * Every close control, whether the in-view button, the outside button, the skip area or the
     * skip label, closes through this listener.
     */
    private View.OnClickListener closeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ApiLog.logInfo(adTag, "手动关闭广告");
            close();
        }
    };

    /**
     * Filled by prepareVideo and read by playVideo, so playVideo needs prepareVideo to have run on
     * the same view.
     */
    protected VideoAd videoAd;

    /**
     * Downloads the video and its images; the ad counts as loaded once the video file and its end
     * frame are ready.
     */
    public void prepareVideo() {
        ApiLog.logInfo(adTag, "开始处理视频广告");
        videoAd = new VideoAd(context);
        videoAd.setAdData(adData);
        // The callback ignores results once the Activity is finishing or destroy() has run.
        // Success marks the ad loaded, and failure reports RequestFail.
        videoAd.setListener(new VideoAd.LoadCallback() {
            @Override
            public void onResult(Boolean result) {
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                if (result) {
                    setAdStatus(AdStatus.RequestSuccess);
                } else {
                    dispatchStatus(AdStatus.RequestFail, "视频广告加载失败");
                }
            }
        });
        videoAd.startLoading();
    }

    /**
     * Starts VideoAct with the prepared video; VideoAct returns its result to the Activity under
     * the request code apiId.
     */
    public void playVideo() {
        Intent intent = new Intent(context, VideoAct.class);
        intent.putExtra("positionType", adTag);
        intent.putExtra("apiId", apiId);
        intent.putExtra("videoPath", videoAd.getVideoFilePath());
        intent.putExtra("videoDura", videoAd.getVideoDuration());
        intent.putExtra("keep", videoAd.getKeep());
        intent.putExtra("icon", videoAd.getIconFileName());
        intent.putExtra("title", videoAd.getAdTitle());
        intent.putExtra("subtitle", videoAd.getAdDesc());
        intent.putExtra("clickPosType", videoAd.getClickPosType());
        // The tracker maps are passed as Serializable extras, so VideoAct reports progress and
        // events itself.
        intent.putExtra("videoPgtMap", videoAd.getProgressTrackersSerializable());
        intent.putExtra("videoEvtMap", videoAd.getEventTrackersSerializable());
        intent.putExtra("trackMap", videoAd.getTrackersSerializable());
        intent.putExtra("urlAtt", videoAd.getActionType());
        intent.putExtra("urlAtu", videoAd.getAtuParam());
        intent.putExtra("dpUrl", videoAd.getDeepLink());
        intent.putExtra("dpUrlList", videoAd.getDeepLinks());
        intent.putExtra("dlpkg", videoAd.getPackageName());
        ((Activity) context).startActivityForResult(intent, apiId);
    }


    /**
     * A text ad is one plain text view of the title and the text, with id 102.
     */
    protected void loadTextAd() {
        ApiLog.logInfo(adTag, "开始处理文字广告");
        // Title and text are joined with a line break. For example, title "A" and text "B" give
        // "A\nB", an empty title gives just "B", and an empty text leaves only the title.
        String text = adData.getTitle();
        if (!TextUtils.isEmpty(adData.getText())) {
            text = TextUtils.isEmpty(text) ? adData.getText() : text + "\n" + adData.getText();
        }
        TextView textView = new TextView(context);
        textView.setId(102);
        textView.setText(text);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT, LayoutParams.MATCH_PARENT);
        adContainer.addView(textView, params);

        // addLogoView and addAdLabel anchor only to ids 101 and 100, so for this text view the
        // logo and the label go to the container's bottom corners.
        loadLogo(textView);
        addAdLabel();
        addCloseButton(textView);

        textView.setOnTouchListener(touchListener);
        // Set after all views exist; for most tags dispatchStatus then calls showAd at once.
        setAdStatus(AdStatus.RequestSuccess);
    }


    /**
     * Tries dpUrl as a deeplink first, then the url, then opens the url in the way the action
     * type selects: 1 in the in-app browser, 2 as a download, 3 in the app market, anything else
     * through the system viewer. A click is reported and dispatched only on a path that returns
     * after opening.
     */
    protected void openAdUrl(TouchInfo touchInfo, String dpUrl, String url) {
        if (adData == null) {
            return;
        }

        // Clearing the flag means the next navigation in an html ad counts as automatic until
        // another touch.
        if(webTouched){
            webTouched = false;
            UserApp.LogD("AutoSkip","touchWebview = false");
        }

        // The deeplink is tried first; on success both a deeplink and a click are reported, and
        // ClickAPI is not dispatched.
        int sucFlag = ContextUtils.openDeepLink(context, dpUrl);
        if (sucFlag == 1) {
            ApiLog.logError(adTag, "deeplink成功，不在继续打开URL.");
            tracker.report(adData, "Track_deeplink");
            tracker.reportWithTouch(adData, "Track_Click", touchInfo);
            return;
        }

        // Fills the url's touch placeholders from touchInfo before it is used.
        url = TrackReporter.replaceTouchPlaceholders(url, touchInfo);
        // 非http的URL先尝试作为deeplink打开
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            sucFlag = ContextUtils.openDeepLink(context, url);
            if (sucFlag == 1) {
                tracker.reportWithTouch(adData, "Track_Click", touchInfo);
                ApiLog.logError(adTag, "url不是一个正常的url，尝试使用deeplink打开。");
                return;
            } else if (sucFlag == 2) {
                String[] split = url.split("://");
                if (split.length > 1) {
                    url = "http" + url.substring(split[0].length());
                }
            }
        }

        // This check comes after the deeplink attempts, so an empty url still lets dpUrl open.
        if (TextUtils.isEmpty(url)) {
            ApiLog.logError(adTag, "点击广告URL为空");
            return;
        }

        if (touchInfo != null) {
            ApiLog.logInfo(adTag, String.format("点击广告,位置为：down(%d, %d),up(%d, %d), url=%s", touchInfo.downX, touchInfo.downY, touchInfo.upX, touchInfo.upY, url));
        }



        // The action type is parsed as an integer, so a non-numeric value throws here.
        if(1 == Integer.parseInt(adData.getActionType())){
            Intent intent = new Intent(context, InAppWebViewAct.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }else if(2 == Integer.parseInt(adData.getActionType())){
            ApiLog.logInfo("API","DOWNLOAD url: "+ url);
            // Action type 2 downloads through ApiDownloadInstaller, after a confirmation dialog
            // when the ad data asks for one.
            confirmDownload(context, url, adData);
        }else if(3 == Integer.parseInt(adData.getActionType())){
            // 内部跳转到市场
            BaseActivityHelper.gotoMaket(context, adData.getPackageName(), BaseActivityHelper.getChannelApp());
        }else {
            // Any other action type lets the system pick an app that can view the url.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }

        // Reached for all four action types, so a click is reported and onClicked runs even when a
        // download is still waiting for confirmation.
        tracker.reportWithTouch(adData, "Track_Click", touchInfo);
        dispatchStatus(AdStatus.ClickAPI, "");
    }

    /**
     * Holds the most recent installer; each new download replaces it.
     */
    ApiDownloadInstaller downloader;

    /**
     * When data.isDownloadConfirm() is true the user must confirm in a dialog before the download starts;
     * otherwise it starts at once.
     */
    private void confirmDownload(final Context context, final String url, final AdConfig2 data) {

        if (data.isDownloadConfirm()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // The dialog's message and button labels are fixed strings, not resources. Cancelling
            // only dismisses the dialog, so nothing is downloaded or reported.
            builder.setMessage("下载提示框");
            builder.setPositiveButton("确定下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDownload(context, url, data);
                    dialog.dismiss();
                }
            });
            builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            startDownload(context, url, data);
        }
    }

    /**
     * openOrDownload receives the tracker so the installer can report on its own.
     */
    private void startDownload(Context context, String url, AdConfig2 data) {
        downloader = new ApiDownloadInstaller(context, url, data, tracker);
        downloader.openOrDownload();
    }

    /**
     * Status changes that carry no message go through here.
     */
    protected void setAdStatus(AdStatus newStatus) {
        dispatchStatus(newStatus, "");
    }

    /**
     * The status is stored before any branching, so even RequestStart, LoadAPICuccess and Destory,
     * which notify no one, change what isReady and showAd see. Both failure states reach
     * onRecieveFailed with the message.
     */
    protected void dispatchStatus(AdStatus newStatus, String msg) {
        status = newStatus;

        if(AdStatus.RequestStart.equals(newStatus)) {

        } else if(AdStatus.LoadAPICuccess.equals(newStatus)) {

        } else if(AdStatus.LoadAPIFail.equals(newStatus)) {
            ApiLog.logInfo(adTag, "API请求失败:" + msg);
            getDelegate().onRecieveFailed(this, msg);
        } else if(AdStatus.RequestFail.equals(newStatus)) {
            ApiLog.logInfo(adTag, "广告请求失败:" + msg);
            getDelegate().onRecieveFailed(this, msg);
        } else if(AdStatus.RequestSuccess.equals(newStatus)) {
            ApiLog.logInfo(adTag, "广告请求成功");
            // Track_draw is reported on every RequestSuccess, before the listener and before any
            // automatic showAd.
            tracker.report(adData, "Track_draw");
            getDelegate().onRecieveSuccess(this);
            // 插屏、视频和信息流需要自己开启展示
            if (!("itst".equals(adTag) || "video".equals(adTag) || "feeds".equals(adTag))) {
                showAd();
            }
        } else if(AdStatus.ShowAPI.equals(newStatus)) {
            getDelegate().onDisplayed(this);
        } else if(AdStatus.ClickAPI.equals(newStatus)) {
            getDelegate().onClicked(this);
        } else if(AdStatus.CloseAPI.equals(newStatus)) {
            getDelegate().onClosedAd(this);
        } else if(AdStatus.Complete.equals(newStatus)) {
            getDelegate().onCompleted(this);
        }
    }

    /**
     * Creates a listener that only logs and keeps it in delegate. Calls after destroy() has
     * cleared the real listener reach this fallback instead of failing.
     */
    private AdListener getDelegate() {
        if(delegate == null){
            delegate = new AdListener() {

                @Override
                public void onSpreadPrepareClosed() {
                    ApiLog.logInfo(adTag, "DBTListener onSpreadPrepareClosed");

                }

                @Override
                public void onRecieveSuccess(View adv) {
                    ApiLog.logInfo(adTag, "DBTListener onRecieveSuccess");
                }

                @Override
                public void onRecieveFailed(View adv, String errCode) {
                    ApiLog.logInfo(adTag, "DBTListener onSpreadPrepareClosed");

                }

                @Override
                public void onDisplayed(View adv) {
                    ApiLog.logInfo(adTag, "DBTListener onDisplayed");
                }

                @Override

                public void onClosedAd(View adv) {
                    ApiLog.logInfo(adTag, "DBTListener onClosedAd");

                }

                @Override
                public void onClicked(View adv) {
                    ApiLog.logInfo(adTag, "DBTListener onClicked");

                }

                @Override
                public void onCompleted(View adv) {
                    ApiLog.logInfo(adTag, "DBTListener onCompleted");

                }

            };
        }
        return delegate;
    }

    /**
     * Always returns false, so the Handler then runs its own handleMessage as well. Once close()
     * or destroy() has cleared the handler, queued messages are ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {

        if (handler == null)
            return false;

        // A copy is made because the message being handled is still owned by the Looper and cannot
        // be sent again.
        Message msgNew = new Message();
        msgNew.what = msg.what;
        msgNew.obj = msg.obj;

        if (msg.what == MsgWhat.MSG_SKIP_COUNTDOWN.ordinal()) {
            TextView countdownView = (TextView) msg.obj;
            // The remaining seconds live only in the view's text. A count starting at 5 drops by
            // one per second to 0, and the following tick closes the ad, about 6 seconds after the
            // button appeared.
            int leftTime = Integer.parseInt(countdownView.getText().toString());
            if (leftTime == 0) {
                close();
            } else {
                // 继续发送倒计时
                handler.sendMessageDelayed(msgNew, 1000);
                // 判断是否在上层，上层才取数字
                if (ContextUtils.isTopActivity(context)) {
                    leftTime--;
                    countdownView.setText(Integer.toString(leftTime));
                }
            }
        } else if (msg.what == MsgWhat.MSG_TRACK_SHOW.ordinal()) {
            ApiLog.logInfo(adTag, "满足条件，开始上报展示.");
            // Removes queued show messages, so several showAd calls made before this runs report
            // one show.
            handler.removeMessages(msg.what);
            ApiLog.logInfo(adTag, "mApiID ： " + apiId + "  data.getActionType() : " + adData.getActionType());
            // Api 23 never reports shows, and api 22 reports them only for action type 2.
            if (apiId == 23 || (apiId == 22 && 2 != Integer.parseInt(adData.getActionType()))) {
                ApiLog.logInfo(adTag, "do not track show");
            } else {
                ApiLog.logInfo(adTag, "track show");

                tracker.report(adData, "Track_Show");
            }

            // ShowAPI reaches the listener's onDisplayed even when no show report was sent.
            setAdStatus(AdStatus.ShowAPI);
        }

        return false;
    }

    /**
     * Sends Destory first, which does not call the listener. The cleanup runs on the UI thread
     * because it changes views.
     */
    public void destroy() {
        ApiLog.logInfo(adTag, "销毁广告:onDestroy");
        // The Destory status is stored at once, so isReady returns false before the UI thread
        // cleanup runs.
        setAdStatus(AdStatus.Destory);

        // A null context means destroy() has already run, so the cleanup is skipped.
        if (context == null) {
            return;
        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    // Later dispatches now reach the logging fallback from getDelegate instead of
                    // the caller's listener.
                    delegate = null;
                }
                if (adContainer != null) {
                    if (adData != null && "html".equals(adData.getAdType())) {
                        WebView webView = (WebView) ContextUtils.findChildById(adContainer, 101);
                        webView.clearHistory();
                        webView.clearCache(true);
                        webView.destroy();
                    }
                    adContainer.removeAllViews();
                    ViewGroup vg = (ViewGroup) adContainer.getParent();
                    if (vg != null) {
                        vg.removeView(adContainer);
                    }
                    adContainer = null;
                }

                // Removing all callbacks and messages stops the skip countdown and pending show
                // reports.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }

                // Clearing the context makes late network, image and video callbacks return early
                // through their context checks.
                context = null;
            }
        });
    }

}
