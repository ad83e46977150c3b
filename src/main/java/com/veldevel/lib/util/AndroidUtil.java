package com.veldevel.lib.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Shared Android helpers: request sequence numbers, the app channel, locale, emoji and string
 * checks, camera and gallery intents, and picture files.
 */
public class AndroidUtil {

    /** Request code of {@link #openCamera(Activity)}; the photo lands in CacheUtil's photoFile. */
    public static final int REQUEST_CAMERA = 303;
    /** Request code of {@link #openSystemGallery(Activity)}. */
    public static final int REQUEST_GALLERY = 305;
    /** Manifest meta-data key that holds the app-store (channel) code. */
    public static final String APP_STORE_KEY = "APP_STORE";

    /** Starts above the fixed sequence numbers that some requests use (up to about 1,100,000). */
    private static final AtomicLong SEQ = new AtomicLong(100000000L + System.currentTimeMillis() % 100000000L);

    /** A new sequence number for each request; replies carry it back. */
    public static long getSEQ() {
        return SEQ.incrementAndGet();
    }

    /** The channel code from the manifest's APP_STORE meta-data, 0 when it is not set. */
    public static int getAppStore(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle meta = info.metaData;
        return meta == null ? 0 : meta.getInt(APP_STORE_KEY, 0);
    }

    /** The installed version name, or "" if the package can't be read. */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isApkInDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** True when the app shows Chinese. */
    public static boolean isChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "zh".equals(locale.getLanguage());
    }

    /** "mail", "tel", "device" (a 32-character id) or "qlink_id", as the server types accounts. */
    public static String getAccountType(String account) {
        return StringUtil.getAccountType(account);
    }

    /** Newer when any dotted part of server is greater than current's, compared left to right. */
    public static boolean shouldUpdate(String server, String current) {
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(current)) {
            return false;
        }
        String[] s = server.trim().split("\\.");
        String[] c = current.trim().split("\\.");
        for (int i = 0; i < Math.max(s.length, c.length); i++) {
            int a = i < s.length ? AppUtil.parseInt(s[i].replaceAll("\\D", "")) : 0;
            int b = i < c.length ? AppUtil.parseInt(c[i].replaceAll("\\D", "")) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    /** True for a char outside the plain text ranges (emoji and surrogate halves). */
    public static boolean isEmojiCharacter(char codePoint) {
        return !((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)));
    }

    public static boolean isEmojiString(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (isEmojiCharacter(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The text without its emoji characters. */
    public static String replaceImojiString(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!isEmojiCharacter(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Length with each character outside ASCII counted twice. */
    public static int getStringLength(String text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return length;
    }

    /** True when the spans [start1, end1] and [start2, end2] overlap. */
    public static boolean isMux(long start1, long end1, long start2, long end2) {
        return start1 < end2 && start2 < end1;
    }

    /** Seconds to "yyyy-MM-dd". */
    public static String getNormalTime(Long seconds) {
        if (seconds == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    /** Seconds to "yyyy-MM-dd HH:mm". */
    public static String getNormalTime2(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** MD5 of the file's bytes as lower-case hex, null when it cannot be read. */
    public static String getByteMD5(String path) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return toHexString(digest.digest());
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isStorageAvailable() {
        return hasSdcard() && Environment.getExternalStorageDirectory().getFreeSpace() > 0;
    }

    /** The extension after the last dot of the path, "" when it has none. */
    public static String getImageFormat(String path) {
        if (path == null || !path.contains(".")) {
            return "";
        }
        return path.substring(path.lastIndexOf('.') + 1);
    }

    /** Rotation in degrees that the picture's EXIF orientation asks for. */
    public static int getBitmapDegree(String path) {
        return BitmapUtil.readPictureDegree(path);
    }

    /** Starts the camera; the picture is written to CacheUtil's photoFile (temp_photo.jpg). */
    public static void openCamera(Activity activity) {
        CacheUtil.getInstance().photoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(CacheUtil.getInstance().photoFile));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void openSystemGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /** A file path for a file: or content: uri, null when it has none. */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String data = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes the bytes to path, making its folder. */
    public static void onSavePhoto(byte[] data, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e("AndroidUtil", "onSavePhoto: " + e);
        }
    }

    /** Saves the bitmap as JPEG at path; true when written. */
    public static boolean saveMyBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                return written;
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** A dialog without title that shows the layout; not shown yet. */
    public static Dialog createDialog(Activity activity, View layout) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return dialog;
    }
}
