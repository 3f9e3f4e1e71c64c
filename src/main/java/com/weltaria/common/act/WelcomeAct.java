/*
 * Launch activity that shows a progress view and asks the privacy manager for consent. On
 * agreement it starts the splash through the ad manager and polls every 100 ms until bIsInitReady
 * becomes 1. It then opens the first manifest activity that extends MainGameAct and finishes. A
 * decline finishes the screen at once, and both initSuccess and onDestroy remove the poll so it
 * cannot outlive the screen.
 */
package com.weltaria.common.act;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.PrivacyManager;
import com.weltaria.common.policy.PolicyCallback;
import com.weltaria.game.MainGameAct;

/**
 * Launch screen: privacy, then GDPR and the splash ad, then the game screen.
 */
public class WelcomeAct extends Activity {
    private static final String TAG = "DBT-WelcomeAct";
    // 待ち状態の確認間隔
    private static final long READY_CHECK_INTERVAL = 100;

    // 1: the splash is done and the game screen may start
    public int bIsInitReady = 0;

    /**
     * Makes initSuccess start the game screen at most once, even if the poll and a direct call
     * both reach it.
     */
    private boolean gameStarted = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable readyCheck = new Runnable() {
        @Override
        public void run() {
            // Nothing in this class sets the field; the loop re-posts itself every 100 ms until
            // the field is set to 1 from outside, so a value such as 2 keeps it waiting.
            if (bIsInitReady == 1) {
                initSuccess();
            } else {
                handler.postDelayed(this, READY_CHECK_INTERVAL);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_welcome);
        startProgressAnim();

        DBTClient.getManager(PrivacyManager.class).showPrivacy(this, new PolicyCallback() {
            @Override
            public void onPolicyResult(int result, String data) {
                // Only result 1 counts as agreement; any other code finishes the screen.
                if (result == 1) {
                    UserApp.LogD(TAG, "privacy agreed");
                    AdsManagerTemplate.getInstance().willInitSplash(WelcomeAct.this);
                    // Polling starts only after agreement, so the game screen cannot open before
                    // consent.
                    handler.post(readyCheck);
                } else {
                    UserApp.LogD(TAG, "privacy declined");
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdsManagerTemplate.getInstance().StarActResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsManagerTemplate.getInstance().StarActPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the poll before teardown so it does not run against a destroyed activity.
        handler.removeCallbacks(readyCheck);
        AdsManagerTemplate.getInstance().onDestroySplash(this);
        super.onDestroy();
    }

    /**
     * Starts the game screen once and leaves the launch screen.
     */
    public void initSuccess() {
        // Removed first so that a direct call also ends the poll.
        handler.removeCallbacks(readyCheck);
        if (gameStarted || isFinishing()) {
            return;
        }
        gameStarted = true;
        Class<?> gameAct = findGameAct();
        if (gameAct != null) {
            startActivity(new Intent(this, gameAct));
        } else {
            UserApp.LogE(TAG, "no game screen in the manifest");
        }
        // The launch screen finishes whether or not a game screen was started.
        finish();
    }

    /**
     * The game screen is the manifest's activity that is a MainGameAct.
     */
    private Class<?> findGameAct() {
        try {
            // Activities are listed in manifest order, and the first whose class extends
            // MainGameAct is used.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo ai : info.activities) {
                    try {
                        // The class is loaded without being initialised, so the static
                        // initialisers of activities that are not chosen do not run.
                        Class<?> cls = Class.forName(ai.name, false, getClassLoader());
                        if (MainGameAct.class.isAssignableFrom(cls)) {
                            return cls;
                        }
                    } catch (ClassNotFoundException ex) {
                        UserApp.LogE(TAG, "missing activity class " + ai.name);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            UserApp.LogE(TAG, ex.getMessage());
        }
        return null;
    }

    public void startProgressAnim() {
        View progress = findViewById(R.id.welcome_progress);
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    public void stopProgressAnim() {
        View progress = findViewById(R.id.welcome_progress);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }
}
