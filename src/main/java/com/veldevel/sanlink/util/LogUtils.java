/*
 * Sends log lines to logcat and, while isLog2File is set, appends them to running_log.txt in a log
 * folder under the app's external podcasts directory. Each call prefixes the caller's source file
 * name and logs under the fixed TAG field, not the TAG argument. The file is rotated into numbered
 * copies once it passes 1 MiB.
 */
package com.veldevel.sanlink.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.sanlink.QHApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志文件打印
 */
public class LogUtils {

    public static boolean TEST = false;

    public static final boolean ISDEBUG = true;
    public static final String TAG = "hecp";

    /**
     * Controls file output only; logcat output is unaffected.
     */
    public static boolean isLog2File = true;


    public static void i(String TAG, String msg) {
        String className = "";
        try {
            // Frame 1 is the method that called this logger; a missing name or any exception
            // leaves an empty prefix.
            className = new Throwable().getStackTrace()[1].getFileName();
            if (className == null) className = "";
        } catch (Exception e) {
        }
        Log.i(LogUtils.TAG, className.replace(".java", "") + " -> " + msg);
        onLog2File(LogUtils.TAG, msg, className);
    }


    public static void e(String TAG, String msg) {
        String className = "";
        try {
            className = new Throwable().getStackTrace()[1].getFileName();
            if (className == null) className = "";
        } catch (Exception e) {
        }
        Log.e(LogUtils.TAG, className.replace(".java", "") + " -> " + msg);
        onLog2File(LogUtils.TAG, msg, className);
    }

    public static void d(String TAG, String msg) {
        String className = "";
        try {
            className = new Throwable().getStackTrace()[1].getFileName();
            if (className == null) className = "";
        } catch (Exception e) {
        }
        Log.d(LogUtils.TAG, className.replace(".java", "") + " -> " + msg);
        onLog2File(LogUtils.TAG, msg, className);
    }

    public static void w(String TAG, Throwable msg) {
        String className = "";
        try {
            className = new Throwable().getStackTrace()[1].getFileName();
            if (className == null) className = "";
        } catch (Exception e) {
        }
        // An empty info line carries the caller's file name ahead of the warning and its stack
        // trace.
        Log.i(LogUtils.TAG, className.replace(".java", "") + " -> " + "");
        Log.w(LogUtils.TAG, msg);
        // Only the message goes to the file; a null message is written as "null".
        onLog2File(LogUtils.TAG, msg.getMessage(), className);
    }

    /**
     * Shared formatters, used only inside the synchronized onLog2File.
     */
    public static final SimpleDateFormat LOG_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Length of running_log.txt read before the latest append, so rotation happens on the call
     * after the file passes the limit.
     */
    public static long fileSize;
    public static final SimpleDateFormat LOG_FILE = new SimpleDateFormat("yyyy-MM-dd");


    public static File getFilePath(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
    }

    /**
     * Above 1,048,576 bytes, renames running_log0..4 to running_log1..5 from the highest index
     * down, then renames running_log.txt to running_log1.txt so the next append starts a new file.
     */
    public static synchronized void SwitchFile() {
        if (fileSize > 1024 * 1024) {
            for (int i = 5; i > 0; i--) {
                File file = new File(getFilePath(QHApplication.getApplication()) + "/log/", "running_log" + (i - 1) + ".txt");
                if (file.exists()) {
                    file.renameTo(new File(getFilePath(QHApplication.getApplication()) + "/log/", "running_log" + i + ".txt"));
                }
            }
            File file = new File(getFilePath(QHApplication.getApplication()) + "/log/", "running_log" + ".txt");
            if (file.exists()) {
                file.renameTo(new File(getFilePath(QHApplication.getApplication()) + "/log/", "running_log" + 1 + ".txt"));
            }
        }
    }

    private static synchronized void onLog2File(String TAG, String msg, String className) {
        if (!isLog2File) return;
        Date date = new Date();
        String file = LOG_FILE.format(date);
        String time = LOG_SDF.format(date);


        // Line layout: timestamp, four spaces, caller file name, tag, four spaces, message.
        String write = time + "    " + className + " " + TAG + "    "
                + msg;
        File dir = new File(getFilePath(QHApplication.getApplication()) + "/log");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File logFile = new File(getFilePath(QHApplication.getApplication()) + "/log/", "running_log" + ".txt");
        // Runs before length() is read, so a file just rotated away measures 0.
        SwitchFile();
        FileWriter out = null;
        try {
            fileSize = logFile.length();
            out = new FileWriter(logFile, true);
            BufferedWriter bw = new BufferedWriter(out);
            bw.write(write);
            bw.newLine();
            bw.close();
            out.close();
        } catch (IOException e) {
            // An IOException is printed and the line dropped rather than passed to the caller.
            ThrowableExtension.printStackTrace(e);
            return;
        }
    }

}
