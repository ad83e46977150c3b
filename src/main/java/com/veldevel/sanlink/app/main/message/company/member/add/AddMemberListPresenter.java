/*
 * Drives the screen that adds users to a company. It builds candidate lists for the view, looks up
 * one user by account text, fetches a device's friend list, and sends add-member requests. Work
 * runs in Flowable chains kept in mDisposable, on a worker thread, and results reach mView on the
 * Android main thread. Asynchronous replies carry a sequence value taken from getSeq when the
 * request was sent, and each hand... or ...Response method only acts on a reply whose sequence is
 * still known. The device path needs an order: getMemberList with type 2 stores devUid,
 * handDevList then asks for base info on the returned friend ids, and handDevListInfo turns that
 * info into UserInfo rows for the view.
 */
package com.veldevel.sanlink.app.main.message.company.member.add;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.AppUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.Pinyin;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.net.AddCompanyMember;
import com.veldevel.net.BaseAccount;
import com.veldevel.net.CompanyMember;
import com.veldevel.net.DevFriendInfo;
import com.veldevel.net.GetUID;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.DataManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.MemberDBManager;
import com.veldevel.sanlink.manager.db.UserInfoDBManager;
import com.veldevel.sanlink.util.ComparatorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.reactivestreams.Subscription;

/**
 * Presenter for one IAddMemberView. Its request methods return at once, and the matching reply
 * handlers are called from outside with the JniResponse or result list.
 */
public class AddMemberListPresenter extends BasePresenter {

    /**
     * Receives every result. Most calls reach it on the main thread through observeOn, but
     * getSearchAdapter and getCompanyId are also read inside map functions on worker threads.
     */
    private IAddMemberView mView;
    private FriendDBManager friendDb;
    private UserInfoDBManager userInfoDBManager;
    private MemberDBManager memberDBManager;
    private UserInfo userInfo;
    /**
     * -1 means no device has been chosen. getMemberList with type 2 sets it, and getDevFriendInfo
     * returns without a request while it is still negative.
     */
    private int devUid = -1;
    /**
     * One comparator instance sorts both the type 3 candidate list and the converted device friend
     * list.
     */
    private ComparatorUtil mComparatorUtil;

    /**
     * The three database managers are shared singletons fetched with mContext once super(context)
     * has run. Only the comparator is created here.
     */
    public AddMemberListPresenter(Context context, IAddMemberView view) {
        super(context);
        mView = view;

        friendDb = FriendDBManager.getInstance(mContext);
        memberDBManager = MemberDBManager.getInstance(mContext);
        userInfoDBManager = UserInfoDBManager.getInstance(mContext);
        mComparatorUtil = new ComparatorUtil();
    }

