/*
 * Handles the system download-complete broadcast and hands finished downloads to the installer. It
 * ignores intents with another action, or whose package differs from this app's. It then looks up
 * the download id through DownloadManager and reads the local URI and status. Only a successful
 * download's file path goes on to BroadcastManager.installApp. Any exception in the lookup is
 * printed, not rethrown.
 */
package com.veldevel.sanlink.app.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.util.LogUtils;

import java.io.File;

public class DownLoadCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //Download完成,安装新Apk
        if (intent == null || !DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        String contextPackage = context.getPackageName();
        // The intent package may be null. The equality check below then rejects the broadcast, so
        // only broadcasts addressed to this package go on.
        String intentPackage = intent.getPackage();


        LogUtils.e(null, "下载完成 contextPackage=" + context.getPackageName() + " intentPackage=" + intent.getPackage());

        if (contextPackage == null || !contextPackage.equals(intentPackage)) {
            return;
        }
        try {
            // A missing id extra becomes -1 before the query.
            long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            solveCursor(reference, context);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void solveCursor(long downloadId, Context context) {
        DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cur = dManager.query(query);
        //通过查询结果，获取下载结果的行
        if (cur != null) {
            // For an unknown id the cursor is empty; it is closed without reading any row.
            if (!cur.moveToFirst()) {
                cur.close();
                return;
            }
            //通过下载结果的行获取下载文件的本地地址
            String uri = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

            int status = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // Both columns are read before closing; nothing reads the cursor after this point.
            cur.close();
            LogUtils.e(null, "uri="+uri+"     ,status="+status);
            if (DownloadManager.STATUS_SUCCESSFUL == status) {
                Uri localUri = Uri.parse(uri);
                installApk(localUri, context);
            }
        }
    }

    /**
     * On Android 7.0 and later, file URIs cannot be given to other apps. That branch wraps the
     * file through FileProvider, whose authority must match a provider declared in the manifest,
     * and grants read permission. Older versions use the raw file URI with a new-task flag.
     */
    private void goInstallApp(Uri uri, Context context) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            /*7.0以上要包成 content://path 的形式 */
            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(context, "com.veldevel.sanlink.fileprovider", new File(uri.getPath()));
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(install);
    }

    private void installApk(Uri uri, Context context) {
        // Only the path is passed on; the URI scheme is dropped.
        BroadcastManager.installApp(context, uri.getPath());
    }
}
