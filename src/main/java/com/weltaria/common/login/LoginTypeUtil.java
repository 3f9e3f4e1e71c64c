/*
 * Decides the login type from the AppLoginType config value, which defaults to 30, and the app
 * version type.
 */
package com.weltaria.common.login;

import android.content.Context;

import com.weltaria.ad.ConfigAccessor;
import com.weltaria.common.UserApp;

public class LoginTypeUtil {

    private static LoginTypeUtil instance;

    public static int getLoginType(Context context) {
        String appVerType = UserApp.getAppVerType();
        int loginType = ConfigAccessor.getInt("AppLoginType", 30);
        // For example, 30 with HIDDEN_LOGIN_BTN in the version type gives 0, while a value of 2 or
        // less passes through unchanged.
        if (appVerType.contains("HIDDEN_LOGIN_BTN") && loginType > 2) {
            return 0;
        }
        return loginType;
    }
}
