package com.veldevel.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/** Screen sizes and dp conversion from the system metrics, and dimming an activity's window. */
public class ScreenUtil {

    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(float dp) {
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }

    /** The status bar's height in pixels, 0 when the system does not say. */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Sets the activity window's alpha, e.g. 0.5f behind a popup and 1 to restore it. */
    public static void setAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
