package com.weltaria.common.ct;

import com.weltaria.api.utils.ContextUtils;
import com.weltaria.common.UserApp;

/**
 * Resource ids by type and name, looked up in the app's R through the app context.
 */
public class ResUtils {

    /** -1 when the type or name is not found. */
    public static int getResId(String type, String name) {
        // UserApp.curApp() is null until UserApp.onCreate has run.
        return ContextUtils.getResId(UserApp.curApp(), type, name);
    }

    public static int getResourceId(String type, String name) {
        return getResId(type, name);
    }
}
