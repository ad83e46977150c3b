/*
 * Loads the stored sessions off the main thread and hands them to the view, and routes a tapped
 * session to its screen by room type. sessionListRequest runs the query and the sort on an io
 * thread, then delivers the list on the main thread. The subscription is kept in the inherited
 * mDisposable. An error in the query or the sort is never passed on; the view gets an empty list
 * instead. openSession needs nothing loaded first and reads only the session it is given.
 */
package com.veldevel.sanlink.app.main.message.session;

import android.content.Context;

import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.message.chat.ChatActivity;
import com.veldevel.sanlink.app.main.message.chat.near.NearActivity;
import com.veldevel.sanlink.app.main.message.chat.zhiyin.ZhiyinActivity;
import com.veldevel.sanlink.app.main.message.session.notice.NoticeActivity;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.manager.model.SessionImp;
import com.veldevel.sanlink.manager.model.biz.ISession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * The session list of the message tab: reads the stored sessions, newest first, and opens the
 * screen of a tapped session (chat, notices, the assistant or people nearby).
 */
public class SessionPresenter extends BasePresenter {

    private ISessionView mISessionView;
    private ISession mISession;

    public SessionPresenter(Context context, ISessionView view) {
        super(context);
        mISessionView = view;
        mISession = new SessionImp(context);
    }

    public void sessionListRequest() {
        // Flowable.just(1) only starts the chain once; its value is ignored, and the work happens
        // in map on the io scheduler chosen below.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, List<Session>>() {
                    @Override
                    public List<Session> apply(Integer integer) throws Exception {
                        List<Session> sessions = mISession.query();
                        // A null query result becomes an empty list, because RxJava rejects null
                        // from map and Collections.sort throws on null.
                        if (sessions == null) {
                            sessions = new ArrayList<>();
                        }
                        Collections.sort(sessions, new ComparatorSession());
                        return sessions;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Session>>() {
                    @Override
                    public void accept(List<Session> sessions) throws Exception {
                        mISessionView.setAdapter(sessions);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On any failure the view is still handed a list (an empty one), so
                        // setAdapter runs on both paths.
                        mISessionView.setAdapter(new ArrayList<Session>());
                    }
                }));
    }

    public void openSession(Session session) {
        if (session == null) {
            return;
        }
        int roomId = session.getRoomId();
        int roomType = session.getRoomType();
        // Single, group, XIAODU and company rooms share the chat screen, which also gets the
        // company id. System and notice sessions both open the notice list with no room. Any other
        // type does nothing.
        switch (roomType) {
            case Session.ROOM_TYPE_SINGLE:
            case Session.ROOM_TYPE_GROUP:
            case Session.ROOM_TYPE_XIAODU:
            case Session.ROOM_TYPE_COMPANY:
                ChatActivity.startActivity(mContext, roomId, roomType, session.getCompanyId());
                break;
            case Session.ROOM_TYPE_SYSTEM:
            case Session.ROOM_TYPE_NOTICE:
                NoticeActivity.startActivity(mContext);
                break;
            case Session.ROOM_TYPE_ZHIYIN:
                ZhiyinActivity.startActivity(mContext, roomId, roomType);
                break;
            case Session.ROOM_TYPE_NEAR:
                NearActivity.startActivity(mContext, roomId, roomType);
                break;
            default:
                break;
        }
    }

    /**
     * Newest session first (by update date).
     */
    public static class ComparatorSession implements Comparator<Session> {
        @Override
        public int compare(Session lhs, Session rhs) {
            // The arguments are swapped to sort newest first. For example, update dates 1000 and
            // 2000 put the 2000 session ahead. Long.compare keeps the full long range without a
            // subtraction cast to int.
            return Long.compare(rhs.getUpdateDate(), lhs.getUpdateDate());
        }
    }
}
