/*
 * Presenter behind the live-view screen. It keeps the SurfaceView and its holder supplied by the
 * activity and collects option strings when startPlay is called. On release it shows a dialog and
 * runs a step on an IO thread. Then, on the main thread, it hides the dialog and tells the view it
 * succeeded.
 */
package com.veldevel.sanlink.app.main.life.live;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Flowable;
import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.sanlink.app.base.BasePresenter;

import java.util.ArrayList;

public class VLCPresenter extends BasePresenter {
    private SurfaceHolder holder;
    private SurfaceView mSurfaceView;
    private IVLCView ivlcView;

    /**
     * Nothing in this class clears the list, so each startPlay call appends its two entries again.
     */
    private ArrayList<String> options = new ArrayList<String>();

    public VLCPresenter(Context mContext, IVLCView ivlcView) {
        super(mContext);
        this.ivlcView = ivlcView;
    }

    public SurfaceView getmSurfaceView() {
        return mSurfaceView;
    }

    public void setHolder(SurfaceHolder holder) {
        this.holder = holder;
    }

    /**
     * Also derives holder from the view, replacing any holder given earlier through setHolder.
     */
    public void setmSurfaceView(SurfaceView mSurfaceView) {
        this.mSurfaceView = mSurfaceView;
        holder = mSurfaceView.getHolder();
    }

    public void startPlay(String url) {
        options.add("-vvv");
        options.add("--rtsp-tcp");
    }

    /**
     * The dialog shown here is hidden only in the subscriber, so it stays up until the background
     * step finishes; the subscription is added to the inherited mDisposable.
     */
    public void releasePlayer() {
        ivlcView.showDialog();
        // release on a background thread, then report back on the main thread
        mDisposable.add(Flowable.just(Integer.valueOf(1))
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        return 0;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // observeOn moved delivery to the main thread, so the view can be updated
                        // here.
                        ivlcView.hideDialog();
                        ivlcView.onSuccess();
                    }
                }));
    }
}
