/*
 * Drives a screen that shows the user's robots as cards and, for the chosen robot, shows or hides
 * sections (app list, eye protection, health reminders, semantic Q&A, service, reception) based on
 * the robot's type and the user's company permission. The chosen robot is kept in shared
 * preferences under "choosen_robot_uid" and in the static LifeConstant.CURRENT_UID and
 * CURRENT_COMPANY, which every query reads. Each query is built and sent on an io thread through a
 * Flowable chain that only reports whether sending worked. Each request object goes to getSeq, and
 * the asynchronous JniResponse handlers (handlerResponse, solveIsAdmin, queryPermissionResponse,
 * handlerCompanySemantics) recover it with getObject on the reply's seq. Settings replies are then
 * routed by type code in doMsgReq. onLoad runs onLoadRobots before onRefresh so that the uid and
 * company are set before any query uses them.
 */
package com.veldevel.sanlink.app.main.life;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.CompanySemanticInfo;
import com.veldevel.net.NativeCallback;
import com.veldevel.net.NetApi;
import com.veldevel.net.RtspLiveInfo;
import com.veldevel.net.RtspLiveParams;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.common.qrcode.DecoderActivity;
import com.veldevel.sanlink.app.main.circle.detail.CircleDeviceDetailActivity;
import com.veldevel.sanlink.app.main.circle.detail.lowversion.CircleDetailLowversionActivity;
import com.veldevel.sanlink.app.main.life.application.ApplicationDetailActivity;
import com.veldevel.sanlink.app.main.life.live.VLCActivity;
import com.veldevel.sanlink.app.main.life.protect.RecommandActivity;
import com.veldevel.sanlink.app.main.life.protect.RemindActivity;
import com.veldevel.sanlink.app.main.life.robotsecure.SecureActivity;
import com.veldevel.sanlink.app.main.life.robottheader.CardItem;
import com.veldevel.sanlink.app.main.life.robottheader.CardPagerAdapter;
import com.veldevel.sanlink.app.main.life.servicereport.attendance.AttendanceReportActivity;
import com.veldevel.sanlink.app.main.life.servicereport.visitors.VisitorsReportActivity;
import com.veldevel.sanlink.app.main.life.util.DealJsonUtil;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.app.main.life.zhiyin.ActivationActivity;
import com.veldevel.sanlink.app.main.life.zhiyin.ZhiyinInfoActivity;
import com.veldevel.sanlink.app.main.life.zhiyin.ZhiyinItem;
import com.veldevel.sanlink.app.main.life.zhiyin.ZhiyinItemActivity;
import com.veldevel.sanlink.app.main.robot.newrobot.RobotMainActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.CompanyDBManager;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.MemberDBManager;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.MatchUtil;
import com.veldevel.sanlink.view.DeviceListDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the inherited mContext, mPreference, mDisposable and seq helpers from BasePresenter.
 * As a NativeCallback it only receives onFrame, which just logs the frame size.
 */
public class LifePresenter2 extends BasePresenter implements NativeCallback {

    private ILifeView2 lifeView;

    private int [] locksImagIds  = { R.mipmap.icon_door };

    private int [] locksImagOffIds  = { R.mipmap.icon_door_off };

    /**
     * Only index 0 is read. It is the text resource for both eye-protect items built in
     * onLoadProtectInfo.
     */
    private int [] locksStringIds = { R.string.smart_door };

    private int [] homeImageIds = { R.mipmap.icon_tv, R.mipmap.icon_air_condition,
            R.mipmap.icon_fridge, R.mipmap.icon_light, R.mipmap.icon_window_curtains, R.mipmap.icon_socket };

    private int [] homeImageOffIds = { R.mipmap.icon_tv_off, R.mipmap.icon_air_condition_off,
            R.mipmap.icon_fridge_off, R.mipmap.icon_light_off, R.mipmap.icon_window_curtains_off, R.mipmap.icon_socket_off };

    private int [] homeStringIds = { R.string.smart_tv, R.string.smart_air_condition, R.string.smart_friage,
            R.string.smart_light, R.string.smart_window, R.string.smart_socket };

    /**
     * Rows of the third-party app list from the last successful 1050695 reply. Each app card's
     * item id is its index in this list, so checkLockItem depends on this list still being the one
     * the cards were built from.
     */
    private List<Map<String, String>> mThreelist;
    /**
     * Set by judgeAdmin from the local company permission, by solveIsAdmin from a reply result,
     * and by setAdmin. It gates updateItem, lets queryPermission skip the server check, and feeds
     * the reception-layout decision in checkRobotVersion.
     */
    private boolean isAdmin = false;
    private UserInfo mCurrentUser;
    private FriendDBManager mFriendDBManager;
    private CompanyRobotDBManager companyRobotDBManager;

    /**
     * Mirrors the last value passed to checkUpdate. While true, checkRobotVersion still records
     * mResId but does not push the background to the parent.
     */
    private boolean isHidden = false;

    /**
     * The type flags here and below are overwritten together in checkRobotVersion. onRefresh reads
     * them to choose which queries to send, and the zhiyin builders read them to pick an icon.
     */
    private boolean isEduCation = false;
    /**
     * Passed to RobotMainActivity when opening video, and forces the reported battery level to 100
     * in the 1050674 reply.
     */
    private boolean isDeskRobot = false;

    private boolean isYEduCation = false;

    private boolean isMedication = false;

    /**
     * Index of the selected card. It is used with the card adapter to carry over or update online
     * and power state, and set by onRobotSelected.
     */
    private int mPosition = 0;

    //默认是接待版的图片
    private int mResId = R.mipmap.bar_reception_life;

    /**
     * Cleared at the start of every matched handlerResponse. Set only when a 105012 reply concerns
     * the selected card.
     */
    private boolean isOffLine = false;

    /**
     * Stays -1 until checkUpdate first runs while shown. After that it holds the time of the last
     * reload, for the 30-second reload limit.
     */
    private long lastOpenTime = -1;

    /**
     * The view must already accept changeParentBackground here, since the default reception
     * background is pushed during construction.
     */
    public LifePresenter2(Context context, ILifeView2 lifeView) {
        super(context);
        this.lifeView = lifeView;

        mFriendDBManager = FriendDBManager.getInstance(context);
        companyRobotDBManager = CompanyRobotDBManager.getInstance(context);
        lifeView.changeParentBackground(mResId);
    }



