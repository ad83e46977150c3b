/*
 * Drives the screen that lists a device's friends so the current admin can pick one to hand the
 * admin role to. It first asks the server for the friends' id list, then requests their details
 * either all at once (15 or fewer) or one page of up to 15 at a time. Network calls return only a
 * status code; the lists arrive later through solveDeviceFriendId and solveDeviceFriendInfo. Each
 * info batch is converted to UserInfo, merged with the entries already held, and sorted by letter
 * and pinyin. Tapping an entry opens a confirmation dialog, and confirming starts
 * TransferConfirmActivity. Typing in the search box filters the held entries.
 */
package com.veldevel.sanlink.app.main.me.mypermission.permissiontransfer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Pinyin;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.net.DevFriendInfo;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.me.mypermission.transferconfirm.TransferConfirmActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.DevFriendDbManger;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.AlignTextView;
import com.veldevel.sanlink.view.RemindDialog;
import com.veldevel.sanlink.entity.DACode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Every piece of UI state it reads or writes, such as list, adapter, counts and search box, is
 * reached through the IDeviceFriendsView callback.
 */
public class DeviceFriendsPresenter extends BasePresenter {
    /**
     * 初始 每次分页获取数量
     */
    public static final int PAGE_SIZE = 15;
    private AlignTextView message;
    private TextView rightBtn;
    private TextView leftBtn;
    /**
     * 设备好友界面回调
     */
    private IDeviceFriendsView mDeviceFriend;
    /**
     * 指示是否还有更多数据可获取
     */
    private boolean mHasMore = true;
    /**
     * 好友id列表
     */
    private List<Integer> mIdList = new ArrayList<>();
    /**
     * 本地数据库相关操作
     */
    private DevFriendDbManger mDevFriendManager;
    /**
     * 转交确认dialog
     */
    private RemindDialog mConfirmDialog = null;
    /**
     * These three copy the arguments of the last showConfirmDialog call, because the reused
     * dialog's click listener reads them only when it is clicked.
     */
    private boolean mIsRefuse;
    private String mAccount;
    private int mUserId;
    /**
     * Exclusive end index into mIdList of the page last requested; it becomes the view's current
     * position once that page's details arrive.
     */
    private int mEndIndex;

    public DeviceFriendsPresenter(Context context, IDeviceFriendsView deviceFriendsView) {
        super(context);
        mDeviceFriend = deviceFriendsView;
        mDevFriendManager = DevFriendDbManger.getInstance(mContext);
    }

    public void doInit(Intent intent) {
        initTitle();
        readIntent(intent);
    }

