/*
 * Loads a device's friend list through NetApi and turns the replies into a sorted list for the
 * view. Each request runs off the main thread and reports only a nonzero send result itself. The
 * real data comes back later through handlerDevResponse, matched by the seq that getSeq stored. An
 * ID-list reply fills devFriends and starts info requests of up to PAGE_SIZE IDs each. Each info
 * reply is converted, merged with the adapter's items and sorted by loadData, and mEndIndex
 * carries the requested page end over to the view's current size. Deletes follow the same seq
 * route, with the UserInfo stored as the seq's object.
 */
package com.veldevel.sanlink.app.main.life.devicefriends;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Flowable;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Pinyin;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.DevFriendInfo;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.devicefriends.frienddetail.FriendDetailActivity;
import com.veldevel.sanlink.app.main.life.util.CustomDialogUtil;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 类描述：设备朋友presenter
 */


public class DevFriendPresenter extends BasePresenter {

    public DevFriendPresenter(Context context, IDevFriendView view) {
        super(context);
        mDevView = view;
        // Called only after mDevView is assigned, because LoadRobotFriends uses the view at once
        // to show its dialog.
        LoadRobotFriends();
    }

    /**
     * 一页显示多少条数据
     */
    public static final int PAGE_SIZE = 50;
    /**
     * 是否有更多
     */
    private boolean mHasMore = true;

    /**
     * 列表结束index
     */
    private int mEndIndex;

    private IDevFriendView mDevView;

    /**
     * 设备朋友acount列表
     */
    private ArrayList<Integer> devFriends = new ArrayList<>();
    /**
     * Set by refreshDeviceInfo and cleared by the next loadData that finds items already in the
     * adapter; while set, that loadData merges avatars and remarks into the shown items instead of
     * appending the new ones.
     */
    private boolean refresh;
    /**
     * Page cursor for refreshDeviceInfo: the index of the next PAGE_SIZE page of devFriends to
     * re-request, reset to 0 once the pages are used up.
     */
    private int flag = 0;

