/*
 * Saves the item on screen to a media output file without blocking the main thread. saveImage gets
 * a Long item's path from its id and uses a String item as is, leaving the source path empty for
 * any other type. When the file at the chosen path is missing, it renders the view into a bitmap
 * instead. A background step writes that bitmap or copies the source file. The main thread then
 * shows the saved path and asks the media scanner to index it, or reports failure.
 */
package com.veldevel.sanlink.app.common.picture.browse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.BitmapUtil;
import com.veldevel.lib.util.FileUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;

import java.io.File;
import java.util.Locale;

/**
 * 描述：相册CP层
 */
public class PictureBrowsePresenter extends BasePresenter {

    private IPictureBrowseView mIPictureBrowseView;


    public PictureBrowsePresenter(Context context, IPictureBrowseView iPictureBrowseView) {
        super(context);
        mIPictureBrowseView = iPictureBrowseView;
    }

    public void saveImage() {
        Object object = mIPictureBrowseView.getObject();
        // Integer or ScreenShot items keep this empty path, so they are saved from a bitmap of the
        // view.
        String sourcePath = "";

        if (object instanceof Long) {
            //保存头像
            sourcePath = FileUtil.getImagePath(mContext, "", (Long) object);
        } else if (object instanceof String) {
            //保存地址
            sourcePath = (String) object;
        }

        //路径包含cache/glide时，改用新的jpg文件路径来命名保存的文件
        String filePath = sourcePath.indexOf("cache/glide") != -1 ? FileUtil.getFileJpgPath(mContext) : sourcePath;

        // Both the existence check and the output file name use filePath, not sourcePath.
        File file = new File(filePath);
        //判断文件是否存在，不存在就需要将View转换为Bitmap
        Bitmap bitmap = null;
        // A missing file means there is nothing to copy, so the visible view is captured instead.
        if (!file.exists()) {
            //将View转换成bitmap
            View view = mIPictureBrowseView.getImageView();
            if (view == null) {
                //保存失败
                mIPictureBrowseView.onFailed(R.string.qh_failed_save);
                return;
            }
            bitmap = BitmapUtil.convertViewToBitmap(view);
        }

        // This may be null, and both the background step and the completion step check for that.
        final File outputFile = FileUtil.getOutputMediaFile(file.getName());
        final Bitmap finalBitmap = bitmap;
        final String finalSourcePath = sourcePath;

        // The file work runs in doOnSubscribe on the new thread; the empty source then completes,
        // so doOnComplete runs on the main thread after the write.
        Disposable disposable = Flowable.empty()
                .doOnSubscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        if (outputFile == null) {
                            return;
                        }

                        // A missing or recycled bitmap falls back to copying the source file.
                        if (finalBitmap != null && !finalBitmap.isRecycled()) {
                            BitmapUtil.writeBitmap(finalBitmap, outputFile.getPath());
                        } else {
                            FileUtil.copyFile(finalSourcePath, outputFile.getPath());
                        }
                    }
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (outputFile == null) {
                            mIPictureBrowseView.onFailed(R.string.qh_failed_save);
                            return;
                        }

                        // Success is judged by the output file being present afterwards, not by
                        // the result of the write or copy.
                        if (outputFile.exists() && outputFile.isFile()) {
                            //保存成功
                            mIPictureBrowseView.showMsg(String.format(Locale.getDefault(), "%s", outputFile.getPath()));

                            //通知系统刷新相册
                            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(outputFile)));
                        } else {
                            mIPictureBrowseView.onFailed(R.string.qh_failed_save);
                        }
                    }
                }).subscribe();

        // The subscription is kept in the mDisposable inherited from BasePresenter.
        mDisposable.add(disposable);
    }
}
