/*
 * Robolectric tests of the launch screen's privacy flow. launch() resets ShadowDialog before
 * building WelcomeAct, so getLatestDialog returns only what this launch showed. click() presses a
 * dialog button and then runs 500 ms of main-looper time, so posted launch steps take effect.
 * agreed() reads alreadyAgreeFlag from the DBTPrivacy preferences, and each test checks the
 * dialog, that flag, whether the activity finished and what it started.
 */
package com.weltaria.common.act;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.wedobest.feedback.FeedBackAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Launch and privacy: the dialog's conditions, agree, decline, the check dialog, links. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActTest {

    private static WelcomeAct launch() {
        ShadowDialog.reset();
        ActivityController<WelcomeAct> c = Robolectric.buildActivity(WelcomeAct.class).setup();
        // The controller is dropped; tests only need the activity.
        return c.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static boolean agreed() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE)
                .getBoolean("alreadyAgreeFlag", false);
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    @Test
    public void agreeIsStoredAndLaunchGoesOnWithoutAskingAgain() {
        WelcomeAct act = launch();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        String text = ((TextView) d.findViewById(R.id.privacy_dlg_content)).getText().toString();
        // The <!--Content--> placeholder has been replaced in the shown text, which now lists the
        // camera and storage entries.
        assertFalse(text.contains("<!--Content-->"));
        assertTrue(text, text.contains("Camera:") && text.contains("Storage:"));
        // Nothing starts while the dialog waits for an answer.
        assertNull(shadowOf(act).getNextStartedActivity());

        click(d, R.id.privacy_dlg_agree);
        assertFalse(d.isShowing());
        assertTrue(agreed());
        assertTrue(act.isFinishing());
        assertEquals("com.weltaria.tcs.mi.GameAct", shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        WelcomeAct second = launch();
        // With the agreement stored, the second launch shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // the splash shows from the second launch on, until the SDK closes it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(second.isFinishing());
    }

    @Test
    public void declineEndsLaunch() {
        WelcomeAct act = launch();
        click(ShadowDialog.getLatestDialog(), R.id.privacy_dlg_disagree);
        // Declining finishes the activity without storing the flag or starting anything.
        assertTrue(act.isFinishing());
        assertFalse(agreed());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void privacyAlertKind1AsksAgainAndItsChoiceDecides() {
        // With privacy_alert_kind "1", a decline opens a second check dialog instead of ending the
        // launch.
        UserApp.curApp().setSharePrefParamValue("privacy_alert_kind", "1");
        WelcomeAct act = launch();
        Dialog first = ShadowDialog.getLatestDialog();
        click(first, R.id.privacy_dlg_disagree);
        Dialog check = ShadowDialog.getLatestDialog();
        assertNotSame(first, check);
        assertTrue(check.isShowing());
        assertFalse(act.isFinishing());
        click(check, R.id.privacy_check_exit);
        assertTrue(act.isFinishing());
        assertFalse(agreed());

        // The exit stored nothing, so the next launch asks again; agreeing in the check dialog
        // stores the flag and starts the game activity.
        WelcomeAct again = launch();
        click(ShadowDialog.getLatestDialog(), R.id.privacy_dlg_disagree);
        click(ShadowDialog.getLatestDialog(), R.id.privacy_check_agree);
        assertTrue(agreed());
        assertEquals("com.weltaria.tcs.mi.GameAct", shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noDialogOutsideChinaLocale() {
        Application app = RuntimeEnvironment.getApplication();
        // CHANNEL_LOCALE "en" in the application metadata: no dialog, no flag stored, and the
        // activity still finishes after idling.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL_LOCALE", "en");
        WelcomeAct act = launch();
        assertNull(ShadowDialog.getLatestDialog());
        idle();
        assertFalse(agreed());
        assertTrue(act.isFinishing());
    }

    @Test
    public void linksOpenTheirPages() {
        WelcomeAct act = launch();
        TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.privacy_dlg_content);
        Spanned text = (Spanned) content.getText();
        // Each clickable span opens FeedBackAct titled with the span's own text; the "Privacy
        // Policy" link uses privacy.html and the other uses xieyi.html.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            String label = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            span.onClick(content);
            Intent page = shadowOf(act).getNextStartedActivity();
            assertEquals(FeedBackAct.class.getName(), page.getComponent().getClassName());
            assertEquals(label, page.getStringExtra("title"));
            assertEquals(label.equals("Privacy Policy") ? "file:///android_asset/privacy.html"
                    : "file:///android_asset/xieyi.html", page.getStringExtra("offlineUrl"));
        }
        // Checked after the loop, so an empty span array cannot let the loop pass without testing
        // anything.
        assertEquals(2, text.getSpans(0, text.length(), ClickableSpan.class).length);
    }
}