    /**
     * The dialog is created once and reused. The message, the sure-button state and the listener
     * are all reset on every call. When isRefuse is true, the right button is dimmed to 0.2 alpha
     * and disabled, and the listener also returns early, so no transfer can start.
     */
    private void showConfirmDialog(boolean isRefuse, String account, int userId) {
        mIsRefuse = isRefuse;
        mAccount = account;
        mUserId = userId;
        if (mConfirmDialog == null) {
            mConfirmDialog = new RemindDialog(mContext);
        }
        if (isRefuse) {
            mConfirmDialog.setDialogMessage(mContext.getString(R.string.account) + account + mContext.getString(R.string.is_admin_now));
            mConfirmDialog.getRightBtn().setAlpha(0.2f);
            mConfirmDialog.getRightBtn().setEnabled(false);
            mConfirmDialog.getRightBtn().setClickable(false);
        } else {
            mConfirmDialog.setDialogMessage(mContext.getString(R.string.transter_check_message) + account + mContext.getString(R.string.user));
            mConfirmDialog.getRightBtn().setAlpha(1);
            mConfirmDialog.getRightBtn().setEnabled(true);
            mConfirmDialog.getRightBtn().setClickable(true);
        }
        mConfirmDialog.setSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmDialog.dismiss();
                if (mIsRefuse)//对方是管理员，无法转交
                    return;
                doTransfer(mAccount, mUserId);
            }
        });
        mConfirmDialog.show();
    }

    /**
     * 转交
     */
    private void doTransfer(String account, int uderId) {
        // Records the transfer action for usage statistics before leaving the screen.
        DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHINENGQUAN, DACode.FUNCTION_ZHINENGQUAN_GUANLIYUANZHUANRANG, mContext);
        // Only the device id and the target user id are passed; the account shown in the dialog is
        // not forwarded.
        Intent intent = new Intent(mContext, TransferConfirmActivity.class);
        intent.putExtra("deviceid", mDeviceFriend.getDeviceId());
        intent.putExtra("touserid", uderId);
        mContext.startActivity(intent);
    }

    /***
     * 处理条目点击
     * @param userInfo
     */
    public void onItemclick(UserInfo userInfo) {
        LogUtils.e(null, "userInfo=" + userInfo.toString());
        String nickname = userInfo.getNickname();
        String remark = userInfo.getRemark();
        String account = userInfo.getAccount();

        // The display name is chosen as remark first, then nickname, then account. For example, an
        // empty remark and nickname with account "a1" gives the quoted text "a1".
        int uid = userInfo.getUid();
        if (!TextUtils.isEmpty(remark)) {
            nickname = remark;
        }
        if (TextUtils.isEmpty(nickname)) {
            nickname = account;
        }
        nickname = String.format(Locale.getDefault(), "\"%s\"", nickname);
        // Choosing the signed-in user's own uid opens the dialog in refuse mode, with transfer
        // disabled.
        if (CommonUtil.getUid(mContext) == userInfo.getUid()) {// 自申请
            showConfirmDialog(true, nickname, uid);
        } else {
            showConfirmDialog(false, nickname, uid);
        }
    }

    private void getDeviceFriendsIds() {
        // The loading dialog stays up after a successful request and is dismissed in
        // solveDeviceFriendId; here it is dismissed only on a non-zero failure code.
        mDeviceFriend.showDialog();
        mDisposable.add(Observable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // The network call runs on the io scheduler, and its integer status is
                        // handled on the main thread; 0 means the request was sent.
                        return NetApi.getInstance().getDevFriendList((mDeviceFriend.getDeviceId()), AndroidUtil.getSEQ());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer != 0) {//获取失败
                            mDeviceFriend.dismissDialog();
                            mDeviceFriend.show(mContext.getString(R.string.get_device_friend_error) + "：" + ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                })
        );
    }

    private void getDeviceFriendsInfo(final List<Integer> list) {
        mDisposable.add(Observable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        return NetApi.getInstance().getDevFriendsBaseInfo((mDeviceFriend.getDeviceId()),
                                list, AndroidUtil.getSEQ());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer != 0) {//获取失败
                            LogUtils.e(null, "11 integer=" + integer);
                            mDeviceFriend.show(mContext.getString(R.string.get_device_friend_error) + "：" + ErrorMsgManager.getString(mContext, integer));
                            // A failed request passes false to the adapter's load status, keeping
                            // mHasMore, so a later loadMore can try again.
                            mDeviceFriend.getmAdapter().setLoadStatus(false, mHasMore);
                        }
                    }
                })
        );
    }


    public void solveDeviceFriendId(JniResponse jniResponse) {
        mDeviceFriend.dismissDialog();
        LogUtils.e(null, "jniresponse=" + jniResponse + "，jniresponse.getObj=" + jniResponse.getObj());
        if (jniResponse == null || jniResponse.getObj() == null)
            return;
        // The ids replace any earlier list, and the held entries are cleared, so a new id response
        // restarts paging from the view's current position.
        final List idList = (List) jniResponse.getObj();
        if (idList == null || idList.size() == 0)
            return;
        final int size = idList.size();
        mIdList.clear();
        mIdList.addAll(idList);
        mDeviceFriend.setRecordSize(size);
        mDeviceFriend.getTempList().clear();//清空暂时的数据
        LogUtils.e(null, "idList.size=" + size);
        // With 15 ids or fewer, all of them are requested in one call and paging is switched off.
        if (mDeviceFriend.getRecordSize() <= PAGE_SIZE) {
            mHasMore = false;//无需刷新更多
            getDeviceFriendsInfo(mIdList);
        } else {
            //像服务器请求内容
            caculateTask();
        }
    }

    /**
     * 分页计算
     */
    public void caculateTask() {
        LogUtils.e(null, "caculateTask 计算任务");
        // Paging trace with 40 ids: position 0 asks for [0,15); position 15 asks for [15,30);
        // position 30 gives 30+15=45>40, so it asks for [30,40) and clears mHasMore; position 40
        // equals the size, so it only reports that everything is loaded.
        if (mDeviceFriend.getRecordSize() == mDeviceFriend.getCurrentPosition()) {
            mHasMore = false;//已全部加载，不向下刷新
            mDeviceFriend.getmAdapter().setLoadStatus(true, mHasMore);
            return;
        }
        if ((mDeviceFriend.getCurrentPosition() + PAGE_SIZE) > mDeviceFriend.getRecordSize()) {//没办法再提供15条数据
            mHasMore = false;
            mEndIndex = mDeviceFriend.getRecordSize();
        } else {//表示还能获取15条数据,后面还有更多，继续刷新
            mHasMore = true;
            mEndIndex = mDeviceFriend.getCurrentPosition() + PAGE_SIZE;
        }
        // subList is a view of mIdList that is handed to the background request, so mIdList should
        // not be changed while that request is in flight.
        getDeviceFriendsInfo(mIdList.subList(mDeviceFriend.getCurrentPosition(), mEndIndex));
    }

    public void solveDeviceFriendInfo(final JniResponse jniresponse) {
        // The adapter's loading flag is cleared before the result is checked, so a failed page
        // does not leave it stuck in the loading state.
        mDeviceFriend.getmAdapter().setIsLoading(false);//停止加载
        if (jniresponse.getResult() == 0 && jniresponse.getObj() != null && jniresponse.getObj() instanceof List) {
            //转变并且分类
            mDisposable.add(Observable.just(1)
                    .map(new Function<Integer, List<Object>>() {
                        @Override
                        public List<Object> apply(Integer integer) throws Exception {
                            // The response object is used as a list of DevFriendInfo without any
                            // per-element check.
                            List resultList = (List) jniresponse.getObj();
                            List<Object> results = new ArrayList<>();
                            if (resultList != null && resultList.size() != 0) {
                                List<DevFriendInfo> devFriendInfos = resultList;
                                for (DevFriendInfo devFriendInfo : devFriendInfos) {
                                    results.add(convertToUser(devFriendInfo));
                                }
                                List<Object> tempList = new ArrayList<>();
                                tempList.addAll(mDeviceFriend.getTempList());
                                int tempSize = tempList.size();
                                if (tempSize != 0) {
                                    // If the last held entry is not a UserInfo, it is dropped
                                    // before merging, so only friend entries are sorted together
                                    // with the new page.
                                    Object lastObj = tempList.get(tempSize - 1);
                                    if (!(lastObj instanceof UserInfo)) {
                                        tempList.remove(lastObj);
                                    }
                                    results.addAll(tempList);
                                }
                                // The whole merged list is sorted again on each page, so new
                                // friends land in their letter group instead of being appended at
                                // the end.
                                Collections.sort(results, new ComparatorFriend());
                            } else {
                                LogUtils.e(null, "分页获取到的设备好友信息size=" + (resultList == null ? 0 : resultList.size()));
                                return results;
                            }
                            return results;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<Object>>() {
                        @Override
                        public void accept(List<Object> results) throws Exception {
                            if (results == null || results.size() == 0) {
                                mDeviceFriend.getmAdapter().setLoadStatus(false, mHasMore);
                            } else {
                                mDeviceFriend.getmAdapter().setLoadStatus(true, mHasMore);
                                // The position moves forward only when a page produced results, so
                                // an empty page leaves the next loadMore asking for the same
                                // range.
                                mDeviceFriend.setCurrentPosition(mEndIndex);
                                mDeviceFriend.setDataList(results);//设置好友信息
                            }
                        }
                    })
            );
        } else {
            // A zero result with a missing or non-list object shows the generic error with no code
            // text.
            mDeviceFriend.show(mContext.getString(R.string.get_device_friend_error) + (jniresponse.getResult() == 0 ? "" : "：" + ErrorMsgManager.getString(mContext, jniresponse.getResult())));
        }
    }

    /**
     * Entries with letter "#" sort before all others and are equal among themselves. Other entries
     * are ordered by pinyin ignoring case, and an empty or identical pinyin compares as 0. Both
     * arguments are cast to UserInfo.
     */
    private class ComparatorFriend implements Comparator<Object> {
        public int compare(Object lhs, Object rhs) {
            String lhsPinyin;
            String rhsPinyin;
            if (lhs != null && rhs != null) {
                UserInfo contact1 = (UserInfo) lhs;
                String lhsLetter = contact1.getLetter();
                String rhsLetter = ((UserInfo) rhs).getLetter();
                if (lhsLetter.equals("#") && !rhsLetter.equals("#")) {
                    return -1;
                } else if (!lhsLetter.equals("#") && rhsLetter.equals("#")) {
                    return 1;
                } else if (lhsLetter.equals("#") && rhsLetter.equals("#")) {
                    return 0;
                } else {
                    lhsPinyin = contact1.getPinyin();
                    rhsPinyin = ((UserInfo) rhs).getPinyin();
                    if (!TextUtils.isEmpty(lhsPinyin) && !TextUtils.isEmpty(rhsPinyin) && !lhsPinyin.equals(rhsPinyin)) {
                        return lhsPinyin.compareToIgnoreCase(rhsPinyin);
                    } else {
                        return 0;
                    }
                }
            } else {
                return 0;
            }
        }
    }


    private UserInfo convertToUser(DevFriendInfo devFriendInfo) {
        UserInfo userInfo = new UserInfo();//创建一个用户对象
        userInfo.setUid(devFriendInfo.getFriend_uid());
        // Long.valueOf throws if the logo value is not a decimal number, which fails the whole
        // mapping of the batch.
        userInfo.setAvatarId(Long.valueOf(devFriendInfo.getLogoUrl()));
        if (!TextUtils.isEmpty(devFriendInfo.getRemarks())) {
            userInfo.setRemark(devFriendInfo.getRemarks());
        } else {
            // When there is no remark, the alias is stored as the remark, so the pinyin, the
            // letter and the search text are all built from the displayed name.
            userInfo.setRemark(devFriendInfo.getAlias());//昵称充当备注
        }
        userInfo.setAccount(devFriendInfo.getAccount());
        userInfo.setNickname(devFriendInfo.getAlias());
        userInfo.setBaseVersion(devFriendInfo.getBase_version());
        userInfo.setBirthday(devFriendInfo.getBirthday());
        userInfo.setPermission(devFriendInfo.getPermission());
        userInfo.setTel(devFriendInfo.getTel());
        userInfo.setType(devFriendInfo.getType());//设置整数
        String pinyin = Pinyin.getSelling(userInfo.getRemark());
        userInfo.setPinyin(pinyin);
        // The group letter is the upper-cased first pinyin character, so pinyin "abc" gives "A".
        // It falls back to "#" when the pinyin is empty, when the remark starts with an emoji
        // character, or when StringUtil.checkNumber accepts the letter.
        String shouLetter = "#";
        boolean isEmojiSymbol = !TextUtils.isEmpty(userInfo.getRemark())
                && AndroidUtil.isEmojiCharacter(userInfo.getRemark().charAt(0));//得到一个字符
        if (!TextUtils.isEmpty(pinyin) && pinyin.length() > 0 && !isEmojiSymbol) {
            shouLetter = pinyin.substring(0, 1).toUpperCase();
            if (StringUtil.checkNumber(shouLetter)) {
                shouLetter = "#";
            }
        }
        userInfo.setLetter(shouLetter);
        userInfo.setRemarkVersion(devFriendInfo.getRemarks_version());
        // Compares the server's base version with the local database record to decide whether the
        // avatar should be refreshed.
        boolean needUpdate = mDevFriendManager.isNeedUpdate(devFriendInfo.getFriend_uid(), devFriendInfo.getBase_version());
        userInfo.setNeedUpdateAvatar(needUpdate ? 1 : 0);//设置是否需要自动更新
        // The search text holds the remark, the nickname, their first-letter spellings and the
        // full pinyin, so a query can match any of them.
        String remark = userInfo.getRemark() == null ? "" : userInfo.getRemark();
        String nickname = userInfo.getNickname();
        String cn2FirstSpell = userInfo.getRemark() == null ? "" : Pinyin.cn2FirstSpell(userInfo.getRemark());
        String nickSpell = userInfo.getNickname() == null ? "" : Pinyin.cn2FirstSpell(userInfo.getNickname());
        String allSpell = userInfo.getPinyin();
        String searchMatch = getSearchMatch(remark, nickname, cn2FirstSpell, nickSpell, allSpell);
        userInfo.setSearchMatch(searchMatch);
        return userInfo;
    }

    /**
     * Joins the non-empty inputs, each with a space in front. For example, ("Ann", null, "A")
     * gives " Ann A".
     */
    private String getSearchMatch(String... strings) {
        StringBuilder contents = new StringBuilder("");
        for (String string : strings) {
            if (!TextUtils.isEmpty(string)) {
                contents.append(" ");
                contents.append(string);
            }
        }
        return contents.toString();
    }

    private void readIntent(Intent intent) {
        // With a null intent, nothing is fetched and the list stays empty.
        if (intent != null) {
            mDeviceFriend.setDeviceId(intent.getIntExtra("deviceid", -1));//获取设备id
            // A justlook extra of 1 puts the screen in view-only mode. A missing deviceid becomes
            // -1.
            mDeviceFriend.setMode(intent.getIntExtra("justlook", 0) == 1 ? true : false);//是否仅查看
            getDeviceFriendsIds();//获取设备好友id
        }
    }

    private void initTitle() {
        mDeviceFriend.getTitleTv().setText(mContext.getString(R.string.device_friend));
        mDeviceFriend.getTitleTv().setVisibility(View.VISIBLE);
    }

    public void loadMore() {
        caculateTask();
    }

    /**
     * 搜索动作来临时
     */
    public void whenToggleSearch() {
        // The filtering runs on the io scheduler, and the view is told to refresh on the main
        // thread afterwards.
        mDisposable.add(Observable.just(1).map((new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                long currentTimeMillis = System.currentTimeMillis();
                searchData();
                LogUtils.e(null, "搜索耗时" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
                return 0;
            }
        })).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                mDeviceFriend.notifySearchData();
            }
        }));
    }

    /**
     * 按照输入进行查找
     *
     */
    private void searchData() {
        List<Object> contacts;
        List<Object> searchResults = new ArrayList<>();
        if (isNullInput()) { //空的输入
            LogUtils.e(null, "搜索 空的输入");
            mDeviceFriend.setSearchMode(false);
            // Empty input leaves search mode and shows the full held list again.
            mDeviceFriend.changeDataList(mDeviceFriend.getTempList());
            return;
        } else {//有数据输入
            String inputText = mDeviceFriend.getSearchEt().getText().toString();
            LogUtils.e(null, "搜索 有数据输入 inputText=" + inputText);
            contacts = mDeviceFriend.getTempList();
            for (Object object : contacts) {
                if (object instanceof UserInfo) {
                    UserInfo userInfo = (UserInfo) object;
                    // The match is a case-sensitive substring test against the text built in
                    // getSearchMatch. Entries that are not UserInfo are never included.
                    if (userInfo.getSearchMatch().contains(inputText)) {
                        searchResults.add(object);
                    }
                }
            }
            mDeviceFriend.setSearchMode(true);
            mDeviceFriend.changeDataList(searchResults);
            return;
        }
    }

    /**
     * 检测输入框
     *
     * @return
     */
    private boolean isNullInput() {
        if (mDeviceFriend.getSearchEt() == null) {
            return true;
        }
        if (mDeviceFriend.getSearchEt().getText() == null) {
            return true;
        }
        String inputText = mDeviceFriend.getSearchEt().getText().toString();
        if (TextUtils.isEmpty(inputText)) {
            return true;
        }
        // Input made only of spaces counts as empty. Only the space character is removed here, so
        // tabs or other whitespace still count as input.
        return TextUtils.isEmpty(inputText.replace(" ", ""));
    }
}
