package com.veldevel.sanlink.util;

import android.content.Context;
import android.widget.Toast;

import com.veldevel.sanlink.manager.ErrorMsgManager;

/**
 * Turns a command's return code into what the user sees.
 */
public class CmdConvert {

    /**
     * Shows the message for a failed command's return code.
     */
    public static void showError(Context context, int code) {
        Toast.makeText(context, ErrorMsgManager.getString(context, code), Toast.LENGTH_SHORT).show();
    }
}
