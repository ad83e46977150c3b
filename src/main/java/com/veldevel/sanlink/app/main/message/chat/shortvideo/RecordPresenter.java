/*
 * Prepares recording for an IRecordView screen and hands the finished clip back to it.
 * Construction checks free external storage against 5 MB. Only if enough is free does it request
 * whichever camera, audio and storage permissions are not yet granted, and the screen gets the
 * answer under REQUEST_CAMERA. saveFile reads the view's record file on an IO thread and stores it
 * in the shared path and file fields. On the main thread it then passes the clip to setVideo and
 * asks the media scanner to index it.
 */
package com.veldevel.sanlink.app.main.message.chat.shortvideo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.lib.util.ToastUtil;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.message.chat.shortvideo.view.IRecordView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordPresenter extends BasePresenter {

    private IRecordView mView;
    public static final int REQUEST_CAMERA = 0;
    /**
     * Result of the last space check, written only in checkSpace.
     */
    private boolean haveEnoughSpace = false;
    /**
     * Written on the IO thread in saveFile and read by the main-thread consumer; it keeps an
     * earlier value if a later save finds no record file.
     */
    private File file;
    private String path = "";

    private Context mContext;
    /**
     * Permissions needed to record; only the missing ones are requested.
     */
    private String[] VIDEO_PERMISSION = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private List<String> NO_VIDEO_PERMISSION = new ArrayList<>();

    /**
     * The context must be an Activity, since checkCameraPermission casts it to request
     * permissions.
     */
    public RecordPresenter(Context context, IRecordView mView) {
        super(context);
        this.mContext = context;
        this.mView = mView;
        doInit();
    }

    private void doInit() {
        checkSpace();
    }

    /**
     * 检查剩余空间，空间足够时再检查相机权限
     */
    private void checkSpace() {
        // 5 * 1024 * 1024 is 5,242,880 bytes. With 4,000,000 bytes free the check fails, and a
        // toast is shown without asking for permissions.
        haveEnoughSpace = getFreeSpace() >= 5 * 1024 * 1024;
        if (!haveEnoughSpace) {
            ToastUtil.show(mContext, "剩余空间不够充足，请清理一下再试一次");
        } else {
            checkCameraPermission();
        }
    }

    /**
     * 检查相机视频录制所需要的权限
     */
    private void checkCameraPermission() {
        // Cleared first, so each check lists only what is missing now.
        NO_VIDEO_PERMISSION.clear();
        // Below Android M, permissions are granted at install, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < VIDEO_PERMISSION.length; i++) {
                if (ActivityCompat.checkSelfPermission(mContext, VIDEO_PERMISSION[i]) != PackageManager.PERMISSION_GRANTED) {
                    NO_VIDEO_PERMISSION.add(VIDEO_PERMISSION[i]);
                }
            }
            // When everything is already granted, no request is made and no callback follows.
            if (NO_VIDEO_PERMISSION.size() != 0) {
                String[] permissionRequest = new String[NO_VIDEO_PERMISSION.size()];
                permissionRequest = NO_VIDEO_PERMISSION.toArray(permissionRequest);
                ActivityCompat.requestPermissions((Activity) mContext, permissionRequest, REQUEST_CAMERA);
            }
        }
    }

    /**
     * 获得存储卡的剩余容量,单位为byte
     */
    public long getFreeSpace() {
        // Measures the primary external storage volume.
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        long blockSize, blockCount, availCount;
        // The long getters exist from API 18; older releases use the int versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = sf.getBlockSizeLong();
            blockCount = sf.getBlockCountLong();
            availCount = sf.getAvailableBlocksLong();
        } else {
            blockSize = sf.getBlockSize();
            blockCount = sf.getBlockCount();
            availCount = sf.getAvailableBlocks();
        }
        // Free bytes available to apps: 1000 available blocks of 4096 bytes give 4,096,000.
        return availCount * blockSize;
    }

    public void saveFile() {
        // Emits a single item, and the return value of the map step is ignored. The file lookup
        // runs on Schedulers.io, and the subscription is added to mDisposable from the base
        // presenter.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                if (mView.getRecordView().getRecordFile() != null) {
                    path = mView.getRecordView().getRecordFile().getAbsolutePath();
                    file = new File(path);
                    if (file != null && file.exists()) {
                        Log.e("1234", "file.exists():" + file.exists());

                    }
                }
                return 1;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Skips the callback when no record file has been found.
                        if (file == null) {
                            return;
                        }
                        mView.setVideo(path, file);
                        // Asks the media scanner to index the new video file.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(new File(file.getPath())));
                        mContext.sendBroadcast(intent);
                    }
                }));
    }
}
