/*
 * Lets the presenter read the launch mode and the group and company ids from the screen, and push
 * member lists to it.
 */
package com.veldevel.sanlink.app.main.message.chat.detail.manager.groupmember;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.List;

/**
 * 群成员列表视图
 */
public interface IGroupMemberView extends IBaseView {

    int getCompanyId();

    int getGroupId();

    int getType();

    void setAdapter(List<UserInfo> list);
}
