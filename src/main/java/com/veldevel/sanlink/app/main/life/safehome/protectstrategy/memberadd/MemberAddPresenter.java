/*
 * Drives a screen that lets the user choose which of a device's friends belong to its member list,
 * and saves that choice to the device. Loading runs as a chain: the already-added ids come from
 * the launching intent, the device's friend ids are requested and split into added and to-add ids,
 * the added friends' details are fetched, and then the to-add details are fetched in pages of
 * PAGE_SIZE. Each request is sent on an io thread, and its reply comes back later through the
 * public solve methods, which tell replies apart by their seq value. The view holds the added and
 * to-add UserInfo lists, and notifyDataUpdate flattens them into one list of title strings, users
 * and a footer. Saving sends the added list as JSON and, on success, returns it to the calling
 * activity.
 */
package com.veldevel.sanlink.app.main.life.safehome.protectstrategy.memberadd;

import io.reactivex.Flowable;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Pinyin;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.DevFriendInfo;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.FamilyMemberBean;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.DevFriendDbManger;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context passed in must be an Activity, because saving casts it to Activity to set the result
 * and finish; mContext and mDisposable are inherited from BasePresenter.
 */
public class MemberAddPresenter extends BasePresenter {
    /**
     * 每页显示数量
     */
    public static final int PAGE_SIZE = 15;
    /**
     * 获取已添加的好友信息(seq)
     */
    public static final long SEQ_GET_ADDED_FRIENDINFO_LIST = 900000L + AndroidUtil.getSEQ();
    /**
     * 保存成员变更(seq)
     */
    public static final long SEQ_SAVE_MEMBERS_CHANGE = 900000L + AndroidUtil.getSEQ();
    /**
     * View that owns the added and to-add UserInfo lists, the flattened data list, the adapter and
     * the device uid; the presenter reads and changes these lists directly instead of keeping its
     * own copies.
     */
    private IMemberAddView mAddView;
    /**
     * Local friend database, used only to decide from the base version whether a friend's avatar
     * needs refreshing.
     */
    private DevFriendDbManger mDevFriendManager;
    /**
     * 是否有更多显示
     */
    private boolean mHasMore = true;
    /**
     * 总条目
     */
    private int mRecordSize = 0;
    /**
     * 当前所在位置
     */
    private int mCurrentPosition = 0;
    /**
     * 加载结束位置
     */
    private int mEndIndex;
    /**
     * 已添加的Id集合
     */
    private ArrayList<Integer> mAddedIdList = new ArrayList<>();
    /**
     * 待添加的Id集合
     */
    private ArrayList<Integer> mToAddIdList = new ArrayList<>();

    public MemberAddPresenter(Context context, IMemberAddView iMemberAddView) {
        super(context);
        this.mAddView = iMemberAddView;
        // Fetched once here so convertToUser can query it from worker threads.
        mDevFriendManager = DevFriendDbManger.getInstance(mContext);
    }

    public void doInit(Intent intent) {
        // Entry point for the screen; the whole load chain starts from the intent read here.
        readIntent(intent);
    }

