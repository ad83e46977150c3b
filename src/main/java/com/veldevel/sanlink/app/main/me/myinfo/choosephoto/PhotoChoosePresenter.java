/*
 * Queries the device's external media store off the main thread for every image path and delivers
 * the list to the view, newest-modified first. When confirm is pressed, it validates the user's
 * choice. It works on the view's own list, checked index and adapter through IPhotoChooseView. The
 * context passed in is cast to an Activity, which it finishes with the chosen path as its result.
 */
package com.veldevel.sanlink.app.main.me.myinfo.choosephoto;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.ScreenShot;
import com.veldevel.sanlink.util.LogUtils;

import java.io.File;
import java.util.ArrayList;

public class PhotoChoosePresenter extends BasePresenter {

    private IPhotoChooseView mChooseView;

    public PhotoChoosePresenter(Context context, IPhotoChooseView view) {
        super(context);
        mChooseView = view;
    }

    /**
     * 初始化数据
     */
    public void doInit() {
        initPhotos();
    }

    /**
     * 初始化本地相册列表
     */
    public void initPhotos() {
        // Flowable.just(1) only triggers one run of the query on the io scheduler, and its value
        // is ignored; the subscription is added to mDisposable from the base presenter.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, ArrayList<ScreenShot>>() {
                    @Override
                    public ArrayList<ScreenShot> apply(Integer integer) throws Exception {
                        ArrayList<ScreenShot> list = new ArrayList<>();
                        String[] columns = new String[]{MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.DISPLAY_NAME,
                                MediaStore.Images.Media.TITLE,
                                MediaStore.Images.Media.SIZE};
                        // Sorted by last-modified time, descending, so recently changed images
                        // come first.
                        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";
                        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                columns, null, null, sortOrder);
                        // A null cursor yields an empty list, which the view shows as the no-data
                        // layout.
                        if (cursor == null) {
                            return list;
                        }

                        while (cursor.moveToNext()) {
                            list.add(new ScreenShot(cursor.getString
                                    (cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))));
                        }
                        cursor.close();
                        return list;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<ScreenShot>>() {
                    @Override
                    public void accept(ArrayList<ScreenShot> list) throws Exception {
                        // Runs on the main thread because of observeOn, so it can update views.
                        mChooseView.setPhotoList(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // When the query fails, the view still gets an empty list, so it switches
                        // to the no-data layout.
                        LogUtils.e(null, "load photos failed: " + throwable);
                        mChooseView.setPhotoList(new ArrayList<ScreenShot>());
                    }
                }));
    }

    /**
     * 点击了确定按钮
     */
    public void doSave() {
        // -1 is the view's no-selection value.
        if (mChooseView.getCheckedPosition() == -1) {
            mChooseView.show(mContext.getString(R.string.no_item_selected));
            return;
        }
        String filepath = mChooseView.getDataList().get(mChooseView
                .getCheckedPosition()).getFilePath();
        // A file deleted since the grid loaded is dropped from the list and the grid, and the
        // selection is cleared, so the user must pick again.
        if (!new File(filepath).exists()) {
            mChooseView.getDataList().remove(mChooseView.getCheckedPosition());
            mChooseView.getAdapter().notifyItemRemoved(mChooseView.getCheckedPosition());
            mChooseView.setCheckedPosition(-1);
            mChooseView.show(mContext.getString(R.string.file_not_found));
            return;
        }

        if (TextUtils.isEmpty(filepath)) {
            mChooseView.show(mContext.getString(R.string.just_support_png_jpg));
            return;
        }

        // The format string is lowercased, so a value such as "PNG" still passes the png test;
        // only jpg, jpeg and png are returned to the caller.
        String filename = AndroidUtil.getImageFormat(filepath).toLowerCase();
        LogUtils.e(null, "图片格式=" + filename);
        if (filename.endsWith("jpg") || filename.endsWith("jpeg") || filename.endsWith("png")) {
            Intent intent = new Intent();
            // The caller reads the chosen path from the "filepath" extra of this RESULT_OK intent.
            intent.putExtra("filepath", filepath);
            ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
            ((Activity) mContext).finish();
        } else {
            // An unsupported format unchecks the item but keeps it in the list.
            mChooseView.getDataList().get(mChooseView.getCheckedPosition()).setChecked(0);
            mChooseView.getAdapter().notifyItemChanged(mChooseView.getCheckedPosition());
            mChooseView.setCheckedPosition(-1);
            mChooseView.show(mContext.getString(R.string.just_support_png_jpg));
        }
    }
}
