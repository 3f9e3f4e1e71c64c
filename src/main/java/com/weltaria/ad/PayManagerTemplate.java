/*
 * Finds the pay implementation by reflection: getInstance loads com.weltaria.ad.PayManager and
 * calls its static getInstance, so callers get the subclass when it is present. On any failure it
 * logs an error and returns a new plain template each call, whose initInApplication only opens the
 * order database.
 */
package com.weltaria.ad;

import android.app.Application;
import android.support.annotation.Keep;

import com.weltaria.common.UserApp;

import java.lang.reflect.Method;

/**
 * 支付统一管理模板，具体的支付实现由子类 com.weltaria.ad.PayManager 提供
 */
@Keep
public class PayManagerTemplate {

    protected static final String TAG = "DBT-PayManager";

    public static PayManagerTemplate getInstance() {
        try {
            Class<?> payManagerClass = Class.forName("com.weltaria.ad.PayManager");
            Method getInstance = payManagerClass.getMethod("getInstance");
            // invoke(null) works because getInstance is static; if the returned object is not a
            // PayManagerTemplate, the cast throws into the catch.
            return (PayManagerTemplate) getInstance.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            UserApp.LogE("com.weltaria.ad.PayManager文件异常，请研发确定是否正常。");
            return new PayManagerTemplate();
        }
    }

    /**
     * Opens the order store, so PaySqliteHelper's singleton exists before any order is read or
     * updated.
     */
    public void initInApplication(Application app) {
        UserApp.LogD(TAG, "initInApplication");
        PaySqliteHelper.getInstance(app).getWritableDatabase();
    }
}
