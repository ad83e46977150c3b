package com.veldevel.sanlink.util.statusbar;

import android.app.Activity;

/**
 * description ：修改状态栏接口
 */
public interface IHelper {

    /**
     * 设置状态栏图标是否为深色
     *
     * @param activity 目标Activity
     * @param light    true为深色图标，false为清除深色图标
     * @return 设置是否成功
     */
    boolean setStatusBarLightMode(Activity activity, boolean light);
}
