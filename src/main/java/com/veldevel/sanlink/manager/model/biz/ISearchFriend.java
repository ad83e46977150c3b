/*
 * Returns a GetUID for an account and password, and looks up a user by uid.
 */
package com.veldevel.sanlink.manager.model.biz;

import com.veldevel.net.GetUID;
import com.veldevel.sanlink.entity.UserInfo;

public interface ISearchFriend {
    GetUID getUidByAccount(String account,String password);

    UserInfo queryByUid(int uid);
}