    /**
     * Rebuilds the robot cards from the local database and decides which robot is current. It then
     * publishes the card list and the selected index to the view.
     */
    public void onLoadRobots() {

        List<DBCompanyRobot> listRobots = companyRobotDBManager.queryAllRobots();
        int current_uid = -1;
        int length = 0;

        SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance();
        preferences.readSharedPreferences(mContext);
        // A saved uid of 0 is the default when nothing has been chosen yet. It only matches a
        // robot whose uid is 0.
        current_uid = preferences.getValue("choosen_robot_uid", 0);
        List<CardItem> cardItems = new ArrayList<>();
        DBCompanyRobot firstCardRobot = null;
        CardPagerAdapter adapter = lifeView.getCardAdapter();

        boolean isCurrentOnline = false;
        int powerPercent = 0;

        // Captures the live online and power state of the card currently shown before the cards
        // are rebuilt. Without this, the fresh CardItems would drop the status that earlier
        // replies had set.
        if(adapter != null && mPosition < adapter.getCount()) {
            CardItem item = adapter.getCardItem(mPosition);
            isCurrentOnline = item.isOnline();
            powerPercent = item.getPowerPercent();
        }

        // With no robots, every section is hidden and the uid becomes -1. That value makes
        // onRefresh, onLoadZhiyinInfo, onLoadProtectInfo and queryHealthMonitor return early.
        if(listRobots == null || listRobots.isEmpty()) {

            mResId = R.mipmap.bar_reception_life;
            // This empty list is the only setRobotList call on this path, because the call after
            // the loop is skipped while the uid is -1.
            lifeView.setRobotList(cardItems);
            lifeView.hideReminderLayout(true);
            lifeView.hideHealthlistLayout(true);
            lifeView.hideApplistLayout(true);
            lifeView.hideProtectLayout(true);
            lifeView.hideZhiyinLayout(true);
            lifeView.hideServiceLayout(true);
            lifeView.hideRetlLayout(true);
            current_uid = -1;
        } else {



            for(int i = 0; i < listRobots.size(); i ++) {
                DBCompanyRobot robot = listRobots.get(i);
                UserInfo info = robot.getUserInfo();
                String type = robot.getType();
                // The robot row's own type wins. The type from its UserInfo is used only when the
                // row has none.
                if(TextUtils.isEmpty(type) && info != null) {
                    type = info.getType();
                }
                DBCompanyInfo info1 = CompanyDBManager.getInstance(mContext).queryByCompanyId(robot.getCompanyId());

                // A robot whose company is missing locally is deleted from the robot table and
                // gets no card. Because of this, card indexes can be lower than database indexes.
                if(info1 == null) {
                    CompanyRobotDBManager.getInstance(mContext).deleteRobotByCompanyId(robot.getCompanyId());
                    continue;
                }
                String name = robot.getName();

                CardItem item = new CardItem(name, MatchUtil.getVeldevelIcon(type), robot.getRobotUid());

                item.setObject(info);
                item.setCompanyName(info1.getName());

                int typeResId = 0;
                // Branch order matters. Education and child education are tested before medical,
                // reception, service and retl, so a type matching several of these gets the first
                // label. Anything unmatched is labelled general.
                if(MatchUtil.isEducation(type) || MatchUtil.isChildEducation(type)) {
                    typeResId = R.string.smartlife_education_version;
                } else if(MatchUtil.isMedical(type)) {
                    typeResId = R.string.smartlife_medication_version;
                } else if(MatchUtil.isReception(type)){
                    typeResId = R.string.smartlife_reception_version;
                } else if(MatchUtil.isService(type)) {
                    typeResId = R.string.smartlife_service_version;
                } else if(MatchUtil.isRetl(type)) {
                    typeResId = R.string.smartlife_retl_version;
                } else {
                    typeResId = R.string.smartlife_general_version;
                }
                item.setRobotType(mContext.getString(typeResId));

                // LifeConstant.CURRENT_UID still holds the previous selection here, because it is
                // reassigned only after the loop. The state captured above is therefore restored
                // onto that robot's new card.
                if(item.getCardId() == LifeConstant.CURRENT_UID) {
                    item.setOnline(isCurrentOnline);
                    item.setPowerPercent(powerPercent);
                }
                cardItems.add(item);
                // Remembers the first robot that actually got a card, so the fallback below picks
                // the robot shown as card 0.
                if(firstCardRobot == null) {
                    firstCardRobot = robot;
                }

                // length keeps the card index of the last robot whose uid matches the saved
                // choice. Robots skipped above are not counted, so it is an index into
                // cardItems.
                if(current_uid == robot.getRobotUid()) {

                    checkRobotVersion(info);
                    LifeConstant.CURRENT_COMPANY = robot.getCompanyId();

                    length = cardItems.size() - 1;
                }
            }

            // A length of 0 means either that no robot matched the saved uid, or that the match is
            // card 0. In both cases the first card becomes current and onRobotSelected(0) runs,
            // which saves its uid and calls onRefresh. For example, with cards for uids 5 and 7, a
            // saved 7 gives length 1 and no fallback, while a saved 9 gives length 0 and uid 5.
            if(length == 0) {
                // Falls back to the first database row only when every robot was skipped for a
                // missing company.
                DBCompanyRobot robot = firstCardRobot != null ? firstCardRobot : listRobots.get(0);
                LifeConstant.CURRENT_COMPANY = robot.getCompanyId();
                current_uid = robot.getRobotUid();

                checkRobotVersion(robot.getUserInfo());
                onRobotSelected(0);
            }

            judgeAdmin();


        }
        // Published after the loop. A -1 here keeps the card list and selection in the view
        // unchanged.
        LifeConstant.CURRENT_UID = current_uid;
        if(LifeConstant.CURRENT_UID != -1) {
            lifeView.setRobotList(cardItems);
            lifeView.setCurrentRobotSelected(current_uid, length);
        }
    }

    /**
     * Both the uid and the company must be known, since every query below addresses them. Only
     * education types ask for apps and eye protection, only medical types ask for health
     * reminders, and the semantic and device-status queries always go out. Replies arrive
     * asynchronously, so the send order does not fix the order of UI updates.
     */
    public void onRefresh() {

        if (LifeConstant.CURRENT_UID == -1 || LifeConstant.CURRENT_COMPANY == -1) {
            return;
        }
        if(isEduCation) {
            queryRobotApps();
            queryRobotProtectInfo();
        }

        if(isMedication) {
            queryHealthMonitor();
        }
        judgeIsAdmin();
        queryCompanySemantics();
        getDeviceNowStatus();
    }


