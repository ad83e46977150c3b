/*
 * Shows a bottom sheet with a save item and a cancel item, dimming the activity to 0.7 alpha while
 * it is open and restoring it on dismiss. The caller supplies one listener for both items through
 * setListener, tells them apart by view id, and must call dismissPop itself, since the class adds
 * no click handling of its own.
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

/**
 * 保存图片
 */
public class SavePictureManager {

    private static final String TAG = "SavePictureManager";

    private Activity mActivity;

    private PopupWindow mSavePop;
    private TextView[] mSaveViews;

    public SavePictureManager(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_save_picture, null);
        // Index 0 is the save item and index 1 the cancel item; both go to the same listener.
        mSaveViews = new TextView[2];
        mSaveViews[0] = (TextView) contentView.findViewById(R.id.pop_save_picture_tv);
        mSaveViews[1] = (TextView) contentView.findViewById(R.id.pop_save_cancel_tv);

        mSavePop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSavePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtil.setAlpha(mActivity, 1);
            }
        });
        mSavePop.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.colorTransparent));
        mSavePop.setFocusable(true);// 获取焦点
        mSavePop.setOutsideTouchable(true);
        mSavePop.setAnimationStyle(R.style.PopBottom);
        mSavePop.update();
    }


    //=========================功能Start=========================
    public void setListener(View.OnClickListener l) {
        // Replaces any earlier listener on both items; call it before showPop, because otherwise
        // taps do nothing.
        for (TextView v : mSaveViews) {
            v.setOnClickListener(l);
        }
    }

    /**
     * Does nothing if the popup is already showing, so repeated calls cannot stack a second dim or
     * a second window.
     */
    public void showPop(View parent) {
        if (mSavePop != null && !mSavePop.isShowing()) {
            ScreenUtil.setAlpha(mActivity, 0.7f);
            mSavePop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void dismissPop() {
        if (mSavePop != null && mSavePop.isShowing()) {
            mSavePop.dismiss();
        }
    }
    //=========================功能End=========================
}
