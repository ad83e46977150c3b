/*
 * Screen for setting one of three kinds of timed reminder (rest, basic living, motion), chosen by
 * the "type" intent extra. That value picks the title and tip strings and decides whether the
 * third time row is shown. It creates a ReminderPresenter with itself as the ReminderView,
 * forwards clicks on the check button, the time rows and the add button to it, and exposes its
 * widgets through the ReminderView getters. Replies arrive as local broadcasts with action "26",
 * and their JniResponse extra is passed to the presenter; the receiver is registered in
 * initReceiver and unregistered in onDestroy.
 */
package com.veldevel.sanlink.app.main.life.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

/**
 * 提供关怀的信息
 */
public class ReminderActivity extends BaseActivity implements View.OnClickListener, ReminderView {
    private ReminderPresenter mPresenter;
    private ImageButton checkRecommandBtn;
    private EditText oneText, twoText, thirdText;
    /**
     * These values double as indexes into the three string-id arrays, so they must stay 0, 1 and 2
     * in that order.
     */
    public static final int REST_TYPE = 0;//休息提醒
    public static final int LIVE_TYPE = 1;//基本生活提醒
    public static final int MOTION_TYPE = 2;//运动提醒

    /**
     * Set in initData from the intent and defaults to REST_TYPE; MOTION_TYPE is also a valid
     * value.
     */
    private int mType = REST_TYPE;//0为休息提醒，1为基本生活提醒
    private TextView oneTime, twoTime, thirdTime;
    private Button addBtn;
    private LinearLayout lastTimeLayout; // 基本生活第三按钮
    /**
     * Indexed by mType, so element order must match the type constants.
     */
    private int[] windowTitleIds = { //标题栏
            R.string.smartlife_health_remind_rest_title,
            R.string.smartlife_health_remind_live_title,
            R.string.smartlife_health_remind_motion_title
    };

    private int[] titleIds = { //标题
            R.string.smartlife_health_remind_rest_title,
            R.string.smartlife_health_remind_live_title,
            R.string.smartlife_health_remind_motion_title
    };
    private int[] contextIds = { //说明
            R.string.smartlife_health_remind_rest_tip,
            R.string.smartlife_health_remind_live_tip,
            R.string.smartlife_health_remind_motion_tip
    };
    private TextView mTitleTv, mContextTv;

    private RelativeLayout fristLayout,secondLayout,thirdLayout;
    /**
     * Without a type extra, initData falls back to REST_TYPE.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ReminderActivity.class);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, int type) {
        Intent intent = new Intent(context, ReminderActivity.class);
        // The type must be 0 to 2; any other value indexes past the string-id arrays in initData
        // and throws ArrayIndexOutOfBoundsException.
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        // The layout must be set before the findViewById lookups below, and every widget field
        // depends on it.
        setContentView(R.layout.activity_rest);
        checkRecommandBtn = (ImageButton) findViewById(R.id.checkRecommandBtn);
        oneText = (EditText) findViewById(R.id.remind_one_text);
        oneTime = (TextView) findViewById(R.id.remind_one_time);
        twoText = (EditText) findViewById(R.id.remind_two_text);
        twoTime = (TextView) findViewById(R.id.remind_two_time);
        addBtn = (Button) findViewById(R.id.addBtn);
        lastTimeLayout = (LinearLayout) findViewById(R.id.lastTimeLayout);
        mTitleTv = (TextView) findViewById(R.id.item_title_tv);
        mContextTv = (TextView) findViewById(R.id.item_context_tv);
        thirdText = (EditText) findViewById(R.id.remind_third_text);
        thirdTime = (TextView) findViewById(R.id.remind_third_time);

        // Each of the three text fields gets a LengthLimitTextWatcher with a limit of 40.
        oneText.addTextChangedListener(new LengthLimitTextWatcher(oneText,40));
        twoText.addTextChangedListener(new LengthLimitTextWatcher(twoText,40));
        thirdText.addTextChangedListener(new LengthLimitTextWatcher(thirdText,40));
        // The row layouts share the click listener, so tapping anywhere on a row acts like tapping
        // its time text.
        fristLayout = (RelativeLayout) findViewById(R.id.remind_one_time_layout);
        secondLayout = (RelativeLayout) findViewById(R.id.remind_two_time_layout);
        thirdLayout = (RelativeLayout) findViewById(R.id.remind_third_time_layout);
    }

    @Override
    protected void initListener() {
        // Relies on initView having filled these fields first, otherwise setOnClickListener hits
        // null.
        checkRecommandBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        oneTime.setOnClickListener(this);
        twoTime.setOnClickListener(this);
        thirdTime.setOnClickListener(this);

        fristLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter mFriendFilter = new IntentFilter();
        // The action is the string "26" and must match the check inside the receiver.
        mFriendFilter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(mFriendReceiver, mFriendFilter);//注册
    }

    private BroadcastReceiver mFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read before the action check; the extra may be null and is passed on as is.
            JniResponse jniResponse = intent.getParcelableExtra("response");
            // The filter admits only this action, so every broadcast delivered here reaches
            // handlerResponse.
            if (String.valueOf(26).equals(action)) {
            mPresenter.handlerResponse(jniResponse);
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mType = intent.getIntExtra("type", REST_TYPE);
        // The activity serves as both the context and the view for the presenter.
        mPresenter = new ReminderPresenter(this, this);
        // The window title and the heading use separate arrays, even though they hold the same
        // ids.
        setTitleText(windowTitleIds[mType]);
        mTitleTv.setText(titleIds[mType]);
        mContextTv.setText(contextIds[mType]);

        // The null check lets a layout without lastTimeLayout work.
        if (lastTimeLayout != null) {//基本生活的时候显示
            // GONE also frees the row's space, so rest and motion screens show only two time rows.
            lastTimeLayout.setVisibility(mType == LIVE_TYPE ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public int getType() {
        // Returns the type read in initData, which stays fixed for the life of the activity.
        return mType;
    }

    @Override
    public ImageButton getCheckBox() {
        // These getters return the live widgets themselves, so whoever holds this view can read
        // and change them directly.
        return checkRecommandBtn;
    }

    @Override
    public TextView getOneTime() {
        return oneTime;
    }

    @Override
    public EditText getOneText() {
        return oneText;
    }

    @Override
    public TextView getTwoTime() {
        return twoTime;
    }

    @Override
    public EditText getTwoText() {
        return twoText;
    }

    @Override
    public TextView getThirdTime() {
        return thirdTime;
    }

    @Override
    public EditText getThirdText() {
        return thirdText;
    }

    @Override
    public void showLoadding() {
        // The loading calls map onto the base activity's dialog.
        super.showDialog();
    }

    @Override
    public void hideLoadding() {
        super.dismissDialog();
    }

    @Override
    public void onClick(View v) {
        // Each time text and its row layout share a case, so both run the same selector.
        switch (v.getId()) {
            case R.id.checkRecommandBtn: //选取
                mPresenter.clickCheckBox();
                break;
            case R.id.remind_one_time:
            case R.id.remind_one_time_layout:
                mPresenter.selectTimeOne();//第一个时间选择
                break;
            case R.id.remind_two_time_layout://第二个时间选择
            case R.id.remind_two_time:
                mPresenter.selectTimeTwo();
                break;
            case R.id.remind_third_time:
            case R.id.remind_third_time_layout://第三个时间选择
            mPresenter.selectThirdTwo();
            break;

            case R.id.addBtn://确认
                // The confirm button hands the entered data to the presenter's updateRestInfo.
                mPresenter.updateRestInfo();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in initReceiver so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFriendReceiver);//解除
    }
}
