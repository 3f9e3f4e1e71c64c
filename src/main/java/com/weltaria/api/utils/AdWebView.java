/*
 * A WebView for ad pages that turns on JavaScript, DOM storage and media playback without a user
 * gesture, and hides both scrollbars. It does not download files itself: each download request is
 * handed to the system as an ACTION_VIEW intent for the URL. All settings are applied once, from
 * the constructor, through initSettings.
 */
package com.weltaria.api.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 广告WebView
 *
 */
@SuppressLint({"InlinedApi", "SetJavaScriptEnabled"})
public class AdWebView extends WebView {
    // Kept so the download handler can start an activity.
    private Context context;


    public AdWebView(Context context) {
        super(context);
        this.context = context;
        initSettings();
    }

    //设置
    public void initSettings() {

        setWebViewSetting(this);

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        this.setDownloadListener(new DownloadHandler());
        ViewTreeObserver vto = this.getViewTreeObserver();

        // The listener removes itself on its first call and returns true so that first frame still
        // draws; it has no other effect.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                AdWebView.this.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }


    private void setWebViewSetting(WebView webView) {
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // setMediaPlaybackRequiresUserGesture exists only from API 17, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //使网页缩小显示
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSettings.setDomStorageEnabled(true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 this blocks HTTP resources on HTTPS pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }



    private class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            // A null or empty URL is logged and ignored, so no intent is built for it.
            if (url == null || url.length() == 0) {
                ApiLog.logDebug("API", "onDownloadStart url is null");
                return;
            }

            try {

                ApiLog.logDebug("API", "onDownloadStart url :" + url);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK is needed because the stored context may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                // Failures such as no app able to open the URL are printed and swallowed, so the
                // WebView stays usable.
                e.printStackTrace();
            }

        }
    }



}
