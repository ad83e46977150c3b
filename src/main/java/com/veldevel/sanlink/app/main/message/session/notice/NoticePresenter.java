/*
 * Drives the notice screen. It loads notices into INoticeView, answers friend requests and
 * company-join requests, and marks all notices read when closed. Each answer has two halves. A
 * request method sets the notice state to 1 and sends. A response method, called later with a
 * result code and a seq, sets the state to -1 on failure, writes the notice through INotice.update
 * and refreshes the view. Company joins keep the pending notice in mNotice, may first fetch user
 * info (answered by handUserInfo), and can end in a permission dialog whose confirm button calls
 * setPermission.
 */
package com.veldevel.sanlink.app.main.message.session.notice;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.AddCompanyMember;
import com.veldevel.net.CompanyMember;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.message.company.member.add.ConfirmMemberActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.Notice;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.DataManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.UserInfoDBManager;
import com.veldevel.sanlink.manager.model.NoticeImp;
import com.veldevel.sanlink.manager.model.biz.INotice;
import com.veldevel.sanlink.view.RemindDialog;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscription;

public class NoticePresenter extends BasePresenter {

    private static final String TAG = "NoticePresenter";
    /**
     * Receives the list, refresh calls and error text. Only the two-argument constructor sets it,
     * so methods that report results need that constructor.
     */
    private INoticeView mINoticeView;

    private INotice mINotice;
    private List<Notice> mList;
    private boolean isChecked = false;

    /**
     * The company-join notice being handled. agreeJoinCompany(Notice) sets it, and
     * agreeJoinCompany(int, long) and setPermission read it later. Only one join is tracked at a
     * time, and a newer call replaces it.
     */
    private Notice mNotice;
    private Dialog mDialog;
    private RemindDialog mExitDialog;

