package com.veldevel.sanlink.app.main.message.company;

import android.content.Context;

import c.a.b.b_2;
import c.a.d.a_2;
import c.a.d.d_2;

import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.manager.db.CompanyDBManager;

import java.util.ArrayList;
import java.util.List;

import org.c.c_2;

/**
 * Reads the companies stored locally through CompanyDBManager and hands them to ICompanyView.
 */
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

    /**
     * Each call builds a fresh list, so repeated reloads replace the rows instead of adding to
     * them.
     */
    public void queryCompany() {
        final List<DBCompanyInfo> list = new ArrayList<>();
        // query the database off the main thread, then hand the result to the view on the main thread
        b_2 disposable = c.a.d_2.b().b(new d_2<c_2>() {
                                             @Override
                                             public void accept(c_2 subscription) throws Exception {
                                                 // The list is filled here, before the completion
                                                 // action below reads it.
                                                 List<DBCompanyInfo> companies = mCompnayManager.query();
                                                 list.addAll(companies);


                                             }
                                         })
                .b(c.a.h.a_2.b())
                .a(c.a.a.b.a_2.a()).a(new a_2() {
            @Override
            public void run() throws Exception {
                iCompanyView.setAdapter(list);
            }
        }).f();
        // The subscription is kept in the presenter's mDisposable container.
        mDisposable.a(disposable);
    }
}
