/*
 * Hosts a hold-to-talk voice button and a weather text, and forwards their events to a
 * SmartVoicePresenter. A press on the voice button starts recording only after the record-audio
 * permission check passes. Dragging too far, lifting a finger or a cancel ends the hold.
 * Permission results and destruction are also passed to the presenter, which reads the button and
 * host callback back through the ISmartVoiceView getters. mPresenter is assigned only in initData,
 * so the click, touch, permission and destroy handlers all depend on initData having run first.
 */
package com.veldevel.sanlink.app.main.robot.smartvoice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.PermissionRequestUtil;

public class SmartVoiceFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,ISmartVoiceView {

    private FragmentCallBack mCallBack;

  /**
   * The presenter reads this callback at send time; while it, or its device info, is null,
   * recognized text is logged and dropped instead of sent.
   */
  public void setCallBack(FragmentCallBack callBack) {
        mCallBack = callBack;
    }



    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_smartvoice, null);
        mVoiceBtn = view.findViewById(R.id.voice_btn_id);
        mWeatherBtn = view.findViewById(R.id.weather_text_id);
        return view;
    }

    @Override
    protected void initData() {
        // The presenter builds its speech recognizer in its constructor, so recognition is ready
        // before the first touch.
        mPresenter = new SmartVoicePresenter(this, getActivity());
        mPresenter.doInit();
    }

    private SmartVoicePresenter mPresenter;
    private ImageView mVoiceBtn;
    private TextView mWeatherBtn;

    @Override
    protected void initListener() {
        mWeatherBtn.setOnClickListener(this);
        mVoiceBtn.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weather_text_id:
                mPresenter.clickWeather();
                break;
        }
    }

    /**
     * Touch-down position, kept so each ACTION_MOVE can measure how far the finger has travelled
     * from where the hold began.
     */
    private float mDownX;
    private float mDownY;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() != R.id.voice_btn_id) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The same request code is later matched in onPermissionReqResult. When the check
                // fails, false is returned so the down event is not consumed and no recording
                // starts. The user must press again after granting.
                if (PermissionRequestUtil.judgePermissionOver23(getContext(), new String[]{Manifest.permission.RECORD_AUDIO},
                        SmartVoicePresenter.CODE_SMARTVOICE_PERMISSION_REQUEST)) {
                    LogUtils.e(null, "ondown");
                    mDownX = event.getX();
                    mDownY = event.getY();
                    mPresenter.startRecord();
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Beyond the presenter's distance limit the hold counts as released. onVoiceBtnUp
                // only clears the recording flag and the button image, and the recognizer keeps
                // running. The next partial result then stops it and sends the text.
                if (mPresenter.isVoiceBtnMoveOut(mDownX, mDownY, event.getX(), event.getY())) {
                    LogUtils.e(null, "onMove 出界");
                    mPresenter.onVoiceBtnUp();
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            // A secondary finger lifting also ends the hold, not just the last finger.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                LogUtils.e(null, "onUp");
                mPresenter.onVoiceBtnUp();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void readData(Bundle data) {

    }

    @Override
    protected void saveData(Bundle data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on so the presenter can report a denied microphone permission.
        mPresenter.solvePermissionRequest(requestCode, grantResults);
    }

    @Override
    public ImageView getVoiceBtn() {
        return mVoiceBtn;
    }

    @Override
    public FragmentCallBack getCallBack() {
        return mCallBack;
    }

    @Override
    public void show(String txt) {
        super.showMsg(txt);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // resetRecordBtn stops the recognizer and sends any text still buffered from an unfinished
        // session.
        mPresenter.resetRecordBtn();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
