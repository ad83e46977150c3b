/*
 * Static helpers for files in app storage. They delete and measure files and directories
 * recursively, copy files byte for byte and format sizes as short strings. They also build paths
 * in per-category folders (download, record, image, dev, file) under the external cache directory,
 * creating each folder on demand and returning null when that cache directory is unavailable. Path
 * builders combine such a folder with a numeric id and an extension taken from a source path or
 * name. Other helpers build timestamped log and media file paths and map a file extension to a
 * drawable resource id.
 */
package com.veldevel.lib.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.veldevel.sanlink.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 文件工具类
 *
 * @ClassName: FileUtil
 */
public class FileUtil {

    public final static String TAG = "FileUtil";

    /**
     * 删除指定的文件或文件夹
     */
    public static void delete(File file) {
        // A missing file or directory is a no-op, so deleting the same path twice is harmless.
        if (!file.exists()) {
            return;
        }
        // Children are removed depth-first before the directory itself, because deleting a
        // non-empty directory fails; if listFiles returns null the directory delete is still
        // attempted.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    delete(f);
                }
            }
        }

        // The entry is first renamed to its absolute path with the current millisecond count
        // appended, and that renamed entry is deleted, so the original name is released before the
        // delete runs.
        File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
        // If the rename fails, the renamed path does not exist, so the following delete also fails
        // and the original stays in place; both failures are only logged.
        if (!file.renameTo(to)) {
            Log.i(TAG, "delete, file.renameTo failed");
        }
        if (!to.delete()) {
            Log.i(TAG, "delete, to.delete failed");
        }
    }

    /**
     * 根据文件路径删除文件
     */
    public static void delete(String path) {
        // Null or empty paths are ignored instead of being turned into a File.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        delete(new File(path));
    }

    /**
     * 拷贝文件
     */
    public static boolean copyFile(String oldPath, String newPath) {
        // Returns true only when the source exists and copying finished without an exception; a
        // missing source returns false without touching the target, and any exception is printed
        // and reported as false.
        try {
            File file = new File(oldPath);
            if (file.exists()) {
                InputStream inStream = new FileInputStream(file);
                try {
                    FileOutputStream fs = new FileOutputStream(newPath);
                    try {
                        // Copies in chunks of at most 1444 bytes; only the bytes actually read are
                        // written, so the last partial chunk is not padded, and read returning -1
                        // ends the loop.
                        byte[] buffer = new byte[1444];
                        int length;
                        while ((length = inStream.read(buffer)) != -1) {
                            fs.write(buffer, 0, length);
                        }
                        fs.flush();
                    } finally {
                        // The nested finally blocks close the output stream, then the input
                        // stream, even when a read or write throws.
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取文件夹或者文件的大小
     */
    public static long getFileSize(File file) {
        long size = 0;

        // Null or missing input counts as 0 bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        // A regular file reports its own length; a directory sums its children recursively, e.g.
        // files of 100 and 200 bytes plus a subfolder holding 50 give 350. Anything else, or an
        // unlistable directory, adds 0.
        if (file.isFile()) {
            return file.length();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    size += getFileSize(f);
                }
            }
        }
        return size;
    }

    /**
     * 文件大小转换成字符串长度
     */
    public static String fileSizeToString(long fileSize) {
        String size;
        // Thresholds are binary: 1023 gives "1023B", 1536 gives 1536/1024 = "1.50KB". The float
        // division is formatted with the default locale, so the decimal separator may be a comma.
        if (fileSize < 1024) { // [0,1024)B
            size = String.format(Locale.getDefault(), "%dB", fileSize);
        } else if (fileSize < 1024 * 1024) { // [1KB,1MB)
            size = String.format(Locale.getDefault(), "%1.2fKB", (float) fileSize / 1024);
        } else if (fileSize < 1024 * 1024 * 1024) { // [1MB,1GB)
            size = String.format(Locale.getDefault(), "%1.2fMB", (float) fileSize / 1024 / 1024);
        } else { // >=1GB
            // 1024 * 1024 * 1024 = 1073741824 still fits in an int, so the last threshold compares
            // correctly against the long size.
            size = String.format(Locale.getDefault(), "%1.2fGB", (float) fileSize / 1024 / 1024 / 1024);
        }
        return size;
    }

    public static String getSDPath() {
        String sdPath = null;

        // Returns the absolute external storage root only when its state is mounted; otherwise
        // null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 判断sd卡是否存在
            sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();// 获取根目录
        }
        return sdPath;
    }

    public static String getDownloadPath(Context context) {
        // The cache-folder getters share one pattern: external cache dir plus a fixed subfolder,
        // created with mkdirs when missing (its result is not checked), or null when
        // getExternalCacheDir returns null.
        File file = context.getExternalCacheDir();
        if (file != null) {
            File path = new File(file.getPath() + File.separator + "download");
            if (!path.exists()) {
                path.mkdirs();
            }
            return path.getPath();
        }
        return null;
    }

    /**
     * 获取录音缓存目录
     */
    public static String getRecordPath(Context pContext) {
        File file = pContext.getExternalCacheDir();
        if (file != null) {
            File path = new File(file.getPath() + File.separator + "record");
            if (!path.exists()) {
                path.mkdirs();
            }
            return path.getPath();
        }
        return null;
    }

    public static String getRecordPath(Context pContext, long pId) {
        // Produces "<record folder>/<id>.amr", e.g. id 42 gives ".../record/42.amr"; a null folder
        // is formatted as the text "null".
        return String.format(Locale.getDefault(), "%s/%d.amr", getRecordPath(pContext), pId);
    }

    /**
     * 获取图片缓存根目录
     */
    public static String getImagePath(Context pContext) {
        File file = pContext.getExternalCacheDir();
        if (file != null) {
            File path = new File(file.getPath() + File.separator + "image");
            if (!path.exists()) {
                path.mkdirs();
            }
            return path.getPath();
        }
        return null;
    }

    /**
     * 生成图片路径
     *
     * @param pContext
     * @param pPath  原路径或url
     * @param pId      消息或数据id
     */
    public static String getImagePath(Context pContext, String pPath, long pId) {
        // 获取图片的后缀
        String tail;
        // The extension defaults to jpg when the path is empty, has no dot, or its last dot comes
        // before its last slash (the dot is in a folder name). For example "cache.d/photo" gives
        // jpg, while "dir/p.png" with id 7 gives "<image folder>/7.png".
        if (TextUtils.isEmpty(pPath) || !pPath.contains(".") || pPath.lastIndexOf(".") < pPath.lastIndexOf("/")) {
            tail = "jpg";
        } else {
            tail = pPath.substring(pPath.lastIndexOf(".") + 1, pPath.length());
        }

        return String.format(Locale.getDefault(), "%s/%d.%s", getImagePath(pContext), pId, tail);
    }

    public static String getImagePath(Context pContext, long pId) {
        // An empty source path makes the extension fall back to jpg.
        return getImagePath(pContext, "", pId);
    }

    /**
     * 获取APK,XML,zip存放目录
     */
    public static String getDevPath(Context pContext) {
        File file = pContext.getExternalCacheDir();
        if (file != null) {
            File path = new File(file.getPath() + File.separator + "dev");
            if (!path.exists()) {
                path.mkdirs();
            }
            return path.getPath();
        }
        return null;
    }

    public static String getDevPath(Context pContext, String pPath, long pId) {
        // 拷贝一份进行修改
        String name = pPath;
        // With a dot, everything before the last dot is replaced by the id and the extension keeps
        // its dot: "app.apk" with id 5 becomes "5.apk". Without a dot the name is kept unchanged,
        // and a null name is formatted as "null".
        if (!TextUtils.isEmpty(name) && name.contains(".")) {
            name = String.valueOf(pId) + name.substring(name.lastIndexOf("."));
        }

        return String.format(Locale.getDefault(), "%s/%s", getDevPath(pContext), name);
    }

    /**
     * 获取文件存放目录
     */
    public static String getFilePath(Context pContext) {
        File file = pContext.getExternalCacheDir();
        if (file != null) {
            File path = new File(file.getPath() + File.separator + "file");
            if (!path.exists()) {
                path.mkdirs();
            }
            return path.getPath();
        }
        return null;
    }

    public static String getFilePath(Context pContext, String pPath, long pId) {
        // 拷贝一份进行修改
        String name;

        if (!TextUtils.isEmpty(pPath) && pPath.contains(".")) {
            name = String.valueOf(pId) + pPath.substring(pPath.lastIndexOf("."));
        } else {
            // 不含有后缀的文件，直接重命名文件
            name = String.valueOf(pId);
        }

        return String.format(Locale.getDefault(), "%s/%s", getFilePath(pContext), name);
    }

    /**
     * 递归获取一个不存在的文件路径
     *
     * @param pContext
     * @param pPath    原文件路径
     * @param pPos     当前第几次递归
     */
    private static String getNewFileName(Context pContext, String pPath, int pPos) {
        // A null or empty name is returned as given, without touching the file folder.
        if (TextUtils.isEmpty(pPath)) {
            return pPath;
        }
        String path;

        // The first attempt uses the name unchanged. Later attempts insert "(n)" after the base
        // name, which runs up to the first dot: "photo.jpg" at attempt 2 becomes "photo(2).jpg".
        if (pPos == 0) {
            path = String.format(Locale.getDefault(), "%s/%s", getFilePath(pContext), pPath);
        } else {
            String baseName;
            if (pPath.contains(".")) {
                baseName = pPath.substring(0, pPath.indexOf("."));
            } else {
                baseName = pPath;
            }

            path = pPath.replace(baseName, baseName + "(" + pPos + ")");

            path = String.format(Locale.getDefault(), "%s/%s", getFilePath(pContext), path);
        }
        Log.i(TAG, "path=" + path);

        File file = new File(path);
        // Each existing candidate recurses with the next counter, so the call depth grows with the
        // number of taken names.
        if (file.exists()) {
            pPos++;
            return getNewFileName(pContext, pPath, pPos);
        } else {
            return path;
        }
    }

    /**
     * 用于获取外置存储的私有目录
     */
    public static File getExternalFile(Context context) {
        // A null context is logged and yields null.
        if (null == context) {
            Log.i(TAG, "context not null.");
            return null;
        }
        //获取外置存储的私有Podcasts目录
        File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
        if (downloadDir != null && !downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return downloadDir;
    }

    public static File getExternalLogFile(Context context) {
        if (null == context) {
            Log.i(TAG, "context not null.");
            return null;
        }
        //获取外置存储的私有Podcasts目录
        File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
        if (downloadDir == null) {
            return null;
        }

        // Names the file "log/<timestamp>_<6 hex chars>.txt" under that folder. Only the parent
        // folder is created; the file itself is not, and null is returned if the parent cannot be
        // made.
        File logFile = new File(downloadDir, "log" + File.separator + getCrashFileName(System.currentTimeMillis()) + ".txt");
        File parent = logFile.getParentFile();
        if (!parent.exists() && !parent.mkdirs()) {
            return null;
        }
        return logFile;
    }

    public static String getFileJpgPath(Context context) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // The name has one-second resolution, so two calls within the same second return the same
        // path.
        String filename = sf.format(System.currentTimeMillis());
        return String.format("%s/%s.jpg", FileUtil.getFilePath(context), filename);
    }

    private static String getCrashFileName(long timestamp) {
        String crashFileName;
        try {
            final Date dt = new Date(timestamp);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
            // Hyphens replace colons in the time, and the first 6 hex characters of a random UUID
            // with its dashes removed are appended, so logs made in the same second get different
            // names. Any formatting exception falls back to the plain name "log".
            crashFileName = simpleDateFormat.format(dt) + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 6);
        } catch (Exception e) {
            crashFileName = "log";
        }
        return crashFileName;
    }

    /** Create a File for saving an image or video */
    public static File getOutputMediaFile(String pPath) {
        String name = "";

        // Keeps the source extension, including its dot, after the current epoch milliseconds;
        // otherwise it uses the milliseconds plus ".jpg".
        if (!TextUtils.isEmpty(pPath) && pPath.contains(".")) {
            name = String.valueOf(new Date().getTime()) + pPath.substring(pPath.lastIndexOf("."));
        } else {
            name = String.format(Locale.getDefault(), "%d.jpg", new Date().getTime());
        }
        try {
            // Uses a fixed subfolder of the public Pictures directory; null is returned when it
            // cannot be created or any exception occurs. Only a File object is returned; nothing
            // is written.
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "sanklink");
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.i(TAG, "没有写权限");
                    return null;
                }
            }
            return new File(mediaStorageDir, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static File getOutputMediaFile() {
        // An empty path selects the ".jpg" default.
        return getOutputMediaFile("");
    }

    /**
     * 根据文件拓展名获取图标
     *
     * @param pFileName 文件名
     * @return 文件拓展名对应的图标资源id，默认返回文件图标
     */
    public static int getFileResId(String pFileName) {
        String postfix;
        int resId = R.drawable.icon_file;
        // The extension includes the dot and is matched case-insensitively, so "Report.DOCX" gives
        // the word icon. A name with no dot, or an extension not listed, gets the generic file
        // icon.
        if (!TextUtils.isEmpty(pFileName) && pFileName.contains(".")) {
            postfix = pFileName.substring(pFileName.lastIndexOf("."), pFileName.length());
        } else {
            return resId;
        }

        if (".txt".equalsIgnoreCase(postfix) || ".text".equalsIgnoreCase(postfix) || ".xml".equalsIgnoreCase(postfix) || ".java".equalsIgnoreCase(postfix)) {
            resId = R.drawable.icon_file_txt;
        } else if (".doc".equalsIgnoreCase(postfix) || ".docx".equalsIgnoreCase(postfix)) {
            resId = R.drawable.icon_file_word;
        } else if (".xls".equalsIgnoreCase(postfix) || ".xlsx".equalsIgnoreCase(postfix)) {
            resId = R.drawable.icon_file_excel;
        } else if (".ppt".equalsIgnoreCase(postfix) || ".pptx".equalsIgnoreCase(postfix)) {
            resId = R.drawable.icon_file_ppt;
        } else if (".mp3".equalsIgnoreCase(postfix) || ".wma".equalsIgnoreCase(postfix)) {
            resId = R.drawable.icon_file_music;
        } else if (".zip".equalsIgnoreCase(postfix) || ".rar".equalsIgnoreCase(postfix)) {
            resId = R.drawable.icon_file_zip;
        } else if (".mp4".equalsIgnoreCase(postfix) || ".rm".equalsIgnoreCase(postfix) || ".rmvb".equalsIgnoreCase(postfix) || ".mkv".equalsIgnoreCase(postfix) || ".avi".equalsIgnoreCase(postfix)) {
            resId = R.drawable.icon_file_video;
        } else if (".jpg".equalsIgnoreCase(postfix) || ".png".equalsIgnoreCase(postfix) || ".bmp".equalsIgnoreCase(postfix) || ".jpeg".equalsIgnoreCase(postfix)) {
            resId = R.drawable.icon_file_picture;
        } else if (".apk".equalsIgnoreCase(postfix)) {
            resId = R.drawable.icon_file_apk;
        } else if (".pdf".equalsIgnoreCase(postfix)) {
            resId = R.drawable.icon_file_pdf;
        } else if (".gif".equalsIgnoreCase(postfix)) {
            resId = R.drawable.icon_file_gif;
        }
        return resId;
    }
}
