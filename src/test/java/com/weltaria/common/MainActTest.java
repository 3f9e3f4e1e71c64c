/*
 * Robolectric tests that run the app's activity bases through their lifecycle and check what they
 * show, start and store. Small subclasses turn on the review prompt through reputationEnabled or
 * give the fragment and group bases a concrete class to build. Before a start, helpers write
 * shared preferences through UserApp, so each test sets the counters the prompt reads. Dialogs are
 * read back through ShadowDialog, and started intents and permission requests through
 * ShadowActivity. The push test swaps the FCMManager registration in DBTClient and removes it in a
 * finally block, so it does not leak into later tests.
 */
package com.weltaria.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FCMManager;
import com.weltaria.common.permission.PermissionCallback;
import com.wedobest.feedback.FeedBackAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

/** Main activity bases: menu, review prompt, permission checks. */
@RunWith(RobolectricTestRunner.class)
public class MainActTest {
    /**
     * The constructor sets reputationEnabled before the activity is created, so the review logic
     * runs on its first start; the next two classes do the same for the fragment and AppCompat
     * bases.
     */
    public static class ReviewAct extends MainAct {
        public ReviewAct() { reputationEnabled = true; }
    }

    public static class ReviewFragmentAct extends MainActFragment {
        public ReviewFragmentAct() { reputationEnabled = true; }
    }

    public static class ReviewAppCompatAct extends MainActAppCompat {
        public ReviewAppCompatAct() { reputationEnabled = true; }
    }

    /**
     * Empty subclasses give the tests a concrete activity of each base to build.
     */
    public static class PermAct extends BaseActFragment {
    }

    public static class GroupAct extends BaseActGroup {
    }

    /** A push service that takes bundles with a "push" extra and counts those it is handed. */
    public static class PushFCM implements FCMManager {
        /**
         * Static, because DBTClient makes the instance from the class name and the test never
         * holds it; the push test resets it to 0 before use.
         */
        static int received;
        /**
         * A null bundle is refused instead of throwing, and only bundles with a "push" key count
         * as pushes.
         */
        @Override public boolean isValidFCMBundle(Bundle data) { return data != null && data.containsKey("push"); }
        @Override public void receiveMessageFromBundle(Bundle bundle) { received++; }
    }

    private static UserApp app() {
        return UserApp.curApp();
    }

