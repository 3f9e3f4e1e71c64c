package com.weltaria.common.onlinetime;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Looper;

import com.weltaria.common.UserApp;
import com.weltaria.common.managers.AppsFlyerManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.RecordingAppsFlyer;
import com.weltaria.tcs.mi.GameAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Online time, started by the app: ticks, background, front again; the game screen's exit. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTimeTest {

    /**
     * Only fields declared on the runtime class itself are found, so a field inherited from a
     * superclass throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * The saved total in seconds, as a string; null while nothing is stored under the key.
     */
    private static String liveTime() {
        return UserApp.curApp().getSharePrefParamValue(DBTOnlineTimeAgent.SP_KEY_LIVETIME, null);
    }

    /**
     * Runs after every test, failed ones too, so the AppsFlyer registration made by one test does
     * not reach the next.
     */
    @After
    public void dropRecorder() {
        DBTClient.unregisterManager(AppsFlyerManager.class);
    }

    @Test
    public void onlineTimeFollowsTheAppInFrontAndBack() throws Exception {
        RecordingAppsFlyer.install();
        DBTOnlineTimeAgent agent = DBTOnlineTimeAgent.instance();
        final List<String> updates = new ArrayList<>();
        // Only callbacks delivered on the main looper are recorded, so the lists checked below
        // leave out calls from other threads.
        agent.addTimeCallbck((total, added) -> {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                updates.add(total + "+" + added);
            }
        });
        // the app started the timer; its first run loads the saved total
        Runnable task = (Runnable) field(agent, "task");
        // Polls every 10 ms until the timer's first run has cleared firstRun, giving up after 5000
        // ms so the assertion below fails.
        long end = System.currentTimeMillis() + 5000;
        while ((Boolean) field(task, "firstRun") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertFalse((Boolean) field(task, "firstRun"));
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();

        // a tick 20.5 s later adds 20 s and reports it; the half second is carried over
        ShadowSystemClock.advanceBy(Duration.ofMillis(20500));
        // Run on the test thread, which is the main looper, so the callback records the update.
        task.run();
        assertEquals("20", liveTime());
        // The same 20 s go out twice: as 20000 ms in one event and as 20 s in the other.
        assertEquals(Arrays.asList("user_time/user_time/20000", "app_run{_duration=20}"), RecordingAppsFlyer.events);
        assertEquals(Arrays.asList("20+20"), updates);

        // to the background: the time so far is added (0.5 + 5.2 s: 5 s, 0.7 s carried) and the timer stops
        ShadowSystemClock.advanceBy(Duration.ofMillis(5200));
        screen.pause().stop();
        assertTrue(UserApp.isBackground());
        assertEquals("25", liveTime());
        assertTrue(((ScheduledFuture<?>) field(agent, "future")).isCancelled());
        // The cancelled timer must not count these 30 s, so a direct run in the background leaves
        // the total at 25.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        task.run();
        assertEquals("25", liveTime());

        // back in front: the timer restarts after a full period, time in the background not counted
        screen.start();
        assertFalse(UserApp.isBackground());
        ScheduledFuture<?> future = (ScheduledFuture<?>) field(agent, "future");
        assertFalse(future.isCancelled());
        // A delay above 15 s shows a fresh period was scheduled, not a run right away for the time
        // missed.
        assertTrue(future.getDelay(TimeUnit.SECONDS) > 15);

        // finishing the game screen ends the app: every activity finishes, the last span is added (0.7 + 7.3 s)
        GameAct game = Robolectric.buildActivity(GameAct.class).setup().get();
        assertSame(game, UserApp.curApp().getMainAct());
        ShadowSystemClock.advanceBy(Duration.ofMillis(7300));
        game.finish();
        assertTrue(screen.get().isFinishing());
        assertNull(UserApp.curApp().getMainAct());
        // 25 + 8 = 33: the 0.7 s carried plus 7.3 s make exactly 8 s, with nothing left over.
        assertEquals("33", liveTime());
        assertEquals(Arrays.asList("20+20", "25+5", "33+8"), updates);
    }

    @Test
    public void toTheBackgroundBeforeTheFirstRunKeepsTheSpanForLater() throws Exception {
        Runnable task = (Runnable) field(DBTOnlineTimeAgent.instance(), "task");
        long end = System.currentTimeMillis() + 5000;
        while ((Boolean) field(task, "firstRun") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // back to how it was before the first run loaded the saved total
        Field firstRun = task.getClass().getDeclaredField("firstRun");
        firstRun.setAccessible(true);
        firstRun.set(task, true);
        Field total = task.getClass().getDeclaredField("onlineSeconds");
        total.setAccessible(true);
        total.set(task, null);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        screen.pause().stop();
        // Before the first run the total is unknown, so going to the background stores nothing
        // yet.
        assertNull(liveTime());
        // in front again: the first run loads the total, the next adds the 3 s with the 20 s after
        screen.start();
        // The first run only loads the total; the second adds the 3 s kept from before plus the 20
        // s: 3 + 20 = 23.
        task.run();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        task.run();
        assertEquals("23", liveTime());
    }
}
