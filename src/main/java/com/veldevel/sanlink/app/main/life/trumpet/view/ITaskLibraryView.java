/*
 * Declares the task list screen's play state to the code that drives it: a status and a play id,
 * each with a getter and setter, plus a toast gate, device info and the player widgets.
 */
package com.veldevel.sanlink.app.main.life.trumpet.view;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.UserInfo;

public interface ITaskLibraryView extends IBaseView {

    /**
     * 当前播放状态
     */
    int getPlayStatus();

    void setPlayStatus(int status);

    /**
     * 设置playId
     */
    void setPlayID(int id);

    /**
     * 当前播放的playID
     */
    int getPlayID();

    boolean showToast();

    UserInfo getDeviceInfo();

    LinearLayout getPlayLayout();

    ImageView getPlayImg();


}
