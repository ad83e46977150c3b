/*
 * Runs a class-helper screen whose logic lives almost entirely in TeacherHelperPresenter. The
 * activity binds views, registers click, seek-bar and local-broadcast listeners, and forwards each
 * event to the presenter. The presenter calls back through the ITeacherHelperView getters and
 * setters to read the launch extras and to drive the card pager, menu icons, indicator grid and
 * empty tip. The activity also acts as FragmentCallBack for the three menu fragments. initData
 * uses views bound in initView, and every presenter-backed path assumes initData has created
 * mPresenter.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeFragment2;
import com.veldevel.sanlink.app.main.life.robottheader.CardFragmentPagerAdapter;
import com.veldevel.sanlink.app.main.life.robottheader.CardItem;
import com.veldevel.sanlink.app.main.life.robottheader.ShadowTransformer;
import com.veldevel.sanlink.app.main.life.view.VerticalSeekBar;
import com.veldevel.sanlink.app.main.robot.sanboteye.cmdvoice.VoiceCmdFragment;
import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.entity.IndicatorBean;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class TeacherHelperActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ITeacherHelperView, FragmentCallBack {
    private TeachPagerAdapter mAdapter;
    private ImageView mFootMenuIv, mHeadMenuIv, mHandMenuIv, mFaceMenuIv, mVoiceMenuIv, volumePlus, volumeNegative;
    private LinearLayout foot_container, head_container, hand_container, face_container, audio_container, emptyTip;
    private ShadowTransformer mCardShadowTransformer;
    private CardFragmentPagerAdapter mFragmentCardAdapter;
    private ShadowTransformer mFragmentCardShadowTransformer;
    private ViewPager mViewPager;
    private FaceImojiIndicatorAdapter mIndicatorAdapter;
    private GridView mIndicatorGridView;
    private ArrayList<IndicatorBean> mIndicatorList;
    private int goodsId, mClassId;
    private double price;
    private ImageButton checkBox;
    private Button startBtn;
    private String courseName;
    private TextView emptyTipTv;
    /**
     * Indexed like the menu positions the presenter uses: 0 class settings, 1 actions, 2 voice
     * commands.
     */
    private Fragment[] mLandMenuFragment; // 菜单fragment
    private VerticalSeekBar volumeSeekBar;
    /**
     * -1 means the presenter has not yet stored a portrait menu index.
     */
    private int mPortMenuIndex = -1;
    private TeacherHelperPresenter mPresenter;

    /**
     * 启动课堂助手界面
     */
    public static void startActivity(Context context, int classId, String courseName, double price, int goodsId) {
        // The extra keys must match the ones initData reads back. A missing int or double falls
        // back to 0 there, and a missing courseName becomes null.
        Intent intent = new Intent(context, TeacherHelperActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("price", price);
        intent.putExtra("goodsId", goodsId);
        intent.putExtra("courseName", courseName);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_teacher_helper);
        // Only on API 19 does the code fake a coloured status bar by overlaying a view; other
        // versions keep the theme's bar.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            setStatusBarColor();
        }
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mIndicatorGridView = (GridView) findViewById(R.id.indicator_gridview);
        // The indicator grid starts hidden. onPageSelected and setIndicatorList still keep its
        // data current.
        if (mIndicatorGridView != null)
            mIndicatorGridView.setVisibility(View.GONE);
        mViewPager.getKeepScreenOn();
        checkBox = (ImageButton) findViewById(R.id.checkRecommandBtn);
        foot_container = (LinearLayout) findViewById(R.id.foot_container);
        head_container = (LinearLayout) findViewById(R.id.head_container);
        hand_container = (LinearLayout) findViewById(R.id.hand_container);
        face_container = (LinearLayout) findViewById(R.id.face_container);
        audio_container = (LinearLayout) findViewById(R.id.audio_container);
        mFootMenuIv = (ImageView) findViewById(R.id.foot_image_id);
        mHeadMenuIv = (ImageView) findViewById(R.id.head_image_id);
        mHandMenuIv = (ImageView) findViewById(R.id.hand_image_id);
        mFaceMenuIv = (ImageView) findViewById(R.id.face_image_id);
        mVoiceMenuIv = (ImageView) findViewById(R.id.voice_image_id);
        volumePlus = (ImageView) findViewById(R.id.volume_plus);
        volumeNegative = (ImageView) findViewById(R.id.volume_negative);
        // Only the foot, face and audio menus are used here; head and hand stay hidden.
        head_container.setVisibility(View.GONE);
        hand_container.setVisibility(View.GONE);
        startBtn = (Button) findViewById(R.id.class_start);
        emptyTip = (LinearLayout) findViewById(R.id.tip_layout);
        emptyTipTv = (TextView) findViewById(R.id.empty_tip_tv);
        // The empty tip shows until setAdapter receives a non-empty card list.
        if (emptyTip != null)
            emptyTip.setVisibility(View.VISIBLE);
        volumeSeekBar = (VerticalSeekBar) findViewById(R.id.play_seekbar);
        // Volume is a 0–10 scale, and updateTimePos passes this max to the presenter along with
        // the chosen step.
        volumeSeekBar.setMax(10);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            volumeSeekBar.setMin(0);
    }

    private void setStatusBarColor() {
        Window window = getWindow();
        // The translucent flag lets content draw under the status bar, so the added view supplies
        // the colour there.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup mContentView = (ViewGroup) window.getDecorView();
        //给statusbar区域设置自定义颜色
        View statusBarView = new View(window.getContext());
        int statusBarHeight = getStatusBarHeight(window.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                statusBarHeight);
        lp.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(lp);
        statusBarView.setBackgroundColor(getResources().getColor(R.color.colorTitle));
        // The view is added to the top of the decor view with a height equal to the status bar. It
        // therefore only tints that strip.
        mContentView.addView(statusBarView);
    }

    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Reads the platform's own status_bar_height dimension. If no such resource is found, the
        // method returns 0 and the overlay has no height.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    @Override
    protected void initListener() {
        mFootMenuIv.setOnClickListener(this);
        mHeadMenuIv.setOnClickListener(this);
        mHandMenuIv.setOnClickListener(this);
        mFaceMenuIv.setOnClickListener(this);
        mVoiceMenuIv.setOnClickListener(this);
        startBtn.setOnClickListener(this);
        checkBox.setOnClickListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Log.i(TeacherHelperActivity.class.getName(), "onProgressChanged fromUser:" + b);
                // Debounces volume changes. Each change cancels the pending message 16 and posts a
                // new one 500 ms later, so only the last value is handled. Example: dragging from
                // 3 to 7 fires 4, 5, 6, 7 in quick succession, and only arg1 = 7 is delivered.
                handler.removeMessages(16);
                Message msg = new Message();
                msg.what = 16;
                msg.arg1 = i;
                handler.sendMessageDelayed(msg, 500);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Each volume key steps the seek bar by one. This fires onProgressChanged and so goes
            // through the same 500 ms debounce as a drag.
            volumeSeekBar.setProgress(volumeSeekBar.getProgress() - 1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            volumeSeekBar.setProgress(volumeSeekBar.getProgress() + 1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While a course is on, back asks for confirmation instead of leaving. onBack and
            // onBackPressed repeat the same check.
            if (mPresenter.checkCourseOn()) {
                mPresenter.showCloseTip();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void updateTimePos(Message msg) {
        switch (msg.what) {
            // Code 16 is the volume message posted by the seek-bar listener. Its arg1 holds the
            // progress value.
            case 16:
                int volume = msg.arg1;
                mPresenter.volumnChange(volume, volumeSeekBar.getMax());
                break;
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only action "26" uses the parcelled response. For the auto start and stop actions
            // the extra is read but ignored.
            JniResponse response = intent.getParcelableExtra("response");
            if (action.equals(String.valueOf(26))) {
                mPresenter.handResponse(response);
            } else if ("com.veldevel.auto.start".equals(action)) {
                mPresenter.startAutoClass();
            } else if ("com.veldevel.auto.stop".equals(action)) {
                mPresenter.stopAutoClass();
            }
        }
    };

    /**
     * Off-state menu icons in menu-index order: foot, face, voice. icon2 holds the matching
     * on-state icons.
     */
    private int[] icon1 = {R.mipmap.zidong_off, R.mipmap.kuaijie_off, R.mipmap.yuyin_off};

    private int[] icon2 = {R.mipmap.zidong_on, R.mipmap.kuaijie_on, R.mipmap.yuyin_on};

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.valueOf(26));
        intentFilter.addAction("com.veldevel.auto.start");
        intentFilter.addAction("com.veldevel.auto.stop");
        intentFilter.addAction(String.valueOf(26));
        // Registered with LocalBroadcastManager, so only in-process broadcasts reach mReceiver.
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.baby_teacher_helper);
        // Fragments must exist before the presenter is built, because onMenuListItemClick(1) can
        // ask for them through getMenuFragList.
        initFragment();
        mIndicatorList = new ArrayList<>();
        // The adapter shares mIndicatorList. setIndicatorList therefore refills this list in place
        // rather than replacing it.
        mIndicatorAdapter = new FaceImojiIndicatorAdapter(mIndicatorList, this);
        mIndicatorGridView.setAdapter(mIndicatorAdapter);
        goodsId = getIntent().getIntExtra("goodsId", 0);
        price = getIntent().getDoubleExtra("price", 0);
        mClassId = getIntent().getIntExtra("classId", 0);
        courseName = getIntent().getStringExtra("courseName");
        // The presenter is created only after the extras are stored, since it reads them back
        // through getClassId, getGoodsId, getPrice and getCourseName.
        mPresenter = new TeacherHelperPresenter(this, this);
        // Opens the face (actions) menu first and starts the presenter's timer. onDestroy clears
        // that timer.
        mPresenter.onMenuListItemClick(1);
        mPresenter.startTimer();
        // Replaces the resource title set above with the course name passed in the launch intent.
        setTitleText(courseName);
        emptyTipTv.setText(R.string.baby_teacher_course_open_tip);
        mPresenter.getRobotVolumn();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Menu indices sent to the presenter match the mLandMenuFragment slots and the icon
            // arrays.
            case R.id.foot_image_id: // 脚部
                mPresenter.onMenuListItemClick(0);
                break;
            case R.id.face_image_id: // 脸部
                mPresenter.onMenuListItemClick(1);
                break;
            case R.id.voice_image_id: // 语音
                mPresenter.onMenuListItemClick(2);
                break;
            case R.id.class_start: // 开课
                mPresenter.openClass();
                break;
            case R.id.checkRecommandBtn:
                mPresenter.openRecord();
                break;
            // The plus and minus buttons both only re-query the current volume; the step itself
            // comes from the seek bar and volume keys.
            case R.id.volume_plus:
                mPresenter.getRobotVolumn();
                break;
            case R.id.volume_negative:
                mPresenter.getRobotVolumn();
                break;
            case R.id.class_item_play:
                mPresenter.playItem(v);
            default:
                break;
        }
    }

    @Override
    public VerticalSeekBar getVolumeBar() {
        return volumeSeekBar;
    }

    @Override
    public String getCourseName() {
        return courseName;
    }

    @Override
    public void notifyMenuData(int index) {
        // Exactly one icon shows its on state, the one whose index matches. Example: index 1 gives
        // foot off, face on and voice off. Any other value, such as -1, turns all three off.
        mFootMenuIv.setImageResource(index == 0 ? icon2[0] : icon1[0]);
        mFaceMenuIv.setImageResource(index == 1 ? icon2[1] : icon1[1]);
        mVoiceMenuIv.setImageResource(index == 2 ? icon2[2] : icon1[2]);
    }

    @Override
    public TextView getEmptyViewText() {
        return emptyTipTv;
    }

    @Override
    public ImageButton getCheckBox() {
        return checkBox;
    }

    @Override
    public Button getStartButton() {
        return startBtn;
    }

    @Override
    public int getClassId() {
        return mClassId;
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    /**
     * 初始化fragment
     */
    private void initFragment() {
        mLandMenuFragment = new Fragment[3];
        ClassSettingFragment settingFragment = new ClassSettingFragment();
        settingFragment.setCallBack(this);
        mLandMenuFragment[0] = settingFragment;

        ClassActionFragment actionFragment = new ClassActionFragment();
        actionFragment.setCallBack(this);
        mLandMenuFragment[1] = actionFragment;

        VoiceCmdFragment voiceCmdFragment = new VoiceCmdFragment();
        // This is the only fragment configured further: portrait mode and the education
        // voice-command type.
        voiceCmdFragment.setLandScape(false);
        voiceCmdFragment.setCallBack(this);
        voiceCmdFragment.setVoiceType(VoiceCmdFragment.VOICE_TYPE_EDU);
        mLandMenuFragment[2] = voiceCmdFragment;
    }

    @Override
    public void showLoadding() {
        showDialog();
    }

    @Override
    public void hideLoadding() {
        dismissDialog();
    }

    @Override
    public void setPortMenuIndex(int i) {
        mPortMenuIndex = i;
    }

    @Override
    public int getPortMenuIndex() {
        return mPortMenuIndex;
    }

    @Override
    public double getPrice() {
        return price;
    }

    @Override
    public int getGoodsId() {
        return goodsId;
    }

    @Override
    public Fragment[] getMenuFragList() {
        return mLandMenuFragment;
    }

    @Override
    public void setAdapter(List<CardItem> mData) {
        // The pager, transformers and listeners are set up once, on the first call. Later calls
        // only reset the position and add the new items.
        if (mAdapter == null) {
            mAdapter = new TeachPagerAdapter();
            mFragmentCardAdapter = new CardFragmentPagerAdapter(getSupportFragmentManager(),
                    LifeFragment2.dpToPixels(2, this));
            mCardShadowTransformer = new ShadowTransformer(mViewPager, mAdapter);
            mFragmentCardShadowTransformer = new ShadowTransformer(mViewPager, mFragmentCardAdapter);
            mViewPager.setAdapter(mAdapter);

            mViewPager.setPageTransformer(false, mCardShadowTransformer);
            // Keeps up to three pages on each side of the current one alive, so the shadow
            // transformer can style neighbouring cards.
            mViewPager.setOffscreenPageLimit(3);
            mViewPager.addOnPageChangeListener(this);
            mAdapter.OnClickListener(this);
        }
        mAdapter.setCurrentItem(0);
        mAdapter.addCardItems(mData);
        mAdapter.notifyDataSetChanged();
        if (emptyTip != null) {
            // The tip shows for a null or empty list, and its text is reset to the open-course
            // prompt.
            emptyTip.setVisibility(mData == null || mData.isEmpty() ? View.VISIBLE : View.GONE);
            emptyTipTv.setText(R.string.baby_teacher_course_open_tip);
        }
        if (mData != null && !mData.isEmpty()) {
            // Course settings are queried only when there is at least one card to apply them to.
            mPresenter.querySetting();
        }
    }

    @Override
    public void onBack(View v) {
        if (mPresenter.checkCourseOn()) {
            mPresenter.showCloseTip();
        } else {
            super.onBack(v);
        }
    }

    @Override
    public void onBackPressed() {
        if (mPresenter.checkCourseOn()) {
            mPresenter.showCloseTip();
        } else {
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int i) {
        // Marks only the indicator at the selected position. Example: with four indicators and
        // page 2, the flags become false, false, true, false.
        for (int j = 0; j < mIndicatorList.size(); j++) {
            mIndicatorList.get(j).isSelected = j == i;
        }
        mIndicatorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void setIndicatorList(ArrayList<IndicatorBean> list) {
        // A null list leaves the current indicators untouched. This method does not call
        // notifyDataSetChanged itself.
        if (list == null)
            return;
        mIndicatorList.clear();
        mIndicatorList.addAll(list);
    }

    @Override
    public GridView getIndicatorGridView() {
        return mIndicatorGridView;
    }

    @Override
    public TeachPagerAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public ViewPager getViewPager() {
        return mViewPager;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initData has built the presenter.
        // The presenter is closed before its timer is cleared.
        if (mPresenter != null) {
            mPresenter.close();
            mPresenter.clearTimer();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public UserInfo getUserInfo() {
        // Both user and device info are looked up by the same current user id.
        return mPresenter.getUserInfoById(LifeConstant.CURRENT_UID);
    }

    @Override
    public UserInfo getDeviceInfo() {
        return mPresenter.getUserInfoById(LifeConstant.CURRENT_UID);
    }

    @Override
    public int getCompanyId() {
        return LifeConstant.CURRENT_COMPANY;
    }

    @Override
    public boolean isEnabled() {
        // The fragments' enabled state follows whether the presenter reports the class as opened.
        return mPresenter.isClassOpened();
    }

    @Override
    public void onSuccess() {
        // A fragment reporting success closes the whole screen.
        finish();
    }

    @Override
    public void onPause() {
        // Visibility is pushed to the presenter before the superclass pause and resume run.
        if (mPresenter != null)
            mPresenter.setVisible(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mPresenter != null)
            mPresenter.setVisible(true);
        super.onResume();
    }

    @Override
    public int getCmdVersion() {
        // Always reports command version 0 to the fragments that ask.
        return 0;
    }
}
