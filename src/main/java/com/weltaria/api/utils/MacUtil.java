/*
 * Reads the MAC address from the Wi-Fi service's current connection info. It returns "" when there
 * is no info or no address, or when any call throws, for example when the Wi-Fi service lookup
 * gives null.
 */
package com.weltaria.api.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class MacUtil {

    /**
     * The Wi-Fi MAC address, or "" when it cannot be read.
     */
    public static String getMacAddress(Context context) {
        try {
            // The Wi-Fi service is always looked up through the application context, whatever
            // context is passed.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            ApiLog.logDebug("API", "getMacAddress e : " + e.getMessage());
        }
        return "";
    }
}
