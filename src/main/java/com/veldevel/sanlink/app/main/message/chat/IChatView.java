/*
 * Declares what a chat screen must provide: the room, room type and company identifiers, the input
 * text, a loading indicator, full or per-position list refresh, setting and appending list data,
 * user info, and a name and live indicator.
 */
package com.veldevel.sanlink.app.main.message.chat;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.BaseChat;

import java.util.List;

public interface IChatView extends IBaseView {

    int getRoomId();

    int getRoomType();

    int getCompanyId();

    String getContent();

    void showLoadding();

    void hideLoadding();

    void notifyData();

    void notifyDataByPosition(int position);

    void showChatDetail(boolean show);

    void setContent(String content);

    void setAdapter(List<BaseChat> list, boolean isFirst, boolean isUpdate);

    void addAdapter(List<BaseChat> list, boolean isFirst);

    NewChatAdapter getAdapter();

    void setUsedrInfo(UserInfo info);

    UserInfo getUserInfo();

    List<BaseChat> getList();

    int getCount();

    void setName(String name, int type);

    void setShowLive(boolean isGone);
}
