package com.veldevel.sanlink.util;

import android.os.Build;

/**
 * Facts about the phone the app runs on.
 */
public class SystemUtil {

    public static String getSystemModel() {
        return Build.MODEL;
    }
}
