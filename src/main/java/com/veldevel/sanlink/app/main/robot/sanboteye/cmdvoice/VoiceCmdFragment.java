/*
 * Lets the user send commands to the robot by holding a voice button, typing text, or tapping a
 * saved quick phrase. Views are looked up in initView and listeners attached in initListener.
 * initData then builds the phrase adapter and the VoiceCmdPresenter, which works through this
 * fragment's IVoiceCmdView methods to read and set the input text, input mode and phrase list. One
 * ArrayList is shared with the adapter: setQuickList refills it, onClickPhrase and gotoEdit read
 * it, and onDestroy clears it. Most handlers call mPresenter and so rely on initData having run.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdvoice;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.app.main.robot.newrobot.RobotMainActivity;
import com.veldevel.sanlink.app.main.robot.newrobot.robotsms.editsms.SmsEditActivity;
import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.entity.RobotSmsBean;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.PermissionRequestUtil;
import com.veldevel.sanlink.view.VoiceWaveView;

import java.util.ArrayList;

/**
 * 语音命令fragment
 */

public class VoiceCmdFragment extends BaseFragment implements View.OnClickListener, View
        .OnTouchListener, IVoiceCmdView, QuickRecyclerAdapter.OnPhraseClickListener {

    private ImageView mKeyBoard;
    private EditText mContentEt;
    private Button mSendBtn;
    private ImageView mVoiceBtn;
    private VoiceWaveView mWaveView;
    private boolean mIsInputMode = false;
    /**
     * Read only in initView to hide the quick-list toggle, so it must be set before the view is
     * created.
     */
    private boolean mLandScape = false;
    private FragmentCallBack mCallBack;
    private VoiceCmdPresenter mPresenter;
    private Button mQuickEditBtn;
    private RelativeLayout mQuickLayout;
    private ImageView mQuickTrigger;
    private RecyclerView mQuickRecycleView;
    private ArrayList<Object> mQuickList;
    private QuickRecyclerAdapter mQuickAdapter;
    /**
     * Returned by getVoiceType and passed to SmsEditActivity; the fragment starts with the normal
     * type.
     */
    public static int VOICE_TYPE_NORMAL = 1;// 常规
    public static int VOICE_TYPE_EDU = 2;// 教育
    private int voiceType = VOICE_TYPE_NORMAL;

    @Override
    public int getVoiceType() {
        return voiceType;
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }

    public void setLandScape(boolean landScape) {
        mLandScape = landScape;
    }

    @Override
    public void show(String message) {
        super.showMsg(message);
    }

    public void setCallBack(FragmentCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_voice_cmd, container, false);
        mKeyBoard = (ImageView) rootView.findViewById(R.id.eye_keyboard_id);
        mContentEt = (EditText) rootView.findViewById(R.id.send_text);
        mSendBtn = (Button) rootView.findViewById(R.id.send_text_btn);
        mVoiceBtn = (ImageView) rootView.findViewById(R.id.voice_btn_id);
        mWaveView = (VoiceWaveView) rootView.findViewById(R.id.voice_wave_id);
        mQuickRecycleView = (RecyclerView) rootView.findViewById(R.id
                .quick_phrases_recycler);
        mQuickLayout = (RelativeLayout) rootView.findViewById(R.id.quick_layout);
        // The quick list starts out shown, and the quick_trigger button toggles it between visible
        // and gone.
        if (null != mQuickLayout) {
            mQuickLayout.setVisibility(View.VISIBLE);
        }
        mQuickEditBtn = (Button) rootView.findViewById(R.id.editbtn);
        mQuickTrigger = (ImageView) rootView.findViewById(R.id.quick_trigger);
        mQuickTrigger.setVisibility(mLandScape ? View.GONE : View.VISIBLE);
        return rootView;
    }

    @Override
    protected void initListener() {
        mKeyBoard.setOnClickListener(this);
        mVoiceBtn.setOnTouchListener(this);
        mSendBtn.setOnClickListener(this);
        mQuickEditBtn.setOnClickListener(this);
        mQuickTrigger.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mQuickList = new ArrayList<>();
        mQuickAdapter = new QuickRecyclerAdapter(mQuickList, getContext());
        mQuickAdapter.setListener(this);
        // When hosted by RobotMainActivity, the text box is seeded with that activity's stored
        // voice text; other hosts start with it empty.
        if (getActivity() instanceof RobotMainActivity) {
            mContentEt.setText(((RobotMainActivity) getActivity()).getCurrentVoiceText());
        }
        mQuickRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        mQuickRecycleView.setAdapter(mQuickAdapter);
        // The presenter is created after the adapter is attached, so any setQuickList call from
        // here on finds the adapter in place.
        mPresenter = new VoiceCmdPresenter(this, getActivity());
        mPresenter.doInit();
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void readData(Bundle bundle) {
    }

    @Override
    public FragmentCallBack getCallBack() {
        return mCallBack;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eye_keyboard_id://切换键盘和语音标致
                mPresenter.toggleSoftKeyBoard();
                break;
            case R.id.send_text_btn://点击发送键
                // The send button passes true with no content, while the voice path passes false
                // and phrase taps pass false with the phrase text.
                mPresenter.sendToRobot(true, null);
                break;
            case R.id.editbtn:
                break;
            case R.id.quick_trigger:
                if (mQuickLayout.getVisibility() == View.GONE) {
                    mQuickLayout.setVisibility(View.VISIBLE);
                } else {
                    mQuickLayout.setVisibility(View.GONE);
                }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Receives the outcome of the RECORD_AUDIO request made with code 1007 when the voice
        // button is pressed.
        mPresenter.solvePermissionRequest(requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the quick phrases each time the fragment returns to the foreground.
        mPresenter.initQuickList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter holds this same list, so clearing it also empties what the adapter shows.
        if (null != mQuickList) {
            mQuickList.clear();
        }
        mWaveView.destoryHandler();
    }

    @Override
    public ImageView getVoiceBtn() {
        return mVoiceBtn;
    }

    @Override
    public EditText getContentEt() {
        return mContentEt;
    }

    @Override
    public boolean getIsInputMode() {
        return mIsInputMode;
    }

    @Override
    public void setIsInputMode(boolean isInputMode) {
        mIsInputMode = isInputMode;
    }

    private float mDownX;
    private float mDownY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.voice_btn_id) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Without the audio permission the press is not consumed and nothing is
                    // recorded.
                    if (!PermissionRequestUtil.judgePermissionOver23(getContext(), new String
                            []{Manifest.permission.RECORD_AUDIO}, 1007)) {
                        return false;
                    }
                    LogUtils.e(null, "ondown");
                    // The press position is kept so that each move can be compared against it by
                    // the presenter.
                    mDownX = event.getX();
                    mDownY = event.getY();
                    mPresenter.onVoiceRecord();
                    mWaveView.startRecord();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    LogUtils.e(null, "onUp");
                    mPresenter.onVoiceBtnUp();
                    mWaveView.stopRecord();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Sliding off the button ends the recording as a lift would, and returning
                    // false stops consuming the rest of the gesture.
                    if (mPresenter.isVoiceBtnMoveOut(mDownX, mDownY, event.getX(), event.getY
                            ())) {
                        LogUtils.e(null, "onMove 出界");
                        mPresenter.onVoiceBtnUp();
                        mWaveView.stopRecord();
                        return false;
                    }
                    break;
            }
            // All other actions on the voice button are consumed; touches on any other view are
            // not handled here.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean setVoiceChangeText(String voiceChangeText) {
        // Returns false before initView has created the text box, telling the caller the text was
        // not applied.
        if (mContentEt == null) {
            return false;
        }
        mContentEt.setText(voiceChangeText);
        // Moves the cursor to the end: "hello" puts it at 5, and null or empty text puts it at 0.
        mContentEt.setSelection(TextUtils.isEmpty(voiceChangeText) ? 0 : voiceChangeText.length());
        LogUtils.e(null, "修改语音输入框 text=" + mContentEt.getText().toString());
        return true;
    }

    @Override
    public String getVoiceChangeText() {
        if (mContentEt == null) {
            return null;
        }
        return mContentEt.getText().toString();
    }

    @Override
    public boolean onclickSendVoice() {
        // Returns false until initData has created the presenter.
        if (mPresenter == null) {
            return false;
        }
        mPresenter.sendToRobot(false, null);
        return true;
    }

    @Override
    public void clearMainInputEditText() {
        // Clears the text stored in RobotMainActivity, the same text initData copies into the text
        // box.
        if (getActivity() instanceof RobotMainActivity) {
            ((RobotMainActivity) getActivity()).clearVoiceInputText();
        }
    }

    @Override
    public void setQuickList(ArrayList<RobotSmsBean> dataList) {
        // A null list is ignored, leaving the current phrases on screen.
        if (null == dataList) {
            return;
        }
        mQuickList.clear();
        mQuickList.addAll(dataList);
        // The button marker goes last so the adapter draws the edit or add row after the phrases:
        // three phrases give four items, and no phrases give one item labelled "add".
        mQuickList.add("addbtn:");
        LogUtils.e(null, "dataList.size=" + dataList.size());
        mQuickAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the live list, marker included, so callers see and can change exactly what the
     * adapter shows.
     */
    @Override
    public ArrayList<Object> getRobotSmsList() {
        return mQuickList;
    }

    @Override
    public void onClickPhrase(int position) {
        // The position comes from the adapter and must point at a phrase rather than the trailing
        // marker, because the entry is cast to RobotSmsBean.
        RobotSmsBean data = (RobotSmsBean) mQuickList.get(position);
        if (TextUtils.isEmpty(data.getActionValue()) || TextUtils.isEmpty(data
                .getColorValue()) || TextUtils.isEmpty(data
                .getMotionValue())) {
            // A missing action, color or motion value makes the presenter update the stored
            // phrase, but the send below still runs with the values as they are now.
            mPresenter.updateSms(data, position);
        }
        String finalContent = String.format("%s%s%s%s",data.getContent(),data.getActionValue(),data.getColorValue(),data.getMotionValue());
        // Type 2 phrases send the content followed by the action, color and motion values with no
        // separator, so "Hi", "a", "c" and "m" give "Hiacm"; other types send the content alone.
        String actionContent = data.getType() != 2 ? data.getContent() : finalContent;
        mPresenter.sendToRobot(false, actionContent);
    }

    @Override
    public void gotoEdit() {
        // A size of 1 means the list holds only the button marker, so with no phrases the editor
        // opens directly with no phrase to edit.
        if (mQuickList.size() == 1) {
            SmsEditActivity.gotoSmsEdit(getActivity(), null, getVoiceType());
        } else {
            mPresenter.gotoEditQuickPhrases();
        }
    }

    @Override
    public void onLongClickPhrase(int position) {

    }

}
