/*
 * Screen contract for the chat detail page: the presenter reads the room id, type, company id and
 * mute toggle from it, and pushes the group name, nickname, announcement, member count, admin
 * layout and adapter items to it.
 */
package com.veldevel.sanlink.app.main.message.chat.detail;

import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

/**
 * 聊天详细view
 */
public interface IChatDetailView extends IBaseView {

    int getRoomId();

    int getRoomType();

    int getCompanyId();

    boolean getMuteNotification();

    void setMuteNotification(boolean isMuteNotification);

    void showLayout(int adminId);

    void setGroupName(String name);

    void setGroupNickname(String nickname);

    void setGroupAnnouncement(String announcement);

    /**
     * Receives the getList output, which is null when the room has no members.
     */
    void setAdapter(List<Object> list);

    void setCount(int count);

    String getGroupName();

    String getGroupNickname();

    String getGroupAnnouncement();

}
