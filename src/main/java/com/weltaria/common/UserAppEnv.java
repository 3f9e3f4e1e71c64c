/*
 * Bridges the app to its native libraries: initStaticLibrary loads a C++ runtime and then
 * dbtclient and appJni, after which the native methods of the UserAppEnv singleton can be called.
 * Both getAppMain and the singleton depend on appContext being set first.
 */
package com.weltaria.common;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import com.weltaria.common.utils.CommonUtil;

@Keep
public class UserAppEnv {
    public native Object jniCall(String func, Object arg);

    public native boolean sendDataByDbtClient(String recverName, String key, String val, int cmd);

    public native String sendAndRecvByDbtClient(String recverName, String key, String val, int cmd);


    public static final String TAG = "DBT-UserAppEnv";

    public static Context getAppMain() {
        if (appContext == null) {
            throw new RuntimeException("Dbt Application is Null");
        }
        return appContext;
    }

    /**
     * Loads gnustl_shared and falls back to c++_shared only if that did not succeed; failing both
     * throws, and only then are dbtclient and appJni loaded.
     */
    public static void initStaticLibrary(Context cxt) {
        boolean ok = false;
        try{
            ok = CommonUtil.loadArmV7Library(cxt,"gnustl_shared");
        }catch (UnsatisfiedLinkError ule) {
            Log.w(TAG,"WARNING: Could not load gnustl_shared library!");
            ule.printStackTrace();
        }
        // ok stays false whether loadArmV7Library threw or returned false, so either outcome
        // triggers the fallback.
        if (!ok) {
            try{
                ok = CommonUtil.loadArmV7Library(cxt,"c++_shared");
            }catch (UnsatisfiedLinkError ule) {
                Log.w(TAG,"WARNING: Could not load c++_shared library!");
                ule.printStackTrace();
            }
        }
        if (!ok) {
            throw new RuntimeException("ERROR: Could not load Cocos2dx Shared library!");
        }

        try{
            CommonUtil.loadArmV7Library(cxt,"dbtclient");
            CommonUtil.loadArmV7Library(cxt, "appJni");
        } catch (UnsatisfiedLinkError ule) {
            ule.printStackTrace();
            throw new RuntimeException("WARNING: Could not load library!");
        }
    }

    static UserAppEnv appJni = null;

    public static synchronized UserAppEnv getAppEnv() {
        // getAppMain throws when appContext is unset instead of returning null, so an unset
        // context surfaces as that exception rather than a null return.
        if (getAppMain() == null) return null;
        if (appJni == null) {
            appJni = new UserAppEnv();
        }
        return appJni;
    }
    /**
     * Must be assigned before getAppMain or getAppEnv is called; nothing in this class sets it.
     */
    public static Context appContext = null;
}
