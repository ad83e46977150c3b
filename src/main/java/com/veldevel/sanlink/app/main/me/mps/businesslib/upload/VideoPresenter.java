/*
 * Loads the phone's local videos for the current user off the main thread and fills an IVideoView
 * with them. getVideo runs MPSUtils.getAllLocalVideos on an IO thread when the stream is
 * subscribed. Then, on the main thread, it either hands the list to the view or shows the empty
 * layout with a placeholder image and text. resetList unchecks every material the view holds and
 * refreshes it. The subscription is added to the inherited mDisposable.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.upload;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import org.reactivestreams.Subscription;

import android.content.Context;
import android.util.Log;
import android.view.View;


import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.app.main.me.mps.MPSManager;
import com.veldevel.sanlink.app.main.me.mps.entity.Material;
import com.veldevel.sanlink.app.main.me.mps.util.MPSUtils;
import com.veldevel.sanlink.entity.Constant;

import java.util.List;


/**
 * 视频列表 加载数据
 */

public class VideoPresenter extends BasePresenter {
    private static final String TAG = "AlbumPresenter";
    private Context mContext;
    private SharedPreferencesUtil mSharedPreferencesUtil;
    private IVideoView mIVideoView;

    /**
     * Written on the IO thread during subscription and read on the main thread on completion.
     */
    private List<Material> mVideoList;
    private MPSManager mMPSManager;

    public VideoPresenter(Context context, IVideoView iVideoView) {
        super(context);
        this.mContext = context;
        this.mIVideoView = iVideoView;
        mSharedPreferencesUtil = SharedPreferencesUtil.getInstance();
        mMPSManager = MPSManager.getInstance(mContext);
    }

    /**
     * 获取视频列表
     */
    public void getVideo() {
        // Flowable.empty emits no items, so the stream exists only to run the load in
        // doOnSubscribe and then complete.
        mDisposable.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    // subscribeOn moves this subscription side effect onto an IO thread; an
                    // exception thrown here ends the stream with an error instead of completing
                    // it.
                    @Override
                    public void accept(Subscription event) throws Exception {
                        // 所有本地视频
                        mVideoList = MPSUtils.getAllLocalVideos(mContext, Constant.UID);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // onSuccess is called first, whether or not any videos were found.
                        mIVideoView.onSuccess();
                        // A null or empty result shows the empty layout and hides the list instead
                        // of filling it.
                        if (mVideoList != null && mVideoList.size() > 0) {
                            mIVideoView.getNullLayout().setVisibility(View.GONE);
                            mIVideoView.getListView().setVisibility(View.VISIBLE);
                            mIVideoView.setVideoList(mVideoList);
                            mIVideoView.updateUI();
                        } else {
                            mIVideoView.getNullLayout().setVisibility(View.VISIBLE);
                            mIVideoView.getListView().setVisibility(View.GONE);
                            mIVideoView.getNullImg().setImageResource(SmallHornOperationUtil.getRobotDataIconWhenIsNull(2, "test_b"));
                            mIVideoView.getNullTv().setText(mContext.getString(R.string.data_is_null));
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    // Runs on the main thread because it sits after observeOn; onErrorResumeNext
                    // then swallows the error, so subscribe needs no error handler.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // 失败
                        mIVideoView.onFailed("获取手机视频数据异常");
                        Log.i(TAG, "accept: " + throwable.getMessage());
                    }
                })
                .onErrorResumeNext(Flowable.empty())
                .subscribe());
    }

    public void resetList(){
        List<Material> list = mIVideoView.getList();
        // A null list leaves the view untouched and skips the refresh.
        if (list == null) {
            return;
        }
        for (Material bean : list) {
            bean.setChecked(false);
        }

        // The view is refreshed once, after all flags are cleared, instead of once per item.
        mIVideoView.updateUI();
    }

}
