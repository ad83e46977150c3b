/*
 * Declares what a robot main screen must provide: switching between the voice-command and Eye
 * fragments, handling a device change and a robot-type check, and reporting orientation and video
 * playback. It also has getters and setters for its widgets, the selected device, the user, the
 * company id, the current fragment and the device list dialog. It extends ShowToastImpl, so
 * implementations also meet that contract. Only signatures are declared; no state or call order is
 * fixed here.
 */
package com.veldevel.sanlink.app.main.robot.newrobot;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.veldevel.sanlink.app.main.me.mydevices.DeviceListAdapter;
import com.veldevel.sanlink.app.main.robot.sanboteye.cmdvoice.VoiceCmdFragment;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.view.DeviceListDialog;
import com.veldevel.sanlink.view.ShowToastImpl;

import java.util.ArrayList;

/**
 * 机器人界面接口类
 */
public interface IRobotMainView extends ShowToastImpl {

    /**
     * 切换到机器人语音命令fragment
     */
    void switchToVoiceFragment();

    /**
     * 切换到机器人Eye Fragment
     */
    void switchToEyeFragment();

    /**
     * 检查设备类型
     */
    void checkRobotType();

    void onSwitchContainer(boolean isShow);

    /**
     * 设备切换
     */
    void onDeviceChange(UserInfo info);

    /**
     * 横屏
     */
    boolean isLandScape();

    /**
     * 视频播放中
     */
    boolean isVideoPlaying();

    /****************** 获取组件方法 *****************************/
    RecyclerView getDeviceListView();

    /**
     * The selected device is held as a UserInfo, separate from the user held by getUserInfo and
     * setUserInfo.
     */
    UserInfo getDeviceInfo();

    void setDeviceInfo(UserInfo mDeviceInfo);

    int getCurrentFragment();

    ImageButton getLandLightBtn();

    ImageButton getLandRecordBtn();

    DeviceListAdapter.OnDeviceItemclickListener getDeviceItemClickListener();

    View.OnClickListener getOnclickListener();

    void setCompanyId(int companyId);

    DeviceListDialog getDeviceDialog();

    void setDeviceDialog(DeviceListDialog deviceDialog);

    void setDeviceList(ArrayList<DBCompanyRobot> deviceList);

    void setUserInfo(UserInfo mUserInfo);

    UserInfo getUserInfo();

    /**
     * Paired with getCurrentFragment, which returns the same int.
     */
    void setCurrentFragment(int mCurrentFragment);

    EditText getVoiceInputEditText();

    void setDeviceListView(RecyclerView recyclerView);

    void setCmdVersion(int version);

    void setInputShowFlag(boolean isShow);

    View getVoiceInputText();

    View getHeaderLayout();

    TextView getRobotName();

    String getCurrentVoiceText();

    VoiceCmdFragment getCurrentVoiceCmdFragment();

    FrameLayout getEyeContainer();

    boolean showToast();
/****************** 获取组件方法 *****************************/

}
