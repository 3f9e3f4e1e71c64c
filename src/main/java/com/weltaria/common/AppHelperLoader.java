/*
 * Supplies the app helper: getInstance first asks com.weltaria.common.UserAppHelper for its
 * instance by reflection, and otherwise returns a lazily created default whose hooks only log or
 * do nothing.
 */
package com.weltaria.common;

import android.app.Activity;
import android.app.Application;

import java.lang.reflect.Method;

public class AppHelperLoader {
    private static AppHelperLoader instance = null;

    public static synchronized AppHelperLoader getInstance() {
        try {
            Class<?> cls = Class.forName("com.weltaria.common.UserAppHelper");

            Method method = cls.getMethod("getInstance");
            Object helper = method.invoke(null);

            // The result must be an AppHelperLoader; if it is not, the ClassCastException is
            // caught and the default instance is used instead.
            return (AppHelperLoader) helper;
        } catch (Exception e) {
        }

        // Fall back to this default implementation when UserAppHelper is absent
        if (instance == null)
        {
            instance = new AppHelperLoader();
        }

        return instance;
    }

    public void init(Application application) {
        UserApp.LogD("UserAppHelperTemplate init");
    }

    public void onActivityCreate(Activity activity){

    }

    public void onActivityDestroy(Activity activity){

    }
}
