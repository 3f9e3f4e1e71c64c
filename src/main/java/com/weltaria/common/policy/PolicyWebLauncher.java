/*
 * Opens the privacy policy or the terms of service in FeedBackAct. Each goto method gathers a URL
 * from online config, a bundled asset page and a localized title. It then hands all three to
 * startWebPage, which passes them as intent extras.
 */
package com.weltaria.common.policy;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.R;
import com.wedobest.feedback.FeedBackAct;

/**
 * 用来显示webview显示文章内容
 */
public class PolicyWebLauncher {

    // 打开隐私政策页面
    @JavascriptInterface
    public static void gotoPrivacyPolicyStatic(Activity activity) {
        // The configured URL may be empty, so the bundled asset path is always sent alongside it
        // as the offline address.
        String onLineUrl = BaseActivityHelper.getOnlineConfigParams("PrivacyPolicyUrl");
        String title = activity.getResources().getString(R.string.privacy_title);
        startWebPage(activity, title, onLineUrl, "file:///android_asset/privacy.html");
    }


    // 打开服务条款页面
    @JavascriptInterface
    public static void gotoTermsServiceStatic(Activity activity) {
        String onLineUrl = BaseActivityHelper.getOnlineConfigParams("TermsServiceUrl");
        String title = activity.getResources().getString(R.string.xieyi_title);
        startWebPage(activity, title, onLineUrl, "file:///android_asset/xieyi.html");
    }

    /**
     * 显示网页，传入在线和离线地址
     */
    public static void startWebPage(Activity activity, String title, String onLineUrl, String offlineUrl) {
        // Does nothing when there is no activity or it is already finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Intent intent = new Intent(activity, FeedBackAct.class);
        intent.putExtra("onlineUrl", onLineUrl);
        intent.putExtra("offlineUrl", offlineUrl);
        intent.putExtra("title", title);

        activity.startActivity(intent);
    }
}