    /**
     * 加载设备好友
     */
    public void LoadRobotFriends() {
        mDevView.showDevDialog();
        // The single value only starts the chain; the map runs on an io thread, and any nonzero
        // int it returns is shown as an error, while the list itself arrives through
        // handlerDevResponse.
        mDisposable.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer param) throws Exception {
                // The "list" tag is stored under the new seq so handlerDevResponse accepts the
                // reply; a reply whose seq is not stored is dropped there.
                long seq = getSeq("list");
                return NetApi.getInstance().getDevFriendList(LifeConstant.CURRENT_UID, seq);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        if (result != 0) {
                            mDevView.onFailed(ErrorMsgManager.getString(mContext, result));
                            // Refresh stops here only on a send failure; on success
                            // handlerDevResponse stops it.
                            mDevView.stopRefresh(true);
                        }
                    }
                }));
    }

    /**
     * 获取设备好友信息
     *
     * @param deviceFriends 要获取信息的设备好友列表
     */
    private void getDeviceFriendsInfo(final List<Integer> deviceFriends) {
        // The IDs may be a subList view of devFriends, which the map reads later on the io thread,
        // so devFriends must not be structurally changed before then.
        mDisposable.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer param) throws Exception {
                long seq = getSeq("info");
                return NetApi.getInstance().getDevFriendsBaseInfo(LifeConstant.CURRENT_UID, deviceFriends, seq);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        if (result != 0) {
                            mDevView.onFailed(ErrorMsgManager.getString(mContext, result));
                            // Reports the failed load to the adapter along with the current
                            // mHasMore.
                            mDevView.getDevAdapter().setLoadStatus(false, mHasMore);
                            mDevView.stopRefresh(false);
                        }
                    }
                }));
    }

    /**
     * 获取信息
     *
     * @param data
     */
    public void sendDeviceFriendsCmd(List<Integer> data) {
        // A null or empty ID list leaves all earlier state unchanged.
        if (data == null || data.size() == 0) {
            return;
        }
        // Replaces the stored IDs with this reply's IDs, and the view's record size follows the
        // new count.
        devFriends.clear();
        devFriends.addAll(data);
        mDevView.setRecordSize(devFriends.size());

        // Example: 30 IDs are requested in one call with mEndIndex set to the record size of 30;
        // 120 IDs go through loadRemainList, which requests one page starting at the view's
        // current size.
        if (devFriends.size() < PAGE_SIZE) {
            mHasMore = false;
            getDeviceFriendsInfo(devFriends);
            mEndIndex = mDevView.getRecordSize();
        } else {
            loadRemainList();
        }
    }

    /**
     * 加载剩余数据列表
     */
    private void loadRemainList() {

        // The view has already loaded every counted record, so the load ends without a request.
        if (mDevView.getRecordSize() == mDevView.getCurrentSize()) {
            mHasMore = false;
            mDevView.getDevAdapter().setLoadStatus(true, mHasMore);
            mDevView.stopRefresh(true);
            return;
        }

        // mEndIndex is the exclusive end of this page, capped at the record size. With 120
        // records, current 50 gives end 100 and mHasMore true; current 100 gives 150 > 120, so end
        // 120 and mHasMore false.
        if (mDevView.getCurrentSize() + PAGE_SIZE > mDevView.getRecordSize()) {
            mHasMore = false;      // 没有剩余的了,是最后一页
            mEndIndex = mDevView.getRecordSize();
        } else {
            mHasMore = true;       // 还有剩余的
            mEndIndex = mDevView.getCurrentSize() + PAGE_SIZE;
        }
        // The page starts at the view's current size, which loadData moves to mEndIndex once the
        // reply is shown.
        getDeviceFriendsInfo(devFriends.subList(mDevView.getCurrentSize(), mEndIndex));
        mDevView.getDevAdapter().setIsLoading(false);
    }


    /**
     * 刷新头像
     */
    public void refreshDeviceInfo() {
        // Each call re-requests at most one page of IDs 0 to mEndIndex, and stopRefresh runs only
        // on the call after the last page; setting refresh makes the next loadData merge rather
        // than append.
        refresh = true;
        int count = mEndIndex / PAGE_SIZE;
        int size = mEndIndex % PAGE_SIZE;
        // Example: mEndIndex 30 gives count 0 and size 30, so IDs 0 to 30 go in one call and flag
        // is untouched; mEndIndex 0 requests nothing.
        if (count == 0 && size > 0) {
            getDeviceFriendsInfo(((List<Integer>) devFriends).subList(0, mEndIndex));
        } else if (count >= 1) {
            // Example: mEndIndex 100 gives count 2 and size 0, so calls request 0–50 and then
            // 50–100, and a third call resets flag and stops refresh.
            if (size == 0 && flag < count) {
                getDeviceFriendsInfo(devFriends.subList(flag * PAGE_SIZE, (flag + 1) * PAGE_SIZE));
                flag++;
            } else if (size != 0 && flag <= count) {
                getDeviceFriendsInfo(devFriends.subList(flag * PAGE_SIZE, flag == count ? mEndIndex : (flag + 1) * PAGE_SIZE));
                flag++;
            } else {
                flag = 0;
                mDevView.stopRefresh(false);
            }
        }
        mDevView.getDevAdapter().setIsLoading(false);

    }



    /**
     * 加载数据
     *
     * @param friendList
     */
    public void loadData(final List<DevFriendInfo> friendList) {
        if (friendList == null || friendList.size() == 0) {
            return;
        }
        // The map is subscribed on the main thread, so conversion, merging and sorting all run
        // there while reading the adapter's list.
        mDisposable.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, List<Object>>() {
            @Override
            public List<Object> apply(Integer integer) throws Exception {
                List<Object> deviceFriends = new ArrayList<>();
                if (friendList == null || friendList.size() == 0) {
                    return deviceFriends;
                }

                for (DevFriendInfo df : friendList) {
                    deviceFriends.add(convertToUser(df));
                }

                List<Object> tempDataList = new ArrayList<>();
                // Works on a copy, so the adapter's own list changes only through setDataList.
                tempDataList.addAll(mDevView.getDevAdapter().getList());
                int listSize = tempDataList.size();
                if (listSize != 0) {
                    // A trailing item that is not a UserInfo is dropped before merging and
                    // sorting.
                    Object object = tempDataList.get(listSize - 1);
                    if (!(object instanceof UserInfo)) {
                        tempDataList.remove(object);
                    }

                    //如果是刷新列表前 且列表不为空 准备合并新加载列表获得的头像到源
                    if (refresh) {
                        refresh = false;
                        // The merge returns the shown items with updated avatars and remarks; new
                        // items whose uid is not already shown are left out.
                        List<Object> dataList = replaceNewAvatarId(deviceFriends, tempDataList);
                        deviceFriends.clear();
                        deviceFriends.addAll(dataList);
                    } else  {//非刷新时 把原列表数据加到尾部
                        // New page items go first and the shown ones after; the sort then decides
                        // the final order.
                        deviceFriends.addAll(tempDataList);
                    }
                }
                try {
                    // Collections.sort throws IllegalArgumentException when it detects a
                    // comparator that breaks the Comparator contract; here the exception is logged
                    // and the list is still returned.
                    Collections.sort(deviceFriends, new ComparatorFriend());//排序
                } catch (IllegalArgumentException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return deviceFriends;
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Object>>() {
                    @Override
                    public void accept(List<Object> list) throws Exception {

                        if (list == null || list.size() == 0) {
                            mDevView.getDevAdapter().setLoadStatus(false, mHasMore);
                            mDevView.stopRefresh(false);
                            return;
                        }
                        mDevView.getDevAdapter().setLoadStatus(true, mHasMore);
                        // The page counts as loaded only here, so the next loadRemainList starts
                        // at mEndIndex.
                        mDevView.setCurrentSize(mEndIndex);
                        mDevView.setDataList(list);
                    }
                }));

    }

    /**
     * 将重新加载的list里的uid和avatarId在旧list里找到并替换掉新的list
     *
     * @param friendList
     * @param tempDataList
     */
    private List<Object> replaceNewAvatarId(List<Object> friendList, List<Object> tempDataList) {
        // Compares every new item with every shown one by uid and updates the shown item in place,
        // copying the avatar id and remark from the new item; the shown list is what gets
        // returned.
        for (int i = 0; i < friendList.size(); i++) {
            for (int j = 0; j < tempDataList.size(); j++) {
                if (friendList.get(i) instanceof UserInfo && tempDataList.get(j) instanceof UserInfo) {
                    if (((UserInfo) friendList.get(i)).getUid() == ((UserInfo) tempDataList.get(j)).getUid() && ((UserInfo) friendList.get(i)).getAvatarId() != ((UserInfo) tempDataList.get(j)).getAvatarId()) {
                        ((UserInfo) tempDataList.get(j)).setAvatarId(((UserInfo) friendList.get(i)).getAvatarId());
                    }
                    if (((UserInfo) friendList.get(i)).getUid() == ((UserInfo) tempDataList.get(j)).getUid() && ((UserInfo) friendList.get(i)).getRemark() != ((UserInfo) tempDataList.get(j)).getRemark()) {
                        ((UserInfo) tempDataList.get(j)).setRemark(((UserInfo) friendList.get(i)).getRemark());
                    }
                }
            }
        }
        return tempDataList;
    }

    /**
     * 把DeviceFriendInfo转为UserInfo
     * 给默认remark赋值
     * 设置拼音
     * 设置增加索引
     *
     * @param info
     * @return
     */
    private UserInfo convertToUser(DevFriendInfo info) {
        UserInfo user = new UserInfo();
        user.setUid(info.getFriend_uid());
        // logoUrl must hold a decimal number, since Long.valueOf throws NumberFormatException
        // otherwise.
        user.setAvatarId(Long.valueOf(info.getLogoUrl()));
        if (!TextUtils.isEmpty(info.getRemarks()))
            user.setRemark(info.getRemarks());//设备好友设置备注 为空则默认为别名
        else
            user.setRemark(info.getAlias());
        user.setAccount(info.getAccount());
        user.setNickname(info.getAlias());
        user.setBaseVersion(info.getBase_version());
        user.setBirthday(info.getBirthday());
        user.setPermission(info.getPermission());
        user.setTel(info.getTel());
        user.setType(info.getType());

        // The pinyin of the shown name drives both the sort order and the index letter.
        String pinyin = Pinyin.getSelling(user.getRemark());
        user.setPinyin(pinyin);
        boolean isEmoji = true;
        if (user != null) {
            isEmoji = TextUtils.isEmpty(user.getRemark()) || AndroidUtil.isEmojiCharacter(user.getRemark().charAt(0));
        }
        // The letter is the first pinyin character in upper case, so "zhang" gives "Z"; a digit,
        // an empty remark or a leading emoji gives "#".
        if (!TextUtils.isEmpty(pinyin) && pinyin.length() > 0 && !isEmoji) {
            String letter = pinyin.substring(0, 1).toUpperCase();
            if (StringUtil.checkNumber(letter)) {
                letter = "#";
            }
            user.setLetter(letter);
        } else {
            user.setLetter("#");
        }
        user.setRemarkVersion(info.getRemarks_version());
        user.setNeedUpdateAvatar(1);
        return user;
    }

    /**
     * Puts items with letter "#" first and orders the rest by pinyin, ignoring case; a pair where
     * either pinyin is empty counts as equal. Every item must be a UserInfo, since the casts are
     * unchecked.
     */
    private class ComparatorFriend implements Comparator<Object> {

        @Override
        public int compare(Object lhs, Object rhs) {

            if (lhs == null || rhs == null) {
                return 0;
            }
            try {
                if (((UserInfo) lhs).getLetter().equals("#") && !((UserInfo) rhs).getLetter().equals("#")) {
                    return -1;
                } else if (!((UserInfo) lhs).getLetter().equals("#") && ((UserInfo) rhs).getLetter().equals("#")) {
                    return 1;
                } else if (((UserInfo) lhs).getLetter().equals("#") && ((UserInfo) rhs).getLetter().equals("#")) {
                    return 0;
                } else {
                    String lhsPinyin = ((UserInfo) lhs).getPinyin();
                    String rhsPinyin = ((UserInfo) rhs).getPinyin();
                    if (!TextUtils.isEmpty(lhsPinyin) && !TextUtils.isEmpty(rhsPinyin)) {
                        if (lhsPinyin.equals(rhsPinyin)) {
                            return 0;
                        } else {
                            return lhsPinyin.compareToIgnoreCase(rhsPinyin);
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                ThrowableExtension.printStackTrace(e);
                // An IllegalArgumentException while comparing sorts lhs after rhs.
                return 1;
            }
            return 0;
        }
    }


    /**
     * 点击头像进入好友详情
     *
     * @param info
     */
    public void onItemClick(UserInfo info) {
        // Extras are set and the activity started only for a non-null info, but the statistics
        // record is written either way.
        Intent intent = new Intent(mContext, FriendDetailActivity.class);
        if (info != null) {
            Bundle bundle = new Bundle();
            int friendId = info.getUid();
            int permission = info.getPermission();

            bundle.putInt("friendid", friendId);
            bundle.putInt("permission", permission);
            bundle.putLong("logoId", info.getAvatarId());
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
        DataStatisticsUtil.writeFunctionToDB(16, 4098, mContext);
    }

    /**
     * 继续加载剩余数据
     */
    public void reloadMore() {
        loadRemainList();
    }

    /**
     * 删除设备好友
     *
     * @param userInfo
     */
    public void deleteFriend(final UserInfo userInfo) {
        if (userInfo != null) {
            // The dialog has a single confirm button, and only confirm sends the delete.
            String[] strings = {mContext.getString(R.string.OK)};
            CustomDialogUtil.showAlertView(mContext, 0, mContext.getString(R.string.Hint),
                    String.format("%s?", mContext.getString(R.string.delete_device_confirm_message)),
                    mContext.getString(R.string.Cancel), strings, new CustomDialogUtil.OnAlertViewClickListener() {
                        @Override
                        public void confirm(String otherThing) {
                            mDisposable.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, Integer>() {
                                @Override
                                public Integer apply(Integer param) throws Exception {
                                    int delId = userInfo.getUid();
                                    // The UserInfo itself is stored under the seq, so
                                    // handlerDevResponse can find it and remove it from the
                                    // adapter on success.
                                    long seq = getSeq(userInfo);
                                    return NetApi.getInstance().delDevFriend(LifeConstant.CURRENT_UID, delId, seq);
                                }
                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Integer>() {
                                        @Override
                                        public void accept(Integer result) throws Exception {
                                            if (result != 0) {
                                                mDevView.onFailed(ErrorMsgManager.getString(mContext, result));
                                            }
                                        }
                                    }));
                        }

                        @Override
                        public void cancel() {

                        }
                    });

        }
    }

    /**
     * 根据昵称/备注搜索
     *
     * @param searchContent
     * @param searchList
     */
    public void searchDeviceFriend(String searchContent, List<Object> searchList) {
        // An empty query reports an error; an empty list returns without any message.
        if (TextUtils.isEmpty(searchContent)) {
            mDevView.onFailed(R.string.qh_not_empty);
            return;
        }
        final List<Object> list = searchList;
        final String content = searchContent;
        if (list == null || list.size() == 0) {
            return;
        }
        // The scan runs on a computation thread, and setSearchResult receives the matching index,
        // or -1 when nothing matches.
        mDisposable.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                // The search returns the index of the first item whose lowercased name contains
                // the query, or -1 if none matches. Every item must be a UserInfo.
                int result = -1;
                for (int i = 0; i < list.size(); i++) {
                    String name = LifeUtil.checkName((UserInfo) list.get(i));
                    if (name.toLowerCase().contains(content)) {
                        result = i;
                        break;
                    }
                }
                return result;
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer name) throws Exception {
                        mDevView.setSearchResult(name);
                    }
                }));

    }

    /**
     * 处理jni返回的结果数据
     *
     * @param action
     * @param response
     */
    public void handlerDevResponse(String action, JniResponse response) {
        // A null response, or a seq this presenter did not store or has already handled, only
        // calls onSuccess.
        if (response == null || getObject(response.getSeq()) == null) {
            mDevView.onSuccess();
            return;
        }
        mDevView.stopRefresh(false);
        if (response.getResult() == 0) {
            mDevView.onSuccess();
            // Actions are told apart by what they carry: 29 brings the ID list, 34 the friend
            // infos, and 31 a delete result.
            if (action.equals(String.valueOf(29))) {
                sendDeviceFriendsCmd((List<Integer>) response.getObj());
            } else if (action.equals(String.valueOf(34))) {
                loadData((List<DevFriendInfo>) response.getObj());
            } else if (action.equals(String.valueOf(31))) {
                ToastUtil.show(mContext, mContext.getString(R.string.delete_success));
                // The object under the seq is the UserInfo given to deleteFriend, and it is
                // removed from the adapter's list by equals.
                if (getObject(response.getSeq()) instanceof UserInfo) {
                    UserInfo user = (UserInfo) getObject(response.getSeq());
                    mDevView.getDevAdapter().getList().remove(user);
                    mDevView.getDevAdapter().notifyDataSetChanged();
                }
            }
        } else {
            if (action.equals(String.valueOf(29)) || action.equals(String.valueOf(34))) {
                mDevView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
            }
            if (action.equals(String.valueOf(31))) {
                // Result 201035 gets the undelete_self text instead of the generic error text.
                if (response.getResult() == 201035) {
                    mDevView.onFailed(mContext.getString(R.string.delete_fail) + "," + mContext.getString(R.string.undelete_self));
                } else {
                    mDevView.onFailed(mContext.getString(R.string.delete_fail) + "," + ErrorMsgManager.getString(mContext, response.getResult()));
                }
            }
        }
        // Removing the seq sends any later response with the same seq into the early return.
        mSeqMap.remove(Long.valueOf(response.getSeq()));
    }
}
