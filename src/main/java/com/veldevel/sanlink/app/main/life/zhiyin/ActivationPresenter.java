/*
 * Creates a zhiyin company through NetApi and switches its semantic status on, then mirrors the
 * result into the local company tables. Each network call runs on an io thread and reacts only to
 * a nonzero immediate return code. The real outcome arrives later as a broadcast that the screen
 * hands to handlerResponse. A create result (cmd 123) carries the new company id, which is stored
 * and then activated. An activate result (cmd 162) marks the local company row, broadcasts an item
 * update, opens ZhiyinInfoActivity and reports success. mCompanyId and mCreateCompany carry state
 * between these steps.
 */
package com.veldevel.sanlink.app.main.life.zhiyin;

import android.content.Context;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.net.CompanyAdmin;
import com.veldevel.net.CompanyRobot;
import com.veldevel.net.CreateCompany;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.CompanyDBManager;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivationPresenter extends BasePresenter {
    private ActivationView activationView;
    private Context mContext;
    private CreateCompany mCreateCompany;
    private FriendDBManager mFriendManager;
    /**
     * -1 until setCompanyId runs; the screen passes 0 when it has no company, and any value above
     * 0 counts as existing.
     */
    private int mCompanyId = -1;

    public ActivationPresenter(Context context, ActivationView activationView) {
        super(context);
        this.activationView = activationView;
        this.mContext = context;
        mFriendManager = FriendDBManager.getInstance(mContext);
    }

    public void handlerResponse(JniResponse response) {
        // The dialog is hidden for every response, including commands not handled below.
        activationView.hideLoadding();
        if (response.getCmd() == 123) {
            handlerCreateResult(response);
        } else if (response.getCmd() == 162) {
            handlerActiviteResult(response);
        }
    }

    private void handlerCreateResult(JniResponse response) {
        int result = response.getResult();
        // A nonzero result is mapped to a message and shown; nothing else changes.
        if (result != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, result));
        } else {
            // parseInt throws NumberFormatException if the object's text is not a whole number.
            mCompanyId = Integer.parseInt(response.getObj().toString());
            activeZhiyinCompany(mCompanyId);
        }
    }

    private void handlerActiviteResult(JniResponse response) {
        int result = response.getResult();
        if (result != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, result));
        } else {
            // With no local row the status update is skipped, but the broadcast, navigation and
            // success still happen.
            DBCompanyInfo companyInfo = CompanyDBManager.getInstance(mContext).queryByCompanyId(mCompanyId);
            if (companyInfo != null) {
                companyInfo.setYuyiStatus(1);
                CompanyDBManager.getInstance(mContext).update(companyInfo);
            }
            BroadcastManager.sendAction(mContext, "com.veldevel.sanlink.zhiyin_item_update");
            ZhiyinInfoActivity.startActivity(mContext, true, mCompanyId);
            activationView.onSuccess();
        }
    }

    public void setCompanyId(int companyId) {
        mCompanyId = companyId;
    }

    public void createZhiyinCompany() {
        // A company created earlier by this presenter is activated directly rather than created
        // twice.
        if (mCompanyId > 0) {
            activeZhiyinCompany(mCompanyId);
            return;
        }
        activationView.showLoadding();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                long sq = getSeq();
                mCreateCompany = new CreateCompany();
                // The admin is the current user with permission 1; the name stays unset when the
                // user has no database row.
                UserInfo userInfo = mFriendManager.queryByUid(Constant.UID);
                ArrayList<CompanyAdmin> admins = new ArrayList<>();
                CompanyAdmin companyAdmin = new CompanyAdmin();
                if (userInfo != null) {
                    companyAdmin.setName(userInfo.getNickname());
                }
                companyAdmin.setUid(Constant.UID);
                companyAdmin.setPermission(1);
                admins.add(companyAdmin);
                mCreateCompany.setAdmins(admins);
                ArrayList<CompanyRobot> robotList = new ArrayList<>();
                // The single robot is LifeConstant.CURRENT_UID; its name and type are filled only
                // when it has a database row.
                UserInfo robotInfo = mFriendManager.queryByUid(LifeConstant.CURRENT_UID);
                CompanyRobot companyRobot = new CompanyRobot();
                companyRobot.setDevUid(LifeConstant.CURRENT_UID);
                if (robotInfo != null) {
                    companyRobot.setName(robotInfo.getNickname());
                    companyRobot.setType(robotInfo.getType());
                }
                robotList.add(companyRobot);
                mCreateCompany.setRobots(robotList);
                mCreateCompany.setCompanyType(2);
                mCreateCompany.setYuyiType(1);
                // The zhiyin label followed by a 17-digit yyyyMMddHHmmssSSS timestamp, so creates
                // in different milliseconds get different names.
                String defaultName = String.format("%s%s", mContext.getString(com.veldevel.sanlink.R.string.smartlife_zhiyin), TimeUtils.formatDate("yyyyMMddHHmmssSSS", System.currentTimeMillis()));
                mCreateCompany.setName(defaultName);
                return NetApi.getInstance().createCompanyV2(mCreateCompany, sq);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // Only a nonzero code is handled here; zero leaves the dialog shown until the 123
                // broadcast arrives.
                if (integer != 0) {
                    showMsgDialog(ErrorMsgManager.getString(mContext, integer));
                    activationView.hideLoadding();
                }
            }
        }));
    }

    /**
     * initCompanyData reads mCreateCompany, so local rows are written only after a
     * createZhiyinCompany call on the same presenter.
     */
    public void activeZhiyinCompany(final int compnayId) {
        // The dialog is shown again because handlerResponse hid it when the create result came in.
        activationView.showLoadding();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                long sq = getSeq();
                if (mCreateCompany != null) {
                    initCompanyData();
                }
                // Uses the id passed in, which handlerCreateResult has also stored in mCompanyId
                // for the later 162 result.
                return NetApi.getInstance().setCompanySemanticStatus(compnayId, 1, sq);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer != 0) {
                    showMsgDialog(ErrorMsgManager.getString(mContext, integer));
                    activationView.hideLoadding();
                }
            }
        }));
    }

    /**
     * Writes one company row keyed by mCompanyId and one robot row for each robot in the create
     * request, so mCompanyId must already hold the new id.
     */
    private void initCompanyData() {
        DBCompanyInfo companyInfo = new DBCompanyInfo();
        companyInfo.setCompanyId(mCompanyId);
        companyInfo.setName(mCreateCompany.getName());
        companyInfo.setSize(mCreateCompany.getSize());
        companyInfo.setType(mCreateCompany.getCompanyType());
        companyInfo.setPermission(1);
        companyInfo.setYuyiType(mCreateCompany.getYuyiType());
        CompanyDBManager.getInstance(mContext).update(companyInfo);
        List<CompanyRobot> mCompanyRobots = mCreateCompany.getRobots();
        if (mCompanyRobots != null) {
            for (CompanyRobot robot : mCompanyRobots) {
                DBCompanyRobot mDBRobot = new DBCompanyRobot();
                mDBRobot.setRobotUid(robot.getDevUid());
                mDBRobot.setName(robot.getName());
                mDBRobot.setCompanyId(mCompanyId);
                mDBRobot.setVersion(robot.getVersion());
                CompanyRobotDBManager.getInstance(mContext).update(mDBRobot);
            }
        }
    }

    public void modifyZhiyinCompany(final int companyId) {
        // Stored so that the 162 result updates and opens this company.
        mCompanyId = companyId;
        activationView.showLoadding();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                long sq = getSeq();
                // Same status call as activeZhiyinCompany, but no local rows are written first.
                return NetApi.getInstance().setCompanySemanticStatus(companyId, 1, sq);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer != 0) {
                    showMsgDialog(ErrorMsgManager.getString(mContext, integer));
                    activationView.hideLoadding();
                }
            }
        }));
    }
}
