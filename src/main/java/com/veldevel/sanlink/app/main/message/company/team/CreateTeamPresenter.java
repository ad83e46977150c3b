/*
 * Drives the create-team screen. It validates the name, builds the create-company or add-robot
 * request from local user records and the entered verification code, and sends it through NetApi.
 * A call's immediate return code only reports failures to send. The server's answer arrives later
 * as a JniResponse passed in by the activity's broadcast receiver, and some handlers first check
 * its sequence with getObject. After a successful creation the company is stored locally, the user
 * gets main admin permission and the app returns to MainActivity. CodeTimer runs the resend
 * countdown.
 */
package com.veldevel.sanlink.app.main.message.company.team;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.AppUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.AddCompanyRobot;
import com.veldevel.net.CompanyAdmin;
import com.veldevel.net.CompanyRobot;
import com.veldevel.net.CreateCompany;
import com.veldevel.net.NetApi;
import com.veldevel.net.RobotInfo;
import com.veldevel.net.SendCompanyIdentify;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.DataManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.CompanyDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.UserInfoDBManager;
import com.veldevel.sanlink.util.CompanyUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.reactivestreams.Subscription;

public class CreateTeamPresenter extends BasePresenter {
    public static final String DABAO_TYPE_STARTWITH       = "dabao_reception:";
    public static final int    ROBOT_TYPE                 = 1;

    /**
     * 添加人脸盒子
     */
    public static final int    REQUESTCODE_ADD_FACESERVER = 9002;

    /**
     * 添加大堡机器人
     */
    public static final int    REQUESTCODE_ADD_DABAO      = 9001;
    public static final String FACESERVER_TYPE_STARTWITH = "face_server:";
    public static final int    FACE_TYPE                 = 2;
    public static final int    ADMIN_TYPE               = 3;

    public static final long   SEQ_QUERY_ROBOT_INFO       = AndroidUtil.getSEQ();

    public static final long SEQ_QUERY_FACESERVER_INFO = AndroidUtil.getSEQ();

    /**
     * Request kind checked by handCheckResult against REQUESTCODE_ADD_FACESERVER and
     * REQUESTCODE_ADD_DABAO; it starts at -1, which matches neither.
     */
    private int          queryType = -1;

    private ICreateTeamView mICreateTeamView;
    private Context         mContext;

    /**
     * Values above 0 switch checkContent to the add-robot path; the activity passes 0 when no
     * company id was given.
     */
    private int               companyId        = -1;              // 团队id
    private UserInfoDBManager userInfoDBManager; // 查询 本地 查询友儿信息
    /**
     * Uid of the robot put into each request; it is looked up in the local user database for its
     * name, type and account.
     */
    private int               robotUid         = -1; // 机器人uid
    private FriendDBManager   mFriendDBManager;
    private UserInfo queryFaceSever;

    public CreateTeamPresenter(Context context, ICreateTeamView iBaseView) {
        super(context);
        mICreateTeamView = iBaseView;
        mContext = context;
        mFriendDBManager = FriendDBManager.getInstance(context);
        userInfoDBManager = UserInfoDBManager.getInstance(mContext);
    }

    public void init() {
        setTitleText();
    }

    public void setTitleText() {
        mICreateTeamView.getTitleTv().setText(mContext.getString(R.string.team_create));
        mICreateTeamView.getTitleTv().setVisibility(View.VISIBLE);
    }