    /**
     * type chooses the source: 2 asks the network for a device's friends, and that list arrives
     * later in handDevList. 3 loads local friends who are not members of companyId, filtered by
     * keyword. 4 and 1 each hand the view a new empty list. Any other value does nothing.
     * companyId and keyword are used only for type 3.
     */
    public void getMemberList(final int type, final int devUid,
                              final int companyId, final String keyword) {
        if (type == 2) {

            // A negative devUid returns before any request and leaves the devUid stored earlier
            // unchanged.
            if (devUid < 0) return;
            // Kept so getDevFriendInfo can reuse it when handDevList later receives the friend
            // ids.
            this.devUid = devUid;

            mDisposable.add(Flowable.just(1)
                    .map(new Function<Integer, Integer>() {
                        @Override
                        public Integer apply(Integer integer) throws Exception {
                            // The Integer returned is the status of sending the request, not the
                            // friend list. The sequence from getSeq(devUid) is what handDevList
                            // later looks up with getObject.
                            return NetApi.getInstance()
                                    .getDevFriendList(devUid,
                                                      getSeq(devUid));
                        }
                    })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer result) throws Exception {
                            // A zero status shows nothing here, because the list itself comes back
                            // through handDevList.
                            if (result != 0) {
                                mView.onFailed(ErrorMsgManager.getString(mContext,
                                                                         result));
                            }
                        }
                    }));
        } else if (type == 3) {
            mDisposable.add(Flowable.just(1)
                                  .map(new Function<Integer, List<UserInfo>>() {
                                      @Override
                                      public List<UserInfo> apply(Integer integer) throws Exception {

                                          List<UserInfo> list = new ArrayList<>();
                                          // Members of companyId in the local database make up the
                                          // set of uids to leave out.
                                          List<DBMember> memberList = memberDBManager.query(
                                                  companyId);
                                          // uids are joined with the text ',' placed between them.
                                          // For example, members 5, 9 and 12 give 5','9','12. With
                                          // no members, or a null list, the string stays empty.
                                          String uids = "";
                                          if (memberList != null) {
                                              for (DBMember data : memberList) {
                                                  // The separator goes in only once uids already has
                                                  // text, so the first uid has none in front of it.
                                                  if (!TextUtils.isEmpty(uids)) {
                                                      uids += "','";
                                                  }
                                                  uids += data.getUid();
                                              }
                                          }

                                          // The friend query gets the joined member uids as its
                                          // filter, so the candidates are friends outside that
                                          // set.
                                          List<UserInfo> oUserList = friendDb
                                                  .querybyFilterNotIn(
                                                          uids);

                                          // Filters the queried list in place before it is copied.
                                          // An empty keyword keeps every friend.
                                          onSearchUserList(oUserList, keyword);

                                          // A null query result leaves list empty, so the view
                                          // receives an empty list rather than null.
                                          if (oUserList != null && !oUserList
                                                  .isEmpty()) {
                                              list.addAll(oUserList);
                                          }

                                          // Sorting happens here on the worker thread, before the
                                          // list reaches the main thread.
                                          Collections.sort(list,
                                                           mComparatorUtil);
                                          return list;
                                      }
                                  })
                                  .subscribeOn(Schedulers.newThread())
                                  .observeOn(AndroidSchedulers.mainThread())
                                  .subscribe(new Consumer<List<UserInfo>>() {
                                      @Override
                                      public void accept(List<UserInfo>
                                                                 userInfoList) throws Exception {
                                          mView.setMemberList(userInfoList);
                                      }
                                  }, new Consumer<Throwable>() {
                                      @Override
                                      public void accept(Throwable throwable) throws Exception {
                                          // A failure is only printed, and setMemberList is not
                                          // called for that request.
                                          ThrowableExtension.printStackTrace(throwable);
                                      }
                                  }));
        } else if (type == 4) {

            mDisposable.add(Flowable.just(1)
                                  .map(new Function<Integer, List<DBMember>>() {
                                      @Override
                                      public List<DBMember> apply(Integer integer) throws Exception {

                                          List<DBMember> dbMemberList = new
                                                  ArrayList<>();

                                          return dbMemberList;
                                      }
                                  })
                                  .subscribeOn(Schedulers.newThread())
                                  .observeOn(AndroidSchedulers.mainThread())
                                  .subscribe(new Consumer<List<DBMember>>() {
                                      @Override
                                      public void accept(List<DBMember>
                                                                 dbMemberList) throws Exception {
                                          mView.setCompanyMemberList(dbMemberList);
                                      }
                                  }));
        } else if (type == 1) {
            mDisposable.add(Flowable.just(1)
                                  .map(new Function<Integer, List<UserInfo>>() {
                                      @Override
                                      public List<UserInfo> apply(Integer integer) throws Exception {

                                          List<UserInfo> userInfoList = new ArrayList<>();

                                          return userInfoList;
                                      }
                                  })
                                  .subscribeOn(Schedulers.newThread())
                                  .observeOn(AndroidSchedulers.mainThread())
                                  .subscribe(new Consumer<List<UserInfo>>() {
                                      @Override
                                      public void accept(List<UserInfo> userInfoList) throws
                                              Exception {
                                          mView.setMemberList(userInfoList);
                                      }
                                  }));
        }
    }

    /**
     * 搜索公司成员
     */
    private void onSearchMemberList(List<DBMember> memberList, String keyword) {
        // A null list or an empty keyword leaves the list as it is. Otherwise a member is removed
        // when its non-null name does not contain keyword. String.contains is case-sensitive, so
        // keyword an drops Anna but keeps Joan. Members with a null name are kept.
        if (memberList == null) return;
        String remark = null;
        if (!TextUtils.isEmpty(keyword)) {
            // Removing through the iterator avoids the ConcurrentModificationException that
            // removing from the list inside a for-each loop would throw.
            Iterator<DBMember> watcher = memberList.iterator();
            while (watcher.hasNext()) {
                DBMember member = watcher.next();
                remark = member.getName();
                if (userInfo != null) {
                    TextUtils.isEmpty(remark);
                }
                if (remark != null) {
                    if (!remark.contains(keyword)) {
                        watcher.remove();
                    }
                }
            }
        }
    }

    /**
     * 搜索用户列表
     */
    private void onSearchUserList(List<UserInfo> oUserList, String keyword) {
        // Filters oUserList in place. With a null list or an empty keyword nothing is removed.
        if (oUserList == null) return;
        String remark = null;
        if (!TextUtils.isEmpty(keyword)) {
            Iterator<UserInfo> watcher = oUserList.iterator();
            while (watcher.hasNext()) {
                UserInfo member = watcher.next();
                // The text matched is the remark, or the nickname when the remark is empty. A user
                // with remark "" and nickname Tom is kept for keyword To, and removed for keyword
                // to.
                remark = member.getRemark();
                if (member != null && TextUtils.isEmpty(remark)) {
                    remark = member.getNickname();
                }
                // When both remark and nickname are null the user is kept, whatever the keyword.
                if (remark != null) {
                    if (!remark.contains(keyword)) {
                        watcher.remove();
                    }
                }
            }
        }
    }

    /**
     * 处理设备好友列表数据回复
     */
    public void handDevList(JniResponse response) {
        // Hidden first, so the loading indicator clears even when the reply is ignored below.
        mView.hideLoadding();
        // A null reply, or one whose sequence is not found by getObject, gets no further handling.
        if (response == null || getObject(response.getSeq()) == null) {

        } else {
            // The pending entry is removed before the result is handled, on success and on error
            // alike.
            removeKey(response.getSeq());
            if (response.getResult() == 0) {
                mView.onSuccess();
                if (response.getObj() instanceof List<?>) {
                    // The reply object is read as the device's friend uids. The cast is unchecked,
                    // so the element type is not verified here.
                    List<Integer> devList = (List<Integer>) response.getObj();
                    // Only fewer than 50 ids lead to an info request. With 50 or more, onSuccess
                    // is still called but no device friend rows follow for this reply.
                    if (devList.size() < 50) {
                        getDevFriendInfo(devList);
                    }
                }
            } else {
                mView.onFailed(ErrorMsgManager.getString(mContext,
                                                         response.getResult()));
            }
        }

    }

    /**
     * Depends on getMemberList with type 2 having stored a non-negative devUid. A null or empty
     * list, or no device, returns quietly.
     */
    private void getDevFriendInfo(final List<Integer> list) {
        if (list == null || list.isEmpty() || devUid < 0) return;
        mDisposable.add(Flowable.just(1)
                              .map(new Function<Integer, Integer>() {
                                  @Override
                                  public Integer apply(Integer integer) throws Exception {
                                      // The sequence from getSeq(list) is the one handDevListInfo
                                      // checks when the base info arrives.
                                      return NetApi.getInstance()
                                              .getDevFriendsBaseInfo(devUid,
                                                                     list,
                                                                     getSeq(
                                                                             list));
                                  }
                              })
                              .subscribeOn(Schedulers.newThread())
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(new Consumer<Integer>() {
                                  @Override
                                  public void accept(Integer result) throws Exception {
                                      // A zero status shows nothing here. The converted rows reach
                                      // the view later through handDevListInfo and
                                      // insertDevFriend.
                                      if (result != 0) {
                                          mView.onFailed(ErrorMsgManager.getString(mContext,
                                                                                   result));
                                      }
                                  }
                              }));
    }

    /**
     * 处理设备好友信息回复
     */
    public void handDevListInfo(JniResponse response) {
        // Follows the same pattern as handDevList: hide loading, drop unknown or null replies,
        // remove the entry, then branch on the result.
        mView.hideLoadding();
        if (response == null || getObject(response.getSeq()) == null) {

        } else {
            removeKey(response.getSeq());
            if (response.getResult() == 0) {
                mView.onSuccess();
                if (response.getObj() instanceof List<?>) {
                    // A fresh empty list is passed in for insertDevFriend to fill. The reply
                    // object is assumed to hold DevFriendInfo elements.
                    insertDevFriend((List<DevFriendInfo>) response.getObj(),
                                    new ArrayList<UserInfo>());
                }
            } else {
                mView.onFailed(ErrorMsgManager.getString(mContext,
                                                         response.getResult()));
            }
        }
    }

    /**
     * 转换设备好友信息并显示
     */
    private void insertDevFriend(final List<DevFriendInfo> list,
                                 final List<UserInfo> userList) {
        // Flowable.empty emits no items. The conversion runs as a doOnSubscribe side effect, which
        // subscribeOn moves onto the io scheduler. After observeOn, doOnComplete hands the filled
        // list to the view on the main thread.
        mDisposable.add(Flowable.empty()
                              .doOnSubscribe(new Consumer<Subscription>() {

                                  @Override
                                  public void accept(Subscription subscription) throws
                                          Exception {
                                      // One conversion that throws, for example on a logo value
                                      // that is not a number, stops the whole batch. The error
                                      // then goes to the subscriber's error consumer and
                                      // setDevListData is not called.
                                      for (DevFriendInfo tmp : list) {
                                          userList.add(convertToUser(tmp));
                                      }
                                      // Sorted once, after all friends are converted, so the view
                                      // gets the list already in order.
                                      Collections.sort(userList,
                                                       mComparatorUtil);
                                  }
                              })
                              .subscribeOn(Schedulers.io())
                              .observeOn(AndroidSchedulers.mainThread())
                              .doOnComplete(new Action() {
                                  @Override
                                  public void run() throws Exception {
                                      // Runs on the main thread only after the conversion and
                                      // sorting have completed.
                                      mView.setDevListData(userList);
                                  }
                              })
                              .doOnError(new Consumer<Throwable>() {
                                  @Override
                                  public void accept(Throwable throwable) throws Exception {
                                  }
                              })
                              .subscribe(new Consumer<Object>() {
                                  @Override
                                  public void accept(Object o) throws Exception {
                                  }
                              }, new Consumer<Throwable>() {
                                  @Override
                                  public void accept(Throwable throwable) throws Exception {
                                      // Conversion errors are printed only, and the view keeps
                                      // whatever device list it had.
                                      ThrowableExtension.printStackTrace(throwable);
                                  }
                              }));
    }

    /**
     * 转换到用户好友信息
     */
    private UserInfo convertToUser(DevFriendInfo friend) {
        UserInfo info = new UserInfo();
        info.setUid(friend.getFriend_uid());
        // The logo text is parsed as a long avatar id. A value such as an empty or non-numeric
        // string throws NumberFormatException.
        info.setAvatarId(Long.valueOf(friend.getLogoUrl()));
        // This alias remark is replaced later by setRemark(friend.getRemarks()). The alias still
        // feeds the pinyin below.
        info.setRemark(friend.getAlias());
        info.setAccount(friend.getAccount());
        info.setBirthday(friend.getBirthday());
        info.setPermission(friend.getPermission());
        info.setTel(friend.getTel());
        info.setType(friend.getType());
        // The type is turned into text and parsed back with AppUtil.parseInt, so accountType takes
        // the integer form of the same value.
        info.setAccountType(AppUtil.parseInt(String.valueOf(friend.getType())));
        info.setBirthday(friend.getBirthday());

        info.setUid(friend.getFriend_uid());
        // The index letter comes from the pinyin of the alias, but the emoji check below looks at
        // the remarks.
        String pinyin = Pinyin.getSelling(friend.getAlias());
        info.setPinyin(pinyin);
        String letter = "#";
        // flag starts true, so a friend with null or empty remarks always gets the letter #,
        // whatever the alias is.
        boolean flag = true;

        if (friend != null && friend.getRemarks() != null
                && !friend.getRemarks().isEmpty()) {
            // Only the first char of the remarks is checked. A remark that starts with an emoji
            // sends the friend to the # group.
            char ch = friend.getRemarks().charAt(0);
            flag = AndroidUtil.isEmojiCharacter(ch);
        }

        // The # group takes empty pinyin, missing remarks and an emoji first char. Otherwise the
        // first pinyin character is upper-cased, so pinyin zhang gives Z.
        if (TextUtils.isEmpty(pinyin) || pinyin.length() <= 0 || flag) {
            letter = "#";
            info.setLetter(letter);
        } else {
            letter = pinyin.substring(0, 1).toUpperCase();

            // A first character that StringUtil.checkNumber accepts is grouped under # instead of
            // its own letter.
            if (StringUtil.checkNumber(letter)) {
                letter = "#";
            }
            info.setLetter(letter);
        }
        info.setRemarkVersion(friend.getRemarks_version());
        // The final remark is the remarks field, not the alias set above. remarkVersion travels
        // with it.
        info.setRemark(friend.getRemarks());
        return info;
    }

    /**
     * Synchronized, so two threads calling it on the same presenter enter it one at a time. The
     * lookup itself still runs later, on its own worker thread.
     */
    public synchronized void searchMember(final String userName) {

        // Empty input shows the prompt string and sends nothing.
        if (TextUtils.isEmpty(userName)) {
            mView.onFailed(mContext.getString(R.string.input_remark));
            return;
        }
        String type = "qlink_id";
        // Every + is removed only for the number test. For example, +12345 is checked as 12345 and
        // becomes a tel search if checkNumber accepts it.
        String pattern = userName.replaceAll("\\+", "");
        if (StringUtil.checkNumber(pattern)) {
            type = "tel";
        } else if (userName.length() == 32) {
            type = "device";
        }
        // Each search keeps its own result in found, written on the worker side and read in the
        // consumer, so it never shows a user left over from an earlier search.
        final UserInfo[] found = new UserInfo[1];
        mView.showLoadding();
        // A final copy is needed because the anonymous Function captures it. type itself is
        // reassigned above.
        final String finalType = type;
        mDisposable.add(Flowable.just(type)
                              .map(new Function<String, Integer>() {
                                  @Override
                                  public Integer apply(String s) throws Exception {

                                      BaseAccount account = new BaseAccount();
                                      account.setAccount(userName);
                                      account.setAccountType(finalType);

                                      GetUID getUID = NetApi.getInstance()
                                              .onGetAccountUId(account);
                                      // A null reply or a negative uid falls through to -999. A
                                      // non-negative uid with a non-zero result returns that
                                      // server code instead.
                                      if (getUID != null && getUID.getUid() >= 0) {
                                          if (getUID.getResult() != 0) {
                                              return getUID.getResult();
                                          }

                                          boolean isExist = false;
                                          // The adapter is read on the worker thread. Entries are
                                          // compared by getId against the looked-up uid.
                                          if (mView.getSearchAdapter() != null) {
                                              for (UserInfo user : mView.getSearchAdapter()
                                                      .getDataList()) {
                                                  if (user != null && user.getId() == getUID
                                                          .getUid()) {
                                                      isExist = true;
                                                      break;
                                                  }
                                              }
                                          }

                                          // A user already in the search list is not fetched
                                          // again. found[0] stays null, so the consumer adds
                                          // nothing.
                                          if (isExist) {
                                              return 0;
                                          }
                                          List<Integer> ids = new ArrayList<>();
                                          ids.add(getUID.getUid());
                                          // The local user cache is tried first. On a miss the
                                          // user info request is sent, and its reply fills the
                                          // search list later through getUserInfoListResponse.
                                          // found[0] stays null, so the consumer adds nothing for
                                          // now.
                                          found[0] = UserInfoDBManager.getInstance(mContext)
                                                  .queryByUid(getUID.getUid());
                                          if (found[0] == null) {
                                              getUserInfoListRequest(ids);
                                          }
                                          return 0;
                                      }

                                      // uid not found
                                      return -999;
                                  }
                              })
                              .subscribeOn(Schedulers.newThread())
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(new Consumer<Integer>() {
                                  @Override
                                  public void accept(Integer result) throws Exception {
                                      // -999 maps to the uid lookup error string. Every other
                                      // non-zero code goes through ErrorMsgManager.
                                      if (result != 0) {
                                          mView.onFailed(
                                                  result == -999 ?
                                                  mContext.getString(
                                                          R.string.query_dabao_uid_error) :
                                                  ErrorMsgManager.getString(mContext, result));
                                          // On failure found[0] is still null, because it is only
                                          // assigned on the success path. The search list is
                                          // emptied and nothing is added back below.
                                          if (mView.getSearchAdapter() != null) {
                                              mView.getSearchAdapter()
                                                      .clearData();
                                          }
                                          mView.showNullView();
                                      }

                                      // Only a user found in the local cache is shown right away,
                                      // as a one-entry search list.
                                      if (found[0] != null) {
                                          List<UserInfo> userList = new ArrayList<>();
                                          userList.add(found[0]);
                                          mView.setSearchList(userList);
                                      }
                                      Log.d("DEV",
                                            "search result: " + result + " userinfo: " + String
                                                    .valueOf(found[0]));
                                  }
                              }));
    }

    /**
     * 请求用户信息列表
     */
    public void getUserInfoListRequest(List<Integer> uids) {
        // A null or empty uid list sends no request.
        if (uids == null || uids.isEmpty()) return;
        // The sequence from getSeq() is the key that getUserInfoListResponse later looks for in
        // mSeqMap.
        BroadcastManager.getUserInfoRequest(mContext, uids, getSeq());
    }

    /**
     * 处理用户信息列表回复
     */
    public void getUserInfoListResponse(int result,
                                        List<UserInfo> userInfoList, long seq) {
        // Replies that arrive while the presenter is finishing, or that carry an unknown seq, are
        // dropped.
        if (isFinishing() || !mSeqMap.containsKey(seq)) return;
        // Removed before use, so a second reply with the same seq fails the containsKey test and
        // is ignored.
        mSeqMap.remove(seq);
        if (result == 0) {
            // The reply list replaces the search list as it stands. No duplicate check is made
            // against the current entries.
            mView.setSearchList(userInfoList);
        } else {
            mView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    /**
     * 是否已加入成员
     */
    public boolean checkAlreadyJoin(int companyId, int uid) {
        // Negative ids return false without a database query.
        if (companyId < 0 || uid < 0) return false;
        boolean flag = false;
        // Checks only the local member table, so a member added on the server but not yet stored
        // locally reads as not joined.
        DBMember member = memberDBManager.queryByMemberUId(companyId,
                                                           uid);
        if (member != null) {
            flag = true;
        }
        return flag;
    }

    /**
     * 添加成员
     */
    public void addMember(final UserInfo userInfo) {
        // Builds one CompanyMember with the view's company id, department 0, permission 4 and the
        // user's remark as its name. getCompanyId is read on the worker thread.
        mDisposable.add(Flowable.just(1)
                              .map(new Function<Integer, Integer>() {
                                  @Override
                                  public Integer apply(Integer integer) throws Exception {
                                      ArrayList<CompanyMember> mSelectList = new ArrayList<>();
                                      ArrayList<UserInfo> mUserList = new ArrayList<>();
                                      CompanyMember member = null;
                                      member = new CompanyMember();
                                      member.setCompanyId(mView.getCompanyId());
                                      member.setDepartmentId(0);
                                      member.setPermission(4);
                                      member.setUid(userInfo.getUid());
                                      member.setName(userInfo.getRemark());
                                      mSelectList.add(member);

                                      AddCompanyMember addCompanyMember = new AddCompanyMember();
                                      addCompanyMember.setCompanyId(mView.getCompanyId());
                                      addCompanyMember.setDepartmentId(0);
                                      addCompanyMember.setMembers(mSelectList);
                                      // The returned Integer is only the send status. The outcome
                                      // arrives in handAddMember, matched on the sequence from
                                      // getSeq(addCompanyMember).
                                      return NetApi.getInstance()
                                              .addCompanyMembers(addCompanyMember,
                                                                 getSeq
                                                                         (addCompanyMember));
                                  }
                              })
                              .subscribeOn(Schedulers.newThread())
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(new Consumer<Integer>() {
                                  @Override
                                  public void accept(Integer result) throws Exception {
                                      // Only failures to send are shown here, while success is
                                      // reported from handAddMember.
                                      if (result != 0) {
                                          mView.onFailed(ErrorMsgManager.getString(mContext,
                                                                                   result));
                                      }
                                  }
                              }));
    }

    /**
     * 处理添加成员的回复
     */
    public void handAddMember(JniResponse response) {
        // Unknown or null replies return at once, with no callback to the view.
        if (response == null || getObject(response.getSeq()) == null) {
            return;
        }
        removeKey(response.getSeq());
        if (response.getResult() == 0) {
            mView.onSuccess();
            // On success, company data is queried again with the same sequence value so local
            // member data can catch up.
            DataManager.getInstance(mContext).queryCompany(response.getSeq());
        } else {
            mView.onFailed(ErrorMsgManager.getString(mContext,
                                                     response.getResult()));
        }
    }

    /**
     * 添加成员
     */

    public void addMember(final ArrayList<UserInfo> mSelectList) {
        // Works like the single-user addMember but makes one CompanyMember per selected user. An
        // empty selection still sends a request, with an empty member list.
        mDisposable.add(Flowable.just(1)
                              .map(new Function<Integer, Integer>() {
                                  @Override
                                  public Integer apply(Integer integer) throws Exception {
                                      ArrayList<CompanyMember> mMemberSelectList = new ArrayList<>();
                                      ArrayList<UserInfo> mUserList = new ArrayList<>();
                                      CompanyMember member = null;
                                      for (UserInfo info : mSelectList) {
                                          member = new CompanyMember();
                                          member.setCompanyId(mView.getCompanyId());
                                          member.setDepartmentId(0);
                                          member.setPermission(4);
                                          member.setUid(info.getUid());
                                          // The member name is the user's remark, so a user
                                          // without a remark is sent with whatever getRemark
                                          // holds.
                                          member.setName(info.getRemark());
                                          mMemberSelectList.add(member);
                                      }

                                      AddCompanyMember addCompanyMember = new AddCompanyMember();
                                      addCompanyMember.setCompanyId(mView.getCompanyId());
                                      addCompanyMember.setDepartmentId(0);
                                      addCompanyMember.setMembers(mMemberSelectList);
                                      // As with the single-user form, the send status comes back
                                      // here and the result is handled in handAddMember.
                                      return NetApi.getInstance()
                                              .addCompanyMembers(addCompanyMember,
                                                                 getSeq
                                                                         (addCompanyMember));
                                  }
                              })
                              .subscribeOn(Schedulers.newThread())
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(new Consumer<Integer>() {
                                  @Override
                                  public void accept(Integer result) throws Exception {
                                      // A zero status shows nothing here, because the outcome is
                                      // reported from handAddMember.
                                      if (result != 0) {
                                          mView.onFailed(ErrorMsgManager.getString(mContext,
                                                                                   result));
                                      }
                                  }
                              }));
    }
}
