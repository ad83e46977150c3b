/*
 * Runs the robot eye screen: it builds the circle menu list, swaps the menu fragments, and sends
 * volume and light commands to the current device through NetApi, with the network work on the io
 * scheduler and the results on the main thread. Changing the volume takes two round trips.
 * getRobotVolumn stores the direction in mOperateIsAdd and asks for the current volume. When that
 * reply is passed to solveCmdResult, it goes on to solveVolumnResponse, and then volumnChange
 * sends a one-step set request. Light, recording and capture state live in the view, which this
 * presenter updates as replies arrive, and permission outcomes lead back to captureImage or
 * recordVideo.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye;

import io.reactivex.Flowable;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.robot.newrobot.RobotMainActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.EyeMenuBean;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.PermissionRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VeldevelEyePresenter extends BasePresenter implements PermissionRequestUtil.PermissionRequestListener {
    /**
     * Marker for "no fragment currently shown"; switchFragment skips hiding the old fragment when
     * it sees this value.
     */
    public static final int DEFAULT_FRAGMENT = -1;
    /**
     * Command type codes sent in Settings and matched against SettingParams.getType() in
     * solveCmdResult; the get request and get response types both lead to solveVolumnResponse.
     */
    public static final int VELDEVEL_VOLUME_GET_REQUEST_CMD = 1050640;
    public static final int VELDEVEL_VOLUME_GET_RESPONSE_CMD = 1050641;
    public static final int VELDEVEL_VOLUME_SET_REQUEST_CMD = 1050642;
    /**
     * Used both as the outgoing command type and, in a reply, as the new light state: LIGHT_OPEN
     * means on and LIGHT_CLOSE means off.
     */
    public static final int LIGHT_OPEN = 0x200004;
    public static final int LIGHT_CLOSE = 0x200005;
    /**
     * Request codes matched in onPermissionReqResult to choose between capturing an image and
     * recording video.
     */
    public static final int CODE_EYE_CAPTURE_PERMISSION_REQUEST = 1005;
    public static final int CODE_EYE_RECORDVIDEO_PERMISSION_REQUEST = 1006;
    private IVeldevelEyeView mEyeView;
    /**
     * Volume direction set by getRobotVolumn and read later by volumnChange, solveVolumnResponse
     * and the set-reply message; a second press before the reply arrives replaces it.
     */
    private boolean mOperateIsAdd = false;


    public VeldevelEyePresenter(IVeldevelEyeView veldevelEyeView, Context context) {
        super(context);
        mEyeView = veldevelEyeView;
    }

    /**
     * The menu is built and its first fragment shown before the activity switches to sensor-driven
     * orientation.
     */
    public void doInit() {
        initMenu();
        setParentOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Casts mContext, so the presenter must be created with an Activity as its context.
     */
    public void setParentOrientation(int orientation) {
        ((Activity) mContext).setRequestedOrientation(orientation);
    }

    /**
     * Makes one bean for each entry of EYE_MENU_IMAGE_SELECTED and takes its name from
     * EYE_MENU_NAME at the same index, so the name array must be at least as long; only the first
     * bean starts checked.
     */
    private void initMenu() {
        ArrayList<EyeMenuBean> menuBeanArrayList = new ArrayList<>();
        for (int i = 0; i < Constant.EYE_MENU_IMAGE_SELECTED.length; i++) {
            EyeMenuBean menuBean = new EyeMenuBean();
            menuBean.isChecked = i == 0;
            menuBean.menuName = Constant.EYE_MENU_NAME[i];
            menuBeanArrayList.add(menuBean);
        }
        mEyeView.setMenuList(menuBeanArrayList);
        // Shows fragment 0, passing the view's current index as the old index; if that index is
        // DEFAULT_FRAGMENT, nothing is hidden.
        switchFragment(mEyeView.getPortMenuIndex(), 0);
    }

    public void onMenuListItemClick(int position) {
        // A click on the menu that is already shown does nothing.
        if (mEyeView.getPortMenuIndex() != position) {
            mEyeView.notifyMenuData(position);
            // The port index is read after notifyMenuData and passed as the old index;
            // switchFragment stores the new index itself.
            switchFragment(mEyeView.getPortMenuIndex(), position);
        }
    }

    /**
     * 切换界面
     *
     * @param oldIndex 当前显示的界面索引，DEFAULT_FRAGMENT 表示没有
     * @param newIndex 要显示的界面索引
     */
    private void switchFragment(int oldIndex, int newIndex) {
        // The index is stored before the transaction, and newIndex must be a valid position in the
        // fragment array.
        mEyeView.setPortMenuIndex(newIndex);
        Fragment[] fragments = mEyeView.getMenuFragList();
        FragmentTransaction transaction = ((FragmentActivity) mContext).getSupportFragmentManager()
                .beginTransaction();
        // The first time a fragment is shown it is added into menu_fragment_layout; after that it
        // is only shown again. For example, going from 0 to 2 when 2 was never added hides 0, then
        // adds and shows 2.
        if (!fragments[newIndex].isAdded()) {
            if (oldIndex != DEFAULT_FRAGMENT) {
                transaction.hide(fragments[oldIndex]);
            }
            transaction.add(R.id.menu_fragment_layout, fragments[newIndex])
                    .show(fragments[newIndex]);
        } else {
            if (oldIndex != DEFAULT_FRAGMENT) {
                transaction.hide(fragments[oldIndex]);
            }
            transaction.show(fragments[newIndex]);
        }
        // commit schedules the transaction, so the fragment change happens after this method
        // returns.
        transaction.commit();
    }

    /**
     * Does not change the volume itself: it records the direction and asks the device for its
     * current volume. The direction is stored even when the method returns early because no device
     * is known.
     */
    public void getRobotVolumn(boolean isAdd) {
        mOperateIsAdd = isAdd;
        if (mEyeView.getCallBack() == null || mEyeView.getCallBack().getDeviceInfo() == null) {
            LogUtils.e(null, "未获取到当前设备!! device=" + (mEyeView.getCallBack() == null ? "callback null" : "device null"));
            return;
        }
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                Settings setting = new Settings();
                setting.setUid(mEyeView.getCallBack().getDeviceInfo().getUid());
                HashMap<String, String> params = new HashMap<>();
                // An empty map serialises to "{}", so the get request carries no parameters.
                JSONObject jsonObject = new JSONObject(params);
                setting.setParams(jsonObject.toString());
                setting.setType(VeldevelEyePresenter.VELDEVEL_VOLUME_GET_REQUEST_CMD);
                setting.setCompanyId(RobotMainActivity.mCompanyId);
                setting.setCompanyMode(1);
                Log.i("BasePresenter", "setting:" + setting.toString());
                // onSendSettingCMD returns a status code; 0 means the command was sent, and the
                // volume itself arrives later through solveCmdResult.
                return NetApi.getInstance().onSendSettingCMD(setting, AndroidUtil.getSEQ());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                LogUtils.e(null, "integer=" + integer);
                if (integer != 0) {
                    mEyeView.show(mContext.getString(R.string.get_video_volumn_error) + "：" + ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));
    }

    /**
     * Computes one step from the reported volume, kept within 0 to maxVolumn. Example: current 5,
     * max 10, adding sends 6; current 10 while adding still sends 10.
     */
    public void volumnChange(final int currentVolumn, final int maxVolumn) {
        if (mEyeView.getCallBack() == null || mEyeView.getCallBack().getDeviceInfo() == null) {
            LogUtils.e(null, "未获取到当前设备!! device=" + (mEyeView.getCallBack() == null ? "callback null" : "device null"));
            return;
        }
        DataStatisticsUtil.writeFunctionToDB(7, 1803, mContext);
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                int vol = currentVolumn;
                if (mOperateIsAdd) {
                    if (currentVolumn < maxVolumn) {
                        vol += 1;
                    }
                } else {
                    if (currentVolumn > 0) {
                        vol -= 1;
                    }
                }
                Map<String, Object> params = new HashMap<>();
                // Sent as {"volume": vol}.
                params.put("volume", vol);
                JSONObject jsonObj = new JSONObject(params);
                String param = jsonObj.toString();
                //组装
                Settings settings = new Settings();
                settings.setParams(param);
                settings.setType(VELDEVEL_VOLUME_SET_REQUEST_CMD);
                settings.setUid(mEyeView.getCallBack().getDeviceInfo().getUid());
                settings.setCompanyId(RobotMainActivity.mCompanyId);
                settings.setCompanyMode(1);
                return NetApi.getInstance().onSendSettingCMD(settings, AndroidUtil.getSEQ());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer != 0) {
                    mEyeView.show(mContext.getString(R.string.volumn_operate_failed) + "：" + ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));
    }

    /**
     * Takes the light's current state and requests the opposite. The view's light flag is not
     * changed here; solveLightResult updates it when the device replies.
     */
    public void lightSwitch(boolean mLightIsOn) {
        if (mEyeView.getCallBack() == null || mEyeView.getCallBack().getDeviceInfo() == null) {
            LogUtils.e(null, "未获取到当前设备!! device=" + (mEyeView.getCallBack() == null ? "callback null" : "device null"));
            return;
        }
        DataStatisticsUtil.writeFunctionToDB(7, 1802, mContext);
        // Declared final so the anonymous mapper can capture it.
        final boolean tempOpen = !mLightIsOn;
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                Settings setting = new Settings();
                setting.setUid(mEyeView.getCallBack().getDeviceInfo().getUid());
                setting.setType(tempOpen ? LIGHT_OPEN : LIGHT_CLOSE);
                setting.setParams("{}");
                setting.setCompanyId(RobotMainActivity.mCompanyId);
                setting.setCompanyMode(1);
                return NetApi.getInstance().onSendSettingCMD(setting, AndroidUtil.getSEQ());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer != 0) {
                    mEyeView.show(mContext.getString(R.string.light_operate_failed) + "：" + ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));
    }

    public void recordVideo() {
        // Works as a toggle: if a recording is running, stopRecordVideo ends it and nothing new
        // starts.
        if (stopRecordVideo()) return;
        DataStatisticsUtil.writeFunctionToDB(7, 1800, mContext);
        if (mEyeView.getVideoState().isVideoPlaying()) {
            if (AndroidUtil.isStorageAvailable()) {
                mEyeView.getVideoState().doRecordVideo();
                // Both icons are chosen from isRecordingVideo after doRecordVideo, so they show
                // the recorder's real state; the record item sits at circle-menu index 3 on desk
                // robots and 4 otherwise.
                mEyeView.getCircleMenu().repleaseIcon(mEyeView.getVideoState().isRecordingVideo() ? R.mipmap.eye_menu_record1 : R.mipmap.eye_menu_record, mEyeView.isDeskRobot() ? 3 : 4);
                mEyeView.getVideoState().getLandRecordBtn().setImageResource(mEyeView.getVideoState().isRecordingVideo() ? R.mipmap.land_record_focus : R.mipmap.land_record);
            } else {
                mEyeView.show(mContext.getString(R.string.no_enough_storage));
            }
        } else {
            mEyeView.show(mContext.getString(R.string.please_start_video_first));
        }
    }

    /**
     * Returns true only when it actually stopped a recording, which lets recordVideo tell a stop
     * from a start.
     */
    public boolean stopRecordVideo() {
        if (mEyeView.getVideoState().isRecordingVideo()) {
            LogUtils.e(null, "停掉视频录制");
            mEyeView.getVideoState().stopRecordVideo();
            mEyeView.getCircleMenu().repleaseIcon(mEyeView.getVideoState().isRecordingVideo() ? R.mipmap.eye_menu_record1 : R.mipmap.eye_menu_record, mEyeView.isDeskRobot() ? 3 : 4);
            mEyeView.getVideoState().getLandRecordBtn().setImageResource(mEyeView.getVideoState().isRecordingVideo() ? R.mipmap.land_record_focus : R.mipmap.land_record);
            return true;
        }
        return false;
    }

    public void captureImage() {
        if (mEyeView.getVideoState().isVideoPlaying()) {
            mEyeView.getVideoState().doRecordImage();
            // The usage record is written only when a capture is actually attempted.
            DataStatisticsUtil.writeFunctionToDB(7, 1801, mContext);
        } else {
            mEyeView.show(mContext.getString(R.string.please_start_video_first));
        }
    }

    /**
     * A transport error ends processing. Replies that are not SettingParams are ignored.
     * processError runs for every type before dispatch, and a reply whose params report a failure
     * is not dispatched.
     */
    public void solveCmdResult(JniResponse jniresponse) {
        // A non-zero transport result is shown as an error and ends processing.
        if (jniresponse.getResult() != 0) {
            mEyeView.show(ErrorMsgManager.getString(mContext, jniresponse.getResult()));
            return;
        }
        if (jniresponse.getObj() == null || !(jniresponse.getObj() instanceof SettingParams)) {
            return;
        }
        SettingParams settingParams = (SettingParams) jniresponse.getObj();
        //处理错误码
        processError(settingParams);
        // processError has already shown any message; this check parses the params again so that
        // failed replies are not dispatched. Both treat a missing "result" as 1, which means
        // success.
        if (isFailedResult(settingParams)) {
            return;
        }
        if (settingParams.getType() == VELDEVEL_VOLUME_GET_REQUEST_CMD || settingParams.getType() == VELDEVEL_VOLUME_GET_RESPONSE_CMD) {
            LogUtils.e(null, "音量获取：jniresponse=" + jniresponse.toString());
            solveVolumnResponse(settingParams);
        } else if (settingParams.getType() == LIGHT_CLOSE || settingParams.getType() == LIGHT_OPEN) {//灯光
            LogUtils.e(null, "调节灯光：jniresponse=" + jniresponse.toString());
            solveLightResult(settingParams.getType());
        } else if (settingParams.getType() == VELDEVEL_VOLUME_SET_REQUEST_CMD) {//设置
            LogUtils.e(null, "音量设置：jniresponse=" + jniresponse.toString());
            // The message is chosen from mOperateIsAdd as it stands when the reply arrives.
            mEyeView.show(mContext.getString(mOperateIsAdd ? R.string.volumn_add : R.string.volumn_reduce));

        }
    }

    /**
     * "result" defaults to 1 and "error_code" to 0. When result is not 1 and error_code is
     * negative, error_code is shown instead: {"result":0,"error_code":-3} shows the message for
     * -3, while {"result":0} shows the message for 0. Params that fail to parse are logged and
     * ignored.
     */
    private void processError(SettingParams settingParams) {
        if (settingParams != null) {
            String params = settingParams.getParams();
            if (params != null) {
                try {
                    JSONObject paramsJSON = new JSONObject(params);
                    int result = paramsJSON.optInt("result", 1);
                    int errorCode = paramsJSON.optInt("error_code", 0);
                    if (result != 1) {
                        //获取错误码
                        if (errorCode < 0) {
                            result = errorCode;
                        }
                        mEyeView.show(ErrorMsgManager.getString(mContext, result));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Null or unparsable params count as success, so those replies still go on to dispatch.
     */
    private boolean isFailedResult(SettingParams settingParams) {
        String params = settingParams.getParams();
        if (params == null) {
            return false;
        }
        try {
            return new JSONObject(params).optInt("result", 1) != 1;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * "volume" defaults to 0, but "max_volume" is required; if it is missing, getInt throws and
     * the reply is dropped. Example: volume 7, max 15, adding calls volumnChange, which sends 8,
     * while volume 15 with max 15 only shows the at-maximum toast.
     */
    private void solveVolumnResponse(SettingParams settingParams){
        //展示当前音量
        try {
            JSONObject json = new JSONObject(settingParams.getParams());
            final int volume = json.optInt("volume");
            final int maxVolume = json.getInt("max_volume");
            if (volume == maxVolume && mOperateIsAdd) {
                mEyeView.show(mContext.getString(R.string.volumn_is_max));
            } else if (volume == 0 && !mOperateIsAdd) {
                mEyeView.show(mContext.getString(R.string.volumn_is_min));
            } else {
                volumnChange(volume, maxVolume);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The light item is circle-menu index 2; the view flag, that icon, the landscape button and
     * the toast all follow the reply type.
     */
    private void solveLightResult(int type) {
        mEyeView.setLightOpen(type == LIGHT_OPEN);
        mEyeView.getCircleMenu().repleaseIcon(type == LIGHT_OPEN ? R.mipmap.eye_menu_light1 : R.mipmap.eye_menu_light, 2);
        mEyeView.getVideoState().getLandLightBtn().setImageResource(type == LIGHT_OPEN ? R.mipmap.land_light_on : R.mipmap.land_light_off);
        mEyeView.show(type == LIGHT_OPEN ? mContext.getString(R.string.light_is_up) : mContext.getString(R.string.light_is_off));
    }

    public void solvePermissionRequest(int requestCode, int[] grantResults) {
        // This presenter is passed as the listener, and onPermissionReqResult handles the outcome.
        PermissionRequestUtil.solvePermissionRequest(this, requestCode, grantResults);
    }

    @Override
    public void onPermissionReqResult(int requestCode, boolean grant) {
        // On a grant, the action that needed the permission runs again; request codes other than
        // the two handled here are ignored.
        if (requestCode == VeldevelEyePresenter.CODE_EYE_CAPTURE_PERMISSION_REQUEST) {
            if (grant) {
                captureImage();
            } else {
                mEyeView.show(mContext.getString(R.string.permission_is_deny));
            }
        } else if (requestCode == VeldevelEyePresenter.CODE_EYE_RECORDVIDEO_PERMISSION_REQUEST) {
            if (grant) {
                recordVideo();
            } else {
                mEyeView.show(mContext.getString(R.string.permission_is_deny));
            }
        }
    }
}
