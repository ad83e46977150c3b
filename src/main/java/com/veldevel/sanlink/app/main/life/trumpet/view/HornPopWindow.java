/*
 * Shows a two-row options menu in a PopupWindow and turns a tap on a row into a new screen plus a
 * statistics record. The constructor inflates the layout, builds the popup and registers this
 * object as the click listener of both rows. showPop dims the activity to 0.7 alpha and opens the
 * popup. Every dismissal, whether by tap, outside touch or dismissPop, resets alpha to 1 through
 * the dismiss listener. The add-task row passes whatever device setDevice last stored, or null if
 * it was never called.
 */
package com.veldevel.sanlink.app.main.life.trumpet.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.name.CreateTrumpetNameActivity;
import com.veldevel.sanlink.app.main.life.trumpet.task.addtask.AddTaskActivity;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;

/**
 *          机器喇叭更多选项弹窗
 */

public class HornPopWindow implements View.OnClickListener {
    private static final String TAG = "-->" + HornPopWindow.class.getSimpleName();
    private Activity mActivity;
    /**
     * Clickable rows: index 0 opens the create screen and index 1 the add-task screen;
     * initListener walks this array.
     */
    private LinearLayout[] mMoreViews;
    private PopupWindow mMorePop;
    private UserInfo mDeviceInfo;

    public void setDevice(UserInfo info) {
        mDeviceInfo = info;
    }

    public HornPopWindow(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        // Inflated with no parent, so the popup's own width and height below decide its size.
        View mMoreView = LayoutInflater.from(mActivity).inflate(R.layout.pop_horn_more, null);

        mMoreViews = new LinearLayout[2];
        mMoreViews[0] = (LinearLayout) mMoreView.findViewById(R.id.pop_horn_layout);
        mMoreViews[1] = (LinearLayout) mMoreView.findViewById(R.id.pop_add_task_layout);

        mMorePop = new PopupWindow(mMoreView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mMorePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtil.setAlpha(mActivity, 1f);
            }
        });
        // A background drawable is set together with focusable and outside-touchable so that
        // outside touches and the back key close the popup.
        mMorePop.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.colorTransparent));
        mMorePop.setFocusable(true);
        mMorePop.setOutsideTouchable(true);
        mMorePop.setAnimationStyle(R.style.PopTop);
        mMorePop.update();
        initListener();
    }

    private void initListener() {
        for (LinearLayout view : mMoreViews) {
            view.setOnClickListener(this);
        }
    }

    /**
     * @param location 菜单一级目录Pop显示具体位置
     */
    public void showPop(View anchor, int location) {
        // Skips when already showing, so the activity is not dimmed a second time.
        if (mMorePop != null && !mMorePop.isShowing()) {
            ScreenUtil.setAlpha(mActivity, 0.7f);
            mMorePop.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location);
        }
    }

    public void dismissPop() {
        if (mMorePop != null && mMorePop.isShowing()) {
            mMorePop.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Closing first resets the alpha before the next screen opens.
        dismissPop();
        switch (v.getId()) {
            case R.id.pop_horn_layout:
                CreateTrumpetNameActivity.startActivity(mActivity);
                DataStatisticsUtil.writeFunctionToDB(13, 3329, mActivity);
                break;
            case R.id.pop_add_task_layout:
                LogUtils.e(null, "mDeviceInfo=" + mDeviceInfo);
                AddTaskActivity.createTask(mActivity, mDeviceInfo);
                DataStatisticsUtil.writeFunctionToDB(14, 3585, mActivity);
                break;
            default:
                break;
        }
    }

}
