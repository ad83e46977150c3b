/*
 * Turns a server error code into user feedback: 400 shows a no-permission toast, while -100, 300
 * and any other code show nothing.
 */
package com.veldevel.sanlink.app.main.me.mps;

import android.content.Context;

import com.veldevel.lib.util.ToastUtil;
import com.veldevel.sanlink.R;

/**
 * Mps错误提示工具类
 */
@SuppressWarnings("all")
public final class MPSErrorMessage {

    public static void showError(Context context, int errorCode) {
        switch (errorCode) {
            // These cases return silently, just as unlisted codes do.
            case -100:
            case 300:
                break;
            case 400:
                ToastUtil.show(context, context.getString(R.string.mps_no_permission));
                break;
        }
    }
}
