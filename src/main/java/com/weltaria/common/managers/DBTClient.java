/*
 * Process-wide registry that hands out one cached implementation per interface. registerManager
 * installs a reflectively created class wrapped in a proxy; otherwise getManager creates the
 * matching Test class. Register before the first getManager call for that interface, because
 * registerManager leaves an existing entry unchanged.
 */
package com.weltaria.common.managers;

import android.support.annotation.Keep;
import android.util.Log;

import com.weltaria.common.UserApp;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

@Keep
public class DBTClient {

    /**
     * Keyed by interface Class; getManager and registerManager lock on this map.
     */
    private static final Map<Class<?>, Object> managerCache = new HashMap<>();

    public static <T> T getManager(Class<T> clazz) {
        if (!clazz.isInterface()) {
            throw new IllegalArgumentException("clazz must be interface");
        }

        synchronized (managerCache) {
            T manager = (T) managerCache.get(clazz);
            if (manager == null) {
                // fall back to the "<interface>Test" stub implementation
                manager = (T) newInstance(clazz.getName() + "Test");
                if (manager == null) {
                    throw new IllegalArgumentException(clazz.getName() + " miss Test class");
                } else {
                    managerCache.put(clazz, manager);
                }
            }
            return manager;
        }
    }

    public static <T> void registerManager(Class<T> clazz, String implClazz) {
        if (!clazz.isInterface()) {
            throw new IllegalArgumentException("clazz must be interface");
        }

        synchronized (managerCache) {
            T manager = (T) managerCache.get(clazz);
            if (manager == null) {
                Object object = DBTClient.newInstance(implClazz);
                if (object != null) {
                    // The proxy implements only clazz and forwards each call to the created object
                    // through ManagerProxyHandler.
                    manager = (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, new ManagerProxyHandler(object));
                    managerCache.put(clazz, manager);
                } else {
                    // A missing or unconstructible class leaves the slot empty, so a later
                    // getManager call uses the Test class.
                    Log.d("DBT-Client", "没有配置：" + implClazz);
                }
            }
        }
    }

    /**
     * After removal, the next getManager call creates a fresh Test instance, or registerManager
     * can install a new one.
     */
    public static <T> void unregisterManager(Class<T> clazz) {
        managerCache.remove(clazz);
    }


    private static Object newInstance(String implClazz) {
        Object obj = null;
        try {
            Class<?> clazz = Class.forName(implClazz);
            // Needs a public no-argument constructor; any failure, including a missing class,
            // yields null.
            obj = clazz.getConstructor().newInstance();
        } catch (Exception e) {
            UserApp.LogD("该类不存在：" + implClazz);
        }
        return obj;
    }

}
