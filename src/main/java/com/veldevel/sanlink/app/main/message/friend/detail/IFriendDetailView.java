/*
 * Callbacks FriendDetailPresenter uses to read the shown friend and to paint its avatar, names and
 * layout.
 */
package com.veldevel.sanlink.app.main.message.friend.detail;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.UserInfo;

public interface IFriendDetailView extends IBaseView{
    UserInfo getUserInfo();
    /**
     * The presenter passes the friend's avatar id as the second value.
     */
    void setAvatarId(int uid, long bitmapUpdateTime);

    void setName(String name);

    void setAccount(String account);

    void setNickName(String nickname);

    void setLayout(UserInfo info);

    void setAvatarId(int iconId);

    String getName();
}
