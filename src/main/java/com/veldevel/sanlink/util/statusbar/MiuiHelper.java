/*
 * Switches the status bar icons to dark or back on MIUI by reflection. It loads the MIUI
 * layout-params class, reads its dark-mode flag and calls the window's setExtraFlags with it. A
 * missing class, field or method, or a failing call, is logged and gives false; true means the
 * call went through.
 */
package com.veldevel.sanlink.util.statusbar;

import android.app.Activity;
import android.view.Window;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * description ：MIUI修改状态栏
 */
public class MiuiHelper implements IHelper {
    @Override
    public boolean setStatusBarLightMode(Activity activity, boolean light) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the object passed to getInt is not used.
                int darkModeFlag = field.getInt(layoutParams);
                // Both branches pass the flag as the second argument; only the first argument, the
                // flag or 0, decides whether dark icons are set or cleared.
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (light) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return result;
    }
}
