/*
 * Drives the "me" screen: it builds the menu rows from parallel constant arrays, loads the
 * signed-in user and their avatar, and turns menu taps into activity launches. Database lookups
 * and the token request run on the io scheduler and report back on the main thread through the
 * view interface, and each subscription is added to the inherited mDisposable. A tapped row
 * position has to be mapped back to an index in the constant arrays by skipping the same entries
 * that initMenuItem dropped, so both methods share leftOut. Most menu targets are started only
 * after getCurrentDeviceInfo has attached the chosen robot record to the intent.
 */
package com.veldevel.sanlink.app.main.me;

import com.veldevel.sanlink.util.ServerHost;
import io.reactivex.functions.Action;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import org.reactivestreams.Subscription;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.common.account.login.LoginActivity;
import com.veldevel.sanlink.app.main.me.mps.MPSManager;
import com.veldevel.sanlink.app.main.me.mps.util.MPSUtils;
import com.veldevel.sanlink.app.main.me.mydevices.MyDeviceActivity;
import com.veldevel.sanlink.app.main.me.myfriends.MyFriendsActivity;
import com.veldevel.sanlink.app.main.me.myinfo.MyInfoActivity;
import com.veldevel.sanlink.app.main.me.myinfo.myqrcode.MyQRCodeActivity;
import com.veldevel.sanlink.app.main.me.myphoto.MyPhotoActivity;
import com.veldevel.sanlink.app.main.me.mysetting.MySettingActivity;
import com.veldevel.sanlink.app.main.me.mysupport.MySupportActivity;
import com.veldevel.sanlink.app.main.me.smartforum.MySmartActivity;
import com.veldevel.sanlink.app.main.me.wxpay.MemberCenterActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.MenuItem;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.PermissionRequestUtil;
import com.veldevel.sanlink.entity.DACode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the permission listener so that PermissionRequestUtil, given this instance in
 * solvePermissionRequest, can call back onPermissionReqResult.
 */
public class MyCenterPresenter extends BasePresenter implements PermissionRequestUtil.PermissionRequestListener {

    /**
     * The only request code that onPermissionReqResult acts on; any other code falls through the
     * switch and is ignored.
     */
    public static final int CODE_MYCENTER_PERMISSION = 9001;
    private IMyCenterView mMyCenterView;
    private FriendDBManager mFriendDbManager;
    private MPSManager mMPSManager;
    /**
     * Written on the io thread in initToken and read on the main thread when the stream completes;
     * it keeps the result of the latest request and is null until one has returned.
     */
    private List<Map<String, Object>> mTokenList;

    public MyCenterPresenter(Context context, IMyCenterView myCenterView) {
        super(context);
        this.mMyCenterView = myCenterView;
        mFriendDbManager = FriendDBManager.getInstance(mContext);
        mMPSManager = MPSManager.getInstance(context);
    }

    /**
     * Builds only the menu; the user record is loaded separately through reloadData.
     */
    public void doInit() {
        LogUtils.e(null, "initData");
        this.initMenuItem();
    }

    public void reloadData() {
        getLoginUser();
    }

    public void initMenuItem() {
        ArrayList<MenuItem> menuItemList = new ArrayList<>();
        // The name array sets the row count, and the image array is read at the same index, so it
        // must be at least as long.
        for (int i = 0; i < Constant.MYCENTER_MENU_NAME.length; i++) {
            MenuItem item = new MenuItem();
            item.menuLogo = Constant.MYCENTER_MENU_IMAGE[i];
            item.menuNameId = Constant.MYCENTER_MENU_NAME[i];
            // The item is built before this check, so a left-out entry is simply not added and
            // every later row shifts up by one.
            if (leftOut(i)) {
                continue;
            } else if (item.menuNameId == R.string.mycenter_my_investment) {
                SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
                // The reminder shows until the "investment" flag is stored as true, which
                // clickmenuItem does on the first tap of that entry; with the default false, a
                // fresh install shows it.
                item.isReminder = SharedPreferencesUtil.getInstance().getValue("investment", false) ? false : true;
            }
            menuItemList.add(item);
        }

        mMyCenterView.setMenuList(menuItemList);
    }

