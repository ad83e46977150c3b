/*
 * Friend list access: queries for all friends, robots and shared robots, lookup by uid, update,
 * and a robot presence check. Deletion is split into a seq-tagged request returning int and a
 * response step returning nothing.
 */
package com.veldevel.sanlink.manager.model.biz;

import com.veldevel.sanlink.entity.UserInfo;

import java.util.List;

public interface IFriend {
    /**
     * 获取好友列表
     *
     * @return
     */
    List<UserInfo> query();

    /**
     * 更新好友信息
     *
     * @param userInfo
     * @return
     */
    long update(UserInfo userInfo);

    UserInfo queryByUid(int userId);

    List<UserInfo> queryRobot();

    int deleteFriendRequest(int uid, long seq);

    //删除机器人
    void deleteFriendResponse(int uid);

    List<UserInfo> queryShareRobot();

    boolean hasRobot();
}
