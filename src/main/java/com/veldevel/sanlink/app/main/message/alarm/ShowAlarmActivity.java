/*
 * Shows the pictures and videos recorded for one alarm, using a video tab and a picture tab.
 * initData reads the intent extras, creates both fragments and the presenter, shows a dialog and
 * asks the presenter to request the alarm record. Replies arrive as local broadcasts and are
 * passed to the presenter according to their action. The presenter then calls back either
 * initFragment followed by openFragment, or noRecord. showFragment keeps one fragment visible at a
 * time inside fl_content by hiding the previous one and adding each fragment the first time it is
 * shown.
 */
package com.veldevel.sanlink.app.main.message.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.net.AlarmFileInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.message.alarm.picture.AlarmPictureFragment;
import com.veldevel.sanlink.app.main.message.alarm.record.AlarmSafeRecordActivity;
import com.veldevel.sanlink.app.main.message.alarm.video.AlarmVideoFragment;
import com.veldevel.sanlink.entity.JniResponse;

import java.util.List;

public class ShowAlarmActivity extends BaseActivity implements View.OnClickListener, IShowAlarmView {

    private static final String TAG = "ShowAlarmActivity";

    private ImageView rightImbt;
    private RadioButton videoBtn;
    private RadioButton pictureBtn;
    private RadioGroup rGroup;
    /**
     * Slot 0 holds the video fragment and slot 1 holds the picture fragment; openFragment and the
     * tab clicks rely on these indices.
     */
    private Fragment[] mFragments = new Fragment[2];
    /**
     * Holds the fragment currently shown. showFragment compares fragments by identity, so showing
     * the same fragment again does nothing.
     */
    private Fragment mContentFragment;
    private ShowAlarmPresenter mPresenter;
    /**
     * The extra keys written here must match the ones initData reads back; name becomes the screen
     * title.
     */
    public static void startActivity(Context cxt, String name, int uid, int type, long alarmTime) {
        Intent intent = new Intent(cxt, ShowAlarmActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("uid", uid);
        intent.putExtra("type", type);
        intent.putExtra("alarm_time", alarmTime);
        cxt.startActivity(intent);
    }

    /**
     * These three values are copied from the intent and handed to the presenter through the
     * IShowAlarmView getters.
     */
    private int mRobotId;
    private int mAlarmType;
    private long mAlarmTime;

    private FrameLayout mNoRecord;
    private RelativeLayout mShowNoRecord;
    private TextView mShowNoRecordText;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_safehome_record_video_image);
        rightImbt = (ImageView) findViewById(R.id.right_imbt);
        videoBtn = (RadioButton) findViewById(R.id.rb_1);
        pictureBtn = (RadioButton) findViewById(R.id.rb_2);
        rGroup = (RadioGroup) findViewById(R.id.rg);
        mNoRecord = (FrameLayout) findViewById(R.id.fl_content);
        mShowNoRecord = (RelativeLayout) findViewById(R.id.show_no_record);
        mShowNoRecordText = (TextView) findViewById(R.id.show_no_record1);
    }

    /**
     * Called by the presenter when the alarm has no file ids. It shows a placeholder background
     * and the no-record panel, disables both tabs, greys the picture tab's icon and text, and
     * renders the hint string as HTML.
     */
    public void noRecord() {
        mNoRecord.setBackground(getResources().getDrawable(R.mipmap.icon_chat_default_image));
        mShowNoRecord.setVisibility(View.VISIBLE);
        pictureBtn.setEnabled(false);
        videoBtn.setEnabled(false);
        Drawable d = getResources().getDrawable(R.mipmap.safe_picture_unfocus);
        pictureBtn.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
        pictureBtn.setTextColor(getResources().getColor(R.color.colorTextHint));
        mShowNoRecordText.setText(Html.fromHtml(getString(R.string.alarm_check_image)));
    }

    @Override
    protected void initListener() {
        rightImbt.setOnClickListener(this);
        videoBtn.setOnClickListener(this);
        pictureBtn.setOnClickListener(this);
        rGroup.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        // A missing extra falls back to -1, and that value goes to the presenter unchecked.
        mRobotId = intent.getIntExtra("uid", -1);
        mAlarmType = intent.getIntExtra("type", -1);
        mAlarmTime = intent.getLongExtra("alarm_time", -1);
        setTitleText(name);
        mFragments[0] = new AlarmVideoFragment();
        mFragments[1] = new AlarmPictureFragment();
        mPresenter = new ShowAlarmPresenter(this, this);
        // The dialog stays up until openFragment dismisses it. show(false) selects the picture tab
        // ahead of time, because a successful lookup opens fragment 1.
        showDialog();
        mPresenter.alarmRecordRequest();
        show(false);
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_1:
                // The video tab refuses to open when parsing found no .rec file. The picture tab
                // has no such check.
                if (mPresenter.isNoVideo()) {
                    showMsg(getString(R.string.not_alarm_video));
                } else {
                    if (mFragments[0] != null) {
                        show(true);
                        showFragment(mFragments[0]);
                    }
                }
                break;
            case R.id.rb_2:
                if (mFragments[1] != null) {
                    show(false);
                    showFragment(mFragments[1]);
                }
                break;
            case R.id.right_imbt:
                // Opens the record list for the same robot id that this screen was started with.
                AlarmSafeRecordActivity.startActivity(this, mRobotId);
                break;
        }
    }

    // Actions 89 and 97 carry the alarm record and alarm record file info responses
    private BroadcastReceiver mShowAlarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each reply is a JniResponse parcelable stored under the response key. A reply
            // without one is ignored, as is any other action.
            JniResponse objResponse = (JniResponse) intent.getParcelableExtra("response");
            if (String.valueOf(89).equals(action) && objResponse != null) {
                mPresenter.alarmRecordResponse(objResponse.getResult(), objResponse.getObj(), objResponse.getSeq());
            } else if (String.valueOf(97).equals(action) && objResponse != null) {
                mPresenter.alarmRecordFileInfoResponse(objResponse.getResult(), objResponse.getObj(), objResponse.getSeq());
            }
        }
    };

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(89));
        filter.addAction(String.valueOf(97));
        // Registration is local to the app process, and onDestroy unregisters the same receiver
        // instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(mShowAlarmReceiver, filter);
    }

    /**
     * A null fragment is ignored. commitAllowingStateLoss lets a switch triggered by a late
     * network reply go through even after the activity has saved its state, instead of throwing.
     */
    private void showFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment != mContentFragment) {
            // The isAdded check skips the hide when the previous fragment was never attached, for
            // example on the first call when mContentFragment is still null.
            if (mContentFragment != null && mContentFragment.isAdded()) {
                transaction.hide(mContentFragment);
            }
            mContentFragment = fragment;
            if (!fragment.isAdded()) {
                transaction.add(R.id.fl_content, fragment);
            }
            transaction.show(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mShowAlarmReceiver);
        super.onDestroy();
    }

    /**
     * Only the selected state of the two tab buttons changes here; the fragment shown is switched
     * separately by showFragment.
     */
    private void show(boolean isVideo) {
        pictureBtn.setSelected(!isVideo);
        videoBtn.setSelected(isVideo);
    }


    @Override
    public int getRobotId() {
        return mRobotId;
    }

    @Override
    public int getAlarmType() {
        return mAlarmType;
    }

    @Override
    public long getAlarmTime() {
        return mAlarmTime;
    }

    /**
     * The presenter calls this just before openFragment, so the bundles of robot id and file list
     * are in place before either fragment is first added.
     */
    @Override
    public void initFragment(List<AlarmFileInfo> pictureList, List<AlarmFileInfo> videoList) {
        mFragments[0].setArguments(AlarmVideoFragment.getNewBundle(getRobotId(), videoList));
        mFragments[1].setArguments(AlarmPictureFragment.getNewBundle(getRobotId(), pictureList));
    }

    @Override
    public void openFragment(int index) {
        dismissDialog();
        showFragment(mFragments[index]);
    }
}
