/*
 * Helpers for the media picker: an MD5 hex digest of a byte array, placement of a dialog at the
 * bottom of the screen, two MediaStore scans that turn local images and videos into Material
 * entries, and a mapping from robot type suffix to icon. Each scan queries external storage,
 * filters by MIME type and size, and numbers the kept results with consecutive ids that start past
 * a base taken from MPSManager. Each scan opens and closes its own cursor.
 */
package com.veldevel.sanlink.app.main.me.mps.util;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.me.mps.MPSManager;
import com.veldevel.sanlink.app.main.me.mps.entity.Material;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class MPSUtils {
    public static final int PAGE_SIZE = 20;

    /**
     * 文件md5 msg->32
     */
    public static String getByteMD5_32(byte[] s) {
        try {
            // Every Java platform must support MD5, so the null return below is reached only if
            // this lookup fails; a null array fails at s.length with NullPointerException.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s, 0, s.length);
            byte[] md = digest.digest();

            return AndroidUtil.toHexString(md);
        } catch (NoSuchAlgorithmException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * 设置dialog 在底部
     */
    public static void setDialogLocationAtBottom(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) {
            return;
        }
        // Clearing the decor view's padding lets the window reach the screen edges; any padding
        // from the theme would otherwise keep it inset even at full width.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (lp == null) {
            return;
        }
        // The window gets full width, a height that fits its content, and a bottom anchor, and
        // setAttributes applies the changed params. Each earlier null check returns without
        // changing anything.
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.width = LayoutParams.FILL_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }


    public static List<Material> getAllLocalPhotos(Context context, int mpsRecordCount) {

        // Ids start at the MPSManager count plus 1000 and grow by one for each kept image, so a
        // count of 3 gives 1003, 1004, and so on.
        long addCount = MPSManager.getInstance(context).getMpsRecordCount(mpsRecordCount) + 1000;
        List<Material> materials = new ArrayList<Material>();
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE,};

        String[] selectionArgs = new String[]{"image/jpeg", "image/png", "image/jpg",};

        // Reads only path, display name and size for rows whose MIME type matches any of the three
        // arguments, with the most recently modified first.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?", selectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " desc ");

        //判空
        if (cursor == null) {
            // A null cursor yields an empty list, not null.
            return materials;
        }

        // There is no catch here, so an exception in the loop reaches the caller, but the finally
        // still closes the cursor.
        try {
        while (cursor.moveToNext()) {
            Material ddFile = new Material();
            ddFile.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
            //图片大小
            long size;
            //图片路径
            String type;
            size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
            byte path[] = cursor.getBlob(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            // Drops the final byte of the DATA blob before building the path; an empty blob gives
            // a negative count and throws.
            type = new String(path, 0, path.length - 1);
            File file = new File(type);

            // Only images under 5 MB (5,242,880 bytes) are kept; larger ones are skipped without
            // using up an id.
            if (size < 5 * 1024 * 1024) {
                // lastModified returns 0 for a missing file, so such an entry shows the epoch in
                // the device's time zone.
                long modifiedDate = file.lastModified();
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String date = format.format(modifiedDate);

                ddFile.setTime(date);
                ddFile.setLogo(type);
                ddFile.setFilePath(type);
                ddFile.setFileSize(size);
                ddFile.setChecked(false);
                ddFile.setFileType(6);

                ddFile.setFileId(addCount++);
                ddFile.setUploadedSize(0);
                // The timestamp is the scan time in milliseconds as a string, not the file's date.
                ddFile.setTimeStamps(System.currentTimeMillis() + "");

                //判断title是否为空
                if (ddFile.getTitle() == null || "".equals(ddFile.getTitle())) {
                    // When DISPLAY_NAME is empty, the last path segment becomes the title, e.g.
                    // "/sdcard/DCIM/a.jpg" gives "a.jpg".
                    String logo = ddFile.getLogo();
                    if (!TextUtils.isEmpty(logo)) {
                        String[] strings = logo.split("/");
                        if (strings != null && strings.length > 0) {
                            ddFile.setTitle(strings[strings.length - 1]);
                        }
                    }
                }
                materials.add(ddFile);
            }
        }
        } finally {
            cursor.close();
        }
        return materials;
    }


    public static List<Material> getAllLocalVideos(Context context, int mpsRecordCount) {
        long addCount = MPSManager.getInstance(context).getMpsRecordCount(mpsRecordCount) + 1000;
        String[] projection = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE,};

        String[] selectionArgs = new String[]{"video/mp4", "video/3gp", "video/avi", "video/rmvb", "video/vob", "video/flv", "video/mkv", "video/mov",
                "video/mpg",};

        List<Material> materials = new ArrayList<Material>();
        // Nine MIME tests are joined with "or", one placeholder for each entry of selectionArgs,
        // and the newest additions come first. The placeholder count must match the array length.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=? or "
                        + MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE
                        + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=? or "
                        + MediaStore.Video.Media.MIME_TYPE + "=?", selectionArgs, MediaStore.Video.Media.DATE_ADDED + " DESC ");

        //判空
        if (cursor == null) {
            return materials;
        }
        try {

            while (cursor.moveToNext()) {
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

                // 600 MB is 629,145,600 bytes; files at or above it are skipped before any
                // Material or id is made.
                if (size >= 600 * 1024 * 1024) { // 限制为600兆
                    continue;
                }

                Material ddFile = new Material();

                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                // DURATION is in milliseconds, and formatting it in GMT+0 shows it as a clock
                // time, e.g. 125000 gives "00:02:05". HH is the hour of the day, so lengths of 24
                // hours or more wrap around.
                long videoTotalTime = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                ddFile.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                ddFile.setLogo(data);
                ddFile.setFilePath(data);

                ddFile.setChecked(false);
                ddFile.setFileType(2);

                ddFile.setFileId(addCount++);
                ddFile.setUploadedSize(0);
                ddFile.setTimeStamps(System.currentTimeMillis() + "");

                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

                formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                String sDateTime = formatter.format(videoTotalTime);

                ddFile.setTime(context.getString(R.string.video_len) + sDateTime);
                ddFile.setFileSize(size);


                //判断title是否为空
                if (ddFile.getTitle() == null || "".equals(ddFile.getTitle())) {
                    String logo = ddFile.getLogo();
                    if (!TextUtils.isEmpty(logo)) {
                        String[] strings = logo.split("/");
                        if (strings != null && strings.length > 0) {
                            ddFile.setTitle(strings[strings.length - 1]);
                        }
                    }
                }

                materials.add(ddFile);
            }
        } catch (Exception e) {
            // Unlike the image scan, any failure is logged and the items read so far are returned.
            ThrowableExtension.printStackTrace(e);
        } finally {
            cursor.close();
        }
        return materials;
    }


    /**
     * 获取对应的机器人图标
     */
    public static int getRobotIcon(String robotType) {
        // "_b" and "_be" map to the B icon and "_d" and "_de" to the D icon, e.g. "x_de" gives D.
        // Anything else, including null or empty, gets the A icon.
        if (!TextUtils.isEmpty(robotType)) {
            if (robotType.endsWith("_b") || robotType.endsWith("_be")) {
                //B的机器人图标
                return R.mipmap.b_robot_icon;
            }
            if (robotType.endsWith("_d") || robotType.endsWith("_de")) {
                //D的机器人图标
                return R.mipmap.d_robot_icon;
            }
        }
        return R.mipmap.a_robot_icon;
    }

}
