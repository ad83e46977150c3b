package com.veldevel.lib.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/** Shows one toast at a time: a new message replaces the one on screen. */
public class ToastUtil {

    private static Toast sToast;

    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String message, int duration) {
        if (context == null || message == null) {
            return;
        }
        cancelToast();
        sToast = Toast.makeText(context.getApplicationContext(), message, duration);
        sToast.show();
    }

    /** A toast in the middle of the screen; duration as Toast's (0 short, 1 long). */
    public static void showCenter2(Context context, String message, int duration) {
        if (context == null || message == null) {
            return;
        }
        cancelToast();
        sToast = Toast.makeText(context.getApplicationContext(), message, duration);
        sToast.setGravity(Gravity.CENTER, 0, 0);
        sToast.show();
    }

    public static void cancelToast() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }
}
