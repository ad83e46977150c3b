/*
 * Drives a company team-manager list screen: it loads a company's members from the local member
 * database on an IO thread and hands them to the view on the main thread. It also turns a scanned
 * QR text into a face-server entry (queryType 250) or a device account, then checks on background
 * threads whether that face server or robot can be used. Later network replies arrive through the
 * hand/get…Response methods, which act only on a sequence key that getObject still knows and drop
 * it with removeKey. companyId set by getList, and queryType and serverMember set by
 * queryQrCodeInfo, are shared with those later steps, so getList should run before a face-server
 * scan and queryQrCodeInfo before handCheckResult.
 */
package com.veldevel.sanlink.app.main.message.company;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.net.BaseAccount;
import com.veldevel.net.BaseInfo;
import com.veldevel.net.GetUID;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.MemberDBManager;
import com.veldevel.sanlink.util.CompanyUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.CommBottomPopWindow;
import com.veldevel.sanlink.view.RemindDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.reactivestreams.Subscription;

public class TeamManagerListPresenter extends BasePresenter {
    /**
     * Members shown in the list; getList replaces it with the filtered query result, which may be
     * null, and showReplaceDialog reads the first entry's name.
     */
    private List<DBMember> mList;
    /**
     * Bottom popup offering two add-from choices; its position indexes go to selectAddFrom.
     */
    private CommBottomPopWindow<String> mUserPopupWindow;
    private IServerListView mView;
    /**
     * Stays -1 until getList receives a non-negative id; queryQrCodeInfo copies it into the
     * face-server entry.
     */
    private int companyId = -1;
    /**
     * Stays -1 until queryQrCodeInfo runs; handCheckResult branches on it, so a reply before any
     * scan takes neither branch.
     */
    private int queryType = -1;
    private RemindDialog replaceDialog;
    /**
     * Uid last passed to checkRobotEnable, stored before its network check runs.
     */
    private int robotUid = -1;
    private MemberDBManager dbManager;
    /**
     * Face-server entry built from the scanned text in queryQrCodeInfo; its title is the account
     * looked up in checkFaceServerEnable.
     */
    private DBMember serverMember;
    private DBMember robotMember;

    /**
     * The popup is built right away, and mContext is later cast to Activity for dimming and
     * keyboard hiding, so the context passed in must be an Activity.
     */
    public TeamManagerListPresenter(Context context, IServerListView listView) {
        super(context);
        this.mView = listView;
        dbManager = MemberDBManager.getInstance(context);
        initPopupWindow();
    }

