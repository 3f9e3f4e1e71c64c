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

        // When the app was restored, ads and payments are set up here before the requests below,
        // so PayManager.init runs twice on this path.
        if (UserApp.curApp().isRestored()) {
            AdsManager.getInstance().initAds(this);
            PayManager.getInstance().init(this);
        }

        AdsManager.getInstance().startRquestAds(this);
        PayManager.getInstance().init(this);
    }
}
