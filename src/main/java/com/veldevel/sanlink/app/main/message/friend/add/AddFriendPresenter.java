/*
 * Builds the data for the add-friend screen. It looks up the current user's record, shows the
 * account, and renders that account as a square QR code bitmap. The bitmap is generated on an IO
 * thread, kept in mBitmap, delivered to the view on the main thread, and recycled when the
 * presenter is closed.
 */
package com.veldevel.sanlink.app.main.message.friend.add;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.BitmapUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.model.AddFriendImp;
import com.veldevel.sanlink.manager.model.biz.IAddFriend;

import org.reactivestreams.Subscription;

/**
 * 添加好友，生成二维码
 */
public class AddFriendPresenter extends BasePresenter {

    private static final String TAG = "AddFriendPresenter";

    private IAddFriendView mIAddFriendView;
    private IAddFriend mIAddFriend;
    private Bitmap mBitmap;

    public AddFriendPresenter(Context context) {
        super(context);
    }

    /**
     * init runs straight away, so the view receives the account, or the error, before the
     * constructor returns.
     */
    public AddFriendPresenter(Context context, IAddFriendView IAddFriendView) {
        this(context);
        mIAddFriendView = IAddFriendView;
        mIAddFriend = new AddFriendImp(context);
        init();
    }

    private void init() {
        UserInfo userInfo = mIAddFriend.getUserInfo(Constant.UID, false);
        if (userInfo != null) {
            String account = userInfo.getAccount();
            mIAddFriendView.setInfo(account);
            getQRCodeByAccount(account);
        } else {
            mIAddFriendView.onFailed("账号信息查询失败");
        }
    }

    private void getQRCodeByAccount(final String account) {

        // With no account there is nothing to encode, so no bitmap is made and setQRCode is never
        // called.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        Disposable disposable = Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {

            @Override
            public void accept(Subscription subscription) throws Exception {

                int width = ScreenUtil.getWidth();
                int height = ScreenUtil.getHeight();

                // The side length is four fifths of the shorter screen edge. For a 1080 by 1920
                // screen that is 1080 * 4 / 5 = 864 pixels, so the code fits in either
                // orientation.
                int length = width > height ? height : width;
                length = length * 4 / 5;
                Log.i(TAG, "二维码, length=" + length);
                mBitmap = BitmapUtil.generateQRCode(account, length, length);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {

            @Override
            public void run() throws Exception {
                // Runs on the main thread after the IO step has set mBitmap.
                mIAddFriendView.setQRCode(mBitmap);
            }
        }).subscribe();
        mDisposable.add(disposable);
    }

    @Override
    public void close() {

        // Subscriptions are ended first, then this presenter's bitmap is recycled unless it was
        // never made or is already recycled.
        super.close();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }
}