    private void initPopupWindow() {
        // The null check means the popup and its listeners are created only once per presenter.
        if (mUserPopupWindow == null) {
            mUserPopupWindow = new CommBottomPopWindow<>(mContext);
            List<String> addFromList = new ArrayList<>();
            addFromList.add(mContext.getString(R.string.add_from_contact));
            addFromList.add(mContext.getString(R.string.add_from_company_member));
            mUserPopupWindow.initPopItem(CompanyUtil.getObjectList(addFromList));
            mUserPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores full window opacity after showPopWindow dimmed it to 0.7.
                    ScreenUtil.setAlpha((Activity) mContext, 1f);
                }
            });
            mUserPopupWindow.setPopListener(new CommBottomPopWindow.PopWindowListener() {
                @Override
                public void onPopSelected(int position, boolean flag) {
                    selectAddFrom(position);
                    mUserPopupWindow.dismiss();
                }
            });
        }
    }

    public void getList(int companyId, int type) {
        // A negative id or type leaves companyId and the list untouched; type is only checked here
        // and not used further.
        if (companyId < 0 || type < 0) {
            return;
        }
        this.companyId = companyId;
        if (mList == null) {
            mList = new ArrayList<>();
        }
        // Flowable.empty completes right after subscription, so the query in doOnSubscribe runs
        // first on the IO thread (moved there by subscribeOn), and doOnComplete then delivers
        // mList on the main thread.
        mDisposable.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription aVoid) throws Exception {
                        // The field is replaced, not filled, so a null query result reaches
                        // setList as null.
                        mList = dbManager.query(companyId);
                        if (mList != null) {
                            Iterator<DBMember> iterator = mList.iterator();
                            while (iterator.hasNext()) {
                                // keep only members with permission 1
                                if (iterator.next().getPermission() != 1) {
                                    // Removing through the iterator avoids the
                                    // ConcurrentModificationException that removing from the list
                                    // inside a for-each loop would throw.
                                    iterator.remove();
                                }
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        mView.setList(mList);
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                }).subscribe());
    }

    public void getCompanyRequest() {

    }

    public void showPopWindow(View view){
        // Calling it while the popup is already showing does nothing, so the window is not dimmed
        // twice.
        if (mUserPopupWindow != null && !mUserPopupWindow.isShowing()) {
            KeyboardUtil.hideSoftInput((Activity) mContext);
            ScreenUtil.setAlpha((Activity) mContext, 0.7f);
            mUserPopupWindow.show(view);
        }
    }

    private void selectAddFrom(int position) {
        switch (position) {
            case 0://通讯录导入
                break;
            case 1://公司成员导入
                break;
            default:
                break;
        }
    }

    public void queryQrCodeInfo(final String result, final int queryType) {
        // A null or empty scan result is ignored and queryType keeps its previous value.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        this.queryType = queryType;
        // 250: face server
        if (queryType == 250) {
            serverMember = new DBMember();
            // split takes the segment between the first and second colons: "a:123" gives "123",
            // "a:1:2" gives "1", and text with no colon is used whole.
            String[] strings = result.split(":");
            if (strings.length > 1) {
                serverMember.setTitle(strings[1]);
            } else {
                serverMember.setTitle(result);
            }
            serverMember.setName(mContext.getString(R.string.local_face_server));
            serverMember.setCompanyId(companyId);
            serverMember.setPermission(0);
            LogUtils.e(null, "name=" + serverMember.getName());
            checkFaceServerEnable(serverMember);
            return;
        }
        // The uid lookup is a blocking network call, so map runs on a new thread and the result is
        // handled on the main thread.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, GetUID>() {
                    @Override
                    public GetUID apply(Integer integer) throws Exception {
                        BaseAccount baseAccount = new BaseAccount();
                        baseAccount.setAccountType("device");
                        // Unlike the face-server branch, this keeps everything after the first
                        // colon: "a:1:2" gives "1:2"; with no colon indexOf returns -1 and
                        // substring(0) keeps the whole text.
                        int i = result.indexOf(":");
                        baseAccount.setAccount(result.substring(i + 1));
                        LogUtils.e(null, "baseAccount.getAccount=" + baseAccount.getAccount());
                        GetUID uid = NetApi.getInstance().onGetAccountUId(baseAccount);
                        // -9999 marks a missing reply so the subscriber can show the uid-lookup
                        // error instead of a server result code.
                        if (uid == null) {
                            uid = new GetUID();
                            uid.setUid(-9999);
                        }
                        return uid;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GetUID>() {
                    @Override
                    public void accept(GetUID getUID) throws Exception {
                        if (getUID.getUid() == -9999) {
                            mView.onFailed(mContext.getString(R.string.query_dabao_uid_error));
                        } else if ((getUID.getResult() == 0) && getUID.getUid() > 0) {
                            checkRobotEnable(getUID.getUid());
                        } else {
                            mView.onFailed(ErrorMsgManager.getString(mContext, getUID.getResult()));
                        }
                    }
                }));
    }

    /**
     * 检查 人脸服务器是否可用
     *
     * @param userInfo 用户信息
     */
    private void checkFaceServerEnable(final DBMember userInfo) {
        // The lookup uses the entry's title as a face_svr account; a missing reply or uid 0 maps
        // to -1, otherwise the return of checkFaceServerUserable is passed on.
        if (userInfo == null || userInfo.getTitle() == null) {
            return;
        }
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        BaseAccount baseAccount = new BaseAccount();
                        baseAccount.setAccount(userInfo.getTitle());
                        baseAccount.setAccountType("face_svr");
                        GetUID uid = NetApi.getInstance().onGetAccountUId(baseAccount);
                        if (uid == null || uid.getUid() == 0) {
                            return -1;
                        }
                        return NetApi.getInstance().checkFaceServerUserable(uid.getUid(),getSeq(uid.getUid()));
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Negative values show the uid-lookup error, positive ones are treated as
                        // error codes, and 0 shows nothing here.
                        if (integer < 0) {
                            mView.onFailed(mContext.getString(R.string.query_dabao_uid_error));
                        } else if (integer != 0) {
                            mView.onFailed(ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }));

    }

    /**
     * 检查 机器人是否可用
     *
     * @param uid 用户uid
     */
    private void checkRobotEnable(final int uid) {
        // Only negative uids are rejected here; queryQrCodeInfo already calls this with positive
        // uids only.
        if (uid < 0) {
            return;
        }
        this.robotUid = uid;
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        return NetApi.getInstance().checkRobotUserable(uid,getSeq(uid));
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // A zero return shows nothing here; any other value is shown as an error
                        // code message.
                        if (integer != 0) {
                            mView.onFailed(ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }));
    }

    private void showReplaceDialog() {
        // Returns before building or showing a dialog once the screen is finishing.
        if (isFinishing()) {
            return;
        }
        // The dialog and its confirm listener are created once and reused; only the message is
        // refreshed on each call.
        if (replaceDialog == null) {
            replaceDialog = new RemindDialog(mContext);
            replaceDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The replace dialog is dismissed before showFaceDialog runs.
                    replaceDialog.dismiss();
                    showFaceDialog();
                }
            });
        }
        String msg = mContext.getString(R.string.sure_to_replace_object_item)
                .replaceAll("\\{0\\}", mList == null || mList.isEmpty() ? mContext.getString(R.string.local_face_server) : mList.get(0).getName());
        replaceDialog.setDialogMessage(msg);
        replaceDialog.show();
    }

    private void showFaceDialog() {
        if (serverMember != null) {
            if (isFinishing()) {
                return;
            }

        }
    }

    public void handBaseInfo(JniResponse response) {
        // Replies with no matching sequence key are ignored, and removeKey is called before the
        // result is acted on.
        if (response == null || getObject(response.getSeq()) == null) {
            return;
        }
        removeKey(response.getSeq());
        if (response.getResult() == 0) {
            mView.onSuccess();
            // Only a List payload is passed on, with two new empty lists for insertToDB.
            if (response.getObj() instanceof List && response.getObj() != null) {
                List<DBMember> dbMembers = new ArrayList<>();
                List<UserInfo> userInfos = new ArrayList<>();
                insertToDB((List<BaseInfo>) response.getObj(), dbMembers, userInfos);
            }
        } else {
            mView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
        }
    }

    private void insertToDB(final List<BaseInfo> objects, final List<DBMember> dbMembers, final List<UserInfo> userInfos) {
        // A null list returns without subscribing; otherwise the work is set up the same
        // empty-then-complete way as getList.
        if (objects == null) {
            return;
        }
        mDisposable.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription aVoid) throws Exception {

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Nothing happens unless dbMembers has an entry; its first element is then
                        // paired with the first element of objects.
                        if (dbMembers.isEmpty()) {
                            return;
                        }
                        DBMember dbMember = dbMembers.get(0);
                        BaseInfo baseInfo = objects.get(0);
                        if (dbMember == null || baseInfo == null) {
                            return;
                        }
                        if (isFinishing()) {
                            return;
                        }

                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                })
                .subscribe());
    }

    public void getCompanyInfoResponse(int result, long key, int status, int permission) {
        Log.i("BasePresenter", "getCompanyInfoResponse,result=" + result + ",seq=" + key);
        // status and permission are passed to getList as the company id and type; a negative
        // value, or a finishing screen, returns before removeKey, so the key is kept.
        if (isFinishing() || status < 0 || permission < 0) {
            return;
        }
        removeKey(key);
        if (result == 0) {
            getList(status, permission);
        } else {
            mView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    public void handAddServerOrRobot(JniResponse response) {
        if (response == null) {
            return;
        }
        // This log is written before the sequence check, so replies whose key is unknown are
        // logged as well.
        Log.i("YHW", "add server: cmd: " + response.getCmd() + "result: " + response.getResult());
        if (response == null || getObject(response.getSeq()) == null) {
            return;
        }
        removeKey(response.getSeq());
        if (response.getResult() == 0) {
            mView.onSuccess();
            // After a successful add, getCompanyRequest is called.
            getCompanyRequest();
        } else {
            mView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
        }
    }

    public void handCheckResult(JniResponse response) {
        if (response == null || getObject(response.getSeq()) == null) {
            return;
        }
        Log.i("YHW", "check enable... cmd = " + response.getCmd() + " result = " + response.getResult() + " object = " + response.getObj());
        removeKey(response.getSeq());
        // -1 is kept when the reply carries no Integer payload, so such a reply counts as not
        // usable in both branches below.
        int flag = -1;
        if (response.getResult() == 0) {
            // onSuccess fires before the flag is checked, so with queryType 250 and flag 0 the
            // view gets onSuccess followed by onFailed with face_server_unable.
            mView.onSuccess();
            if (response.getObj() != null && response.getObj() instanceof Integer) {
                flag = (Integer) response.getObj();
            }
            // 250: face server, 255: robot
            if (queryType == 250) {
                // Only flag 1 leads on to the replace confirmation; for 255, flag 1 shows nothing
                // more after onSuccess.
                if (flag == 1) {
                    showReplaceDialog();
                } else {
                    mView.onFailed(mContext.getString(R.string.face_server_unable));
                }
            } else if (queryType == 255) {
                if (flag != 1) {
                    mView.onFailed(mContext.getString(R.string.robot_unable));
                }
            }
        } else {
            mView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
        }
    }
}