    /** Whether the menu leaves out its entry i: the member centre in the nano build. */
    private static boolean leftOut(int i) {
        // Matches on the image id rather than the name id, so it drops whichever entry uses the
        // member centre image.
        return Constant.isNanoVersion && Constant.MYCENTER_MENU_IMAGE[i] == R.mipmap.member_center;
    }

    public void getLoginUser() {
        // The value 1 is ignored; the one-element stream only moves the database query onto the io
        // thread and the result back to the main thread.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, UserInfo>() {
                    @Override
                    public UserInfo apply(Integer integer)
                            throws Exception {
                        UserInfo userInfo = mFriendDbManager.queryByUid(CommonUtil.getUid(mContext), mContext);
                        // With no local record the view still gets a placeholder that carries only
                        // the uid, and a base-info fetch is started through NetApi without waiting
                        // for its result.
                        if (null == userInfo) {
                            userInfo = new UserInfo();
                            userInfo.setUid(CommonUtil.getUid(mContext));
                            LogUtils.e(null, "找不到用户" + CommonUtil.getUid(mContext));
                            NetApi.getInstance().onGetMyBaseInfo();
                        }
                        return userInfo;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfo>() {
                    @Override
                    public void accept(UserInfo userInfo) throws Exception {
                        mMyCenterView.setUserInfo(userInfo);
                    }
                }));
    }

    private void getCurrentDeviceInfo(final Intent intent) {
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, UserInfo>() {
                    @Override
                    public UserInfo apply(Integer integer) throws Exception {
                        SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
                        // -9999 is the default when no robot has been chosen; it is also the uid
                        // given to the placeholder below.
                        int choosenRobotUid = SharedPreferencesUtil.getInstance().getValue("choosen_robot_uid", -9999);
                        List<UserInfo> robotList = mFriendDbManager.queryAllRobot(mContext);
                        UserInfo userInfo = null;
                        // A chosen uid that matches no robot leaves index at 0, so the first robot
                        // is used; for stored uid 5 and robots with uids 3 and 7, the record with
                        // uid 3 is returned.
                        if (robotList != null && robotList.size() != 0) {
                            int index = 0;
                            for (int i = 0, len = robotList.size(); i < len; i++) {
                                if (choosenRobotUid == robotList.get(i).getUid()) {
                                    index = i;
                                    break;
                                }
                            }
                            userInfo = robotList.get(index);
                        } else {
                            // A null or empty robot list still yields a record, so the activity is
                            // always started, with a placeholder whose uid is -9999.
                            userInfo = new UserInfo();
                            userInfo.setUid(-9999);
                        }
                        return userInfo;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfo>() {
                    @Override
                    public void accept(UserInfo userInfo) throws Exception {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("device_info", userInfo);
                        intent.putExtras(bundle);
                        // Runs on the main thread once the lookup finishes, so the activity opens
                        // only after the extra has been attached.
                        mContext.startActivity(intent);
                    }
                }));
    }

    /**
     * 加载用户头像
     *
     * @param uid
     */
    public void loadUserPhoto(int uid, long currentAvatarId) {
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            LogUtils.e(null, "设备外存储未挂载");
            return;
        }
        SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
        // The default -999 differs from any real stored id, so on the first call the loader is
        // told the avatar changed.
        long lastAvatarId = SharedPreferencesUtil.getInstance().getValue("last_avatar_id", -999L);
        mMyCenterView.getPhotoView().setTag(R.id.image_cache_key, MyCenterFragment.class.getName());
        // The last argument is true only when the avatar id differs from the one stored by the
        // previous call.
        NewBitmapManager.loadBitmapForAvatar(mContext, uid, currentAvatarId, R.mipmap.avatar_default_icon, mMyCenterView.getPhotoView(), (lastAvatarId != currentAvatarId));
        // The new id is stored after the load call, so the next call with the same id passes
        // false.
        if (lastAvatarId != currentAvatarId) {
            SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
            SharedPreferencesUtil.getInstance().putValue("last_avatar_id", currentAvatarId);
            SharedPreferencesUtil.getInstance().commit();
        }
    }

    public void solvePermissionRequest(int requestCode, int[] grantResults) {
        // The utility turns the raw grant results into a single boolean and calls back
        // onPermissionReqResult on this presenter.
        PermissionRequestUtil.solvePermissionRequest(this, requestCode, grantResults);
    }

    @Override
    public void onPermissionReqResult(int requestCode, boolean result) {
        switch (requestCode) {
            case CODE_MYCENTER_PERMISSION:
                if (result) {
                    // Reads uid and avatar id from the user held by the view, so setUserInfo must
                    // already have been called.
                    loadUserPhoto(mMyCenterView.getUserInfo().getUid(), mMyCenterView.getUserInfo().getAvatarId());
                } else {
                    mMyCenterView.show(mContext.getString(R.string.permission_is_deny));
                }
                break;
        }
    }

    /**
     * 设置标头的用户昵称
     */
    public void setUserNickName() {
        mMyCenterView.getNickNameTv().setText(mMyCenterView.getUserInfo().getNickname());
        // Shows the account prefixed with "ID:", for example "ID:abc" for account "abc".
        mMyCenterView.getAccountTv().setText(String.format("ID:%s", new Object[]{mMyCenterView.getUserInfo().getAccount()}));
    }

    /**
     * 点击菜单
     *
     * @param itemPosition
     */
    public synchronized void clickmenuItem(int itemPosition) {
        Intent intent = null;
        // The position is the row shown: the entries that initMenuItem leaves out before it are counted in.
        for (int i = 0; i <= itemPosition; i++) {
            // The loop bound uses the updated position, so later entries are checked too; in the
            // nano build with the member centre at index 2, row 3 moves to 4 at i=2 and maps to
            // array index 4, while row 1 stays 1.
            if (leftOut(i)) {
                itemPosition++;
            }
        }
        // Dispatch is by the string id at the mapped index, so reordering the constant arrays does
        // not change which branch handles an entry.
        int nameId = Constant.MYCENTER_MENU_NAME[itemPosition];
        if (nameId == R.string.mycenter_my_forum) {
            intent = new Intent(mContext, MySmartActivity.class);
            intent.putExtra("title", mContext.getString(R.string.smart_forum));
            // Adds the forum url, login flag and account extras; the intent then still goes
            // through the device lookup below.
            clickSmartForum(intent);
            DataStatisticsUtil.writeFunctionToDB(DACode.Me.ME, DACode.Me.FUNCTION_SMART, mContext);
        } else if (nameId == R.string.smartlife_helper) {
            // The target class comes from a third parallel array, read at the same mapped index.
            intent = new Intent(mContext, Constant.MYCENTER_MENU_TARGET[itemPosition]);
        } else if (nameId == R.string.my_erweima_text) {
            // Starts its own activity and leaves intent null, so no device lookup follows.
            MyQRCodeActivity.startActivity(mContext);
        } else if (nameId == R.string.mycenter_my_photos) {
            intent = new Intent(mContext, MyPhotoActivity.class);
            DataStatisticsUtil.writeFunctionToDB(DACode.Me.ME, DACode.Me.FUNCTION_ALBUM, mContext);
        } else if (nameId == R.string.pay_title) {
            intent = new Intent(mContext, MemberCenterActivity.class);
            DataStatisticsUtil.writeFunctionToDB(DACode.Me.ME, DACode.Me.FUNCTION_MEMBER_CENTER, mContext);
        } else if (nameId == R.string.mycenter_my_support) {
            intent = new Intent(mContext, MySupportActivity.class);
        } else if (nameId == R.string.mycenter_my_shpping_all) {
            // Opens the web page directly and returns, so the shop entry never gets the device
            // extra.
            Intent intent1 = new Intent(mContext, MySmartActivity.class);
            intent1.putExtra("url", ServerHost.of("http://store.example"));
            intent1.putExtra("title", mContext.getString(R.string.mycenter_my_shpping_all));
            mContext.startActivity(intent1);
            DataStatisticsUtil.writeFunctionToDB(DACode.Me.ME, DACode.Me.FUNCTION_VELDEVEL_MALL, mContext);
            return;
        } else if (nameId == R.string.mycenter_my_settings) {
            intent = new Intent(mContext, MySettingActivity.class);
            DataStatisticsUtil.writeFunctionToDB(DACode.Me.ME, DACode.Me.FUNCTION_SYSTEM, mContext);
        } else if (nameId == R.string.mycenter_my_investment) {
            Intent intent1 = new Intent(mContext, MySmartActivity.class);
            intent1.putExtra("url", ServerHost.of("https://oss.cloud.example/zs/index.html"));
            intent1.putExtra("title", mContext.getString(R.string.mycenter_my_investment));
            mContext.startActivity(intent1);
            DataStatisticsUtil.writeFunctionToDB(DACode.Me.ME, DACode.Me.FUNCTION_INVESTMENT, mContext);
            // The flag is stored and the menu rebuilt so that the investment reminder disappears
            // right away.
            SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
            SharedPreferencesUtil.getInstance().putValue("investment", true);
            SharedPreferencesUtil.getInstance().commit();
            initMenuItem();
            return;
        }
        // Intent stays null for the QR code entry and for any string id not matched above.
        if (intent != null) {
            getCurrentDeviceInfo(intent);
        }
    }


    /**
     * 根据应用渠道选择论坛服务器地址
     */
    public String getSmartForumServerIP() {
        // The default address is kept when the store code matches neither value or when the
        // package lookup fails.
        String forumServerIP = ServerHost.of("http://bbs-zh.cloud.example:88/");
        try {
            int appStore = AndroidUtil.getAppStore(mContext);
            if (appStore == 102105344) {
                forumServerIP = ServerHost.of("http://203.0.113.10:29283/");
            } else if (appStore == 102170880) {
                forumServerIP = ServerHost.of("http://10.10.19.200/bbs/");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("BasePresenter", "getSmartForumServerIP: NameNotFoundException");
            ThrowableExtension.printStackTrace(e);
        }
        Log.i("BasePresenter", "getSmartForumServerIP: " + forumServerIP);
        return forumServerIP;
    }

    /**
     * 点击论坛，并传递语言版本参数
     *
     * @param intent
     */
    private void clickSmartForum(Intent intent) {
        String language;
        // Chinese is sent only on a Chinese locale outside the nano build; every other case gets
        // "en".
        if (AndroidUtil.isChinese(mContext) && !Constant.isNanoVersion) {
            language = "zh";
        } else {
            language = "en";
        }
        String baseIp = getSmartForumServerIP();
        // The language is appended as a query string directly after the address returned by
        // getSmartForumServerIP.
        intent.putExtra("url", baseIp + "?language=" + language);
        intent.putExtra("login", true);
        // The account extra is added only when the view already holds a user.
        if (mMyCenterView.getUserInfo() != null) {
            intent.putExtra("account", mMyCenterView.getUserInfo().getAccount());
        }
    }


    /**
     * 打开我的个人信息界面
     */
    public void goMyInfo() {
        // Without a user or account it reloads the user instead of opening the page, so the user
        // has to tap again after the data arrives.
        if (null == mMyCenterView.getUserInfo() || TextUtils.isEmpty(mMyCenterView.getUserInfo().getAccount())) {
            reloadData();
        } else {
            Intent intent = new Intent(mContext, MyInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("userinfo", mMyCenterView.getUserInfo());
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    /**
     * 打开我的朋友界面
     */
    public void goMyFriends() {
        Intent intent = new Intent(mContext, MyFriendsActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 打开设备界面
     */
    public void goMyDevices() {
        Intent intent = new Intent(mContext, MyDeviceActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 用户未登陆
     */
    public void goLogin() {
        mMyCenterView.show(mContext.getString(R.string.please_relogin));
        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);
        ((Activity) mContext).finish();
    }

    /**
     * 初始化Token
     */
    public void initToken(final Intent intent) {
        // The dialog is shown before the request; in the completion handler onSuccess runs before
        // the token is checked.
        mMyCenterView.showDialog();
        // An empty stream runs its work in doOnSubscribe on the io thread and then only completes,
        // which moves control to doOnComplete on the main thread.
        mDisposable.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        Map<String, String> map = new HashMap<>();
                        map.put("grant_type", "authorization_code");
                        mPreference.readSharedPreferences(mContext);
                        // The user name starts from the stored preference and is replaced by the
                        // local record's account when that record exists.
                        map.put("user_name", mPreference.getValue("user", ""));
                        UserInfo userInfo = mFriendDbManager.queryByUid(CommonUtil.getUid(mContext));
                        if (userInfo != null) {
                            map.put("user_name", userInfo.getAccount());
                        }
                        // The stored password is sent only after passing through
                        // MPSUtils.getByteMD5_32, never as stored.
                        map.put("password", MPSUtils.getByteMD5_32((mPreference.getValue("password", "").getBytes())));
                        Log.i("BasePresenter", "获取Token时传递的参数user_name:account");
                        if (!map.isEmpty()) {
                            String json = new JSONObject(map).toString();
                            // Posts the JSON body to the token path on the MPS server address and
                            // keeps the returned list in the shared field.
                            mTokenList = mMPSManager.getJsonData(mMPSManager.getMPSServerIP() + "/api/v1/qlink/admin/authorize/token", json, 8);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        mMyCenterView.onSuccess();
                        // Only the first map of the list is read; a non-empty token there is saved
                        // and the target activity started.
                        if (mTokenList != null && mTokenList.size() > 0) {
                            if (!TextUtils.isEmpty((String) mTokenList.get(0).get("token"))) {
                                Log.i("BasePresenter", "run: mTokenList:" + mTokenList.size());
                                mMPSManager.saveMpsToken((String) mTokenList.get(0).get("token"));
                                mContext.startActivity(intent);
                            } else {
                                // Codes 401, 500, 400 and 300 each map to a message; any other
                                // code shows none.
                                int errorCode = (int) mTokenList.get(0).get("errorCode");
                                switch (errorCode) {
                                    case 401:
                                        mMyCenterView.onFailed(mContext.getString(R.string.mps_username_or_pwd_error));
                                        break;
                                    case 500:
                                        mMyCenterView.onFailed(mContext.getString(R.string.mps_get_token_mps_server_error));
                                        break;
                                    case 400:
                                        mMyCenterView.onFailed(mContext.getString(R.string.no_permission));
                                        break;
                                    case 300:
                                        mMyCenterView.onFailed(mContext.getString(R.string.mps_get_token_out_of_data));
                                        break;
                                }
                            }
                        } else {
                            // A null or empty result is reported as the server not being found.
                            mMyCenterView.hideDialog();
                            mMyCenterView.onFailed(mContext.getString(R.string.mps_not_find_server));
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors thrown while building or sending the request arrive here on the
                        // main thread.
                        mMyCenterView.onFailed("初始化token信息异常");
                        Log.i("BasePresenter", "accept: " + throwable.getMessage());
                    }
                })
                .onErrorResumeNext(Flowable.empty())
                .subscribe());
    }

    public void openRobots() {
        // Opens the device screen through its own static starter, with no device lookup.
        MyDeviceActivity.startActivity(mContext);
    }

    public void openQRCode() {
        MyQRCodeActivity.startActivity(mContext);
    }
}