    /**
     * Reads the arguments as key/value pairs, so set("a","1","b","2") stores a=1, then b=2; an odd
     * count would index past the end and throw.
     */
    private static void set(String... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            app().setSharePrefParamValue(keyValues[i], keyValues[i + 1]);
        }
    }

    /**
     * Resetting first means a null result shows that this start opened no dialog, instead of
     * returning one left over from an earlier start.
     */
    private static Dialog start(Class<? extends Activity> cls) {
        ShadowDialog.reset();
        Robolectric.buildActivity(cls).setup();
        return ShadowDialog.getLatestDialog();
    }

    private static final String MARKET = "market://details?id=com.weltaria.tcs.mi";

    @Test
    public void menuItemsOpenTheirScreens() {
        set("UpdateVersionCode", "2");
        ReviewAct act = Robolectric.buildActivity(ReviewAct.class).setup().get();
        ShadowActivity sa = shadowOf(act);
        // a newer version online: the update dialog comes at start
        Dialog atStart = ShadowDialog.getLatestDialog();
        assertTrue(atStart.isShowing());
        // the menu's update: the dialog, whose OK opens the channel's store
        assertTrue(sa.clickMenuItem(R.id.menu_update));
        // The menu opens a new dialog rather than showing the start-up one again, hence
        // assertNotSame.
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(atStart, update);
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work that the click posted to the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = sa.getNextStartedActivity();
        assertEquals(MARKET, market.getDataString());
        assertEquals("com.xiaomi.market", market.getPackage());

        assertTrue(sa.clickMenuItem(R.id.menu_share));
        // The share item starts a wrapping intent, as a chooser does, so the ACTION_SEND intent is
        // read from its EXTRA_INTENT extra.
        Intent send = sa.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Weltaria", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(MARKET));

        assertTrue(sa.clickMenuItem(R.id.menu_feedback));
        assertEquals(FeedBackAct.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());

        assertTrue(sa.clickMenuItem(R.id.menu_preferences));
        Intent prefs = sa.getNextStartedActivity();
        // Preferences open the system app-details screen for the app's own package URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, prefs.getAction());
        assertEquals("package:com.weltaria.tcs.mi", prefs.getDataString());

        assertTrue(sa.clickMenuItem(R.id.menu_close));
        assertTrue(act.isFinishing());
    }

    @Test
    public void reviewPromptRules() {
        // The first two starts show nothing and the third shows the prompt; once it shows,
        // reputation_req_times reads "0".
        assertNull(start(ReviewAct.class));
        assertNull(start(ReviewAct.class));
        Dialog prompt = start(ReviewAct.class);
        assertTrue(prompt.isShowing());
        assertEquals("0", app().getSharePrefParamValue("reputation_req_times", null));
        // No dismisses
        prompt.findViewById(R.id.btn_reputation_no).performClick();
        assertFalse(prompt.isShowing());
        // not again within a day
        for (int i = 0; i < 4; i++) {
            assertNull(start(ReviewAct.class));
        }
        set("reputation_time", "0", "reputation_times", "3");
        assertNull(start(ReviewAct.class));
    }

    @Test
    public void reviewYesOpensCommentPageAndTheResultCountsInEveryBase() {
        // Each pass resets the stored counters first: reputation_req_times "2" plus this start
        // makes the prompt due, as on the third start in the test above.
        for (Class<? extends Activity> cls : Arrays.asList(ReviewAct.class, ReviewFragmentAct.class, ReviewAppCompatAct.class)) {
            set("done_comment", "0", "reputation_times", "0", "reputation_time", "0", "reputation_req_times", "2");
            ShadowDialog.reset();
            Activity act = Robolectric.buildActivity(cls).setup().get();
            Dialog prompt = ShadowDialog.getLatestDialog();
            prompt.findViewById(R.id.btn_reputation_yes).performClick();
            ShadowActivity.IntentForResult comment = shadowOf(act).getNextStartedActivityForResult();
            // receiveResult finds the request code from the same intent, so the base's result
            // handling sees 119 with RESULT_OK.
            assertEquals(119, comment.requestCode);
            assertEquals(MARKET, comment.intent.getDataString());
            shadowOf(act).receiveResult(comment.intent, Activity.RESULT_OK, null);
            // The class name is the assertion message, so a failure names the base that broke.
            assertEquals(cls.getName(), "1", app().getSharePrefParamValue("done_comment", null));

            // the next prompt (a day later, three starts on) counts as a done review
            set("reputation_time", "0", "reputation_req_times", "2");
            assertNotNull(start(cls));
            assertEquals(cls.getName(), "1", app().getSharePrefParamValue("reputation_times", null));
        }
    }

    @Test
    public void basesHandleAPushOnceAndSaveAppInfoOnStop() {
        // Clears any earlier registration so the lookup below returns PushFCM.
        DBTClient.unregisterManager(FCMManager.class);
        DBTClient.registerManager(FCMManager.class, PushFCM.class.getName());
        PushFCM.received = 0;
        try {
            // The push rides on the launch intent; the extra pause and resume check that the same
            // bundle is handled once, not again on resume.
            Robolectric.buildActivity(MainAct.class, new Intent().putExtra("push", "1")).setup().pause().resume();
            assertEquals(1, PushFCM.received);
        } finally {
            DBTClient.unregisterManager(FCMManager.class);
        }

        app().userProps.put("USERNAME", "amy");
        // Stopping a group-base activity writes userProps into the USER_INFO preferences, read
        // back here with mode 0 (MODE_PRIVATE).
        Robolectric.buildActivity(GroupAct.class).setup().pause().stop();
        assertEquals("amy", app().getSharedPreferences("USER_INFO", 0).getString("USERNAME", null));
    }

    @Test
    public void permissionChecksAnswerAtOnceWhenGrantedElseRequest() {
        PermAct act = Robolectric.buildActivity(PermAct.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        PermissionCallback cb = answers::add;
        // Without the grant the callback waits; the base requests CAMERA with code 9911 and
        // answers false once the result holds -1 (PERMISSION_DENIED).
        act.checkCameraPermission(cb);
        assertTrue(answers.isEmpty());
        ShadowActivity.PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
        assertEquals(9911, req.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, req.requestedPermissions);
        act.onRequestPermissionsResult(9911, req.requestedPermissions, new int[]{-1});
        assertEquals(Collections.singletonList(false), answers);
        answers.clear();

        // A fresh activity, so the last request read is the album one (code 9912), and the
        // callback again waits for a result.
        PermAct other = Robolectric.buildActivity(PermAct.class).setup().get();
        other.checkAlbumPermission(cb);
        assertEquals(9912, shadowOf(other).getLastRequestedPermission().requestCode);
        assertTrue(answers.isEmpty());

        // Once CAMERA is granted on the application shadow, the check answers true at once,
        // without a new request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        act.checkCameraPermission(cb);
        assertEquals(1, answers.size());
        assertTrue(answers.get(0));
    }
}
