/*
 * Loads the current user from the friend database, builds the QR code for their account and fills
 * the screen through IMyQRCodeView. initData queries on an io thread and stores the user in the
 * view. On the main thread it then sets the text and avatar and starts initErWeiMa, which
 * generates the bitmap on an io thread and shows it on the main thread. Both pipelines are added
 * to mDisposable. onSaveQRCode renders the given layout to a JPEG and registers it with the media
 * store.
 */
package com.veldevel.sanlink.app.main.me.myinfo.myqrcode;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.BitmapUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.me.MyCenterFragment;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.util.FileUtil;
import com.veldevel.sanlink.util.LogUtils;

import java.io.File;

public class MyQRCodePresenter extends BasePresenter {

    private IMyQRCodeView iMyQRCodeView;
    private FriendDBManager friendDBManager;

    public MyQRCodePresenter(Context context, IMyQRCodeView iMyQRCodeView) {
        super(context);
        this.iMyQRCodeView = iMyQRCodeView;
        this.friendDBManager = FriendDBManager.getInstance(context);
    }

    public void initData() {
        // The database query runs on Schedulers.io() and the views are updated on the main thread.
        // The user goes through the view, not through the emitted value, which is always 0.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer changedType) throws Exception {
                        UserInfo info = friendDBManager.queryByUid(Constant.UID);
                        iMyQRCodeView.setUserInfo(info);
                        return 0;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer r) throws Exception {
                        UserInfo userInfo = iMyQRCodeView.getUserInfo();
                        if (userInfo != null) {
                            iMyQRCodeView.getNickNameView().setText(userInfo.getNickname());
                            iMyQRCodeView.getPhotoView().setTag(R.id.image_cache_key, MyCenterFragment.class.getName());
                            iMyQRCodeView.getAccountView().setText(String.format("ID:%s", userInfo.getAccount()));
                            NewBitmapManager.loadBitmapForAvatar(mContext, userInfo.getUid(), userInfo.getAvatarId(),
                                    R.mipmap.avatar_default_icon,
                                    iMyQRCodeView.getPhotoView(), true);
                        }
                        // This runs even when no user was found; initErWeiMa then generates
                        // nothing and sets a null bitmap on the image view.
                        initErWeiMa(iMyQRCodeView.getQRCode(), true);
                    }
                }));
    }


    /**
     * Generates the QR bitmap at most once per view. The io-thread step creates it only while the
     * view holds none and the user has a non-empty account. The main-thread step shows whatever
     * the view holds, provided isNowShow is true and imageView is non-null.
     */
    private void initErWeiMa(ImageView imageView, boolean isNowShow) {
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer data) throws Exception {
                        LogUtils.e(null, "mInfoView.getUserInfo()=" + iMyQRCodeView.getUserInfo());
                        // Locking on the presenter keeps two overlapping calls from both seeing a
                        // null bitmap and generating it twice.
                        synchronized (MyQRCodePresenter.this) {
                            if (iMyQRCodeView.getErWeiMa() == null && iMyQRCodeView.getUserInfo() != null && !TextUtils.isEmpty(iMyQRCodeView.getUserInfo().getAccount())) {
                                // The cast requires mContext to be an Activity; the QR content is
                                // the account string alone.
                                iMyQRCodeView.setErWeiMa(BitmapUtil.generateQRCode((Activity) mContext, iMyQRCodeView.getUserInfo().getAccount()));
                                LogUtils.e(null, "erweima=" + iMyQRCodeView.getErWeiMa());
                            }
                        }
                        return 0;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer data) throws Exception {
                        if (isNowShow && imageView != null)
                            imageView.setImageBitmap(iMyQRCodeView.getErWeiMa());
                    }
                }));
    }

    /**
     * Runs synchronously on the caller's thread, including the disk write and the media insert.
     * The success message appears only when saveMyBitmap returns true; on failure nothing is
     * shown.
     */
    public void onSaveQRCode(final View view) {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        Bitmap bitmap = loadBitmapFromView(view);
        // For example, a file path of /data/x gives /data/x/qrcode.jpg, so each save overwrites
        // the previous file.
        final String path = String.format("%s/qrcode.jpg", FileUtil.getFilePath(mContext));
        if (AndroidUtil.saveMyBitmap(bitmap, path)) {
            // The media store entry is made from the view's QR bitmap, with path as its title.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(), iMyQRCodeView.getErWeiMa(), path, null);
            // The scan broadcast asks the media scanner to index the JPEG written to path.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(path));
            intent.setData(uri);
            mContext.sendBroadcast(intent);
            iMyQRCodeView.showMsg(R.string.qh_success_do);
        }
        // Turns the drawing cache back off whether or not the save succeeded.
        view.setDrawingCacheEnabled(false);

    }

    /**
     * Draws the view onto a white ARGB_8888 bitmap of its current size, so it needs a laid-out
     * view: Bitmap.createBitmap rejects a zero width or height.
     */
    private Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        // The white fill sits beneath any transparent parts of the view, since JPEG keeps no
        // alpha.
        c.drawColor(Color.WHITE);
        v.draw(c);

        return bmp;
    }

}
