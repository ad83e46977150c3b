/*
 * Callbacks the presenter uses to show a group list and to show or hide the loading dialog.
 */
package com.veldevel.sanlink.app.main.message.friend.group;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.GroupChatInfo;

import java.util.List;

public interface IGroupView extends IBaseView {
    void setAdapter(List<GroupChatInfo> list);
    void showLoadding();
    void hideLoadding();
}
