/*
 * Shows a bottom sheet with two call items and a cancel item for a target given by a uid and a
 * company id, dimming the activity while it is open. A tap on either call item closes the sheet
 * and starts VideoActivity with the current mUid and mCompanyId plus a mode value; cancel only
 * closes. The ids are read when the item is tapped, so the setters can retarget an existing
 * instance without building a new popup.
 */
package com.veldevel.sanlink.manager.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.message.chat.video.VideoActivity;

public class VideoManager implements View.OnClickListener {

    private static final String TAG = "VideoManager";

    private Activity mActivity;
    /**
     * Read in onClick at tap time, so values changed with setUid or setCompanyId after
     * construction are the ones passed to VideoActivity.
     */
    private int mUid;
    private int mCompanyId;

    private PopupWindow mVideoPop;
    private TextView[] mVideoViews;

    public VideoManager(Activity activity, int uid, int companyId) {
        mActivity = activity;
        mUid = uid;
        mCompanyId = companyId;
        init();
    }

    // 改变uid
    public void setUid(int uid) {
        mUid = uid;
    }

    // 改变companyId
    public void setCompanyId(int companyId) {
        mCompanyId = companyId;
    }

    private void init() {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_video, null);
        // Index 0 is the pop_video_tv item, index 1 the pop_video_audio_tv item and index 2
        // cancel, all handled by this class's onClick.
        mVideoViews = new TextView[3];
        mVideoViews[0] = (TextView) contentView.findViewById(R.id.pop_video_tv);
        mVideoViews[1] = (TextView) contentView.findViewById(R.id.pop_video_audio_tv);
        mVideoViews[2] = (TextView) contentView.findViewById(R.id.pop_video_cancel_tv);

        mVideoPop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mVideoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtil.setAlpha(mActivity, 1);
            }
        });
        mVideoPop.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.colorTransparent));
        mVideoPop.setFocusable(true);// 获取焦点
        mVideoPop.setOutsideTouchable(true);
        mVideoPop.setAnimationStyle(R.style.PopBottom);
        mVideoPop.update();

        initListener();
    }

    private void initListener() {
        for (TextView v : mVideoViews) {
            v.setOnClickListener(this);
        }
    }


    //=========================功能Start=========================
    public void showPop(View parent) {
        if (mVideoPop != null && !mVideoPop.isShowing()) {
            ScreenUtil.setAlpha(mActivity, 0.7f);
            mVideoPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void dismissPop() {
        if (mVideoPop != null && mVideoPop.isShowing()) {
            mVideoPop.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The popup always closes first; the cancel id has no case below, so for cancel dismissing
        // is the whole action.
        dismissPop();
        switch (v.getId()) {
            case R.id.pop_video_tv:
                // The two call items differ only in the third argument, 10 here and 11 for the
                // other item; the uid and company id are the same.
                VideoActivity.startActivity(mActivity, mUid, 10, mCompanyId);
                break;
            case R.id.pop_video_audio_tv:
                VideoActivity.startActivity(mActivity, mUid, 11, mCompanyId);
                break;
        }
    }

    //=========================功能End=========================
}