    /**
     * Fills the Q&A section with two fixed sample entries, used when no company is found or the
     * semantic query fails. The icon follows the type flags: education or child education, then
     * medical, otherwise reception.
     */
    public void onLoadZhiyinInfo() {
        if(LifeConstant.CURRENT_UID == -1) {
            return;
        }
        List<Object> objectList = new ArrayList<>();
        int resId = R.mipmap.yuyin4_reception_life;

        if(isEduCation || isYEduCation) {
            resId = R.mipmap.yuyin2_edu_life;
        } else if(isMedication) {
            resId = R.mipmap.yuyin3_med_life;
        }

        ZhiyinItem item = new ZhiyinItem();
        item.setQuestion(mContext.getString(R.string.smartlife_zhiyin_question_sample1));
        item.setAnswerText(mContext.getString(R.string.smartlife_zhiyin_answer_sample1));
        item.setResId(resId);
        objectList.add(item);

        ZhiyinItem item2 = new ZhiyinItem();
        item2.setQuestion(mContext.getString(R.string.smartlife_zhiyin_question_sample2));
        item2.setAnswerText(mContext.getString(R.string.smartlife_zhiyin_answer_sample2));
        item2.setResId(resId);
        objectList.add(item2);

        lifeView.setZhiyinList(objectList);
    }

    /**
     * Non-admins get a permission message and nothing opens. Items with index 0 are ignored as
     * well.
     */
    public void updateItem(ZhiyinItem mZhiyinItem) {

        if(!isAdmin) {
            lifeView.showMsg(R.string.no_permission);

            return;
        }

        if(mZhiyinItem == null || mZhiyinItem.getIndex() == 0) {
            return ;
        }
        // The item is handed to the activity through a static field rather than the intent, so it
        // must be assigned before startActivity.
        ZhiyinItemActivity.mZhiyinItem = mZhiyinItem;
        ZhiyinItemActivity.startActivity(mContext, mZhiyinItem.getCompanyId());

    }

    /**
     * Builds the two type-2 cards of the eye-protect section: the rest reminder and the
     * recommended apps. The list is replaced whole each time.
     */
    private void onLoadProtectInfo(int protectTime) {

        if(LifeConstant.CURRENT_UID == -1) {
            return;
        }
        List<Object> list = new ArrayList<>();

        LifeAppItem appItem = new LifeAppItem();
        appItem.setItemType(2);
        appItem.setContext(mContext.getString(R.string.smartlife_protect_remind_rest));
        appItem.setTitle(mContext.getString(R.string.smartlife_protect_eye));

        // A time of 0 or less leaves the description unset. For example, 30 becomes "30" followed
        // by the minute text.
        if(protectTime > 0) {
            appItem.setDescription(protectTime + mContext.getString(R.string.smartlife_protect_minute));
        }
        appItem.setImageResId(R.mipmap.huyan_life);
        appItem.setTextResId(locksStringIds[0]);

        list.add(appItem);

        LifeAppItem App = new LifeAppItem();
        App.setItemType(2);
        App.setContext(mContext.getString(R.string.smartlife_protect_recommand_hint));
        App.setTitle(mContext.getString(R.string.smartlife_protect_recommand));
        App.setDescription("");
        App.setImageResId(R.mipmap.yingyong_life);
        App.setTextResId(locksStringIds[0]);
        list.add(App);

        lifeView.setProtectList(list);

    }

