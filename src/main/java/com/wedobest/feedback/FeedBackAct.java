/*
 * Screen that shows a web page under a title. onCreate fills the title view from the "title"
 * extra, using blank text when the extra is absent. It then loads the "onlineUrl" extra, falls
 * back to "offlineUrl" when that is empty, and leaves the view blank when both are empty.
 */
package com.wedobest.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.weltaria.common.R;

/**
 * Web page screen: shows the "title" extra and loads "onlineUrl", or "offlineUrl" when that is
 * empty.
 */
public class FeedBackAct extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web);

        TextView titleView = (TextView) findViewById(R.id.title_view);
        String title = getIntent().getStringExtra("title");
        titleView.setText(title == null ? "" : title);

        webView = (WebView) findViewById(R.id.wv_content);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // File access is turned on so that a file: URL, such as one given as offlineUrl, can load.
        settings.setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("onlineUrl");
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra("offlineUrl");
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
