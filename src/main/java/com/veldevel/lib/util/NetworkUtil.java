/*
 * Reports connectivity from the active network only, giving false when the connectivity service or
 * an active network is missing.
 */
package com.veldevel.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /** True when a network is connected. */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that is still connecting counts as not connected.
        return info != null && info.isConnected();
    }
}