    /**
     * 请求接口
     */
    public void clickCreateTeamBtn(final CreateCompany createCompany) {
        // The loading dialog is dismissed in handlCreate when the creation result broadcast
        // arrives.
        mICreateTeamView.showDialog();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                // Runs on the newThread() scheduler; a non-zero return is reported at once through
                // onFailed.
                return NetApi.getInstance().createCompanyV2(createCompany,getSeq(createCompany));
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer result) throws Exception {
                // A result of 0 only means the request was sent; success or failure then comes
                // through handlCreate.
                if (result != 0) {
                    mICreateTeamView.onFailed(ErrorMsgManager.getString(mContext,result));
                }
            }
        }));
    }

    public void addRobotToCompany() {
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                // Runs on the new thread, so the database lookup and the read of the code field
                // happen off the main thread.
                UserInfo userInfo = UserInfoDBManager.getInstance(mContext).queryByUid(robotUid);
                AddCompanyRobot addCompanyRobot = new AddCompanyRobot();
                addCompanyRobot.setCompanyId(companyId);
                ArrayList<RobotInfo> robotInfos = new ArrayList<>();
                RobotInfo companyRobot = new RobotInfo();
                // If the robot is not in the local database, the entry still goes out with only
                // the verification code set.
                if (userInfo!=null) {
                    companyRobot.setDevUid(userInfo.getUid());
                    String nickname = userInfo.getNickname();
                    String remark = userInfo.getRemark();
                    // A non-empty remark wins over the nickname: for example, remark "Front desk"
                    // with nickname "R1" sends "Front desk".
                    companyRobot.setName(TextUtils.isEmpty(remark) ? nickname : remark);
                    companyRobot.setType(userInfo.getType());
                }
                companyRobot.setIdentify(mICreateTeamView.getCodeEditText().getText().toString());
                robotInfos.add(companyRobot);
                addCompanyRobot.setRobots(robotInfos);
                return NetApi.getInstance().addCompanyRobots(addCompanyRobot,getSeq(addCompanyRobot));
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // Non-zero means the request failed to send; the actual result arrives in
                // addRobotToCompanyResponse.
                if (integer!=0){
                    mICreateTeamView.onFailed(ErrorMsgManager.getString(mContext,integer));
                }
            }
        }));

    }

    public void handlCreate(JniResponse jniResponse) {
        mICreateTeamView.dismissDialog();
        // A missing response, or a sequence with no stored entry, still closes the screen through
        // onSuccess without touching the database.
        if (jniResponse == null || getObject(jniResponse.getSeq()) == null) {
            mICreateTeamView.onSuccess();
            return;
        }
        Log.e("YHW", "create company" + jniResponse.getCmd() + "..." + jniResponse.getResult() + "..." + jniResponse.getObj());
        // The entry is removed before the result is examined, so it goes on both success and
        // failure.
        removeKey(jniResponse.getSeq());
        if (jniResponse.getResult() == 0) {
            mICreateTeamView.showMsg(R.string.qh_success_do);
            mICreateTeamView.onSuccess();
            // Without a company id in obj there is nothing to store, so only the success message
            // and onSuccess happen.
            if (jniResponse.getObj() == null) {
                return;
            }
            DataManager.getInstance(mContext).queryCompany(jniResponse.getSeq());
            // obj must be an Integer here; the new company id becomes both the database key and
            // the company whose permission is set.
            int cid = (int) jniResponse.getObj();
            //就设置了主管理员权限
            insertCompanyDB(cid);
            // Gives the current user permission level 1 on the new company, the same level
            // checkContent sets for the admin entry.
            NetApi.getInstance().setCompanyMemberPermission(Constant.UID, cid, Constant.UID, 1,getSeq());
        } else {
            mICreateTeamView.onFailed(ErrorMsgManager.getString(mContext, jniResponse.getResult()));
        }
    }

    /**
     * 插入数据，这个库里数据都是创建团队成功后的
     *
     * @param cid
     */
    private void insertCompanyDB(final int cid) {
        // The DB write runs on subscribe on the io() scheduler; on completion the refresh broadcast
        // and navigation run on the main thread.
        mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                // The name is read from the field again rather than passed in, so it is the
                // trimmed text current when the write runs; version starts at 0.
                DBCompanyInfo info = new DBCompanyInfo();
                info.setCompanyId(cid);
                info.setName(mICreateTeamView.getNameTv().getText().toString().trim());
                info.setVersion(0);
                CompanyDBManager.getInstance(mContext).update(info);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                // Requires mContext to be an Activity, since it is cast in order to finish the
                // screen after MainActivity is opened.
                BroadcastManager.sendAction(mContext, "com.qhcloud.dabao.get.company");
                MainActivity.startActivity(mContext);
                ((Activity) mContext).finish();
            }
        }).subscribe());
    }

    /**
     * 计算 第一个规模数据
     * @param label
     * @return
     */
    public int returnInt(String label) {
        // Takes the part after the tilde, so "100~500" gives 500. A label starting with '>', such
        // as ">1000", gives 1500, and any other label gives 0.
        if (label.contains("~")) {
            return AppUtil.parseInt(label.split("~")[1]);
        } else if (label.startsWith(">")) {
            return 1500;
        } else {
            return 0;
        }
    }

    /**
     * 添加机器人到单位回调
     *
     * @param jniResponse
     */
    public void addRobotToCompanyResponse(JniResponse jniResponse) {
        // Unlike handlCreate, this makes no sequence check, so any response on this action is
        // acted on.
        if (jniResponse == null) {
            return;
        }
        // On success the company list is refreshed with a fresh sequence and MainActivity is
        // opened.
        if (jniResponse.getResult()==0){
            mICreateTeamView.showMsg(R.string.qh_success_do);

            DataManager.getInstance(mContext).queryCompany(getSeq());

            MainActivity.startActivity(mContext);
        }else {
            showMsgDialog(ErrorMsgManager.getString(mContext,jniResponse.getResult()));
        }
    }

    public void handCheckResult(JniResponse response) {
        // Dismisses the dialog even when the response is then ignored for an unknown sequence.
        mICreateTeamView.dismissDialog();
        if (response == null || getObject(response.getSeq()) == null) {
            return;
        }
        Log.i("YHW", "check enable... cmd = " + response.getCmd() + " result = " + response.getResult() + " object = " + response.getObj());
        removeKey(response.getSeq());
        if (response.getResult() == 0) {
            mICreateTeamView.onSuccess();
            // isCompany stays -1 unless obj is an Integer, and only a value of 1 lets a face
            // server or robot check pass. For example, obj 0 reports robot_unable when queryType
            // is REQUESTCODE_ADD_DABAO.
            int isCompany = -1;
            if (response.getObj() != null && response.getObj() instanceof Integer) {
                isCompany = (int) response.getObj();
            }
            if (queryType == REQUESTCODE_ADD_FACESERVER) {
                if (isCompany != 1) {
                    mICreateTeamView.onFailed(mContext.getString(R.string.face_server_unable));
                }
            } else if (queryType == REQUESTCODE_ADD_DABAO) {
                if (isCompany != 1) {
                    mICreateTeamView.onFailed(mContext.getString(R.string.robot_unable));
                }
            }
        } else {
            mICreateTeamView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
        }
    }

    public void checkContent(final String name, final String code) {
        // 调 创建团队， 成功后 查列表，
        if (name.isEmpty()) {
            mICreateTeamView.showMsg(R.string.name_is_null);
            return;
        }
        // The length limit applies only when creating; in add-robot mode the name may come locked
        // from the local company record.
        if (companyId<=0){
        if (CompanyUtil.checkNameSize(name)) {
            mICreateTeamView.showMsg(R.string.team_name_length_limit);
            return;
        }}
        CreateCompany createCompany = new CreateCompany();
        createCompany.setName(name);
        //规模 目前写死
        createCompany.setSize(500);
        createCompany.setCompanyType(2);
        createCompany.setYuyiType(1);
        // The admin entry is the current user with permission 1; its name is set only when the
        // user is found in the friend database.
        UserInfo userInfo = mFriendDBManager.queryByUid(Constant.UID);
        ArrayList<CompanyAdmin> admins = new ArrayList<>();
        CompanyAdmin companyAdmin = new CompanyAdmin();
        if (userInfo!=null) {
            companyAdmin.setName(userInfo.getNickname());
        }
        companyAdmin.setUid(Constant.UID);
        companyAdmin.setPermission(1);
        admins.add(companyAdmin);
        createCompany.setAdmins(admins);
        ArrayList<CompanyRobot> companyRobots = new ArrayList<>();
        // The robot is added by uid even when the local lookup fails, in which case it has no name
        // or type.
        UserInfo robotUser = userInfoDBManager.queryByUid(robotUid);

        CompanyRobot companyRobot = new CompanyRobot();
        companyRobot.setDevUid(robotUid);
        if (robotUser!=null) {
            companyRobot.setName(robotUser.getNickname());
            companyRobot.setType(robotUser.getType());
        }
        companyRobot.setIdentify(mICreateTeamView.getCodeEditText().getText().toString());
        companyRobots.add(companyRobot);
        createCompany.setRobots(companyRobots);
        // Add-robot mode does not use createCompany; it sends through addRobotToCompany, which
        // builds its own request.
        if (companyId>0) {
            addRobotToCompany();
        }else {
            clickCreateTeamBtn(createCompany);
        }
    }

    public void setRobotUID(int robotUid) {
        this.robotUid = robotUid;
    }

    public void getCode() {
        // The company name is needed because it goes into the code request; the text is not
        // trimmed here.
        if (mICreateTeamView.getNameTv().getText().toString().isEmpty()) {
            mICreateTeamView.showMsg(R.string.name_is_null);
            return;
        }
        // On a 0 result the dialog stays up until requestIdentifyResponse dismisses it when the
        // broadcast arrives.
        mICreateTeamView.showDialog();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                SendCompanyIdentify sendCompanyIdentify = new SendCompanyIdentify();
                sendCompanyIdentify.setCompanyName(mICreateTeamView.getNameTv().getText().toString());
                UserInfo userInfo = userInfoDBManager.queryByUid(robotUid);
                if (userInfo!=null) {
                    // Without a local record the request carries no robot account.
                    sendCompanyIdentify.setRobotAccount(userInfo.getAccount());
                }

                sendCompanyIdentify.setUid(Constant.UID);
                // result的结果 是0 证明 功能成功，
                return NetApi.getInstance().sendCompanyIdentifyToRobot(sendCompanyIdentify, getSeq());
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer result) throws Exception {
                Log.i("BasePresenter", "code:result=" + result);
                if (result != 0) {
                    mICreateTeamView.dismissDialog();
                    showMsgDialog(ErrorMsgManager.getString(mContext,result));
                }
            }
        }));
    }

    public void requestIdentifyResponse(JniResponse response) {
        //收到这个广播后，验证码倒计时,待发送验证码
        mICreateTeamView.dismissDialog();
        // Only a successful send starts the 60-second countdown on the code button.
        if (response.getResult() == 0) {
            mICreateTeamView.startTimer();
            showMsgDialog(mContext.getString(R.string.team_create_identify_send));
        }else {
            showMsgDialog(ErrorMsgManager.getString(mContext,response.getResult()));
        }
    }

    public void setCompanyId(int companyid) {
        this.companyId = companyid;
        // A known company fills the name field and disables it, so checkContent's empty-name check
        // and getCode's company name use the stored name.
        DBCompanyInfo dbCompanyInfo = CompanyDBManager.getInstance(mContext).queryByCompanyId(companyId);
        if (dbCompanyInfo != null) {
            mICreateTeamView.getNameTv().setText(dbCompanyInfo.getName());
            mICreateTeamView.getNameTv().setEnabled(false);
        }
    }


    /**
     * Countdown that disables the given button and shows the seconds left, then restores the
     * regain label and enables the button again.
     */
    public static class CodeTimer extends CountDownTimer {
        TextView button;

        public CodeTimer(long millisInFuture, long countDownInterval, TextView button) {
            super(millisInFuture, countDownInterval);
            this.button = button;
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            if (button != null) {
                button.setEnabled(false);
                // Integer division drops the fraction, so 42,700 ms left shows "(42s)".
                button.setText(String.format(Locale.getDefault(), "(%ds)", millisUntilFinished / 1000));
            }
        }

        @Override
        public void onFinish() {
            // A null button means there is nothing to update; the activity also calls onFinish
            // directly to reset the button early.
            if (button != null) {
                button.setText(R.string.qh_regain);
                button.setEnabled(true);
            }
        }
    }
}
