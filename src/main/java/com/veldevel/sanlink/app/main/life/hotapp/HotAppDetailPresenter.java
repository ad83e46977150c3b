/*
 * Drives the app detail screen. On construction it loads the robot list and, if the list has
 * entries, sends the status query and starts a timer that repeats it. Commands pass through
 * sendCmd and addTask, which build a Settings request on an RxJava IO thread, give the view a
 * fresh sequence number and send the request through NetApi; replies go to the view as broadcasts,
 * not to this class. A download click checks the network, login, devices and admin rights, and the
 * password dialog in downloadApp sends the download command. stopTimer must be called when the
 * view goes away.
 */
package com.veldevel.sanlink.app.main.life.hotapp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.CheckDevAdmin;
import com.veldevel.net.NetApi;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * @desc 应用详情业务逻辑
 */
public class HotAppDetailPresenter extends BasePresenter {

    private static final String TAG = "-->HotAppDetailPresenter";
    private Context mContext;
    private FriendDBManager mFriendDbManager;
    private IHotAppDetailView mHotAppView;
    /**
     * The list is filled once in doInit and never reloaded. doRefresh, downloadApp and
     * downloadClick read it to decide whether any command is sent.
     */
    private List<UserInfo> mRobotList = new ArrayList<>();
    /**
     * initTimerTask creates the timer and stopTimer cancels it. Its task runs on the Timer's own
     * thread, not on the main thread.
     */
    private Timer timer;
    private TimerTask timerTask;

    public HotAppDetailPresenter(Context context, IHotAppDetailView view) {
        super(context);
        mContext = context;
        mHotAppView = view;
        // mPreference is set here, and downloadApp and downloadClick later read the stored
        // password from it.
        mPreference = SharedPreferencesUtil.getInstance();
        mFriendDbManager = FriendDBManager.getInstance(mContext);
        doInit();
    }

    /**
     * 页面的第一次初始化
     */
    private void doInit() {
        mRobotList = FriendDBManager.getInstance(mContext).queryRobot();
        // If the list has entries, the status query goes out at once and the timer repeats it. If
        // it is empty, the view's loading dialog is closed here, because no reply will arrive to
        // close it.
        if (mRobotList.size() != 0 && mRobotList != null) {
            sendCmd(1050701);
            initTimerTask();
        } else {
            mHotAppView.closeDialog();
            ToastUtil.show(mContext, mContext.getString(R.string.no_device));
        }
    }

    /**
     * 发送Cmd
     */
    private void sendCmd(int type) {
        // Both supported types carry the package name, as in {"package":"com.example.app"}. Any
        // other type reaches addTask, which sends nothing and reports -1 through onFailed.
        Map<String, Object> mParams = new HashMap<>();
        switch (type) {
            case 1050701:
            case 1050700:
                mParams.put("package", mHotAppView.getViewPackageName());
                break;
            default:
                break;

        }
        TaskParams params = new TaskParams();
        params.setCmd(type);
        addTask(params, mParams);
    }

    public void initTimerTask() {

        timerTask = new TimerTask() {
            @Override
            public void run() {
                doRefresh();
            }
        };
        // The old timer is cancelled first, so calling this twice still leaves only one polling
        // timer.
        if (timer != null) {
            stopTimer();
        }
        timer = new Timer();

        // The first refresh runs 1000 ms after scheduling, and later ones run every 3000 ms until
        // stopTimer.
        timer.schedule(timerTask, 1000, 3000);// 此方法类似于Handler延时发通知
    }

    /**
     * 添加任务，在后台线程发送设置命令
     */
    private void addTask(final TaskParams taskParams, final Map<String, Object> mParams) {
        // Flowable.just(1) only starts the chain. The mapped value is NetApi's return code,
        // computed on Schedulers.io() and checked on the main thread, where any non-zero value
        // goes to onFailed. The subscription is kept in mDisposable.
        mDisposable.add(Flowable.just(1)
                .map((Function<Integer, Integer>) integer -> {
                    if (taskParams == null) return -1;
                    int ret = -1;
                    switch (taskParams.getCmd()) {
                        case 1050701:
                        case 1050700:
                            Settings settings = new Settings();
                            settings.setUid(LifeConstant.CURRENT_UID);
                            String params = !mParams.isEmpty() ? (new JSONObject(mParams)).toString() : "{}";
                            settings.setParams(params);
                            settings.setType(taskParams.getCmd());
                            // The sequence number is given to the view before the send, so even a
                            // fast reply matches the receiver's filter.
                            long SEQ = AndroidUtil.getSEQ();
                            mHotAppView.setSEQ(SEQ);
                            ret = NetApi.getInstance().onSendSettingCMD(settings, SEQ);
                            break;
                        default:
                            break;
                    }
                    return ret;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Integer>) integer -> {
                    if (integer != 0)
                        mHotAppView.onFailed(ErrorMsgManager.getString(mContext, integer));
                })
        );
    }

