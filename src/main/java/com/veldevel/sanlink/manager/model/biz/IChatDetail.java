package com.veldevel.sanlink.manager.model.biz;

import com.veldevel.sanlink.entity.GroupChatInfo;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.List;

/**
 * Room settings and cleanup for single and group chats. The local methods return nothing.
 * setDisturbMode and quitRequest take a seq, return an int and take no roomType.
 */
public interface IChatDetail {
    /**
     * 标记免打扰
     *
     * @param roomId   对应roomid（好友id群聊id）
     * @param roomType 0单聊，1群聊
     * @param state    0消息提醒，1免打扰
     * @param uid      消除房间状态后需影响的用户id（只供用户删除自己的聊天记录操作时传用）
     */
    void updateMuteNotification(int roomId, int roomType, boolean state, int uid);

    /**
     * 清除聊天记录，确认用户为群成员或好友
     *
     * @param roomId   对应roomid（好友id群聊id）
     * @param roomType 0单聊，1群聊
     * @param uid      消除房间状态后需影响的用户id（只供用户删除自己的聊天记录操作时传用）
     */
    void clearChatByRoomId(int roomId, int roomType, int uid);

    /**
     * 删除会话
     *
     * @param roomId   对应roomid（好友id群聊id）
     * @param roomType 0单聊，1群聊
     * @param uid      消除房间状态后需影响的用户id（只供用户删除自己的聊天记录操作时传用）
     */
    void delete(int roomId, int roomType, int uid);

    /**
     * 按房间获取用户
     *
     * @param roomId   对应roomid（好友id群聊id）
     * @param roomType 0单聊，1群聊
     */
    List<UserInfo> getUserInfoByRoomId(int roomId, int roomType);

    /**
     * 获取群组信息
     *
     * @param roomId 对应roomid（好友id群聊id）
     */
    GroupChatInfo getGroupChatInfo(int roomId);

    /**
     * 获取会话
     *
     * @param roomId   对应roomid（好友id群聊id）
     * @param roomType 0单聊，1群聊
     * @param uid      消除房间状态后需影响的用户id（只供用户删除自己的聊天记录操作时传用）
     */
    Session getSession(int roomId, int roomType, int uid);

    /**
     * 设置群消息
     *
     * @param roomId 对应roomid（好友id群聊id）
     * @param seq    消息Seq
     * @param state  0消息提醒，1免打扰
     */
    int setDisturbMode(int roomId, boolean state, long seq);

    /**
     * 退群请求
     *
     * @param roomId 对应roomid（好友id群聊id）
     * @param seq    消息Seq
     */
    int quitRequest(int roomId, long seq);

    /**
     * 获取群组用户信息
     *
     * @param roomId   对应roomid（好友id群聊id）
     * @param fromUser 好友id
     */
    UserInfo getUserInfoToGroup(int roomId, int fromUser);
}
