/*
 * Contract the member screen gives its presenter: the group id, and a place to show member lists.
 */
package com.veldevel.sanlink.app.main.message.chat.detail.member;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.List;

public interface IMemberView extends IBaseView {

    int getGroupId();

    void setAdapter(List<UserInfo> uidList);

}
