/*
 * Drives a device detail screen. It fills the view's label/value rows, checks whether the
 * signed-in user administers the device, and queries the device's online status, battery, storage
 * and version. It also lets the user edit the device remark, show its QR code, delete the device,
 * and add, rename or delete attached smart devices. Each network request is built and sent through
 * NetApi on an IO thread, and the subscriber acts only on a non-zero return code. Replies come
 * back as JniResponse objects passed to the public solve methods, where solveCmdRequestResult
 * picks a handler by sequence number. Dialogs are built once and reused, pending targets are kept
 * in fields until their reply, and the four-slot mTaskFinish array decides when pull-to-refresh
 * stops.
 */
package com.veldevel.sanlink.app.main.circle.detail;

import io.reactivex.Flowable;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.BitmapUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.CheckDevAdmin;
import com.veldevel.net.NetApi;
import com.veldevel.net.RemarkInfo;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.common.qrcode.DecoderActivity;
import com.veldevel.sanlink.app.main.life.robotsecure.SecureActivity;
import com.veldevel.sanlink.app.main.me.mydevices.devicedetail.MyDeviceDetailPresenter;
import com.veldevel.sanlink.app.main.me.mypermission.MyPermissionActivity;
import com.veldevel.sanlink.app.main.me.mypermission.permissiontransfer.DeviceFriendsActivity;
import com.veldevel.sanlink.entity.CircleDetailItemBean;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.DeviceBean;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.CompanyDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.MatchUtil;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;
import com.veldevel.sanlink.view.RemindDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleDetailPresenter extends BasePresenter {
    /**
     * View that holds the device info, the content row list, the smart-device list and the refresh
     * layout; the presenter reads and edits all of these through its getters and keeps no list of
     * its own.
     */
    private ICircleDetailView mDetailView;
    public final static String QR_TYPE_ADD_SMARTDEVICE = "qr_add_smartdevice";
    /**
     * Request code passed to DecoderActivity by addSmartDeviceByQRCode, so the activity result of
     * a smart-device scan can be told apart from other results.
     */
    public final static int REQUESTCODE_ADD_SMARTDEVICE = 102;
    /**
     * Single input dialog shared by three actions: editing the robot remark, renaming a smart
     * device and naming a newly scanned one. showModifyDialog builds it once, and its OK listener
     * picks the action from the mode fields at click time.
     */
    private RemindDialog mRemarkDialog;
    /**
     * QR code dialog, built on the first lookErWeiMa call and reused after that; initErWeiMa shows
     * it once the bitmap is ready.
     */
    private Dialog mErWeiMaDialog;
    private CompanyDBManager companyDBManager;
    /**
     * 请求的命令字
     **/
    public final static long SEQ_MODIFY_DEVICEREMARK = 900000L + AndroidUtil.getSEQ();
    /**
     * Each sequence constant is computed once at class load, as AndroidUtil.getSEQ() plus 900000.
     * Replies are routed by comparing response.getSeq() with these values in solveCmdRequestResult
     * and solveDeviceRemarkModify. Routing therefore depends on them being distinct from one
     * another and from the MyDeviceDetailPresenter sequences used here.
     */
    public final static long SEQ_GET_SMART_DEVICE = 900000L + AndroidUtil.getSEQ();
    public final static long SEQ_SMARTDEVICE_ADD = 900000L + AndroidUtil.getSEQ();
    public final static long SEQ_QUERY_ROBOT_STATUS = 900000L + AndroidUtil.getSEQ();
    /**
     * 获取者四个网络请求是否完成
     **/
    public final static int TASK_DOING = 0;
    /**
     * A new int array starts at 0, which equals TASK_DOING, so every slot of mTaskFinish begins
     * unfinished until something marks it.
     */
    public final static int TASK_FINISH = 1;
    /**
     * Robot uid saved by the smart-device delete dialog and read by its OK listener when the user
     * confirms.
     */
    private int mParentId;
    /**
     * Sequence used for deleting the robot itself; solveDeleteDevice finishes the screen only when
     * the reply carries this value.
     */
    public final static long DELETE_DEVICE_SEQ = AndroidUtil.getSEQ() + 900000L;
    /**
     * 获取智能设备列表的命令
     **/
    public final static int TYPE_SMART_DEVICE_GETLIST = 1049856;
    /**
     * 智能设备的添加命令
     **/
    private final static int TYPE_SMART_DEVICE_ADD = 1049858;

    /**
     * QR bitmap for the device account, generated lazily and kept for the life of the presenter.
     * initErWeiMa holds the presenter's lock while checking and filling it, so concurrent calls
     * generate it once.
     */
    private Bitmap mErWeiMa;
    /**
     * Smart device chosen for deletion. It is stored before the dialog shows, so the OK listener
     * and the later reply in solveDeleteSmartDevice both act on the same bean.
     */
    private DeviceBean mDeletedBean;
    private RemindDialog mDeleteDeviceDialog;
    private RemindDialog mDeleteSmartDialog;
    private FriendDBManager mFriendManager;
    private Dialog mEditPhotoDialog;
    private int mScreenWidth;
    /**
     * List position of the last smart device opened by doOperateOutterDevice, -1 until then. Its
     * listeners use it to look up the item when mDeviceBean is null, and as the row index to
     * refresh after a rename or delete.
     */
    private int mClickPosition = -1;
    /**
     * Bean passed to doOperateOutterDevice; when not null it is used instead of the list lookup at
     * mClickPosition.
     */
    private DeviceBean mDeviceBean;
    /**
     * Item id and MAC of the smart device the input dialog targets; the id is 0 when adding from a
     * QR scan.
     */
    private int mItemId;
    private String mAddmac;
    /**
     * When true, the dialog edits the robot remark and the smart-device fields are ignored;
     * otherwise mIsModifySmartRemark chooses rename over add.
     */
    private boolean mIsModifyDeviceRemark;
    private boolean mIsModifySmartRemark;
    /**
     * Row index to refresh after a successful rename. It is -1 for an add, which makes
     * solveModifySmartDevice skip the row update.
     */
    private int mSmartDeviceIndex;
    /**
     * Name sent by modifySmartDevice, kept until the reply so the list row changes only after the
     * device confirms.
     */
    private String mNewSmartName;
    /**
     * Row position passed to notifySmartDelete after a confirmed smart-device delete.
     */
    private int mPosition;
    /**
     * Uid of the robot being deleted; on success solveDeleteDevice removes this friend record
     * locally.
     */
    private int mDeletedDeviceId;
    /**
     * Refresh progress per request: slot 0 is the smart-device list, slot 1 device contacts, slot
     * 2 the status query and slot 3 the admin check. isNeedStopRefresh marks a slot finished and
     * stops the spinner once no slot is left at TASK_DOING.
     */
    private int[] mTaskFinish = new int[4];
    /**
     * Set from the local company record's permission; when true, the status reply adds the robot
     * password and modify remark rows.
     */
    private boolean isAdmin = false;
    /**
     * Company id from the local record for the device's group, or -1 when none is found. Requests
     * send company mode 0 only when it is exactly 0, so -1 still sends mode 1.
     */
    private int mCompanyId = -1;
    /**
     * True for desk robots, whose battery level is always shown as 100.
     */
    private boolean isDeskRobot = false;

    /**
     * Caches the friend and company DB managers and the screen width; the width sizes the bottom
     * action dialog in doOperateOutterDevice.
     */
    public CircleDetailPresenter(ICircleDetailView mDetailView, Context mContext) {
        super(mContext);
        this.mDetailView = mDetailView;
        mFriendManager = FriendDBManager.getInstance(mContext);
        mScreenWidth = ScreenUtil.getScreenWidth(mContext);
        // The battery shows 0 until a status reply supplies a real level.
        mDetailView.setBatteryInfo(0);
        companyDBManager = CompanyDBManager.getInstance(mContext);
    }


    /**
     * 方法功能 ：初始化数据并发起设备状态查询
     */
    public void doInit(Intent intent) {
        // readIntent stores the device info in the view first, and judgeIsAdmin reads the device
        // uid from it, so this order is required.
        readIntent(intent);
        judgeIsAdmin();
        // Slot 1 starts finished here, so the contacts task does not hold a refresh open.
        mTaskFinish[1] = 1;
    }


    /**
     * 方法功能 ：读取传递过来的要展示内容的数据
     * intent  要展示的内容的数据
     */
    private void readIntent(Intent intent) {
        // Order matters: initContentItem and getDeviceNowStatus read the device info that
        // updateUserInfo stores in the view, and the status request also reads mCompanyId set
        // there.
        updateUserInfo(intent);
        initContentItem();
        getDeviceNowStatus();
    }

    /**
     * 方法功能：更新设置界面
     *
     * @param intent
     */
    public void updateUserInfo(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Only a UserInfo parcelable under the "deviceinfo" key is accepted; any other extra
            // leaves the view's device info unchanged.
            Parcelable object = bundle.getParcelable("deviceinfo");
            if (object != null && object instanceof UserInfo) {
                UserInfo userInfo = (UserInfo) object;
                if (userInfo != null) {
                    // The company record is looked up by the device's group id. When none exists,
                    // mCompanyId and isAdmin keep their previous values, which are -1 and false on
                    // a new presenter.
                    DBCompanyInfo info = companyDBManager.queryByCompanyId(userInfo.getGroupId());
                    if (info != null) {
                        mCompanyId = info.getCompanyId();
                        // A permission value of 1 marks the user as admin; any other value clears
                        // the flag.
                        isAdmin = info.getPermission() == 1;
                    }
                    isDeskRobot = MatchUtil.isRobotE(userInfo.getType());
                }
                mDetailView.setDeviceInfo(userInfo);
            }
        }
    }

    public void judgeIsAdmin() {
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {

            @Override
            public Integer apply(Integer integer) throws Exception {
                // Runs on an IO thread. Preferences are reloaded before the saved password is
                // read, and that password is sent with the current user's account to the admin
                // check.
                SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
                String password = SharedPreferencesUtil.getInstance().getValue("password", "");
                CheckDevAdmin admin = new CheckDevAdmin();
                UserInfo user = mFriendManager.queryByUid(CommonUtil.getUid(mContext));
                if (user != null && user.getAccount() != null) {
                    admin.setAccount(user.getAccount());
                    admin.setPassword(password);
                    admin.setDev_uid(mDetailView.getDeviceInfo().getUid());
                    return NetApi.getInstance().checkDevAdmin(admin, AndroidUtil.getSEQ());
                }
                // Returned when no local record or account exists for the current uid; the
                // subscriber then reports it like any send failure.
                return -999;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // Zero leaves the outcome to the reply. Any other code ends slot 3 here, so a
                // running refresh is not held open by it.
                if (integer != 0) {
                    isNeedStopRefresh(3);
                    mDetailView.show(mContext.getString(R.string.check_is_admin_error) + "：" + ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));
    }

    /**
     * Handles the admin-check reply: it ends refresh slot 3, then shows the permission row only
     * for admins. The loop leaves index at the row's position when found, or at the list size when
     * not.
     */
    public void solveIsAdmin(JniResponse jniResponse) {
        LogUtils.e(null,"solveisAdmin=" + jniResponse.toString());
        isNeedStopRefresh(3);
        ArrayList<CircleDetailItemBean> contentList = mDetailView.getContentItemList();
        boolean exist = false;
        int index = 0;
        for (CircleDetailItemBean contentBean : contentList) {
            if (mContext.getString(R.string.mycenter_my_permissions).equals(contentBean.getContentTitle())) {
                exist = true;
                break;
            }
            index++;
        }
        // Any non-zero result means the user is not an admin, so the permission row is removed if
        // an earlier reply added it.
        if (jniResponse.getResult() != 0) {
            LogUtils.e(null, "不是设备管理员，无需显示权限管理这一栏");
            if (exist) {
                mDetailView.getContentItemList().remove(mDetailView.getContentItemList().get(index));
                mDetailView.notifyContentItem();
            }
            return;
        }
        if (!exist) {
            // Appended at the end; reAddProviderName then moves the provider row back below it and
            // refreshes the list.
            mDetailView.getContentItemList().add(contentList.size(), new CircleDetailItemBean(mContext.getString(R.string.mycenter_my_permissions), null, true));
            reAddProviderName();
        }
    }


    /**
     * 方法功能 ：初始化设备二维码
     */
    private void initErWeiMa(final ImageView image, final boolean isNowShow) {
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {

            @Override
            public Integer apply(Integer integer) throws Exception {
                // Locking on the presenter makes the null check and the generation one step, so
                // overlapping calls build the bitmap once; the returned 0 is only a placeholder.
                synchronized (CircleDetailPresenter.this) {
                    if (mErWeiMa != null) {
                        return 0;
                    }
                    // The cast requires mContext to be an Activity; the QR code encodes the device
                    // account.
                    mErWeiMa = BitmapUtil.generateQRCode((Activity) mContext, mDetailView.getDeviceInfo().getAccount());
                    LogUtils.e(null, "erweima=" + mErWeiMa);
                    return 0;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // Back on the main thread, the dialog is shown only when the caller asked for it
                // and the activity is still alive.
                if (isNowShow) {
                    if (image != null) {
                        image.setImageBitmap(mErWeiMa);
                    }
                    if (mContext == null || mErWeiMaDialog == null || ((Activity) mContext).isFinishing())
                        return;
                    mErWeiMaDialog.show();
                }
            }
        }));
    }

    /**
     * 方法功能 ：展示修改备注的对话框或添加智能设备的对话框
     */
    public void showModifyDialog(String oldContent, boolean modifyDeviceRemark, String addMac, int itemId,
                                 boolean modifySmartDevice, int smartDeviceIndex) {
        // Mode and target are stored in fields rather than captured, because the OK listener is
        // created only once and must see the values from the latest call.
        mSmartDeviceIndex = smartDeviceIndex;
        mAddmac = addMac;
        mIsModifyDeviceRemark = modifyDeviceRemark;
        mIsModifySmartRemark = modifySmartDevice;
        mItemId = itemId;
        if (mRemarkDialog == null) {
            mRemarkDialog = new RemindDialog(mContext);
            mRemarkDialog.getTitleTextView().setVisibility(View.VISIBLE);
            mRemarkDialog.getTitleTextView().setTextSize(14);
            mRemarkDialog.getTitleTextView().setText(mContext.getString(R.string.remark).replace("：", "").replace(":", ""));
            mRemarkDialog.getMessageTextView().setVisibility(View.GONE);
            mRemarkDialog.getInputBox().setVisibility(View.VISIBLE);
            // Caps the input at 20, as LengthLimitTextWatcher counts length.
            mRemarkDialog.getInputBox().addTextChangedListener(new LengthLimitTextWatcher(mRemarkDialog.getInputBox(), 20));
            mRemarkDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsModifyDeviceRemark) {
                        modifyRobotRemark();
                    } else {
                        if (mIsModifySmartRemark) {
                            modifySmartDevice(mRemarkDialog.getInputBox().getText() == null ? "" : mRemarkDialog.getInputBox().getText().toString(), mAddmac, mItemId, mDetailView.getDeviceInfo().getUid());
                        } else {
                            addSmartDevice(mRemarkDialog.getInputBox().getText() == null ? "" : mRemarkDialog.getInputBox().getText().toString(), mAddmac, mDetailView.getDeviceInfo().getUid());
                        }
                    }

                }
            });
        }
        // Hint and text are reset on every call because the same dialog is reused for different
        // actions.
        mRemarkDialog.getInputBox().setHint(mContext.getString(modifyDeviceRemark ?
                R.string.input_your_remark : R.string.set_smart_device_name));
        mRemarkDialog.getInputBox().setText(oldContent);
        // Puts the cursor after the pre-filled text; a null oldContent puts it at 0.
        mRemarkDialog.getInputBox().setSelection(
                oldContent != null ? mRemarkDialog.getInputBox().getText().toString().length() : 0);
        mRemarkDialog.show();
    }

    /**
     * 方法功能 ：修改备注的方法
     */
    private void modifyRobotRemark() {
        // Checks run in order: empty input, emoji, then an unchanged remark. Only the unchanged
        // case closes the dialog, so in the other two cases the user can correct the text.
        String remark = mRemarkDialog.getInputBox().getText().toString().trim();
        if (TextUtils.isEmpty(remark)) {
            mDetailView.show(mContext.getString(R.string.input_remark));
            return;
        }
        if (AndroidUtil.isEmojiString(remark)) {
            mDetailView.show(mContext.getString(R.string.emoji_string));
            return;
        }
        if (deviceNameTheSame()) {
            mRemarkDialog.dismiss();
            mDetailView.show(mContext.getString(R.string.remark_the_same));
            return;
        }
        mRemarkDialog.dismiss();
        // The progress dialog stays up until solveDeviceRemarkModify handles the reply, or until a
        // send failure below closes it.
        mDetailView.showDialog();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {

            @Override
            public Integer apply(Integer integer) throws Exception {

                RemarkInfo info = new RemarkInfo();
                // The remark is read from the input box again here, so the sent text is whatever
                // the box holds when this runs; solveDeviceRemarkModify reads the box once more to
                // store it.
                info.setRemark(mRemarkDialog.getInputBox().getText().toString().trim());
                info.setUid(mDetailView.getDeviceInfo().getUid());
                return NetApi.getInstance().onSetRemark(info, SEQ_MODIFY_DEVICEREMARK);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer != 0) {
                    mDetailView.dismissDialog();
                    mDetailView.show(mContext.getString(R.string.set_info_failed) + "：" + ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));
    }

    /**
     * 方法功能 ：判断整个机器人名字是否为空
     */
    private boolean deviceNameNull() {
        // True when the text, trimmed and with all spaces removed, is empty: "   " gives true and
        // " a b " gives false.
        return mRemarkDialog.getInputBox().getText().toString().trim() == null ||
                TextUtils.isEmpty(mRemarkDialog.getInputBox().getText().toString().trim().replace(" ", ""));
    }

    /**
     * 方法功能 ：判断入口被修改的名字和之前的名字是否相同
     */
    private boolean deviceNameTheSame() {
        // Exact, case-sensitive comparison of the trimmed input with the stored remark; a null
        // remark never matches.
        return mRemarkDialog.getInputBox().getText().toString().trim().equals(mDetailView.getDeviceInfo().getRemark());
    }

    /**
     * 方法功能 ：查看二维码
     */
    public void lookErWeiMa() {
        // The dialog is built once; later calls just show it again with the same image.
        if (mErWeiMaDialog == null) {
            mErWeiMaDialog = new Dialog(mContext, R.style.alertView);
            mErWeiMaDialog.setContentView(R.layout.activity_lookerweima);
            View mErWeiMaLayout = mErWeiMaDialog.findViewById(R.id.erweima_layout);
            mErWeiMaDialog.setCanceledOnTouchOutside(true);
            mErWeiMaDialog.setCancelable(true);
            mErWeiMaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mErWeiMaDialog.dismiss();
                }
            });
            ImageView mErWeiMaImage = (ImageView) mErWeiMaDialog.findViewById(R.id.erweima_image);
            // If the bitmap is not yet generated, initErWeiMa builds it off the main thread and
            // shows the dialog when done; otherwise the cached bitmap is used at once.
            if (mErWeiMa == null) {
                LogUtils.e(null, "erweima null");
                initErWeiMa(mErWeiMaImage, true);
            } else {
                mErWeiMaImage.setImageBitmap(mErWeiMa);
                mErWeiMaDialog.show();
            }
        } else {
            mErWeiMaDialog.show();
        }
    }

    /**
     * 方法功能 ：跳转到设备联系人界面
     */
    public void goDeviceContacts() {
        Intent intent = new Intent(mContext, DeviceFriendsActivity.class);
        intent.putExtra("deviceid", mDetailView.getDeviceInfo().getUid());
        intent.putExtra("justlook", 1);
        mContext.startActivity(intent);
    }

    /**
     * 方法功能 ：获取设备在线状态
     */
    private void getDeviceNowStatus() {
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {

            @Override
            public Integer apply(Integer integer) throws Exception {
                // Status query with empty JSON params and the fixed command type; the reply comes
                // back under SEQ_QUERY_ROBOT_STATUS and goes to solveRobotQueryStatus.
                Settings tempsetting = new Settings();
                tempsetting.setParams("{}");
                tempsetting.setUid(mDetailView.getDeviceInfo().getUid());
                tempsetting.setType(1050674);
                tempsetting.setCompanyId(mCompanyId);
                tempsetting.setCompanyMode(mCompanyId == 0 ? 0 : 1);
                return NetApi.getInstance().onSendSettingCMD(tempsetting, SEQ_QUERY_ROBOT_STATUS);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // A send failure ends slot 2 so a running refresh can stop.
                if (integer != 0) {
                    isNeedStopRefresh(2);
                    mDetailView.show(mContext.getString(R.string.query_device_state_error) + "：" + ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));

    }

    /**
     * 方法功能 ：初始化详情的items
     */
    private void initContentItem() {
        // Builds the rows from scratch in this order: device ID, then the version and storage
        // cached from the last status reply, then the provider row.
        ArrayList<CircleDetailItemBean> datas = new ArrayList<>();
        datas.add(new CircleDetailItemBean(mContext.getString(R.string.id_text), mDetailView.getDeviceInfo().getAccount(), false));
        SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
        // Keys are the prefix plus the device uid. For example, uid 1234 reads
        // cache_current_version_1234, which matches what saveVersionOrStorge writes.
        String cachePhoneVersion = SharedPreferencesUtil.getInstance().getValue("cache_current_version_" + mDetailView.getDeviceInfo().getUid(), "");
        String cachePhoneStorge = SharedPreferencesUtil.getInstance().getValue("cache_available_storge_" + mDetailView.getDeviceInfo().getUid(), "");
        // An empty cached value adds no row; a later status reply can insert it.
        if (!TextUtils.isEmpty(cachePhoneVersion)) {
            datas.add(new CircleDetailItemBean(mContext.getString(R.string.current_version), cachePhoneVersion, false));
        }
        if (!TextUtils.isEmpty(cachePhoneStorge)) {
            datas.add(new CircleDetailItemBean(mContext.getString(R.string.available_storge), cachePhoneStorge, false));
        }
        // The provider row needs a device type, and it is left out when getLetter() equals the
        // fixed label in this check.
        if (!TextUtils.isEmpty(mDetailView.getDeviceInfo().getType())
                && !"共享机器人".equals(mDetailView.getDeviceInfo().getLetter()))
            datas.add(new CircleDetailItemBean(mContext.getString(R.string.company_provider), getProviderName(mDetailView.getDeviceInfo().getType()), false));
        mDetailView.setContentItemList(datas);
    }

    /**
     * 方法功能:由设备类型值，获取设备型号
     *
     * @return 匹配到时返回设备型号，未匹配到返回空串；配置数组长度不一致时返回"Veldevel"
     */
    private String getProviderName(String type) {
        // Looks up the type in provider_key, ignoring case, and returns the provider_name entry at
        // the same index. The two arrays are paired by position, so a length mismatch returns the
        // fixed fallback name instead.
        String name = "";
        String[] keys = mContext.getResources().getStringArray(R.array.provider_key);
        String[] values = mContext.getResources().getStringArray(R.array.provider_name);
        if (keys.length != values.length) {
            return "Veldevel";
        } else {
            for (int i = 0; i < keys.length; i++) {
                if (keys[i].equalsIgnoreCase(type)) {
                    name = values[i];
                    break;
                }
            }
        }
        // When nothing matches, the empty string is returned and the provider row shows an empty
        // value.
        return name;
    }

    /**
     * 方法功能 ：通过网络请求获取设备联系人的ID数组
     */
    private void getDeviceFriendsIds() {
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {

            @Override
            public Integer apply(Integer integer) throws Exception {
                // The reply's id list is counted by solveDeviceFriendId.
                return NetApi.getInstance().getDevFriendList(mDetailView.getDeviceInfo().getUid(), AndroidUtil.getSEQ());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // A send failure ends slot 1 so a running refresh can stop.
                if (integer != 0) {
                    isNeedStopRefresh(1);
                    mDetailView.show(mContext.getString(R.string.get_device_friend_error) + "：" + ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));
    }

    /**
     * 方法功能 ：解析返回的设备联系人结果
     */
    public void solveDeviceFriendId(JniResponse jniresponse) {
        // Slot 1 is ended before any check, so even an empty reply releases the refresh.
        isNeedStopRefresh(1);
        LogUtils.e(null, "jniresponse=" + jniresponse + "，jniresponse.getObj=" + jniresponse.getObj());
        if (jniresponse == null || jniresponse.getObj() == null) {
            return;
        }
        // The reply object is cast unchecked to a list of ids, and only its size is used.
        List<Integer> ids = (List<Integer>) jniresponse.getObj();
        if (ids != null && ids.size() != 0) {
            boolean exist = false;
            int index = 0;
            for (CircleDetailItemBean bean : mDetailView.getContentItemList()) {
                if (mContext.getString(R.string.contacts).equals(bean.getContentTitle())) {
                    exist = true;
                    break;
                }
                index++;
            }
            // With no contacts row there is nothing to update; otherwise the row's value becomes
            // the count, so three ids show "3".
            if (!exist) return;
            mDetailView.getContentItemList().get(index).setContentValue(ids.size() + "");
            mDetailView.notifyContentItem();
        }
    }


    /***
     * 方法功能 ：通过网络请求获取该设备拥有的其他智能设备
     */
    public void getSmartDeviceList(final int deviceId) {
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {

            @Override
            public Integer apply(Integer integer) throws Exception {
                // Requests only the first page, with page size 20; solveSmartDeviceResult replaces
                // the view's smart-device list with what comes back.
                Map<String, Object> params = new HashMap<>();
                params.put("page", 1);
                params.put("page_size", 20);
                JSONObject jsonObject = new JSONObject(params);
                String jsonStr = jsonObject.toString();
                Settings setting = new Settings();
                setting.setUid(deviceId);
                setting.setParams(jsonStr);
                setting.setType(TYPE_SMART_DEVICE_GETLIST);
                setting.setCompanyId(mCompanyId);
                setting.setCompanyMode(mCompanyId == 0 ? 0 : 1);
                return NetApi.getInstance().onSendSettingCMD(setting, SEQ_GET_SMART_DEVICE);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer != 0) {
                    // A send failure ends slot 0 so a running refresh can stop.
                    isNeedStopRefresh(0);
                    mDetailView.show(mContext.getString(R.string.get_outter_device_error) + "：" + ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));

    }

    /**
     * 方法功能 ：根据不同的命令字让用不同的解析方法区解析数据
     */
    public void solveCmdRequestResult(JniResponse response) {
        // Routes a command reply by its sequence number; sequences not listed here are ignored.
        if (response.getSeq() == SEQ_GET_SMART_DEVICE) {
            solveSmartDeviceResult(response);
        } else if (response.getSeq() == SEQ_QUERY_ROBOT_STATUS) {
            // The status reply stops the spinner directly, in addition to ending slot 2 inside
            // solveRobotQueryStatus.
            mDetailView.getFreshLayout().stopRefreshAndLoad();
            solveRobotQueryStatus(response);
            // For admins, the password and modify remark rows are added. Searching for the
            // password row first keeps repeated status replies from adding them twice.
            if (isAdmin) {
                boolean exist = false;
                ArrayList<CircleDetailItemBean> contentList = mDetailView.getContentItemList();
                for (CircleDetailItemBean contentBean : contentList) {
                    if (mContext.getString(R.string.robot_password_title).equals(contentBean.getContentTitle())) {
                        exist = true;
                        break;
                    }
                }
                // 管理员才可看到机器人密码和修改备注
                if (!exist) {
                    // Each add uses contentList.size() at the moment it runs; reAddProviderName
                    // then moves the provider row back to the end.
                    mDetailView.getContentItemList().add(contentList.size(), new CircleDetailItemBean(mContext.getString(R.string.robot_password_title), null, true));
                    mDetailView.getContentItemList().add(contentList.size(), new CircleDetailItemBean(mContext.getString(R.string.modify_remark), null, true));
                    reAddProviderName();
                }
            }
        } else if (response.getSeq() == SEQ_SMARTDEVICE_ADD) {
            solveSmartDeviceAddResult(response);
        } else if (response.getSeq() == MyDeviceDetailPresenter.SEQ_DELETE_SMART_DEVICE) {
            solveDeleteSmartDevice(response);
        } else if (response.getSeq() == MyDeviceDetailPresenter.SEQ_MODIFY_SMART_DEVICE) {
            solveModifySmartDevice(response);//修改外设的备注
        }
    }

    private void solveModifySmartDevice(JniResponse response) {
        // Shows the success text or the mapped error code. The list row is renamed only on
        // success, and only when a real index is set.
        mDetailView.dismissDialog();
        mDetailView.show(response.getResult() == 0 ? mContext.getString(R.string.set_account_info_success)
                : ErrorMsgManager.getString(mContext, response.getResult()));
        if (mSmartDeviceIndex == -1 || response.getResult() != 0) return;
        mDetailView.updateSmartRemark(mSmartDeviceIndex, mNewSmartName);
    }

    private void solveDeleteSmartDevice(JniResponse response) {
        mDetailView.dismissDialog();
        // Success needs both a zero transport result and result 1 in the reply's JSON.
        if (response.getResult() != 0) {
            mDetailView.show(mContext.getString(R.string.delete_outter_device_error) + "：" + ErrorMsgManager.getString(mContext, response.getResult()));
        } else {
            if (response.getObj() != null && response.getObj() instanceof SettingParams) {
                SettingParams params = (SettingParams) response.getObj();
                // Starts at -1 so that JSON that fails to parse is reported as a failure.
                int result = -1;
                try {
                    JSONObject jsonObject = new JSONObject(params.getParams());
                    result = jsonObject.getInt("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (result != 1) {
                    mDetailView.show(mContext.getString(R.string.delete_outter_device_error) + "：" + ErrorMsgManager.getString(mContext, result));
                    return;
                }
                // The deleted bean is matched by MAC in the view's list, then the adapter is
                // notified for position mPosition.
                if (mDeletedBean != null) {
                    removeObjWhenDelete(mDetailView.getSmartList(), mDeletedBean);
                    mDetailView.notifySmartDelete(mPosition);
                }
                mDetailView.show(mContext.getString(R.string.delete_succ));
            } else {
                mDetailView.show(mContext.getString(R.string.delete_outter_device_error));
            }
        }
    }


    /**
     * 方法功能 ：删除智能设备成功后删除集合内的对象
     */
    public void removeObjWhenDelete(ArrayList<DeviceBean> deviceBeans, DeviceBean currentBean) {
        // Removes the first entry whose MAC equals the deleted one. Entries with a null MAC are
        // skipped, and an empty list is left as it is.
        if (deviceBeans.size() == 0) {
            return;
        }
        int position = -1;
        int index = 0;
        for (DeviceBean bean : deviceBeans) {
            if (bean.getMacaddr() != null && bean.getMacaddr().equals(currentBean.getMacaddr())) {
                position = index;
                break;
            }
            index++;
        }
        if (position != -1 && position < deviceBeans.size()) {
            deviceBeans.remove(position);
        }
    }

    /**
     * 方法功能 ：解析设备备注的修改返回结果
     */
    public void solveDeviceRemarkModify(JniResponse response) {
        // Replies with any other sequence are ignored, so this can be called with any reply.
        if (response.getSeq() != SEQ_MODIFY_DEVICEREMARK) {
            return;
        }
        mDetailView.dismissDialog();
        if (response.getResult() == 0) {
            // On success the trimmed input is written to the friend DB, the view and the in-memory
            // device info, so all three agree.
            mFriendManager.updateFriendRemark(mDetailView.getDeviceInfo().getUid(), mRemarkDialog.getInputBox().getText().toString().trim());
            mDetailView.setNewRemark(mRemarkDialog.getInputBox().getText().toString().trim());
            mDetailView.getDeviceInfo().setRemark(mRemarkDialog.getInputBox().getText().toString().trim());
            mDetailView.show(mContext.getString(R.string.set_account_info_success));
        } else {
            mDetailView.show(mContext.getString(R.string.set_info_failed) + "：" + ErrorMsgManager.getString(mContext, response.getResult()));
        }
    }

    /**
     * 方法功能 ：解析获取远程设备状态的结果
     */
    private void solveRobotQueryStatus(JniResponse response) {
        // Slot 2 is ended whatever the outcome.
        isNeedStopRefresh(2);
        switch (response.getResult()) {
            case 0:
                // A transport result of 0 shows online even if the payload below then fails its
                // checks.
                mDetailView.getStatus().setText(R.string.online);
                if (response.getObj() == null || !(response.getObj() instanceof SettingParams)) {
                    mDetailView.show(mContext.getString(R.string.query_device_state_error));
                    return;
                }
                SettingParams params = (SettingParams) response.getObj();
                String content = params.getParams();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // The payload's own result must be 1; a missing field defaults to -1 and is
                    // reported as an error.
                    int result = jsonObject.optInt("result", -1);
                    if (result != 1) {
                        mDetailView.show(mContext.getString(R.string.query_device_state_error) + "：" + ErrorMsgManager.getString(mContext, result));
                        return;
                    }
                    setBatteryInfo(jsonObject);
                    // Passing the current list size appends any new row at the end, and
                    // setDeviceStatusInfo then moves the provider row last. Storage is handled
                    // before version.
                    setDeviceStatusInfo(mContext.getString(R.string.available_storge), jsonObject, "available_sd_space", mDetailView.getContentItemList().size());
                    setDeviceStatusInfo(mContext.getString(R.string.current_version), jsonObject, "robot_system_version", mDetailView.getContentItemList().size());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // This code shows offline and then, by falling through, the same error text as any
            // other code.
            case 105012:
                mDetailView.getStatus().setText(R.string.offline);
                // 离线时同样提示错误信息
            default:
                mDetailView.show(mContext.getString(R.string.query_device_state_error) + "：" + ErrorMsgManager.getString(mContext, response.getResult()));
                break;
        }
    }

    /**
     * 方法功能 ：智能设备添加结果的解析
     */
    private void solveSmartDeviceAddResult(JniResponse response) {
        mDetailView.dismissDialog();
        if (response.getResult() != 0) {
            mDetailView.show(mContext.getString(R.string.add_smart_device_error) + "：" + ErrorMsgManager.getString(mContext, response.getResult()));
        } else {
            if (response.getObj() == null || !(response.getObj() instanceof SettingParams)) {
                mDetailView.show(mContext.getString(R.string.add_smart_device_error));
                return;
            }
            SettingParams params = (SettingParams) response.getObj();
            String content = params.getParams();
            try {
                JSONObject jsonObject = new JSONObject(content);
                // Same two-level check as the delete reply. On success the list is fetched again
                // so the new device appears.
                int result = jsonObject.optInt("result", -1);
                if (result != 1) {
                    mDetailView.show(mContext.getString(R.string.add_smart_device_error) + "：" + ErrorMsgManager.getString(mContext, result));
                    return;
                }
                mDetailView.show(mContext.getString(R.string.add_smart_device_success));
                getSmartDeviceList(mDetailView.getDeviceInfo().getUid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 方法功能 ：展示设备电量，桌面机器人固定为满电
     */
    private void setBatteryInfo(JSONObject jsonObject) {
        // Without an electricity key the shown level is left unchanged; desk robots replace any
        // reported value with 100.
        if (jsonObject == null) return;
        if (!jsonObject.has("electricity")) return;
        int batteryPower = jsonObject.optInt("electricity", 100);
        batteryPower = isDeskRobot ? 100 : batteryPower;
        mDetailView.setBatteryInfo(batteryPower);
    }

    /**
     * 方法功能 ：1、设备版本、设备可用储存的展示、更新
     * 2、将最新的设备版本存入sp，用于下次不联网打开应用时能及时看到
     */
    private void setDeviceStatusInfo(String name, JSONObject jsonObject, String key, int position) {
        if (jsonObject == null) return;
        ArrayList<CircleDetailItemBean> contentList = mDetailView.getContentItemList();
        boolean exist = false;
        // Whether the key is present decides the outcome: if present, the row is updated or
        // inserted; if absent, the row is removed when it exists. Either way the value, or "" when
        // absent, is cached.
        boolean hasKey = jsonObject.has(key);
        int index = 0;
        for (CircleDetailItemBean bean : contentList) {
            if (name.equals(bean.getContentTitle())) {
                exist = true;
                break;
            }
            index++;
        }
        saveVersionOrStorge(name, hasKey ? jsonObject.optString(key) : "");
        if (exist) {
            // The value is cleared before an absent key removes the row, and then the list is
            // refreshed once.
            mDetailView.getContentItemList().get(index).setContentValue(hasKey ? jsonObject.optString(key) : "");
            if(!hasKey){
                mDetailView.getContentItemList().remove(mDetailView.getContentItemList().get(index));
            }
            mDetailView.notifyContentItem();
        } else {
            if (!hasKey) return;
            // A new row goes at position, which callers pass as the list size; reAddProviderName
            // then moves the provider row to the end.
            mDetailView.getContentItemList().add(position, new CircleDetailItemBean(name, jsonObject.optString(key), false));
            reAddProviderName();
        }
    }

    /**
     * 方法功能:将供应商重新置底
     */
    private synchronized void reAddProviderName() {
        // index counts each visited row and stops on the provider row. That row is cloned, removed
        // and appended, so the provider stays at the bottom after other rows are added. The view
        // is refreshed in every case.
        ArrayList<CircleDetailItemBean> contentList = mDetailView.getContentItemList();
        int index = -1;
        for (CircleDetailItemBean bean : contentList) {
            index++;
            if (mContext.getString(R.string.company_provider).equals(bean.getContentTitle())) {
                break;
            }
        }
        if (index != -1) {
            CircleDetailItemBean provider = (CircleDetailItemBean) contentList.get(index).clone();
            contentList.remove(index);
            contentList.add(provider);
        }
        mDetailView.notifyContentItem();
    }

    /**
     * 方法功能 ：保存版本信息和可用存储到sp
     */
    private void saveVersionOrStorge(String name, String content) {
        if (content == null) {
            content = "";
        }
        if (name == null) return;
        // Any name other than the current_version label maps to the storage key. The value is
        // committed at once, so the next initContentItem reads it.
        SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
        SharedPreferencesUtil.getInstance().putValue((name.equals(mContext.getString(R.string.current_version)) ?
                "cache_current_version" : "cache_available_storge")
                + "_" + mDetailView.getDeviceInfo().getUid(), content);
        SharedPreferencesUtil.getInstance().commit();
    }

    /**
     * 方法功能 ：获取到智能设备列表的网络结果
     */
    private synchronized void solveSmartDeviceResult(JniResponse response) {
        // Slot 0 is ended first. After that, each of these shows the same error and leaves the
        // current list as it is: a non-zero transport result, a missing or empty payload, a result
        // other than 1 (a missing result reads as 0), or a missing list array.
        isNeedStopRefresh(0);
        if (response.getResult() != 0) {
            mDetailView.show(mContext.getString(R.string.get_outter_device_error) + "：" + ErrorMsgManager.getString(mContext, response.getResult()));
        } else {
            if (response.getObj() == null || !(response.getObj() instanceof SettingParams)) {
                mDetailView.show(mContext.getString(R.string.get_outter_device_error));
                return;
            }
            SettingParams params = (SettingParams) response.getObj();
            String content = params.getParams();
            if (TextUtils.isEmpty(content)) {
                mDetailView.show(mContext.getString(R.string.get_outter_device_error));
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(content);
                int result = jsonObject.optInt("result");
                if (result != 1) {
                    mDetailView.show(mContext.getString(R.string.get_outter_device_error) + "：" + ErrorMsgManager.getString(mContext, result));
                    return;
                }
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (jsonArray == null) {
                    mDetailView.show(mContext.getString(R.string.get_outter_device_error));
                    return;
                }
                // Gson parses the list array into DeviceBean objects, which replace the view's
                // list.
                ArrayList<DeviceBean> deviceLists = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<DeviceBean>>() {
                }.getType());
                mDetailView.setSmartDeviceList(deviceLists);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 方法功能 ：展示删除设备的dialog
     */
    public void showDeviceDeleteDialog(final int uid) {
        // The confirm dialog is built on first use and reused; confirming closes it before sending
        // the delete request.
        if (mDeleteDeviceDialog == null) {
            mDeleteDeviceDialog = new RemindDialog(mContext);
            mDeleteDeviceDialog.setDialogMessage(mContext.getString(R.string.delete_device_confirm_message));
            mDeleteDeviceDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeleteDeviceDialog.dismiss();
                    deleteDevice(uid);
                }
            });
        }
        mDeleteDeviceDialog.show();
    }

    /**
     * 方法功能 ：删除智能设备的Dialog
     */
    public void showDeviceDeleteDialog(int uid, DeviceBean deviceBean, int position) {
        // Target and row position are stored in fields because the OK listener is built only once.
        // It reads them at click time, so a later call retargets the same dialog.
        mDeletedBean = deviceBean;
        // The robot uid becomes the uid of the delete request.
        mParentId = uid;
        mPosition = position;
        if (mDeleteSmartDialog == null) {
            mDeleteSmartDialog = new RemindDialog(mContext);
            mDeleteSmartDialog.setDialogMessage(mContext.getString(R.string.delete_outter_device_confirm_message));
            mDeleteSmartDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeleteSmartDialog.dismiss();
                    LogUtils.e(null, "delete macaddr=" + mDeletedBean.getMacaddr());
                    deleteSmartDevice(mParentId, mDeletedBean.getMacaddr(), mDeletedBean.getItem_id());
                }
            });
        }
        mDeleteSmartDialog.show();
    }

    /**
     * 方法功能 ：处理外设的各项操作
     */
    public void doOperateOutterDevice(int position, DeviceBean deviceBean) {
        // Stores the tapped row and bean for the listeners, which are created once and read these
        // fields at click time.
        mClickPosition = position;
        mDeviceBean = deviceBean;
        if (mEditPhotoDialog == null) {
            mEditPhotoDialog = new Dialog(mContext, R.style.alertView);
            mEditPhotoDialog.setContentView(R.layout.dialog_editphoto);
            mEditPhotoDialog.setCancelable(true);
            mEditPhotoDialog.setCanceledOnTouchOutside(true);
            Window dialogWindow = mEditPhotoDialog.getWindow();
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            // The dialog uses the full screen width, sits at the bottom and uses the dialog
            // animation style.
            layoutParams.width = mScreenWidth;
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.dialogAnim);
            dialogWindow.setAttributes(layoutParams);
            View contentView = mEditPhotoDialog.findViewById(R.id.edit_photo_dialog);
            // A shared photo layout is relabelled: its first button becomes modify remark and its
            // second becomes delete.
            TextView modifyRemark = (TextView) contentView.findViewById(R.id.take_photo);
            modifyRemark.setText(mContext.getString(R.string.modify_remark));
            TextView delete = (TextView) contentView.findViewById(R.id.open_album);
            delete.setText(mContext.getString(R.string.delete));
            TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
            modifyRemark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEditPhotoDialog.dismiss();
                    // Falls back to the list entry at mClickPosition when no bean was passed. The
                    // position also becomes the row index that solveModifySmartDevice updates.
                    DeviceBean currentBean = mDeviceBean == null ?
                            mDetailView.getSmartList().get(mClickPosition) : mDeviceBean;
                    showModifyDialog(currentBean.getDevice_name(), false,
                            currentBean.getMacaddr(), currentBean.getItem_id(), true, mClickPosition);
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                mEditPhotoDialog.dismiss();
                // Deletion uses the current robot's uid as the parent, with the same bean and
                // position.
                showDeviceDeleteDialog(mDetailView.getDeviceInfo().getUid(), mDeviceBean == null ?
                        mDetailView.getSmartList().get(mClickPosition) : mDeviceBean, mClickPosition);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEditPhotoDialog.dismiss();
                }
            });
        }
        mEditPhotoDialog.show();
    }

    /**
     * 方法功能 ：通过网络请求删除智能设备
     */
    public void deleteSmartDevice(final int uid, final String mac, final int itemId) {
        // Uses MyDeviceDetailPresenter's delete type and sequence, so the reply reaches
        // solveDeleteSmartDevice through solveCmdRequestResult.
        mDetailView.showDialog();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {

            @Override
            public Integer apply(Integer integer) throws Exception {
                Map<String, Object> params = new HashMap<>();
                params.put("item_id", itemId);
                params.put("mac_addr", mac);
                JSONObject jsonObject = new JSONObject(params);
                String jsonStr = jsonObject.toString();
                Settings setting = new Settings();
                setting.setUid(uid);
                setting.setParams(jsonStr);
                setting.setType(MyDeviceDetailPresenter.TYPE_SMART_DEVICE_DELETE);
                setting.setCompanyId(mCompanyId);
                setting.setCompanyMode(mCompanyId == 0 ? 0 : 1);
                return NetApi.getInstance().onSendSettingCMD(setting, MyDeviceDetailPresenter.SEQ_DELETE_SMART_DEVICE);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // Only a send failure closes the progress dialog here; otherwise
                // solveDeleteSmartDevice closes it.
                if (integer != 0) {
                    mDetailView.dismissDialog();
                    mDetailView.show(mContext.getString(R.string.delete_outter_device_error) + "：" + ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));
    }

    /**
     * 方法功能 ：删除设备
     */
    private void deleteDevice(final int uid) {
        // Kept so solveDeleteDevice knows which friend record to remove.
        mDeletedDeviceId = uid;
        mDetailView.showDialog();
        mDisposable.add(Flowable.just(uid).map(new Function<Integer, Integer>() {

            @Override
            public Integer apply(Integer integer) throws Exception {
                return NetApi.getInstance().onDeleteFriend(uid, DELETE_DEVICE_SEQ);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer != 0) {
                    mDetailView.dismissDialog();
                    mDetailView.show(mContext.getString(R.string.delete_fail) + "：" + ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));
    }

    /**
     * 方法功能 ：解析删除好友的结果
     */
    public void solveDeleteDevice(JniResponse jniResponse) {
        mDetailView.dismissDialog();
        if (jniResponse.getResult() != 0) {
            mDetailView.show(mContext.getString(R.string.delete_fail) + "：" + ErrorMsgManager.getString(mContext, jniResponse.getResult()));
            return;
        }

        // Success also requires this presenter's sequence; a zero result with another sequence
        // does nothing and leaves the screen open.
        if (jniResponse.getResult() == 0 && jniResponse.getSeq() == DELETE_DEVICE_SEQ) {
            mDetailView.show(mContext.getString(R.string.delete_succ));
            // The local record is removed before the activity is closed, and closing requires
            // mContext to be an Activity.
            mFriendManager.deleteFriend(mDeletedDeviceId);
            ((Activity) mContext).finish();
        }
    }

    /**
     * 方法功能 ：下拉刷新
     */
    public void onRefreshData() {
        // Slot 1 (device friends) is skipped so it stays finished from doInit and never holds up
        // the refresh. Only the status query is sent here, so slot 2 goes back to TASK_DOING and
        // slots 0 and 3 are marked finished. The status-reply branch of solveCmdRequestResult
        // stops the spinner directly, and a failed send ends slot 2, so the refresh still ends.
        for (int i = 0; i < mTaskFinish.length; i++) {
            if (i == 1) continue;
            mTaskFinish[i] = i == 2 ? TASK_DOING : TASK_FINISH;
        }
        // With no device info there is nothing to query, so the spinner stops at once.
        if (mDetailView.getDeviceInfo() == null) {
            mDetailView.getFreshLayout().stopRefreshAndLoad();
            return;
        }
        getDeviceNowStatus();
    }

    /**
     * 方法功能 ：判断四个任务是否已经完成
     */
    private void isNeedStopRefresh(int task) {
        // When no refresh is running, the call returns before marking, so slots change only during
        // a refresh. Example: during a refresh with slots [1,1,0,1], ending slot 2 leaves none at
        // TASK_DOING and stops the spinner.
        if (!mDetailView.getFreshLayout().isRefreshing()) return;
        mTaskFinish[task] = TASK_FINISH;
        boolean stop = true;
        for (int i = 0; i < mTaskFinish.length; i++) {
            if (mTaskFinish[i] == TASK_DOING) {
                stop = false;
                break;
            }
        }
        if (!stop) return;
        mDetailView.getFreshLayout().stopRefreshAndLoad();
    }

    /**
     * 方法功能 ：进入设备权限管理界面
     */
    public void clickPermissionManage() {
        // Does nothing when no device info is set.
        if (mDetailView.getDeviceInfo() == null) return;
        Intent intent = new Intent(mContext, MyPermissionActivity.class);
        intent.putExtra("deviceid", mDetailView.getDeviceInfo().getUid());
        mContext.startActivity(intent);
    }

    /**
     * 方法功能 ：使用二维码扫描方法去添加智能设备
     */
    public void addSmartDeviceByQRCode() {
        // The scan result comes back to the activity under REQUESTCODE_ADD_SMARTDEVICE.
        DecoderActivity.startActivityForResult((Activity) mContext, REQUESTCODE_ADD_SMARTDEVICE);
    }

    /**
     * 方法功能 ：根据二维码数据是否有效以及MAC是否已经添加给出提示
     */
    public void showSmartDeviceAddDialog(String qrData) {
        if (qrData == null) {
            mDetailView.show(mContext.getString(R.string.qr_data_error));
            return;
        }
        // Expects exactly one '=' with a value after it. For example, "mac=AA BB CC DD" gives the
        // MAC "AABBCCDD" and pre-fills "CCDD". A string with two '=' or ending in '=' splits to a
        // length other than 2 and is rejected.
        String[] datas = qrData.split("=");
        if (datas == null || datas.length != 2 || datas[1] == null) {
            mDetailView.show(mContext.getString(R.string.qr_data_error));
            return;
        }
        String macAddr = datas[1].replace(" ", "");
        String oldContent = macAddr.length() >= 4 ? macAddr.substring(macAddr.length() - 4) : macAddr;//不足4位默认旧内容为mac
        boolean alreadyAdded = judgeIsAdded(macAddr);
        if (alreadyAdded) {
            mDetailView.show(mContext.getString(R.string.device_has_been_added));
            return;
        }
        // Opens the input dialog in add mode, with item id 0 and index -1, so no row update
        // follows the reply.
        showModifyDialog(oldContent, false, macAddr, 0, false, -1);
    }

    /**
     * 方法功能 ：判断设备是否已经添加过
     */
    private boolean judgeIsAdded(String addMac) {
        // Compares MACs exactly and case-sensitively against the current list; an empty or null
        // list counts as not added.
        ArrayList<DeviceBean> deviceBeans = mDetailView.getSmartList();
        if (deviceBeans == null || deviceBeans.size() == 0) {
            return false;
        }
        boolean exist = false;
        for (DeviceBean bean : deviceBeans) {
            if (addMac.equals(bean.getMacaddr())) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * 方法功能 ：通过网络请求去添加智能设备
     */
    private void addSmartDevice(final String name, final String mac, final int uid) {
        // The name must contain a non-space character and no emoji; if it fails either check, the
        // dialog stays open for correction.
        if (TextUtils.isEmpty(name) || name.replace(" ", "").length() == 0) {
            mDetailView.show(mContext.getString(R.string.input_remark));
            return;
        }
        if (AndroidUtil.isEmojiString(name)) {
            mDetailView.show(mContext.getString(R.string.emoji_string));
            return;
        }
        // The reply comes back under SEQ_SMARTDEVICE_ADD and is handled by
        // solveSmartDeviceAddResult.
        mRemarkDialog.dismiss();
        mDetailView.showDialog();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {

            @Override
            public Integer apply(Integer integer) throws Exception {

                Map<String, Object> params = new HashMap<>();
                params.put("device_name", name);
                params.put("mac_addr", mac);
                JSONObject jsonObject = new JSONObject(params);
                String jsonStr = jsonObject.toString();
                Settings setting = new Settings();
                setting.setUid(uid);
                setting.setParams(jsonStr);
                setting.setType(TYPE_SMART_DEVICE_ADD);
                setting.setCompanyId(mCompanyId);
                setting.setCompanyMode(mCompanyId == 0 ? 0 : 1);
                return NetApi.getInstance().onSendSettingCMD(setting, SEQ_SMARTDEVICE_ADD);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer != 0) {
                    mDetailView.dismissDialog();
                    mDetailView.show(mContext.getString(R.string.add_smart_device_error) + "：" + ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));
    }

    /**
     * 方法功能 ：提交修改名称
     */
    public void modifySmartDevice(final String name, final String mac, final int item_id, final int uid) {
        LogUtils.e(null, "modify ： name=" + name + "，mac=" + mac + "，item_id=" + item_id + "，deviceId=" + uid);
        if (TextUtils.isEmpty(name) || name.replace(" ", "").length() == 0) {
            mDetailView.show(mContext.getString(R.string.input_remark));
            return;
        }
        if (AndroidUtil.isEmojiString(name)) {
            mDetailView.show(mContext.getString(R.string.emoji_string));
            return;
        }
        // Stored before sending, so solveModifySmartDevice applies it to the row only after a
        // successful reply.
        mNewSmartName = name;
        mRemarkDialog.dismiss();
        mDetailView.showDialog();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {

            @Override
            public Integer apply(Integer integer) throws Exception {

                Map<String, Object> params = new HashMap<>();
                // The smart device is identified by both item_id and mac_addr, sent with the new
                // name.
                params.put("item_id", item_id);
                params.put("mac_addr", mac);
                params.put("device_name", name);
                JSONObject jsonObject = new JSONObject(params);
                String jsonStr = jsonObject.toString();
                Settings setting = new Settings();
                setting.setUid(uid);
                setting.setParams(jsonStr);
                setting.setType(MyDeviceDetailPresenter.TYPE_SMART_DEVICE_MODIFY);
                setting.setCompanyId(mCompanyId);
                setting.setCompanyMode(mCompanyId == 0 ? 0 : 1);
                return NetApi.getInstance().onSendSettingCMD(setting, MyDeviceDetailPresenter.SEQ_MODIFY_SMART_DEVICE);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer != 0) {
                    mDetailView.dismissDialog();
                    mDetailView.show(mContext.getString(R.string.modify_outter_device_error) + "：" + ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));
    }

    /**
     * 方法功能:打开机器人密码页面
     */
    public void openRobotPassword() {
        // mCompanyId is passed as it is, which is -1 when no company record was found.
        SecureActivity.startActivity(mContext, mDetailView.getDeviceInfo().getUid(), mCompanyId);
    }

    /**
     * 方法功能:获取设备电量对应的电量图标
     *
     * @param battery 电量
     * @return 对应的图标
     */
    public int getBatteryStatusImage(int battery) {
        // Levels 0–20, 21–45, 46–70 and 71–93 map to icons 01 to 04; anything above 93 or below 0
        // gets icon 05. For example, 50 gives battery03_icon and 94 gives battery05_icon.
        if (battery <= 20 && battery >= 0) {
            return R.mipmap.battery01_icon;
        } else if (battery > 20 && battery <= 45) {
            return R.mipmap.battery02_icon;
        } else if (battery > 45 && battery <= 70) {
            return R.mipmap.battery03_icon;
        } else if (battery > 70 && battery <= 93) {
            return R.mipmap.battery04_icon;
        } else {
            return R.mipmap.battery05_icon;
        }
    }

    public void gotoSmartDevice(DeviceBean deviceBean, int type) {

    }
}