    private void readIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // With no extras nothing is loaded: the device uid is not set and no query is sent.
        if (extras == null) return;
        ArrayList<FamilyMemberBean> list = extras.getParcelableArrayList("addedlist");
        int deviceid = extras.getInt("deviceid");
        //记录已添加的好友id
        mAddedIdList.clear();
        // Each uid string in the addedlist extra goes through Integer.parseInt, so it must be a
        // decimal int; a missing list leaves the added ids empty, and every device friend then
        // counts as to-add.
        if (list != null) {
            for (FamilyMemberBean bean : list) {
                mAddedIdList.add(Integer.parseInt(bean.getUid()));
            }
        }
        // The device uid must be set before the query, because every NetApi call in this class
        // reads it back from the view.
        mAddView.setDeviceUid(deviceid);
        queryAllFriendIds();
    }

    /**
     * 第一步：获取所有的设备好友id列表
     */
    private void queryAllFriendIds() {
        // The dialog stays up after a successful send and is closed in solveDeviceFriendId when
        // the reply arrives.
        mAddView.showDialog();
        mDisposable.add(
                Flowable.just(1)
                        .map(new Function<Integer, Integer>() {
                            @Override
                            public Integer apply(Integer integer) throws Exception {
                                return NetApi.getInstance().getDevFriendList(mAddView.getDeviceUid(), AndroidUtil.getSEQ());
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                // A nonzero code from getDevFriendList means the request could not
                                // be sent, so no reply will follow and the dialog is closed here.
                                if (integer != 0) {
                                    mAddView.dismissDialog();
                                    ToastUtil.show(mContext, mContext.getString(R.string.get_device_friend_error)
                                            + "：" + ErrorMsgManager.getString(mContext, integer));
                                }
                            }
                        })
        );
    }

    /**
     * 第二步：获取到设备的所有好友Id进行数据处理，需要计算该设备哪些id是已添加的，哪些是待添加的
     */
    public void solveDeviceFriendId(JniResponse jniResponse) {
        mAddView.dismissDialog();
        // The error text gets a code suffix only when the result is nonzero; a zero result with a
        // missing or non-list payload shows the bare message.
        if (jniResponse.getResult() != 0 || jniResponse.getObj() == null || !(jniResponse.getObj() instanceof List)) {
            ToastUtil.show(mContext, mContext.getString(R.string.get_device_friend_error)
                    + (jniResponse.getResult() != 0 ? "：" + ErrorMsgManager.getString(mContext, jniResponse.getResult()) : ""));
            return;
        }
        //获取设备的所有好友id列表
        final List<Integer> idList = (List<Integer>) jniResponse.getObj();
        // An empty device friend list stops the chain: no split, no info queries and no list
        // refresh happen.
        if (idList == null || idList.size() == 0) {
            ToastUtil.show(mContext, mContext.getString(R.string.get_device_friend_none));
            return;
        }
        LogUtils.e(null, "idList.size=" + idList.size());
        //比较得出设备上待添加的好友Id
        mDisposable.add(
                Flowable.just(1).map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // The split runs on an io thread and writes mAddedIdList and mToAddIdList,
                        // which the later steps read on the main thread.
                        return devideAddedAndToAdd(idList);
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                // devideAddedAndToAdd returns 0 on both of its paths, so this
                                // branch is taken whenever the split completes; mRecordSize
                                // becomes the to-add count, which may be 0, and it drives paging
                                // and the footer.
                                if (integer == 0) {
                                    //计算完毕添加待添加的好友的条目,有可能为0
                                    mRecordSize = mToAddIdList.size();
                                    //需要更新最新的已添加的好友的名称、权限
                                    queryAddedFriendInfoByIds();
                                }
                            }
                        })
        );
    }

    /**
     * 第三步：获取已添加的好友的信息
     */
    private void queryAddedFriendInfoByIds() {
        // With no added ids the added-info request is skipped; otherwise its reply, tagged with
        // SEQ_GET_ADDED_FRIENDINFO_LIST, reaches solveAddedFriendListInfo, which then calls
        // beginQueryToAddFriends.
        if (mAddedIdList.size() == 0) {
            //已添加列表没有数据，则直接请求待添加列表的数据
            beginQueryToAddFriends();
            return;
        }
        getDeviceFriendsInfo(mAddedIdList, false, SEQ_GET_ADDED_FRIENDINFO_LIST);
    }

    /**
     * 开始查询待查询的好友的信息
     */
    private void beginQueryToAddFriends() {
        // Up to PAGE_SIZE to-add ids are fetched in one request and mHasMore is cleared; more ids
        // than that go through caculateTask one page at a time. For example, 12 ids give one
        // request, and 40 ids give pages of 15, 15 and 10.
        if (mRecordSize <= PAGE_SIZE) {
            //已添加的好友和待查询的好友的信息
            mHasMore = false;
            // With nothing to fetch, the list is drawn right away, so the added section still
            // shows.
            if (mToAddIdList.size() == 0) {
                //没有待查询的好友，则直接通知数据刷新
                notifyDataUpdate();
                return;
            }
            getDeviceFriendsInfo(mToAddIdList, true, AndroidUtil.getSEQ());
        } else {
            caculateTask();
        }
    }

    /**
     * 通知服务获取设备的好友信息
     */
    private void getDeviceFriendsInfo(final List<Integer> ids, final boolean needDevidePage, long seq) {
        // needDevidePage is true for to-add requests, which show loading through the adapter
        // instead of the dialog. The seq decides how solveDeviceFriendInfo routes the reply, so
        // added requests must pass SEQ_GET_ADDED_FRIENDINFO_LIST and to-add requests a fresh seq.
        if (!needDevidePage) {
            //分页不需要显示loading
            mAddView.showDialog();
        }
        mDisposable.add(
                Flowable.just(1).map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        return NetApi.getInstance().getDevFriendsBaseInfo(mAddView.getDeviceUid(), ids, seq);
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                // On a send failure no reply will come, so the dialog and the
                                // adapter's loading state are reset here and the list is redrawn
                                // with what is already loaded.
                                if (integer != 0) {
                                    mAddView.dismissDialog();
                                    ToastUtil.show(mContext, mContext.getString(R.string.get_device_friend_error)
                                            + "：" + ErrorMsgManager.getString(mContext, integer));
                                    if (needDevidePage) {
                                        mAddView.getAdapter().setIsLoading(false);
                                        mAddView.getAdapter().setLoadStatus(false, mHasMore);
                                    }
                                    notifyDataUpdate();
                                }
                            }
                        })
        );

    }

    /**
     * description: 将已经添加的人和待添加的人分别放入各自的列表中
     */
    private int devideAddedAndToAdd(List<Integer> idList) {
        // Keeps only the earlier added ids that are also device friends, in device order, and puts
        // every other device id into mToAddIdList. For example, added [5, 7] and device [3, 5, 9]
        // give added [5] and to-add [3, 9]; 7 is dropped because the device does not list it.
        ArrayList<Integer> temp = new ArrayList<>();
        temp.addAll(mAddedIdList);
        mToAddIdList.clear();
        int size = temp.size();
        LogUtils.e(null, "已添加的好友size=" + size);
        // With no earlier ids, every device id is to-add and mAddedIdList stays empty.
        if (size == 0) {
            mToAddIdList.addAll(idList);
            return 0;
        }
        // temp keeps the old ids so mAddedIdList can be rebuilt from scratch while the old ids are
        // still searched.
        mAddedIdList.clear();
        int size2 = idList.size();
        for (int i = 0; i < size2; i++) {
            for (int j = 0; j < size; j++) {
                if (temp.get(j).intValue() == idList.get(i).intValue()) {
                    //在已添加的集合中找到了，则分类到已添加的集合中
                    mAddedIdList.add(idList.get(i));
                    break;
                }
                // Reached only when the inner loop has not broken on a match, so each device id
                // lands in exactly one of the two lists.
                if (j == size - 1) {
                    //遍历到最后都没有找到，则直接添加到待添加的列表里面
                    mToAddIdList.add(idList.get(i));
                }
            }
        }
        return 0;
    }

    /**
     * 开始分页计算
     */
    public void caculateTask() {
        // mCurrentPosition advances only when a page reply adds users, so once it equals
        // mRecordSize every page has been shown and no request is sent.
        if (mRecordSize == mCurrentPosition) {
            mHasMore = false;
            // 没有更多
            mAddView.getAdapter().setLoadStatus(true, mHasMore);
            return;
        }
        // mEndIndex is the exclusive end of the page. For example, with mRecordSize 40, position 0
        // gives 0 to 15 with more to come, and position 30 gives 30 to 40 and clears mHasMore.
        if (mCurrentPosition + PAGE_SIZE > mRecordSize) {
            mHasMore = false;
            mEndIndex = mRecordSize;
        } else {
            mHasMore = true;
            mEndIndex = mCurrentPosition + PAGE_SIZE;
        }
        // subList returns a view backed by mToAddIdList rather than a copy.
        getDeviceFriendsInfo(mToAddIdList.subList(mCurrentPosition, mEndIndex), true, AndroidUtil.getSEQ());
    }

    /**
     * 获取设备的好友的信息数据处理(待查、已查)
     */
    public void solveDeviceFriendInfo(JniResponse jniResponse) {
        // The dialog and the adapter loading flag are reset before the checks so that they are
        // cleared on errors too.
        mAddView.dismissDialog();
        mAddView.getAdapter().setIsLoading(false);
        LogUtils.e(null, "solveDeviceFriendInfo jniresponse.getObj=" + jniResponse.getObj());
        if (jniResponse.getResult() != 0 || jniResponse.getObj() == null || !(jniResponse.getObj() instanceof List)) {
            ToastUtil.show(mContext, mContext.getString(R.string.get_device_friend_error)
                    + "：" + ErrorMsgManager.getString(mContext, jniResponse.getResult()));
            return;
        }
        // Only the added-info request uses SEQ_GET_ADDED_FRIENDINFO_LIST, so a reply with any
        // other seq is treated as a to-add page.
        if (jniResponse.getSeq() == SEQ_GET_ADDED_FRIENDINFO_LIST) {
            //已添加的好友-获取服务返回的设备好友信息进行合并
            solveAddedFriendListInfo(jniResponse.getObj());
        } else {
            //待添加的好友列表-获取服务返回的设备好友信息进行合并
            solveToAddFriendListInfo(jniResponse.getObj());
        }
    }

    /**
     * 处理已添加的好友的信息，进行更新
     */
    private void solveAddedFriendListInfo(final Object dataObj) {
        // The added friends' details are appended to the view's added list, and then to-add
        // loading starts; this is the step that carries the chain on from the added request.
        mDisposable.add(
                Flowable.just(1)
                        .map(new Function<Integer, List<UserInfo>>() {
                            @Override
                            public List<UserInfo> apply(Integer o) throws Exception {
                                return combineFriendInfoList(dataObj);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<UserInfo>>() {
                            @Override
                            public void accept(List<UserInfo> userInfos) throws Exception {
                                //添加新从设备获取到的最新的已添加的好友信息，有可能没数据
                                mAddView.getAddedList().addAll(userInfos);
                                //添加到待选的列表数据
                                beginQueryToAddFriends();
                            }
                        })
        );
    }

    /**
     * 处理待添加的好友的信息(或已查的好友)
     */
    private void solveToAddFriendListInfo(final Object dataObj) {
        mDisposable.add(
                Flowable.just(1).map(new Function<Integer, List<UserInfo>>() {
                    @Override
                    public List<UserInfo> apply(Integer integer) throws Exception {
                        return combineFriendInfoList(dataObj);
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<UserInfo>>() {
                            @Override
                            public void accept(List<UserInfo> userInfos)
                                    throws Exception {
                                // An empty page leaves mCurrentPosition unchanged, so the next
                                // load-more asks for the same page again.
                                if (userInfos == null || userInfos.size() == 0) {
                                    mAddView.getAdapter().setLoadStatus(false, mHasMore);
                                    notifyDataUpdate();
                                    return;
                                }
                                mAddView.getAdapter().setLoadStatus(true, mHasMore);
                                // Moving to mEndIndex marks the page as used; caculateTask starts
                                // the next page from here.
                                mCurrentPosition = mEndIndex;
                                mAddView.getToAddList().addAll(userInfos);
                                notifyDataUpdate();
                            }
                        })
        );
    }

    /**
     * 合并设备的好友信息，返回包含从设备获取到的所有设备好友的信息
     */
    private List<UserInfo> combineFriendInfoList(Object dataObj) {
        // The payload is cast unchecked to a DevFriendInfo list; a null or empty payload gives an
        // empty list, never null.
        List<DevFriendInfo> deviceFriendInfoList = (List<DevFriendInfo>) dataObj;
        List<UserInfo> userInfos = new ArrayList<>();
        LogUtils.e(null, "获取到的设备好友信息size=" + (deviceFriendInfoList == null ? 0 : deviceFriendInfoList.size()));
        if (deviceFriendInfoList == null || deviceFriendInfoList.size() == 0) {
            return userInfos;
        }
        for (DevFriendInfo info : deviceFriendInfoList) {
            userInfos.add(convertToUser(info));
        }
        return userInfos;
    }

    /**
     * 转换为UserInfo
     */
    private UserInfo convertToUser(DevFriendInfo info) {
        UserInfo userInfo = new UserInfo();
        userInfo.setUid(info.getFriend_uid());
        //头像
        userInfo.setAvatarId(Long.valueOf(info.getLogoUrl()));
        // The display remark falls back to the alias when the device has no remark set.
        if (!(TextUtils.isEmpty(info.getRemarks()))) {
            userInfo.setRemark(info.getRemarks());
        } else {
            userInfo.setRemark(info.getAlias());
        }
        userInfo.setAccount(info.getAccount());
        userInfo.setNickname(info.getAlias());
        userInfo.setBaseVersion(info.getBase_version());
        userInfo.setBirthday(info.getBirthday());
        userInfo.setPermission(info.getPermission());
        userInfo.setTel(info.getTel());
        userInfo.setType(info.getType());

        //刷新联系人数据
        String spell = Pinyin.getSelling(userInfo.getRemark());
        userInfo.setPinyin(spell);
        // The index letter is '#' when the spelling is empty, when the remark starts with an
        // emoji, or when the first spelled character passes StringUtil.checkNumber; otherwise it
        // is that character upper-cased, for example 'Z' for a spelling that starts with 'z'.
        boolean isEmote = !TextUtils.isEmpty(userInfo.getRemark())
                && AndroidUtil.isEmojiCharacter(userInfo.getRemark().charAt(0));
        if (TextUtils.isEmpty(spell) || spell.length() <= 0 || isEmote) {
            userInfo.setLetter("#");
        } else {
            String firstChar = spell.substring(0, 1).toUpperCase();
            userInfo.setLetter(StringUtil.checkNumber(firstChar) ? "#" : firstChar);
        }
        userInfo.setRemarkVersion(info.getRemarks_version());
        // Set to 1 when the local database reports the friend's base version as needing an update,
        // otherwise 0.
        userInfo.setNeedUpdateAvatar(mDevFriendManager.isNeedUpdate(info.getFriend_uid(), info.getBase_version()) ? 1 : 0);
        return userInfo;
    }

    /**
     * 更新数据
     */
    public synchronized void notifyDataUpdate() {
        // The flat list holds an optional title string and the added users, then an optional title
        // and the to-add users, then a footer marker when paging is in use. For example, 2 added
        // and 3 to-add users give seven entries, with the divide position at 3.
        List<Object> dataList = new ArrayList<>();
        if (mAddView.getAddedList().size() > 0) {
            //已添加的好友
            dataList.add("title:" + mContext.getString(R.string.frequency_contacts));
            dataList.addAll(mAddView.getAddedList());
        }
        // Set after the added section, so it is the index where the to-add title starts, or 0 when
        // there are no added users.
        mAddView.setDevidePosition(dataList.size());
        if (mAddView.getToAddList().size() > 0) {
            dataList.add("title:" + mContext.getString(R.string.family_of_member));
            dataList.addAll(mAddView.getToAddList());
        }
        // The footer appears only when there are more to-add ids than fit on one page.
        if (mRecordSize > PAGE_SIZE) {
            dataList.add("footer");
        }
        LogUtils.e(null, "mAddView.getAddedList()=" + mAddView.getAddedList().size() + "，mAddView.getToAddList()=" + mAddView.getToAddList().size());
        mAddView.setDataList(dataList);
    }

    /**
     * 添加某成员
     */
    public void addMember(Object obj) {
        if (obj == null || !(obj instanceof UserInfo)) {
            return;
        }
        // The added list is capped at 10 entries; when it is full, both lists stay unchanged.
        if (mAddView.getAddedList().size() >= 10) {
            //最多添加10个成员
            ToastUtil.show(mContext, mContext.getString(R.string.max_ten_user));
            return;
        }
        UserInfo userInfo = (UserInfo) obj;
        mAddView.getAddedList().add(userInfo);
        mAddView.getToAddList().remove(userInfo);
        notifyDataUpdate();
    }

    /**
     * 移除某成员
     */
    public void removeMember(Object obj) {
        if (obj == null || !(obj instanceof UserInfo)) {
            return;
        }
        UserInfo userInfo = (UserInfo) obj;
        mAddView.getAddedList().remove(userInfo);
        // A removed member goes to the front of the to-add list, so it shows first under that
        // title.
        mAddView.getToAddList().add(0, userInfo);
        notifyDataUpdate();
    }

    /**
     * 上拉加载更多
     */
    public void onReload() {
        caculateTask();
    }

    /**
     * 保存成员变更
     */
    public void saveMemberChange() {
        mAddView.showDialog();
        mDisposable.add(
                Flowable.just(1).map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // -1001 is a local marker for no change; the subscriber checks it and
                        // closes the screen without sending anything.
                        if (!isMemberChanged()) {
                            return -1001;
                        }
                        //以成员加入的顺序为基准
                        ArrayList<FamilyMemberBean> familyMemberList = new ArrayList<>();
                        // Members are sent in the order of the view's added list, as
                        // FamilyMemberBean entries of uid string, nickname and permission, wrapped
                        // as {"family_member": [...]}.
                        for (UserInfo info : mAddView.getAddedList()) {
                            familyMemberList.add(new FamilyMemberBean(info.getUid() + "", info.getNickname(), info.getPermission()));
                        }
                        String params = "{\"family_member\":" + new Gson().toJson(familyMemberList) + "}";
                        //创建一个对象
                        Settings settings = new Settings();
                        //put参数
                        settings.setParams(params);
                        //设置devuid
                        settings.setUid(mAddView.getDeviceUid());
                        settings.setType(1050683);
                        //发送
                        return NetApi.getInstance().onSendSettingCMD(settings, SEQ_SAVE_MEMBERS_CHANGE);
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                // When nothing changed, the screen closes without setting a
                                // result.
                                if (integer == -1001) {
                                    mAddView.dismissDialog();
                                    ToastUtil.show(mContext, mContext.getString(R.string.member_not_change));
                                    ((Activity) mContext).finish();
                                    return;
                                }
                                // A zero code means the command was sent; the dialog then stays up
                                // until solveMemberChangeResult handles the reply.
                                if (integer != 0) {
                                    mAddView.dismissDialog();
                                    ToastUtil.show(mContext, mContext.getString(R.string.set_info_failed)
                                            + "：" + ErrorMsgManager.getString(mContext, integer));
                                }
                            }
                        })
        );
    }

    /**
     * 是否对成员进行了变更
     */
    private boolean isMemberChanged() {
        // Compares the ids left after the split with the current added list. Different counts mean
        // a change; equal counts mean a change only when some original id is missing from the
        // current list, so reordering alone counts as unchanged.
        int size1 = mAddedIdList.size();
        ArrayList<UserInfo> addedList = mAddView.getAddedList();
        int size2 = addedList.size();
        if (size1 != size2) {
            //数量有变化
            return true;
        }
        // The sizes are equal at this point, so this is the case where both are empty.
        if (size1 == 0 || size2 == 0) {
            //数量都没有变化，且都等于0，则没有变化
            return false;
        }
        boolean isChanged = false;
        for (int i = 0; i < size1; i++) {
            if (isChanged) break;
            for (int j = 0; j < size2; j++) {
                if (mAddedIdList.get(i) == addedList.get(j).getUid()) {
                    //在已添加的集合中找到了
                    break;
                }
                if (j == size2 - 1) {
                    //遍历到最后都没有找到，则有删除
                    isChanged = true;
                    break;
                }
            }
        }
        return isChanged;
    }

    /**
     * 保存成员变更后的响应
     */
    public void solveMemberChangeResult(JniResponse jniresponse) {
        // Replies with any other seq are ignored, so this can be handed any setting reply.
        if (jniresponse.getSeq() == SEQ_SAVE_MEMBERS_CHANGE) {
            //成员变更设置
            mAddView.dismissDialog();
            LogUtils.e(null, "response=" + jniresponse.toString());
            // A failed result, a missing payload or a payload that is not SettingParams shows the
            // error with the response's result code.
            if (jniresponse.getResult() != 0 || jniresponse.getObj() == null || !(jniresponse.getObj() instanceof SettingParams)) {
                ToastUtil.show(mContext, mContext.getString(R.string.set_info_failed)
                        + "：" + ErrorMsgManager.getString(mContext, jniresponse.getResult()));
                return;
            }
            String params = ((SettingParams) jniresponse.getObj()).getParams();
            try {
                JSONObject productJson = new JSONObject(params);
                // optInt yields 0 when result is missing, so only an explicit 1 counts as success;
                // any other value is shown through ErrorMsgManager.
                int result = productJson.optInt("result");
                if (result != 1) {
                    //设置成员变更失败
                    ToastUtil.show(mContext, mContext.getString(R.string.set_info_failed)
                            + "：" + ErrorMsgManager.getString(mContext, result));
                    return;
                }
                onSaveChangeSuccess();
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * 修改成员变更成功
     */
    private void onSaveChangeSuccess() {
        ToastUtil.show(mContext, mContext.getString(R.string.set_account_info_success));
        mDisposable.add(
                Flowable.just(1).map(new Function<Integer, ArrayList<FamilyMemberBean>>() {
                    @Override
                    public ArrayList<FamilyMemberBean> apply(Integer integer) throws Exception {
                        // The list is rebuilt from the view's added list in the same form that was
                        // sent, then returned to the caller under the memberlist extra with
                        // RESULT_OK.
                        ArrayList<FamilyMemberBean> familyMemberList = new ArrayList<>();
                        for (UserInfo info : mAddView.getAddedList()) {
                            familyMemberList.add(new FamilyMemberBean(info.getUid() + "", info.getNickname(), info.getPermission()));
                        }
                        return familyMemberList;
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ArrayList<FamilyMemberBean>>() {
                            @Override
                            public void accept(ArrayList<FamilyMemberBean> list) throws Exception {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("memberlist", list);
                                intent.putExtras(bundle);
                                ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                                ((Activity) mContext).finish();
                            }
                        })
        );
    }

    /**
     * 获取当前位置对应的标签列表
     */
    public synchronized String getTitleName(int position) {
        // Walks back from position to the nearest entry that starts with title:, which is the
        // section header for that row; the default is returned only when no header is found.
        // position must be a valid index into the view's data list. For example, in [title, a1,
        // title, t1, t2] position 4 yields the entry at index 2.
        String name = "title:title";
        for (int i = position; i >= 0; i--) {
            if (mAddView.getDataList().get(i) instanceof String && ((String) mAddView.getDataList().get(i)).startsWith("title:")) {
                name = (String) mAddView.getDataList().get(i);
                break;
            }
        }
        return name;
    }

}
