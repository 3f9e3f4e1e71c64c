/*
 * Supplies one process-wide PermissionManager. On every call it first tries to obtain one by
 * reflection from ReplaceManager's static getInstance; if that fails, it returns a lazily created
 * base instance whose permission set is always empty.
 */
package com.weltaria.ad;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class PermissionManager {

    public static PermissionManager getInstance(){
        // Reflection runs before the cached instance is checked, so a working ReplaceManager
        // always wins; a missing class or a failed cast is printed and falls through.
        try {
            Class<?> mgrCls = Class.forName("com.weltaria.ad.ReplaceManager");
            Method getInstMethod = mgrCls.getMethod("getInstance");
            return (PermissionManager) getInstMethod.invoke(null);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (instance == null) {
            // Double-checked creation keeps concurrent first callers from building two instances.
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    public Set<String> getPermissions(){
        // Returns a new empty set on each call.
        return new HashSet<>();
    }

    public static PermissionManager instance;
}
