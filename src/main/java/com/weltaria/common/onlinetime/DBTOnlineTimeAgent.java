/*
 * Tracks how long the app spends in the foreground and keeps a running total, in seconds, in
 * shared preferences. A single-thread scheduled executor runs a TimeTask every 20 seconds. The
 * first run loads the saved total. Each later run adds the whole seconds since the task's
 * reference point, saves the new total, reports analytics events and notifies the registered
 * TimeCallbacks. inBackground makes a final count and stops the schedule, inReFront restarts it
 * one period later, and inFinish makes one last count. init must run first: until it does these
 * calls do nothing, because each one checks for the task.
 */
package com.weltaria.common.onlinetime;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.util.Log;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;

import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 检测用户在线时长
 */
@Keep
public class DBTOnlineTimeAgent {
    private static final String TAG = "DBT-OnlineTimeAgent";
    private static DBTOnlineTimeAgent instance;
    private static final Object lock = new Object();
    /**
     * Preference key under which the total online time is stored as a decimal string of seconds.
     */
    public static String SP_KEY_LIVETIME = "liveTime";

    /**
     * Set by inBackground and cleared by inReFront, so inReFront only restarts the schedule after
     * a matching inBackground.
     */
    private boolean isInBack = false;

    private ScheduledFuture<?> future;
    private TimeTask task;
    /**
     * Created on the first add, so it stays null when nothing is registered. The copy-on-write
     * list lets the timer thread iterate while other threads add.
     */
    public List<TimeCallback> timeCallbcks;
    private ScheduledExecutorService timer;

    /**
     * Polling period in seconds, also used as the delay before the first run after returning to
     * the foreground.
     */
    private final static int DTIME = 20 ;


