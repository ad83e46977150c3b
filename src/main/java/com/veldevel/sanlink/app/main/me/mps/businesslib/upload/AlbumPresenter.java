/*
 * Loads the device's local photos for the album tab and drives that tab's list and empty-state
 * views through IAlbumView. getPhoto runs the lookup on an IO thread while an empty Flowable is
 * being subscribed, then on completion switches to the main thread and either hands the list to
 * the view or shows the empty layout. resetList unchecks every item in the view's list and
 * redraws.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.upload;

import android.content.Context;
import android.util.Log;
import android.view.View;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.app.main.me.mps.entity.Material;
import com.veldevel.sanlink.app.main.me.mps.util.MPSUtils;
import com.veldevel.sanlink.entity.Constant;

import java.util.List;

public class AlbumPresenter extends BasePresenter {
    private IAlbumView mIAlbumView;
    private Context mContext;
    private static final String TAG = "AlbumPresenter";
    /**
     * Filled on an IO thread during subscription and read on the main thread when the stream
     * completes.
     */
    private List<Material> mAlbumList;

    public AlbumPresenter(Context context, IAlbumView albumView) {
        super(context);
        mContext = context;
        mIAlbumView = albumView;
    }


    public void getPhoto() {
        // Flowable.empty emits no items and completes at once, so the lookup in doOnSubscribe is
        // the whole job; subscribeOn runs it on an IO thread and observeOn delivers completion on
        // the main thread.
        Disposable disposable = Flowable
                .empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        mAlbumList = MPSUtils.getAllLocalPhotos(mContext, Constant.UID);

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Called before either branch, so an empty result still counts as success.
                        mIAlbumView.onSuccess();
                        // A null or empty list hides the ListView and shows the empty layout with
                        // its icon and no-data text.
                        if (mAlbumList != null && mAlbumList.size() > 0) {
                            mIAlbumView.getNullLayout().setVisibility(View.GONE);
                            mIAlbumView.getListView().setVisibility(View.VISIBLE);
                            mIAlbumView.setAlbumList(mAlbumList);
                            mIAlbumView.updateUI();
                        } else {
                            mIAlbumView.getNullLayout().setVisibility(View.VISIBLE);
                            mIAlbumView.getListView().setVisibility(View.GONE);
                            mIAlbumView.getNullImg().setImageResource(SmallHornOperationUtil.getRobotDataIconWhenIsNull(2, "test_b"));
                            mIAlbumView.getNullTv().setText(mContext.getString(R.string.data_is_null));

                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failure in the lookup sends an error message to the view and logs the
                        // cause; onErrorResumeNext then ends the stream without an error.
                        mIAlbumView.onFailed("获取手机相册数据异常");
                        Log.i(TAG, "accept: " + throwable.getMessage());
                    }
                })
                .onErrorResumeNext(Flowable.empty())
                .subscribe();
        mDisposable.add(disposable);

    }

    /**
     * Unchecks every item in the view's list and redraws; returns without redrawing when the list
     * is null.
     */
    public void resetList() {
        List<Material> mList = mIAlbumView.getList();
        if (null == mList) {
            return;
        }
        for (Material material : mList) {
            material.setChecked(false);
        }
        mIAlbumView.updateUI();
    }


}
