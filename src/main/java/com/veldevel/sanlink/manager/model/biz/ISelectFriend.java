/*
 * Friend selection for groups: lookups of friends and members, a group update taking a member
 * list, and seq-tagged requests that add, remove or create with a list of UserInfo.
 */
package com.veldevel.sanlink.manager.model.biz;

import com.veldevel.sanlink.entity.UserInfo;

import java.util.List;

public interface ISelectFriend {
    /**
     * 好友是否存在
     *
     * @param uid
     * @return
     */
    UserInfo queryByUid(int uid);

    /**
     * 获取全部好友
     *
     * @return
     */
    List<UserInfo> queryAllFriend();


    /**
     * 修改群组更新
     *
     * @param roomId
     * @param roomType
     */
    boolean updateGroupResponse(List<UserInfo> groupMember, int roomId, int roomType);

    /**
     * 获取好友列表
     *
     * @return
     */
    List<UserInfo> queryFriend();

    List<UserInfo> queryGroupMember(int roomId);

    /**
     * The add and delete requests share one signature and differ only in name.
     */
    int addMemberToGroupRequest(int roomId, List<UserInfo> userInfoList, long seq);

    int delMemberToGroupRequest(int roomId, List<UserInfo> userInfoList, long seq);

    int createGroupRequest(List<UserInfo> userInfoList, long seq);
}
