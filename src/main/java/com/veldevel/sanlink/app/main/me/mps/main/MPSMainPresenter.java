/*
 * Presents robots grouped on a remote server and keeps a list screen in step with them through
 * IMPSMainView. Loading runs as a chain. initToken posts the user's credentials and saves the
 * returned token. getRobotGroupData then uses that token and the stored uid to fetch the groups
 * and makes the first group current. getRobotList then fetches one page of robots for that group.
 * Each request does its blocking network call on the io scheduler and handles the result on the
 * main thread. The current group, page, robot list and adapter live in the view; this presenter
 * reads and rewrites them, while showRobotGroupMenu switches group and reloads page 1. Each of the
 * three requests is added to mDisposable from BasePresenter.
 */
package com.veldevel.sanlink.app.main.me.mps.main;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import org.reactivestreams.Subscription;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.app.main.me.mps.MPSManager;
import com.veldevel.sanlink.app.main.me.mps.MPSConstant;
import com.veldevel.sanlink.app.main.me.mps.businesslib.push.MPSPushActivity;
import com.veldevel.sanlink.app.main.me.mps.businesslib.upload.uploading.UploadingActivity;
import com.veldevel.sanlink.app.main.me.mps.entity.Device;
import com.veldevel.sanlink.app.main.me.mps.entity.Page;
import com.veldevel.sanlink.app.main.me.mps.entity.RobotGroup;
import com.veldevel.sanlink.app.main.me.mps.main.detail.MpsDeviceDetailActivity;
import com.veldevel.sanlink.app.main.me.mps.pushrecord.MPSPushRecordActivity;
import com.veldevel.sanlink.app.main.me.mps.util.MPSUtils;
import com.veldevel.sanlink.app.main.me.mps.view.MyDialog;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class MPSMainPresenter extends BasePresenter {
    private static final String TAG = "MPSMainPresenter";
    private MPSManager mMPSManager;
    private Context mContext;
    private IMPSMainView mIMPSMainView;
    private SharedPreferencesUtil mSharedPreferencesUtil;
    /**
     * Raw group maps from the server. They are written on the io thread in getRobotGroupData and
     * read in its completion callback on the main thread.
     */
    private List<Map<String, Object>> mRobotGroup;
    private List<Map<String, Object>> mTypeList;
    /**
     * GROUPNAME and GROUPID are parallel arrays rebuilt by showRobotGroupMenu, so entry i of one
     * matches entry i of the other. The dialog callback uses them to map the chosen name back to a
     * group id.
     */
    private String[] GROUPNAME;
    private int[] GROUPID;
    /**
     * Parsed token response, written on the io thread and read in initToken's completion callback.
     */
    private List<Map<String, Object>> mTokenList;
    private FriendDBManager mFriendDbManager;

    public MPSMainPresenter(Context activity, IMPSMainView IMPSMainView) {
        super(activity);
        mContext = activity;
        mIMPSMainView = IMPSMainView;
        mMPSManager = MPSManager.getInstance(activity);
        mSharedPreferencesUtil = SharedPreferencesUtil.getInstance();
        mFriendDbManager = FriendDBManager.getInstance(mContext);
        // Until getRobotList has data, the empty placeholder is shown and the list hidden. This is
        // skipped unless all three views exist.
        if (IMPSMainView.getNullLayout() != null && IMPSMainView.getListView() != null && IMPSMainView.getNullImg() != null) {
            IMPSMainView.getNullLayout().setVisibility(View.VISIBLE);
            IMPSMainView.getListView().setVisibility(View.GONE);
            String robotType = "test_b";
            IMPSMainView.getNullImg().setImageResource(SmallHornOperationUtil.getRobotDataIconWhenIsNull(2, robotType));
        }
    }


    /**
     * 获取初始化page数据对象
     *
     * @return Page对象
     */
    public Page initPage(){
        // A fresh page starts at page 1 with no totals; getRobotList later fills in the current
        // and total page from the server.
        Page page = new Page();
        page.setCurrentPage(1);
        page.setTotalPage(0);
        page.setTotalCount(0);
        page.setPageSize(MPSUtils.PAGE_SIZE);
        return page;
    }
    /**
     * 开启子线程获取token
     */
    public void initToken() {
        // The work sits in doOnSubscribe, which runs on the io scheduler because of subscribeOn.
        // Flowable.empty then completes at once, so doOnComplete runs on the main thread only
        // after the blocking call has returned. An exception thrown in accept goes to doOnError,
        // and onErrorResumeNext then swallows it, so the bare subscribe() never gets an unhandled
        // error.
        mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription beat) throws Exception {

                Map<String, Object> parama = new HashMap<>();
                parama.put("grant_type", "authorization_code");
                mPreference.readSharedPreferences(mContext);
                parama.put("user_name", mPreference.getValue("user", ""));
                //直接用字节数组的md5
                parama.put("password", MPSUtils.getByteMD5_32(mPreference.getValue("password", "").getBytes()));
                UserInfo user = mFriendDbManager.queryByUid(CommonUtil.getUid(mContext));
                if (user != null) parama.put("user_name", user.getAccount());
                if (!parama.isEmpty()) {
                    String paramJson = new JSONObject(parama).toString();
                    // Only the key names are logged, so the password hash never reaches the log.
                    Log.i(TAG, "获取Token时传递的参数:" + parama.keySet());
                    // MPSManager parses the response according to HANDLE_TOKEN_INFO into a list of
                    // maps, kept in a field so the main-thread callback can read it.
                    mTokenList = mMPSManager.getJsonData(mMPSManager.getMPSServerIP() +
                            "/api/v1/qlink/admin/authorize/token", paramJson, MPSConstant.HANDLE_TOKEN_INFO);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                // Success and request-finished are signalled as soon as the stream completes, even
                // when no token came back; the else branch then adds onFailed.
                mIMPSMainView.onSuccess();
                mIMPSMainView.onFinishRequest();
                //第二步:取到token,根据接口要求获取token值进行存储
                if (mTokenList != null && mTokenList.size() > 0) {
                    Log.i(TAG, "run: mTokenList:" + mTokenList.size());
                    // The token comes from the "token" key of the first map. It must be saved
                    // before getRobotGroupData, which reads it back from preferences as mps_token.
                    mMPSManager.saveMpsToken((String) mTokenList.get(0).get("token"));
                    //第三步:获取当前用户拥有的分组数据/全部机器人
                    getRobotGroupData();
                } else {
                    mIMPSMainView.onFailed(mContext.getString(R.string.mps_not_find_server));
                    // With no token, the current group shows a placeholder name and the group
                    // button is disabled, so the group menu cannot be opened.
                    mIMPSMainView.getCurrGroup().setGroupName(mContext.getString(R.string.mps_robot_group_from_veldevel_is_null));
                    mIMPSMainView.setGroupButtonEnable(false);
                }
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The Chinese message reads "exception while initialising token info".
                mIMPSMainView.onFailed("初始化token信息异常");
                mIMPSMainView.onFinishRequest();
                Log.i(TAG, "accept: " + throwable.getMessage());
            }
        }).onErrorResumeNext(Flowable.empty()).subscribe());
    }
    /**
     * 获取该用户拥有的分组数据,并且默认取第一组开始加载机器人列表
     */
    public void getRobotGroupData() {
        mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription trigger) throws Exception {
                Map<String, Object> parama = new HashMap<>();
                mSharedPreferencesUtil.readSharedPreferences(mContext);
                // Both values are read from preferences: the token saved by initToken, and the
                // uid, which defaults to 0.
                parama.put("access_token", mSharedPreferencesUtil.getValue("mps_token", ""));
                parama.put("qlink_id", mSharedPreferencesUtil.getValue("uid", 0));
                if (!parama.isEmpty()) {
                    String paramJson = new JSONObject(parama).toString();
                    Log.i(TAG, "获取机器人分组组名数据时传递参数:" + parama.keySet());
                    mRobotGroup = mMPSManager.getJsonData(mMPSManager.getMPSServerIP()
                            + "/api/v1/qlink/robot/group", paramJson, MPSConstant.HANDLE_ROBOT_GROUP_DATA);
                    Log.i(TAG, "获取机器人分组组名数据时返回总数:" + (mRobotGroup != null ? mRobotGroup.size() : null));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                mIMPSMainView.onSuccess();
                mIMPSMainView.onFinishRequest();
                // A null result ends the callback here and leaves the group button as it was.
                if (mRobotGroup != null){
                    List<RobotGroup> robotGroups = new ArrayList<>();
                    for (Map<String, Object> map: mRobotGroup) {
                        RobotGroup robotGroup = new RobotGroup();
                        robotGroup.setGroupName((String) map.get("robot_group_name"));
                        // The cast unboxes the value, so the parser must return the id as an
                        // Integer.
                        robotGroup.setGroupId((int)map.get("robot_group_id"));
                        robotGroups.add(robotGroup);
                    }
                    // The button is enabled even when the server returns an empty group list.
                    mIMPSMainView.setGroupButtonEnable(true);
                    if (robotGroups.size() > 0){
                        //非中文环境下替换服务端返回的中文分组名
                        if (!AndroidUtil.isChinese(mContext)){
                            for (RobotGroup group : robotGroups) {
                                String groupName = group.getGroupName();
                                if (groupName.equals("未分组")){
                                    group.setGroupName(mContext.getString(R.string.mps_robot_not_classfied));
                                }else if (groupName.equals("全部分组")){
                                    group.setGroupName(mContext.getString(R.string.mps_all_groups));
                                }
                            }
                        }
                        // The current group is a new object copied from the first entry. Later
                        // in-place edits made by showRobotGroupMenu therefore change this copy and
                        // not the entry in the list handed to the view.
                        RobotGroup group = new RobotGroup();
                        group.setGroupName(robotGroups.get(0).getGroupName());
                        group.setGroupId(robotGroups.get(0).getGroupId());
                        mIMPSMainView.setCurrGroup(group);
                        //更新view中的分组名集合
                        mIMPSMainView.setRobotGroupInfo(robotGroups);
                        Page currPage = mIMPSMainView.getCurrPage();
                        // Always requests page 1 of the first group, using the page size kept in
                        // the view's current Page.
                        getRobotList(currPage.getPageSize(),mIMPSMainView.getCurrGroup().getGroupId(),1);//通过默认分组加载列表
                    }
                }
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The Chinese message reads "exception while getting groups".
                mIMPSMainView.onFailed("获取分组异常");
                mIMPSMainView.onFinishRequest();
                Log.i(TAG, "accept: " + throwable.getMessage());

            }
        }).onErrorResumeNext(Flowable.empty()).subscribe());
    }

    /**
     * 请求某个分组内的机器人信息
     * @param pageSize  每页数据数
     * @param groupId    分组ID号
     * @param pageIndex 当前页数
     */
    public void getRobotList(int pageSize,int groupId,int pageIndex) {
        // The result is held per call rather than in a field, so overlapping requests for
        // different groups each keep their own list. The AtomicReference also carries the value
        // from the io thread to the main-thread callback.
        final AtomicReference<List<Map<String, Object>>> robotListRef = new AtomicReference<>();
        mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription trigger) throws Exception {
                Map<String, Object> parama = new HashMap<>();
                mSharedPreferencesUtil.readSharedPreferences(mContext);
                parama.put("access_token", mSharedPreferencesUtil.getValue("mps_token", ""));
                //分组ID
                parama.put("gid", groupId);
                //每页数据数
                parama.put("page_size",pageSize);
                //页码
                parama.put("page_index",pageIndex);
                parama.put("type", 0);
                parama.put("qlink_id", mSharedPreferencesUtil.getValue("uid", 0));
                if (!parama.isEmpty()) {
                    String paramJson = new JSONObject(parama).toString();
                    Log.i(TAG, "获取某个分组内机器人数据时传参:" + parama.keySet());
                    robotListRef.set(mMPSManager.getJsonData(mMPSManager.getMPSServerIP() +
                            "/api/v1/qlink/robot/page", paramJson, MPSConstant.HANDLE_ROBOT_GROUP_LIST));
                    Log.i(TAG, "run: 获取某个分组内机器人数据时返回总数:" + (robotListRef.get() != null ? robotListRef.get().size() : null));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                mIMPSMainView.onSuccess();
                mIMPSMainView.onFinishRequest();
                // Drops a stale response: if the user switched group while this request was
                // running, the result for the old group is ignored. onFinishRequest has already
                // been called above.
                if (groupId != mIMPSMainView.getCurrGroup().getGroupId()) {
                    return;
                }
                List<Map<String, Object>> mRobotList = robotListRef.get();
                // Entry 0 of the result holds paging data, so a size of 1 or less means no robots.
                // The empty state is shown only when the adapter is also empty. A later page that
                // returns just the paging entry goes to the else branch and appends nothing.
                if (mRobotList == null || ((mRobotList.size() <= 1) && (mIMPSMainView.getAdapter().getCount() <= 0))/*分组内机器人列表为空或者该分组id对应分组内机器人列表为空*/) {
                    if (mIMPSMainView.getNullImg() != null&&mIMPSMainView.getListView()!=null&&mIMPSMainView.getNullLayout()!=null) {
                        mIMPSMainView.getNullLayout().setVisibility(View.VISIBLE);
                        mIMPSMainView.getListView().setVisibility(View.GONE);
                        String robotType = "test_b";
                        mIMPSMainView.getNullImg().setImageResource(SmallHornOperationUtil.getRobotDataIconWhenIsNull(2, robotType));
                        mIMPSMainView.getNullTv().setText(mContext.getString(R.string.data_is_null));
                    }
                    // The count text resets to "0/0" whether or not the placeholder views exist.
                    mIMPSMainView.getRobotCountTv().setText("0/0");
                }else {
                    if (mIMPSMainView.getNullLayout() != null&&mIMPSMainView.getListView()!=null) {
                        mIMPSMainView.getNullLayout().setVisibility(View.GONE);
                        mIMPSMainView.getListView().setVisibility(View.VISIBLE);
                    }
                    Map<String, Object> map = mRobotList.get(0);
                    //设置当前页码
                    Page currPage = mIMPSMainView.getCurrPage();
                    // The server's page_index, not the requested pageIndex, becomes the current
                    // page.
                    int currentPage = (int) map.get("page_index");
                    currPage.setCurrentPage(currentPage);
                    int totalPageCount = 0;
                    // The value under "total_page" is treated as the total robot count and divided
                    // by pageSize, which must be non-zero. With 25 robots and page size 10, 25 %
                    // 10 = 5, so the result is 2 + 1 = 3 pages. With 20 robots it is exactly 2
                    // pages, and with 0 it is 0 pages.
                    int totalCount = (int) map.get("total_page");
                    //计算页数
                    if (totalCount % pageSize != 0) {//判断获取的机器人总数%每页数据数
                        totalPageCount = totalPageCount + totalCount / pageSize + 1;
                    } else {
                        totalPageCount = totalPageCount + totalCount / pageSize;
                    }
                    //封装获取的总页数
                    currPage.setTotalPage(totalPageCount);
                    Log.i(TAG, "run: 总页数:" + totalPageCount + "，机器人总数:" + totalCount + ",当前页:" +pageIndex + "分组id:"+groupId);
                    List<Device> deviceList = new ArrayList<>();
                    //第0项为分页信息,机器人数据从第1项开始
                    for (int index = 1; index < mRobotList.size(); index++) {
                        Map<String, Object> mapRobot = mRobotList.get(index);
                        Device device = new Device();
                        device.setName((String) mapRobot.get("robot_name"));
                        // Missing fields get defaults: an online value of 1 and a did of 0. Push
                        // status starts at 0 for every device.
                        device.setOnline(mapRobot.get("robot_online") != null ? (int) mapRobot.get("robot_online") : 1);
                        device.setDevId((String) mapRobot.get("robot_devid"));
                        device.setDid(mapRobot.get("robot_did") != null ? (int) mapRobot.get("robot_did") : 0);
                        device.setOwner((String) mapRobot.get("robot_owner"));
                        device.setRemark((String) mapRobot.get("robot_remark"));
                        device.setRole((String) mapRobot.get(("robot_role")));
                        device.setDevType((String) mapRobot.get("robot_devtype"));
                        device.setPushStatus(0);
                        deviceList.add(device);
                    }
                    //设置集合对象
                    if (mIMPSMainView.getCurrPage().getCurrentPage() == 1) {
                        mIMPSMainView.setRobotList(deviceList);
                    } else {
                        mIMPSMainView.getRobotList().addAll(deviceList);
                    }
                    mIMPSMainView.updateUi();
                }
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The Chinese message reads "exception while getting the group's robot list".
                mIMPSMainView.onFailed("获取组内机器人列表异常");
                mIMPSMainView.onFinishRequest();
                Log.i(TAG, "accept: " + throwable.getMessage());

            }
        }).onErrorResumeNext(Flowable.empty()).subscribe());
    }

    /**
     * 设置在线机器人数和机器人总数文本
     */
    public void setOnlineAndTotalDevicesData(){
        // Counts devices whose online value equals 3 and shows "online/total"; for example, five
        // devices with two at 3 give "2/5". An empty list leaves the text unchanged.
        List<Device>robotList=mIMPSMainView.getRobotList();
        int totalCounts=robotList.size();
        if(robotList!=null&&robotList.size()>0){
            int onLineCounts=0;
            for(int i=0;i<robotList.size();i++){
                if(robotList.get(i).getOnline()== 3){
                    onLineCounts++;
                }
            }
            mIMPSMainView.setCurrentGroupRobotListCount(onLineCounts+"/"+totalCounts);
        }
    }
    /**
     * 弹出包含机器人分组的对话框
     */
    public void showRobotGroupMenu(String currentGroupName) {
        final List<RobotGroup> robotGroups = mIMPSMainView.getRobotGroup();
        if (robotGroups != null && robotGroups.size() > 0) {
            // The activity is dimmed to half alpha while the dialog is open and restored to 1 on
            // both the OK and Cancel buttons. mContext must be an Activity for the cast.
            ScreenUtil.setAlpha((Activity) mContext, 0.5f);
            int groupSize = robotGroups.size();
            GROUPNAME = new String[groupSize];
            GROUPID = new int[groupSize];
            for (int i = 0; i < groupSize; i++) {
                GROUPID[i] = robotGroups.get(i).getGroupId();
                GROUPNAME[i] = robotGroups.get(i).getGroupName();
            }
            MyDialog myDialog = new MyDialog(mContext, Arrays.asList(GROUPNAME), R.style.Theme_AppCompat, currentGroupName, new MyDialog.DialogCallBack() {
                @Override
                public void callBack(List<String> list, String text, int flag) {
                    switch (flag) {
                        case MPSConstant.okButton:
                            //1.取消半透明
                            ScreenUtil.setAlpha((Activity) mContext, 1f);
                            // The network is checked only after OK is pressed. Without a
                            // connection, the current group and page stay unchanged.
                            if (NetworkUtil.isConnected(mContext)) {//2.判断网络连接
                                mIMPSMainView.setGroupButtonEnable(true);//2.使分组Groupbtn可用
                                // The current group object is changed in place: its name is set to
                                // the chosen text, then its id is found by matching that text in
                                // GROUPNAME. With duplicate names the last match's id wins; with
                                // no match the old id remains.
                                RobotGroup group = mIMPSMainView.getCurrGroup();
                                group.setGroupName(text);
                                mIMPSMainView.setCurrGroup(group);//3.设置当前分组
                                for (int i = 0; i < GROUPNAME.length; i++) {
                                    if (text.equals(GROUPNAME[i])) {
                                        mIMPSMainView.getCurrGroup().setGroupId(GROUPID[i]);//直接对象设置分组id
                                    }
                                }
                                // A group switch always restarts at page 1, so getRobotList
                                // replaces the list instead of appending to it.
                                Page currPage = mIMPSMainView.getCurrPage();
                                currPage.setCurrentPage(1);
                                //必定默认加载第一页
                                getRobotList(currPage.getPageSize(),mIMPSMainView.getCurrGroup().getGroupId(),currPage.getCurrentPage());//4.默认通过分组id请求第一页默认的机器人信息
                            } else {
                                mIMPSMainView.onFailed(mContext.getString(R.string.network_error));
                            }
                            break;
                        case MPSConstant.cancelButton:
                            ScreenUtil.setAlpha((Activity) mContext, 1f);
                            break;
                        default:
                            break;
                    }
                }
            });
            myDialog.show();
            // The dialog is moved to the bottom after show().
            MPSUtils.setDialogLocationAtBottom(myDialog);
        } else {
            // With no groups loaded, no dialog is shown and only an error message appears.
            mIMPSMainView.onFailed(mContext.getString(R.string.mps_get_robot_group_error));
        }
    }

    /**
     * 点击跳转到推送页面
     */
    public void goIntoBusinessLib(){
        // Opens the push screen and finishes this activity, so Back does not return here. mContext
        // must be an Activity.
        Intent intent = new Intent(mContext,MPSPushActivity.class);
        mContext.startActivity(intent);
        ((Activity)mContext).finish();
    }
    /**
     * 点击跳转到推送记录页面
     */
    public void goIntoPushRecord(){
        // Opens the push record screen and, like goIntoBusinessLib, finishes this activity.
        Intent intent = new Intent(mContext,MPSPushRecordActivity.class);
        mContext.startActivity(intent);
        ((Activity)mContext).finish();
    }
    /**
     * 点击跳转到上传队列页面
     */
    public void toUploadingPage() {
        Intent intent = new Intent(mContext, UploadingActivity.class);
        // The "from" extra tells the upload page which screen opened it; this activity then
        // finishes.
        intent.putExtra("from", "MPSMainActivity");
        mContext.startActivity(intent);
        ((Activity)mContext).finish();
    }
    /**
     * 跳转到设备详情
     */
    public void goToDetail(Device device) {
        // Unlike the other navigation methods, this one does not finish the activity, so Back
        // returns to the list. The device is passed as a Parcelable under the key "device".
        Intent intent = new Intent(mContext, MpsDeviceDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("device", device);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
}
