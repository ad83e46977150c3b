/*
 * Filtered searches over friends and over chat records, both taking a filter string and a
 * startPortions value.
 */
package com.veldevel.sanlink.manager.model.biz;

import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.BaseChat;

import java.util.List;

public interface ISearch {
    List<UserInfo> getListByFriend(String filter, int startPortions);

    List<BaseChat> getListByChat(String filter, int startPortions);
}
