/*
 * Shows a bottom sheet of four text items, the last with a cancel id, and dims the activity to 0.7
 * alpha while it is open. Unlike the other menus here it sets no click handling of its own: the
 * caller passes one listener through setOnClickListener, tells the items apart by view id, and
 * calls dismissPop itself. The dismiss listener restores full alpha.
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
 * 通告权限
 */
public class NoticePermissionManager {

    private static final String TAG = "NoticePermissionManager";

    private Activity mActivity;

    private PopupWindow mPermissionPop;
    private TextView[] mPermissionViews;

    public NoticePermissionManager(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_notice_permission, null);
        // Four entries, in layout order family, friend, other and cancel; all of them receive the
        // listener from setOnClickListener.
        mPermissionViews = new TextView[4];
        mPermissionViews[0] = (TextView) contentView.findViewById(R.id.pop_notice_permission_family_tv);
        mPermissionViews[1] = (TextView) contentView.findViewById(R.id.pop_notice_permission_friend_tv);
        mPermissionViews[2] = (TextView) contentView.findViewById(R.id.pop_notice_permission_other_tv);
        mPermissionViews[3] = (TextView) contentView.findViewById(R.id.pop_notice_permission_cancel_tv);

        mPermissionPop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Undoes the 0.7 alpha set in showPop whenever the popup closes by any route.
        mPermissionPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtil.setAlpha(mActivity, 1);
            }
        });
        mPermissionPop.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.colorTransparent));
        mPermissionPop.setFocusable(true);// 获取焦点
        mPermissionPop.setOutsideTouchable(true);
        mPermissionPop.setAnimationStyle(R.style.PopBottom);
        mPermissionPop.update();
    }


    //=========================功能Start=========================
    public void showPop(View parent) {
        if (mPermissionPop != null && !mPermissionPop.isShowing()) {
            ScreenUtil.setAlpha(mActivity, 0.7f);
            // Anchored to the bottom edge with zero offsets; the PopBottom animation style set in
            // init plays on show and hide.
            mPermissionPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void dismissPop() {
        if (mPermissionPop != null && mPermissionPop.isShowing()) {
            mPermissionPop.dismiss();
        }
    }

    /**
     * Item taps do not close the popup by themselves, so the listener must call dismissPop; if it
     * is never set, the items do nothing and only outside touches or back close the sheet.
     */
    public void setOnClickListener(View.OnClickListener l) {
        for (TextView v : mPermissionViews) {
            v.setOnClickListener(l);
        }
    }
    //=========================功能End=========================
}
