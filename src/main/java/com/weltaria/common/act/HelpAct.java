/*
 * Activity that shows a bundled help page from assets in a WebView, titled with the questions
 * string and localized by app language.
 */
package com.weltaria.common.act;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.weltaria.common.BaseAct;
import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.AssetUtil;

public class HelpAct extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        super.setContentView();
        // The act_web layout must contain the wv_content WebView that initControls looks up.
        setContentView(R.layout.act_web);
    }

    @Override
    protected void initControls() {
        super.initControls();

        baseHelper.title_view.setText(R.string.questions);

        WebView webView = (WebView)findViewById(R.id.wv_content);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        try{
            webSettings.setPluginState(WebSettings.PluginState.ON);
        }catch (Exception e){
        }
        // Color 0 is fully transparent, so the layout background shows through the page.
        webView.setBackgroundColor(0);
        String srcUrl="help";

        String language=UserApp.getAppLanguage(this);
        // With language "en", help_en.html is tried first and help.html used if it is missing; an
        // empty language goes straight to help.html.
        if(language.length()>0) {
            srcUrl=srcUrl+"_"+language;
            if (!AssetUtil.exists(this, srcUrl + ".html")) srcUrl="help";
        }

        // If even the fallback asset is missing, nothing is loaded and the view stays empty.
        if (AssetUtil.exists(this, srcUrl + ".html")) {
            webView.loadUrl("file:///android_asset/"+srcUrl+".html");
        }
    }
}
