/*
 * Runs stream client setup and teardown off the main thread. play builds a client from the "tcp"
 * transport, the given host and credentials and the surface set earlier, then starts it inside an
 * RxJava task on the IO scheduler. closeRtsp shuts that same client down in a second task. Both
 * tasks join the base presenter's disposable container, and their results and errors are dropped.
 * The client field is the only state linking the two calls, so closeRtsp has effect only after
 * play's task has assigned it.
 */
package com.veldevel.sanlink.app.main.life.live;

import android.content.Context;
import android.view.SurfaceView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.sanlink.app.base.BasePresenter;

public class RtspPresenter extends BasePresenter {
    /**
     * Written on an IO thread by play and read on an IO thread by closeRtsp; it stays null until
     * play's task runs.
     */
    private RtspClient mRtspClient = null;
    private SurfaceView mSurfaceView;

    public RtspPresenter(Context context) {
        super(context);
    }

    public void play(final String host, final String account, final String pwd) {
        // Observable.just(1) only triggers one run of the mapped block, so neither the 1 nor the
        // returned 0 carries meaning.
        mDisposable.add(Observable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer o) throws Exception {

                        // Each call makes a new client and overwrites the field, so closeRtsp can
                        // no longer reach a client from an earlier play.
                        mRtspClient = new RtspClient("tcp", host, account, pwd);
                        mRtspClient.setSurfaceView(mSurfaceView);
                        mRtspClient.start();
                        return 0;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer retCode) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    // Errors from building or starting the client end here and are ignored, so a
                    // failed start shows nothing.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }));
    }

    /**
     * Must be called before play, or the client is built with a null surface.
     */
    public void setmSurfaceView(SurfaceView mSurfaceView) {
        this.mSurfaceView = mSurfaceView;
    }

    public void closeRtsp() {
        mDisposable.add(Observable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer o) throws Exception {
                        // Covers a close that comes before play's task ran, or when play was never
                        // called because the URL was empty.
                        if (mRtspClient != null) {
                            mRtspClient.shutdown();
                        }
                        return 0;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer retCode) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }));
    }
}
