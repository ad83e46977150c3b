/*
 * Declares what ConfirmMemberPresenter calls on its screen: the company id for permission
 * requests, setters for the member, user and friend lists, and setGoBack after saving.
 */
package com.veldevel.sanlink.app.main.message.company.member.add;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.List;

public interface IConfirmMemberView extends IBaseView {
    int getCompanyId();
    void setMemberList(List<DBMember> lis);
    void setUserList(List<UserInfo> lis);
    void setFriendList(List<UserInfo> lis);
    void setGoBack();
}
