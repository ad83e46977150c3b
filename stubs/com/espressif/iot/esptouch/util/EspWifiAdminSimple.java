/*
 * Stand-in for the ESPTouch smart-config library (not served by any registry): reads the phone's
 * current Wi-Fi network from Android's WifiManager.
 */
package com.espressif.iot.esptouch.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class EspWifiAdminSimple {

    private static WifiInfo connection(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi == null ? null : wifi.getConnectionInfo();
    }

    /** The SSID of the network the phone is on, without quotes; "" when there is none. */
    public static String getWifiConnectedSsid(Context context) {
        WifiInfo info = connection(context);
        String ssid = info == null || info.getSSID() == null ? "" : info.getSSID();
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return "<unknown ssid>".equals(ssid) ? "" : ssid;
    }

    /** The BSSID of the current network when its SSID is ssid, else null. */
    public static String getWifiConnectedBssid(Context context, String ssid) {
        WifiInfo info = connection(context);
        return info != null && getWifiConnectedSsid(context).equals(ssid) ? info.getBSSID() : null;
    }
}
