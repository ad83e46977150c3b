/*
 * Shows the robots of the user's companies and opens function pages for the selected robot,
 * reporting everything back to an IRobotsView. queryRobots reads every stored company robot,
 * builds display data through getRobotInfo, groups the robots into rows of two and hands the rows
 * to the view; selectRobot and onLoad call it again. The chosen robot is kept in static
 * LifeConstant fields and a shared-preferences entry, which later permission, status and
 * page-opening calls read. Requests go out through NetApi tagged with a sequence from getSeq, and
 * replies arrive in handlerResponse, queryPermissionResponse and handlerOnLineResponse. Database
 * and network work runs on the RxJava io scheduler, and each subscription is added to mDisposable.
 */
package com.veldevel.sanlink.app.main.life.robots;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.RequestRobotOnlineInfo;
import com.veldevel.net.RobotOnlineInfo;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.circle.detail.CircleDeviceDetailActivity;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.health.MedicationReminderActivity;
import com.veldevel.sanlink.app.main.life.health.ReminderActivity;
import com.veldevel.sanlink.app.main.life.inventory.DailyInventoryActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.MorningCheckActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.course.ClassesListActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.school.classes.SchoolClassesActivity;
import com.veldevel.sanlink.app.main.life.retail.ProductsActivity;
import com.veldevel.sanlink.app.main.life.servicereport.attendance.AttendanceReportActivity;
import com.veldevel.sanlink.app.main.life.servicereport.visitors.VisitorsReportActivity;
import com.veldevel.sanlink.app.main.life.visitor.acquaintance.AcquaintanceActivity;
import com.veldevel.sanlink.app.main.life.welcome.WelcomeSettingActivity;
import com.veldevel.sanlink.app.main.life.zhiyin.ActivationActivity;
import com.veldevel.sanlink.app.main.life.zhiyin.ZhiyinInfoActivity;
import com.veldevel.sanlink.app.main.life.zhiyin.config.ConfigActivity;
import com.veldevel.sanlink.app.main.robot.newrobot.RobotMainActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.CompanyDBManager;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.MatchUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RobotsPresenter extends BasePresenter {

    private IRobotsView iRobotsView;
    private FriendDBManager mFriendDBManager;
    private CompanyRobotDBManager companyRobotDBManager;
    /**
     * Set from MatchUtil.isRobotE on the current robot's type by queryRobots, selectRobot and
     * queryPermission. openRobotVideo passes it on, and doMsgReq uses it to show a full battery.
     */
    private boolean isDeskRobot = false;
    /**
     * Changed only by setAdmin. When true, queryPermission opens the robot video at once and sends
     * no permission request.
     */
    private boolean isAdmin;
    /**
     * A running 1-based mark that getRobotInfo gives each robot and then increments. queryRobots
     * resets it to 1 before each pass, so the marks follow list order. A robot whose company row
     * is missing returns before the increment and takes no mark.
     */
    private int number = 1;

    public RobotsPresenter(Context ctx, IRobotsView iRobotsView) {
        super(ctx);
        isAdmin = false;
        this.iRobotsView = iRobotsView;
        companyRobotDBManager = CompanyRobotDBManager.getInstance(ctx);
        mFriendDBManager = FriendDBManager.getInstance(ctx);

    }

    /**
     * load company and its robots info
     */
    public void queryRobots(RobotInfo selectedRobotInfo) {
        // A null or empty result skips the grouping, and the view then gets a single header item.
        List<DBCompanyRobot> allRobots = companyRobotDBManager.queryAllRobots();
        List<RobotItemInfo> list = new ArrayList<>();
        number = 1;
        boolean hasOnly = false;
        if (allRobots != null && !allRobots.isEmpty()) {

            // When exactly one robot exists, the loop makes it the current robot without any user
            // choice.
            if (allRobots.size() == 1) {
                hasOnly = true;
            }
            RobotInfo robotInfo;
            RobotItemInfo robotItem = null;
            //robots are grouped two per item
            for (int i = 0; i < allRobots.size(); i += 2) {
                robotItem = new RobotItemInfo();
                // Takes positions i and i+1 while they exist, so five robots A to E make rows
                // [A,B], [C,D], [E].
                for (int m = i; m <= i + 1 && m < allRobots.size(); m++) {
                    DBCompanyRobot robot = allRobots.get(m);
                    // Current selection is written here so that getDeviceNowStatus, which runs at
                    // the end, reads this robot's uid and company.
                    if (hasOnly) {
                        LifeConstant.CURRENT_UID = robot.getRobotUid();
                        LifeConstant.CURRENT_COMPANY = robot.getCompanyId();
                        saveCurrentRobot(robot.getRobotUid());
                        UserInfo userInfo = robot.getUserInfo();
                        if (userInfo != null)
                            LifeConstant.CURRENT_ROBOT_ACCOUNT = userInfo.getAccount();
                        // Prefers the user info type and falls back to the robot's own type when
                        // there is no user info.
                        isDeskRobot = MatchUtil.isRobotE(userInfo != null ? userInfo.getType() : robot.getType());
                    }
                    // Returns null when the robot's company row is gone, after deleting that
                    // company's robots.
                    robotInfo = getRobotInfo(robot);
                    robotItem.addRobot(robotInfo);
                    // Puts the selected robot alone in its own row. With A, B, C, D and B
                    // selected: the pass at i=0 holds [A,B]. A is removed, [B] is pushed, a new
                    // row starts with A, and C (m=2) joins it. i becomes 1, so the inner loop ends
                    // and the outer step moves to i=3. The rows are [B], [A,C], [D].
                    if (selectedRobotInfo != null &&//if has a selected robot info
                            selectedRobotInfo.getRobot().getRobotUid() == robot.getRobotUid()) {
                        if (robotItem.getRobotInfoList().size() == 2) {
                            //if list has two robot, put back it
                            RobotInfo info = robotItem.getRobotInfoList().remove(0);
                            list.add(robotItem);//the selected robot stays in this item
                            robotItem = new RobotItemInfo();//add it as a new item
                            robotItem.addRobot(info);//add the first one
                            // Taking the next robot consumes a position, so i is advanced by one
                            // to keep the outer i+=2 step from visiting it again.
                            if (++m < allRobots.size()) {
                                i = i + 1;
                                RobotInfo nextInfo = getRobotInfo(allRobots.get(m));
                                robotItem.addRobot(nextInfo);
                            } else {
                                // The selected robot was the last one, so the row holding only the
                                // moved first robot is closed by the list.add below.
                                break;//no more robots
                            }
                        } else {
                            // Here the selected robot is first in its row. Lowering i ends the
                            // inner loop after this robot, so the row holds it alone, and the
                            // outer step resumes at the following robot. With A, B, C and A
                            // selected, the rows are [A], [B, C].
                            i = i - 1;
                        }
                    }
                }
                list.add(robotItem);
            }
            // With a single robot, the last row built is the only one.
            if (hasOnly) {//if it has only one robot, should get its info
                iRobotsView.setRobotInfo(robotItem);
            }
        }

        if (list.isEmpty()) {//if has no company, show add company button
            RobotItemInfo item = new RobotItemInfo();
            item.setHeader(true);
            list.add(item);
        }

        iRobotsView.setRobotList(list);

        // Runs after setRobotList and after the loop has set LifeConstant.CURRENT_UID and
        // CURRENT_COMPANY, which the status request reads.
        if (hasOnly) {//if it has only one robot, update its device now status

            getDeviceNowStatus();
        }
    }

    /**
     * Builds one online-status request for every stored robot. A new company group starts whenever
     * the company id differs from the previous robot's, so the robots are grouped by runs in query
     * order.
     */
    public void loadRobotStatus() {
        List<DBCompanyRobot> list = companyRobotDBManager.queryAllRobots();
        int companyId = 0;
        RequestRobotOnlineInfo requestRobotOnlineInfo = new RequestRobotOnlineInfo();
        RequestRobotOnlineInfo.CompanyRobotList companyRobotList = new RequestRobotOnlineInfo.CompanyRobotList();
        // companyId starts at 0, so the first robot with a nonzero company always opens a new
        // group.
        for (DBCompanyRobot robot : list) {
            if (companyId != robot.getCompanyId()) {
                companyRobotList = new RequestRobotOnlineInfo.CompanyRobotList();
                companyRobotList.setCompanyId(robot.getCompanyId());
                requestRobotOnlineInfo.add(companyRobotList);
                companyId = robot.getCompanyId();
            }
            companyRobotList.addRobot(robot.getRobotUid());
        }
        // getSeq is called here without a request object.
        NetApi.getInstance().queryRobotOnlineInfo(requestRobotOnlineInfo, getSeq());
    }

    /**
     * Builds a robot's display data: its online state, battery, company name and permission,
     * number mark, version text and icon. The adapter's live online state and electricity override
     * the stored state. It has a side effect: if the robot's company is no longer stored, every
     * robot of that company is deleted from the robot table and null is returned.
     */
    public RobotInfo getRobotInfo(DBCompanyRobot robot) {
        if (robot == null) {
            return null;
        }

        UserInfo userInfo = robot.getUserInfo();
        RobotInfo robotInfo = new RobotInfo();
        String type = robot.getType();
        if (TextUtils.isEmpty(type) && userInfo != null) {
            //fall back to the type of the robot's user info
            type = userInfo.getType();
        }
        //if robot is on line
        robotInfo.setOnline(robot.getState() == 1);
        //take online state and electricity from the adapter data
        RobotAdapter adapter = iRobotsView.getAdapter();
        if (adapter != null) {
            robotInfo.setOnline(adapter.isOnLine(robot.getRobotUid()));
            //set robot electricity
            robotInfo.setElectricity(adapter.getEletrcity(robot.getRobotUid()));
        }

        //if current company is exist
        DBCompanyInfo companyInfo = CompanyDBManager.getInstance(mContext).queryByCompanyId(robot.getCompanyId());
        //if company is not exist, delete its robots
        if (companyInfo == null) {
            // This is a write, not just a lookup, so building the list can shrink the robot table.
            CompanyRobotDBManager.getInstance(mContext).deleteRobotByCompanyId(robot.getCompanyId());
            return null;
        }

        robotInfo.setCompanyName(companyInfo.getName());
        robotInfo.setPermission(companyInfo.getPermission());
        // The mark is assigned only after the company check, so deleted robots do not use up a
        // number.
        robotInfo.setNumberMark(number);
        ++number;
        robotInfo.setRobot(robot);
        int version = R.string.smartlife_general_version;
        // The checks run in order and the first match wins. A type accepted by both isNewRetl and
        // isRetl gets the new-retail string, because isNewRetl is tested first. Types that match
        // nothing keep the general version string.
        if (MatchUtil.isEducation(type) || MatchUtil.isChildEducation(type)) {
            version = R.string.smartlife_education_version;
        } else if (MatchUtil.isMedical(type)) {
            version = R.string.smartlife_medication_version;
        } else if (MatchUtil.isReception(type)) {
            version = R.string.smartlife_reception_version;
        } else if (MatchUtil.isService(type) || MatchUtil.isServiceEn(type)) {
            version = R.string.smartlife_service_version;
        } else if (MatchUtil.isNewRetl(type)) {
            version = R.string.smartlife_retl_new_version;
        } else if (MatchUtil.isRetl(type)) {
            version = R.string.smartlife_retl_version;
        } else if (MatchUtil.isTea(type)) {
            version = R.string.smartlife_tea_version;
        }

        //robot icon is default offline
        robotInfo.setResId(MatchUtil.getVeldevelOfflineIcon(type));
        // The icon is switched to the online one only when the adapter reports the uid online. The
        // stored state is not used for the icon.
        if (adapter != null) {
            //if is online
            if (adapter.isOnLine(robot.getRobotUid())) {
                //set icon to online icon
                robotInfo.setResId(MatchUtil.getVeldevelIcon(type));
            }
        }
        robotInfo.setType(type);
        //get version by type
        robotInfo.setVersion(mContext.getString(version));
        return robotInfo;
    }

    /**
     * Row views carry a RobotItemInfo and function tiles carry a FunctionItemInfo, both under the
     * tag key R.string.app_name. Any other tag is ignored.
     */
    public void onItemClick(View view) {

        Object tag = view.getTag(R.string.app_name);
        if (tag instanceof RobotItemInfo) {
            RobotItemInfo viewInfo = (RobotItemInfo) tag;
            iRobotsView.setRobotInfo(viewInfo);
        } else if (tag instanceof FunctionItemInfo) {
            openFunctionPage((FunctionItemInfo) tag);
        }
    }

    /**
     * Decides whether a function tile may open, and shows the reason in the view when it may not.
     * Permission comes from the current company's row and is 0 when that row is missing;
     * permission 1 is treated as manager. Without an adapter the answer is always false. A tile
     * that needs the robot online is refused when the selected robot is known to be offline.
     * Morning check and visitor tiles always require permission 1.
     */
    public boolean goodToGo(FunctionItemInfo info) {
        DBCompanyInfo companyInfo = CompanyDBManager.getInstance(mContext).queryByCompanyId(LifeConstant.CURRENT_COMPANY);
        int permission = 0;
        if (companyInfo != null) {
            permission = companyInfo.getPermission();
        }
        RobotAdapter adapter = iRobotsView.getAdapter();
        if (adapter != null) {
            RobotInfo robotInfo = adapter.getRobotInfo();
            // The offline check applies only when a robot is selected. With no robot selected, the
            // same need is checked further down.
            if (info.isNeedOnline() && robotInfo != null && !robotInfo.isOnline()) {
                iRobotsView.onFailed(R.string.current_device_offline);
                return false;
            }
            if (info.getResId() == R.mipmap.morning_check
                    || info.getResId() == R.mipmap.visitor) {
                boolean isManager = permission == 1;
                if (!isManager) {
                    iRobotsView.onFailed(R.string.error_msg_201061);
                }
                return isManager;
            }
            if (robotInfo != null) {
                // When a robot is selected, the robot, xiaoyuanguanli_life, dialy_inventory and
                // retail tiles pass for any permission. ketangzhujiao_life also passes for
                // permission 6. Every other tile needs permission 1.
                if (info.getResId() == R.mipmap.icon_robot) {
                    return true;
                } else if (info.getResId() == R.mipmap.xiaoyuanguanli_life
                        || info.getResId() == R.mipmap.dialy_inventory
                        || info.getResId() == R.mipmap.retail) {
                    return true;
                } else if (info.getResId() == R.mipmap.morning_check
                        || info.getResId() == R.mipmap.visitor) {
                    boolean isManager = permission == 1;
                    if (!isManager) {
                        iRobotsView.onFailed(R.string.error_msg_201061);
                    }
                    return isManager;
                } else if (info.getResId() == R.mipmap.ketangzhujiao_life
                        && (permission == 1 || permission == 6)) {
                    return true;
                } else {
                    if (permission == 1) {
                        return true;
                    }
                    iRobotsView.onFailed(R.string.error_msg_201061);
                }
            } else if (info.getResId() == R.mipmap.morning_check) {
                if (permission == 1) {
                    return true;
                }
                iRobotsView.onFailed(R.string.error_msg_201061);
            } else if (info.isNeedOnline()) {
                iRobotsView.onFailed(R.string.current_device_offline);
            } else {
                return true;
            }

        }
        return false;
    }

    /**
     * Opens the page tied to the tile's icon resource after goodToGo approves it. An icon with no
     * case here does nothing.
     */
    private void openFunctionPage(FunctionItemInfo info) {
        if (!goodToGo(info)) {
            return;
        }
        switch (info.getResId()) {
            case R.mipmap.zhiyin:
                ConfigActivity.startActivity(mContext);
                break;
            case R.mipmap.xiaoyuanguanli_life:
                SchoolClassesActivity.startActivity(mContext);
                break;
            case R.mipmap.ketangzhujiao_life:
                ClassesListActivity.startActivity(mContext);
                break;
            case R.mipmap.morning_check:
                MorningCheckActivity.startActivity(mContext);
                break;
            case R.mipmap.dialy_inventory:
                DailyInventoryActivity.startActivity(mContext);
                break;
            case R.mipmap.retail:
                ProductsActivity.startActivity(mContext);
                break;
            case R.mipmap.welcome:
                WelcomeSettingActivity.startActivity(mContext);
                break;
            case R.mipmap.visitor:
                AcquaintanceActivity.startActivity(mContext);
                break;
            case R.mipmap.icon_zhiyin_speech:
                checkZhiyinView();
                break;
            case R.mipmap.kaoqin_life:
                // The report pages take the current company id. Each report and reminder case also
                // records a usage entry through DataStatisticsUtil.
                AttendanceReportActivity.startActivity(mContext, LifeConstant.CURRENT_COMPANY);
                DataStatisticsUtil.writeFunctionToDB(5
                        , 1286, mContext);
                break;
            case R.mipmap.fangke_life:
                VisitorsReportActivity.startActivity(mContext, LifeConstant.CURRENT_COMPANY);
                DataStatisticsUtil.writeFunctionToDB(5
                        , 1287, mContext);
                break;
            case R.mipmap.medication_reminder:
                MedicationReminderActivity.startActivity(mContext);
                DataStatisticsUtil.writeFunctionToDB(5
                        , 1291, mContext);
                break;
            case R.mipmap.live_reminder:
                // The reminder page is shared. The integer argument chooses which reminder list it
                // shows.
                ReminderActivity.startActivity(mContext, 1);
                DataStatisticsUtil.writeFunctionToDB(5
                        , 1292, mContext);
                break;
            case R.mipmap.rest_reminder:
                ReminderActivity.startActivity(mContext, 0);
                DataStatisticsUtil.writeFunctionToDB(5
                        , 1293, mContext);
                break;
            case R.mipmap.sport_reminder:
                ReminderActivity.startActivity(mContext, 2);
                DataStatisticsUtil.writeFunctionToDB(5
                        , 1294, mContext);
                break;
            case R.mipmap.icon_robot:

                // Looks up the robot by the current company and uid. If the robot is not stored,
                // no page opens.
                DBCompanyRobot robot = companyRobotDBManager.queryByRobotId(LifeConstant.CURRENT_COMPANY, LifeConstant.CURRENT_UID);
                if (robot != null) {
                    UserInfo userInfo = robot.getUserInfo();
                    if (userInfo != null) {
                        // The company id is copied into the user info's group id before it is sent
                        // as the "deviceinfo" extra of the device detail page.
                        userInfo.setGroupId(robot.getCompanyId());
                    }
                    Intent intent = new Intent(mContext, CircleDeviceDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("deviceinfo", userInfo);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
                break;
        }
    }

    /**
     * If the current company has a nonzero yuyi status, the info page opens for permission 1 or
     * when Constant.openLog is set; everyone else gets the permission error. Otherwise the
     * activation page opens, with company id 0 when the company row is missing.
     */
    public void checkZhiyinView() {
        DBCompanyInfo companyInfo = CompanyDBManager.getInstance(mContext).queryByCompanyId(LifeConstant.CURRENT_COMPANY);
        if (companyInfo != null && companyInfo.getYuyiStatus() != 0) {
            if (companyInfo.getPermission() == 1 || Constant.openLog) {
                ZhiyinInfoActivity.startActivity(mContext, false, companyInfo.getCompanyId());
            } else {
                iRobotsView.onFailed(R.string.error_msg_201061);
            }
        } else {
            ActivationActivity.startActivity(mContext
                    , companyInfo != null ? companyInfo.getCompanyId() : 0);
        }
    }

    /**
     * Makes the given robot current and rebuilds the list around it. The user info type takes
     * precedence over the robot type here. getRobotInfo does the reverse and prefers the robot
     * type.
     */
    public void selectRobot(RobotInfo robotInfo) {
        DBCompanyRobot robot = robotInfo.getRobot();
        if (robot != null) {
            String type = robot.getType();
            UserInfo userInfo = robot.getUserInfo();
            if (userInfo != null)
                type = userInfo.getType();
            LifeConstant.CURRENT_UID = robotInfo.getRobot().getRobotUid();
            LifeConstant.CURRENT_COMPANY = robotInfo.getRobot().getCompanyId();
            if (userInfo != null)
                LifeConstant.CURRENT_ROBOT_ACCOUNT = userInfo.getAccount();
            saveCurrentRobot(robotInfo.getRobot().getRobotUid());
            isDeskRobot = MatchUtil.isRobotE(type);
        }
        // Runs even when robotInfo has no robot, in which case the selection fields stay as they
        // were.
        queryRobots(robotInfo);
    }

    /**
     * Keeps the in-memory uid and the "choosen_robot_uid" preference in step. commit writes the
     * preference before the method returns.
     */
    public void saveCurrentRobot(int uid) {
        LifeConstant.CURRENT_UID = uid;
        SharedPreferencesUtil spU = SharedPreferencesUtil.getInstance();
        spU.writeSharedPreferences(mContext);
        spU.putValue("choosen_robot_uid", uid);
        spU.commit();
    }

    /**
     * Checks the user's member permission for the current company before opening the robot video.
     * Loading is shown first. The lookup and request run on the io thread, and the send status is
     * handled on the main thread.
     */
    public void queryPermission() {
        if (isAdmin) {
            openRobotVideo();
        } else {
            iRobotsView.showLoadding();
            Disposable disposable = Observable.just(1)
                    .map(new Function<Integer, Integer>() {
                        @Override
                        public Integer apply(Integer integer) throws Exception {
                            Log.i("BasePresenter", "companyId:" + LifeConstant.CURRENT_COMPANY + " uid:" + Constant.UID);
                            DBCompanyRobot robot = CompanyRobotDBManager
                                    .getInstance(mContext)
                                    .queryByRobotId(LifeConstant.CURRENT_COMPANY,
                                            LifeConstant.CURRENT_UID);
                            if (robot != null) {
                                String type = robot.getType();
                                UserInfo userInfo = robot.getUserInfo();
                                if (userInfo != null)
                                    type = userInfo.getType();
                                // isDeskRobot is refreshed for the current robot before the
                                // request, so openRobotVideo later passes the right value.
                                isDeskRobot = MatchUtil.isRobotE(type);
                            }
                            return NetApi.getInstance().queryCompanyMemberPermission(
                                    LifeConstant.CURRENT_COMPANY, Constant.UID, getSeq());
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer i) throws Exception {
                            // A nonzero value means the request could not be sent, so the loading
                            // is hidden here. On zero, loading stays visible until
                            // queryPermissionResponse hides it.
                            if (i != 0) {
                                iRobotsView.hideLoadding();
                                iRobotsView
                                        .onFailed(ErrorMsgManager.getString(mContext, i));
                            }
                        }
                    });
            mDisposable.add(disposable);
        }
    }

    public void queryPermissionResponse(JniResponse response) {
        // Replies whose sequence has no stored request object are ignored, so this only handles
        // requests issued through this presenter.
        if (response != null && getObject(response.getSeq()) != null) {
            Log.i("BasePresenter", response.toString());
            iRobotsView.hideLoadding();
            if (response.getResult() == 0) {
                Integer m = (Integer) response.getObj();
                // Only the value 511 opens the video. Any other value shows no_permission, and the
                // video still opens when Constant.openLog is set.
                if (m == 511) {
                    openRobotVideo();
                } else {
                    iRobotsView.onFailed(mContext.getString(R.string.no_permission));
                    if (Constant.openLog) {
                        openRobotVideo();
                    }
                }
            } else {
                iRobotsView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
            }
        }
    }

    private void openRobotVideo() {
        RobotMainActivity.startActivity(mContext, isDeskRobot);
    }

    /**
     * Asks the current robot for its status so its battery can be shown. The Settings object is
     * registered through getSeq(settings), which is how handlerResponse later gets it back as
     * reqObject. The send status is not checked.
     */
    public void getDeviceNowStatus() {
        Disposable disposable = Observable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        Settings settings = new Settings();
                        settings.setParams("{}");
                        settings.setUid(LifeConstant.CURRENT_UID);
                        // query the robot's current status, its reply carries the electricity
                        int type = 1050674;
                        settings.setType(type);
                        settings.setCompanyId(LifeConstant.CURRENT_COMPANY);
                        // Company mode is 0 when no company is current (company id 0) and 1
                        // otherwise.
                        settings.setCompanyMode(LifeConstant.CURRENT_COMPANY == 0 ? 0 : 1);
                        return NetApi.getInstance().onSendSettingCMD(settings, getSeq(settings));
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                    }
                });
        mDisposable.add(disposable);
    }

    /**
     * Handles replies to the setting commands. The sequence key is removed before processing, so a
     * second reply with the same sequence is ignored.
     */
    public void handlerResponse(JniResponse response) {
        Object reqObject = getObject(response.getSeq());
        if (reqObject == null)
            return;
        removeKey(response.getSeq());
        if (response.getResult() == 0) {
            iRobotsView.onSuccess();
            // On success the current robot is marked online before the payload is parsed.
            iRobotsView.setRobotOnLine(LifeConstant.CURRENT_UID, true);
            doMsgReq(response.getObj(), reqObject);
        } else if ((response.getResult() == 105012
                || response.getResult() == 105008)
                && response.getResult() == 105012) {
            iRobotsView.setRobotOnLine(LifeConstant.CURRENT_UID, false);
        } else {
            iRobotsView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
        }
    }

    /**
     * Processes a successful command reply. Replies with errors are dropped, and so are replies
     * from a robot other than the one selected in the adapter. When no robot is selected, the
     * reply is processed anyway.
     */
    public void doMsgReq(Object params, Object reqObject) {
        if (params == null) {
            return;
        }
        SettingParams settingParams = (SettingParams) params;
        if (!isNoError(settingParams)) {
            return;
        }
        RobotAdapter adapter = iRobotsView.getAdapter();
        if (adapter != null) {
            RobotInfo robotInfo = adapter.getRobotInfo();
            if (robotInfo != null && robotInfo.getRobot().getRobotUid() != settingParams.getToId()) {
                return;
            }
        }
        // Only the status type sent by getDeviceNowStatus is handled. Other types are ignored
        // here.
        if (settingParams.getType() == 1050674) {
            String content = settingParams.getParams();
            try {
                JSONObject jsonObject = new JSONObject(content);
                int result = jsonObject.optInt("result", -1);
                if (result == 1) {
                    // Electricity defaults to 0 when the key is missing. Desk robots always show
                    // 100.
                    int potenz = jsonObject.optInt("electricity", 0);
                    if (isDeskRobot) {
                        potenz = 100;
                    }
                    Settings settings = (Settings) reqObject;
                    if (settings != null) {
                        // The uid comes from the original request object, not from the reply.
                        int uid = settings.getUid();
                        iRobotsView.updateBatteryView(uid, potenz);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false, after showing the mapped error, only when the params parse as JSON and the
     * "result" value differs from LifeConstant.CMD_RET_SUCCESS. Null params, unparsable JSON and a
     * missing "result" key, which defaults to 1, all return true.
     */
    public boolean isNoError(SettingParams settingParams) {
        if (settingParams != null) {
            String content = settingParams.getParams();
            int result = 1;
            try {
                JSONObject jsonObject = new JSONObject(content);
                result = jsonObject.optInt("result", 1);
                if (result != LifeConstant.CMD_RET_SUCCESS) {
                    iRobotsView.onFailed(ErrorMsgManager.getString(mContext, result));
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Rebuilds the list, keeping the adapter's current selection, then requests online status.
     * Nothing happens until the view has an adapter.
     */
    public void onLoad() {
        RobotAdapter adapter = iRobotsView.getAdapter();
        if (adapter != null) {
            queryRobots(adapter.getRobotInfo());
            loadRobotStatus();
        }
    }

    /**
     * Only permission 1 counts as admin. Any other value clears the flag.
     */
    public void setAdmin(int permission) {
        isAdmin = permission == 1;
    }

    /**
     * Gives the adapter a local online list for every stored robot, with statuses set alternately
     * by query order: 1 for the first robot, 2 for the second, 1 for the third, and so on. Nothing
     * is sent over the network.
     */
    public void loadRobotOnLineStatus() {
        List<RobotOnlineInfo> list = new ArrayList<>();
        List<DBCompanyRobot> robots = companyRobotDBManager.queryAllRobots();
        //status alternates between 1 and 2
        int status = 1;
        for (DBCompanyRobot robot : robots) {
            RobotOnlineInfo onlineInfo = new RobotOnlineInfo();
            onlineInfo.setCompanyId(robot.getCompanyId());
            onlineInfo.setRobotUid(robot.getRobotUid());
            onlineInfo.setStatus(status);
            list.add(onlineInfo);
            if (status != 1) {
                status = 1;
                continue;
            }
            status = 2;
        }
        iRobotsView.getAdapter().setOnlineInfoList(list);
    }

    /**
     * The view's refresh indicator is stopped for every reply, including failures.
     */
    public void handlerOnLineResponse(JniResponse response) {
        iRobotsView.stopRefresh();
        if (response.getResult() == 0) {
            List<RobotOnlineInfo> infoList = (List<RobotOnlineInfo>) response.getObj();
            if (infoList != null) {
                RobotAdapter adapter = iRobotsView.getAdapter();
                if (adapter != null) {
                    // The adapter is updated at once on the calling thread. The stored robot
                    // states are written afterwards on the io thread.
                    adapter.setOnlineInfoList(infoList);
                }
                Disposable disposable = Observable.just(infoList)
                        .map(new Function<List<RobotOnlineInfo>, Integer>() {
                            @Override
                            public Integer apply(List<RobotOnlineInfo> list) throws Exception {
                                CompanyRobotDBManager companyRobotDBManager = CompanyRobotDBManager.getInstance(mContext);
                                for (RobotOnlineInfo info : list) {
                                    // Each entry is matched by company id and uid together, and
                                    // entries with no stored robot are skipped.
                                    DBCompanyRobot robot = companyRobotDBManager.queryByRobotId(info.getCompanyId(), info.getRobotUid());
                                    if (robot != null) {
                                        robot.setState(info.getStatus());
                                        companyRobotDBManager.update(robot);
                                    }
                                }
                                return 0;
                            }
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                            }
                        });
                mDisposable.add(disposable);
            }
        }
    }

}
