/*
 * Robolectric tests for the activities that show a page in a WebView: the help and policy screens,
 * FeedBackAct and InAppWebViewAct. Helpers read the title view's text and the last URL handed to
 * the WebView, so each test starts an activity and compares the title and URL with the asset or
 * address it expects, including the choice between a localized asset and the base one.
 */
package com.weltaria.common.act;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.weltaria.common.R;
import com.wedobest.api.act.InAppWebViewAct;
import com.wedobest.feedback.FeedBackAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Help, policy and web pages. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Reads the URL from the WebView shadow, which records each URL it is asked to load.
     */
    private static String loaded(Activity act) {
        return shadowOf((WebView) act.findViewById(R.id.wv_content)).getLastLoadedUrl();
    }

    private static String title(Activity act) {
        return ((TextView) act.findViewById(R.id.title_view)).getText().toString();
    }

    @Test
    public void helpAndPolicyLoadTheLanguagePageElseTheBasePage() {
        // English: no help_en.html / policy_en.html, so the base pages
        HelpAct help = Robolectric.buildActivity(HelpAct.class).setup().get();
        // Titles come from the English resources, the default locale here.
        assertEquals("Help", title(help));
        assertEquals("file:///android_asset/help.html", loaded(help));
        PolicyAct policy = Robolectric.buildActivity(PolicyAct.class).setup().get();
        assertEquals("Policy", title(policy));
        assertEquals("file:///android_asset/policy.html", loaded(policy));

        // With the zh qualifier set, the activities built next load the assets with the _zh
        // suffix.
        RuntimeEnvironment.setQualifiers("zh");
        assertEquals("file:///android_asset/help_zh.html", loaded(Robolectric.buildActivity(HelpAct.class).setup().get()));
        assertEquals("file:///android_asset/policy_zh.html", loaded(Robolectric.buildActivity(PolicyAct.class).setup().get()));
    }

    @Test
    public void feedBackActShowsTitleAndLoadsOnlineElseOfflineUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedBackAct.class)
                .putExtra("title", "Privacy Policy")
                .putExtra("onlineUrl", "http://127.0.0.1/privacy")
                .putExtra("offlineUrl", "file:///android_asset/privacy.html");
        FeedBackAct online = Robolectric.buildActivity(FeedBackAct.class, intent).setup().get();
        assertEquals("Privacy Policy", title(online));
        // A non-empty onlineUrl wins over offlineUrl.
        assertEquals("http://127.0.0.1/privacy", loaded(online));

        // An empty onlineUrl makes FeedBackAct fall back to offlineUrl, on the same intent
        // otherwise unchanged.
        intent.putExtra("onlineUrl", "");
        assertEquals("file:///android_asset/privacy.html", loaded(Robolectric.buildActivity(FeedBackAct.class, intent).setup().get()));
    }

    @Test
    public void inAppWebViewActLoadsItsUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppWebViewAct.class)
                .putExtra("url", "http://127.0.0.1/landing");
        InAppWebViewAct act = Robolectric.buildActivity(InAppWebViewAct.class, intent).setup().get();
        // The WebView is read as the first child of android.R.id.content.
        ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
        assertEquals("http://127.0.0.1/landing", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }
}
