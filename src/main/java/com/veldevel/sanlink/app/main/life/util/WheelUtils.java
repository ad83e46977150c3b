package com.veldevel.sanlink.app.main.life.util;

import android.content.Context;

public class WheelUtils {

    /** dp to pixels at the screen's density, rounded. */
    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
