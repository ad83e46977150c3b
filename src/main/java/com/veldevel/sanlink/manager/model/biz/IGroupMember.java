/*
 * Group member access: member lists as UserInfo or DBMember, saving a chat line for a room, and a
 * seq-tagged admin change request.
 */
package com.veldevel.sanlink.manager.model.biz;

import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.List;

public interface IGroupMember {
    List<UserInfo> getList(int roomId);

    void saveChat(int roomId, int groupType);

    int changeGroupAdmin(int groupId, int admin, long seq);

    List<DBMember> getMemberList(int groupId);
}
