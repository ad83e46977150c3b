/*
 * Screen that shows and toggles a device's protection strategy: the RuQin, YueJie and ZheDang
 * switches, photo and video storage, sending alarms to family members, and the alarm sound.
 * Clicks, alarm row taps and activity results are handed to a ProtectStrategyPresenter, which is
 * given this activity as its IProtectStrategyView. Through that view it can store and read the
 * device and strategy beans and redraw the widgets. Strategy results arrive as local broadcasts
 * with action "26" and are also forwarded to the presenter. The alarm list is one ArrayList shared
 * by reference with SoundAlarmAdapter, so it is refilled in place rather than replaced.
 */
package com.veldevel.sanlink.app.main.life.safehome.protectstrategy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.DefenceBasicBean;
import com.veldevel.sanlink.entity.FamilyMemberBean;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ProtectStrategyActivity extends BaseActivity implements
        View.OnClickListener, IProtectStrategyView, SoundAlarmAdapter.OnSwitchAlarmListener {
    /**
     * Type keys passed to the presenter's gotoEditStrategy from the RuQin and YueJie image clicks;
     * nothing in this class reads them back.
     */
    public static final String TYPE_STRATEGY_RUQIN = "type_ruqin";
    public static final String TYPE_STRATEGY_YUEJIE = "type_yuejie";
    private Button mRuQinOpen;
    private TextView mRuQinText;
    private ImageView mRuQinImage;
    private Button mYueJieOpen;
    private TextView mYueJieText;
    private ImageView mYueJieImage;
    private Button mZheDangOpen;
    private TextView mZheDangText;
    private ImageView mZheDangImage;
    private ImageButton mSendAlarmOpen;
    private TextView mAddMemberText;
    private TextView mMembersText;
    private LinearLayout mAddMemberLayout;
    private Button mPhotoLocalStorage;
    private Button mPhotoCloudStorage;
    private Button mVideoLocalStorage;
    private Button mVideoCloudStorage;
    private ImageButton mAlarmSoundOpen;
    private ListView mAlarmSoundListView;
    private SoundAlarmAdapter mAlarmAdapter;
    /**
     * The device and strategy fields are only set and read through the view interface. The widgets
     * are redrawn from the bean passed to updateProtectStatus, not from the stored mDefaultStatus.
     */
    private UserInfo mDeviceInfo;
    private DefenceBasicBean mDefaultStatus;
    /**
     * This is the same instance the adapter holds, so setAlarmList clears and refills it rather
     * than assigning a new list.
     */
    private ArrayList<String> mAlarmList;
    private ProtectStrategyPresenter mPresenter;
    /**
     * Registered in initReceiver and unregistered in onDestroy, so results reach the presenter
     * only while the activity is alive.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JniResponse jniResponse = intent.getParcelableExtra("response");
            // Intents without a "response" extra are dropped before the action is even checked.
            if (jniResponse == null) {
                return;
            }
            // The filter registers only action "26", so this check guards against any other action
            // reaching the receiver.
            if (String.valueOf(26).equals(intent.getAction())) {
                mPresenter.solveProtectStrategyResult(jniResponse);
            }
        }
    };

    @Override
    protected void initView() {
        // Only looks up views. initListener and the setters dereference these fields, so this must
        // run before them.
        setContentView(R.layout.activity_protect_strategy);
        mRuQinImage = (ImageView) findViewById(R.id.ruqin_image);
        mRuQinText = (TextView) findViewById(R.id.ruqin_text);
        mRuQinOpen = (Button) findViewById(R.id.ruqin_btn);
        mYueJieImage = (ImageView) findViewById(R.id.yuejie_image);
        mYueJieText = (TextView) findViewById(R.id.yuejie_text);
        mYueJieOpen = (Button) findViewById(R.id.yuejie_btn);
        mZheDangImage = (ImageView) findViewById(R.id.zhedang_image);
        mZheDangText = (TextView) findViewById(R.id.zhedang_text);
        mZheDangOpen = (Button) findViewById(R.id.zhedang_btn);
        mSendAlarmOpen = (ImageButton) findViewById(R.id.send_alarm_open);
        mAddMemberText = (TextView) findViewById(R.id.add_member_text);
        mAddMemberLayout = (LinearLayout) findViewById(R.id.add_member_layout);
        mMembersText = (TextView) findViewById(R.id.members_text);
        mPhotoLocalStorage = (Button) findViewById(R.id.photo_storage_local);
        mPhotoCloudStorage = (Button) findViewById(R.id.photo_storage_cloud);
        mVideoLocalStorage = (Button) findViewById(R.id.video_storage_local);
        mVideoCloudStorage = (Button) findViewById(R.id.video_storage_cloud);
        mAlarmSoundOpen = (ImageButton) findViewById(R.id.alarm_sound_open);
        mAlarmSoundListView = (ListView) findViewById(R.id.alarm_sound_listview);
    }

    @Override
    protected void initListener() {
        // Every clickable widget routes to this activity's onClick, which dispatches by view id.
        mRuQinImage.setOnClickListener(this);
        mRuQinOpen.setOnClickListener(this);
        mYueJieImage.setOnClickListener(this);
        mYueJieOpen.setOnClickListener(this);
        mZheDangImage.setOnClickListener(this);
        mZheDangOpen.setOnClickListener(this);
        mSendAlarmOpen.setOnClickListener(this);
        mAddMemberLayout.setOnClickListener(this);
        mPhotoLocalStorage.setOnClickListener(this);
        mPhotoCloudStorage.setOnClickListener(this);
        mVideoLocalStorage.setOnClickListener(this);
        mVideoCloudStorage.setOnClickListener(this);
        mAlarmSoundOpen.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        //防护策略结果通知
        intentFilter.addAction(String.valueOf(26));
        // The same LocalBroadcastManager instance is used to unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getString(R.string.protection_strategy));
        // The list and adapter are built before the presenter because setAlarmList and
        // changeAlarmSound dereference them, and the presenter could call back as soon as doInit
        // runs.
        mAlarmList = new ArrayList<>();
        mAlarmAdapter = new SoundAlarmAdapter(this, mAlarmList);
        mAlarmAdapter.setOnSwitchAlarmListener(this);
        mAlarmSoundListView.setAdapter(mAlarmAdapter);
        mPresenter = new ProtectStrategyPresenter(this, this);
        mPresenter.doInit(getIntent());
    }

    @Override
    protected void saveData(Bundle outState) {

    }


    @Override
    public void onClick(View v) {
        // Only the RuQin and YueJie image clicks and the send-alarm and add-member clicks write a
        // statistics record, and they do so before calling the presenter.
        switch (v.getId()) {
            case R.id.ruqin_image://跳转设置侵扰策略
                DataStatisticsUtil.writeFunctionToDB(15, 3843, this);

                mPresenter.gotoEditStrategy(TYPE_STRATEGY_RUQIN);
                break;
            case R.id.ruqin_btn://控制侵扰状态
                mPresenter.switchRuQinOpenState();
                break;
            case R.id.yuejie_image://跳转设置越界策略
                DataStatisticsUtil.writeFunctionToDB(15, 3846, this);

                mPresenter.gotoEditStrategy(TYPE_STRATEGY_YUEJIE);
                break;
            case R.id.yuejie_btn://控制越界状态
                mPresenter.switchYueJieOpenState();
                break;
            case R.id.zhedang_btn://控制遮挡状态
                mPresenter.switchZheDangOpenState();
                break;
            case R.id.send_alarm_open://控制发送报警给亲情用户
                DataStatisticsUtil.writeFunctionToDB(15, 3854, this);
                mPresenter.switchSendAlarm();
                break;
            case R.id.add_member_layout://增加报警用户成员
                DataStatisticsUtil.writeFunctionToDB(15, 3855, this);

                mPresenter.gotoAddMember();
                break;
            case R.id.alarm_sound_open:
                mPresenter.switchAlarmSound();
                break;
            case R.id.photo_storage_local://控制图片存储到本地
                // true selects local storage and false selects cloud, for both photo and video.
                mPresenter.switchPhotoStorage(true);
                break;
            case R.id.photo_storage_cloud://控制图片存储到云
                mPresenter.switchPhotoStorage(false);
                break;
            case R.id.video_storage_local://控制报警视频存储到本地
                mPresenter.switchVideoStorage(true);
                break;
            case R.id.video_storage_cloud://控制报警视频存储到云
                mPresenter.switchVideoStorage(false);
                break;
        }
    }


    @Override
    public void showDialog() {
        // Delegates to BaseActivity so the presenter can reach the progress dialog through the
        // view interface.
        super.showDialog();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }


    @Override
    public UserInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    @Override
    public void setDeviceInfo(UserInfo info) {
        mDeviceInfo = info;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter null check covers a destroy that happens before initData has created it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        if (mPresenter != null) {
            mPresenter.close();
        }
    }

    @Override
    public void setProtectStatus(DefenceBasicBean bean) {
        mDefaultStatus = bean;
    }

    @Override
    public DefenceBasicBean getProtectStatus() {
        return mDefaultStatus;
    }

    @Override
    public void updateProtectStatus(DefenceBasicBean bean) {
        // bean must be non-null. Each field goes to its own setter, and video_talk_enabled drives
        // the send-alarm switch together with the member rows.
        setQuQinStateInfo(bean.getInvasion_enabled());
        setYueJieStateInfo(bean.getBroder_enabled());
        setZheDangStateInfo(bean.getCover_enabled());
        setPictureStorageInfo(bean.getPicture_storage());
        setVideoStorageInfo(bean.getVideo_storage());
        setSendAlarmSwitchState(bean.getVideo_talk_enabled());
        setMembersText(bean.getFamily_member());
        setAlarmSoundSwitchState(bean.getAlarm_enabled());
        changeAlarmSound(bean.getAlarm_audio());
    }

    @Override
    public void setAlarmList(ArrayList<String> alarms) {
        // A null list keeps the current rows; otherwise the shared list is replaced in place and
        // the adapter is refreshed.
        if (alarms == null) {
            return;
        }
        mAlarmList.clear();
        mAlarmList.addAll(alarms);
        mAlarmAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSwitchSound(int position) {
        // Row taps go to the presenter rather than moving the check mark here; the mark moves only
        // when changeAlarmSound is called.
        mPresenter.changeAlarmSound(position);
    }

    @Override
    public void setSendAlarmSwitchState(int openState) {
        // Only 1 counts as on. Any other value shows the off switch and hides the add-member label
        // and layout with GONE, so they take no space.
        mSendAlarmOpen.setImageResource(openState == 1 ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
        mAddMemberText.setVisibility(openState == 1 ? View.VISIBLE : View.GONE);
        mAddMemberLayout.setVisibility(openState == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setQuQinStateInfo(int openState) {
        LogUtils.e(null, "openState=" + openState);
        // Drives the RuQin widgets. 1 gives the on image, highlight colour and close label; any
        // other value gives the off image, dim colour and open label.
        mRuQinImage.setImageResource(openState == 1 ? R.mipmap.ruqin_switch_on : R.mipmap.ruqin_switch_off);
        mRuQinText.setTextColor(getResources().getColor(openState == 1 ? R.color.color_2FCDFF : R.color.colorBlack30));
        mRuQinOpen.setText(openState == 1 ? R.string.close_text : R.string.open);
    }

    @Override
    public void setYueJieStateInfo(int openState) {

        // Same mapping as the RuQin widgets, applied to the YueJie image, text and button.
        mYueJieImage.setImageResource(openState == 1 ? R.mipmap.yuejie_switch_on : R.mipmap.yuejie_switch_off);
        mYueJieText.setTextColor(getResources().getColor(openState == 1 ? R.color.color_2FCDFF : R.color.colorBlack30));
        mYueJieOpen.setText(openState == 1 ? R.string.close_text : R.string.open);
    }

    @Override
    public void setZheDangStateInfo(int openState) {
        // Same mapping again, for the ZheDang image, text and button.
        mZheDangImage.setImageResource(openState == 1 ? R.mipmap.zhedang_switch_on : R.mipmap.zhedang_switch_off);
        mZheDangText.setTextColor(getResources().getColor(openState == 1 ? R.color.color_2FCDFF : R.color.colorBlack30));
        mZheDangOpen.setText(openState == 1 ? R.string.close_text : R.string.open);
    }

    //照片存储策略
    @Override
    public void setPictureStorageInfo(int status) {
        // The local button gets the pressed style whatever the status is. Only the cloud button
        // varies: pressed with white text when status is 1, normal with dark text otherwise.
        mPhotoLocalStorage.setBackgroundResource(R.drawable.shape_protect_strategy_save_press);
        mPhotoLocalStorage.setTextColor(getResources().getColor(R.color.white));
        mPhotoCloudStorage.setBackgroundResource(status != 1 ? R.drawable.shape_protect_strategy_save_normal : R.drawable.shape_protect_strategy_save_press);
        mPhotoCloudStorage.setTextColor(getResources().getColor(status != 1 ? R.color.color_333333 : R.color.white));
    }

    //录像存储策略
    @Override
    public void setVideoStorageInfo(int status) {
        // Same styling rule as setPictureStorageInfo, applied to the video buttons.
        mVideoLocalStorage.setBackgroundResource(R.drawable.shape_protect_strategy_save_press);
        mVideoLocalStorage.setTextColor(getResources().getColor(R.color.white));
        mVideoCloudStorage.setBackgroundResource(status != 1 ? R.drawable.shape_protect_strategy_save_normal : R.drawable.shape_protect_strategy_save_press);
        mVideoCloudStorage.setTextColor(getResources().getColor(status != 1 ? R.color.color_333333 : R.color.white));
    }

    //成员用户名以“，”分隔显示
    @Override
    public void setMembersText(List<FamilyMemberBean> list) {
        if (list == null) {
            return;
        }
        // Each name is followed by a full-width comma and the last one is cut off, so names a and
        // b give "a，b". An empty list shows empty text, while null keeps the old text.
        StringBuilder stringBuilder = new StringBuilder("");
        for (FamilyMemberBean bean : list) {
            // A null username is appended as the text "null" by StringBuilder.
            stringBuilder.append(bean.getUsername()).append("，");
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.setLength(stringBuilder.length() - 1);
        }
        mMembersText.setText(stringBuilder);
    }

    //1代表打开
    @Override
    public void setAlarmSoundSwitchState(int state) {
        mAlarmSoundOpen.setImageResource(state == 1 ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
        // GONE also removes the list's space from the layout while the sound is off.
        mAlarmSoundListView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
    }

    //报警铃声索引值
    @Override
    public void changeAlarmSound(int index) {
        // An index that matches no row, such as -1 or one past the end, leaves every check mark
        // hidden.
        mAlarmAdapter.setCheckedItem(index);
        mAlarmAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results never reach the presenter.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Any request code other than 100 or 600 is ignored.
        switch (requestCode) {
            case 100:
                mPresenter.onAddedMemberChange(data);
                break;
            case 600:
                mPresenter.onEditStrategySuccess(data);
                break;
        }
    }

    @Override
    public ArrayList<String> getAlarmList() {
        // Returns the live list the adapter reads; changes made through it appear only after the
        // adapter is notified.
        return mAlarmList;
    }

    @Override
    public ListView getAlarmListView() {
        return mAlarmSoundListView;
    }
}
