package com.veldevel.sanlink.app.main.message.friend.select;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.BaseChat;

import java.util.List;

/**
 * 选择好友的界面
 */
public interface ISelectFriendView extends IBaseView {

    /**
     * 获取类型
     *
     * @return 类型
     */
    int getType();

    /**
     * 设置群编号
     *
     * @param groupId 群编号
     */
    void setGroupId(int groupId);

    /**
     * 获取群编号
     *
     * @return 群编号
     */
    int getGroupId();

    /**
     * 获取转发的消息
     *
     * @return 转发的消息
     */
    BaseChat getBaseChat();

    /**
     * 获取创建群默认选择人
     *
     * @return UserInfo bean
     */
    UserInfo getDefaultUserInfo();

    /**
     * 设置适配器
     *
     * @param list       好友列表
     * @param deleteList 默认选中的成员
     */
    void setAdapter(List<UserInfo> list, List<UserInfo> deleteList);

    /**
     * 确认
     *
     * @param num 選中的人數
     */
    void setConfirm(int num);
}
