/*
 * Loads a department's members from the local database off the main thread, sorts them by pinyin
 * and hands the result to the view on the main thread. Both the refresh and the keyword search
 * read the view's company and department ids when they run, so the view must already hold those
 * ids when either is called. Each subscription is added to the base presenter's disposable
 * container.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.school.classes.student;

import io.reactivex.functions.Action;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import org.reactivestreams.Subscription;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;


import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.DataManager;
import com.veldevel.sanlink.manager.db.MemberDBManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;


public class StudentPresenter extends BasePresenter {

    private IStudentView iStudentView;

    private MemberDBManager memberDBManager;

    public StudentPresenter(Context context, IStudentView iStudentView) {
        super(context);
        this.iStudentView = iStudentView;
        memberDBManager = MemberDBManager.getInstance(context);
    }

    public void onRefresh() {
        // Flowable.just(1) only supplies a single trigger so that the database query inside map
        // runs on the io scheduler; the emitted integer is ignored.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, List<DBMember>>() {
            @Override
            public List<DBMember> apply(Integer integer) throws Exception {
                List<DBMember> friends = memberDBManager.queryStudentsByDepart(iStudentView.getCompanyId(), iStudentView.getDepartId(), 5);
                try {
                    //被乱序排序exception
                    Collections.sort(friends, new ComparatorFriend());
                } catch (IllegalArgumentException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return friends;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<DBMember>>() {
            @Override
            public void accept(List<DBMember> list) throws Exception {
                iStudentView.setAdapter(list);
            }
        }));
    }

    /**
     * Keeps members whose name contains keyword. A null keyword keeps everyone, and so does an empty keyword,
     * because every string contains "". The list is filled in one callback and handed to the view
     * in a later one.
     */
    public void queryMember(final String keyword) {
        final List<DBMember> list = new ArrayList<>();
        // Flowable.empty emits nothing, so the work lives in doOnSubscribe, which runs on the new
        // thread chosen by subscribeOn; completion then moves to the main thread, where
        // doOnComplete delivers the list.
        Disposable disposable = Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                List<DBMember> mList = memberDBManager.queryMembersByDepart(iStudentView.getCompanyId(), iStudentView.getDepartId(), 5);
                // A null query result leaves the list empty, so the view receives an empty list
                // and shows its empty tip.
                if (mList != null) {
                    try {
                        Collections.sort(mList, new ComparatorFriend());
                    } catch (IllegalArgumentException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    for (DBMember member : mList) {
                        String name = member.getName();
                        if (keyword == null || name.contains(keyword)) {
                            list.add(member);
                        }

                    }
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                iStudentView.setAdapter(list);
            }
        }).subscribe();
        mDisposable.add(disposable);
    }

    /**
     * 实现Comparator接口自定义排序方法
     */
    public static class ComparatorFriend implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            DBMember h1 = (DBMember) o1;
            DBMember h2 = (DBMember) o2;

            // Null members and members that are equal compare as 0 before any pinyin is read.
            if (h1 == null || h2 == null || h1.equals(h2)) {
                return 0;
            }

            String pinyin1 = h1.getPinyin();
            String pinyin2 = h2.getPinyin();

            // A missing pinyin counts as empty and so sorts before any non-empty one: null against
            // "li" becomes "" against "li", which compares below zero and ends as -1.
            if (pinyin1 == null) {
                pinyin1 = "";
            }
            if (pinyin2 == null) {
                pinyin2 = "";
            }

            // The result is clamped to -1, 0 or 1, and case is ignored, so "Li" and "li" tie at 0.
            int result = pinyin1.compareToIgnoreCase(pinyin2);
            if (result < 0) {
                result = -1;
            } else if (result > 0) {
                result = 1;
            }
            return result;
        }
    }

    public void queryDepartMembers() {
        // Returns nothing to the caller; the request is tagged with getSeq(), and the screen
        // reloads separately when a company response broadcast arrives.
        DataManager.getInstance(mContext).queryCompany(getSeq());
    }

    public void handResponse(JniResponse response) {
        response.getResult();
    }
}
