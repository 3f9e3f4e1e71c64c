/*
 * Drives the manifest's launch path under Robolectric. The launcher intent from the package
 * manager opens WelcomeAct, and the privacy dialog is agreed to if it is showing. The main looper
 * is then advanced through the splash, and the activity WelcomeAct starts next must be GameAct.
 * The game screen is then set up, and the events sent to the game must include the rewarded-video
 * status. A second launch after the game screen finishes must lead to GameAct again; each step is
 * printed to stdout.
 */
package com.weltaria.tcs.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.act.WelcomeAct;

import org.cocos2dx.lib.Cocos2dxGameReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app as the manifest joins it: the Application, the launcher, the privacy dialog, the splash and the
 * game screen. It prints what each screen shows, so it is also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Advances the shadowed clock by millis and runs the main-looper tasks that fall due, so
     * delayed work such as the splash timeout fires without real sleeping.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Walks the view tree depth-first in child order and joins each visible, non-empty TextView's
     * text as "[text] ". Visibility is checked only on the TextView itself, so a visible text
     * inside a hidden group still counts.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            return t.length() > 0 && v.getVisibility() == View.VISIBLE ? "[" + t + "] " : "";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static void screen(String what, Activity act) {
        // The game screen has no such view, so findViewById can give null here.
        View progress = act.findViewById(R.id.welcome_progress);
        System.out.println("== " + what + ": " + act.getClass().getName()
                + (progress != null && progress.getVisibility() == View.VISIBLE ? " (progress shown)" : ""));
    }

    /** Launches WelcomeAct from the launcher intent; agrees when the privacy dialog shows; returns the next screen. */
    private static Intent launch(String run) {
        System.out.println("== " + run + ": Application " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        WelcomeAct welcome = Robolectric.buildActivity(WelcomeAct.class, launcher).setup().get();
        screen("launch screen", welcome);
        // isShowing decides whether to agree, since the latest dialog need not belong to this
        // launch or still be open.
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            String text = texts(privacy.getWindow().getDecorView());
            // Prints at most the first 300 characters of the dialog's texts.
            System.out.println("== privacy dialog: " + text.substring(0, Math.min(text.length(), 300)) + "...");
            System.out.println("-> tap agree");
            privacy.findViewById(R.id.privacy_dlg_agree).performClick();
        } else {
            System.out.println("== privacy dialog: not shown (agreed before)");
        }
        // Half a second of looper time lets work posted by the launch and the click run before the
        // splash container is read.
        idle(500);
        ViewGroup splash = welcome.findViewById(com.weltaria.game.R.id.alimama_layout_iv);
        System.out.println("== splash: " + (splash.getChildCount() > 0 ? "shown (" + splash.getChildAt(0).getClass().getSimpleName() + " from the ad SDK)" : "none"));
        // Ten seconds of looper time is long enough for the splash to close and WelcomeAct to
        // finish.
        idle(10_000);
        assertTrue("launch screen finishes", welcome.isFinishing());
        // Takes the next intent that WelcomeAct started and not yet taken by the test, which the
        // caller expects to target GameAct.
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void acceptingPrivacyLeadsToTheGameScreenWithAdsStarted() {
        // The manifest must name GameApp as the Application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApp);
        Intent next = launch("first launch");
        assertEquals(GameAct.class.getName(), next.getComponent().getClassName());

        GameAct game = Robolectric.buildActivity(GameAct.class, next).setup().get();
        // Five seconds of looper time lets the ad layer's posted callbacks reach the game before
        // its events are read.
        idle(5_000);
        screen("game screen", game);
        assertTrue(UserApp.curApp().getMainAct() == game);
        System.out.println("== game told: " + Cocos2dxGameReceiver.getEvents());
        assertTrue("the ad layer reports the rewarded video to the game",
                Cocos2dxGameReceiver.getEvents().contains("setVideoButtonStatus:2"));

        // The second launch runs the same path again and must also end in GameAct.
        game.finish();
        Intent again = launch("second launch");
        assertEquals(GameAct.class.getName(), again.getComponent().getClassName());
        System.out.println("== splash closed, next screen: " + again.getComponent().getClassName());
    }
}
