/*
 * Video-call support: user and server lookups, sending a byte[] message with a type, a seq and two
 * further ints, saving a chat line, setting a read flag and sending a greeting.
 */
package com.veldevel.sanlink.manager.model.biz;

import com.veldevel.net.ServerInfo;
import com.veldevel.sanlink.entity.UserInfo;

public interface IVideo {
    UserInfo getUserInfoByUid(int uid);

    ServerInfo getServerInfo();

    int sendMsg(int uid, byte[] msg, int type, int i, int rtc_control_url, long seq);

    void insertChat(int uid, String chat, int status, int sourseType, boolean b);

    void setRead(boolean read);

    void sendVideoTalkGreeting(int rs_id, int robotType, int posotion);
}
