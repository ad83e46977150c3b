/*
 * Covers the data behind the chat screen: reading a session and room chat records, looking up
 * users and group details, saving drafts, marking messages read and changing a record's data. Six
 * methods take roomId, roomType and uid together. IZhiyin declares the same room queries without
 * uid.
 */
package com.veldevel.sanlink.manager.model.biz;

import com.veldevel.sanlink.entity.GroupChatInfo;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.BaseChat;

import java.util.List;

public interface IChat {
    Session getSession(int roomId, int roomType, int uid);

    long update(BaseChat chat);

    List<BaseChat> queryByRoomId(int roomId, int roomType, int uid, int count);

    List<BaseChat> queryById(int roomId, int roomType, int uid, long id, boolean isNext);

    List<BaseChat> queryChatByType(int roomId, int roomType, int uid, int type);

    UserInfo getUserInfo(int uid);

    UserInfo getUserInfoByGroup(int roomId, int uid);

    boolean updateDrafts(int roomId, int roomType, int uid, String content);

    /**
     * getMinDate and getMaxDate each reduce a given chat list to one long value.
     */
    long getMinDate(List<BaseChat> chatList);

    long getMaxDate(List<BaseChat> chatList);

    int getGroupChatMemberCount(int roomId);

    GroupChatInfo getGroupChatInfo(int roomId);

    boolean updateAllRead(int roomId, int roomType, int uid);

    long updateData(int roomId, int roomType, long recordId, String data);

    /**
     * 通过消息记录标识更新所有消息为已读
     *
     * @param roomId   对应roomid（好友id群聊id）
     * @param roomType 0单聊，1群聊
     * @param record   消息记录标识
     */
    void updateReadByRecord(int roomId, int roomType, long record);
}
