/*
 * View side of a call screen: the presenter reads the peer's room id, call type, state and capture
 * layout from it, and pushes back status text, user info, call-timer start and stop, and results.
 */
package com.veldevel.sanlink.app.main.message.chat.video;

import android.widget.FrameLayout;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.UserInfo;

/**
 * 视频通话
 */

public interface IVideoView extends IBaseView {

    /**
     * Layout that openLocalVideo hands to LiveManager for local capture.
     */
    FrameLayout getLayout();

    /**
     * Peer id, used to look up user info and as the target of every call message.
     */
    int getRoomId();

    /**
     * 获取状态
     */
    int getState();

    /**
     * 设置状态文字
     */
    void setState(String state);

    /**
     * 获取视频聊天类型
     *
     * @return int
     */
    int getType();

    /**
     * 关闭视频通话界面
     */
    void closeTalk();

    /**
     * 获取是否自动连接
     */
    boolean isAutoConnect();

    /**
     * 获取是否已读
     *
     * @return true：已读<p>
     * false：未读
     */
    boolean isRead();

    void startTime();

    void stopTime();

    void setUserInfo(UserInfo userInfo);
}