    /**
     * Creates the shared agent lazily and checks again inside the lock, so two threads racing here
     * build only one instance.
     */
    public static DBTOnlineTimeAgent instance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DBTOnlineTimeAgent();
                }
            }
        }
        return instance;
    }


    public static void init(Application mApplication) {
        instance().startTimer(mApplication);
    }

    private void startTimer(Context mApplication) {
        // The saved total is only read as text here; the task parses it on its first foreground
        // run.
        String cacheLiveTimeSp = getLiveTimeSp();
        timer = Executors.newScheduledThreadPool(1);
        task = new TimeTask(cacheLiveTimeSp);
        // A delay of 0 makes the first run, which loads the saved total, happen at once.
        startRuning(0);
    }

    private void startRuning(long initialDelayMs) {
        // The period is DTIME in milliseconds: 20 * 1000 = 20000 ms.
        future = timer.scheduleAtFixedRate(task, initialDelayMs, DTIME*1000, TimeUnit.MILLISECONDS);
    }

    private void stopRuning() {
        if (future != null) {
            // Passing false lets a run that is already in progress finish instead of interrupting
            // it.
            future.cancel(false);
        }
    }
    public void inBackground() {
        if (task != null) {
            logD("触发后台");
            task.onBackground();
            isInBack = true;
        }
    }

    public void inReFront() {
        if (task != null && isInBack) {
            logD("触发前台");
            task.onForeground();
            isInBack = false;
        }
    }

    public void inFinish() {
        if (task != null) {
            logD("触发结束");
            task.onFinish();
        }
    }


    /**
     *  log信息
     */
    private void log(String msg) {
        Log.i(TAG, msg);
    }

    private static void logD(String msg) {
        Log.d(TAG, msg);
    }


    /**
     * 在线时长更新回调
     */
    public void addTimeCallbck(TimeCallback callbck) {
        if (timeCallbcks == null) {
            timeCallbcks = new CopyOnWriteArrayList<>();
        }
        timeCallbcks.add(callbck);
    }

    public String getLiveTimeSp(){
        // Falls back to "0" when nothing has been saved, so a first install starts counting from
        // zero seconds.
        return UserApp.curApp().getSharePrefParamValue(SP_KEY_LIVETIME,"0");
    }


    /**
     * 定时器执行的任务
     */
    private class TimeTask extends TimerTask {

        /**
         * Stays true until the first foreground run has parsed liveTimeSp.
         */
        private boolean firstRun;
        /**
         * Elapsed-realtime reference point from which the next span is measured; each count moves
         * it forward.
         */
        private long lastStartTime ;
        /**
         * Milliseconds measured but not yet counted when the app went to the background, restored
         * on return so they are not lost.
         */
        private long carriedMillis;

        private String liveTimeSp;
        /**
         * Running total in seconds; null until the first run parses liveTimeSp.
         */
        private Long onlineSeconds;

        private TimeTask(String liveTimeSp) {
            this.liveTimeSp = liveTimeSp;
            this.firstRun = true;
            // elapsedRealtime keeps rising through deep sleep and ignores wall-clock changes, so
            // spans can't go negative when the user changes the time.
            this.lastStartTime = SystemClock.elapsedRealtime();
        }

        @Override
        public synchronized void run() {
            try {
                logD("定时器轮询开始");
                // While in the background the run does nothing at all and lastStartTime stays
                // where it was.
                if(UserApp.isBackground()){
                    logD("应用在后台结束此次轮询");
                }else{
                    if (firstRun) {
                        firstRun = false;
                        // If the saved text is not a number, Long.valueOf throws and the catch
                        // below logs it. firstRun is already false and onlineSeconds stays null,
                        // so every later count is skipped.
                        onlineSeconds = Long.valueOf(liveTimeSp);
                        log("第一次运行，获取上次在线时长（秒）："+ onlineSeconds);
                    } else {
                        //获取距离上一次运行时间间隔
                        accumulateOnlineTime();
                    }
                }

            } catch (Exception ex) {
                log("定时器出现异常" + ex.getMessage());
            }
        }


        private void accumulateOnlineTime() {
            // Before the first run has loaded the saved total there is nothing to add to; the
            // span is left uncounted and is carried over to a later read.
            if (onlineSeconds == null) {
                return;
            }
            int du = getElapsedSeconds();
            // A gap under one second rounds down to 0 and is skipped; the fraction is carried over
            // to the next read.
            if (du <= 0) {//说明未运行
                return;
            }
            onlineSeconds += du;

            UserApp.curApp().setSharePrefParamValue(SP_KEY_LIVETIME,onlineSeconds+"");//记录在线信息
            log("将当前在线时长写入手机保存："+onlineSeconds);

            // The duration event takes milliseconds, hence du * 1000; app_run carries the same
            // span in seconds.
            BaseActivityHelper.onEventDuration("user_time","user_time" , du*1000);

            HashMap<String, Object> extarInfo = new HashMap<>();
            extarInfo.put("_duration", du);
            BaseActivityHelper.onNewEvent("app_run", extarInfo);

            if(timeCallbcks != null && !timeCallbcks.isEmpty()){
                for (TimeCallback tc : timeCallbcks){
                    if(tc!=null){
                        // Each callback gets the new total and the seconds just added, on the
                        // thread that made the count.
                        tc.onTimeUpdated(onlineSeconds,du);
                    }
                }
            }
        }
        private int getElapsedSeconds() {
            return (int) calcElapsedSeconds();
        }

        private long calcElapsedSeconds() {
            long nowTime = SystemClock.elapsedRealtime();
            // Example: lastStartTime 1000 ms and now 21500 ms gives 20500 / 1000 = 20 s, and the
            // reference point moves to 21000 ms, leaving 500 ms for later.
            long du = (nowTime - lastStartTime) / 1000;
            log("获取时间区间getDu:" + du);
            // Moves the reference point on by the whole seconds counted, so each elapsed span is
            // counted only once and the uncounted fraction is carried over to the next read.
            lastStartTime += du * 1000;
            return du;
        }

        public void markStart() {
            lastStartTime = SystemClock.elapsedRealtime();
        }

        public synchronized void onBackground() {
            accumulateOnlineTime();
            // After the count usually only the sub-second remainder is left, such as 500 ms. If
            // the total was never loaded, the whole span since the reference point is kept.
            carriedMillis = SystemClock.elapsedRealtime() - lastStartTime;
            stopRuning();
        }

        public synchronized void onForeground() {
            markStart();
            // Backdates the new reference point by the carried milliseconds so they join the next
            // span; time spent in the background is not counted.
            lastStartTime -= carriedMillis;
            // Restarts after one full period instead of at once.
            startRuning(DTIME*1000);
        }

        public synchronized void onFinish() {
            accumulateOnlineTime();
        }
    }
}