    /**
     * 下拉刷新
     */
    public void doRefresh() {
        // Called both from the timer thread and from the swipe gesture. Both calls reach the
        // network through addTask's IO thread.
        if (mRobotList.size() > 0) {
            sendCmd(1050701);
        }
    }

    /**
     * 下载应用
     */
    public void downloadApp() {
        LinearLayout pwDialog = (LinearLayout) mHotAppView.getViewActivity().getLayoutInflater()
                .inflate(R.layout.download_app_dialog, null);
        final EditText etName = (EditText) pwDialog.findViewById(R.id.app_pwd);
        etName.setSingleLine();
        etName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        Button btnCancel = (Button) pwDialog.findViewById(R.id.cancel);
        Button btnSure = (Button) pwDialog.findViewById(R.id.ok);
        final Dialog dialog = LifeUtil.createDialog(mHotAppView.getViewActivity(), pwDialog);
        // The dialog cannot be cancelled, so only its two buttons close it.
        dialog.setCancelable(false);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHideKeyBoard(etName);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onHideKeyBoard(etName);
                String name = etName.getText().toString().trim();
                // An empty or whitespace-only entry leaves the dialog open so the user can try
                // again.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(mContext, mContext.getString(R.string.download_app_pwd_null));
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    mPreference.readSharedPreferences(mContext);
                    String password = mPreference.getValue("password", "");
                    // The comparison uses the untrimmed text, so any surrounding spaces must match
                    // the stored value exactly.
                    if (password.equals(etName.getText().toString())) {
                        if (mRobotList != null && mRobotList.size() > 0) {

                            sendCmd(1050700);

                        } else {
                            ToastUtil.show(mContext, mContext.getString(R.string.smartlife_robot_num_status));
                        }
                    } else {
                        ToastUtil.show(mContext, mContext.getString(R.string.PasswordError));
                    }

                }
            }
        });


        dialog.show();
    }

    public void onHideKeyBoard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 下载按钮被点击
     */
    public void downloadClick() {
        if (LifeUtil.getNetworkStatus(mContext)) {
            //检测应用是否可用
            String btnText = mHotAppView.getBtnEnable().getText().toString();
            // The button's visible label decides what a click does. Changing these string
            // resources, or the labels the view sets, changes the behaviour.
            if (btnText.equals(mContext.getString(R.string.smartlife_app_download))) {//下载

                // Only LOGIN_STATE 2 continues; any other state toasts the not-logged-in message.
                if (Constant.LOGIN_STATE == 2) {
                    if (mRobotList != null && mRobotList.size() > 0) {
                        CheckDevAdmin admin = new CheckDevAdmin();
                        mPreference.readSharedPreferences(mContext);
                        // The account is looked up for the current uid in the friend database. It
                        // is sent together with the device uid and the stored password.
                        String account = mFriendDbManager.queryByUid(CommonUtil.getUid(mContext)).getAccount();
                        admin.setAccount(account);
                        admin.setDev_uid(LifeConstant.CURRENT_UID);
                        String pwd = mPreference.getValue("password", "");
                        admin.setPassword(pwd);
                        // A new sequence number is given to the view so the reply to this check
                        // passes the receiver's filter. Unlike the calls in addTask, this call
                        // runs on the caller's thread.
                        long SEQ = AndroidUtil.getSEQ();
                        mHotAppView.setSEQ(SEQ);
                        int ret = NetApi.getInstance().checkDevAdmin(admin, SEQ);

                        if (ret != 0) {
                            ToastUtil.show(mContext, "非管理员：" + ret);
                        }
                    } else {
                        ToastUtil.show(mContext, mContext.getString(R.string.smartlife_robot_num_status));
                    }
                } else {
                    ToastUtil.show(mContext, mContext.getString(R.string.NC_ERROR_NO_LOGIN));
                }

            } else {//不可点击下载
                // A label that matches none of the three status strings produces no message.
                if (btnText.equals(mContext.getString(R.string.smartlife_app_install_status4))) {
                    ToastUtil.show(mContext, mContext.getString(R.string.smartlife_app_install_status2));
                } else if (btnText.equals(mContext.getString(R.string.smartlife_app_install_status5))) {//安装中提示
                    ToastUtil.show(mContext, mContext.getString(R.string.smartlife_app_install_status3));
                } else if (btnText.equals(mContext.getString(R.string.smartlife_app_install_status6))) {//下载错误
                    ToastUtil.show(mContext, mContext.getString(R.string.smartlife_app_install_status6));
                }
            }
        } else {
            ToastUtil.show(mContext, mContext.getString(R.string.network_error));
        }

    }


    public void stopTimer() {
        // The null check and the reset let this method run more than once, for example from both
        // initTimerTask and onDestroy.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
