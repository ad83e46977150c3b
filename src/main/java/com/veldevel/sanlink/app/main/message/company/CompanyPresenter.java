/*
 * Reads the company rows from CompanyDBManager on an IO thread and delivers them to the
 * ICompanyView on the Android main thread. Each query's Disposable goes into the shared
 * mDisposable container from BasePresenter, so each call to queryCompany adds one more
 * subscription to it.
 */
package com.veldevel.sanlink.app.main.message.company;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import android.content.Context;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.manager.db.CompanyDBManager;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscription;

public class CompanyPresenter extends BasePresenter {

    private Context          mContext;
    private ICompanyView     iCompanyView;
    private CompanyDBManager mCompnayManager;

    public CompanyPresenter(Context context, ICompanyView iCompanyView) {
        super(context);
        this.mContext = context;
        this.iCompanyView = iCompanyView;
        mCompnayManager = CompanyDBManager.getInstance(context);
    }

    public void queryCompany() {
        // A new list is made for each call. It is filled in the background step and read in the
        // completion step, and it is handed to the view even when it is empty.
        final List<DBCompanyInfo> list = new ArrayList<>();
        // query the database off the main thread, then hand the result to the view on the main thread
        Disposable disposable = Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
                                             @Override
                                             public void accept(Subscription subscription) throws Exception {
                                                 List<DBCompanyInfo> companies = mCompnayManager.query();
                                                 if (companies != null) {
                                                     list.addAll(companies);
                                                 }


                                             }
                                         })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                iCompanyView.setAdapter(list);
            }
        }).subscribe();
        // Kept with the presenter's other subscriptions so they can be disposed of together.
        mDisposable.add(disposable);
    }
}
