/*
 * Builds reusable stream transformers, a pair for RxJava 1 and a pair for RxJava 2, that run the
 * upstream work on a background scheduler and deliver results on the Android main thread. Apply
 * one through compose so that each subscriber of the resulting stream receives its items on the UI
 * thread. The IO variants suit blocking calls such as network reads, and the computation variants
 * use the CPU-bound pool.
 */
package com.veldevel.sanlink.app.main.life.util;

import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CustomTransfer {

    /********************************* 1.x ************************************/
    public static <T> Observable.Transformer<T, T> applySchedulersIO_1x() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> tObservable) {
                // subscribeOn picks where the source runs no matter where it sits in the chain,
                // while observeOn switches only the steps below it, so the caller's later
                // operators and its subscriber run on the main thread.
                return tObservable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /********************************* 2.x ************************************/
    public static <T> ObservableTransformer<T, T> applySchedulersIO_2x() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(io.reactivex.Observable<T> upstream) {
                return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
    }


    public static <T> Observable.Transformer<T, T> applySchedulersComp_1x() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> tObservable) {
                return tObservable.subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }


    public static <T> ObservableTransformer<T, T> applySchedulersComp_2x() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(io.reactivex.Observable<T> upstream) {
                return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
    }


}
