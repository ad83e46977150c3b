package com.veldevel.sanlink.util.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/** Dark status bar text on a light bar, the way the phone's system does it. */
public class StatusBarHelper {

    /** type 1: MIUI, 2: Flyme, anything else: Android's own light status bar flag (6.0 on). */
    public static void statusBarLightMode(Activity activity, int type) {
        if (type == 1) {
            new MiuiHelper().setStatusBarLightMode(activity, true);
        } else if (type == 2) {
            new FlymeHelper().setStatusBarLightMode(activity, true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
