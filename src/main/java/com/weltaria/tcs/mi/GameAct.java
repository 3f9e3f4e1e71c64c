package com.weltaria.tcs.mi;

import android.os.Bundle;

import com.weltaria.ad.AdsManager;
import com.weltaria.ad.PayManager;
import com.weltaria.common.UserApp;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameAct extends Cocos2dxActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the app was restored, ads are set up here before the requests below.
        if (UserApp.curApp().isRestored()) {
            AdsManager.getInstance().initAds(this);
        }

        AdsManager.getInstance().startRquestAds(this);
        PayManager.getInstance().init(this);
    }
}