    /**
     * Requests page 1 with 5 third-party apps. The Integer emitted here only reports whether the
     * command was sent, and the list itself arrives later in doMsgReq under 1050695.
     */
    public void queryRobotApps() {
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                Map<String, Object> params = new ConcurrentHashMap<>();
                params.clear();
                params.put("page", 1);
                params.put("page_size", 5);

                TaskParams task = new TaskParams();
                task.setCmd(1050695);
                // The params map becomes the request object stored under this seq. It is what
                // handlerResponse later recovers with getObject.
                long newSeq = getSeq(params);

                int result = LifeUtil.sendCmd( task, LifeConstant.CURRENT_UID, newSeq, params, LifeConstant.CURRENT_COMPANY);
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer result) throws Exception {
                // A send failure shows the error, clears the app list, and ends the
                // pull-to-refresh indicator, since no reply will come to do so.
                if (result != 0) {

                    lifeView.onFailed(ErrorMsgManager.getString(mContext,result));
                    lifeView.setLockList(new ArrayList<Object>());
                    lifeView.stopRefresh();
                }
            }
        }));
    }


    public boolean isOffLine() {
        return isOffLine;
    }

    /**
     * Asks for the eye-protect settings with empty params. A successful reply reaches doMsgReq
     * under 1050733 and rebuilds the section through onLoadProtectInfo.
     */
    public void queryRobotProtectInfo() {

        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {

                Map<String, Object> params1 = new ConcurrentHashMap<>();

                TaskParams task = new TaskParams();
                task.setCmd(1050733);

                long newSeq = getSeq(params1);
                int result = LifeUtil.sendCmd( task, LifeConstant.CURRENT_UID, newSeq, params1, LifeConstant.CURRENT_COMPANY);
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {

            @Override
            public void accept(Integer result) throws Exception {
                if (result != 0) {
                    lifeView.onFailed(ErrorMsgManager.getString(mContext, result));
                    lifeView.stopRefresh();
                }
            }
        }));

    }


    /**
     * The home list has only the add entry. openView recognises it by its image resource and opens
     * the QR scanner.
     */
    public void onLoadHomes() {
        List<LifeAppItem> list = new ArrayList<>();

        LifeAppItem appItem = new LifeAppItem();
        appItem.setImageResId(R.mipmap.smart_device_add);
        appItem.setTextResId(R.string.add);
        list.add(appItem);

        lifeView.setHomeList(list);
    }


    /**
     * onLoadProtectInfo(0) first shows the protect section without a time, so it is filled before
     * any 1050733 reply replaces it.
     */
    public void onLoad() {
        onLoadRobots();
        onLoadProtectInfo(0);
        onRefresh();
    }


    /**
     * Handles two kinds of reply. An RTSP live-address reply is recognised by its RtspLiveInfo
     * object rather than by seq; any other reply must match a known seq and then sets isAdmin from
     * its result.
     */
    public void solveIsAdmin(JniResponse response) {


        Object object = response.getObj();
        // On success the live address opens in VLCActivity. The method does not return afterwards,
        // so the seq check below still runs for the same reply.
        if(object != null && object instanceof RtspLiveInfo) {
            if(response.getResult() != 0) {
                LogUtils.e(null,"不是设备管理员，无需显示权限管理这一栏");
                lifeView.showMsg(ErrorMsgManager.getString(mContext, response.getResult()));
                return;
            }

            RtspLiveInfo info = (RtspLiveInfo) object;
            LogUtils.e(null,"rtspLiveInfo="+info.getLiveAddress());
            VLCActivity.startActivity(mContext, info.getLiveAddress());

        }

        // Replies whose seq is unknown are dropped here.
        Object o = getObject(response.getSeq());
        if(o == null) {
            return;
        }

        LogUtils.e(null,"solveisAdmin=" + response.toString());
        if(response.getResult() != 0) {
            LogUtils.e(null,"不是设备管理员，无需显示权限管理这一栏");
            lifeView.showMsg(ErrorMsgManager.getString(mContext, response.getResult()));
        }
        // Admin status is true only when the result is 0. The all button follows this value before
        // the locale check below.
        isAdmin = response.getResult() == 0;
        TextView btn = lifeView.getAllBtn();
        if(btn != null) {
            btn.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        }

        boolean isChanese = AndroidUtil.isChinese(mContext);

        // On a non-Chinese locale isAdmin is forced to false after the button was set. So only the
        // zhiyin layout and later isAdmin checks see the forced value.
        if(!isChanese) {
            isAdmin = false;
        }

        lifeView.hideZhiyinLayout(!isAdmin);

    }

   public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        this.isAdmin = admin;
    }


    /**
     * Only the add item does something useful: it opens the QR scanner. Any other home item just
     * reports the device as offline.
     */
    public void openView(LifeAppItem item) {

        if(item.getImageResId() == R.mipmap.smart_device_add) {

            DecoderActivity.startActivity(mContext);
        } else {
            lifeView.onFailed(mContext.getString(R.string.current_device_offline));
        }
    }

    /**
     * Saves the chosen uid first so that queryPermission and the video screen see it. Admins open
     * video at once, and others wait for the server's permission reply.
     */
    public void openRobot(CardItem item) {
        saveCurrentRobot(item.getCardId());
        queryPermission();
    }

    /**
     * initDeviceDialog guarantees the dialog exists before show(). The robot list loads
     * asynchronously, so the dialog appears first and its list is filled when queryDeviceList
     * delivers.
     */
    public void showDeviceDialog() {

        initDeviceDialog();
        queryDeviceList();
        lifeView.getDeviceDialog().show();

    }

    public void queryDeviceList() {

        mDisposable.add(Flowable.just(1).map(new Function<Integer, ArrayList<DBCompanyRobot>>() {
            @Override
            public ArrayList<DBCompanyRobot> apply(Integer integer) throws Exception {

                return (ArrayList<DBCompanyRobot>) companyRobotDBManager.queryAllRobots();

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<DBCompanyRobot>>() {

            @Override
            public void accept(ArrayList<DBCompanyRobot> localDatas) throws Exception {
                // The loaded list is handed to the view, and also to the dialog if one has been
                // created.
                lifeView.setDeviceList(localDatas);

                if (lifeView.getDeviceDialog() != null) {
                    lifeView.getDeviceDialog().updateDeviceRecyclerView2(localDatas);
                }

            }
        }));
    }

    /**
     * Admins skip the server check. For others a loading indicator shows, and it is hidden either
     * here on send failure or in queryPermissionResponse when the matched reply arrives.
     */
    private void queryPermission() {

        if(isAdmin){

            openRobotVideo();

            return ;

        }
        lifeView.showLoadding();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {

            @Override
            public Integer apply(Integer integer) throws Exception {

                Log.i("BasePresenter", "companyId:" + LifeConstant.CURRENT_COMPANY + " uid:" + Constant.UID);
                int result = NetApi.getInstance().queryCompanyMemberPermission(LifeConstant.CURRENT_COMPANY, Constant.UID, getSeq());

                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {

            @Override
            public void accept(Integer result) throws Exception {

                if(result != 0){

                    lifeView.hideLoadding();
                    lifeView.onFailed(ErrorMsgManager.getString(mContext,result));
                }
            }
        }));


    }

    /**
     * Only replies matching a known seq are handled. On success the reply object holds the
     * permission as an int.
     */
    public void queryPermissionResponse(JniResponse response){

        if(response == null){

            return;
        }
        Object object = getObject(response.getSeq());
        if (object != null) {
            Log.i("BasePresenter", response.toString());
            lifeView.hideLoadding();
            if(response.getResult() == 0){

                int permission = (int) response.getObj();

                // Only a permission of exactly 511 opens the video screen. Any other value shows
                // the no-permission message, and with Constant.openLog set, video opens anyway
                // after that message.
                if(permission == 511){

                    openRobotVideo();
                }else{

                    lifeView.onFailed(mContext.getString(R.string.no_permission));

                    if(Constant.openLog){
                        openRobotVideo();
                    }
                }

            }else{

                lifeView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
            }

        }
    }

    /**
     * Used for the 105012 and 105008 results. It empties the app list, shows the protect section
     * without a time, and puts the health placeholder back.
     */
    private void onResetData() {
        List<Object> appItemList = new ArrayList<>();

        lifeView.setLockList(appItemList);

        onLoadProtectInfo(0);
        emptyHealthData();
    }

    /**
     * 打开机器人视频界面
     */
    private void openRobotVideo(){

        RobotMainActivity.startActivity(mContext, isDeskRobot);
    }


    /**
     * The dialog is created and wired once. Every call then reloads the saved uid, using -9999
     * when nothing is saved so that no device is marked. Back presses and outside touches are
     * disabled, so dismissDeviceDialog is how it closes.
     */
    public void initDeviceDialog() {
        if (lifeView.getDeviceDialog() == null) {

            lifeView.setDeviceDialog(new DeviceListDialog(mContext));

            lifeView.getDeviceDialog().doInit(lifeView.getOnclickListener(), lifeView.getDeviceItemClickListener(), true);
        }
        int uid = mPreference.getValue("choosen_robot_uid", -9999);
        lifeView.getDeviceDialog().setChoosenDeviceUid(uid);
        lifeView.getDeviceDialog().setCancelable(false);
        lifeView.getDeviceDialog().setCanceledOnTouchOutside(false);

    }

    /**
     * Updates the static uid and persists it under the key read by onLoadRobots and
     * initDeviceDialog. CURRENT_COMPANY is not changed here, so callers set it themselves.
     */
    public void saveCurrentRobot(int uid) {
        LifeConstant.CURRENT_UID = uid;
        SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance();
        // The preference editor must be opened before putValue, and commit writes the value.
        preferences.writeSharedPreferences(mContext);
        preferences.putValue("choosen_robot_uid", uid);
        preferences.commit();
    }

    /**
     * The position indexes the list returned by queryAllRobots. An out-of-range position is
     * ignored. A robot without UserInfo still updates the company and admin state but not the
     * saved uid, and no refresh runs.
     */
    public void onRobotSelected(int position) {

        List<DBCompanyRobot> list = companyRobotDBManager.queryAllRobots();
        mPosition = position;
        if(position < list.size()) {
            DBCompanyRobot robot = list.get(position);
            // The company must be set before judgeAdmin, which looks up the permission by
            // CURRENT_COMPANY.
            LifeConstant.CURRENT_COMPANY = robot.getCompanyId();
            DBCompanyInfo info = CompanyDBManager.getInstance(mContext).queryByCompanyId(robot.getCompanyId());
            judgeAdmin();

            UserInfo userInfo = robot.getUserInfo();

            if(userInfo == null) {
                return;
            }

            // Runs before onRefresh because the type flags it sets decide which queries onRefresh
            // sends.
            checkRobotVersion(userInfo);

            saveCurrentRobot(userInfo.getUid());

            onRefresh();
        }
    }

    /**
     * A company permission of 1 makes the user admin. When the company is missing locally, isAdmin
     * keeps its previous value.
     */
    private void judgeAdmin() {

        DBCompanyInfo info = CompanyDBManager.getInstance(mContext).queryByCompanyId(LifeConstant.CURRENT_COMPANY);
        if(info != null) {
            isAdmin = (info.getPermission() == 1);
        }
        lifeView.isAdmin(isAdmin);
        TextView btn = lifeView.getAllBtn();
        if(btn != null) {
            btn.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        }

        boolean isChinese = AndroidUtil.isChinese(mContext);

        lifeView.getZhiyinAllBtn().setVisibility(isAdmin? View.VISIBLE : View.GONE);

        // The Q&A layout is always shown here; solveIsAdmin may hide it again.
        lifeView.hideZhiyinLayout(false);
    }

    /**
     * Stores the robot for openRobotDetail, sets the type flags, and shows or hides each section
     * for that type. It then picks the matching background bar and button color. A null info
     * changes nothing.
     */
    private void checkRobotVersion(UserInfo info) {
        if(info == null) {
            return;
        }

        mCurrentUser = info;

        isEduCation = MatchUtil.isEducation(info.getType());
        isMedication = MatchUtil.isMedical(info.getType());
        isYEduCation = MatchUtil.isChildEducation(info.getType());
        isDeskRobot = MatchUtil.isRobotE(info.getType());

        // The protect and app sections are shown only for education types, not child education.
        lifeView.hideProtectLayout(!isEduCation);
        lifeView.hideApplistLayout(!isEduCation);

        boolean isTeacher = MatchUtil.isChildEducation(info.getType());

        if(isTeacher) {
            MemberDBManager.getInstance(mContext).queryByMemberUId(LifeConstant.CURRENT_COMPANY, Constant.UID);
            CompanyDBManager.getInstance(mContext).queryByCompanyId(LifeConstant.CURRENT_COMPANY);
        }

        lifeView.hideTeachAssistant(!isTeacher);
        lifeView.hideHealthlistLayout(!isMedication);
        lifeView.hideReminderLayout(!isMedication);
        lifeView.hideServiceLayout(!MatchUtil.isService(info.getType()));
        // For retl types the service layout is hidden even when the type also matched service.
        if(MatchUtil.isRetl(info.getType())){
            lifeView.hideServiceLayout(MatchUtil.isRetl(info.getType()));
        }
        lifeView.hideRetlLayout(!MatchUtil.isRetl(info.getType()));
        // The reception layout needs both a reception type and isAdmin, as isAdmin stands at the
        // moment of this call.
        lifeView.hideReceptionLayout(!MatchUtil.isReception(info.getType()) || !isAdmin);
        emptyHealthData();

        // Education and child education use the edu bar with blue text, and medical uses the med
        // bar. Anything else keeps the reception bar with orange text.
        int res = R.mipmap.bar_reception_life;

        int color = mContext.getResources().getColor(R.color.dialog_orange);

        if(isEduCation || isTeacher) {
            res = R.mipmap.bar_edu_life;
            color = mContext.getResources().getColor(R.color.blueText);
        } else if(isMedication) {
            color = mContext.getResources().getColor(R.color.text1);
            res = R.mipmap.bar_med_life;
        }

        lifeView.getZhiyinAllBtn().setTextColor(color);
        lifeView.getMainLayout().setBackgroundResource(res);
        mResId = res;

        // While the screen is hidden only mResId is updated. checkUpdate applies it once the
        // screen is shown again.
        if (!isHidden)
            lifeView.changeParentBackground(res);


    }


    /**
     * True when the company permission is 1, or when it is 6 and a member row was found by the
     * permission-6 query. Constant.openLog forces true.
     */
    public boolean isTeacher() {
        DBMember member = MemberDBManager.getInstance(mContext).queryByMemberPermission(LifeConstant.CURRENT_COMPANY, Constant.UID, 6);

        DBCompanyInfo info1 = CompanyDBManager.getInstance(mContext).queryByCompanyId(LifeConstant.CURRENT_COMPANY);
        boolean isTeacher = (info1 != null && (info1.getPermission() == 1
                || (info1.getPermission() == 6 && member != null)));

        return Constant.openLog? true : isTeacher;
    }


    /**
     * Asks the current robot for its status with empty JSON params. The Settings object is the
     * seq's request object, so the 1050674 branch of doMsgReq can read the uid from it. The
     * company mode is 0 when the company id is 0 and 1 otherwise.
     */
    private void getDeviceNowStatus() {
        mDisposable.add((Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {

                        Settings settings = new Settings();
                        settings.setParams("{}");

                        settings.setUid(LifeConstant.CURRENT_UID);
                        settings.setType(1050674);
                        settings.setCompanyId(LifeConstant.CURRENT_COMPANY);
                        int type = (LifeConstant.CURRENT_COMPANY == 0? 0: 1);
                        settings.setCompanyMode(type);
                        long seq = getSeq(settings);
                        return NetApi.getInstance().onSendSettingCMD(settings, seq);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()))
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer code) throws Exception {
                    }
                }));
    }

    /**
     * Handles replies to the settings commands sent through getSeq. The key is removed before
     * processing, so a repeated reply with the same seq is dropped.
     */
    public void handlerResponse(JniResponse response) {

        Object object = getObject(response.getSeq());
        if (object == null) {
            return;
        }

        removeKey(response.getSeq());
        isOffLine = false;
        if(response.getResult() == 0) {
            lifeView.onSuccess();
            doMsgReq(response.getObj(), object);
        } else {
            // Both 105012 and 105008 reset the sections. 105012 also marks the selected card
            // offline with 0 power when it belongs to the current uid, and returns without an
            // error message. 105008 goes on to show its error.
            if(response.getResult() == 105012 || response.getResult() == 105008) {
                onResetData();
                if(response.getResult() == 105012) {
                    CardPagerAdapter adapter = lifeView.getCardAdapter();
                    if(adapter != null && mPosition < adapter.getCount()) {
                        CardItem item = adapter.getCardItem(mPosition);
                        if(item.getCardId() == LifeConstant.CURRENT_UID) {
                            isOffLine = true;
                            item.setOnline(false);
                            item.setPowerPercent(0);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    return;
                }
            }

            lifeView.onFailed(ErrorMsgManager.getString(mContext,response.getResult()));
        }
    }

    /**
     * Returns false, after showing the error, only when the params parse and carry a non-success
     * result, where a missing result counts as 1. Null settings or params that fail to parse count
     * as no error.
     */
    public boolean isNoError(SettingParams settings) {
        if(settings != null) {
            String param = settings.getParams();
            try {
                JSONObject jsonObject = new JSONObject(param);
                int result = jsonObject.optInt("result", 1);
                if (result != LifeConstant.CMD_RET_SUCCESS) {
                    lifeView.onFailed(ErrorMsgManager.getString(mContext, result));
                    return false;
                }
            } catch(JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return true;
    }


    /**
     * The reply object is treated as SettingParams, and its type code selects the branch. The
     * request object is used only by the 1050674 branch.
     */
    public void doMsgReq(Object obj, Object reqObject) {
        if(obj == null) {
            return;
        }

        SettingParams settings = (SettingParams) obj;
        if(!isNoError(settings)) {
            return;
        }

        switch (settings.getType()) {
            case 1050695:

                if(settings != null){
                    String param = settings.getParams();
                    Log.i("BasePresenter", "第三方已经安装并有权限控制APP列表：" + param);

                    try {
                        JSONObject jsonObject = new JSONObject(param);
                        int result = jsonObject.optInt("result", 1);
                        if(result == LifeConstant.CMD_RET_SUCCESS){

                            // Each map holds the appName, appImgUrl and appPackage keys read here
                            // and in checkLockItem. An empty or missing list clears the app
                            // section.
                            mThreelist = DealJsonUtil.getJSONObject( jsonObject.toString(), "list", "getThirdPartAppDatas" );
                            if(mThreelist != null && mThreelist.size()>0){

                                Log.i("BasePresenter", "第三方已经安装并有权限控制APP列表list.size："+mThreelist.size());
                                List<Object> itemList = new ArrayList<>();
                                for(int i = 0; i < mThreelist.size(); i ++) {
                                    Map<String, String> map = mThreelist.get(i);
                                    LifeAppItem item = new LifeAppItem();
                                    item.setTitle(map.get("appName"));
                                    item.setImageUrl(map.get("appImgUrl"));
                                    item.setItemType(1);
                                    // The item id is the row's index in mThreelist, which is how
                                    // checkLockItem finds the row again.
                                    item.setItemId(i);
                                    item.setImageResId(R.mipmap.default_icon);
                                    itemList.add(item);
                                }

                                lifeView.setLockList(itemList);
                            } else {
                                lifeView.setLockList(new ArrayList<Object>());
                            }

                        }else{
                            lifeView.onFailed(ErrorMsgManager.getString(mContext, result));
                        }

                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                break;

            case 1050674:
                // In this branch success is a result of exactly 1, and a missing result defaults
                // to -1 and is ignored.
                String param = settings.getParams();



                try {
                    JSONObject jsonObject = new JSONObject(param);
                    int result = jsonObject.optInt("result", -1);
                    if(result == 1) {
                        int power = jsonObject.optInt("electricity", 0);
                        if(isDeskRobot) {
                            power = 100;
                        }
                        // The uid comes from the request object rather than the reply, so the
                        // battery view is updated for the robot that was asked.
                        Settings settings1 = (Settings) reqObject;
                        if(settings1 != null) {
                            int uid = settings1.getUid();
                            lifeView.updateBatteryView(uid, power);
                        }
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case 1050733:
                // The param variable is declared in the previous case; all cases share one switch
                // scope, so this case assigns it anew.
                param = settings.getParams();
                Log.i("BasePresenter", "第三方已经安装并有权限控制APP列表：" + param);

                try {
                    JSONObject jsonObject = new JSONObject(param);
                    int result = jsonObject.optInt("result", 1);
                    if (result == LifeConstant.CMD_RET_SUCCESS) {
                        JSONObject jsonObjectParam = jsonObject.optJSONObject("param");
                        if (jsonObjectParam != null) {
                            // A missing protect_time reads as 0, which leaves the protect
                            // description empty.
                            int protect = jsonObjectParam.optInt("protect_time");
                            onLoadProtectInfo(protect);
                        }
                    } else {
                        lifeView.onFailed(ErrorMsgManager.getString(mContext, result));
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case 2099324:
                handlerHealthData(settings.getParams());
                break;
            default:
                break;
        }
    }

    /**
     * Each data_list entry becomes a type-3 item with remind_text as title, remind_response as
     * description, and remind_time as both mark and id. A missing data_list leaves the health list
     * unchanged. An element that is not an object throws, and the whole list is dropped.
     */
    private void handlerHealthData(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            int result = jsonObject.optInt("result", 1);
            if(result == LifeConstant.CMD_RET_SUCCESS) {
                JSONArray jsonArray = jsonObject.optJSONArray("data_list");
                if(jsonArray != null) {
                    List<Object> objects = new ArrayList<>();
                    for(int i = 0; i < jsonArray.length(); i ++) {
                        LifeAppItem item = new LifeAppItem();
                        JSONObject object = jsonArray.getJSONObject(i);
                        int type = object.optInt("remind_type");
                        String description = object.optString("remind_response");
                        String text = object.optString("remind_text");
                        long time = object.optLong("remind_time");
                        item.setTitle(text);
                        item.setDescription(description);
                        item.setItemMark(time);
                        item.setItemId(time);
                        item.setItemType(3);
                        objects.add(item);
                    }
                    lifeView.setHealthList(objects);
                }

            } else {
                lifeView.onFailed(ErrorMsgManager.getString(mContext, result));
            }
        } catch(JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private boolean processHide(SettingParams settings) {


        String param = settings.getParams();

        try {
            JSONObject jsonObject = new JSONObject(param);

            int result = jsonObject.optInt("result", 1);
            switch (settings.getType()) {
                case 1050695:
                    lifeView.hideApplistLayout(result == -5);
                    break;
                case 1050733:
                    lifeView.hideProtectLayout(result == -5);
            }

            return result == -5;
        } catch(JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }


    /**
     * app中列表点击事件
     * @param item
     */
    public void lifeItemClick(LifeAppItem item) {

        // Type 1 is an app card and type 2 an eye-protect card. Health items (type 3) and anything
        // else do nothing.
        switch (item.getItemType()) {
            case 1:
                checkLockItem(item);
                break;
            case 2:
                checkRecommandItem(item);
                break;
            default:
                break;
        }


    }

    /**
     * The item id indexes mThreelist, so it must still hold the list the cards were built from.
     */
    private void checkLockItem(LifeAppItem item) {

        if(mThreelist != null && !mThreelist.isEmpty()) {
            Map<String, String> param = mThreelist.get((int) item.getItemId());

            if (param != null) {
                ApplicationDetailActivity.startActivity(mContext, param.get("appPackage"),
                        param.get("appName"),
                        param.get("appImgUrl"));
            }
        }

    }

    private void checkRecommandItem(LifeAppItem item) {

        // Position 0 opens the reminder screen and position 1 the recommendations screen.
        if(item.getPosition() == 0) {
            RemindActivity.startActivity(mContext);

        } else if(item.getPosition() == 1) {
            RecommandActivity.startActivity(mContext);
        }

        // When the app list is loaded, command 1050735 is also sent with empty params. doMsgReq
        // has no case for it, so a successful reply only triggers onSuccess.
        if(mThreelist != null && !mThreelist.isEmpty()) {


            mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
                @Override
                public Integer apply(Integer integer) throws Exception {

                    Map<String, String> map = mThreelist.get((int)item.getItemId());
                    Map<String, Object> params = new ConcurrentHashMap<>();
                    params.clear();
                    TaskParams task = new TaskParams();
                    task.setCmd(1050735);
                    long newSeq = getSeq(params);

                    int result = LifeUtil.sendCmd( task, LifeConstant.CURRENT_UID, newSeq, params, LifeConstant.CURRENT_COMPANY);
                    return result;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer result) throws Exception {
                    if (result != 0) {

                        lifeView.onFailed(ErrorMsgManager.getString(mContext,result));
                        lifeView.stopRefresh();
                    }
                }
            }));

        }

    }

    public void dismissDeviceDialog() {
        if(lifeView.getDeviceDialog() != null) {
            lifeView.getDeviceDialog().dismiss();
        }
    }

    public boolean isFragmentHidden(){

        return isHidden;
    }

    /**
     * Reapplies the remembered background when shown, records visibility, and may reload. The
     * first time the screen is shown, it only stores the time.
     */
    public void checkUpdate(boolean hidden) {
        if(!hidden) {
            if(mResId > 0) {
                lifeView.changeParentBackground(mResId);
            }
        }
        setVisible(!hidden);
        this.isHidden = hidden;

        if(hidden) {
            return;
        }

        // Reloads when more than 30 000 ms have passed since the last reload. For example, with
        // lastOpenTime 1 000 and now 35 000, the gap of 34 000 triggers onLoad. The time moves
        // only on reload, so it measures time since the last reload, not since the last show.
        if(System.currentTimeMillis() - lastOpenTime > 1 * 30 * 1000 && lastOpenTime != -1) {
            onLoad();
            lastOpenTime = System.currentTimeMillis();
        }

        if(lastOpenTime == -1) {
            lastOpenTime = System.currentTimeMillis();
        }
    }

    /**
     * With no company, activation opens with id 0. A company whose yuyi status is 0 opens
     * activation for that company, and any other status opens the info screen.
     */
    public void checkZhiyinView() {
        CompanyDBManager.getInstance(mContext).query();
        CompanyRobotDBManager.getInstance(mContext).query();
        DBCompanyInfo info = CompanyDBManager.getInstance(mContext).queryByCompanyId(LifeConstant.CURRENT_COMPANY);
        if(info == null) {
            ActivationActivity.startActivity(mContext, 0);
        } else {
            if(info.getYuyiStatus() == 0) {
                ActivationActivity.startActivity(mContext, info.getCompanyId());
            } else {
                ZhiyinInfoActivity.startActivity(mContext, false, info.getCompanyId());
            }
        }
    }


    /**
     * Without a local company, the sample entries are shown instead. The company id is the seq's
     * request object, so handlerCompanySemantics can drop replies for a company that is no longer
     * current. It asks for page 1 with 20 entries.
     */
    public void queryCompanySemantics() {

        DBCompanyInfo info1 = CompanyDBManager.getInstance(mContext).queryByCompanyId(LifeConstant.CURRENT_COMPANY);
        if(info1 == null) {
            onLoadZhiyinInfo();
            return;
        }
        int companyId = info1.getCompanyId();
        mDisposable.add(Flowable.just(companyId).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                long newSeq = getSeq(integer);

                List<Object> params = new ArrayList<>();

                params.add(integer);

                int result = NetApi.getInstance().queryCompanySemantics(integer, 1, 20, newSeq);

                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer result) throws Exception {
                if (result != 0) {
                    onLoadZhiyinInfo();
                    lifeView.onFailed(ErrorMsgManager.getString(mContext,result));
                }
            }
        }));


    }


    /**
     * An error result falls back to the sample entries.
     */
    public void handlerCompanySemantics(JniResponse response) {

        if(response.getResult() != 0) {
            onLoadZhiyinInfo();
            return;
        }

        Object reqObj = getObject(response.getSeq());
        // A reply for a company other than the current one is dropped without removing its key. A
        // reply with an unknown seq passes this check.
        if(reqObj instanceof Integer) {
            int reqCompanyId = (int) reqObj;
            if(reqCompanyId != LifeConstant.CURRENT_COMPANY) {
                return;
            }
        }

        removeKey(response.getSeq());
        Object object = response.getObj();
        List<CompanySemanticInfo> infoList = null;
        if(object instanceof List) {
            infoList = (List<CompanySemanticInfo>) object;
        }

        List<Object> objectList = new ArrayList<>();
        int resId = R.mipmap.yuyin4_reception_life;
        if(isEduCation || isYEduCation) {
            resId = R.mipmap.yuyin2_edu_life;
        } else if(isMedication) {
            resId = R.mipmap.yuyin3_med_life;
        }

        if(infoList != null && !infoList.isEmpty()) {
            for(CompanySemanticInfo info: infoList) {
                ZhiyinItem item = new ZhiyinItem();
                item.setAnswerAction(info.getAnswerAction());
                item.setAnswerPicture(info.getAnswerPicture());
                item.setAnswerMusic(info.getAnswerMusic());
                item.setAnswerVideo(info.getAnswerVideo());
                item.setCompanyId(info.getCompanyId());

                item.setAnswerText(info.getAnswerText());
                item.setQuestion(info.getQuestion());
                item.setIndex(info.getIndex());
                item.setResId(resId);
                objectList.add(item);
            }
        }
        // Only the first two entries are shown. For example, 5 returned entries show entries 0 and
        // 1. An empty reply shows an empty list, not the samples.
        if(objectList.size() > 2) {
            lifeView.setZhiyinList(objectList.subList(0,2));
        } else {
            lifeView.setZhiyinList(objectList);
        }

    }


    /**
     * 查询健康提醒
     *
     */
    public void queryHealthMonitor() {


        // Asks for page 1 with a page size of 1. The reply reaches doMsgReq under 2099324 and is
        // rendered by handlerHealthData.
        if(LifeConstant.CURRENT_UID == -1) {
            return;
        }

        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {

            @Override
            public Integer apply(Integer integer) throws Exception {

                Map<String, Object> params = new ConcurrentHashMap<>();
                params.clear();
                params.put("page", 1);
                params.put("page_size", 1);

                TaskParams task = new TaskParams();
                task.setCmd(2099324);

                long newSeq = getSeq(params);
                int result = LifeUtil.sendCmd( task, LifeConstant.CURRENT_UID, newSeq, params, LifeConstant.CURRENT_COMPANY);
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer result) throws Exception {
                if (result != 0) {

                    lifeView.onFailed(ErrorMsgManager.getString(mContext, result));

                    lifeView.setLockList(new ArrayList<Object>());

                    lifeView.stopRefresh();
                }
            }
        }));
    }


    /**
     * The placeholder uses the none-content text as both title and description, as a type-3 item.
     */
    public void emptyHealthData() {
        List<Object> list = new ArrayList<>();
        LifeAppItem item = new LifeAppItem();
        item.setTitle(mContext.getString(R.string.qh_none_content));
        item.setDescription(mContext.getString(R.string.qh_none_content));

        item.setItemType(3);
        list.add(item);

        lifeView.setHealthList(list);
    }

    /**
     * 快速问诊
     */
    public void openQuickDoctor() {


        Log.i("BasePresenter", "openQuickDoctor");
    }

    /**
     * 健康知识
     */
    public void openHealthKnolege() {


        Log.i("BasePresenter", "openHealthKnolege");

    }

    /**
     * 在线医生
     */
    public void openOnLineDoctor() {
        Log.i("BasePresenter", "openOnLineDoctor");
    }


    public void openRobotPwd() {
        // Passes the current static uid and company, so a robot must have been selected first.
        SecureActivity.startActivity(mContext, LifeConstant.CURRENT_UID, LifeConstant.CURRENT_COMPANY);
    }


    /**
     * 接待版考勤报表
     */
    public void openKouQing() {
        AttendanceReportActivity.startActivity(mContext, LifeConstant.CURRENT_COMPANY);
    }

    /**
     * 访客记录
     */
    public void openVisitor() {
        VisitorsReportActivity.startActivity(mContext, LifeConstant.CURRENT_COMPANY);
    }

    /**
     * 打开设备详情界面
     */
    public void openRobotDetail(){

        Intent intent = null;
        // API levels above KITKAT_WATCH use the newer detail screen. mCurrentUser is whatever
        // checkRobotVersion last stored, and it is null if no robot was checked.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            intent = new Intent(mContext, CircleDeviceDetailActivity.class);
        }else{
            intent = new Intent(mContext, CircleDetailLowversionActivity.class);
        }
        Bundle params = new Bundle();
        params.putParcelable("deviceinfo", mCurrentUser);
        intent.putExtras(params);
        mContext.startActivity(intent);
    }


    /**
     * Updates the selected card only when its uid matches, and marks it online. Power for other
     * robots is not updated here.
     */
    public void setBatteryInfo(int power, int uid) {

        CardPagerAdapter adapter = lifeView.getCardAdapter();
        if(adapter != null && mPosition < adapter.getCount()) {
            CardItem item = adapter.getCardItem(mPosition);
            if(item.getCardId() == uid) {
                item.setPowerPercent(power);
                item.setOnline(true);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 获取机器人摄像头直播地址
     */
    public void openLiveRtsp() {
        // The seq comes from AndroidUtil.getSEQ instead of getSeq. solveIsAdmin picks the reply
        // out by its RtspLiveInfo object rather than by seq.
        RtspLiveParams params = new RtspLiveParams();
        params.setCompanyId(LifeConstant.CURRENT_COMPANY);
        params.setUid(LifeConstant.CURRENT_UID);
        NetApi.getInstance().openRtspLive(params, AndroidUtil.getSEQ());
    }

    /**
     * Only logs the frame dimensions. The video bytes are not used.
     */
    @Override
    public void onFrame(byte[] videoData, int videoSize, int width, int height) {
        Log.i("BasePresenter", "width:"+width+"height:" + height);
    }


    public void handlerCompanyInfo() {

    }

    public void judgeIsAdmin() {

    }
}