    private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            NoticePresenter.this.isChecked = isChecked;
        }
    };

    /**
     * Confirm button of the permission dialog; it sends the fixed value 0x1ff for the current
     * mNotice.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setPermission(0x1ff);
        }
    };

    public NoticePresenter(Context context) {
        super(context);
    }

    /**
     * Builds a NoticeImp as the data source. The one-argument constructor sets neither the source
     * nor the view.
     */
    public NoticePresenter(Context context, INoticeView view) {
        this(context);
        mINotice = new NoticeImp(context);
        mINoticeView = view;
    }

    private void noticeListRequest() {
        // Runs mINotice.query() on an io thread and delivers the list on the main thread.
        // Flowable.just(1) only starts the chain, and its value is ignored. On error, onFailed
        // gets an empty message.
        mDisposable.add(Flowable.just(1).map(new Function<Integer,
                List<Notice>>() {
            @Override
            public List<Notice> apply(Integer integer) throws Exception {
                return mINotice.query();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new
                Consumer<List<Notice>>() {
                    @Override
                    public void accept(List<Notice> list) throws Exception {
                        mList = list;
                        mINoticeView.setAdapter(mList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mINoticeView.onFailed("");
                    }
                }));
    }

    /**
     * Marks the notice state 1 with the chosen permission before sending. beFriendResponse later
     * uses the seq from getSeq(notice) to find the notice in mSeqMap. A nonzero code means the
     * send failed at once, so the state goes to -1 and the error is shown. No row is written here.
     */
    public void beFriendRequest(Notice notice, int remarkSwitch) {
        notice.setState(1);
        notice.setPermission(remarkSwitch);
        long seq = getSeq(notice);
        int code = mINotice.beFriendResponse(notice, seq);
        if (code != 0) {
            notice.setState(-1);
            mINoticeView.onFailed(ErrorMsgManager.getString(mContext, code));
        }
    }

    /**
     * Looks up the notice in mSeqMap by seq and removes it. A repeated or unknown seq, or a stored
     * object that is not a Notice, is ignored, as is any call after the screen starts finishing.
     */
    public void beFriendResponse(int result, long seq) {
        if (isFinishing()) {
            return;
        }
        Notice notice = null;
        if (mSeqMap.containsKey(seq)) {
            Object o = mSeqMap.get(seq);
            mSeqMap.remove(seq);
            if (o instanceof Notice) {
                notice = (Notice) o;
            }
        }
        if (notice == null) {
            return;
        }
        if (result != 0) {
            notice.setState(-1);
            mINoticeView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
        //修改数据库
        long count = mINotice.update(notice);
        // The broadcast goes out only if the reply succeeded and at least one row was updated.
        // Otherwise the notice is marked -1.
        if (count > 0 && result == 0) {
            BroadcastManager.addFriendByUidRequest(mContext, notice.getFromId(), 1, notice
                    .getDevId());
        } else {
            notice.setState(-1);
        }
        mINoticeView.notifyData();
    }

    public void onRefresh() {
        noticeListRequest();
    }

    @Override
    public void close() {
        // Marks all notices as read on a background thread once subscribed
        Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // The broadcast goes out only when at least one row changed, so closing
                        // with nothing unread sends nothing.
                        if (mINotice.updateAllRead() > 0) {
                            BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.notice.update");
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe();
        super.close();
    }

    /**
     * The notice's msgId is the company id and its devId the department id. When
     * AndroidUtil.isChinese is true, ConfirmMemberActivity opens with the sender's uid; otherwise
     * addMember runs at once.
     */
    public void agreeJoinCompany(Notice notice) {
        mNotice = notice;
        mNotice.setState(1);
        ArrayList<Integer> uids = new ArrayList<>();
        uids.add(notice.getFromId());
        int companyId = notice.getMsgId();
        int departId = notice.getDevId();
        if (AndroidUtil.isChinese(mContext)) {
            ConfirmMemberActivity.startActivity(mContext, companyId, departId,
                    5, false, uids);
        } else {
            addMember(notice, null);
        }
    }

    /**
     * Runs on a new thread. The userInfo argument wins over the database row. If both are missing,
     * it requests the user's info with a seq tied to the notice and returns 0, so no error is
     * shown; handUserInfo then calls this again with the fetched info.
     */
    public void addMember(final Notice notice, final UserInfo userInfo) {
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        UserInfo info = UserInfoDBManager.getInstance(mContext).queryByUid
                                (notice.getFromId());
                        if (info == null && userInfo == null) {
                            ArrayList<Integer> arrayList = new ArrayList<>();
                            arrayList.add(notice.getFromId());
                            BroadcastManager.getUserInfoRequest(mContext, arrayList, getSeq
                                    (notice));
                            return 0;
                        } else if (userInfo != null) {
                            info = userInfo;
                        }
                        ArrayList<CompanyMember> members = new ArrayList<>();
                        ArrayList<Integer> recompanyids = new ArrayList<>();
                        CompanyMember companyMember = new CompanyMember();
                        companyMember.setCompanyId(notice.getMsgId());
                        companyMember.setDepartmentId(notice.getDevId());
                        companyMember.setPermission(4);
                        if (info != null) {
                            companyMember.setUid(info.getUid());
                            String remark = info.getRemark();
                            String nickName = info.getNickname();
                            // Example: remark "" and nickname "nick" give the name "nick".
                            companyMember.setName(TextUtils.isEmpty(remark) ? nickName : remark);
                        }
                        members.add(companyMember);
                        AddCompanyMember addCompanyMember = new AddCompanyMember();
                        addCompanyMember.setCompanyId(notice.getMsgId());
                        addCompanyMember.setDepartmentId(notice.getDevId());
                        addCompanyMember.setMembers(members);
                        return NetApi.getInstance().addCompanyMembers(addCompanyMember, getSeq
                                (addCompanyMember));
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        if (result != 0) {
                            mINoticeView.onFailed(ErrorMsgManager.getString(mContext, result));
                        }
                    }
                }));
    }

    /**
     * Uses mNotice rather than looking up a notice by seq, so it assumes the reply belongs to the
     * last join started. On failure the state becomes -1 and nothing is written.
     */
    public void agreeJoinCompany(int result, long seq) {
        if (isFinishing()) {
            return;
        }
        Notice notice = mNotice;
        if (notice == null) {
            return;
        }
        if (result != 0) {
            notice.setState(-1);
            mINoticeView.onFailed(ErrorMsgManager.getString(mContext, result));
            return;
        }
        //更新数据库更新成功后需要更新ui
        DataManager.getInstance(mContext).queryCompany(seq);
        long count = mINotice.update(notice);
        if (count <= 0) {
            notice.setState(-1);
        }
        mINoticeView.notifyData();
        // The permission dialog opens only when getObject(seq) finds an object for this seq; the
        // list is refreshed either way.
        Object object = getObject(seq);
        if (object == null) {
            return;
        }
        showPermissionDialog();
    }

    /**
     * Does nothing when no join is tracked. Otherwise it sends the permission for mNotice's sender
     * in company msgId on a new thread, with a fresh seq. Only the immediate send code is checked
     * here; setPermissionResponse handles a later response.
     */
    private void setPermission(final int permission) {
        if (mNotice == null) {
            return;
        }
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        return NetApi.getInstance().setCompanyMemberPermission(Constant.UID,
                                mNotice.getMsgId(), mNotice.getFromId(), permission, getSeq());
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        if (result != 0) {
                            mINoticeView.onFailed(ErrorMsgManager.getString(mContext, result));
                        }
                    }
                }));
    }

    /**
     * Ignores a null response. Result 0 dismisses the dialog; any other result leaves it open and
     * shows the error.
     */
    public void setPermissionResponse(JniResponse response) {
        if (response == null) {
            return;
        }
        if (response.getResult() == 0) {
            if (mExitDialog != null) {
                mExitDialog.dismiss();
            }
        } else {
            mINoticeView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
        }
    }

    /**
     * Builds the dialog once and reuses it, so later calls only show it again. Cancel just
     * dismisses it.
     */
    public void showPermissionDialog() {
        if (mExitDialog == null) {
            mExitDialog = new RemindDialog(mContext);
            mExitDialog.setDialogMessage(mContext.getString(R.string.team_member_control_permission_open));
            mExitDialog.setSureClickListener(clickListener);
            mExitDialog.setCancelClickListenter(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExitDialog.dismiss();
                }
            });
            mExitDialog.setRightBtnText(mContext.getString(R.string.team_member_control_permission_open_enabled));
        }
        mExitDialog.show();
    }

    /**
     * The seq gives back the stored notice, and the first returned info is used. The result code
     * is not checked, and an empty or null list does nothing.
     */
    public void handUserInfo(int result, long seq, List<UserInfo> infos) {
        Object object = getObject(seq);
        if (object != null && infos != null && !infos.isEmpty()) {
            addMember((Notice) object, infos.get(0));
        }
    }
}
