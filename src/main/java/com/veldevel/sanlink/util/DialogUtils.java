/*
 * Offers a static showDialog helper whose body performs no action.
 */
package com.veldevel.sanlink.util;

import android.content.Context;

/**
 * Function:      对话框
 */
public class DialogUtils {

    public static void showDialog(Context context){
    }
}
