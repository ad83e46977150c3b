/*
 * Declares what the horn list screen exposes to the code that drives it. Besides the list with
 * pull-to-refresh, it exposes the player bar widgets (previous, play, next, mode, detail, task
 * name) and the empty-state image and text. It also offers opening and closing of the progress
 * dialog, with an optional delayed close, a pause check, a message post with or without delay, and
 * a user info setter.
 */
package com.veldevel.sanlink.app.main.life.trumpet.view;

import android.app.Activity;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.UserInfo;

/**
 *              机器喇叭列表
 */
public interface IHornLibraryView extends IBaseView {
    /**
     * 设置播放控件是否可用
     */
    void setPlayerElementEnable(boolean isEnable);

    /**
     * 关闭对话框
     */
    void closeDialog();

    /**
     * 延时关闭对话框
     */
    void delayCloseDialog(int delayTime);

    /**
     * 打开进度中对话框
     */
    void openDialog();

    /**
     * 请求完成刷新页面
     */
    void onFinishRequest();

    /**
     *  页面是否被此时的Activity遮盖
     */
    boolean isPaused();

    /**
     *  设置底部页面的显示状态
     */
    void setHornBackground(boolean hasData);

    Activity getHornActivity();

    void setUserInfo(UserInfo userInfo);

    void sendEmptyhandler(int msgCode, int delay);

    void sendHandlerDelay(Message msg);

    ImageView getPlayPre();

    ImageView getPlayImg();

    ImageView getPlayNext();

    ImageView getPlayMode();

    ImageView getPlayDetail();

    TextView getTaskName();

    LinearLayout getPlayLayout();

    ImageView getNullImg();

    TextView getNullTv();

    LinearLayout getBtnLayout();

    PullRefreshLayout getRefreshLayout();

    XRecyclerView getHornList();

    boolean showToast();
}
