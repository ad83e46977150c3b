/*
 * Debug and test helpers. getDbFiles copies every app database to a mydbs folder on external
 * storage on an I/O thread, then asks the media scanner to index each copy on the main thread.
 * insertTestUser fills the friend table with generated users and then calls getDbFiles, so the
 * export runs after the inserts. generate and generateXmlFile write per-resolution dimens files of
 * pixel values scaled from a 1080x1920 base. modify, readcontent and writeback rewrite dp values
 * in layout XML into references to those x_ and y_ names. The search methods walk external storage
 * collecting .jpg and .jpeg paths.
 */
package com.veldevel.sanlink.util;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.db.FriendDBManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 生成分辨率文件,帮助测试
 *
 */
public final class SeeDBUtils {
    /**
     * Semicolon-separated width,height pairs; generate splits on ';' then ',' and parses each
     * half, so a malformed pair throws NumberFormatException.
     */
    private static final String SUPPORT_DIMESION = "240,320;320,480;480,800;720,1280;1080,1920;1440,2560";
    /**
     * Reference design size: generateXmlFile scales x_1 to x_1080 by dispW / baseW, and y_1 to
     * y_1920 by dispH / baseH.
     */
    private int baseW = 1080;
    private int baseH = 1920;
    private String supportStr = SUPPORT_DIMESION;
    /**
     * Output root, relative to the process working directory; generate creates it with mkdir, so
     * its parent must already exist.
     */
    private String dirStr = "./res";
    /**
     * {0} is filled with the display height and {1} with the width, so a 720x1280 pair gives
     * values-1280x720.
     */
    private static final String VALUE_TEMPLATE = "values-{0}x{1}";
    //正值模板
    private static final String WTemplate = "<dimen name=\"x_{0}\">{1}px</dimen>\n";
    /**
     * In each dimen template {0} is the index and {1} the pixel value.
     */
    private static final String HTemplate = "<dimen name=\"y_{0}\">{1}px</dimen>\n";
    //负值模板
    private static final String W_Template = "<dimen name=\"x__{0}\">-{1}px</dimen>\n";
    /**
     * Negative names add a second underscore, as in x__N or y__N, which matches what readcontent
     * writes when a converted size is below zero.
     */
    private static final String H_Template = "<dimen name=\"y__{0}\">-{1}px</dimen>\n";

    /**
     * Private, so instances can be created only inside this class.
     */
    private SeeDBUtils() {

    }


