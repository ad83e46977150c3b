/*
 * Switches the status bar icons to dark or back on Flyme by reflection. It reads the private
 * dark-icon bit and the private meizuFlags field of WindowManager.LayoutParams, sets or clears
 * that bit in the window's current attributes and writes them back. It returns true only when
 * every reflective step succeeds; when a lookup or access throws, the error is logged and it
 * returns false.
 */
package com.veldevel.sanlink.util.statusbar;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;

/**
 * description ：flyme修改状态栏
 */
public class FlymeHelper implements IHelper {
    @Override
    public boolean setStatusBarLightMode(Activity activity, boolean light) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            try {
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag is a static field, so it is read with a null instance; meizuFlags is an
                // instance field and is read from lp.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (light) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Handing lp back through setAttributes makes the window apply the changed flag.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return result;
    }
}
