/*
 * Drives the family-member list. It loads friends from the local database on a background thread,
 * sorts them with "#" entries first and then by pinyin, and filters them against the search text.
 * Loading and searching both write into the view's full and filtered lists off the main thread,
 * then call notifyData on the main thread. Deleting a friend runs through a confirm dialog, a
 * network request tagged with DELETE_FRIEND_SEQ, and a later JniResponse passed to
 * solveDeleteFriend, which on success clears the friend's local records and reloads. Every
 * subscription is added to mDisposable from BasePresenter.
 */
package com.veldevel.sanlink.app.main.me.myfriends;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.me.myfriends.frienddetail.MyFriendDetailActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.SessionDBManager;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.RemindDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MyFriendPresenter extends BasePresenter {
    /**
     * Computed once when the class is initialized, so every delete request in the process carries
     * the same sequence value and solveDeleteFriend can match its response by it.
     */
    public static final long DELETE_FRIEND_SEQ = AndroidUtil.getSEQ() + 900000L;


    private IMyFriendView mFriendView;
    private FriendDBManager mFriendManager;
    private SessionDBManager mSessionDBManager;
    private RemindDialog mDeleteDialog;
    /**
     * Set each time the dialog is opened; the reused dialog's sure-click listener reads it at
     * click time, so it deletes the friend the dialog was last opened for.
     */
    private int mUid;
    /**
     * Set when the delete request is sent and read when its response arrives, so only one pending
     * deletion is tracked; a second request overwrites it.
     */
    private int mDeletedUserId;


    public MyFriendPresenter(Context context, IMyFriendView iMyFriendView) {
        super(context);
        mFriendView = iMyFriendView;
        mFriendManager = FriendDBManager.getInstance(mContext);
        mSessionDBManager = SessionDBManager.getInstance(mContext);
    }

    public void doInit() {

        initTitle();
    }

    //初始化标题栏
    private void initTitle() {
        mFriendView.getTitleTv().setText(mContext.getString(R.string.family_member));
        mFriendView.getTitleTv().setVisibility(View.VISIBLE);
    }

    //从本地数据库拿到数据
    public void getFriendList() {

        // The emitted 1 is only a trigger; the work runs inside map on the io scheduler, and the
        // returned 0 is ignored.
        mDisposable.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                ArrayList<UserInfo> list = (ArrayList<UserInfo>) mFriendManager.queryFriend();
                Collections.sort(list, new ComparatorFriend());
                // The sorted list must be stored as the full list before searchData runs, because
                // the filter reads getAllFriendList.
                mFriendView.setAllFriendList(list);
                searchData();
                return 0;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {

                        // Runs on the main thread after both lists are filled, so the adapter
                        // refresh sees the new rows.
                        mFriendView.notifyData();
                    }
                }));
    }

    /**
     * 排序
     */
    private class ComparatorFriend implements Comparator<Object> {
        /**
         * Null entries compare as equal (0). Otherwise entries are ordered by pinyin ignoring case,
         * e.g. "li" before "Wang"; an empty pinyin sorts before any other.
         */
        @Override
        public int compare(Object o1, Object o2) {
            if (o1 == null || o2 == null) {
                return 0;
            }
            UserInfo info = (UserInfo) o1;
            // Entries whose letter is "#" come before all others, so a "#" entry compared with a
            // "W" entry returns -1. The pinyin order below decides only when both entries or
            // neither are "#".
            boolean isHash = (("#")).equals(info.getLetter());
            if (isHash != "#".equals(((UserInfo) o2).getLetter())) {
                return isHash ? -1 : 1;
            }

            String pinyin = info.getPinyin();
            String otherPinyin = ((UserInfo) o2).getPinyin();
            if (pinyin == null) {
                pinyin = "";
            }
            if (otherPinyin == null) {
                otherPinyin = "";
            }
            return pinyin.compareToIgnoreCase(otherPinyin);
        }
    }

    //搜索数据
    private void searchData() {
        if (isNullInput()) {
            LogUtils.e(null, "搜索 空的输入");
            // Blank input shows every friend by copying the full list into the filtered list.
            mFriendView.setFriendsList(mFriendView.getAllFriendList());
            return;
        }
        // The raw text, spaces included, is used for matching, even though the blank test strips
        // spaces; input " a" matches only entries whose search string contains " a".
        String inputText = mFriendView.getSearchEt().getText().toString();
        LogUtils.e(null, "搜索 有数据输入 inputText=" + inputText);
        ArrayList<UserInfo> list = mFriendView.getAllFriendList();
        ArrayList<UserInfo> friendsList = new ArrayList<>();
        for (UserInfo userInfo : list) {
            // Case-sensitive substring test against each friend's search-match string; matches
            // keep the order of the sorted full list.
            if (userInfo.getSearchMatch().contains(inputText)) {
                friendsList.add(userInfo);
            }
        }
        mFriendView.setFriendsList(friendsList);
    }

    /**
     * 判断输入框是否为空
     *
     * @return 为空返回true
     */
    private boolean isNullInput() {
        if (mFriendView.getSearchEt() == null) {
            return true;
        }
        if (mFriendView.getSearchEt().getText() == null) {
            return true;
        }
        String inputStr = mFriendView.getSearchEt().getText().toString();
        if (TextUtils.isEmpty(inputStr)) {
            return true;
        }
        // Input made only of spaces, such as "   ", counts as empty once the spaces are removed.
        inputStr = inputStr.replace(" ", "");
        if (TextUtils.isEmpty(inputStr)) {
            return true;
        } else {
            return false;
        }
    }

    public void setSearchEtVisible(int searchEtVisible) {
        mFriendView.getSearchEt().setVisibility(searchEtVisible);
    }

    //打开朋友详情
    public void openFriendDetail(UserInfo userInfo) {
        LogUtils.e(null, "friend userInfo=" + userInfo);
        Intent intent = new Intent(mContext, MyFriendDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("userinfo", userInfo);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    //长按删除好友
    public void showFriendDeleteDialog(int userId) {
        mUid = userId;
        // The dialog and its listener are built once and reused; later calls only update mUid and
        // show the dialog again.
        if (mDeleteDialog == null) {
            mDeleteDialog = new RemindDialog(mContext);
            mDeleteDialog.setDialogMessage(mContext.getString(R.string.delete_friend_confirm_message));
            mDeleteDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeleteDialog.dismiss();
                    deleteFriend(mUid);
                }
            });
        }
        mDeleteDialog.show();
    }

    //处理删除好友的结果
    public void solveDeleteFriend(JniResponse response) {
        mFriendView.dismissDialog();
        if (response.getResult() != 0) {
            mFriendView.show(mContext.getString(R.string.delete_fail) + "：" + ErrorMsgManager.getString(mContext, response.getResult()));
            return;
        }
        // A response with another sequence still dismisses the dialog above but changes nothing
        // else.
        if (response.getSeq() == DELETE_FRIEND_SEQ) {
            mFriendView.show(mContext.getString(R.string.delete_succ));
            // Removes the friend first, then the sessions and chat history stored under the same
            // id, then broadcasts the update and reloads the list from the database.
            mFriendManager.deleteByUid(mDeletedUserId);
            mSessionDBManager.deleteByRoomId(mDeletedUserId, 1, 0);
            ChatDBManager.getInstance(mContext).deleteByRoomId(mDeletedUserId, 1, 0);
            BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.friend.update");
            getFriendList();
        }
    }

    //删除好友
    private void deleteFriend(final int uid) {
        mFriendView.showDialog();
        // Remembered for solveDeleteFriend, which receives only the response and needs this id to
        // clear local data.
        mDeletedUserId = uid;

        mDisposable.add(Flowable.just(Integer.valueOf(uid)).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                LogUtils.e(null, "执行删除好友");
                // The value returned here is checked below; the deletion's outcome is handled
                // separately in solveDeleteFriend when its JniResponse arrives.
                return NetApi.getInstance().onDeleteFriend(uid, DELETE_FRIEND_SEQ);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        mFriendView.dismissDialog();
                        // A non-zero send result shows its error text; zero shows nothing here.
                        if (integer != 0) {
                            mFriendView.show(ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }));
    }

    //输入变化后执行搜索
    public void whenToggleSearch() {
        mDisposable.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                long x = System.currentTimeMillis();
                // Timed only for the log; the filtered list is rebuilt off the main thread and
                // drawn by notifyData below.
                searchData();
                long y = System.currentTimeMillis();
                LogUtils.e(null, "搜索耗时" + (y - x) + "ms");
                return 0;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {

                        mFriendView.notifyData();
                    }
                }));
    }
}