    /**
     * 从数据库导出数据库文件到sd卡
     */
    public static void getDbFiles(final Context context) {
        // Without mounted external storage the method does nothing; the database list is not even
        // read.
        boolean mSdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());//判断sd卡是否存在
        if (mSdCardExist) {
            CompositeDisposable mSubscriber = new CompositeDisposable();

            // just(1) only triggers the chain: the copying runs inside map on Schedulers.io(), and
            // the resulting path array is delivered on the main thread.
            mSubscriber.add((Flowable.just(1).map(new Function<Integer, String[]>() {
                @Override
                public String[] apply(Integer integer) throws Exception {
                    // databaseList gives bare names, and getDatabasePath turns each one into its
                    // file in the app's database directory. With no databases the arrays are
                    // empty, so only the folder is created and nothing is broadcast.
                    String[] dbNames = context.getApplicationContext().databaseList();
                    File[] dbFiles = new File[dbNames.length];
                    String[] filePaths = new String[dbNames.length];
                    int i = 0;
                    for (String dbName : dbNames) {
                        LogUtils.e(null, "db=" + dbName);
                        dbFiles[i] = context.getApplicationContext().getDatabasePath(dbName);
                        i++;
                    }
                    // Copies keep their file names, so a database named X lands at <external
                    // storage>/mydbs/X. An earlier copy is replaced, because FileOutputStream
                    // truncates its target.
                    String destPath = Environment.getExternalStorageDirectory() + "/mydbs/";
                    File destDir = new File(destPath);
                    if (!destDir.exists()) {
                        destDir.mkdirs();
                    }

                    for (i = 0; i < dbFiles.length; i++) {

                        copySdcardFile(dbFiles[i].getPath(), destPath + dbFiles[i].getName());
                        filePaths[i] = destPath + dbFiles[i].getName();
                    }
                    return filePaths;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String[]>() {
                        @Override
                        public void accept(String[] strings) throws Exception {
                            // Each copied path gets an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast so
                            // the media scanner indexes the new file.
                            for (String str : strings) {
                                Intent scanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                scanner.setData(Uri.fromFile(new File(str)));
                                context.sendBroadcast(scanner);
                            }
                        }
                    })));
        }
    }


    /**
     * Streams the file in 1 KB chunks. Returns 0 on success, or -1 on any exception, such as a
     * missing source or an unwritable target. try-with-resources closes both streams on either
     * path.
     */
    private static int copySdcardFile(String fromFile, String toFile) {
        try (InputStream fosfrom = new FileInputStream(fromFile);
             OutputStream fosto = new FileOutputStream(toFile)) {
            byte bt[] = new byte[1024];
            int c;
            // read returns -1 at end of stream, which ends the loop. Only the c bytes actually
            // read are written, so the last, shorter chunk is not padded.
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c); //将内容写到新文件当中
            }
            fosfrom.close();
            fosto.close();
            return 0;

        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * 插入测试数据
     */
    public static void insertTestUser(final Context context) {
        // Runs the inserts on an I/O thread. When the map finishes, getDbFiles is called on the
        // main thread, so the exported copy already holds the new rows.
        CompositeDisposable mSubscriber = new CompositeDisposable();
        mSubscriber.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                FriendDBManager friendDBManager = FriendDBManager.getInstance(context);
                // Covers 800001 to 800599, i.e. 599 users. The uid, account suffix and phone
                // suffix all come from i; for example, i = 800001 gives account800001 and tel
                // 15820800001.
                for (int i = 800001; i < 800600; i++) {
                    UserInfo detailBean = new UserInfo();
                    detailBean.setUid(i);
                    detailBean.setAccount("account" + i);
                    detailBean.setTel("15820" + i);
                    // Nicknames fall into three bands by uid, each a fixed prefix followed by i:
                    // 800001–800199 (199 users), 800200–800499 (300) and 800500–800599 (100).
                    if (i < 800200) {
                        detailBean.setNickname("张曼玉" + i);
                    } else if (i > 800199 && i < 800500) {
                        detailBean.setNickname("张国荣" + i);
                    } else {
                        detailBean.setNickname("李小明" + i);
                    }
                    detailBean.setSex(0);
                    detailBean.setAvatarId(3041L);
                    detailBean.setType("qlink");
                    detailBean.setPermission(0);
                    // Every row goes through updateBaseInfo on the shared manager; how an existing
                    // uid is handled is up to that manager.
                    friendDBManager.updateBaseInfo(detailBean);
                }
                return 0;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer value) throws Exception {
                        getDbFiles(context);
                    }
                }));
    }

    /**
     * Creates the output root, then writes one values folder per configured pair, which is six
     * folders with the default list. The absolute root path is printed to standard output.
     */
    private void generate() {
        File res = new File(dirStr);
        if (!res.exists()) {
            res.mkdir();
        }
        System.out.println(res.getAbsoluteFile());
        String[] dimens = supportStr.split(";");
        for (String dimen : dimens) {
            String[] dw_dh = dimen.split(",");
            generateXmlFile(Integer.parseInt(dw_dh[0]), Integer.parseInt(dw_dh[1]));
        }
    }

    /**
     * 生成dimens布局文件
     */
    private void generateXmlFile(int dispW, int dispH) {
        // Builds two resource documents for one display size. Width entries x_1 to x_1080 are
        // scaled by dispW / baseW, and height entries y_1 to y_1920 by dispH / baseH. Each
        // positive entry is followed by its negative x__ or y__ twin.
        StringBuffer wContent = new StringBuffer();
        String wTemplate = "";
        wContent.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "\n");
        wContent.append("<resources>");
        // For dispW = 720 the rate is about 0.6667. i = 100 gives 100 * 0.6667 * 100 = 6666.67,
        // cut to 6666, so x_100 is 66.66px and x__100 is -66.66px. Values are truncated to two
        // decimals, not rounded.
        float rate = dispW * 1.0f / baseW;
        float vw = 0.0f;
        // The loop stops before baseW, and the final entry is written separately with the exact
        // target size, so x_1080 is always dispW px with no float error.
        for (int i = 1; i < baseW; i++) {
            wTemplate = WTemplate.replace("{0}", i + "");
            vw = ((int) (i * rate * 100)) / 100f;
            wContent.append(wTemplate.replace("{1}", vw + ""));
            wContent.append(W_Template.replace("{0}", i + "").replace("{1}", vw + ""));
        }
        wContent.append(WTemplate.replace("{0}", baseW + "").replace("{1}", dispW + ""));
        wContent.append(W_Template.replace("{0}", baseW + "").replace("{1}", dispW + ""));
        wContent.append("</resources>");


        StringBuffer hContent = new StringBuffer();
        String hTemplate = "";
        hContent.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "\n");
        hContent.append("<resources>");
        // The same truncation applies to heights; for dispH = 1280, y_1920 is exactly 1280px.
        rate = dispH * 1.0f / baseH;
        float vh = 0.0f;
        for (int i = 1; i < baseH; i++) {
            hTemplate = HTemplate.replace("{0}", i + "");
            vh = ((int) (i * rate * 100)) / 100f;
            hContent.append(hTemplate.replace("{1}", vh + ""));
            hContent.append(H_Template.replace("{0}", i + "").replace("{1}", vh + ""));
        }
        hContent.append(HTemplate.replace("{0}", baseH + "").replace("{1}", dispH + ""));
        hContent.append(H_Template.replace("{0}", baseH + "").replace("{1}", dispH + ""));
        hContent.append("</resources>");


        //生成文件夹
        String temp = VALUE_TEMPLATE.replace("{0}", dispH + "").replace("{1}", dispW + "");
        // mkdir creates only this last level, so dirStr must already exist, which generate
        // ensures. If the folder is missing, the FileOutputStream below throws
        // FileNotFoundException, which is only printed.
        File dimenDir = new File(dirStr + File.separator + temp);
        dimenDir.mkdir();
        // Width names go to dimens_x.xml and height names to dimens_y.xml; both files are
        // overwritten on every run.
        File widthXmlFile = new File(dimenDir.getAbsolutePath(), "dimens_x.xml");
        File heightXmlFile = new File(dimenDir.getAbsolutePath(), "dimens_y.xml");

        try {
            PrintWriter writer = new PrintWriter(new FileOutputStream(widthXmlFile));
            writer.print(wContent.toString());
            writer.close();
            writer = new PrintWriter(new FileOutputStream(heightXmlFile));
            writer.print(hContent.toString());
            writer.close();

        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Converts only the files directly inside <external storage>/res, not subfolders. A missing or
     * unreadable folder makes listFiles return null, and the method returns before any thread is
     * created.
     */
    public void modify(Context context) {
        final String path = Environment.getExternalStorageDirectory() + "/res";
        final File files[] = new File(path).listFiles();
        if (files == null) {
            return;
        }
        // A one-thread pool runs the whole batch off the caller's thread. shutdown right after
        // execute lets that single task finish but accepts no new ones.
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        Runnable modifyRunnable = new Runnable() {
            @Override
            public void run() {
                for (File ff : files) {
                    // The test is endsWith("xml") with no dot, so any name ending in those three
                    // letters qualifies.
                    if (ff.getPath().endsWith("xml")) {
                        String readContent = readcontent(ff.getPath());
                        // A null result means reading or parsing failed; the file is then left as
                        // it was rather than overwritten.
                        if (readContent != null) {
                            writeback(ff.getPath(), readContent);
                        }
                    }
                }
            }
        };
        executorService.execute(modifyRunnable);
        executorService.shutdown();
    }

    private String readcontent(String path) {
        StringBuffer sb = new StringBuffer();
        BufferedReader bufr = null;
        try {
            bufr = new BufferedReader(new FileReader(path));
            String line = null;
            while ((line = bufr.readLine()) != null) {
                // A line is converted only if it contains dp followed by a quote. The value is
                // taken between the first and last quote on the line, so one quoted attribute per
                // line is expected. With two attributes the substring spans both, parseFloat
                // throws, and the whole file returns null.
                int index = line.indexOf("dp\"");
                if (index != -1) {
                    int dpIndex1 = line.indexOf("\"");
                    int dpIndex2 = line.lastIndexOf("\"");
                    String dp = line.substring(dpIndex1 + 1, dpIndex2);
                    float dpSize = Float.parseFloat(dp.replace("dp", ""));
                    // Zero dp is kept as written, since the generated files have no x_0 or y_0.
                    if (dpSize == 0) {
                        sb.append(line);
                    } else {
                        // Example: android:layout_width="16dp" gives dp = "16dp" and dpSize 16. If
                        // dip2px returns 48, the line becomes android:layout_width="@dimen/x_48":
                        // text before the first quote and from the last quote on is kept.
                        int pxSize = ScreenUtil.dip2px(dpSize);
                        // width, Left or Right picks x names; height, Top or Bottom picks y names;
                        // anything else, such as textSize, falls back to x. The width test runs
                        // first, so a line matching both groups uses x. A negative size becomes
                        // x__N or y__N, where N is its absolute value.
                        if (line.indexOf("width") != -1
                                || line.indexOf("Left") != -1 || line.indexOf("Right") != -1) {
                            sb.append(line.substring(0, dpIndex1) + "\"@dimen/x_" + (pxSize < 0 ? "_" : "") + Math.abs(pxSize) + line.substring(dpIndex2));
                        } else if (line.indexOf("height") != -1 || line.indexOf("Top") != -1 || line.indexOf("Bottom") != -1) {
                            sb.append(line.substring(0, dpIndex1) + "\"@dimen/y_" + (pxSize < 0 ? "_" : "") + Math.abs(pxSize) + line.substring(dpIndex2));
                        } else {
                            sb.append(line.substring(0, dpIndex1) + "\"@dimen/x_" + (pxSize < 0 ? "_" : "") + Math.abs(pxSize) + line.substring(dpIndex2));
                        }
                    }
                } else
                    sb.append(line);
                // Every line, the last included, ends in CRLF, whatever line ends the input used.
                sb.append("\r\n");
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // This null is what makes modify skip the file.
            return null;
        } finally {
            if (bufr != null) {
                try {
                    bufr.close();
                } catch (IOException e) {

                }
            }
        }
        return sb.toString();
    }

    /**
     * FileWriter truncates the file before writing input; failures are printed, not thrown.
     */
    private void writeback(String path, String input) {
        BufferedWriter bufw = null;
        try {
            bufw = new BufferedWriter(new FileWriter(path));
            bufw.write(input);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (bufw != null) {
                try {
                    bufw.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Breadth-first walk of external storage using a FIFO queue. Subdirectories go to the back of
     * the queue, and .jpg or .jpeg files, matched case-insensitively, are added to a local list.
     * No recursion is used, so a deep tree does not grow the call stack.
     */
    public static void searchFileLinkList() {
        LinkedList<File> queue = new LinkedList<>();
        ArrayList<String> list = new ArrayList<>();
        File path = new File(Environment.getExternalStorageDirectory().getPath());
        queue.add(path);
        while (!queue.isEmpty()) {
            File item = queue.removeFirst();
            File[] fis = item.listFiles();
            // unreadable directories return null
            if (fis == null)
                continue;
            for (File fi : fis) {
                if (fi.isDirectory())
                    queue.add(fi);
                else if (fi.getPath().toLowerCase().endsWith(".jpg") || fi.getPath().toLowerCase().endsWith(".jpeg")) {
                    list.add(fi.getPath());
                }
            }

        }
    }

    /**
     * 递归搜索文件的方法
     */
    public static void searchFileIterator(ArrayList<String> list, String path) {

        // Depth-first form of the same search: recursion enters each subdirectory before the next
        // sibling and appends matches to the caller's list, so the stack grows with directory
        // depth.
        File file = new File(path);
        File[] fis = file.listFiles();
        if (fis == null)
            return;
        for (File fi : fis) {
            if (fi.isDirectory()) {
                searchFileIterator(list, fi.getPath());
            } else {
                if (fi.getPath().toLowerCase().endsWith(".jpg") || fi.getPath().toLowerCase().endsWith(".jpeg")) {
                    list.add(fi.getPath());
                }
            }

        }
    }

    public static void searchFile() {
        ArrayList<String> list = new ArrayList<>();
        // Starts the recursive search at the external storage root with a fresh list.
        String Path = Environment.getExternalStorageDirectory().getPath();
        searchFileIterator(list, Path);
    }

}
