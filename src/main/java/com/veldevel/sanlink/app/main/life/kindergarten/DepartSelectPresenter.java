/*
 * Builds the department picker's list off the main thread. The list starts with an "all" entry
 * whose id is -1, followed by one entry per department stored for the view's company, in the order
 * the database query returns them. The result is delivered on the main thread to setAdapter, and
 * the subscription is kept in mDisposable.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;


import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.kindergarten.course.ClassesInfo;
import com.veldevel.sanlink.entity.DBDepart;
import com.veldevel.sanlink.manager.db.DepartDBManager;

import java.util.ArrayList;
import java.util.List;

public class DepartSelectPresenter extends BasePresenter {
    private IDepartSelectView iDepartSelectView;
    private DepartDBManager departDBManager;

    public DepartSelectPresenter(Context context, IDepartSelectView iDepartSelectView) {
        super(context);
        this.iDepartSelectView = iDepartSelectView;
        departDBManager = DepartDBManager.getInstance(context);
    }

    public void onRefresh() {

        // just(1) only starts the chain and its value is unused. The work happens in map, which
        // runs on the io scheduler so the database query stays off the main thread.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, List<ClassesInfo>>() {
            @Override
            public List<ClassesInfo> apply(Integer integer) throws Exception {
                List<ClassesInfo> classesInfo = new ArrayList<>();
                ClassesInfo item = new ClassesInfo();
                item.setClassId(-1);
                item.setClassTitle(mContext.getString(R.string.baby_attendance_view_by_group_all));
                classesInfo.add(item);
                // getCompanyId is read here on the io thread. A null or empty result leaves only
                // the "all" entry.
                List<DBDepart> dDeparts = departDBManager.query(iDepartSelectView.getCompanyId(), 0);
                if (dDeparts != null && dDeparts.size() > 0) {
                    for (DBDepart depart : dDeparts) {
                        item = new ClassesInfo();
                        item.setClassId(depart.getDepartId());
                        item.setClassTitle(depart.getName());
                        classesInfo.add(item);
                    }
                }
                return classesInfo;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ClassesInfo>>() {
            @Override
            public void accept(List<ClassesInfo> group) throws Exception {
                iDepartSelectView.setAdapter(group);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // errors are ignored
            }
        }));
    }

}
