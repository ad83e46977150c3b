package com.veldevel.sanlink.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/** Asks for run-time permissions and turns the answer into one granted-or-not call. */
public class PermissionRequestUtil {

    public interface PermissionRequestListener {
        void onPermissionReqResult(int requestCode, boolean isAllGranted);
    }

    /**
     * True when all the permissions are held. Otherwise, from Android 6 on, the missing ones are
     * asked for under requestCode (when the context is an activity) and false is returned; the
     * answer comes to the activity's onRequestPermissionsResult.
     */
    public static boolean judgePermissionOver23(Context context, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        if (context instanceof Activity) {
            ((Activity) context).requestPermissions(missing.toArray(new String[0]), requestCode);
        }
        return false;
    }

    /** Tells the listener whether every permission of the answer was granted. */
    public static void solvePermissionRequest(PermissionRequestListener listener, int requestCode, int[] grantResults) {
        boolean granted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
        }
        listener.onPermissionReqResult(requestCode, granted);
    }
}
