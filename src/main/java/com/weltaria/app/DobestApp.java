/*
 * Application subclass that, after UserApp's own setup, turns showlog off and, in the main
 * process, stops activity duration tracking before initialising the ad manager and then the
 * payment manager.
 */
package com.weltaria.app;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.PayManagerTemplate;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;

import java.util.ArrayList;
import java.util.List;

public class DobestApp extends UserApp {

    protected List<Class<?>> activityClasses = new ArrayList<Class<?>>();

    @Override
    public void onCreate() {
        super.onCreate();
        showlog = false;
    }

    @Override
    public void doInitAppInMainProcess() {
        super.doInitAppInMainProcess();

        BaseActivityHelper.openActivityDurationTrack(false);

        AdsManagerTemplate.getInstance().initAds(this);
        PayManagerTemplate.getInstance().initInApplication(this);
    }

}
