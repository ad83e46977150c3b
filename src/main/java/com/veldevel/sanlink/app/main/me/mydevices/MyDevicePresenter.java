/*
 * Lists the user's devices, deletes one on request and keeps local data in step with the server's
 * reply. doInit fills the title and the user's own avatar, and initDataList builds the device list
 * from stored company robots. Both build their data on an IO thread and update the view on the
 * main thread, and every subscription goes into mDisposable. A delete runs in two steps:
 * deleteDevice sends the request and remembers the uid. solveDeleteDevice later gets the response,
 * matches it by DELETE_DEVICE_SEQ, removes the local friend, session and chat data, and reloads
 * the list.
 */
package com.veldevel.sanlink.app.main.me.mydevices;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.circle.detail.CircleDeviceDetailActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.SessionDBManager;
import com.veldevel.sanlink.view.RemindDialog;

import java.util.ArrayList;
import java.util.List;

public class MyDevicePresenter extends BasePresenter {
    /**
     * Computed once when the class is initialised, so the request sent in deleteDevice and the
     * check in solveDeleteDevice compare against the same value for the life of the process.
     */
    public static final long DELETE_DEVICE_SEQ = AndroidUtil.getSEQ()+900000L;
    private CompanyRobotDBManager companyRobotDBManager;
    private IMyDeviceView mDeviceView;
    private RemindDialog mDeleteDialog;
    /**
     * Kept in a field because the dialog's click listener is created only once; it reads this
     * field, so it always deletes the uid from the latest showDeviceDeleteDialog call rather than
     * the first.
     */
    private int mUid;
    private FriendDBManager mFriendManager;
    private SessionDBManager mSessionDBManager;

    /**
     * Set when the request is sent and read later by solveDeleteDevice, since the response it
     * handles does not carry the uid back in the shown code.
     */
    private int mDeletedDeviceId;

    public MyDevicePresenter(Context context, IMyDeviceView view) {
        super(context);
        mDeviceView = view;
        mFriendManager = FriendDBManager.getInstance(mContext);
        mSessionDBManager = SessionDBManager.getInstance(mContext);
        companyRobotDBManager = CompanyRobotDBManager.getInstance(context);
    }

    /**
     * Sets the title first, then starts the asynchronous user-info load; the device list is loaded
     * only when initDataList is called.
     */
    public void doInit(){
        initTitleTv();
        initData();
    }

    private void initTitleTv() {
        mDeviceView.getTitleTv().setText(mContext.getString(R.string.my_device));
        mDeviceView.getTitleTv().setVisibility(View.VISIBLE);

    }

