/*
 * Callbacks FriendSettingPresenter uses to read the friend and to show or read the remark field.
 */
package com.veldevel.sanlink.app.main.message.friend.detail.more;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.UserInfo;

public interface IFriendSettingView extends IBaseView{
    UserInfo getUserInfo();

    void setRemark(String remark); //设置备注

    String getRemark();//获得备注
}
