package com.veldevel.sanlink.manager.model.biz;

import com.veldevel.sanlink.entity.UserInfo;

/**
 * Adding a friend: getUserInfo fetches the user's details, and saveUserInfo stores them and
 * returns a long result.
 */
public interface IAddFriend {
    /**
     * 获取添加用户的详情
     * @param uid
     * @param isFriend
     */
     UserInfo getUserInfo(int uid, boolean isFriend);

    /**
     * 处理用户信息详情
     * @param userInfo
     * @param uid
     * @param isFriend
     */
     long saveUserInfo(UserInfo userInfo, int uid, boolean isFriend);
}
