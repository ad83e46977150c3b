/*
 * Two updateGroupInfo overloads, where the one with a trailing seq returns int and the other
 * returns long; also a seq-tagged member nickname update and saving a chat line for a room.
 */
package com.veldevel.sanlink.manager.model.biz;

public interface IGroupInfoUpdate {
    long updateGroupInfo(int roomId, String name, int roomType);

    int updateGroupInfo(int roomId, String alias, int roomType, long seq);

    int updateGroupMemberInfo(int groupId, String nick, long seq);

    void saveChat(int roomId, String message, int type);
}
