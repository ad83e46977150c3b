/*
 * A string request/response pair, where xiaoduInfoResponse turns a result string into a DumiChat,
 * plus saving group-join info and looking up a friend by account.
 */
package com.veldevel.sanlink.manager.model.biz;

import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.DumiChat;

public interface IDecoder {
    String xiaoduInfoRequest(String body);

    void saveJoinGroupInfo(int toUser);

    DumiChat xiaoduInfoResponse(String result);
    /**
     * 获取好友信息
     *
     * @param friendAccount
     */
    UserInfo getFriendUserInfo(String friendAccount);
}
