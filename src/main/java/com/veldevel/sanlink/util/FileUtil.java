package com.veldevel.sanlink.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's folders and file names: those of com.veldevel.lib.util.FileUtil, which it extends,
 * and the avatar, short video, video and welcome picture ones.
 */
public class FileUtil extends com.veldevel.lib.util.FileUtil {

    private static String dir(Context context, String name) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File path = new File(base, name);
        if (!path.exists()) {
            path.mkdirs();
        }
        return path.getPath();
    }

    /** The cached avatar picture of the user or file id. */
    public static String getAvatarPath(Context context, long id) {
        return String.format(Locale.US, "%s/%d.jpg", dir(context, "avatar"), id);
    }

    /** The folder of recorded short videos. */
    public static String getShortVideoPath(Context context) {
        return dir(context, "shortvideo");
    }

    /** The file of the name in the file folder. */
    public static String getFilePath(Context context, String name) {
        return String.format(Locale.US, "%s/%s", getFilePath(context), name);
    }

    /** The downloaded video of the name. */
    public static String getVideoFilePath(Context context, String name) {
        return String.format(Locale.US, "%s/%s", dir(context, "video"), name);
    }

    /** The downloaded first picture of a video, by its file id. */
    public static String getVideoImgFilePath(Context context, long thumbId) {
        return String.format(Locale.US, "%s/%d.jpg", dir(context, "video"), thumbId);
    }

    /** The welcome picture that shows from the start date on. */
    public static String getWelcomPage(Context context, String start) {
        return String.format(Locale.US, "%s/welcome_%s.jpg", dir(context, "welcome"), start);
    }

    /** A new picture name from the time, "yyyyMMddHHmmss.jpg". */
    public static String getJPGFileName() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".jpg";
    }

    /** The last part of the path, after its last '/'. */
    public static String fileName(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    /** Opens the file in an app that shows its type. */
    public static void openFile(Context context, File file) {
        String name = file.getName();
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US) : "";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            com.veldevel.lib.util.Log.e(TAG, "openFile: no app for " + type);
        }
    }
}
