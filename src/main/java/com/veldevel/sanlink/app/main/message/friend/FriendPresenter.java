/*
 * Loads the contact list for the friend screen and keeps it in step with server replies.
 * refreshData reads company entries and friends from local storage on an IO thread, sorts the
 * friends by pinyin, and hands one combined list, companies first, to IFriendView on the main
 * thread. Delete and refresh requests are tagged with a sequence number from the inherited seq
 * map. The matching response methods check that number before acting, then reload the list on
 * success or pass the error code to the view.
 */
package com.veldevel.sanlink.app.main.message.friend;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.DataManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.CompanyDBManager;
import com.veldevel.sanlink.manager.model.FriendImp;
import com.veldevel.sanlink.manager.model.biz.IFriend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.reactivestreams.Subscription;

/**
 * 联系人列表主页
 */
public class FriendPresenter extends BasePresenter {

    private static final String TAG = "FriendPresenter";

    /**
     * 联系人 Ui 接口 view
     */
    private IFriendView mIFriendView;
    /**
     * {@link FriendImp}
     */
    private IFriend mIFriend;

    /**
     * Leaves the model and view unset; the other methods rely on the two-argument constructor
     * having filled them.
     */
    public FriendPresenter(Context context) {
        super(context);
    }

    /**
     * The model must exist before refreshData runs, because its background step queries mIFriend;
     * the first load starts as soon as the presenter is built.
     */
    public FriendPresenter(Context context, IFriendView IFriendView) {
        this(context);
        mIFriend = new FriendImp(context);
        this.mIFriendView = IFriendView;
        refreshData();
    }

    public void refreshData() {

        Log.i(TAG, "refreshData");
        // Filled on the IO thread and handed to the view only in the completion callback, so the
        // view never receives a half-built list.
        final List<Object> list = new ArrayList<>();
        // The empty Flowable is used only for its callbacks. subscribeOn(io) makes the subscribe
        // callback, and so the database reads, run off the main thread, and observeOn(mainThread)
        // moves the completion callback onto the UI thread.
        Disposable disposable = Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {

                    @Override
                    public void accept(Subscription subscription) throws Exception {

                        // 公司联系人
                        List<DBCompanyInfo> companyInfoList = CompanyDBManager.getInstance(mContext)
                                .query();
                        // A null company result is skipped, so the list may hold only friends.
                        if (companyInfoList != null) {
                            list.addAll(companyInfoList);
                        }

                        // 好友联系人
                        List<UserInfo> friendList = mIFriend.query();
                        if (friendList != null && !friendList.isEmpty()) {
                            try {
                                // If the sort throws IllegalArgumentException, the trace is
                                // printed and the friends are still added, in whatever order the
                                // sort left them.
                                Collections.sort(friendList, new ComparatorFriend());
                            } catch (IllegalArgumentException exp) {
                                ThrowableExtension.printStackTrace(exp);
                            }
                            list.addAll(friendList);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {

                    @Override
                    public void run() throws Exception {
                        mIFriendView.setAdapter(list);
                    }
                })
                .subscribe();
        // Kept in the inherited mDisposable collection alongside the presenter's other
        // subscriptions.
        mDisposable.add(disposable);
    }

    /**
     * 请求删除联系人
     * @param userInfo
     */
    public void deleteFriend(UserInfo userInfo) {

        if (userInfo == null) {
            mIFriendView.onFailed(R.string.qh_no_friend);
            return;
        }

        // 请求网络的标示
        long seq = getSeq(userInfo);

        // The seq ties the server reply to this user: deleteFriendResponse looks it up in mSeqMap
        // and expects this UserInfo there.
        mIFriend.deleteFriendRequest(userInfo.getUid(), seq);
    }

    /**
     * 收到服务器回复的结果，删除好友
     * @param result 结果码，0 表示成功
     * @param seq 请求标示
     */
    public void deleteFriendResponse(int result, long seq) {

        if (isFinishing()) {
            return;
        }
        // Replies whose seq this presenter did not issue are ignored.
        if (!containKey(seq)) {
            return;
        }

        // 移除 seq 对应关系
        Object object = mSeqMap.get(seq);
        // Removing the entry means a repeated reply with the same seq is dropped by the check
        // above.
        mSeqMap.remove(seq);

        UserInfo userInfo = null;
        if (object instanceof UserInfo) {
            userInfo = (UserInfo) object;
        }
        if (userInfo == null) {
            mIFriendView.onFailed(R.string.qh_no_friend);
            return;
        }
        if (result == 0) {

            // The friend is removed locally before the reload, so the refreshed list no longer
            // contains them.
            mIFriend.deleteFriendResponse(userInfo.getUid());

            refreshData();
            mIFriendView.onSuccess();
        } else {
            mIFriendView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    public void onRefresh() {

        Log.i(TAG, "onRefresh");
        // The same seq tags both the friend request and the company query.
        long seq = getSeq();
        BroadcastManager.getFriendsRequest(mContext, seq);
        DataManager.getInstance(mContext).queryCompany(seq);
    }

    /**
     * 服务器回复联系人结果
     * @param result 结果码，0 表示成功
     * @param seq 请求标示
     */
    public void getFriendsResponse(int result, long seq) {

        Log.i(TAG, "getFriendsResponse,result=" + result + ",seq=" + seq);

        if (isFinishing()) {
            return;
        }
        // Any successful reply reloads the list, even one with a seq issued elsewhere, but only
        // errors for this presenter's own seq reach the view. For example, result 5 with an
        // unknown seq does nothing, while result 5 with our seq removes that seq and shows the
        // error text.
        if (result == 0) {
            refreshData();
        }
        if (containKey(seq)) {
            removeKey(seq);
            if (result != 0) {
                mIFriendView.onFailed(
                        ErrorMsgManager.getString(mContext, result));
            }
        }
    }

    /**
     * 排序
     */
    public static class ComparatorFriend implements Comparator<Object> {

        /**
         * Orders users by pinyin, ignoring case, with a null pinyin treated as an empty string.
         */
        @Override
        public int compare(Object o1, Object o2) {

            // 将公司放到最前面
            if (o1 instanceof DBCompanyInfo || o2 instanceof DBCompanyInfo) {
                return -1;
            }

            UserInfo u1 = (UserInfo) o1;
            UserInfo u2 = (UserInfo) o2;
            // Null users and equal users compare as 0, so the sort leaves their relative order
            // unchanged; an empty pinyin sorts before any other.
            if (u1 == null || u2 == null || u1.equals(u2))
                return 0;
            String pin1 = u1.getPinyin();
            String pin2 = u2.getPinyin();
            if (pin1 == null)
                pin1 = "";
            if (pin2 == null)
                pin2 = "";
            int result = pin1.compareToIgnoreCase(pin2);
            // Folds the compareToIgnoreCase difference to -1, 0 or 1. For example, "li" against
            // "Wang" gives a negative difference and returns -1.
            return result >= 0 ? result > 0 ? 1 : result : -1;
        }
    }
}
