/*
 * Callbacks the friend presenter uses to hand the combined contact list to the screen and to
 * request redraws.
 */
package com.veldevel.sanlink.app.main.message.friend;

import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

/**
 * 联系人主页
 * {@link FriendPresenter}
 */
public interface IFriendView extends IBaseView {

    void setAdapter(List<Object> list);

    void notifyData();

    void notifyDataByPosition(int position);
}
