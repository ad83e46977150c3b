/*
 * Shows a full-width drop-down menu with three entries and starts the matching screen when one is
 * tapped. Showing the menu dims the activity to 0.7 alpha, and the dismiss listener sets it back
 * to 1 however the popup closes. Each tap first closes the popup, then records a usage entry with
 * DataStatisticsUtil, then starts SelectFriendActivity, AddFriendActivity or DecoderActivity.
 */
package com.veldevel.sanlink.manager.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.common.qrcode.DecoderActivity;
import com.veldevel.sanlink.app.main.message.friend.add.AddFriendActivity;
import com.veldevel.sanlink.app.main.message.friend.select.SelectFriendActivity;
import com.veldevel.sanlink.util.DataStatisticsUtil;

public class MessageMoreManager implements View.OnClickListener {

    private static final String TAG = "MessageMoreManager";

    private Activity mActivity;

    private PopupWindow mMorePop;
    private LinearLayout[] mMoreViews;

    public MessageMoreManager(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_message_more, null);
        mMoreViews = new LinearLayout[3];
        mMoreViews[0] = (LinearLayout) contentView.findViewById(R.id.pop_message_more_group_layout);
        mMoreViews[1] = (LinearLayout) contentView.findViewById(R.id.pop_message_more_add_layout);
        mMoreViews[2] = (LinearLayout) contentView.findViewById(R.id.pop_message_more_scan_layout);

        // Full screen width and content height; the horizontal gravity in showPop therefore only
        // matters if the content is narrower.
        mMorePop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Restores full alpha on every dismissal, including outside touches and the back key, so
        // the dim set in showPop never stays behind.
        mMorePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtil.setAlpha(mActivity, 1);
            }
        });
        mMorePop.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.colorTransparent));
        mMorePop.setFocusable(true);// 获取焦点
        mMorePop.setOutsideTouchable(true);
        mMorePop.setAnimationStyle(R.style.PopTop);
        mMorePop.update();

        initListener();
    }

    private void initListener() {
        for (LinearLayout v : mMoreViews) {
            v.setOnClickListener(this);
        }
    }


    //=========================功能Start=========================
    public void showPop(View parent, int maxY) {
        if (mMorePop != null && !mMorePop.isShowing()) {
            ScreenUtil.setAlpha(mActivity, 0.7f);
            // maxY is an offset from the window top, letting the caller place the menu just below
            // its own toolbar or anchor.
            mMorePop.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, maxY);
        }
    }

    public void dismissPop() {
        if (mMorePop != null && mMorePop.isShowing()) {
            mMorePop.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        dismissPop();
        switch (v.getId()) {
            case R.id.pop_message_more_group_layout:
                // The usage entry is written before the new activity starts; each entry passes its
                // own number to writeFunctionToDB.
                DataStatisticsUtil.writeFunctionToDB(3, 773, mActivity);
                SelectFriendActivity.startActivity(mActivity, 0, 1);
                break;
            case R.id.pop_message_more_add_layout:
                DataStatisticsUtil.writeFunctionToDB(3, 774, mActivity);
                AddFriendActivity.startActivity(mActivity);
                break;
            case R.id.pop_message_more_scan_layout:
                DataStatisticsUtil.writeFunctionToDB(3, 775, mActivity);
                DecoderActivity.startActivity(mActivity);
                break;
        }
    }

    //=========================功能End=========================
}