    public void initData() {

        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
                                     @Override
                                     public Integer apply(Integer integer) throws Exception {
                                         // This database query runs on the IO scheduler, and the
                                         // result is handed to the view here, before the
                                         // main-thread step reads it back.
                                         UserInfo info = mFriendManager.queryByUid(Constant.UID);
                                         mDeviceView.setUserInfo(info);
                                         return 0;
                                     }
                                 }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // If no friend record exists for the current uid, this is null and the
                        // avatar is left unloaded.
                        UserInfo userInfo = mDeviceView.getUserInfo();
                        if (userInfo != null) {
                            NewBitmapManager.loadBitmapForAvatar(mContext, userInfo.getUid(), userInfo.getAvatarId(), R.mipmap.avatar_default_icon, mDeviceView.getPhotoView(), true);
                        }
                    }
                }));
    }

    /**
     * Builds the device list from every stored company robot, off the main thread, then hands it
     * to the view and shows the count.
     */
    public void initDataList(){
        mDisposable.add(Flowable.just(1).map(new Function<Integer, ArrayList<UserInfo>>() {
            @Override
            public ArrayList<UserInfo> apply(Integer integer) throws Exception {
                List<DBCompanyRobot> robots = companyRobotDBManager.queryAllRobots();
                List<UserInfo> infos =  new ArrayList<UserInfo>();
                if(robots != null){
                    for(DBCompanyRobot robot : robots){
                        UserInfo userInfo = robot.getUserInfo();
                        // Robots without a UserInfo are skipped, so they are left out of both the
                        // list and the count.
                        if(userInfo == null){
                            continue;
                        }
                        // Overwrites the UserInfo's group id and nickname with the robot's company
                        // id and name, so the list shows the robot's name rather than the user's
                        // own nickname.
                        userInfo.setGroupId(robot.getCompanyId());
                        userInfo.setNickname(robot.getName());
                        infos.add(userInfo);
                    }
                }
                // The cast cannot fail because infos was created as an ArrayList; a null or empty
                // robot list gives an empty list and a count of "0".
                return (ArrayList<UserInfo>) infos;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<ArrayList<UserInfo>>() {
                    @Override
                    public void accept(ArrayList<UserInfo> list) throws Exception {
                        mDeviceView.setDeviceList(list);
                        mDeviceView.getCountTv().setText(String.valueOf(list.size()));
                    }
                }));
    }

    public void goDeviceDetail(UserInfo device){
        Intent intent = new Intent(mContext, CircleDeviceDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("deviceinfo", device);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }


    /**
     * Creates the confirmation dialog once and reuses it on later calls; only the uid to delete
     * changes.
     */
    public void showDeviceDeleteDialog(int uid) {
        mUid = uid;
        if (mDeleteDialog == null) {
            mDeleteDialog = new RemindDialog(mContext);
            mDeleteDialog.setDialogMessage(mContext.getString(R.string.delete_device_confirm_message));
            mDeleteDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDeleteDialog.dismiss();
                    // Dismisses before starting the request, so a second tap cannot fire a second
                    // delete from the same dialog.
                    deleteDevice(mUid);
                }
            });
        }
        mDeleteDialog.show();
    }

    /**
     * The network call runs on the IO scheduler; a zero return code only means the request went
     * out, and local data is not touched until solveDeleteDevice receives the response.
     */
    private void deleteDevice(final int uid) {
        mDeletedDeviceId = uid;
        mDisposable.add(
                Flowable.just(uid)
                        .map(new Function<Integer, Integer>() {
                            @Override
                            public Integer apply(Integer integer) throws Exception {
                                return NetApi.getInstance().onDeleteFriend(uid, DELETE_DEVICE_SEQ);
                            }
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                int code = integer.intValue();
                                if (code != 0) {
                                    // A non-zero code is turned into a message for the user and
                                    // nothing else happens, so mDeletedDeviceId keeps the uid of
                                    // the failed attempt.
                                    mDeviceView.show(ErrorMsgManager.getString(mContext, code));
                                } else {
                                    BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.notice.update");
                                }
                            }
                        })
        );
    }

    /**
     * Any non-zero result shows a failure message and returns, whatever its sequence number.
     */
    public void solveDeleteDevice(JniResponse response) {
        if (response.getResult() != 0) {
            mDeviceView.show(mContext.getString(R.string.delete_fail)+"："+ErrorMsgManager.getString(mContext,response.getResult()));
            return;
        }

        // Only a successful response carrying DELETE_DEVICE_SEQ clears local data, so other
        // successful responses passed in here are ignored.
        if (response.getResult() == 0 && response.getSeq() == DELETE_DEVICE_SEQ) {
            mDeviceView.show(mContext.getString(R.string.delete_succ));
            mFriendManager.deleteByUid(mDeletedDeviceId);
            mSessionDBManager.deleteByRoomId(mDeletedDeviceId, 1, 0);
            ChatDBManager.getInstance(mContext).deleteByRoomId(mDeletedDeviceId, 1, 0);
            BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.friend.update");
            // Reloads the list from the robot table after the local records are removed, which
            // also refreshes the count.
            initDataList();
        }
    }

}
