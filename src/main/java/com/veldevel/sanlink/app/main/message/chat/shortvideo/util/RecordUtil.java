/*
 * Static helpers for the short-video feature. They measure the screen, pull a frame or thumbnail
 * and the duration out of a video with Android media classes, and save bitmaps as files in the
 * thumb subfolder of the short-video folder. writeBitmap is the one place files are written:
 * compressBitmap decodes a saved image at a smaller size and writes it again through writeBitmap,
 * which gives it a new time-based name.
 */
package com.veldevel.sanlink.app.main.message.chat.shortvideo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.veldevel.lib.util.BitmapUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.util.FileUtil;
import com.veldevel.sanlink.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * description:视频录制功能的工具类
 */

public class RecordUtil {

    /**
     * Width divided by height of the default display in pixels. For example, 1080 by 1920 gives
     * 0.5625.
     */
    public static float getPhoneRatio(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float ratio = (float) width/(float) height;
        return ratio;
    }

    public static int getPhoneWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getPhoneHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 根据视频路径读取第一帧图像的bitmap
     * @param path
     * @return bitmap对象
     */
    public static Bitmap getBitmapFromVideoPath(String path) {

        // Any runtime failure gives null. The finally block releases the retriever on both paths.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();//获取第一帧图像的bitmap对象
        } catch (RuntimeException ex) {
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException ex) {
            }
        }
        return null;
    }

    /**
     * Returns whatever ThumbnailUtils produces for the given kind.
     */
    public static Bitmap getVideoThumb2(String path, int kind) {
        // 第一个参数 filePath：视频文件路径；
        // 第二个kind 用于指定缩略图种类：MINI_KIND(512x384) 或者 MICRO_KIND(96x96)；
        return ThumbnailUtils.createVideoThumbnail(path, kind);
    }

    /**
     * Asks for the full-screen thumbnail size, which is the frame the presenter later saves and
     * shrinks.
     */
    public static Bitmap getVideoThumb1(String path) {
        return getVideoThumb2(path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
    }

    /**
     * bitmap 转成图片文件
     * @param bitmap
     * @return
     */
    public static String writeBitmap(Context context,Bitmap bitmap) {
        // A recycled bitmap cannot be encoded, so it is refused in the same way as null.
        if (bitmap == null || bitmap.isRecycled()) {
            Log.i("1234", "图片为空，无法保存");
            return null;
        }

        //检查文件夹是否存在，不存在则创建文件夹
        File folder = new File(FileUtil.getShortVideoPath(context)  + File.separator + "thumb");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String name;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
        // The name is the current time to the millisecond, such as yyyyMMddHHmmssSSS followed by
        // .png.
        String fileName = dateFormat.format(System.currentTimeMillis());
        name = fileName + ".png";
        name = FileUtil.getShortVideoPath(context)  + File.separator + "thumb" + File.separator + name;

        try {
            FileOutputStream out = new FileOutputStream(name);
            try {
                // Encodes as JPEG at quality 100. The stream is closed in the finally block even
                // when encoding throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            Log.i("1234", "保存完成");
        } catch (Exception e) {
            e.printStackTrace();
            // Any write failure is printed and reported as null, not thrown.
            return null;
        }
        return name;
    }

    /**
     * 压缩bitmap,将压缩后的bitmap 写入到文件
     * @param context
     * @param path
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static String compressBitmap(Context context,String path,int reqWidth, int reqHeight) {
        // Bad input returns the given path unchanged, so the caller falls back to the original
        // file.
        if (TextUtils.isEmpty(path) || reqWidth <= 0 || reqHeight <= 0) {
            return path;
        }

        Bitmap bitmap = BitmapUtil.decodeBitmapFromPath(path, reqWidth, reqHeight);
        int orientation = BitmapUtil.readPictureDegree(path);
        // Only a positive degree value triggers rotation.
        if (orientation > 0) {
            bitmap = BitmapUtil.rotationImageView(orientation, bitmap);
        }

        String newpath = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            //压缩bitmap
            newpath = writeBitmap(context,bitmap);
            // Recycling comes after the write, because writeBitmap refuses recycled bitmaps. The
            // source file is left in place; the caller decides whether to delete it.
            bitmap.recycle();
        }

        return newpath;
    }


    /**
     * 尝试将空的bitmap写入指定路径，始终返回null
     * @param path
     * @return
     */
    public static Bitmap getPathBitmap(String path) {
        File file = new File(path);
        Bitmap bitmap = null;

        // Opening the stream creates or empties the file at path. Any exception is printed.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * 获取视频的时长（毫秒）
     * @param videoPath
     * @return
     */
    public static String getRingDuring(String videoPath){
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String duration = null;
        try {
            // A null path skips setting a data source.
            if (videoPath != null) {
                mmr.setDataSource(videoPath);
            }

            // Every failure is swallowed, leaving the result null. The retriever is released in
            // the finally block either way.
            duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        } catch (Exception ex) {

        } finally {
            try {
                mmr.release();
            } catch (IOException ex) {
            }

        }

        LogUtils
                .e("1234","duration "+duration);
        return duration;
    }

}
